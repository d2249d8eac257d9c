/*
 * Draws a small clip marker: two vertical bars joined by a horizontal band at mid-height, in an
 * 11x9 icon. paintIcon builds that outline twice with createClipShapeInBounds. It first fills a
 * version with 4-pixel bars in NEUTRAL_COLOR, then fills a smaller version with 2-pixel bars in
 * getColor() on top. The neutral shape then shows as a border around the colored one. The stroke
 * and color of the Graphics2D are put back afterwards.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

@SuppressWarnings("serial")
public class MOMCEditClipIcon extends MOMCEditItemIcon {
	public MOMCEditClipIcon() {
		_init();
	}

	@Override
	public int getIconHeight() {
		return 9;
	}

	@Override
	public int getIconWidth() {
		return 11;
	}

	/**
	 * Traces a 12-point outline: down the left bar, across the top of the band, up the right bar,
	 * and back along the band's bottom. The band is thickness tall, centered on the bounds.
	 * Example: bounds (0,0,10,8) with thickness 4 gives midY 2, a band from y 2 to 6, and bars
	 * spanning x 0-4 and 6-10.
	 */
	public Shape createClipShapeInBounds(Rectangle b, int thickness) {
		Polygon p = new Polygon();
		int midY = b.y + b.height / 2 - thickness / 2;
		p.addPoint(b.x, b.y); // 1
		p.addPoint(b.x + thickness, b.y); // 2
		p.addPoint(b.x + thickness, midY); // 3
		p.addPoint(b.x + b.width - thickness, midY); // 4
		p.addPoint(b.x + b.width - thickness, b.y); // 5
		p.addPoint(b.x + b.width, b.y); // 6
		p.addPoint(b.x + b.width, b.y + b.height); // 7
		p.addPoint(b.x + b.width - thickness, b.y + b.height); // 8
		midY += thickness;
		p.addPoint(b.x + b.width - thickness, midY); // 9
		p.addPoint(b.x + thickness, midY); // 10
		p.addPoint(b.x + thickness, b.y + b.height); // 11
		p.addPoint(b.x, b.y + b.height); // 12
		return p;
	}
	
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2d = (Graphics2D) g;
		// Bounds are one less than the icon size, 10x8, so the outline's far edges fall at x+10
		// and y+8.
		Dimension size = new Dimension(getIconWidth() - 1, getIconHeight() - 1);
		// Save initial state
		Stroke orgStroke = g2d.getStroke();
		Color orgColor = g2d.getColor();
		// Draw thick clip marker in neutral color
		int thick = 4;
		Shape marker = createClipShapeInBounds(new Rectangle(x, y, size.width, size.height), thick);
		g2d.setColor(NEUTRAL_COLOR);
		g2d.fill(marker);
		// Draw thin clip marker in color
		thick /= 2;
		// The inner bounds are 8x6 and centered: x+5-4 gives x+1, and y+4-3 gives y+1. This leaves
		// a one-pixel neutral rim around the colored marker.
		Dimension innerSize = new Dimension(size.width - 2, size.height - 2);
		marker = createClipShapeInBounds(new Rectangle(x + size.width / 2 - innerSize.width / 2, y + size.height / 2 
				- innerSize.height / 2, innerSize.width, innerSize.height), thick);
		g2d.setColor(getColor());
		g2d.fill(marker);
		// Restore to initial state
		g2d.setStroke(orgStroke);
		g2d.setColor(orgColor);
	}
	
	private void _init() {
		// Intentional
	}
}
