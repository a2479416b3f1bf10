/*
 * Swing panel that edits a device's modem-call settings: three phone numbers, modem init and call
 * strings, recall wait time and count, a test number, a port choice, a PIN and, for each of six
 * events, which of the three numbers to call plus an AND/OR logic flag. refresh fills the controls
 * from a VirtualVUps snapshot and decides what is unlocked. send packs the controls into padded
 * strings and bit-masked words and queues them through GPSER at fixed addresses, and save/load
 * copy the same controls to and from a Data object. Which controls are editable is shared state,
 * decided by the PIN prompt, the port combo and the isModem flag, and disableAllButPort or
 * enableAllControls is reapplied after every port change. send rebuilds only the low five bits of
 * the modemState last read by refresh and passes modemState2 back unchanged.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.swingx.XPLayerUI;
import com.galberio.util.OsType;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.jdesktop.jxlayer.JXLayer;

/**
 * Implements ToolInterface, through which the host reads the name, description, icons, the Send
 * button and the JXLayer that wraps this panel.
 */
public class ToolTele extends JPanel implements ToolInterface {

    /**
     * Modem status byte from the last refresh, 0 before any refresh; send clears its low five bits
     * and rebuilds them from the port, PIN, recall and comm controls, keeping the top three (mask
     * 0xE0).
     */
    private byte modemState;
    /**
     * Second status byte from refresh, passed unchanged as the first argument of the word written
     * at address 120.
     */
    private byte modemState2;
    /**
     * Device PIN as decimal text, set by refresh and empty until then. load and refresh treat "0"
     * and "65535" as no PIN, and pinField's key listener unlocks the panel when the typed text
     * equals this value.
     */
    private String pin = "";
    /**
     * When true, refresh ends by disabling every top-level control, whatever the PIN and port say.
     */
    private boolean isModem;

    /**
     * Extra panels whose children are enabled and disabled together with this panel's own
     * controls; nothing in this class adds children to them.
     */
    public JPanel avanzate = new JPanel();
    public JPanel logica = new JPanel();

    /**
     * Layer wrapping this panel that paints the two titled frames; built in the constructor and
     * returned by getJXLayer.
     */
    JXLayer layer;

    /**
     * Controls start locked: after buildLayout everything is disabled except the PIN prompt, and
     * refresh, load or a correct PIN opens them later. isAdmin only decides whether the PIN-enable
     * and recall checkboxes are visible.
     */
    public ToolTele(boolean isModem, boolean isAdmin, boolean mini) {

        // Must run before the disable loops below, since they walk the children it adds; field
        // initializers such as pin and singleSlot have already run by this point.
        buildLayout(isAdmin);

        layer = new JXLayer(this);
        // The frames' x ranges match the layout columns: the left one spans the number labels and
        // fields (x 10 to 250), the right one the event grid and logic combos (x 270 to 580).
        layer.setUI(new XPLayerUI() {

            @Override
            public void customize(Graphics2D g2) {
                paintBorder(g2, 5, 50, 252, 215, "Modem config");
                paintBorder(g2, 265, 50, 325, 215, "Call logic");
            }
        });

        Component[] components = this.getComponents();
        for (int i = 0; i < components.length; i++) {
            components[i].setEnabled(false);
        }

        // Re-enabled after the sweep so a PIN can be typed while the rest stays locked.
        pinLabel.setEnabled(true);
        pinField.setEnabled(true);

        // The extra panels are locked too, matching what disableAllButPort does when no port is
        // selected.
        components = this.logica.getComponents();
        for (int i = 0; i < components.length; i++) {
            components[i].setEnabled(false);
        }
        components = this.avanzate.getComponents();
        for (int i = 0; i < components.length; i++) {
            components[i].setEnabled(false);
        }
        this.isModem = isModem;
    }

    // Truncates to size, or pads with spaces (the first padding char is CR when cr is set)
    private String padString(String s, int size, boolean cr) {
        // Example: "555" with size 6 and cr gives "555\r  " (dim 3: a CR, then two spaces);
        // "1234567" with size 4 gives "1234". When the text already fills size, dim is 0 or less,
        // the loop never runs and no CR is added.
        int dim = size - s.length();
        if (dim < 0) {
            s = s.substring(0, size);
        }
        for (int i = 0; i < dim; i++) {
            if (i == 0 && cr) {
                s = s + '\r';
            } else {
                s = s + ' ';
            }
        }
        return s;
    }

    /**
     * True until set2Slot runs. While true, the combo's second entry stands for device port value
     * 2, which send, refresh and load translate.
     */
    boolean singleSlot = true;

    /**
     * Removes whatever entry sits at index 1 and appends two slot entries, giving none / Comm slot
     * 1 / Comm slot 2, so that the combo index equals the device port value directly.
     */
    public void set2Slot() {
        this.portCombo.removeItemAt(1);
        this.portCombo.addItem("Comm slot 1");
        this.portCombo.addItem("Comm slot 2");
        this.singleSlot = false;
    }

