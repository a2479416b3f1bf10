/*
 * Shows a UPS's stored history in a Swing panel: six event counters, three durations and a list of
 * logged events, all read from the VirtualVUps passed to refresh. The constructor builds an
 * absolutely positioned layout and wraps the panel in a JXLayer that draws titled frames around
 * its three groups. When isModem is true, it disables the panel's children. refresh must run
 * before stampa or the Export action, because it alone stores the ups that they read. The three
 * Reset buttons each ask for confirmation and Download does not, and every one of them only fires
 * a static button on DalmeRelView.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.swingx.XPLayerUI;
import com.galberio.util.ExampleFileFilter;
import com.galberio.util.OsType;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import org.jdesktop.jxlayer.JXLayer;

/**
 * getButtons hands buttonExport to the caller, and that button is never added to this panel
 * itself.
 */
public class ToolHist extends javax.swing.JPanel implements ToolInterface {

    /**
     * Set only by refresh. stampa and exportToFile both dereference it, so each needs an earlier
     * refresh.
     */
    private VirtualVUps ups;
    /**
     * Public so that ToolHistLC2 can assign its own layer. getJXLayer returns it, and it stays
     * null after the no-argument constructor.
     */
    public JXLayer layer;

    /**
     * Builds nothing, so every component, layer and buttonExport stay null. ToolHistLC2's
     * constructors reach this one implicitly and then build their own components.
     */
    public ToolHist() {
    }

    public ToolHist(boolean isModem, boolean isAdmin) {
        // Must come before the loop below, which disables only the components that already exist.
        buildComponents(isAdmin);

        layer = new JXLayer(this);
        // The frames match the bounds set in buildComponents. Counters spans x 5 to 225 and y 20
        // to 240, which encloses the left fields and the counter Reset at y 210 to 235. Events
        // spans y 250 to 400, which encloses the list pane and the buttons at x 410 to 490. Moving
        // a component means changing these numbers too.
        layer.setUI(new XPLayerUI() {

            @Override
            public void customize(Graphics2D g2) {
                paintBorder(g2, 5, 20, 220, 220, "Counters");
                paintBorder(g2, 235, 20, 260, 220, "Timers");
                paintBorder(g2, 5, 250, 490, 150, "Events");
            }
        });
        // Disables only direct children. The list inside the scroll pane and the Export button,
        // which was never added, are not reached by this loop.
        if (isModem) {
            java.awt.Component[] c = getComponents();
            for (int i = 0; i < c.length; i++) {
                c[i].setEnabled(false);
            }
        }
    }

    /**
     * Looks up the key event<code> in the i18n/UPSMechanic bundle. Any failure, such as a missing
     * bundle or key, keeps the key and appends ???. The result is always 19 characters long. A
     * 25-character text is cut to its first 19, event7??? (9 characters) is padded with spaces,
     * and a text of exactly 20 characters also ends at 19, through the padding branch.
     */
    private String describeEvent(int event) {
        String s = "event" + event;
        try {
            s = java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString(s);
        } catch (Exception e) {
            s = s + "???";
        }
        if (s.length() > 20) {
            return s.substring(0, 19);
        } else {
            return (s + "                    ").substring(0, 19);
        }
    }

    /**
     * Splits minutes into hours and a two-digit minute part: 125 gives 2h 05m, 60 gives 1h 00m and
     * 0 gives 0h 00m. Hours are not capped, so 1500 gives 25h 00m.
     */
    private String formatDuration(int min) {

        int hours = min / 60;
        min = min % 60;

        String duration = hours + "h ";
        if (min < 10) {
            duration += "0";
        }
        duration += min + "m";

        return duration;
    }

