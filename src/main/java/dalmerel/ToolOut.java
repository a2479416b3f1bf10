/*
 * Shows and edits a UPS's nominal output voltage (a free text field) and output frequency (a 50 Hz
 * / 60 Hz / Auto combo). load and save copy the two values to and from a Data object, refresh
 * fills them from a VirtualVUps, and stampa prints them with their labels. On Send, send clamps
 * the voltage, queues it as write 7 and returns a 2-bit frequency code. The button handler merges
 * that code into bits 4-5 of the cached CONFIG1 and queues it as write 28, paired with CONFIG2.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.util.OsType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.jxlayer.JXLayer;

public class ToolOut extends JPanel implements ToolInterface {

    /**
     * Only clampVoltage reads this, to choose between its two voltage ranges; the no-argument
     * constructor leaves it null.
     */
    VirtualVUps virtualUps;
    private JLabel outvoltLabel;
    private JLabel outfreqLabel;
    private JTextField voltageField;
    private JComboBox frequencyCombo;
    /**
     * Public and non-final so ToolOutLite can assign its own button here; getButtons returns
     * whatever this holds.
     */
    public JButton send;

    /**
     * Builds no widgets and leaves every field null; ToolOutLite calls it implicitly and creates
     * its own components.
     */
    public ToolOut() {
    }

    public ToolOut(VirtualVUps vu, boolean isModem, boolean mini) {
        virtualUps = vu;
        initComponents();
        if (isModem) {
            // The null layout adds every widget, including send, straight to this panel, so
            // disabling the direct children greys out the whole tool.
            Component[] components = this.getComponents();
            for (int i = 0; i < components.length; i++) {
                components[i].setEnabled(false);
            }
        }

    }

    public void save(Data data) {
        // outvolt stores volts, not an index; text that is not an integer makes parseInt throw
        // NumberFormatException to the caller.
        data.outvolt = Integer.parseInt(voltageField.getText());
        data.outfreq = frequencyCombo.getSelectedIndex();
    }

    public void load(Data data) {
        voltageField.setText(data.outvolt + "");
        // JComboBox throws IllegalArgumentException if outfreq is outside 0..2.
        frequencyCombo.setSelectedIndex(data.outfreq);
    }

    public void stampa(PrintWriter out) {
        out.println();
        out.println(outvoltLabel.getText() + " : " + voltageField.getText());
        out.println(outfreqLabel.getText() + " : " + frequencyCombo.getSelectedItem());

    }

    public int send(GPSER gpser) throws Exception {
        // Clamping first ensures write 7 gets a value from the allowed range, and the field shows
        // what was actually sent.
        clampVoltage();
        int voltage = Integer.parseInt(voltageField.getText());
        gpser.asyncExecute(gpser.writeNum(7, voltage));
        // The codes are 50 Hz (index 0) to (0+2)%4 = 2, 60 Hz (1) to 3, and Auto (2) to 4%4 = 0,
        // matching what refresh decodes.
        return (frequencyCombo.getSelectedIndex() + 2) % 4;
    }

    public void refresh(VirtualVUps rvu) {
        voltageField.setText(rvu.NOMINALOUTVOLT + "");
        // bits 4-5 of CONFIG1 hold the output frequency setting
        switch ((rvu.CONFIG1 & 0x30) >> 4) {
            // This inverts send's code: 3 is 60 Hz, 2 is 50 Hz, and 0 or 1 both show Auto.
            case 3:
                frequencyCombo.setSelectedIndex(1);
                break;
            case 2:
                frequencyCombo.setSelectedIndex(0);
                break;
            default:
                frequencyCombo.setSelectedIndex(2);
                break;
        }
    }

    /**
     * With TT2 output, 150 becomes 200, 208 stays, 215 becomes 220, 250 becomes 240, and 220..240
     * are kept. Otherwise anything below 220 becomes 220 and above 240 becomes 240.
     */
    private void clampVoltage() throws NumberFormatException {
        try {
            if (ConfChooser.hasOutputTT2(virtualUps.UPSSWVERSION)) {
                if (Integer.parseInt(voltageField.getText()) < 208) {
                    voltageField.setText("200");
                } else if (Integer.parseInt(voltageField.getText()) == 208) {
                    voltageField.setText("208");
                } else if (Integer.parseInt(voltageField.getText()) < 220) {
                    voltageField.setText("220");
                } else if (Integer.parseInt(voltageField.getText()) > 240) {
                    voltageField.setText("240");
                }
            } else {
                if (Integer.parseInt(voltageField.getText()) < 220) {
                    voltageField.setText("220");
                }
                if (Integer.parseInt(voltageField.getText()) > 240) {
                    voltageField.setText("240");
                }
            }
        } catch (Exception e) {
            // Any exception in the checks, such as non-numeric text, resets the field to 230
            // instead of propagating.
            voltageField.setText("230");
        }
    }

    private void initComponents() {


        outvoltLabel = new javax.swing.JLabel();
        outfreqLabel = new javax.swing.JLabel();
        voltageField = new javax.swing.JTextField();
        frequencyCombo = new javax.swing.JComboBox<>();
        send = new JButton("Send");
        frequencyCombo.addItem("50 Hz");
        frequencyCombo.addItem("60 Hz");
        frequencyCombo.addItem("Auto");

        // With no layout manager, each widget is placed only by the setBounds calls below.
        setLayout(null);

        voltageField.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
                //nothing to do
            }

            @Override
            public void focusLost(FocusEvent e) {

                try {
                    // Clamping on focus loss keeps the field in range before save or Send reads
                    // it.
                    ToolOut.this.clampVoltage();
                }
                catch(Exception ex){
                    voltageField.setText("230");
                }
            }
        });

        outvoltLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("Outvolt"));
        add(outvoltLabel);
        outvoltLabel.setBounds(10, 40, 130, 20);

        outfreqLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("outfreq"));
        add(outfreqLabel);
        outfreqLabel.setBounds(10, 80, 130, 21);
        add(voltageField);

        // The field is taller off Windows (30 instead of 21 pixels).
        if (OsType.isWindows()) {
            voltageField.setBounds(140, 40, 70, 21);
        } else {
            voltageField.setBounds(140, 40, 70, 30);
        }

        add(frequencyCombo);
        frequencyCombo.setBounds(140, 80, 70, 21);

        send.setBounds(85, 120, 70, 20);
        add(send);
        send.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        try {
                            // Gets the driver's protocol as GPSER and runs send, which queues the
                            // voltage write and returns the frequency code.
                            GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
                            int frequencyCode = ToolOut.this.send(gpser);
                            byte config1 = DalmeRelInterface.driver.getGPSERVU().CONFIG1;
                            // Masking with 0xcf clears bits 4-5 before the OR. For example,
                            // CONFIG1 0x25 with 60 Hz (code 3) becomes 0x05 | 0x30 = 0x35.
                            config1 &= 0xcf;
                            config1 |= frequencyCode << 4;
                            gpser.asyncExecute(gpser.writeNum(28, DalmeRelApp.word(DalmeRelInterface.driver.getGPSERVU().CONFIG2, config1)));
                            // Updating the cached CONFIG1 makes the next Send start from the value
                            // just written.
                            DalmeRelInterface.driver.getGPSERVU().CONFIG1 = config1;
                            // Set to 2, the number of writes this handler has queued.
                            DalmeRelApp.getApplication().taskSize = 2;
                            DalmeRelView.phantom.doClick();
                        } catch (Exception ex) {
                            // Failures are only printed; the user gets no dialog here.
                            ex.printStackTrace();
                        }
                    }
                });


    }

    @Override
    public String getToolName() {
        return "Output";
    }

    @Override
    public String getToolDescription() {
        return "UPS basic configuration";
    }

    @Override
    public ImageIcon getIconSmall() {
        return new ImageIcon(
                DalmeRelApp.class.getResource("resources/gear.png"));
    }

    @Override
    public ImageIcon getIconBig() {
        return new ImageIcon(
                DalmeRelApp.class.getResource("resources/gearx.png"));
    }

    @Override
    public void defaultConfiguration() {
    }

    @Override
    public JButton[] getButtons() {
        return new JButton[]{send};
    }

    @Override
    public JXLayer getJXLayer() {
        return null;
    }
}
