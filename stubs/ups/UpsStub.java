// Stand-in for the UPS device: plays one UPS on TCP port 34000 (the program's NET port; serial
// and USB reach it through a socat pseudo-terminal). It answers the program's framed requests from
// its own state and, before them, a modem's Hayes commands.
// Run: java stubs/ups/UpsStub.java [--firmware SWMnnn] [--model NAME] [--crc] [--ioconf 1..4]
//        [--modem OK|CARRIER|NOCARRIER|BUSY] [--noclock] [--host 127.0.0.1]
//      then type: set <addr> <value> | get <addr> | faults <bits>
import java.io.*;
import java.net.*;
import java.text.*;
import java.util.*;

public class UpsStub {

    static String firmware = "SWM030", model = "UPS STAND-IN", modem = "OK", host = "127.0.0.1";
    static boolean crc, noClock, tt2, oldMap;
    static char ioconf = '1';
    static int[] mem;                          // 16-bit words
    static long clockOffset, testUntil;        // unit clock = now + clockOffset; battery test end
    static boolean shutdown;                   // set by CS/CR
    static int faults;                         // DS fault (high 16 bits, FAULT 1 first) and lock bits
    static int volt, freq = 50, load = 35, temp = 31, charge = 100, minutes = 42, bus = 380;
    static int va, watt, battV, battAh;        // nominal values
    static int[] dstatus = {0x00, 0x06, 0x00, 0x04, 0x00}; // DS raw bytes: line present, inverter on, PFC on
    static final SimpleDateFormat CLOCK = new SimpleDateFormat("ddMMyyHHmmss");
    static OutputStream out;

    public static void main(String[] a) throws Exception {
        for (int i = 0; i < a.length; i++) {
            switch (a[i]) {
                case "--firmware": firmware = a[++i]; break;
                case "--model": model = a[++i]; break;
                case "--crc": crc = true; break;
                case "--ioconf": ioconf = a[++i].charAt(0); break;
                case "--modem": modem = a[++i]; break;
                case "--noclock": noClock = true; break;
                case "--host": host = a[++i]; break;
                default: System.out.println("unknown option " + a[i]); return;
            }
        }
        tt2 = firmware.startsWith("SWM030");
        oldMap = firmware.startsWith("SWM027") || firmware.startsWith("SWM020");
        boolean lc1 = firmware.startsWith("SWM027");
        mem = new int[tt2 ? 4096 : oldMap ? 128 : 256];
        va = tt2 ? 10000 : oldMap ? 1000 : 3000;
        watt = va * 9 / 10;
        battV = tt2 ? 240 : oldMap ? 24 : 72;
        battAh = oldMap ? 7 : 9;
        put(4, battAh);                                              // battery capacity (Ah), reported by GN
        // old register map: CONFIG3|TEMPOBL, CONFIG4|voltage, CONFIG2|CONFIG1, MEMDIN|frequency,
        // bypass window, RINCONF|RINCONF2
        put(6, 0x0002, 0x00E6, 0x0040, 0x0032, 180, 264, 0, 0x0000);
        text(16, "SN-STANDIN-0001", 8);                              // test number (GI)
        // new map: CONFIG2|1, CONFIG4|3, MEMDIN|TEMPOBL (28-30); display 35; 39 battery auto-on (V/100),
        // 41 auto-on delay, 42-43 bypass window, 44 stand-by delay, 45-46 eco window, 47 PLL|tolerance,
        // 48 load limit|restart wait, 49 battery test interval, 50 RINCONF|ROUTCONF, 51-53, 54-56 charger
        put(28, 0x0040, 0x0000, 0x0002);
        put(35, 0x0808);
        put(39, 1130, 0, 10, 180, 264, 0, 207, 253, 0x000A, 0x5005, 168 * 60, 0, 0, 0, 0, 5, 0, battAh);
        if (lc1) {
            thresholds();
        } else {
            put(64, 3, 1, 0, 2, 1, 4);                               // counters
            put(72, 10800, 0, 95, 0, 4000, 0, 12, 0);                // hour meters (minutes)
            text(80, "0212345678", 9);
            text(89, "0287654321", 9);
            text(98, "", 9);
            text(107, "ATZ", 7);
            text(114, "ATDT", 3);
            put(117, 0x033C, 0x0101, 0x0100, 0x0000, 1234);
        }
        if (tt2) {
            put(160, 0, 1360, 1365, 1410, 1050, 15, 0, 0);           // battery charger values
        }
        events();
        Thread console = new Thread(UpsStub::console);
        console.setDaemon(true);
        console.start();
        try (ServerSocket server = new ServerSocket(34000, 1, InetAddress.getByName(host))) {
            System.out.println("UPS stand-in " + firmware + " (" + mem.length + " words, "
                    + (crc ? "CRC" : "checksum") + ") on " + host + ":34000");
            while (true) {
                try (Socket s = server.accept()) {
                    System.out.println("connected " + s.getRemoteSocketAddress());
                    out = s.getOutputStream();
                    serve(s.getInputStream());
                } catch (IOException e) {
                    System.out.println(e);
                }
                System.out.println("disconnected");
            }
        }
    }

