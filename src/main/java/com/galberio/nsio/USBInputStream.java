package com.galberio.nsio;

import java.io.IOException;
import java.io.InputStream;

public class USBInputStream extends InputStream {
	
	USBConnector connector;
	
	byte pos;
	int length;
	byte[] chunk;
	
	USBInputStream(USBConnector usb) {
		connector = usb;
	}
	
	/**
	 * Serves one chunk from connector.read() a byte at a time, each as 0 to 255. pos 0 means a new
	 * chunk is fetched, and an empty chunk or nothing available returns -1.
	 */
	public int read() throws IOException {
		try {
                    if (pos == 0) {
                        if (connector.available() == 0) {
                            return -1;
                        } else {
                            chunk = connector.read();
                            length = chunk.length;
                        }
                    }
                    if (pos >= length) {
                            return -1;
                    } else {
                        pos++;
                        if (pos == length) {
                            pos = 0;
                            return chunk[length - 1] & 0xFF;
                        }
                    }
                    return chunk[pos - 1] & 0xFF;
		} catch (Exception e) {
                    e.printStackTrace();
                    throw new IOException(e);
		}
	}
	
	public int available(){
		return connector.available();
	}

}
