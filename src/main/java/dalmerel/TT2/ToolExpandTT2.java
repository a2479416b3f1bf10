/*
 * Adds nine read-only fields for charger and custom battery values to the inherited ToolExp panel,
 * one label and field per row from y 250 down. refresh fills them from a VirtualVUps after the
 * inherited refresh, and stampa appends each label with its field's text to the inherited
 * printout.
 */
package dalmerel.TT2;

import com.galberio.data.VirtualVUps;

import java.io.PrintWriter;

import javax.swing.JLabel;
import javax.swing.JTextField;

import dalmerel.DalmeRelInterface;
import dalmerel.ToolExp;

/**
 * The TT2 battery tool: the battery settings of ToolExp, and the charger and custom battery
 * values that the unit keeps at 0x36-0x38 and 0xA0-0xA5.
 */
public class ToolExpandTT2 extends ToolExp {

    /**
     * Index i ties NAMES[i], fields[i] and values[i] in refresh together, so an entry added here
     * needs its value at the same place there.
     */
    private static final String[] NAMES = {"Charger current", "Charger 2 current", "Battery 2 capacity [Ah]",
        "Custom battery", "Recharge voltage", "Float voltage", "End of charge voltage", "Battery low voltage",
        "Recharge current"};
    private final JTextField[] fields = new JTextField[NAMES.length];

    public ToolExpandTT2(DalmeRelInterface ui, boolean isModem, boolean mini) {
        super(isModem, mini);
        for (int i = 0; i < NAMES.length; i++) {
            JLabel label = new JLabel(NAMES[i]);
            add(label);
            // Rows are 25 pixels apart, so the ninth row, at i = 8, sits at y 250 + 200 = 450.
            label.setBounds(10, 250 + 25 * i, 160, 21);
            fields[i] = new JTextField();
            fields[i].setEditable(false);
            add(fields[i]);
            fields[i].setBounds(170, 250 + 25 * i, 80, 21);
        }
    }

    @Override
    public void refresh(VirtualVUps vu) {
        super.refresh(vu);
        Object[] values = {vu.BATCHARGER, vu.BATCHARGER2, vu.NOMINALBATTCAP2, vu.ENABLECUSBAT ? "enabled" : "disabled",
            vu.RECHARGEVOLTAGE, vu.FLOATVOLTAGE, vu.ENDCHARGEVOLTAGE, vu.BATTLOWVOLTAGE, vu.RECHARGECURR};
        for (int i = 0; i < values.length; i++) {
            fields[i].setText("" + values[i]);
        }
    }

    @Override
    public void stampa(PrintWriter out) {
        // This prints the field texts, so the printout shows what the last refresh put there.
        super.stampa(out);
        for (int i = 0; i < NAMES.length; i++) {
            out.println(NAMES[i] + " : " + fields[i].getText());
        }
    }
}
