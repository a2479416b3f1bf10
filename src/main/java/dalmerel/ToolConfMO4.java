/*
 * Extends the shared ToolConf panel with eco-mode voltage thresholds, a bypass frequency
 * tolerance, a maximum-load threshold, an autorestart wait and a battery-test interval. Every
 * overridden method calls its super version first and then handles these extra widgets. Values
 * move three ways: load and save copy them to and from a Data object, refresh copies them from a
 * VirtualVUps, and send writes them to device registers 45 to 49 through GPSER. initComponents
 * must run before any other method, because each one reads the widgets it creates; the constructor
 * calls it first. Document listeners clamp edits to the three numeric text fields and defer each
 * correction with invokeLater.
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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.jxlayer.JXLayer;

public class ToolConfMO4 extends ToolConf 
{

    private JLabel labelMinEco;
    private JLabel labelMaxEco;
    private JTextField textMinEco;
    private JTextField textMaxEco;
    /**
     * Horizontal bars whose values are the eco thresholds in volts. Their paired read-only text
     * fields mirror them through adjustment listeners.
     */
    private JScrollBar scrollMinEco;
    private JScrollBar scrollMaxEco;
    private JLabel labelBypassTol;
    private JComboBox toleranceCombo;
    /**
     * When unchecked, the load threshold holds the sentinel 255 and its text field is hidden.
     */
    private JCheckBox jCheckBoxSogliaCarico;
    private JTextField txtSogliaCarico;
    private JTextField txtAutorestartWait;
    /**
     * Holds an interval in hours. send multiplies it by 60, and refresh divides the device value
     * by 60.
     */
    private JTextField txtBatteryTest;
    

    /**
     * Builds the widgets and wraps the panel in a JXLayer whose UI paints three titled frames.
     * When modem is true, every direct child is disabled.
     */
    public ToolConfMO4(boolean modem, boolean mini, DalmeRelInterface tools)
    {
        toolsInterface = tools;
        initComponents();
        layer = new JXLayer<JComponent>(this);
        layer.setUI(new XPLayerUI() {

            @Override
            public void customize(Graphics2D g2d)
            {
                // The frames stack vertically at y 10, 135 and 245, each 530 wide, the same width
                // initComponents gives the panel.
                paintBorder(g2d, 10, 10, 530, 118, "General");
                paintBorder(g2d, 10, 135, 530, 100, "Bypass mode");
                paintBorder(g2d, 10, 245, 530, 125, "Eco mode");
            }
        });
        if (modem)
        {
            // getComponents returns only the panel's direct children, so this loop disables
            // exactly those.
            Component[] c = getComponents();
            for (int i = 0; i < c.length; i++)
            {
                c[i].setEnabled(false);
            }

        }
    }

    /**
     * Metodo che carica le configurazioni in ingresso del vUPS e di esterni
     */
    @Override
    public void load(Data data)
    {
        // The check boxes read below for field visibility are read in their state after
        // super.load.
        super.load(data);
        ///////////////// soglie eco
        scrollMinEco.setValue(data.mineco);
        // The text comes from data directly. A value outside the bar's range therefore shows in
        // the field while the bar holds the clamped value.
        textMinEco.setText(data.mineco + "");
        scrollMaxEco.setValue(data.maxeco);
        textMaxEco.setText(data.maxeco + "");
        ///////////////// tolleranza aggancio bypass
        toleranceCombo.setSelectedIndex(data.tollAgg);

        // Soglia carico
                
        txtSogliaCarico.setText(data.sogliaCarico + "");
        
        // Autorestart wait
        txtAutorestartWait.setVisible(checkAutoRestart.isSelected());
        // The field is filled even while hidden, so save still finds a value in it.
        txtAutorestartWait.setText(data.waitAutorestart + "");
        
        // Autobattest
        txtBatteryTest.setVisible(checkAutoBatteryTest.isSelected());
        txtBatteryTest.setText(data.autoBattest + "");
    }

    /**
     * Metodo che salva le configurazioni in ingresso del vUPS e di esterni
     */
    @Override
    public void save(Data data)
    {
        super.save(data);
        ///////////////// soglie eco
        data.mineco = scrollMinEco.getValue();
        data.maxeco = scrollMaxEco.getValue();
        ///////////////// tolleranza aggancio bypass
        data.tollAgg = toleranceCombo.getSelectedIndex();

        // Soglia carico
                try {
            // Any parse failure, empty text included, stores 0.
            data.sogliaCarico = Integer.parseInt(txtSogliaCarico.getText());
        } catch (Exception e) {
            data.sogliaCarico = 0;
        }
        
        // Autorestart wait
                try {
            data.waitAutorestart = Integer.parseInt(txtAutorestartWait.getText());
        } catch (Exception e) {
            data.waitAutorestart = 0;
        }
        
        // Autobattest
                try {
            // Stored as typed, in hours; save does not apply the factor of 60 that send uses.
            data.autoBattest = Integer.parseInt(txtBatteryTest.getText());
        } catch (Exception e) {
            data.autoBattest = 0;
        }
    }

    /**
     * Metodo che stampa le impostazioni della finestra di configurazione:
     * soglie eco, tolleranza frequenza, soglia carico, test batteria,
     * attesa autorestart
     */
    @Override
    public void stampa(PrintWriter out)
    {
        super.stampa(out);
        // The eco entries print the bar values, while the last three entries print the raw field
        // text.
        out.println(labelMinEco.getText() + " : " + scrollMinEco.getValue());
        out.println(labelMaxEco.getText() + " : " + scrollMaxEco.getValue());
        out.println(labelFreqTolerance.getText() + " : " + toleranceCombo.getSelectedItem());
        out.println(jCheckBoxSogliaCarico.getLabel() + " : " + txtSogliaCarico.getText());
        out.println(checkAutoBatteryTest.getLabel() + " : " + txtBatteryTest.getText());
        out.println(checkAutoRestart.getLabel() + " : " + txtAutorestartWait.getText());

    }

    /**
     * Metodo che invia al vUPS le configurazioni del riquadro della performace
     * (interfaccia grafica)
     */
    @Override
    public void send(GPSER gpser, int cf, int cm) throws Exception {
        super.send(gpser, cf, cm);
        // Registers 45 and 46 take the thresholds straight from the bars, so the values sent are
        // always inside each bar's reachable range.
        gpser.asyncExecute(gpser.writeNum(45, scrollMinEco.getValue()));
        gpser.asyncExecute(gpser.writeNum(46, scrollMaxEco.getValue()));
        // Invio anche il PLLSPEED
        gpser.asyncExecute(gpser.writeNum(47, DalmeRelApp.word(toolsInterface.vu.PLLSPEED, toleranceCombo.getSelectedIndex())));
        // Also records the sent tolerance index in the app's vu object.
        toolsInterface.vu.TOLLFREQAGGANCIO = toleranceCombo.getSelectedIndex();
        
        // Both values start at 0, but each is overwritten by either the parsed text or a fallback.
        int la = 0, sc = 0;
                
        try
        {
            la = Integer.parseInt(txtAutorestartWait.getText());
        }
        catch (Exception e)
        {
            // An unparsable wait falls back to 5, the same value the defaults write.
            la = 5;
        }
        
        try
        {
            sc = Integer.parseInt(txtSogliaCarico.getText());
        }
        catch (Exception e)
        {
            // 103 is also the top of the range the field's listener allows.
            sc = 103;
        }
        
        // Register 48 carries the load threshold and the autorestart wait, combined by
        // DalmeRelApp.word.
        gpser.asyncExecute(gpser.writeNum(48, DalmeRelApp.word(sc, la)));

    try {
        // sc is reused here because its earlier value has already been sent. The hour count is
        // scaled by 60, so 24 becomes 1440.
        sc = Integer.parseInt(txtBatteryTest.getText()) * 60;
    } catch (Exception e) {
        // The fallback 40 is written to register 49 directly, without the factor of 60.
        sc = 40;
    }

    gpser.asyncExecute(gpser.writeNum(49, sc));
    }

    /**
     * Metodo che setta alle configurazioni fisse del vUPS le impostazioni di
     * default
     */
    @Override
    public void defaultConfiguration()
    {
        // Each text field is set next to its bar because the adjustment listener fires only when
        // the bar value changes.
        super.defaultConfiguration();
        // eco e gba
        scrollMinEco.setValue(200);
        textMinEco.setText("200");
        scrollMaxEco.setValue(253);
        textMaxEco.setText("253");
        // Index 10 selects "5%" in the item order built by initComponents.
        toleranceCombo.setSelectedIndex(10);
        
        txtAutorestartWait.setText("5");
        // If the box was checked, unselecting it fires its item listener, which writes 255. The
        // explicit text and visibility below give the same result when the box was already
        // unchecked.
        jCheckBoxSogliaCarico.setSelected(false);
        txtSogliaCarico.setText("255");
        txtSogliaCarico.setVisible(false);
        
        txtBatteryTest.setText("40");

    }

    /**
     * Adds the default autorestart wait of 5 to the inherited partial defaults.
     */
    @Override
    public void defaultConfiguration1()
    {
        super.defaultConfiguration1();
        txtAutorestartWait.setText("5");
    }

    /**
     * Adds the default battery-test interval of 40 hours to the inherited partial defaults.
     */
    @Override
    public void defaultConfiguration2()
    {
        super.defaultConfiguration2();
        txtBatteryTest.setText("40");
    }

    /**
     * Metodo che riscrive le impostazioni del riquadro della performance in
     * base al vUPS
     */
    @Override
    public void refresh(VirtualVUps virtualUps)
    {
        super.refresh(virtualUps);
        scrollMinEco.setValue(virtualUps.SOGLIAMINECO);
        // The text is read back from the bar after setValue, so an out-of-range device value shows
        // clamped: SOGLIAMINECO 250 shows as 220.
        textMinEco.setText(scrollMinEco.getValue() + "");
        scrollMaxEco.setValue(virtualUps.SOGLIAMAXECO);
        textMaxEco.setText(scrollMaxEco.getValue() + "");
        try
        {
            // setSelectedIndex throws IllegalArgumentException for an index outside 0 to 15, and
            // the catch then selects "0.1%".
            toleranceCombo.setSelectedIndex(virtualUps.TOLLFREQAGGANCIO);
        }
        catch (Exception e)
        {
            toleranceCombo.setSelectedIndex(0);
        }
        // Keeps only the low 8 bits. 255 means no load threshold; any other value is shown in the
        // visible, checked field.
        int sog = virtualUps.SOGLIACARICO & 0xFF;
        // setSelected must come before setText, because a state change fires the item listener,
        // which overwrites the text with 103 or 255.
        jCheckBoxSogliaCarico.setSelected(sog != 255);
        txtSogliaCarico.setVisible(sog != 255);
        txtSogliaCarico.setText(sog + "");
        
        txtAutorestartWait.setVisible(checkAutoRestart.isSelected());
        // The document listener still clamps this text to 0–255 once its deferred check runs.
        txtAutorestartWait.setText(virtualUps.ATTRIACCRITORNORETE +  "");
        
        txtBatteryTest.setVisible(checkAutoBatteryTest.isSelected());
        // Integer division: a device value of 150 shows as 2.
        txtBatteryTest.setText((virtualUps.INTERVTESTBATTERIA / 60) +  "");
        
        // Without frequency linking, the bypass combo is forced to index 3, "Disabled w/o link".
        if (!checkLinkFreq.isSelected())
            comboBypass.setSelectedIndex(3);
    }

    /**
     * Metodo che disegna l'interfaccia grafica del riquadro della configurazione g
     */
    @Override
    void initComponents()
    {
        // super runs first so the inherited widgets used below, such as comboBypass,
        // checkAutoRestart and labelFreqTolerance, already exist.
        super.initComponents();

        // eco min 
        labelMinEco = new JLabel("Minimum eco mode threshold");
        // eco max
        labelMaxEco = new JLabel("Maximum eco mode threshold");

        labelMinEco.setBounds(20, 283, 170, 21);
        labelMaxEco.setBounds(20, 313, 170, 21);

        add(labelMinEco);
        add(labelMaxEco);

        textMinEco = new JTextField();
        textMaxEco = new JTextField();

        // eco min
        scrollMinEco = new JScrollBar();
        scrollMinEco.setOrientation(JScrollBar.HORIZONTAL);
        // With JScrollBar's default extent of 10, the reachable values are 180 to 220. setMinimum
        // also moves the starting value from 0 up to 180.
        scrollMinEco.setMaximum(230);
        scrollMinEco.setMinimum(180);
        add(scrollMinEco);
        scrollMinEco.setBounds(290, 283, 175, 20);
        scrollMinEco.addAdjustmentListener(new AdjustmentListener()
        {

            public void adjustmentValueChanged(AdjustmentEvent e)
            {
                textMinEco.setText(e.getValue() + "");
            }
        });
        textMinEco.setText(scrollMinEco.getValue() + "");
        // Read-only: the value changes only through the bar.
        textMinEco.setEditable(false);
        add(textMinEco);
        if (OsType.isWindows())
        {
            textMinEco.setBounds(220, 283, 50, 21);
        }
        else
        {
            textMinEco.setBounds(220, 283, 50, 30);
        }
        // eco max
        scrollMaxEco = new JScrollBar();
        scrollMaxEco.setOrientation(JScrollBar.HORIZONTAL);
        // With the default extent of 10, the reachable values are 240 to 264, and the default 253
        // lies inside that range.
        scrollMaxEco.setMaximum(274);
        scrollMaxEco.setMinimum(240);
        add(scrollMaxEco);
        scrollMaxEco.setBounds(290, 313, 175, 20);

        scrollMaxEco.addAdjustmentListener(new AdjustmentListener()
        {

            public void adjustmentValueChanged(AdjustmentEvent e)
            {
                textMaxEco.setText(e.getValue() + "");
            }
        });
        // Seeds the field with the bar's starting value, 240.
        textMaxEco.setText(scrollMaxEco.getValue() + "");
        textMaxEco.setEditable(false);
        add(textMaxEco);
        if (OsType.isWindows())
        {
            textMaxEco.setBounds(220, 313, 50, 21);
        }
        else
        {
            textMaxEco.setBounds(220, 313, 50, 30);
        }

        // tolleranza frequenza bypass
        labelBypassTol = new JLabel("Bypass freq. tol.");
        labelBypassTol.setBounds(290, 180, 100, 20);
        // aggancio bypass combo
        labelFreqTolerance.setBounds(290, 60, 85, 20);
        add(labelFreqTolerance);

        // The item order defines the index that is saved as tollAgg, sent in register 47 and
        // stored in TOLLFREQAGGANCIO. Inserting or reordering items therefore changes what each
        // stored index means.
        toleranceCombo = new JComboBox<String>();
        toleranceCombo.addItem("0.1%");
        toleranceCombo.addItem("0.25%");
        toleranceCombo.addItem("0.5%");
        toleranceCombo.addItem("0.75%");
        toleranceCombo.addItem("1%");
        toleranceCombo.addItem("1.5%");
        toleranceCombo.addItem("2%");
        toleranceCombo.addItem("2.5%");
        toleranceCombo.addItem("3%");
        toleranceCombo.addItem("4%");
        toleranceCombo.addItem("5%");
        toleranceCombo.addItem("6%");
        toleranceCombo.addItem("7%");
        toleranceCombo.addItem("8%");
        toleranceCombo.addItem("9%");
        toleranceCombo.addItem("10%");

        toleranceCombo.setBounds(410, 60, 105, 20);
        add(toleranceCombo);

        // The label reads plus-minus percent.
        JLabel unitLabel = new JLabel("[\u00b1%]");
        unitLabel.setBounds(375, 60, 35, 21);
        add(unitLabel);

        unitLabel = new JLabel("[sec]");
        unitLabel.setBounds(185, 20, 35, 21);
        add(unitLabel);

        // Controllo sul soglia carico
        jCheckBoxSogliaCarico = new JCheckBox("Maximum load");
        jCheckBoxSogliaCarico.setBounds(20, 100, 120, 21);
        add(jCheckBoxSogliaCarico);

        unitLabel = new JLabel("[%]");
        unitLabel.setBounds(185, 100, 35, 21);
        add(unitLabel);

        jCheckBoxSogliaCarico.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
    
                // Checking shows the field and fills in 103. Unchecking hides it and writes the
                // 255 sentinel that refresh and the document listener treat as "no threshold".
                txtSogliaCarico.setVisible(jCheckBoxSogliaCarico.isSelected());
                if (jCheckBoxSogliaCarico.isSelected())
                    txtSogliaCarico.setText("103");
                else
                    txtSogliaCarico.setText("255");

            }
        });

        txtSogliaCarico = new JTextField();

        if (OsType.isWindows())
        {
            txtSogliaCarico.setBounds(220, 100, 50, 21);
        }
        else
        {
            txtSogliaCarico.setBounds(220, 100, 50, 30);
        }

        add(txtSogliaCarico);
        
        txtSogliaCarico.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e)
            {
                changedUpdate(e);
            }

            public void changedUpdate(DocumentEvent e)
            {
                // The correction is deferred because a Swing document may not be modified from
                // inside its own listener callback. The corrected text raises new events, but it
                // then passes the checks, so the chain stops.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            int i = Integer.parseInt(txtSogliaCarico.getText());
                            // 255 is left alone, as the disabled sentinel, even though it exceeds
                            // 103.
                            if (i == 255)
                                return;
                            if (i < 0)
                            {
                                txtSogliaCarico.setText("0");
                            }
                            if (i > 103)
                            {
                                txtSogliaCarico.setText("103");
                            }
                        }
                        catch (NumberFormatException ex)
                        {
                            // Empty text also lands here, so clearing the field turns it into 0 at
                            // once.
                            txtSogliaCarico.setText("0");
                        }
                    }
                });
            }
        });

        txtAutorestartWait = new JTextField();
        if (OsType.isWindows())
        {
            txtAutorestartWait.setBounds(220, 19, 50, 21);
        }
        else
        {
            txtAutorestartWait.setBounds(220, 19, 50, 30);
        }

        add(txtAutorestartWait);
        txtAutorestartWait.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e)
            {
                changedUpdate(e);
            }

            public void changedUpdate(DocumentEvent e)
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            int i = Integer.parseInt(txtAutorestartWait.getText());
                            if (i < 0)
                                txtAutorestartWait.setText("0");
                            // Range 0 to 255, so a typed 300 becomes 255.
                            if (i > 255)
                                txtAutorestartWait.setText("255");
                        }
                        catch (NumberFormatException ex)
                        {
                            txtAutorestartWait.setText("0");
                        }
                    }
                });
            }
        });

        checkAutoRestart.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // The wait field is shown only while autorestart is checked.
                txtAutorestartWait.setVisible(e.getStateChange() == ItemEvent.SELECTED);
            }
        });

        // Battery test
        unitLabel = new JLabel("[h]");
        unitLabel.setBounds(185, 80, 35, 21);
        add(unitLabel);

        txtBatteryTest = new JTextField();
        if (OsType.isWindows()) {
            txtBatteryTest.setBounds(220, 80, 50, 21);
        } else {
            txtBatteryTest.setBounds(220, 80, 50, 30);
        }
        add(txtBatteryTest);

        txtBatteryTest.getDocument().addDocumentListener(new DocumentListener() {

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
                            int i = Integer.parseInt(txtBatteryTest.getText());
                            if (i < 0) {
                                txtBatteryTest.setText("0");
                            }
                            // The interval is clamped to 0–1000 hours.
                            if (i > 1000) {
                                txtBatteryTest.setText("1000");
                            }
                        } catch (NumberFormatException ex) {
                            txtBatteryTest.setText("0");
                        }
                    }
                });
            }
        });
        checkAutoBatteryTest.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                txtBatteryTest.setVisible(e.getStateChange() == ItemEvent.SELECTED);
            }
        });

        // voci della modalità bypass
        comboBypass.removeAllItems();
        // Indexes 0 to 4 are the values that buildConfig4 encodes into config bits.
        comboBypass.addItem("Enabled high sens.");
        comboBypass.addItem("Enabled low sens.");
        comboBypass.addItem("Disabled w/ link");
        comboBypass.addItem("Disabled w/o link");
        comboBypass.addItem("Active in stand-by");

        // Moves the first two children, in add order, to y 360.
        this.getComponent(0).setBounds(295, 360, 100, 20);
        this.getComponent(1).setBounds(100, 360, 100, 20);

        JLabel volt = new JLabel("[V]"); // volt scroll min
        volt.setBounds(200, 283, 20, 20);
        add(volt);
        volt = new JLabel("[V]"); // volt scroll max
        volt.setBounds(200, 313, 20, 20);
        add(volt);

        // The panel is 530 by 430, placed 30 pixels down in its parent.
        setBounds(0, 30, 530, 430);
    }

    /**
     * Clears bits 2 to 5 of config4 and encodes the bypass combo index there; bits 0, 1, 6 and 7
     * pass through unchanged. Index 1 sets 0x04, 2 sets 0x08, 3 sets 0x18 and 4 sets 0x20. Any
     * other index, including 0 and -1, leaves those bits clear. For example, 0xFF with index 3
     * gives 0xFF & 0xC3 = 0xC3, then 0xC3 | 0x18 = 0xDB.
     */
    static byte buildConfig4(byte config4) {
        config4 &= 0xc3;
        if (comboBypass.getSelectedIndex() == 1) {
            config4 |= 0x04;
        }
        if (comboBypass.getSelectedIndex() == 2) {
            config4 |= 0x08;
        }
        if (comboBypass.getSelectedIndex() == 3) {
            config4 |= 0x18;
        }
        if (comboBypass.getSelectedIndex() == 4) {
            config4 |= 0x20;
        }
        return config4;
    }
}
