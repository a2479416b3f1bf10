/*
 * Connects an LC1 UPS to the application. It keeps the GPSER protocol, reads a fixed set of device
 * memory addresses, and blocks while those reads complete, reporting progress to the application's
 * task bar. It then builds the UI's tool panels. setParams must run first, because refreshInit and
 * init both use the gpser field that it assigns. refreshInit queues 28 asynchronous reads and
 * waits until gpser reports none pending. init schedules 67 start-up reads plus the standard
 * schedule, starts communication, waits until all 67 are counted, and then fills the UI's tool
 * fields and task pane.
 */
package dalmerel.LC1;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.nsio.Protocol;
import com.galberio.nsio.Serial;

import dalmerel.ConfUPS;
import dalmerel.ToolExpLite;
import dalmerel.DalmeRelApp;
import dalmerel.DalmeRelInterface;

/**
 * ConfUPS implementation for the LC1 model; one instance holds a single GPSER from setParams
 * through the later calls.
 */
public class ConfLC1 implements ConfUPS {

    /**
     * Application object captured when this instance is created; both wait loops send their task
     * message and progress value through it.
     */
    DalmeRelApp app = DalmeRelApp.getApplication();
    /**
     * Protocol used for every read; it is assigned only in setParams, so it is null until that
     * call and both other methods depend on it.
     */
    private GPSER gpser;

    /**
     * The port argument is not used. The cast requires the given protocol to be a GPSER; any other
     * Protocol throws ClassCastException here, before any read is attempted.
     */
    @Override
    public void setParams(String port, Protocol protocol) {
        gpser = (GPSER) protocol;

    }

