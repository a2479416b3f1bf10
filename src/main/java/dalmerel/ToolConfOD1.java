/*
 * Configuration panel for one UPS family that adds eco-mode voltage thresholds, a frequency
 * tolerance, a load threshold, auto-restart, battery-test and auto power-on fields, and a four-way
 * bypass selector to ToolConf. refresh copies a VirtualVUps snapshot into the controls, decoding
 * bit fields of CONFIG3 and CONFIG4. send does the reverse: it rebuilds CONFIG1 to CONFIG4, queues
 * register writes on GPSER and stores the new bytes back into toolsInterface.vu. load, save and
 * stampa move the same settings to and from a Data object and a PrintWriter report. initComponents
 * runs from the constructor and creates the fields that the other methods use.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.swingx.XPLayerUI;
import com.galberio.util.OsType;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.PrintWriter;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.jxlayer.JXLayer;

public class ToolConfOD1 extends ToolConf {

    private JLabel minEcoLabel, maxEcoLabel;
    private JTextField maxEcoField, minEcoField;
    private JScrollBar maxEcoBar, minEcoBar;
    private JLabel bypassFreqLabel;
    private JComboBox freqTolCombo;
    private JCheckBox maxLoadCheck;
    private JTextField loadThresholdField, autoRestartField, batteryTestField;
    private JCheckBox autoPowerOnCheck;

    /**
     * Static, so it is shared by all instances. applyEcoBits sets it from the bypass selection,
     * and the end of send reads it to decide whether to show the restart dialog.
     */
    static boolean showDowngradeWarning = false;
    /** Set while refresh selects the unit's bypass mode, which is no choice of the user's. */
    private boolean refreshing;

    /**
     * Builds the controls, then wraps the panel in a JXLayer whose UI paints three titled frames
     * (General, Bypass mode, Eco mode) over the absolute layout. When isModem is true, every
     * direct child is disabled, so the panel shows values that cannot be edited.
     */
    public ToolConfOD1(boolean isModem, boolean mini, DalmeRelInterface tools) {
        toolsInterface = tools;
        initComponents();

        layer = new JXLayer<>(this);
        layer.setUI(new XPLayerUI() {
            @Override
            public void customize(Graphics2D g2) {
                paintBorder(g2, 10, 10, 530, 118, "General");
                paintBorder(g2, 10, 135, 530, 100, "Bypass mode");
                paintBorder(g2, 10, 245, 530, 125, "Eco mode");
            }
        });

        // Only direct children of this panel are disabled; components nested inside a child
        // container are left as they are.
        if (isModem) {
            Component c[] = this.getComponents();
            for (int i = 0; i < c.length; i++) {
                c[i].setEnabled(false);
            }
        }

    }

    /**
     * super.load runs first, so the checkboxes it restores are already set when the auto-restart
     * and battery-test fields take their visibility from them.
     */
    public void load(Data data) {
        super.load(data);
        minEcoBar.setValue(data.mineco);
        minEcoField.setText(data.mineco + "");
        maxEcoBar.setValue(data.maxeco);
        maxEcoField.setText(data.maxeco + "");

        // tollAgg is used as a raw combo index here, unlike refresh, which subtracts 8 from the
        // unit's value.
        freqTolCombo.setSelectedIndex(data.tollAgg);

        loadThresholdField.setText(data.sogliaCarico + "");

        autoRestartField.setVisible(checkAutoRestart.isSelected());
        autoRestartField.setText(data.waitAutorestart + "");

        batteryTestField.setVisible(checkAutoBatteryTest.isSelected());
        batteryTestField.setText(data.autoBattest + "");

    }

    /**
     * Fields that do not hold an integer, including empty ones, are saved as 0 rather than
     * aborting the save.
     */
    public void save(Data data) {
        super.save(data);

        data.mineco = minEcoBar.getValue();
        data.maxeco = maxEcoBar.getValue();
        data.tollAgg = freqTolCombo.getSelectedIndex();

        try {
            data.sogliaCarico = Integer.parseInt(loadThresholdField.getText());
        } catch (Exception e) {
            data.sogliaCarico = 0;
        }

        try {
            data.waitAutorestart = Integer.parseInt(autoRestartField.getText());
        } catch (Exception e) {
            data.waitAutorestart = 0;
        }

        try {
            data.autoBattest = Integer.parseInt(batteryTestField.getText());
        } catch (Exception e) {
            data.autoBattest = 0;
        }

    }

    /**
     * Writes one "label : value" line per setting after the lines from super.stampa; the combo
     * prints its visible text, for example "5%", not its index.
     */
    public void stampa(PrintWriter out) {
        super.stampa(out);
        out.println(minEcoLabel.getText() + " : " + minEcoBar.getValue());
        out.println(maxEcoLabel.getText() + " : " + maxEcoBar.getValue());
        out.println(labelFreqTolerance.getText() + " : " + freqTolCombo.getSelectedItem());
        out.println(maxLoadCheck.getLabel() + " : " + loadThresholdField.getText());
        out.println(checkAutoBatteryTest.getLabel() + " : " + batteryTestField.getText());
        out.println(checkAutoRestart.getLabel() + " : " + autoRestartField.getText());
        out.println(autoPowerOnCheck.getLabel() + " : " + autoPowerOnCheck.isSelected());
    }

    /**
     * The defaults fall inside what the bars can reach: 200 for the minimum and 253 for the
     * maximum eco threshold. 255 in the load field is the value that means no load limit, so the
     * field is hidden along with the cleared checkbox.
     */
    public void defaultConfiguration() {
        super.defaultConfiguration();
        // Each bar and its text field are set as a pair; a bar's adjustment listener would update
        // the text anyway, but setting both keeps them in step even when the value does not
        // change.
        minEcoBar.setValue(200);
        minEcoField.setText("200");
        maxEcoBar.setValue(253);
        maxEcoField.setText("253");
        freqTolCombo.setSelectedIndex(2);
        autoRestartField.setText("5");
        maxLoadCheck.setSelected(false);
        loadThresholdField.setText("255");
        loadThresholdField.setVisible(false);
        batteryTestField.setText("40");
        autoPowerOnCheck.setSelected(false);
    }

    /**
     * Resets only the auto-restart delay on top of the base class's partial reset.
     */
    public void defaultConfiguration1() {
        super.defaultConfiguration1();
        autoRestartField.setText("5");
    }

    /**
     * Resets only the battery-test interval on top of the base class's partial reset.
     */
    public void defaultConfiguration2() {
        super.defaultConfiguration2();
        batteryTestField.setText("40");
    }

    /**
     * Copies the unit's state into the controls. The checkboxes are set before the eco block,
     * because that block takes the visibility of the auto-restart and battery-test fields from
     * them.
     */
    public void refresh(VirtualVUps vu) {

        // CONFIG4 is read once into a local; the link-frequency flag and the bypass mode are both
        // decoded from this copy.
        byte config4 = vu.CONFIG4;
        memDin = vu.MEMDIN;

        checkAutoBatteryTest.setSelected(vu.CONFIGBATTESTAU);

        if (vu.CONFIGBUZZERRID) {
            comboBuzzer.setSelectedIndex(1);
        } else {
            comboBuzzer.setSelectedIndex(0);
        }

        // The sensitivity code maps in reverse: 2 selects index 0, 1 selects index 1 and 0 selects
        // index 2. Any other code leaves the selection as it was.
        if (vu.CONFIGSENSINT == 2) {
            comboSensibility.setSelectedIndex(0);
        }
        if (vu.CONFIGSENSINT == 1) {
            comboSensibility.setSelectedIndex(1);
        }
        if (vu.CONFIGSENSINT == 0) {
            comboSensibility.setSelectedIndex(2);
        }

        textRitPowerShare.setText(vu.POWERSHAREDELAY + "");
        comboPowerShare.setSelectedIndex(vu.CONFIGPWRSHR);
        // When POWERSS is the character '0', all five power-share controls are hidden. Nothing
        // here shows them again when it is not.
        if (vu.POWERSS == '0') {
            this.labelPowerShare.setVisible(false);
            this.comboPowerShare.setVisible(false);
            this.labelDelay.setVisible(false);
            this.labelDelayUnit.setVisible(false);
            this.textRitPowerShare.setVisible(false);
        }

        checkAutoRestart.setSelected(vu.CONFIGAUTOREST);
        checkAutoPowerOff.setSelected(vu.CONFIGAUTOPWROF);

        // Auto power on is shown as checked when bit 0x01 of CONFIG3 is clear; send writes the bit
        // back with the same inverted sense.
        autoPowerOnCheck.setSelected((vu.CONFIG3 & 0x01) == 0);

        textTempoBl.setText(vu.TEMPOBL + "");

        // 0xFFFF marks the automatic-time value as disabled. In that case the checkbox is cleared,
        // the field is hidden and the field's old text is kept.
        checkEnableAutLeft.setSelected(vu.TEMPOAUTONRID != 0xFFFF);
        textTempoAut.setVisible(vu.TEMPOAUTONRID != 0xFFFF);
        if (vu.TEMPOAUTONRID != 0xFFFF) {
            textTempoAut.setText(vu.TEMPOAUTONRID + "");
        }

        scrollMaxBypass.setValue(vu.SOGLIAMINBYPASS);
        scrollMinBypass.setValue(vu.SOGLIAMAXBYPASS);
        textMaxBypass.setText("" + scrollMaxBypass.getValue());
        textMinBypass.setText("" + scrollMinBypass.getValue());

        // The link-frequency box is checked when bit 0x10 of CONFIG4 is clear.
        checkLinkFreq.setSelected((config4 & 0x10) != 0x10);

        //Configurazione Eco
        {
            // setValue clamps to what the bar can reach, so the text is read back from the bar
            // rather than from vu. With the default extent of 10, minEcoBar reaches 180 to 220, so
            // a unit value of 225 is shown as 220.
            minEcoBar.setValue(vu.SOGLIAMINECO);
            minEcoField.setText(minEcoBar.getValue() + "");
            maxEcoBar.setValue(vu.SOGLIAMAXECO);
            maxEcoField.setText(maxEcoBar.getValue() + "");

            // The unit stores the tolerance as index plus 8; for example, 10 selects index 2,
            // "5%". If setSelectedIndex rejects the computed index, the first item is selected
            // instead.
            try {
                freqTolCombo.setSelectedIndex(vu.TOLLFREQAGGANCIO - 8);
            } catch (Exception e) {
                freqTolCombo.setSelectedIndex(0);
            }
            // The mask reads the byte as unsigned, so a stored -1 becomes 255, the code for no
            // limit, which clears the checkbox and hides the field.
            int soglia = vu.SOGLIACARICO & 0xff;
            maxLoadCheck.setSelected(soglia != 255);
            loadThresholdField.setVisible(soglia != 255);
            loadThresholdField.setText(soglia + "");

            autoRestartField.setVisible(checkAutoRestart.isSelected());
            autoRestartField.setText(vu.ATTRIACCRITORNORETE + "");

            batteryTestField.setVisible(checkAutoBatteryTest.isSelected());
            // The interval is divided by 60 for display, and send multiplies it by 60 again, so a
            // remainder is dropped: 2430 shows as 40 and is sent back as 2400.
            batteryTestField.setText((vu.INTERVTESTBATTERIA / 60) + "");

        }

        // Mask 60 (0x3C) isolates the bypass bits that applyEcoBits writes. For example, a CONFIG4
        // of 0x5A gives 0x5A & 0x3C = 0x18, which selects index 2, "Disabled w/o link". Patterns
        // not listed fall back to index 0.
        refreshing = true;
        if ((config4 & 60) == 0x08) {
            comboBypass.setSelectedIndex(1);
        } else if ((config4 & 60) == 0x18) {
            comboBypass.setSelectedIndex(2);
        } else if ((config4 & 60) == 0x20) {
            comboBypass.setSelectedIndex(3);
        } else {
            comboBypass.setSelectedIndex(0);
        }
        refreshing = false;

        // Attached after the selection above, so the first refresh does not show the warning, and
        // later refreshes skip it through refreshing. The guard stops repeated refresh calls from
        // adding it again, but any action listener already on comboBypass also skips it.
        if (comboBypass.getActionListeners().length == 0) {
            comboBypass.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (!refreshing && comboBypass.getSelectedIndex() == 2) {
                        JOptionPane.showMessageDialog(ToolConfOD1.this, "Warning! The UPS in this configuration will be downgraded.", "DalmeRel", JOptionPane.WARNING_MESSAGE);
                    }
                }
            });
        }

    }

    /**
     * Extends the inherited layout: it hides the buzzer controls, adds the eco, tolerance, load,
     * restart, battery-test and auto power-on controls, and moves some inherited components to new
     * positions.
     */
    @Override
    void initComponents() {
        super.initComponents();

        labelBuzzer.setVisible(false);
        comboBuzzer.setVisible(false);

        minEcoLabel = new JLabel("Minimum eco mode threshold");
        maxEcoLabel = new JLabel("Maximum eco mode threshold");
        minEcoLabel.setBounds(20, 283, 170, 21);
        maxEcoLabel.setBounds(20, 313, 170, 21);
        add(minEcoLabel);
        add(maxEcoLabel);
        minEcoField = new JTextField();
        maxEcoField = new JTextField();
        // A new JScrollBar starts at 0 with extent 10, so setMinimum(180) raises the value to 180,
        // and the highest value a user can reach is the maximum minus 10: 220 here and 264 for
        // maxEcoBar.
        minEcoBar = new JScrollBar();
        minEcoBar.setOrientation(JScrollBar.HORIZONTAL);
        minEcoBar.setMaximum(230);
        minEcoBar.setMinimum(180);
        add(minEcoBar);
        minEcoBar.setBounds(290, 283, 175, 20);
        minEcoBar.addAdjustmentListener(new AdjustmentListener() {

            public void adjustmentValueChanged(AdjustmentEvent e) {
                minEcoField.setText(e.getValue() + "");
            }
        });
        minEcoField.setText(minEcoBar.getValue() + "");
        minEcoField.setEditable(false);
        add(minEcoField);
        // Text fields are 21 pixels high on Windows and 30 elsewhere; the same rule is used for
        // every field this method adds.
        if (OsType.isWindows()) {
            minEcoField.setBounds(220, 283, 50, 21);
        } else {
            minEcoField.setBounds(220, 283, 50, 30);
        }

        maxEcoBar = new JScrollBar();
        maxEcoBar.setOrientation(JScrollBar.HORIZONTAL);
        maxEcoBar.setMaximum(274);
        maxEcoBar.setMinimum(240);
        add(maxEcoBar);
        maxEcoBar.setBounds(290, 313, 175, 20);
        maxEcoBar.addAdjustmentListener(new AdjustmentListener() {

            public void adjustmentValueChanged(AdjustmentEvent e) {
                maxEcoField.setText(e.getValue() + "");
            }
        });
        maxEcoField.setText(maxEcoBar.getValue() + "");
        maxEcoField.setEditable(false);
        add(maxEcoField);
        if (OsType.isWindows()) {
            maxEcoField.setBounds(220, 313, 50, 21);
        } else {
            maxEcoField.setBounds(220, 313, 50, 30);
        }

        bypassFreqLabel = new JLabel("Bypass freq. tol.");
        bypassFreqLabel.setBounds(290, 180, 100, 20);

        labelFreqTolerance.setBounds(290, 60, 85, 20);
        add(labelFreqTolerance);
        // The eight items are indexed 0 to 7. refresh and send convert between that index and the
        // unit's value by an offset of 8.
        freqTolCombo = new JComboBox<String>();
        freqTolCombo.addItem("3%");
        freqTolCombo.addItem("4%");
        freqTolCombo.addItem("5%");
        freqTolCombo.addItem("6%");
        freqTolCombo.addItem("7%");
        freqTolCombo.addItem("8%");
        freqTolCombo.addItem("9%");
        freqTolCombo.addItem("10%");
        freqTolCombo.setBounds(410, 60, 105, 20);
        add(freqTolCombo);

        JLabel label = new JLabel("[\u00b1%]");
        label.setBounds(375, 60, 35, 21);
        add(label);
        label = new JLabel("[sec]");
        label.setBounds(185, 20, 35, 21);
        add(label);

        maxLoadCheck = new JCheckBox("Maximum load");
        maxLoadCheck.setBounds(20, 100, 120, 21);
        add(maxLoadCheck);

        label = new JLabel("[%]");
        label.setBounds(185, 100, 35, 21);
        add(label);

        // Checking the box fills in 103, the highest value the field allows; unchecking it writes
        // 255, the code that means no limit.
        maxLoadCheck.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                loadThresholdField.setVisible(maxLoadCheck.isSelected());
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
        add(loadThresholdField);

        // The correction runs later through invokeLater because a Swing document cannot be changed
        // from inside its own listener. Each corrective setText fires the listener again; this
        // stops once the text is within range.
        loadThresholdField.getDocument().addDocumentListener(new DocumentListener() {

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
                            int i = Integer.parseInt(loadThresholdField.getText());

                            // 255 is let through even though it is above 103, because it is the
                            // value that means the limit is off.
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

        autoRestartField = new JTextField();
        if (OsType.isWindows()) {
            autoRestartField.setBounds(220, 19, 50, 21);
        } else {
            autoRestartField.setBounds(220, 19, 50, 30);
        }
        add(autoRestartField);
        // Keeps the auto-restart delay between 0 and 255. Empty or non-numeric text becomes 0 as
        // soon as it is typed.
        autoRestartField.getDocument().addDocumentListener(new DocumentListener() {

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
                            int i = Integer.parseInt(autoRestartField.getText());

                            if (i < 0) {
                                autoRestartField.setText("0");
                            }
                            // The upper bound of 255 fits the low half of the word that send
                            // writes to register 0x30.
                            if (i > 255) {
                                autoRestartField.setText("255");
                            }

                        } catch (NumberFormatException ex) {
                            autoRestartField.setText("0");
                        }
                    }
                });
            }
        }
        );
        checkAutoRestart.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                autoRestartField.setVisible(e.getStateChange() == ItemEvent.SELECTED);
            }
        });

        label = new JLabel("[h]");
        label.setBounds(185, 80, 35, 21);
        add(label);

        batteryTestField = new JTextField();
        if (OsType.isWindows()) {
            batteryTestField.setBounds(220, 80, 50, 21);
        } else {
            batteryTestField.setBounds(220, 80, 50, 30);
        }
        add(batteryTestField);
        // Keeps the battery-test interval between 0 and 1000, in the units the [h] label shows.
        // Non-numeric text becomes 0.
        batteryTestField.getDocument().addDocumentListener(new DocumentListener() {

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
                            int i = Integer.parseInt(batteryTestField.getText());
                            if (i < 0) {
                                batteryTestField.setText("0");
                            }
                            if (i > 1000) {
                                batteryTestField.setText("1000");
                            }

                        } catch (NumberFormatException ex) {
                            batteryTestField.setText("0");
                        }
                    }
                });
            }
        }
        );

        checkAutoBatteryTest.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                batteryTestField.setVisible(e.getStateChange() == ItemEvent.SELECTED);
            }
        });

        // The four items are in the order that applyEcoBits and refresh use: index 1 maps to 0x08,
        // 2 to 0x18, 3 to 0x20 and 0 to none of these bits.
        comboBypass.removeAllItems();
        comboBypass.addItem("Enabled");
        comboBypass.addItem("Disabled w/ link");
        comboBypass.addItem("Disabled w/o link");
        comboBypass.addItem("Active in stand-by");

        // getComponent picks children by the order in which super.initComponents and this method
        // add them, so adding a component earlier changes which one is moved here.
        getComponent(0).setBounds(295, 360, 100, 20);
        getComponent(1).setBounds(100, 360, 100, 20);

        JLabel volt = new JLabel("[V]");
        volt.setBounds(200, 283, 20, 20);
        add(volt);
        volt = new JLabel("[V]");
        volt.setBounds(200, 313, 20, 20);
        add(volt);

        setBounds(0, 30, 530, 430);

        labelTempoBl.setBounds(290, 40, 85, 21);
        textTempoBl.setBounds(410, 40, 105, 21);

        // Index 17 is counted over every child added so far, including those added by this method,
        // so any change in the number or order of add calls hides a different component.
        this.getComponent(17).setVisible(false);

        label = new JLabel("[min]");
        label.setBounds(375, 40, 35, 21);
        add(label);

        autoPowerOnCheck = new JCheckBox("Auto power on");
        autoPowerOnCheck.setBounds(290, 20, 105, 21);
        add(autoPowerOnCheck);

    }

    /**
     * Clears the bypass bits (mask 0xc3 keeps everything outside 0x3C), then sets the pattern for
     * the selected bypass item. For example, with 0xFF and index 3: 0xFF & 0xc3 = 0xC3, then 0xC3
     * | 0x20 = 0xE3.
     */
    static byte applyEcoBits(byte config4) {
        config4 = (byte) (config4 & 0xc3);
        if (comboBypass.getSelectedIndex() == 1) {
            config4 = (byte) (config4 | 0x08);
        }
        if (comboBypass.getSelectedIndex() == 2) {
            config4 = (byte) (config4 | 0x18);
        }
        if (comboBypass.getSelectedIndex() == 3) {
            config4 = (byte) (config4 | 0x20);
        }
        // Records whether the downgrading "Disabled w/o link" mode is being written, for the
        // dialog at the end of send.
        showDowngradeWarning = comboBypass.getSelectedIndex() == 2;
        return config4;
    }

    /**
     * Builds the configuration bytes from the controls, queues register writes on gpser, stores
     * the new CONFIG bytes back into toolsInterface.vu, then reads the nominal power
     * synchronously. cf is shifted into the high nibble of CONFIG1, and cm is ORed into CONFIG4.
     */
    public void send(GPSER gpser, int cf, int cm) throws Exception {
        // CONFIG1 is rebuilt from zero, while CONFIG2 to CONFIG4 start from the cached values so
        // that bits this panel does not control keep their current state.
        byte config1 = 0;
        byte config2 = toolsInterface.vu.CONFIG2;
        byte config3 = toolsInterface.vu.CONFIG3;
        byte config4 = toolsInterface.vu.CONFIG4;

        //Configurazione
        config1 = (byte) (config1 | (cf << 4));
        config4 = (byte) (config4 & 0xc4);
        config4 = (byte) (config4 | cm);

        // Only bits 0x38 of CONFIG2 survive; the battery-test, buzzer and sensitivity bits below
        // are set again from the controls.
        config2 = (byte) (config2 & 0x38);

        config3 = (byte) (config3 & 0xfe);
        
        if (checkAutoBatteryTest.isSelected()) {
            config2 = (byte) (config2 | 0x1);
        }

        if (comboBuzzer.getSelectedIndex() == 1) {
            config2 = (byte) (config2 | 0x2);
        }

        // Matches the inverse mapping in refresh: index 0 sets 0x80, index 1 sets 0x40, and index
        // 2 leaves both bits clear.
        if (comboSensibility.getSelectedIndex() == 0) {
            config2 = (byte) (config2 | 0x80);
        }

        if (comboSensibility.getSelectedIndex() == 1) {
            config2 = (byte) (config2 | 0x40);
        }
        
        // The power-share index is ORed into the low bits and is not masked, so it has to stay
        // small enough not to overlap the cf nibble or the 0x40 and 0x80 flags.
        config1 = (byte) (config1 | comboPowerShare.getSelectedIndex());

        if (checkAutoRestart.isSelected()) {
            config1 = (byte) (config1 | 0x40);
        }

        if (checkAutoPowerOff.isSelected()) {
            config1 = (byte) (config1 | 0x80);
        }

        if (!autoPowerOnCheck.isSelected()) {
            config3 |= 0x01;
        }
        
        // Must run before the dialog at the end of send, because it sets showDowngradeWarning
        // from the current bypass selection.
        config4 = applyEcoBits(config4);

        gpser.asyncExecute(gpser.writeNum(0x1c, DalmeRelApp.word(config2, config1)));
        gpser.asyncExecute(gpser.writeNum(0x1d, DalmeRelApp.word(config4, config3)));

        // textTempoBl must hold an integer; otherwise parseInt throws and send stops here, with
        // the writes to 0x1c and 0x1d already queued.
        gpser.asyncExecute(gpser.writeNum(0x1e,
                DalmeRelApp.word(memDin, Integer.parseInt(textTempoBl.getText()))));

        int tempoautrid;

        try {
            tempoautrid = Integer.parseInt(textTempoAut.getText());
        } catch (Exception e) {
            tempoautrid = 5 * 60;
        }

        // Writes 0xFFFF, the disabled code that refresh recognises, when the box is unchecked or
        // the value is 0xFFFF or more; text that cannot be parsed counts as 300.
        if (checkEnableAutLeft.isSelected() & tempoautrid < 0xFFFF) {
            gpser.asyncExecute(gpser.writeNum(0x29, tempoautrid));
        } else {
            gpser.asyncExecute(gpser.writeNum(0x29, 0xFFFF));
        }

        gpser.asyncExecute(gpser.writeNum(0x2a, scrollMaxBypass.getValue()));
        gpser.asyncExecute(gpser.writeNum(0x2b, scrollMinBypass.getValue()));

        int ritPowerShare = 0;
        try {
            ritPowerShare = Integer.parseInt(textRitPowerShare.getText());
        } catch (NumberFormatException nfe) {
        }
        gpser.asyncExecute(gpser.writeNum(0x33, ritPowerShare));

        // The cache is updated right after the writes are queued, not after the unit confirms
        // them, so the next send starts from these bytes.
        toolsInterface.vu.CONFIG1 = config1;
        toolsInterface.vu.CONFIG2 = config2;
        toolsInterface.vu.CONFIG3 = config3;
        toolsInterface.vu.CONFIG4 = config4;

//Configurazione Eco
        gpser.asyncExecute(gpser.writeNum(0x2d, minEcoBar.getValue()//soglia min eco
                ));
        gpser.asyncExecute(gpser.writeNum(0x2e, maxEcoBar.getValue()//soglia max eco
                ));
        // The tolerance is sent as index plus 8, together with the cached PLL speed; for example,
        // "5%" at index 2 sends 10.
        gpser.asyncExecute(gpser.writeNum(0x2f, DalmeRelApp.word(
                toolsInterface.vu.PLLSPEED,
                freqTolCombo.getSelectedIndex() + 8//freq aggancio
                )));
        toolsInterface.vu.TOLLFREQAGGANCIO = freqTolCombo.getSelectedIndex() + 8;

        int high = 0, low = 0;
        try {
            low = Integer.parseInt(autoRestartField.getText());
        } catch (Exception e) {
            low = 5;
        }
        try {
            high = Integer.parseInt(loadThresholdField.getText());
        } catch (Exception e) {
            // 0xFF - 152 is 103, the same ceiling the load field enforces.
            high = 0xFF - 152;
        }
        //soglia carico e autorestart

        gpser.asyncExecute(gpser.writeNum(0x30, DalmeRelApp.word(high, low)));

        // The interval is multiplied by 60 before it is written; for example, 40 in the field
        // sends 2400.
        try {
            low = Integer.parseInt(batteryTestField.getText()) * 60;
        } catch (Exception e) {
            low = 40;
        }
        gpser.asyncExecute(gpser.writeNum(0x31, low));

        // Pauses for half a second after the asynchronous writes, then runs getNominal
        // synchronously, before the dialog and adjustPower read the nominal power from
        // ToolOutMode.ups.
        Thread.sleep(500);
        gpser.syncExecute(gpser.getNominal());

        // showDowngradeWarning was set by applyEcoBits during this call, so the dialog appears
        // only when "Disabled w/o link" was just written.
        if (showDowngradeWarning) {
            JOptionPane.showMessageDialog(this, "Actual power is "
                    + ToolOutMode.ups.NOMINALPOWERVA + " VA / " + ToolOutMode.ups.NOMINALPOWERW + " W. To activate the "
                    + "configuration turn off completely and then restart the UPS.", "DalmeRel", JOptionPane.WARNING_MESSAGE);
        }
        ToolInfo.adjustPower(ToolOutMode.ups);
    }

}
