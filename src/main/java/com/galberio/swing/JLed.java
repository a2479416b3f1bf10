/*
 * Draws a round indicator light of a settable diameter and color, centered in the component: a
 * filled disc, a black outer ring with a white inner ring, and a white highlight fading to
 * transparent toward the middle. setS sets the diameter and preferred size together, and color
 * changes the fill and repaints.
 */
package com.galberio.swing;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public class JLed extends JComponent {
	private int diameter;
	private Color ledColor=Color.gray;

	/**
	 * Sets only the diameter, without changing the preferred size or repainting.
	 */
	public void Led(int d) {
		diameter=d;
	}
	public void setS(int d) {
		diameter=d;
		setPreferredSize (new Dimension(d+2,d+2));
	}
	public void color(Color c) {
		ledColor=c;
		repaint();
	}

	public void paint(Graphics g1) {
		Graphics2D g=(Graphics2D)g1;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1));
		g.setColor (ledColor);

		final int w = getSize().width;
		final int h = getSize().height;
		// With width 22 and diameter 20 the disc starts at x=2 and is 17 wide, inside both rings.
		g.fillOval((w-diameter)/2+1,(h-diameter)/2+1,diameter-3,diameter-3);

		g.setColor (Color.black);
		g.setStroke(new BasicStroke(1.8f));
		g.drawOval((w-diameter)/2,(h-diameter)/2,diameter-1,diameter-1);
		g.setColor (Color.white);
		g.drawOval((w-diameter)/2+1,(h-diameter)/2+1,diameter-3,diameter-3);

	// Aggiungo la sfumatura mediolucida al centro
		final GradientPaint paint;
		// Both x values are 0, so the fade is vertical only, from opaque at y=diameter/4 to clear
		// at half the height.
		paint=new GradientPaint (0, diameter/4, new Color(255,255,255,255),
								 0, h/2, new Color (255,255,255,0));
		g.setPaint (paint);
		g.fillOval (
					(w-diameter)/2+4,
					(h-diameter)/2+4,
					diameter-9, diameter-9);
	}
}