    /**
     * Writes one line per counter and timer, captioned with the current label texts, and then one
     * line per event. ToolHistLC2 overrides it, dropping the bypass and event lines.
     */
    public void stampa(PrintWriter out) {
        out.println();
        out.println(batteryWorkLabel.getText() + " : " + ups.HYSTNUMBAT);
        out.println(bypassWorkLabel.getText() + " : " + ups.HYSTNUMBYP);
        out.println(shortCircuitLabel.getText() + " : " + ups.HYSTNUMSHC);
        out.println(overloadLabel.getText() + " : " + ups.HYSTNUMOVRL);
        out.println(overtempLabel.getText() + " : " + ups.HYSTNUMOVRT);
        out.println(otherLocksLabel.getText() + " : " + ups.HYSTNUMOTH);
        out.println(totalWorkTimeLabel.getText() + " : " + formatDuration(ups.HYSTORFUNZ));
        out.println(batteryTimeLabel.getText() + " : " + formatDuration(ups.HYSTORBAT));
        out.println(inverterTimeLabel.getText() + " : " + formatDuration(ups.HYSTOROL));
        // EVENTS holds pairs of event code and duration in minutes
        Enumeration<Integer> e = ups.EVENTS.elements();
        // Each pass takes two elements. With an odd count, the second nextElement finds nothing
        // left and throws NoSuchElementException.
        while (e.hasMoreElements()) {
            int cod = e.nextElement();
            // Codes below 10 get a leading zero, so 7 prints as 07 and 12 stays 12.
            String scod = (cod < 10 ? "0" + cod : "" + cod);
            int min = e.nextElement();
            out.println(describeEvent(cod) + "  [cod. " + scod + "] -> " + formatDuration(min));
        }

    }