    /**
     * Copies every editable control into Data's generic slots: tel1–tel3 the numbers, tel4 and
     * tel5 the modem init and call strings, tel6 the wait time, tel7 the recall count, c1–c21 the
     * checkboxes and cc1–cc7 the combo indices. The test number and PIN fields are not stored.
     * load reads the same slots in the same order.
     */
    public void save(Data data) {
        data.tel1 = tel1Field.getText();
        data.tel2 = tel2Field.getText();
        data.tel3 = tel3Field.getText();
        data.tel4 = initModemField.getText();
        data.tel5 = callModemField.getText();
        data.tel6 = waitTimeField.getText();
        data.tel7 = recallNumField.getText();
        data.c1 = enableCommCheck.isSelected();
        data.c2 = enablePinCheck.isSelected();
        data.c3 = modeRecallCheck.isSelected();
        data.c4 = blockTel1Check.isSelected();
        data.c5 = alarmTel1Check.isSelected();
        data.c6 = anomalieTel1Check.isSelected();
        data.c7 = onBypassTel1Check.isSelected();
        data.c8 = batteryWorkTel1Check.isSelected();
        data.c9 = batteryLowTel1Check.isSelected();
        data.c10 = blockTel2Check.isSelected();
        data.c11 = alarmTel2Check.isSelected();
        data.c12 = anomalieTel2Check.isSelected();
        data.c13 = onBypassTel2Check.isSelected();
        data.c14 = batteryWorkTel2Check.isSelected();
        data.c15 = batteryLowTel2Check.isSelected();
        data.c16 = blockTel3Check.isSelected();
        data.c17 = alarmTel3Check.isSelected();
        data.c18 = anomalieTel3Check.isSelected();
        data.c19 = onBypassTel3Check.isSelected();
        data.c20 = batteryWorkTel3Check.isSelected();
        data.c21 = batteryLowTel3Check.isSelected();
        // Raw combo index: in single-slot mode the optional port is saved as 1, in two-slot mode
        // slot 2 is saved as 2; load folds 2 back to 1 when only one slot exists.
        data.cc1 = portCombo.getSelectedIndex();
        data.cc2 = blockLogicCombo.getSelectedIndex();
        data.cc3 = alarmLogicCombo.getSelectedIndex();
        data.cc4 = anomalieLogicCombo.getSelectedIndex();
        data.cc5 = onBypassLogicCombo.getSelectedIndex();
        data.cc6 = batteryWorkLogicCombo.getSelectedIndex();
        data.cc7 = batteryLowLogicCombo.getSelectedIndex();
    }

    /**
     * Applies saved values only after the PIN check passes; otherwise it returns without touching
     * any control.
     */
    public void load(Data data) {
        // Short-circuit evaluation means the dialog opens only when the device has a real PIN.
        // Cancelling returns null, which never equals pin, so the load is skipped. Before any
        // refresh pin is empty, so confirming an empty input passes.
        if (!(this.pin.equals("0") || this.pin.equals("65535") || this.pin.equals(JOptionPane.showInputDialog("Please insert PIN")))) {
            return;
        }
        tel1Field.setText(data.tel1);
        tel2Field.setText(data.tel2);
        tel3Field.setText(data.tel3);
        initModemField.setText(data.tel4);
        callModemField.setText(data.tel5);
        waitTimeField.setText(data.tel6);
        recallNumField.setText(data.tel7);
        enableCommCheck.setSelected(data.c1);
        enablePinCheck.setSelected(data.c2);
        modeRecallCheck.setSelected(data.c3);
        blockTel1Check.setSelected(data.c4);
        alarmTel1Check.setSelected(data.c5);
        anomalieTel1Check.setSelected(data.c6);
        onBypassTel1Check.setSelected(data.c7);
        batteryWorkTel1Check.setSelected(data.c8);
        batteryLowTel1Check.setSelected(data.c9);
        blockTel2Check.setSelected(data.c10);
        alarmTel2Check.setSelected(data.c11);
        anomalieTel2Check.setSelected(data.c12);
        onBypassTel2Check.setSelected(data.c13);
        batteryWorkTel2Check.setSelected(data.c14);
        batteryLowTel2Check.setSelected(data.c15);
        blockTel3Check.setSelected(data.c16);
        alarmTel3Check.setSelected(data.c17);
        anomalieTel3Check.setSelected(data.c18);
        onBypassTel3Check.setSelected(data.c19);
        batteryWorkTel3Check.setSelected(data.c20);
        batteryLowTel3Check.setSelected(data.c21);
        // Handles a two-slot file loaded into a single-slot panel: index 2 does not exist in the
        // two-entry combo, so it becomes 1. This also writes the change back into data.
        if (this.singleSlot && data.cc1 == 2) {
            data.cc1 = 1;
        }
        // An index outside the combo's range makes setSelectedIndex throw
        // IllegalArgumentException; the same holds for the logic combos below.
        portCombo.setSelectedIndex(data.cc1);
        // Applied explicitly because the combo's item listener fires only when the selection
        // actually changes; reloading the same index would otherwise leave the old enablement in
        // place.
        if (portCombo.getSelectedIndex() == 0) {
            this.disableAllButPort();
        } else {
            this.enableAllControls();
        }
        blockLogicCombo.setSelectedIndex(data.cc2);
        alarmLogicCombo.setSelectedIndex(data.cc3);
        anomalieLogicCombo.setSelectedIndex(data.cc4);
        onBypassLogicCombo.setSelectedIndex(data.cc5);
        batteryWorkLogicCombo.setSelectedIndex(data.cc6);
        batteryLowLogicCombo.setSelectedIndex(data.cc7);
        // A successful load counts as unlocked, so the PIN prompt is hidden.
        this.pinLabel.setVisible(false);
        this.pinField.setVisible(false);
    }

