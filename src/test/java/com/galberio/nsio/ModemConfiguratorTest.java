/*
 * Checks the modem dialog against the modem.ser file that ModemData reads. Before each test any
 * existing file is moved into target, and afterwards it is put back, so the tests start from the
 * defaults and leave the file as they found it.
 */
package com.galberio.nsio;

import static org.junit.Assert.assertEquals;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The modem settings dialog: OK saves to modem.ser, Cancel does not, the next opening shows what was saved. */
public class ModemConfiguratorTest {

    private final Path saved = Paths.get("modem.ser"), kept = Paths.get("target/modem.ser.kept");

    @Before
    public void keep() throws Exception {
        if (Files.exists(saved)) Files.move(saved, kept, StandardCopyOption.REPLACE_EXISTING);
    }

    @After
    public void restore() throws Exception {
        Files.deleteIfExists(saved);
        // The file the test saved is deleted first, since this move does not replace an existing
        // file.
        if (Files.exists(kept)) Files.move(kept, saved);
    }

    /** Opens the dialog, checks the port and number it shows, picks /dev/ttyS7, types tel and presses button. */
    private void edit(String port, String shown, String tel, String button) throws Exception {
        ModemConfigurator[] dialog = new ModemConfigurator[1];
        EventQueue.invokeAndWait(() -> dialog[0] = new ModemConfigurator(new Frame(), true, false));
        // The dialog is shown with invokeLater so this thread stays free to poll until it is on
        // screen.
        EventQueue.invokeLater(() -> dialog[0].setVisible(true));
        while (!dialog[0].isShowing()) Thread.sleep(50);
        EventQueue.invokeAndWait(() -> {
            Choice ports = null;
            TextField number = null;
            // Components are scanned in order: ports is the first Choice and number the last
            // TextField seen before the button, so the button must come after both.
            for (Component c : dialog[0].getComponents()) {
                if (c instanceof Choice && ports == null) ports = (Choice) c;
                if (c instanceof TextField) number = (TextField) c;   // the last field is the phone number
                if (c instanceof Button && ((Button) c).getLabel().equals(button)) {
                    assertEquals(port, ports.getSelectedItem());
                    assertEquals(shown, number.getText());
                    ports.select("/dev/ttyS7");
                    number.setText(tel);
                    c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, button));
                }
            }
        });
        while (dialog[0].isShowing()) Thread.sleep(50);
    }

    @Test(timeout = 30000)
    public void okSavesTheSettingsAndCancelDoesNot() throws Exception {
        // With no saved file, the dialog first shows /dev/ttyS0 and an empty number.
        edit("/dev/ttyS0", "", "0212345678", "OK");
        ModemData modem = new ModemData();
        assertEquals("/dev/ttyS7", modem.port);
        assertEquals("0212345678", modem.tel);
        assertEquals("", modem.tel2);
        // Reopening shows what OK saved; Cancel then leaves the saved number as it was.
        edit("/dev/ttyS7", "0212345678", "0299999999", "Cancel");
        assertEquals("0212345678", new ModemData().tel);
    }
}
