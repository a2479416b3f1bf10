/*
 * Edits a UPS's operating mode, stand-by-off delay and nominal output voltage and frequency in a
 * Swing panel, and writes them to the unit. refresh fills the controls from a VirtualVUps by
 * turning the mode bits in CONFIG4 and CONFIG5 and the frequency bit in CONFIG1 into combo
 * indices. save and load copy the same values to and from a Data object. Pressing Send runs
 * onSendClicked, which calls send and then send2 and merges the codes they return into the
 * driver's cached CONFIG4 and CONFIG1 before queueing register writes. checkOutputVolt clamps the
 * voltage text both when the field loses focus and before it is sent.
 */
package dalmerel.TT2;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.awt.Component;
import java.io.PrintWriter;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.jdesktop.jxlayer.JXLayer;

import dalmerel.ConfChooser;
import dalmerel.Data;
import dalmerel.InterfaceMode;
import dalmerel.DalmeRelApp;
import dalmerel.DalmeRelInterface;
import dalmerel.DalmeRelView;

public class ToolModeTT2 extends javax.swing.JPanel implements InterfaceMode {

    /**
     * The unit this panel was built for; send changes its CONFIG5 and checkOutputVolt reads its
     * UPSSWVERSION.
     */
    VirtualVUps vups;
    private javax.swing.JComboBox freqCombo;
    private javax.swing.JButton sendButton;
    private javax.swing.JComboBox modeCombo;
    /** The five modes of a single unit, in the order of refresh's index table. */
    private static final String[] MODES = {"On line", "Eco mode", "Smart active", "Stand-by off", "Freq. converter"};
    private javax.swing.JLabel modeLabel;
    private javax.swing.JLabel delayLabel;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JLabel secUnitLabel;
    private javax.swing.JLabel hzUnitLabel;
    private javax.swing.JPanel modePanel;
    private javax.swing.JPanel outputPanel;
    private javax.swing.JSpinner delaySpinner;
    private javax.swing.JLabel voltLabel;
    private javax.swing.JLabel freqLabel;
    private javax.swing.JTextField voltField;

    /** Creates new form ToolModeTT2 */
    public ToolModeTT2(VirtualVUps vu, boolean isModem, boolean mini) {
        vups = vu;
        initComponents();

        // getComponents returns only the direct children, modePanel and outputPanel, so the
        // controls inside them are disabled too. sendButton is never added to this panel.
        if (isModem) {
            Component[] c = getComponents();
            for (int i = 0; i < c.length; i++) {
                c[i].setEnabled(false);
                for (Component k : ((javax.swing.JPanel) c[i]).getComponents()) {
                    k.setEnabled(false);
                }
            }
            sendButton.setEnabled(false);
        }
    }

    /**
     * Writes a plain-text summary of the form after a blank line, one "label : value" line per
     * setting; the delay line is written only while its label is visible.
     */
    public void stampa(PrintWriter out) {
        out.println();
        out.println(modeLabel.getText() + " : " + modeCombo.getSelectedItem());
        if (delayLabel.isVisible()) {
            out.println(delayLabel.getText() + " : " + delaySpinner.getValue());
        }
        out.println(voltLabel.getText() + " : " + voltField.getText());
        out.println(freqLabel.getText() + " : " + freqCombo.getSelectedItem());
    }

    /**
     * Copies the form into data; modenum is the combo index, not the UPS mode code. parseInt
     * throws NumberFormatException on non-numeric voltage text, after modenum and ritstdbyoff have
     * already been written and before outvolt and outfreq are.
     */
    @Override
    public void save(Data data) {
        data.modenum = modeCombo.getSelectedIndex();
        data.ritstdbyoff = (Integer) delaySpinner.getValue();
        data.outvolt = Integer.parseInt(voltField.getText());
        data.outfreq = freqCombo.getSelectedIndex();
    }

    /**
     * Restores indices written by save; a modenum of 2 or more needs the five-entry mode list,
     * otherwise JComboBox.setSelectedIndex throws IllegalArgumentException.
     */
    @Override
    public void load(Data data) {
        modeCombo.setSelectedIndex(data.modenum);
        delaySpinner.setEnabled(modeCombo.isEnabled() && modeCombo.getSelectedIndex() == 3);
        // A stored delay of 65535 is shown as 0, the same substitution refresh makes.
        delaySpinner.setValue(data.ritstdbyoff == 65535 ? 0 : data.ritstdbyoff);

        voltField.setText(data.outvolt + "");
        freqCombo.setSelectedIndex(data.outfreq);

    }

