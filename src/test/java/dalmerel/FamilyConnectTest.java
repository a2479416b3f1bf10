package dalmerel;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galberio.nsio.StandIn;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JButton;

import org.jdesktop.swingx.JXTaskPane;
import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

import dalmerel.LC1.ConfLC1;
import dalmerel.LC1.ToolExternalLC1;
import dalmerel.TT2.ConfTT2;
import dalmerel.TT2.ToolExpandTT2;
import dalmerel.TT2.ToolModeTT2;

/** The running program connected to the stand-in as LC1 and as TT2: tools, Reload, Stop, a failed connect. */
public class FamilyConnectTest {

    private Process standIn, socat;

    @After
    public void stop() throws Exception {
        TestApp.disconnect(standIn);
        StandIn.stop(socat);
    }

    private static List<String> tools(JXTaskPane pane) {
        List<String> names = new ArrayList<String>();
        // Casts every child of the content pane to AbstractButton; any other component would throw
        // ClassCastException.
        for (Component c : pane.getContentPane().getComponents()) names.add(((AbstractButton) c).getText());
        return names;
    }

    /**
     * Admin-only tools are appended after the common ones only when isAdmin is set.
     */
    private static List<String> plus(List<String> all, String... admin) {
        List<String> names = new ArrayList<String>(all);
        if (DalmeRelApp.isAdmin) names.addAll(asList(admin));
        return names;
    }

    private static JButton button(String text) throws Exception {
        return StandIn.find(TestApp.app().getMainFrame(), JButton.class, text);
    }

    @Test(timeout = 120000)
    public void lc1ShowsItsToolsOnceEveryThresholdIsRead() throws Exception {
        long from = StandIn.logMark();
        standIn = TestApp.connect("--firmware", "SWM027", "--model", "LC 1000");
        DalmeRelApp app = TestApp.app();
        assertTrue(app.cu instanceof ConfLC1);
        assertEquals(asList("Nominal", "Status"), tools(app.getView().viewPane));
        assertEquals(plus(asList("Output", "Configuration"), "External I/O", "Battery"), tools(app.getView().configPane));
        assertEquals(plus(asList(), "Control"), tools(app.getView().commandPane));
        assertTrue(app.toolExternal instanceof ToolExternalLC1);
        assertNull(app.toolMode);
        assertNull(app.toolHist);
        assertNull(app.tt2);
        assertNull(app.clock);
        // the last read, 123, holds the custom range's first 240 V threshold (80 %)
        assertEquals(192, app.vu.threshold240[8]);
        // GM 6 and GM 123 bracket the LC1 threshold reads the test name refers to.
        assertTrue(StandIn.logSince(from).contains("GM 6 x1"));
        assertTrue(StandIn.logSince(from).contains("GM 123 x1"));
        // Status's bus voltage comes from the DS poll only
        for (int i = 0; i < 50 && app.vu.VBUSPLUS != 380; i++) Thread.sleep(100);
        assertEquals(380, app.vu.VBUSPLUS);
    }

    @Test(timeout = 120000)
    public void tt2ShowsEveryToolItBuilds() throws Exception {
        long from = StandIn.logMark();
        standIn = TestApp.connect("--firmware", "SWM030", "--model", "TT2 10K");
        DalmeRelApp app = TestApp.app();
        assertTrue(app.cu instanceof ConfTT2);
        assertEquals(asList("Nominal", "Status", "History", "Readings"), tools(app.getView().viewPane));
        assertEquals(plus(asList("Clock", "Operating mode", "Configuration", "Display", "Teleservice"),
                "External I-O", "Battery", "Advanced"), tools(app.getView().configPane));
        assertEquals(plus(asList(), "Control"), tools(app.getView().commandPane));
        assertTrue(app.toolMode instanceof ToolModeTT2);
        assertTrue(app.toolExp instanceof ToolExpandTT2);
        assertTrue(app.toolExternal instanceof ToolExternal);
        assertNull(app.ac2);
        assertNull(app.toolInput);
        // The two-word read at 167 and the clock read appear only in TT2's connect here.
        assertTrue(StandIn.logSince(from).contains("GM 167 x2"));
        assertTrue(StandIn.logSince(from).contains("GT clock"));
    }

