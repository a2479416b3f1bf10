/*
 * Stand-in for the javax.comm API, which no registry serves: an open serial port, backed by
 * jSerialComm.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    public static final int DATABITS_5 = 5;
    public static final int DATABITS_6 = 6;
    public static final int DATABITS_7 = 7;
    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = 1;
    public static final int STOPBITS_2 = 2;
    public static final int STOPBITS_1_5 = 3;
    public static final int PARITY_NONE = 0;
    public static final int PARITY_ODD = 1;
    public static final int PARITY_EVEN = 2;
    public static final int PARITY_MARK = 3;
    public static final int PARITY_SPACE = 4;

    private final com.fazecast.jSerialComm.SerialPort port;

    SerialPort(com.fazecast.jSerialComm.SerialPort port) {
        this.port = port;
        // reads wait up to 100 ms for the first byte
        port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 100, 0);
    }

    public InputStream getInputStream() throws IOException {
        return port.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return port.getOutputStream();
    }

    public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException {
        // javax.comm numbers 1.5 stop bits 3 and 2 stop bits 2; jSerialComm the other way round
        int stop;
        switch (stopBits) {
            case STOPBITS_1:
                stop = com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;
                break;
            case STOPBITS_2:
                stop = com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS;
                break;
            case STOPBITS_1_5:
                stop = com.fazecast.jSerialComm.SerialPort.ONE_POINT_FIVE_STOP_BITS;
                break;
            default:
                throw new UnsupportedCommOperationException("stop bits " + stopBits);
        }
        if (dataBits < DATABITS_5 || dataBits > DATABITS_8 || parity < PARITY_NONE || parity > PARITY_SPACE
                || !port.setComPortParameters(baudrate, dataBits, stop, parity)) {
            throw new UnsupportedCommOperationException(baudrate + " " + dataBits + " " + stopBits + " " + parity);
        }
    }

    public void setRTS(boolean rts) {
        if (rts) {
            port.setRTS();
        } else {
            port.clearRTS();
        }
    }

    public void setDTR(boolean dtr) {
        if (dtr) {
            port.setDTR();
        } else {
            port.clearDTR();
        }
    }

    public void close() {
        // javax.comm lets the written bytes go out; jSerialComm's close drops those the line has not taken yet
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        port.closePort();
    }
}
