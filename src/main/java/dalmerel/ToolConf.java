/*
 * Edits a UPS's general, bypass and eco settings in a fixed-layout Swing panel and moves them
 * between the screen, a Data object, a VirtualVUps snapshot and the device. refresh fills the
 * controls from the device snapshot and keeps MEMDIN. send packs the controls into four
 * configuration bytes plus numeric parameters, writes them through GPSER, and caches the bytes
 * back into the shared VirtualVUps. load and save copy the same controls to and from Data, and
 * stampa prints them. initComponents must run before any other method, because it creates every
 * control and attaches the listeners that clamp the text fields.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.swingx.XPLayerUI;
import com.galberio.util.OsType;

import java.awt.Graphics2D;
import java.awt.event.ItemEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.jxlayer.JXLayer;

/**
 * Swing panel that also serves as the configuration tool behind InterfaceConfiguration; its
 * visible form is the JXLayer built in the three-argument constructor.
 */
public class ToolConf extends javax.swing.JPanel implements InterfaceConfiguration {

    /**
     * MEMDIN copied by refresh; send writes it together with the bl time to register 30, so it
     * stays 0 until refresh has run once.
     */
    byte memDin;
    /**
     * Gives send its starting CONFIG2..CONFIG4 bits through its vu, and receives all four bytes
     * back after a send.
     */
    DalmeRelInterface toolsInterface;
    /**
     * Layer wrapping this panel that paints the three group borders; getJXLayer returns it.
     */
    JXLayer layer;
    
    javax.swing.JCheckBox checkAutoBatteryTest;
    public javax.swing.JLabel labelBuzzer;
    public javax.swing.JComboBox comboBuzzer;
    javax.swing.JLabel labelSensibility;
    javax.swing.JComboBox comboSensibility;
    javax.swing.JComboBox comboPowerShare;
    javax.swing.JLabel labelPowerShare;
    javax.swing.JLabel labelDelayUnit;
    javax.swing.JLabel labelDelay;
    javax.swing.JTextField textRitPowerShare;
    javax.swing.JCheckBox checkAutoRestart;
    javax.swing.JCheckBox checkAutoPowerOff;
    
    javax.swing.JLabel labelBypass;
    /**
     * Static, so all ToolConf instances share one bypass combo; each initComponents call replaces
     * it for every instance.
     */
    static javax.swing.JComboBox comboBypass;
    
    javax.swing.JLabel labelTempoBl;
    javax.swing.JTextField textTempoBl;
    javax.swing.JTextField textTempoAut;
    javax.swing.JCheckBox checkEnableAutLeft;
    javax.swing.JLabel labelMinBypass;
    javax.swing.JLabel labelMaxBypass;
    javax.swing.JTextField textMaxBypass;
    javax.swing.JTextField textMinBypass;
    javax.swing.JScrollBar scrollMaxBypass;
    javax.swing.JScrollBar scrollMinBypass;
    public javax.swing.JButton send;
    public javax.swing.JButton defaultButton;
    javax.swing.JCheckBox checkLinkFreq;
    javax.swing.JLabel labelFreqTolerance;

    /**
     * Builds no controls, so any method that touches a control needs the three-argument
     * constructor first.
     */
    public ToolConf() {
    }

    public JXLayer getJXLayer() {
        return layer;
    }

    
    /**
     * initComponents has to come before the modem loop so there are children to disable; isModem
     * turns off every direct child, buttons included, while mini is not read here.
     */
    public ToolConf(boolean isModem, boolean mini, final DalmeRelInterface tools) {
        this.toolsInterface = tools;
        initComponents();

        layer = new JXLayer(this);

        // The three rectangles match the y ranges of the General, Bypass and Eco control rows
        // placed by initComponents.
        layer.setUI(new XPLayerUI () {
            @Override
            public void customize(Graphics2D g2) {
                this.paintBorder(g2, 10, 10, 530, 118, "General");
                this.paintBorder(g2, 10, 135, 530, 100, "Bypass mode");
                this.paintBorder(g2, 10, 245, 530, 125, "Eco mode");
            }
        });

        if (isModem) {
            java.awt.Component[] c = this.getComponents();
            for (int i = 0; i < c.length; i++) {
                c[i].setEnabled(false);
            }
        }
    }

