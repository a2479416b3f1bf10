/*
 * A Swing panel that edits a device's input-contact and output-contact settings, stored as two
 * packed bytes. refresh and load split the RINCONF and ROUTCONF bit fields into combo-box indexes.
 * save and send pack those indexes back with the same layout: save writes them into a Data object,
 * and send writes them through GPSER. A JXLayer wraps the panel and paints two titled borders
 * around the input and output rows. The swm020Mode flag is set only by refresh, so refresh must
 * run before send for the alternate register write to be used.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.swingx.XPLayerUI;

import java.awt.Graphics2D;
import java.io.PrintWriter;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.jdesktop.jxlayer.JXLayer;

/**
 * Implements InterfaceExternal so the host can ask for the tool's name, description, icons, action
 * buttons and wrapping layer.
 */
public class ToolExternal extends javax.swing.JPanel implements InterfaceExternal {

    /**
     * Built once in the constructor around this panel and handed out by getJXLayer.
     */
    JXLayer jxLayer;
    /**
     * Starts false and is only ever set to true, inside refresh when the software version starts
     * with "SWM020".
     */
    boolean swm020Mode;

    /** Creates new form ToolExternal */
    public ToolExternal() {
        initComponents();
        jxLayer = new JXLayer(this);
        jxLayer.setUI(new XPLayerUI() {

            @Override
            public void customize(final Graphics2D g2) {
                // The rectangles enclose the input rows placed at y 50–170 and the output rows at
                // y 250–290 by initComponents' absolute layout.
                paintBorder(g2, 5, 40, 330, 168, "Input contact");
                paintBorder(g2, 5, 235, 330, 88, "Output contact");
            }
        });
    }

    @Override
    public void send(final GPSER gpser) throws Exception {
        int rin = inputModeBox.getSelectedIndex();
        final int delay = delayBox.getSelectedIndex();
        final int pnp = pnpBox.getSelectedIndex();
        final int autorestart = autorestartBox.getSelectedIndex();

        // Bits 0–1 hold the input mode (0–3), bit 2 the delay, bit 3 PnP and bit 5 autorestart,
        // and bit 4 stays clear. For example, Remote on/off (3), 3 sec (1), PnP Disabled (1) and
        // autorestart Enabled (1) give 3 + 4 + 8 + 32 = 47.
        rin = rin + (delay << 2) + (pnp << 3) + (autorestart << 5);

        int rout = output1Box.getSelectedIndex();
        final int rout2 = output2Box.getSelectedIndex();

        // Output 2 goes in the high nibble and output 1 in the low one. For example, output1 index
        // 5 and output2 index 15 give 0xF5 = 245.
        rout = (rout2 << 4) + rout;

        // Normal units write register 0x32 with both bytes. SWM020 units write register 0xd and
        // pass 0xFF in place of the output byte, because their output boxes are hidden.
        if (!swm020Mode) {
            gpser.asyncExecute(gpser.writeNum(0x32, DalmeRelApp.word(rin, rout)));

        } else {
            gpser.asyncExecute(gpser.writeNum(0xd, DalmeRelApp.word(rin, 0xFF)));
        }
    }

    @Override
    public void refresh(final VirtualVUps vu) {
        // The check runs on each refresh. The delay list is rebuilt with two items, so indexes 0
        // and 1 still map onto bit 2 even though the labels change.
        if (vu.UPSSWVERSION.startsWith("SWM020")) {
            output1Box.setVisible(false);
            output2Box.setVisible(false);
            output1Label.setVisible(false);
            output2Label.setVisible(false);
            delayBox.removeAllItems();
            delayBox.addItem("600 ms");
            delayBox.addItem("3 s");
            swm020Mode = true;
        }

        // Decoding mirrors the packing in send and save. For example, RINCONF 45 (32 + 8 + 4 + 1)
        // selects Remote on, the second delay, PnP Disabled and autorestart Enabled.
        inputModeBox.setSelectedIndex((vu.RINCONF)&3);
        delayBox.setSelectedIndex((vu.RINCONF&4)>>2);
        pnpBox.setSelectedIndex((vu.RINCONF&8)>>3);
        autorestartBox.setSelectedIndex((vu.RINCONF&0x20)>>5);
        final int out1 = vu.ROUTCONF & 0xf;
        // Masking before the shift keeps both results in 0–15, matching the 16 items in each
        // output box, even if the field value is negative.
        final int out2 = (vu.ROUTCONF & 0xf0) >> 4;
        output1Box.setSelectedIndex(out1);
        output2Box.setSelectedIndex(out2);
    }

