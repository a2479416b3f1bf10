/*
 * Shows a smaller form of the same UPS history panel: five counters without bypass work, the three
 * timers, and no event list, history reset or download. It extends ToolHist but builds everything
 * itself, because ToolHist's builder, formatter, export method and fields are private. Its
 * constructor implicitly runs ToolHist's empty no-argument constructor, and this class's private
 * fields then shadow the parent's. refresh and stampa are overridden so that calls through a
 * ToolHist reference reach this layout. buttonExport and layer are public in ToolHist and are
 * assigned here, so the inherited getButtons and getJXLayer return this class's objects.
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

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.jdesktop.jxlayer.JXLayer;

public class ToolHistLC2 extends ToolHist {

    /**
     * Shadows ToolHist's private ups. Only this class's refresh sets it, and both this class's
     * stampa and exportToFile read it, so they need an earlier refresh.
     */
    private VirtualVUps ups;

    /**
     * Leaves every component and the layer null, like ToolHist's no-argument constructor.
     */
    public ToolHistLC2() {
    }

    public ToolHistLC2(boolean isModem, boolean isAdmin) {


        // Calls this class's private buildComponents, not ToolHist's, because private methods are
        // not overridden. It also assigns the inherited buttonExport.
        buildComponents(isAdmin);

        layer = new JXLayer(this);
        // Draws only two frames, Counters at x 5 to 225 and Timers at x 235 to 495, both spanning
        // y 20 to 240. Nothing in this layout lies below y 240.
        layer.setUI(new XPLayerUI() {

            @Override
            public void customize(Graphics2D g2) {
                paintBorder(g2, 5, 20, 220, 220, "Counters");
                paintBorder(g2, 235, 20, 260, 220, "Timers");
            }
        });
        // Reaches only the components added by buildComponents. buttonExport is not among them, so
        // it stays enabled.
        if (isModem) {
            java.awt.Component[] c = getComponents();
            for (int i = 0; i < c.length; i++) {
                c[i].setEnabled(false);
            }
        }
    }

    /**
     * ToolHist's version is private, so this class keeps its own copy with the same results, for
     * example 90 minutes as 1h 30m.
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

    @Override
    public void stampa(PrintWriter out) {
        out.println();
        out.println(batteryWorkLabel.getText() + " : " + ups.HYSTNUMBAT);
        out.println(shortCircuitLabel.getText() + " : " + ups.HYSTNUMSHC);
        out.println(overloadLabel.getText() + " : " + ups.HYSTNUMOVRL);
        out.println(overtempLabel.getText() + " : " + ups.HYSTNUMOVRT);
        out.println(otherLocksLabel.getText() + " : " + ups.HYSTNUMOTH);
        out.println(totalWorkTimeLabel.getText() + " : " + formatDuration(ups.HYSTORFUNZ));
        out.println(batteryTimeLabel.getText() + " : " + formatDuration(ups.HYSTORBAT));
        out.println(inverterTimeLabel.getText() + " : " + formatDuration(ups.HYSTOROL));
    }

    /**
     * Reached only from this class's Export button. It writes a header plus the lines of stampa.
     */
    private void exportToFile() throws IOException {
        // The txt filter only narrows what the dialog lists, and the file is written under the
        // name exactly as typed.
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
        // Truncates an existing file. Only opening and closing can raise IOException, which the
        // Export listener prints and shows.
        FileOutputStream f = new FileOutputStream(fi.getAbsolutePath());
        try {
            // The flush below moves PrintWriter's buffered text into f before the finally block
            // closes f, which would otherwise drop it.
            PrintWriter out = new PrintWriter(f);
            out.println("DalmeRel print file");
            out.println("*******************");
            out.println();
            out.println();
            out.println("Summary of UPS " + ups.TESTNUMBER + " in date " + DateFormat.getDateTimeInstance().format(new Date()));
            // Dispatches to this class's stampa override, so the file lists only the eight values
            // shown in this panel.
            stampa(out);
            out.flush();
        } finally {
            f.close();
        }
    }

    @Override
    public void refresh(VirtualVUps rvu) {
        ups = rvu;
        batteryWorkField.setText("" + rvu.HYSTNUMBAT);
        shortCircuitField.setText("" + rvu.HYSTNUMSHC);
        overloadField.setText("" + rvu.HYSTNUMOVRL);
        overtempField.setText("" + rvu.HYSTNUMOVRT);
        otherLocksField.setText("" + rvu.HYSTNUMOTH);
        totalWorkTimeField.setText(formatDuration(rvu.HYSTORFUNZ));
        batteryTimeField.setText(formatDuration(rvu.HYSTORBAT));
        inverterTimeField.setText(formatDuration(rvu.HYSTOROL));
    }

    /**
     * Same absolute layout as ToolHist's builder, minus the bypass row, event list, history reset
     * and Download button. The left column keeps its y positions, so the row at y 60 stays empty.
     */
    private void buildComponents(boolean isAdmin) {

        batteryWorkLabel = new javax.swing.JLabel();
        batteryWorkField = new javax.swing.JTextField();
        resetCountersButton = new javax.swing.JButton();
        totalWorkTimeLabel = new javax.swing.JLabel();
        shortCircuitField = new javax.swing.JTextField();
        batteryTimeLabel = new javax.swing.JLabel();
        overloadField = new javax.swing.JTextField();
        resetClockButton = new javax.swing.JButton();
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
        shortCircuitField.setEditable(false);
        overloadField.setEditable(false);
        overtempField.setEditable(false);
        otherLocksField.setEditable(false);
        totalWorkTimeField.setEditable(false);
        batteryTimeField.setEditable(false);
        inverterTimeField.setEditable(false);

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
        resetCountersButton.setLabel("Reset");
        resetCountersButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetCountersActionPerformed();
            }
        });
        resetCountersButton.setEnabled(isAdmin);

        add(resetCountersButton);
        resetCountersButton.setBounds(150, 210, 60, 25);
        // Assigns the inherited public field, so ToolHist's getButtons returns this button, and
        // its listener calls this class's exportToFile.
        buttonExport = new JButton("Export");
        buttonExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    exportToFile();
                } catch (Exception e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(ToolHistLC2.this, "Export failed: " + e, "DalmeRel", JOptionPane.ERROR_MESSAGE);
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
    }

    /**
     * Only OK triggers DalmeRelView.phantomResetClock, whose listeners doClick runs synchronously.
     */
    private void resetClockActionPerformed() {
        if (JOptionPane.showConfirmDialog(this, "Please confirm the reset operation", "DalmeRel", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            DalmeRelView.phantomResetClock.doClick();
        }
    }

    /**
     * Same OK-only gate as the clock reset, but it fires DalmeRelView.phantomResetCounters.
     */
    private void resetCountersActionPerformed() {
        if (JOptionPane.showConfirmDialog(this, "Please confirm the reset operation", "DalmeRel", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            DalmeRelView.phantomResetCounters.doClick();
        }
    }

    /**
     * These fields shadow ToolHist's private fields of the same names; code in ToolHist never sees
     * them.
     */
    private javax.swing.JLabel batteryWorkLabel;
    private javax.swing.JTextField batteryWorkField;
    private javax.swing.JButton resetCountersButton;
    private javax.swing.JLabel totalWorkTimeLabel;
    private javax.swing.JTextField shortCircuitField;
    private javax.swing.JLabel batteryTimeLabel;
    private javax.swing.JTextField overloadField;
    private javax.swing.JButton resetClockButton;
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
}
