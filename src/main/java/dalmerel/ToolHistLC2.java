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

/**
 * History view with counters and timers only: no event log, no bypass counter, no Download and no
 * history reset. Its fields and private methods shadow those of ToolHist. ToolHist's own fields
 * stay null here because only ToolHist's no-arg constructor runs.
 */
public class ToolHistLC2 extends ToolHist {

    /**
     * Separate from ToolHist's private ups and set only by this class's refresh, so only this
     * class's methods see the refreshed data.
     */
    private VirtualVUps ups;

    public ToolHistLC2() {
    }

    public ToolHistLC2(boolean isModem, boolean isAdmin) {


        // Calls this class's private buildComponents. ToolHist's version is private too and is
        // never reached from here.
        buildComponents(isAdmin);

        // layer and buttonExport are the inherited public fields, so ToolHist's getJXLayer and
        // getButtons return the objects built here.
        layer = new JXLayer(this);
        layer.setUI(new XPLayerUI() {

            @Override
            public void customize(Graphics2D g2) {
                // Only two boxes; with no events section, nothing is drawn below y 240.
                paintBorder(g2, 5, 20, 220, 220, "Counters");
                paintBorder(g2, 235, 20, 260, 220, "Timers");
            }
        });
        // As in ToolHist, this disables every direct child, including the admin Reset buttons.
        // buttonExport is not a child and stays enabled.
        if (isModem) {
            java.awt.Component[] c = getComponents();
            for (int i = 0; i < c.length; i++) {
                c[i].setEnabled(false);
            }
        }
    }

    /**
     * Same arithmetic as ToolHist's private copy: 125 -> "2h 05m", 1500 -> "25h 00m".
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
     * Overridden so callers holding a ToolHist print this layout from this ups, without the event
     * section. refresh must have run first.
     */
    @Override
    public void stampa(PrintWriter out) {
        out.println();
        out.println(batteryWorkLabel.getText() + " : " + ups.HYSTNUMBAT);
        out.println(shortCircuitLabel2.getText() + " : " + ups.HYSTNUMSHC);
        out.println(overloadLabel2.getText() + " : " + ups.HYSTNUMOVRL);
        out.println(overtempLabel2.getText() + " : " + ups.HYSTNUMOVRT);
        out.println(otherLocksLabel2.getText() + " : " + ups.HYSTNUMOTH);
        out.println(totalWorkTimeLabel2.getText() + " : " + formatDuration(ups.HYSTORFUNZ));
        out.println(batteryTimeLabel3.getText() + " : " + formatDuration(ups.HYSTORBAT));
        out.println(inverterTimeLabel2.getText() + " : " + formatDuration(ups.HYSTOROL));
    }

