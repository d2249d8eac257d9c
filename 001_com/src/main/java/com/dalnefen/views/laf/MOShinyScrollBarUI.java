/*
 * Paints a dark, glossy scroll bar on top of Metal's layout and mouse handling. paint first clears
 * the clip area to transparent, then paints the interior background, lets Metal draw the track and
 * thumb through the overridden paintTrack and paintThumb, and finally lays a translucent highlight
 * over the interior. Each layer is drawn by a renderer held in a static field and shared by every
 * instance, so its orientation is reset when it is fetched and its baseline colour is reset to the
 * component's background on every paintInBounds call. The arrow buttons are named "<" or ">" so a
 * property listener can re-aim them when the orientation changes, and they are hidden whenever the
 * model cannot scroll.
 */
package com.dalnefen.views.laf;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.BoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalScrollBarUI;

public class MOShinyScrollBarUI
	extends MetalScrollBarUI
{
	/**
	 * Swing calls this once per scroll bar, so each component gets its own UI instance, with its
	 * own colours and button references.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new MOShinyScrollBarUI();
	} // End of createUI


	public static void useAsDefault() {
		// Passes the "ScrollBarUI" key together with this class's name to MOShinyLafIntegration.
		MOShinyLafIntegration.registerComponentUI("ScrollBarUI", MOShinyScrollBarUI.class.getName());
	} // End of useAsDefault


	public MOShinyScrollBarUI() {
		super();

		_init();
	} // End of Constructor


	public Color getForeground() {
		return _fgColor;
	} // End of getForeground


	public void setForeground(Color color) {
		_fgColor = color;
	} // End of setForeground


	public Color getBackground() {
		return _bgColor;
	} // End of getBackground


	/**
	 * Also pushes the colour onto any arrow buttons already made; before installUI creates them,
	 * both references are still null and are skipped.
	 */
	public void setBackground(Color color) {
		_bgColor = color;

		if (_incButton != null) {
			_incButton.setBackground(color);
		} // end of if
		if (_decButton != null) {
			_decButton.setBackground(color);
		} // end of if
	} // End of setBackground


	/**
	 * The minimum size is the same as the preferred size, so the layout never shrinks the bar
	 * below its buttons plus a minimum-sized thumb.
	 */
	public Dimension getMinimumSize(JComponent c) {
		return getPreferredSize(c);
	} // End of getMinimumSize()


	/**
	 * Starts from the minimum thumb size, adds each child's length along the axis and keeps the
	 * largest thickness. For example, a vertical bar (thumb 10x20) with two 16x16 buttons gives
	 * width 16 and height 20+16+16 = 52.
	 */
	public Dimension getPreferredSize(JComponent c) {
		Dimension retVal = getMinimumThumbSize();
		Dimension ps;

		Component[] comps = c.getComponents();
		int o = ((JScrollBar) c).getOrientation();

		for (int i = 0; i < comps.length; i++) {
			ps = comps[i].getPreferredSize();

			if (o == JScrollBar.HORIZONTAL) {
				if (ps.height > retVal.height) {
					retVal.height = ps.height;
				} //end of if

				retVal.width += ps.width;
			} else {
				if (ps.width > retVal.width) {
					retVal.width = ps.width;
				} //end of if

				retVal.height += ps.height;
			} // end of else
		} // end of for

		return retVal;
	} // End of getPreferredSize()


	public void installUI(JComponent c) {
		// super.installUI comes first because it sets up the scroll bar and creates the arrow
		// buttons that the steps below and later painting rely on.
		super.installUI(c);

		// Copies the UI's own colours onto the component, replacing whatever it had, so that
		// paintInBounds(c, g, bounds) later draws with these colours as the baseline.
		c.setForeground(getForeground());
		c.setBackground(getBackground());

		// Register to receive events
		c.addPropertyChangeListener(_propListener);
	} // End of installUI()


	public void paint(Graphics g, JComponent c) {
		// Runs before any drawing so that button visibility matches the current model; the buttons
		// are children and are painted after this method returns.
		updateButtonState((JScrollBar) c);

		// Cut a hole for the whole scrollbar
		Graphics2D g2d = (Graphics2D) g;
		Paint orgPaint = g2d.getPaint();
		Composite orgComp = g2d.getComposite();
		// AlphaComposite.Clear wipes the clip area to fully transparent, so earlier content under
		// the rounded shapes does not show through; the original composite is restored right
		// after.
		g2d.setComposite(AlphaComposite.Clear);
		Rectangle cb = g.getClipBounds();
		g2d.fillRect(cb.x, cb.y, cb.width, cb.height);
		g2d.setComposite(orgComp);

		// Interior background
		paintScrollbarBackground(g, c);

		// The rest of the scroll bar chrome
		super.paint(g, c);

		// Interior highlight
		paintScrollbarHighlight(g, c);
		// The renderers leave a GradientPaint on the context, so the caller's paint is put back
		// here.
		g2d.setPaint(orgPaint);
	} // End of paint()


	/**
	 * The listener is removed before super.uninstallUI, while the component is still attached to
	 * this UI.
	 */
	public void uninstallUI(JComponent c) {
		// Stop receiving events
		c.removePropertyChangeListener(_propListener);

		super.uninstallUI(c);
	} // End of uninstallUI()


	/**
	 * Runs from the constructor. If no style is found for "laf.scrollbar", the stack trace is
	 * printed and the default colours in the fields stay in use.
	 */
	protected void configureStyle() {
		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("laf.scrollbar");
			style.addComponent(this);
		} catch (MOStyleException se) {
			se.printStackTrace();
		} // end of catch
	} // End of configureStyle


	/**
	 * The name, not the direction, is how orientationChanged tells the buttons apart later: "<"
	 * for NORTH or WEST, ">" for every other direction.
	 */
	protected JButton createArrowButton(int direction) {
		JButton retVal = new JButton();
		String name;
		if ((direction == SwingUtilities.NORTH) || (direction == SwingUtilities.WEST)) {
			name = "<";
		} else {
			name = ">";
		} // end of else
		retVal.setName(name);
		configureButton(retVal, direction);
		return retVal;
	} // End of createArrowButton


	/**
	 * The idle arrow is the background lightened by 96 per channel; the pressed arrow uses the
	 * foreground colour. A channel above 159 is held at 255.
	 */
	protected void configureButton(JButton button, int direction) {
		Color bg = getBackground();
		int r = bg.getRed();
		int g = bg.getGreen();
		int b = bg.getBlue();

		button.setBackground(getBackground());
		// With the default background 0x10 on each channel, the idle arrow becomes 0x10 + 96 = 112
		// per channel.
		button.setIcon(new MOShinyArrowIcon(direction, new Color(Math.min(255, r + 96), Math.min(255, g + 96), Math.min(255, b + 96))));
		button.setPressedIcon(new MOShinyArrowIcon(direction, getForeground()));

		// Cosmetics
		button.setContentAreaFilled(false);
		button.setOpaque(false);
		button.setIconTextGap(0);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setBorderPainted(false);
		int thk = 4;
		// The border is not painted, so this 4-pixel empty border on every side only pads the icon
		// and adds 8 pixels to each dimension of the button's preferred size.
		button.setBorder(new EmptyBorder(thk, thk, thk, thk));

		// Not focusable, so clicking an arrow does not take keyboard focus from the scrolled
		// content.
		button.setFocusable(false);
	} // End of configureButton()


	/**
	 * The renderer is static and shared, so its orientation is reset on every call in case a bar
	 * of the other orientation used it last.
	 */
	protected MOShinyRenderer getBackgroundRenderer(JScrollBar sb) {
		if (_bgRenderer == null) {
			_bgRenderer = new ScrollBarBackgroundRenderer();
		} // end of if
		_bgRenderer.setOrientation(sb.getOrientation());
		return _bgRenderer;
	} // End of getBackgroundRenderer


	protected MOShinyRenderer getHighlightRenderer(JScrollBar sb) {
		if (_hlRenderer == null) {
			_hlRenderer = new ScrollBarHighlightRenderer();
		} // end of if
		_hlRenderer.setOrientation(sb.getOrientation());
		return _hlRenderer;
	} // End of getHighlightRenderer


	/**
	 * Takes the component size minus its insets, in the component's own coordinates. For example,
	 * a 15x200 bar with 1-pixel insets gives (1, 1, 13, 198).
	 */
	protected Rectangle getInteriorBoundsForComponent(JComponent c) {
		Dimension size = c.getSize();
		Insets insets = c.getInsets();
		Rectangle retVal = new Rectangle(
				insets.left,
				insets.top,
				size.width - (insets.left + insets.right),
				size.height - (insets.top + insets.bottom));
		return retVal;
	} // End of getInteriorBoundsForComponent


	protected MOShinyRenderer getThumbRenderer(JScrollBar sb) {
		if (_thumbRenderer == null) {
			_thumbRenderer = new ScrollBarThumbRenderer();
		} // end of if
		_thumbRenderer.setOrientation(sb.getOrientation());
		return _thumbRenderer;
	} // End of getThumbRenderer



	protected MOShinyRenderer getTrackRenderer(JScrollBar sb) {
		if (_trackRenderer == null) {
			_trackRenderer = new ScrollBarTrackRenderer();
		} // end of if
		_trackRenderer.setOrientation(sb.getOrientation());
		return _trackRenderer;
	} // End of getTrackRenderer


	/**
	 * Compares the extent only with the maximum, not with maximum minus minimum. With maximum 100,
	 * an extent of 40 is scrollable and an extent of 100 is not.
	 */
	protected boolean isScrollable(JScrollBar sb) {
		boolean retVal = false;

		BoundedRangeModel model = sb.getModel();
		retVal = (model.getExtent() < model.getMaximum());

		return retVal;
	} // End of isScrollable


	/**
	 * Works out the new arrow directions, then reconfigures every JButton child by its name: "<"
	 * takes the decrease direction and any other name takes the increase direction.
	 */
	protected void orientationChanged(JScrollBar sb) {
		int o = sb.getOrientation();
		int decDir, incDir;
		if (o == JScrollBar.HORIZONTAL) {
			decDir = SwingUtilities.WEST;
			incDir = SwingUtilities.EAST;
		} else {
			decDir = SwingUtilities.NORTH;
			incDir = SwingUtilities.SOUTH;
		} // end of else

		Component[] comps = sb.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (JButton.class.isInstance(comps[i])) {
				JButton b = (JButton) comps[i];

				if (b.getName().equals("<")) {
					configureButton(b, decDir);
				} else {
					configureButton(b, incDir);
				} // end of else
			}
		} // end of for
	} // End of orientationChanged


	/**
	 * paintInBounds(c, g, b) makes the component's current background the renderer's baseline
	 * colour.
	 */
	protected void paintScrollbarBackground(Graphics g, JComponent c) {
		Rectangle b = getInteriorBoundsForComponent(c);
		MOShinyRenderer r = getBackgroundRenderer((JScrollBar) c);
		r.paintInBounds(c, g, b);
	} // End of paintScrollbarBackground


	protected void paintScrollbarHighlight(Graphics g, JComponent c) {
		Rectangle b = getInteriorBoundsForComponent(c);
		MOShinyRenderer r = getHighlightRenderer((JScrollBar) c);
		r.paintInBounds(c, g, b);
	} // End of paintScrollbarHighlight


	/**
	 * Hides or shows every AbstractButton child together, so both arrows disappear when the
	 * content fits.
	 */
	protected void updateButtonState(JScrollBar sb) {
		Component[] comps = sb.getComponents();
		boolean isVisible = isScrollable(sb);
		for (int i = 0; i < comps.length; i++) {
			if (AbstractButton.class.isInstance(comps[i])) {
				((AbstractButton) comps[i]).setVisible(isVisible);
			}
		} // end of for
	} // End of updateButtonState


	/**
	 * The value passed in is used as the arrow direction; the button is kept so setBackground can
	 * recolour it.
	 */
	protected JButton createDecreaseButton(int orientation) {
		_decButton = createArrowButton(orientation);
		return _decButton;
	} // End of createDecreaseButton()


	protected JButton createIncreaseButton(int orientation) {
		_incButton = createArrowButton(orientation);
		return _incButton;
	} // End of createIncreaseButton()


	/**
	 * Reads the installed scroll bar, so this is valid only after installUI. It is 10 across and
	 * 20 along the axis in either orientation.
	 */
	protected Dimension getMinimumThumbSize() {
		Dimension retVal = (scrollbar.getOrientation() == VERTICAL) ?
			new Dimension(10, 20) :
			new Dimension(20, 10);

		return retVal;
	} // End of getMinimumThumbSize()


	/**
	 * Metal supplies the thumb rectangle; the shared thumb renderer draws it using the component
	 * background as the baseline.
	 */
	protected void paintThumb(Graphics g, JComponent c, Rectangle b) {
		MOShinyRenderer r = getThumbRenderer((JScrollBar) c);
		r.paintInBounds(c, g, b);
	} // End of paintThumb


	protected void paintTrack(Graphics g, JComponent c, Rectangle b) {
		JScrollBar sb = (JScrollBar) c;
		// The track is skipped when nothing can scroll, matching the hidden buttons.
		if (isScrollable(sb)) {
			MOShinyRenderer r = getTrackRenderer(sb);
			r.paintInBounds(c, g, b);
		}
	} // End of paintTrack()


	private void _init() {
		// The listener is created here, before installUI can register it.
		_propListener = new _PropertyChangeListener();

		// Read style information
		configureStyle();
	} // End of _init


	private class _PropertyChangeListener
		implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent e) {
			String propName = e.getPropertyName();

			// Compares the name without regard to case and ignores every other property.
			if (propName.equalsIgnoreCase("orientation")) {
				orientationChanged((JScrollBar) e.getSource());
			}
		} // End of propertyChange
	}


	/**
	 * Draws two nested rounded gradients, each with a corner radius of half its shorter side. At
	 * scale 1 a 15x100 track becomes (2, 2, 11, 96) with radius 5.5, then (3, 3, 9, 94) with
	 * radius 4.5. These colours are built with new Color, so the channel offsets are not clamped.
	 */
	protected static class ScrollBarTrackRenderer
		extends MOShinyRenderer
	{
		public void renderTo(Graphics2D g, Rectangle bounds) {
			Rectangle b = new Rectangle(bounds);
			float contractByAmount = getScaleFactor();

			// Outer bump
			b = contractBounds(b, 2.0f * contractByAmount);
			int[] c = getBaselineColorComponents();
			int l=0x1A;
			int h=0x2F;

			paintGradientShape(g,
			                   b,
			                   new Color(c[0] + l, c[1] + l, c[2] + l),
			                   new Color(c[0] + h, c[1] + h, c[2] + h),
			                   getRectangularShapeForBounds(b, radiusForBounds(b)));

			// Inner bump
			b = contractBounds(b, contractByAmount);
			c = getBaselineColorComponents();
			l=0x00;
			h=0x15;

			paintGradientShape(g,
			                   b,
			                   new Color(c[0] + l, c[1] + l, c[2] + l),
			                   new Color(c[0] + h, c[1] + h, c[2] + h),
			                   getRectangularShapeForBounds(b, radiusForBounds(b)));
		} // End of renderTo


		/**
		 * Mask painting draws nothing for this layer.
		 */
		public void renderMaskTo(Graphics2D g, Rectangle bounds) {}


		protected float radiusForBounds(Rectangle b) {
			float retVal;

			if (b.width < b.height) {
				retVal = b.width / 2.0f;
			} else {
				retVal = b.height / 2.0f;
			} // end of if

			return retVal;
		} // End of radiusForBounds()
	} // End of class ScrollBarTrackRenderer


	/**
	 * Shrinks the bounds by 4 and then by 3 scaled pixels and fills each result with a cyclic
	 * gradient that repeats every half of the bar's thickness. The inner layer's two colours are
	 * equal, so it is a flat baseline+0x50 fill. A 15x60 thumb at scale 1 becomes (4, 4, 7, 52)
	 * and then (7, 7, 1, 46).
	 */
	protected static class ScrollBarThumbRenderer
		extends MOShinyRenderer
	{
		public void renderTo(Graphics2D g, Rectangle bounds) {
			Rectangle b = new Rectangle(bounds);
			float contractByAmount = getScaleFactor();

			// Outer bump
			b = contractBounds(b, 4.0f * contractByAmount);
			int[] c = getBaselineColorComponents();
			int l=0x20;
			int h=0x60;
			paintCyclicGradientShape(g,
			                         b,
			                         new Color(c[0] + l, c[1] + l, c[2] + l),
			                         new Color(c[0] + h, c[1] + h, c[2] + h),
			                         getRectangularShapeForBounds(b, radiusForBounds(b)));

			// Inner bump
			b = contractBounds(b, 3.0f * contractByAmount);
			c = getBaselineColorComponents();
			l = 0x50;
			h = 0x50;
			paintCyclicGradientShape(g,
			                         b,
			                         new Color(c[0] + l, c[1] + l, c[2] + l),
			                         new Color(c[0] + h, c[1] + h, c[2] + h),
			                         getRectangularShapeForBounds(b, radiusForBounds(b)));
		} // End of renderTo


		public void renderMaskTo(Graphics2D g, Rectangle bounds) {}


		protected float radiusForBounds(Rectangle b) {
			float retVal;

			if (b.width < b.height) {
				retVal = b.width / 2.0f;
			} else {
				retVal = b.height / 2.0f;
			} // end of if

			return retVal;
		} // End of radiusForBounds()
	} // End of class ScrollBarThumbRenderer


	/**
	 * Keeps only the leading third of the thickness: the left third of a tall bar, otherwise the
	 * top third. It fades a fixed near-white from alpha 0x30 to 0. A 13x198 interior becomes (3,
	 * 3, 9, 194) and then a width of 3.
	 */
	protected static class ScrollBarHighlightRenderer
		extends MOShinyRenderer
	{
		public void renderTo(Graphics2D g, Rectangle bounds) {
			Rectangle b = new Rectangle(bounds);
			float contractByAmount = getScaleFactor();
			int divisor = 3;

			// Highlight over the leading third
			int d = 0x00;
			b = contractBounds(b, 2.0f * contractByAmount);

			if (b.height > b.width) {
				b.width /= divisor;
			} else {
				b.height /= divisor;
			} // end of else

			paintGradientShape(g,
			                   b,
			                   new Color(0xE0 + d, 0xE0 + d, 0xE0 + d, 0x30),
			                   new Color(0xE0 + d, 0xE0 + d, 0xE0 + d, 0x00),
			                   getRectangularShapeForBounds(b, 2.0f));
		} // End of renderTo


		public void renderMaskTo(Graphics2D g, Rectangle bounds) {}
	} // End of class ScrollBarHighlightRenderer


	/**
	 * Insets the interior by one scaled pixel and fills a square-cornered rectangle with
	 * paintInnerBackgroundInBounds, whose offsets are clamped by createColor.
	 */
	protected static class ScrollBarBackgroundRenderer
		extends MOShinyRenderer
	{
		public void renderTo(Graphics2D g, Rectangle bounds) {
			Rectangle b = new Rectangle(bounds);
			float contractByAmount = getScaleFactor();

			// Background
			b = contractBounds(b, contractByAmount);
			paintInnerBackgroundInBounds(g, b, getRectangularShapeForBounds(b, 0));
		} // End of renderTo


		public void renderMaskTo(Graphics2D g, Rectangle bounds) {}
	} // End of class ScrollBarBackgroundRenderer


	private PropertyChangeListener _propListener;
	/**
	 * These defaults are copied onto the component in installUI unless the style has replaced them
	 * by then.
	 */
	private Color _fgColor = new Color(0xE0, 0xE0, 0xE0);
	private Color _bgColor = new Color(0x10, 0x10, 0x10);
	private JButton _incButton;
	private JButton _decButton;

	/**
	 * Static, so every scroll bar using this UI shares the same renderers; their orientation and
	 * baseline colour are therefore reset for each paint rather than kept per bar.
	 */
	static private MOShinyRenderer _bgRenderer;
	static private MOShinyRenderer _hlRenderer;
	static private MOShinyRenderer _thumbRenderer;
	static private MOShinyRenderer _trackRenderer;
	static private final float _RADIUS_DIVISOR = 2.0f;
}
