/*
 * A tool contract with the same load, save, stampa and refresh members as the other tools; send
 * takes only the GPSER.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.io.PrintWriter;

/**
 * The battery tool.
 */
public interface InterfaceExpandBattery extends ToolInterface {

    void load(Data data);

    void save(Data data);

    void stampa(PrintWriter out);

    void send(GPSER gpser) throws Exception;

    void refresh(VirtualVUps vu);
}
