/*
 * Offers output voltage and frequency as two fixed choice lists (220/230/240 V and 50 Hz / 60 Hz /
 * Auto). It reuses ToolOut only for its interface methods and the inherited send button field,
 * building all of its own widgets. refresh selects the reported values and caches CONFIG4 and
 * MEMDIN. send writes the voltage paired with the cached CONFIG4 as write 7, and the frequency
 * (50, 60 or 170) paired with the cached MEMDIN as write 9. This means refresh must run before
 * send, or both bytes are still zero.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.util.OsType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ToolOutLite extends ToolOut {

    /**
     * These private fields hide ToolOut's same-named ones, so inherited code would see ToolOut's
     * fields, which stay null here.
     */
    private JLabel outvoltLabel;
    private JLabel outfreqLabel;
    private JComboBox voltageCombo;
    private JComboBox frequencyCombo;
    /**
     * Hold the values from the last refresh; send writes them back unchanged alongside the new
     * voltage and frequency.
     */
    private byte config4;
    private byte memdin;

    /**
     * The implicit super() is ToolOut's no-argument constructor, so the parent's virtualUps and
     * widgets are never set.
     */
    public ToolOutLite(boolean isModem, boolean mini) {

        initComponents();
        if (isModem) {
            Component[] components = this.getComponents();
            for (int i = 0; i < components.length; i++) {
                components[i].setEnabled(false);
            }
        }
        // Fixes this panel's position and size within its container.
        setBounds(0, 30, 240, 180);
    }

    @Override
    public void save(Data data) {
        // Unlike ToolOut, outvolt holds a combo index (0..2), not volts, so load expects the same.
        data.outvolt = voltageCombo.getSelectedIndex();
        data.outfreq = frequencyCombo.getSelectedIndex();

    }

    @Override
    public void load(Data data) {
        voltageCombo.setSelectedIndex(data.outvolt);
        frequencyCombo.setSelectedIndex(data.outfreq);
    }

    @Override
    public void stampa(PrintWriter out) {
        out.println();
        out.println(outvoltLabel.getText() + " : " + voltageCombo.getSelectedItem());
        out.println(outfreqLabel.getText() + " : " + frequencyCombo.getSelectedItem());
    }

    @Override
    public int send(GPSER gpser) throws Exception {
        // Combo items are only "220", "230" and "240", so parseInt always succeeds. The frequency
        // index becomes 50, 60 or 170.
        int voltage = Integer.parseInt((String) voltageCombo.getSelectedItem()),
                frequency = frequencyCombo.getSelectedIndex();
        // 170 stands for automatic frequency selection
        if (frequency == 0) {
            frequency = 50;
        } else if (frequency == 1) {
            frequency = 60;
        } else {
            frequency = 170;
        }

        // Both values are combined by DalmeRelApp.word with the cached byte from refresh.
        gpser.asyncExecute(gpser.writeNum(7, DalmeRelApp.word(config4, voltage)));
        gpser.asyncExecute(gpser.writeNum(9, DalmeRelApp.word(memdin, frequency)));
        // The Send handler here ignores the return value; 0 keeps the inherited signature.
        return 0;
    }

    @Override
    public void refresh(VirtualVUps rvu) {
        // A voltage other than 220, 230 or 240 leaves the current selection unchanged; the
        // frequency switch below behaves the same way.
        switch (rvu.NOMINALOUTVOLT) {
            case 220:
                voltageCombo.setSelectedIndex(0);
                break;
            case 230:
                voltageCombo.setSelectedIndex(1);
                break;
            case 240:
                voltageCombo.setSelectedIndex(2);
                break;
        }
        switch ((int) rvu.OUTPUTFREQUENCY) {
            case 50:
                frequencyCombo.setSelectedIndex(0);
                break;
            case 60:
                frequencyCombo.setSelectedIndex(1);
                break;
            case 170:
                frequencyCombo.setSelectedIndex(2);
                break;
        }
        config4 = rvu.CONFIG4;
        memdin = rvu.MEMDIN;
    }

    private void initComponents() {

        outvoltLabel = new javax.swing.JLabel();
        outfreqLabel = new javax.swing.JLabel();
        voltageCombo = new javax.swing.JComboBox<>();
        frequencyCombo = new javax.swing.JComboBox<>();
        // Assigns the inherited public field, so the inherited getButtons returns this button.
        send = new JButton("Send");
        voltageCombo.addItem("220");
        voltageCombo.addItem("230");
        voltageCombo.addItem("240");
        frequencyCombo.addItem("50 Hz");
        frequencyCombo.addItem("60 Hz");
        frequencyCombo.addItem("Auto");

        setLayout(null);

        outvoltLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("Outvolt"));
        add(outvoltLabel);
        outvoltLabel.setBounds(10, 40, 130, 20);

        outfreqLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("outfreq"));
        add(outfreqLabel);
        outfreqLabel.setBounds(10, 80, 130, 21);
        add(voltageCombo);

        if (OsType.isWindows()) {
            voltageCombo.setBounds(140, 40, 70, 21);
        } else {
            voltageCombo.setBounds(140, 40, 70, 30);
        }

        add(frequencyCombo);
        frequencyCombo.setBounds(140, 80, 70, 21);

        send.setBounds(85, 120, 70, 20);
        add(send);
        send.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        try {
                            GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
                            ToolOutLite.this.send(gpser);

                            // Set to 2, the number of writes send queues.
                            DalmeRelApp.getApplication().taskSize = 2;
                            DalmeRelView.phantom.doClick();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Unlike ToolOut, failures are also shown to the user.
                            JOptionPane.showMessageDialog(ToolOutLite.this, "Send failed: " + ex, "DalmeRel", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                });


    }
}
