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
        ui.toolConf = new ToolConfOC1(isModem, mini, ui);
        ui.toolOut = new ToolOutLite(isModem, mini);
        ui.toolExp = new ToolExpLite(isModem, mini, ui);
        ui.toolExternal = new ToolExternal();
        // no history, teleservice or operating mode tool; the output tool sends word 7
        ui.toolHist = null;
        ui.toolTele = null;
        ui.toolMode = null;
        ui.setUPS(vu);
        ui.setDriver(9);
        ui.getView().resetTaskPane(vu);
        ui.getView().addTool(0, ui.toolInfo);
        ui.getView().addTool(0, ui.toolStatus);
        ui.getView().addTool(1, ui.toolOut);
        ui.getView().addTool(1, ui.toolConf);
        if (isAdmin) {
            ui.getView().addTool(1, ui.toolExternal);
            ui.getView().addTool(1, ui.toolExp);
            ui.getView().addTool(2, ui.toolControl);
        }
    }
}
