package com.galberio.nsio;

import java.io.IOException;
import java.io.OutputStream;

public class USBOutputStream extends OutputStream {
	
        byte[] buffer = new byte[100];
	byte pos;
	USBConnector connector;
	
	USBOutputStream(USBConnector usb) {
		connector = usb;
	}
	
	// bytes are collected from STX (2) up to ETX (3), then sent as one frame
	public void write(int oneByte) throws IOException {
		if(oneByte == 2) {
                    buffer[0] = (byte)oneByte;
                    pos = 1;
		} else {
                    buffer[pos] = (byte)oneByte;
                    pos++;
		}
		if(oneByte == 3) {
                    // The frame from STX through ETX goes out in one write. pos keeps its value
                    // until the next STX.
                    connector.write(buffer,pos);
		}
	}

}
