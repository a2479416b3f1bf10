/*
 * Shows and edits two byte-sized UPS contact settings: RINCONF, which packs mode, delay and
 * autorestart for two remote inputs, and ROUTCONF, which packs the signal chosen for each of two
 * output contacts. Each combo box's selected index is itself the field value. So refresh and load
 * split the bytes into indexes with masks and shifts, and send and save rebuild the bytes from the
 * indexes with the same layout. The Send button calls send through the active GPSER protocol,
 * while the Default button resets the boxes without sending. In mo3 mode input 1 offers only REPO,
 * and send takes input 1's mode from the byte last seen by refresh.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.io.PrintWriter;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.TitledBorder;

import org.jdesktop.jxlayer.JXLayer;

// Panel configuring the remote input contacts and the output contacts of the UPS.
public class ToolExternalOD1 extends javax.swing.JPanel implements InterfaceExternal {

    /**
     * Fixed at construction. When true, input 1's mode box holds one item, so its index cannot
     * carry the two mode bits and refresh, load and send take separate paths for input 1.
     */
    boolean mo3Mode;
    /**
     * Last RINCONF read by refresh; send reuses its low two bits as input 1's mode in mo3 mode. It
     * is 0 until refresh runs, so a send before any refresh writes mode 0 into bits 0-1.
     */
    byte rinConf;
    /**
     * initComponents must run first because it creates the boxes and borders changed here. The
     * TitledBorder casts hold because initComponents gives both input panels borders from
     * createTitledBorder.
     */
    public ToolExternalOD1(boolean mo3) {
        initComponents();
        mo3Mode = mo3;
        if(mo3) {
            // With a single item only index 0 is valid, which is why refresh and load never push a
            // decoded mode into this box in mo3 mode.
            input1ModeBox.removeAllItems();
            input1ModeBox.addItem("REPO");
            input1ModeBox.setEditable(false);
            ((TitledBorder)input1Panel.getBorder()).setTitle("Input 1 (REMOTE TERMINAL Pin 1-2)");
            ((TitledBorder)input2Panel.getBorder()).setTitle("Input 2 (REMOTE TERMINAL Pin 2-3)");
        }
    }

    /**
     * Packs the boxes into RINCONF and ROUTCONF with the layout refresh decodes, then hands both
     * to the serial protocol. Exceptions propagate to the caller; for the Send button that is
     * onSendClicked, which reports them.
     */
    public void send(GPSER serial)
            throws Exception {
        int rin = input1ModeBox.getSelectedIndex();
        // In mo3 mode the REPO box always reports index 0, so input 1's mode is taken from the
        // last byte read by refresh, keeping bits 0-1 as the device reported them.
        if(mo3Mode) rin = (rinConf & 3);
        int rinDelay = input1DelayBox.getSelectedIndex();
        int rinAutorestart = input1AutorestartBox.getSelectedIndex();
        int rin2 = input2ModeBox.getSelectedIndex();
        int rin2delay = input2DelayBox.getSelectedIndex();
        int rin2autorestart = input2AutorestartBox.getSelectedIndex();
        // Bits 0-1 input 1 mode, 2 input 1 delay, 3-4 input 2 mode, 5 input 1 autorestart, 6 input
        // 2 delay, 7 input 2 autorestart; the fields never overlap, so addition acts as OR.
        // Example: modes 3 and 2, input 1 delay 1, both autorestarts 1, input 2 delay 0 gives
        // 3+4+16+32+0+128 = 183.
        rin = rin + (rinDelay << 2) + (rin2 << 3) + (rinAutorestart << 5) + (rin2delay << 6) + (rin2autorestart << 7);
        int rout = output1ModeBox.getSelectedIndex();
        int rout2 = output2ModeBox.getSelectedIndex();
        // Output 1 fills the low nibble and output 2 the high nibble, each an index 0..15 from its
        // sixteen items; output 1 at 3 and output 2 at 15 give 240+3 = 243.
        rout = (rout2 << 4) + rout;
        // Both packed values are combined by DalmeRelApp.word, turned into a command by writeNum,
        // and that command is run through asyncExecute.
        serial.asyncExecute(serial.writeNum(50, DalmeRelApp.word(rin, rout)));
    }
    /**
     * Decodes the device's current RINCONF and ROUTCONF into the boxes, the reverse of send. Each
     * mask limits the index to its box's item count, so setSelectedIndex gets an in-range index
     * except for the mo3 input 1 box, which is skipped.
     */
    public void refresh(VirtualVUps vups) {
        if(!mo3Mode) input1ModeBox.setSelectedIndex(vups.RINCONF & 3);
        // Stored in every mode so that send can put input 1's mode bits back unchanged in mo3
        // mode.
        rinConf = vups.RINCONF;
        input1DelayBox.setSelectedIndex((vups.RINCONF & 4) >> 2);
        input1AutorestartBox.setSelectedIndex((vups.RINCONF & 32) >> 5);
        // Mask 24 keeps bits 3-4, giving 0..3 after the shift; for RINCONF 183, (183 & 24) >> 3 =
        // 16 >> 3 = 2.
        input2ModeBox.setSelectedIndex((vups.RINCONF & 24) >> 3);
        input2DelayBox.setSelectedIndex((vups.RINCONF & 64) >> 6);
        // RINCONF is assigned to a byte field above, so with bit 7 set it widens to a negative
        // int; masking with 128 still isolates that bit, and the shift yields 1.
        input2AutorestartBox.setSelectedIndex((vups.RINCONF & 128) >> 7);
        int rou = vups.ROUTCONF & 15;
        // Masking with 240 before shifting drops sign-extension bits, so the high nibble stays
        // 0..15 even when ROUTCONF is negative as a byte; 243 stored as a byte gives 15 here and 3
        // on the line above.
        int rou2 = (vups.ROUTCONF & 240) >> 4;
        output1ModeBox.setSelectedIndex(rou);
        output2ModeBox.setSelectedIndex(rou2);
    }

    /**
     * Same decoding as refresh but from a saved Data object. rinConf is left untouched, so in mo3
     * mode a later send still uses the mode bits from the last refresh.
     */
    public void load(Data d) {
        // The input 1 mode index ranges over 0..3; as in refresh, it is not pushed into the mo3
        // box, which holds the single item "REPO".
        if(!mo3Mode) input1ModeBox.setSelectedIndex(d.RINCONF & 3);
        input1DelayBox.setSelectedIndex((d.RINCONF & 4) >> 2);
        input1AutorestartBox.setSelectedIndex((d.RINCONF & 32) >> 5);
        input2ModeBox.setSelectedIndex((d.RINCONF & 24) >> 3);
        input2DelayBox.setSelectedIndex((d.RINCONF & 64) >> 6);
        input2AutorestartBox.setSelectedIndex((d.RINCONF & 128) >> 7);
        int rou = d.ROUTCONF & 15;
        int rou2 = (d.ROUTCONF & 240) >> 4;
        output1ModeBox.setSelectedIndex(rou);
        output2ModeBox.setSelectedIndex(rou2);
    }

    /**
     * Encodes the boxes into the Data object with the same bit layout as send. Unlike send, it
     * takes input 1's mode straight from the box in every mode, so in mo3 mode bits 0-1 come from
     * the REPO box's index 0.
     */
    public void save(Data d) {
        int rin = input1ModeBox.getSelectedIndex();
        int rinDelay = input1DelayBox.getSelectedIndex();
        int rinAutorestart = input1AutorestartBox.getSelectedIndex();
        int rin2 = input2ModeBox.getSelectedIndex();
        int rin2delay = input2DelayBox.getSelectedIndex();
        int rin2autorestart = input2AutorestartBox.getSelectedIndex();
        rin = rin + (rinDelay << 2) + (rin2 << 3) + (rinAutorestart << 5) + (rin2delay << 6) + (rin2autorestart << 7);
        int rout = output1ModeBox.getSelectedIndex();
        int rout2 = output2ModeBox.getSelectedIndex();
        rout = (rout2 << 4) + rout;
        // The casts keep the low eight bits; 183 becomes the byte -73, which load decodes back to
        // the same indexes because each mask tests only bits 0-7.
        d.RINCONF = (byte) rin;
        d.ROUTCONF = (byte) rout;
    }

    /**
     * Writes a blank line, then one "label : selected item" line for each of the eight settings in
     * panel order, printing the visible item text rather than the bit values.
     */
    public void stampa(PrintWriter printer) {
        printer.println();
        printer.println(input1ModeLabel.getText() + " : " + input1ModeBox.getSelectedItem());
        printer.println(input1DelayLabel.getText() + " : " + input1DelayBox.getSelectedItem());
        printer.println(input1AutorestartLabel.getText() + " : " + input1AutorestartBox.getSelectedItem());
        printer.println(input2ModeLabel.getText() + " : " + input2ModeBox.getSelectedItem());
        printer.println(input2DelayLabel.getText() + " : " + input2DelayBox.getSelectedItem());
        printer.println(input2AutorestartLabel.getText() + " : " + input2AutorestartBox.getSelectedItem());
        printer.println(output1ModeLabel.getText() + " : " + output1ModeBox.getSelectedItem());
        printer.println(output2ModeLabel.getText() + " : " + output2ModeBox.getSelectedItem());
    }

    /**
     * Changes only the boxes; nothing reaches the device until Send is pressed. Outside mo3 mode
     * the result encodes as RINCONF 0 and ROUTCONF 3, with output 1 on the item at index 3.
     */
    public void defaultConfiguration() {
        input1ModeBox.setSelectedIndex(0);
        input1DelayBox.setSelectedIndex(0);
        input1AutorestartBox.setSelectedIndex(0);
    
        input2ModeBox.setSelectedIndex(0);
        input2DelayBox.setSelectedIndex(0);
        input2AutorestartBox.setSelectedIndex(0);

        output1ModeBox.setSelectedIndex(3);
        output2ModeBox.setSelectedIndex(0);
        
        // Runs after the zeroing above so it overrides input 2's mode; in mo3 mode the defaults
        // encode as RINCONF 1 << 3 = 8.
        if(mo3Mode) input2ModeBox.setSelectedIndex(1);
    }

    public String getToolName() {
        return "External I-O";
    }

    public String getToolDescription() {
        return "Set the configuration of the remote contact";
    }

    public ImageIcon getIconSmall() {
        // The resource path is resolved relative to the package of DalmeRelApp.
        return new ImageIcon(DalmeRelApp.class.getResource("resources/export1.png"));
    }

    /**
     * Same lookup relative to DalmeRelApp's package as getIconSmall, for the large icon.
     */
    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/export1x.png"));
    }

    /**
     * Builds a new array on each call holding this panel's own two buttons; initComponents never
     * adds them to this panel's layout, so they appear only where the caller places them.
     */
    public JButton[] getButtons() {
        return new JButton[]{defaultButton, sendButton};
    }

    /**
     * No JXLayer is provided for this tool, so callers receive null.
     */
    public JXLayer getJXLayer() {
        return null;
    }

    /**
     * Creates the components, sets item lists and border titles, and arranges the four panels in
     * two columns with GroupLayout. The item order in each model is the bit value send and save
     * write, so reordering items changes what is sent and how refresh reads it back.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        defaultButton = new javax.swing.JButton();
        sendButton = new javax.swing.JButton();
        input1Panel = new javax.swing.JPanel();
        input1ModeLabel = new javax.swing.JLabel();
        input1DelayLabel = new javax.swing.JLabel();
        input1AutorestartLabel = new javax.swing.JLabel();
        input1ModeBox = new javax.swing.JComboBox<>();
        input1DelayBox = new javax.swing.JComboBox<>();
        input1AutorestartBox = new javax.swing.JComboBox<>();
        output1Panel = new javax.swing.JPanel();
        output1ModeLabel = new javax.swing.JLabel();
        output1ModeBox = new javax.swing.JComboBox<>();
        input2Panel = new javax.swing.JPanel();
        input2ModeLabel = new javax.swing.JLabel();
        input2DelayLabel = new javax.swing.JLabel();
        input2AutorestartLabel = new javax.swing.JLabel();
        input2ModeBox = new javax.swing.JComboBox<>();
        input2DelayBox = new javax.swing.JComboBox<>();
        input2AutorestartBox = new javax.swing.JComboBox<>();
        output2Panel = new javax.swing.JPanel();
        output2ModeLabel = new javax.swing.JLabel();
        output2ModeBox = new javax.swing.JComboBox<>();

        defaultButton.setText("Default");
        defaultButton.setName("butdefault"); // NOI18N
        // Both buttons forward to the private handlers near the end of the class, so their
        // behaviour lives there.
        defaultButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDefaultClicked(evt);
            }
        });

        sendButton.setText("Send");
        sendButton.setName("send"); // NOI18N
        sendButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSendClicked(evt);
            }
        });

        setName("Form"); // NOI18N

        // The constructor retitles this border in mo3 mode and relies on it being a TitledBorder.
        input1Panel.setBorder(javax.swing.BorderFactory.createTitledBorder("Input 1 (RS232 Pin 7)"));
        input1Panel.setName("jPanel1"); // NOI18N

        input1ModeLabel.setText("Mode");
        input1ModeLabel.setName("jLabel1"); // NOI18N

        input1DelayLabel.setText("Delay time");
        input1DelayLabel.setName("jLabel2"); // NOI18N

        input1AutorestartLabel.setText("Autorestart");
        input1AutorestartLabel.setName("jLabel3"); // NOI18N

        // Four items match the two-bit mode field, so index 3 is binary 11 in bits 0-1.
        input1ModeBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"No function", "Remote on", "Remote off", "Remote on/off"}));
        input1ModeBox.setName("jComboBox1"); // NOI18N

        // Two items match the single delay bit; index 1 sets bit 2.
        input1DelayBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"80 ms", "3 sec"}));
        input1DelayBox.setName("jComboBox2"); // NOI18N

        input1AutorestartBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Disabled", "Enabled"}));
        input1AutorestartBox.setName("jComboBox3"); // NOI18N

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(input1Panel);
        input1Panel.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(input1ModeLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 83, Short.MAX_VALUE)
                        .addComponent(input1ModeBox, javax.swing.GroupLayout.PREFERRED_SIZE, 121, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(input1AutorestartLabel)
                            .addComponent(input1DelayLabel))
                        .addGap(53, 53, 53)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(input1AutorestartBox, 0, 121, Short.MAX_VALUE)
                            .addComponent(input1DelayBox, 0, 121, Short.MAX_VALUE))))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(input1ModeLabel)
                    .addComponent(input1ModeBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(input1DelayLabel)
                    .addComponent(input1DelayBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(input1AutorestartLabel)
                    .addComponent(input1AutorestartBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(15, Short.MAX_VALUE))
        );

        output1Panel.setBorder(javax.swing.BorderFactory.createTitledBorder("Output 1 (RS232 Pin 1 / Slot card)"));
        output1Panel.setName("jPanel2"); // NOI18N

        output1ModeLabel.setText("Mode");
        output1ModeLabel.setName("jLabel7"); // NOI18N

        // Sixteen items, one for each value of a four-bit nibble, so every ROUTCONF nibble maps to
        // an existing item.
        output1ModeBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Battery low", "Battery working", "Load on bypass", "Inverter locked", "Lock or Fault", "Any alarm", "Overload", "Overtemperature", "Replace battery", "External input", "Load on inverter", "Output powered", "Bypass bad", "Eco mode", "Manual bypass", "UPS OK"}));
        output1ModeBox.setName("jComboBox7"); // NOI18N

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(output1Panel);
        output1Panel.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(output1ModeLabel)
                .addGap(71, 71, 71)
                .addComponent(output1ModeBox, 0, 115, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(output1ModeLabel)
                    .addComponent(output1ModeBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(67, Short.MAX_VALUE))
        );

        input2Panel.setBorder(javax.swing.BorderFactory.createTitledBorder("Input 2 (RS232 Pin 4 / Slot card REPO)"));
        input2Panel.setName("jPanel3"); // NOI18N

        input2ModeLabel.setText("Mode");
        input2ModeLabel.setName("jLabel4"); // NOI18N

        input2DelayLabel.setText("Delay time");
        input2DelayLabel.setName("jLabel5"); // NOI18N

        input2AutorestartLabel.setText("Autorestart");
        input2AutorestartLabel.setName("jLabel6"); // NOI18N

        // Same four items as input 1, matching the two-bit field in bits 3-4.
        input2ModeBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"No function", "Remote on", "Remote off", "Remote on/off"}));
        input2ModeBox.setName("jComboBox4"); // NOI18N

        input2DelayBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"80 ms", "3 sec"}));
        input2DelayBox.setName("jComboBox5"); // NOI18N

        input2AutorestartBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Disabled", "Enabled"}));
        input2AutorestartBox.setName("jComboBox6"); // NOI18N

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(input2Panel);
        input2Panel.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(input2ModeLabel)
                    .addComponent(input2DelayLabel)
                    .addComponent(input2AutorestartLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 54, Short.MAX_VALUE)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                    .addComponent(input2ModeBox, 0, 120, Short.MAX_VALUE)
                    .addComponent(input2DelayBox, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(input2AutorestartBox, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(input2ModeLabel)
                    .addComponent(input2ModeBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(input2DelayLabel)
                    .addComponent(input2DelayBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(input2AutorestartLabel)
                    .addComponent(input2AutorestartBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(24, 24, 24))
        );

        output2Panel.setBorder(javax.swing.BorderFactory.createTitledBorder("Output 2 (RS232 Pin 8 / Slot card)"));
        output2Panel.setName("jPanel4"); // NOI18N

        output2ModeLabel.setText("Mode");
        output2ModeLabel.setName("jLabel8"); // NOI18N

        output2ModeBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Battery low", "Battery working", "Load on bypass", "Inverter locked", "Lock or Fault", "Any alarm", "Overload", "Overtemperature", "Replace battery", "External input", "Load on inverter", "Output powered", "Bypass bad", "Eco mode", "Manual bypass", "UPS OK"}));
        output2ModeBox.setName("jComboBox8"); // NOI18N

        javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(output2Panel);
        output2Panel.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(output2ModeLabel)
                .addGap(71, 71, 71)
                .addComponent(output2ModeBox, 0, 115, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(output2ModeLabel)
                    .addComponent(output2ModeBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(76, Short.MAX_VALUE))
        );

        // Inputs go in the left column and outputs in the right, with input 1 beside output 1 and
        // input 2 beside output 2.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(input1Panel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(input2Panel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(output2Panel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(output1Panel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(147, Short.MAX_VALUE))
        );

        // Gives both input panels the same width so that their rows of boxes line up.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[]{input1Panel, input2Panel});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(input1Panel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(output1Panel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(output2Panel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(input2Panel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(127, 127, 127))
        );
    }//GEN-END:initComponents

    /**
     * Resets the boxes through defaultConfiguration without contacting the device.
     */
    private void onDefaultClicked(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onDefaultClicked
        defaultConfiguration();
    }//GEN-LAST:event_onDefaultClicked

    /**
     * Gets the protocol from the driver, sends, then sets taskSize and clicks
     * DalmeRelView.phantom. An exception from send skips those last two steps and goes straight to
     * the dialog.
     */
    private void onSendClicked(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onSendClicked
        try {
            // The cast fails with ClassCastException if the active protocol is not a GPSER. Like
            // any failure in send, it is printed and shown to the user.
            GPSER serial = (GPSER) DalmeRelInterface.driver.getProtocol();
            send(serial);
            // Set before doClick, which runs phantom's action listeners at once, so those
            // listeners see the value 2.
            DalmeRelApp.getApplication().taskSize = 2;
            DalmeRelView.phantom.doClick();
        } catch (Exception e) {
            e.printStackTrace();
            // The message shows the exception's toString, which names its class and message.
            javax.swing.JOptionPane.showMessageDialog(this, "Send failed: " + e, "DalmeRel", javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_onSendClicked
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton defaultButton;
    /**
     * The selected index of each combo box below is the encoded field value itself, not a lookup
     * key, so its item list order defines the bits written.
     */
    private javax.swing.JComboBox input1AutorestartBox;
    private javax.swing.JComboBox input1DelayBox;
    private javax.swing.JComboBox input1ModeBox;
    private javax.swing.JComboBox input2AutorestartBox;
    private javax.swing.JComboBox input2DelayBox;
    private javax.swing.JComboBox input2ModeBox;
    private javax.swing.JComboBox output1ModeBox;
    private javax.swing.JComboBox output2ModeBox;
    private javax.swing.JLabel input1AutorestartLabel;
    private javax.swing.JLabel input1DelayLabel;
    private javax.swing.JLabel input1ModeLabel;
    private javax.swing.JLabel input2AutorestartLabel;
    private javax.swing.JLabel input2DelayLabel;
    private javax.swing.JLabel input2ModeLabel;
    private javax.swing.JLabel output1ModeLabel;
    private javax.swing.JLabel output2ModeLabel;
    /**
     * The constructor retitles the two input panels through their TitledBorder in mo3 mode.
     */
    private javax.swing.JPanel input1Panel;
    private javax.swing.JPanel output1Panel;
    private javax.swing.JPanel input2Panel;
    private javax.swing.JPanel output2Panel;
    private javax.swing.JButton sendButton;
    // End of variables declaration//GEN-END:variables
}
