/*
 * Holds the modem settings as nine public strings and stores them with Java serialization in a
 * file named modem.ser in the working directory. Constructing an instance loads that file and
 * copies its values, falling back to empty strings; saveModemData writes the current instance
 * back. The two static configure methods turn a modem type into serial port settings for two
 * different serial libraries.
 */
package com.galberio.nsio;

import Serialio.SerialConfig;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;
import javax.swing.JOptionPane;

/**
 * Modem configuration settings
 */
public class ModemData implements Serializable {

    public String port;
    public String type;
    public String tel;
    public String tel2;
    public String tel3;
    public String tel4;
    public String tel5;
    public String init;
    public String dial;

    public ModemData() {
        // Deserialization does not run this constructor, so reading the stored object does not
        // start another load.
        ModemData modem = loadModemData();
        if (modem != null) {
            port = modem.port;
            type = modem.type;
            tel = modem.tel;
            tel2 = modem.tel2;
            tel3 = modem.tel3;
            tel4 = modem.tel4;
            tel5 = modem.tel5;
            init = modem.init;
            dial = modem.dial;
        } else {
            port = "";
            type = "";
            tel = "";
            tel2 = "";
            tel3 = "";
            tel4 = "";
            tel5 = "";
            init = "";
            dial = "";
        }
    }

    private static ModemData loadModemData() {
        try (FileInputStream in = new FileInputStream("modem.ser");
             ObjectInput s = new ObjectInputStream(in)) {
            return (ModemData) s.readObject();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Saves modem settings to a file
     */
    public void saveModemData() {
        // Each save replaces the whole file with one serialized object; a failure is printed and
        // shown in an error dialog, and nothing is thrown to the caller.
        try (FileOutputStream out = new FileOutputStream("modem.ser");
             ObjectOutput s = new ObjectOutputStream(out)) {
            s.writeObject(this);
            s.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, "Save failed: " + ex, "DalmeRel", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Configures serial port to speak with the modem/phone
     *
     * @param type string defining interface type
     * @param port string defining port to configure
     * @return configured serial port settings
     */
    public static SerialConfig configure(String type, String port) {
        // Only the exact string Nokia phone selects the bit-rate value 8; every other type,
        // including the empty default, gets 4. type must not be null.
        SerialConfig scfg = new SerialConfig(port);
        int bps = 4;
        if (type.equals("Nokia phone")) {
            bps = 8;
        }
        scfg.setBitRate(bps);
        scfg.setDataBits(3);
        scfg.setStopBits(0);
        scfg.setParity(0);
        return scfg;
    }

    /**
     * Configures serial port to speak with the modem/phone
     *
     * @param type string defining interface type
     * @param serialPort SerialPort to be configured
     */
    public static void configure(String type, SerialPort serialPort) {
        try {
            // Nokia phone runs at 19200 baud and every other type at 1200, both with 8 data bits,
            // 1 stop bit and no parity; an unsupported setting is only printed, not passed on.
            if (type.equals("Nokia phone")) {
                serialPort.setSerialPortParams(19200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            } else {
                serialPort.setSerialPortParams(1200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            }
        } catch (UnsupportedCommOperationException ex) {
            ex.printStackTrace();
        }
    }
}
