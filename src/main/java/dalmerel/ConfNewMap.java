package dalmerel;

import com.galberio.data.VirtualVUps;

import java.util.Arrays;
import java.util.stream.Stream;

/**
 * Setup of the families on the new register map: OD1 and MO3 (the OD1 configuration and
 * external tools, the advanced tool and the operating mode tool), MO4 and the generic family (the
 * configuration, mode, external and input tools). MO4, OD1 and MO3 also keep the eco, tolerance,
 * load and battery test settings at 45-49.
 */
public class ConfNewMap extends ConfReads {

    private static final int[][] CORE = {{28, 2}, {30, 1}, {41, 1}, {42, 1}, {43, 1}, {44, 1}};
    private static final int[][] ECO = {{45, 1}, {46, 1}, {47, 1}, {48, 1}, {49, 1}};
    private static final int[][] OTHERS = {{39, 1}, {50, 1}, {51, 1},
        {64, 2}, {66, 2}, {68, 2}, {72, 2}, {74, 2}, {76, 2},
        {80, 2}, {82, 2}, {84, 2}, {86, 2}, {88, 1}, {89, 2}, {91, 2}, {93, 2}, {95, 2}, {97, 1},
        {98, 2}, {100, 2}, {102, 2}, {104, 2}, {106, 1}, {107, 2}, {109, 2}, {111, 2}, {113, 1},
        {114, 2}, {116, 1}, {117, 1}, {118, 2}, {120, 1}, {121, 1}};

    private final String family;

    /** family is "OD1", "MO3", "MO4" or "generic". */
    public ConfNewMap(String family) {
        super(family, Stream.of(CORE, family.equals("generic") ? new int[0][] : ECO, OTHERS)
                .flatMap(Arrays::stream).toArray(int[][]::new));
        this.family = family;
    }

    @Override
    protected void install(VirtualVUps vu, DalmeRelInterface ui, boolean isAdmin, boolean isModem, boolean mini) {
        boolean od1 = family.equals("OD1") || family.equals("MO3");
        if (od1) {
            ui.toolConf = new ToolConfOD1(isModem, mini, ui);
            ui.toolExternal = new ToolExternalOD1(family.equals("MO3"));
            ui.ac2 = new dalmerel.OD1.ToolAdvancedConfiguration(ui);
            // the operating mode tool made at connect locks the frequency on OD1 firmware
            ui.toolMode.adjustForOD1();
            ui.setDriver(33);
        } else {
            ui.toolConf = family.equals("MO4") ? new ToolConfMO4(isModem, mini, ui) : new ToolConf(isModem, mini, ui);
            ui.toolExternal = new ToolExternal();
            ui.toolMode = new ToolMode(isModem, mini);
            ui.toolInput = new ToolInput(vu);
            ui.setDriver(family.equals("MO4") ? 34 : 29);
        }
        ui.setUPS(vu);
        ui.getView().resetTaskPane(vu);
        ui.getView().addTool(0, ui.toolInfo);
        ui.getView().addTool(0, ui.toolStatus);
        ui.getView().addTool(0, ui.toolHist);
        // OD1 and MO3 set the output on the operating mode tool
        if (!od1) {
            ui.getView().addTool(1, ui.toolOut);
        }
        ui.getView().addTool(1, ui.toolMode);
        ui.getView().addTool(1, ui.toolConf);
        ui.getView().addTool(1, ui.toolTele);
        if (isAdmin) {
            ui.getView().addTool(1, ui.toolExternal);
            ui.getView().addTool(1, ui.toolExp);
            if (od1) {
                ui.getView().addTool(1, ui.ac2);
            } else {
                ui.getView().addTool(1, ui.toolInput);
            }
            ui.getView().addTool(2, ui.toolControl);
        }
    }
}
