/*
 * Passes bytes both ways between the console and a USBConnector. A background thread copies
 * whatever the connector's input stream has buffered to standard output. The main thread copies
 * buffered standard-input bytes to the connector's output stream. Both loops run until the process
 * ends.
 */
import com.galberio.nsio.USBConnector;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HyperNetman {

    static USBConnector connector;

    public static void main(String[] args) throws Exception {

        System.out.println("*** HyperNetman ***");

        connector = new USBConnector();

        final InputStream inputStream = connector.getInputStream();
        final OutputStream outputStream = connector.getOutputStream();

        // reads output from the UPS and prints it to the console
        Thread t = new Thread(new Runnable() {

            public void run() {
                // The outer loop restarts reading after any exception has been logged, so one
                // failed read does not stop console output.
                while (true) {
                    try {
                        while (true) {
                            byte[] b = new byte[inputStream.available()];
                            inputStream.read(b);
                            System.out.print(new String(b));
                        }
                    } catch (Exception ex) {
                        Logger.getLogger(HyperNetman.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
        t.start();

        // forwards console input to the UPS
        while (true) {
            byte[] b = new byte[System.in.available()];
            System.in.read(b);
            outputStream.write(b);
        }
    }
}
