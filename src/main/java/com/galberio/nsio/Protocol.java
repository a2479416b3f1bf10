package com.galberio.nsio;

import java.io.BufferedInputStream;
import java.io.PrintStream;

/**
 * Class for managing communications protocol
 */
public abstract class Protocol {

    public static final byte STX = 0x02; // Start of message
    public static final byte ETX = 0x03; // End of message
    public static final byte ACK = 0x06; // OK
    public static final byte NAK = 0x15; // KO
    public static final byte COD = 0x30;
    public static final byte AA = (byte) 0xAA;
    // ascii values
    public static final byte ZER = 0x30;
    public static final byte UNO = 0x31;
    public static final byte DUE = 0x32;
    public static final byte TRE = 0x33;
    public static final byte QUA = 0x34;
    public static final byte CIN = 0x35;
    public static final byte SEI = 0x36;
    public static final byte SET = 0x37;
    public static final byte OTT = 0x38;
    public static final byte NOV = 0x39;
    // ascii messages
    public static final byte A = 0x41;
    public static final byte B = 0x42;
    public static final byte C = 0x43;
    public static final byte D = 0x44;
    public static final byte E = 0x45;
    public static final byte G = 0x47;
    public static final byte H = 0x48;
    public static final byte I = 0x49;
    public static final byte K = 0x4B;
    public static final byte M = 0x4D;
    public static final byte N = 0x4E;
    public static final byte P = 0x50;
    public static final byte R = 0x52;
    public static final byte S = 0x53;
    public static final byte T = 0x54;
    /**
     * Default sink prints to standard output until setMessager replaces it.
     */
    Messager messager = new Messager() {

        @Override
        public void message(String msg) {
            System.out.println(msg);
        }
    };
    CommStatus commStatus;
    Serial serial;
    boolean isRunning = false;
    private int maxRetries = 3;
    private int retryCount = 0;

    /**
     * empty constructor
     */
    Protocol() {
    }

    /**
     * Constructor
     *
     * @param modemData ModemData data
     * @param log PrintStream for logging
     */
    Protocol(ModemData modemData, PrintStream log) {
        // If the port cannot be opened, serial stays null and every method that delegates to it
        // throws NullPointerException.
        try {
            serial = new Serial(modemData, this, log);
        } catch (Exception ex) {
            System.out.println("Can't open " + modemData.port);
        }
    }

    /**
     * Sets communication parameters
     *
     * @param msDelayTime Delay in ms
     * @param secondsTimeout Timeout in seconds for each Port event
     * @param log PrintStream for logging
     * @param notifyOptionalTimeout indicates if optional Port events can
     * generate timeout messages
     */
    public void setParams(int msDelayTime, int secondsTimeout, PrintStream log, boolean notifyOptionalTimeout) {
        serial.setParams(msDelayTime, secondsTimeout, log, notifyOptionalTimeout);
    }

    /**
     * Reads a piece of message
     *
     * @param data array that is to receive data
     * @param bis InputStream from which piece of message will be read from
     * @return the number of bytes read from the message
     */
    public abstract int accept(byte[] data, BufferedInputStream bis);

    /**
     * Inserts in the Commands queue possible several commands of a same type
     *
     * @param cmd array of byte commands
     * @param cmdtype command type
     */
    public void scheduleCommand(byte[][] cmd, int cmdtype) throws Exception {
        for (int i = 0; i < cmd.length; i++) {
            serial.scheduleCommand(cmd[i], cmdtype);
        }
    }

    /**
     * Transmits commands to UPS before initialization
     *
     * @param cmd array of byte commands
     */
    public void preInitExecute(byte[] cmd) throws Exception {
        serial.preInitExecute(cmd);
    }

    /**
     * Inserts in the Commands queue a command to be asynchronously sent
     *
     * @param cmd array of byte commands
     * @param cmdtype command type
     */
    public void scheduleCommand(byte[] cmd, int cmdtype) throws Exception {
        serial.scheduleCommand(cmd, cmdtype);
    }

    /**
     * Asynchronously sends to UPS all the commands
     *
     * @param cmd array of byte commands
     */
    public void asyncExecute(byte[][] cmd) throws Exception {
        for (int i = 0; i < cmd.length; i++) {
            serial.asyncExecute(cmd[i]);
        }
    }

    /**
     * Asynchronously sends a command to UPS
     *
     * @param cmd array of byte commands
     */
    public void asyncExecute(byte[] cmd) throws Exception {
        serial.asyncExecute(cmd);
    }

