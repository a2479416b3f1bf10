/*
 * Runs the desktop tool that connects to a UPS over a serial port or modem, reads its state into a
 * VirtualVUps, shows it in tool panels and writes edited settings back. main sets the locale and
 * command-line flags before launching; startup shows the main view; connect builds the protocol,
 * driver, panels and the ConfUPS chosen for the detected model. Each action that talks to the
 * device creates a DalmeRelTask, stores it in currentTask and returns it, so the framework runs
 * doInBackground off the event thread and succeeded on it. send, setTaskMessage and setTaskValue
 * report progress through currentTask, and panels share the inherited fields, many of which may
 * stay null and are checked before use.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.Driver;
import com.galberio.nsio.GPSER;
import com.galberio.nsio.Messager;
import com.galberio.nsio.Protocol;
import com.galberio.nsio.SerialException;
import com.galberio.util.ExampleFileFilter;
import com.galberio.util.OsType;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.Task;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;

import dalmerel.LC2.ToolOutModeLC2;
import dalmerel.TT2.ToolModeTT2;

/**
 * The main class of the application.
 */
public class DalmeRelApp extends DalmeRelInterface {

    /**
     * Turns on service features; it is set by the command-line flag in main or by admin, and
     * connect reads it when it builds the panels and chooses the configuration.
     */
    public static boolean isAdmin = false;
    /**
     * Holds the text that follows -force on the command line, so -force2.1 gives 2.1; it stays
     * null when no such argument is given.
     */
    public static String forceVersion = null;
    /**
     * Shown after the application title in the main frame's title bar.
     */
    public static String version = "2.0.7";

    /**
     * Stored by setDriver and passed by both confirm-and-send tasks to send, which hands it to
     * driver.waitForExecution.
     */
    int driverSize = 0;
    /**
     * The most recent task created by an action; send, setTaskMessage and setTaskValue report
     * progress through it, so they must not run before an action has created one.
     */
    DalmeRelTask currentTask;
    /**
     * Count handed to waitForExecution by SendTask; it is public and is not set in this class.
     */
    public int taskSize;

    /**
     * At startup create and show the main frame of the application.
     */
    @Override
    protected void startup() {
        // The view is shown first so that the main frame exists before its title, minimum size and
        // position are set below.
        show(new DalmeRelView(this));
        // The title text comes from the about box's resource map, not from this class's.
        ResourceMap resourceMap = Application.getInstance(DalmeRelApp.class).getContext().getResourceMap(DalmeRelAboutBox.class);
        getApplication().getMainFrame().setTitle(resourceMap.getString("Application.title") + " " + version);
        getApplication().getMainFrame().setMinimumSize(new Dimension(600, 400));
        // A null reference centres the frame on the screen.
        getApplication().getMainFrame().setLocationRelativeTo(null);
    }

