/*
 * Panel for battery settings: a voltage entry that unlocks the capacity field, a read-only actual
 * capacity and five radio buttons for the auto-on threshold. refresh stores the nominal voltage
 * and shows the device's capacity and threshold. While the user edits, a document listener
 * compares the typed voltage with that nominal voltage and sets the capacity field's editability
 * and the LED colour. send writes the capacity only when the voltage matches, then writes the
 * selected threshold. load and save map the threshold to and from the codes 1, 2, 3, 33 and 4 in
 * Data, and stampa prints the capacity and threshold.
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

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.jxlayer.JXLayer;

public class ToolExp extends JPanel implements InterfaceExpandBattery{

    /**
     * Copied from the UPS in refresh; before any refresh it is 0, so the voltage text that matches
     * is "0".
     */
    private int nominalVolt;
    private JLabel voltLabel;
    private JLabel capacityLabel;
    private JLed led;
    private JTextField voltField;
    private JTextField capacityField;
    private JLabel thresholdLabel;
    private JRadioButton radio110;
    private JRadioButton radio113;
    private JRadioButton radio116;
    private JRadioButton radio118;
    private JRadioButton radio120;
    private JLabel actualCapLabel;
    private JTextField actualCapField;
    /**
     * ToolExpLite puts its own button in this field.
     */
    public JButton send;

    public ToolExp(){}

    @SuppressWarnings("unchecked")
	public ToolExp(boolean isModem,boolean mini){
        initComponents();
        if(isModem){
            Component[] c=this.getComponents();
            for(int i=0;i<c.length;i++)
                c[i].setEnabled(false);
        }
    }
    
    public void load(Data data){
        // Codes map to thresholds as 1→11.0V, 2→11.3V, 3→11.6V, 4→12.0V and 33→11.8V; any other
        // code leaves the current selection unchanged.
        switch(data.vbatautoon){
            case 1:
                radio110.setSelected(true);
                break;
            case 2:
                radio113.setSelected(true);
                break;
            case 3:
                radio116.setSelected(true);
                break;
            case 4:
                radio120.setSelected(true);
                break;
            case 33:
                radio118.setSelected(true);
                break;
            default:
                break;
        }
    }

    public void save(Data data){
        // The buttons share a ButtonGroup, so at most one branch runs; with none selected,
        // vbatautoon keeps its old value.
        if(radio110.isSelected()) data.vbatautoon=1;
        if(radio113.isSelected()) data.vbatautoon=2;
        if(radio116.isSelected()) data.vbatautoon=3;
        if(radio118.isSelected()) data.vbatautoon=33;
        if(radio120.isSelected()) data.vbatautoon=4;
    }

    public void stampa(PrintWriter out) {
        out.println();
        out.println(capacityLabel.getText()+" : "+capacityField.getText());
        out.print(thresholdLabel.getText()+" : ");
        // getLabel returns the button text, so choosing 11.3V prints "Threshold for auto-on :
        // 11.3V".
        if(radio110.isSelected())out.println(radio110.getLabel());
        if(radio113.isSelected())out.println(radio113.getLabel());
        if(radio116.isSelected())out.println(radio116.getLabel());
        if(radio118.isSelected()) out.println(radio118.getLabel());
        if(radio120.isSelected())out.println(radio120.getLabel());
    }

    public void send(GPSER gpser) throws Exception{
        // Capacity goes to register 4 only when the typed voltage equals nominalVolt from the
        // last refresh, the same test that makes capacityField editable. A capacity that is not
        // a number then throws, and nothing more is sent.
        if(voltField.getText().equals(nominalVolt+"")){
            gpser.asyncExecute(gpser.writeNum(4, Integer.parseInt(capacityField.getText())));
            actualCapField.setText(capacityField.getText());
        }
        // The threshold is the label voltage times 100: 11.3V is sent as 1130. It is sent too
        // when the capacity step is skipped.
        if(radio110.isSelected()) gpser.asyncExecute(gpser.writeNum(39, 1100));
        if(radio113.isSelected()) gpser.asyncExecute(gpser.writeNum(39, 1130));
        if(radio116.isSelected()) gpser.asyncExecute(gpser.writeNum(39, 1160));
        if(radio118.isSelected()) gpser.asyncExecute(gpser.writeNum(39, 1180));
        if(radio120.isSelected()) gpser.asyncExecute(gpser.writeNum(39, 1200));
    }

    public void refresh(VirtualVUps vu){
        // The actual capacity field is set here and again in send after a capacity write.
        actualCapField.setText(vu.NOMINALBATTCAP+"");
        nominalVolt=vu.NOMINALBATTVOLT;
        // These are exact float comparisons: a button is selected only when VBATAUTOON equals one
        // of these literals, and any other value leaves the selection as it was.
        if(vu.VBATAUTOON==11.0f) radio110.setSelected(true);
        if(vu.VBATAUTOON==11.3f) radio113.setSelected(true);
        if(vu.VBATAUTOON==11.6f) radio116.setSelected(true);
        if(vu.VBATAUTOON==11.8f) radio118.setSelected(true);
        if(vu.VBATAUTOON==12.0f) radio120.setSelected(true);
    }

    @SuppressWarnings("deprecation")
	private void initComponents(){
        voltLabel = new JLabel();
        led = new JLed();
        voltField = new JTextField();
        capacityLabel = new JLabel();
        capacityField = new JTextField();
        thresholdLabel = new JLabel();
        radio110 = new JRadioButton("", false);
        radio113 = new JRadioButton("", false);
        radio116 = new JRadioButton("", false);
        radio118 = new JRadioButton("", false);
        radio120 = new JRadioButton("", false);
        // One group makes the five thresholds mutually exclusive; no button starts selected.
        ButtonGroup bg = new ButtonGroup();
        bg.add(radio110);bg.add(radio113);bg.add(radio116);bg.add(radio118);bg.add(radio120);
        actualCapLabel = new JLabel();
        actualCapField = new JTextField();
        send=new JButton("Send");

        setLayout(null);

        voltLabel.setText("Battery voltage [Vdc]");
        add(voltLabel);
        voltLabel.setBounds(10, 10, 150, 20);

        capacityLabel.setText("Battery capacity [Ah]");
        add(capacityLabel);
        capacityLabel.setBounds(10, 40, 150, 20);

        add(led);
        led.setBounds(259, 9, 22, 22);
        led.setS(20);
        add(voltField);
        // Outside Windows the text fields are 30 pixels tall instead of 21.
        if(OsType.isWindows()) voltField.setBounds(170, 10, 50, 21);
        else voltField.setBounds(170, 10, 50, 30);
        
        // All three callbacks run the same test, so typing, deleting and attribute changes all
        // re-check it. With nominalVolt 12, typing "1" then "2" turns the LED red, then dark
        // green, and the capacity field becomes editable only at "12". Text such as "12.0" does
        // not match.
        voltField.getDocument().addDocumentListener(new DocumentListener(){
				@SuppressWarnings("deprecation")
				public void insertUpdate(DocumentEvent e) {
					if(voltField.getText().equals(nominalVolt+"")){
		                capacityField.setEditable(true);
		            	led.color(Color.green.darker());
		            }
		            else{
		            	capacityField.setEditable(false);
		            	led.color(Color.red);
		            }
				}
				@SuppressWarnings("deprecation")
				public void removeUpdate(DocumentEvent e) {
					if(voltField.getText().equals(nominalVolt+"")){
		        		capacityField.setEditable(true);
		        		led.color(Color.green.darker());
			        }
			        else{
			        	capacityField.setEditable(false);
			        	led.color(Color.red);
			        }
				}
				@SuppressWarnings("deprecation")
				public void changedUpdate(DocumentEvent e) {
					if(voltField.getText().equals(nominalVolt+"")){
		        		capacityField.setEditable(true);
		        		led.color(Color.green.darker());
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
        thresholdLabel.setText("Threshold for auto-on");
        add(thresholdLabel);
        thresholdLabel.setBounds(10, 110, 150, 21);

        // setLabel and getLabel are deprecated AbstractButton aliases of setText and getText,
        // which is why deprecation warnings are suppressed here.
        radio110.setLabel("11.0V");
        add(radio110);
        radio110.setBounds(170, 110, 100, 21);

        radio113.setLabel("11.3V");
        add(radio113);
        radio113.setBounds(170, 130, 100, 21);

        radio116.setLabel("11.6V");
        add(radio116);
        radio116.setBounds(170, 150, 100, 21);

        radio118.setLabel("11.8V");
        add(radio118);
        radio118.setBounds(170, 170, 100, 21);

        radio120.setLabel("12.0V");
        add(radio120);
        radio120.setBounds(170, 190, 100, 21);

        actualCapLabel.setText("Actual battery capacity [Ah]");
        add(actualCapLabel);
        actualCapLabel.setBounds(10, 70, 160, 21);
        add(actualCapField);
        if(OsType.isWindows()) actualCapField.setBounds(170, 70, 50, 21);
        else actualCapField.setBounds(170, 70, 50, 30);
        // Disabled, because this field only shows values that the code sets.
        actualCapField.setEnabled(false);
        
        send.setBounds(120, 210, 70, 20);
        add(send);
        
        send.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                try{
                    GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
                    send(gpser);
                    // Set only after send returns without an exception.
                    DalmeRelApp.getApplication().taskSize=2;
                    DalmeRelView.phantom.doClick();
                }catch(Exception ex){
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(ToolExp.this, "Send failed: " + ex, "DalmeRel", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
    }

    public String getToolName(){
        return "Battery";
    }

    public String getToolDescription(){
        return "Configure the UPS after a Battery Box or a Battery Charger has been added";
    }

    public ImageIcon getIconSmall(){
        return new ImageIcon(DalmeRelApp.class.getResource("resources/battery.png"));
    }

    public ImageIcon getIconBig(){
        return new ImageIcon(DalmeRelApp.class.getResource("resources/batteryx.png"));
    }

    public void defaultConfiguration(){}
    
    public JButton[] getButtons(){
    	return new JButton[]{send};
    }
    
    public JXLayer getJXLayer(){
        return null;
    }
}
