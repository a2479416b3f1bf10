package dalmerel;

import com.galberio.nsio.StandIn;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;

/**
 * Starts the program once per test run, as a user does, and connects it to the UPS stand-in.
 */
public class TestApp {

    private static boolean launched;

    /** The running program, launched on first use. */
    public static synchronized DalmeRelApp app() throws Exception {
        if (!launched) {
            DalmeRelApp.main(new String[0]);
            launched = true;
        }
        // the application instance is asked for only once its window shows
        for (int i = 0; i < 200; i++) {
            for (Frame frame : Frame.getFrames()) {
                if (frame.isShowing() && frame.getTitle().endsWith(DalmeRelApp.version)) {
                    EventQueue.invokeAndWait(() -> { });
                    return DalmeRelApp.getApplication();
                }
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("the main window did not open");
    }

    /** Runs one of the main window's actions, as its button does, and waits for its task to end. */
    public static void run(String action) throws Exception {
        DalmeRelApp app = app();
        EventQueue.invokeAndWait(() -> app.getContext().getActionMap(DalmeRelView.class, app.getView()).get(action)
                .actionPerformed(new ActionEvent(app.getView().getFrame(), ActionEvent.ACTION_PERFORMED, action)));
        for (int i = 0; i < 1200 && app.currentTask != null && !app.currentTask.isDone(); i++) {
            Thread.sleep(100);
        }
        EventQueue.invokeAndWait(() -> { });
    }

    /**
     * Starts the stand-in with these options and connects the program to it over NET: the user
     * picks NET, presses Connect and types the stand-in's address.
     */
    public static Process connect(String... options) throws Exception {
        DalmeRelApp app = app();
        Process standIn = StandIn.start(options);
        EventQueue.invokeAndWait(() -> app.getView().jComboBox2.setSelectedItem("NET"));
        StandIn.answerDialog(StandIn.host);
        run("connect");
        return standIn;
    }

    /** Stop, as the user presses it, then the stand-in ends. */
    public static void disconnect(Process standIn) throws Exception {
        EventQueue.invokeAndWait(() -> DalmeRelApp.getApplication().stopRead());
        StandIn.stop(standIn);
    }
}
