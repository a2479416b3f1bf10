package dalmerel.LC2;

import com.galberio.data.VirtualVUps;

import dalmerel.ConfReads;
import dalmerel.DalmeRelInterface;
import dalmerel.ToolConfLC2;
import dalmerel.ToolHistLC2;

/**
 * Setup of LC2 units: the LC2 configuration, operating mode, display and history tools. Word 9 is
 * read before 30, since both carry MEMDIN and the configuration tool writes 30 back.
 */
public class ConfLC2 extends ConfReads {

    public ConfLC2() {
        super("LC2", new int[][]{{9, 1}, {28, 2}, {30, 1}, {41, 1}, {47, 1}, {48, 1}, {49, 1}, {51, 1}, {39, 1},
            {64, 2}, {66, 2}, {68, 2}, {72, 2}, {74, 2}, {76, 2}});
    }

    @Override
    protected void install(VirtualVUps vu, DalmeRelInterface ui, boolean isAdmin, boolean isModem, boolean mini) {
        ui.toolConf = new ToolConfLC2(isModem, mini, ui);
        ui.toolMode = new ToolOutModeLC2(vu, isModem, mini);
        ui.toolDisplay = new ToolDisplayLC2(mini);
        ui.toolHist = new ToolHistLC2(isModem, isAdmin);
        // no teleservice and no external contacts
        ui.toolTele = null;
        ui.toolExternal = null;
        ui.setUPS(vu);
        ui.setDriver(16);
        ui.getView().resetTaskPane(vu);
        ui.getView().addTool(0, ui.toolInfo);
        ui.getView().addTool(0, ui.toolStatus);
        ui.getView().addTool(0, ui.toolHist);
        ui.getView().addTool(1, ui.toolMode);
        ui.getView().addTool(1, ui.toolConf);
        ui.getView().addTool(1, ui.toolDisplay);
        if (isAdmin) {
            ui.getView().addTool(1, ui.toolExp);
            ui.getView().addTool(2, ui.toolControl);
        }
    }
}
