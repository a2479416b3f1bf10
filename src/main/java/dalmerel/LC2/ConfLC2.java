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
        ui.c = new ToolConfLC2(isModem, mini, ui);
        ui.m = new ToolOutModeLC2(vu, isModem, mini);
        ui.d = new ToolDisplayLC2(mini);
        ui.h = new ToolHistLC2(isModem, isAdmin);
        // no teleservice and no external contacts
        ui.t = null;
        ui.x = null;
        ui.setUPS(vu);
        ui.setDriver(16);
        ui.getView().resetTaskPane(vu);
        ui.getView().addTool(0, ui.i);
        ui.getView().addTool(0, ui.s);
        ui.getView().addTool(0, ui.h);
        ui.getView().addTool(1, ui.m);
        ui.getView().addTool(1, ui.c);
        ui.getView().addTool(1, ui.d);
        if (isAdmin) {
            ui.getView().addTool(1, ui.e);
            ui.getView().addTool(2, ui.n);
        }
    }
}
