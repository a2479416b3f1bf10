/*
 * Builds and drives a settings panel for autorestart, auto power-off, battery test, blackout wait
 * time and two bypass voltage thresholds. Its initComponents does not call the superclass version;
 * it creates every widget used here itself, inherited fields included, on a null layout with
 * Default and Send buttons. load and save copy values to and from a Data object, refresh copies
 * them from a VirtualVUps, and send writes registers 6, 8, 10 and 11 through GPSER. The Send
 * button reads CONFIG1 and CONFIG4 from the driver's VU and calls send. Only when send succeeds
 * does it set a task size and click DalmeRelView.phantom.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.util.OsType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ToolConfOC1 extends ToolConf {

    /**
     * Classe che implementa l'interfaccia grafica del riquadro
     * della configurazione g
     */
    public ToolConfOC1(boolean modem, boolean mini, DalmeRelInterface tools)
    {
        // initComponents must run first, because every other method reads the widgets it creates.
        toolsInterface = tools;
        initComponents();

        // With modem set, every direct child is disabled, the Default and Send buttons included.
        if (modem) {
            Component[] c = getComponents();
            for (int i = 0; i < c.length; i++) {
                c[i].setEnabled(false);
            }

        }






    }

    /**
     * Metodo che carica le configurazioni in ingresso del vUPS
     */
    @Override
    public void load(Data data)
    {
        // Unlike refresh, the bypass text fields take the Data values directly. An out-of-range
        // value therefore appears in the field while its bar holds the clamped value.
        checkAutoRestart.setSelected(data.autorestart);
        checkAutoPowerOff.setSelected(data.autopoweroff);
        checkAutoBatteryTest.setSelected(data.autobatterytest);
        textTempoBl.setText(data.tempobl + "");
        textTempoAut.setText(data.tempoaut + "");
        checkEnableAutLeft.setSelected(data.enableautleft);

        // tensione bypass sup
        scrollMaxBypass.setValue(data.maxbyp);
        // minBypassField mirrors scrollMaxBypass and maxBypassField mirrors scrollMinBypass, the
        // same pairing the adjustment listeners use.
        minBypassField.setText(data.maxbyp + "");
        // tensione ypass inf.
        scrollMinBypass.setValue(data.minbyp);
        maxBypassField.setText(data.minbyp + "");
    }

    /**
     * Metodo che salva le configurazioni in ingresso del vUPS
     */
    @Override
    public void save(Data data)
    {
        data.autorestart = checkAutoRestart.isSelected();
        data.autopoweroff = checkAutoPowerOff.isSelected();
        data.autobatterytest = checkAutoBatteryTest.isSelected();
        // alicantro receives the combo index, which is -1 while nothing is selected.
        data.alicantro = comboBypass.getSelectedIndex();
        try
        {
            data.tempobl = Integer.parseInt(textTempoBl.getText());
        }
        catch (Exception e)
        {
            // Empty or non-numeric text stores 0. textTempoAut is blank after the defaults, so it
            // saves as 0.
            data.tempobl = 0;
        }
        try
        {
            data.tempoaut = Integer.parseInt(textTempoAut.getText());
        }
        catch (Exception e)
        {
            data.tempoaut = 0;
        }
        data.enableautleft = checkEnableAutLeft.isSelected();

        // tensione bypass sup
        data.maxbyp = scrollMaxBypass.getValue();
        // tensione ypass inf.
        data.minbyp = scrollMinBypass.getValue();
    }

    /**
     * Metodo che stampa le impostazioni nella finestra di configurazione delle 
     * seguenti impostazioni: Autorestart, Autopoweroff, Wait time bl,
     * Soglia Bypass sup, Soglia bypass inf
     */
    @Override
    public void stampa(PrintWriter out)
    {
        // Starts with a blank line and does not call super.stampa.
        out.println();
        out.println(checkAutoRestart.getLabel() + " : " + checkAutoRestart.isSelected());
        out.println(checkAutoPowerOff.getLabel() + " : " + checkAutoPowerOff.isSelected());
        out.println(tempoBlLabel.getText() + " : " + textTempoBl.getText());
        // The auto-left entry prints textTempoAut's text under checkEnableAutLeft's label.
        out.println(checkEnableAutLeft.getLabel() + " : " + textTempoAut.getText());

        // Each label is paired with the bar its text field mirrors.
        out.println(minBypassLabel.getText() + " : " + scrollMaxBypass.getValue());
        out.println(maxBypassLabel.getText() + " : " + scrollMinBypass.getValue());
    }

    /**
     * Metodo che invia al vUPS le configurazioni del riquadro della performace 
     * (interfaccia grafica)
     */
    @Override
    public void send(GPSER gpser, int cf, int cm) throws Exception
    {
        // Starts from the config bytes held in the app's vu, so bits this panel does not handle
        // are written back unchanged.
        byte c1 = toolsInterface.vu.CONFIG1;
        byte c2 = toolsInterface.vu.CONFIG2;
        byte c3 = toolsInterface.vu.CONFIG3;

        // Keeps bits 0 to 5 and rebuilds bits 6 and 7 from the two check boxes. For example,
        // CONFIG1 0xE5 with autorestart on and power-off off gives 0x25 | 0x40 = 0x65. textTempoBl
        // is parsed with no fallback, so non-numeric text throws out of send before the first
        // register write.
        c1 = (byte) (c1 & 0x3F);
        if (checkAutoRestart.isSelected())
        {
            c1 |= 0x40;
        }
        if (checkAutoPowerOff.isSelected())
        {
            c1 |= 0x80;
        }
        // indirizzo wait time black-out
        gpser.asyncExecute(gpser.writeNum(6, DalmeRelApp.word(c3, Integer.parseInt(textTempoBl.getText()))));
        // Indirizzo configurazione unità di controllo
        gpser.asyncExecute(gpser.writeNum(8, DalmeRelApp.word(c2, c1)));
        // tensione max bypass
        gpser.asyncExecute(gpser.writeNum(10, scrollMaxBypass.getValue()));
        // tensione min bypass
        gpser.asyncExecute(gpser.writeNum(11, scrollMinBypass.getValue()));
    }
    /**
     * Metodo che setta alle configurazioni eereprom modificabili da utenti finali
     * del vUPS i valori di default 
     */
    @Override
    void defaultConfiguration1()
    {
        // Resets only the two user-editable switches. defaultConfiguration2 handles the rest.
        checkAutoRestart.setSelected(true);
        checkAutoPowerOff.setSelected(false);
    }

    /**
     * Metodo che setta alle configurazioni eereprom modificabili da utenti finali
     * del vUPS i valori di default
     */
    @Override
    void defaultConfiguration2()
    {
        // Sets the remaining defaults. Together with defaultConfiguration1 this matches
        // defaultConfiguration, which leaves the bypass combo untouched.
        checkAutoBatteryTest.setSelected(true);
        // This panel's bypass combo holds no entries: nothing selected.
        comboBypass.setSelectedIndex(-1);
        textTempoBl.setText("3");
        checkEnableAutLeft.setSelected(false);
        // The auto-left time field is disabled and cleared, so save then stores 0 for it.
        textTempoAut.setEnabled(false);
        textTempoAut.setText("");

        // bypass minimo
        scrollMaxBypass.setValue(180);

        // bypass massimo
        scrollMinBypass.setValue(264);

        // Set explicitly because the adjustment listener fires only when a bar value actually
        // changes.
        minBypassField.setText("180");
        maxBypassField.setText("264");
    }

    /**
     * Metodo che setta alle configurazioni fisse del vUPS le impostazioni di deffault 
     */
    @Override
    public void defaultConfiguration()
    {
        // The Default button calls this. It applies the same values as the two partial defaults
        // combined, but leaves the bypass combo selection as it is.
        checkAutoRestart.setSelected(true);
        checkAutoPowerOff.setSelected(false);
        checkAutoBatteryTest.setSelected(true);
        textTempoBl.setText("3");
        checkEnableAutLeft.setSelected(false);
        textTempoAut.setEnabled(false);
        textTempoAut.setText("");

        // bypass minimo
        scrollMaxBypass.setValue(180);

        // bypass massimo
        scrollMinBypass.setValue(264);

        minBypassField.setText("180");
        maxBypassField.setText("264");
    }

    /**
     * Metodo che riscrive le impostazioni del riquadro della configuraione in 
     * base al vUPS
     */
    @Override
    public void refresh(VirtualVUps virtualUps)
    {
        // Takes only autorestart, auto power-off, blackout time and the bypass thresholds from the
        // device. The battery-test and auto-left widgets keep their current state.
        checkAutoRestart.setSelected(virtualUps.CONFIGAUTOREST);
        checkAutoPowerOff.setSelected(virtualUps.CONFIGAUTOPWROF);
        textTempoBl.setText(virtualUps.TEMPOBL + "");

        // bypass minimo
        scrollMaxBypass.setValue(virtualUps.SOGLIAMINBYPASS);

        // bypass massimo
        scrollMinBypass.setValue(virtualUps.SOGLIAMAXBYPASS);

        // Reads back from the bars, so a threshold outside a bar's reachable range shows clamped:
        // SOGLIAMAXBYPASS 270 shows as 264.
        minBypassField.setText(scrollMaxBypass.getValue() + "");
        maxBypassField.setText(scrollMinBypass.getValue() + "");


    }
    private JLabel tempoBlLabel;
    private JLabel minBypassLabel;
    private JLabel maxBypassLabel;
    /**
     * Read-only displays that mirror the two bypass bars.
     */
    private JTextField minBypassField;
    private JTextField maxBypassField;

    /**
     * Metodo che disegna l'interfaccia grafica del riquadro 
     * della configurazione g
     */
    @Override
    void initComponents()
    {
        // Creates the inherited widgets here rather than through a superclass initComponents, so
        // they exist before any load, refresh or send.
        checkLinkFreq = new JCheckBox("Enable link freq.");
        labelFreqTolerance = new JLabel("Freq. tolerance");
        checkAutoBatteryTest = new JCheckBox();
        checkAutoRestart = new JCheckBox();
        checkAutoPowerOff = new JCheckBox();
        comboBypass = new JComboBox<String>();
        tempoBlLabel = new JLabel();
        textTempoBl = new JTextField();
        textTempoAut = new JTextField();
        checkEnableAutLeft = new JCheckBox();
        minBypassLabel = new JLabel();
        maxBypassLabel = new JLabel();
        minBypassField = new JTextField();
        maxBypassField = new JTextField();
        scrollMaxBypass = new JScrollBar();
        scrollMinBypass = new JScrollBar();

        // With a null layout, every component added below needs explicit bounds to be visible.
        setLayout(null);


        // getString throws MissingResourceException for a key absent from the i18n/UPSMechanic
        // bundle, which would abort building the panel.
        defaultButton = new JButton(ResourceBundle.getBundle("i18n/UPSMechanic").getString("default"));
        defaultButton.setBounds(295, 310, 100, 20);
        defaultButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                defaultConfiguration();
            }
        });
        add(defaultButton);

        send = new JButton("Send");
        send.setBounds(100, 310, 100, 20);
        send.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    // The driver's protocol is cast to GPSER. Any exception from the cast or from
                    // send is caught below and shown in an error dialog.
                    GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
                    // cf is bits 4–5 of CONFIG1 shifted down to 0–3, and cm is bits 0–1 of
                    // CONFIG4. For example, CONFIG1 0x25 gives 0x20 >> 4 = 2.
                    send(gpser, (DalmeRelInterface.driver.getGPSERVU().CONFIG1 & 0x30) >> 4, DalmeRelInterface.driver.getGPSERVU().CONFIG4 & 0x03);
                    // Reached only when send returns normally.
                    DalmeRelApp.getApplication().taskSize = 7;
                    DalmeRelView.phantom.doClick();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    javax.swing.JOptionPane.showMessageDialog(ToolConfOC1.this, "Send failed: " + ex, "DalmeRel", javax.swing.JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        add(send);

        checkAutoRestart.setLabel(ResourceBundle.getBundle("i18n/UPSMechanic").getString("autorestart"));
        add(checkAutoRestart);
        checkAutoRestart.setBounds(20, 20, 165, 21);

        checkAutoPowerOff.setLabel(ResourceBundle.getBundle("i18n/UPSMechanic").getString("autopoweroff"));
        add(checkAutoPowerOff);
        checkAutoPowerOff.setBounds(20, 40, 260, 21);

        tempoBlLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("tempobl"));
        add(tempoBlLabel);
        tempoBlLabel.setBounds(290, 20, 85, 21);

        // Unit label for the blackout wait field to its right.
        JLabel mis = new JLabel("[min]");
        mis.setBounds(375, 20, 35, 21);
        add(mis);

        add(textTempoBl);

        if (OsType.isWindows()) {
            textTempoBl.setBounds(410, 20, 65, 21);
        } else {
            textTempoBl.setBounds(410, 20, 65, 30);
        }



            // Each correction is deferred with invokeLater, because a Swing document may not be
            // modified from inside its own listener callback.
            textTempoBl.getDocument().addDocumentListener(new DocumentListener()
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
                                // Holds the value to 0–99 and turns non-numeric text into 0. With
                                // NOMINALBATTCAP above 120 a value below capacity / 10 is raised to
                                // it once: capacity 200 and a typed 5 give 20.
                                int i = Integer.parseInt(textTempoBl.getText());
                                if (i > 99)
                                {
                                    textTempoBl.setText("" + 99);
                                }
                                if (i < 0)
                                {
                                    textTempoBl.setText("" + 0);
                                }
                                // The battery capacity is read from the virtual UPS on every edit,
                                // not cached.
                                int ah = toolsInterface.getVirtualUPS().NOMINALBATTCAP;
                                if (ah > 120 && i < ah / 10)
                                {
                                    textTempoBl.setText("" + ah / 10);
                                }
                            }
                            catch (NumberFormatException ex)
                            {
                                textTempoBl.setText("" + 0);
                            }
                        }
                    });

                }
            });

        // minimum bypass
        
        minBypassLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("Minimumbypassthreshold"));
        add(minBypassLabel);
        minBypassLabel.setBounds(20, 170, 170, 21);
        // maximum bypass
        maxBypassLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("maxbypthres"));
        add(maxBypassLabel);
        maxBypassLabel.setBounds(20, 200, 170, 21);

        // With the default extent of 10, the reachable values are 180 to 200, and the default 180
        // is the lowest.
        scrollMaxBypass.setOrientation(JScrollBar.HORIZONTAL);
        scrollMaxBypass.setMaximum(210);
        scrollMaxBypass.setMinimum(180);
        add(scrollMaxBypass);
        scrollMaxBypass.setBounds(290, 170, 175, 20);


        scrollMaxBypass.addAdjustmentListener(new AdjustmentListener() {

            public void adjustmentValueChanged(AdjustmentEvent e) {
                minBypassField.setText(e.getValue() + "");
            }
        });
        // Seeds the field with the bar's starting value, which is 180 after setMinimum.
        minBypassField.setText(scrollMaxBypass.getValue() + "");
        minBypassField.setEditable(false);
        add(minBypassField);


        if (OsType.isWindows()) {
            minBypassField.setBounds(220, 170, 50, 21);
        } else {
            minBypassField.setBounds(220, 170, 50, 30);
        }

        // With the default extent of 10, the reachable values are 250 to 264, and the default 264
        // is the highest.
        scrollMinBypass.setOrientation(JScrollBar.HORIZONTAL);
        scrollMinBypass.setMaximum(274);
        scrollMinBypass.setMinimum(250);
        add(scrollMinBypass);
        scrollMinBypass.setBounds(290, 200, 175, 20);

        scrollMinBypass.addAdjustmentListener(new AdjustmentListener() {

            public void adjustmentValueChanged(AdjustmentEvent e) {
                maxBypassField.setText(e.getValue() + "");
            }
        });

        // Seeds the field with the bar's starting value, 250.
        maxBypassField.setText(scrollMinBypass.getValue() + "");
        maxBypassField.setEditable(false);
        add(maxBypassField);
        if (OsType.isWindows()) {
            maxBypassField.setBounds(220, 200, 50, 21);
        } else {
            maxBypassField.setBounds(220, 200, 50, 30);
        }

                JLabel volt = new JLabel("[V]"); // volt scroll min
                volt.setBounds(200, 170, 20, 20);
                add(volt);
                volt = new JLabel("[V]"); // volt scroll max
                volt.setBounds(200, 200, 20, 20);
                add(volt);



        // The panel is 495 by 380, placed 30 pixels down in its parent.
        setBounds(0, 30, 495, 380);
    }

    /**
     * Exposes the blackout wait field. Text set through it still goes through the document
     * listener's clamping.
     */
    public JTextField getBL()
    {
        return textTempoBl;
    }
}
