package dalmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.StandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.junit.After;
import org.junit.Test;

/** The Conf of each UPS family as ConnectTask runs it against the stand-in, and the Sends they rest on. */
public class FamiliesTest {

    /**
     * Expected read sequences in reads() format: "N" is a one-word read at address N and "NxK" a
     * K-word read. Generic units read CORE then REST, while OD1, MO3 and MO4 read ECO between
     * them.
     */
    private static final String CORE = "28x2 30 41 42 43 44 ", ECO = "45 46 47 48 49 ";
    private static final String REST = "39 50 51 64x2 66x2 68x2 72x2 74x2 76x2 80x2 82x2 84x2 86x2 88 89x2 91x2 93x2 95x2 97 "
            + "98x2 100x2 102x2 104x2 106 107x2 109x2 111x2 113 114x2 116 117 118x2 120 121";

    /**
     * Kept so that mem can write to its console and disconnect can end it.
     */
    private Process standIn;
    private long logStart;

    @After
    public void disconnect() throws Exception {
        // Only mo3ForcedOnAnUnknownUnit sets forceVersion, but clearing it here stops the forced
        // family from reaching later tests when that test fails.
        DalmeRelApp.forceVersion = null;
        TestApp.disconnect(standIn);
    }

    @Test
    public void od1() throws Exception {
        DalmeRelApp app = connect("SWM035", "set 29 0x1800");
        assertEquals(CORE + ECO + REST, reads());
        // panes prints the view, config and command panes' button labels in that order, each list
        // bracketed; the command pane is empty here.
        assertEquals("[Nominal, Status, History] [Operating mode, Configuration, Teleservice] []", panes(app));
        assertEquals(ToolConfOD1.class, app.toolConf.getClass());
        assertFalse(((ToolExternalOD1) app.toolExternal).mo3Mode);
        assertTrue(app.toolMode instanceof ToolOutMode && app.ac2 != null && app.toolInput == null);
        // the unit's bypass mode, read again, is no downgrade the user chose
        assertEquals("Disabled w/o link", ToolConf.comboBypass.getSelectedItem());
        // Reloading with word 29 unchanged must bring up no dialog within two seconds.
        TestApp.run("reload");
        assertNull(StandIn.closeDialog(2000));
        // Changing word 29 in the unit before reloading shows that the combo follows what the unit
        // holds, not the earlier selection.
        mem("set 29 0x2000");
        TestApp.run("reload");
        assertEquals("Active in stand-by", ToolConf.comboBypass.getSelectedItem());
    }

    /**
     * OD1's Operating mode Send writes 7, 28, 44 and 29 in turn, then reads the power back; built
     * for a modem link, the tool leaves nothing to change.
     */
    @Test
    public void od1OperatingModeSend() throws Exception {
        DalmeRelApp app = connect("SWM035");
        long mark = StandIn.logMark();
        // Posted with invokeLater so the test thread stays free to wait for the result dialog and
        // close it.
        EventQueue.invokeLater(app.toolMode.getButtons()[0]::doClick);
        assertTrue(StandIn.closeDialog(10000).startsWith("Actual power is 3000 VA"));
        String seen = StandIn.logSince(mark);
        // Each indexOf starts where the previous step was found, so the five steps must appear in
        // this order in the log.
        int at = 0;
        for (String step : new String[] {"SM 7 ", "SM 28 ", "SM 44 ", "SM 29 ", "GN "}) {
            at = seen.indexOf(step, at);
            assertTrue(step + "in turn", at >= 0);
        }
        ToolOutMode[] modem = new ToolOutMode[1];
        // A second Operating mode tool is built on the event thread with its second argument true.
        // Every control in each of its panels, and its Send button, must be disabled.
        EventQueue.invokeAndWait(() -> modem[0] = new ToolOutMode(app.vu, true, false));
        for (Component panel : modem[0].getComponents()) {
            for (Component k : ((Container) panel).getComponents()) {
                assertFalse(k.getName() + " enabled", k.isEnabled());
            }
        }
        assertFalse(modem[0].getButtons()[0].isEnabled());
    }