    /**
     * Queues the delay write (register 44) whatever mode is selected, then returns the mode code
     * for the selected index and sets or clears bit 0 of the cached CONFIG5 to match.
     */
    public int send(GPSER gpser) throws Exception {
        gpser.asyncExecute(gpser.writeNum(44, (Integer) delaySpinner.getValue()));

        // Matched by text because Freq. converter is index 1 in the parallel list and index 4 in
        // the full list. It is sent as mode code 1 with bit 0 of CONFIG5 set.
        if (modeCombo.getSelectedItem().equals("Freq. converter")) {
            vups.CONFIG5 |= 0x01;
            return 1;
        }
        // &= 0xFE clears only bit 0 and leaves the other CONFIG5 bits as they were, so moving away
        // from Freq. converter is also recorded.
        vups.CONFIG5 &= 0xFE;

        // map the combo index to the UPS mode code
        int num = modeCombo.getSelectedIndex();
        // Index to code: On line 0->1, Eco 1->2, Smart active 2->0. Stand-by off keeps 3. This is
        // the inverse of the table in refresh.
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
                break;
        }
        return num;
    }

    /**
     * Clamps the voltage text first, so that the value parsed for register 7 is one
     * checkOutputVolt accepts. It then returns the frequency code: index 0 (50 Hz) gives (0 + 2) %
     * 4 = 2 and index 1 (60 Hz) gives 3. onSendClicked shifts this code into bits 4 and 5 of
     * CONFIG1.
     */
    public int send2(GPSER gpser) throws Exception {
        checkOutputVolt();

        gpser.asyncExecute(gpser.writeNum(7, Integer.parseInt(voltField.getText())));

        return (freqCombo.getSelectedIndex() + 2) % 4;
    }

    /**
     * Rebuilds the mode list on every call, because the list depends on PARALLEL, and then sets
     * every control from rvu. The delay spinner's enabled state is recomputed after the new
     * selection is made.
     */
    public void refresh(VirtualVUps rvu) {
        // The low two bits of CONFIG4 hold the code that send produces: 0 Smart active, 1 On line,
        // 2 Eco mode, 3 Stand-by off.
        int num = rvu.CONFIG4 & 3;

        // PARALLEL is compared with the character '0'. Any other value selects the two-entry list,
        // where only CONFIG5 bit 0 decides the mode and the CONFIG4 code is ignored.
        if (rvu.PARALLEL != '0') {
            modeCombo.removeAllItems();
            modeCombo.addItem("On line");
            modeCombo.addItem("Freq. converter");

            if ((rvu.CONFIG5 & 0x01) != 0) {
                num = 1; //freq.conv
            } else {
                num = 0; //online
            }
        } else {
            // A refresh from a parallel unit left the two-entry list, so the five entries are put
            // back first.
            modeCombo.removeAllItems();
            for (String mode : MODES) {
                modeCombo.addItem(mode);
            }

            // CONFIG5 bit 0 overrides the CONFIG4 code, and the index 4 it sets passes through the
            // switch unchanged. Example: with bit 0 clear, CONFIG4 0x06 gives code 2, which maps
            // to index 1, Eco mode.
            if ((rvu.CONFIG5 & 0x01) != 0) {
                num = 4;
            }

            switch (num) {
                case 0:
                    num = 2; //smart active
                    break;
                case 1:
                    num = 0; //online
                    break;
                case 2:
                    num = 1; //ECO
                    break;
                default:
                    break;
            }
        }

        // Indices 2 to 4 exist only in the five-entry list.
        modeCombo.setSelectedIndex(num);
        delaySpinner.setEnabled(modeCombo.isEnabled() && modeCombo.getSelectedIndex() == 3);
        // The spinner model has a minimum of 0 and no maximum; 65535 is displayed as 0.
        delaySpinner.setValue(rvu.RITSTDBYOFF == 65535 ? 0 : rvu.RITSTDBYOFF);

        voltField.setText(rvu.NOMINALOUTVOLT + "");
        // Bit 4 of CONFIG1 selects 60 Hz. send2's codes 2 and 3, shifted left by 4, become 0x20
        // and 0x30, so 50 Hz leaves bit 4 clear and 60 Hz sets it.
        if ((rvu.CONFIG1 & (0x10)) == 0) {
            freqCombo.setSelectedIndex(0);
        } else {
            freqCombo.setSelectedIndex(1);
        }
    }

    /**
     * Rewrites the voltage text to an accepted value. When hasOutputTT2 is true for the unit's
     * UPSSWVERSION, values below 208 become 200, 208 stays, 209 to 219 become 220, values above
     * 240 become 240, and 220 to 240 stay. Otherwise the allowed range is 220 to 240. Example: 150
     * becomes 200 on the first path and 220 on the second. Any exception, such as one from
     * non-numeric text, leaves "230".
     */
    private void checkOutputVolt() throws NumberFormatException {

        // clamp the nominal output voltage to the values the firmware accepts
        try {
            if (ConfChooser.hasOutputTT2(vups.UPSSWVERSION)) {
                if (Integer.parseInt(voltField.getText()) < 208) {
                    voltField.setText("200");
                } else {
                    if (Integer.parseInt(voltField.getText()) == 208) {
                        // Writing 208 back turns text such as "0208" into "208".
                        voltField.setText("208");
                    } else if (Integer.parseInt(voltField.getText()) < 220) {
                        voltField.setText("220");
                    } else if (Integer.parseInt(voltField.getText()) > 240) {
                        voltField.setText("240");
                    }
                }
            } else {
                if (Integer.parseInt(voltField.getText()) < 220) {
                    voltField.setText("220");
                }
                if (Integer.parseInt(voltField.getText()) > 240) {
                    voltField.setText("240");
                }
            }
        } catch (Exception e) {
            voltField.setText("230");
        }

    }

    /**
     * Creates every control and places modePanel and outputPanel at fixed positions with
     * AbsoluteLayout. It wires the Send button, the mode combo and the voltage field to their
     * handlers.
     */
    @SuppressWarnings("Convert2Diamond")
    private void initComponents() {
        sendButton = new javax.swing.JButton();
        modePanel = new javax.swing.JPanel();
        delayLabel = new javax.swing.JLabel();
        modeCombo = new javax.swing.JComboBox<String>();
        delaySpinner = new javax.swing.JSpinner();
        modeLabel = new javax.swing.JLabel();
        titleLabel = new javax.swing.JLabel();
        secUnitLabel = new javax.swing.JLabel();
        outputPanel = new javax.swing.JPanel();
        voltLabel = new javax.swing.JLabel();
        freqLabel = new javax.swing.JLabel();
        freqCombo = new javax.swing.JComboBox<String>();
        voltField = new javax.swing.JTextField();
        hzUnitLabel = new javax.swing.JLabel();

        sendButton.setText("Send");
        sendButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSendClicked(evt);
            }
        });

        setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        modePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Operating mode"));

        delayLabel.setText("Delay power off");

        modeCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(MODES));
        modeCombo.setToolTipText("");
        modeCombo.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onModeChanged(evt);
            }
        });

        // The spinner starts at 0 with a lower bound of 0, no upper bound and a step of 1. It
        // stays disabled until Stand-by off is selected.
        delaySpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, null, 1));
        delaySpinner.setToolTipText("");
        delaySpinner.setEnabled(false);

        modeLabel.setText("Mode");

        // The title text comes from ToolModeTT2's resource map under the key "jLabel3TT2.text",
        // looked up through the DalmeRelApp application context.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(dalmerel.DalmeRelApp.class).getContext().getResourceMap(ToolModeTT2.class);
        titleLabel.setText(resourceMap.getString("jLabel3TT2.text")); // NOI18N

        secUnitLabel.setText("[sec]");

        org.jdesktop.layout.GroupLayout modePanelLayout = new org.jdesktop.layout.GroupLayout(modePanel);
        modePanel.setLayout(modePanelLayout);
        modePanelLayout.setHorizontalGroup(
                modePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(modePanelLayout.createSequentialGroup().addContainerGap().add(modePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(titleLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 284, Short.MAX_VALUE).add(org.jdesktop.layout.GroupLayout.TRAILING, modePanelLayout.createSequentialGroup().add(modePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(modeLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 108, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(delayLabel)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 38, Short.MAX_VALUE).add(secUnitLabel).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(modePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false).add(delaySpinner).add(modeCombo, 0, 110, Short.MAX_VALUE)))).addContainerGap()));
        modePanelLayout.setVerticalGroup(
                modePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(modePanelLayout.createSequentialGroup().add(titleLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(modePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(modeLabel).add(modeCombo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(modePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(delayLabel).add(delaySpinner, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(secUnitLabel)).addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        titleLabel.getAccessibleContext().setAccessibleName("The Operating mode is used to set how the UPS provides energy. For \"Stand-by off\" mode, Delay power off is the delay time for output off after mains power is restored.");

        add(modePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 320, -1));

        outputPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Output"));

        voltLabel.setText("Nominal voltage");

        freqLabel.setText("Nominal frequency");
        // The frequency label, combo and unit label start disabled, and nothing in this class
        // enables them, so the frequency changes only through refresh or load.
        freqLabel.setEnabled(false);

        freqCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]{"50", "60"}));
        freqCombo.setEnabled(false);

        voltField.setText("0");
        voltField.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                onVoltageFocusLost(evt);
            }
        });

        hzUnitLabel.setText("[Hz]");
        hzUnitLabel.setEnabled(false);

        org.jdesktop.layout.GroupLayout outputPanelLayout = new org.jdesktop.layout.GroupLayout(outputPanel);
        outputPanel.setLayout(outputPanelLayout);
        outputPanelLayout.setHorizontalGroup(
                outputPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(outputPanelLayout.createSequentialGroup().addContainerGap().add(outputPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(voltLabel).add(freqLabel)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 61, Short.MAX_VALUE).add(hzUnitLabel).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(outputPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false).add(freqCombo, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(voltField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 42, Short.MAX_VALUE)).add(78, 78, 78)));
        outputPanelLayout.setVerticalGroup(
                outputPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(outputPanelLayout.createSequentialGroup().addContainerGap().add(outputPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(voltLabel).add(voltField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED).add(outputPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(freqLabel).add(freqCombo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(hzUnitLabel)).addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        add(outputPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 180, 320, -1));
    }

    /**
     * The order of steps matters. send must run before CONFIG4 is rebuilt, because it returns the
     * mode code, and send2 must run before CONFIG1 is rebuilt, because it returns the frequency
     * code. Writes are queued for registers 44, 29, 52, 7 and 28, in that order.
     */
    private void onSendClicked(java.awt.event.ActionEvent evt) {
        try {
            GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();

            int cm = send(gpser);

            // The compound assignment clears bits 0 and 1 of the driver's cached CONFIG4 itself,
            // and its result also initialises config4. Example: CONFIG4 0x07 becomes 0x04, and
            // with Eco mode (code 2) ORed in it becomes 0x06.
            byte config4 = DalmeRelInterface.driver.getGPSERVU().CONFIG4 &= 0xFC;
            // cm is 0 to 3, so it fits the two cleared bits; send set CONFIG5 bit 0 to match.
            config4 |= cm;

            // Register 29 takes a word built from the new config4 and the cached CONFIG3; register
            // 52 takes one built from the cached CONFIG5 and WALKIN.
            gpser.asyncExecute(gpser.writeNum(29, DalmeRelApp.word(config4, DalmeRelInterface.driver.getGPSERVU().CONFIG3)));
            gpser.asyncExecute(gpser.writeNum(52, DalmeRelApp.word(DalmeRelInterface.driver.getGPSERVU().CONFIG5, DalmeRelInterface.driver.getGPSERVU().WALKIN)));
            // The cached CONFIG4 receives the full new value only after both writes are queued.
            DalmeRelInterface.driver.getGPSERVU().CONFIG4 = config4;

            int cf = send2(gpser);
            byte config1 = DalmeRelInterface.driver.getGPSERVU().CONFIG1;
            // 0xCF clears bits 4 and 5, and send2's code shifted left by 4 sets them, giving 0x20
            // for 50 Hz or 0x30 for 60 Hz. Register 28 then takes a word built from the cached
            // CONFIG2 and config1, and the cache is updated after that.
            config1 &= 0xCF;
            config1 |= (cf << 4);
            gpser.asyncExecute(gpser.writeNum(28, DalmeRelApp.word(DalmeRelInterface.driver.getGPSERVU().CONFIG2, config1)));
            DalmeRelInterface.driver.getGPSERVU().CONFIG1 = config1;

            DalmeRelApp.getApplication().taskSize = 4;
            DalmeRelView.phantom.doClick();
        } catch (Exception e) {
            // A failure stops the later writes and is shown to the user. Writes already queued,
            // and the CONFIG4 bits cleared above, stay as they are.
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Send failed: " + e, "DalmeRel", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void onModeChanged(java.awt.event.ActionEvent evt) {
        // The delay is editable only for index 3, Stand-by off, and never in modem mode, where the
        // combo is disabled. The two-entry parallel list has no index 3.
        delaySpinner.setEnabled(modeCombo.isEnabled() && modeCombo.getSelectedIndex() == 3);
    }

    private void onVoltageFocusLost(java.awt.event.FocusEvent evt) {
        try {
            checkOutputVolt();
        } catch (Exception ex) {

            voltField.setText("230");
        }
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

    /**
     * This array is the only way the Send button leaves this class; the constructor disables the
     * button in modem mode.
     */
    public JButton[] getButtons() {
        return new JButton[]{sendButton};
    }

    public JXLayer getJXLayer() {
        return null;
    }

    @Override
    public void adjustForOD1() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
