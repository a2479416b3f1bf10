package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.Protocol;

/**
 * The setup of one UPS family: reads the unit and installs the family's tools.
 */
public interface ConfUPS {

    void setParams(String port, Protocol protocol);

    /** Reads the unit's data again. */
    void refreshInit();

    /** Schedules the reads, starts the communication, then builds the tools into main. */
    void init(VirtualVUps vu, DalmeRelInterface main, boolean isAdmin, boolean isModem, boolean mini);
}
