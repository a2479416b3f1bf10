/*
 * Provides a Swing panel that edits a UPS's operating mode, nominal output voltage and output
 * frequency, shows the AVR and battery thresholds those imply, and writes them all to the device
 * through a GPSER protocol. refresh copies CONFIG4, NOMINALOUTVOLT and OUTPUTFREQUENCY from a
 * VirtualVUps into the controls. Any mode or voltage change runs refreshThresholds, which stores
 * four threshold fields and relabels the threshold rows. The Send handler then writes voltage,
 * frequency and those same threshold fields, and merges the mode code into CONFIG4's low nibble.
 * save and load keep only the two combo indexes in Data, and stampa prints them.
 */
package dalmerel.LC2;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.jxlayer.JXLayer;

import dalmerel.Data;
import dalmerel.InterfaceMode;
import dalmerel.ToolInterface;
import dalmerel.DalmeRelApp;
import dalmerel.DalmeRelInterface;
import dalmerel.DalmeRelView;

public class ToolOutModeLC2 extends JPanel implements InterfaceMode, ToolInterface
{
   /**
    * Static, so each new instance's constructor replaces this value for every instance.
    */
   static VirtualVUps virtualUps;

   /**
    * The controls are built before the modem check below, since that check walks the components
    * initComponents creates.
    */
   public ToolOutModeLC2(VirtualVUps vu, boolean isModem, boolean mini) {
      virtualUps = vu;
      initComponents();

      // Disables the three titled panels, the controls inside them and the Send button.
      if(isModem) {
         // The cast to JPanel holds because initComponents adds only the three titled panels to
         // this panel, and sendButton is never placed here; adding any other kind of child would
         // make this loop throw ClassCastException.
         for (Component cp : getComponents()) {
            cp.setEnabled(false);
            for (Component k : ((JPanel) cp).getComponents())
               k.setEnabled(false);
         }
         sendButton.setEnabled(false);
      }

      // All register writes happen in this handler, so the panel's controls and threshold fields
      // change nothing on the device until Send is pressed.
      sendButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            try {
               // If the driver's protocol is not a GPSER, the cast throws and the catch below
               // reports it in a dialog before anything is written.
               GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();

               // send2 runs first, so voltage, frequency and thresholds are issued before the
               // mode; its returned frequency code is not used here.
               send2(gpser);

               // send makes no protocol call; it only turns the combo index into the mode nibble
               // that is merged below.
               int configToSet = send(gpser);
               // clears the low nibble of CONFIG4 on the driver's data as well
               byte config4 = DalmeRelInterface.driver.getGPSERVU().CONFIG4 &= 0xF0;
               config4 |= configToSet;
               // Example: CONFIG4 with bits 0xA3 and mode index 4 gives code 6, so config4 becomes
               // 0xA0 | 6 = 0xA6, and register 0x1D gets word(0xA6, CONFIG3); CONFIG3 itself is
               // sent as stored.
               gpser.asyncExecute(gpser.writeNum(0x1D,DalmeRelApp.word(config4,DalmeRelInterface.driver.getGPSERVU().CONFIG3)));

               // Stores the merged value back so the driver's copy matches what was sent; without
               // it the copy would keep the cleared nibble from the line above.
               DalmeRelInterface.driver.getGPSERVU().CONFIG4 = config4;

               // These two steps run only after every write above was issued without an exception.
               DalmeRelApp.getApplication().taskSize = 4;
               DalmeRelView.phantom.doClick();
            } catch (Exception ex) {
               ex.printStackTrace();
               // The dialog shows the exception's toString; writes issued before the failure are
               // not undone, and if the failure comes after the CONFIG4 line above, the driver's
               // CONFIG4 keeps its cleared low nibble.
               JOptionPane.showMessageDialog(ToolOutModeLC2.this, "Send failed: " + ex, "DalmeRel", JOptionPane.ERROR_MESSAGE);
            }
         }
      });
   }

   /**
    * Prints a blank line, then one "label : selection" line for the mode and one for the
    * frequency, using the labels' current texts.
    */
   public void stampa(PrintWriter out) {
      out.println();
      out.println(modeLabel.getText() + " : " + modeCombo.getSelectedItem());
      out.println(outputFrequencyLabel.getText() + " : " + frequencyCombo.getSelectedItem());
   }

   /**
    * Only the two combo indexes are kept; the voltage and the thresholds are not stored in Data.
    */
   public void save(Data data) {
      data.modenum = modeCombo.getSelectedIndex();
      data.outfreq = frequencyCombo.getSelectedIndex();
   }

   /**
    * JComboBox.setSelectedIndex throws IllegalArgumentException for an index below -1 or at or
    * past the item count, so stored indexes must fit the seven mode and three frequency items;
    * selecting a mode also recomputes the thresholds through the combo's listener.
    */
   public void load(Data data) {
      modeCombo.setSelectedIndex(data.modenum);
      frequencyCombo.setSelectedIndex(data.outfreq);
   }

   /**
    * Maps the combo index to the CONFIG4 low-nibble code: 0→1, 1→5, 2→9, 3→2, 4→6, 5→3, 6→7;
    * refresh applies the exact inverse, so the two tables must change together.
    */
   public int send(GPSER gpser) throws Exception {
      int v = modeCombo.getSelectedIndex();

      switch(v) {
         case 0:
            v = 1;
            break;
         case 1:
            v = 5;
            break;
         case 2:
            v = 9;
            break;
         case 3:
            v = 2;
            break;
         case 4:
            v = 6;
            break;
         case 5:
            v = 3;
            break;
         case 6:
            v = 7;
            break;
         // Indexes outside 0..6, such as -1 when nothing is selected, are returned unchanged.
         default:
      }
      return v;
   }

   /**
    * Writes the output voltage (7), the frequency (9) and the thresholds (60-63) that the panel
    * shows, and returns the CONFIG1 frequency code as the other mode tools do: 50 Hz gives 2, 60 Hz
    * gives 3 and Auto gives 0.
    */
   public int send2(GPSER gpser) throws Exception {
      // The spinner model keeps this between 220 and 240 when the user edits it.
      int i = (Integer) voltageSpinner.getValue();
      gpser.asyncExecute(gpser.writeNum(7,i));

      // The frequency combo index picks the value for register 9: 0 gives 50, 1 gives 60, 2 gives
      // 170.
      switch(frequencyCombo.getSelectedIndex()) {
         case 0:
            i = 50;
            break;
         case 1:
            i = 60;
            break;
         // Auto is written as 170, which refresh reads back as -86 and maps again to Auto.
         case 2:
            i = 170;
         default:
      }
      // The frequency goes in as word(0xFF, value), so register 9 for 60 Hz gets word(0xFF, 60).
      gpser.asyncExecute(gpser.writeNum(9,DalmeRelApp.word(0xFF,i)));

      // Each threshold register gets two bytes: the comeback value and the activation
      // value, both offset by -128 to fit a byte. The comeback is 6 V from activation,
      // the same hysteresis the labels show. Example at 230 V in mode 0:
      // lineBoostThreshold = 202, so register 0x3C gets word(80, 74). These use whatever
      // refreshThresholds last computed.
      gpser.asyncExecute(gpser.writeNum(0x3C, DalmeRelApp.word(lineBoostThreshold+6-128,lineBoostThreshold-128)));
      gpser.asyncExecute(gpser.writeNum(0x3D, DalmeRelApp.word(lineBuckThreshold-6-128,lineBuckThreshold-128)));
      gpser.asyncExecute(gpser.writeNum(0x3E, DalmeRelApp.word(batteryLowThreshold+6-128, batteryLowThreshold-128)));
      gpser.asyncExecute(gpser.writeNum(0x3F, DalmeRelApp.word(batteryHighThreshold-6-128,batteryHighThreshold-128)));
      // Computed from the combo index, not from the frequency value above, so reordering the
      // frequency items changes this code too.
      return (frequencyCombo.getSelectedIndex() + 2) % 4;
   }

   /**
    * Loads the device state into the controls; refreshThresholds is never called directly here,
    * but the control updates below reach it through the listeners.
    */
   public void refresh(VirtualVUps vdata) {
      int mode, freq;

      // CONFIG4 is widened with its sign, but masking with 0xF keeps only the low nibble, so bits
      // 0xA6 give 6 and select index 4.
      mode = vdata.CONFIG4;
      mode &= 0xF;
      switch(mode) {
         case 1:
            mode = 0;
            break;
         case 2:
            mode = 3;
            break;
         case 3:
            mode = 5;
            break;
         case 5:
            mode = 1;
            break;
         case 6:
            mode = 4;
            break;
         case 7:
            mode = 6;
            break;
         case 9:
            mode = 2;
            break;
         // Codes missing from the table (0, 4, 8 and 10 to 15) select index 0.
         default:
            mode = 0;
      }

      // Selecting the mode fires the combo's action listener, which recomputes the thresholds with
      // the spinner's value as it stands before the next line.
      modeCombo.setSelectedIndex(mode);

      // If this changes the spinner's value, its change listener recomputes the thresholds again
      // with the new voltage.
      voltageSpinner.setValue(vdata.NOMINALOUTVOLT);
      // Narrowed to a signed byte, so only the low 8 bits count. For example, 170 becomes -86 and
      // falls through to Auto. The Auto branch leaves the combo's enabled state as it was; 50 and
      // 60 Hz enable it unless modem mode disabled its panel.
      freq = (byte) (int) vdata.OUTPUTFREQUENCY;
      switch(freq) {
         case 50:
            frequencyCombo.setSelectedIndex(0); frequencyCombo.setEnabled(outputPanel.isEnabled());
            break;
         case 60:
            frequencyCombo.setSelectedIndex(1); frequencyCombo.setEnabled(outputPanel.isEnabled());
            break;
         default :
            frequencyCombo.setSelectedIndex(2);

      }
   }


   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents()
   {

      // Builds the three titled panels and their controls; the value labels show placeholder texts
      // until refreshThresholds first runs, and the four threshold fields stay 0 until then.
      operatingModePanel = new JPanel();
      modeCombo = new JComboBox<String>();
      modeLabel = new JLabel();
      outputPanel = new JPanel();
      outputVoltageLabel = new JLabel();
      outputFrequencyLabel = new JLabel();
      frequencyCombo = new JComboBox<String>();
      voltageSpinner = new JSpinner();
      thresholdPanel = new JPanel();
      lineBuckActivationLabel = new JLabel();
      lineBuckActivationValue = new JLabel();
      lineBuckComebackLabel = new JLabel();
      lineBuckComebackValue = new JLabel();
      batteryHighActivationLabel = new JLabel();
      lineBoostComebackValue = new JLabel();
      batteryHighComebackLabel = new JLabel();
      lineBoostActivationValue = new JLabel();
      lineBoostComebackLabel = new JLabel();
      lineBoostActivationLabel = new JLabel();
      batteryLowComebackLabel = new JLabel();
      batteryLowActivationLabel = new JLabel();
      batteryHighActivationValue = new JLabel();
      batteryHighComebackValue = new JLabel();
      batteryLowComebackValue = new JLabel();
      batteryLowActivationValue = new JLabel();

      setName("Form"); // NOI18N

      operatingModePanel.setBorder(BorderFactory.createTitledBorder("Operating mode"));
      operatingModePanel.setName("jPanel1"); // NOI18N

      // Item order is significant: send, refresh and refreshThresholds all work on these indexes,
      // and save/load store them.
      modeCombo.setModel(new DefaultComboBoxModel<String>(new String[] { "L. I. - normal range", "L. I. - wide range", "L. I. - narrow range", "Eco - normal range", "Eco - wide range", "Eco - AVR off - normal range", "Eco - AVR off - wide range" }));
      modeCombo.setName("jComboBox1"); // NOI18N
      // Registered after setModel, so filling the model here does not trigger a threshold
      // recompute.
      modeCombo.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            onModeChanged(evt);
         }
      });

      // Only the mode, voltage and frequency labels take their texts from the application's
      // resource map; the threshold labels and panel titles are fixed strings.
      ResourceMap resourceMap = Application.getInstance(DalmeRelApp.class).getContext().getResourceMap(ToolOutModeLC2.class);
      modeLabel.setText(resourceMap.getString("tom.jLabel1.text")); // NOI18N
      modeLabel.setName("jLabel1"); // NOI18N

      GroupLayout operatingModePanelLayout = new GroupLayout(operatingModePanel);
      operatingModePanel.setLayout(operatingModePanelLayout);
      operatingModePanelLayout.setHorizontalGroup(
         operatingModePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(operatingModePanelLayout.createSequentialGroup()
            .addContainerGap()
            .addComponent(modeLabel, GroupLayout.PREFERRED_SIZE, 108, GroupLayout.PREFERRED_SIZE)
            .addGap(65, 65, 65)
            .addComponent(modeCombo, 0, 153, Short.MAX_VALUE)
            .addContainerGap())
      );
      operatingModePanelLayout.setVerticalGroup(
         operatingModePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(operatingModePanelLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(operatingModePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(modeLabel)
               .addComponent(modeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap())
      );

      outputPanel.setBorder(BorderFactory.createTitledBorder("Output"));
      outputPanel.setName("jPanel2"); // NOI18N

      outputVoltageLabel.setText(resourceMap.getString("tom.label1.text")); // NOI18N
      outputVoltageLabel.setName("label1"); // NOI18N

      outputFrequencyLabel.setText(resourceMap.getString("tom.label2.text")); // NOI18N
      outputFrequencyLabel.setName("label2"); // NOI18N

      // Order must stay 50 Hz, 60 Hz, Auto, because send2, refresh and the (index + 2) % 4 code
      // all rely on it.
      frequencyCombo.setModel(new DefaultComboBoxModel<String>(new String[] { "50 Hz", "60 Hz", "Auto" }));
      frequencyCombo.setName("choiceFreq"); // NOI18N

      // Starts at 220 and steps by 1 up to 240, so every threshold moves between -10 and +10 volts
      // from its 230 V offset value.
      voltageSpinner.setModel(new SpinnerNumberModel(220,220,240,1));
      voltageSpinner.setName("jSpinner1"); // NOI18N
      // Every voltage change, including the one made by refresh, reruns refreshThresholds.
      voltageSpinner.addChangeListener(new ChangeListener()
      {
         public void stateChanged(ChangeEvent evt)
         {
            refreshThresholds(evt);
         }
      });

      GroupLayout outputPanelLayout = new GroupLayout(outputPanel);
      outputPanel.setLayout(outputPanelLayout);
      outputPanelLayout.setHorizontalGroup(
         outputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(outputPanelLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(outputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(outputVoltageLabel)
               .addComponent(outputFrequencyLabel))
            .addGap(88, 88, 88)
            .addGroup(outputPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
               .addComponent(voltageSpinner)
               .addComponent(frequencyCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addContainerGap(110, Short.MAX_VALUE))
      );
      outputPanelLayout.setVerticalGroup(
         outputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(outputPanelLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(outputPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(outputVoltageLabel)
               .addComponent(voltageSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(outputPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(outputFrequencyLabel)
               .addComponent(frequencyCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );

      // Holds four label/value row pairs; refreshThresholds hides the line buck and line boost
      // rows in the AVR off modes.
      thresholdPanel.setBorder(BorderFactory.createTitledBorder("AVR & battery threshold"));
      thresholdPanel.setName("jPanel3"); // NOI18N

      lineBuckActivationLabel.setText("Line buck activation");
      lineBuckActivationLabel.setName("jLabel3"); // NOI18N

      // Value labels use a bold font to stand out from their row labels.
      lineBuckActivationValue.setFont(new Font("Tahoma", Font.BOLD, 11));
      lineBuckActivationValue.setText("jLabel4");
      lineBuckActivationValue.setName("jLabel4"); // NOI18N

      lineBuckComebackLabel.setText("Line buck comeback");
      lineBuckComebackLabel.setName("jLabel5"); // NOI18N

      lineBuckComebackValue.setFont(new Font("Tahoma", Font.BOLD, 11));
      lineBuckComebackValue.setText("jLabel6");
      lineBuckComebackValue.setName("jLabel6"); // NOI18N

      batteryHighActivationLabel.setText("Battery high activation");
      batteryHighActivationLabel.setName("jLabel7"); // NOI18N

      lineBoostComebackValue.setFont(new Font("Tahoma", Font.BOLD, 11));
      lineBoostComebackValue.setText("jLabel8");
      lineBoostComebackValue.setName("jLabel8"); // NOI18N

      batteryHighComebackLabel.setText("Battery high comeback");
      batteryHighComebackLabel.setName("jLabel9"); // NOI18N

      lineBoostActivationValue.setFont(new Font("Tahoma", Font.BOLD, 11));
      lineBoostActivationValue.setText("jLabel10");
      lineBoostActivationValue.setName("jLabel10"); // NOI18N

      lineBoostComebackLabel.setText("Line boost comeback");
      lineBoostComebackLabel.setName("jLabel11"); // NOI18N

      lineBoostActivationLabel.setText("Line boost activation");
      lineBoostActivationLabel.setName("jLabel12"); // NOI18N

      batteryLowComebackLabel.setText("Battery low comeback");
      batteryLowComebackLabel.setName("jLabel13"); // NOI18N

      batteryLowActivationLabel.setText("Battery low activation");
      batteryLowActivationLabel.setName("jLabel14"); // NOI18N

      batteryHighActivationValue.setFont(new Font("Tahoma", Font.BOLD, 11));
      batteryHighActivationValue.setText("jLabel15");
      batteryHighActivationValue.setName("jLabel15"); // NOI18N

      batteryHighComebackValue.setFont(new Font("Tahoma", Font.BOLD, 11));
      batteryHighComebackValue.setText("jLabel16");
      batteryHighComebackValue.setName("jLabel16"); // NOI18N

      batteryLowComebackValue.setFont(new Font("Tahoma", Font.BOLD, 11));
      batteryLowComebackValue.setText("jLabel17");
      batteryLowComebackValue.setName("jLabel17"); // NOI18N

      batteryLowActivationValue.setFont(new Font("Tahoma", Font.BOLD, 11));
      batteryLowActivationValue.setText("jLabel18");
      batteryLowActivationValue.setName("jLabel18"); // NOI18N

      GroupLayout thresholdPanelLayout = new GroupLayout(thresholdPanel);
      thresholdPanel.setLayout(thresholdPanelLayout);
      // Two columns: all row labels first, then a 66-pixel gap, then all value labels.
      thresholdPanelLayout.setHorizontalGroup(
         thresholdPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(thresholdPanelLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(thresholdPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(lineBuckActivationLabel)
               .addComponent(lineBuckComebackLabel)
               .addComponent(lineBoostComebackLabel)
               .addComponent(lineBoostActivationLabel)
               .addComponent(batteryHighActivationLabel)
               .addComponent(batteryHighComebackLabel)
               .addComponent(batteryLowComebackLabel)
               .addComponent(batteryLowActivationLabel))
            .addGap(66, 66, 66)
            .addGroup(thresholdPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(batteryLowActivationValue)
               .addComponent(batteryLowComebackValue)
               .addComponent(batteryHighComebackValue)
               .addComponent(batteryHighActivationValue)
               .addComponent(lineBoostActivationValue)
               .addComponent(lineBoostComebackValue)
               .addComponent(lineBuckActivationValue)
               .addComponent(lineBuckComebackValue))
            .addContainerGap(113, Short.MAX_VALUE))
      );
      // Rows run line buck, line boost, battery high, battery low; pairs that belong together use
      // RELATED gaps, and groups are split by UNRELATED or 18-pixel gaps.
      thresholdPanelLayout.setVerticalGroup(
         thresholdPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(thresholdPanelLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(thresholdPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(lineBuckActivationLabel)
               .addComponent(lineBuckActivationValue))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(thresholdPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(lineBuckComebackLabel)
               .addComponent(lineBuckComebackValue))
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(thresholdPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(lineBoostComebackLabel)
               .addComponent(lineBoostComebackValue))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(thresholdPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(lineBoostActivationLabel)
               .addComponent(lineBoostActivationValue))
            .addGap(18, 18, 18)
            .addGroup(thresholdPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(batteryHighActivationLabel)
               .addComponent(batteryHighActivationValue))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(thresholdPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(batteryHighComebackLabel)
               .addComponent(batteryHighComebackValue))
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(thresholdPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(batteryLowComebackLabel)
               .addComponent(batteryLowComebackValue))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(thresholdPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(batteryLowActivationLabel)
               .addComponent(batteryLowActivationValue))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );

      // Stacks the three panels vertically with 18-pixel gaps and a fixed 352-pixel space to their
      // right.
      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
               .addComponent(operatingModePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
               .addComponent(outputPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
               .addComponent(thresholdPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGap(352, 352, 352))
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(operatingModePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addGap(18, 18, 18)
            .addComponent(outputPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addGap(18, 18, 18)
            .addComponent(thresholdPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(152, Short.MAX_VALUE))
      );
   }// </editor-fold>//GEN-END:initComponents

   /**
    * Ignores the event and recomputes the thresholds for the newly selected mode.
    */
   private void onModeChanged(ActionEvent evt) {//GEN-FIRST:event_onModeChanged
      refreshThresholds(null);
   }//GEN-LAST:event_onModeChanged

   /**
    * Each array holds the threshold at a 230 V nominal for columns 0 to 3; refreshThresholds adds
    * (nominal - 230) and picks the column from the mode.
    */
   int[] batteryLowOffsets = { 172,  162, 182,  192};
   int[] lineBoostOffsets= { 202,  197, 207,  192};
   int[] lineBuckOffsets = {242,  252, 247,  252};
   int[] batteryHighOffsets = {280,  290, 270, 252};

   /**
    * The activation thresholds the panel shows. Register writes in the send handler use the same
    * fields.
    */
   int batteryLowThreshold, lineBoostThreshold, lineBuckThreshold, batteryHighThreshold;

   /**
    * Maps the mode index to an offset column (0, 1, 2 keep their index; 3→0, 4→1, 5→3) and handles
    * mode 6 separately, then updates the four threshold fields that send2 later writes; each
    * comeback label shows activation ±6 V.
    */
   private void refreshThresholds(ChangeEvent evt) {//GEN-FIRST:event_refreshThresholds
      int index = modeCombo.getSelectedIndex();
      // Example: mode 3 uses column 0 like mode 0, so at 220 V battery low is 220 - 230 + 172 =
      // 162.
      switch(index) {
         case 3:
            index = 0;
            break;
         case 4:
            index = 1;
            break;
         case 5:
            index = 3;
            break;
         // Hides the line rows; without the restore below, switching back to another mode would
         // leave them hidden.
         case 6:
            lineBuckActivationLabel.setVisible(false);
            lineBuckActivationValue.setVisible(false);
            lineBuckComebackLabel.setVisible(false);
            lineBuckComebackValue.setVisible(false);
            lineBoostComebackValue.setVisible(false);
            lineBoostActivationValue.setVisible(false);
            lineBoostComebackLabel.setVisible(false);
            lineBoostActivationLabel.setVisible(false);

            // Fixed values, independent of the spinner. lineBoostThreshold and lineBuckThreshold
            // keep their last computed values, and the send handler writes them unchanged.
            batteryLowThreshold = 184;
            batteryHighThreshold = 262;

            batteryHighActivationValue.setText(batteryHighThreshold + "V");
            batteryHighComebackValue.setText((batteryHighThreshold - 6) + "V");
            batteryLowComebackValue.setText((batteryLowThreshold + 6) + "V");
            batteryLowActivationValue.setText(batteryLowThreshold + "V");

            return;
     }

      // Restores the line rows after mode 6 hid them, and hides them for column 3, that is mode 5.
      lineBuckActivationLabel.setVisible(index != 3);
      lineBuckActivationValue.setVisible(index != 3);
      lineBuckComebackLabel.setVisible(index != 3);
      lineBuckComebackValue.setVisible(index != 3);
      lineBoostComebackValue.setVisible(index != 3);
      lineBoostActivationValue.setVisible(index != 3);
      lineBoostComebackLabel.setVisible(index != 3);
      lineBoostActivationLabel.setVisible(index != 3);

      // Example at 240 V in mode 5 (column 3): battery low is 240 - 230 + 192 = 202.
      batteryLowThreshold = ((Integer) voltageSpinner.getValue()) - 230 + batteryLowOffsets[index];
      // Column 1 (modes 1 and 4) uses a fixed 162 instead, whatever the spinner shows.
      if(index == 1)
         batteryLowThreshold = 162;

      // Line boost and buck are still computed and later sent for column 3, even though their rows
      // are hidden.
      lineBoostThreshold = ((Integer) voltageSpinner.getValue()) - 230 + lineBoostOffsets[index];
      lineBuckThreshold = ((Integer) voltageSpinner.getValue()) - 230 + lineBuckOffsets[index];
      batteryHighThreshold = ((Integer) voltageSpinner.getValue()) - 230 + batteryHighOffsets[index];

      // Column 1 also fixes battery high at 290; in other columns, 240 V in column 0 gives 240 -
      // 230 + 280 = 290 too.
      if(index == 1)
         batteryHighThreshold = 290;

      // The labels show the same numbers that send2 writes, so the displayed values match the
      // registers after Send.
      lineBuckActivationValue.setText(lineBuckThreshold + "V");
      lineBuckComebackValue.setText((lineBuckThreshold - 6) + "V");
      lineBoostComebackValue.setText((lineBoostThreshold + 6) + "V");
      lineBoostActivationValue.setText(lineBoostThreshold + "V");
      batteryHighActivationValue.setText(batteryHighThreshold + "V");
      batteryHighComebackValue.setText((batteryHighThreshold - 6) + "V");
      batteryLowComebackValue.setText((batteryLowThreshold + 6) + "V");
      batteryLowActivationValue.setText(batteryLowThreshold + "V");
   }//GEN-LAST:event_refreshThresholds

   // Variables declaration - do not modify//GEN-BEGIN:variables
   private JButton sendButton = new JButton("Send");
   /**
    * Field name kept as generated; the other combo and labels are filled in by initComponents,
    * while sendButton is created at declaration.
    */
   private JComboBox frequencyCombo;
    private JComboBox modeCombo;
    private JLabel modeLabel;
    private JLabel lineBoostActivationValue;
    private JLabel lineBoostComebackLabel;
    private JLabel lineBoostActivationLabel;
    private JLabel batteryLowComebackLabel;
    private JLabel batteryLowActivationLabel;
    private JLabel batteryHighActivationValue;
    private JLabel batteryHighComebackValue;
    private JLabel batteryLowComebackValue;
    private JLabel batteryLowActivationValue;
    private JLabel lineBuckActivationLabel;
    private JLabel lineBuckActivationValue;
    private JLabel lineBuckComebackLabel;
    private JLabel lineBuckComebackValue;
    private JLabel batteryHighActivationLabel;
    private JLabel lineBoostComebackValue;
    private JLabel batteryHighComebackLabel;
    private JPanel operatingModePanel;
    private JPanel outputPanel;
    private JPanel thresholdPanel;
    private JSpinner voltageSpinner;
    private JLabel outputVoltageLabel;
    private JLabel outputFrequencyLabel;
   // End of variables declaration//GEN-END:variables

   /**
    * @return the toolName
    */
   @Override
   public String getToolName() {
      return "Operating mode";
   }

   /**
    * @return the toolDescription
    */
   @Override
   public String getToolDescription() {
      return "UPS basic configuration";
   }

   /**
    * @return the iconSmall
    */
   @Override
   public ImageIcon getIconSmall() {
         // Loaded relative to DalmeRelApp, so the icon must sit in its resources folder.
         return new ImageIcon(DalmeRelApp.class.getResource("resources/gear.png"));
   }

   /**
    * @return the iconBig
    */
   @Override
   public ImageIcon getIconBig() {
      return new ImageIcon(DalmeRelApp.class.getResource("resources/gearx.png"));
   }

   /**
    * @return the buttons, containing only the send button
    */
   @Override
   public JButton[] getButtons() {
      // sendButton is not placed in this panel's layout; this array is the only way the class
      // exposes it.
      return new JButton[] {sendButton};
    }

   @Override
    public JXLayer getJXLayer() {
        // Returns null, so callers must handle a missing layer for this tool.
        return null;
    }

   @Override
   public void adjustForOD1() {
   }

   @Override
   public void defaultConfiguration() {
   }
}
