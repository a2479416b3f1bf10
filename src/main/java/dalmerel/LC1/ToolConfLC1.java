/*
 * Swing panel that edits an LC1 configuration with three checkboxes, a battery-low spinner, a
 * power-share combo and a function-mode combo, plus View, Default and Send buttons. refresh fills
 * the controls from a VirtualVUps and rebuilds the threshold dialog, save and load copy the same
 * six settings to and from a Data object, and defaultConfiguration sets fixed values. Send
 * rebuilds CONFIG1 and CONFIG2 on top of the bytes held by the owner's vu and queues writes to
 * addresses 6 and 8. View opens the threshold dialog in a view chosen by the function mode.
 */
package dalmerel.LC1;

import com.galberio.awt.Framer;
import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.swing.PasswordDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.PrintWriter;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SpinnerNumberModel;

import org.jdesktop.jxlayer.JXLayer;

import dalmerel.Data;
import dalmerel.InterfaceConfiguration;
import dalmerel.DalmeRelApp;
import dalmerel.DalmeRelInterface;
import dalmerel.DalmeRelView;

/**
 * ConfLC1 installs this panel as the UI's configuration tool; getButtons hands Send and Default to
 * the host, while View stays inside the panel.
 */
public class ToolConfLC1 extends javax.swing.JPanel implements InterfaceConfiguration {

    /**
     * Owning UI; send reads the current CONFIG bytes from its vu, and the constructor takes the
     * protocol from its driver.
     */
    DalmeRelInterface owner;
    /**
     * Protocol captured at construction and given to each new ToolSoglie; onSendClicked fetches it
     * from the driver again instead.
     */
    GPSER protocol;
    /**
     * Threshold dialog, replaced on every refresh and assigned nowhere else, so the View action
     * relies on refresh having run at least once.
     */
    ToolSoglie thresholdTool;

    /**
     * Sets autorestart on, auto power off and negative logic off, a battery-low time of 3, and
     * both combos to their first entries ("Never", "Normal mode"). Nothing reaches the device
     * until Send is pressed.
     */
    public void defaultConfiguration() {
        autoRestartBox.setSelected(true);
        autoPowerOffBox.setSelected(false);
        logicBox.setSelected(false);

        // Battery low time
        batteryLowSpinner.setValue(3);

        // CONFIG1
        powerShareBox.setSelectedIndex(0);

        // CONFIG2
        modeBox.setSelectedIndex(0);

    }

    /**
     * Builds two words from the controls and queues them with asyncExecute. CONFIG3 goes back
     * exactly as owner.vu holds it.
     */
    public void send(GPSER gpser, int cf, int cm) throws Exception {
        byte CONFIG1 = owner.vu.CONFIG1;
        byte CONFIG2 = owner.vu.CONFIG2;
        byte CONFIG3 = owner.vu.CONFIG3;
        
        // Reset bits powershare, autorestart, autopoweroff, negative logic        
        CONFIG1 &= 0x20;
        // After the mask, only bit 0x20 of the old CONFIG1 survives. The power-share index 0-4
        // fills the low bits, and autorestart, auto power off and negative logic set 0x40, 0x80
        // and 0x10. Example: old value 0x35, index 2 and only autorestart checked gives 0x20 |
        // 0x02 | 0x40 = 0x62.
        CONFIG1 |= powerShareBox.getSelectedIndex();
        if (autoRestartBox.isSelected()) CONFIG1 |= 0x40;
        // The compound assignment narrows back to byte, so setting 0x80 leaves a negative byte
        // that has the same bits.
        if (autoPowerOffBox.isSelected()) CONFIG1 |= 0x80;
        if (logicBox.isSelected()) CONFIG1 |= 0x10;
        
        // Reset bit voltage mode
        CONFIG2 &= 0x3F;
        // The mode index 0-3 lands in bits 6-7, above the six low bits kept by the mask. Generator
        // (3) gives 0xC0 and Wide range (1) gives 0x40.
        CONFIG2 |= (modeBox.getSelectedIndex() << 6);
       
                    
        // Address 6 gets the word built from CONFIG3 and the battery-low time; address 8 gets the
        // word built from CONFIG2 and CONFIG1, in that argument order to DalmeRelApp.word.
        gpser.asyncExecute(gpser.writeNum(6,DalmeRelApp.word(CONFIG3, ((Integer) batteryLowSpinner.getValue()).intValue())));
        gpser.asyncExecute(gpser.writeNum(8,DalmeRelApp.word(CONFIG2, CONFIG1)));
    }

