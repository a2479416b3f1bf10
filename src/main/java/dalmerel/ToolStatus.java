/*
 * Shows live UPS readings, alarms and decoded status bits that it reads from a VirtualVUps object.
 * The constructor builds a panel with absolute positions and starts two threads. One repeatedly
 * runs refresh on the event thread and then sleeps. The other beeps while refresh has found
 * alarms. The volatile commState holds 0 when connected, 1 when communication is lost and 2 once
 * stopped; it picks the image paintComponent draws and ends both loops. stampa prints the widgets'
 * current text, so its report matches the last refresh.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.util.OsType;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

import org.jdesktop.jxlayer.JXLayer;

/**
 * Acts as a tool with a fixed name, description and two icons, no buttons and no layer.
 */
public class ToolStatus extends javax.swing.JPanel implements ToolInterface {

    /**
     * Started once by the constructor. It reads the outer panel's hasAlarms and commState, so its
     * beeping follows the latest refresh pass.
     */
    private class AlarmBeeper extends Thread {
        public void run() {
            // Polls once a second and beeps once per poll while hasAlarms is set, until stopComm.
            // Errors are printed and the loop keeps running.
            while (commState != 2) {
                try {
                    // Sleeping before the check means the first beep comes at least a second after
                    // start. An interrupt lands in the catch, and the loop goes on.
                    Thread.sleep(1000);
                    Toolkit t = Toolkit.getDefaultToolkit();
                    if (hasAlarms) {
                        t.beep();
                    }
                } catch (Exception xcp) {
                    xcp.printStackTrace();
                }
            }
        }
    }

    @Override
    public String getToolName() {
        return "Status";
    }

    @Override
    public String getToolDescription() {
        return "Current UPS status updated in real time";
    }

    @Override
    public ImageIcon getIconSmall() {
        // The relative name is resolved against DalmeRelApp's package, not against this class.
        return new ImageIcon(DalmeRelApp.class.getResource("resources/view.png"));
    }

