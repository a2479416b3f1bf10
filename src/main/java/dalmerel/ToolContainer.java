/*
 * Builds the frame shown around one tool. The header holds the tool's big icon, its name and
 * description in yellow, and a help button. The tool itself sits in a scroll pane in the center,
 * and its buttons form a bottom row. Header and center each get their own instance of the same
 * background, a black matte with GradientPainter's overlays.
 */
package dalmerel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.JXButton;
import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;

import ui.VistaHelp;

/**
 * Pannello che mostra uno strumento con intestazione, pulsante di help
 * (tramite VistaHelp) e i pulsanti dello strumento in basso.
 */
public class ToolContainer extends JXPanel {

    public ToolContainer(final ToolInterface tool) {
        setLayout(new BorderLayout());

        JXPanel top = new JXPanel();
        
        top.setBackgroundPainter(createBackgroundPainter());

        JXLabel title = new JXLabel();
        title.setText("<html><font size=1><br>" +
                "<font size=5><B>" + tool.getToolName() + "</B> " +
                "<font size=1><br><br>" +
                "<font size=3>" + tool.getToolDescription() +
                "<font size=1><br>&nbsp;</html>");
        title.setForeground(Color.YELLOW);
        title.setIcon(tool.getIconBig());
        title.setBorder(new EmptyBorder(0, 10, 0, 0));

        top.setLayout(new BorderLayout());
        top.add(title, BorderLayout.WEST);

        JXButton help = new JXButton(new ImageIcon(DalmeRelApp.class.getResource("resources/question.png")));
        help.setContentAreaFilled(false);

        help.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // The help path is built at click time from the current language and the tool
                // name, with nothing inserted between them: "help/" + lang + name + ".html".
                VistaHelp help = new VistaHelp("help/" + DalmeRelApp.getApplication().getView().getLang() + tool.getToolName() + ".html");
                help.showHelp();
            }
        });

        top.add(help, BorderLayout.EAST);

        add(top, BorderLayout.NORTH);

        JXPanel bottom = new JXPanel();
        add(bottom, BorderLayout.SOUTH);

        JXPanel content = new JXPanel();
        content.setLayout(new BorderLayout());
        // Without a layer, the tool itself must be a JPanel, or the cast throws
        // ClassCastException. With a layer, the layer gets a fixed preferred size of 750 by 550,
        // so the scroll pane scrolls when the space is smaller.
        if (tool.getJXLayer() == null) {
            content.add(new JScrollPane((JPanel) tool), BorderLayout.CENTER);
        } else {
            tool.getJXLayer().setPreferredSize(new Dimension(750,550));
            content.add(new JScrollPane(tool.getJXLayer()), BorderLayout.CENTER);
        }
        content.setBackgroundPainter(createBackgroundPainter());
        
        add(content, BorderLayout.CENTER);
        // Buttons go into the bottom panel in the order getButtons returns them.
        for (JButton button : tool.getButtons()) {
            bottom.add(button);
        }

    }

    /**
     * Each call builds new painters. CompoundPainter paints in argument order, so the black matte
     * is drawn first and the gradients over it.
     */
    private Painter createBackgroundPainter() {
        //create the base background color
        MattePainter mp = new MattePainter(Color.BLACK);

        //create the gradient overlay
        GradientPainter gp = new GradientPainter();

        //combine the background and the gradient into one compound painter
        return new CompoundPainter(mp, gp);
    }

    /**
     * Disegna un gradiente orizzontale dal nero al trasparente sull'ultimo
     * quarto e un gradiente bianco semitrasparente sulla meta' superiore.
     */
    class GradientPainter implements Painter {

        @Override
        public void paint(Graphics2D g, Object o, int width, int height) {
            // The stops run from 0.75 of the width to the right edge, and outside them the
            // gradient keeps its end colors, so the left three quarters stay solid black. For a
            // width of 400, the fade runs from x 300 to 400.
            LinearGradientPaint lgp = new LinearGradientPaint(
                    width * 0.75f, 0f, width, 0f,
                    new float[]{0f, 1f},
                    new Color[]{Color.BLACK, new Color(0, 0, 0, 0)});
           
            g.setPaint(lgp);
            g.fillRect(0, 0, width, height);

            g.setPaint(new GradientPaint(
                    0, 0, new Color(255, 255, 255, 150),
                    0, height, new Color(0, 0, 0, 0)));
            
            // The white gradient spans the full height, but only the top half is filled, so its
            // alpha falls from 150 at the top to about 75 at the cut. For a height of 100, the cut
            // is at y 50.
            g.fillRect(0, 0, width, height / 2);
            
        }
    }
}
