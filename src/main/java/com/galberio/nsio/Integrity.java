package com.galberio.nsio;

/**
 * Integrity field of a packet: the four bytes before ETX hold a 16-bit value as four digits, 48
 * plus each nibble, most significant first. The value covers the bytes between STX and the field.
 * The checksum is the sum of those bytes; the CRC is CRC-CCITT (polynomial 0x1021, initial value
 * 0xFFFF, no reflection, no final xor).
 */
public class Integrity {

    static int sum(byte[] packet, int len) {
        int s = 0;
        for (int i = 1; i <= len - 6; i++) {
            s += packet[i] & 0xFF;
        }
        return s & 0xFFFF;
    }

    static int crc(byte[] packet, int len) {
        int crc = 0xFFFF;
        for (int i = 1; i <= len - 6; i++) {
            crc ^= (packet[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) {
                crc = ((crc & 0x8000) != 0) ? ((crc << 1) ^ 0x1021) : (crc << 1);
            }
            crc &= 0xFFFF;
        }
        return crc;
    }

    private static void put(byte[] packet, int len, int value) {
        for (int k = 0; k < 4; k++) {
            packet[len - 5 + k] = (byte) (48 + ((value >> (12 - 4 * k)) & 0xF));
        }
    }

    private static boolean matches(byte[] packet, int len, int value) {
        if (len < 12) {
            return false;
        }
        for (int k = 0; k < 4; k++) {
            if (packet[len - 5 + k] != (byte) (48 + ((value >> (12 - 4 * k)) & 0xF))) {
                return false;
            }
        }
        return true;
    }

    public static void checkSum(byte[] packet) {
        put(packet, packet.length, sum(packet, packet.length));
    }

    public static void crc_ccitt(byte[] packet) {
        put(packet, packet.length, crc(packet, packet.length));
    }

    public static boolean checkcheckSum(byte[] packet, int len) {
        return matches(packet, len, sum(packet, len));
    }

    public static boolean checkcrc_ccitt(byte[] packet, int len) {
        return matches(packet, len, crc(packet, len));
    }
}
