/*
 * Shows a UPS's history counters, timers and event log in an absolutely positioned Swing panel,
 * and writes the same data out as text. refresh is the entry point: it stores the VirtualVUps,
 * fills the read-only fields and rebuilds the event table. stampa and exportToFile later read that
 * stored object, so refresh must run before either of them. Event codes become text through two
 * 256-slot tables that messageName loads from bundled resource files, and refresh, exportToFile
 * and messageName all share those tables. The download button and the three reset buttons only
 * relay to static buttons on DalmeRelView, and each reset first asks for an OK/Cancel
 * confirmation.
 */
package dalmerel.TT2;

import com.galberio.data.VirtualVUps;
import com.galberio.swingx.XPLayerUI;
import com.galberio.util.ExampleFileFilter;
import com.galberio.util.OsType;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Scanner;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.jdesktop.jxlayer.JXLayer;

import dalmerel.ToolHist;
import dalmerel.DalmeRelApp;
import dalmerel.DalmeRelView;

/**
 * History panel. It shows counters, timers and an event table from the VirtualVUps passed to
 * refresh, exports them as text, and forwards download and reset requests to DalmeRelView.
 */
public class ToolHistTT2 extends ToolHist {

   
    /**
     * Set by refresh and read later by stampa and exportToFile; it is null until the first
     * refresh.
     */
    private VirtualVUps virtualUps; 
    /**
     * Names and three-character codes indexed by event code, filled together on the first
     * messageName call; an event code above 255 is out of range for both arrays.
     */
    String [] messageNames=new String [256] ;
    String [] messageCodes=new String [256] ;

   
    private JLabel batteryCountLabel;
    private JTextField batteryCountField;
    private JLabel bypassCountLabel;
    private JTextField bypassCountField;
    private JButton resetCountersButton;
    private JLabel functionTimeLabel;
    private JTextField shortCountField;
    private JLabel batteryTimeLabel;
    private JTextField overloadCountField;
   
    private JButton resetClockButton;
    private JScrollPane tableScrollPane;
    private JTable eventTable;
    private JButton resetHistoryButton;
    private JLabel shortCountLabel;
    private JTextField overTempCountField;
    private JLabel overloadCountLabel;
    private JTextField otherCountField;
    private JLabel overTempCountLabel;
    private JTextField functionTimeField;
    private JLabel otherCountLabel;
    private JTextField batteryTimeField;
    

    private JLabel overloadTimeLabel;
    private JTextField overloadTimeField;
    
    /**
     * isAdmin enables the three reset buttons. isModem disables every component that
     * buildComponents added directly to the panel, including the buttons, the fields and the
     * table's scroll pane.
     */
    public ToolHistTT2(boolean isModem, final boolean isAdmin) {
        super();
        this.buildComponents(isAdmin);


        // The layer paints titled borders over the panel, framing the areas that buildComponents
        // fills: counters from x 5 to 225, timers from x 235 to 495, and events from y 250 down.
        layer=new JXLayer(this);
        layer.setUI(new XPLayerUI(){
            @Override
            public void customize(Graphics2D g2){
                paintBorder(g2,5,20,220,220,"Counters");
                paintBorder(g2,235,20,260,220,"Timers");
                paintBorder(g2,5, 250, 490, 230, "Events");
            }
        }
        ) ;
               
        if(isModem){
            Component [] components= getComponents();
            for(int i=0;i<components.length;i++){
                components[i].setEnabled(false);
            }
        }
    }
    
    /**
     * Looks up the key "event"+code in the i18n/UPSMechanic bundle; on any failure it keeps the
     * key and appends "???". The result is always 19 characters, because longer text is cut and
     * shorter text is padded with spaces first. Example: code 3 with no bundle entry gives
     * "event3???" followed by ten spaces.
     */
    private String describeEvent(int event){
        
        String text="event"+event;

        
                try{
                    text = java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString(text);
                    }   catch (Exception ex){text+="???";
                            }

        if (text.length()>20){
         return text.substring(0, 19);
         }
        return (text+"                    ").substring(0, 19);
        
        
    }
    
