/*
 * Shows a single brightness choice and moves it between the combo box, the saved Data record,
 * printed output and the low two bits of the device's CONFIG3 byte. The combo index is the value
 * everywhere: load and save copy it to and from Data.brightness, and refresh reads it back from a
 * VirtualVUps. The Send button writes it to the firmware and then updates the driver's cached
 * CONFIG3, so the cache matches what was sent.
 */
package dalmerel.LC2;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import dalmerel.Data;
import dalmerel.ToolDisplay;
import dalmerel.DalmeRelApp;
import dalmerel.DalmeRelInterface;
import dalmerel.DalmeRelView;

/**
 * This class represents the brightness tab of the LC2 tool
 */
public class ToolDisplayLC2 extends ToolDisplay {

	private JButton defaultButton;
    private JComboBox brightnessCombo;
    private JLabel brightnessLabel;
    private JButton sendButton;

    /**
     * Constructs a new display for this tool
     */
    public ToolDisplayLC2(boolean mini) {
    	initComponents();
    }

    @Override
    public void send(GPSER gpser) throws Exception {
		// Update config 3 value to the firmware
		byte CONFIG3 = DalmeRelInterface.driver.getGPSERVU().CONFIG3;
		// Clears bits 0 and 1 so the new index replaces the old brightness rather than mixing with
		// it; for example 0x47 becomes 0x44, and index 2 then gives 0x46.
		CONFIG3 &= 0xfc;
		// Writes register 29 with a value built by DalmeRelApp.word from the cached CONFIG4 and
		// the new CONFIG3. The call is queued with asyncExecute.
		gpser.asyncExecute(gpser.writeNum(29, DalmeRelApp.word(DalmeRelInterface.driver.getGPSERVU().CONFIG4, CONFIG3
							| brightnessCombo.getSelectedIndex())));
		// Stores the same masked value plus the index in the cache, so a later send or refresh
		// starts from the value just written.
		DalmeRelInterface.driver.getGPSERVU().CONFIG3 = (byte) (CONFIG3 | brightnessCombo.getSelectedIndex());
	}
	
	@Override
	public void load(Data data) {
		// Data.brightness holds a combo index (0 to 2), not a hardware value.
		brightnessCombo.setSelectedIndex(data.brightness);
	}

	@Override
	public void save(Data data) {
		data.brightness = brightnessCombo.getSelectedIndex();
	}

	@Override
	public void stampa(PrintWriter out) {
		out.println();
		// Prints the label text and the visible item name, for example "Brightness : Automatic",
		// after a blank separator line.
		out.println(brightnessLabel.getText() + " : " + brightnessCombo.getSelectedItem());
	}

	@Override
	public void refresh(VirtualVUps vu)
	{
		// Takes only bits 0 and 1 of CONFIG3, the same bits that send replaces.
		brightnessCombo.setSelectedIndex(vu.CONFIG3 & 3);
	}

    /**
     * Setup the panel
     */
    private void initComponents() {
        sendButton = new JButton();
        defaultButton = new JButton();
        brightnessLabel = new JLabel();
        brightnessCombo = new JComboBox<>();

        sendButton.setText("Send");
        sendButton.setName("send");
        sendButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onSendClicked(evt);
            }
        });

        defaultButton.setText("Default");
        defaultButton.setName("defButton");
        defaultButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onDefaultClicked(evt);
            }
        });

        setName("Form");

        brightnessLabel.setText("Brightness");
        brightnessLabel.setName("jLabel1");

        // The item order fixes the index that is stored, printed and sent: 0 is Always ON, 1 is
        // Automatic and 2 is Always OFF.
        brightnessCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Always ON", "Automatic", "Always OFF" }));
        brightnessCombo.setName("jComboBox1");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);

        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(brightnessLabel)
                    .addGap(18, 18, 18)
                    .addComponent(brightnessCombo, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(204, Short.MAX_VALUE))
         );

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(brightnessLabel)
                        .addComponent(brightnessCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(269, Short.MAX_VALUE))
        );

    }

    private void onSendClicked(ActionEvent evt) {
    	try
    	{ 		
    		send((GPSER) DalmeRelInterface.driver.getProtocol());
            // This line and the click below run only if send returns without throwing. If send
            // throws, the error dialog is shown instead.
            DalmeRelApp.getApplication().taskSize = 1;
            DalmeRelView.phantom.doClick();
    	}catch (Exception ex)
		{
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, "Send failed: " + ex, "DalmeRel", JOptionPane.ERROR_MESSAGE);
		}
    }


    private void onDefaultClicked(ActionEvent evt) {
        // The default is index 1, "Automatic".
        brightnessCombo.setSelectedIndex(1);
    }

    @Override
    public JButton[] getButtons() {
        // Returns the buttons in this order, Default first and then Send.
        return new JButton[] { defaultButton, sendButton };
    }

}