    /**
     * Puts a Data object on screen; buzzernormal true picks "normal" (index 0), and tollAgg equal
     * to 1 ticks the link-frequency box.
     */
    public void load(Data data) {
        checkAutoRestart.setSelected(data.autorestart);
        checkAutoPowerOff.setSelected(data.autopoweroff);
        checkAutoBatteryTest.setSelected(data.autobatterytest);
        comboBypass.setSelectedIndex(data.alicantro);
        if (data.buzzernormal) {
            comboBuzzer.setSelectedIndex(0);
        } else {
            comboBuzzer.setSelectedIndex(1);
        }
        comboSensibility.setSelectedIndex(data.sensibility);
        comboPowerShare.setSelectedIndex(data.powerShare);
        textRitPowerShare.setText(data.ritPowerShare + "");
        textTempoBl.setText(data.tempobl + "");
        textTempoAut.setText(data.tempoaut + "");
        checkEnableAutLeft.setSelected(data.enableautleft);
        // Each scrollbar is set before its text field is written, so the text field shows the raw
        // Data value even if the scrollbar clamps it to its range.
        scrollMaxBypass.setValue(data.maxbyp);
        textMaxBypass.setText(data.maxbyp + "");
        scrollMinBypass.setValue(data.minbyp);
        textMinBypass.setText(data.minbyp + "");
        checkLinkFreq.setSelected(data.tollAgg==1);
    }
    
    /**
     * Reverse of load; any text field that does not parse, including an empty one, is stored as 0,
     * and the bypass thresholds come from the scrollbars rather than from their read-only text
     * fields.
     */
    public void save(Data data) {
        data.autorestart = checkAutoRestart.isSelected();
        data.autopoweroff = checkAutoPowerOff.isSelected();
        data.autobatterytest = checkAutoBatteryTest.isSelected();
        data.alicantro = comboBypass.getSelectedIndex();
        data.buzzernormal = (comboBuzzer.getSelectedIndex() == 0);
        data.sensibility = comboSensibility.getSelectedIndex();
        data.powerShare = comboPowerShare.getSelectedIndex();
        try {
            data.ritPowerShare = Integer.parseInt(textRitPowerShare.getText());
        } catch (Exception e) {data.ritPowerShare = 0;}
        try {
            data.tempobl = Integer.parseInt(textTempoBl.getText());
        } catch (Exception e) {data.tempobl = 0;}
        try {
            data.tempoaut = Integer.parseInt(textTempoAut.getText());
        } catch (Exception e) {data.tempoaut = 0;}
        data.enableautleft = checkEnableAutLeft.isSelected();
        data.maxbyp = scrollMaxBypass.getValue();
        data.minbyp = scrollMinBypass.getValue();
        data.tollAgg = (checkLinkFreq.isSelected()?1:0);
    }
    
    /**
     * Writes one "label : value" line per setting to out, using the localized control texts; the
     * link-frequency box is not printed.
     */
    public void stampa(java.io.PrintWriter out) {
        out.println();
        out.println(checkAutoRestart.getLabel()+" : "+checkAutoRestart.isSelected());
        out.println(checkAutoPowerOff.getLabel()+" : "+checkAutoPowerOff.isSelected());
        out.println(checkAutoBatteryTest.getLabel()+" : "+checkAutoBatteryTest.isSelected());
        out.println(labelBypass.getText()+" : "+comboBypass.getSelectedItem());
        out.println(labelBuzzer.getText()+" "+comboBuzzer.getSelectedItem());
        out.println(labelSensibility.getText()+" "+comboSensibility.getSelectedItem());
        out.println(labelPowerShare.getText()+" : "+comboPowerShare.getSelectedItem());
        out.println(labelDelay.getText()+" : "+textRitPowerShare.getText());
        out.println(labelTempoBl.getText()+" : "+textTempoBl.getText());
        out.println(checkEnableAutLeft.getLabel()+" : "+checkEnableAutLeft.isSelected()+", "+textTempoAut.getText());
        out.println(labelMinBypass.getText()+" : "+scrollMaxBypass.getValue());
        out.println(labelMaxBypass.getText()+" : "+scrollMinBypass.getValue());
    }

