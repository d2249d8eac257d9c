package com.dalnefen.views.laf;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JScrollBar;

/**
 * Base for painters that draw a glossy texture into a rectangle. Subclasses supply renderTo for
 * the normal look and renderMaskTo for the mask; paintTexture picks one and handles supersampling.
 */
public abstract class MOShinyRenderer
{
	protected static final int ACTIVE_STATE = 0;
	protected static final int MASK_STATE = 1;


	public static Color createColor(int r, int g, int b) {
		return createColor(r, g, b, 255);
	} // End of createColor


	/**
	 * Clamps each channel to 0..255 so callers can add offsets to a base colour without Color
	 * throwing; e.g. a red of 0xF0 plus 0x40 gives 304, stored as 255.
	 */
	public static Color createColor(int r, int g, int b, int a) {
		if (r > 255) {
			r = 255;
		} else if (r < 0) {
			r = 0;
		} // end of else

		if (g > 255) {
			g = 255;
		} else if (g < 0) {
			g = 0;
		} // end of else

		if (b > 255) {
			b = 255;
		} else if (b < 0) {
			b = 0;
		} // end of else

		if (a > 255) {
			a = 255;
		} else if (a < 0) {
			a = 0;
		} // end of else

		Color retVal = new Color(r, g, b, a);
		return retVal;
	} // End of createColor


	public MOShinyRenderer() {
		super();
		_init();
	} // End of Constructor


	public int getOrientation() {
		return _orientation;
	} // End of getOrientation


	public void setOrientation(int orientation) {
		_orientation = orientation;
	} // End of setOrientation


	public float getScaleFactor() {
		return _scaleFactor;
	} // End of getScaleFactor


	public void setScaleFactor(float factor) {
		_scaleFactor = factor;
	} // End of setScaleFactor


	/**
	 * A null baseline colour is read as black, so the offset gradients below still work before one
	 * is set.
	 */
	public Color getBaselineColor() {
		Color retVal = _baselineColor;
		if (retVal == null) {
			retVal = Color.black;
		} // end of if
		return retVal;
	} // End of getBaselineColor


	public int[] getBaselineColorComponents() {
		Color c = getBaselineColor();
		int[] retVal = new int[] {
			c.getRed(),
			c.getGreen(),
			c.getBlue(),
			c.getAlpha()
		};
		return retVal;
	} // End of getBaselineColorComponents


	public void setBaselineColor(Color color) {
		_baselineColor = color;
	} // End of setBaselineColor


	public Color getMaskColor() {
		return _maskColor;
	} // End of getMaskColor


	public void setMaskColor(Color color) {
		_maskColor = color;
	} // End of setMaskColor


	/**
	 * A radius of zero or less gives a plain rectangle. A positive radius is passed as both arc
	 * width and arc height; under Quartz it is tripled, so 4 becomes 12.
	 */
	public Shape getRectangularShapeForBounds(Rectangle b, float radius) {
		Shape retVal;
		Shape rect;
		if (radius > 0) {
			// Quartz rendering needs a larger corner radius
			if (isUsingQuartz()) {
				radius = (radius * 3);
			}

			rect = new RoundRectangle2D.Float(b.x, b.y, b.width, b.height, radius, radius);
		} else {
			rect = new Rectangle2D.Float(b.x, b.y, b.width, b.height);
		} // end of else
		retVal = rect;
		return retVal;
	} // End of getRectangularShapeForBounds


	public void paintGradientShape(Graphics2D g, Rectangle b,
	                               Color topColor, Color bottomColor,
	                               Shape shape) {
		Point start;
		Point end;

		// Horizontal bars shade top to bottom across their height, and vertical bars shade left to
		// right across their width, so the gradient always runs across the short side.
		if (getOrientation() == JScrollBar.HORIZONTAL) {
			start = new Point(b.x, b.y);
			end = new Point(b.x, b.y + b.height);
		} else {
			start = new Point(b.x, b.y);
			end = new Point(b.x + b.width, b.y);
		} // end of else

		GradientPaint paint = new GradientPaint(start, topColor, end, bottomColor);
		g.setPaint(paint);
		g.fill(shape);
	} // End of paintGradientShape


	public void paintCyclicGradientShape(Graphics2D g, Rectangle b,
	                                     Color topColor, Color bottomColor,
	                                     Shape shape) {
		Point start;
		Point end;

		// The end point sits at half the extent and the paint is cyclic, so the colours run top to
		// bottom to top, mirrored about the middle.
		if (getOrientation() == JScrollBar.HORIZONTAL) {
			start = new Point(b.x, b.y);
			end = new Point(b.x, b.y + b.height / 2);
		} else {
			start = new Point(b.x, b.y);
			end = new Point(b.x + b.width / 2, b.y);
		} // end of else

		GradientPaint paint = new GradientPaint(start, topColor, end, bottomColor, true);
		g.setPaint(paint);
		g.fill(shape);
	} // End of paintCyclicGradientShape


