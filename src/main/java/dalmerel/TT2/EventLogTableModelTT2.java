package dalmerel.TT2;

import java.awt.Image;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import dalmerel.DalmeRelApp;

/**
 * The event table of the TT2 history: an image for an event that starts or ends, then the date
 * and time, the code, the sign and the name that ToolHistTT2 puts in each row.
 */
public class EventLogTableModelTT2 extends AbstractTableModel {

    private static final String[] COLUMNS = {"", "Date and time", "Code", "", "Event"};
    private static final Image STARTS = Toolkit.getDefaultToolkit().getImage(DalmeRelApp.class.getResource("resources/play1.png"));
    private static final Image ENDS = Toolkit.getDefaultToolkit().getImage(DalmeRelApp.class.getResource("resources/stop1.png"));

    private final Vector<Vector> rows;

    public EventLogTableModelTT2(ToolHistTT2 history, Vector<Vector> rows) {
        this.rows = rows;
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column == 0 ? Image.class : String.class;
    }

    public Object getValueAt(int row, int column) {
        Vector record = rows.get(row);
        if (column == 0) {
            return "+".equals(record.get(2)) ? STARTS : ENDS;
        }
        return record.get(column - 1);
    }
}