    /**
     * ctrlFlags fills bits 4-5 of config1 and ctrlMode the low bits of config4; the Send button
     * passes (CONFIG1&0x30)>>4 and CONFIG4&0x03, which keeps both values within 0-3.
     */
    public void send(GPSER gpser,int ctrlFlags, int ctrlMode) throws Exception {
        // config1 starts at 0, so every bit of it is rebuilt from the controls, while
        // config2..config4 start from the cached vu bytes so the bits the masks keep survive.
        byte config1 = 0;
        byte config2 = toolsInterface.vu.CONFIG2;
        byte config3 = toolsInterface.vu.CONFIG3;
        byte config4 = toolsInterface.vu.CONFIG4;

        // configurazione modi
        config1 |= (ctrlFlags<<4);
        config4 &= 0xc4; // keep only bits 2, 6 and 7
        config4 |= ctrlMode;

        config2 &= 0x38; // keep only bits 3, 4 and 5

        // config2 layout: bit 0 auto battery test, bit 1 quiet buzzer, bit 7 high sensitivity, bit
        // 6 medium; low sensitivity (index 2) sets neither.
        if (checkAutoBatteryTest.isSelected()) {
            config2 |= 0x01;
        }
        if (comboBuzzer.getSelectedIndex() == 1) {
            config2 |= 0x02;
        }
        if (comboSensibility.getSelectedIndex() == 0) {
            config2 |= 0x80;
        }
        if (comboSensibility.getSelectedIndex() == 1) {
            config2 |= 0x40;
        }
        // The power-share index (0-15, one of the 16 powersl entries) fills bits 0-3 of config1,
        // so index 11 adds 0x0B; bits 6 and 7 are auto restart and auto power off.
        config1 |= comboPowerShare.getSelectedIndex();
        if (checkAutoRestart.isSelected()) {
            config1 |= 0x40;
        }
        if (checkAutoPowerOff.isSelected()) {
            config1 |= 0x80;
        }
        // Bypass index 1 sets config4 bit 5 and index 2 sets bit 3; index 0 leaves both clear.
        if (comboBypass.getSelectedIndex() == 1) {
            config4 |= 0x20;
        }
        if (comboBypass.getSelectedIndex() == 2) {
            config4 |= 0x08;
        }
        // A five-entry combo hands config4 to ToolConfMO4.buildConfig4; with the three entries
        // added by initComponents, the link-frequency bit 4 is set when the box is unticked, which
        // matches how refresh reads it.
        if(comboBypass.getItemCount()==5){
            config4 = ToolConfMO4.buildConfig4(config4);
        } else {
            // set link toll
            if(!checkLinkFreq.isSelected())
                config4 |= 0x10;
        }

        // Registers 28 and 29 each take two configuration bytes packed by DalmeRelApp.word;
        // config3 is sent exactly as it was cached.
        gpser.asyncExecute(gpser.writeNum(28, DalmeRelApp.word(config2, config1))); //Send Configuration 1 & 2
        gpser.asyncExecute(gpser.writeNum(29, DalmeRelApp.word(config4, config3)));
        // This parse has no fallback, so a bl time that is not a number throws here after
        // registers 28 and 29 have already been handed to asyncExecute, and the vu CONFIG bytes
        // are then left as they were.
        gpser.asyncExecute(gpser.writeNum(30, DalmeRelApp.word(this.memDin, Integer.parseInt(textTempoBl.getText()))));

        // Text that does not parse falls back to 300; 65535 is the value refresh takes to mean
        // "disabled", so it is sent whenever the box is unticked or the value reaches 65535.
        int tempoautrid = 0;
        try{tempoautrid = Integer.parseInt(textTempoAut.getText());}
        catch(Exception e){tempoautrid=300;
        }
        if (checkEnableAutLeft.isSelected() & tempoautrid<65535) {
            gpser.asyncExecute(gpser.writeNum(41, tempoautrid));
        } else {
            gpser.asyncExecute(gpser.writeNum(41, 65535));//Send parameter maxautonomy Rid action
        }

        // The two scrollbar values go to registers 42 and 43 without conversion.
        gpser.asyncExecute(gpser.writeNum(42, scrollMaxBypass.getValue()));
        gpser.asyncExecute(gpser.writeNum(43, scrollMinBypass.getValue()));

        //ritardo call backup
        int ritPowerShare = 0;
        try {
            ritPowerShare = Integer.parseInt(textRitPowerShare.getText());
        } catch (Exception e) {
        }
        gpser.asyncExecute(gpser.writeNum(51, ritPowerShare));
        
        // Caching the sent bytes makes the next send start from these values, and the Send button
        // derives its flags from the driver's own GPSERVU.
        toolsInterface.vu.CONFIG1 = config1;
        toolsInterface.vu.CONFIG2 = config2;
        toolsInterface.vu.CONFIG3 = config3;
        toolsInterface.vu.CONFIG4 = config4;
    }

