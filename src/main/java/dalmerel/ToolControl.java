package dalmerel;

import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import org.jdesktop.jxlayer.JXLayer;

public class ToolControl extends javax.swing.JPanel implements ToolInterface{
    
    private javax.swing.JButton firstButton;
    private javax.swing.JButton secondButton;
    private javax.swing.JButton thirdButton;
    private javax.swing.JButton fourthButton;
    private javax.swing.JPanel firstPanel;
    private javax.swing.JPanel secondPanel;

    public ToolControl() {
        initComponents();
    }
    
    private void initComponents() {

        firstPanel = new javax.swing.JPanel();
        firstButton = new javax.swing.JButton();
        secondButton = new javax.swing.JButton();
        secondPanel = new javax.swing.JPanel();
        thirdButton = new javax.swing.JButton();
        fourthButton = new javax.swing.JButton();

        setName("Form"); // NOI18N

        // All captions come from the resource map of ToolControl, so the "cnt.*" keys must exist
        // there.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(dalmerel.DalmeRelApp.class).getContext().getResourceMap(ToolControl.class);
        firstPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("cnt.jPanel1.border.title"))); // NOI18N
        // Component names keep the "jPanel1"/"jButtonN" ids, not the field names; any lookup by
        // name must use these strings.
        firstPanel.setName("jPanel1"); // NOI18N

        firstButton.setText(resourceMap.getString("cnt.jButton1.text")); // NOI18N
        firstButton.setName("jButton1"); // NOI18N
        firstButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onTestPanelClick(evt);
            }
        });

        secondButton.setText(resourceMap.getString("cnt.jButton2.text")); // NOI18N
        secondButton.setName("jButton2"); // NOI18N
        secondButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onTestBatteryClick(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(firstPanel);
        firstPanel.setLayout(jPanel1Layout);
        // The inner parallel group is not resizable, and both buttons may grow to Short.MAX_VALUE,
        // so they share the width of the wider one. The 131 is only secondButton's preferred
        // width.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addComponent(firstButton, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(secondButton, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 131, Short.MAX_VALUE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(firstButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(secondButton)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        secondPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("cnt.jPanel2.border.title"))); // NOI18N
        secondPanel.setName("jPanel2"); // NOI18N

        thirdButton.setText(resourceMap.getString("cnt.jButton3.text")); // NOI18N
        thirdButton.setName("jButton3"); // NOI18N
        thirdButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onShutdownClick(evt);
            }
        });

        fourthButton.setText(resourceMap.getString("cnt.jButton4.text")); // NOI18N
        fourthButton.setName("jButton4"); // NOI18N
        fourthButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onRebootClick(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(secondPanel);
        secondPanel.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addComponent(thirdButton, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(fourthButton, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(thirdButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(fourthButton)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addComponent(secondPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(firstPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(223, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(firstPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(secondPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(70, Short.MAX_VALUE))
        );
    }

    private void onTestPanelClick(ActionEvent evt) {
        DalmeRelApp.driver.doTestPanel();
    }

    private void onTestBatteryClick(ActionEvent evt) {
        DalmeRelApp.driver.doTestBattery();
    }

    /**
     * Asks for a shutdown delay and sends it only once the text parses as an int. s starts as "",
     * so the first parse always fails and the dialog opens at least once. Empty text, text with
     * spaces and values outside the int range fail to parse and bring the dialog back. Negative
     * numbers do parse and are sent as typed. Cancel (null) returns without sending anything.
     */
    private void onShutdownClick(ActionEvent evt) {
        String s="";
        int num=0;
        boolean ciclo=true;
        while(ciclo){
            ciclo=false;
            try{num=Integer.parseInt(s);}
            catch(NumberFormatException ex){ s=JOptionPane.showInputDialog("Shutdown time [sec]");ciclo=true;if(s==null)return;}
        }
        DalmeRelApp.driver.doShutdown(num);
    }

    /**
     * Asks for two numbers in turn: the shutdown delay in seconds and the reboot time in minutes.
     * Each prompt repeats until its text parses as an int. Cancel at either prompt returns before
     * doReboot, so nothing is sent.
     */
    private void onRebootClick(ActionEvent evt) {
        String s="";
        int num=0;
        boolean ciclo=true;
        while(ciclo){
            ciclo=false;
            try{num=Integer.parseInt(s);}
            catch(NumberFormatException ex){s=JOptionPane.showInputDialog("Shutdown time [sec]");ciclo=true;if(s==null)return;}
        }
        // s must be reset to "" so the second loop fails its first parse and prompts. Without
        // this, the first answer would be reused silently as the reboot time.
        s="";
        int num1=0;
        ciclo=true;
        while(ciclo){
            ciclo=false;
            try{num1=Integer.parseInt(s);}
            catch(NumberFormatException ex){s=JOptionPane.showInputDialog("Reboot time [min]");ciclo=true;if(s==null)return;}
        }
        DalmeRelApp.driver.doReboot(num, num1);
    }
    
    public String getToolName(){
        return "Control";
    }
    
    public String getToolDescription(){
        return "Send tests and shutdown commands to the UPS";
    }
    
    public ImageIcon getIconSmall(){
        return new ImageIcon(DalmeRelApp.class.getResource("resources/calculator.png"));
    }
    
    public ImageIcon getIconBig(){
        return new ImageIcon(DalmeRelApp.class.getResource("resources/calculatorx.png"));
    }
    
    /**
     * This tool adds no buttons of its own; the array is empty, not null.
     */
    public JButton[] getButtons(){
        JButton[] jb= new JButton[0];
        return jb;
    }
    
    /**
     * No JXLayer is provided for this tool.
     */
    public JXLayer getJXLayer(){
        return null;
    }
}