    /** MO3 loads a stored record whose input 1 mode is not REPO's 0 whole (no PIN asked): input 2 comes after it. */
    @Test
    public void mo3ForcedOnAnUnknownUnit() throws Exception {
        // With the version forced to SWM033, the unknown SWM099 unit runs as MO3, which mo3Mode
        // confirms.
        DalmeRelApp.forceVersion = "SWM033";
        DalmeRelApp app = connect("SWM099", "set 121 0");
        assertEquals(CORE + ECO + REST, reads());
        assertTrue(((ToolExternalOD1) app.toolExternal).mo3Mode);
        String saved = Files.createTempDirectory("mo3").resolve("unit").toString();
        // The path is given as the answer to the Save dialog before save runs; ".ups" is appended
        // to the name.
        MainCommandsTest.answer(saved, "Save");
        TestApp.run("save");
        Data data = MainCommandsTest.read(saved + ".ups");
        // 1 + (2 << 3) = 17. After load and save the assertion expects 16 (2 << 3): input 1's
        // value of 1 is not kept, and input 2's value is.
        data.RINCONF = 1 + (2 << 3);
        // The changed Data is serialized into a second .ups file, the form that read() loads back.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(saved + "2.ups"))) {
            out.writeObject(data);
        }
        MainCommandsTest.answer(saved + "2.ups", "Open");
        TestApp.run("load");
        MainCommandsTest.answer(saved + "3", "Save");
        TestApp.run("save");
        assertEquals(2 << 3, MainCommandsTest.read(saved + "3.ups").RINCONF);
    }

    @Test
    public void mo4() throws Exception {
        DalmeRelApp app = connect("SWM034");
        assertEquals(CORE + ECO + REST, reads());
        assertEquals(ToolConfMO4.class, app.toolConf.getClass());
    }

    @Test
    public void generic() throws Exception {
        // SWM011 runs as the generic family: an Output tool, ToolMode with an input tool and no
        // ac2, and no ECO reads.
        DalmeRelApp app = connect("SWM011");
        assertEquals(CORE + REST, reads());
        assertEquals("[Nominal, Status, History] [Output, Operating mode, Configuration, Teleservice] []", panes(app));
        assertEquals(ToolConf.class, app.toolConf.getClass());
        assertEquals(ToolExternal.class, app.toolExternal.getClass());
        assertTrue(app.toolMode instanceof ToolMode && app.toolInput != null && app.ac2 == null);
    }

    /** Send writes what LC2's Operating mode shows, as its own Send does, and Reload shows it back. */
    @Test
    public void lc2() throws Exception {
        DalmeRelApp app = connect("SWM031");
        // LC2 reads a shorter, different set starting at word 9, with no ECO block and only the
        // start of REST.
        assertEquals("9 28x2 30 41 47 48 49 51 39 64x2 66x2 68x2 72x2 74x2 76x2", reads());
        assertEquals("[Nominal, Status, History] [Operating mode, Configuration, Display] []", panes(app));
        assertTrue(app.toolConf instanceof ToolConfLC2 && app.toolHist instanceof ToolHistLC2);
        assertTrue(app.toolMode instanceof dalmerel.LC2.ToolOutModeLC2 && app.toolDisplay instanceof dalmerel.LC2.ToolDisplayLC2);
        assertNull(app.toolTele);
        assertNull(app.toolExternal);
        // With a null label, find returns a JSpinner under the Operating mode tool; the test
        // treats it as the output voltage.
        JSpinner voltage = StandIn.find((Container) app.toolMode, JSpinner.class, null);
        // All edits run on the event thread. combo(tool, n) counts combo boxes under the tool in
        // component order.
        EventQueue.invokeAndWait(() -> {
            voltage.setValue(240);
            combo(app.toolMode, 1).setSelectedIndex(1);
            combo(app.toolMode, 0).setSelectedIndex(3);
        });
        send();
        assertMem(7, 240);
        // The expected words are those LC2's own Operating mode Send writes for these choices.
        assertMem(9, 0xFF3C);
        assertMem(60, 0x5A54);
        assertEquals("60 Hz's CONFIG1 code in bits 4-5", 0x30, mem("get 28") & 0x30);
        // Reload must show back the 240 V and 60 Hz that Send wrote.
        TestApp.run("reload");
        assertEquals(240, voltage.getValue());
        assertEquals("60 Hz", combo(app.toolMode, 1).getSelectedItem());
    }

    /**
     * OC1 sends the output voltage from its Output tool and keeps the unit's frequency setting
     * (Auto) over the status polls; Status gets the DS reply; a battery above 120 Ah raises Batt. low.
     */
    @Test
    public void oc1SendsTheOutputVoltageFromItsOutputTool() throws Exception {
        // Word 4 and word 9 are seeded before connect. 0x00AA is 170, the value word 9 must still
        // hold after Send.
        DalmeRelApp app = connect("SWM020", "set 4 200", "set 9 0x00AA");
        // OC1 reads only single words from 6 to 13, skipping 12.
        assertEquals("6 7 8 9 10 11 13", reads());
        assertEquals("[Nominal, Status] [Output, Configuration] []", panes(app));
        assertTrue(app.toolConf instanceof ToolConfOC1 && app.toolOut instanceof ToolOutLite && app.toolExp instanceof ToolExpLite);
        assertTrue(app.toolMode == null && app.toolHist == null && app.toolTele == null);
        JTextField batteryLow = ((ToolConfOC1) app.toolConf).getBL();
        // Polls up to 50 × 100 ms until Batt. low first shows 20, then starts counting edits.
        for (int i = 0; i < 50 && !batteryLow.getText().equals("20"); i++) {
            Thread.sleep(100);
        }
        // A one-element array lets the listener count edits; insert and remove events count,
        // attribute changes do not.
        int[] edits = {0};
        EventQueue.invokeAndWait(() -> batteryLow.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                edits[0]++;
            }

            public void removeUpdate(DocumentEvent e) {
                edits[0]++;
            }

            public void changedUpdate(DocumentEvent e) {
            }
        }));
        // A further second of status polls must leave the field at 20 without a single document
        // edit.
        Thread.sleep(1000);
        assertEquals("20", batteryLow.getText());
        assertEquals("edits of Batt. low after it settled", 0, edits[0]);
        for (int i = 0; i < 50 && app.vu.VBUSPLUS != 380; i++) {
            Thread.sleep(100);
        }
        assertEquals(380, app.vu.VBUSPLUS);
        // Send must write 220 to word 7 and leave word 9 at 170, as seeded.
        EventQueue.invokeAndWait(() -> combo(app.toolOut, 0).setSelectedItem("220"));
        send();
        assertMem(7, 220);
        assertMem(9, 170);
    }

    /**
     * TT2: Connect refreshes the tools on the event thread; Send writes Freq. converter as the
     * Operating mode's own Send does (mode 1, CONFIG5 bit 0) and keeps the display at 30.
     */
    @Test
    public void tt2SendKeepsWhatTheUnitHolds() throws Exception {
        // countRepaintsOffEdt counts repaints made off the event thread during the named method.
        // The finally restores the default RepaintManager even if connect throws.
        int[] offEdt = TestApp.countRepaintsOffEdt("dalmerel.DalmeRelApp.refreshPane");
        DalmeRelApp app;
        try {
            app = connect("SWM030", "set 35 0x1E08", "set 29 0x0520");
        } finally {
            RepaintManager.setCurrentManager(null);
        }
        assertEquals("repaints of a refresh off the event thread", 0, offEdt[0]);
        EventQueue.invokeAndWait(() -> combo(app.toolMode, 0).setSelectedItem("Freq. converter"));
        send();
        // Words 29 and 35 keep their seeded values; only word 52 changes.
        assertMem(29, 0x0520);
        assertMem(52, 0x0100);
        assertMem(35, 0x1E08);
    }

    /** LC1's External I/O saves the inputs in the unit's bit layout and loads back what it showed. */
    @Test
    public void lc1ExternalIoSavesAndLoadsTheUnitsLayout() throws Exception {
        // Word 13 is seeded with 0x2E00. save must turn it into RINCONF 0x2E, its high byte.
        DalmeRelApp app = connect("SWM027", "set 13 0x2E00");
        List<Object> shown = new ArrayList<>(), loaded = new ArrayList<>();
        Data data = new Data();
        EventQueue.invokeAndWait(() -> {
            for (int i = 0; i < 7; i++) shown.add(combo(app.toolExternal, i).getSelectedItem());
            app.toolExternal.save(data);
            // Resetting to defaults between save and load means the second list can only match if
            // load restored the shown values.
            app.toolExternal.defaultConfiguration();
            app.toolExternal.load(data);
            for (int i = 0; i < 7; i++) loaded.add(combo(app.toolExternal, i).getSelectedItem());
        });
        assertEquals(0x2E, data.RINCONF);
        assertTrue(shown.contains("Remote off"));
        assertEquals(shown, loaded);
    }

    /** In modem mode LC1's Configuration and LC2's Operating mode, refreshed as at connect, take no edit and no Send. */
    @Test
    public void modemModeLeavesNoControlEnabled() throws Exception {
        // Fresh tools are built on the event thread from a 230 V / 50 Hz unit with their flags
        // set. Any enabled control's class name, or "Send", lands in the list, which must stay
        // empty.
        DalmeRelApp app = connect("SWM027");
        List<String> enabled = new ArrayList<>();
        EventQueue.invokeAndWait(() -> {
            VirtualVUps unit = new VirtualVUps();
            unit.NOMINALOUTVOLT = 230;
            unit.OUTPUTFREQUENCY = 50;
            dalmerel.LC2.ToolOutModeLC2 mode = new dalmerel.LC2.ToolOutModeLC2(unit, true, false);
            mode.refresh(unit);
            enabled.addAll(enabledControls(new dalmerel.LC1.ToolConfLC1(true, true, app)));
            enabled.addAll(enabledControls(mode));
            if (mode.getButtons()[0].isEnabled()) enabled.add("Send");
        });
        assertEquals("[]", enabled.toString());
    }

    /** TT2's Advanced shows Disable PFC high performance, and its Send writes it to CONFIG2 bit 4. */
    @Test
    public void tt2AdvancedSendsThePfcSetting() throws Exception {
        // Word 28 starts at 0, so the bit that the checkbox sets shows alone as 0x1000.
        DalmeRelApp app = connect("SWM030", "set 28 0x0000");
        JCheckBox pfc = StandIn.find(app.ac, JCheckBox.class, "Disable PFC high performance");
        EventQueue.invokeAndWait(() -> {
            pfc.doClick();
            // The Advanced tool's second button is its Send.
            app.ac.getButtons()[1].doClick();
        });
        assertMem(28, 0x1000);
    }

    /** A refresh from a parallel TT2 leaves two modes; the next refresh of a single unit shows its Stand-by off again. */
    @Test
    public void tt2ModeListComesBackAfterAParallelRefresh() throws Exception {
        DalmeRelApp app = connect("SWM030", "set 29 0x0320");
        VirtualVUps parallel = new VirtualVUps();
        // PARALLEL '1' marks the unit as parallel; refreshing with it cuts the mode combo to two
        // entries.
        parallel.PARALLEL = '1';
        EventQueue.invokeAndWait(() -> app.toolMode.refresh(parallel));
        assertEquals(2, combo(app.toolMode, 0).getItemCount());
        TestApp.run("reload");
        assertEquals("Stand-by off", combo(app.toolMode, 0).getSelectedItem());
    }

    /** The Send of one family tool's 29 must not undo another's (OD1 Advanced, LC2 mode and display). */
    @Test
    public void sendsOfWord29KeepEachToolsBits() throws Exception {
        DalmeRelApp app = connect("SWM035");
        EventQueue.invokeAndWait(() -> ToolConf.comboBypass.setSelectedIndex(1));
        send();
        assertMem(29, 0x0800);
        TestApp.disconnect(standIn);
        app = connect("SWM031", "set 29 0x0500");
        // An effectively final copy of app, so the lambdas below can use it.
        DalmeRelApp lc2 = app;
        EventQueue.invokeAndWait(() -> combo(lc2.toolMode, 0).setSelectedIndex(3));
        send();
        // From 0x0500, mode index 3 must give 0x0200.
        assertMem(29, 0x0200);
        long mark = StandIn.logMark();
        // Display Send first, then the mode's Send. The final 0x0202 keeps the display's 0x0002
        // beside the mode's 0x0200.
        EventQueue.invokeAndWait(() -> {
            combo(lc2.toolDisplay, 0).setSelectedIndex(2);
            lc2.toolDisplay.getButtons()[1].doClick();
            ((ToolInterface) lc2.toolMode).getButtons()[0].doClick();
        });
        // Waits for an SM 63 write in the log before reading word 29 back.
        for (int i = 0; i < 50 && !StandIn.logSince(mark).contains("SM 63 "); i++) {
            Thread.sleep(100);
        }
        assertEquals(0x0202, mem("get 29"));
    }

    /** The delay sits beside the power-share mode, whose mode 11 checks it as a number. */
    @Test
    public void powerShareDelayIsShown() throws Exception {
        DalmeRelApp app = connect("SWM099");
        // These are set after connect, so only the reload can bring them in.
        mem("set 28 0x004B");
        mem("set 51 30");
        TestApp.run("reload");
        assertEquals("30", ((ToolConf) app.toolConf).textRitPowerShare.getText());
        TestApp.disconnect(standIn);
        // For LC2 the same words are seeded before connect; 0x004B in word 28 selects power-share
        // mode index 11.
        app = connect("SWM031", "set 28 0x004B", "set 51 40");
        assertEquals("40", ((ToolConf) app.toolConf).textRitPowerShare.getText());
        assertEquals(11, ((ToolConf) app.toolConf).comboPowerShare.getSelectedIndex());
    }

    /** Starts the stand-in, types these commands at its console, then connects over NET as the user does. */
    private DalmeRelApp connect(String firmware, String... console) throws Exception {
        DalmeRelApp app = TestApp.app();
        logStart = StandIn.logMark();
        standIn = StandIn.start("--firmware", firmware);
        for (String command : console) {
            mem(command);
        }
        EventQueue.invokeAndWait(() -> app.getView().portCombo.setSelectedItem("NET"));
        StandIn.answerDialog(StandIn.host);
        TestApp.run("connect");
        return app;
    }

    /** The memory reads the stand-in answered since the connect, as "address" or "addressx2". */
    private String reads() throws Exception {
        assertFalse(StandIn.logSince(logStart).contains("NAK"));
        // Each "GM addr xcount" line becomes the address alone when the count is 1, otherwise e.g.
        // "28x2".
        Matcher m = Pattern.compile("GM (\\d+) x(\\d)").matcher(StandIn.logSince(logStart));
        List<String> reads = new ArrayList<>();
        while (m.find()) {
            reads.add(m.group(1) + (m.group(2).equals("1") ? "" : "x" + m.group(2)));
        }
        return String.join(" ", reads);
    }

    /**
     * Button labels of the three task panes, bracketed as List.toString prints them, in view,
     * config, command order.
     */
    private static String panes(DalmeRelApp app) {
        DalmeRelView v = app.getView();
        return names(v.viewPane) + " " + names(v.configPane) + " " + names(v.commandPane);
    }

    /**
     * Buttons are tested before Container, since AbstractButton is itself a Container; other
     * containers are searched recursively.
     */
    private static List<String> names(Container c) {
        List<String> names = new ArrayList<>();
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton) names.add(((AbstractButton) k).getText());
            else if (k instanceof Container) names.addAll(names((Container) k));
        }
        return names;
    }

    /** The controls under c that a user can still edit or press. */
    private static List<String> enabledControls(Container c) {
        List<String> on = new ArrayList<>();
        for (Component k : c.getComponents()) {
            // Editable controls are checked but not searched into; any other container is. Each
            // enabled control is listed by simple class name.
            if (k instanceof JComboBox || k instanceof AbstractButton || k instanceof JSpinner || k instanceof JTextField) {
                if (k.isEnabled()) on.add(k.getClass().getSimpleName());
            } else if (k instanceof Container) {
                on.addAll(enabledControls((Container) k));
            }
        }
        return on;
    }

    /**
     * The nth JComboBox under tool in depth-first order; get throws IndexOutOfBoundsException when
     * fewer exist.
     */
    private static JComboBox<?> combo(Object tool, int nth) {
        List<JComboBox<?>> found = new ArrayList<>();
        collect((Container) tool, found);
        return found.get(nth);
    }

    private static void collect(Container c, List<JComboBox<?>> found) {
        for (Component k : c.getComponents()) {
            if (k instanceof JComboBox) found.add((JComboBox<?>) k);
            else if (k instanceof Container) collect((Container) k, found);
        }
    }

    /** The toolbar's Send, confirmed with OK. */
    private static void send() throws Exception {
        // Started before the command so it is already watching when the confirmation shows. It
        // checks showing windows for an OK button up to 100 times, 100 ms apart, and clicks the
        // first one found on the event thread.
        Thread ok = new Thread(() -> {
            for (int i = 0; i < 100; i++) {
                for (Window w : Window.getWindows()) {
                    JButton button = w.isShowing() ? StandIn.find(w, JButton.class, "OK") : null;
                    if (button != null) {
                        EventQueue.invokeLater(button::doClick);
                        return;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        ok.start();
        TestApp.run("sendNoExit");
    }

    /** Waits until the stand-in's word holds the value. */
    private void assertMem(int address, int value) throws Exception {
        // mem's digit-only pattern never yields -1, so the loop reads at least once. It sleeps
        // before each read and fails with the last word seen.
        int now = -1;
        for (int i = 0; i < 50 && now != value; i++) {
            Thread.sleep(100);
            now = mem("get " + address);
        }
        assertEquals(value, now);
    }

    /** Types a command at the stand-in's console and returns the word it reports. */
    private int mem(String command) throws Exception {
        // The mark is taken before writing, so an earlier "mem[n] =" line cannot be taken as this
        // answer.
        long mark = StandIn.logMark();
        standIn.getOutputStream().write((command + "\n").getBytes());
        standIn.getOutputStream().flush();
        for (int i = 0; i < 50; i++) {
            // The first "mem[n] = v" reply since the mark, parsed as decimal. The loop gives up
            // after about five seconds.
            Matcher m = Pattern.compile("mem\\[\\d+\\] = (\\d+)").matcher(StandIn.logSince(mark));
            if (m.find()) return Integer.parseInt(m.group(1));
            Thread.sleep(100);
        }
        throw new AssertionError("the stand-in did not answer " + command);
    }

}