    /**
     * Prints a plain-text report: one "label : value" line per setting, a PIN status line, then a
     * tab-separated grid with a header and one row per event giving the three number checkboxes
     * and the AND/OR choice.
     */
    public void stampa(PrintWriter out) {
        out.println();
        out.println(tel1Label.getText() + " : " + tel1Field.getText());
        out.println(tel2Label.getText() + " : " + tel2Field.getText());
        out.println(tel3Label.getText() + " : " + tel3Field.getText());
        out.println(initModemLabel.getText() + " : " + initModemField.getText());
        out.println(callModemLabel.getText() + " : " + callModemField.getText());
        out.println(waitTimeLabel.getText() + " : " + waitTimeField.getText());
        out.println(recallNumLabel.getText() + " : " + recallNumField.getText());
        out.println(modemOnLabel.getText() + " : " + portCombo.getSelectedItem());
        out.println(enableCommCheck.getLabel() + " : " + enableCommCheck.isSelected());
        out.println(enablePinCheck.getLabel() + " : " + enablePinCheck.isSelected());
        out.println(modeRecallCheck.getLabel() + " : " + modeRecallCheck.isSelected());
        // The PIN line reflects newPinField, not the device. Empty or non-numeric text fails to
        // parse and leaves 0, so "", "abc" and "0000" all print PIN disabled, while "1234" prints
        // PIN enabled.
        int newPin = 0;
        try {
            newPin = Integer.parseInt(newPinField.getText());
        } catch (NumberFormatException nbe) {
        }
        if (newPin != 0) {
            out.println("PIN enabled");
        } else {
            out.println("PIN disabled");
        }
        out.println(eventLabel.getText() + "\t" + tel1HeaderLabel.getText() + "\t" + tel2HeaderLabel.getText() + "\t" + tel3HeaderLabel.getText() + "\t" + logicLabel.getText());
        out.println(blockLabel.getText() + "\t" + blockTel1Check.isSelected() + "\t" + blockTel2Check.isSelected()
                + "\t" + blockTel3Check.isSelected() + "\t" + blockLogicCombo.getSelectedItem());
        out.println(alarmLabel.getText() + "\t" + alarmTel1Check.isSelected() + "\t" + alarmTel2Check.isSelected()
                + "\t" + alarmTel3Check.isSelected() + "\t" + alarmLogicCombo.getSelectedItem());
        out.println(anomalieLabel.getText() + "\t" + anomalieTel1Check.isSelected() + "\t" + anomalieTel2Check.isSelected()
                + "\t" + anomalieTel3Check.isSelected() + "\t" + anomalieLogicCombo.getSelectedItem());
        out.println(onBypassLabel.getText() + "\t" + onBypassTel1Check.isSelected() + "\t" + onBypassTel2Check.isSelected()
                + "\t" + onBypassTel3Check.isSelected() + "\t" + onBypassLogicCombo.getSelectedItem());
        out.println(batteryWorkLabel.getText() + "\t" + batteryWorkTel1Check.isSelected() + "\t" + batteryWorkTel2Check.isSelected()
                + "\t" + batteryWorkTel3Check.isSelected() + "\t" + batteryWorkLogicCombo.getSelectedItem());
        out.println(batteryLowLabel.getText() + "\t" + batteryLowTel1Check.isSelected() + "\t" + batteryLowTel2Check.isSelected()
                + "\t" + batteryLowTel3Check.isSelected() + "\t" + batteryLowLogicCombo.getSelectedItem());
    }

