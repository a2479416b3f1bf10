/*
 * Connection setup for TT2 units reached through a GPSER protocol. setParams must run first: it
 * stores the protocol that refreshInit and init use, and marks it as TT2. refreshInit queues the
 * nominal values, a fixed set of memory reads and the time, then blocks while polling the pending
 * count to drive the progress bar. init schedules the same memory reads and the time as init
 * commands, plus four requests with SCHEDULED_COMMAND, then starts communication. It blocks until
 * the init progress reaches 58, then builds the TT2 tool panels on the shared interface and
 * registers them in view groups 0, 1 and 2. The admin flag decides which panels are added, and a
 * reported device time decides whether a clock is added.
 */
package dalmerel.TT2;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.nsio.Protocol;
import com.galberio.nsio.Serial;

import dalmerel.ConfUPS;
import dalmerel.ToolClock;
import dalmerel.ToolConfTT2;
import dalmerel.ToolDisplay;
import dalmerel.ToolExternal;
import dalmerel.DalmeRelApp;
import dalmerel.DalmeRelInterface;

public class ConfTT2 implements ConfUPS {

    /**
     * Taken once when the object is created; both blocking loops report their progress through it.
     */
    DalmeRelApp app = DalmeRelApp.getApplication();
    private GPSER gpser;

