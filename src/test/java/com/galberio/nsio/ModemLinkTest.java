/*
 * Dials the modem of the UPS process that StandIn starts, through socat at /dev/ttyS7, with modem
 * settings set in code, and checks the connection flag and the log. GPSER's log goes to an
 * autoflushing stream so the tests can read each line as soon as it is written.
 */
package com.galberio.nsio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galberio.data.VirtualVUps;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/** The modem link, GPSER(ModemData, ...), dialling the stand-in's Hayes modem over /dev/ttyS7. */
public class ModemLinkTest {

    private Process standIn, socat;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final VirtualVUps vu = new VirtualVUps();

    @After
    public void stop() throws Exception {
        StandIn.stop(socat);
        StandIn.stop(standIn);
    }

    private GPSER dial(String... options) throws Exception {
        standIn = StandIn.start(options);
        socat = StandIn.socat("/dev/ttyS7");
        // Skips the test when socat cannot start.
        Assume.assumeTrue("socat is not installed", socat != null);
        ModemData modem = new ModemData();
        modem.port = "/dev/ttyS7";
        modem.type = "Standard modem";
        modem.init = "AT";
        modem.dial = "ATDT";
        modem.tel = "0212345678";
        return new GPSER(modem, new PrintStream(log, true), vu);
    }

    @Test(timeout = 60000)
    public void dialsReadsTheIdentificationAndHangsUp() throws Exception {
        // Every started process appends to the same log file, so only what follows this mark
        // belongs to this test.
        long before = StandIn.logMark();
        GPSER gpser = dial("--firmware", "SWM033", "--model", "MO3 2000");
        assertTrue(log.toString(), gpser.serial.modemConnected);
        Driver driver = new Driver(gpser, StandIn.noStatus(), m -> { });
        driver.doCheckModel();
        assertEquals("MO3 2000", vu.UPSMODEL.trim());
        assertEquals(3000, vu.NOMINALPOWERVA);
        driver.startComm();
        driver.endComm();
        String seen = "";
        // Polls the log for at most 30 rounds of 100 ms, until the hang-up appears.
        for (int i = 0; i < 30 && !seen.contains("modem ATH"); i++, Thread.sleep(100)) {
            seen = StandIn.logSince(before);
        }
        // The dial string is the dial prefix and the number from dial, joined.
        assertTrue(seen, seen.contains("modem ATDT0212345678") && seen.contains("modem +++") && seen.contains("modem ATH"));
    }

    /** A modem that reports CARRIER before CONNECT is connected. */
    @Test(timeout = 60000)
    public void carrierThenConnectIsAConnection() throws Exception {
        GPSER gpser = dial("--modem", "CARRIER");
        assertTrue(log.toString(), gpser.serial.modemConnected);
        // Ended on GPSER directly, as no Driver was made here.
        gpser.endComm();
    }

    @Test(timeout = 60000)
    public void noCarrierIsReportedAndThePortClosed() throws Exception {
        GPSER gpser = dial("--modem", "NOCARRIER");
        assertFalse(gpser.serial.modemConnected);
        assertTrue(log.toString(), log.toString().contains("Modem error: NO CARRIER"));
        // The port is closed last: nothing is logged after the close.
        assertTrue(log.toString(), log.toString().endsWith("Closing serial port\n"));
    }
}
