/*
 * Shows phase, temperature and charger readings of a VirtualVUps in three grids of read-only
 * fields, refilled every 500 ms. grid builds each grid and fills the given field array row by row,
 * and refresh writes its values in that same row-by-row order. The labels in initComponents and
 * the value order in refresh must therefore change together. With no buttons and a null layer, the
 * panel itself is what gets shown.
 */
package dalmerel.TT2;

import com.galberio.data.VirtualVUps;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.jdesktop.jxlayer.JXLayer;

import dalmerel.DalmeRelApp;
import dalmerel.ToolInterface;

/**
 * The TT2 readings that the Status tool does not show: output current, power and peak current of
 * each phase (RE and RK replies), the temperatures (RK) and the charger voltages and currents
 * (DS). It refreshes itself, as the Status tool does.
 */
public class ToolsStatusTT2 extends JPanel implements ToolInterface {

    /**
     * Four rows of three phases at index r * 3 + c: Current of phases 1-3 is at 0-2, Power [W] at
     * 3-5, Power [VA] at 6-8 and Peak current at 9-11.
     */
    private final JTextField[] phaseFields = new JTextField[12];
    private final JTextField[] tempFields = new JTextField[5];
    /**
     * Two rows of + and -: 0 and 1 are the voltages and 2 and 3 the currents, in the order refresh
     * lists them.
     */
    private final JTextField[] chargerFields = new JTextField[4];

    public ToolsStatusTT2(final VirtualVUps vu) {
        initComponents();
        // A Swing Timer fires on the event thread, so refresh sets the fields there, always
        // reading the VirtualVUps given to the constructor.
        new Timer(500, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                refresh(vu);
            }
        }).start();
    }

    private void initComponents() {
        setLayout(null);
        JPanel phases = grid(new String[]{"", "Phase 1", "Phase 2", "Phase 3"},
                new String[]{"Current", "Power [W]", "Power [VA]", "Peak current"}, phaseFields);
        add(phases);
        phases.setBounds(10, 10, 420, 125);
        JPanel temps = grid(new String[]{"", "Temperature"},
                new String[]{"Sensor 1", "Sensor 2", "Sensor 3", "Sensor 4", "Sensor 6"}, tempFields);
        add(temps);
        temps.setBounds(10, 150, 220, 150);
        JPanel charger = grid(new String[]{"Charger", "+", "-"},
                new String[]{"Voltage", "Current"}, chargerFields);
        add(charger);
        charger.setBounds(10, 315, 320, 75);
    }

    /** A table of read-only fields: a header row, then one row per name. */
    private JPanel grid(String[] header, String[] rows, JTextField[] fields) {
        // The first header cell heads the row-name column, so each row has one field fewer than
        // the header has cells.
        int columns = header.length - 1;
        JPanel panel = new JPanel(new GridLayout(rows.length + 1, header.length, 6, 4));
        for (String h : header) {
            panel.add(new JLabel(h));
        }
        for (int r = 0; r < rows.length; r++) {
            panel.add(new JLabel(rows[r]));
            for (int c = 0; c < columns; c++) {
                // The fields array needs rows.length * columns slots; with 3 columns, row 1 column
                // 2 lands at 1 * 3 + 2 = 5.
                fields[r * columns + c] = new JTextField();
                fields[r * columns + c].setEditable(false);
                panel.add(fields[r * columns + c]);
            }
        }
        return panel;
    }

    public void refresh(VirtualVUps vu) {
        int[] phases = {vu.IOUT1, vu.IOUT2, vu.IOUT3, vu.OUTW1, vu.OUTW2, vu.OUTW3,
            vu.OUTVA1, vu.OUTVA2, vu.OUTVA3, vu.IOUTPK1, vu.IOUTPK2, vu.IOUTPK3};
        int[] temps = {vu.TEMP1, vu.TEMP2, vu.TEMP3, vu.TEMP4, vu.TEMP6};
        int[] charger = {vu.VCBPLUS, vu.VCBMINUS, vu.ICBPLUS, vu.ICBMINUS};
        for (int i = 0; i < phases.length; i++) {
            phaseFields[i].setText("" + phases[i]);
        }
        for (int i = 0; i < temps.length; i++) {
            tempFields[i].setText("" + temps[i]);
        }
        for (int i = 0; i < charger.length; i++) {
            chargerFields[i].setText("" + charger[i]);
        }
    }

    public String getToolName() {
        return "Readings";
    }

    public String getToolDescription() {
        return "Output currents and powers of each phase, temperatures and charger readings";
    }

    public ImageIcon getIconSmall() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/view.png"));
    }

    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/viewx.png"));
    }

    public JButton[] getButtons() {
        return new JButton[]{};
    }

    public JXLayer getJXLayer() {
        return null;
    }
}
