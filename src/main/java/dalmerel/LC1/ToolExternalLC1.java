/*
 * Edits two device configuration bytes, RINCONF and RINCONF2, through seven combo boxes whose
 * selected indices are the bit fields of those bytes. refresh and load unpack the bytes into the
 * combos, from a live VirtualVUps or from stored Data, and save packs them back into Data. send
 * packs the same fields and queues a single write to the device. The combos hold all the state, so
 * each method reads or writes whatever they currently show. The Send button calls send and then
 * clicks DalmeRelView.phantom, and the Default button resets every combo to its first item.
 */
package dalmerel.LC1;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.awt.event.ActionEvent;
import java.io.PrintWriter;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import dalmerel.Data;
import dalmerel.InterfaceExternal;
import dalmerel.DalmeRelApp;
import dalmerel.DalmeRelInterface;
import dalmerel.DalmeRelView;

/**
 * The two buttons are not placed in this panel's layout; they are handed out only through
 * getButtons.
 */
public class ToolExternalLC1 extends JPanel implements InterfaceExternal {

    /**
     * The first four combos map to RINCONF and the last three to RINCONF2. Each combo's item order
     * is its field value, so reordering the items changes what is read and sent.
     */
    private JComboBox enabledCombo, functionCombo, delayCombo, enableBitCombo,
                      function2Combo, delay2Combo, enable2Combo;
    private JButton sendButton, defaultButton;
    private JLabel enabledLabel, functionLabel, delayLabel, spareLabel,
                   enableBitLabel, function2Label, delay2Label, enable2Label;

    public ToolExternalLC1() {
        initComponents();
    }