    /**
     * Sends each command and waits for incoming command
     *
     * @param cmd array of byte commands
     */
    public void syncExecute(byte[][] cmd) throws Exception {
        for (int i = 0; i < cmd.length; i++) {
            serial.syncExecute(cmd[i]);
        }
    }

    /**
     * Sends a command and waits for incoming command
     *
     * @param cmd array of byte commands
     */
    public void syncExecute(byte[] cmd) throws Exception {
        serial.syncExecute(cmd);
    }

    /**
     * Sends each command and waits for the response with just one try
     *
     * @param cmd array of byte commands
     */
    public void syncExecuteOnce(byte[][] cmd) throws Exception {
        for (int i = 0; i < cmd.length; i++) {
            serial.syncExecuteOnce(cmd[i]);
        }
    }

    /**
     * Sends a command and waits for the response with just one try
     *
     * @param cmd array of byte commands
     */
    public void syncExecuteOnce(byte[] cmd) throws Exception {
        serial.syncExecuteOnce(cmd);
    }

    /**
     * Starts the dialog with UPS
     */
    public void startComm() {
        serial.startComm();
    }

    /**
     * @return the initialization progress
     */
    public int getInitProgress() {
        return serial.getInitProgress();
    }

    /**
     * @return the asynchronous progress
     */
    public int getAsyncProgress() {
        return serial.getAsyncProgress();
    }

    /**
     * tell the application that no more communication exists
     */
    public void commTimeout() {
        // commStatus must have been set through setCommStatus first.
        commStatus.commLost();
    }

    /**
     * Ends the communication with UPS
     */
    public void endComm() {
        serial.endComm();
    }

    /**
     * is the UPS really found
     *
     * @return true if dialog with UPS started
     */
    public boolean isFinishedInit() {
        return serial.finishedInit;
    }

    /**
     * Sets the Messager used to display messages
     */
    public void setMessager(Messager m) {
        messager = m;
    }

    /**
     * Sets the CommStatus notified when communication is lost
     */
    public void setCommStatus(CommStatus commStatus) {
        this.commStatus = commStatus;
    }

    /**
     * Prints given message
     *
     * @param msg String to display
     */
    public void message(String msg) {
        messager.message(msg);
    }

    /**
     * Decodes a string whose characters are stored as pairs of nibbles
     * starting at position 7 in given data
     */
    String decodeString(byte[] data, int length) {
        String decoded = "";
        // Each pass consumes two bytes, because i also advances inside the body. The low nibble of
        // each byte becomes the high and low half of one char. length counts 4-byte units: length
        // 1 reads data[7..10] into two chars. Example: 0x34, 0x31 give 0x41, 'A'. data must hold
        // at least 7 + 4*length bytes.
        for (int i = 0; i < length * 4; i++) {
            // The byte cast sign-extends, so only high nibbles 0 to 7 give the expected char; 8 to
            // F yield chars from 0xFF80 upward.
            byte high = (byte) ((data[7 + i] & 0xF) << 4);
            byte low = (byte) (data[7 + ++i] & 0xF);
            decoded += (char) (high + low);
        }
        // Strips leading and trailing spaces and control characters.
        decoded = decoded.trim();
        return decoded;
    }

    /**
     * Decodes integer contained in byte array starting from offset position in
     * given data
     */
    int decodeInt(byte[] data, int offset, int length) {
        int decoded = 0;
        // Reads length bytes, most significant first, taking only the low nibble of each as one
        // hex digit. Example: 0x31 0x32 0x33 0x34 with length 4 give 0x1234 = 4660. With length 8
        // and a first digit of 8 or more, the int becomes negative.
        for (int i = 0; i < length; i++) {
            decoded += (data[offset + i] & 0xF) << 4 * (length - i - 1);
        }
        return decoded;
    }

    /**
     * Decodes a value made of a 4-digit low part at offset and a 2-digit
     * high part at offset + 6
     */
    int decodeAddress(byte[] data, int offset) {
        // The low 16 bits come from the four digits at offset; the bytes at offset+4 and offset+5
        // are skipped. Example: digits 1234 and high digits 05 give 0x051234 = 332340.
        int value = decodeInt(data, offset, 4);
        int highPart = decodeInt(data, offset + 6, 2);
        highPart &= 0xFF;
        // Places the high part above the 16 low bits.
        value += highPart * (1 << 16);
        return value;
    }
}
