/*
 * Panel that paints a filled rounded rectangle, in its background colour and inside its insets,
 * over an optional full-size fill in a separate panel colour. The full-size fill is painted only
 * when the panel is opaque. Construction makes the panel non-opaque and adds it to the
 * "panel.reorderableitem.addremove" style, so by default only the rounded shape shows.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;

/**
 * A panel that draws a rounded corner background.
 */
public class MOMCRoundedCornerAccentPanel extends JPanel {
	/**
	 * Corner radius in pixels; the arc width and height passed to RoundRectangle2D are twice this
	 * value.
	 */
	public static final int ROUND_CORNER_RADIUS = 5;
	
	public MOMCRoundedCornerAccentPanel() {
		_init();
	}

	/**
	 * Returns the background color for the panel or <code>null</code> 
	 * if there is no background color set
	 * 
	 */
	public Color getPanelBackgroundColor() {
		Color retVal = _panelColor;
		return retVal;
	}

	/**
	 * Sets the background color for the panel 
	 * 
	 */
	public void setPanelBackgroundColor(Color color) {
		_panelColor = color;
	}
	
	/**
	 * A style lookup failure is only printed, and the panel keeps its default look.
	 */
	public void configureStyle() {
		try {
			MOStyleInterface style 
				= MOStyleManager.sharedStyleManager().getStyleForPath("panel.reorderableitem.addremove");
			style.addComponent(this);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
	}

	/**
	 * Overridden to draw the rounded corner background.
	 * 
	 * @param g a <code>Graphics</code> object
	 */
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		Dimension size = getSize();

		// The square fill with the panel colour happens only when the panel is opaque and a panel
		// colour is set; it covers the whole bounds, insets included.
		if (isOpaque()) {
			Color c = getPanelBackgroundColor();

			if (c != null) {
				g.setColor(c);
				g.fillRect(0, 0, size.width, size.height);
			}
		}

		// Shrinks the painted area by the insets. For example, a size of 100x40 with insets of 2
		// on every side gives a rectangle at (2,2) that is 95 wide and 35 high after the minus one
		// below, with arcs of 10.
		Insets insets = getInsets();
		Point loc = new Point(insets.left, insets.top);
		size.width -= (insets.left + insets.right);
		size.height -= (insets.top + insets.bottom);

		// The original stroke is saved here and restored after the fill, so later painting with
		// the same Graphics is unaffected.
		Stroke stroke = g2d.getStroke();
		g.setColor(getBackground());
		if (!(Boolean.valueOf(System.getProperty("apple.awt.graphics.UseQuartz", 
				"false")).booleanValue())) {
			g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));
		}
		RoundRectangle2D roundRect = new RoundRectangle2D.Float(loc.x, loc.y, 
				size.width - 1, size.height - 1, 
				ROUND_CORNER_RADIUS*2, ROUND_CORNER_RADIUS*2);
		g2d.fill(roundRect);
		g2d.setStroke(stroke);
	}

	private void _init(){
		// Non-opaque is the default, so the square panel-colour fill is skipped unless
		// setOpaque(true) is called.
		setOpaque(false);
		configureStyle();
	}
	private Color _panelColor;
}
