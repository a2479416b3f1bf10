package dalmerel;

import com.galberio.data.VirtualVUps;

/**
 * Setup of OC1 units, on the old register map as LC1: the OC1 configuration tool, the light output
 * and battery tools and the external contacts on word 13.
 */
public class ConfOC1 extends ConfReads {

    public ConfOC1() {
        super("OC1", new int[][]{{6, 1}, {7, 1}, {8, 1}, {9, 1}, {10, 1}, {11, 1}, {13, 1}});
    }

    @Override
    protected void install(VirtualVUps vu, DalmeRelInterface ui, boolean isAdmin, boolean isModem, boolean mini) {
        ui.c = new ToolConfOC1(isModem, mini, ui);
        ui.o = new ToolOutLite(isModem, mini);
        ui.e = new ToolExpLite(isModem, mini, ui);
        ui.x = new ToolExternal();
        // no history, teleservice or operating mode tool; the output tool sends word 7
        ui.h = null;
        ui.t = null;
        ui.m = null;
        ui.setUPS(vu);
        ui.setDriver(9);
        ui.getView().resetTaskPane(vu);
        ui.getView().addTool(0, ui.i);
        ui.getView().addTool(0, ui.s);
        ui.getView().addTool(1, ui.o);
        ui.getView().addTool(1, ui.c);
        if (isAdmin) {
            ui.getView().addTool(1, ui.x);
            ui.getView().addTool(1, ui.e);
            ui.getView().addTool(2, ui.n);
        }
    }
}
