/*
 * Opens a USB device through the native javausb library on construction and exposes it through
 * stream wrappers that call its native read, write and available methods.
 */
package com.galberio.nsio;

import java.io.IOException;

public class USBConnector {
	
        byte[] buffer = new byte[1200];
	
	static {
		System.loadLibrary("javausb");
	}
	
	public  native int open();
	public  native void close();
	public  native int available();
	public  native byte[] read();
	public  native void write(byte[] cmd, int lenght);
	
	public USBConnector() throws IOException {
		if (open() < 0) throw new IOException("USB device not opened");
	}
	
	public USBInputStream getInputStream() {
		return new USBInputStream(this);
	}
	
	public USBOutputStream getOutputStream() {
		return new USBOutputStream(this);
	}
        
}
