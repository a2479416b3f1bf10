/*
 * Extends the base tool configuration panel with extra device settings: two scroll-bar thresholds
 * mirrored into read-only fields, a frequency-tolerance combo, a load threshold, and auto-restart
 * and battery-test interval fields. initComponents builds these widgets and places them by
 * absolute bounds. The constructor then hides or disables parts of the base panel and wraps it in
 * a layer that paints the "General" frame. refresh and load copy device or stored values into the
 * widgets, and save copies them back into Data. send packs checkbox and combo states into four
 * config bytes, queues register writes through GPSER, and then updates the cached bytes in
 * toolsInterface.vu that the next send masks.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.swingx.XPLayerUI;
import com.galberio.util.OsType;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.PrintWriter;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.jxlayer.JXLayer;

public class ToolConfTT2 extends ToolConf {

    private JLabel minThresholdLabel;
    private JLabel maxThresholdLabel;
    private JTextField maxEcoField;
    private JTextField minEcoField;
    /**
     * Its range is set in initComponents. The scroll bar's model keeps the value between the
     * minimum and the maximum minus the extent, which stays at the JScrollBar default of 10, so
     * 240 to 264 here.
     */
    private JScrollBar maxEcoSlider;
    /**
     * The range works the same way as the maximum slider: minimum 180, maximum 230, extent 10, so
     * reachable values are 180 to 220.
     */
    private JScrollBar minEcoSlider;
    private JLabel bypassTolLabel;
    /**
     * The selected index, not its text, is what send writes to register 47 and what load, save and
     * refresh exchange; the 16 entries give indices 0 to 15.
     */
    private JComboBox tollFreqCombo;
    private JCheckBox maxLoadCheckBox;
    /**
     * The text 255 means no load limit: refresh hides this field and clears maxLoadCheckBox for
     * it, and the document listener lets 255 through while clamping other values to 0..103.
     */
    private JTextField loadThresholdField;
    private JTextField autoRestartField;
    private JTextField autoBattestField;

    public ToolConfTT2(boolean isModem, boolean mini, DalmeRelInterface tools) {
        this.toolsInterface = tools;
        // This calls the overriding initComponents below, so the extra widgets already exist when
        // the following lines hide or disable them.
        initComponents();
        textMinBypass.setVisible(false);
        maxEcoField.setVisible(false);
        textMaxBypass.setVisible(false);
        minEcoField.setVisible(false);
        scrollMinBypass.setVisible(false);
        maxEcoSlider.setVisible(false);
        scrollMaxBypass.setVisible(false);
        minEcoSlider.setVisible(false);
        minThresholdLabel.setVisible(false);
        maxThresholdLabel.setVisible(false);
        comboBypass.setVisible(false);
        comboSensibility.setVisible(false);
        labelSensibility.setVisible(false);
        labelMinBypass.setVisible(false);
        labelMaxBypass.setVisible(false);
        labelBypass.setVisible(false);
        labelFreqTolerance.setEnabled(false);
        maxLoadCheckBox.setEnabled(false);
        loadThresholdField.setEnabled(false);
        checkEnableAutLeft.setEnabled(false);
        textTempoAut.setEnabled(false);
        // getComponent indexes count children in the order they were added during initComponents.
        // Adding or removing an add call before these positions changes which component each line
        // affects.
        getComponent(20).setEnabled(false);
        getComponent(28).setVisible(false);
        getComponent(29).setVisible(false);
        getComponent(46).setVisible(false);
        getComponent(47).setVisible(false);

        layer = new JXLayer(this);
        layer.setUI(new XPLayerUI() {

            @Override
            public void customize(Graphics2D g2) {
                // The overlay draws a titled frame at 10,10, 530 by 118 pixels, over the panel's
                // first rows.
                paintBorder(g2, 10, 10, 530, 118, "General");
            }
        });
        // This runs after every widget exists, so each child, including the ones added in
        // initComponents, ends up disabled.
        if (isModem) {
            Component[] component = getComponents();
            for (int i = 0; i < component.length; i++) {
                component[i].setEnabled(false);
            }
        }
    }

    @Override
    public void load(Data d) {
        // super.load runs first; the visibility checks below read checkAutoRestart and
        // checkAutoBatteryTest as they stand after it.
        super.load(d);
        // setValue goes through the scroll bar's model, which clamps to the slider range; the
        // setText after it shows the stored number as given.
        minEcoSlider.setValue(d.mineco);
        minEcoField.setText(d.mineco + "");

        maxEcoSlider.setValue(d.maxeco);
        maxEcoField.setText(d.maxeco + "");
        tollFreqCombo.setSelectedIndex(d.tollAgg);

        loadThresholdField.setText(d.sogliaCarico + "");

        autoRestartField.setVisible(checkAutoRestart.isSelected());
        autoRestartField.setText(d.waitAutorestart + "");

        autoBattestField.setVisible(checkAutoBatteryTest.isSelected());
        autoBattestField.setText(d.autoBattest + "");
    }

    @Override
    public void save(Data d) {
        // Slider values always lie inside their ranges. The three text fields are parsed, and any
        // parse failure, including an empty field, stores 0.
        super.save(d);
       
        d.mineco = minEcoSlider.getValue();
        d.maxeco = maxEcoSlider.getValue();
        d.tollAgg = tollFreqCombo.getSelectedIndex();
        try {
            d.sogliaCarico = Integer.parseInt(loadThresholdField.getText());
        } catch (Exception e) {
            d.sogliaCarico = 0;
        }
        try {
            d.waitAutorestart = Integer.parseInt(autoRestartField.getText());
        } catch (Exception e) {
            d.waitAutorestart = 0;
        }
        try {
            d.autoBattest = Integer.parseInt(autoBattestField.getText());
        } catch (Exception e) {
            d.autoBattest = 0;
        }
    }

    @Override
    public void stampa(PrintWriter out) {
        super.stampa(out);
        // Writes one "label : value" line per setting after the base panel's lines. The tolerance
        // line prints the combo text, such as 5%, not its index, and getLabel returns each
        // checkbox's button text.
        out.println(minThresholdLabel.getText() + " : " + minEcoSlider.getValue());
        out.println(maxThresholdLabel.getText() + " : " + maxEcoSlider.getValue());

        out.println(labelFreqTolerance.getText() + " : " + tollFreqCombo.getSelectedItem());
        out.println(maxLoadCheckBox.getLabel() + " : " + loadThresholdField.getText());
        out.println(checkAutoBatteryTest.getLabel() + " : " + autoBattestField.getText());
        out.println(checkAutoRestart.getLabel() + " : " + autoRestartField.getText());
    }

    @Override
    public void send(GPSER gpser, int cf, int cm) throws Exception {
        // config2 to config4 start from the bytes cached in toolsInterface.vu, which the end of
        // this method updates; config1 is rebuilt entirely from the form.
        byte config1 = 0, config2 = toolsInterface.vu.CONFIG2, config3 = toolsInterface.vu.CONFIG3, config4 = toolsInterface.vu.CONFIG4;
        // cf goes into bits 4 and up. For example, cf 2 gives 0x20. A cf above 3 reaches
        // bits 6 and 7, which auto-restart and auto power-off also use.
        config1 |= cf << 4;
        // Keeps only bits 6 and 7 (0xC0) of the cached byte. cm and the bypass bits 2 to 5 are
        // then rebuilt from scratch.
        config4 &= 0x00C0;
        config4 |= cm;
        // 56 is 0x38, so bits 3 to 5 of the cached byte survive and bits 0, 1, 6 and 7 are rebuilt
        // below. For example, cached 0x38 with battery test on, buzzer index 1 and sensibility
        // index 0 gives 0x38|0x01|0x02|0x80 = 0xBB, stored in the byte as -69.
        config2 &= 56;

        //abilitazione batteria
        if (checkAutoBatteryTest.isSelected()) {
            config2 |= 1;
        }

        if (comboBuzzer.getSelectedIndex() == 1) {
            config2 |= 2;
        }

        // Sensibility index 0 sets bit 7 and index 1 sets bit 6; any other index leaves both
        // clear.
        if (comboSensibility.getSelectedIndex() == 0) {
            config2 |= 128;
        }

        if (comboSensibility.getSelectedIndex() == 1) {
            config2 |= 64;
        }

        // The power-share index lands in the low bits of config1. The largest index, 15, is 0x0F
        // and fits below cf<<4. For example, index 15 with cf 2 gives 0x2F.
        config1 |= comboPowerShare.getSelectedIndex();

        if (checkAutoRestart.isSelected()) {
            config1 |= 64;
        }

        if (checkAutoPowerOff.isSelected()) {
            config1 |= 128;
        }

        // The bypass index maps to config4 bits 2 to 5: index 1 gives 0x04, 2 gives 0x08, 3 gives
        // 0x18, 4 gives 0x20, and 0 sets none. For example, cached bits 0x40 with cm 3 and index 3
        // give 0x40|0x03|0x18 = 0x5B.
        if (comboBypass.getSelectedIndex() == 1) {
            config4 |= 4;
        }
        if (comboBypass.getSelectedIndex() == 2) {
            config4 |= 8;
        }

        if (comboBypass.getSelectedIndex() == 3) {
            config4 |= 8 + 16;
        }

        if (comboBypass.getSelectedIndex() == 4) {
            config4 |= 32;
        }

        // The two words carry the pairs config2/config1 and config4/config3, each combined by
        // DalmeRelApp.word and queued through asyncExecute in this order.
        gpser.asyncExecute(gpser.writeNum(28, DalmeRelApp.word(config2, config1)));
        gpser.asyncExecute(gpser.writeNum(29, DalmeRelApp.word(config4, config3)));

        // textTempoBl is parsed without a fallback, so non-numeric text throws out of send after
        // registers 28 and 29 were handed over and before the cached config bytes below are
        // updated.
        gpser.asyncExecute(gpser.writeNum(30, DalmeRelApp.word(memDin, Integer.parseInt(textTempoBl.getText()))));

        // Unparsable text falls back to 300. Register 41 gets the value only when
        // checkEnableAutLeft is selected and the value is below 65535; otherwise it gets 65535, so
        // an unchecked box or 70000 both send 65535.
        int tempoautrid;
        try {
            tempoautrid = Integer.parseInt(textTempoAut.getText());
        } catch (Exception e) {
            tempoautrid = 300;
        }

        if (checkEnableAutLeft.isSelected() & tempoautrid < 65535) {
            gpser.asyncExecute(gpser.writeNum(41, tempoautrid));
        } else {
            gpser.asyncExecute(gpser.writeNum(41, 65535));
        }

        gpser.asyncExecute(gpser.writeNum(42, scrollMaxBypass.getValue()));
        gpser.asyncExecute(gpser.writeNum(43, scrollMinBypass.getValue()));

        //ripetizione power sharing
        int powerShare = 0;
        try {
            powerShare = Integer.parseInt(textRitPowerShare.getText());
        } catch (Exception e) {
        }
        gpser.asyncExecute(gpser.writeNum(51, powerShare));


        // On the next send these bytes are masked again, so config2 bits 3 to 5, config4 bits 6
        // and 7 and all of config3 carry over unchanged.
        toolsInterface.vu.CONFIG1 = config1;
        toolsInterface.vu.CONFIG2 = config2;
        toolsInterface.vu.CONFIG3 = config3;
        toolsInterface.vu.CONFIG4 = config4;

        gpser.asyncExecute(gpser.writeNum(45, minEcoSlider.getValue()));
        gpser.asyncExecute(gpser.writeNum(46, maxEcoSlider.getValue()));
        // Register 47 pairs the cached PLLSPEED with the tolerance index. The index is also cached
        // as TOLLFREQAGGANCIO.
        gpser.asyncExecute(gpser.writeNum(47, DalmeRelApp.word(toolsInterface.vu.PLLSPEED, tollFreqCombo.getSelectedIndex())));
        toolsInterface.vu.TOLLFREQAGGANCIO = tollFreqCombo.getSelectedIndex();

        // temp2 is reused. First it holds the auto-restart value, paired with the load threshold
        // in register 48, with fallbacks 5 and 103. Then it holds the battery-test interval for
        // register 49.
        int temp = 0, temp2 = 0;
        try {
            temp2 = Integer.parseInt(autoRestartField.getText());
        } catch (Exception e) {
            temp2 = 5;
        }
        try {
            temp = Integer.parseInt(loadThresholdField.getText());
        } catch (Exception e) {
            temp = 103;
        }
        gpser.asyncExecute(gpser.writeNum(48, DalmeRelApp.word(temp, temp2)));
        try {
            // The field sits next to the [h] label and is sent multiplied by 60, so 12 becomes
            // 720; refresh divides by 60 on the way back. Unparsable text sends 40 as it stands.
            temp2 = Integer.parseInt(autoBattestField.getText()) * 60;
        } catch (Exception e) {
            temp2 = 40;
        }
        gpser.asyncExecute(gpser.writeNum(49, temp2));

    }

    @Override
    public void defaultConfiguration() {
        // Defaults are thresholds 200 and 253, both inside the slider ranges; tolerance index 10,
        // which is 5%; auto-restart 5; battery test 40; and load 255 with its field hidden, which
        // means no load limit.
        super.defaultConfiguration();

        minEcoSlider.setValue(200);
        minEcoField.setText("200");
        maxEcoSlider.setValue(253);
        maxEcoField.setText("253");

        tollFreqCombo.setSelectedIndex(10);

        autoRestartField.setText("5");
        // If the box was checked, clearing it fires its item listener, which already hides the
        // field and writes 255. The two lines after it give the same result when it was not
        // checked.
        maxLoadCheckBox.setSelected(false);
        loadThresholdField.setText("255");
        loadThresholdField.setVisible(false);
        autoBattestField.setText("40");
    }

    @Override
    public void defaultConfiguration1() {
        super.defaultConfiguration1();
        // Resets only the auto-restart field on top of the base defaults.
        autoRestartField.setText("5");
    }

    @Override
    public void defaultConfiguration2() {
        super.defaultConfiguration2();
        // Resets only the battery-test field on top of the base defaults.
        autoBattestField.setText("40");
    }

    @Override
    public void refresh(VirtualVUps virtualUps) {
        super.refresh(virtualUps);

        // PARALLEL is compared as a char. When it is not '0', the fifth entry, "Active in
        // stand-by", is dropped. The item-count check stops repeated refreshes from removing a
        // second entry, and a later refresh does not add it back.
        if (virtualUps.PARALLEL != '0') {
            if (comboBypass.getItemCount() == 5) {
                comboBypass.removeItemAt(4);
            }
        }

        minEcoSlider.setValue(virtualUps.SOGLIAMINECO);
        // The field text is read from the slider after setValue, so it shows the value as clamped
        // by the slider's range.
        minEcoField.setText(minEcoSlider.getValue() + "");

        maxEcoSlider.setValue(virtualUps.SOGLIAMAXECO);
        maxEcoField.setText(maxEcoSlider.getValue() + "");
        // JComboBox rejects an index at or beyond its 16 entries, or below -1, with
        // IllegalArgumentException; that case falls back to index 0, which is 0.1%.
        try {
            tollFreqCombo.setSelectedIndex(virtualUps.TOLLFREQAGGANCIO);
        } catch (Exception e) {
            tollFreqCombo.setSelectedIndex(0);
        }
        // Masking keeps the low 8 bits, so a signed byte of -1 reads as 255, the no-limit value
        // that clears the box and hides the field. setSelected runs first and its listener writes
        // 103 or 255, so the setText must stay last to show the device value.
        int soglia = (virtualUps.SOGLIACARICO & 0xff);
        maxLoadCheckBox.setSelected(!(soglia == 255));
        loadThresholdField.setVisible(!(soglia == 255));
        loadThresholdField.setText(soglia + "");

        autoRestartField.setVisible(checkAutoRestart.isSelected());
        autoRestartField.setText(virtualUps.ATTRIACCRITORNORETE + "");

        autoBattestField.setVisible(checkAutoBatteryTest.isSelected());
        // Integer division turns the device interval into hours, so 150 gives 2.
        autoBattestField.setText(virtualUps.INTERVTESTBATTERIA / 60 + "");
        // Without checkLinkFreq, the bypass combo is forced to index 3, "Disabled w/o link", which
        // send encodes as 0x18 in config4. Index 3 still exists after the fifth entry is removed.
        if (!checkLinkFreq.isSelected()) {
            comboBypass.setSelectedIndex(3);
        }
    }

    @Override
    void initComponents() {
        super.initComponents();

        // Removing index 13 three times drops the entries that sat at 13, 14 and 15, since each
        // removal shifts the rest down; the base list must hold at least 16 entries or this
        // throws. The three additions take the last places, and send ORs the selected index into
        // the low bits of config1.
        comboPowerShare.removeItemAt(13);
        comboPowerShare.removeItemAt(13);
        comboPowerShare.removeItemAt(13);
        comboPowerShare.addItem("Relè backfeed");
        comboPowerShare.addItem("---");
        comboPowerShare.addItem("Always");

        minThresholdLabel = new JLabel("Minimum threshold");
        maxThresholdLabel = new JLabel("Maximum threshold");
        minThresholdLabel.setBounds(20, 283, 170, 21);
        maxThresholdLabel.setBounds(20, 313, 170, 21);
        add(minThresholdLabel);
        add(maxThresholdLabel);

        minEcoField = new JTextField();
        maxEcoField = new JTextField();

        // A new JScrollBar starts at 0 to 100 with extent 10. Raising the minimum to 180 pushes
        // the value up to 180, so the field below starts at 180.
        minEcoSlider = new JScrollBar();
        minEcoSlider.setOrientation(JScrollBar.HORIZONTAL);
        minEcoSlider.setMaximum(230);
        minEcoSlider.setMinimum(180);

        add(minEcoSlider);
        minEcoSlider.setBounds(290, 283, 175, 20);

        // Keeps the read-only field in step with the slider, both for user drags and for every
        // setValue in load, refresh and defaultConfiguration.
        minEcoSlider.addAdjustmentListener(new AdjustmentListener() {

            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                minEcoField.setText(e.getValue() + "");
            }
        });

        minEcoField.setText(minEcoSlider.getValue() + "");
        minEcoField.setEditable(false);
        add(minEcoField);
        // Fields are taller outside Windows: 30 pixels instead of 21.
        if (OsType.isWindows()) {
            minEcoField.setBounds(220, 283, 50, 21);
        } else {
            minEcoField.setBounds(220, 283, 50, 30);
        }

        // Follows the same pattern as the minimum slider: it starts at 240 and reaches 264, which
        // is the maximum minus the extent of 10.
        maxEcoSlider = new JScrollBar();
        maxEcoSlider.setOrientation(JScrollBar.HORIZONTAL);
        maxEcoSlider.setMaximum(274);
        maxEcoSlider.setMinimum(240);
        add(maxEcoSlider);
        maxEcoSlider.setBounds(290, 313, 175, 20);
        maxEcoSlider.addAdjustmentListener(new AdjustmentListener() {

            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                maxEcoField.setText(e.getValue() + "");
            }
        });

        maxEcoField.setText(maxEcoSlider.getValue() + "");
        maxEcoField.setEditable(false);
        add(maxEcoField);

        if (OsType.isWindows()) {
            maxEcoField.setBounds(220, 313, 50, 21);
        } else {
            maxEcoField.setBounds(220, 313, 50, 30);
        }

        bypassTolLabel = new JLabel("Bypass freq. tol.");
        bypassTolLabel.setBounds(290, 180, 100, 20);
        labelFreqTolerance.setBounds(290, 60, 85, 20);

        add(labelFreqTolerance);

        // The 16 entries give indices 0 to 15. The combo is disabled, so its selection changes
        // only through load, refresh and defaultConfiguration.
        tollFreqCombo = new JComboBox();
        tollFreqCombo.addItem("0.1%");
        tollFreqCombo.addItem("0.25%");
        tollFreqCombo.addItem("0.5%");
        tollFreqCombo.addItem("0.75%");
        tollFreqCombo.addItem("1%");
        tollFreqCombo.addItem("1.5%");
        tollFreqCombo.addItem("2%");
        tollFreqCombo.addItem("2.5%");
        tollFreqCombo.addItem("3%");
        tollFreqCombo.addItem("4%");
        tollFreqCombo.addItem("5%");
        tollFreqCombo.addItem("6%");
        tollFreqCombo.addItem("7%");
        tollFreqCombo.addItem("8%");
        tollFreqCombo.addItem("9%");
        tollFreqCombo.addItem("10%");
        tollFreqCombo.setBounds(410, 60, 105, 20);

        add(tollFreqCombo);
        tollFreqCombo.setEnabled(false);

        JLabel label = new JLabel("[±%]");
        label.setBounds(375, 60, 35, 21);
        add(label);
        label.setEnabled(false);

        label = new JLabel("[sec]");
        label.setBounds(185, 20, 35, 21);
        add(label);

        maxLoadCheckBox = new JCheckBox("Maximum load");
        maxLoadCheckBox.setBounds(20, 100, 120, 21);
        add(maxLoadCheckBox);

        label = new JLabel("[%]");
        label.setBounds(185, 100, 35, 21);
        add(label);
        label.setEnabled(false);

        // Ticking the box sets 103 and unticking it sets 255, the no-limit value; the field's
        // visibility follows the box.
        maxLoadCheckBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                loadThresholdField.setVisible(maxLoadCheckBox.isSelected());
                if (maxLoadCheckBox.isSelected()) {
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
        // The correction is deferred with invokeLater because a Document may not be changed from
        // inside its own listener notification. The resulting setText fires one more event, which
        // finds the value in range and stops. 255 passes untouched, 104 to 254 become 103, and
        // negatives, empty or non-numeric text become 0.
        loadThresholdField.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void changedUpdate(DocumentEvent e) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        try {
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
                        } catch (NumberFormatException nfe) {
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

        // The same deferred clamp applies, limited to 0..255, so 300 becomes 255.
        autoRestartField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            int i = Integer.parseInt(autoRestartField.getText());
                            if (i < 0) {
                                autoRestartField.setText("0");
                            }
                            if (i > 255) {
                                autoRestartField.setText("255");
                            }
                        } catch (NumberFormatException nfe) {
                            autoRestartField.setText("0");
                        }
                    }
                });

            }
        });
        // Shows the auto-restart field only while its checkbox is selected.
        checkAutoRestart.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                autoRestartField.setVisible(e.getStateChange() == ItemEvent.SELECTED);
            }
        });

        label = new JLabel("[h]");
        label.setBounds(185, 80, 35, 21);
        add(label);

        autoBattestField = new JTextField();
        if (OsType.isWindows()) {
            autoBattestField.setBounds(220, 80, 50, 21);
        } else {
            autoBattestField.setBounds(220, 80, 50, 30);
        }

        add(autoBattestField);

        // The same deferred clamp applies, limited to 0..1000.
        autoBattestField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            int i = Integer.parseInt(autoBattestField.getText());
                            if (i < 0) {
                                autoBattestField.setText("0");
                            }
                            if (i > 1000) {
                                autoBattestField.setText("1000");
                            }
                        } catch (NumberFormatException nfe) {
                            autoBattestField.setText("0");
                        }
                    }
                });

            }
        });

        checkAutoBatteryTest.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                autoBattestField.setVisible(e.getStateChange() == ItemEvent.SELECTED);
            }
        });

        // These five entries replace the base list; their indices are the ones that send turns
        // into config4 bits and that refresh trims or forces.
        comboBypass.removeAllItems();
        comboBypass.addItem("Enabled high sens.");
        comboBypass.addItem("Enabled low sens.");
        comboBypass.addItem("Disabled w/ link");
        comboBypass.addItem("Disabled w/o link");
        comboBypass.addItem("Active in stand-by");

        // The first two children in add order are moved to the bottom row.
        getComponent(0).setBounds(295, 360, 100, 20);
        getComponent(1).setBounds(100, 360, 100, 20);

        JLabel volt = new JLabel("[V]");
        volt.setBounds(200, 283, 20, 20);
        add(volt);

        volt = new JLabel("[V]");
        volt.setBounds(200, 313, 20, 20);
        add(volt);

        setBounds(0, 30, 530, 430);
    }
}
