/*
 * Abstract base of the application that holds the state the tasks, view and panels share, namely
 * the virtual UPS, the driver, the chosen configuration and one field per tool panel, and declares
 * the operations the concrete application implements.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.Driver;

import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.Task;

import dalmerel.TT2.ToolAdvancedConfiguration;
import dalmerel.TT2.ToolsStatusTT2;

public abstract class DalmeRelInterface extends SingleFrameApplication {

    public VirtualVUps vu;
    /**
     * Static, so one driver is shared across all instances of the class; it stays null until a
     * connect builds one.
     */
    public static Driver driver;
    public ConfUPS cu;

    public int view;

    public InterfaceConfiguration toolConf;
    public ToolDisplay toolDisplay;
    public InterfaceExpandBattery toolExp;
    public ToolHist toolHist;
    public ToolInfo toolInfo;
    public ToolInput toolInput;
    /**
     * Typed by its interface; send picks its send2 call by checking the concrete mode class.
     */
    public InterfaceMode toolMode;
    public ToolOut toolOut;
    public ToolTele toolTele;
    public ToolStatus toolStatus;
    public ToolControl toolControl;
    public InterfaceExternal toolExternal;
    public ToolAdvancedConfiguration ac;
    /**
     * A second advanced-configuration panel from the OD1 package, distinct from the TT2 type of
     * ac.
     */
    public dalmerel.OD1.ToolAdvancedConfiguration ac2;
    public ToolsStatusTT2 tt2;
    public ToolClock clock;

    public abstract VirtualVUps getVirtualUPS();

    public abstract Task connect();

    public abstract void stopRead();

    public abstract void read(Driver driver, VirtualVUps virtualUps);

    public abstract void load();

    public abstract void save();

    public abstract void stampa();

    public abstract void send(Driver driver, boolean exit, int num);

    public abstract void exitForm();

    public abstract void setView(int view);

    public abstract void refreshPane(VirtualVUps virtualUps);

    public abstract void setUPS(VirtualVUps virtualUps);

    public abstract DalmeRelView getView();

    public abstract void setDriver(int driverSize);

}
