/*
 * Drives the program's main-window actions and each tool's buttons against a UPS StandIn process.
 * Results are checked in saved files, printed reports, the values in app.vu and the StandIn's log
 * of commands it received. Each test connects with a firmware option and disconnects in a finally
 * block, so the next connect starts from a stopped link. Dialogs are answered from a background
 * thread that answer starts before the action that opens them, because TestApp.run and click block
 * until the task ends. The static chooser and DalmeRelApp.isAdmin are shared across tests, and
 * leaveAdmin resets isAdmin after each one.
 */
package dalmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galberio.nsio.StandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The main window's commands and the tools' own buttons on a connected stand-in. */
public class MainCommandsTest {

    /**
     * Set by the answer thread to the file chooser of the dialog it last answered, or null if that
     * dialog had none. It is volatile because it is written on that thread and read on the test
     * thread after TestApp.run returns.
     */
    private static volatile JFileChooser chooser;

    /**
     * Gives each test a fresh folder for saved settings, reports and exports, which JUnit deletes
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Later test classes start as a user without the service password. */
    @After
    public void leaveAdmin() {
        // isAdmin is static and outlives the test, so without this reset an admin login in one
        // test would carry into the next.
        DalmeRelApp.isAdmin = false;
    }

    /**
     * Save writes Data by Java serialization. The test edits a copy and loads it, then loads a
     * file that is not a settings file, then saves again. The final save must still hold the
     * edited values, so the failed load must leave the program's settings as the good load set
     * them.
     */
    @Test
    public void saveAndLoadCarryTheToolsSettings() throws Exception {
        Process ups = TestApp.connect("--firmware", "SWM011");
        try {
            // No extension is typed here; the file read back is saved + ".ups", so the save adds
            // the extension itself.
            String saved = tmp.getRoot() + "/unit";
            answer(saved, "Save");
            TestApp.run("save");
            // chooser is read only after run returns, and by then the answer thread has set it
            // from the Save dialog.
            assertTrue(chooser.getFileFilter().getDescription().startsWith("UPS configuration files"));
            Data data = read(saved + ".ups");
            // The final assertion requires tollAgg after both loads and the last save to equal
            // this first saved value.
            int linkFreq = data.tollAgg;
            assertEquals("0212345678", data.tel1);
            assertEquals(230, data.outvolt);
            assertEquals(2, data.vbatautoon);
            data.tel1 = "0611223344";
            data.outvolt = 220;
            // Written in the same serialized form that read() expects, so load sees an ordinary
            // settings file.
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(saved + "2.ups"))) {
                out.writeObject(data);
            }
            // The load shows two dialogs in turn: the file chooser, answered with Open, then one
            // that receives the text 1234 and OK.
            answer(saved + "2.ups", "Open", "1234", "OK");
            TestApp.run("load");
            // Plain text bytes, so reading a Data object from this file fails during the load.
            Files.write(Paths.get(saved + "3.ups"), "not a settings file".getBytes());
            answer(saved + "3.ups", "Open");
            TestApp.run("load");
            answer(saved + "4", "Save");
            TestApp.run("save");
            assertEquals("0611223344", read(saved + "4.ups").tel1);
            assertEquals(220, read(saved + "4.ups").outvolt);
            assertEquals("Enable link freq. after a load", linkFreq, read(saved + "4.ups").tollAgg);
        } finally {
            TestApp.disconnect(ups);
        }
    }

    /** Each family's report holds its tools in stampa's order, and each family saves. */
    @Test
    public void printAndSaveForEachFamily() throws Exception {
        // Each row holds the firmware option, then texts the report must contain in this order.
        String[][] families = {
            {"SWM011", "UPS Model", "Nr. battery working", "Threshold for auto-on", "Output voltage [V] : 230",
                "Minimum bypass threshold", "Input mode", "Operating mode", "Phone number 1 : 0212345678", "NO ALARMS"},
            {"SWM031", "UPS Model", "Nr. battery working", "Energyshare : Never", "Freq. tolerance : 5%", "Brightness",
                "Frequency : 50 Hz", "NO ALARMS"},
            {"SWM027", "UPS Model", "Batt. low time", "Input 1 state : Enabled", "Input 2 enable : Disabled", "NO ALARMS"},
            {"SWM035", "UPS Model", "Maximum eco mode threshold", "Freq. tolerance : 5%", "Voltage [V] : 230", "Frequency : Auto",
                "Phone number 1"},
        };
        for (String[] family : families) {
            Process ups = TestApp.connect("--firmware", family[0]);
            try {
                String file = tmp.getRoot() + "/" + family[0];
                answer(file, "Save");
                TestApp.run("stampa");
                String report = new String(Files.readAllBytes(Paths.get(file + ".txt")));
                // The search for each text starts at the previous match. If "UPS Model" is found
                // at offset 12, the next text must appear at or after 12. A result of -1 or 0
                // fails.
                int at = 0;
                for (int i = 1; i < family.length; i++) {
                    at = report.indexOf(family[i], at);
                    assertTrue(family[0] + " report lacks " + family[i] + " in order", at > 0);
                }
                // A new answer is needed because each answer thread handles only the dialogs it
                // was given and then ends.
                answer(file, "Save");
                TestApp.run("save");
                assertNotNull(read(file + ".ups"));
            } finally {
                TestApp.disconnect(ups);
            }
        }
    }

    @Test
    public void sendWritesTheToolsToTheUnitAndSendAndExitEnds() throws Exception {
        DalmeRelApp app = TestApp.app();
        Process ups = TestApp.connect("--firmware", "SWM030");
        // A one-element array lets the anonymous SecurityManager record the status. -1 means no
        // exit was asked for.
        int[] exit = {-1};
        try {
            long mark = StandIn.logMark();
            answer(null, "Cancel");
            TestApp.run("sendNoExit");
            // Every write appears in the log as a line starting "SM ", so none since the mark
            // means the cancelled Send wrote nothing.
            assertFalse(StandIn.logSince(mark).contains("SM "));
            // Changes words 80 and 39 on the unit, so the following Send must overwrite word 80,
            // as the log line and the reloaded phone number show.
            console(ups, "set 80 0x3939", "set 39 1200");
            answer(null, "OK");
            TestApp.run("sendNoExit");
            assertTrue(StandIn.logSince(mark).contains("SM 80 text \"0212345678\""));
            TestApp.run("reload");
            assertEquals("0212345678", app.vu.TELEFON1);
            assertEquals(11.3f, app.vu.VBATAUTOON, 0.001f);
            // checkPermission allows everything, which also lets the finally block remove this
            // manager. Only checkExit refuses: it records the status and throws instead of ending
            // the JVM.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(java.security.Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    exit[0] = status;
                    throw new SecurityException("exit " + status);
                }
            });
            answer(null, "Cancel");
            TestApp.run("sendAndExit");
            // Cancel at the confirmation must not reach System.exit at all.
            assertEquals(-1, exit[0]);
            mark = StandIn.logMark();
            answer(null, "OK");
            // the exit refused here ends the Send with an exception, which the program reports
            new Thread(() -> {
                try {
                    StandIn.closeDialog(60000);
                } catch (InterruptedException e) {
                }
            }).start();
            TestApp.run("sendAndExit");
            assertTrue(StandIn.logSince(mark).contains("SM 80 text"));
        } finally {
            System.setSecurityManager(null);
            TestApp.disconnect(ups);
        }
        // Checked after the finally block, once the manager is removed: the OK'd sendAndExit asked
        // to exit with status 0.
        assertEquals(0, exit[0]);
    }

    /** Output, operating mode, input mode, battery and TT2 advanced upload through sendTask. */
    @Test
    public void toolSendButtonsUploadThroughTheSendTask() throws Exception {
        DalmeRelApp app = TestApp.app();
        Process ups = TestApp.connect("--firmware", "SWM030");
        try {
            // Each connection checks only the tools listed under it, with a disconnect before the
            // next firmware is connected.
            send(app.toolMode, "SM 7 = 230");
            send(app.toolExp, "SM 39 = 1130");
            send(app.ac, "SM 53 =");
        } finally {
            TestApp.disconnect(ups);
        }
        ups = TestApp.connect("--firmware", "SWM011");
        try {
            send(app.toolOut, "SM 7 = 230");
            send(app.toolInput, "SM 29 = 0");
        } finally {
            TestApp.disconnect(ups);
        }
    }

    /**
     * A Send that fails tells the user: OC1's Battery with a capacity that is not a number, and
     * the toolbar's once the link is stopped.
     */
    @Test
    public void sendsThatFailTellTheUser() throws Exception {
        DalmeRelApp app = TestApp.app();
        String stopped = "Send failed: java.lang.Exception: Cannot execute unscheduled command before protocol start!";
        Process ups = TestApp.connect("--firmware", "SWM020");
        try {
            // Takes toolExp's direct JTextField children in component order. The first gets the
            // nominal battery voltage unchanged; the second gets "x", which cannot be parsed as a
            // number.
            Object[] fields = Arrays.stream(((Container) app.toolExp).getComponents()).filter(JTextField.class::isInstance).toArray();
            EventQueue.invokeAndWait(() -> {
                ((JTextField) fields[0]).setText(app.vu.NOMINALBATTVOLT + "");
                ((JTextField) fields[1]).setText("x");
            });
            // invokeLater rather than invokeAndWait, because the click does not return until its
            // error dialog closes. closeDialog on this thread closes that dialog and returns its
            // text.
            EventQueue.invokeLater(app.toolExp.getButtons()[0]::doClick);
            assertEquals("Send failed: java.lang.NumberFormatException: For input string: \"x\"", StandIn.closeDialog(10000));
        } finally {
            TestApp.disconnect(ups);
        }
        // The link was stopped by disconnect. OK answers the Send's confirmation, and then the
        // failure is expected to show the fixed message in stopped.
        answer(null, "OK");
        EventQueue.invokeLater(() -> app.getContext().getActionMap(DalmeRelView.class, app.getView()).get("sendNoExit")
                .actionPerformed(new java.awt.event.ActionEvent(app.getView().getFrame(), 0, "sendNoExit")));
        assertEquals(stopped, StandIn.closeDialog(10000));
    }

    @Test
    public void adminNeedsTheServicePassword() throws Exception {
        DalmeRelView view = TestApp.app().getView();
        // The seventh component of the port pane is compared by identity, so a rejected login must
        // leave that exact component in place.
        Component entry = view.portPane.getContentPane().getComponent(6);
        answer("wrong", "OK");
        TestApp.run("admin");
        answer("pigreco", "Cancel");
        TestApp.run("admin");
        assertFalse(DalmeRelApp.isAdmin);
        assertSame(entry, view.portPane.getContentPane().getComponent(6));
        answer("pigreco", "OK");
        TestApp.run("admin");
        assertTrue(DalmeRelApp.isAdmin);
        assertEquals("Password", ((JLabel) view.portPane.getContentPane().getComponent(6)).getText());
    }

    /** A delay that is not a number asks again; Cancel at any question sends nothing. */
    @Test
    public void controlCommandsReachTheUnit() throws Exception {
        DalmeRelApp app = TestApp.app();
        answer("pigreco", "OK");
        TestApp.run("admin");
        Process ups = TestApp.connect("--firmware", "SWM030");
        try {
            assertNotNull(StandIn.find(app.getView().commandPane, JButton.class, "Control"));
            long mark = StandIn.logMark();
            click(StandIn.find(app.toolControl, JButton.class, "Panel test"));
            click(StandIn.find(app.toolControl, JButton.class, "Battery test"));
            // "abc" is not a number, so the delay is asked for again. 90 is accepted, giving the
            // single "CS shutdown in 90 s" line.
            answer("abc", "OK", "90", "OK");
            click(StandIn.find(app.toolControl, JButton.class, "Shutdown"));
            // Cancel at the first question must send no CS command.
            answer(null, "Cancel");
            click(StandIn.find(app.toolControl, JButton.class, "Shutdown"));
            // The delay 30 is accepted, "x" makes the second question repeat, and Cancel there
            // sends no CR command.
            answer("30", "OK", "x", "OK", null, "Cancel");
            click(StandIn.find(app.toolControl, JButton.class, "Shutdown and restart"));
            answer("30", "OK", "5", "OK");
            click(StandIn.find(app.toolControl, JButton.class, "Shutdown and restart"));
            String seen = StandIn.logSince(mark);
            assertTrue(seen.contains("TP panel test\n") && seen.contains("TB battery test 0\n"));
            // Equal first and last positions mean at most one CS line, and the next assertion
            // shows there is one, so only the 90 s shutdown went out.
            assertEquals(seen.indexOf("CS "), seen.lastIndexOf("CS "));
            assertTrue(seen.contains("CS shutdown in 90 s\n"));
            assertEquals(seen.indexOf("CR "), seen.lastIndexOf("CR "));
            assertTrue(seen.contains("CR shutdown in 30 s, restore after 5 min\n"));
        } finally {
            TestApp.disconnect(ups);
        }
    }

    /** Stop while a Send is under way ends the Send too, so it holds none of the task threads. */
    @Test
    public void stopEndsASendUnderWay() throws Exception {
        DalmeRelApp app = TestApp.app();
        Process ups = TestApp.connect("--firmware", "SWM030");
        try {
            answer(null, "OK");
            // execute returns at once, so the Send is still running when disconnect stops the
            // link.
            TestApp.onEdt(() -> app.getContext().getTaskService().execute(app.sendNoExit()));
            assertFalse(app.currentTask.isDone());
        } finally {
            TestApp.disconnect(ups);
        }
        // A Stop that comes between two writes fails the Send, which says so in a pane that the
        // task waits on.
        for (int i = 0; i < 50 && !app.currentTask.isDone(); i++) {
            StandIn.closeDialog(100);
        }
        assertTrue(app.currentTask.isDone());
    }

    @Test
    public void historyOfTheTT2RingIsDownloadedExportedAndReset() throws Exception {
        DalmeRelApp app = TestApp.app();
        answer("pigreco", "OK");
        TestApp.run("admin");
        Process ups = TestApp.connect("--firmware", "SWM030");
        try {
            // There are several buttons labelled Download or Reset; the last argument picks one by
            // its position among them.
            click(button(app.toolHist, "Download", 0));
            assertEquals(40, app.vu.EVENTSTT2.size());
            String export = tmp.getRoot() + "/log.txt";
            answer(export, "Save");
            click(app.toolHist.buttonExport);
            String text = new String(Files.readAllBytes(Paths.get(export)));
            assertTrue(text.contains("Nr. battery working : 3\n"));
            assertTrue(text.contains("Total working time : 180h 00m\n"));
            assertTrue(text.contains("+  Fan fault"));
            long mark = StandIn.logMark();
            // Cancel must write nothing, which is checked by the absence of any "SM " line.
            answer(null, "Cancel");
            click(button(app.toolHist, "Reset", 2));
            assertFalse(StandIn.logSince(mark).contains("SM "));
            answer(null, "OK");
            click(button(app.toolHist, "Reset", 2));
            answer(null, "OK");
            click(button(app.toolHist, "Reset", 0));
            answer(null, "OK");
            click(button(app.toolHist, "Reset", 1));
            String seen = StandIn.logSince(mark);
            // Across the three confirmed resets, each of these words must have been written as 0.
            for (int word : new int[] {64, 65, 66, 67, 68, 69, 72, 73, 74, 75, 76, 77, 78, 79}) {
                assertTrue(seen.contains("SM " + word + " = 0\n"));
            }
            assertTrue(seen.contains("SM 59 = 256\n") && seen.contains("SM 60 = 256\n"));
            // After the resets the program's history counters are zero, and a new download finds
            // no events.
            assertEquals(0, app.vu.HYSTNUMBAT);
            assertEquals(0, app.vu.HYSTORFUNZ);
            click(button(app.toolHist, "Download", 0));
            assertEquals(0, app.vu.EVENTSTT2.size());
        } finally {
            TestApp.disconnect(ups);
        }
    }

    /** Two-word records from 128; a first pointer past the last wraps round the ring's end. */
    @Test
    public void historyOfTheTwoWordRingIsDownloadedAndReset() throws Exception {
        DalmeRelApp app = TestApp.app();
        answer("pigreco", "OK");
        TestApp.run("admin");
        Process ups = TestApp.connect("--firmware", "SWM011");
        try {
            click(button(app.toolHist, "Download", 0));
            // Ten values, two per record, so this is five records.
            assertEquals(Arrays.asList(2, 3, 5, 43, 5, 163, 11, 363, 17, 643), app.vu.EVENTS);
            long mark = StandIn.logMark();
            answer(null, "OK");
            click(button(app.toolHist, "Reset", 2));
            assertTrue(StandIn.logSince(mark).contains("SM 59 = 128\n") && StandIn.logSince(mark).contains("SM 60 = 128\n"));
            // Sets the first pointer beyond the last one, so the download has to wrap round the
            // ring's end. It yields two zero records followed by the first two records seen
            // before: 2,3 and 5,43.
            console(ups, "set 59 252", "set 60 132");
            click(button(app.toolHist, "Download", 0));
            assertEquals(Arrays.asList(0, 0, 0, 0, 2, 3, 5, 43), app.vu.EVENTS);
        } finally {
            TestApp.disconnect(ups);
        }
    }

    /** Shown from the unit, unlocked with its PIN, written back with writeString. */
    @Test
    public void teleserviceShowsAndWritesTheUnitsSettings() throws Exception {
        DalmeRelApp app = TestApp.app();
        Process ups = TestApp.connect("--firmware", "SWM011");
        try {
            // The first JPasswordField in toolTele is the PIN entry.
            JPasswordField pin = StandIn.find(app.toolTele, JPasswordField.class, null);
            assertTrue(pin.isEnabled());
            EventQueue.invokeAndWait(() -> {
                pin.setText("1234");
                // setText fires no key events, so the field's listeners are called directly with a
                // key release for the last digit. That is what hides the field.
                for (KeyListener typed : pin.getKeyListeners()) {
                    typed.keyReleased(new KeyEvent(pin, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_4, '4'));
                }
            });
            assertFalse(pin.isVisible());
            // 0x8040 is 32832 and 0x2004 is 8196, so the later Send must write back exactly the
            // values set here.
            console(ups, "set 118 0x8040", "set 119 0x2004");
            TestApp.run("reload");
            StringWriter report = new StringWriter();
            app.toolTele.stampa(new PrintWriter(report, true));
            String shown = report.toString();
            assertTrue(shown.contains("Phone number 2 : 0287654321"));
            assertTrue(shown.contains("Modem init string : ATZ"));
            assertTrue(shown.contains("Lock\ttrue\tfalse\tfalse\tAND"));
            assertTrue(shown.contains("Fault\tfalse\tfalse\ttrue\tAND"));
            assertTrue(shown.contains("Battery low\tfalse\tfalse\tfalse\tOR"));
            long mark = StandIn.logMark();
            send(app.toolTele, "SM 119 = 8196");
            String seen = StandIn.logSince(mark);
            // The log shows the strings as written, including a carriage return and the spaces
            // after it.
            assertTrue(seen.contains("SM 89 text \"0287654321\"\n") && seen.contains("SM 94 text \"\r       \"\n"));
            assertTrue(seen.contains("SM 107 text \"ATZ\r      \"\n"));
            assertTrue(seen.contains("SM 118 = 32832\n"));
        } finally {
            TestApp.disconnect(ups);
        }
    }

    /**
     * Answers the next dialogs in turn as a user: types the text (null: none) into the dialog's
     * field and presses the named button.
     */
    static void answer(String... textAndButton) {
        // Runs on a daemon thread so the caller can go on to start the action that opens the
        // dialogs. An unanswered wait then does not keep the JVM alive. Arguments come in pairs:
        // text at even indices, button label at odd ones.
        Thread t = new Thread(() -> {
            try {
                for (int k = 0; k < textAndButton.length; k += 2) {
                    Window dialog = null;
                    JButton button = null;
                    // Polls every 100 ms, at most 300 times (30 s), for a showing Dialog that
                    // holds the named button.
                    for (int i = 0; i < 300 && button == null; i++) {
                        Thread.sleep(100);
                        for (Window w : Window.getWindows()) {
                            // The button == null check keeps the first matching dialog found
                            // during this pass over the windows.
                            if (w instanceof Dialog && w.isShowing() && button == null) {
                                button = StandIn.find(w, JButton.class, textAndButton[k + 1]);
                                dialog = w;
                            }
                        }
                    }
                    String text = textAndButton[k];
                    JTextField field = StandIn.find(dialog, JTextField.class, null);
                    JButton press = button;
                    // For a file dialog, the typed text is the file name, which the tests then
                    // open or read.
                    chooser = StandIn.find(dialog, JFileChooser.class, null);
                    EventQueue.invokeAndWait(() -> {
                        if (text != null) {
                            field.setText(text);
                        }
                        press.doClick();
                    });
                    // Waits until the dialog stops showing, so the next pair's search cannot match
                    // this same dialog again.
                    while (dialog.isShowing()) {
                        Thread.sleep(50);
                    }
                }
            } catch (Exception e) {
                // Failures are only printed; the test then fails through its own assertions or
                // timeouts.
                e.printStackTrace();
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Presses a button as the user does and waits for the task it starts, if any. */
    static void click(AbstractButton button) throws Exception {
        DalmeRelApp app = TestApp.app();
        // onEdt waits until doClick returns. The loop then polls the current task every 100 ms,
        // for up to 60 s.
        TestApp.onEdt(button::doClick);
        for (int i = 0; i < 600 && !app.currentTask.isDone(); i++) {
            Thread.sleep(100);
        }
        // An empty invokeAndWait lets events already queued run before the caller checks the
        // window or values.
        EventQueue.invokeAndWait(() -> { });
    }

    /** Presses the tool's Send button and checks it started a new upload the stand-in saw. */
    static void send(ToolInterface tool, String written) throws Exception {
        DalmeRelApp app = TestApp.app();
        Object before = app.currentTask;
        long mark = StandIn.logMark();
        JButton[] buttons = tool.getButtons();
        // The Send button is taken to be the last of the tool's buttons.
        click(buttons[buttons.length - 1]);
        // A new task object of class SendTask shows the press started its own upload rather than
        // leaving an earlier one in place.
        assertNotSame(before, app.currentTask);
        assertEquals("SendTask", app.currentTask.getClass().getSimpleName());
        assertTrue(tool.getToolName() + " did not write " + written, StandIn.logSince(mark).contains(written));
    }

    static JButton button(Container c, String text, int n) {
        // Picks the n-th (0-based) direct child button whose text equals text exactly. An index
        // past the matches throws ArrayIndexOutOfBoundsException.
        return (JButton) Arrays.stream(c.getComponents())
                .filter(k -> k instanceof JButton && text.equals(((JButton) k).getText())).toArray()[n];
    }

    /** Types commands on the stand-in's console. */
    static void console(Process ups, String... commands) throws Exception {
        for (String command : commands) {
            // Each command is sent newline-terminated, and all are flushed together.
            ups.getOutputStream().write((command + "\n").getBytes());
        }
        ups.getOutputStream().flush();
        // Gives the StandIn half a second to apply the commands before the test goes on.
        Thread.sleep(500);
    }

    static Data read(String file) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Reads back the one Data object that a save writes.
            return (Data) in.readObject();
        }
    }
}
