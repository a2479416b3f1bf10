package dalmerel;

import com.galberio.data.VirtualVUps;

import dalmerel.LC1.ConfLC1;
import dalmerel.LC2.ConfLC2;
import dalmerel.TT2.ConfTT2;

/**
 * Picks the UPS family from the firmware code of the unit, or from the code given with -force.
 */
public class ConfChooser {

    /** Firmware code prefixes and their families; any other firmware is the generic family. */
    static final String[][] FAMILIES = {
        {"SWM027", "LC1"},
        {"SWM035", "OD1"},
        {"SWM020", "OC1"},
        {"SWM030", "TT2"},
        {"SWM031", "LC2"},
        {"SWM033", "MO3"},
        {"SWM034", "MO4"},
    };

    /** The family of the firmware, or "generic". */
    public static String family(String swVersion) {
        String version = DalmeRelApp.forceVersion != null ? DalmeRelApp.forceVersion : swVersion;
        for (String[] family : FAMILIES) {
            if (version.startsWith(family[0])) {
                return family[1];
            }
        }
        return "generic";
    }

    public static ConfUPS chooseConf(VirtualVUps vu, boolean isAdmin, boolean isModem) {
        String family = family(vu.UPSSWVERSION);
        if (family.equals("LC1")) {
            return new ConfLC1();
        }
        if (family.equals("TT2")) {
            return new ConfTT2();
        }
        if (family.equals("LC2")) {
            return new ConfLC2();
        }
        if (family.equals("OC1")) {
            return new ConfOC1();
        }
        return new ConfNewMap(family);
    }

    /** True when the unit keeps the event log in 4-word records from 256. */
    public static boolean hasStoricoTT2(String swVersion) {
        return family(swVersion).equals("TT2");
    }

    /** True when the output voltage may also be 200 or 208 V. */
    public static boolean hasOutputTT2(String swVersion) {
        return family(swVersion).equals("TT2");
    }

    /**
     * Lists the fault bits (bytes 12 to 15 of the DS reply) and the lock bits (bytes 16 to 19),
     * four in the low nibble of each byte, one text each in vu.FAULTLOCK.
     */
    public static void handleFaultLock(VirtualVUps vu, byte[] resp) {
        for (int i = 0; i < 32; i++) {
            if ((resp[12 + i / 4] & (8 >> (i % 4))) != 0) {
                vu.FAULTLOCK.addElement((i < 16 ? "FAULT " : "LOCK ") + (i % 16 + 1));
            }
        }
    }
}
