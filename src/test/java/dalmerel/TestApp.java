package dalmerel;

import java.awt.EventQueue;
import java.awt.Frame;

/**
 * Starts the program once per test run, as a user does, and hands it to the tests.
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
}