    /**
     * Unpacks RINCONF bits 0-1 (function), 2 (delay), 3 (enabled) and 5 (enable bit), and RINCONF2
     * bits 0-1, 2 and 5. Bits 4, 6 and 7 are not shown. Example: RINCONF 0x2D (binary 101101)
     * selects function 1 "Remote on", delay 1 "3 sec", enabled 1 "Disabled" and enable bit 1
     * "Enabled".
     */
    public void refresh(VirtualVUps vu) {
        try {
            // Each mask keeps only low bits, so the shifted result is at most the combo's last
            // index (0-3 for function, 0-1 for the others) for any stored value.
            functionCombo.setSelectedIndex(vu.RINCONF & 0x03);
            delayCombo.setSelectedIndex((vu.RINCONF & 0x04) >> 2);
            // Index 0 of enabledCombo is "Enabled", so a set bit 3 shows "Disabled".
            // enableBitCombo and enable2Combo use the opposite order, where a set bit 5 shows
            // "Enabled".
            enabledCombo.setSelectedIndex((vu.RINCONF & 0x08) >> 3);
            enableBitCombo.setSelectedIndex((vu.RINCONF & 0x20) >> 5);
            function2Combo.setSelectedIndex(vu.RINCONF2 & 0x03);
            delay2Combo.setSelectedIndex(((vu.RINCONF2 & 0x04) >> 2));
            enable2Combo.setSelectedIndex(((vu.RINCONF2 & 0x20) >> 5));

        } catch (Exception e) {
            // The failure is only printed. Combos set before the failure keep their new values and
            // the rest keep their old ones.
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored bytes with the same bit layout as refresh. Unlike refresh, this has no
     * catch, so a failure reaches the caller.
     */
    public void load(Data data) {
        functionCombo.setSelectedIndex(data.RINCONF & 0x03);
        delayCombo.setSelectedIndex((data.RINCONF & 0x04) >> 2);
        enabledCombo.setSelectedIndex((data.RINCONF & 0x08) >> 3);
        enableBitCombo.setSelectedIndex((data.RINCONF & 0x20) >> 5);
        function2Combo.setSelectedIndex(data.RINCONF2 & 0x03);
        delay2Combo.setSelectedIndex(((data.RINCONF2 & 0x04) >> 2));
        enable2Combo.setSelectedIndex(((data.RINCONF2 & 0x20) >> 5));
    }

    /**
     * Packs the combo indices back into the two stored bytes, in the device's layout that refresh
     * and send use.
     */
    public void save(Data data) {
        int delayBits = delayCombo.getSelectedIndex();
        int enabledBits = enabledCombo.getSelectedIndex();
        int functionBits = functionCombo.getSelectedIndex();
        int enableBits = enableBitCombo.getSelectedIndex();
        // Example: function 2, delay 1, enabled 0 and enable bit 1 give 2 + 4 + 0 + 32 = 38
        // (0x26).
        functionBits = functionBits + (delayBits << 2) + (enabledBits << 3) +
                    (enableBits << 5);
        int function2Bits = function2Combo.getSelectedIndex();
        int delay2Bits = delay2Combo.getSelectedIndex();
        int enable2Bits = enable2Combo.getSelectedIndex();
        // No combo supplies RINCONF2 bit 3 or bits 4, 6 and 7 of either byte, so those bits are
        // stored as zero.
        function2Bits = function2Bits + (delay2Bits << 2) +
                        (enable2Bits << 5);
        // The packed sums stay below 0x80 (at most 47 and 39), so the casts never give a negative
        // byte.
        data.RINCONF = (byte) functionBits;
        data.RINCONF2 = (byte) function2Bits;
    }

    /**
     * Prints a blank line, then one "label : item" line per combo in form order. It uses the
     * visible texts, not the bit values.
     */
    public void stampa(PrintWriter out) {
        out.println();
        out.println(enabledLabel.getText() + " : " + enabledCombo.getSelectedItem());
        out.println(functionLabel.getText() + " : " + functionCombo.getSelectedItem());
        out.println(delayLabel.getText() + " : " + delayCombo.getSelectedItem());
        out.println(enableBitLabel.getText() + " : " + enableBitCombo.getSelectedItem());
        out.println(function2Label.getText() + " : " + function2Combo.getSelectedItem());
        out.println(delay2Label.getText() + " : " + delay2Combo.getSelectedItem());
        out.println(enable2Label.getText() + " : " + enable2Combo.getSelectedItem());
    }

    /**
     * Selecting index 0 everywhere makes both packed bytes 0 on the next save or send.
     * enabledCombo then shows "Enabled", while the two enable-bit combos show "Disabled".
     */
    public void defaultConfiguration() {
        enabledCombo.setSelectedIndex(0);
        functionCombo.setSelectedIndex(0);
        delayCombo.setSelectedIndex(0);
        enableBitCombo.setSelectedIndex(0);
        function2Combo.setSelectedIndex(0);
        delay2Combo.setSelectedIndex(0);
        enable2Combo.setSelectedIndex(0);
    }

    /**
     * Any exception from writeNum or asyncExecute goes to the caller; onSendClicked prints it and
     * tells the user.
     */
    public void send(GPSER gpser) throws Exception {

        // This is the same packing as save. Both must stay in step with the unpacking in refresh
        // and load, or values read back will not match the values written.
        int functionBits = functionCombo.getSelectedIndex();
        int delayBits = delayCombo.getSelectedIndex();
        int enabledBits = enabledCombo.getSelectedIndex();
        int enableBits = enableBitCombo.getSelectedIndex();
        functionBits = functionBits + (delayBits << 2) + (enabledBits << 3) +
                    (enableBits << 5);

        int function2Bits = function2Combo.getSelectedIndex();
        int delay2Bits = delay2Combo.getSelectedIndex();
        int enable2Bits = enable2Combo.getSelectedIndex();
        function2Bits = function2Bits + (delay2Bits << 2) + (enable2Bits << 5);

        // Both bytes go out in a single write at index 13, combined by DalmeRelApp.word.
        gpser.asyncExecute(gpser.writeNum(13, DalmeRelApp.word(functionBits, function2Bits)));

    }

    /** Builds the labels, combo boxes, buttons and the layout of the form. */
    private void initComponents() {

        spareLabel = new javax.swing.JLabel();
        sendButton = new javax.swing.JButton();
        defaultButton = new javax.swing.JButton();
        enabledLabel = new javax.swing.JLabel();
        functionLabel = new javax.swing.JLabel();
        delayLabel = new javax.swing.JLabel();
        enableBitLabel = new javax.swing.JLabel();
        enabledCombo = new javax.swing.JComboBox();
        functionCombo = new javax.swing.JComboBox();
        delayCombo = new javax.swing.JComboBox();
        enableBitCombo = new javax.swing.JComboBox();
        function2Label = new javax.swing.JLabel();
        delay2Label = new javax.swing.JLabel();
        enable2Label = new javax.swing.JLabel();
        function2Combo = new javax.swing.JComboBox();
        delay2Combo = new javax.swing.JComboBox();
        enable2Combo = new javax.swing.JComboBox();

        spareLabel.setText("jLabel4");
        spareLabel.setName("jLabel4");

        // Button and label texts come from the application framework's resource map for this
        // class, looked up by keys such as "jButton1.text".
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(dalmerel.DalmeRelApp.class).getContext().getResourceMap(ToolExternalLC1.class);
        sendButton.setText(resourceMap.getString("jButton1.text")); // NOI18N
        sendButton.setName("jButton1"); // NOI18N
        sendButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSendClicked(evt);
            }
        });