    /**
     * Resets only the General-group controls; note that this sets the buzzer to "normal", while
     * defaultConfiguration chooses "quiet".
     */
    void defaultConfiguration1() {
        checkAutoRestart.setSelected(true);
        checkAutoPowerOff.setSelected(false);
        comboPowerShare.setSelectedIndex(0);
        comboBuzzer.setSelectedIndex(0);
        comboSensibility.setSelectedIndex(1);
    }

    /**
     * Resets the battery-test, bypass and timing controls; the scrollbar and text pairs are
     * written separately so the text matches even when setValue fires no change event.
     */
    void defaultConfiguration2() {
        checkAutoBatteryTest.setSelected(true);
        comboBypass.setSelectedIndex(0);
        textTempoBl.setText("3");
        checkEnableAutLeft.setSelected(false);
        textTempoAut.setVisible(false);
        textTempoAut.setText("");
        scrollMaxBypass.setValue(180);
        scrollMinBypass.setValue(264);
        textMaxBypass.setText("180");
        textMinBypass.setText("264");
    }
    
    /**
     * Handler of the default button: puts every control on the panel back to its default except
     * the link-frequency box; 180 and 264 lie inside the ranges the two scrollbars allow.
     */
    public void defaultConfiguration() {
        checkAutoRestart.setSelected(true);
        checkAutoPowerOff.setSelected(false);
        comboBypass.setSelectedIndex(0);
        comboPowerShare.setSelectedIndex(0);
        textRitPowerShare.setText("0");
        checkAutoBatteryTest.setSelected(true);
        comboBuzzer.setSelectedIndex(1);
        comboSensibility.setSelectedIndex(1);
        textTempoBl.setText("3");
        checkEnableAutLeft.setSelected(false);
        textTempoAut.setVisible(false);
        textTempoAut.setText("");
        scrollMaxBypass.setValue(180);
        scrollMinBypass.setValue(264);
        textMaxBypass.setText("180");
        textMinBypass.setText("264");
    }