    @Override
    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/viewx.png"));
    }

    @Override
    public void defaultConfiguration() {

    }

    @Override
    public JButton[] getButtons() {
        // Gives an empty array rather than null, so a caller gets zero buttons.
        return new JButton[]{};
    }

    @Override
    public JXLayer getJXLayer() {
        return null;
    }
    private boolean mini;
    /**
     * refresh writes this on the event thread and the beeper thread reads it. volatile makes each
     * write visible to the beeper without locking.
     */
    private volatile boolean hasAlarms;
    /** 50 ms, or 1000 ms for a mini instance. */
    private int refreshDelayMs = 50;
    private Thread refreshThread = null;
    /**
     * Built when the fields are initialized, before the constructor body runs; the constructor
     * starts it.
     */
    private AlarmBeeper beepThread = new AlarmBeeper();

    /** Creates new form Status */
    public ToolStatus(boolean isModem, boolean mini, VirtualVUps virtualUps) {
        this.mini = mini;
        // Must run before the refresh thread starts, because refresh writes to the fields and
        // arrays that initComponents creates.
        initComponents();
        beepThread.start();
        if (mini) {
            refreshDelayMs = 1000;
        }
        // The loop never ends on its own. An exception from refresh or sleep is printed and
        // polling continues, and only stopComm ends it, through state 2. refresh runs on the
        // event thread, where the labels and the list are painted and printed.
        refreshThread = new Thread(new Runnable() {

            public void run() {
                while (commState != 2) {
                    try {
                        // invokeAndWait blocks this thread until refresh returns, so passes never
                        // pile up on the event queue and the sleep counts from the end of each
                        // pass. An exception thrown inside refresh comes back here wrapped and is
                        // printed by the catch below.
                        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                // virtualUps is the captured constructor argument, and each pass
                                // reads its fields as they stand.
                                refresh(virtualUps);
                            }
                        });
                        Thread.sleep(refreshDelayMs);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
        });
        // Puts the panel in state 0, which shows the connected image, before polling begins.
        commState = 0;
        refreshThread.start();
    }

    /**
     * Called with true when communication is lost and false when it is restored, but only until
     * stopComm has set state 2.
     */
    public void commLost(boolean lost) {
        if (commState == 2) {
            return;
        }
        commState = lost ? 1 : 0;
        // repaint only schedules a paint, and paintComponent then draws statusImages[commState].
        repaint();
    }

    /**
     * Writes a plain-text report: a blank line, then one "label : value" line per measurement with
     * units appended where shown, then the status labels, then the alarm list. It reads the
     * widgets, not the UPS object.
     */
    public void stampa(PrintWriter out) {
        out.println();
        out.println(bypassVoltageLabel.getText() + " : " + bypassVoltageField.getText());
        out.println(outputVoltageLabel.getText() + " : " + outputVoltageField.getText());
        out.println(loadAmpsLabel.getText() + " : " + loadAmpsField.getText() + loadAmpsUnitLabel.getText());
        out.println(loadVaPercLabel.getText() + " : " + loadVaPercField.getText() + loadVaPercUnitLabel.getText());
        out.println(loadWattPercLabel.getText() + " : " + loadWattPercField.getText() + loadWattPercUnitLabel.getText());

        out.println(loadWattPercLabel.getText() + " : " + loadAmpsEstimateField.getText() + loadAmpsEstimateUnitLabel.getText());
        out.println(loadWattPercLabel.getText() + " : " + loadVaEstimateField.getText() + loadVaEstimateUnitLabel.getText());
        out.println(loadWattPercLabel.getText() + " : " + loadWattEstimateField.getText() + loadWattEstimateUnitLabel.getText());


        out.println(vbatPlusLabel.getText() + " : " + vbatPlusField.getText());
        out.println(vbatMinusLabel.getText() + " : " + vbatMinusField.getText());
        out.println(vbusPlusLabel.getText() + " : " + vbusPlusField.getText());
        out.println(vbusMinusLabel.getText() + " : " + vbusMinusField.getText());
        out.println(inputVoltage1Label.getText() + " : " + inputVoltage1Field.getText());
        out.println(inputVoltage2Label.getText() + " : " + inputVoltage2Field.getText());
        out.println(inputVoltage3Label.getText() + " : " + inputVoltage3Field.getText());

        out.println(tempLabel.getText() + " : " + tempField.getText());
        // Only visible labels are printed. Slots that refresh hides for some firmware are left
        // out, but disabled labels such as mechanicStatusLabels[4] are still printed.
        for (int i = 0; i < mechanicStatusLabels.length; i++) {
            if (mechanicStatusLabels[i].isVisible()) {
                out.println(mechanicStatusLabels[i].getText());
            }
        }
        for (int i = 0; i < extraStatusLabels.length; i++) {
            if (extraStatusLabels[i].isVisible()) {
                out.println(extraStatusLabels[i].getText());
            }
        }
        // When there are no alarms these items are the blank line and the three banner lines, so
        // the banner appears in the report too.
        String s[] = list.getItems();
        for (int i = 0; i < s.length; i++) {
            out.println(s[i]);
        }
    }

    /**
     * Copies one snapshot of the UPS fields into the widgets. It touches Swing components, so it
     * has to run on the event thread, as the refresh loop ensures through invokeAndWait.
     */
    public void refresh(VirtualVUps virtualUps) {
        bypassVoltageField.setText("" + virtualUps.BYPASSVOLTAGE);
        outputVoltageField.setText("" + virtualUps.OUTPUTVOLTAGE);
        loadAmpsField.setText("" + virtualUps.OUTPUTLOADA);
        loadVaPercField.setText("" + virtualUps.OUTPUTLOADVAPERC);
        loadWattPercField.setText("" + virtualUps.OUTPUTLOADWPERC);
        // The raw value is divided by 100.0f. For example, 27350 prints as "+273.5".
        vbatPlusField.setText("+" + virtualUps.VBATPLUS / 100.0f);
        if (showVBATMinus) {
            vbatMinusField.setText("-" + virtualUps.VBATMINUS / 100.0f);
        } else {
            // With showVBATMinus false the reading is skipped and the field shows "0".
            vbatMinusField.setText("0");
        }
        vbusPlusField.setText("+" + virtualUps.VBUSPLUS);
        // The sign is added as text, and the value itself is printed as stored.
        vbusMinusField.setText("-" + virtualUps.VBUSMINUS);

        // The product comes before the division. With NOMINALPOWERVA 10000 and OUTPUTLOADA 46,
        // 460000 / 23000 gives 20.
        loadAmpsEstimateField.setText("" + virtualUps.NOMINALPOWERVA * virtualUps.OUTPUTLOADA / 23000);
        // Percentage of nominal VA. For example, 10000 * 75 / 100 gives 7500.
        loadVaEstimateField.setText("" + virtualUps.NOMINALPOWERVA * virtualUps.OUTPUTLOADVAPERC / 100);
        loadWattEstimateField.setText("" + virtualUps.NOMINALPOWERW * virtualUps.OUTPUTLOADWPERC / 100);

        inputVoltage1Field.setText("" + virtualUps.INPUTVOLTAGE);
        // This compares against the character '2' by its code, so '3' and higher show the two
        // extra inputs bare, and lower codes show them in parentheses.
        if (virtualUps.IOCONFIGURATION > '2') {
            inputVoltage2Field.setText("" + virtualUps.INPUTVOLTAGE2);
            inputVoltage3Field.setText("" + virtualUps.INPUTVOLTAGE3);
        } else {
            inputVoltage2Field.setText("(" + virtualUps.INPUTVOLTAGE2 + ")");
            inputVoltage3Field.setText("(" + virtualUps.INPUTVOLTAGE3 + ")");
        }
        tempField.setText("" + virtualUps.SYSTEMTEMP);

        // The list is cleared and rebuilt each pass, so it mirrors FAULTLOCK exactly. Any
        // selection and any item added from outside are gone after the next pass.
        list.removeAll();
        //alarms
        Enumeration<String> e = virtualUps.FAULTLOCK.elements();
        // hasMoreElements does not consume an element, so the loop below still adds every alarm.
        // hasAlarms ends up true exactly when FAULTLOCK has an entry.
        if (e.hasMoreElements()) {
            hasAlarms = true;
        } else {
            hasAlarms = false;
            list.add("");
            list.add("                   *****************");
            list.add("                   * NO ALARMS *");
            list.add("                   *****************");
        }
        // Each alarm string is added as one list row, in enumeration order.
        while (e.hasMoreElements()) {
            list.add(e.nextElement());
        }

        //mechanic
        if ((virtualUps.DSTATUS1 & 0x40) == 0) {
            // While bit 0x40 of DSTATUS1 is clear, the key is "rig2" plus bit 0x01: DSTATUS1 0x01
            // gives "rig20" and 0x00 gives "rig21". If 0x40 is set, "rig22" is used whatever bit
            // 0x01 is. A missing key throws MissingResourceException, which ends this pass before
            // the remaining labels are updated.
            mechanicStatusLabels[0].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig" + statusBitCode(virtualUps.DSTATUS1, 1, "2")));
        } else {
            mechanicStatusLabels[0].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig22"));
        }

        // Each line builds a key from a prefix and one bit. Here DSTATUS3 with bit 0x02 set gives
        // "rig30", and with it clear gives "rig31".
        mechanicStatusLabels[1].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig" + statusBitCode(virtualUps.DSTATUS3, 2, "3")));
        mechanicStatusLabels[2].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig" + statusBitCode(virtualUps.DSTATUS2, 1 << 5, "4")));
        // This key goes into extraStatusLabels[7], a slot that the firmware checks below hide.
        extraStatusLabels[7].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig" + statusBitCode(virtualUps.DSTATUS5, 16, "5")));
        mechanicStatusLabels[4].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig" + statusBitCode(virtualUps.DSTATUS4, 1, "6")));
        mechanicStatusLabels[5].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig" + statusBitCode(virtualUps.DSTATUS4, 1 << 1, "7")));
        mechanicStatusLabels[6].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig" + statusBitCode(virtualUps.DSTATUS4, 1 << 2, "8")));
        mechanicStatusLabels[7].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig" + statusBitCode(virtualUps.DSTATUS2, 1 << 2, "9")));
        // A two-digit prefix still gives a distinct key, because no shown line uses prefix "1":
        // DSTATUS1 bit 0x20 gives "rig100" or "rig101".
        mechanicStatusLabels[8].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig" + statusBitCode(virtualUps.DSTATUS1, 1 << 5, "10")));
        mechanicStatusLabels[9].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig" + statusBitCode(virtualUps.DSTATUS2, 1 << 6, "11")));
        mechanicStatusLabels[10].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig" + statusBitCode(virtualUps.DSTATUS2, 1 << 3, "12")));

        mechanicStatusLabels[11].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig" + statusBitCode(virtualUps.DSTATUS4, 1 << 5, "13")));

        mechanicStatusLabels[12].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig" + statusBitCode(virtualUps.DSTATUS4, 1 << 3, "14")));


        //extra status
        extraStatusLabels[0].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig_2" + statusBitCode(virtualUps.DSTATUS3, 1, "2")));
        extraStatusLabels[1].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig_2" + statusBitCode(virtualUps.DSTATUS3, 1 << 2, "3")));

        // The low two bits of DSTATUS5 are read as one value. DSTATUS5 0x06 has low bits 2 and
        // gives "rig_240", 0x05 gives "rig_241", and 0 or 3 give "rig_2400".
        if ((virtualUps.DSTATUS5 & 0x03) == 2) {
            extraStatusLabels[8].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig_240"));
        } else if ((virtualUps.DSTATUS5 & 0x03) == 1) {
            extraStatusLabels[8].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig_241"));
        } else {
            extraStatusLabels[8].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig_2400"));
        }


        // Prefix "4" is skipped here because slot 8 above uses the "rig_24" keys. DSTATUS5 bit
        // 0x04 gives "rig_250" or "rig_251".
        extraStatusLabels[3].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig_2" + statusBitCode(virtualUps.DSTATUS5, 1 << 2, "5")));
        extraStatusLabels[4].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig_2" + statusBitCode(virtualUps.DSTATUS5, 1 << 3, "6")));
        extraStatusLabels[5].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig_2" + statusBitCode(virtualUps.DSTATUS5, 1 << 5, "7")));
        extraStatusLabels[6].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig_2" + statusBitCode(virtualUps.DSTATUS2, 1 << 0, "8")));
        // This one fills mechanicStatusLabels[3] from a "rig_29" key even though it sits in the
        // extra-status block.
        mechanicStatusLabels[3].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig_2" + statusBitCode(virtualUps.DSTATUS2, 1 << 1, "9")));
        // DSTATUS2 bit 0x10 with prefix "10" gives "rig_2100" or "rig_2101".
        extraStatusLabels[2].setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig_2" + statusBitCode(virtualUps.DSTATUS2, 1 << 4, "10")));


        // these firmware versions do not report some of the values
        if (virtualUps.UPSSWVERSION.startsWith("SWM011")
                || virtualUps.UPSSWVERSION.startsWith("SWM035")) {
            // Nothing in the shown code enables or shows these widgets again, so once a panel sees
            // one of these versions, the change lasts for the panel's life.
            mechanicStatusLabels[4].setEnabled(false);
            // i runs from 2 to 8, which hides seven slots and leaves extraStatusLabels 0, 1 and 9
            // to 12 untouched.
            for (int i = 2; i < 9; i++) {
                extraStatusLabels[i].setVisible(false);
            }
            vbatMinusLabel.setEnabled(false);
            vbatMinusUnitLabel.setEnabled(false);
            vbatMinusField.setEnabled(false);
            inputVoltage2Label.setEnabled(false);
            inputVoltage2UnitLabel.setEnabled(false);
            inputVoltage2Field.setEnabled(false);
            inputVoltage3Label.setEnabled(false);
            inputVoltage3UnitLabel.setEnabled(false);
            inputVoltage3Field.setEnabled(false);

        }
        // Same reductions as above, except mechanicStatusLabels[4] stays enabled. The two checks
        // are separate ifs, but no version string can start with both prefixes.
        if (virtualUps.UPSSWVERSION.startsWith("SWM021")) {
            for (int i = 2; i < 9; i++) {
                extraStatusLabels[i].setVisible(false);
            }
            vbatMinusLabel.setEnabled(false);
            vbatMinusUnitLabel.setEnabled(false);
            vbatMinusField.setEnabled(false);
            inputVoltage2Label.setEnabled(false);
            inputVoltage2UnitLabel.setEnabled(false);
            inputVoltage2Field.setEnabled(false);
            inputVoltage3Label.setEnabled(false);
            inputVoltage3UnitLabel.setEnabled(false);
            inputVoltage3Field.setEnabled(false);
        }
    }

    /** Appends "0" to the key prefix when all bits of val are set in status, "1" otherwise. */
    private String statusBitCode(byte status, int val, String prefix) {
        // All bits of val must be set. For example, status 0x21 with val 1 << 5 and prefix "10"
        // gives "100", and val 0x22 gives "101".
        if ((status & val) == val) {
            // Concatenation makes a new String, so the caller's literal is unchanged.
            prefix += "0";
        } else {
            prefix += "1";
        }
        return prefix;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        bypassVoltageLabel = new javax.swing.JLabel();
        outputVoltageLabel = new javax.swing.JLabel();
        loadAmpsLabel = new javax.swing.JLabel();
        loadVaPercLabel = new javax.swing.JLabel();
        loadWattPercLabel = new javax.swing.JLabel();
        vbatPlusLabel = new javax.swing.JLabel();
        vbatMinusLabel = new javax.swing.JLabel();
        vbusPlusLabel = new javax.swing.JLabel();
        vbusMinusLabel = new javax.swing.JLabel();
        inputVoltage1Label = new javax.swing.JLabel();
        inputVoltage2Label = new javax.swing.JLabel();
        inputVoltage3Label = new javax.swing.JLabel();
        tempLabel = new javax.swing.JLabel();

        bypassVoltageUnitLabel = new javax.swing.JLabel("V");
        outputVoltageUnitLabel = new javax.swing.JLabel("V");
        loadAmpsUnitLabel = new javax.swing.JLabel("A%");
        loadVaPercUnitLabel = new javax.swing.JLabel("VA%");
        loadWattPercUnitLabel = new javax.swing.JLabel("W%");
        vbatPlusUnitLabel = new javax.swing.JLabel("Vdc");
        vbatMinusUnitLabel = new javax.swing.JLabel("Vdc");
        vbusPlusUnitLabel = new javax.swing.JLabel("Vdc");
        vbusMinusUnitLabel = new javax.swing.JLabel("Vdc");
        inputVoltage1UnitLabel = new javax.swing.JLabel("V");
        inputVoltage2UnitLabel = new javax.swing.JLabel("V");
        inputVoltage3UnitLabel = new javax.swing.JLabel("V");
        tempUnitLabel = new javax.swing.JLabel("°C");

        bypassVoltageField = new javax.swing.JTextField();
        outputVoltageField = new javax.swing.JTextField();
        loadAmpsField = new javax.swing.JTextField();
        loadVaPercField = new javax.swing.JTextField();
        loadWattPercField = new javax.swing.JTextField();
        vbatPlusField = new javax.swing.JTextField();
        vbatMinusField = new javax.swing.JTextField();
        vbusPlusField = new javax.swing.JTextField();
        vbusMinusField = new javax.swing.JTextField();
        loadAmpsEstimateField = new javax.swing.JTextField();
        loadVaEstimateField = new javax.swing.JTextField();
        loadWattEstimateField = new javax.swing.JTextField();
        inputVoltage1Field = new javax.swing.JTextField();
        inputVoltage2Field = new javax.swing.JTextField();
        inputVoltage3Field = new javax.swing.JTextField();
        tempField = new javax.swing.JTextField();
        mechanicPanel = new javax.swing.JPanel();
        // There are 13 labels at a 20-pixel pitch from y=10, so the last one starts at y=250 and
        // ends at 270, inside the 290-pixel panel.
        mechanicStatusLabels = new javax.swing.JLabel[13];
        extraPanel = new javax.swing.JPanel();
        // Sized to match mechanicStatusLabels, because the extraPanel loop bounds itself by
        // mechanicStatusLabels.length. The two arrays must keep the same length or slots go
        // unfilled or out of range.
        extraStatusLabels = new javax.swing.JLabel[13];

        // An AWT List that shows four rows, placed inside this Swing panel.
        list = new java.awt.List(4);

        // With no layout manager, each child is drawn only at the size its setBounds call gives. A
        // component added without bounds stays zero-sized and never shows.
        setLayout(null);

        add(list);
        list.setBounds(150, 320, 260, 90);


        bypassVoltageLabel.setText("Vbyp");
        add(bypassVoltageLabel);
        bypassVoltageLabel.setBounds(10, 10, 30, 20);

        outputVoltageLabel.setText("Vout");
        add(outputVoltageLabel);
        outputVoltageLabel.setBounds(10, 30, 28, 20);

        loadAmpsLabel.setText("Load");
        add(loadAmpsLabel);
        loadAmpsLabel.setBounds(10, 50, 39, 20);

        loadVaPercLabel.setText("Load");
        add(loadVaPercLabel);
        loadVaPercLabel.setBounds(10, 70, 39, 20);

        loadWattPercLabel.setText("Load");
        add(loadWattPercLabel);
        loadWattPercLabel.setBounds(10, 90, 39, 20);

        // Row captions for the three estimate rows. They are kept in no field, so nothing later
        // changes their text.
        JLabel l = new JLabel("Load");
        add(l);
        l.setBounds(10, 110, 39, 20);

        l = new JLabel("Load");
        add(l);
        l.setBounds(10, 130, 39, 20);

        l = new JLabel("Load");
        add(l);
        l.setBounds(10, 150, 39, 20);


        vbatPlusLabel.setText("Vbat+");
        add(vbatPlusLabel);
        vbatPlusLabel.setBounds(10, 170, 35, 20);

        vbatMinusLabel.setText("Vbat-");
        add(vbatMinusLabel);
        vbatMinusLabel.setBounds(10, 190, 32, 20);

        vbusPlusLabel.setText("Vbus+");
        add(vbusPlusLabel);
        vbusPlusLabel.setBounds(10, 210, 39, 20);

        vbusMinusLabel.setText("Vbus-");
        add(vbusMinusLabel);
        vbusMinusLabel.setBounds(10, 230, 36, 20);

        inputVoltage1Label.setText("Vin1");
        add(inputVoltage1Label);
        inputVoltage1Label.setBounds(10, 250, 28, 20);

        inputVoltage2Label.setText("Vin2");
        add(inputVoltage2Label);
        inputVoltage2Label.setBounds(10, 270, 28, 20);

        inputVoltage3Label.setText("Vin3");
        add(inputVoltage3Label);
        inputVoltage3Label.setBounds(10, 290, 28, 20);

        tempLabel.setText("Temp");
        add(tempLabel);
        tempLabel.setBounds(10, 310, 36, 20);

        // Unit labels sit at x=95, right where each 45-pixel-wide field starting at x=50 ends.
        add(bypassVoltageUnitLabel);
        bypassVoltageUnitLabel.setBounds(95, 10, 30, 20);

        add(outputVoltageUnitLabel);
        outputVoltageUnitLabel.setBounds(95, 30, 28, 20);

        add(loadAmpsUnitLabel);
        loadAmpsUnitLabel.setBounds(95, 50, 39, 20);

        add(loadVaPercUnitLabel);
        loadVaPercUnitLabel.setBounds(95, 70, 39, 20);

        add(loadWattPercUnitLabel);
        loadWattPercUnitLabel.setBounds(95, 90, 39, 20);

        // These three unit labels come from field initializers, which run before the constructor,
        // so they already exist here.
        add(loadAmpsEstimateUnitLabel);
        loadAmpsEstimateUnitLabel.setBounds(95, 110, 36, 20);

        add(loadVaEstimateUnitLabel);
        loadVaEstimateUnitLabel.setBounds(95, 130, 36, 20);

        add(loadWattEstimateUnitLabel);
        loadWattEstimateUnitLabel.setBounds(95, 150, 36, 20);

        add(vbatPlusUnitLabel);
        vbatPlusUnitLabel.setBounds(95, 170, 35, 20);

        add(vbatMinusUnitLabel);
        vbatMinusUnitLabel.setBounds(95, 190, 32, 20);

        add(vbusPlusUnitLabel);
        vbusPlusUnitLabel.setBounds(95, 210, 39, 20);

        add(vbusMinusUnitLabel);
        vbusMinusUnitLabel.setBounds(95, 230, 36, 20);

        add(inputVoltage1UnitLabel);
        inputVoltage1UnitLabel.setBounds(95, 250, 28, 20);

        add(inputVoltage2UnitLabel);
        inputVoltage2UnitLabel.setBounds(95, 270, 28, 20);

        add(inputVoltage3UnitLabel);
        inputVoltage3UnitLabel.setBounds(95, 290, 28, 20);

        add(tempUnitLabel);
        tempUnitLabel.setBounds(95, 310, 36, 20);

        add(bypassVoltageField);
        // On Windows, fields are 20 pixels tall to match the 20-pixel row pitch. Elsewhere they
        // are 30 pixels, so each overlaps the next row by 10 pixels.
        if (OsType.isWindows()) {
            bypassVoltageField.setBounds(50, 10, 45, 20);
        } else {
            bypassVoltageField.setBounds(50, 10, 45, 30);
        }

        add(outputVoltageField);
        if (OsType.isWindows()) {
            outputVoltageField.setBounds(50, 30, 45, 20);
        } else {
            outputVoltageField.setBounds(50, 30, 45, 30);
        }

        add(loadAmpsField);
        if (OsType.isWindows()) {
            loadAmpsField.setBounds(50, 50, 45, 20);
        } else {
            loadAmpsField.setBounds(50, 50, 45, 30);
        }

        add(loadVaPercField);
        if (OsType.isWindows()) {
            loadVaPercField.setBounds(50, 70, 45, 20);
        } else {
            loadVaPercField.setBounds(50, 70, 45, 30);
        }

        add(loadWattPercField);
        if (OsType.isWindows()) {
            loadWattPercField.setBounds(50, 90, 45, 20);
        } else {
            loadWattPercField.setBounds(50, 90, 45, 30);
        }

        add(loadAmpsEstimateField);
        if (OsType.isWindows()) {
            loadAmpsEstimateField.setBounds(50, 110, 45, 20);
        } else {
            loadAmpsEstimateField.setBounds(50, 110, 45, 30);
        }

        add(loadVaEstimateField);
        if (OsType.isWindows()) {
            loadVaEstimateField.setBounds(50, 130, 45, 20);
        } else {
            loadVaEstimateField.setBounds(50, 130, 45, 30);
        }

        add(loadWattEstimateField);
        if (OsType.isWindows()) {
            loadWattEstimateField.setBounds(50, 150, 45, 20);
        } else {
            loadWattEstimateField.setBounds(50, 150, 45, 30);
        }


        add(vbatPlusField);
        if (OsType.isWindows()) {
            vbatPlusField.setBounds(50, 170, 45, 20);
        } else {
            vbatPlusField.setBounds(50, 170, 45, 30);
        }

        add(vbatMinusField);
        if (OsType.isWindows()) {
            vbatMinusField.setBounds(50, 190, 45, 20);
        } else {
            vbatMinusField.setBounds(50, 190, 45, 30);
        }
        add(vbusPlusField);
        if (OsType.isWindows()) {
            vbusPlusField.setBounds(50, 210, 45, 20);
        } else {
            vbusPlusField.setBounds(50, 210, 45, 30);
        }
        add(vbusMinusField);
        if (OsType.isWindows()) {
            vbusMinusField.setBounds(50, 230, 45, 20);
        } else {
            vbusMinusField.setBounds(50, 230, 45, 30);
        }

        add(inputVoltage1Field);
        if (OsType.isWindows()) {
            inputVoltage1Field.setBounds(50, 250, 45, 20);
        } else {
            inputVoltage1Field.setBounds(50, 250, 45, 30);
        }
        add(inputVoltage2Field);
        if (OsType.isWindows()) {
            inputVoltage2Field.setBounds(50, 270, 45, 20);
        } else {
            inputVoltage2Field.setBounds(50, 270, 45, 30);
        }
        add(inputVoltage3Field);
        if (OsType.isWindows()) {
            inputVoltage3Field.setBounds(50, 290, 45, 20);
        } else {
            inputVoltage3Field.setBounds(50, 290, 45, 30);
        }
        add(tempField);
        if (OsType.isWindows()) {
            tempField.setBounds(50, 310, 45, 20);
        } else {
            tempField.setBounds(50, 310, 45, 30);
        }


        mechanicPanel.setLayout(null);
        // Labels are created here with empty text, and refresh supplies every text.
        for (int i = 0; i < mechanicStatusLabels.length; i++) {
            mechanicStatusLabels[i] = new javax.swing.JLabel();
            mechanicPanel.add(mechanicStatusLabels[i]);
            mechanicStatusLabels[i].setBounds(10, 10 + i * 20, 250, 20);
        }
        add(mechanicPanel);
        // The panel spans x 150 to 409, and extraPanel starts at 410 right after it.
        mechanicPanel.setBounds(150, 10, 259, 290);

        extraPanel.setLayout(null);
        // The bound is mechanicStatusLabels.length, which is 13 and matches extraStatusLabels.
        for (int i = 0; i < mechanicStatusLabels.length; i++) {
            extraStatusLabels[i] = new javax.swing.JLabel();
            extraPanel.add(extraStatusLabels[i]);
            extraStatusLabels[i].setBounds(10, 10 + i * 20, 250, 20);
        }
        add(extraPanel);
        // Spans x 410 to 670, in the same rows as the mechanic panel.
        extraPanel.setBounds(410, 10, 260, 290);


        // Indices 0, 1 and 2 match the commState values. The leading slash resolves from the
        // classpath root. getImage may load lazily, and paintComponent passes this panel as
        // observer so it redraws once the image is ready.
        Toolkit t = Toolkit.getDefaultToolkit();
        statusImages[0] = t.getImage(getClass().getResource("/img/communication.jpg"));
        statusImages[1] = t.getImage(getClass().getResource("/img/communicationlost.jpg"));
        statusImages[2] = t.getImage(getClass().getResource("/img/stopcommunication.jpg"));
    }

    public void stopComm() {
        // State 2 ends the refresh loop after its current pass (Thread.stop could kill it inside a
        // Swing or JDK lock and freeze the window), and any commLost call still arriving is
        // ignored. The beeper thread ends within a second.
        commState = 2;
        // Redraws so the stopped image shows without waiting for another event.
        repaint();
    }

    /** Draws the communication state beside the alarm list. */
    @Override
    protected void paintComponent(java.awt.Graphics g) {
        // The superclass paints the background first, so the image is drawn over it at (420, 320),
        // just right of the list, which ends at x=410.
        super.paintComponent(g);
        // commState is only ever set to 0, 1 or 2 in the shown code, which keeps this index inside
        // the three-element array.
        g.drawImage(statusImages[commState], 420, 320, this);
    }
    /**
     * Filled in initComponents and indexed by commState.
     */
    private Image statusImages[] = new Image[3];
    /**
     * Written by commLost and stopComm and read by both loops and by paintComponent. volatile
     * makes a change visible to each of them.
     */
    private volatile int commState = 0;
    // Variables declaration
    private javax.swing.JLabel bypassVoltageLabel;
    private javax.swing.JLabel outputVoltageLabel;
    private javax.swing.JLabel loadAmpsLabel;
    private javax.swing.JLabel loadVaPercLabel;
    private javax.swing.JLabel loadWattPercLabel;
    private javax.swing.JLabel vbatPlusLabel;
    private javax.swing.JLabel vbatMinusLabel;
    private javax.swing.JLabel vbusPlusLabel;
    private javax.swing.JLabel vbusMinusLabel;
    private javax.swing.JLabel inputVoltage1Label;
    private javax.swing.JLabel inputVoltage2Label;
    private javax.swing.JLabel inputVoltage3Label;
    private javax.swing.JLabel tempLabel;
    private javax.swing.JLabel bypassVoltageUnitLabel;
    private javax.swing.JLabel outputVoltageUnitLabel;
    private javax.swing.JLabel loadAmpsUnitLabel;
    private javax.swing.JLabel loadVaPercUnitLabel;
    private javax.swing.JLabel loadWattPercUnitLabel;
    private javax.swing.JLabel vbatPlusUnitLabel;
    private javax.swing.JLabel vbatMinusUnitLabel;
    private javax.swing.JLabel vbusPlusUnitLabel;
    private javax.swing.JLabel vbusMinusUnitLabel;
    private javax.swing.JLabel inputVoltage1UnitLabel;
    private javax.swing.JLabel inputVoltage2UnitLabel;
    private javax.swing.JLabel inputVoltage3UnitLabel;
    private javax.swing.JLabel tempUnitLabel;
    /**
     * These three unit labels are package-private and are created when the fields are initialized.
     */
    javax.swing.JLabel loadAmpsEstimateUnitLabel = new javax.swing.JLabel("A");
    javax.swing.JLabel loadVaEstimateUnitLabel = new javax.swing.JLabel("VA");
    javax.swing.JLabel loadWattEstimateUnitLabel = new javax.swing.JLabel("W");

    private javax.swing.JTextField bypassVoltageField;
    private javax.swing.JTextField outputVoltageField;
    private javax.swing.JTextField loadAmpsField;
    private javax.swing.JTextField loadVaPercField;
    private javax.swing.JTextField loadWattPercField;
    private javax.swing.JTextField vbatPlusField;
    private javax.swing.JTextField vbatMinusField;
    private javax.swing.JTextField vbusPlusField;
    private javax.swing.JTextField vbusMinusField;
    private javax.swing.JTextField inputVoltage1Field;
    private javax.swing.JTextField inputVoltage2Field;
    private javax.swing.JTextField inputVoltage3Field;
    private javax.swing.JTextField tempField;
    private javax.swing.JTextField loadAmpsEstimateField;
    private javax.swing.JTextField loadVaEstimateField;
    private javax.swing.JTextField loadWattEstimateField;
    /**
     * Read on every refresh pass, so a change takes effect on the next pass.
     */
    public boolean showVBATMinus = true;
    public javax.swing.JPanel mechanicPanel;
    private javax.swing.JLabel mechanicStatusLabels[];
    public javax.swing.JPanel extraPanel;
    private javax.swing.JLabel extraStatusLabels[];
    /**
     * Public, but refresh clears and refills it every pass.
     */
    public java.awt.List list;
    // End of variables declaration
}
