/*
 * Checks the main window as it first opens: its versioned title, its File and Help menus, and the
 * port list, where USB and NET come first and device names follow. Choosing NET or USB hides the
 * speed box, and a serial device shows it. Selections run through invokeAndWait, so each
 * visibility check sees the settled state.
 */
package dalmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;

import javax.swing.JComboBox;
import javax.swing.JMenuBar;

import org.junit.Test;

public class MainWindowTest {

    @Test
    public void mainWindowOpensWithItsPortList() throws Exception {
        DalmeRelApp app = TestApp.app();
        DalmeRelView view = app.getView();
        assertEquals("DalmeRel UPS configurator 2.0.7", app.getMainFrame().getTitle());
        JMenuBar menus = app.getMainFrame().getJMenuBar();
        assertEquals("File", menus.getMenu(0).getText());
        assertEquals("Help", menus.getMenu(1).getText());
        JComboBox ports = view.portCombo;
        assertEquals("USB", ports.getItemAt(0));
        assertEquals("NET", ports.getItemAt(1));
        assertEquals("/dev/ttyS0", ports.getItemAt(2));
        assertEquals("/dev/ttyUSB0", ports.getItemAt(ports.getItemCount() - 1));
        EventQueue.invokeAndWait(() -> ports.setSelectedItem("NET"));
        assertFalse(view.speedCombo.isVisible());
        EventQueue.invokeAndWait(() -> ports.setSelectedItem("/dev/ttyS1"));
        assertTrue(view.speedCombo.isVisible());
        EventQueue.invokeAndWait(() -> ports.setSelectedItem("USB"));
        assertFalse(view.speedCombo.isVisible());
    }
}