    static void put(int addr, int... words) {
        for (int i = 0; i < words.length; i++) mem[addr + i] = words[i] & 0xFFFF;
    }

    static void text(int addr, String s, int words) {
        s = String.format("%-" + 2 * words + "s", s);
        for (int i = 0; i < words; i++) mem[addr + i] = s.charAt(2 * i) << 8 | s.charAt(2 * i + 1);
    }

    static String text(int addr, int words) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < words; i++) b.append((char) (mem[addr + i] >> 8)).append((char) (mem[addr + i] & 0xFF));
        return b.toString();
    }

    // LC1 voltage tables at 64-123: ranges Normal, Wide, Custom of 20 words; per nominal voltage 4
    // words (threshold i at 4t+3-i), each byte a voltage less 128
    static void thresholds() {
        int[] nominal = {200, 208, 220, 230, 240};
        int[][] percent = {{80, 88, 110, 115}, {75, 85, 112, 120}, {80, 88, 110, 115}};
        for (int r = 0; r < 3; r++) {
            for (int t = 0; t < 5; t++) {
                for (int i = 0; i < 4; i++) {
                    int th = nominal[t] * percent[r][i] / 100 - 128;
                    int back = th + (i < 2 ? 8 : -8);
                    mem[64 + 20 * r + 4 * t + 3 - i] = i > 1 ? back << 8 | th : th << 8 | back;
                }
            }
        }
    }

    // a few events in the family's ring, pointers at 59 (first) and 60 (last, exclusive)
    static void events() {
        int[] codes = {2, 5, 5, 11, 17};
        if (oldMap) {                     // no ring within a 128-word memory: empty history
            put(59, 128, 128);
        } else if (tt2) {
            for (int i = 0; i < codes.length; i++) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.HOUR, 7 * (i - codes.length));
                put(256 + 4 * i, (i % 2 == 0 ? 0x100 : 0) | codes[i],
                        bcd(c.get(Calendar.DAY_OF_MONTH)) << 8 | bcd(c.get(Calendar.MONTH) + 1),
                        bcd(c.get(Calendar.YEAR) % 100) << 8 | bcd(c.get(Calendar.HOUR_OF_DAY)),
                        bcd(c.get(Calendar.MINUTE)) << 8 | bcd(c.get(Calendar.SECOND)));
            }
            put(59, 256, 256 + 4 * codes.length);
        } else {                          // 2 words: duration in minutes, code in the high byte
            for (int i = 0; i < codes.length; i++) {
                int minutes = 3 + 40 * i * i;
                put(128 + 2 * i, minutes, codes[i] << 8 | minutes >> 16);
            }
            put(59, 128, 128 + 2 * codes.length);
        }
    }

    static int bcd(int v) {
        return v / 10 << 4 | v % 10;
    }

    static void console() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                String[] w = line.trim().split("\\s+");
                try {
                    int addr = num(w[1]);
                    synchronized (UpsStub.class) {
                        if (w[0].equals("faults")) {
                            faults = addr;
                            System.out.printf("DS fault and lock bits = 0x%08X%n", faults);
                            continue;
                        }
                        if (w[0].equals("set")) {
                            mem[addr] = num(w[2]) & 0xFFFF;
                        } else if (!w[0].equals("get")) {
                            throw new IllegalArgumentException();
                        }
                        System.out.printf("mem[%d] = %d (0x%04X)%n", addr, mem[addr], mem[addr]);
                    }
                } catch (RuntimeException e) {
                    System.out.println("commands: set <addr> <value> | get <addr> | faults <bits>  (decimal or 0x hex)");
                }
            }
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    static int num(String s) {
        return s.startsWith("0x") ? Integer.parseUnsignedInt(s.substring(2), 16) : Integer.parseInt(s);
    }

    // bytes from STX to ETX are a request; outside a frame, lines are Hayes commands
    static void serve(InputStream in) throws IOException {
        ByteArrayOutputStream frame = null;
        StringBuilder line = new StringBuilder();
        for (int b; (b = in.read()) >= 0; ) {
            if (b == 2) frame = new ByteArrayOutputStream();
            if (frame != null) {
                frame.write(b);
                if (b == 3) {
                    request(frame.toByteArray());
                    frame = null;
                }
            } else if (b == '\r' || line.append((char) b).toString().trim().equals("+++")) {
                hayes(line.toString().trim().toUpperCase());
                line.setLength(0);
            }
        }
    }

    /**
     * Commands are not echoed back, unlike a Hayes modem, which by default echoes each command
     * character it receives.
     */
    static void hayes(String cmd) throws IOException {
        if (!cmd.startsWith("AT") && !cmd.equals("+++")) return;
        System.out.println("modem " + cmd);
        // Every AT command gets OK here, whatever it asks, where a Hayes modem answers ERROR to a
        // command it does not recognise; only ATD changes the answer.
        String result = "OK";
        if (cmd.startsWith("ATD")) {
            // a modem takes seconds to connect (and dialModem drops what comes in the first 2 s)
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            if (modem.equals("CARRIER")) {       // the carrier report first, CONNECT once the line is up
                out.write("\r\nCARRIER\r\n".getBytes());
                System.out.println("modem -> CARRIER");
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                }
            }
            // The outcome of dialling depends only on the --modem option; the dialled number is
            // ignored, so any ATD string gives CONNECT 9600 unless NOCARRIER or BUSY was chosen.
            result = modem.equals("NOCARRIER") ? "NO CARRIER" : modem.equals("BUSY") ? "BUSY" : "CONNECT 9600";
        }
        out.write(("\r\n" + result + "\r\n").getBytes());
        System.out.println("modem -> " + result);
    }

    static synchronized void request(byte[] p) throws IOException {
        int n = p.length;
        String cmd = n < 12 ? "??" : "" + (char) p[3] + (char) p[4];
        // GI always carries the checksum; every other request the unit's own integrity
        if (n < 12 || integrity(p, n, crc && !cmd.equals("GI")) != dec(p, n - 5, 4)) {
            nak(cmd + " refused: bad integrity");
            return;
        }
        int count = dec(p, 7, 1), addr = dec(p, 8, 3);
        long now = System.currentTimeMillis();
        volt = mem[7] & 0xFF;                    // the output voltage set in word 7 (its low byte)
        try {
            switch (cmd) {
                case "GI":
                    reply('G', 'I', "GI identification", text(16, 8) + String.format("%-16.16s%-12.12s", model, firmware)
                            + ioconf + "110" + (crc ? '1' : '0') + "1+00");
                    break;
                case "GN":
                    reply('G', 'N', "GN nominal values", h(va, 5) + h(watt, 5) + h(battV, 3) + h(mem[4], 3) + h(volt, 3) + h(freq, 3));
                    break;
                case "GT":
                    if (noClock) {
                        nak("GT: this unit has no clock");
                    } else {
                        String t = CLOCK.format(new Date(now + clockOffset));
                        reply('G', 'T', "GT clock " + t, t);
                    }
                    break;
                case "ST":
                    String t = new String(p, 7, 12);
                    clockOffset = CLOCK.parse(t).getTime() - now;
                    reply('C', 'T', "ST clock set to " + t, "");
                    break;
                case "GM": {
                    if (addr + count > mem.length) {
                        nak("GM " + addr + " x" + count + ": past the memory of " + mem.length + " words");
                        break;
                    }
                    StringBuilder d = new StringBuilder(), v = new StringBuilder();
                    for (int i = 0; i < count; i++) {
                        d.append(h(mem[addr + i], 4));
                        v.append(' ').append(mem[addr + i]);
                    }
                    reply('G', 'M', "GM " + addr + " x" + count + " ->" + v, d.toString());
                    break;
                }
                case "SM": {
                    if (addr + count > mem.length) {
                        nak("SM " + addr + " x" + count + ": past the memory of " + mem.length + " words");
                        break;
                    }
                    boolean isText = n - 16 != 4 * count;   // text: raw bytes, 2 chars per word
                    StringBuilder v = new StringBuilder();
                    for (int i = 0; i < count; i++) {
                        mem[addr + i] = isText ? (p[11 + 2 * i] & 0xFF) << 8 | (p[12 + 2 * i] & 0xFF) : dec(p, 11 + 4 * i, 4);
                        v.append(' ').append(mem[addr + i]);
                    }
                    reply('C', 'M', "SM " + addr + (isText ? " text \"" + text(addr, count) + "\"" : " =" + v), "");
                    break;
                }
                case "RS":
                    reply('R', 'S', "RS status", rs(now));
                    break;
                case "RE": {
                    int phaseVa = va * load / 300, phaseW = watt * load / 300, amps = phaseVa * 10 / volt;
                    reply('R', 'E', "RE extended status", "0".repeat(16) + h(amps, 4).repeat(3) + h(phaseW, 5).repeat(3) + h(phaseVa, 5).repeat(3));
                    break;
                }
                case "RK": {
                    int peak = va * load / 300 * 14 / volt;
                    reply('R', 'K', "RK peaks and temperatures", "0".repeat(34) + h(peak, 4).repeat(3) + h(temp, 2).repeat(4) + "00" + h(temp, 2));
                    break;
                }
                case "DS": {
                    StringBuilder d = new StringBuilder();
                    for (int b : dstatus) d.append((char) b);
                    int block = 1356, half = battV * 113 / 20;       // V per 12-V block /100, half string /10
                    d.append(h(faults, 8)).append(h(block, 3)).append(h(block, 3)).append(h(2 * bus, 3)).append(h(2 * (511 - bus), 3)).append("00")
                            .append(tt2 ? h(half, 3) + h(half, 3) : h(va * load / 100 / volt, 2) + h(load, 2) + h(load, 2))
                            .append("0".repeat(19)).append(tt2 ? h(5, 3) + h(5, 3) : h(volt, 3) + h(volt, 3));
                    reply('D', 'S', "DS debug status", d.toString());
                    break;
                }
                case "TB":
                    testUntil = now + 10000;
                    reply('C', 'B', "TB battery test " + dec(p, 7, 3), "");
                    break;
                case "TP":
                    reply('C', 'P', "TP panel test", "");
                    break;
                case "TG":
                    reply('C', 'G', "TG general test", "");
                    break;
                case "CS":
                    shutdown = true;
                    reply('C', 'S', "CS shutdown in " + dec(p, 7, 4) + " s", "");
                    break;
                case "CR":
                    shutdown = true;
                    reply('C', 'R', "CR shutdown in " + dec(p, 7, 4) + " s, restore after " + dec(p, 11, 4) + " min", "");
                    break;
                default:
                    nak(cmd + " unknown request");
            }
        } catch (ParseException | RuntimeException e) {
            nak(cmd + " malformed: " + e);
        }
    }

    static String rs(long now) {
        String s = h(8, 1) + h(0, 1) + h(charge == 100 ? 2 : 4, 1)
                + h((shutdown ? 8 : 0) | (now < testUntil ? 2 : 0), 1) + h(load > 100 ? 4 : 0, 1)
                + h(freq, 3) + h(volt, 3) + h(freq, 3) + h(volt, 3) + h(load, 2) + h(freq, 3) + h(volt, 3)
                + h(battV * 113 / 10, 4) + h(charge, 2) + h(minutes, 3) + h(temp, 2);
        if (ioconf != '1') s += h(volt, 3) + h(volt, 3);
        if (ioconf == '4') s += (h(volt, 3) + h(load, 2) + h(volt, 3)).repeat(2);
        return s;
    }

    static String h(int v, int digits) {
        StringBuilder b = new StringBuilder();
        for (int k = digits - 1; k >= 0; k--) b.append((char) (48 + (v >> 4 * k & 15)));
        return b.toString();
    }

    static int dec(byte[] p, int at, int digits) {
        int v = 0;
        for (int i = 0; i < digits; i++) v = v << 4 | p[at + i] & 15;
        return v;
    }

    // sum or CRC-CCITT (poly 0x1021, init 0xFFFF) of the bytes between STX and the integrity field
    static int integrity(byte[] p, int n, boolean useCrc) {
        int v = useCrc ? 0xFFFF : 0;
        for (int i = 1; i <= n - 6; i++) {
            if (!useCrc) {
                v += p[i] & 0xFF;
                continue;
            }
            v ^= (p[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) v = (v & 0x8000) != 0 ? v << 1 ^ 0x1021 : v << 1;
            v &= 0xFFFF;
        }
        return v & 0xFFFF;
    }

    static void nak(String why) throws IOException {
        reply((char) 0x15, '1', why + " -> NAK", "");
    }

    // STX ' ' '!' c1 c2 length(2 digits) data integrity(4 digits) ETX
    static void reply(char c1, char c2, String what, String data) throws IOException {
        System.out.println(what);
        int n = data.length() + 12;
        byte[] p = new byte[n];
        String head = "\2 !" + c1 + c2 + h(data.length(), 2) + data;
        for (int i = 0; i < head.length(); i++) p[i] = (byte) head.charAt(i);
        byte[] field = h(integrity(p, n, crc), 4).getBytes();
        System.arraycopy(field, 0, p, n - 5, 4);
        p[n - 1] = 3;
        out.write(p);
        out.flush();
    }
}
