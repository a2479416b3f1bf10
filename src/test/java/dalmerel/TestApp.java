package dalmerel;

import com.galberio.nsio.StandIn;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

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
        onEdt(() -> app.getContext().getActionMap(DalmeRelView.class, app.getView()).get(action)
                .actionPerformed(new ActionEvent(app.getView().getFrame(), ActionEvent.ACTION_PERFORMED, action)));
        for (int i = 0; i < 1200 && app.currentTask != null && !app.currentTask.isDone(); i++) {
            Thread.sleep(100);
        }
        onEdt(() -> { });
    }

    /**
     * Starts the stand-in with these options and connects the program to it over NET: the user
     * picks NET, presses Connect and types the stand-in's address.
     */
    public static Process connect(String... options) throws Exception {
        DalmeRelApp app = app();
        Process standIn = StandIn.start(options);
        EventQueue.invokeAndWait(() -> app.getView().portCombo.setSelectedItem("NET"));
        StandIn.answerDialog(StandIn.host);
        run("connect");
        return standIn;
    }

    /** Stop, as the user presses it, then the stand-in ends. */
    public static void disconnect(Process standIn) throws Exception {
        try {
            onEdt(() -> DalmeRelApp.getApplication().stopRead());
        } finally {
            StandIn.stop(standIn);
        }
    }

    /**
     * Installs a repaint manager that counts the repaints asked for off the event thread from
     * within this method (class.method); RepaintManager.setCurrentManager(null) removes it.
     */
    static int[] countRepaintsOffEdt(String method) {
        int[] offEdt = {0};
        javax.swing.RepaintManager.setCurrentManager(new javax.swing.RepaintManager() {
            @Override
            public void addDirtyRegion(javax.swing.JComponent c, int x, int y, int w, int h) {
                if (!EventQueue.isDispatchThread() && java.util.Arrays.stream(new Throwable().getStackTrace())
                        .anyMatch(f -> (f.getClassName() + "." + f.getMethodName()).equals(method))) {
                    offEdt[0]++;
                }
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        return offEdt;
    }

    /**
     * Runs a click on the event thread and waits for it to return, at most 2 minutes: a dialog it
     * opened that nobody answered is named in the failure and closed, so the next test can run.
     */
    static void onEdt(Runnable click) throws Exception {
        FutureTask<Void> done = new FutureTask<Void>(click, null);
        EventQueue.invokeLater(done);
        try {
            done.get(120, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            throw (Exception) e.getCause();
        } catch (TimeoutException e) {
            StringBuilder open = new StringBuilder();
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing()) {
                    open.append(" \"").append(((Dialog) w).getTitle()).append('"');
                    EventQueue.invokeLater(w::dispose);
                }
            }
            for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                if (t.getKey().getName().startsWith("AWT-EventQueue")) {
                    open.append("; event thread at ").append(java.util.Arrays.toString(t.getValue()));
                }
                System.err.println(t.getKey() + " " + java.util.Arrays.toString(t.getValue()));
            }
            throw new AssertionError("the click did not return within 2 minutes; dialogs open:" + open);
        }
    }
}
