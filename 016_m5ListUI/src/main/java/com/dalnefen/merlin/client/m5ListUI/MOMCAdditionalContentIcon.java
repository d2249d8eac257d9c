package com.dalnefen.merlin.client.m5ListUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

import javax.swing.Icon;

/**
 * Icon indicating that a record appears to have additional content:
 * a filled rectangle with a plus sign drawn in it.
 *
 */
public class MOMCAdditionalContentIcon implements Icon
{
	public MOMCAdditionalContentIcon()
	{
		_init();
	}
	
	/**
	 * Get the value of the <code>background</code> property, which determines the
	 * color of the rectangle's fill area. If this property is null, then the component's
	 * foreground color is used.
	 */
	public Color getBackground()
	{
		return (_bgColor);
	}
	
	/**
	 * Assign the value of the <code>background</code> property, which determines the
	 * color of the rectangle's fill area. If this property is null, then the component's
	 * foreground color is used.
	 */
	public void setBackground(Color color)
	{
		_bgColor = color;
	}
	
	/**
	 * Get the value of the <code>foreground</code> property, which determines the
	 * color of the plus sign. If this property is null, then the component's
	 * background color is used.
	 */
	public Color getForeground()
	{
		return (_fgColor);
	}
	
	/**
	 * Assign the value of the <code>foreground</code> property, which determines the
	 * color of the plus sign. If this property is null, then the component's
	 * background color is used.
	 */
	public void setForeground(Color color)
	{
		_fgColor = color;
	}
	
	//
	// Icon methods
	//
	
	/**
	 * Return 10 for the width.
	 */
	public int getIconWidth()
	{
		return (10);
	}
	
	/**
	 * Return 10 for the icon height.
	 */
	public int getIconHeight()
	{
		return (10);
	}
	
	/**
	 * Paint a filled rectangle one pixel smaller than the icon size, then draw the plus sign
	 * in it. The fill color is obtained from {@link #getBackground()}, or the component's
	 * foreground color if that is null. The plus-sign color is obtained from
	 * {@link #getForeground()}, or the component's background color if that is null.
	 * <p>
	 * Local parameter names:<br>
	 * <code>inset</code> = the amount of padding that is included around the plus-sign shape<br>
	 * <code>bg</code> = the color that is assigned to the rectangle's fill area<br>
	 * <code>fg</code> = the color that is assigned to the plus sign<br>
	 * <code>box</code> = the rectangle that corresponds to this icon's bounding box<br>
	 * <code>plus</code> = the shape that corresponds to the plus-sign icon
	 */
	public void paintIcon(Component component, Graphics graphics, int x, int y)
	{
		int                 inset = 2;
		Graphics2D          g2d = (Graphics2D) graphics;
		Color               bg = getBackground();
		
		if (bg == null)
		{
			// The colors fall back crosswise: the fill uses the component foreground and the plus
			// uses the component background. This makes the icon an inverted swatch of its host.
			bg = component.getForeground();
		}
		
		g2d.setColor(bg);
		// The box is one pixel smaller than the icon, 9x9 at the default size of 10.
		Rectangle           box = new Rectangle(x, y, getIconWidth() - 1, getIconHeight() - 1);
		
		g2d.fill(box);
		
		Color               fg = getForeground();
		
		if (fg == null)
		{
			fg = component.getBackground();
		}
		
		g2d.setColor(fg);
		
		// With an inset of 2 on the 9x9 box, the plus is drawn in a 5x5 area starting 2 pixels in.
		Shape               plus = getPlusShape(box.x + inset, box.y + inset, box.width - 2 * inset, box.height - 2 * inset);
		
		g2d.draw(plus);
	}
	
	/**
	 * Construct the plus-sign shape that will be drawn in this icon.
	 */
	protected Shape getPlusShape(int x, int y, int w, int h)
	{
		// Truncating the center to an integer keeps the lines on pixel boundaries. For a 5-wide
		// area at x=2, the center is 4.
		float             mid = (int)(x + w / 2.0f);
		// The end point is h-1 so a stroke of length h stays inside the area. The horizontal line
		// uses w-1 for the same reason.
		GeneralPath			retVal = new GeneralPath(new Line2D.Float(mid, y, mid, y + h - 1));
		
		mid = (int)(y + h / 2.0f);
		retVal.append(new Line2D.Float(x, mid, x + w - 1, mid), false);
		
		return (retVal);
	}
	
	private void _init()
	{
	}
	
	private Color       _bgColor;
	private Color       _fgColor;
}