    /**
     * Copies a device snapshot onto the controls and keeps MEMDIN for the next send; CONFIG4 is
     * read only for bit 4.
     */
    public void refresh(VirtualVUps vu){
        byte config4=vu.CONFIG4;

        memDin = vu.MEMDIN;

        //Energy config
        checkAutoBatteryTest.setSelected(vu.CONFIGBATTESTAU);
        if(vu.CONFIGBUZZERRID) comboBuzzer.setSelectedIndex(1);
        else comboBuzzer.setSelectedIndex(0);

        // Device sensitivity 2/1/0 maps to combo index 0/1/2 (high/medium/low); any other value
        // leaves the current choice unchanged.
        if(vu.CONFIGSENSINT==2) comboSensibility.setSelectedIndex(0);
        if(vu.CONFIGSENSINT==1) comboSensibility.setSelectedIndex(1);
        if(vu.CONFIGSENSINT==0) comboSensibility.setSelectedIndex(2);

        textRitPowerShare.setText(vu.POWERSHAREDELAY + "");
        comboPowerShare.setSelectedIndex(vu.CONFIGPWRSHR);
        // Once hidden, the power-share controls are not shown again by any code in this class.
        if (vu.POWERSS == '0') {
            labelPowerShare.setVisible(false);
            comboPowerShare.setVisible(false);
            labelDelay.setVisible(false);
            labelDelayUnit.setVisible(false);
            textRitPowerShare.setVisible(false);
        }
        // Conf1
        checkAutoRestart.setSelected(vu.CONFIGAUTOREST);
        checkAutoPowerOff.setSelected(vu.CONFIGAUTOPWROF);

        // fall back to "Disabled" when the bypass index is out of range
        try{
            // JComboBox throws IllegalArgumentException for indexes below -1 or beyond the item
            // count; -1 clears the selection without throwing.
            comboBypass.setSelectedIndex(vu.CONFIGBYPASS);
        }catch(Exception e){comboBypass.setSelectedIndex(2);}
        

        //Params
        textTempoBl.setText(vu.TEMPOBL+"");
        // setSelected fires the checkbox listener, which writes "300" or "" whenever the state
        // changes, so the device value has to be written afterwards or it would be overwritten.
        checkEnableAutLeft.setSelected(vu.TEMPOAUTONRID!=65535);
        textTempoAut.setVisible(vu.TEMPOAUTONRID!=65535);
        if(vu.TEMPOAUTONRID!=65535) textTempoAut.setText(vu.TEMPOAUTONRID+"");
        // setValue clamps to each scrollbar's range and fires the adjustment listener only on a
        // change, so the text fields are synced again explicitly below.
        scrollMaxBypass.setValue(vu.SOGLIAMINBYPASS);
        scrollMinBypass.setValue(vu.SOGLIAMAXBYPASS);
        textMaxBypass.setText(""+scrollMaxBypass.getValue());
        textMinBypass.setText(""+scrollMinBypass.getValue());
        
        // For example, config4 0x10 has bit 4 set, so the box comes out unticked; 0x00 ticks it.
        checkLinkFreq.setSelected(((config4>>4)&0x01)!=0x01); // conversione negato b4

    }

