package dalmerel;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.jdesktop.jxlayer.JXLayer;

/**
 * A tool panel of the main window.
 */
public interface ToolInterface {

    /** The card key, the action label and the help page name. */
    String getToolName();

    String getToolDescription();

    ImageIcon getIconSmall();

    ImageIcon getIconBig();

    /** The buttons of the bottom row, never null. */
    JButton[] getButtons();

    /** The layer to show, or null to show the tool itself, which is then a JPanel. */
    JXLayer getJXLayer();

    /** Puts the factory settings in the fields. */
    default void defaultConfiguration() {
    }
}
