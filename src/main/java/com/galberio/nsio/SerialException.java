package com.galberio.nsio;

/**
 * Thrown when a port can't be opened.
 */
public class SerialException extends Exception {

    public SerialException(String msg) {
        super(msg);
    }
}