    @Override
    public void load(final Data data) {
        // Same decoding as refresh, but from saved Data. No version check happens here, so
        // swm020Mode and the box contents are left as they are.
        inputModeBox.setSelectedIndex((data.RINCONF)&3);
        delayBox.setSelectedIndex((data.RINCONF&4)>>2);
        pnpBox.setSelectedIndex((data.RINCONF&8)>>3);
        autorestartBox.setSelectedIndex((data.RINCONF&0x20)>>5);
        final int out1 = data.ROUTCONF & 0xf;
        final int out2 = (data.ROUTCONF & 0xf0) >> 4;
        output1Box.setSelectedIndex(out1);
        output2Box.setSelectedIndex(out2);
    }

    @Override
    public void save(final Data data) {
        // Packs exactly like send; see the bit layout there.
        int rin = inputModeBox.getSelectedIndex();
        final int delay = delayBox.getSelectedIndex();
        final int pnp = pnpBox.getSelectedIndex();
        final int autorestart = autorestartBox.getSelectedIndex();

        rin = rin + (delay << 2) + (pnp << 3) + (autorestart << 5);

        int rout = output1Box.getSelectedIndex();
        final int rout2 = output2Box.getSelectedIndex();

        rout = (rout2 << 4) + rout;

        // rin is at most 3 + 4 + 8 + 32 = 47 and fits. rout can reach 255, which wraps to -1 as a
        // signed byte. load's 0xf and 0xf0 masks still recover both nibbles.
        data.RINCONF = (byte) rin;
        data.ROUTCONF = (byte) rout;
    }

    @Override
    public void stampa(final PrintWriter out) {
        // Prints a blank line, then each label with the text of its selected item. The output rows
        // are printed even when SWM020 mode hides them.
        out.println();
        out.println(inputModeLabel.getText() + " : " + inputModeBox.getSelectedItem());
        out.println(delayLabel.getText() + " : " + delayBox.getSelectedItem());
        out.println(pnpLabel.getText() + " : " + pnpBox.getSelectedItem());
        out.println(autorestartLabel.getText() + " : " + autorestartBox.getSelectedItem());
        out.println(output1Label.getText() + " : " + output1Box.getSelectedItem());
        out.println(output2Label.getText() + " : " + output2Box.getSelectedItem());
    }