	/**
	 * Offsets are added to the baseline colour and clamped. The border fades from alpha 80 at the
	 * top to fully opaque at the bottom.
	 */
	public void paintBorderInBounds(Graphics2D g, Rectangle bounds, Shape shape) {
		int[] c = getBaselineColorComponents();

		// The tight border subshape
		int t = 0x29;
		int b = 0x40;
		Color topColor = createColor(c[0] + t, c[1] + t, c[2] + t,         80);
		Color bottomColor = createColor(c[0] + b, c[1] + b, c[2] + b,         255);
		paintGradientShape(g, bounds, topColor, bottomColor, shape);
	} // End of paintBorderInBounds


	public void paintInnerBackgroundInBounds(Graphics2D g, Rectangle b, Shape shape) {
		int[] c = getBaselineColorComponents();

		// The inside gradient
		Color topColor = createColor(c[0] + 0x1F, c[1] + 0x1F, c[2] + 0x1F,         255);
		Color bottomColor = createColor(c[0] + 0x07, c[1] + 0x07, c[2] + 0x07,         255);
		paintGradientShape(g, b, topColor, bottomColor, shape);
	} // End of paintInnerBackgroundInBounds


	public void paintInnerBorderInBounds(Graphics2D g, Rectangle b, Shape shape) {
		int[] c = getBaselineColorComponents();

		// The inner border gradient
		Color topColor = createColor(c[0] + 0x0A, c[1] + 0x0A, c[2] + 0x0A,         255);
		Color bottomColor = createColor(c[0] + 0x1D, c[1] + 0x1D, c[2] + 0x1D,         255);
		paintGradientShape(g, b, topColor, bottomColor, shape);
	} // End of paintInnerBorderInBounds


	public void paintGlassBackgroundInBounds(Graphics2D g, Rectangle b, Shape shape) {
		int[] c = getBaselineColorComponents();

		// The gentle background
		Color topColor = createColor(c[0] + 0x00, c[1] + 0x00, c[2] + 0x00,         255);
		Color bottomColor = createColor(c[0] + 0x15, c[1] + 0x15, c[2] + 0x15,         255);
		paintGradientShape(g, b, topColor, bottomColor, shape);
	} // End of paintGlassBackgroundInBounds


	public void paintHighlightBorderInBounds(Graphics2D g, Rectangle b, Shape shape) {
		int[] c = getBaselineColorComponents();

		// The highlight border
		Color topColor = createColor(c[0] + 0x86, c[1] + 0x86, c[2] + 0x86,         255);
		Color bottomColor = createColor(c[0] + 0x30, c[1] + 0x30, c[2] + 0x30,         255);
		paintGradientShape(g, b, topColor, bottomColor, shape);
	} // End of paintHighlightBorderInBounds


	public void paintHighlightBackgroundInBounds(Graphics2D g, Rectangle b, Shape shape) {
		int[] c = getBaselineColorComponents();

		// The highlight background
		Color topColor = createColor(c[0] + 0x60, c[1] + 0x60, c[2] + 0x60,         255);
		Color bottomColor = createColor(c[0] + 0x2D, c[1] + 0x2D, c[2] + 0x2D,         255);
		paintGradientShape(g, b, topColor, bottomColor, shape);
	} // End of paintHighlightBackgroundInBounds


	/**
	 * Uses the component's own background as the baseline colour.
	 */
	public void paintInBounds(Component c, Graphics g, Rectangle bounds) {
		paintInBounds(c, g, bounds, c.getBackground());
	} // End of paintInBounds


	/**
	 * This sets the shared baseline colour as a side effect, and it stays in place for later calls
	 * that don't pass one, including paintMaskInBounds.
	 */
	public void paintInBounds(Component c, Graphics g, Rectangle bounds, Color baselineColor) {
		setBaselineColor(baselineColor);
		paintTexture(c, g, bounds, ACTIVE_STATE);
	} // End of paintInBounds


	public void paintMaskInBounds(Component c, Graphics g, Rectangle bounds) {
		paintTexture(c, g, bounds, MASK_STATE);
	} // End of paintMaskInBounds


	public abstract void renderTo(Graphics2D g, Rectangle bounds);


