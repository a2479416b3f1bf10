/*
 * A Swing form for UPS function settings, extending ToolConf, that holds values in four places:
 * device state, a Data record, printed text and register writes. refresh copies a VirtualVUps
 * snapshot into the widgets and keeps memDin for later. load and save move the same values to and
 * from a Data record, and stampa prints them. send packs the widgets into CONFIG bytes and
 * register words, queues writes through GPSER, and updates the cached CONFIG values in
 * toolsInterface.vu. initComponents places every widget at fixed bounds and attaches listeners
 * that clamp typed numbers on a later turn of the event loop.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.swingx.XPLayerUI;
import com.galberio.util.OsType;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;

import org.jdesktop.jxlayer.JXLayer;

public class ToolConfLC2 extends ToolConf {

    private JLabel bypassToleranceLabel;
    /**
     * Holds eight entries from 3% to 10%; index i is exchanged with the device as i + 8, so 5%
     * (index 2) travels as 10.
     */
    private JComboBox toleranceCombo;
    /**
     * Selected when a load limit other than 255 applies; toggling it rewrites loadThresholdField
     * to 103 or 255.
     */
    private JCheckBox maxLoadCheck;
    /**
     * Load threshold in percent, where 255 stands for no limit; send combines it with the auto
     * restart wait into register 0x30.
     */
    private JTextField loadThresholdField;
    /**
     * Shown only while checkAutoRestart is selected; its listener keeps the value within 0..255.
     */
    private JTextField autoRestartWaitField;
    /**
     * Its listener keeps the value within 1..1000; send multiplies it by 60 for register 0x31 and
     * refresh divides by 60, so 40 travels as 2400.
     */
    private JTextField batteryTestIntervalField;
    /**
     * Its text is the caption stampa prints next to textTempoBl.
     */
    private JLabel tempoBlLabel;

    /**
     * initComponents must run before the buzzer widgets are hidden, because it is what creates
     * them. The JXLayer wraps this panel with an XPLayerUI whose customize draws nothing. The
     * hidden combo still feeds bit 1 of CONFIG2 in send.
     */
    public ToolConfLC2(boolean isModem, boolean mini, DalmeRelInterface tools) {
        toolsInterface = tools;
        initComponents();
        labelBuzzer.setVisible(false);
        comboBuzzer.setVisible(false);
        layer = new JXLayer(this);
        layer.setUI(new XPLayerUI() {

            @Override
            public void customize(Graphics2D g2) {
            }
        });
        if (isModem) {
            // getComponents returns direct children only, but initComponents adds every widget
            // straight to this panel, so the loop also disables both buttons.
            Component[] c = getComponents();
            for (int i = 0; i < c.length; i++) {
                c[i].setEnabled(false);
            }
        }

    }

    /**
     * tollAgg is used directly as a combo index (0..7), unlike the device value, which refresh
     * shifts by 8. The two fields are shown or hidden according to the checkbox states as they
     * stand after super.load.
     */
    @Override
    public void load(Data dt) {
        super.load(dt);

        toleranceCombo.setSelectedIndex(dt.tollAgg);
        loadThresholdField.setText(dt.sogliaCarico + "");
        autoRestartWaitField.setVisible((checkAutoRestart.isSelected()));
        autoRestartWaitField.setText(dt.waitAutorestart + "");
        batteryTestIntervalField.setVisible(checkAutoBatteryTest.isSelected());
        batteryTestIntervalField.setText(dt.autoBattest + "");
    }

    /**
     * Empty or non-numeric text is stored as 0 here, while send falls back to 103, 5 and 40 for
     * the same fields.
     */
    @Override
    public void save(Data dt) {
        super.save(dt);

        dt.tollAgg = toleranceCombo.getSelectedIndex();
        try {
            dt.sogliaCarico = Integer.parseInt(loadThresholdField.getText());
        } catch (Exception e) {
            dt.sogliaCarico = 0;
        }
        try {
            dt.waitAutorestart = Integer.parseInt(autoRestartWaitField.getText());
        } catch (Exception e) {
            dt.waitAutorestart = 0;
        }
        try {
            dt.autoBattest = Integer.parseInt(batteryTestIntervalField.getText());
        } catch (Exception e) {
            dt.autoBattest = 0;
        }
    }

    @Override
    public void stampa(PrintWriter pw) {
        // this panel has no bypass, sensitivity or bypass threshold widgets, so it writes its own
        // lines instead of ToolConf's
        pw.println();
        // The two checkboxes printed here are printed again at the end, this time with the value
        // of their companion field.
        pw.println(checkAutoRestart.getLabel() + " : " + checkAutoRestart.isSelected());
        pw.println(checkAutoPowerOff.getLabel() + " : " + checkAutoPowerOff.isSelected());
        pw.println(checkAutoBatteryTest.getLabel() + " : " + checkAutoBatteryTest.isSelected());
        pw.println(labelPowerShare.getText() + " : " + comboPowerShare.getSelectedItem());
        pw.println(labelDelay.getText() + " : " + textRitPowerShare.getText());
        pw.println(tempoBlLabel.getText() + " : " + textTempoBl.getText());
        pw.println(checkEnableAutLeft.getLabel() + " : " + checkEnableAutLeft.isSelected() + ", " + textTempoAut.getText());
        pw.println(labelFreqTolerance.getText() + " : " + toleranceCombo.getSelectedItem());
        pw.println(maxLoadCheck.getText() + " : " + loadThresholdField.getText());
        pw.println(checkAutoBatteryTest.getText() + " : " + batteryTestIntervalField.getText());
        pw.println(checkAutoRestart.getText() + " : " + autoRestartWaitField.getText());
    }

    /**
     * cf arrives as a value from 0 to 3 and cm as a nibble (see the send button handler). Example:
     * cf = 2, power share index 5, auto restart on and auto power off off give CONFIG1 = 0x20 | 5
     * | 0x40 = 0x65. CONFIG2 through CONFIG4 start from the cached values, so the bits this method
     * does not set survive.
     */
    @Override
    public void send(GPSER gpser, int cf, int cm) throws Exception {
        // CONFIG1 is rebuilt from zero: bits 0-3 hold the power share index, bits 4-5 cf, bit 6
        // auto restart and bit 7 auto power off.
        byte config1 = (byte) (cf << 4);
        // These three bytes come from the cache that refresh and earlier sends keep in
        // toolsInterface.vu.
        byte config2 = toolsInterface.vu.CONFIG2;
        byte config3 = toolsInterface.vu.CONFIG3;
        byte config4 = toolsInterface.vu.CONFIG4;
        // Mask 0xf0 keeps the high nibble of the cached CONFIG4 and clears the low nibble, which
        // holds the operating mode code cm (1..9) of the operating mode tool.
        config4 &= 0xf0;
        config4 |= cm;
        // Keeps bits 3-5 of the cached CONFIG2 and clears the rest. Bit 0 then carries auto
        // battery test and bit 1 the quiet buzzer, so a cached 0xFF with both enabled becomes
        // 0x3B.
        config2 &= 0x38;
        if (checkAutoBatteryTest.isSelected()) {
            config2 |= 1;
        }
        if (comboBuzzer.getSelectedIndex() == 1) {
            config2 |= 0x2;
        }
        // comboPowerShare has 16 entries, so its index 0..15 stays inside bits 0-3 and never
        // touches the cf bits.
        config1 |= comboPowerShare.getSelectedIndex();
        if (checkAutoRestart.isSelected()) {
            config1 |= 64;
        }
        if (checkAutoPowerOff.isSelected()) {
            config1 |= 128;
        }
        // Register 0x1c takes CONFIG2 and CONFIG1 combined into one word by DalmeRelApp.word.
        gpser.asyncExecute(gpser.writeNum(0x1c, DalmeRelApp.word(config2, config1)));

        // memDin is the value captured by the most recent refresh. This parse has no fallback:
        // non-numeric text throws NumberFormatException after the 0x1c write is already queued and
        // before the cache below is updated, and the send button handler then reports it.
        gpser.asyncExecute(gpser.writeNum(0x1e, DalmeRelApp.word(memDin, Integer.parseInt(textTempoBl.getText()))));

        // A failed parse falls back to 300. An unchecked box, or any value of 0xffff or more,
        // writes 0xffff, which refresh reads as disabled. Example: checked with "120" writes 120;
        // checked with "65535" writes 0xffff and comes back unchecked.
        int tempoautrid;
        try {
            tempoautrid = Integer.parseInt(textTempoAut.getText());
        } catch (Exception e) {
            tempoautrid = 300;
        }
        if (checkEnableAutLeft.isSelected() & ((tempoautrid < 0xffff))) {
            gpser.asyncExecute(gpser.writeNum(0x29, tempoautrid));
        } else {
            gpser.asyncExecute(gpser.writeNum(0x29, 0xffff));
        }
        // Falls back to 0 on a failed parse; the field's document listener normally keeps it
        // within 0..65535, or 0..256 for entry 11.
        int ritPowerShare = 0;
        try {
            ritPowerShare = Integer.parseInt(textRitPowerShare.getText());
        } catch (Exception e) {
        }
        gpser.asyncExecute(gpser.writeNum(0x33, ritPowerShare));
        // The cache is updated after the writes are queued, so the next send and refresh start
        // from the bytes just sent; CONFIG3 goes back unchanged.
        toolsInterface.vu.CONFIG1 = config1;
        toolsInterface.vu.CONFIG2 = config2;
        toolsInterface.vu.CONFIG3 = config3;
        toolsInterface.vu.CONFIG4 = config4;

        // Register 0x2f pairs the cached PLLSPEED with tolerance index + 8. The cached
        // TOLLFREQAGGANCIO gets the same value, so refresh can map it back by subtracting 8.
        gpser.asyncExecute(gpser.writeNum(0x2f, DalmeRelApp.word(toolsInterface.vu.PLLSPEED, toleranceCombo.getSelectedIndex() + 8)));
        toolsInterface.vu.TOLLFREQAGGANCIO = toleranceCombo.getSelectedIndex() + 8;

        // t is the load threshold (fallback 103) and p the auto restart wait (fallback 5); with
        // maxLoadCheck cleared, t is 255.
        int t = 0, p = 0;
        try {
            p = Integer.parseInt(autoRestartWaitField.getText());
        } catch (Exception e) {
            p = 5;
        }
        try {
            t = Integer.parseInt(loadThresholdField.getText());
        } catch (Exception e) {
            t = 103;
        }
        gpser.asyncExecute(gpser.writeNum(0x30, DalmeRelApp.word(t, p)));
        // p is reused for the battery test interval; a failed parse gives 40 * 60 = 2400.
        try {
            p = Integer.parseInt(batteryTestIntervalField.getText()) * 60;
        } catch (Exception e) {
            p = 40 * 60;
        }
        gpser.asyncExecute(gpser.writeNum(0x31, p));
    }

    /**
     * Only the widgets change; nothing reaches the device until Send is pressed. setSelected fires
     * item listeners only on a real state change, so explicit setText and setVisible calls cover
     * the case where a box already had the target state.
     */
    @Override
    public void defaultConfiguration() {
        checkAutoRestart.setSelected(true);
        checkAutoPowerOff.setSelected(false);
        comboPowerShare.setSelectedIndex(0);
        textRitPowerShare.setText("0");
        checkAutoBatteryTest.setSelected(true);
        comboBuzzer.setSelectedIndex(0);
        textTempoBl.setText("3");
        // If this box was selected, its listener has already hidden and cleared textTempoAut; the
        // next two lines do the same when it was not.
        checkEnableAutLeft.setSelected(false);
        textTempoAut.setVisible(false);
        textTempoAut.setText("");
        scrollMaxBypass.setValue(180);
        scrollMinBypass.setValue(264);
        textMaxBypass.setText("180");
        textMinBypass.setText("264");
        // Index 2 is 5%, sent as 10.
        toleranceCombo.setSelectedIndex(2);
        autoRestartWaitField.setText("5");
        maxLoadCheck.setSelected(false);
        // 255 means no load limit, matching the cleared maxLoadCheck.
        loadThresholdField.setText("255");
        loadThresholdField.setVisible(false);
        batteryTestIntervalField.setText("40");

    }

    @Override
    public void defaultConfiguration1() {
        super.defaultConfiguration1();
        autoRestartWaitField.setText("5");
    }

    @Override
    public void defaultConfiguration2() {
        super.defaultConfiguration2();
        batteryTestIntervalField.setText("40");
    }

    /**
     * Maps a device snapshot onto the widgets. memDin is kept here because send needs it for
     * register 0x1e.
     */
    @Override
    public void refresh(VirtualVUps vu) {
        byte config4 = vu.CONFIG4;
        memDin = vu.MEMDIN;
        checkAutoBatteryTest.setSelected(vu.CONFIGBATTESTAU);
        // Combo index 1 is the quiet entry, the same index send turns into bit 1 of CONFIG2.
        if (vu.CONFIGBUZZERRID) {
            comboBuzzer.setSelectedIndex(1);
        } else {
            comboBuzzer.setSelectedIndex(0);
        }

        textRitPowerShare.setText(vu.POWERSHAREDELAY + "");
        comboPowerShare.setSelectedIndex(vu.CONFIGPWRSHR);

        // A POWERSS of '0' hides the power share row and its delay.
        if (vu.POWERSS == '0') {
            labelPowerShare.setVisible(false);
            comboPowerShare.setVisible(false);
            labelDelay.setVisible(false);
            labelDelayUnit.setVisible(false);
            textRitPowerShare.setVisible(false);
        }
        checkAutoRestart.setSelected(vu.CONFIGAUTOREST);
        checkAutoPowerOff.setSelected(vu.CONFIGAUTOPWROF);
        textTempoBl.setText(vu.TEMPOBL + "");
        // 65535 means the timer is off. setSelected(true) runs the listener, which writes "300",
        // so the device value must be written afterwards. When the timer is off, the field keeps
        // whatever text it had.
        checkEnableAutLeft.setSelected(vu.TEMPOAUTONRID != 65535);
        textTempoAut.setVisible((vu.TEMPOAUTONRID != 65535));
        if (vu.TEMPOAUTONRID != 65535) {
            textTempoAut.setText(vu.TEMPOAUTONRID + "");
        }
        // The box is selected when bit 4 of CONFIG4 is clear; for example CONFIG4 = 0x13 leaves it
        // unselected.
        checkLinkFreq.setSelected((config4 & 0x10) != 16);
        try {
            // Values 8..15 select 3%..10%. A result below -1 or above 7 makes setSelectedIndex
            // throw IllegalArgumentException, and the fallback selects 5%.
            toleranceCombo.setSelectedIndex(vu.TOLLFREQAGGANCIO - 8);
        } catch (Exception e) {
            toleranceCombo.setSelectedIndex(2);
        }
        // Masking reads the value as 0..255, so a byte holding -1 becomes 255, which clears
        // maxLoadCheck.
        int soglia = vu.SOGLIACARICO & 0xff;

        // setSelected runs maxLoadCheck's listener, which writes 103 or 255, so the real value is
        // written afterwards.
        maxLoadCheck.setSelected(soglia != 255);
        loadThresholdField.setVisible(soglia != 255);
        loadThresholdField.setText(soglia + "");
        autoRestartWaitField.setVisible(checkAutoRestart.isSelected());
        autoRestartWaitField.setText(vu.ATTRIACCRITORNORETE + "");
        batteryTestIntervalField.setVisible(checkAutoBatteryTest.isSelected());
        // Integer division by 60: 2400 gives 40, and 2430 also gives 40.
        batteryTestIntervalField.setText(vu.INTERVTESTBATTERIA / 60 + "");

    }

    /**
     * Builds the form's components and lays them out.
     */
    @Override
    void initComponents() {

        // Creates the inherited widgets first. The fields declared in this class are created
        // further down as each is placed; the listeners that use them only fire later.
        checkLinkFreq = new javax.swing.JCheckBox("Enable link freq.");
        labelFreqTolerance = new javax.swing.JLabel("Freq. tolerance");
        checkAutoBatteryTest = new javax.swing.JCheckBox();
        labelBuzzer = new javax.swing.JLabel();
        comboBuzzer = new javax.swing.JComboBox<>();
        comboSensibility = new javax.swing.JComboBox<>();
        comboPowerShare = new javax.swing.JComboBox<>();
        labelPowerShare = new javax.swing.JLabel();
        textRitPowerShare = new javax.swing.JTextField();
        labelDelay = new javax.swing.JLabel();
        labelDelayUnit = new javax.swing.JLabel();
        checkAutoRestart = new javax.swing.JCheckBox();
        checkAutoPowerOff = new javax.swing.JCheckBox();
        comboBypass = new javax.swing.JComboBox<>();
        tempoBlLabel = new javax.swing.JLabel();
        textTempoBl = new javax.swing.JTextField();
        textTempoAut = new javax.swing.JTextField();
        checkEnableAutLeft = new javax.swing.JCheckBox();
        textMaxBypass = new javax.swing.JTextField();
        textMinBypass = new javax.swing.JTextField();
        scrollMaxBypass = new javax.swing.JScrollBar();
        scrollMinBypass = new javax.swing.JScrollBar();

        // With no layout manager, each widget's size and place come only from its setBounds call.
        setLayout(null);

        // defaultButton and send are the first two children added, and the getComponent(0)/(1)
        // calls at the end rely on this order.
        defaultButton = new JButton(ResourceBundle.getBundle("i18n/UPSMechanic").getString("default"));
        defaultButton.setBounds(295, 310, 100, 20);
        defaultButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                defaultConfiguration();
            }
        });
        this.add(defaultButton);
        send = new JButton("Send");
        send.setBounds(100, 310, 100, 20);
        send.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {

                    // Any failure from here on, including a cast failure, a parse error in send or
                    // a protocol exception, lands in the catch below and is shown in a dialog.
                    GPSER g = (GPSER) DalmeRelInterface.driver.getProtocol();
                    // cf is bits 4-5 of CONFIG1 as a value from 0 to 3, and cm is the low nibble
                    // of CONFIG4, which send merges back into CONFIG4.
                    send(g, (DalmeRelInterface.driver.getGPSERVU().CONFIG1 & 0x30) >> 4, DalmeRelInterface.driver.getGPSERVU().CONFIG4 & 0xf);
                    // These two steps run only after send returns without an exception.
                    DalmeRelApp.getApplication().taskSize = 7;
                    DalmeRelView.phantom.doClick();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    javax.swing.JOptionPane.showMessageDialog(ToolConfLC2.this, "Send failed: " + ex, "DalmeRel", javax.swing.JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        this.add(send);

        checkAutoBatteryTest.setLabel(ResourceBundle.getBundle("i18n/UPSMechanic").getString("autobattest"));
        this.add(checkAutoBatteryTest);
        checkAutoBatteryTest.setBounds(20, 80, 165, 20);

        labelBuzzer.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("buzzer"));
        this.add(labelBuzzer);
        labelBuzzer.setBounds(290, 40, 80, 21);

        // Entry 0 is normal and entry 1 (added below) is quiet, the indices refresh and send use.
        comboBuzzer.addItem(ResourceBundle.getBundle("i18n/UPSMechanic").getString("normal"));
        this.add(comboBuzzer);
        comboBuzzer.setBounds(410, 40, 105, 21);

        comboBuzzer.addItem(ResourceBundle.getBundle("i18n/UPSMechanic").getString("quiet"));
        labelPowerShare.setText("Energyshare");
        this.add(labelPowerShare);
        labelPowerShare.setBounds(290, 80, 80, 21);

        // Sixteen entries, keys powersl0 to powersl15, so the index fits the 4-bit field in
        // CONFIG1.
        for (int i = 0; i < 16; i++) {
            comboPowerShare.addItem(ResourceBundle.getBundle("i18n/UPSMechanic").getString("powersl" + i));
        }
        this.add(comboPowerShare);
        comboPowerShare.setBounds(410, 79, 105, 21);
        comboPowerShare.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // entry 11 uses a percentage instead of a delay in seconds
                if (comboPowerShare.getSelectedIndex() == 11) {
                    labelDelay.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("ritpowersl2"));
                    labelDelayUnit.setText("[%]");
                    // Switching to entry 11 caps the current value at 256, since that entry takes
                    // a percentage.
                    if (Integer.parseInt(textRitPowerShare.getText()) > 256) {
                        textRitPowerShare.setText("256");
                    }
                } else {
                    labelDelay.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("ritpowersl1"));
                    labelDelayUnit.setText("[sec]");
                }

            }
        });
        labelDelay.setText("Dly energyshare");
        labelDelayUnit.setText("[sec]");
        this.add(labelDelay);
        this.add(labelDelayUnit);
        labelDelay.setBounds(290, 100, 80, 21);
        labelDelayUnit.setBounds(375, 100, 35, 21);

        textRitPowerShare.setBounds(410, 99, 105, 21);
        this.add(textRitPowerShare);
        // A DocumentListener may not change its own document during notification, so each
        // correction is deferred with invokeLater. The correcting setText fires further events
        // that recheck the new text, and the loop stops once the text is in range. Example: typing
        // 70000 with entry 11 selected sets 256, then 65535, and the recheck settles on 256.
        textRitPowerShare.getDocument()
                .addDocumentListener(new javax.swing.event.DocumentListener() {

                    public void insertUpdate(DocumentEvent e) {
                        changedUpdate(e);
                    }

                    public void removeUpdate(DocumentEvent e) {
                        changedUpdate(e);
                    }

                    public void changedUpdate(DocumentEvent e) {
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                try {
                                    int i = Integer.parseInt(textRitPowerShare.getText());
                                    if (i < 0) {
                                        textRitPowerShare.setText("0");
                                    }
                                    if (comboPowerShare.getSelectedIndex() == 11 && (i > 256)) {
                                        textRitPowerShare.setText("256");
                                    }
                                    if (i > 65535) {
                                        textRitPowerShare.setText("65535");
                                    }
                                } catch (NumberFormatException ex) {

                                    // Empty or non-numeric text becomes 0, which also covers the
                                    // moment the field is cleared.
                                    textRitPowerShare.setText("0");

                                }
                            }
                        });
                    }
                });
        checkAutoRestart.setLabel(ResourceBundle.getBundle("i18n/UPSMechanic").getString("autorestart"));
        this.add(checkAutoRestart);
        checkAutoRestart.setBounds(20, 20, 165, 21);

        checkAutoPowerOff.setLabel(ResourceBundle.getBundle("i18n/UPSMechanic").getString("autopoweroff"));
        this.add(checkAutoPowerOff);
        checkAutoPowerOff.setBounds(20, 40, 160, 21);

        tempoBlLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("tempobl"));
        this.add(tempoBlLabel);
        tempoBlLabel.setBounds(290, 20, 85, 21);
        JLabel l = new JLabel("[min]");
        l.setBounds(375, 20, 35, 21);
        this.add(l);
        this.add(textTempoBl);
        // On non-Windows systems the text fields are 30 pixels tall instead of 21.
        if (OsType.isWindows()) {
            textTempoBl.setBounds(410, 20, 105, 21);
        } else {
            textTempoBl.setBounds(410, 20, 105, 30);
        }

        textTempoBl.getDocument()
                .addDocumentListener(new javax.swing.event.DocumentListener() {

                    public void insertUpdate(DocumentEvent e) {
                        changedUpdate(e);
                    }

                    public void removeUpdate(DocumentEvent e) {
                        changedUpdate(e);
                    }

                    public void changedUpdate(DocumentEvent e) {
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                try {
                                    // Keeps the value within 0..99; non-numeric text is replaced
                                    // with 0 on another deferred turn.
                                    int i = Integer.parseInt(textTempoBl.getText());
                                    if (i > 99) {
                                        textTempoBl.setText("99");
                                    }
                                    if (i < 0) {
                                        textTempoBl.setText("0");
                                    }
                                } catch (NumberFormatException ex) {
                                    SwingUtilities.invokeLater(new Runnable() {

                                        public void run() {

                                            textTempoBl.setText("0");
                                        }
                                    });

                                }
                            }
                        });
                    }
                });
        checkEnableAutLeft.setLabel(ResourceBundle.getBundle("i18n/UPSMechanic").getString("timeautleft"));
        this.add(checkEnableAutLeft);
        checkEnableAutLeft.setBounds(20, 60, 165, 21);

        checkEnableAutLeft.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Checking the box fills in 300 seconds and unchecking it clears the field; send
                // then writes 0xffff for the unchecked state.
                textTempoAut.setVisible(e.getStateChange() == ItemEvent.SELECTED);
                textTempoAut.setText(e.getStateChange() == ItemEvent.SELECTED ? "300" : "");
            }
        });
        l = new JLabel("[sec]");
        l.setBounds(185, 60, 35, 21);
        this.add(l);
        this.add(textTempoAut);
        if (OsType.isWindows()) {
            textTempoAut.setBounds(220, 60, 50, 21);
        } else {
            textTempoAut.setBounds(220, 60, 50, 30);
        }
        textTempoAut.getDocument()
                .addDocumentListener(new javax.swing.event.DocumentListener() {

                    public void insertUpdate(DocumentEvent e) {
                        changedUpdate(e);
                    }

                    public void removeUpdate(DocumentEvent e) {
                        changedUpdate(e);
                    }

                    public void changedUpdate(DocumentEvent e) {
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                try {
                                    int i = Integer.parseInt(textTempoAut.getText());
                                    // Only the upper bound is enforced here. A value of exactly
                                    // 65535 passes, but send turns it into 0xffff, which means
                                    // off.
                                    if (i > 0xffff) {
                                        textTempoAut.setText("65535");
                                    }
                                } catch (NumberFormatException ex) {
                                    // empty while the field is hidden; nothing to clamp
                                }
                            }
                        });
                    }
                });
        bypassToleranceLabel = new JLabel("Bypass freq. tol.");

        bypassToleranceLabel.setBounds(290, 180, 100, 20);

        labelFreqTolerance.setBounds(290, 60, 85, 20);
        this.add(labelFreqTolerance);
        // Entry i stands for i + 3 percent.
        toleranceCombo = new JComboBox<String>();
        toleranceCombo.addItem("3%");
        toleranceCombo.addItem("4%");
        toleranceCombo.addItem("5%");
        toleranceCombo.addItem("6%");
        toleranceCombo.addItem("7%");
        toleranceCombo.addItem("8%");
        toleranceCombo.addItem("9%");
        toleranceCombo.addItem("10%");
        toleranceCombo.setBounds(410, 60, 105, 20);
        this.add(toleranceCombo);
        l = new JLabel("[±%]");
        l.setBounds(375, 60, 35, 21);
        this.add(l);
        l = new JLabel("[sec]");
        l.setBounds(185, 20, 35, 21);
        this.add(l);
        maxLoadCheck = new JCheckBox("Maximum load");
        maxLoadCheck.setBounds(20, 100, 120, 21);
        this.add(maxLoadCheck);
        l = new JLabel("[%]");
        l.setBounds(185, 100, 35, 21);
        this.add(l);
        maxLoadCheck.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // The rewritten text also passes through loadThresholdField's clamp, which lets
                // 255 through.
                loadThresholdField.setVisible(maxLoadCheck.isSelected());
                // 255 means no load limit
                if (maxLoadCheck.isSelected()) {
                    loadThresholdField.setText("103");
                } else {
                    loadThresholdField.setText("255");
                }

            }
        });
        loadThresholdField = new JTextField();
        if (OsType.isWindows()) {
            loadThresholdField.setBounds(220, 100, 50, 21);
        } else {
            loadThresholdField.setBounds(220, 100, 50, 30);
        }
        this.add(loadThresholdField);
        loadThresholdField.getDocument()
                .addDocumentListener(new javax.swing.event.DocumentListener() {

                    public void insertUpdate(DocumentEvent e) {
                        changedUpdate(e);
                    }

                    public void removeUpdate(DocumentEvent e) {
                        changedUpdate(e);
                    }

                    public void changedUpdate(DocumentEvent e) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                try {
                                    // 255 returns early so the no-limit value survives; otherwise
                                    // the value is kept within 0..103 and non-numeric text becomes
                                    // 0. Example: 150 becomes 103.
                                    int i = Integer.parseInt(loadThresholdField.getText());
                                    if (i == 255) {
                                        return;
                                    }
                                    if (i < 0) {
                                        loadThresholdField.setText("0");
                                    }
                                    if (i > 103) {
                                        loadThresholdField.setText("103");
                                    }
                                } catch (NumberFormatException ex) {
                                    loadThresholdField.setText("0");
                                }
                            }
                        });
                    }
                });
        autoRestartWaitField = new JTextField();
        if (OsType.isWindows()) {
            autoRestartWaitField.setBounds(220, 19, 50, 21);
        } else {
            autoRestartWaitField.setBounds(220, 19, 50, 30);
        }
        this.add(autoRestartWaitField);
        autoRestartWaitField.getDocument()
                .addDocumentListener(new javax.swing.event.DocumentListener() {

                    public void insertUpdate(DocumentEvent e) {
                        changedUpdate(e);
                    }

                    public void removeUpdate(DocumentEvent e) {
                        changedUpdate(e);
                    }

                    public void changedUpdate(DocumentEvent e) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                try {
                                    // Keeps the wait within 0..255; non-numeric or empty text
                                    // becomes 0.
                                    int i = Integer.parseInt(autoRestartWaitField.getText());
                                    if (i < 0) {
                                        autoRestartWaitField.setText("0");
                                    }
                                    if (i > 255) {
                                        autoRestartWaitField.setText("255");
                                    }

                                } catch (NumberFormatException ex) {
                                    autoRestartWaitField.setText("0");
                                }
                            }
                        });
                    }
                });

        checkAutoRestart.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only visibility changes; the text is kept while the field is hidden.
                autoRestartWaitField.setVisible(e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        l = new JLabel("[h]");
        l.setBounds(185, 80, 35, 21);
        this.add(l);
        batteryTestIntervalField = new JTextField();
        if (OsType.isWindows()) {
            batteryTestIntervalField.setBounds(220, 80, 50, 21);
        } else {
            batteryTestIntervalField.setBounds(220, 80, 50, 30);
        }
        this.add(batteryTestIntervalField);
        batteryTestIntervalField.getDocument()
                .addDocumentListener(new javax.swing.event.DocumentListener() {

                    public void insertUpdate(DocumentEvent e) {
                        changedUpdate(e);
                    }

                    public void removeUpdate(DocumentEvent e) {
                        changedUpdate(e);
                    }

                    public void changedUpdate(DocumentEvent e) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                try {
                                    // Keeps the interval within 1..1000; non-numeric or empty text
                                    // becomes 1, so the field never holds 0.
                                    int i = Integer.parseInt(batteryTestIntervalField.getText());
                                    if (i < 1) {
                                        batteryTestIntervalField.setText("1");
                                    }
                                    if (i > 1000) {
                                        batteryTestIntervalField.setText("1000");
                                    }
                                } catch (NumberFormatException ex) {
                                    batteryTestIntervalField.setText("1");
                                }
                            }
                        });
                    }
                });

        checkAutoBatteryTest.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Shows the interval field only while automatic battery testing is selected.
                batteryTestIntervalField.setVisible(e.getStateChange() == ItemEvent.SELECTED);
            }
        });

        // move the default and send buttons below the form
        getComponent(0).setBounds(295, 360, 100, 20);
        getComponent(1).setBounds(100, 360, 100, 20);

    }

    @Override
    public String getToolDescription() {
        return "UPS function configuration";
    }
}