    /**
     * Reached only from this class's Export button. It writes a header plus the same lines as
     * stampa; keep the two in step.
     */
    private void exportToFile() throws IOException {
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
            PrintWriter out = new PrintWriter(f);
            out.println("DalmeRel print file");
            out.println("*******************");
            out.println();
            out.println();
            out.println("Summary of UPS " + ups.TESTNUMBER + " in date " + DateFormat.getDateTimeInstance().format(new Date()));
            out.println();
            out.println(batteryWorkLabel.getText() + " : " + ups.HYSTNUMBAT);
            out.println(shortCircuitLabel2.getText() + " : " + ups.HYSTNUMSHC);
            out.println(overloadLabel2.getText() + " : " + ups.HYSTNUMOVRL);
            out.println(overtempLabel2.getText() + " : " + ups.HYSTNUMOVRT);
            out.println(otherLocksLabel2.getText() + " : " + ups.HYSTNUMOTH);
            out.println(totalWorkTimeLabel2.getText() + " : " + formatDuration(ups.HYSTORFUNZ));
            out.println(batteryTimeLabel3.getText() + " : " + formatDuration(ups.HYSTORBAT));
            out.println(inverterTimeLabel2.getText() + " : " + formatDuration(ups.HYSTOROL));
            out.flush();
        } finally {
            f.close();
        }
    }

    /**
     * Must override, because ToolHist's refresh would write to its own components, which are never
     * built in this class.
     */
    @Override
    public void refresh(VirtualVUps rvu) {
        ups = rvu;
        batteryWorkField.setText("" + rvu.HYSTNUMBAT);
        shortCircuitField2.setText("" + rvu.HYSTNUMSHC);
        overloadField2.setText("" + rvu.HYSTNUMOVRL);
        overtempField2.setText("" + rvu.HYSTNUMOVRT);
        otherLocksField2.setText("" + rvu.HYSTNUMOTH);
        totalWorkTimeField2.setText(formatDuration(rvu.HYSTORFUNZ));
        batteryTimeField3.setText(formatDuration(rvu.HYSTORBAT));
        inverterTimeField2.setText(formatDuration(rvu.HYSTOROL));
    }

    /**
     * Same layout as ToolHist minus the bypass row at y 60. That row stays empty, so the remaining
     * rows keep their positions and still fit the Counters box.
     */
    private void buildComponents(boolean isAdmin) {

        batteryWorkLabel = new javax.swing.JLabel();
        batteryWorkField = new javax.swing.JTextField();
        resetCountersButton3 = new javax.swing.JButton();
        totalWorkTimeLabel2 = new javax.swing.JLabel();
        shortCircuitField2 = new javax.swing.JTextField();
        batteryTimeLabel3 = new javax.swing.JLabel();
        overloadField2 = new javax.swing.JTextField();
        resetClockButton3 = new javax.swing.JButton();
        shortCircuitLabel2 = new javax.swing.JLabel();
        overtempField2 = new javax.swing.JTextField();
        overloadLabel2 = new javax.swing.JLabel();
        otherLocksField2 = new javax.swing.JTextField();
        overtempLabel2 = new javax.swing.JLabel();
        totalWorkTimeField2 = new javax.swing.JTextField();
        otherLocksLabel2 = new javax.swing.JLabel();
        batteryTimeField3 = new javax.swing.JTextField();
        inverterTimeLabel2 = new javax.swing.JLabel();
        inverterTimeField2 = new javax.swing.JTextField();

        batteryWorkField.setEditable(false);
        shortCircuitField2.setEditable(false);
        overloadField2.setEditable(false);
        overtempField2.setEditable(false);
        otherLocksField2.setEditable(false);
        totalWorkTimeField2.setEditable(false);
        batteryTimeField3.setEditable(false);
        inverterTimeField2.setEditable(false);

        setLayout(null);
        batteryWorkLabel.setText("Nr. battery working");
        add(batteryWorkLabel);
        batteryWorkLabel.setBounds(10, 30, 140, 20);
        add(batteryWorkField);
        // Fields are 21 px high on Windows and 30 px elsewhere; the 30-px row pitch keeps the
        // taller ones from overlapping.
        if (OsType.isWindows()) {
            batteryWorkField.setBounds(150, 30, 60, 21);
        } else {
            batteryWorkField.setBounds(150, 30, 60, 30);
        }
        resetCountersButton3.setLabel("Reset");
        resetCountersButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetCountersActionPerformed();
            }
        });
        resetCountersButton3.setEnabled(isAdmin);

        add(resetCountersButton3);
        resetCountersButton3.setBounds(150, 210, 60, 25);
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
        totalWorkTimeLabel2.setText("Total working time");
        add(totalWorkTimeLabel2);
        totalWorkTimeLabel2.setBounds(240, 30, 160, 21);
        add(shortCircuitField2);
        if (OsType.isWindows()) {
            shortCircuitField2.setBounds(150, 90, 60, 21);
        } else {
            shortCircuitField2.setBounds(150, 90, 60, 30);
        }
        batteryTimeLabel3.setText("Total time on battery");
        add(batteryTimeLabel3);
        batteryTimeLabel3.setBounds(240, 60, 160, 21);
        add(overloadField2);
        if (OsType.isWindows()) {
            overloadField2.setBounds(150, 120, 60, 21);
        } else {
            overloadField2.setBounds(150, 120, 60, 30);
        }
        resetClockButton3.setLabel("Reset");
        resetClockButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetClockActionPerformed();
            }
        });
        add(resetClockButton3);
        resetClockButton3.setEnabled(isAdmin);
        resetClockButton3.setBounds(400, 210, 80, 25);
        shortCircuitLabel2.setText("Locks due to short circuit");
        add(shortCircuitLabel2);
        shortCircuitLabel2.setBounds(10, 90, 140, 21);
        add(overtempField2);
        if (OsType.isWindows()) {
            overtempField2.setBounds(150, 150, 60, 21);
        } else {
            overtempField2.setBounds(150, 150, 60, 30);
        }
        overloadLabel2.setText("Locks due to overload");
        add(overloadLabel2);
        overloadLabel2.setBounds(10, 120, 140, 21);
        add(otherLocksField2);
        if (OsType.isWindows()) {
            otherLocksField2.setBounds(150, 180, 60, 21);
        } else {
            otherLocksField2.setBounds(150, 180, 60, 30);
        }
        overtempLabel2.setText("Locks due to overtemp.");
        add(overtempLabel2);
        overtempLabel2.setBounds(10, 150, 140, 21);
        add(totalWorkTimeField2);
        if (OsType.isWindows()) {
            totalWorkTimeField2.setBounds(400, 30, 80, 21);
        } else {
            totalWorkTimeField2.setBounds(400, 30, 80, 30);
        }
        otherLocksLabel2.setText("Other locks");
        add(otherLocksLabel2);
        otherLocksLabel2.setBounds(10, 180, 120, 21);
        add(batteryTimeField3);
        if (OsType.isWindows()) {
            batteryTimeField3.setBounds(400, 60, 80, 21);
        } else {
            batteryTimeField3.setBounds(400, 60, 80, 30);
        }
        inverterTimeLabel2.setText("Inverter work. time in L.I.");
        add(inverterTimeLabel2);
        inverterTimeLabel2.setBounds(240, 90, 160, 21);
        add(inverterTimeField2);
        if (OsType.isWindows()) {
            inverterTimeField2.setBounds(400, 90, 80, 21);
        } else {
            inverterTimeField2.setBounds(400, 90, 80, 30);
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

    private void resetCountersActionPerformed() {
        if (JOptionPane.showConfirmDialog(this, "Please confirm the reset operation", "DalmeRel", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            DalmeRelView.phantomResetCounters.doClick();
        }
    }

    /**
     * These fields shadow ToolHist's private fields of similar names; code in ToolHist never sees
     * them.
     */
    private javax.swing.JLabel batteryWorkLabel;
    private javax.swing.JTextField batteryWorkField;
    private javax.swing.JButton resetCountersButton3;
    private javax.swing.JLabel totalWorkTimeLabel2;
    private javax.swing.JTextField shortCircuitField2;
    private javax.swing.JLabel batteryTimeLabel3;
    private javax.swing.JTextField overloadField2;
    private javax.swing.JButton resetClockButton3;
    private javax.swing.JLabel shortCircuitLabel2;
    private javax.swing.JTextField overtempField2;
    private javax.swing.JLabel overloadLabel2;
    private javax.swing.JTextField otherLocksField2;
    private javax.swing.JLabel overtempLabel2;
    private javax.swing.JTextField totalWorkTimeField2;
    private javax.swing.JLabel otherLocksLabel2;
    private javax.swing.JTextField batteryTimeField3;
    private javax.swing.JLabel inverterTimeLabel2;
    private javax.swing.JTextField inverterTimeField2;
}