    /**
     * Creates every control, attaches the validating listeners and places everything at absolute
     * positions inside a null layout; the send and default buttons are created here and exposed
     * through getButtons.
     */
    void initComponents() {
        checkLinkFreq = new javax.swing.JCheckBox("Enable link freq.");
        labelFreqTolerance = new javax.swing.JLabel("Freq. tolerance");
        checkAutoBatteryTest = new javax.swing.JCheckBox();
        labelBuzzer = new javax.swing.JLabel();
        comboBuzzer = new javax.swing.JComboBox();
        labelSensibility = new javax.swing.JLabel();
        comboSensibility = new javax.swing.JComboBox();
        comboPowerShare = new javax.swing.JComboBox();
        labelPowerShare = new javax.swing.JLabel();
        textRitPowerShare = new javax.swing.JTextField();
        labelDelay = new javax.swing.JLabel();
        labelDelayUnit = new javax.swing.JLabel();
        checkAutoRestart = new javax.swing.JCheckBox();
        checkAutoPowerOff = new javax.swing.JCheckBox();
        labelBypass = new javax.swing.JLabel();
        comboBypass = new javax.swing.JComboBox();
        labelTempoBl = new javax.swing.JLabel();
        textTempoBl = new javax.swing.JTextField();
        textTempoAut = new javax.swing.JTextField();
        checkEnableAutLeft = new javax.swing.JCheckBox();
        labelMinBypass = new javax.swing.JLabel();
        labelMaxBypass = new javax.swing.JLabel();
        textMaxBypass = new javax.swing.JTextField();
        textMinBypass = new javax.swing.JTextField();
        scrollMaxBypass = new javax.swing.JScrollBar();
        scrollMinBypass = new javax.swing.JScrollBar();

        setLayout(null);

        defaultButton = new javax.swing.JButton(ResourceBundle.getBundle("i18n/UPSMechanic").getString("default"));
        defaultButton.setBounds(295, 310, 100, 20);
        defaultButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                defaultConfiguration();
            }
        });
        add(defaultButton);

        send = new javax.swing.JButton("Send");
        send.setBounds(100, 310, 100, 20);
        send.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                try {
                    // The protocol from the static driver is cast to GPSER; any failure in send
                    // ends up in the error dialog below.
                    GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
                    send(gpser
                            ,(DalmeRelInterface.driver.getGPSERVU().CONFIG1&0x30)>>4
                            ,(DalmeRelInterface.driver.getGPSERVU().CONFIG4&0x03));
                    // 7 equals the number of asyncExecute calls send makes; clicking the phantom
                    // button then hands control to DalmeRelView.
                    DalmeRelApp.getApplication().taskSize = 7;
                    DalmeRelView.phantom.doClick();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(ToolConf.this, "Send failed: " + ex, "DalmeRel", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
    add(send);

    checkAutoBatteryTest.setLabel(ResourceBundle.getBundle("i18n/UPSMechanic").getString("autobattest"));
    add(checkAutoBatteryTest);
    checkAutoBatteryTest.setBounds(20, 80, 165, 20);

    labelBuzzer.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("buzzer"));
    add(labelBuzzer);
    labelBuzzer.setBounds(290, 40, 80, 21);

    comboBuzzer.addItem(ResourceBundle.getBundle("i18n/UPSMechanic").getString("normal"));
    add(comboBuzzer);
    comboBuzzer.setBounds(410, 40, 105, 21);

    comboBuzzer.addItem(ResourceBundle.getBundle("i18n/UPSMechanic").getString("quiet"));

    labelSensibility.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("sensibility"));
    add(labelSensibility);
    labelSensibility.setBounds(20, 253, 120, 21);

    comboSensibility.addItem(ResourceBundle.getBundle("i18n/UPSMechanic").getString("high"));
    add(comboSensibility);
    comboSensibility.setBounds(140, 253, 130, 21);

    comboSensibility.addItem(ResourceBundle.getBundle("i18n/UPSMechanic").getString("Medium"));
    comboSensibility.addItem(ResourceBundle.getBundle("i18n/UPSMechanic").getString("Low"));

    labelPowerShare.setText("Energyshare");
    add(labelPowerShare);
    labelPowerShare.setBounds(290, 80, 80, 21);

    // Sixteen entries, powersl0..powersl15, matching the four low bits of config1 that send fills
    // from this index.
    for(int i=0;i<16;i++){
        comboPowerShare.addItem(ResourceBundle.getBundle("i18n/UPSMechanic").getString("powersl"+i));
    }

    add(comboPowerShare);
    comboPowerShare.setBounds(410, 79, 105, 21);
    
    comboPowerShare.addItemListener(new java.awt.event.ItemListener() {public void itemStateChanged(ItemEvent e){
        // Index 11 turns the delay into a percentage capped at 256; every other index treats it as
        // seconds with no cap here.
        if(comboPowerShare.getSelectedIndex()==11){
            labelDelay.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("ritpowersl2"));
            labelDelayUnit.setText("[%]");
            try {
                if(Integer.parseInt(textRitPowerShare.getText())>256) textRitPowerShare.setText("256");
            } catch (NumberFormatException ex) {
                // empty before the first refresh or load fills it; nothing to cap
            }
        }
        else{
            labelDelay.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("ritpowersl1"));
            labelDelayUnit.setText("[sec]");
        }
    }});

    labelDelay.setText("Delay energyshare");
    labelDelayUnit.setText("[sec]");
    add(labelDelay);
    add(labelDelayUnit);
    labelDelay.setBounds(290, 100, 80, 21);
    labelDelayUnit.setBounds(375, 100, 35, 21);
    textRitPowerShare.setBounds(410, 99, 105, 21);
    add(textRitPowerShare);

    // Swing does not allow a document to be changed from inside its own listener, so the clamping
    // is deferred with invokeLater; each setText fires this listener again, which re-checks the
    // new text.
    textRitPowerShare.getDocument().addDocumentListener(new DocumentListener() {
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
                        // Out-of-range values are replaced: below 0 becomes "0", above 65536
                        // becomes "65536", and above 256 with power-share index 11 becomes "256";
                        // text that does not parse, an empty field included, becomes "0".
                        int i = Integer.parseInt(textRitPowerShare.getText());
                        if (i < 0) {
                            textRitPowerShare.setText("0");
                        }
                        if(ToolConf.this.comboPowerShare.getSelectedIndex()==11 && i>256) textRitPowerShare.setText("256");
                        if(i>65536) textRitPowerShare.setText("65536");
                    } catch (NumberFormatException ex) {
                        textRitPowerShare.setText("0");
                    }
                }
            });
        }
    });

    checkAutoRestart.setLabel(ResourceBundle.getBundle("i18n/UPSMechanic").getString("autorestart"));
    add(checkAutoRestart);
    checkAutoRestart.setBounds(20, 20, 165, 21);

    checkAutoPowerOff.setLabel(ResourceBundle.getBundle("i18n/UPSMechanic").getString("autopoweroff"));

    add(checkAutoPowerOff);
    checkAutoPowerOff.setBounds(20, 40, 160, 21);

    labelBypass.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("conf_bypstandby"));
    add(labelBypass);
    labelBypass.setBounds(20, 140, 80, 21);

    comboBypass.setBounds(140, 140, 130, 21);
    add(comboBypass);

    comboBypass.addItem("Enabled");
    comboBypass.addItem("Active in stand-by");
    comboBypass.addItem("Disabled");

    labelTempoBl.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("tempobl"));
    add(labelTempoBl);
    labelTempoBl.setBounds(290, 20, 85, 21);
    javax.swing.JLabel unitLabel = new javax.swing.JLabel("[min]");
    unitLabel.setBounds(375, 20, 35, 21);
    add( unitLabel );
    add(textTempoBl);
    // Text fields get 21 px of height on Windows and 30 px elsewhere; the same split is repeated
    // for the other editable and read-only fields.
    if(OsType.isWindows()) textTempoBl.setBounds(410, 20, 105, 21);
    else textTempoBl.setBounds(410, 20, 105, 30);
    // Keeps the bl time within 0-99, deferred for the same reason as the delay field; text that
    // does not parse is reset to "0" through a second invokeLater.
    textTempoBl.getDocument().addDocumentListener(new DocumentListener() {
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

    add(checkEnableAutLeft);
    checkEnableAutLeft.setBounds(20, 60, 165, 21);

    // Ticking the box shows the time field preset to 300 seconds, and unticking hides and empties
    // it, which send then treats as 65535.
    checkEnableAutLeft.addItemListener(new java.awt.event.ItemListener() {

        public void itemStateChanged(ItemEvent e) {
            textTempoAut.setVisible(e.getStateChange() == java.awt.event.ItemEvent.SELECTED);
            textTempoAut.setText((e.getStateChange() == java.awt.event.ItemEvent.SELECTED)?"300":"");
        }
    });
    unitLabel = new javax.swing.JLabel("[sec]");
    unitLabel.setBounds(185, 60, 35, 21);
    add( unitLabel );
    add(textTempoAut);
    if(OsType.isWindows()) textTempoAut.setBounds(220, 60, 50, 21);
    else textTempoAut.setBounds(220, 60, 50, 30);
    // Only caps the value at 65535; send reads this text with its own fallback of 300.
    textTempoAut.getDocument().addDocumentListener(new DocumentListener() {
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
                        if (i > 65535) {
                            textTempoAut.setText("65535");
                        }
                    } catch (NumberFormatException ex) {
                        // empty while the field is hidden; nothing to clamp
                    }
                }
            });
        }
    });

    labelMinBypass.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("Minimumbypassthreshold"));
    add(labelMinBypass);
    labelMinBypass.setBounds(20, 170, 170, 21);

    labelMaxBypass.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("maxbypthres"));
    add(labelMaxBypass);
    labelMaxBypass.setBounds(20, 200, 170, 21);

    // A default JScrollBar has an extent of 10, and its value can reach at most maximum minus
    // extent, so this bar covers 180-200.
    scrollMaxBypass.setOrientation(javax.swing.JScrollBar.HORIZONTAL);
    scrollMaxBypass.setMaximum(210);
    scrollMaxBypass.setMinimum(180);
    add(scrollMaxBypass);
    scrollMaxBypass.setBounds(290, 170, 175, 20);
    scrollMaxBypass.addAdjustmentListener(new java.awt.event.AdjustmentListener() {

        public void adjustmentValueChanged(java.awt.event.AdjustmentEvent e) {
            textMaxBypass.setText(e.getValue() + "");
        }
    });

    textMaxBypass.setText(scrollMaxBypass.getValue() + "");
    // Read-only mirror of the scrollbar, updated by the adjustment listener above.
    textMaxBypass.setEditable(false);
    add(textMaxBypass);
    if(OsType.isWindows()) textMaxBypass.setBounds(220, 170, 50, 21);
    else textMaxBypass.setBounds(220, 170, 50, 30);

    // With the same extent of 10, this bar covers 250-264.
    scrollMinBypass.setOrientation(javax.swing.JScrollBar.HORIZONTAL);
    scrollMinBypass.setMaximum(274);
    scrollMinBypass.setMinimum(250);
    add(scrollMinBypass);
    scrollMinBypass.setBounds(290, 200, 175, 20);
    scrollMinBypass.addAdjustmentListener(new java.awt.event.AdjustmentListener() {

        public void adjustmentValueChanged(java.awt.event.AdjustmentEvent e) {
            textMinBypass.setText(e.getValue() + "");
        }
    });

    textMinBypass.setText(scrollMinBypass.getValue() + "");
    textMinBypass.setEditable(false);
    add(textMinBypass);
    if(OsType.isWindows()) textMinBypass.setBounds(220, 200, 50, 21);
    else textMinBypass.setBounds(220, 200, 50, 30);
    
    javax.swing.JLabel volt = new javax.swing.JLabel ("[V]");
    volt.setBounds(200, 170, 20, 20);
    add(volt);
    volt = new javax.swing.JLabel ("[V]");
    volt.setBounds(200, 200, 20, 20);
    add(volt);
    // Fixed 530x380 bounds that match the border rectangles painted by the layer.
    setBounds(0, 30, 530, 380);
    }

    @Override
    public String getToolName() {
        return "Configuration";
    }

    @Override
    public String getToolDescription() {
        return "UPS function and bypass configuration";
    }

    @Override
    public ImageIcon getIconSmall() {
        // Creates a new ImageIcon on every call, loading the image relative to the DalmeRelApp
        // class.
        return new javax.swing.ImageIcon(DalmeRelApp.class.getResource("resources/wrench.png"));
    }

    @Override
    public ImageIcon getIconBig() {
        return new javax.swing.ImageIcon(DalmeRelApp.class.getResource("resources/wrenchx.png"));
    }

    /**
     * The default button comes first, then send.
     */
    public JButton[] getButtons() {
        return new JButton[]{defaultButton, send};
    }
}
