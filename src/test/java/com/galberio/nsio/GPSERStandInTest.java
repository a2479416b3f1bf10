/*
 * Runs GPSER and Driver against the UPS process that StandIn starts, typing its host into the NET
 * address dialog, and checks the values that replies leave in the shared VirtualVUps. The USB
 * tests use socat to link a pseudo-terminal at JAVAUSB_DEVICE to that process and are skipped when
 * socat cannot start. After each test, stop ends the driver first and then the processes.
 */
package com.galberio.nsio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galberio.data.VirtualVUps;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/** GPSER and Driver against the UPS stand-in, over NET and over USB (socat and the JNI stand-in). */
public class GPSERStandInTest {

    /**
     * This is null when the variable is unset, which usbConnectionToLC1WithCrc turns into a
     * failure rather than a skip.
     */
    private static final String DEVICE = System.getenv("JAVAUSB_DEVICE"); // set by the pom for tests
    private Process standIn, socat, hyperNetman;
    private Driver driver;
    private final VirtualVUps vu = new VirtualVUps();
    private final List<String> messages = new ArrayList<String>();

    @After
    public void stop() throws Exception {
        // The driver is ended while socat and the UPS process are still up; StandIn.stop ignores a
        // null process.
        if (driver != null) driver.endComm();
        if (hyperNetman != null) hyperNetman.destroyForcibly().waitFor();
        StandIn.stop(socat);
        StandIn.stop(standIn);
    }

    /** Connects like DalmeRelApp: GPSER, Driver, GI and GN, then communication started. */
    private GPSER connect(String port) throws Exception {
        GPSER gpser = new GPSER(port, 9600, System.out, vu, 0);
        // Every message the driver reports lands in messages, which readAndWrite expects to stay
        // empty.
        driver = new Driver(gpser, StandIn.noStatus(), messages::add);
        driver.doCheckModel();
        driver.startComm();
        return gpser;
    }

    /** Battery auto-on voltage (word 39) read, written and read back. */
    private void readAndWrite(GPSER gpser) throws Exception {
        gpser.syncExecute(gpser.getMemory(39, 1));
        assertEquals(11.3f, vu.VBATAUTOON, 0.001f);
        // The value 1180 reads back as 11.8, so the word holds hundredths.
        gpser.syncExecute(gpser.writeNum(39, 1180));
        gpser.syncExecute(gpser.getMemory(39, 1));
        assertEquals(11.8f, vu.VBATAUTOON, 0.001f);
        assertEquals(new ArrayList<String>(), messages);
    }

    @Test(timeout = 60000)
    public void netConnectionToTT2WithChecksum() throws Exception {
        standIn = StandIn.start("--firmware", "SWM030", "--model", "TT2 10K");
        // This is armed before connecting: its daemon thread watches for the address dialog for up
        // to 30 seconds while connect runs.
        StandIn.answerDialog(StandIn.host);
        GPSER gpser = connect("NET");
        assertEquals("TT2 10K", vu.UPSMODEL.trim());
        assertEquals("SWM030", vu.UPSSWVERSION.trim());
        assertEquals('0', vu.ERRORCONTRL);
        readAndWrite(gpser);
        gpser.syncExecute(gpser.getMemory(59, 2));
        // The record range is expected to start at 256 and to span a multiple of 4.
        assertEquals(256, gpser.recfirst);
        assertEquals(0, (gpser.reclast - gpser.recfirst) % 4);
        // a modem init string of 8 characters (words 107-110) and read back
        gpser.syncExecute(gpser.writeString(107, "AT&F&D2\r"));
        // Reads seven words, 107 to 113, in four requests of 2, 2, 2 and 1; the string read back
        // ends before the carriage return that was written.
        gpser.syncExecute(new byte[][] {gpser.getMemory(107, 2), gpser.getMemory(109, 2), gpser.getMemory(111, 2), gpser.getMemory(113, 1)});
        assertEquals("AT&F&D2", vu.TELINITMODEM);
    }

    /**
     * Before startComm the comm thread sends each request once; GN asked for a second after the
     * identification is sent before the request returns.
     */
    @Test(timeout = 60000)
    public void identificationSentOnceAndNominalValuesArrive() throws Exception {
        standIn = StandIn.start("--firmware", "SWM030");
        StandIn.answerDialog(StandIn.host);
        Semaphore identificationSent = new Semaphore(0);
        // Wraps the log stream so that each "Executing: " line naming GI adds one permit; exactly
        // one permit shows that GI went out once.
        GPSER gpser = new GPSER("NET", 9600, new PrintStream(System.out) {
            @Override
            public void println(String line) {
                super.println(line);
                if (line.startsWith("Executing: ") && line.contains("GI")) identificationSent.release();
            }
        }, vu, 0);
        driver = new Driver(gpser, StandIn.noStatus(), messages::add);
        gpser.preInitExecute(gpser.getIdentification());
        Thread.sleep(1000);
        gpser.preInitExecute(gpser.getNominal());
        driver.startComm();
        // A value of 230 in NOMINALOUTVOLT shows that GN's reply had arrived by the time startComm
        // returned.
        assertEquals(230, vu.NOMINALOUTVOLT);
        assertEquals(1, identificationSent.availablePermits());
    }