    /**
     * Returns a leading space plus the name stored for event, and loads both tables on first use.
     * The load is detected by messageNames[0] still being null, so a load that fails before the
     * first name is stored is tried again on the next call.
     */
    private String messageName(int event){
        if (messageNames[0]==null){  //發現未寫入 name table 再開啟檔案
            try{
                 InputStream in;
                 in = DalmeRelApp.class.getResourceAsStream("resources/other/msg_messages.txt");
                 // The delimiter splits the resource text at each .BYTE directive and its opening
                 // quote, so each token runs from one entry's quote to the next directive; the
                 // text before the first directive is skipped.
                 Scanner sc=new Scanner (in).useDelimiter("\\s*    .BYTE  '\\s*");
                 sc.next(); //skip first token
                 int i=0;
                 // i has no bound here: a file with more than 256 entries runs past the array, the
                 // exception lands in the catch below, and the tables stay partly filled.
                 while (sc.hasNext()){
                     String nToken =sc.next();

                 // 螢幕顯示只擷取此字串的前24個計元組
                     if (nToken.length()>24) nToken = nToken.substring(0, 24);

                      messageNames[i]=nToken ;

                      i++;
                 }
                 sc.close();

                 in = DalmeRelApp.class.getResourceAsStream("resources/other/msg_codes.txt");
                 sc=new Scanner (in).useDelimiter("\\s*    .BYTE  '\\s*");
                     sc.next(); //skip first token
                     i=0;
                 while (sc.hasNext()){
                     String code = sc.next() ;
                     // Keeps the first three characters; a token shorter than that throws and ends
                     // the load through the catch.
                     code = code.substring(0, 3);
                         messageCodes[i]=code;
                     i++;
                 }
                 sc.close();
             }catch(Exception ie){
                   // After the dialog the method still reads the table, so a slot that was never
                   // filled comes out as " null".
                   JOptionPane.showMessageDialog(null, "Can't load language file!",
                    "Error", JOptionPane.ERROR_MESSAGE);
              }
        }
        
        // event indexes the 256-slot table, so it must be 0 to 255. This returns the message name
        // with one leading space.
        return  " "+ messageNames[event]  ;     
    }
    // 將分鐘數 min 轉換成 "Hh MMm" 的格式
    private String formatDuration(int min){
        // Example: 125 gives hour 2 and min 5, so the result is "2h 05m"; hours are not padded, so
        // 600 gives "10h 00m".
        int hour=min/60;
        min=min%60;
        String duration="" ;
        duration =hour +"h" + " " ;   
        if (min>9) { duration =duration+min ;}
            else {duration =duration+"0"+min ;}
        duration =duration + "m";
        return duration;
    }
    
    /**
     * Writes the counters and timers in the same "label : value" form as exportToFile, then the
     * EVENTS list. EVENTS is read as pairs of code and minutes, unlike the eight-value EVENTSTT2
     * records that refresh and exportToFile use.
     */
    @Override
    public void stampa(PrintWriter out){
        out.println() ;
        out.println( batteryCountLabel.getText() + " : "+  virtualUps.HYSTNUMBAT);
        out.println( bypassCountLabel.getText() + " : " + virtualUps.HYSTNUMBYP);
        out.println( shortCountLabel.getText() + " : " + virtualUps.HYSTNUMSHC);
        out.println( overloadCountLabel.getText() + " : "+ virtualUps.HYSTNUMOVRL);
        out.println( overTempCountLabel.getText() + " : " +virtualUps.HYSTNUMOVRT);
        out.println( otherCountLabel.getText() + " : "+ virtualUps.HYSTNUMOTH);
        out.println( functionTimeLabel.getText() + " : "+ formatDuration(virtualUps.HYSTORFUNZ));
        out.println( batteryTimeLabel.getText() +" : "+ formatDuration(virtualUps.HYSTORBAT));
        out.println( overloadTimeLabel.getText() + " : " + formatDuration(virtualUps.HYSTOROL));


        // Each pass reads two elements, so an odd-sized EVENTS makes the second nextElement throw
        // NoSuchElementException. Example: code 7 with 90 minutes prints the 19-character
        // description, then "  [cod. 07] -> 1h 30m".
        Enumeration<Integer> events=virtualUps.EVENTS.elements();
				while (events.hasMoreElements()) {

					int cod = events.nextElement();
					String scod;
				if(cod < 10){
					scod = "0"+cod;
				}
				else {
					scod = ""+cod;
				}
					int min = events.nextElement();
                    out.println(describeEvent(cod)+"  [cod. "+scod +"] -> "+ formatDuration(min));
				}
    }
    
