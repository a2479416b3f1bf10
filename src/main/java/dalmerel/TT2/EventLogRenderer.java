/*
 * Draws an image cell as a centred icon with no text; the cell value must be an AWT Image or null.
 */
package dalmerel.TT2;

import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the image column of the event table.
 */
public class EventLogRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // null is passed as the value so that no text is set, while the selection and focus
        // colours still apply.
        super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        // A null value leaves the cell empty; any value that is not an Image throws
        // ClassCastException.
        setIcon(value == null ? null : new ImageIcon((Image) value));
        setHorizontalAlignment(CENTER);
        return this;
    }
}
