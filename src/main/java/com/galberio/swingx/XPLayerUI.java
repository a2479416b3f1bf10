package com.galberio.swingx;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.AbstractLayerUI;

/**
 * Layer UI of the tool panels: paints the panel, then lets the subclass draw its titled group
 * boxes over it in customize.
 */
public class XPLayerUI extends AbstractLayerUI<JComponent> {

    @Override
    protected void paintLayer(Graphics2D g2, JXLayer<? extends JComponent> l) {
        super.paintLayer(g2, l);
        customize(g2);
    }

    /**
     * Draws on the painted panel, in the panel's coordinates.
     */
    public void customize(Graphics2D g2) {
    }

    /**
     * Draws a rounded group box at x, y of size w x h with title on its top edge; an empty title
     * gives a plain box.
     */
    protected void paintBorder(Graphics2D g2, int x, int y, int w, int h, String title) {
        Graphics2D g = (Graphics2D) g2.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0, 60, 116));
        g.drawRoundRect(x, y, w, h, 10, 10);
        if (title != null && !title.isEmpty()) {
            FontMetrics fm = g.getFontMetrics();
            int tw = fm.stringWidth(title);
            g.setColor(new Color(238, 238, 238));
            g.fillRect(x + 8, y - fm.getAscent() / 2, tw + 6, fm.getAscent());
            g.setColor(new Color(0, 70, 213));
            g.drawString(title, x + 11, y + fm.getAscent() / 2 - 1);
        }
        g.dispose();
    }
}