    /** startComm with no request before it still runs the init commands. */
    @Test(timeout = 60000)
    public void initCommandsRunWithoutIdentification() throws Exception {
        standIn = StandIn.start("--firmware", "SWM030");
        StandIn.answerDialog(StandIn.host);
        GPSER gpser = new GPSER("NET", 9600, System.out, vu, 0);
        driver = new Driver(gpser, StandIn.noStatus(), messages::add);
        gpser.scheduleCommand(gpser.getMemory(39, 1), Serial.INIT_COMMAND);
        Thread.sleep(1000); // past the power-up text, the comm thread waits for a request
        driver.startComm();
        // Waits up to 100 × 100 ms, about 10 seconds, for the init commands to finish before
        // checking the value they read.
        for (int i = 0; i < 100 && !gpser.isFinishedInit(); i++) Thread.sleep(100);
        assertEquals(11.3f, vu.VBATAUTOON, 0.001f);
    }

    /** The output frequency setting (word 9: Auto) stays over the status reply's measured frequency. */
    @Test(timeout = 60000)
    public void statusReplyKeepsTheOutputFrequencySetting() throws Exception {
        standIn = StandIn.start("--firmware", "SWM020");
        StandIn.answerDialog(StandIn.host);
        GPSER gpser = connect("NET");
        // 0x00AA is 170, the value the status reply must leave in OUTPUTFREQUENCY.
        gpser.syncExecute(gpser.writeNum(9, 0x00AA));
        gpser.syncExecute(gpser.getMemory(9, 1));
        gpser.syncExecute(gpser.requestStatus());
        assertEquals(170, (int) vu.OUTPUTFREQUENCY);
    }

    @Test(timeout = 60000)
    public void usbConnectionToLC1WithCrc() throws Exception {
        // Fails the test when JAVAUSB_DEVICE is unset, while a missing socat only skips it.
        assertNotNull("JAVAUSB_DEVICE", DEVICE);
        standIn = StandIn.start("--firmware", "SWM027", "--model", "LC 1000", "--crc");
        socat = StandIn.socat(DEVICE);
        Assume.assumeTrue("socat is not installed", socat != null);
        GPSER gpser = connect("USB");
        assertEquals("SWM027", vu.UPSSWVERSION.trim());
        // The value is '1' here, with --crc, against '0' in the checksum test over NET.
        assertEquals('1', vu.ERRORCONTRL);
        assertTrue(gpser.isLC1);
        readAndWrite(gpser);
        // a test number whose first byte is 0xFF
        gpser.syncExecute(gpser.writeNum(16, 0xFF41));
        gpser.syncExecute(gpser.getIdentification());
        // The assertion expects the Unicode replacement character where the 0xFF byte was, then
        // "A" for 0x41.
        assertEquals("\uFFFDA", vu.TESTNUMBER.substring(0, 2));
        assertEquals("LC 1000", vu.UPSMODEL.trim());
    }

    /** With no device behind JAVAUSB_DEVICE the USB port is not opened. */
    @Test(timeout = 60000)
    public void usbWithoutDeviceIsNotOpened() throws Exception {
        // Removing the link file leaves nothing at DEVICE for the USB port to open.
        Files.deleteIfExists(Paths.get(DEVICE));
        try {
            new GPSER("USB", 9600, System.out, vu, 0);
            fail("USB opened without a device");
        } catch (SerialException e) {
            assertEquals("Can't open port USB", e.getMessage());
        }
    }

    @Test(timeout = 60000)
    public void hyperNetmanPrintsTheReplyToAnIdentificationFrame() throws Exception {
        standIn = StandIn.start("--firmware", "SWM031");
        socat = StandIn.socat(DEVICE);
        Assume.assumeTrue("socat is not installed", socat != null);
        // Runs HyperNetman in a fresh JVM from the built classes and native libraries; the child
        // inherits this process's environment, JAVAUSB_DEVICE included.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djava.library.path=target/native", "-cp", "target/classes", "HyperNetman");
        hyperNetman = pb.redirectErrorStream(true).start();
        // The frame goes to the child's standard input and is flushed so it is not held in the
        // buffer.
        hyperNetman.getOutputStream().write("\2 !GI000131\3".getBytes());
        hyperNetman.getOutputStream().flush();
        InputStream in = hyperNetman.getInputStream();
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // Reads whatever output is ready every 100 ms, for at most 150 rounds (about 15 seconds)
        // or until SWM031 shows up.
        for (int i = 0; i < 150 && !seen.toString().contains("SWM031"); i++) {
            Thread.sleep(100);
            while (in.available() > 0) seen.write(in.read());
        }
        assertTrue(seen.toString(), seen.toString().contains("\2 !GI35"));
        assertTrue(seen.toString(), seen.toString().contains("SWM031"));
    }
}
