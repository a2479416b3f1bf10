package com.galberio.nsio;

import static org.junit.Assert.assertEquals;

import com.galberio.data.VirtualVUps;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;

import org.junit.Test;

/** The integrity field: 4 digits (48 + nibble) before ETX over the bytes between STX and the field. */
public class IntegrityTest {

    private final VirtualVUps vu = new VirtualVUps();
    private final GPSER gpser = unconnected();

    private GPSER unconnected() {
        ModemData modem = new ModemData();
        modem.port = "/nonexistent/port"; // the modem link fails to open, so nothing is sent
        return new GPSER(modem, System.out, vu);
    }

    private static String field(byte[] packet) {
        return new String(packet, packet.length - 5, 4);
    }

    @Test
    public void requestsCarryTheChecksumOrTheCrc() {
        // 0x20+0x21+0x47+0x49+0x30+0x30 = 0x131; GI always goes with the checksum
        assertEquals("\2 !GI000131\3", new String(gpser.getIdentification()));
        vu.ERRORCONTRL = '1';
        assertEquals("9326", field(gpser.getNominal())); // CRC-CCITT, init 0xFFFF, of " !GN00"
        byte[] check = ("\2" + "123456789" + "....\3").getBytes();
        Integrity.crc_ccitt(check);
        assertEquals("29;1", field(check)); // 0x29B1, the CRC-16/CCITT-FALSE check value
    }

    @Test
    public void aReplyWithAWrongIntegrityFieldIsRefused() throws Exception {
        gpser.setCommStatus(StandIn.noStatus());
        vu.ERRORCONTRL = '0';
        byte[] request = gpser.getNominal();
        String body = " !GN16" + "00;;8" + "00:8<" + "048" + "009" + "0>6" + "032"; // 3000 VA 2700 W 72 V 9 Ah 230 V 50 Hz
        int sum = 0;
        for (char c : body.toCharArray()) sum += c;
        String right = String.format("%c%c%c%c", 48 + (sum >> 12 & 15), 48 + (sum >> 8 & 15), 48 + (sum >> 4 & 15), 48 + (sum & 15));
        String wrong = right.substring(0, 3) + (char) (right.charAt(3) ^ 1);
        assertEquals(2, gpser.accept(request, reply("\2" + body + wrong + "\3")));
        assertEquals(0, vu.NOMINALPOWERVA);
        assertEquals(0, gpser.accept(request, reply("\2" + body + right + "\3")));
        assertEquals(3000, vu.NOMINALPOWERVA);
        assertEquals(230, vu.NOMINALOUTVOLT);
    }

    private static BufferedInputStream reply(String packet) {
        return new BufferedInputStream(new ByteArrayInputStream(packet.getBytes()));
    }
}