    @Override
    public void setParams(String port, Protocol gpser) {
        // The cast requires a GPSER. Until this runs, gpser is null, and refreshInit or init would
        // throw NullPointerException on their first request.
        this.gpser = (GPSER) gpser;
        this.gpser.isTT2 = true;
    }
    @Override
    public void refreshInit() {
        try {
            // Queued in this order: nominal values, 57 memory reads, then the time. If any call
            // throws, the remaining requests are skipped, the stack trace is printed and the wait
            // below still runs on what was queued.
            gpser.asyncExecute(gpser.getNominal());
            gpser.asyncExecute(gpser.getMemory(39,1));
            gpser.asyncExecute(gpser.getMemory(28,2));
            gpser.asyncExecute(gpser.getMemory(30,1));

            gpser.asyncExecute(gpser.getMemory(41,1));
            gpser.asyncExecute(gpser.getMemory(42,1));
            gpser.asyncExecute(gpser.getMemory(43,1));
            gpser.asyncExecute(gpser.getMemory(44,1));
            gpser.asyncExecute(gpser.getMemory(80,2));
            gpser.asyncExecute(gpser.getMemory(82,2));
            gpser.asyncExecute(gpser.getMemory(84,2));
            gpser.asyncExecute(gpser.getMemory(86,2));
            gpser.asyncExecute(gpser.getMemory(88,1));
            gpser.asyncExecute(gpser.getMemory(89,2));
            gpser.asyncExecute(gpser.getMemory(91,2));
            gpser.asyncExecute(gpser.getMemory(93,2));
            gpser.asyncExecute(gpser.getMemory(95,2));
            gpser.asyncExecute(gpser.getMemory(97,1));
            gpser.asyncExecute(gpser.getMemory(98,2));
            gpser.asyncExecute(gpser.getMemory(100,2));
            gpser.asyncExecute(gpser.getMemory(102,2));
            gpser.asyncExecute(gpser.getMemory(104,2));
            gpser.asyncExecute(gpser.getMemory(106,1));
            gpser.asyncExecute(gpser.getMemory(107,2));
            gpser.asyncExecute(gpser.getMemory(109,2));
            gpser.asyncExecute(gpser.getMemory(111,2));
            gpser.asyncExecute(gpser.getMemory(113,1));
            gpser.asyncExecute(gpser.getMemory(114,2));
            gpser.asyncExecute(gpser.getMemory(116,1));
            gpser.asyncExecute(gpser.getMemory(117,1));
            gpser.asyncExecute(gpser.getMemory(118,2));
            gpser.asyncExecute(gpser.getMemory(120,1));
            gpser.asyncExecute(gpser.getMemory(121,1));
            gpser.asyncExecute(gpser.getMemory(64,2));
            gpser.asyncExecute(gpser.getMemory(66,2));
            gpser.asyncExecute(gpser.getMemory(68,2));
            gpser.asyncExecute(gpser.getMemory(72,2));
            gpser.asyncExecute(gpser.getMemory(74,2));
            gpser.asyncExecute(gpser.getMemory(76,2));
            gpser.asyncExecute(gpser.getMemory(35,2));
            gpser.asyncExecute(gpser.getMemory(45,2));
            gpser.asyncExecute(gpser.getMemory(46,2));
            gpser.asyncExecute(gpser.getMemory(47,2));
            gpser.asyncExecute(gpser.getMemory(48,2));
            gpser.asyncExecute(gpser.getMemory(49,2));
            gpser.asyncExecute(gpser.getMemory(50,2));
            gpser.asyncExecute(gpser.getMemory(52,1));
            gpser.asyncExecute(gpser.getMemory(53,1));
            gpser.asyncExecute(gpser.getMemory(54,2));
            gpser.asyncExecute(gpser.getMemory(55,2));
            gpser.asyncExecute(gpser.getMemory(56,2));
            gpser.asyncExecute(gpser.getMemory(160,2));
            gpser.asyncExecute(gpser.getMemory(161,2));
            gpser.asyncExecute(gpser.getMemory(162,2));
            gpser.asyncExecute(gpser.getMemory(163,2));
            gpser.asyncExecute(gpser.getMemory(164,2));
            gpser.asyncExecute(gpser.getMemory(165,2));
            gpser.asyncExecute(gpser.getMemory(167,2));

            gpser.asyncExecute(gpser.getTime());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Polls every 20 milliseconds until nothing is pending, setting the task message again on
        // each pass; an interrupt only cuts one sleep short.
        while (gpser.getAsyncProgress() > 0) {
            try {
                app.setTaskMessage("Refreshing data...");
                // The bar shows the 59 requests queued above (nominal, 57 memory reads and time)
                // minus the pending count against a maximum of 59. Example: 6 pending shows 53 of
                // 59.
                app.setTaskValue(59 - gpser.getAsyncProgress(), 59);
                Thread.sleep(20);
            } catch (InterruptedException ex) {
            }
        }
    }

    @Override
    public void init(VirtualVUps vu, DalmeRelInterface ui, boolean admin, boolean isModem, boolean mini) {

        try {
            // The same 57 memory addresses in the same order as refreshInit, without the nominal
            // request; any exception stops scheduling at that point.
            gpser.scheduleCommand(gpser.getMemory(39,1),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(28,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(30,1),Serial.INIT_COMMAND);

            gpser.scheduleCommand(gpser.getMemory(41,1),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(42,1),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(43,1),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(44,1),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(80,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(82,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(84,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(86,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(88,1),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(89,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(91,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(93,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(95,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(97,1),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(98,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(100,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(102,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(104,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(106,1),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(107,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(109,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(111,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(113,1),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(114,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(116,1),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(117,1),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(118,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(120,1),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(121,1),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(64,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(66,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(68,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(72,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(74,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(76,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(35,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(45,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(46,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(47,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(48,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(49,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(50,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(52,1),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(53,1),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(54,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(55,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(56,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(160,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(161,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(162,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(163,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(164,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(165,2),Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(167,2),Serial.INIT_COMMAND);

            gpser.scheduleCommand(gpser.getTime(),Serial.INIT_COMMAND);

            // These four requests use SCHEDULED_COMMAND where every read above uses INIT_COMMAND.
            gpser.scheduleCommand(gpser.requestStatus(),Serial.SCHEDULED_COMMAND);
            gpser.scheduleCommand(gpser.requestExtended(),Serial.SCHEDULED_COMMAND);
            gpser.scheduleCommand(gpser.requestKode(),Serial.SCHEDULED_COMMAND);
            gpser.scheduleCommand(gpser.debugStatus(),Serial.SCHEDULED_COMMAND);
        } catch (Exception ex) {
            // Fewer than 58 reads would be queued and the wait below would never end, so the
            // connect ends here instead.
            throw new IllegalStateException(ex);
        }

        // The version in the message is whatever vu already holds; none of the reads above have
        // been sent yet.
        app.setTaskMessage("Downloading data from TT2 firmware version " + vu.UPSSWVERSION);
        // Communication starts only after every command above has been scheduled.
        DalmeRelApp.driver.startComm();

        // 58 equals the number of commands scheduled with INIT_COMMAND above: 57 memory reads and
        // getTime.
        // Adding or dropping one of those reads changes that count. Interrupts do not end the
        // wait.
        while (gpser.getInitProgress() < 58) {
            try {
                app.setTaskValue(gpser.getInitProgress(), 57);
                Thread.sleep(20);
            } catch (InterruptedException ex) {
            }
        }

        // Every panel below is created only after the wait loop ends. The advanced configuration
        // panel is always created and placed at a fixed 300 by 310 at y 50, but it is added to the
        // view only for admin.
        ui.ac = new ToolAdvancedConfiguration(ui);
        ui.ac.setBounds(0, 50, 300, 310);
        ui.toolHist = new ToolHistTT2(isModem,admin);
        ui.toolDisplay = new ToolDisplay(mini);
        ui.toolConf = new ToolConfTT2(isModem,mini,ui);
        ui.toolExternal = new ToolExternal();
        ui.toolExp = new ToolExpandTT2(ui,isModem,mini);
        ui.toolMode = new ToolModeTT2(vu,isModem,mini);
        ui.toolTele.set2Slot();
        ui.toolStatus.showVBATMinus=false;
        ui.setUPS(vu);
        ui.setDriver(30);
        ui.tt2 = new ToolsStatusTT2(vu);
        // These fields are reset on every init, so none keeps a panel from an earlier call; clock
        // is filled again only under the device-time check.
        ui.ac2 = null;
        ui.toolInput = null;
        ui.clock = null;

        // A clock tool is created only when the unit reports vu.deviceTime. The same check guards
        // adding it below.
        if (vu.deviceTime != null) {
            ui.clock = new ToolClock(ui);
        }

        // The task pane is reset for this vu before any tool is added, so the addTool calls below
        // build the view from scratch in groups 0, 1 and 2.
        ui.getView().resetTaskPane(vu);
        ui.getView().addTool(0, DalmeRelApp.getApplication().toolInfo);
        ui.getView().addTool(0, DalmeRelApp.getApplication().toolStatus);
        ui.getView().addTool(0, DalmeRelApp.getApplication().toolHist);
        ui.getView().addTool(0, DalmeRelApp.getApplication().tt2);
        if (vu.deviceTime != null) {
            ui.getView().addTool(1, DalmeRelApp.getApplication().clock);
        }
        ui.getView().addTool(1, DalmeRelApp.getApplication().toolMode);
        ui.getView().addTool(1, DalmeRelApp.getApplication().toolConf);
        ui.getView().addTool(1, DalmeRelApp.getApplication().toolDisplay);
        ui.getView().addTool(1, DalmeRelApp.getApplication().toolTele);
        // External, expansion and advanced configuration join group 1, and the control tool takes
        // group 2, only for admin.
        if (admin) {
            ui.getView().addTool(1, DalmeRelApp.getApplication().toolExternal);
            ui.getView().addTool(1, DalmeRelApp.getApplication().toolExp);
            ui.getView().addTool(1, DalmeRelApp.getApplication().ac);
            ui.getView().addTool(2, DalmeRelApp.getApplication().toolControl);
        }
    }
}
