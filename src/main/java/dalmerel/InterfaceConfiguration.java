package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.io.PrintWriter;

/**
 * The configuration tool.
 */
public interface InterfaceConfiguration extends ToolInterface {

    void load(Data data);

    void save(Data data);

    void stampa(PrintWriter out);

    /** cf is the frequency code of the output tool, cm the mode code of the mode tool. */
    void send(GPSER gpser, int cf, int cm) throws Exception;

    void refresh(VirtualVUps vu);
}
