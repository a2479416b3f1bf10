/*
 * Shows a single control for the UPS display brightness, a vertical scroll bar placed with
 * absolute bounds, and writes its value to the device. refresh copies the current brightness and
 * an offset from a VirtualVUps. send then combines the bar value with that offset through
 * DalmeRelApp.word and writes the result with number 35. load and save move the same value to and
 * from a Data object, and stampa prints it.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.jdesktop.jxlayer.JXLayer;

public class ToolDisplay extends javax.swing.JPanel implements ToolInterface{

    /**
     * Set only by refresh and read only by send; it stays 0 until the first refresh.
     */
    private int offset;
    private javax.swing.JLabel brighterLabel;
    private javax.swing.JScrollBar brightnessBar;
    private javax.swing.JLabel darkerLabel;
    private javax.swing.JLabel brightnessLabel;
    private javax.swing.JButton sendButton;

    @SuppressWarnings("deprecation")
	public ToolDisplay() {
    }

    /**
     * Only this constructor builds the components; mini changes nothing but the panel's origin.
     */
    public ToolDisplay(boolean mini){
        initComponents(mini);
    }

    @SuppressWarnings("deprecation")
	private void initComponents(boolean mini){
        brightnessLabel = new javax.swing.JLabel();
        brightnessBar = new javax.swing.JScrollBar();
        darkerLabel = new javax.swing.JLabel();
        brighterLabel = new javax.swing.JLabel();
        sendButton = new JButton("Send");

        // The layout is null, so every child depends on the explicit setBounds call after it.
        setLayout(null);

        brightnessLabel.setText("Brightness");
        add(brightnessLabel);
        brightnessLabel.setBounds(30, 100, 70, 20);

        // Range 4–31, reachable whole with no visible amount. A vertical scroll bar has its minimum
        // at the top, beside "Darker" (y=50), so larger values sit toward "Brighter" (y=150).
        brightnessBar.setMaximum(31);
        brightnessBar.setMinimum(4);
        brightnessBar.setVisibleAmount(0);
        add(brightnessBar);
        brightnessBar.setBounds(120, 70, 20, 80);

        darkerLabel.setAlignmentX(1.0F);
        darkerLabel.setText("Darker");
        add(darkerLabel);
        darkerLabel.setBounds(100, 50, 60, 20);

        brighterLabel.setAlignmentX(1.0F);
        brighterLabel.setText("Brighter");
        add(brighterLabel);
        brighterLabel.setBounds(100, 150, 60, 20);

        // With mini the panel moves to (25,50); otherwise it sits at the origin. The size is
        // 190x220 in both cases.
        if(mini)
            setBounds(25, 50, 190, 220);
        else
            setBounds(0, 0, 190, 220);
        
        sendButton.setBounds(60, 180, 70, 20);
        add(sendButton);

        sendButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                try{
                    // The cast needs the driver protocol to be a GPSER. A ClassCastException or a
                    // send failure goes to the catch below, which tells the user, and taskSize and
                    // the phantom click are then skipped.
                    GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
                    send(gpser);
                    // Reached only if send returns normally; send makes exactly one asyncExecute
                    // call.
                    DalmeRelApp.getApplication().taskSize=1;
                    DalmeRelView.phantom.doClick();
                }catch(Exception ex){
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(ToolDisplay.this, "Send failed: " + ex, "DalmeRel", JOptionPane.ERROR_MESSAGE);
                }
                }
        });
    }

   

    public void load(Data data) {
        // JScrollBar clamps to its model range, so a stored 40 shows as 31 and a stored 2 shows as
        // 4, and save then writes back the clamped value.
        brightnessBar.setValue(data.brightness);
    }

    public void save(Data data){
        data.brightness = brightnessBar.getValue();
    }

    public void stampa(PrintWriter out) {
        out.println();
        out.println("Display brightness : " + brightnessBar.getValue());
    }

    public void send(GPSER gpser) throws Exception {
        // The bar value and the offset from the last refresh are combined by DalmeRelApp.word
        // before the write; any exception passes to the caller.
        gpser.asyncExecute(gpser.writeNum(35, DalmeRelApp.word(brightnessBar.getValue(),offset)));
    }

    public void refresh(VirtualVUps vu) {
        brightnessBar.setValue(vu.COEFFLUMINOSITA);
        offset=vu.OFFSETBILFINE;
    }

    public String getToolName(){
        return "Display";
    }

    public String getToolDescription(){
        return "Change the brightness of the LCD display";
    }

    public ImageIcon getIconSmall(){
        return new ImageIcon(DalmeRelApp.class.getResource("resources/monitor.png"));
    }

    public ImageIcon getIconBig(){
        return new ImageIcon(DalmeRelApp.class.getResource("resources/monitorx.png"));
    }

    public void defaultConfiguration() {}

    public JButton[] getButtons(){
        return new JButton[]{sendButton};
    }

    public JXLayer getJXLayer(){
        return null;
    }
}