    /** Status refreshes on the event thread; Stop ends its refresh loop and its alarm beeper. */
    @Test(timeout = 120000)
    public void statusRefreshesOnTheEventThreadAndStopEndsItsBeeper() throws Exception {
        int[] offEdt = TestApp.countRepaintsOffEdt("dalmerel.ToolStatus.refresh");
        try {
            standIn = TestApp.connect("--firmware", "SWM027");
            // Half a second lets a Status refresh run while repaints are counted.
            Thread.sleep(500);
        } finally {
            javax.swing.RepaintManager.setCurrentManager(null);
        }
        assertEquals("repaints of a Status refresh off the event thread", 0, offEdt[0]);
        TestApp.disconnect(standIn);
        // Cleared so that the @After stop does not disconnect the same process a second time.
        standIn = null;
        // After 1.5 s, no thread of the beeper's class may still exist.
        Thread.sleep(1500);
        assertEquals(0, Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().equals("dalmerel.ToolStatus$AlarmBeeper")).count());
    }

    @Test(timeout = 120000)
    public void reloadReadsAValueChangedInTheUnit() throws Exception {
        standIn = TestApp.connect("--firmware", "SWM027");
        long from = StandIn.logMark();
        standIn.getOutputStream().write("set 6 9\n".getBytes());
        standIn.getOutputStream().flush();
        for (int i = 0; i < 50 && !StandIn.logSince(from).contains("mem[6] = 9"); i++) Thread.sleep(100);
        TestApp.run("reload");
        assertEquals(9, TestApp.app().vu.TEMPOBL);
    }

    private static Set<Thread> commThreads() {
        Set<Thread> found = new HashSet<Thread>();
        // A comm thread is any thread with a Serial$CommThread frame in its stack.
        Thread.getAllStackTraces().forEach((t, stack) -> {
            if (Arrays.stream(stack).anyMatch(f -> f.getClassName().endsWith("Serial$CommThread"))) found.add(t);
        });
        return found;
    }

    @Test(timeout = 120000)
    public void stopOverUsbEndsTheCommunicationAndPutsTheButtonsBack() throws Exception {
        DalmeRelApp app = TestApp.app();
        standIn = StandIn.start("--firmware", "SWM030");
        socat = StandIn.socat(System.getenv("JAVAUSB_DEVICE"));
        // Without socat the test is skipped, not failed.
        Assume.assumeTrue("socat is not installed", socat != null);
        // Threads already present are recorded, so only threads started by this connect count as
        // left over.
        Set<Thread> before = commThreads();
        EventQueue.invokeAndWait(() -> app.getView().portCombo.setSelectedItem("USB"));
        TestApp.run("connect");
        assertTrue(app.cu instanceof ConfTT2);
        TestApp.run("stopRead");
        assertTrue(button("Connect").isEnabled());
        assertFalse(button("Stop").isEnabled());
        Set<Thread> left = commThreads();
        // Gives the new comm threads up to two seconds to end before any that remain are compared.
        for (int i = 0; i < 20 && !before.containsAll(left); i++, left = commThreads()) Thread.sleep(100);
        left.removeAll(before);
        assertEquals(new HashSet<Thread>(), left);
    }

    @Test(timeout = 60000)
    public void connectWithNoStandInShowsTheErrorAndLeavesConnectOn() throws Exception {
        DalmeRelApp app = TestApp.app();
        StandIn.stop(StandIn.start());     // its address now has no stand-in
        EventQueue.invokeAndWait(() -> app.getView().portCombo.setSelectedItem("NET"));
        StandIn.answerDialog(StandIn.host);
        String[] shown = new String[1];
        // The closer waits up to 30 s to read and close the error dialog while connect runs. It is
        // a daemon, so it cannot keep the JVM alive.
        Thread closer = new Thread(() -> {
            try {
                shown[0] = StandIn.closeDialog(30000);
            } catch (InterruptedException e) {
            }
        });
        closer.setDaemon(true);
        closer.start();
        TestApp.run("connect");
        assertEquals("Can't open port NET", shown[0]);
        assertTrue(button("Connect").isEnabled());
        assertFalse(button("Stop").isEnabled());
    }
}
