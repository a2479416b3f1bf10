/*
 * Lets the user choose the state of bit 0x40 of CONFIG4 through two radio buttons and write it to
 * the unit. refresh copies that bit, and the enabling bit 0x80, from a VirtualVUps into the
 * radios. The send button runs onSendClicked, which takes the GPSER protocol from
 * DalmeRelInterface.driver and calls send. send updates the stored unit and queues a write of
 * register 29; onSendClicked then sets taskSize to 1 and clicks DalmeRelView.phantom. Texts come
 * from the application's ResourceMap for this class, and the layout is a GroupLayout around a
 * titled inner panel.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.jxlayer.JXLayer;

@SuppressWarnings("serial")
public class ToolInput extends JPanel implements ToolInterface {

    /**
     * The unit whose CONFIG4 send modifies, fixed by the constructor; refresh instead reads
     * whatever unit it is passed, which need not be this one.
     */
    VirtualVUps virtualUps;

    /**
     * Both radios start unselected; a selection appears once refresh or the user picks one.
     */
    public ToolInput(VirtualVUps vu) {
        virtualUps = vu;
        initComponents();
    }

    private void initComponents() {

        buttonGroup = new ButtonGroup();
        sendButton = new JButton();
        borderPanel = new JPanel();
        singlePhaseRadio = new JRadioButton();
        threePhaseRadio = new JRadioButton();
        infoLabel = new JLabel();

        // Display texts are looked up by key in the DalmeRelApp application's resource map for
        // ToolInput. The setName values below are component names, not display text.
        ResourceMap resourceMap = Application.getInstance(DalmeRelApp.class).getContext().getResourceMap(ToolInput.class);
        sendButton.setText(resourceMap.getString("jButton1.text")); // NOI18N
        sendButton.setName("jButton1"); // NOI18N
        // The listener only forwards to onSendClicked, which handles any failure.
        sendButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onSendClicked(evt);
            }
        });

        setName("Form"); // NOI18N

        // The inner panel carries the titled border; its three children are laid out by their own
        // GroupLayout below.
        borderPanel.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("intput.jPanel1.border.title"))); // NOI18N
        borderPanel.setName("jPanel1"); // NOI18N

        // Both radios join one ButtonGroup, so selecting one deselects the other; this is what
        // lets refresh select a single radio without clearing its partner.
        buttonGroup.add(singlePhaseRadio);
        singlePhaseRadio.setText(resourceMap.getString("inputm.jRadioButton1.text")); // NOI18N
        singlePhaseRadio.setName("jRadioButton1"); // NOI18N

        buttonGroup.add(threePhaseRadio);
        threePhaseRadio.setText(resourceMap.getString("inputm.jRadioButton2.text")); // NOI18N
        threePhaseRadio.setName("jRadioButton2"); // NOI18N

        infoLabel.setText(resourceMap.getString("inputm.jLabel1.text")); // NOI18N
        infoLabel.setName("jLabel1"); // NOI18N

        // Horizontally, the label and both radios share one left-aligned column after a container
        // gap, followed by a trailing gap that prefers 45 pixels and may grow without limit.
        GroupLayout jPanel1Layout = new GroupLayout(
                borderPanel);
        borderPanel.setLayout(jPanel1Layout);
        jPanel1Layout
                .setHorizontalGroup(jPanel1Layout
                        .createParallelGroup(
                                GroupLayout.Alignment.LEADING).addGroup(
                                jPanel1Layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                jPanel1Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.LEADING)
                                                        .addComponent(singlePhaseRadio)
                                                        .addComponent(threePhaseRadio)
                                                        .addComponent(infoLabel))
                                        .addContainerGap(45, Short.MAX_VALUE)));
        // Vertically: the label first, then a fixed 18-pixel gap, the first radio, a related gap
        // from the look and feel, the second radio, and a bottom gap of 19 that may grow.
        jPanel1Layout
                .setVerticalGroup(jPanel1Layout
                        .createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel1Layout.createSequentialGroup().addComponent(
                                        infoLabel).addGap(18, 18, 18)
                                        .addComponent(singlePhaseRadio).addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(threePhaseRadio)
                                        .addContainerGap(19,
                                                Short.MAX_VALUE)));

        // The outer layout keeps the bordered panel at its preferred size in the top-left corner;
        // trailing gaps of 436 and 134 take up any extra width and height.
        GroupLayout layout = new GroupLayout(
                this);
        this.setLayout(layout);
        layout
                .setHorizontalGroup(layout
                        .createParallelGroup(
                                GroupLayout.Alignment.LEADING).addGroup(
                                layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(
                                                borderPanel,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addContainerGap(436, Short.MAX_VALUE)));
        layout.setVerticalGroup(layout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                layout
                        .createSequentialGroup().addContainerGap()
                        .addComponent(
                                borderPanel,
                                GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(134, Short.MAX_VALUE)));
    }

    /**
     * CONFIG4 is changed in memory before the write is queued, so the new bit stays even if the
     * write throws. The first radio clears bit 0x40 and the second sets it, e.g. 0xC3 becomes
     * 0x83, or 0x83 becomes 0xC3. Register 29 receives CONFIG4 combined with CONFIG3, so all other
     * bits go back unchanged. Exceptions are logged and rethrown.
     */
    public void send(GPSER gpser) throws Exception {
        // Only the first radio's selection is tested, so when neither radio is selected, as before
        // any refresh, the else branch sets bit 0x40.
        if (singlePhaseRadio.isSelected()) {
            virtualUps.CONFIG4 &= 0xbf;
        } else {
            virtualUps.CONFIG4 |= 0x40;
        }
        try {
            gpser.asyncExecute(gpser.writeNum(29,
                    DalmeRelApp.word(virtualUps.CONFIG4, virtualUps.CONFIG3)));
        } catch (Exception ex) {
            Logger.getLogger(ToolInput.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    /**
     * With bit 0x80 clear, both radios are disabled, and with it set enabled. Bit 0x40 decides
     * which radio shows as selected, and that happens either way.
     */
    public void refresh(VirtualVUps vu) {
        singlePhaseRadio.setEnabled((vu.CONFIG4 & 0x80) != 0);
        threePhaseRadio.setEnabled((vu.CONFIG4 & 0x80) != 0);
        if ((vu.CONFIG4 & 0x40) == 0) {
            singlePhaseRadio.setSelected(true);
        } else {
            threePhaseRadio.setSelected(true);
        }
    }

    /**
     * The driver's protocol must be a GPSER. A ClassCastException or any other failure is printed
     * and shown to the user, and the phantom click is then skipped.
     */
    private void onSendClicked(ActionEvent evt) {
        try {
            GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();

            send(gpser);
            // taskSize is assigned before doClick because doClick runs the phantom button's
            // listeners during the call. ToolMode, which queues two writes, sets it to 2 instead.
            DalmeRelApp.getApplication().taskSize = 1;
            DalmeRelView.phantom.doClick();

        } catch (Exception ex) {
            // The stack trace goes to standard error, and the dialog shows the exception's
            // toString after the "Send failed: " prefix.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, "Send failed: " + ex, "DalmeRel", JOptionPane.ERROR_MESSAGE);
        }
    }

    public String getToolName() {
        return "Input mode";
    }

    public String getToolDescription() {
        return "Change input configuration";
    }

    public ImageIcon getIconSmall() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/plug.png"));
    }

    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/plugx.png"));
    }

    /**
     * initComponents never adds sendButton to this panel's layout; this method is the only place
     * it is exposed.
     */
    public JButton[] getButtons() {
        return new JButton[]{sendButton};
    }

    /**
     * Returns null because this tool builds no JXLayer.
     */
    public JXLayer getJXLayer() {
        return null;
    }

    private ButtonGroup buttonGroup;

    private JButton sendButton;

    private JLabel infoLabel;

    private JPanel borderPanel;

    private JRadioButton singlePhaseRadio;

    private JRadioButton threePhaseRadio;

}
