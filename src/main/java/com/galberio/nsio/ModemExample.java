/*
 * Runs the demo top to bottom on the main thread. The configurator's setVisible call comes first,
 * and a fresh ModemData is read and printed after it returns. A GPSER built from that data and a
 * shared VirtualVUps feeds the Driver, and the fields of that VirtualVUps are printed once
 * communication has started. The two dialogs are shown whatever happened on the link, and the
 * process is ended explicitly.
 */
package com.galberio.nsio;

import com.galberio.data.VirtualVUps;
import com.galberio.swing.PasswordDialog;
import com.galberio.swingx.NoStupidDialog;

import java.awt.Frame;

/**
 * Example of the library's modem parts: edits the modem settings, dials the UPS through the modem
 * link and prints its identification, then shows the two-option and the password dialogs and
 * prints their answers.
 */
public class ModemExample {

    public static void main(String[] args) throws Exception {
        Frame frame = new Frame("Modem example");
        new ModemConfigurator(frame, true, false).setVisible(true);
        ModemData modem = new ModemData();
        System.out.println("Modem settings: port " + modem.port + ", " + modem.type + ", init " + modem.init
                + ", dial " + modem.dial + modem.tel);

        VirtualVUps vu = new VirtualVUps();
        GPSER gpser = new GPSER(modem, System.out, vu);
        // The null test comes first, so a GPSER without a serial link prints the message instead
        // of throwing; the driver is built only when the modem also reports connected.
        if (gpser.serial == null || !gpser.serial.modemConnected) {
            System.out.println("No modem link");
        } else {
            // Of the listener's callbacks only commLost prints; every other state change is
            // ignored in this example.
            Driver driver = new Driver(gpser, new CommStatus() {
                public void commLost() {
                    System.out.println("Communication lost");
                }

                public void commResumed() {
                }

                public void onBattery() {
                }

                public void onLine() {
                }

                public void batteryDepleted() {
                }

                public void batteryNormal() {
                }

                public void bypass() {
                }

                public void inverter() {
                }

                public void upsOverload() {
                }

                public void upsNorload() {
                }
            }, new Messager() {
                public void message(String msg) {
                    System.out.println(msg);
                }
            });
            // The model check runs before startComm, and vu is only read after both calls; trim
            // drops leading and trailing spaces from the text fields.
            driver.doCheckModel();
            driver.startComm();
            System.out.println("UPS model " + vu.UPSMODEL.trim() + ", firmware " + vu.UPSSWVERSION.trim()
                    + ", test number " + vu.TESTNUMBER.trim() + ", " + vu.NOMINALPOWERVA + " VA");
            driver.endComm();
        }

        System.out.println("Two-option dialog: " + NoStupidDialog.noStupidUser(frame));
        System.out.println("Password dialog: " + PasswordDialog.inputPassword(frame));
        // Ends the JVM even though the AWT frame and dialogs made here are never disposed.
        System.exit(0);
    }
}
