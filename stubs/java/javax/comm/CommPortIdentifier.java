/*
 * Stand-in for the javax.comm API, which no registry serves: only the members the program calls,
 * handing the port work on to jSerialComm (real serial ports and pseudo-terminals).
 */
package javax.comm;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {

    private final String name;

    private CommPortIdentifier(String name) {
        this.name = name;
    }

    /** The serial ports of this machine. */
    public static Enumeration getPortIdentifiers() {
        Vector<CommPortIdentifier> ports = new Vector<CommPortIdentifier>();
        for (com.fazecast.jSerialComm.SerialPort port : com.fazecast.jSerialComm.SerialPort.getCommPorts()) {
            ports.add(new CommPortIdentifier(port.getSystemPortPath()));
        }
        return ports.elements();
    }

    /** The port with that device name; it must exist. */
    public static CommPortIdentifier getPortIdentifier(String name) throws NoSuchPortException {
        if (!new File(name).exists()) {
            throw new NoSuchPortException(name);
        }
        return new CommPortIdentifier(name);
    }

    public String getName() {
        return name;
    }

    /** Opens the port; timeout is the time in ms to wait for it. */
    public SerialPort open(String appName, int timeout) throws PortInUseException {
        com.fazecast.jSerialComm.SerialPort port = com.fazecast.jSerialComm.SerialPort.getCommPort(name);
        if (!port.openPort(timeout)) {
            throw new PortInUseException(name);
        }
        return new SerialPort(port);
    }
}
