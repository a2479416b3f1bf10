package com.galberio.nsio;

public class USBConnector {
	
        byte[] buffer = new byte[1200];
	
	static {
		// Loads javausb once per class load; each new connector opens the device in its
		// constructor.
		System.loadLibrary("javausb");
	}
	
	public  native int open();
	public  native void close();
	public  native int available();
	public  native byte[] read();
	public  native void write(byte[] cmd, int lenght);
	
	public USBConnector() {
		open();
	}
	
	public USBInputStream getInputStream() {
		return new USBInputStream(this);
	}
	
	public USBOutputStream getOutputStream() {
		return new USBOutputStream(this);
	}
        
}
