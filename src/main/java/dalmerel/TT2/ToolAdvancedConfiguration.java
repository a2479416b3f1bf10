/*
 * Shows and edits UPS settings held as bit flags in configuration bytes of a shared VirtualVUps,
 * plus a walk-in time and a synchronization speed. refresh decodes the bytes of a given
 * VirtualVUps into checkboxes, combos and the spinner. send does the reverse. It takes the current
 * bytes from host.vu, clears only the bits this panel owns, sets them from the controls, queues
 * five two-byte register writes through a GPSER, and stores the new bytes back in host.vu. The
 * Default button only resets the controls, and nothing reaches the device until Send runs send
 * against the driver's protocol.
 */
package dalmerel.TT2;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.jdesktop.jxlayer.JXLayer;

import dalmerel.ToolInterface;
import dalmerel.DalmeRelApp;
import dalmerel.DalmeRelInterface;
import dalmerel.DalmeRelView;

/**
 * UPS advanced configuration tool. A tool that allow the configuration of port speed, external temperature probe,
 * external synchronization, panel lock, PFC performance and other minor settings.
 */
public class ToolAdvancedConfiguration extends javax.swing.JPanel implements ToolInterface {

    /**
     * Source of the cached device values, host.vu. send reads its starting bytes from there and
     * writes the rebuilt bytes back, so this must be set before any send; the constructor does
     * that.
     */
    DalmeRelInterface host;
    /**
     * Working copies of two configuration bytes. refresh loads them from its VirtualVUps argument
     * to decode the controls; send reloads and rebuilds them before writing.
     */
    byte config2, config3;

    /**
     * Creates new form ToolAdvancedConfiguration
     */
    public ToolAdvancedConfiguration(DalmeRelInterface ui) {
        // initComponents runs before host is assigned. It only builds controls and wires listeners
        // and reads nothing from host, so this order is harmless.
        initComponents();
        host = ui;
    }

