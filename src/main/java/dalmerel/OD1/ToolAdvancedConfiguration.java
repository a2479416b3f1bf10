/*
 * Swing panel that edits one configuration bit of the UPS: a checkbox mirrors bit 0x04 of CONFIG3
 * in the host's VirtualVUps model. refresh copies that bit from a model into the checkbox. The
 * Send button runs onSend, which takes the driver's GPSER protocol and calls send. send rebuilds
 * the CONFIG3/CONFIG4 pair, queues one write at address 29 and stores the bytes back in the model.
 * The ToolInterface getters supply the name, description, icons and buttons the host view uses to
 * show this panel.
 */
package dalmerel.OD1;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.jdesktop.jxlayer.JXLayer;

import dalmerel.ToolInterface;
import dalmerel.DalmeRelApp;
import dalmerel.DalmeRelInterface;

public class ToolAdvancedConfiguration extends javax.swing.JPanel implements ToolInterface {

        /**
         * Set once by the constructor; send reads CONFIG3 and CONFIG4 from host.vu and writes the
         * new values back into the same model.
         */
        DalmeRelInterface host;

    /**
     * Creates the advanced configuration panel.
     */
    public ToolAdvancedConfiguration(DalmeRelInterface upsInterface) {
        host = upsInterface;
        // refresh and send both use reversePhaseCheckBox, which exists only after initComponents
        // has run.
        initComponents();
    }

    /**
     * Only bit 0x04 of CONFIG3 changes. CONFIG4 is read and resent unchanged because both bytes
     * travel in one write.
     */
    public void send(GPSER gpser) throws Exception {
        // Both bytes come from the host's model, not from the device, so the write carries
        // whatever the model last held for CONFIG4.
        byte config3=host.vu.CONFIG3;
        byte config4=host.vu.CONFIG4;
            
        // 0xFB has every bit set except 0x04, so this clears only that bit and the checkbox alone
        // decides it; the compound assignment narrows the int result back to byte. Example: 0x0F
        // becomes 0x0B, and becomes 0x0F again if the box is ticked.
        config3&=0xfB;
           
        if (reversePhaseCheckBox.isSelected()) config3|=0x04;
        
        gpser.asyncExecute(gpser.writeNum(29,DalmeRelApp.word(config4,config3)));
        
        // The model is updated only if writeNum and asyncExecute return without throwing; an
        // exception leaves host.vu unchanged.
        host.vu.CONFIG3=config3;
        host.vu.CONFIG4=config4;
    }

    public void refresh(VirtualVUps vu) {
        // Only bit 0x04 is tested; the other bits of CONFIG3 do not affect the checkbox.
        reversePhaseCheckBox.setSelected((vu.CONFIG3&0x04)!=0);
    }
        
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        sendButton = new javax.swing.JButton();
        defaultButton = new javax.swing.JButton();
        generalPanel = new javax.swing.JPanel();
        reversePhaseCheckBox = new javax.swing.JCheckBox();

        sendButton.setText("Send");
        sendButton.setName("jButton1"); // NOI18N
        sendButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSend(evt);
            }
        });

        defaultButton.setText("Default");
        defaultButton.setName("jButton2"); // NOI18N
        defaultButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDefault(evt);
            }
        });

        setName("Form"); // NOI18N

        generalPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("General"));
        generalPanel.setName("jPanel1"); // NOI18N

        // The checkbox label is looked up under the key "inputreversephasecontrol" in this class's
        // resource map; the button and border texts are hard-coded.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(dalmerel.DalmeRelApp.class).getContext().getResourceMap(ToolAdvancedConfiguration.class);
        reversePhaseCheckBox.setText(resourceMap.getString("inputreversephasecontrol")); // NOI18N
        reversePhaseCheckBox.setName("jCheckBox1"); // NOI18N

        GroupLayout generalPanelLayout = new GroupLayout(generalPanel);
        generalPanel.setLayout(generalPanelLayout);
        // The checkbox is held at a fixed width of 206 pixels, and the trailing gap absorbs any
        // extra width in the General panel.
        generalPanelLayout.setHorizontalGroup(
            generalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(generalPanelLayout.createSequentialGroup()
                .addComponent(reversePhaseCheckBox, GroupLayout.PREFERRED_SIZE, 206, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        generalPanelLayout.setVerticalGroup(
            generalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(generalPanelLayout.createSequentialGroup()
                .addComponent(reversePhaseCheckBox)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(generalPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(162, Short.MAX_VALUE))
        );
        // The General panel sits 35 pixels from the top at its preferred size; the flexible gaps
        // to the right and below take any extra space.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(35, 35, 35)
                .addComponent(generalPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(205, Short.MAX_VALUE))
        );
    }

    private void onSend(java.awt.event.ActionEvent evt) {
        try {
            // The driver's protocol must be a GPSER; any other Protocol throws ClassCastException,
            // which the catch below prints. taskSize and the phantom click run only after send
            // returns normally.
            send((GPSER) DalmeRelInterface.driver.getProtocol());
            DalmeRelApp.getApplication().taskSize = 1;
            // doClick fires the phantom button's action listeners, as a user click would.
            dalmerel.DalmeRelView.phantom.doClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDefault(java.awt.event.ActionEvent evt) {
    }


    private javax.swing.JButton defaultButton;
    private javax.swing.JPanel generalPanel;
    private javax.swing.JCheckBox reversePhaseCheckBox;
    private javax.swing.JButton sendButton;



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
        // Each call builds a new ImageIcon from a resource path resolved against DalmeRelApp's
        // package.
        return new ImageIcon(DalmeRelApp.class.getResource("resources/screwdriver.png"));
    }

    @Override
    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/screwdriverx.png"));
    }

    @Override
    public JButton[] getButtons() {
        // The Default button comes before the Send button in the returned array.
        return new JButton[] {defaultButton,sendButton};
    }

    @Override
    public JXLayer getJXLayer() {
        return null;
    }
}
