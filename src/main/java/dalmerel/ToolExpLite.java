/*
 * Offers a reduced battery panel with the voltage entry, capacity and actual capacity but no
 * threshold buttons, taking its texts from the i18n/UPSMechanic resource bundle. It keeps its own
 * copies of ToolExp's fields and overrides load, save, stampa, send and refresh to use them. send
 * writes the capacity as ToolExp does. For batteries over 120 Ah it also writes a value derived
 * from the BL field of the configuration tool, which it reaches through the DalmeRelInterface
 * passed to the constructor.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.swing.JLed;
import com.galberio.util.OsType;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Uses ToolExp's no-arg constructor, so ToolExp's own fields stay null and every overridden method
 * here uses this class's own fields. Assigning the inherited send field makes ToolExp.getButtons
 * return this panel's button.
 */
public class ToolExpLite extends ToolExp{

	/**
	 * Supplies the virtual UPS data and the configuration tool that send reads, so it must be
	 * non-null before any send.
	 */
	private DalmeRelInterface toolInterface;
	private int nominalVolt;
    private JLabel voltLabel;
    private JLabel capacityLabel;
    private JLed led;
    private JTextField voltField;
    private JTextField capacityField;
    private JLabel actualCapLabel;
    private JTextField actualCapField;

    /**
     * Stores u before initComponents runs. The bounds are fixed at (0,50) with size 310x195, and
     * isModem disables every direct child, including Send.
     */
    public ToolExpLite(boolean isModem,boolean mini,DalmeRelInterface u){
    	toolInterface=u;
        initComponents();
        if(isModem){
            Component[] c=this.getComponents();
            for(int i=0;i<c.length;i++)
                c[i].setEnabled(false);
        }
        setBounds(0, 50, 310, 195);
    }
    
    @Override
    public void load(Data data){
    	// vbatautoon holds the capacity field's number in this variant; an empty field is saved as 0.
    	capacityField.setText(data.vbatautoon+"");
    }

    @Override
    public void save(Data data){
    	try {
    	    // Any parse failure, whether empty or non-numeric text, saves 0 instead of throwing.
    	    data.vbatautoon=Integer.parseInt(capacityField.getText());
    	} catch (Exception e) {data.vbatautoon = 0;}
    }

    @Override
    public void stampa(PrintWriter out) {
    	out.println();
    	out.println(capacityLabel.getText()+" : "+capacityField.getText());
    }

    @Override
    public void send(GPSER gpser) throws Exception{
        // Only a ClassCastException is caught and ignored; by then the capacity write may already
        // have been issued.
        try{
            if(voltField.getText().equals(nominalVolt+"")){
                gpser.asyncExecute(gpser.writeNum(4, Integer.parseInt(capacityField.getText())));
                actualCapField.setText(capacityField.getText());
            }
            // ah is the capacity last read into the virtual UPS, not the text just written from
            // capacityField.
            int ah=toolInterface.getVirtualUPS().NOMINALBATTCAP;
            // Needs configuration to be a ToolConfOC1 and toolInterface to be a DalmeRelApp; in
            // another family the cast fails and the BL write is skipped. A capacity or BL that is
            // not a number throws to the caller.
            int tempoBL = Integer.parseInt(((ToolConfOC1)toolInterface.toolConf).getBL().getText());
            // Above 120 Ah the BL value is raised to at least ah/10, using integer division. At
            // 200 Ah a BL of 15 becomes 20 and a BL of 25 stays 25; at 120 Ah or less nothing is
            // written.
            if(ah>120){
                tempoBL = Math.max(ah/10, tempoBL);
                // Packs CONFIG3 from the app's vu with the BL value through DalmeRelApp.word, then
                // writes the result with number 6.
                gpser.asyncExecute(gpser.writeNum(6, DalmeRelApp.word(((DalmeRelApp)toolInterface).vu.CONFIG3,tempoBL)));
            }
        }
        catch(ClassCastException e){}
    }

    @Override
    public void refresh(VirtualVUps vu){
    	// Unlike ToolExp, no threshold is read back, only the capacity and the nominal voltage.
    	actualCapField.setText(vu.NOMINALBATTCAP+"");
    	nominalVolt=vu.NOMINALBATTVOLT;
    }

    @SuppressWarnings("unchecked")
	private void initComponents(){
        voltLabel = new JLabel();
        led = new JLed();
        voltField = new JTextField();
        capacityLabel = new JLabel();
        capacityField = new JTextField();
        actualCapLabel = new JLabel();
        actualCapField = new JTextField();
        send=new JButton("Send");

        setLayout(null);

        // getBundle and getString throw MissingResourceException when the bundle or a key is
        // absent, and construction then fails.
        voltLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("vbat"));
        add(voltLabel);
        voltLabel.setBounds(10, 10, 150, 20);

        capacityLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("Battcap"));
        add(capacityLabel);
        capacityLabel.setBounds(10, 40, 150, 20);

        add(led);
        led.setBounds(259, 9, 22, 22);
        led.setS(20);
        add(voltField);
        if(OsType.isWindows()) voltField.setBounds(170, 10, 50, 21);
        else voltField.setBounds(170, 10, 50, 30);
        
        // insert and remove both delegate to changedUpdate, so every edit runs one test: the LED
        // is green and the capacity field editable only while the text equals nominalVolt.
        voltField.getDocument().addDocumentListener(new DocumentListener(){
				public void insertUpdate(DocumentEvent e) {
					changedUpdate(e);
				}
				public void removeUpdate(DocumentEvent e) {
					changedUpdate(e);
				}
				public void changedUpdate(DocumentEvent e) {
					if(voltField.getText().equals(nominalVolt+"")){
		                capacityField.setEditable(true);
		            	led.color(Color.green);
		            }
		            else{
		            	capacityField.setEditable(false);
		            	led.color(Color.red);
		            }
				}
			});
        
        add(capacityField);
        if(OsType.isWindows()) capacityField.setBounds(170, 40, 50, 21);
        else capacityField.setBounds(170, 40, 50, 30);
        actualCapLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("actual"));
        add(actualCapLabel);
        actualCapLabel.setBounds(10, 70, 160, 21);
        add(actualCapField);
        if(OsType.isWindows()) actualCapField.setBounds(170, 70, 50, 21);
        else actualCapField.setBounds(170, 70, 50, 30);
        actualCapField.setEnabled(false);
        
        // Send sits at y=110, higher than in ToolExp, because there are no threshold buttons above
        // it.
        send.setBounds(120, 110, 70, 20);
        add(send);
        
        send.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent e){
        		try{
        		    GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
        		    send(gpser);
        		    DalmeRelApp.getApplication().taskSize=2;
        		    DalmeRelView.phantom.doClick();
        		}catch(Exception ex){
        		    ex.printStackTrace();
        		    JOptionPane.showMessageDialog(ToolExpLite.this, "Send failed: " + ex, "DalmeRel", JOptionPane.ERROR_MESSAGE);
        		}
        	}
        });
    }
    
}