    /**
     * Action to send the configurations to the UPS.
     */
    public void send(GPSER gpser) throws Exception {
        // The bytes are re-read on every call, so whatever refresh left in config2 and config3 is
        // not used.
        byte config6 = host.vu.CONFIG6;
        config2 = host.vu.CONFIG2;
        config3 = host.vu.CONFIG3;

        // Clear just the bits this panel controls so every other bit survives. 0xEF drops bit 4
        // (0x10) of config2, 0xF drops bits 4 to 7 of config3, and 0xF8 drops bits 0 to 2 of
        // config6. Each bit is set again below only when its control asks for it, so an unchecked
        // box leaves its bit at 0.
        config2 &= 0xEF;
        config3 &= 0xF;
        config6 &= 0xF8;

        // Panel lock flags: bit 0 of config6 follows the config-change box and bit 1 follows the
        // command box.
        if (configChangeCheckBox.isSelected()) {
            config6 |= 1;
        }

        if (commandCheckBox.isSelected()) {
            config6 |= 2;
        }

        // Auto-on is stored inverted: bit 2 is set when the box is unchecked. This matches the ==
        // 0 test in refresh.
        if (!autoOnCheckBox.isSelected()) {
            config6 |= 4;
        }

        // Bit 4 of config2 follows the box labelled to disable PFC high performance, so a set bit
        // means the disable option is chosen.
        if (pfcCheckBox.isSelected()) {
            config2 |= 0x10;
        }

        // In config3, bit 4 (0x10) carries external temperature and bit 5 (0x20) carries external
        // synchronization.
        if (externalTempCheckBox.isSelected()) {
            config3 |= 0x10;
        }

        if (syncCheckBox.isSelected()) {
            config3 |= 0x20;
        }

        // Each slot combo has two entries, so its index is 0 or 1 and fills exactly one bit: slot
        // 1 in bit 6 and slot 2 in bit 7. With both at 9600 the result is 0x40 | 0x80 = 0xC0. The
        // compound assignment narrows the int back to a byte, so config3 becomes negative, which
        // refresh still decodes because it masks after shifting.
        config3 |= (slot1Combo.getSelectedIndex() << 6);
        config3 |= (slot2Combo.getSelectedIndex() << 7);

        // The walk-in time is sent only while its box is checked. Unchecking sends 0 whatever the
        // spinner still shows, matching refresh, which treats a WALKIN of 0 as unchecked. The cast
        // holds because the spinner model holds Integer values.
        if (walkInCheckBox.isSelected()) {
            gpser.asyncExecute(gpser.writeNum(52, DalmeRelApp.word(host.vu.CONFIG5, (Integer) walkInSpinner.getValue())));
        } else {
            gpser.asyncExecute(gpser.writeNum(52, DalmeRelApp.word(host.vu.CONFIG5, 0)));
        }
        // Each write packs two bytes with DalmeRelApp.word. The byte this panel does not edit is
        // taken from the cached vu, so it is sent back as last read. Register 47 carries the
        // synchronization speed as the combo index (0 to 3), not as the displayed Hz/sec value.
        gpser.asyncExecute(gpser.writeNum(47, DalmeRelApp.word(syncSpeedCombo.getSelectedIndex(), host.vu.TOLLFREQAGGANCIO)));
        // The two configuration words put the edited byte in different argument positions: config2
        // first with CONFIG1, but config3 second after CONFIG4. The same goes for config6 second
        // after FUT on register 53. Swapping either order would send the bytes to the wrong
        // halves.
        gpser.asyncExecute(gpser.writeNum(28, DalmeRelApp.word(config2, host.vu.CONFIG1)));
        gpser.asyncExecute(gpser.writeNum(29, DalmeRelApp.word(host.vu.CONFIG4, config3)));
        gpser.asyncExecute(gpser.writeNum(53, DalmeRelApp.word(host.vu.FUT, config6)));

        // host.vu is updated from the values computed here, not from a read-back of the device. A
        // later send then starts from these bytes. The walk-in time and synchronization speed are
        // not stored back.
        host.vu.CONFIG2 = config2;
        host.vu.CONFIG3 = config3;
        host.vu.CONFIG6 = config6;
    }

    /**
     * Refresh the stored configurations with the actual stored values of the UPS.
     */
    public void refresh(VirtualVUps vu) {
        // Only the controls change here; nothing is sent.
        config2 = vu.CONFIG2;
        config3 = vu.CONFIG3;

        // The spinner takes WALKIN as it is, while the check box and the spinner's enabled state
        // follow whether WALKIN is non-zero. For example, WALKIN 0 leaves the spinner at 0 and
        // disabled.
        walkInSpinner.setValue(vu.WALKIN);
        walkInCheckBox.setSelected(vu.WALKIN != 0);
        walkInSpinner.setEnabled(walkInCheckBox.isSelected());
        // Each flag is decoded with the same mask send uses to encode it. When vu is host.vu, a
        // refresh followed by an unedited send writes these bits back unchanged.
        syncCheckBox.setSelected((config3 & 0x20) != 0);
        externalTempCheckBox.setSelected((config3 & 0x10) != 0);
        pfcCheckBox.setSelected((config2 & 0x10) != 0);
        configChangeCheckBox.setSelected((vu.CONFIG6 & 1) != 0);
        commandCheckBox.setSelected((vu.CONFIG6 & 2) != 0);
        // Inverted test, the counterpart of send setting bit 2 for an unchecked auto-on box.
        autoOnCheckBox.setSelected((vu.CONFIG6 & 4) == 0);
        // The >>> works on the byte after it is sign-extended to int, but masking with 0x1 after
        // the shift still isolates the wanted bit. For config3 = (byte) 0xC0, both combos get
        // index 1.
        slot1Combo.setSelectedIndex((config3 >>> 6) & 0x1);
        slot2Combo.setSelectedIndex((config3 >>> 7) & 0x1);
        // PLLSPEED is used directly as the combo index. A value of 4 or more is past the four
        // entries and makes setSelectedIndex throw, so the catch selects index 0, the 0.5 entry.
        try {
            syncSpeedCombo.setSelectedIndex(vu.PLLSPEED);
        } catch (Exception e) {
            syncSpeedCombo.setSelectedIndex(0);
        }
    }

