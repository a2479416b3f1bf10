package dalmerel;

import java.io.Serializable;

/**
 * The settings of every tool, as saved to and loaded from a .ups file.
 */
public class Data implements Serializable {

    private static final long serialVersionUID = 1L;

    // configuration
    public boolean autorestart, autopoweroff, autobatterytest, logic, buzzernormal, enableautleft;
    public int tempobl, tempoaut, powerShare, ritPowerShare, alicantro, sensibility, maxbyp, minbyp, tollAgg;
    public int sogliaCarico, waitAutorestart, autoBattest, mineco, maxeco;
    // external contacts
    public byte RINCONF, RINCONF2, ROUTCONF;
    // output, mode, battery and display
    public int outvolt, outfreq, modenum, ritstdbyoff, vbatautoon, brightness;
    // teleservice
    public String tel1, tel2, tel3, tel4, tel5, tel6, tel7;
    public boolean c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14, c15, c16, c17, c18, c19, c20, c21;
    public int cc1, cc2, cc3, cc4, cc5, cc6, cc7;
}