	public abstract void renderMaskTo(Graphics2D g, Rectangle bounds);


	/**
	 * Shrinks the rectangle by the same inset on every side. The amount is truncated to an int, so
	 * 2.7 insets by 2 and takes 4 off the width. Rectangles narrower than twice the inset end up
	 * with a negative size.
	 */
	protected Rectangle contractBounds(Rectangle bounds, float amount) {
		Rectangle retVal = new Rectangle(bounds);
		int adj = (int) amount;

		retVal.x += adj;
		retVal.width -= 2 * adj;

		retVal.y += adj;
		retVal.height -= 2 * adj;

		return retVal;
	} // End of contractBounds


	/**
	 * Reads the system property once and caches the result, so changing the property later has no
	 * effect on this renderer.
	 */
	protected boolean isUsingQuartz() {
		if (_usingQuartz == null) {
			String flagStr = System.getProperty("apple.awt.graphics.UseQuartz", "false");
			_usingQuartz = Boolean.valueOf(flagStr);
		} // end of if
		return _usingQuartz;
	} // End of isUsingQuartz


	/**
	 * Reuses one off-screen image for as long as it is at least as large as requested. The image
	 * is never shrunk, so callers must draw only into the top-left size region. A reused image is
	 * cleared to transparent so the previous frame doesn't show through.
	 */
	protected BufferedImage getScratchpadForSize(GraphicsConfiguration gc, Dimension size) {
		// How big is it?
		Dimension curSize = new Dimension(0, 0);
		if (_scratchpad != null) {
			curSize.width = _scratchpad.getWidth(null);
			curSize.height = _scratchpad.getHeight(null);
		} // end of if

		if ((curSize.width < size.width) ||
		    (curSize.height < size.height)) {
			// Kill it
			_scratchpad = null;
		} // end of if

		if (_scratchpad == null) {
			// Create a suitable scratchpad
			_scratchpad = gc.createCompatibleImage(size.width, size.height, Transparency.TRANSLUCENT);
		} else {
			// Clear the scratchpad
			Graphics2D g2d = (Graphics2D) _scratchpad.getGraphics();
			g2d.setComposite(AlphaComposite.Clear);
			// Clears the whole image, not just the requested size, because the next request may be
			// larger in one dimension.
			g2d.fillRect(0, 0, curSize.width, curSize.height);
		} // end of else

		return _scratchpad;
	} // End of getScratchpadForSize


	/**
	 * With a scale factor other than 1, the texture is drawn at scale times the bounds into the
	 * scratchpad and then drawn back at 1/scale, which smooths the edges. For example, a factor of
	 * 2 on a 10x40 area renders 20x80 and draws it at 0.5. Size is truncated to an int.
	 */
	protected void paintTexture(Component c, Graphics g, Rectangle bounds, int state) {
		float scaleFactor = getScaleFactor();
		Dimension scaleSize = bounds.getSize();
		// Compound assignment narrows the float product back to int, truncating it; 15 times 1.5
		// gives 22.
		scaleSize.width *= scaleFactor;
		scaleSize.height *= scaleFactor;
		BufferedImage scratch = null;

		if (scaleFactor != 1) {
			// Render at the scaled size, then draw back scaled down into the bounds
			scratch = getScratchpadForSize(c.getGraphicsConfiguration(), scaleSize);

			if (state == MASK_STATE) {
				renderMaskTo((Graphics2D) scratch.getGraphics(), new Rectangle(0, 0, scaleSize.width, scaleSize.height));
			} else {
				renderTo((Graphics2D) scratch.getGraphics(), new Rectangle(0, 0, scaleSize.width, scaleSize.height));
			} // end of else

			// The translation is applied first and the scale second, so the image lands at the
			// bounds origin and is shrunk around that point.
			AffineTransform xform = AffineTransform.getTranslateInstance(bounds.x, bounds.y);
			double f = (1.0f / scaleFactor);
			xform.concatenate(AffineTransform.getScaleInstance(f, f));
			((Graphics2D) g).drawImage(scratch, xform, null);
		} else {
			if (state == MASK_STATE) {
				renderMaskTo((Graphics2D) g, bounds);
			} else {
				renderTo((Graphics2D) g, bounds);
			} // end of else
		} // end of else
	} // End of paintTexture


	private void _init() {
	} // End of _init


	private Color _maskColor = new Color(0, 0, 0, 0x59);
	private Color _baselineColor;
	private BufferedImage _scratchpad;
	private Boolean _usingQuartz;
	private int _orientation = JScrollBar.HORIZONTAL;
	private float _scaleFactor = 1;
}