    /**
     * Sets the default configuration.
     */
    public void defaultConfiguration() {
        // Resets the controls only; nothing is sent until Send. With these defaults send would set
        // the low three bits of config6 to 7: both lock flags, plus bit 2 because auto-on is
        // unchecked. It would clear the PFC, temperature, synchronization and slot bits, and send
        // walk-in 0 and synchronization index 1 (the 1.0 entry).
        walkInSpinner.setValue(0);
        walkInSpinner.setEnabled(false);
        walkInCheckBox.setSelected(false);
        syncCheckBox.setSelected(false);
        externalTempCheckBox.setSelected(false);
        pfcCheckBox.setSelected(false);
        configChangeCheckBox.setSelected(true);
        commandCheckBox.setSelected(true);
        autoOnCheckBox.setSelected(false);
        syncSpeedCombo.setSelectedIndex(1);
        slot1Combo.setSelectedIndex(0);
        slot2Combo.setSelectedIndex(0);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        sendButton = new javax.swing.JButton();
        defaultButton = new javax.swing.JButton();
        pfcCheckBox = new javax.swing.JCheckBox();
        commPanel = new javax.swing.JPanel();
        slot1Label = new javax.swing.JLabel();
        bpsLabel = new javax.swing.JLabel();
        slot2Label = new javax.swing.JLabel();
        slot1Combo = new javax.swing.JComboBox<String>();
        slot2Combo = new javax.swing.JComboBox<String>();
        slot2BpsLabel = new javax.swing.JLabel();
        lockPanel = new javax.swing.JPanel();
        configChangeCheckBox = new javax.swing.JCheckBox();
        commandCheckBox = new javax.swing.JCheckBox();
        externalPanel = new javax.swing.JPanel();
        externalTempCheckBox = new javax.swing.JCheckBox();
        syncCheckBox = new javax.swing.JCheckBox();
        miscPanel = new javax.swing.JPanel();
        syncSpeedCombo = new javax.swing.JComboBox<String>();
        syncSpeedLabel = new javax.swing.JLabel();
        autoOnCheckBox = new javax.swing.JCheckBox();
        walkInCheckBox = new javax.swing.JCheckBox();
        walkInSpinner = new javax.swing.JSpinner();
        secLabel = new javax.swing.JLabel();
        hzLabel = new javax.swing.JLabel();

        sendButton.setText("Send");
        // Each button listener only forwards to its handler method further down.
        sendButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSendClicked(evt);
            }
        });

        defaultButton.setText("Default");
        defaultButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDefaultClicked(evt);
            }
        });

        pfcCheckBox.setText("Disable PFC high performance");

        commPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Communication speed"));

        slot1Label.setText("Slot 1");

        bpsLabel.setText("[bps]");

        slot2Label.setText("Slot 2");

        // Index 0 is 1200 and index 1 is 9600. send and refresh use the index itself as the bit
        // value, so the order of these entries decides which speed a set bit means.
        slot1Combo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]{"1200", "9600"}));

        slot2Combo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]{"1200", "9600"}));

        slot2BpsLabel.setText("[bps]");

        // Two rows of label, unit label and combo, with the combos sharing one column to the
        // right.
        javax.swing.GroupLayout commPanelLayout = new javax.swing.GroupLayout(commPanel);
        commPanel.setLayout(commPanelLayout);
        commPanelLayout.setHorizontalGroup(
                commPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(commPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(commPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(commPanelLayout.createSequentialGroup()
                                        .addComponent(slot1Label)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 123, Short.MAX_VALUE)
                                        .addComponent(bpsLabel))
                                .addGroup(commPanelLayout.createSequentialGroup()
                                        .addComponent(slot2Label)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 123, Short.MAX_VALUE)
                                        .addComponent(slot2BpsLabel)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(commPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                .addComponent(slot2Combo, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(slot1Combo, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())
        );
        commPanelLayout.setVerticalGroup(
                commPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(commPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(commPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(slot1Label)
                                .addComponent(slot1Combo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(bpsLabel))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(commPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(slot2Label)
                                .addComponent(slot2Combo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(slot2BpsLabel))
                        .addContainerGap())
        );

        lockPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Panel lock"));

        configChangeCheckBox.setText("Enable config change");

        commandCheckBox.setText("Enable command");

        javax.swing.GroupLayout lockPanelLayout = new javax.swing.GroupLayout(lockPanel);
        lockPanel.setLayout(lockPanelLayout);
        lockPanelLayout.setHorizontalGroup(
                lockPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(lockPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(lockPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(configChangeCheckBox)
                                .addComponent(commandCheckBox))
                        .addContainerGap(115, Short.MAX_VALUE))
        );
        lockPanelLayout.setVerticalGroup(
                lockPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(lockPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(configChangeCheckBox)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(commandCheckBox)
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        externalPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("External options"));

        externalTempCheckBox.setText("Enable external temperature");

        syncCheckBox.setText("Enable external synchronization");

        javax.swing.GroupLayout externalPanelLayout = new javax.swing.GroupLayout(externalPanel);
        externalPanel.setLayout(externalPanelLayout);
        externalPanelLayout.setHorizontalGroup(
                externalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(externalPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(externalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(externalTempCheckBox)
                                .addComponent(syncCheckBox))
                        .addContainerGap(63, Short.MAX_VALUE))
        );
        // Vertically the synchronization box sits above the temperature box, though the horizontal
        // group lists them the other way round.
        externalPanelLayout.setVerticalGroup(
                externalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(externalPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(syncCheckBox)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(externalTempCheckBox)
                        .addContainerGap())
        );

        miscPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Miscellaneous"));

        // The selected index, 0 to 3, is what register 47 receives and what refresh reads back
        // from PLLSPEED. Reordering or adding entries changes what a sent value means and which
        // indexes refresh accepts.
        syncSpeedCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]{"0.5", "1.0", "1.5", "2.0"}));

        syncSpeedLabel.setText("Synchronization speed");

        autoOnCheckBox.setText("Enable auto system on");

        walkInCheckBox.setText("Power walk in");
        // Toggling the walk-in box runs onWalkInToggled, which keeps the spinner's enabled state
        // in step with the box.
        walkInCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onWalkInToggled(evt);
            }
        });

        // Integer values from 0 to 30 seconds in steps of 1, starting at 0.
        walkInSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, 30, 1));

        secLabel.setText("[sec]");

        hzLabel.setText("[Hz/sec]");

        javax.swing.GroupLayout miscPanelLayout = new javax.swing.GroupLayout(miscPanel);
        miscPanel.setLayout(miscPanelLayout);
        miscPanelLayout.setHorizontalGroup(
                miscPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(miscPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(miscPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(miscPanelLayout.createSequentialGroup()
                                        .addGroup(miscPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                .addGroup(miscPanelLayout.createSequentialGroup()
                                                        .addComponent(walkInCheckBox)
                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(secLabel))
                                                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, miscPanelLayout.createSequentialGroup()
                                                        .addGap(21, 21, 21)
                                                        .addComponent(syncSpeedLabel)
                                                        .addGap(18, 18, 18)
                                                        .addComponent(hzLabel)))
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(miscPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                .addComponent(syncSpeedCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addComponent(walkInSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                .addComponent(autoOnCheckBox)
                                .addComponent(pfcCheckBox))
                        .addContainerGap())
        );
        miscPanelLayout.setVerticalGroup(
                miscPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(miscPanelLayout.createSequentialGroup()
                        .addGroup(miscPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(walkInCheckBox)
                                .addComponent(secLabel)
                                .addComponent(walkInSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(miscPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(syncSpeedLabel)
                                .addComponent(hzLabel)
                                .addComponent(syncSpeedCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(autoOnCheckBox)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(pfcCheckBox)
                        .addGap(30, 30, 30))
        );

        // The four titled panels are stacked top to bottom in the order lock, communication,
        // external and miscellaneous, in one shared column.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                .addComponent(miscPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(externalPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(commPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(lockPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap(167, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(lockPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(commPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(externalPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(miscPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(49, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Checking the box always resets the spinner to 10, discarding any earlier value. Unchecking
     * only disables the spinner and keeps its value, which send then replaces with 0.
     */
    private void onWalkInToggled(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onWalkInToggled
        if (walkInCheckBox.isSelected()) {
            walkInSpinner.setValue(10);
            walkInSpinner.setEnabled(true);
        } else {
            walkInSpinner.setEnabled(false);
        }
    }//GEN-LAST:event_onWalkInToggled

    private void onSendClicked(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onSendClicked
        try {
            // The driver's protocol must be a GPSER or the cast throws. Like any exception from
            // send, it is printed and shown to the user, and the task size and phantom click are
            // then skipped. Nothing here withdraws writes already queued before the failure.
            send((GPSER) DalmeRelInterface.driver.getProtocol());
            // Reached only when send returned without throwing. It sets taskSize to 4 and clicks
            // DalmeRelView.phantom programmatically, which fires that button's listeners.
            DalmeRelApp.getApplication().taskSize = 4;
            DalmeRelView.phantom.doClick();
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Send failed: " + e, "DalmeRel", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_onSendClicked

    private void onDefaultClicked(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onDefaultClicked
        // Only the controls are reset; the device keeps its settings until Send is pressed.
        defaultConfiguration();
    }//GEN-LAST:event_onDefaultClicked
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JCheckBox autoOnCheckBox;
    private javax.swing.JLabel bpsLabel;
    private javax.swing.JPanel commPanel;
    private javax.swing.JCheckBox commandCheckBox;
    private javax.swing.JCheckBox configChangeCheckBox;
    private javax.swing.JButton defaultButton;
    private javax.swing.JPanel externalPanel;
    private javax.swing.JCheckBox externalTempCheckBox;
    private javax.swing.JLabel hzLabel;
    private javax.swing.JPanel lockPanel;
    private javax.swing.JPanel miscPanel;
    private javax.swing.JCheckBox pfcCheckBox;
    private javax.swing.JLabel secLabel;
    private javax.swing.JButton sendButton;
    /**
     * The slot and synchronization combos matter to the device only through their selected
     * indexes, never their displayed text.
     */
    private javax.swing.JComboBox<String> slot1Combo;
    private javax.swing.JLabel slot1Label;
    private javax.swing.JComboBox<String> slot2Combo;
    private javax.swing.JLabel slot2BpsLabel;
    private javax.swing.JLabel slot2Label;
    private javax.swing.JCheckBox syncCheckBox;
    private javax.swing.JComboBox<String> syncSpeedCombo;
    private javax.swing.JLabel syncSpeedLabel;
    private javax.swing.JCheckBox walkInCheckBox;
    private javax.swing.JSpinner walkInSpinner;
    // End of variables declaration//GEN-END:variables

    @Override
    public String getToolName() {
        return "Advanced";
    }

    @Override
    public String getToolDescription() {
        return "UPS advanced configuration";
    }

    @Override
    public ImageIcon getIconSmall() {
        // The relative path is resolved against the package of DalmeRelApp, not of this class.
        return new ImageIcon(DalmeRelApp.class.getResource("resources/screwdriver.png"));
    }

    @Override
    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/screwdriverx.png"));
    }

    @Override
    public JButton[] getButtons() {
        // Returns the two buttons built in initComponents, Default first and then Send; their
        // listeners were attached there.
        return new JButton[]{
            defaultButton, sendButton
        };
    }

    @Override
    public JXLayer getJXLayer() {
        // This tool supplies no JXLayer, so callers receive null.
        return null;
    }
}