    /**
     * Writes the lines of stampa, preceded by a header with the test number and the current date
     * and time in the default locale. Cancel or a declined overwrite returns without writing
     * anything.
     */
    private void exportToFile() throws IOException {
        // The filter only narrows what the dialog lists. The chosen name is used as typed, and no
        // .txt is appended.
        JFileChooser jf = new JFileChooser();
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension("txt");
        filter.setDescription("Text files");
        jf.setFileFilter(filter);
        int returnVal = jf.showSaveDialog(this);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File fi = jf.getSelectedFile();
        if (fi.exists()) {
            if (JOptionPane.showConfirmDialog(this, "Overwrite existing file?", "DalmeRel", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
        }
        // Truncates an existing file. PrintWriter swallows write errors, so only opening and
        // closing can raise IOException, which the Export listener prints and shows.
        FileOutputStream f = new FileOutputStream(fi.getAbsolutePath());
        try {
            // PrintWriter buffers its text, so the flush below is what moves it into f before the
            // finally block closes f. Closing f alone would drop whatever is still buffered.
            PrintWriter out = new PrintWriter(f);
            out.println("DalmeRel print file");
            out.println("*******************");
            out.println();
            out.println();
            // Reads ups.TESTNUMBER, so an export before any refresh throws here, and the Export
            // listener reports the exception.
            out.println("Summary of UPS " + ups.TESTNUMBER + " in date " + DateFormat.getDateTimeInstance().format(new Date()));
            stampa(out);
            out.flush();
        } finally {
            f.close();
        }
    }

    /**
     * Keeps rvu for later export and fills every field from it. The event list gets a new model on
     * each call, so old entries never pile up, and an empty EVENTS leaves the list blank.
     */
    public void refresh(VirtualVUps rvu) {
        ups = rvu;
        batteryWorkField.setText("" + rvu.HYSTNUMBAT);
        bypassWorkField.setText("" + rvu.HYSTNUMBYP);
        shortCircuitField.setText("" + rvu.HYSTNUMSHC);
        overloadField.setText("" + rvu.HYSTNUMOVRL);
        overtempField.setText("" + rvu.HYSTNUMOVRT);
        otherLocksField.setText("" + rvu.HYSTNUMOTH);
        totalWorkTimeField.setText(formatDuration(rvu.HYSTORFUNZ));
        batteryTimeField.setText(formatDuration(rvu.HYSTORBAT));
        inverterTimeField.setText(formatDuration(rvu.HYSTOROL));
        DefaultListModel lm = new DefaultListModel();
        Enumeration<Integer> e = rvu.EVENTS.elements();
        // Same pairing and line format as stampa, so the list and an exported file show the same
        // event lines.
        while (e.hasMoreElements()) {
            int cod = e.nextElement();
            String scod = (cod < 10 ? "0" + cod : "" + cod);
            int min = e.nextElement();
            lm.addElement(describeEvent(cod) + "  [cod. " + scod + "] -> " + formatDuration(min));
        }
        eventList.setModel(lm);
    }

    /**
     * Creates and places each component at absolute bounds. Text fields are read-only because only
     * refresh writes them. Fields are 21 pixels high on Windows and 30 elsewhere, and rows are 30
     * pixels apart, so the taller fields touch without overlapping. The three Reset buttons are
     * enabled only when isAdmin is true.
     */
    private void buildComponents(boolean isAdmin) {
        batteryWorkLabel = new javax.swing.JLabel();
        batteryWorkField = new javax.swing.JTextField();
        bypassWorkLabel = new javax.swing.JLabel();
        bypassWorkField = new javax.swing.JTextField();
        resetCountersButton = new javax.swing.JButton();
        totalWorkTimeLabel = new javax.swing.JLabel();
        shortCircuitField = new javax.swing.JTextField();
        batteryTimeLabel = new javax.swing.JLabel();
        overloadField = new javax.swing.JTextField();
        resetClockButton = new javax.swing.JButton();
        eventList = new javax.swing.JList();
        resetHistoryButton = new javax.swing.JButton();
        shortCircuitLabel = new javax.swing.JLabel();
        overtempField = new javax.swing.JTextField();
        overloadLabel = new javax.swing.JLabel();
        otherLocksField = new javax.swing.JTextField();
        overtempLabel = new javax.swing.JLabel();
        totalWorkTimeField = new javax.swing.JTextField();
        otherLocksLabel = new javax.swing.JLabel();
        batteryTimeField = new javax.swing.JTextField();
        inverterTimeLabel = new javax.swing.JLabel();
        inverterTimeField = new javax.swing.JTextField();

        batteryWorkField.setEditable(false);
        bypassWorkField.setEditable(false);
        shortCircuitField.setEditable(false);
        overloadField.setEditable(false);
        overtempField.setEditable(false);
        otherLocksField.setEditable(false);
        totalWorkTimeField.setEditable(false);
        batteryTimeField.setEditable(false);
        inverterTimeField.setEditable(false);

        // With no layout manager, a component shows only where setBounds puts it, and one added
        // without bounds stays zero-sized.
        setLayout(null);
        batteryWorkLabel.setText("Nr. battery working");
        add(batteryWorkLabel);
        batteryWorkLabel.setBounds(10, 30, 140, 20);
        add(batteryWorkField);
        if (OsType.isWindows()) {
            batteryWorkField.setBounds(150, 30, 60, 21);
        } else {
            batteryWorkField.setBounds(150, 30, 60, 30);
        }
        bypassWorkLabel.setText("Nr. bypass work");
        add(bypassWorkLabel);
        bypassWorkLabel.setBounds(10, 60, 140, 21);
        add(bypassWorkField);
        if (OsType.isWindows()) {
            bypassWorkField.setBounds(150, 60, 60, 21);
        } else {
            bypassWorkField.setBounds(150, 60, 60, 30);
        }
        resetCountersButton.setLabel("Reset");
        resetCountersButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetCountersActionPerformed();
            }
        });
        resetCountersButton.setEnabled(isAdmin);

