/*
 * Each test poses a dialog question on a thread of its own, finds the dialog once it shows, plays
 * a user's clicks on the event thread and then checks the answer the question returned.
 */
package com.galberio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galberio.nsio.StandIn;
import com.galberio.swing.PasswordDialog;
import com.galberio.swingx.NoStupidDialog;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;

import org.junit.Test;

import dalmerel.TestApp;

/** The two-option dialog and the password dialog, asked on a thread of their own and answered as a user does. */
public class DialogsTest {

    private static final String FIRST = "I know what I am doing: go on";

    /**
     * Polls up to 100 times, 100 ms apart, for about 10 seconds in all, looking for any showing
     * JDialog; the first one found gets the clicks, so no other dialog may be left open. The
     * question runs on its own thread so this one stays free to poll, and its answer is then
     * awaited for at most 10 seconds.
     */
    private static <T> T answer(Callable<T> question, Consumer<Window> user) throws Exception {
        FutureTask<T> task = new FutureTask<T>(question);
        new Thread(task).start();
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    // invokeAndWait makes the clicks run on the event thread and finish before the
                    // answer is awaited.
                    EventQueue.invokeAndWait(() -> user.accept(w));
                    return task.get(10, TimeUnit.SECONDS);
                }
            }
        }
        throw new AssertionError("no dialog opened");
    }

    private static void click(Window w, String text) {
        StandIn.find(w, AbstractButton.class, text).doClick();
    }

    @Test(timeout = 60000)
    public void twoOptionDialogIsTrueOnlyForTheFirstOptionWithOk() throws Exception {
        Frame frame = TestApp.app().getMainFrame();
        // Only choosing FIRST and then OK gives true; Cancel after it, or OK without it, gives
        // false.
        assertTrue(answer(() -> NoStupidDialog.noStupidUser(frame), w -> { click(w, FIRST); click(w, "OK"); }));
        assertFalse(answer(() -> NoStupidDialog.noStupidUser(frame), w -> { click(w, FIRST); click(w, "Cancel"); }));
        assertFalse(answer(() -> NoStupidDialog.noStupidUser(frame), w -> click(w, "OK")));
    }

    @Test(timeout = 30000)
    public void passwordDialogAnswersWhatWasTypedAndNullOnCancel() throws Exception {
        assertEquals("secret7", answer(() -> PasswordDialog.inputPassword(null), w -> {
            StandIn.find(w, JPasswordField.class, null).setText("secret7");
            click(w, "OK");
        }));
        // Cancel answers null even when text was typed.
        assertNull(answer(() -> PasswordDialog.inputPassword(null), w -> {
            StandIn.find(w, JPasswordField.class, null).setText("secret7");
            click(w, "Cancel");
        }));
    }
}
