package com.galberio.nsio;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTextField;

/** Starts the UPS stand-in (stubs/ups) and socat for the tests, and answers the NET dialog. */
public class StandIn {

    /** Where every stand-in started here appends its output. */
    static final File LOG = new File("target/upsstub.log");

    /** How much the stand-ins have written so far. */
    public static long logMark() {
        return LOG.length();
    }

    /** What the stand-ins wrote since mark. */
    public static String logSince(long mark) throws java.io.IOException {
        byte[] all = Files.readAllBytes(LOG.toPath());
        return new String(all, (int) mark, all.length - (int) mark);
    }

    /** The loopback address the stand-in listens on, a new one each start so runs do not collide. */
    public static String host;

    /** The stand-in started last: one unit is attached at a time. */
    private static Process last;

    /**
     * Ends any earlier stand-in still running (a test cut short by its timeout leaves one), starts
     * the stand-in and waits until it accepts on port 34000.
     */
    public static Process start(String... options) throws Exception {
        stop(last);
        host = "127.0.0." + (2 + new java.util.Random().nextInt(250));
        String[] command = new String[options.length + 4];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = "stubs/ups/UpsStub.java";
        command[2] = "--host";
        command[3] = host;
        System.arraycopy(options, 0, command, 4, options.length);
        Process p = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(LOG)).start();
        last = p;
        for (int i = 0; i < 300; i++) {
            try (Socket s = new Socket(host, 34000)) {
                if (!p.isAlive()) throw new IllegalStateException("stand-in ended: port 34000 already in use?");
                return p;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        p.destroy();
        throw new IllegalStateException("stand-in not listening on 34000");
    }

    /** socat between a pseudo-terminal at link and the stand-in; null if socat is missing. */
    public static Process socat(String link) throws Exception {
        Path path = Paths.get(link);
        Files.deleteIfExists(path);
        Process p;
        try {
            p = new ProcessBuilder("socat", "pty,link=" + link + ",raw,echo=0", "tcp:" + host + ":34000").start();
        } catch (java.io.IOException e) {
            return null;
        }
        for (int i = 0; i < 100 && !Files.exists(path); i++) Thread.sleep(100);
        return p;
    }

    /** Types text into the next input dialog shown (NET's address question) and presses OK. */
    public static void answerDialog(String text) {
        Thread t = new Thread(() -> {
            for (int i = 0; i < 300; i++) {
                for (Window w : Window.getWindows()) {
                    JTextField field = find(w, JTextField.class, null);
                    JButton ok = find(w, JButton.class, "OK");
                    if (w.isShowing() && field != null && ok != null) {
                        EventQueue.invokeLater(() -> {
                            field.setText(text);
                            ok.doClick();
                        });
                        return;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /**
     * Waits at most this long for a message or error dialog (not a question) to show and closes
     * it: its message, or null when none showed.
     */
    public static String closeDialog(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (Window w : Window.getWindows()) {
                javax.swing.JOptionPane pane = find(w, javax.swing.JOptionPane.class, null);
                org.jdesktop.swingx.JXErrorPane error = find(w, org.jdesktop.swingx.JXErrorPane.class, null);
                if (w.isShowing() && (error != null || pane != null && pane.getOptionType() == javax.swing.JOptionPane.DEFAULT_OPTION)) {
                    EventQueue.invokeLater(w::dispose);
                    return error != null ? error.getErrorInfo().getBasicErrorMessage() : String.valueOf(pane.getMessage());
                }
            }
        }
        return null;
    }

    public static <T> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText()))) return type.cast(k);
            if (k instanceof Container) {
                T found = find((Container) k, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A CommStatus that ignores every notification. */
    public static CommStatus noStatus() {
        return (CommStatus) Proxy.newProxyInstance(CommStatus.class.getClassLoader(),
                new Class<?>[] {CommStatus.class}, (proxy, method, args) -> null);
    }

    public static void stop(Process p) throws InterruptedException {
        if (p != null) {
            p.destroy();
            p.waitFor();
        }
    }
}
