package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.io.PrintWriter;

/**
 * The operating mode tool.
 */
public interface InterfaceMode extends ToolInterface {

    void load(Data data);

    void save(Data data);

    void stampa(PrintWriter out);

    /** Queues the mode writes and returns the mode code that the configuration tool sends. */
    int send(GPSER gpser) throws Exception;

    void refresh(VirtualVUps vu);

    void adjustForOD1();
}
