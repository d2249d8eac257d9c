/*
 * Shows a media time slider inside a rounded bezel, with an elapsed-time label on its left and a
 * remaining-time label on its right. Only the slider is added as a child component; the two labels
 * are created lazily, positioned by doLayout and painted by hand in paintComponent. Moving the
 * slider fires a change listener that stores the value as the current time in milliseconds and
 * rewrites both labels. Layout, the bezel shape and painting all derive from the same interior
 * bounds, and the slider's box is computed from the two label boxes.
 */
package com.dalnefen.media;

import com.dalnefen.views.MOTranslucentPaletteSlider;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;
import java.text.DecimalFormat;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**	<p>
	MOScrubberPanel describes a scrubber palette panel with an integrated
	slider for media time display and adjustment.  
	
	<p>
	MOScrubberPanel bundles its display components (the slider, for 
	instance) and provides controls for adjusting their appearance.

 		@see MOTranslucentPaletteSlider
**/

public class MOScrubberPanel extends JPanel {
	
	public MOScrubberPanel() {
		super();
		// Sets the colors and transparency, adds the slider and attaches its change listener; the
		// labels are not created until something first asks for them.
		_init();
	}
	
	public JLabel elapsedTimeLabel() {
		// Built on first call and never added as a child, so layout, painting and text updates all
		// share this one instance.
		if (_elapsedLabel == null) {
			_elapsedLabel = createTimeLabel();
			_elapsedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return _elapsedLabel;
	}

	public JLabel remainingTimeLabel() {
		if (_remainingLabel == null) {
			_remainingLabel = createTimeLabel();
			_remainingLabel.setHorizontalAlignment(SwingConstants.LEFT);
		}
		return _remainingLabel;
	}

	public MOTranslucentPaletteSlider scrubberSlider() {
		if (_scrubberSlider == null) {
			_scrubberSlider = new ScrubberSlider();
		}
		return _scrubberSlider;
	}

	/** Lays out the child components. */
	public void doLayout() {
		// The slider's rectangle is computed from the two label rectangles, so label sizes decide
		// how much width the slider gets.
		Rectangle bounds = getInteriorBounds();

		elapsedTimeLabel().setBounds(getElapsedTimeBoundsForBounds(bounds));
		scrubberSlider().setBounds(getScrubberBoundsForBounds(bounds));
		remainingTimeLabel().setBounds(getRemainingTimeBoundsForBounds(bounds));
	}


	public Dimension getMinimumSize() {
		return getPreferredSize();	//  minimum is the preferred size
	}


	public Dimension getPreferredSize() {
		// Width is both outer radii, twice the scrubber radius, the two label widths and the
		// slider width: with radii 17 and 5 that is 44 pixels plus the three component widths.
		// Height is the largest of 17, either label height and the slider height plus 2 pixels of
		// padding above and below.
		Dimension retVal = new Dimension(0, 17);	//  17 is good height
		Insets insets = getInsets();
		int outerRadius = getOuterRadius();
		int innerRadius = getScrubberRadius();

		Dimension prefSize = elapsedTimeLabel().getPreferredSize();
		retVal.width += outerRadius + prefSize.width + innerRadius;
		if (prefSize.height > retVal.height)
			retVal.height = prefSize.height;
		prefSize = remainingTimeLabel().getPreferredSize();
		retVal.width += innerRadius + prefSize.width + outerRadius;
		if (prefSize.height > retVal.height)
			retVal.height = prefSize.height;
		prefSize = scrubberSlider().getPreferredSize();
		retVal.width += prefSize.width;
		prefSize.height += 2 * getScrubberVerticalPadding();
		if (prefSize.height > retVal.height)
			retVal.height = prefSize.height;

		retVal.width += insets.left + insets.right;
		retVal.height += insets.top + insets.bottom;
		
		return retVal;
	}
	
	
	/**
	 * Slider whose knob is drawn as a downward playhead triangle and whose track is not drawn,
	 * with its value read as milliseconds.
	 */
	protected class ScrubberSlider extends MOTranslucentPaletteSlider {
		public ScrubberSlider() {
			super();
			setBorder(new EmptyBorder(1, 1, 1, 1));	//  hack to make the triangle same size as regular knob, amazingly.
			
			setForeground(Color.white);
			// 10000 * 60 * 60 is 36,000,000 milliseconds, which is ten hours.
			setMaximum(10000 * 60 * 60);	//  deflt max is 10hrs, min is 0
		}
		
		protected Rectangle getKnobBoundsForBounds(Rectangle bounds) {
			Rectangle retVal = super.getKnobBoundsForBoundsAndValue(bounds, 
				getValue());

			// Keeps the superclass's knob position for the current value but resizes it across the
			// track. A horizontal knob 11 pixels tall becomes 2 * (int)(11 * 0.66) = 14 pixels
			// wide.
			float lFactor = _HEIGHT_FACTOR;	//  factor * length/2 == width/height accrd to direction
			if (getOrientation() == JSlider.HORIZONTAL)
				retVal.width = 2 * (int)(retVal.height * lFactor);
			else
				retVal.height = 2 * (int)(retVal.width * lFactor);

			return retVal;
		}
		
		protected void paintKnob(Graphics g) { 
			Graphics2D g2d = (Graphics2D)g;
			Rectangle b = getKnobBoundsForBounds(getInteriorBounds());
			Color fg = getForeground();
			GeneralPath playhead = new GeneralPath();
			// The top edge spans the knob's full width and the apex sits at its centre,
			// (int)(height * 0.66) lower; a 14 x 11 box gives an apex at (x + 7, y + 7).
			playhead.moveTo(b.x + b.width, b.y);
			playhead.lineTo(b.x, b.y);
			playhead.lineTo(b.x + b.width / 2, b.y + (int)(b.height * _HEIGHT_FACTOR));
			playhead.lineTo(b.x + b.width, b.y);
			g.setColor(fg);
			g2d.fill(playhead);
		}

		/**
		 * Left empty so only the playhead shows; the bezel's cut-out around the slider stands in
		 * for a track.
		 */
		protected void paintTrack(Graphics g) { }


//		makes the knob jump toward the clicked location
		protected void processMouseEvent(MouseEvent me) {
			int eventID = me.getID();
			// The value is set before the superclass sees the press, so the knob jumps to the
			// pointer rather than stepping toward it.
			if (eventID == MouseEvent.MOUSE_PRESSED)
				setValue(getValueForPoint(me.getPoint()));
			super.processMouseEvent(me);
		}
		
		protected void processMouseMotionEvent(MouseEvent me) {
			int eventID = me.getID();
			if (eventID == MouseEvent.MOUSE_DRAGGED) {
				// Only a drag that arrives while the value is not marked as adjusting sets the
				// flag and jumps the value; drags after that are handled by the superclass alone.
				if (!getValueIsAdjusting()) {
					setValueIsAdjusting(true);
					setValue(getValueForPoint(me.getPoint()));
				}
			}
			super.processMouseMotionEvent(me);
		}

	}

	protected void addDefaultComponents() {
		add(scrubberSlider());
	}
	
	protected void connectComponents() {
		scrubberSlider().addChangeListener(
			new _ScrubberChangeListener());
	}

	protected JLabel createTimeLabel() {
		// Measured while holding the widest expected text, then frozen by setPreferredSize, so
		// shorter times later do not shrink the label and shift the layout.
		JLabel retVal = new JLabel("-00:00:00.00");
		retVal.setFont(retVal.getFont().deriveFont(10.0f));
		retVal.setForeground(Color.black);
		retVal.setBorder(null);
		retVal.setBackground(null);
		retVal.setPreferredSize(retVal.getPreferredSize());	//  force real pref size
		retVal.setVerticalAlignment(SwingConstants.CENTER);
		retVal.setFocusable(false);
		// Blank until the first slider change supplies a real time.
		retVal.setText("");

		return retVal;
	}
	
	protected Shape getBezelShapeForBounds(Rectangle bounds) {
		// The outer rounded rectangle with the widened slider area subtracted, leaving a hole the
		// slider shows through.
		Shape scrubber = getScrubberAreaShapeForBounds(bounds);
		int radius = getOuterRadius();
		RoundRectangle2D.Float roundRect = new RoundRectangle2D.Float(
			bounds.x, bounds.y,	bounds.width, bounds.height, radius, radius);
		Area area = new Area(roundRect);
		area.subtract(new Area(scrubber));
		return area;
	}
	
	protected int getCurrentTime() {
		return _currentTime;
	}
	
	protected Rectangle getElapsedTimeBoundsForBounds(Rectangle bounds) {
		Rectangle retVal = new Rectangle(bounds);
		// Half the outer radius, 17 / 2 = 8 pixels, keeps the label clear of the rounded corner.
		// The width is capped at the preferred width and the label is centred vertically: in a box
		// 20 tall, a label 13 tall moves down by 10 - 6 = 4.
		int outerRadius = getOuterRadius() / 2;
		Dimension prefSize = elapsedTimeLabel().getPreferredSize();
		
		retVal.x += outerRadius;
		retVal.width -= outerRadius;
		if (retVal.width > prefSize.width)
			retVal.width = prefSize.width;
		if (retVal.height > prefSize.height) {
			retVal.y += retVal.height / 2 - prefSize.height / 2;
			retVal.height = prefSize.height;
		}
		
		return retVal;
	}

	protected Rectangle getInteriorBounds() {
		Insets insets = getInsets();
		Dimension size = getSize();
		
		// One pixel is taken off the width and height so the filled bezel stays inside the
		// component's size.
		return new Rectangle(
			insets.left, insets.top, 
			size.width - (insets.left + insets.right) - 1, 
			size.height - (insets.top + insets.bottom) - 1);
	}

	protected int getOuterRadius() {
		return 17;
	}
	
	protected Rectangle getRemainingTimeBoundsForBounds(Rectangle bounds) {
		Rectangle retVal = new Rectangle(bounds);
		// Mirror of the elapsed box: the label's right edge sits 8 pixels in from the right of the
		// bounds.
		int outerRadius = getOuterRadius() / 2;
		Dimension prefSize = remainingTimeLabel().getPreferredSize();
		
		retVal.width -= outerRadius;
		if (retVal.width > prefSize.width) {
			retVal.x = retVal.x + retVal.width - prefSize.width;
			retVal.width = prefSize.width;
		}
		if (retVal.height > prefSize.height) {
			retVal.y += retVal.height / 2 - prefSize.height / 2;
			retVal.height = prefSize.height;
		}

		return retVal;
	}
	
	protected Rectangle getScrubberBoundsForBounds(Rectangle bounds) {
		Rectangle retVal = new Rectangle(bounds);
		Rectangle et = getElapsedTimeBoundsForBounds(bounds);
		Rectangle rt = getRemainingTimeBoundsForBounds(bounds);
		int radius = getScrubberRadius();
		int vPadding = getScrubberVerticalPadding();
		// The slider sits between the two labels, 5 pixels from each. If the labels leave no room,
		// maxX is clamped to minX and the width becomes 0 rather than negative.
		int minX = et.x + et.width + radius;
		int maxX = rt.x - radius;
		if (maxX < minX)
			maxX = minX;
		retVal.x = minX;
		retVal.width = maxX - minX;
		retVal.y += vPadding;
		retVal.height -= 2 * vPadding;
		
		return retVal;
	}
	
	protected Shape getScrubberAreaShapeForBounds(Rectangle bounds) {
		Rectangle b = getScrubberBoundsForBounds(bounds);
		int radius = getScrubberRadius();
		// Widens the slider box by one radius, 2 pixels to the left and 5 in all, so the rounded
		// ends of the cut-out reach past the slider bounds.
		b.x -= radius / 2;
		b.width += radius;
		return new RoundRectangle2D.Float(b.x, b.y, b.width, b.height, radius, radius);
	}

	protected int getScrubberRadius() {
		return 5;
	}
	
	protected int getScrubberVerticalPadding() {
		return 2;	//  (so that knob doesn't butt against bezels)
	}
	
	protected String getTimeStringForMillis(int millis) {
		// For 3,723,500 ms: 3723.5 s gives 1 hour, 123.5 s remain, which gives 2 minutes and 3.5
		// s, so the result is "1:02:03.50". For 65,000 ms with no hours, the hour part is dropped
		// and the minutes lose their leading zero, giving "1:05.00".
		float seconds = millis / 1000f;
		int hours = (int)(seconds / (60.0f * 60.0f));
		seconds -= hours * 60 * 60;
		int mins = (int)(seconds / 60f);
		seconds -= mins * 60;
		float secs = seconds;
		
		DecimalFormat 
			hourFormat = new DecimalFormat("####0:"),
			minFormat, 
			secFormat = new DecimalFormat("00.00");
		if (hours > 0)
			minFormat = new DecimalFormat("00:");
		else
			minFormat = new DecimalFormat("#0:");
			
		StringBuffer buff = new StringBuffer(20);
		if (hours > 0)
			buff.append(hourFormat.format(hours));
		buff.append(minFormat.format(mins));
		buff.append(secFormat.format(secs));
		
		return buff.toString();
	}

	protected void setCurrentTime(int millis) {
		_currentTime = millis;
		updateTimeLabels();
	}
	
	protected void updateTimeLabels() {
		int curTime = getCurrentTime();
		JSlider scrubber = scrubberSlider();
		int min = scrubber.getMinimum(), max = scrubber.getMaximum();
		// Elapsed counts up from the slider minimum and remaining counts down to the maximum. With
		// a minimum of 0, the default ten-hour maximum and a value of 600,000, the labels read
		// "10:00.00" and "-9:50:00.00".
		int elapsed = curTime - min, remaining = max - curTime;
		JLabel label = elapsedTimeLabel();
		label.setText(getTimeStringForMillis(elapsed));
		label.validate();
		// The labels are not children, so the panel repaints just their rectangles, since it
		// paints them itself.
		repaint(label.getBounds());
		label = remainingTimeLabel();
		label.setText(new StringBuffer().append("-")
			.append(getTimeStringForMillis(remaining)).toString());
		label.validate();
		repaint(label.getBounds());
	}
	
	private class _ScrubberChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			// Each slider change flows through setCurrentTime into updateTimeLabels.
			setCurrentTime(scrubberSlider().getValue());
		}
	}

	protected void paintLabel(Graphics2D g2d, JComponent comp) {
		AffineTransform restoreXform = g2d.getTransform(),
			xform = (AffineTransform)restoreXform.clone();
		// Shifts the graphics to the label's origin so its paint uses its own coordinates; the
		// saved transform is restored afterward so later painting is back in panel coordinates.
		xform.concatenate(AffineTransform.getTranslateInstance(comp.getX(), comp.getY()));
		g2d.setTransform(xform);
		comp.paint(g2d);
		g2d.setTransform(restoreXform);
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		Rectangle b = getInteriorBounds();
		
		Shape bezel = getBezelShapeForBounds(b);
		Color fg = getForeground();
		Stroke stroke = g2d.getStroke();
		
		g2d.setStroke(new BasicStroke(1.1f, BasicStroke.CAP_ROUND, 
			BasicStroke.JOIN_ROUND));
		g.setColor(fg);
		// The bezel is filled first so the labels paint over it; the superclass paints last, and
		// the stroke is restored before that.
		g2d.fill(bezel);
		
		paintLabel(g2d, elapsedTimeLabel());
		paintLabel(g2d, remainingTimeLabel());
		g2d.setStroke(stroke);
		super.paintComponent(g);
	}


	
	//  Ivars  --  MOScrubberPanel
	private JLabel _elapsedLabel, _remainingLabel;
	private MOTranslucentPaletteSlider _scrubberSlider;
	/**
	 * Stays -1 until the slider first reports a change.
	 */
	private int _currentTime = -1;
	
	
//	----------------------------  PRIVATE METHODS  ----------------------------

	private void _init() {
		setForeground(new Color(207, 207, 207));
		setBackground(null);
		// Non-opaque with no background, so only the bezel, the labels and the slider are drawn.
		setOpaque(false);
		setFocusable(false);
		addDefaultComponents();
		connectComponents();
	}


	
	//  Constants  --  MOScrubberPanel
	private static final float _HEIGHT_FACTOR = 0.66f;
	
}