        add(resetCountersButton);
        resetCountersButton.setBounds(150, 210, 60, 25);
        // Not added to the panel. Its listener turns any exception from exportToFile, whether an
        // IOException or one from a missing refresh, into a stack trace and an error dialog.
        buttonExport = new JButton("Export");
        buttonExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    exportToFile();
                } catch (Exception e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(ToolHist.this, "Export failed: " + e, "DalmeRel", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        totalWorkTimeLabel.setText("Total working time");
        add(totalWorkTimeLabel);
        totalWorkTimeLabel.setBounds(240, 30, 160, 21);
        add(shortCircuitField);
        if (OsType.isWindows()) {
            shortCircuitField.setBounds(150, 90, 60, 21);
        } else {
            shortCircuitField.setBounds(150, 90, 60, 30);
        }
        batteryTimeLabel.setText("Total time on battery");
        add(batteryTimeLabel);
        batteryTimeLabel.setBounds(240, 60, 160, 21);
        add(overloadField);
        if (OsType.isWindows()) {
            overloadField.setBounds(150, 120, 60, 21);
        } else {
            overloadField.setBounds(150, 120, 60, 30);
        }
        resetClockButton.setLabel("Reset");
        resetClockButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetClockActionPerformed();
            }
        });

        add(resetClockButton);
        resetClockButton.setEnabled(isAdmin);
        resetClockButton.setBounds(400, 210, 80, 25);
        // Only the pane is added, so the pane's bounds decide where the list appears.
        JScrollPane eventScrollPane = new JScrollPane(eventList);
        add(eventScrollPane);
        eventScrollPane.setBounds(100, 260, 300, 120);
        resetHistoryButton.setLabel("Reset");
        resetHistoryButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetHistoryActionPerformed();
            }
        });
        add(resetHistoryButton);
        resetHistoryButton.setEnabled(isAdmin);
        resetHistoryButton.setBounds(410, 260, 80, 25);
        shortCircuitLabel.setText("Locks due to short circuit");
        add(shortCircuitLabel);
        shortCircuitLabel.setBounds(10, 90, 140, 21);
        add(overtempField);
        if (OsType.isWindows()) {
            overtempField.setBounds(150, 150, 60, 21);
        } else {
            overtempField.setBounds(150, 150, 60, 30);
        }
        overloadLabel.setText("Locks due to overload");
        add(overloadLabel);
        overloadLabel.setBounds(10, 120, 140, 21);
        add(otherLocksField);
        if (OsType.isWindows()) {
            otherLocksField.setBounds(150, 180, 60, 21);
        } else {
            otherLocksField.setBounds(150, 180, 60, 30);
        }
        overtempLabel.setText("Locks due to overtemp.");
        add(overtempLabel);
        overtempLabel.setBounds(10, 150, 140, 21);
        add(totalWorkTimeField);
        if (OsType.isWindows()) {
            totalWorkTimeField.setBounds(400, 30, 80, 21);
        } else {
            totalWorkTimeField.setBounds(400, 30, 80, 30);
        }
        otherLocksLabel.setText("Other locks");
        add(otherLocksLabel);
        otherLocksLabel.setBounds(10, 180, 120, 21);
        add(batteryTimeField);
        if (OsType.isWindows()) {
            batteryTimeField.setBounds(400, 60, 80, 21);
        } else {
            batteryTimeField.setBounds(400, 60, 80, 30);
        }
        inverterTimeLabel.setText("Inverter work. time in L.I.");
        add(inverterTimeLabel);
        inverterTimeLabel.setBounds(240, 90, 160, 21);
        add(inverterTimeField);
        if (OsType.isWindows()) {
            inverterTimeField.setBounds(400, 90, 80, 21);
        } else {
            inverterTimeField.setBounds(400, 90, 80, 30);
        }
        // Kept in a local variable, so nothing else in the class can reach it, and unlike the
        // Reset buttons it does not depend on isAdmin.
        JButton downloadButton = new JButton("Download");
        downloadButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                downloadHistory();
            }
        });
        add(downloadButton);
        downloadButton.setBounds(410, 290, 80, 25);
    }

    /**
     * doClick fires the listeners of the DalmeRelView button synchronously on the calling thread,
     * so the download itself runs there. Unlike the resets, it asks for no confirmation.
     */
    private void downloadHistory() {
        DalmeRelView.phantomDownloadHist.doClick();
    }

    /**
     * Only OK fires the DalmeRelView button. Cancel or closing the dialog returns without any
     * action.
     */
    private void resetHistoryActionPerformed() {
        if (JOptionPane.showConfirmDialog(this, "Please confirm the reset operation", "DalmeRel", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            DalmeRelView.phantomResetHistory.doClick();
        }
    }

    /**
     * Same OK-only gate, routed to phantomResetClock.
     */
    private void resetClockActionPerformed() {
        if (JOptionPane.showConfirmDialog(this, "Please confirm the reset operation", "DalmeRel", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            DalmeRelView.phantomResetClock.doClick();
        }
    }

    /**
     * Same OK-only gate, routed to phantomResetCounters.
     */
    private void resetCountersActionPerformed() {
        if (JOptionPane.showConfirmDialog(this, "Please confirm the reset operation", "DalmeRel", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            DalmeRelView.phantomResetCounters.doClick();
        }
    }

    /**
     * Each label's text also serves as the caption stampa writes, so renaming a label changes the
     * exported lines as well.
     */
    private javax.swing.JLabel batteryWorkLabel;
    private javax.swing.JTextField batteryWorkField;
    private javax.swing.JLabel bypassWorkLabel;
    private javax.swing.JTextField bypassWorkField;
    private javax.swing.JButton resetCountersButton;
    /**
     * Public so that ToolHistLC2 can assign its own Export button, which the inherited getButtons
     * then returns.
     */
    public javax.swing.JButton buttonExport;
    private javax.swing.JLabel totalWorkTimeLabel;
    private javax.swing.JTextField shortCircuitField;
    private javax.swing.JLabel batteryTimeLabel;
    private javax.swing.JTextField overloadField;
    private javax.swing.JButton resetClockButton;
    private javax.swing.JList eventList;
    private javax.swing.JButton resetHistoryButton;
    private javax.swing.JLabel shortCircuitLabel;
    private javax.swing.JTextField overtempField;
    private javax.swing.JLabel overloadLabel;
    private javax.swing.JTextField otherLocksField;
    private javax.swing.JLabel overtempLabel;
    private javax.swing.JTextField totalWorkTimeField;
    private javax.swing.JLabel otherLocksLabel;
    private javax.swing.JTextField batteryTimeField;
    private javax.swing.JLabel inverterTimeLabel;
    private javax.swing.JTextField inverterTimeField;

    /**
     * Returns the tool name.
     *
     * @return the tool name.
     */
    public String getToolName() {
        return "History";
    }

    /**
     * Returns a brief one line tool description.
     *
     * @return the tool description.
     */
    public String getToolDescription() {
        return "UPS internal history data";
    }

    /**
     * Returns a small icon.
     *
     * @return the small icon
     */
    public javax.swing.ImageIcon getIconSmall() {
        // Resolved relative to DalmeRelApp's package, not this class.
        return new javax.swing.ImageIcon(DalmeRelApp.class.getResource("resources/scroll.png"));
    }

    /**
     * Returns a bigger icon.
     *
     * @return the big icon
     */
    public javax.swing.ImageIcon getIconBig() {
        return new javax.swing.ImageIcon(DalmeRelApp.class.getResource("resources/scrollx.png"));
    }

    /**
     * Empty, so calling it changes no state.
     */
    public void defaultConfiguration() {
    }

    public JButton[] getButtons() {
        // Returns a new one-element array on each call. After the no-argument constructor, the
        // element is null.
        return new JButton[]{buttonExport};
    }

    public JXLayer getJXLayer() {
        return layer;
    }
}
