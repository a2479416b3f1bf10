/*
 * Edits the operating mode held in the two low bits of CONFIG4, plus a delay that is written to
 * register 44. The delay row is visible only while the fourth combo entry is selected. refresh and
 * load fill the combo and the delay field from a VirtualVUps or a Data record, save copies them
 * back into Data, and stampa prints them. The send button queues the delay write through send,
 * merges the returned mode code into CONFIG4 and writes register 29, then clicks
 * DalmeRelView.phantom with taskSize set to 2.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.util.OsType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.jxlayer.JXLayer;

@SuppressWarnings("serial")
public class ToolMode extends JPanel implements InterfaceMode {

    private JLabel modeLabel;

    private JComboBox modeCombo;

    private JLabel delayLabel;

    private JTextField delayField;

    private JButton sendButton;

    /**
     * When isModem is true, every child component, including the send button, is disabled right
     * after creation.
     */
    public ToolMode(boolean isModem, boolean mini) {

        initComponents();

        if (isModem) {
            Component c[] = this.getComponents();
            for (int i = 0; i < c.length; i++) {
                c[i].setEnabled(false);
            }
        }

    }

    /**
     * The delay line is printed only while its label is visible, that is, while the fourth mode is
     * selected; the combo line prints the item text, such as "Eco mode".
     */
    public void stampa(PrintWriter out) {
        out.println();
        out.println(modeLabel.getText() + " : " + modeCombo.getSelectedItem());
        if (delayLabel.isVisible()) {
            out.println(delayLabel.getText() + " : " + delayField.getText());
        }
    }

    /**
     * modenum is stored first, so a non-numeric delay, which makes parseInt throw
     * NumberFormatException, leaves data with the new mode and the old delay.
     */
    public void save(Data data) {
        data.modenum = modeCombo.getSelectedIndex();
        data.ritstdbyoff = Integer.parseInt(delayField.getText());
    }

    /**
     * The visibility lines are needed because setSelectedIndex fires the item listener only when
     * the index changes. modenum must be 0 to 3, or setSelectedIndex throws. A stored delay of
     * 65535 is shown as "0".
     */
    public void load(Data data) {
        modeCombo.setSelectedIndex(data.modenum);
        delayLabel.setVisible(modeCombo.getSelectedIndex() == 3);
        delayField.setVisible(modeCombo.getSelectedIndex() == 3);
        delayField.setText(""
                + ((data.ritstdbyoff == 65535) ? 0 : data.ritstdbyoff));
    }

    /**
     * Queues the delay write whatever mode is chosen, then maps the combo index to a device code:
     * 0 gives 1, 1 gives 2, 2 gives 0, and 3 falls through unchanged. This is the inverse of
     * refresh's mapping. A non-numeric delay throws before anything is queued.
     */
    public int send(GPSER gpser) throws Exception {
        gpser.asyncExecute(gpser.writeNum(44,
                Integer.parseInt(delayField.getText())));
        int num = modeCombo.getSelectedIndex();
        switch (num) {
            case 0:
                num = 1;
                break;
            case 1:
                num = 2;
                break;
            case 2:
                num = 0;
                break;
            default:
        }
        return num;
    }

    /**
     * Maps the low two bits to a combo index: 0 to 2, 1 to 0, 2 to 1, and 3 stays 3. For example,
     * CONFIG4 0x81 has low bits 1 and selects "On line".
     */
    public void refresh(VirtualVUps rvu) {
        int num = rvu.CONFIG4 & 0x03;
        switch (num) {
            case 0:
                num = 2;
                break;
            case 1:
                num = 0;
                break;
            case 2:
                num = 1;
                break;
            default:
        }

        modeCombo.setSelectedIndex(num);
        delayLabel.setVisible(modeCombo.getSelectedIndex() == 3);
        delayField.setVisible(modeCombo.getSelectedIndex() == 3);
        delayField.setText(""
                + ((rvu.RITSTDBYOFF == 65535) ? 0 : rvu.RITSTDBYOFF));
    }

    private void initComponents() {

        modeLabel = new JLabel();
        modeCombo = new JComboBox();
        delayLabel = new JLabel();
        delayField = new JTextField();
        sendButton = new JButton("Send");

        this.setLayout(null);

        modeLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("mode"));
        add(modeLabel);
        modeLabel.setBounds(30, 50, 150, 21);

        modeCombo.addItem("On line");
        modeCombo.addItem("Eco mode");
        modeCombo.addItem("Smart active");
        modeCombo.addItem("Stand-by off");
        add(modeCombo);
        modeCombo.setBounds(180, 50, 100, 21);
        modeCombo.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                delayLabel.setVisible(modeCombo.getSelectedIndex() == 3);
                delayField.setVisible(modeCombo.getSelectedIndex() == 3);
            }
        });

        delayLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("delaylight"));
        add(delayLabel);
        delayLabel.setBounds(30, 80, 150, 21);

        add(delayField);
        if (OsType.isWindows()) {
            delayField.setBounds(180, 80, 100, 21);
        } else {
            delayField.setBounds(180, 80, 100, 30);
        }

        sendButton.setBounds(130, 110, 70, 20);
        add(sendButton);

        sendButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {

                    GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();

                    // If send throws, for instance on a non-numeric delay, no mode write is
                    // queued.
                    int modeCode = send(gpser);
                    // the two low bits of CONFIG4 hold the operating mode
                    byte config4 = DalmeRelInterface.driver.getGPSERVU().CONFIG4 &= 0xfc;
                    // The compound assignment above also clears the low bits in the stored
                    // CONFIG4; the full value is stored back only after the write is queued. For
                    // example, 0x83 with "On line" (code 1) becomes 0x80, then 0x81.
                    config4 |= modeCode;
                    // Register 29 receives the new CONFIG4 combined with the unchanged CONFIG3
                    // through DalmeRelApp.word.
                    gpser.asyncExecute(gpser.writeNum(29, DalmeRelApp.word(config4, DalmeRelInterface.driver.getGPSERVU().CONFIG3)));
                    DalmeRelInterface.driver.getGPSERVU().CONFIG4 = config4;

                    // Set before doClick, whose listeners run during the call; two writes, to
                    // registers 44 and 29, were queued above.
                    DalmeRelApp.getApplication().taskSize = 2;
                    DalmeRelView.phantom.doClick();

                } catch (Exception ex) {
                    // Failures, including a protocol that is not a GPSER, are only printed; no
                    // dialog is shown.
                    ex.printStackTrace();
                }
            }
        });
    }

    public String getToolName() {
        return "Operating mode";
    }

    public String getToolDescription() {
        return "UPS basic configuration";
    }

    public ImageIcon getIconSmall() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/gear.png"));
    }

    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/gearx.png"));
    }

    public void defaultConfiguration() {
    }

    public JButton[] getButtons() {
        return new JButton[]{sendButton};
    }

    public JXLayer getJXLayer() {
        return null;
    }

    public void adjustForOD1() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
