/*
 * refresh must be given a unit before setView, since setView reads the range arrays of vu into the
 * table. Each column holds one nominal voltage and the rows alternate thresholds and come-back
 * voltages. The view field both selects the array offset and decides whether cells can be edited.
 * Sending packs the edited table into 20 words and queues one write per word.
 */
package dalmerel.LC1;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import dalmerel.DalmeRelApp;
import dalmerel.DalmeRelView;

/**
 * The LC1 voltage thresholds: for each nominal voltage, four thresholds and the voltages at which
 * the UPS comes back. The unit keeps three ranges, Normal (view 0, addresses 64-83), Wide (view
 * 4, 84-103) and Custom (view 8, 104-123); only the custom one is edited and written back.
 */
public class ToolSoglie extends javax.swing.JDialog {

    private static final String[] VOLTAGES = {"200 V", "208 V", "220 V", "230 V", "240 V"};
    private final GPSER gpser;
    private VirtualVUps vu;
    private int view;
    private final JLabel rangeLabel = new JLabel();
    private final JButton sendButton = new JButton("Send");
    /**
     * 8 rows: threshold i is on row 2i and come back i on row 2i+1; column 0 holds the row titles.
     */
    private final DefaultTableModel model = new DefaultTableModel(8, VOLTAGES.length + 1) {

        @Override
        public boolean isCellEditable(int row, int column) {
            // Reads view on each call, so setView(8) turns editing on and the other views turn it
            // off; the titles column is never editable.
            return view == 8 && column > 0;
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // Integer as the column class gives a numeric editor, so edited cells stay Integer,
            // which the casts in onSendClicked need.
            return column == 0 ? String.class : Integer.class;
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? "" : VOLTAGES[column - 1];
        }
    };
    private final JTable table = new JTable(model);

    public ToolSoglie(Frame parent, GPSER gpser, boolean modal) {
        super(parent, "Voltage thresholds", modal);
        this.gpser = gpser;
        for (int i = 0; i < 4; i++) {
            model.setValueAt("Threshold " + (i + 1), 2 * i, 0);
            model.setValueAt("Come back " + (i + 1), 2 * i + 1, 0);
        }
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        sendButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onSendClicked();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(sendButton);
        buttons.add(closeButton);
        add(rangeLabel, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    public void refresh(VirtualVUps vu) {
        this.vu = vu;
    }

    /** Shows the range at table offset view: 0 Normal, 4 Wide, 8 Custom. */
    public void setView(int view) {
        this.view = view;
        rangeLabel.setText(view == 0 ? " Normal range" : view == 4 ? " Wide range" : " Custom range");
        sendButton.setVisible(view == 8);
        // Each array must hold at least view + 4 entries, so 12 for the custom range.
        int[][] thresholds = {vu.threshold200, vu.threshold208, vu.threshold220, vu.threshold230, vu.threshold240};
        int[][] comebacks = {vu.comeback200, vu.comeback208, vu.comeback220, vu.comeback230, vu.comeback240};
        for (int t = 0; t < VOLTAGES.length; t++) {
            for (int i = 0; i < 4; i++) {
                // For example, view 4 and i 1 put element 5 of each array on rows 2 and 3.
                model.setValueAt(thresholds[t][view + i], 2 * i, t + 1);
                model.setValueAt(comebacks[t][view + i], 2 * i + 1, t + 1);
            }
        }
    }

    /**
     * Writes the custom range back: threshold i of table t is at address 104 + 4t + 3 - i, each
     * value less 128 in one byte; the threshold is the high byte for i 0 and 1, the low byte for
     * i 2 and 3.
     */
    private void onSendClicked() {
        // Commits a cell that is still being edited, so its value is in the model before it is
        // read.
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        try {
            int[] words = new int[20];
            for (int t = 0; t < VOLTAGES.length; t++) {
                for (int i = 0; i < 4; i++) {
                    // For example, 230 V entered becomes 102, which fits one byte.
                    int threshold = (Integer) model.getValueAt(2 * i, t + 1) - 128;
                    int comeback = (Integer) model.getValueAt(2 * i + 1, t + 1) - 128;
                    // One value outside 128..383 stops the whole send before any write is queued.
                    if (threshold < 0 || threshold > 255 || comeback < 0 || comeback > 255) {
                        JOptionPane.showMessageDialog(this, "Voltages go from 128 to 383 V", "DalmeRel", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // For example, t 2 (220 V) with i 0 lands in words[11], address 115, while i 3
                    // lands in words[8], address 112.
                    words[4 * t + 3 - i] = i > 1 ? DalmeRelApp.word(comeback, threshold) : DalmeRelApp.word(threshold, comeback);
                }
            }
            for (int n = 0; n < words.length; n++) {
                // words[n] goes to address 104 + n, covering 104 to 123 one word per write.
                gpser.asyncExecute(gpser.writeNum(104 + n, words[n]));
            }
            // taskSize is set to the 20 writes just queued before phantom is clicked.
            DalmeRelApp.getApplication().taskSize = 20;
            DalmeRelView.phantom.doClick();
        } catch (Exception ex) {
            // An exception thrown partway through the loop leaves the writes queued before it in
            // place.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, "Send failed: " + ex, "DalmeRel", JOptionPane.ERROR_MESSAGE);
        }
    }
}
