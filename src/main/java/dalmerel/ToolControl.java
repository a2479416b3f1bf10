/*
 * Builds a Swing panel of four buttons in two titled groups, tests and shutdown, and turns each
 * click into one call on the shared DalmeRelApp.driver. The two test buttons call the driver at
 * once. Shutdown and reboot first ask the user for times in input dialogs, and they call the
 * driver only after every value asked for parses as an int. Button texts and border titles come
 * from the application resource map for this class, so building the panel needs the Swing
 * Application Framework instance for DalmeRelApp to exist. The ToolInterface methods return a
 * fixed name, description and two icons, an empty button array and no layer.
 */
package dalmerel;

import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import org.jdesktop.jxlayer.JXLayer;

/**
 * All state is the six components below; the constructor creates them once and nothing replaces
 * them later.
 */
public class ToolControl extends javax.swing.JPanel implements ToolInterface{
    
    private javax.swing.JButton testPanelButton;
    private javax.swing.JButton testBatteryButton;
    private javax.swing.JButton shutdownButton;
    private javax.swing.JButton rebootButton;
    private javax.swing.JPanel testsPanel;
    private javax.swing.JPanel shutdownPanel;

    public ToolControl() {
        initComponents();
    }
    
    private void initComponents() {

        testsPanel = new javax.swing.JPanel();
        testPanelButton = new javax.swing.JButton();
        testBatteryButton = new javax.swing.JButton();
        shutdownPanel = new javax.swing.JPanel();
        shutdownButton = new javax.swing.JButton();
        rebootButton = new javax.swing.JButton();

        setName("Form"); // NOI18N

        // The cnt.* keys read below are looked up in the resource map that the DalmeRelApp
        // application context ties to ToolControl.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(dalmerel.DalmeRelApp.class).getContext().getResourceMap(ToolControl.class);
        testsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("cnt.jPanel1.border.title"))); // NOI18N
        // Component names stay jPanel1 through jButton4, not the field names, so any lookup of
        // these components by name must use these strings.
        testsPanel.setName("jPanel1"); // NOI18N

        testPanelButton.setText(resourceMap.getString("cnt.jButton1.text")); // NOI18N
        testPanelButton.setName("jButton1"); // NOI18N
        // Each listener only forwards to a private handler, and none of the handlers reads the
        // event.
        testPanelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onTestPanelClick(evt);
            }
        });

        testBatteryButton.setText(resourceMap.getString("cnt.jButton2.text")); // NOI18N
        testBatteryButton.setName("jButton2"); // NOI18N
        testBatteryButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onTestBatteryClick(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(testsPanel);
        testsPanel.setLayout(jPanel1Layout);
        // The inner parallel group is not resizable, and both buttons may grow to Short.MAX_VALUE,
        // so they share the width of the wider one. The 131 is only testBatteryButton's preferred
        // width.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addComponent(testPanelButton, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(testBatteryButton, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 131, Short.MAX_VALUE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Top to bottom: the panel test button, a related gap, then the battery test button; the
        // bottom gap may grow, so any extra height goes below the buttons.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(testPanelButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(testBatteryButton)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        shutdownPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("cnt.jPanel2.border.title"))); // NOI18N
        shutdownPanel.setName("jPanel2"); // NOI18N

        shutdownButton.setText(resourceMap.getString("cnt.jButton3.text")); // NOI18N
        shutdownButton.setName("jButton3"); // NOI18N
        shutdownButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onShutdownClick(evt);
            }
        });

        rebootButton.setText(resourceMap.getString("cnt.jButton4.text")); // NOI18N
        rebootButton.setName("jButton4"); // NOI18N
        rebootButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onRebootClick(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(shutdownPanel);
        shutdownPanel.setLayout(jPanel2Layout);
        // Same sizing as the tests panel: the non-resizable inner group makes both buttons take
        // the wider preferred width.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addComponent(shutdownButton, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(rebootButton, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Shutdown and reboot are separated by an UNRELATED gap, normally wider than the RELATED
        // gap used between the two test buttons.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(shutdownButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(rebootButton)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Both titled panels share one width, the wider of their preferred widths; the trailing
        // gap is at least 223 pixels and takes any extra width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addComponent(shutdownPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(testsPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(223, Short.MAX_VALUE))
        );
        // Both panels keep their preferred height because min and max are PREFERRED_SIZE; tests
        // sits above shutdown, and at least 70 pixels below them take any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(testsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(shutdownPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(70, Short.MAX_VALUE))
        );
    }

    /**
     * Calls the driver at once, with no confirmation step.
     */
    private void onTestPanelClick(ActionEvent evt) {
        DalmeRelApp.driver.doTestPanel();
    }

    private void onTestBatteryClick(ActionEvent evt) {
        DalmeRelApp.driver.doTestBattery();
    }

    /**
     * Sends the delay in seconds to doShutdown; because s starts empty, the first parseInt always
     * fails, so the dialog always appears at least once.
     */
    private void onShutdownClick(ActionEvent evt) {
        String s="";
        int shutdownTime=0;
        boolean ciclo=true;
        // Loops until the typed text parses: "abc" or an empty entry reopens the dialog, while
        // "30" sets shutdownTime to 30 and leads to doShutdown(30). Cancel or closing the dialog
        // gives null and returns with nothing sent. Zero and negative ints are accepted, and text
        // beyond int range fails and asks again.
        while(ciclo){
            ciclo=false;
            try{shutdownTime=Integer.parseInt(s);}
            catch(NumberFormatException ex){ s=JOptionPane.showInputDialog("Shutdown time [sec]");ciclo=true;if(s==null)return;}
        }
        DalmeRelApp.driver.doShutdown(shutdownTime);
    }

    /**
     * Asks for two values in turn, shutdown seconds then reboot minutes, and calls doReboot only
     * when both parse; Cancel at either dialog sends nothing.
     */
    private void onRebootClick(ActionEvent evt) {
        String s="";
        int shutdownTime=0;
        boolean ciclo=true;
        while(ciclo){
            ciclo=false;
            try{shutdownTime=Integer.parseInt(s);}
            catch(NumberFormatException ex){s=JOptionPane.showInputDialog("Shutdown time [sec]");ciclo=true;if(s==null)return;}
        }
        // s is reset to empty so the second loop's first parse also fails, and the reboot dialog
        // always appears.
        s="";
        int rebootTime=0;
        ciclo=true;
        while(ciclo){
            ciclo=false;
            try{rebootTime=Integer.parseInt(s);}
            catch(NumberFormatException ex){s=JOptionPane.showInputDialog("Reboot time [min]");ciclo=true;if(s==null)return;}
        }
        DalmeRelApp.driver.doReboot(shutdownTime, rebootTime);
    }
    
    public String getToolName(){
        return "Control";
    }
    
    public String getToolDescription(){
        return "Send tests and shutdown commands to the UPS";
    }
    
    /**
     * The resource paths are relative, so Class.getResource resolves them against DalmeRelApp's
     * dalmerel package; each call builds a new ImageIcon.
     */
    public ImageIcon getIconSmall(){
        return new ImageIcon(DalmeRelApp.class.getResource("resources/calculator.png"));
    }
    
    public ImageIcon getIconBig(){
        return new ImageIcon(DalmeRelApp.class.getResource("resources/calculatorx.png"));
    }
    
    /**
     * Returns a new empty array, not null, on every call.
     */
    public JButton[] getButtons(){
        return new JButton[0];
    }
    
    /**
     * No layer is provided; this always returns null.
     */
    public JXLayer getJXLayer(){
        return null;
    }
}