    /**
     * Asks for a target through a save dialog with a .txt filter and confirms before overwriting
     * an existing file. It then writes a header, a timestamped summary line, the counters and
     * timers, and one line per EVENTSTT2 record. Cancel, or declining the overwrite, returns
     * without writing. An IOException goes up to the Export button listener, which reports it.
     */
    private void exportToFile()throws IOException {
        
        JFileChooser jfc = new JFileChooser();
        ExampleFileFilter eff = new ExampleFileFilter();
        eff.addExtension("txt");
        eff.setDescription("Text files");


            jfc.setFileFilter(eff);
            int returnVal = jfc.showSaveDialog(this);
            if(returnVal != JFileChooser.APPROVE_OPTION) return;
            // The chosen path is used exactly as selected; no extension is added here.
            File selectedFile = jfc.getSelectedFile();
            if(selectedFile.exists()){
                if(JOptionPane.showConfirmDialog(this, "Overwrite existing file?", "DalmeRel", JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) return;
            }
            
            FileOutputStream fos = new FileOutputStream(selectedFile.getAbsolutePath());
            PrintWriter pw = new PrintWriter(fos);
            // The stream is closed in the finally below, also when a line fails to build.
            try {
            
            //Write header
            pw.println("DalmeRel print file");
            pw.println("*******************");
            pw.println();
            
            //Write timestamp
            pw.println();
            // The timestamp uses the default locale's date-time format at the moment of export.
            pw.println("Summary of UPS "+virtualUps.TESTNUMBER+" in date "+DateFormat.getDateTimeInstance().format(new Date()));
            
            pw.println();
            pw.println( batteryCountLabel.getText() + " : "+virtualUps.HYSTNUMBAT);
            pw.println( bypassCountLabel.getText() + " : " + virtualUps.HYSTNUMBYP);
            pw.println( shortCountLabel.getText() + " : " + virtualUps.HYSTNUMSHC);
            pw.println( overloadCountLabel.getText() + " : "+virtualUps.HYSTNUMOVRL);
            pw.println( overTempCountLabel.getText() + " : " + virtualUps.HYSTNUMOVRT);
            pw.println( otherCountLabel.getText() + " : "+virtualUps.HYSTNUMOTH);
            pw.println( functionTimeLabel.getText() + " : "+ formatDuration(virtualUps.HYSTORFUNZ));
            pw.println( batteryTimeLabel.getText() +" : "+ formatDuration(virtualUps.HYSTORBAT));
            pw.println( overloadTimeLabel.getText() + " : " + formatDuration( virtualUps.HYSTOROL));


            Enumeration<Integer> events=virtualUps.EVENTSTT2.elements() ;

					while (events.hasMoreElements()) {

			        // Same eight-value record layout as in refresh. Flag 1, code 5, then 9, 4, 23,
			        // 7, 3, 0 prints " 09/04/23  07:03:00 + " followed by the name and the code
			        // stored at index 5.
			        boolean on=((events.nextElement() & 1)==1);
                    int cod = events.nextElement();
                    int day=events.nextElement();
                    int month =events.nextElement();
                    int year =events.nextElement();
                    int hour=events.nextElement();
                    int min =events.nextElement();
                    int sec=events.nextElement();
                    
					// Concatenation runs left to right, so messageName(cod) loads the tables if
					// needed before messageCodes[cod] is read, even when refresh has not loaded
					// them. cod must be 0 to 255.
					pw.println(" "+
                            padTwo(day)+'/'+padTwo(month)+'/'+padTwo(year)+"  "+
                            padTwo(hour)+':'+padTwo(min)+':'+padTwo(sec) +" " +
                            (on?"+":"-")+" "+
                            messageName(cod)+ "  "+
                            messageCodes[cod]);

                }
            //Close and flush
            pw.flush();
            } finally {
                // Only fos is closed here; the pw.flush above is what moves the PrintWriter's
                // buffered text into fos before the close.
                fos.close();
            }
        
    }

    /**
     * Stores rvu for stampa and exportToFile, shows the counters as plain numbers and the three
     * times through formatDuration, then replaces the table model with one row per EVENTSTT2
     * record.
     */
    @Override
    public void refresh(VirtualVUps rvu) {
        virtualUps=rvu;
        batteryCountField.setText(""+rvu.HYSTNUMBAT);
        bypassCountField.setText(""+rvu.HYSTNUMBYP);
        shortCountField.setText(""+rvu.HYSTNUMSHC);
        overloadCountField.setText(""+rvu.HYSTNUMOVRL);
        overTempCountField.setText(""+rvu.HYSTNUMOVRT);
        otherCountField.setText(""+rvu.HYSTNUMOTH);
        functionTimeField.setText( formatDuration(rvu.HYSTORFUNZ));
        batteryTimeField.setText(formatDuration(rvu.HYSTORBAT));
        overloadTimeField.setText(formatDuration(rvu.HYSTOROL));
		//We prepare the event list
        Enumeration<Integer> events=rvu.EVENTSTT2.elements() ;
        // Each row is a Vector of four strings: date and time, padded code, "+" or "-", and
        // message name.
        java.util.Vector<java.util.Vector> eventsVector = new java.util.Vector<java.util.Vector>();;
        // The return value is not used; the call only loads the tables.
        messageName(0);  // loads the message tables if not loaded yet

				while (events.hasMoreElements())
				{
                    java.util.Vector<String> recordVector;
                    recordVector=new java.util.Vector<String>();
                    
					// EVENTSTT2 is read as flat records of eight values: flag, code, day, month,
					// year, hour, minute, second, as GPSER stores them. Its size must be a multiple of eight or
					// nextElement throws partway through a record. Only bit 0 of the flag counts,
					// and it shows as "+" when set.
					boolean on=((events.nextElement() & 1)==1);
                    int cod = events.nextElement();
                    int day= events.nextElement();
                    int months =events.nextElement();
                    int year =events.nextElement();
                    int hour=events.nextElement();
                    int min =events.nextElement();
                    int sec=events.nextElement();

                    // padTwo pads only values below 10, so larger values such as a four-digit year
                    // print in full.
                    recordVector.add(" "+
                            padTwo(day)+'/'+padTwo(months)+'/'+padTwo(year)+"  "+
                            padTwo(hour )+':'+padTwo(min)+':'+padTwo(sec));

		            // messageCodes is read here, before messageName(cod) runs for this record.
		            // It is filled only because messageName(0) is called before the loop, so
		            // keep that call ahead of the loop.
		            recordVector.add("  "+messageCodes[cod]);

                    recordVector.add( (on? "+":"-") );
                    recordVector.add(messageName(cod));

                        eventsVector.add(recordVector );
   				
            }
           
           
                    // A new model is built on every refresh. The renderer applies to columns of
                    // type Image, and getColumn(4) requires the model to expose at least five
                    // columns.
                    eventTable.setModel(new EventLogTableModelTT2(this,eventsVector));
                    eventTable.setDefaultRenderer(Image.class, new EventLogRenderer());
                    eventTable.getColumnModel().getColumn(0).setPreferredWidth(30);
                    eventTable.getColumnModel().getColumn(1).setPreferredWidth(108);
                    eventTable.getColumnModel().getColumn(2).setPreferredWidth(40);
                    eventTable.getColumnModel().getColumn(3).setPreferredWidth(20);
                    eventTable.getColumnModel().getColumn(4).setPreferredWidth(160);
    }
    /**
     * Adds a leading zero below 10: 7 becomes "07", and 12 stays "12".
     */
    private String padTwo(int i){
        if (i<10) return "0"+i;
        return ""+i;
    }
    /** This method is called from within the constructor to
     * initialize the form.
     */
    
    private void buildComponents(final boolean isAdmin) {
        batteryCountLabel = new JLabel();
        batteryCountField = new JTextField();
        bypassCountLabel = new JLabel();
        bypassCountField = new JTextField();
        resetCountersButton = new JButton();
        functionTimeLabel = new JLabel();
        shortCountField = new JTextField();
        batteryTimeLabel = new JLabel();
        overloadCountField = new JTextField();
        resetClockButton = new JButton();
        eventTable = new JTable();
        tableScrollPane = new JScrollPane(eventTable);
        resetHistoryButton = new JButton();
        shortCountLabel = new JLabel();
        overTempCountField = new JTextField();
        overloadCountLabel = new JLabel();
        otherCountField = new JTextField();
        overTempCountLabel = new JLabel();
        functionTimeField = new JTextField();
        otherCountLabel = new JLabel();
        batteryTimeField = new JTextField();
        overloadTimeLabel = new JLabel();
        overloadTimeField = new JTextField();

        // The value fields are display-only; refresh is what sets their text.
        batteryCountField.setEditable(false);
        bypassCountField.setEditable(false);
        shortCountField.setEditable(false);
        overloadCountField.setEditable(false);
        overTempCountField.setEditable(false);
        otherCountField.setEditable(false);
        functionTimeField.setEditable(false);
        batteryTimeField.setEditable(false);

        overloadTimeField.setEditable(false);

        // With a null layout each component needs explicit bounds; text fields are 21 high on
        // Windows and 30 high elsewhere.
        setLayout(null);



        // Label texts come from the i18n/UPSMechanic bundle; a missing key throws
        // MissingResourceException out of the constructor.
        batteryCountLabel.setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("Nrbattinter"));
        add(batteryCountLabel);
        batteryCountLabel.setBounds(10, 30, 140, 20);

        add(batteryCountField);

        if (OsType.isWindows()) batteryCountField.setBounds(150, 30, 60, 21);

        else batteryCountField.setBounds(150, 30, 60, 30);





        bypassCountLabel.setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("nrbypass"));
        add(bypassCountLabel);
        bypassCountLabel.setBounds(10, 60, 140, 21);