    /**
     * Queues writes in a fixed order: the padded number and modem strings, a recall word, two
     * event words, the modem status word and, when confirmed, a new PIN. Values are read from the
     * controls whether or not those controls are enabled.
     */
    public void send(GPSER gpser) throws Exception {
        // The address step is half the padded length (80, 89, 98 for 18 characters). The numbers
        // and modem strings get a CR when shorter than their slot; the test number at 16 is padded
        // with spaces only.
        gpser.asyncExecute(gpser.writeString(80, padString(tel1Field.getText(), 18, true)));
        gpser.asyncExecute(gpser.writeString(89, padString(tel2Field.getText(), 18, true)));
        gpser.asyncExecute(gpser.writeString(98, padString(tel3Field.getText(), 18, true)));
        gpser.asyncExecute(gpser.writeString(107, padString(initModemField.getText(), 14, true)));
        gpser.asyncExecute(gpser.writeString(114, padString(callModemField.getText(), 6, true)));
        gpser.asyncExecute(gpser.writeString(16, padString(testNumField.getText(), 16, false)));
        try {
            // If either field is empty or not an integer, or this write itself throws, the catch
            // writes word(0, 0) to the same address instead.
            gpser.asyncExecute(gpser.writeNum(117, DalmeRelApp.word(Integer.parseInt(recallNumField.getText()),
                    Integer.parseInt(waitTimeField.getText()))));
        } catch (Exception e) {
            gpser.asyncExecute(gpser.writeNum(117, DalmeRelApp.word(0, 0)));
        }
        // One byte per phone number plus one for logic, each using bits 7 down to 2 in the same
        // event order that refresh decodes. Compound += on a byte narrows implicitly, so adding
        // 128 yields bit pattern 0x80 (value -128) without a cast.
        byte eventtel1 = 0;
        byte eventtel2 = 0;
        byte eventtel3 = 0;
        byte eventlogic = 0;
        // Example: block, alarm and batteryLow ticked for number 1 give 128+64+4 = 196, bit
        // pattern 0xC4.
        if (blockTel1Check.isSelected()) {
            eventtel1 += 128;
        }
        if (alarmTel1Check.isSelected()) {
            eventtel1 += 64;
        }
        if (anomalieTel1Check.isSelected()) {
            eventtel1 += 32;
        }
        if (onBypassTel1Check.isSelected()) {
            eventtel1 += 16;
        }
        if (batteryWorkTel1Check.isSelected()) {
            eventtel1 += 8;
        }
        if (batteryLowTel1Check.isSelected()) {
            eventtel1 += 4;
        }

        if (blockTel2Check.isSelected()) {
            eventtel2 += 128;
        }
        if (alarmTel2Check.isSelected()) {
            eventtel2 += 64;
        }
        if (anomalieTel2Check.isSelected()) {
            eventtel2 += 32;
        }
        if (onBypassTel2Check.isSelected()) {
            eventtel2 += 16;
        }
        if (batteryWorkTel2Check.isSelected()) {
            eventtel2 += 8;
        }
        if (batteryLowTel2Check.isSelected()) {
            eventtel2 += 4;
        }

        if (blockTel3Check.isSelected()) {
            eventtel3 += 128;
        }
        if (alarmTel3Check.isSelected()) {
            eventtel3 += 64;
        }
        if (anomalieTel3Check.isSelected()) {
            eventtel3 += 32;
        }
        if (onBypassTel3Check.isSelected()) {
            eventtel3 += 16;
        }
        if (batteryWorkTel3Check.isSelected()) {
            eventtel3 += 8;
        }
        if (batteryLowTel3Check.isSelected()) {
            eventtel3 += 4;
        }

        // Only OR (index 1) sets the event's bit; AND leaves it clear, matching the mask-and-shift
        // decode in refresh.
        if (blockLogicCombo.getSelectedIndex() == 1) {
            eventlogic += 128;
        }
        if (alarmLogicCombo.getSelectedIndex() == 1) {
            eventlogic += 64;
        }
        if (anomalieLogicCombo.getSelectedIndex() == 1) {
            eventlogic += 32;
        }
        if (onBypassLogicCombo.getSelectedIndex() == 1) {
            eventlogic += 16;
        }
        if (batteryWorkLogicCombo.getSelectedIndex() == 1) {
            eventlogic += 8;
        }
        if (batteryLowLogicCombo.getSelectedIndex() == 1) {
            eventlogic += 4;
        }
        gpser.asyncExecute(gpser.writeNum(118, DalmeRelApp.word(eventtel1, eventtel2)));
        gpser.asyncExecute(gpser.writeNum(119, DalmeRelApp.word(eventtel3, eventlogic)));
        // The low five bits are cleared and then rebuilt. Because they start at zero, each
        // addition below acts as a bitwise OR. Before any refresh modemState is 0, so the top
        // three bits sent are 0.
        this.modemState = (byte) (this.modemState & 0xE0);
        int port = portCombo.getSelectedIndex();
        // Single-slot mode shows the optional port at index 1, but the device value for it is 2;
        // index 0 (none) stays 0.
        if (this.singleSlot && port == 1) {
            port = 2;
        }
        this.modemState = (byte) (this.modemState + port);
        if (enablePinCheck.isSelected()) {
            this.modemState = (byte) (this.modemState + 4);
        }
        if (modeRecallCheck.isSelected()) {
            this.modemState = (byte) (this.modemState + 8);
        }
        if (enableCommCheck.isSelected()) {
            // Example: read 0xA3, cleared to 0xA0; a single-slot port at index 1 adds 2 and comm
            // enabled adds 16, so 0xB2 is sent.
            this.modemState = (byte) (this.modemState + 16);
        }
        gpser.asyncExecute(gpser.writeNum(120, DalmeRelApp.word(this.modemState2, this.modemState)));
        // The PIN is written only when both entries match and parse as an integer. Two empty
        // fields match but fail to parse, and that exception is swallowed, so nothing is sent.
        // refresh fills newPinField but not repeatPinField, so the repeat must be typed.
        try {
            if (newPinField.getText().equals(repeatPinField.getText())) {
                gpser.asyncExecute(gpser.writeNum(121, Integer.parseInt(newPinField.getText())));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Pulls state from a VirtualVUps snapshot in three steps: it unlocks when the device has no
     * PIN, loads the fields unless TELOLDMODEM reads 255, and finally locks everything when
     * isModem is set.
     */
    public void refresh(VirtualVUps rvu) {
        this.pin = "" + rvu.TELPIN;
        // No PIN set on the device: every control, including those in logica and avanzate, is
        // enabled and the prompt hidden. The port rule is then reapplied, which disables the rest
        // again when no port is selected.
        if (this.pin.equals("0") || this.pin.equals("65535")) {
            modifyPinLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("insertPIN"));
            Component[] components = this.getComponents();
            for (int i = 0; i < components.length; i++) {
                components[i].setEnabled(true);
            }
            pinLabel.setVisible(false);
            pinField.setVisible(false);
            components = this.logica.getComponents();
            for (int i = 0; i < components.length; i++) {
                components[i].setEnabled(true);
            }
            components = this.avanzate.getComponents();
            for (int i = 0; i < components.length; i++) {
                components[i].setEnabled(true);
            }
            if (portCombo.getSelectedIndex() == 0) {
                this.disableAllButPort();
            } else {
                this.enableAllControls();
            }
        }
        // A TELOLDMODEM byte of 0xFF means no modem data is loaded. Only the low eight bits are
        // compared, so a signed byte of -1 matches too.
        if ((rvu.TELOLDMODEM & 0xff) != 255) {
            newPinField.setText(this.pin);
            tel1Field.setText(rvu.TELEFON1);
            tel2Field.setText(rvu.TELEFON2);
            tel3Field.setText(rvu.TELEFON3);
            initModemField.setText(rvu.TELINITMODEM);
            callModemField.setText(rvu.TELCALLMODEM);
            waitTimeField.setText("" + rvu.TELTEMPATTRICH);
            recallNumField.setText("" + rvu.TELNUMTENTRICH);
            testNumField.setText(rvu.TESTNUMBER);
            // Each number uses bits 7 down to 2: block 0x80, alarm 0x40, anomalie 0x20, onBypass
            // 0x10, batteryWork 0x08, batteryLow 0x04. This is the same layout send builds.
            blockTel1Check.setSelected((rvu.TELEVENTTEL1 & 0x80) == 0x80);
            alarmTel1Check.setSelected((rvu.TELEVENTTEL1 & 0x40) == 0x40);
            anomalieTel1Check.setSelected((rvu.TELEVENTTEL1 & 0x20) == 0x20);
            onBypassTel1Check.setSelected((rvu.TELEVENTTEL1 & 0x10) == 0x10);
            batteryWorkTel1Check.setSelected((rvu.TELEVENTTEL1 & 0x08) == 0x08);
            batteryLowTel1Check.setSelected((rvu.TELEVENTTEL1 & 0x04) == 0x04);

            blockTel2Check.setSelected((rvu.TELEVENTTEL2 & 0x80) == 0x80);
            alarmTel2Check.setSelected((rvu.TELEVENTTEL2 & 0x40) == 0x40);
            anomalieTel2Check.setSelected((rvu.TELEVENTTEL2 & 0x20) == 0x20);
            onBypassTel2Check.setSelected((rvu.TELEVENTTEL2 & 0x10) == 0x10);
            batteryWorkTel2Check.setSelected((rvu.TELEVENTTEL2 & 0x08) == 0x08);
            batteryLowTel2Check.setSelected((rvu.TELEVENTTEL2 & 0x04) == 0x04);

            blockTel3Check.setSelected((rvu.TELEVENTTEL3 & 0x80) == 0x80);
            alarmTel3Check.setSelected((rvu.TELEVENTTEL3 & 0x40) == 0x40);
            anomalieTel3Check.setSelected((rvu.TELEVENTTEL3 & 0x20) == 0x20);
            onBypassTel3Check.setSelected((rvu.TELEVENTTEL3 & 0x10) == 0x10);
            batteryWorkTel3Check.setSelected((rvu.TELEVENTTEL3 & 0x08) == 0x08);
            batteryLowTel3Check.setSelected((rvu.TELEVENTTEL3 & 0x04) == 0x04);

            // Masking and then shifting gives 0 or 1, which selects AND or OR in each logic combo.
            blockLogicCombo.setSelectedIndex((rvu.TELEVENTLOGIC & 0x80) >> 7);
            alarmLogicCombo.setSelectedIndex((rvu.TELEVENTLOGIC & 0x40) >> 6);
            anomalieLogicCombo.setSelectedIndex((rvu.TELEVENTLOGIC & 0x20) >> 5);
            onBypassLogicCombo.setSelectedIndex((rvu.TELEVENTLOGIC & 0x10) >> 4);
            batteryWorkLogicCombo.setSelectedIndex((rvu.TELEVENTLOGIC & 0x08) >> 3);
            batteryLowLogicCombo.setSelectedIndex((rvu.TELEVENTLOGIC & 0x04) >> 2);

            modemState = rvu.TELOLDMODEM;
            modemState2 = rvu.TELOLDMODEM2;
            // The low two bits give 0–3, and modulo 3 maps 3 to 0 (none). Example: modemState 0x16
            // gives port 2, shown as index 1 in single-slot mode, with PIN bit 0x04 and comm bit
            // 0x10 set and recall bit 0x08 clear.
            int port = (modemState & 0x03) % 3;
            if (this.singleSlot && port == 2) {
                port = 1;
            }
            portCombo.setSelectedIndex(port);
            // Called explicitly because setting an unchanged index fires no item event.
            if (portCombo.getSelectedIndex() == 0) {
                this.disableAllButPort();
            } else {
                this.enableAllControls();
            }
            enablePinCheck.setSelected((modemState & 0x04) == 0x04);
            modeRecallCheck.setSelected((modemState & 0x08) == 0x08);
            this.enableCommCheck.setSelected((modemState & 0x10) == 0x10);
        } else {

            // Only modemOnLabel and portCombo are enabled here, at indices 8 and 9 as fixed by the
            // add order in buildLayout, so a port can still be chosen although no fields were
            // loaded.
            Component[] components = this.getComponents();
            components[8].setEnabled(true);
            components[9].setEnabled(true);
        }
        // Runs last so it overrides any enabling above. It touches only this panel's own children,
        // not logica or avanzate.
        if (this.isModem) {
            Component[] components = this.getComponents();
            for (int i = 0; i < components.length; i++) {
                components[i].setEnabled(false);
            }
        }
    }

    private JLabel tel1Label;
    private JLabel tel2Label;
    private JLabel tel3Label;
    private JLabel initModemLabel;
    private JLabel callModemLabel;
    private JLabel waitTimeLabel;
    private JLabel recallNumLabel;
    private JLabel modemOnLabel;
    /**
     * Holds none and the optional port, or none plus two slots after set2Slot. Index 0 means no
     * port, and its item listener then locks the other settings.
     */
    private JComboBox portCombo;
    private JCheckBox enableCommCheck;
    private JCheckBox enablePinCheck;
    private JCheckBox modeRecallCheck;

    private JTextField tel1Field;
    private JTextField tel2Field;
    private JTextField tel3Field;
    private JTextField initModemField;
    private JTextField callModemField;
    private JTextField waitTimeField;
    private JTextField recallNumField;
    /**
     * Test number: sent at address 16 and filled by refresh, but not kept by save, load or stampa.
     */
    private JTextField testNumField;
    private JLabel pinLabel;
    /**
     * PIN prompt; an entry equal to pin unlocks the panel through its key listener.
     */
    private JTextField pinField;
    /**
     * Sent as the new PIN only when repeatPinField holds the same text.
     */
    private JTextField newPinField;
    private JLabel repeatLabel;
    private JLabel pinMessageLabel;
    private JTextField repeatPinField;
    private JLabel eventLabel;
    private JLabel modifyPinLabel;

    private JLabel blockLabel;
    private JLabel alarmLabel;
    private JLabel anomalieLabel;
    private JLabel onBypassLabel;
    private JLabel batteryWorkLabel;
    private JLabel batteryLowLabel;

    private JLabel tel1HeaderLabel;
    private JLabel tel2HeaderLabel;
    private JLabel tel3HeaderLabel;

    private JCheckBox blockTel1Check;
    private JCheckBox alarmTel1Check;
    private JCheckBox anomalieTel1Check;
    private JCheckBox onBypassTel1Check;
    private JCheckBox batteryWorkTel1Check;
    private JCheckBox batteryLowTel1Check;

    private JCheckBox blockTel2Check;
    private JCheckBox alarmTel2Check;
    private JCheckBox anomalieTel2Check;
    private JCheckBox onBypassTel2Check;
    private JCheckBox batteryWorkTel2Check;
    private JCheckBox batteryLowTel2Check;

    private JCheckBox blockTel3Check;
    private JCheckBox alarmTel3Check;
    private JCheckBox anomalieTel3Check;
    private JCheckBox onBypassTel3Check;
    private JCheckBox batteryWorkTel3Check;
    private JCheckBox batteryLowTel3Check;

    private JLabel logicLabel;
    private JComboBox blockLogicCombo;
    private JComboBox alarmLogicCombo;
    private JComboBox anomalieLogicCombo;
    private JComboBox onBypassLogicCombo;
    private JComboBox batteryWorkLogicCombo;
    private JComboBox batteryLowLogicCombo;
    /**
     * Not added to the panel; the host shows it through getButtons.
     */
    JButton sendButton;

    /**
     * Creates all controls and places them with absolute bounds on a null layout. The order of the
     * add calls fixes each child's index in getComponents, which disableAllButPort and refresh
     * rely on. Inserting or moving an add before portCombo shifts those indices.
     */
    private void buildLayout(boolean isAdmin) {

        tel1Label = new JLabel();
        tel2Label = new JLabel();
        tel3Label = new JLabel();
        initModemLabel = new JLabel();
        callModemLabel = new JLabel();
        waitTimeLabel = new JLabel();
        recallNumLabel = new JLabel();
        modemOnLabel = new JLabel();
        portCombo = new JComboBox();
        enableCommCheck = new JCheckBox();
        enablePinCheck = new JCheckBox();
        modeRecallCheck = new JCheckBox();
        tel1Field = new JTextField();
        tel2Field = new JTextField();
        tel3Field = new JTextField();
        initModemField = new JTextField();
        callModemField = new JTextField();
        waitTimeField = new JTextField();
        recallNumField = new JTextField();
        pinLabel = new JLabel();
        repeatLabel = new JLabel();
        pinMessageLabel = new JLabel();
        pinField = new JPasswordField(4);
        newPinField = new JPasswordField(4);
        repeatPinField = new JPasswordField(4);
        eventLabel = new JLabel();
        blockLabel = new JLabel();
        alarmLabel = new JLabel();
        anomalieLabel = new JLabel();
        onBypassLabel = new JLabel();
        batteryWorkLabel = new JLabel();
        batteryLowLabel = new JLabel();
        tel1HeaderLabel = new JLabel();
        tel2HeaderLabel = new JLabel();
        tel3HeaderLabel = new JLabel();
        blockTel1Check = new JCheckBox();
        alarmTel1Check = new JCheckBox();
        anomalieTel1Check = new JCheckBox();
        onBypassTel1Check = new JCheckBox();
        batteryWorkTel1Check = new JCheckBox();
        batteryLowTel1Check = new JCheckBox();
        blockTel2Check = new JCheckBox();
        alarmTel2Check = new JCheckBox();
        anomalieTel2Check = new JCheckBox();
        onBypassTel2Check = new JCheckBox();
        batteryWorkTel2Check = new JCheckBox();
        batteryLowTel2Check = new JCheckBox();
        blockTel3Check = new JCheckBox();
        alarmTel3Check = new JCheckBox();
        anomalieTel3Check = new JCheckBox();
        onBypassTel3Check = new JCheckBox();
        batteryWorkTel3Check = new JCheckBox();
        batteryLowTel3Check = new JCheckBox();
        logicLabel = new JLabel();
        blockLogicCombo = new JComboBox();
        alarmLogicCombo = new JComboBox();
        anomalieLogicCombo = new JComboBox();
        onBypassLogicCombo = new JComboBox();
        batteryWorkLogicCombo = new JComboBox();
        batteryLowLogicCombo = new JComboBox();

        //======== this ========
        setLayout(null);

        //---- tel1Label ----
        tel1Label.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("tele1"));
        add(tel1Label);
        tel1Label.setBounds(10, 60, 140, 21);

        //---- tel2Label ----
        tel2Label.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("tele2"));
        add(tel2Label);
        tel2Label.setBounds(10, 80, 140, 21);

        //---- tel3Label ----
        tel3Label.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("tele3"));
        add(tel3Label);
        tel3Label.setBounds(10, 100, 140, 21);