    /**
     * Sets the application icon on the given window.
     */
    @Override
    protected void configureWindow(Window root) {
        Toolkit tk = Toolkit.getDefaultToolkit();
        // The icon is looked up relative to this class's package, so the image must sit in its
        // resources folder.
        root.setIconImage(tk.getImage(
                DalmeRelApp.class.getResource("resources/Tools.gif")));
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of DalmeRelApp
     */
    public static DalmeRelApp getApplication() {
        return Application.getInstance(DalmeRelApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        // Set before launch so resource bundles and formatting use English whatever the system
        // locale.
        Locale.setDefault(Locale.ENGLISH);
        // Each argument is checked against both options; an argument starting with -force keeps
        // everything after those six characters.
        for (String argv : args) {
            if (argv.equals("-pigreco")) {
                isAdmin = true;
            }
            if (argv.startsWith("-force")) {
                forceVersion = argv.substring(6);
            }
        }
        launch(DalmeRelApp.class, args);
    }

    @Override
    public DalmeRelView getView() {
        return (DalmeRelView) getMainView();
    }

    @Override
    public void setDriver(int driverSize) {
        this.driverSize = driverSize;
    }

    @Action
    public Task sendAndExit() {
        currentTask = new SendAndExitTask(Application.getInstance(DalmeRelApp.class));
        return currentTask;
    }

    /**
     * Asks for confirmation when created and, if it is granted, sends every panel's settings and
     * then ends the program.
     */
    private class SendAndExitTask extends DalmeRelTask {
        boolean confirmed = true;
        SendAndExitTask(org.jdesktop.application.Application app) {
            super(app);

            ResourceBundle texts = ResourceBundle.getBundle("i18n/UPSMechanic");
            // OK_CANCEL_OPTION answers OK_OPTION, which has the same value as YES_OPTION, so the
            // test below matches an OK press; Cancel or closing the dialog leaves confirmed false.
            int result = JOptionPane.showConfirmDialog(getMainFrame(), texts.getString("InviaEsci") + ": " + ResourceBundle.getBundle("i18n/ups").getString("areyousure"), "DalmeRel",
                JOptionPane.OK_CANCEL_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                confirmed = true;
            } else {
                confirmed = false;
            }

        }
        @Override protected Object
        doInBackground() {
            if (confirmed) {
                // With exit true, send calls System.exit once waitForExecution returns.
                send(driver, true, driverSize);
            }
            return null;
        }
        @Override protected void succeeded(Object result) {
        }
    }

    @Override
    public VirtualVUps getVirtualUPS() {
        return vu;
    }

    @Override
    @Action
    public Task connect() {
        currentTask = new ConnectTask(Application.getInstance(DalmeRelApp.class));
        return currentTask;
    }

    /**
     * Opens the port, detects the UPS model, builds fresh panels and installs the matching
     * configuration; any failure ends communication and resets the view through stopRead.
     */
    private class ConnectTask extends DalmeRelTask {
        ConnectTask(org.jdesktop.application.Application app) {
            super(app);
            // Runs on the thread that builds the task, before the background work starts, so the
            // view switches to its connected state even if the connection later fails.
            DalmeRelApp.getApplication().getView().connected();
        }
        @Override protected Object doInBackground() {
            // Reported through currentTask, which connect sets to this task as soon as the
            // constructor returns.
            setTaskMessage("Detecting model...");
            // Save current settings
            try {
                // The speed and port selections are written as two boxed Integer indices, in that
                // order, to DalmeRel.ser in the working directory; a write failure is only printed
                // and the connection goes on.
                ObjectOutputStream out = new ObjectOutputStream(
                        new FileOutputStream("DalmeRel.ser"));
                out.writeObject(getView().speedCombo.getSelectedIndex());
                out.writeObject(getView().portCombo.getSelectedIndex());
                out.flush();
                out.close();
            } catch (IOException e) { e.printStackTrace(); }

            // Initialize the view
            VirtualVUps virtualUps = new VirtualVUps();
            String port = getView().getPort();
            // The port name Modem selects the modem variant of every panel built below.
            boolean isModem = port.equals("Modem");
            boolean mini = false;
            // Panels are rebuilt on every connect, replacing the ones from any earlier connection;
            // mini is always false here.
            toolExp = new ToolExp(isModem, mini);
            toolHist = new ToolHist(isModem, isAdmin);
            toolInfo = new ToolInfo(isModem);
            toolMode = new ToolOutMode(virtualUps, isModem, mini);
            toolOut = new ToolOut(virtualUps, isModem, mini);
            toolTele = new ToolTele(isModem, isAdmin,mini);
            toolStatus = new ToolStatus(isModem, mini, virtualUps);
            toolControl = new ToolControl();
            try {
                // The protocol gets the chosen port and speed, System.out as its print stream, the
                // virtual UPS and the OS-dependent serial type; a SerialException here skips the
                // driver and goes to the outer handler.
                Protocol protocol = new GPSER(port, getView().getSpeed(), System.out, virtualUps, OsType.getSerialType());
                // Messages from the driver are shown in an error dialog with the text as its
                // message.
                driver = new Driver(protocol, new CommHandler(DalmeRelApp.this), new Messager() {
                    @Override
                    public void message(String msg) {
                        ErrorInfo err = new ErrorInfo("Error", msg, null, null, null, null, null);
                        JXErrorPane.showDialog(null,err);
                    }
                });
                try {
                    // The model must be detected into virtualUps before ConfChooser picks the
                    // configuration from it.
                    driver.doCheckModel();
                    ConfUPS cu = ConfChooser.chooseConf(virtualUps, isAdmin, isModem);
                    cu.setParams(port, protocol);
                    // Stored before init runs, so the application's cu field already points at
                    // this configuration during init.
                    DalmeRelApp.this.cu = cu;
                    // Initialize stats with the virtual UPS
                    cu.init(virtualUps, DalmeRelApp.this, isAdmin, isModem, false);
                } catch (Exception e) {
                    // Any failure after the port opened ends the protocol first, then reports the
                    // error and resets the view.
                    protocol.endComm();
                    e.printStackTrace();
                    JXErrorPane.showDialog(null, new ErrorInfo("Error", "Connection failed: " + e, null, null, e, null, null));
                    stopRead();
                }
            } catch (SerialException e) {
                StackTraceElement []strace = e.getStackTrace();
                // The stack trace is joined into one HTML string, one frame per line, and shown as
                // the dialog's details.
                String traceHtml = "<html>";
                for(StackTraceElement st : strace) {
                    traceHtml += st.toString() + "<br>";
                }

                ErrorInfo err = new ErrorInfo("Error", e.getMessage(), traceHtml, null, null, null, null);
                JXErrorPane.showDialog(null,err);
                stopRead();
            }
            return null;
        }
        @Override protected void succeeded(Object result) {
        }
    }

    @Override
    @Action
    public void stopRead() {
        // Requires toolStatus, which connect creates; driver stays null until a connect has built
        // one, so it is only ended when present.
        toolStatus.stopComm();
        if (driver != null) {
            driver.endComm();
        }
        getView().stopped();
    }
    @Override
    public void read(Driver driver, VirtualVUps virtualUps) {
        // Refreshes from the device, then empties both event lists before cu.refreshInit; any
        // failure, a null cu included, is only printed.
        try {
            driver.doRefresh();
            virtualUps.EVENTS.removeAllElements();
            virtualUps.EVENTSTT2.removeAllElements();
            cu.refreshInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    @Action
    public void load() {
        try {
            // Cancelling the dialog leaves every panel unchanged.
            JFileChooser fd = new JFileChooser();
            ExampleFileFilter filter = new ExampleFileFilter();
            filter.addExtension("ups");
            filter.setDescription("UPS configuration files");
            fd.setFileFilter(filter);

            int returnVal = fd.showOpenDialog(getMainFrame());
            if(returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }
            String path = fd.getSelectedFile().getAbsolutePath();
            // A path without the .ups ending gets it appended, so picking data opens data.ups.
            if(!path.endsWith(".ups")) {
                path += ".ups";
            }

            ObjectInputStream s = new ObjectInputStream(new FileInputStream(new File(path)));
            // A configuration file holds a Data and its strings, nothing else.
            s.setObjectInputFilter(java.io.ObjectInputFilter.Config.createFilter("dalmerel.Data;java.lang.String;!*"));

            // The file must hold the single Data object that save writes.
            Data data = (Data)s.readObject();
            s.close();

            // toolOut, toolExp and toolConf must exist, while the other panels are skipped when
            // null; any failure, including a class refused by the filter, is only printed.
            toolOut.load(data);
            toolExp.load(data);
            toolConf.load(data);
            if (toolMode != null) {
                toolMode.load(data);
            }
            if (toolExternal != null) {
                toolExternal.load(data);
            }
            if (toolTele != null) {
                toolTele.load(data);
            }
            if (toolDisplay != null) {
                toolDisplay.load(data);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @Action
    public void save() {
        // Settings are gathered before the dialog opens, from the same panels that load fills, so
        // they reflect the panels at the moment Save was chosen.
        Data data = new Data();
        toolOut.save(data);
        toolExp.save(data);
        toolConf.save(data);
        if (toolMode != null) {
            toolMode.save(data);
        }
        if (toolExternal != null) {
            toolExternal.save(data);
        }
        if (toolTele != null) {
            toolTele.save(data);
        }
        if (toolDisplay != null) {
            toolDisplay.save(data);
        }
        try {

            JFileChooser fd = new JFileChooser();
            ExampleFileFilter filter = new ExampleFileFilter();
            filter.addExtension("ups");
            filter.setDescription("UPS configuration files");
            fd.setFileFilter(filter);

            int returnVal = fd.showSaveDialog(getMainFrame());
            if(returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }
            String path = fd.getSelectedFile().getAbsolutePath();
            // Same naming rule as load, so a file saved as data can be loaded by picking either
            // data or data.ups.
            if(!path.endsWith(".ups")) {
                path += ".ups";
            }

            // Exactly one object is written, matching the single readObject in load; failures are
            // only printed.
            ObjectOutput s = new ObjectOutputStream(new FileOutputStream(new File(path)));

            s.writeObject(data);
            s.flush();
            s.close();

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @Action
    public void stampa() {
        // Writes a plain-text report of every panel to a .txt file the user picks, with the same
        // extension rule as save.
        try {

            JFileChooser fd = new JFileChooser();
            ExampleFileFilter filter = new ExampleFileFilter();
            filter.addExtension("txt");
            filter.setDescription("Text files");
            fd.setFileFilter(filter);

            int returnVal = fd.showSaveDialog(getMainFrame());
            if(returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }
            String path = fd.getSelectedFile().getAbsolutePath();
            if(!path.endsWith(".txt")) {
                path += ".txt";
            }

            FileOutputStream f = new FileOutputStream(new File(path));
            PrintWriter out = new PrintWriter(f);

            // Heading lines come first, then each panel's section in a fixed order; toolInfo,
            // toolExp, toolOut, toolConf and toolStatus must exist, and the rest are skipped when
            // null.
            out.println("DalmeRel config file");
            out.println("********************");
            out.println();
            out.println();
            toolInfo.stampa(out);
            if (toolHist != null) {
                toolHist.stampa(out);
            }
            toolExp.stampa(out);
            toolOut.stampa(out);
            toolConf.stampa(out);
            if (toolDisplay != null) {
                toolDisplay.stampa(out);
            }
            if (toolExternal != null) {
                toolExternal.stampa(out);
            }
            if (toolMode != null) {
                toolMode.stampa(out);
            }
            if (toolTele != null) {
                toolTele.stampa(out);
            }
            toolStatus.stampa(out);

            // The PrintWriter is flushed before the underlying stream is closed, since closing the
            // stream alone would drop text still buffered in the writer.
            out.flush();
            f.close();
        }  catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void send(Driver dx, boolean exit, int num) {
        // Needs currentTask set; the send tasks in this class set it when they are created.
        currentTask.setString("Uploading data...");
        try {
            if (toolTele != null) {
                toolTele.send((GPSER) driver.getProtocol());
            }
            int cf;
            // cf comes from send2 of whichever of the three mode panel types is present; when
            // toolMode is null or of another type, toolOut.send supplies it instead.
            if (toolMode instanceof ToolOutMode) {
                cf = ((ToolOutMode) toolMode).send2((GPSER) driver.getProtocol());
            } else if (toolMode instanceof ToolModeTT2) {
                cf = ((ToolModeTT2) toolMode).send2((GPSER) driver.getProtocol());
            } else if (toolMode instanceof ToolOutModeLC2) {
                cf = ((ToolOutModeLC2) toolMode).send2((GPSER) driver.getProtocol());
            } else {
                cf = toolOut.send((GPSER) driver.getProtocol());
            }
            // Before Advanced, whose word 52 carries the CONFIG5 that the TT2 mode sets.
            int cm = (toolMode != null) ? toolMode.send((GPSER) driver.getProtocol()) : 0;
            // Both advanced panels run after the mode panel and before toolConf, which receives cf
            // and cm from the steps above.
            if (ac != null) ac.send((GPSER) driver.getProtocol());
            if (ac2 != null) ac2.send((GPSER) driver.getProtocol());
            toolConf.send((GPSER) driver.getProtocol(),cf,cm);
            toolExp.send((GPSER) driver.getProtocol());
            if (toolDisplay != null) {
                this.toolDisplay.send((GPSER) driver.getProtocol());
            }
            if (toolExternal != null) {
                this.toolExternal.send((GPSER) driver.getProtocol());
            }
            if (toolInput != null) {
                this.toolInput.send((GPSER) driver.getProtocol());
            }
            // The exit happens only after waitForExecution returns without throwing.
            driver.waitForExecution(currentTask, num);
            if (exit) {
                System.exit(0);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            JXErrorPane.showDialog(null, new ErrorInfo("Error", "Send failed: " + ex, null, null, ex, null, null));
        }
    }

    @Override
    public void exitForm() {
        // Ends the program only on OK; Cancel or closing the dialog keeps it running.
        ResourceBundle texts = ResourceBundle.getBundle("i18n/UPSMechanic");
        int result = JOptionPane.showConfirmDialog(getMainFrame(), texts.getString("Esci") + ": " + ResourceBundle.getBundle("i18n/ups").getString("areyousure"), "DalmeRel",
                JOptionPane.OK_CANCEL_OPTION);
        if (result == JOptionPane.YES_OPTION) {
            System.exit(0);
        } else {
            return;
        }
    }

    @Override
    public void setView(int view) {
        // Always throws, so any call to setView on this application fails with
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void refreshPane(VirtualVUps virtualUps) {
        // toolInfo, toolExp, toolOut and toolStatus must exist; every other panel is refreshed
        // only when present.
        toolInfo.refresh(virtualUps);
        toolExp.refresh(virtualUps);
        if (toolConf != null) {
            toolConf.refresh(virtualUps);
        }
        if (toolHist != null) {
            toolHist.refresh(virtualUps);
        }
        if (toolMode != null) {
            toolMode.refresh(virtualUps);
        }
        toolOut.refresh(virtualUps);
        if (toolTele != null) {
            toolTele.refresh(virtualUps);
        }
        toolStatus.refresh(virtualUps);
        if (toolExternal != null) {
            toolExternal.refresh(virtualUps);
        }
        if (toolDisplay != null) {
            toolDisplay.refresh(virtualUps);
        }
        if (ac != null) {
            ac.refresh(virtualUps);
        }
        if (ac2 != null) {
            ac2.refresh(virtualUps);
        }
        if (clock != null) {
            clock.refresh(virtualUps);
        }
        if (toolInput != null) {
            toolInput.refresh(virtualUps);
        }
    }

    @Override
    public void setUPS(VirtualVUps virtualUps) {
        // Replaces the virtual UPS that reload and the history tasks below read from.
        this.vu = virtualUps;
    }

    @Action
    public Task sendNoExit() {
        // Same confirm-and-send flow as sendAndExit, but the program keeps running after the
        // upload.
        currentTask = new SendNoExitTask(Application.getInstance(DalmeRelApp.class));
        return currentTask;
    }

    private class SendNoExitTask extends DalmeRelTask {
        boolean confirmed = true;
        SendNoExitTask(org.jdesktop.application.Application app) {
            super(app);

            ResourceBundle texts = ResourceBundle.getBundle("i18n/UPSMechanic");
            int result = JOptionPane.showConfirmDialog(getMainFrame(), texts.getString("Invia") + ": " + ResourceBundle.getBundle("i18n/ups").getString("areyousure"), "DalmeRel",
                JOptionPane.OK_CANCEL_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                confirmed = true;
            } else {
                confirmed = false;
            }

        }
        @Override protected Object
        doInBackground() {
            if (confirmed) {
                send(driver, false, driverSize);
            }
            return null;
        }
        @Override protected void succeeded(Object result) {
        }
    }

    @Action
    public Task sendTask() {
        currentTask = new SendTask(Application.getInstance(DalmeRelApp.class));
        return currentTask;
    }

    /**
     * Sends nothing itself; it only waits through driver.waitForExecution with taskSize, and an
     * interrupt is logged while the task still completes.
     */
    private class SendTask extends DalmeRelTask {
        SendTask(org.jdesktop.application.Application app) {
            super(app);
        }
        @Override protected Object
        doInBackground() {
            currentTask.setString("Uploading data...");
            try {
                driver.waitForExecution(this, taskSize);
            } catch (InterruptedException ex) {
                Logger.getLogger(DalmeRelApp.class.getName()).log(Level.SEVERE, null, ex);
            }
            return null;
        }
        @Override protected void succeeded(Object result) {
        }
    }

    @Action
    public Task resetHistoryTask() {
        currentTask = new ResetHistoryTask(Application.getInstance(DalmeRelApp.class));
        return currentTask;
    }

    /**
     * Resets the device history in the background; succeeded runs on the event thread and redraws
     * the history panel from vu.
     */
    private class ResetHistoryTask extends DalmeRelTask {
        ResetHistoryTask(org.jdesktop.application.Application app) {
            super(app);
        }
        @Override protected Object
        doInBackground() {
            currentTask.setString("Resetting history...");
            driver.resetHistory(this);
            return null;
        }
        @Override protected void succeeded(Object result) {
            toolHist.refresh(vu);
        }
    }

    @Action
    public Task resetClocksTask() {
        currentTask = new ResetClocksTask(Application.getInstance(DalmeRelApp.class));
        return currentTask;
    }

    /**
     * Same pattern as ResetHistoryTask, for the clocks, and the history panel is redrawn
     * afterwards.
     */
    private class ResetClocksTask extends DalmeRelTask {
        ResetClocksTask(org.jdesktop.application.Application app) {
            super(app);
        }
        @Override protected Object
        doInBackground() {
            currentTask.setString("Resetting clocks...");
            driver.resetClocks(this);
            return null;
        }
        @Override protected void succeeded(Object result) {
            toolHist.refresh(vu);
        }
    }

    @Action
    public Task resetCounterTask() {
        currentTask = new ResetCountersTask(Application.getInstance(DalmeRelApp.class));
        return currentTask;
    }

    /**
     * Same pattern as ResetHistoryTask, for the counters, ending with a redraw of the history
     * panel.
     */
    private class ResetCountersTask extends DalmeRelTask {
        ResetCountersTask(org.jdesktop.application.Application app) {
            super(app);
        }
        @Override protected Object
        doInBackground() {
            currentTask.setString("Resetting counters...");
                driver.resetContatori( this );
            return null;
        }
        @Override protected void succeeded(Object result) {
                toolHist.refresh(vu);
        }
    }

    @Action
    public Task downloadHistory() {
        currentTask = new DownloadHistoryTask(Application.getInstance(DalmeRelApp.class));
        return currentTask;
    }

    /**
     * Downloads the log through the driver in the background, then redraws the history panel from
     * vu on the event thread.
     */
    private class DownloadHistoryTask extends DalmeRelTask {
        DownloadHistoryTask(org.jdesktop.application.Application app) {
            super(app);
        }
        @Override
        protected Object
        doInBackground() {
            currentTask.setString("Downloading log...");
            driver.downloadHistory( this );
            return null;
        }
        @Override
        protected void succeeded(Object result) {
            toolHist.refresh(vu);
        }
    }

    @Action
    public Task reload() {
        currentTask = new ReloadTask(Application.getInstance(DalmeRelApp.class));
        return currentTask;
    }

    /**
     * Rereads the device off the event thread and repaints every panel once that finishes.
     */
    private class ReloadTask extends DalmeRelTask {
        ReloadTask(org.jdesktop.application.Application app) {
            super(app);
        }
        @Override
        protected Object
        doInBackground() {
            read(driver, vu);
            return null;
        }
        @Override
        protected void succeeded(Object result) {
            refreshPane(vu);
        }
    }

    /**
     * Both progress helpers forward to whichever task was created last, which need not be the task
     * running the caller.
     */
    public void setTaskMessage(String message) {
        currentTask.setString(message);
    }

    public void setTaskValue(int value, int max) {
        currentTask.setValue(value,max);
    }

    /**
     * Joins two bytes into an unsigned 16-bit value; each argument is masked to its low 8 bits
     * first, so word(0x12, 0x34) is 4660 and word(-1, 5) is 255*256+5 = 65285.
     */
    static public int word(int high, int low) {
        high &= 0xFF;
        low &= 0xFF;
        return high*256 + low;
    }

    @Action
    public void admin() {
        // Asks for the service password in a modal dialog; only OK with the matching text sets
        // isAdmin and shows the password label, and anything else returns without change.
        JPasswordField jpf = new JPasswordField();
        char[] password = null;
        int result = 0;
        final JOptionPane jop = new JOptionPane(jpf, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        final JDialog dialog = jop.createDialog("Service password");
        // Focus goes to the password field once the dialog appears, so typing can start at once.
        dialog.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                jpf.requestFocusInWindow();
            }
        });
        // Blocks until the modal dialog closes.
        dialog.setVisible(true);
            Object val = jop.getValue();
        // getValue holds an Integer only when a button was pressed; closing the window yields
        // something else, which is treated as CLOSED_OPTION.
        result = (val instanceof Integer) ? (Integer) val : JOptionPane.CLOSED_OPTION;
        dialog.dispose();
        if (result == JOptionPane.OK_OPTION) {
            password = jpf.getPassword();
        } else {
            // Operation aborted
            return;
        }
        String pwdString = new String(password);
        if (!pwdString.equals("pigreco")) {
            return;
        }
        getView().showPasswordLabel();
        isAdmin = true;
    }



}
