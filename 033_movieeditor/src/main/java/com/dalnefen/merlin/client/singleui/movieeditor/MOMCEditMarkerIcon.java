/*
 * Draws a 10 by 10 icon as an upward-pointing triangle: a neutral-coloured outer triangle with a
 * narrower triangle in the icon's own colour on top. createMarkerShapeInBounds builds each
 * triangle after shrinking and centring its bounds to at most 10 wide and 6 high, and it changes
 * the passed rectangle in place.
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

public class MOMCEditMarkerIcon extends MOMCEditItemIcon {
	// Constructors
	public MOMCEditMarkerIcon() {
		_init();
	}
		
	// Accessors
	public int getIconHeight() {
		return 10;
	}
	
	public int getIconWidth() {
		return 10;
	}
	
	// Overrides
	
	public Shape createMarkerShapeInBounds(Rectangle b) {
		Polygon retVal = new Polygon();
		
		// Center the shape within the bounds, limited to 10x6
		final int iconWidth = 10;
		if (iconWidth < b.width) {
			int offs = (b.width-iconWidth)/2;
			b.x += offs;
			b.width = iconWidth;
		}
		final int iconHeight = 6;
		// For the outer 10 by 10 bounds, the offset is (10-6)/2 = 2, so the triangle spans y+2 to
		// y+8.
		if (iconHeight < b.height) {
			int offs = (b.height-iconHeight)/2;
			b.y += offs;
			b.height = iconHeight;
		}
		retVal.addPoint(b.x + b.width/2, b.y);
		retVal.addPoint(b.x, b.y + b.height);
		retVal.addPoint(b.x + b.width, b.y + b.height);
		return retVal;
	}
	
	/**
	 * Paints a marker in the triangle shape
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2d = (Graphics2D)g;
		
		// Size
		Dimension size = new Dimension(getIconWidth()-0, getIconHeight()-0);
		
		// Save attributes
		Stroke orgStroke = g2d.getStroke();
		Color orgColor = g2d.getColor();
		
		// Create the border shape
		Shape marker = createMarkerShapeInBounds(new Rectangle(x, y, size.width, size.height));
		g2d.setColor(NEUTRAL_COLOR);
		g2d.fill(marker);
		
		// Create the color shape
		Dimension innerSize = new Dimension(size.width-4, size.height-2);
		// The inner bounds come out as (x+2, y+1, 6, 8), which the shape method trims to height 6
		// at y+2. The coloured triangle therefore shares the outer apex and base line but is 4
		// pixels narrower, and the neutral colour shows along the slanted sides.
		marker = createMarkerShapeInBounds(new Rectangle(x+size.width/2-innerSize.width/2, y+size.height/2-innerSize.height/2, innerSize.width, innerSize.height));
		g2d.setColor(getColor());
		g2d.fill(marker);
		
		// Restore
		g2d.setStroke(orgStroke);
		g2d.setColor(orgColor);
	}
	
	// Private
	private void _init() {
	}
}
