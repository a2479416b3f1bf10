/*
 * Lets the user choose the nominal output voltage and frequency and writes them to the device.
 * refresh copies NOMINALOUTVOLT and OUTPUTFREQUENCY from a VirtualVUps into two combos and caches
 * its CONFIG4 and MEMDIN bytes. send then pairs each cached byte with the chosen voltage or
 * frequency in one word each, at indices 7 and 9. Before any refresh both cached bytes hold Java's
 * default 0. save and load move only combo indices through Data, not volts or hertz.
 */
package dalmerel.LC1;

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

import dalmerel.Data;
import dalmerel.ToolOut;
import dalmerel.DalmeRelApp;
import dalmerel.DalmeRelInterface;
import dalmerel.DalmeRelView;

/**
 * Output for voltage and frequency.
 */
public class ToolOutLC1 extends ToolOut {

    private JLabel outvoltLabel;
    private JLabel outfreqLabel;

    private JComboBox voltageCombo;
    private JComboBox frequencyCombo;

    // Upper bytes sent together with voltage and frequency
    private byte config4Value;
    private byte memdinValue;

    /**
     * Constructs the ToolOut panel. When isModem is set every component
     * is disabled; mini is not used.
     */
    public ToolOutLC1(boolean isModem, boolean mini) {

        // Builds the components
        initComponents();

        // In modem mode every component is disabled
        if (isModem) {
            // This runs after initComponents, so every child, including the send button, already
            // exists and gets disabled.
            Component c[] = this.getComponents();
            for (int i = 0; i < c.length; i++)
                c[i].setEnabled(false);
        }

        // Set bounds for the panel.
        setBounds(0, 30, 240, 180);
    }

    /**
     * Saves the selections into the data.
     */
    @Override
    public void save(Data data) {
        // Stores indices, not volts or hertz: 230 V is saved as 3 and "Auto" as 2.
        data.outvolt = voltageCombo.getSelectedIndex();
        data.outfreq = frequencyCombo.getSelectedIndex();
    }

    /**
     * Loads the selections from the data.
     */
    @Override
    public void load(Data data) {
        // An index below -1 or past the last item (4 for voltage, 2 for frequency) makes JComboBox
        // throw IllegalArgumentException to the caller. An index of -1 clears the selection.
        voltageCombo.setSelectedIndex(data.outvolt);
        frequencyCombo.setSelectedIndex(data.outfreq);
    }

    /**
     * Prints the configuration tab.
     */
    @Override
    public void stampa(PrintWriter out) {
        out.println();
        out.println(outvoltLabel.getText() + " : " + voltageCombo.getSelectedItem());
        out.println(outfreqLabel.getText() + " : " + frequencyCombo.getSelectedItem());
    }

    /**
     * Sends the configuration tab to the device.
     */
    @Override
    public int send(GPSER gpser) throws Exception {

        // The voltage comes from the item text, so "230" gives 230. With no selection, parseInt
        // receives null and throws NumberFormatException.
        int voltage = Integer.parseInt((String)voltageCombo.getSelectedItem());
        int frequency = frequencyCombo.getSelectedIndex();
        // Index 0 gives 50 and index 1 gives 60. Any other index, normally 2 "Auto", gives 170,
        // the code that refresh maps back to "Auto".
        if (frequency == 0) {
            frequency = 50;
        } else if (frequency == 1) {
            frequency = 60;
        } else {
            frequency = 170;
        }
        // These are two separate writes. An exception from the first means the second is never
        // queued.
        gpser.asyncExecute(gpser.writeNum(7, DalmeRelApp.word(config4Value, voltage)));
        gpser.asyncExecute(gpser.writeNum(9, DalmeRelApp.word(memdinValue, frequency)));
        // Always returns 0; failures surface as exceptions instead.
        return 0;
    }

    /**
     * Refreshes the ToolOutLC1 UI.
     * @param rvu the virtual vups device used to refresh data from.
     */
    @Override
    public void refresh(VirtualVUps rvu) {

        // Only 200, 208, 220, 230 and 240 match. Any other value leaves the current voltage
        // selection unchanged.
        switch (rvu.NOMINALOUTVOLT) {
            case 200: {
                voltageCombo.setSelectedIndex(0);
                break;
            }
            case 208: {
                voltageCombo.setSelectedIndex(1);
                break;
            }
            case 220: {
                voltageCombo.setSelectedIndex(2);
                break;
            }
            case 230: {
                voltageCombo.setSelectedIndex(3);
                break;
            }
            case 240: {
                voltageCombo.setSelectedIndex(4);
                break;
            }
        }

        // A frequency other than 50, 60 or 170 leaves the current selection unchanged.
        switch ((int) rvu.OUTPUTFREQUENCY) {
            case 50: {
                frequencyCombo.setSelectedIndex(0);
                break;
            }
            case 60: {
                frequencyCombo.setSelectedIndex(1);
                break;
            }
            case 170: {
                frequencyCombo.setSelectedIndex(2);
                break;
            }
        }
        // Cached so that send writes these bytes back as read, beside the new voltage and
        // frequency.
        config4Value = rvu.CONFIG4;
        memdinValue = rvu.MEMDIN;
    }

    /**
     * Builds the labels, combo boxes and the send button.
     */
    private void initComponents() {

        // Instantiates components
        outvoltLabel = new JLabel();
        outfreqLabel = new JLabel();
        voltageCombo = new JComboBox();
        frequencyCombo = new JComboBox();
        send = new JButton("Send");

        // Adds elements to combo and label
        voltageCombo.addItem("200");
        // This item order sets the index mapping used by save, load and refresh, and each text
        // must parse as an integer for send.
        voltageCombo.addItem("208");
        voltageCombo.addItem("220");
        voltageCombo.addItem("230");
        voltageCombo.addItem("240");
        frequencyCombo.addItem("50 Hz");
        frequencyCombo.addItem("60 Hz");
        frequencyCombo.addItem("Auto");

        // Panel gets null layout
        setLayout(null);

        outvoltLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("Outvolt"));
        add(outvoltLabel);
        outvoltLabel.setBounds(10, 40, 130, 20);

        outfreqLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("outfreq"));
        add(outfreqLabel);
        outfreqLabel.setBounds(10, 80, 130, 21);

        add(voltageCombo);
        // Voltage combo height is 21 pixels on Windows and 30 elsewhere.
        if (OsType.isWindows())
            voltageCombo.setBounds(140, 40, 70, 21);
        else
            voltageCombo.setBounds(140, 40, 70, 30);
        add(frequencyCombo);
        frequencyCombo.setBounds(140, 80, 70, 21);

        send.setBounds(85, 120, 70, 20);
        add(send);
        send.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    send((GPSER) DalmeRelInterface.driver.getProtocol());
                    // taskSize 2 matches the two asyncExecute calls in send. As in
                    // ToolExternalLC1, the phantom button is clicked afterwards.
                    DalmeRelApp.getApplication().taskSize = 2;
                    DalmeRelView.phantom.doClick();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(ToolOutLC1.this, "Send failed: " + ex, "DalmeRel", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

    }
}