        //---- initModemLabel ----
        initModemLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("initmodem"));
        add(initModemLabel);
        initModemLabel.setBounds(10, 120, 140, 21);

        //---- callModemLabel ----
        callModemLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("callmoden"));
        add(callModemLabel);
        callModemLabel.setBounds(10, 140, 140, 21);

        //---- waitTimeLabel ----
        waitTimeLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("waittime"));
        add(waitTimeLabel);
        waitTimeLabel.setBounds(10, 160, 140, 21);

        //---- recallNumLabel ----
        recallNumLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("numrecal"));
        add(recallNumLabel);
        recallNumLabel.setBounds(10, 180, 140, 21);

        // The test number's label, kept in no field. It takes index 7, which puts modemOnLabel at 8.
        JLabel testNumLabel = new JLabel();
        testNumLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("testNum"));
        add(testNumLabel);
        testNumLabel.setBounds(10, 200, 140, 21);

        //---- modemOnLabel ----
        modemOnLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("modemon"));
        add(modemOnLabel);
        modemOnLabel.setBounds(300, 20, 110, 21);

        //---- portCombo ----
        portCombo.addItem(ResourceBundle.getBundle("i18n/UPSMechanic").getString("none"));
        portCombo.addItem(ResourceBundle.getBundle("i18n/UPSMechanic").getString("optport"));
        add(portCombo);
        portCombo.setBounds(410, 20, 100, 21);
        // Selecting none locks everything except the port controls and the PIN prompt; any port
        // unlocks everything, though enablePinCheck stays disabled.
        portCombo.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (portCombo.getSelectedIndex() == 0) {
                    disableAllButPort();
                } else {
                    enableAllControls();
                }
            }
        });

        //---- enableCommCheck ----
        enableCommCheck.setLabel(ResourceBundle.getBundle("i18n/UPSMechanic").getString("enablecomm"));
        add(enableCommCheck);
        enableCommCheck.setBounds(10, 300, 200, 21);

        //---- enablePinCheck ----
        enablePinCheck.setEnabled(false);
        enablePinCheck.setLabel(ResourceBundle.getBundle("i18n/UPSMechanic").getString("enablepin"));
        add(enablePinCheck);
        enablePinCheck.setBounds(10, 360, 200, 21);

        sendButton = new JButton("Send");
        // Sends the current controls, then sets the app's taskSize to 9 and clicks
        // DalmeRelView.phantom. Those last two steps happen only if send returns without throwing.
        sendButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    // Exceptions from the driver or from send are printed and shown to the user.
                    GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
                    send(gpser);
                    DalmeRelApp.getApplication().taskSize = 9;
                    DalmeRelView.phantom.doClick();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(ToolTele.this, "Send failed: " + ex, "DalmeRel", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        //---- modeRecallCheck ----
        modeRecallCheck.setLabel(ResourceBundle.getBundle("i18n/UPSMechanic").getString("moderecal"));
        add(modeRecallCheck);
        modeRecallCheck.setBounds(10, 330, 200, 21);

        // Both checkboxes are visible only for admins, but they are still sent, saved and loaded
        // when hidden.
        enablePinCheck.setVisible(isAdmin);
        modeRecallCheck.setVisible(isAdmin);
        //---- tel1Field ----
        add(tel1Field);
        // Text fields get height 21 on Windows and 30 elsewhere; the same rule repeats for every
        // field below.
        if (OsType.isWindows()) {
            tel1Field.setBounds(150, 60, 100, 21);
        } else {
            tel1Field.setBounds(150, 60, 100, 30);
        }
        //---- tel2Field ----
        add(tel2Field);
        if (OsType.isWindows()) {
            tel2Field.setBounds(150, 80, 100, 21);
        } else {
            tel2Field.setBounds(150, 80, 100, 30);
        }

        //---- tel3Field ----
        add(tel3Field);
        if (OsType.isWindows()) {
            tel3Field.setBounds(150, 100, 100, 21);
        } else {
            tel3Field.setBounds(150, 100, 100, 30);
        }

        //---- initModemField ----
        add(initModemField);
        if (OsType.isWindows()) {
            initModemField.setBounds(150, 120, 100, 21);
        } else {
            initModemField.setBounds(150, 120, 100, 30);
        }

        //---- callModemField ----
        add(callModemField);
        if (OsType.isWindows()) {
            callModemField.setBounds(150, 140, 100, 21);
        } else {
            callModemField.setBounds(150, 140, 100, 30);
        }

        //---- waitTimeField ----
        add(waitTimeField);
        if (OsType.isWindows()) {
            waitTimeField.setBounds(150, 160, 100, 21);
        } else {
            waitTimeField.setBounds(150, 160, 100, 30);
        }

        //---- recallNumField ----
        add(recallNumField);
        if (OsType.isWindows()) {
            recallNumField.setBounds(150, 180, 100, 21);
        } else {
            recallNumField.setBounds(150, 180, 100, 30);
        }

        testNumField = new JTextField();
        add(testNumField);
        if (OsType.isWindows()) {
            testNumField.setBounds(150, 200, 100, 21);
        } else {
            testNumField.setBounds(150, 200, 100, 30);
        }

        //---- pinLabel ----
        pinLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("pincode"));
        add(pinLabel);
        pinLabel.setBounds(70, 20, 80, 21);

        //---- modifyPinLabel ----
        modifyPinLabel = new JLabel(ResourceBundle.getBundle("i18n/UPSMechanic").getString("modifyPIN"));
        add(modifyPinLabel);
        modifyPinLabel.setBounds(10, 270, 110, 21);

        //---- repeatLabel ----
        repeatLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("repeat"));
        add(repeatLabel);
        repeatLabel.setBounds(180, 270, 110, 21);
        add(pinMessageLabel);
        pinMessageLabel.setBounds(360, 270, 230, 21);
        add(pinField);
        if (OsType.isWindows()) {
            pinField.setBounds(150, 20, 40, 21);
        } else {
            pinField.setBounds(150, 20, 40, 30);
        }

        pinField.setColumns(4);
        // Each key release compares the whole entry with pin. On a match the panel unlocks, the
        // prompt disappears and the port rule is reapplied. Before any refresh pin is "", which an
        // emptied field matches.
        pinField.addKeyListener(new KeyListener() {

            public void keyTyped(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
                if (pinField.getText().equals(pin) == true) {
                    Component[] components = getComponents();
                    for (int i = 0; i < components.length; i++) {
                        components[i].setEnabled(true);
                    }
                    pinField.setVisible(false);
                    pinLabel.setVisible(false);
                    if (portCombo.getSelectedIndex() == 0) {
                        disableAllButPort();
                    } else {
                        enableAllControls();
                    }

                }
            }

            public void keyPressed(KeyEvent e) {
            }
        });
        //---- newPinField ----
        add(newPinField);
        if (OsType.isWindows()) {
            newPinField.setBounds(120, 270, 40, 21);
        } else {
            newPinField.setBounds(120, 270, 40, 30);
        }
        newPinField.setColumns(4);
        //---- repeatPinField ----
        add(repeatPinField);
        if (OsType.isWindows()) {
            repeatPinField.setBounds(310, 270, 40, 21);
        } else {
            repeatPinField.setBounds(310, 270, 40, 30);
        }
        repeatPinField.setColumns(4);
        // Checks the two new-PIN entries after every key release and reports the result in
        // pinMessageLabel.
        repeatPinField.addKeyListener(new KeyListener() {

            public void keyTyped(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
                if (newPinField.getText().equals(repeatPinField.getText())) {
                    pinMessageLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("okrepeat"));
                    // The modal message appears on every key release that leaves the two entries
                    // equal, not only on the first.
                    showPinsMatch();
                } else {
                    pinMessageLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("notokrepeat"));
                }
            }

            public void keyPressed(KeyEvent e) {
            }
        });

        //---- eventLabel ----
        eventLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("event"));
        add(eventLabel);
        eventLabel.setBounds(270, 60, 90, 21);

        //---- blockLabel ----
        blockLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("block"));
        add(blockLabel);
        blockLabel.setBounds(270, 90, 100, 21);

        //---- alarmLabel ----
        alarmLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("alarm"));
        add(alarmLabel);
        alarmLabel.setBounds(270, 120, 100, 21);

        //---- anomalieLabel ----
        anomalieLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("anomalie"));
        add(anomalieLabel);
        anomalieLabel.setBounds(270, 150, 100, 21);

        //---- onBypassLabel ----
        onBypassLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("onbypass"));
        add(onBypassLabel);
        onBypassLabel.setBounds(270, 180, 100, 21);

        //---- batteryWorkLabel ----
        batteryWorkLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("battwork"));
        add(batteryWorkLabel);
        batteryWorkLabel.setBounds(270, 210, 100, 21);

        //---- batteryLowLabel ----
        batteryLowLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("battlow"));
        add(batteryLowLabel);
        batteryLowLabel.setBounds(270, 240, 100, 21);

        //---- tel1HeaderLabel ----
        tel1HeaderLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("tel1"));
        add(tel1HeaderLabel);
        tel1HeaderLabel.setBounds(360, 60, 50, 21);

        //---- tel2HeaderLabel ----
        tel2HeaderLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("tel2"));
        add(tel2HeaderLabel);
        tel2HeaderLabel.setBounds(410, 60, 50, 21);

        //---- tel3HeaderLabel ----
        tel3HeaderLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("tel3"));
        add(tel3HeaderLabel);
        tel3HeaderLabel.setBounds(460, 60, 60, 21);
        add(blockTel1Check);
        blockTel1Check.setBounds(370, 90, 26, 21);
        add(alarmTel1Check);
        alarmTel1Check.setBounds(370, 120, 26, 21);
        add(anomalieTel1Check);
        anomalieTel1Check.setBounds(370, 150, 26, 21);
        add(onBypassTel1Check);
        onBypassTel1Check.setBounds(370, 180, 26, 21);
        add(batteryWorkTel1Check);
        batteryWorkTel1Check.setBounds(370, 210, 26, 21);
        add(batteryLowTel1Check);
        batteryLowTel1Check.setBounds(370, 240, 26, 21);
        add(blockTel2Check);
        blockTel2Check.setBounds(420, 90, 26, 21);
        add(alarmTel2Check);
        alarmTel2Check.setBounds(420, 120, 26, 21);
        add(anomalieTel2Check);
        anomalieTel2Check.setBounds(420, 150, 26, 21);
        add(onBypassTel2Check);
        onBypassTel2Check.setBounds(420, 180, 26, 21);
        add(batteryWorkTel2Check);
        batteryWorkTel2Check.setBounds(420, 210, 26, 21);
        add(batteryLowTel2Check);
        batteryLowTel2Check.setBounds(420, 240, 26, 21);
        add(blockTel3Check);
        blockTel3Check.setBounds(470, 90, 26, 21);
        add(alarmTel3Check);
        alarmTel3Check.setBounds(470, 120, 26, 21);
        add(anomalieTel3Check);
        anomalieTel3Check.setBounds(470, 150, 26, 21);
        add(onBypassTel3Check);
        onBypassTel3Check.setBounds(470, 180, 26, 21);
        add(batteryWorkTel3Check);
        batteryWorkTel3Check.setBounds(470, 210, 26, 20);
        add(batteryLowTel3Check);
        batteryLowTel3Check.setBounds(470, 240, 26, 21);

        //---- logicLabel ----
        logicLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("logic"));
        add(logicLabel);
        logicLabel.setBounds(520, 60, 60, 21);

        //---- blockLogicCombo ----
        blockLogicCombo.addItem("AND");
        blockLogicCombo.addItem("OR");
        add(blockLogicCombo);
        blockLogicCombo.setBounds(520, 90, 60, 21);

        //---- alarmLogicCombo ----
        alarmLogicCombo.addItem("AND");
        alarmLogicCombo.addItem("OR");
        add(alarmLogicCombo);
        alarmLogicCombo.setBounds(520, 120, 60, 21);

        //---- anomalieLogicCombo ----
        anomalieLogicCombo.addItem("AND");
        anomalieLogicCombo.addItem("OR");
        add(anomalieLogicCombo);
        anomalieLogicCombo.setBounds(520, 150, 60, 21);

        //---- onBypassLogicCombo ----
        onBypassLogicCombo.addItem("AND");
        onBypassLogicCombo.addItem("OR");
        add(onBypassLogicCombo);
        onBypassLogicCombo.setBounds(520, 180, 60, 21);

        //---- batteryWorkLogicCombo ----
        batteryWorkLogicCombo.addItem("AND");
        batteryWorkLogicCombo.addItem("OR");
        add(batteryWorkLogicCombo);
        batteryWorkLogicCombo.setBounds(520, 210, 60, 21);

        //---- batteryLowLogicCombo ----
        batteryLowLogicCombo.addItem("AND");
        batteryLowLogicCombo.addItem("OR");

        add(batteryLowLogicCombo);
        batteryLowLogicCombo.setBounds(520, 240, 60, 21);

    }

    /**
     * Modal notice with no parent window, shown when the repeated PIN matches.
     */
    private void showPinsMatch() {
        JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("i18n/UPSMechanic").getString("pinmsg"));

    }

    /**
     * The port label and combo (indices 8 and 9) stay enabled so a port can still be picked, and
     * so does the PIN prompt (hidden once unlocked). Everything else, including the logica and
     * avanzate panels, is disabled.
     */
    private void disableAllButPort() {
        Component[] components = this.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (i != 8 && i != 9) {
                components[i].setEnabled(false);
            } else {
                components[i].setEnabled(true);
            }
        }
        // The loop above disabled the prompt, since its index is above 9, so it is re-enabled here
        // to keep PIN entry possible.
        pinLabel.setEnabled(true);
        pinField.setEnabled(true);
        components = this.logica.getComponents();
        for (int i = 0; i < components.length; i++) {
            components[i].setEnabled(false);
        }
        components = this.avanzate.getComponents();
        for (int i = 0; i < components.length; i++) {
            components[i].setEnabled(false);
        }
    }

    /**
     * Reverse of disableAllButPort: enables every child here and in logica and avanzate, except
     * enablePinCheck.
     */
    private void enableAllControls() {
        Component[] components = this.getComponents();
        for (int i = 0; i < components.length; i++) {
            components[i].setEnabled(true);
        }
        this.enablePinCheck.setEnabled(false);
        components = this.logica.getComponents();
        for (int i = 0; i < components.length; i++) {
            components[i].setEnabled(true);
        }
        components = this.avanzate.getComponents();
        for (int i = 0; i < components.length; i++) {
            components[i].setEnabled(true);
        }
    }

    public String getToolName() {
        return "Teleservice";
    }

    public String getToolDescription() {
        return "Configuration of automatic modem calls to a teleservice exchange";
    }

    /**
     * Both icons are loaded relative to the DalmeRelApp class, from its resources folder.
     */
    public ImageIcon getIconSmall() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/modem.png"));
    }

    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/modemx.png"));
    }

    public void defaultConfiguration() {
    }

    /**
     * This array is the only way Send is offered, since buildLayout never adds the button to the
     * panel.
     */
    public JButton[] getButtons() {
        return new JButton[]{sendButton};
    }

    public JXLayer getJXLayer() {
        return layer;
    }
}