    /**
     * Loads the controls from a device snapshot, rebuilds the threshold dialog, then labels View
     * according to the selected mode.
     */
    public void refresh(VirtualVUps ups) {
        autoRestartBox.setSelected(ups.CONFIGAUTOREST);
        autoPowerOffBox.setSelected(ups.CONFIGAUTOPWROF);
        logicBox.setSelected(ups.CONFIGLOGIC);
        batteryLowSpinner.setValue(ups.TEMPOBL);
        try {
            // The low nibble can hold 0-15, but only five power-share entries exist. An index of 5
            // or more makes setSelectedIndex throw, and the catch then resets both combos to 0
            // even when the mode was valid. Masking CONFIG2 with 0xFF before the unsigned shift
            // keeps a negative byte from shifting in ones: 0xC0 gives 192 >>> 6 = 3.
            powerShareBox.setSelectedIndex(ups.CONFIG1 & 0x0F);
            modeBox.setSelectedIndex((ups.CONFIG2 & 0xFF) >>> 6);
        } catch (Exception ex) {
            powerShareBox.setSelectedIndex(0);
            modeBox.setSelectedIndex(0);
        }
        // A new dialog on each refresh, built on the main frame with the constructor's protocol
        // and then refreshed with the same ups.
        thresholdTool = new ToolSoglie(owner.getMainFrame(), protocol, true);
        thresholdTool.refresh(ups);        
        viewButton.setLabel(modeBox.getSelectedIndex() == 2 ? "Modify custom" : "View" );
    }

    /**
     * Prints a blank line, then "label : value" for autorestart, auto power off and battery-low
     * time; logic, power share and mode are not printed.
     */
    public void stampa(PrintWriter w) {

        w.println();
        w.println(autoRestartBox.getLabel() + " : " + autoRestartBox.isSelected());
        w.println(autoPowerOffBox.getLabel() + " : " + autoPowerOffBox.isSelected());
        w.println(batteryLowLabel.getText() + " : " + batteryLowSpinner.getValue());
    }

    /**
     * Copies all six settings into data. If the spinner holds something other than an Integer, the
     * cast throws and the catch stores 0. Combo positions are stored as indexes, so load needs the
     * same entry order.
     */
    public void save(Data data) {
        data.autorestart = autoRestartBox.isSelected();
        data.autopoweroff = autoPowerOffBox.isSelected();
        data.logic = logicBox.isSelected();
        try {
            data.tempobl = (Integer) batteryLowSpinner.getValue();
        } catch (Exception ex) {
            data.tempobl = 0;
        }
        data.powerShare = powerShareBox.getSelectedIndex();
        data.alicantro = modeBox.getSelectedIndex();
    }

    /**
     * Reverse of save. Nothing is caught here: a powerShare above 4 or a mode above 3 makes
     * setSelectedIndex throw IllegalArgumentException to the caller.
     */
    public void load(Data data) {
        autoRestartBox.setSelected(data.autorestart);
        autoPowerOffBox.setSelected(data.autopoweroff);
        logicBox.setSelected(data.logic);
        batteryLowSpinner.setValue(data.tempobl);
        powerShareBox.setSelectedIndex(data.powerShare);
        modeBox.setSelectedIndex(data.alicantro);
    }