        defaultButton.setText(resourceMap.getString("jButton2.text")); // NOI18N
        defaultButton.setName("jButton2"); // NOI18N
        defaultButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDefaultClicked(evt);
            }
        });

        setName("Form"); // NOI18N

        enabledLabel.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        enabledLabel.setName("jLabel1"); // NOI18N

        functionLabel.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        functionLabel.setName("jLabel2"); // NOI18N

        delayLabel.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        delayLabel.setName("jLabel3"); // NOI18N

        enableBitLabel.setText(resourceMap.getString("jLabel5.text")); // NOI18N
        enableBitLabel.setName("jLabel5"); // NOI18N

        // The item order here defines the bit values: index 0 is "Enabled", so enabledCombo's bit
        // is set only for "Disabled".
        enabledCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Enabled", "Disabled" }));
        enabledCombo.setName("choice1"); // NOI18N

        // The four function items cover every value of the 2-bit field, 0 to 3.
        functionCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "No function", "Remote on", "Remote off", "Remote on/off" }));
        functionCombo.setName("choice2"); // NOI18N

        delayCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "600 ms", "3 sec" }));
        delayCombo.setName("choice3"); // NOI18N

        enableBitCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Disabled", "Enabled" }));
        enableBitCombo.setName("choice4"); // NOI18N

        function2Label.setText(resourceMap.getString("jLabel6.text")); // NOI18N
        function2Label.setName("jLabel6"); // NOI18N

        delay2Label.setText(resourceMap.getString("jLabel7.text")); // NOI18N
        delay2Label.setName("jLabel7"); // NOI18N

        enable2Label.setText(resourceMap.getString("jLabel8.text")); // NOI18N
        enable2Label.setName("jLabel8"); // NOI18N

        function2Combo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "No function", "Remote on", "Remote off", "Remote on/off" }));
        function2Combo.setName("choice5"); // NOI18N

        delay2Combo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "600 ms", "3 sec" }));
        delay2Combo.setName("choice6"); // NOI18N

        enable2Combo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Disabled", "Enabled" }));
        enable2Combo.setName("choice7"); // NOI18N

        // Horizontally the layout is a column of labels, a 53-pixel gap, then a non-resizable
        // column of combos. Every combo may grow to Short.MAX_VALUE, so all stretch to the column
        // width, which is at least enabledCombo's preferred 106.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(enabledLabel)
                .addComponent(functionLabel)
                .addComponent(delayLabel)
                .addComponent(enableBitLabel)
                .addComponent(function2Label)
                .addComponent(delay2Label)
                .addComponent(enable2Label))
                .addGap(53, 53, 53)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(enable2Combo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(delay2Combo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(function2Combo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(enableBitCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(delayCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(functionCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(enabledCombo, 0, 106, Short.MAX_VALUE))
                .addContainerGap(141, Short.MAX_VALUE))
                );
        // Vertically each label and combo pair shares a baseline row. The 31-pixel gap after the
        // enable-bit row separates the four RINCONF fields from the three RINCONF2 fields.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(enabledLabel)
                .addComponent(enabledCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(functionLabel)
                .addComponent(functionCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(delayLabel)
                .addComponent(delayCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(enableBitLabel)
                .addComponent(enableBitCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(31, 31, 31)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(function2Label)
                .addComponent(function2Combo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(delay2Label)
                .addComponent(delay2Combo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(enable2Label)
                .addComponent(enable2Combo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(88, Short.MAX_VALUE))
                );
    }

    private void onSendClicked(ActionEvent evt) {
        try {
            // The driver's protocol must be a GPSER. A failed cast, like any failure in send,
            // lands in the catch below and shows the dialog.
            send((GPSER)DalmeRelInterface.driver.getProtocol());
            // This runs only if send returned normally. Here taskSize is 1, matching the single
            // asyncExecute call in send; ToolOutLC1 sets 2 for its two writes.
            DalmeRelApp.getApplication().taskSize = 1;
            DalmeRelView.phantom.doClick();
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Send failed: " + e, "DalmeRel", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void onDefaultClicked(ActionEvent evt) {
        defaultConfiguration();
    }

    public String getToolName() {
        return "External I/O";
    }

    public String getToolDescription() {
        return "---";
    }

    public ImageIcon getIconSmall() {
        // The relative path resolves against DalmeRelApp's package, so the image is looked up in a
        // resources folder beside that class.
        return new ImageIcon(DalmeRelApp.class.getResource("resources/export1.png"));
    }

    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/export1x.png"));
    }

    public JButton[] getButtons() {
        // Builds a new array on each call, holding the same two button instances.
        return new JButton[]{sendButton, defaultButton};
    }

    @Override
    public org.jdesktop.jxlayer.JXLayer getJXLayer() {
        return null;
    }
}
