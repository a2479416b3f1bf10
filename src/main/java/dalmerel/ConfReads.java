package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.nsio.Protocol;

/**
 * Setup of a family whose data is one list of memory reads: schedules them and the status
 * requests, waits for the reads while driving the progress bar, then lets the family install its
 * tools. Reload reads the nominal values and the same list again.
 */
public abstract class ConfReads implements ConfUPS {

    protected DalmeRelApp app = DalmeRelApp.getApplication();
    protected GPSER gpser;
    private final String family;
    private final int[][] reads;

    /** reads holds {address, words} pairs, read in that order. */
    protected ConfReads(String family, int[][] reads) {
        this.family = family;
        this.reads = reads;
    }

    @Override
    public void setParams(String port, Protocol protocol) {
        gpser = (GPSER) protocol;
    }

    @Override
    public void refreshInit() {
        try {
            gpser.asyncExecute(gpser.getNominal());
            for (int[] read : reads) {
                gpser.asyncExecute(gpser.getMemory(read[0], read[1]));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        while (gpser.getAsyncProgress() > 0) {
            try {
                app.setTaskMessage("Refreshing data...");
                app.setTaskValue(reads.length + 1 - gpser.getAsyncProgress(), reads.length + 1);
                Thread.sleep(20);
            } catch (InterruptedException ex) {
            }
        }
    }

    @Override
    public void init(VirtualVUps vu, DalmeRelInterface ui, boolean isAdmin, boolean isModem, boolean mini) {
        try {
            for (int[] read : reads) {
                gpser.scheduleCommand(gpser.getMemory(read[0], read[1]), 0);
            }
            DalmeRelApp.driver.doStandardSchedule();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        app.setTaskMessage("Downloading data from " + family + " firmware version " + vu.UPSSWVERSION);
        DalmeRelApp.driver.startComm();
        while (gpser.getInitProgress() < reads.length) {
            try {
                app.setTaskValue(gpser.getInitProgress(), reads.length);
                Thread.sleep(20);
            } catch (InterruptedException ex) {
            }
        }
        // tools of other families
        ui.ac = null;
        ui.ac2 = null;
        ui.toolDisplay = null;
        ui.toolInput = null;
        ui.clock = null;
        ui.tt2 = null;
        install(vu, ui, isAdmin, isModem, mini);
    }

    /** Builds the family's tools into ui, sets the unit and the send size, and adds the tools to the panes. */
    protected abstract void install(VirtualVUps vu, DalmeRelInterface ui, boolean isAdmin, boolean isModem, boolean mini);
}