    @Override
    public void defaultConfiguration() {
        inputModeBox.setSelectedIndex(0);
        delayBox.setSelectedIndex(0);
        pnpBox.setSelectedIndex(0);
        autorestartBox.setSelectedIndex(0);
        // Output 1 defaults to index 3 ("Inverter locked"), and every other box defaults to its
        // first item.
        output1Box.setSelectedIndex(3);
        output2Box.setSelectedIndex(0);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        inputModeLabel = new javax.swing.JLabel();
        delayLabel = new javax.swing.JLabel();
        pnpLabel = new javax.swing.JLabel();
        autorestartLabel = new javax.swing.JLabel();
        inputModeBox = new javax.swing.JComboBox<>();
        delayBox = new javax.swing.JComboBox<>();
        pnpBox = new javax.swing.JComboBox<>();
        autorestartBox = new javax.swing.JComboBox<>();
        butdefault = new javax.swing.JButton();
        send = new javax.swing.JButton();
        output1Label = new javax.swing.JLabel();
        output2Label = new javax.swing.JLabel();
        output1Box = new javax.swing.JComboBox<>();
        output2Box = new javax.swing.JComboBox<>();

        // With a null layout every component needs explicit bounds, and these line up with the
        // borders drawn by the layer UI.
        setLayout(null);

        inputModeLabel.setText("Input mode");
        add(inputModeLabel);
        inputModeLabel.setBounds(20, 50, 150, 20);

        delayLabel.setText("Delay time");
        add(delayLabel);
        delayLabel.setBounds(20, 90, 150, 20);

        pnpLabel.setText("PnP function");
        add(pnpLabel);
        pnpLabel.setBounds(20, 130, 150, 20);

        autorestartLabel.setText("Autorestart");
        add(autorestartLabel);
        autorestartLabel.setBounds(20, 170, 150, 20);

        inputModeBox.addItem("No function");
        inputModeBox.addItem("Remote on");
        inputModeBox.addItem("Remote off");
        inputModeBox.addItem("Remote on/off");
        add(inputModeBox);
        inputModeBox.setBounds(200, 50, 120, 20);

        // Item order is significant: the selected index becomes bit 2 of RINCONF.
        delayBox.addItem("80 ms");
        delayBox.addItem("3 sec");
        add(delayBox);
        delayBox.setBounds(200, 90, 120, 20);

        // Index 0 means Enabled here, so a clear bit 3 enables PnP. Autorestart is the opposite:
        // index 1, Enabled, sets bit 5.
        pnpBox.addItem("Enabled");
        pnpBox.addItem("Disabled");
        add(pnpBox);
        pnpBox.setBounds(200, 130, 120, 20);

        autorestartBox.addItem("Disabled");
        autorestartBox.addItem("Enabled");
        add(autorestartBox);
        autorestartBox.setBounds(200, 170, 120, 20);

        output1Label.setText("Output 1 mode");
        add(output1Label);
        output1Label.setBounds(20, 250, 150, 20);

        output2Label.setText("Output 2 mode");
        add(output2Label);
        output2Label.setBounds(20, 290, 150, 20);

        add(output1Box);
        output1Box.setBounds(200, 250, 120, 20);

        // Sixteen items, so any index fits the 4-bit nibble used in ROUTCONF.
        output1Box.addItem("Battery low");
        output1Box.addItem("Battery working");
        output1Box.addItem("Load on bypass");
        output1Box.addItem("Inverter locked");
        output1Box.addItem("Lock or Fault");
        output1Box.addItem("Any alarm");
        output1Box.addItem("Overload");
        output1Box.addItem("Overtemperature");
        output1Box.addItem("Replace battery");
        output1Box.addItem("External input");
        output1Box.addItem("Load on inverter");
        output1Box.addItem("Output powered");
        output1Box.addItem("Bypass bad");
        output1Box.addItem("Eco mode");
        output1Box.addItem("Manual bypass");
        output1Box.addItem("UPS OK");
        add(output2Box);
        output2Box.setBounds(200, 290, 120, 20);

        output2Box.addItem("Battery low");
        output2Box.addItem("Battery working");
        output2Box.addItem("Load on bypass");
        output2Box.addItem("Inverter locked");
        output2Box.addItem("Lock or Fault");
        output2Box.addItem("Any alarm");
        output2Box.addItem("Overload");
        output2Box.addItem("Overtemperature");
        output2Box.addItem("Replace battery");
        output2Box.addItem("External input");
        output2Box.addItem("Load on inverter");
        output2Box.addItem("Output powered");
        output2Box.addItem("Bypass bad");
        output2Box.addItem("Eco mode");
        output2Box.addItem("Manual bypass");
        output2Box.addItem("UPS OK");
        butdefault.setLabel("Default");
        add(butdefault);
        butdefault.setBounds(205, 370, 70, 20);

        // Only resets the widgets; nothing is sent or saved until Send or save is used.
        butdefault.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                defaultConfiguration();
            }
        });

        send.setLabel("Send");
        // This sets the literal name "null", not a null reference.
        send.setName("null");
        add(send);
        send.setBounds(50, 370, 70, 20);

        send.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                try {
                    // The cast assumes the driver's protocol is a GPSER. A failed cast, or any
                    // failure in send, lands in the catch block, which prints the stack trace and
                    // skips setting taskSize and clicking phantom.
                    final GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
                    send(gpser);
                    DalmeRelApp.getApplication().taskSize = 1;
                    DalmeRelView.phantom.doClick();

                } catch (final Exception ea) {
                    ea.printStackTrace();
                }
            }
        });

        // A height of 420 leaves room for the Default and Send buttons at y 370.
        setBounds(0, 10, 340, 420);
    }

    @Override
    public String getToolName() {
        return "External I-O";
    }

    @Override
    public String getToolDescription() {
        return "Set the configuration of the remote contact";
    }

    @Override
    public ImageIcon getIconSmall() {
        // Each call builds a new ImageIcon, with the resource path resolved relative to
        // DalmeRelApp's package.
        return new ImageIcon(DalmeRelApp.class.getResource("resources/export1.png"));
    }

    @Override
    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/export1x.png"));
    }

    @Override
    public JButton[] getButtons() {
        // Returns Default first, then Send; both are the public fields wired in initComponents.
        return new JButton[]{butdefault, send};
    }

    @Override
    public JXLayer getJXLayer() {
        return jxLayer;
    }
    // Variables declaration
    public javax.swing.JButton butdefault;
    private javax.swing.JLabel pnpLabel;
    private javax.swing.JComboBox autorestartBox;
    private javax.swing.JComboBox inputModeBox;
    private javax.swing.JComboBox pnpBox;
    public javax.swing.JButton send;
    private javax.swing.JLabel autorestartLabel;
    private javax.swing.JComboBox delayBox;
    private javax.swing.JLabel delayLabel;
    private javax.swing.JLabel inputModeLabel;
    private javax.swing.JComboBox output1Box;
    private javax.swing.JLabel output1Label;
    private javax.swing.JComboBox output2Box;
    private javax.swing.JLabel output2Label;
    // End of variables declaration
}
