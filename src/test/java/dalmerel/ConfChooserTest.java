/*
 * Checks that ConfChooser picks the UPS family from a space-padded firmware string and that
 * DalmeRelApp.forceVersion overrides it. It also checks which fault and lock numbers
 * handleFaultLock lists from a 70-byte DS buffer.
 */
package dalmerel;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galberio.data.VirtualVUps;

import org.junit.Test;

public class ConfChooserTest {

    @Test
    public void theFirmwarePrefixPicksTheFamilyAndForceOverridesIt() {
        // An SWM027 or SWM030 prefix maps to LC1 or TT2; the shorter "SWM02" matches neither and
        // falls back to generic.
        assertEquals("LC1", ConfChooser.family("SWM027-01   "));
        assertEquals("TT2", ConfChooser.family("SWM030      "));
        assertEquals("generic", ConfChooser.family("SWM02       "));
        assertTrue(ConfChooser.hasStoricoTT2("SWM030      "));
        assertTrue(ConfChooser.hasOutputTT2("SWM030      "));
        assertFalse(ConfChooser.hasStoricoTT2("SWM027      "));
        assertFalse(ConfChooser.hasOutputTT2("SWM027      "));
        // forceVersion is static, so the finally clears it even when an assertion fails; otherwise
        // later tests would keep seeing TT2.
        DalmeRelApp.forceVersion = "SWM030";
        try {
            assertEquals("TT2", ConfChooser.family("SWM027      "));
            assertTrue(ConfChooser.hasStoricoTT2("SWM027      "));
        } finally {
            DalmeRelApp.forceVersion = null;
        }
    }

    @Test
    public void faultAndLockBitsAreListedFromTheLowNibbles() {
        VirtualVUps vu = new VirtualVUps();
        // The expected list numbers the low nibbles of bytes 12–15 as faults 1–16 and of bytes
        // 16–19 as locks 1–16. 0x08 in the first byte is number 1 and 0x01 in the fourth is 16,
        // while 0xF0 adds nothing.
        byte[] ds = new byte[70];
        ds[12] = 0x08;          // fault 1
        ds[13] = (byte) 0xF0;   // high nibble: not a bit
        ds[15] = 0x01;          // fault 16
        ds[16] = 0x08;          // lock 1
        ds[19] = 0x01;          // lock 16
        ConfChooser.handleFaultLock(vu, ds);
        assertEquals(asList("FAULT 1", "FAULT 16", "LOCK 1", "LOCK 16"), vu.FAULTLOCK);
    }
}