    /**
     * Re-reads the nominal data and single words at addresses 6-11, 13 and 104-123, which is 28
     * requests in all and matches the 28 used for the progress bar below. It blocks the calling
     * thread until gpser.getAsyncProgress() falls to zero.
     */
    @Override
    public void refreshInit() {
        try {
            // This block only queues requests with asyncExecute; the polling loop below is what
            // keeps the method from returning early.
            gpser.asyncExecute(gpser.getNominal());            
            gpser.asyncExecute(gpser.getMemory(6, 1));
            gpser.asyncExecute(gpser.getMemory(7, 1));
            gpser.asyncExecute(gpser.getMemory(8, 1));
            gpser.asyncExecute(gpser.getMemory(9, 1));
            gpser.asyncExecute(gpser.getMemory(10, 1));
            gpser.asyncExecute(gpser.getMemory(11, 1));
            gpser.asyncExecute(gpser.getMemory(13, 1));            
            gpser.asyncExecute(gpser.getMemory(104, 1));
            gpser.asyncExecute(gpser.getMemory(105, 1));
            gpser.asyncExecute(gpser.getMemory(106, 1));
            gpser.asyncExecute(gpser.getMemory(107, 1));
            gpser.asyncExecute(gpser.getMemory(108, 1));
            gpser.asyncExecute(gpser.getMemory(109, 1));
            gpser.asyncExecute(gpser.getMemory(110, 1));
            gpser.asyncExecute(gpser.getMemory(111, 1));
            gpser.asyncExecute(gpser.getMemory(112, 1));
            gpser.asyncExecute(gpser.getMemory(113, 1));
            gpser.asyncExecute(gpser.getMemory(114, 1));
            gpser.asyncExecute(gpser.getMemory(115, 1));
            gpser.asyncExecute(gpser.getMemory(116, 1));
            gpser.asyncExecute(gpser.getMemory(117, 1));
            gpser.asyncExecute(gpser.getMemory(118, 1));
            gpser.asyncExecute(gpser.getMemory(119, 1));
            gpser.asyncExecute(gpser.getMemory(120, 1));
            gpser.asyncExecute(gpser.getMemory(121, 1));
            gpser.asyncExecute(gpser.getMemory(122, 1));
            gpser.asyncExecute(gpser.getMemory(123, 1));

        } catch (Exception ex) {
            // A failure while queueing is only printed; the method still falls through to the wait
            // loop, which then waits on whatever gpser counts as pending.
            ex.printStackTrace();
        }
        // Attendi sincronizzazione
        while (gpser.getAsyncProgress() > 0) {
            try {
                app.setTaskMessage("Refreshing data...");
                // The bar shows the 28 requests minus getAsyncProgress(), so a value of 28 shows 0
                // of 28. An interrupt is swallowed and polling goes on every 20 ms until the value
                // drops to zero.
                app.setTaskValue(28 - gpser.getAsyncProgress(), 28);
                Thread.sleep(20);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Every read is scheduled before startComm is called, and the tool panels are created only
     * after gpser counts all 67 init reads as done.
     */
    @Override
    public void init(VirtualVUps ups, DalmeRelInterface ui, boolean isAdmin, boolean isModem, boolean mini) {
        // Reads addresses 6-11, 13 and 64-123 with INIT_COMMAND, then the status request with
        // SCHEDULED_COMMAND.
        try {
            // Addresses 6 and 8 are also the two words that ToolConfLC1.send writes back.
            gpser.scheduleCommand(gpser.getMemory(6, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(7, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(8, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(9, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(10, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(11, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(13, 1), Serial.INIT_COMMAND);

            // Addresses 64-103 are requested only here at connect time; refreshInit never asks for
            // them again.
            gpser.scheduleCommand(gpser.getMemory(64, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(65, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(66, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(67, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(68, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(69, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(70, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(71, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(72, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(73, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(74, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(75, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(76, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(77, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(78, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(79, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(80, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(81, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(82, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(83, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(84, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(85, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(86, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(87, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(88, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(89, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(90, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(91, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(92, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(93, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(94, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(95, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(96, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(97, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(98, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(99, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(100, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(101, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(102, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(103, 1), Serial.INIT_COMMAND);

            // Addresses 104-123 are read both here and on every refreshInit.
            gpser.scheduleCommand(gpser.getMemory(104, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(105, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(106, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(107, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(108, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(109, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(110, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(111, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(112, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(113, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(114, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(115, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(116, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(117, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(118, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(119, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(120, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(121, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(122, 1), Serial.INIT_COMMAND);
            gpser.scheduleCommand(gpser.getMemory(123, 1), Serial.INIT_COMMAND);


            // The status requests (RS and DS) are scheduled last and are the only ones passed
            // SCHEDULED_COMMAND instead of INIT_COMMAND.
            DalmeRelApp.driver.doStandardSchedule();
        } catch (Exception ex) {
            // Fewer than 67 reads would be queued and the wait below would never end, so the
            // connect ends here instead.
            throw new IllegalStateException(ex);
        }

        // Attendi sincronizzazione
        app.setTaskMessage("Downloading data from LC1 firmware version " + ups.UPSSWVERSION);
        // Communication is started only after the whole schedule above has been built.
        DalmeRelApp.driver.startComm();
        // 67 reads are scheduled with INIT_COMMAND above; the tools are built once all have been
        // answered.
        while (gpser.getInitProgress() < 67) {
            try {
                // Example: with 40 of 67 reads counted the bar shows 40 of 67. The loop exits at
                // 67, and an interrupt does not end it early.
                app.setTaskValue(gpser.getInitProgress(), 67);
                Thread.sleep(20);
            } catch (InterruptedException ex) {
            }
        }
        // The constructor reads the protocol from ui's driver, so the driver must already hold
        // the GPSER.
        ui.toolConf = new ToolConfLC1(isModem, isAdmin, ui);
        // Unlike the panels around it, the external panel takes no modem or admin flag.
        ui.toolExternal = new ToolExternalLC1();
        // The UPS object is given to the UI before the task pane is reset with that same ups
        // below.
        ui.setUPS(ups);
        ui.setDriver(24);
        // This model gets no history, tele, operating mode, display, advanced, input or clock
        // tool; they are set to null.
        ui.toolHist = null;
        ui.toolMode = null;
        ui.toolDisplay = null;
        ui.ac = null;
        ui.ac2 = null;
        ui.toolInput = null;
        ui.clock = null;
        ui.tt2 = null;

        // Only these two panels receive the mini flag; both also take isModem.
        ui.toolOut = new ToolOutLC1(isModem, mini);
        ui.toolExp = new ToolExpLite(isModem, mini, ui);
        ui.toolTele = null;
        // The pane is reset for this ups before tools are added. Every user gets info, status,
        // output and configuration; only admins also get external, expansion and control.
        ui.getView().resetTaskPane(ups);
        // The tools added here are read from the application object through app.getApplication(),
        // not from the ui fields assigned above.
        ui.getView().addTool(0, app.getApplication().toolInfo);
        ui.getView().addTool(0, app.getApplication().toolStatus);
        ui.getView().addTool(1, app.getApplication().toolOut);
        ui.getView().addTool(1, app.getApplication().toolConf);
        if (isAdmin) {
            ui.getView().addTool(1, app.getApplication().toolExternal);
            ui.getView().addTool(1, app.getApplication().toolExp);
            ui.getView().addTool(2, app.getApplication().toolControl);
        }
    }

}
