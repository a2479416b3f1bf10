/*
 * Edits only the nominal output voltage and frequency of a UPS, as a ToolOut, in a panel with a
 * null layout and fixed bounds. refresh fills the field and combo from a VirtualVUps, and save and
 * load copy them to and from Data. The Send button's listener calls send, which clamps the voltage
 * and queues its write to register 7. send returns a frequency code that the listener merges into
 * bits 4 and 5 of CONFIG1 before it writes register 28.
 */
package dalmerel.TT2;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.util.OsType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import dalmerel.ConfChooser;
import dalmerel.Data;
import dalmerel.ToolOut;
import dalmerel.DalmeRelApp;
import dalmerel.DalmeRelInterface;
import dalmerel.DalmeRelView;

public class ToolOutTT2 extends ToolOut {

    VirtualVUps vups;

    /**
     * Builds no components and leaves vups null, so only the three-argument constructor gives a
     * usable panel.
     */
    public ToolOutTT2() {
    }

    public ToolOutTT2(VirtualVUps vu, boolean isModem, boolean mini) {
        vups = vu;
        initComponents();

        // With a null layout every control, the Send button included, is a direct child of the
        // panel, so this one loop disables all of them.
        if (isModem) {
            Component[] c = getComponents();
            for (int i = 0; i < c.length; i++) {
                c[i].setEnabled(false);
            }

        }
    }

    /**
     * parseInt throws NumberFormatException on non-numeric text, and it does so before outfreq is
     * written.
     */
    @Override
    public void save(Data data) {

        data.outvolt = Integer.parseInt(voltField.getText());
        data.outfreq = freqCombo.getSelectedIndex();

    }

    @Override
    public void load(Data data) {

        voltField.setText(data.outvolt + "");
        freqCombo.setSelectedIndex(data.outfreq);

    }

    @Override
    public void stampa(PrintWriter out) {
        out.println();
        out.println(voltLabel.getText() + " : " + voltField.getText());
        out.println(freqLabel.getText() + " : " + freqCombo.getSelectedItem());
    }

    /**
     * Clamps first, so that register 7 receives an accepted value. It returns 2 for index 0 (50
     * Hz) and 3 for index 1 (60 Hz).
     */
    @Override
    public int send(GPSER gpser) throws Exception {

        clampVoltage();
        gpser.asyncExecute(gpser.writeNum(7, Integer.parseInt(voltField.getText())));  // Output volt
        return (freqCombo.getSelectedIndex() + 2) % 4;
    }

    @Override
    public void refresh(VirtualVUps rvu) {
        voltField.setText(rvu.NOMINALOUTVOLT + "");
        // A clear bit 4 in CONFIG1 means 50 Hz. The send codes shifted left by 4 give 0x20, with
        // bit 4 clear, and 0x30, with bit 4 set.
        if ((rvu.CONFIG1 & (0x10)) == 0) {
            freqCombo.setSelectedIndex(0);
        } else {
            freqCombo.setSelectedIndex(1);
        }
    }

    /**
     * Uses the same rules as ToolModeTT2's voltage check. When hasOutputTT2 is true, values below
     * 208 give 200, 209 to 219 give 220, and values above 240 give 240; otherwise values are held
     * to 220 to 240. Example: 250 becomes 240 on either path. Any exception, including one from
     * non-numeric text, sets "230".
     */
    private void clampVoltage() throws NumberFormatException {
        // clamp the nominal output voltage to the values the firmware accepts
        try {
            if (ConfChooser.hasOutputTT2(vups.UPSSWVERSION) ) {
                if (Integer.parseInt(this.voltField.getText()) < 208) {
                    this.voltField.setText( "200" );
                } else if (Integer.parseInt(this.voltField.getText()) == 208) {
                    this.voltField.setText( "208" );
                } else if (Integer.parseInt(this.voltField.getText()) < 220) {
                    this.voltField.setText("220");
                } else if (Integer.parseInt(this.voltField.getText()) > 240) {
                    this.voltField.setText( "240" );
                }
            } else {
                if (Integer.parseInt(this.voltField.getText()) < 220) {
                    this.voltField.setText( "220" );
                }
                if (Integer.parseInt(this.voltField.getText()) > 240) {
                    this.voltField.setText( "240" );
                }
            }
        } catch (Exception e) {
            this.voltField.setText( "230" );
        }
    }

    /** Builds the components of the panel and lays them out. */
    @SuppressWarnings("Convert2Diamond")
    private void initComponents() {
        this.voltLabel = new javax.swing.JLabel();
        this.freqLabel = new javax.swing.JLabel();
        this.voltField = new javax.swing.JTextField();
        this.freqCombo = new javax.swing.JComboBox<String>();
        send = new JButton("Send");
        this.freqCombo.addItem("50 Hz");
        this.freqCombo.addItem("60 Hz");

        setLayout(null);

        voltField.addFocusListener(new java.awt.event.FocusListener() {
            public void focusLost(FocusEvent e) {
                try {
                    clampVoltage();
                } catch (Exception ex) {
                    voltField.setText("230");
                }
            }

            public void focusGained(FocusEvent e) {
            }
        });

        voltLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("Outvolt"));
        add(voltLabel);
        voltLabel.setBounds(10, 40, 130, 20);

        freqLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("outfreq"));
        add(freqLabel);
        freqLabel.setBounds(10, 80, 130, 21);

        add(voltField);
        // Outside Windows the field is 30 pixels tall instead of 21.
        if (OsType.isWindows()) {
            voltField.setBounds(140, 40, 70, 21);
        } else {
            voltField.setBounds(140, 40, 70, 30);
        }

        add(freqCombo);
        freqCombo.setBounds(140, 80, 70, 21);

        send.setBounds(85, 120, 70, 20);
        add(send);
        send.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
                    int cf = send(gpser);
                    byte config1 = DalmeRelInterface.driver.getGPSERVU().CONFIG1;
                    // Clears bits 4 and 5 and ORs in the shifted frequency code. Register 28 then
                    // takes a word built from the cached CONFIG2 and config1, and the cache is
                    // updated only after that write is queued.
                    config1 &= 0xCF;
                    config1 |= (cf << 4);
                    gpser.asyncExecute(gpser.writeNum(28, DalmeRelApp.word(DalmeRelInterface.driver.getGPSERVU().CONFIG2, config1)));
                    DalmeRelInterface.driver.getGPSERVU().CONFIG1 = config1;
                    DalmeRelApp.getApplication().taskSize = 2;
                    DalmeRelView.phantom.doClick();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // ToolOutTT2.this names the panel, because a plain this inside the listener
                    // refers to the anonymous ActionListener.
                    JOptionPane.showMessageDialog(ToolOutTT2.this, "Send failed: " + ex, "DalmeRel", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
    }
    private javax.swing.JComboBox freqCombo;
    private javax.swing.JLabel voltLabel, freqLabel;
    private javax.swing.JTextField voltField;
}