    /** Creates new form ToolConfLC1 */
    public ToolConfLC1(boolean modem, boolean admin, DalmeRelInterface owner) {

        // The driver must already hold a GPSER when this panel is built, or this cast throws.
        this.owner = owner;
        protocol = (GPSER) owner.driver.getProtocol();

        initComponents();
        // The components must exist before the modem loop can disable them.
        if (modem) {
            // In modem mode every direct child, the buttons included, is disabled. The combo items
            // added below go into boxes that are already disabled.
            Component[] c = getComponents();
            for (int i = 0; i < c.length; i++) {
                c[i].setEnabled(false);
            }
        }
        // Entry order is the index that send writes into CONFIG1's low bits and refresh reads
        // back, so reordering entries changes the values sent.
        powerShareBox.addItem("Never");
        powerShareBox.addItem("Battery low");
        powerShareBox.addItem("Battery working");
        powerShareBox.addItem("Battery working delayed");
        powerShareBox.addItem("Buzzer");

        // Index order maps to CONFIG2 bits 6-7 and to the View branches: 1 shows view 4, 2 asks
        // for the password and shows view 8, and 0 or 3 show view 0.
        modeBox.addItem("Normal mode");
        modeBox.addItem("Wide range");
        modeBox.addItem("Customer range");
        modeBox.addItem("Generator");
        // Keeps the View label in step with the selection, using the same rule as refresh: index 2
        // shows "Modify custom".
        modeBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                viewButton.setLabel(modeBox.getSelectedIndex() == 2 ? "Modify custom" : "View");
            }
        });

        batteryLowSpinner.setModel(new SpinnerNumberModel(0, 0, 99, 1));

        setBounds(0, 60, 500, 350);

        // Only admins see View, so only they can reach the threshold dialog.
        viewButton.setVisible(admin);
    }

    public int getBL() {
        return (Integer) batteryLowSpinner.getValue();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        autoRestartBox = new javax.swing.JCheckBox();
        autoPowerOffBox = new javax.swing.JCheckBox();
        logicBox = new javax.swing.JCheckBox();
        batteryLowLabel = new javax.swing.JLabel();
        batteryLowSpinner = new javax.swing.JSpinner();
        powerShareLabel = new javax.swing.JLabel();
        modeLabel = new javax.swing.JLabel();
        powerShareBox = new javax.swing.JComboBox();
        modeBox = new javax.swing.JComboBox();
        viewButton = new javax.swing.JButton();
        defaultButton = new javax.swing.JButton();
        sendButton = new javax.swing.JButton();

        autoRestartBox.setLabel("Autorestart");
        autoRestartBox.setName("checkboxAutoRestart"); // NOI18N

        autoPowerOffBox.setLabel("Auto power off");

        logicBox.setLabel("Negative output contact logic");

        batteryLowLabel.setText("Batt. low time");

        powerShareLabel.setText("Power share off");

        modeLabel.setText("Function mode");

        viewButton.setLabel("View");
        // Each button forwards to a private handler; Send and Default are also exposed through
        // getButtons.
        viewButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onViewClicked(evt);
            }
        });

        defaultButton.setLabel("Default");
        defaultButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDefaultClicked(evt);
            }
        });

        sendButton.setLabel("Send");
        sendButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSendClicked(evt);
            }
        });

        // Horizontally, the checkboxes form the left column and the labels with their controls
        // form the right one, with Send under the left column and Default under the right.
        // Vertically, each checkbox shares a row with battery low, power share or mode, and View
        // sits below the mode box.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(autoRestartBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(autoPowerOffBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(logicBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)))
                    .add(layout.createSequentialGroup()
                        .add(100, 100, 100)
                        .add(sendButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 111, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(10, 10, 10)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                                    .add(org.jdesktop.layout.GroupLayout.LEADING, modeLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(org.jdesktop.layout.GroupLayout.LEADING, powerShareLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(org.jdesktop.layout.GroupLayout.LEADING, batteryLowLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                                    .add(org.jdesktop.layout.GroupLayout.LEADING, viewButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(org.jdesktop.layout.GroupLayout.LEADING, modeBox, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(org.jdesktop.layout.GroupLayout.LEADING, powerShareBox, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(org.jdesktop.layout.GroupLayout.LEADING, batteryLowSpinner, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE)))))
                    .add(layout.createSequentialGroup()
                        .add(65, 65, 65)
                        .add(defaultButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 112, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(182, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(layout.createSequentialGroup()
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(batteryLowLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(autoRestartBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(batteryLowSpinner, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(powerShareLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(autoPowerOffBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(powerShareBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(logicBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                    .add(modeBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(modeLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(viewButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(45, 45, 45)))
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED))
                            .add(layout.createSequentialGroup()
                                .add(14, 14, 14)))))
                .add(46, 46, 46)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(sendButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(defaultButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(96, Short.MAX_VALUE))
        );
    }

    /**
     * Only resets the controls; the device is untouched until Send.
     */
    private void onDefaultClicked(ActionEvent e) {
        defaultConfiguration();
    }

    /**
     * Queues the two writes, then sets taskSize to 7 and clicks phantom. A failure is printed and
     * shown to the user.
     */
    private void onSendClicked(ActionEvent evt) {
        try {
            // Prendi informazioni circa il setting corrent
            GPSER gpser = (GPSER) owner.driver.getProtocol();

            // Controlla messaggi da inviare
            send(gpser, (DalmeRelInterface.driver.getGPSERVU().CONFIG1 & 0x30) >> 4, (DalmeRelInterface.driver.getGPSERVU().CONFIG4 & 0x03));
            // These two steps run only if send queued both writes without throwing.
            DalmeRelApp.getApplication().taskSize = 7;
            DalmeRelView.phantom.doClick();
        } catch (Exception ex) {
            ex.printStackTrace();
            // The message shows the exception's toString, which is its class name and message.
            JOptionPane.showMessageDialog(this, "Send failed: " + ex, "DalmeRel", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Runs on a new thread rather than the caller's, so the password prompt and the dialog display
     * happen there; thresholdTool must already be set by refresh.
     */
    private void onViewClicked(ActionEvent evt) {
        // run asynch;
        Thread t = new Thread(new Runnable() {

            public void run() {
                Framer.center(thresholdTool, 411, 287);
                // Wide range (1) opens view 4 directly, Customer range (2) asks for a password
                // first, and Normal or Generator (0 and 3) open view 0.
                if (modeBox.getSelectedIndex() == 1) {
                    thresholdTool.setView(4);
                    thresholdTool.show();
                } else if (modeBox.getSelectedIndex() == 2) {
                    String password = PasswordDialog.inputPassword(null, "Please insert password level 2");
                    // The comparison ignores case. Because equalsIgnoreCase is called on the
                    // literal, a null result from the prompt is rejected instead of throwing.
                    if ("LEVEL2_PASSWORD".equalsIgnoreCase(password)) {
                        thresholdTool.setView(8);
                        thresholdTool.show();
                    } else {
                        JOptionPane.showMessageDialog(null, "Invalid password level 2", "DalmeRel", JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    thresholdTool.setView(0);
                    thresholdTool.show();
                }
            }
        });
        t.start();
    }

    public String getToolName() {
        return "Configuration";
    }

    public String getToolDescription() {
        return "UPS function configuration";
    }

    /**
     * Both icons are loaded as resources relative to DalmeRelApp's class.
     */
    public ImageIcon getIconSmall() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/wrench.png"));

    }

    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/wrenchx.png"));
    }

    public JButton[] getButtons() {
        return new JButton[]{sendButton, defaultButton};
    }

    public JXLayer getJXLayer() {
        return null;
    }
    // Variables declaration
    private javax.swing.JCheckBox autoPowerOffBox;
    private javax.swing.JCheckBox autoRestartBox;
    private javax.swing.JLabel batteryLowLabel;
    private javax.swing.JSpinner batteryLowSpinner;
    private javax.swing.JButton defaultButton;
    private javax.swing.JCheckBox logicBox;
    private javax.swing.JComboBox modeBox;
    private javax.swing.JLabel modeLabel;
    private javax.swing.JComboBox powerShareBox;
    private javax.swing.JLabel powerShareLabel;
    private javax.swing.JButton sendButton;
    private javax.swing.JButton viewButton;
    // End of variables declaration
}