        add(bypassCountField);

        if (OsType.isWindows()) bypassCountField.setBounds(150, 60, 60, 21);

        else bypassCountField.setBounds(150, 60, 60, 30);




        resetCountersButton.setLabel("Reset");
        resetCountersButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                resetCounters();
            }
        });

        // Only the three reset buttons depend on isAdmin; download and export are not gated here.
        resetCountersButton.setEnabled(isAdmin);

        add(resetCountersButton);
        resetCountersButton.setBounds(150, 210, 60, 25);


        // buttonExport is inherited and is not added to the panel by this method. Its listener
        // turns any export exception into a stack trace and a dialog.
        buttonExport = new JButton("Export");
        buttonExport.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent evt) {
                // Export errors are printed to standard error and shown to the user.
                try{
                     exportToFile();
                }catch(Exception x){
                x.printStackTrace();
                JOptionPane.showMessageDialog(ToolHistTT2.this, "Export failed: " + x, "DalmeRel", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        functionTimeLabel.setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("hrfunz"));
        add(functionTimeLabel);
        functionTimeLabel.setBounds(240, 30, 160, 21);

        add(shortCountField);

        if (OsType.isWindows()) shortCountField.setBounds(150, 90, 60, 21);
        else shortCountField.setBounds(150, 90, 60, 30);




        batteryTimeLabel.setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("Hronbattery"));
        add(batteryTimeLabel);
        batteryTimeLabel.setBounds(240, 60, 160, 21);

        add(overloadCountField);

        if (OsType.isWindows()) overloadCountField.setBounds(150, 120, 60, 21);
        else overloadCountField.setBounds(150, 120, 60, 30);




         resetClockButton.setLabel("Reset");
        resetClockButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                resetClock();
            }
        });

        add(resetClockButton);

        resetClockButton.setEnabled(isAdmin);
        resetClockButton.setBounds(400, 210, 80, 25);

        add(tableScrollPane);
        tableScrollPane.setBounds(10, 260, 380, 200);

        // downloadButton is local and enabled regardless of isAdmin; the isModem loop in the
        // constructor still disables it.
        final JButton downloadButton = new JButton("Download");
        downloadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                downloadHistory();
            }
        });
        add(downloadButton);
        downloadButton.setBounds(400,260,80,25);
        
       resetHistoryButton.setLabel("Reset");
        resetHistoryButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                resetHistory();
            }
        });
        add(resetHistoryButton);
        resetHistoryButton.setEnabled(isAdmin);
        resetHistoryButton.setBounds(400, 300, 80, 25);

        shortCountLabel.setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("nrsh"));
        add(shortCountLabel);
        shortCountLabel.setBounds(10, 90, 140, 21);

        add(overTempCountField);

        if (OsType.isWindows()) overTempCountField.setBounds(150, 150, 60, 21);
        else overTempCountField.setBounds(150, 150, 60, 30);



        overloadCountLabel.setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("nrsovr"));
        add(overloadCountLabel);
        overloadCountLabel.setBounds(10, 120, 140, 21);




        add(otherCountField);

        if (OsType.isWindows()) otherCountField.setBounds(150, 180, 60, 21);
        else otherCountField.setBounds(150, 180, 60, 30);





        overTempCountLabel.setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("nrovertemp"));
        add(overTempCountLabel);
        overTempCountLabel.setBounds(10, 150, 140, 21);




        add(functionTimeField);

        if (OsType.isWindows()) functionTimeField.setBounds(400, 30, 80, 21);
        else functionTimeField.setBounds(400, 30, 80, 30);






        otherCountLabel.setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("nrother"));
        add(otherCountLabel);
        otherCountLabel.setBounds(10, 180, 120, 21);

         add(batteryTimeField);

        if (OsType.isWindows()) batteryTimeField.setBounds(400, 60, 80, 21);
        else batteryTimeField.setBounds(400, 60, 80, 30);






        // Unlike the other labels, this text is fixed and is not read from the bundle.
        overloadTimeLabel.setText("Work time with load >75%");
                    add(overloadTimeLabel);
        overloadTimeLabel.setBounds(240, 90, 160, 21);

        add(overloadTimeField);

        if (OsType.isWindows()) overloadTimeField.setBounds(400, 90, 80, 21);
        else overloadTimeField.setBounds(400, 90, 80, 30);






    }
    
    /**
     * Relays through a static button on DalmeRelView; doClick runs that button's listeners, so the
     * download logic itself lives there.
     */
    private void downloadHistory() {
        DalmeRelView.phantomDownloadHist.doClick();
    }
    
    private void resetHistory() {
       // The confirm dialog is the only check before the reset. OK triggers the DalmeRelView
       // button through doClick, which runs its listeners on this thread before returning.
       if(JOptionPane.showConfirmDialog(this, "Please confirm the reset operation", "DalmeRel", JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION) {
            DalmeRelView.phantomResetHistory.doClick();
        }
    }
    
    /**
     * Same confirm-then-relay pattern as resetHistory, applied to the clock button on
     * DalmeRelView.
     */
    private void resetClock(){
        
        if(JOptionPane.showConfirmDialog(this, "Please confirm the reset operation", "DalmeRel", JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION){
            DalmeRelView.phantomResetClock.doClick();
        }
    }
    /**
     * Same confirm-then-relay pattern, applied to the counters; this panel's fields show the new
     * values only after the next refresh.
     */
    private void resetCounters(){
        
        if(JOptionPane.showConfirmDialog(this, "Please confirm the reset operation", "DalmeRel", JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION){
            DalmeRelView.phantomResetCounters.doClick();
        }
    }
}
