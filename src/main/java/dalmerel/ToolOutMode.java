/*
 * Configures a UPS's operating mode (On line, Eco mode, Smart active, Stand-by off, with a
 * stand-by delay) together with its output voltage and frequency. refresh decodes CONFIG4 bits
 * 0-1, RITSTDBYOFF, NOMINALOUTVOLT and CONFIG1 bits 4-5 into the widgets; load and save do the
 * same with a Data object. The Send button runs four writes in order: send2 queues the voltage and
 * its frequency code goes into CONFIG1 (write 28). Then send queues the stand-by delay and its
 * mode code goes into CONFIG4 (write 29). adjustForOD1 must be called after construction to enable
 * the downgrade checkbox for matching firmware.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.jxlayer.JXLayer;

public class ToolOutMode extends JPanel implements InterfaceMode, ToolInterface {

    /**
     * Static, so every instance shares the unit passed to the most recent constructor;
     * clampVoltage and the OD1 path read it.
     */
    static VirtualVUps ups = null;
    /**
     * Set only by adjustForOD1; enables the nominal-power re-read after Send.
     */
    boolean isOd1 = false;

    /**
     * Needs ups and the widgets, so it must run after the constructor. On a match, frequency is
     * locked until the downgrade box is ticked.
     */
    public void adjustForOD1() {
        if (ups.UPSSWVERSION.startsWith("SWM035")) {
            isOd1 = true;
            frequencyCombo.setEnabled(false);
            downgradeCheck.setVisible(true);
        }
    }

    /**
     * The constructor hides the downgrade checkbox; only adjustForOD1 shows it again.
     */
    public ToolOutMode(VirtualVUps vu, boolean isModem, boolean mini) {
        ups = vu;
        initComponents();
        downgradeCheck.setVisible(false);
        // The direct children are the two titled panels; their widgets and the Send button, which
        // sits outside the panel, are disabled with them.
        if (isModem) {
            Component[] components = this.getComponents();
            for (int i = 0; i < components.length; i++) {
                components[i].setEnabled(false);
                for (Component child : ((JPanel) components[i]).getComponents()) {
                    child.setEnabled(false);
                }
            }
            sendButton.setEnabled(false);
        }
        // sendButton is created by its field initializer, which runs before this constructor body,
        // so it is never null here.
        sendButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    int code;
                    GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
                    // The frequency part goes first: send2 queues voltage write 7 and returns the
                    // code merged into bits 4-5 of CONFIG1.
                    code = send2(gpser);
                    byte config1 = DalmeRelInterface.driver.getGPSERVU().CONFIG1;
                    config1 &= 0xcf;
                    config1 |= code << 4;
                    gpser.asyncExecute(gpser.writeNum(28, DalmeRelApp.word(DalmeRelInterface.driver.getGPSERVU().CONFIG2, config1)));
                    DalmeRelInterface.driver.getGPSERVU().CONFIG1 = config1;
                    // send queues the stand-by delay (write 44) and returns the mode code for
                    // CONFIG4 bits 0-1.
                    code = send(gpser);
                    // The compound assignment also clears bits 0-1 of the cached CONFIG4 itself
                    // before the local copy is taken. For example, 0x0E becomes 0x0C, and Eco mode
                    // (code 2) gives 0x0E.
                    byte config4 = DalmeRelInterface.driver.getGPSERVU().CONFIG4 &= 0xfc;
                    config4 |= code;
                    gpser.asyncExecute(gpser.writeNum(
                            29, DalmeRelApp.word(config4, DalmeRelInterface.driver.getGPSERVU().CONFIG3)));
                    // The cache ends up matching what write 29 sent.
                    DalmeRelInterface.driver.getGPSERVU().CONFIG4 = config4;
                    // Set to 4, the number of writes queued above.
                    DalmeRelApp.getApplication().taskSize = 4;
                    DalmeRelView.phantom.doClick();
                    if (isOd1) {
                        int oldpowerw = ups.NOMINALPOWERW, oldpowerva = ups.NOMINALPOWERVA;
                        // Once the four writes are done (a sync command would go before them),
                        // reads the nominal values again, so the dialog and adjustPower use the
                        // power the unit now reports.
                        while (gpser.getAsyncProgress() > 0) Thread.sleep(20);
                        gpser.syncExecute(gpser.getNominal());
                        JOptionPane.showMessageDialog(ToolOutMode.this, "Actual power is " + ups.NOMINALPOWERVA + " VA / " + ups.NOMINALPOWERW + " W. To activate the configuration turn off completely and then restart the UPS.", "DalmeRel", JOptionPane.WARNING_MESSAGE);
                        dalmerel.ToolInfo.adjustPower(ups);
                    }
                   
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any failure in the sequence is printed and shown, and writes queued before
                    // it are not undone.
                    JOptionPane.showMessageDialog(ToolOutMode.this, "Send failed: " + ex, "DalmeRel", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
    }

    public void stampa(PrintWriter out) {
        out.println();
        out.println(modeLabel.getText() + " : " + modeCombo.getSelectedItem());
        // The stand-by line is printed only while its label is visible.
        if (standbyLabel.isVisible()) {
            out.println(standbyLabel.getText() + " : " + standbySpinner.getValue());
        }
        out.println(voltageLabel.getText() + " : " + voltageField.getText());
        out.println(frequencyLabel.getText() + " : " + frequencyCombo.getSelectedItem());
    }

    public void save(Data data) {
        data.modenum = modeCombo.getSelectedIndex();
        // The spinner's Integer model always yields an Integer, so the cast holds.
        data.ritstdbyoff = (Integer) standbySpinner.getValue();
        data.outvolt = Integer.parseInt(voltageField.getText());
        data.outfreq = frequencyCombo.getSelectedIndex();
    }

    public void load(Data data) {
        modeCombo.setSelectedIndex(data.modenum);
        // The stand-by delay is editable only for Stand-by off, index 3.
        standbyLabel.setEnabled(modeCombo.getSelectedIndex() == 3);
        standbySpinner.setEnabled(modeCombo.getSelectedIndex() == 3);
        // 0xffff is shown as 0, which fits the spinner's minimum of 0.
        standbySpinner.setValue(data.ritstdbyoff == 0xffff ? 0 : data.ritstdbyoff);
        voltageField.setText(data.outvolt + "");
        frequencyCombo.setSelectedIndex(data.outfreq);
    }

    public int send(GPSER gpser) throws Exception {
        // The delay is written whatever mode is chosen.
        gpser.asyncExecute(gpser.writeNum(44, ((Integer) standbySpinner.getValue()).intValue()));
        // map the combo index to the mode bits of CONFIG4
        int num = modeCombo.getSelectedIndex();
        // The mapping is On line to 1, Eco mode to 2, Smart active to 0, and Stand-by off keeps 3.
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
        }
        return num;
    }

    public int send2(GPSER gpser) throws Exception {
        // Same steps and return code as ToolOut.send: clamp, queue write 7, and map 50 Hz / 60 Hz
        // / Auto to 2 / 3 / 0.
        clampVoltage();
        int voltage = Integer.parseInt(voltageField.getText());

        gpser.asyncExecute(gpser.writeNum(7, voltage));
        return (frequencyCombo.getSelectedIndex() + 2) % 4;
    }

    public void refresh(VirtualVUps rvu) {
        // This inverts send's mapping. For example, CONFIG4 0x0E gives 0x0E & 3 = 2, which selects
        // Eco mode (index 1).
        int num = rvu.CONFIG4 & 3;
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
        }
        modeCombo.setSelectedIndex(num);
        standbyLabel.setEnabled(modeCombo.getSelectedIndex() == 3);
        standbySpinner.setEnabled(modeCombo.getSelectedIndex() == 3);
        standbySpinner.setValue(rvu.RITSTDBYOFF == 0xffff ? 0 : rvu.RITSTDBYOFF);
        voltageField.setText(rvu.NOMINALOUTVOLT + "");
        switch ((rvu.CONFIG1 & 0x30) >> 4) {
            case 3:
                frequencyCombo.setSelectedIndex(1);
                // setSelected does not fire the checkbox's ActionListener, so no downgrade warning
                // appears during refresh.
                downgradeCheck.setSelected(true);
                frequencyCombo.setEnabled(true);
                break;
            case 2:
                frequencyCombo.setSelectedIndex(0);
                downgradeCheck.setSelected(true);
                frequencyCombo.setEnabled(true);
                break;
            // Auto leaves the checkbox and the combo's enabled state as they were.
            default:
                frequencyCombo.setSelectedIndex(2);
                break;
        }

    }

    /**
     * Same ranges as ToolOut.clampVoltage (200 / 208 / 220..240 with TT2, otherwise 220..240, and
     * 230 on any exception), but it reads the shared static ups.
     */
    private void clampVoltage() throws NumberFormatException {
        try {
            if (ConfChooser.hasOutputTT2(ups.UPSSWVERSION)) {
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
            voltageField.setText("230");
        }
    }

    private void initComponents() {

        modePanel = new JPanel();
        standbyLabel = new JLabel();
        modeCombo = new JComboBox<String>();
        standbySpinner = new JSpinner();
        modeLabel = new JLabel();
        outputPanel = new JPanel();
        voltageLabel = new JLabel();
        frequencyLabel = new JLabel();
        frequencyCombo = new JComboBox<String>();
        voltageField = new JTextField();
        downgradeCheck = new JCheckBox();

        setName("Form"); // NOI18N

        modePanel.setBorder(BorderFactory.createTitledBorder("Operating mode"));
        modePanel.setName("jPanel1"); // NOI18N

        // Label texts come from the resource map of DalmeRelApp's application context for this
        // class.
        ResourceMap resourceMap = Application.getInstance(DalmeRelApp.class).getContext().getResourceMap(ToolOutMode.class);
        standbyLabel.setText(resourceMap.getString("tom.jLabel2.text")); // NOI18N
        standbyLabel.setEnabled(false);
        standbyLabel.setName("jLabel2"); // NOI18N

        // The item order must match the index mappings in send and refresh.
        modeCombo.setModel(new DefaultComboBoxModel<String>(new String[]{"On line", "Eco mode", "Smart active", "Stand-by off"}));
        modeCombo.setName("jComboBox1"); // NOI18N
        modeCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                ToolOutMode.this.onModeChanged(evt);
            }
        });

        // Minimum 0, no maximum, step 1, so the value is always a non-negative Integer.
        standbySpinner.setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1)));
        standbySpinner.setEnabled(false);
        standbySpinner.setName("jSpinner1"); // NOI18N

        modeLabel.setText(resourceMap.getString("tom.jLabel1.text")); // NOI18N
        modeLabel.setName("jLabel1"); // NOI18N

        GroupLayout jPanel1Layout = new GroupLayout(modePanel);
        modePanel.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(modeLabel, GroupLayout.PREFERRED_SIZE, 108, GroupLayout.PREFERRED_SIZE)
                .addComponent(standbyLabel))
                .addGap(65, 65, 65)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(standbySpinner)
                .addComponent(modeCombo, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE))
                .addContainerGap()));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(modeLabel)
                .addComponent(modeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(standbyLabel)
                .addComponent(standbySpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap()));

        outputPanel.setBorder(BorderFactory.createTitledBorder("Output"));
        outputPanel.setName("jPanel2"); // NOI18N

        voltageLabel.setText(resourceMap.getString("tom.label1.text")); // NOI18N
        voltageLabel.setName("label1"); // NOI18N

        frequencyLabel.setText(resourceMap.getString("tom.label2.text")); // NOI18N
        frequencyLabel.setName("label2"); // NOI18N

        // The order matters because send2 encodes the index as (index+2)%4.
        frequencyCombo.setModel(new DefaultComboBoxModel<String>(new String[]{"50 Hz", "60 Hz", "Auto"}));
        frequencyCombo.setName("choiceFreq"); // NOI18N

        // Starts at "0" until load or refresh replaces it.
        voltageField.setText("0");
        voltageField.setName("textfieldVoltage"); // NOI18N

        voltageField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                ToolOutMode.this.onVoltageFocusLost(evt);
            }
        });

        downgradeCheck.setText(resourceMap.getString("jCheckBox1.text")); // NOI18N
        downgradeCheck.setName("jCheckBox1"); // NOI18N
        downgradeCheck.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                ToolOutMode.this.onDowngradeToggled(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(outputPanel);
        outputPanel.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(voltageLabel)
                .addComponent(frequencyLabel))
                .addGap(88, 88, 88)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(voltageField, 0, 0, Short.MAX_VALUE)
                .addComponent(frequencyCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addComponent(downgradeCheck))
                .addContainerGap(67, Short.MAX_VALUE)));
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(voltageLabel)
                .addComponent(voltageField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(frequencyLabel)
                .addComponent(frequencyCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(downgradeCheck)
                .addContainerGap(15, Short.MAX_VALUE)));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addComponent(outputPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(modePanel, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(158, 158, 158)));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(modePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(outputPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(36, Short.MAX_VALUE)));
    }

    private void onModeChanged(ActionEvent evt) {
        // Keeps the stand-by controls enabled only for Stand-by off.
        standbyLabel.setEnabled(modeCombo.getSelectedIndex() == 3);
        standbySpinner.setEnabled(modeCombo.getSelectedIndex() == 3);
    }

    private void onVoltageFocusLost(FocusEvent evt) {
        try {
            // The catch is reached only if clampVoltage itself throws, since it already resets bad
            // text to 230.
            clampVoltage();
        } catch (Exception ex) {
            voltageField.setText("230");
        }
    }

    private void onDowngradeToggled(ActionEvent evt) {
        // Ticking warns and unlocks frequency; unticking forces Auto and locks it again.
        if (downgradeCheck.isSelected()) {
            JOptionPane.showMessageDialog(this, "Warning! The UPS in this configuration will be downgraded.", "DalmeRel", JOptionPane.WARNING_MESSAGE);
            frequencyCombo.setEnabled(true);
        } else {
            frequencyCombo.setSelectedIndex(2);
            frequencyCombo.setEnabled(false);
        }
    }

    /**
     * This button is not added to the panel; the host gets it through getButtons.
     */
    private javax.swing.JButton sendButton = new JButton("Send");
    private javax.swing.JComboBox frequencyCombo;
    private javax.swing.JCheckBox downgradeCheck;
    private javax.swing.JComboBox modeCombo;
    private javax.swing.JLabel modeLabel;
    private javax.swing.JLabel standbyLabel;
    private javax.swing.JPanel modePanel;
    private javax.swing.JPanel outputPanel;
    private javax.swing.JSpinner standbySpinner;
    private javax.swing.JLabel voltageLabel;
    private javax.swing.JLabel frequencyLabel;
    private javax.swing.JTextField voltageField;

    @Override
    public String getToolName() {
        return "Operating mode";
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
        return new JButton[]{sendButton};
    }

    @Override
    public JXLayer getJXLayer() {
        return null;
    }
}
