/*
 * Opens a TCP connection to the given host on fixed port 34000 and hands out its input and output
 * streams; close shuts both streams and logs any IOException instead of throwing it.
 */
package com.galberio.nsio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NETConnector {

    Socket socket;
    InputStream inputStream;
    OutputStream outputStream;

    public NETConnector(String ip) throws Exception {
        socket = new Socket(ip, 34000);
        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();
    }

    /**
     * Gets InputStream
     */
    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * Gets OutputStream
     */
    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        try {
            // If closing the output stream fails, the input stream is not closed.
            outputStream.close();
            inputStream.close();
        } catch (IOException ex) {
            Logger.getLogger(NETConnector.class.getName()).log(
                    Level.SEVERE, null, ex);
        }
    }
}
