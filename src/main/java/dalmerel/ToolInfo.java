/*
 * Shows a read-only sheet of a UPS unit's identity and nominal ratings, taken from a VirtualVUps
 * and wrapped in a JXLayer whose UI paints a border. initComponents places eleven fields, each
 * with its label, at absolute positions. refresh fills the fields, turns the type and I/O
 * configuration codes into texts from the i18n/UPSMechanic bundle, and makes every field
 * read-only. stampa prints the rows as text. The two nominal power fields are static, so
 * adjustPower can update them without an instance; they always hold the fields of the most
 * recently constructed ToolInfo.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.swingx.XPLayerUI;
import com.galberio.util.OsType;

import java.awt.Graphics2D;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.jxlayer.JXLayer;

@SuppressWarnings("serial")
public class ToolInfo extends JPanel implements ToolInterface {

    /**
     * Wraps this panel with the bordered layer UI; it is created in the constructor and returned
     * by getJXLayer.
     */
    JXLayer layer;

    private JLabel modelLabel;

    private JLabel codeLabel;

    private JLabel firmwareLabel;

    private JLabel powerVaLabel;

    private JLabel powerWLabel;

    private JLabel batteryVoltageLabel;

    private JLabel batteryCapacityLabel;

    private JLabel typeLabel;

    private JLabel ioConfigLabel;

    private JLabel batteriesNumberLabel;

    private JLabel benchesLabel;

    private JTextField modelField;

    private JTextField codeField;

    private JTextField firmwareField;

    /**
     * Static, unlike the other fields: every new ToolInfo replaces it in initComponents, so
     * adjustPower, and each instance's refresh and stampa, act on the field of the latest
     * instance.
     */
    private static JTextField powerVaField;

    private static JTextField powerWField;

    private JTextField batteryVoltageField;

    private JTextField batteryCapacityField;

    private JTextField typeField;

    private JTextField ioConfigField;

    private JTextField batteriesNumberField;

    private JTextField benchesField;

    /**
     * initComponents runs before the layer is created, so the layer wraps a panel whose children
     * already exist.
     */
    public ToolInfo(boolean isModem) {

        initComponents();

        layer = new JXLayer(this);
        // customize is overridden to call paintBorder with fixed numbers and an empty string;
        // nothing here adapts those numbers to the panel size or to the bounds set in
        // initComponents.
        layer.setUI(new XPLayerUI() {

            @Override
            public void customize(Graphics2D g2) {
                paintBorder(g2, 5, 50, 340, 348, "");
            }
        });

    }

    /**
     * Updates only the two power fields, turning each number into text by string concatenation;
     * for example, a NOMINALPOWERVA of 1500 shows as "1500". Because the method is static, a
     * ToolInfo must have been constructed first. Until then both fields are null, and the first
     * setText throws NullPointerException.
     */
    public static void adjustPower(VirtualVUps rvu) {
        powerVaField.setText(rvu.NOMINALPOWERVA + "");
        powerWField.setText(rvu.NOMINALPOWERW + "");
    }

    /**
     * Writes one line per row, in the layout's top-to-bottom order: the label text, " : ", then
     * the field text, eleven lines in all. Before any refresh the fields are empty, so each line
     * ends after the separator.
     */
    public void stampa(PrintWriter out) {
        out.println(modelLabel.getText() + " : " + modelField.getText());
        out.println(codeLabel.getText() + " : " + codeField.getText());
        out.println(firmwareLabel.getText() + " : " + firmwareField.getText());
        out.println(powerVaLabel.getText() + " : " + powerVaField.getText());
        out.println(powerWLabel.getText() + " : " + powerWField.getText());
        out.println(batteryVoltageLabel.getText() + " : "
                + batteryVoltageField.getText());
        out.println(batteryCapacityLabel.getText() + " : "
                + batteryCapacityField.getText());
        out.println(typeLabel.getText() + " : " + typeField.getText());
        out.println(ioConfigLabel.getText() + " : " + ioConfigField.getText());
        out.println(batteriesNumberLabel.getText() + " : "
                + batteriesNumberField.getText());
        out.println(benchesLabel.getText() + " : " + benchesField.getText());
    }

    /**
     * Copies the unit's values into the fields, then makes all eleven read-only, so the fields
     * stay editable until the first refresh. TESTNUMBER must be non-null because it is trimmed.
     * UPSSWVERSION must be non-null whenever IOCONFIGURATION is '1' to '4', because startsWith is
     * called on it.
     */
    public void refresh(VirtualVUps rvu) {

        this.modelField.setText(rvu.UPSMODEL);
        this.codeField.setText(rvu.TESTNUMBER);
        // The code label is greyed out when the test number is empty or only whitespace; for
        // example, "  " trims to "" and disables it. The field still receives the untrimmed text.
        codeLabel.setEnabled(!rvu.TESTNUMBER.trim().equals(""));
        this.firmwareField.setText(rvu.UPSSWVERSION);
        // Same conversion as adjustPower, repeated here so that a full refresh also updates the
        // power fields.
        powerVaField.setText(rvu.NOMINALPOWERVA + "");
        powerWField.setText(rvu.NOMINALPOWERW + "");
        this.batteryVoltageField.setText(rvu.NOMINALBATTVOLT + "");
        this.batteryCapacityField.setText(rvu.NOMINALBATTCAP + "");

        modelField.setEditable(false);
        codeField.setEditable(false);
        firmwareField.setEditable(false);
        powerVaField.setEditable(false);
        powerWField.setEditable(false);
        batteryVoltageField.setEditable(false);
        batteryCapacityField.setEditable(false);
        typeField.setEditable(false);
        ioConfigField.setEditable(false);
        batteriesNumberField.setEditable(false);
        benchesField.setEditable(false);
        
        // UPSTYPE is a character code: '1' to '4' pick the bundle keys nval11 to nval14. Any other
        // value leaves whatever text the type field held before.
        switch (rvu.UPSTYPE) {
            case '1':
                typeField.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("nval11"));
                break;
            case '2':
                typeField.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("nval12"));
                break;
            case '3':
                typeField.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("nval13"));
                break;
            case '4':
                typeField.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("nval14"));
                break;
            default:
        }

        // '1' to '4' pick the keys nval21 to nval24, and " Parallel" is appended unless PARALLEL
        // is '0' or the firmware version starts with "SWM035". For example, IOCONFIGURATION '3'
        // with PARALLEL '1' and a version not starting with SWM035 gives the nval23 text plus "
        // Parallel". Other codes leave the previous text in place.
        switch (rvu.IOCONFIGURATION) {
            case '1':
                ioConfigField.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("nval21") + ((rvu.PARALLEL == '0' || rvu.UPSSWVERSION.startsWith("SWM035"))?"":" Parallel" ));
                break;
            case '2':
                ioConfigField.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("nval22") + ((rvu.PARALLEL == '0' || rvu.UPSSWVERSION.startsWith("SWM035"))?"":" Parallel" ));
                break;
            case '3':
                ioConfigField.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("nval23") + ((rvu.PARALLEL == '0' || rvu.UPSSWVERSION.startsWith("SWM035"))?"":" Parallel" ));
                break;
            case '4':
                ioConfigField.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("nval24") + ((rvu.PARALLEL == '0' || rvu.UPSSWVERSION.startsWith("SWM035"))?"":" Parallel" ));
                break;
            default:
        }

        // Both counts become text by concatenation with an empty string, in the same way as the
        // numeric values above.
        batteriesNumberField.setText("" + rvu.BATTERYNUMBER);
        benchesField.setText("" + rvu.BATTERYBENCHES);
    }

    /**
     * Labels go at x 10 with width 180, and fields at x 200 with width 130, in rows 30 pixels
     * apart from y 60 to 360. Each field is 21 pixels high on Windows and 30 elsewhere; OsType is
     * checked separately for every field.
     */
    private void initComponents() {

        modelLabel = new JLabel();
        codeLabel = new JLabel();
        firmwareLabel = new JLabel();
        powerVaLabel = new JLabel();
        powerWLabel = new JLabel();
        batteryVoltageLabel = new JLabel();
        batteryCapacityLabel = new JLabel();
        typeLabel = new JLabel();
        ioConfigLabel = new JLabel();
        batteriesNumberLabel = new JLabel();
        benchesLabel = new JLabel();
        modelField = new JTextField();
        codeField = new JTextField();
        firmwareField = new JTextField();
        powerVaField = new JTextField();
        powerWField = new JTextField();
        batteryVoltageField = new JTextField();
        batteryCapacityField = new JTextField();
        typeField = new JTextField();
        ioConfigField = new JTextField();
        batteriesNumberField = new JTextField();
        benchesField = new JTextField();

        // With no layout manager, nothing is resized or repositioned; the setBounds calls below
        // are the only placement.
        this.setLayout(null);

        modelLabel.setText("UPS Model");
        add(modelLabel);
        modelLabel.setBounds(10, 60, 180, 20);

        codeLabel.setText("UPS Code");
        add(codeLabel);
        codeLabel.setBounds(10, 90, 180, 21);

        firmwareLabel.setText("Firmware version");
        add(firmwareLabel);
        firmwareLabel.setBounds(10, 120, 180, 21);

        powerVaLabel.setText("Nominal power [VA]");
        add(powerVaLabel);
        powerVaLabel.setBounds(10, 150, 180, 21);

        powerWLabel.setText("Nominal power [W]");
        add(powerWLabel);
        powerWLabel.setBounds(10, 180, 180, 21);

        batteryVoltageLabel.setText("Nominal battery voltage [V]");
        add(batteryVoltageLabel);
        batteryVoltageLabel.setBounds(10, 210, 180, 21);

        batteryCapacityLabel.setText("Nominal battery capacity [Ah]");
        add(batteryCapacityLabel);
        batteryCapacityLabel.setBounds(10, 240, 180, 21);

        typeLabel.setText("UPS type");
        add(typeLabel);
        typeLabel.setBounds(10, 270, 180, 21);

        ioConfigLabel.setText("I/O Configuration");
        add(ioConfigLabel);
        ioConfigLabel.setBounds(10, 300, 180, 21);

        batteriesNumberLabel.setText("Batteries number for bench");
        add(batteriesNumberLabel);
        batteriesNumberLabel.setBounds(10, 330, 180, 21);

        benchesLabel.setText("Battery benches");
        add(benchesLabel);
        benchesLabel.setBounds(10, 360, 180, 21);

        add(modelField);
        if (OsType.isWindows()) {
            modelField.setBounds(200, 60, 130, 21);
        } else {
            modelField.setBounds(200, 60, 130, 30);
        }

        add(codeField);
        if (OsType.isWindows()) {
            codeField.setBounds(200, 90, 130, 21);
        } else {
            codeField.setBounds(200, 90, 130, 30);
        }

        add(firmwareField);
        if (OsType.isWindows()) {
            firmwareField.setBounds(200, 120, 130, 21);
        } else {
            firmwareField.setBounds(200, 120, 130, 30);
        }

        add(powerVaField);
        if (OsType.isWindows()) {
            powerVaField.setBounds(200, 150, 130, 21);
        } else {
            powerVaField.setBounds(200, 150, 130, 30);
        }

        add(powerWField);
        if (OsType.isWindows()) {
            powerWField.setBounds(200, 180, 130, 21);
        } else {
            powerWField.setBounds(200, 180, 130, 30);
        }

        add(batteryVoltageField);
        if (OsType.isWindows()) {
            batteryVoltageField.setBounds(200, 210, 130, 21);
        } else {
            batteryVoltageField.setBounds(200, 210, 130, 30);
        }

        add(batteryCapacityField);
        if (OsType.isWindows()) {
            batteryCapacityField.setBounds(200, 240, 130, 21);
        } else {
            batteryCapacityField.setBounds(200, 240, 130, 30);
        }

        JLabel l = new JLabel();
        add(l);
        l.setText("UPS type");
        l.setBounds(10, 270, 180, 20);

        add(l = new JLabel());
        l.setText("I/O Configuration");
        l.setBounds(10, 300, 180, 20);

        add(l = new JLabel());
        l.setText("Batteries number for bench");
        l.setBounds(10, 330, 180, 20);

        add(l = new JLabel());
        l.setText("Battery benches");
        l.setBounds(10, 360, 180, 20);

        add(typeField);
        if (OsType.isWindows()) {
            typeField.setBounds(200, 270, 130, 21);
        } else {
            typeField.setBounds(200, 270, 130, 30);
        }

        add(ioConfigField);
        if (OsType.isWindows()) {
            ioConfigField.setBounds(200, 300, 130, 21);
        } else {
            ioConfigField.setBounds(200, 300, 130, 30);
        }

        add(batteriesNumberField);
        if (OsType.isWindows()) {
            batteriesNumberField.setBounds(200, 330, 130, 21);
        } else {
            batteriesNumberField.setBounds(200, 330, 130, 30);
        }

        add(benchesField);
        if (OsType.isWindows()) {
            benchesField.setBounds(200, 360, 130, 21);
        } else {
            benchesField.setBounds(200, 360, 130, 30);
        }

    }

    public String getToolName() {
        return "Nominal";
    }

    public String getToolDescription() {
        return "UPS identification and nominal data";
    }

    public ImageIcon getIconSmall() {
        // The path resolves relative to the package of DalmeRelApp, not this class.
        return new ImageIcon(DalmeRelApp.class.getResource("resources/about.png"));
    }

    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/aboutx.png"));
    }

    /**
     * Left empty; this panel only displays values, so it has no defaults to restore.
     */
    public void defaultConfiguration() {
    }

    /**
     * Returns an empty array rather than null; this tool offers no action buttons.
     */
    public JButton[] getButtons() {
        return new JButton[0];
    }

    public JXLayer getJXLayer() {
        return layer;
    }

}
