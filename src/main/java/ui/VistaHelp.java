/*
 * Opens a window whose read-only JEditorPane shows a help page loaded from the classpath.
 * Following a link loads its target into the same pane, and any page that fails to load is
 * replaced by a fixed not-found message.
 */
package ui;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A window showing an HTML help page from the classpath.
 */
public class VistaHelp extends JFrame {

    private final JEditorPane page = new JEditorPane();

    public VistaHelp(String path) {
        super("Help");
        page.setEditable(false);
        page.addHyperlinkListener(new HyperlinkListener() {

            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    show(e.getURL());
                }
            }
        });
        show(VistaHelp.class.getClassLoader().getResource(path));
        add(new JScrollPane(page));
        setSize(640, 480);
        setLocationRelativeTo(null);
    }

    private void show(URL url) {
        try {
            page.setPage(url);
        } catch (IOException ex) {
            // The content type is set first so the message text is read as HTML, whatever the
            // failed page had set.
            page.setContentType("text/html");
            page.setText("<html><body><h2>Help page not found</h2></body></html>");
        }
    }

    public void showHelp() {
        setVisible(true);
    }
}
