/*
 * Draws a custom slider as an outlined track with a round knob, and handles all mouse input itself
 * rather than through the look-and-feel's listeners. Every constructor runs _init, which strips
 * the existing mouse and motion listeners and installs one SliderMouseListener for both roles.
 * Geometry flows from getInteriorBounds into getKnobLength, getKnobBoundsForBoundsAndValue and
 * getValueForPoint, which map values to positions and back over the same track span. Dragging is
 * tracked by the listener's flags together with _isSettingByDragging, so a setValue made by a drag
 * keeps the drag alive while any other setValue ends it.
 */
package com.dalnefen.views;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;

import javax.swing.BoundedRangeModel;
import javax.swing.JSlider;

public class MOTranslucentPaletteSlider extends JSlider
{
	// =======================================================================
	// Constructors
	// ========================================================================
    public MOTranslucentPaletteSlider()
    {
    	super();
    	// Runs after the superclass constructor, so any listeners the superclass set up already
    	// exist and can be removed.
    	_init();
    }
    
	//------------------------------------------------------------------------

    public MOTranslucentPaletteSlider(BoundedRangeModel brm)
    {
    	super(brm);
    	_init();
    }
    
	//------------------------------------------------------------------------

    public MOTranslucentPaletteSlider(int orientation)
    {
    	super(orientation);
    	_init();
    }
    
	//------------------------------------------------------------------------

    public MOTranslucentPaletteSlider(int min, int max)
    {
    	super(min, max);
    	_init();
    }
    
	//------------------------------------------------------------------------

    public MOTranslucentPaletteSlider(int min, int max, int value)
    {
    	super(min, max, value);
    	_init();
    }
    
	//------------------------------------------------------------------------

    public MOTranslucentPaletteSlider(int orientation, int min, int max, int value)
    {
    	super(orientation, min, max, value);
    	_init();
    }
    
	//------------------------------------------------------------------------

    public Rectangle getKnobBounds()
    {
    	return getKnobBoundsForBoundsAndValue(getInteriorBounds(), getValue());
    }
    
	//------------------------------------------------------------------------

    public Rectangle getSliderTrackBounds()
    {
    	return getSliderTrackBoundsForBounds(getInteriorBounds());
    }
    
	//------------------------------------------------------------------------

    public Color getTrackColor()
    {
    	// A color set through setTrackColor takes precedence; with none, the track is the
    	// foreground scaled to 48 percent per channel, so the default foreground (207, 207, 207)
    	// gives (99, 99, 99).
    	if (_sliderTrackColor != null)
    	{
    		return _sliderTrackColor;
    	}
  
    	Color fg = getForeground();
    	float factor = 0.48f;
    	return new Color((int)(fg.getRed() * factor),
    					 (int)(fg.getGreen() * factor),
    					 (int)(fg.getBlue() * factor));
    }
    
	//------------------------------------------------------------------------

    public Rectangle getKnobBoundsForValue(int value)
    {
    	return getKnobBoundsForBoundsAndValue(getInteriorBounds(), value);
    }
    
	//------------------------------------------------------------------------

    public int getValueForPoint(Point p)
    {
    	int retVal = 0;
    	Rectangle b = getInteriorBounds();
    	int min = getMinimum();
    	int max = getMaximum();
    	 
        // Calculate "percent along" relative to the mouse location
        float pos = 0f;
        // len is the side of the knob square, and the span the knob can travel is the interior
        // length minus len, the same span getKnobBoundsForBoundsAndValue uses.
        int len = getKnobLength() + 1;
    	 
    	 
        if(getOrientation() == JSlider.HORIZONTAL)
        {
        	// Subtracting half the knob makes the pointer refer to the knob's centre rather than
        	// its leading edge; this changes the passed Point object itself.
        	p.x -= len / 2;
            // Example: interior width 109, knob side 11, no insets, pointer at x 60: x becomes 55,
            // pos is 55 / 98, about 0.561, and with a range of 0 to 100 the result is 56.
            pos = (float)(p.x - b.x) / (b.width - len);
        }
        else
        {
        	p.y -= len / 2;
            pos = (float)(p.y - b.y) / (b.height - len);
        }    
        // Clamping maps points beyond either end to the minimum or maximum; if the span is zero,
        // float division gives an infinity that clamps, or NaN exactly at the start, which the int
        // cast turns into the minimum.
        if(pos < 0f)
        {
            pos = 0f;
        }    
        else if(pos > 1f)
        {
            pos = 1f;
        }
        // Vertical sliders run bottom to top, so the fraction is flipped and the top edge yields
        // the maximum.
        if(getOrientation() == JSlider.VERTICAL)
        {
            pos = 1f - pos;
        }    
        // The int cast truncates, so the maximum is reached only when pos is clamped to 1.
        retVal = min + (int)(pos * (max - min));
        return retVal;
    }
    
	//------------------------------------------------------------------------

    public void setTrackColor(Color color)
    {
    	_sliderTrackColor = color;
    }
    
	//------------------------------------------------------------------------

    public void setOrientation(int o)
    {
    	int old = getOrientation();
    	super.setOrientation(o);
    	// Sizes depend only on the axis, so setting the same orientation leaves any size hints a
    	// caller set alone.
    	if (o != old)
    	{
    		adjustComputedSizes();
    	}
    }
    
	//------------------------------------------------------------------------

    public void setValue(int value)
    {
    	super.setValue(value);
    	// Any value change not made through setValueByDragging, such as a programmatic set or a
    	// click, ends a knob drag in progress.
    	if (!_isSettingByDragging)
    	{
    		_mouseListener.stopDragging();
    	}
    }
    
	//------------------------------------------------------------------------

    protected class SliderMouseListener extends MouseAdapter implements MouseMotionListener
    {
    	/**
    	 * Ends a knob drag and clears valueIsAdjusting so model listeners see the adjusting
    	 * sequence finish.
    	 */
    	public void stopDragging()
    	{
    		_isDraggingKnob = false;
    		MOTranslucentPaletteSlider.this.setValueIsAdjusting(false);
    	}
    	
    	public void mouseDragged(MouseEvent e)
    	{
    		int modifiers = e.getModifiersEx();
    		
    		// Only motion with the left button held moves the knob; getModifiersEx reports the
    		// buttons held during the motion.
    		if ((modifiers & MouseEvent.BUTTON1_DOWN_MASK) == MouseEvent.BUTTON1_DOWN_MASK)
    		{
    			Point p = e.getPoint();
    			// If the press missed the knob, each drag event re-tests the current point, so
    			// sliding onto the knob mid-gesture starts a drag from there.
    			if(!_isDraggingKnob)
    			{
    				initiateDragIfNeeded(p);
    			}
    			if (_isDraggingKnob)
    			{
    				int value = MOTranslucentPaletteSlider.this.getValueForPoint(p);
    				MOTranslucentPaletteSlider.this.setValueByDragging(value);
    				// Recording the change keeps a click that may follow the release from jumping
    				// the value again.
    				_valueDidChange = true;
    				_lastValue = value;
    			}
    		}
    	}
    	    	
    	public void mouseExited(MouseEvent e)
    	{
    	}
    	
    	public void mouseMoved(MouseEvent e)
    	{
    	}
    	
    	public void mouseClicked(MouseEvent e)
    	{
    		// A single left click inside the component jumps the value to the clicked position,
    		// bracketed by valueIsAdjusting so listeners see one completed change.
    		if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1 && isPointInBounds(e.getPoint()))
    		{
    			if (!_valueDidChange)
    			{
    				MOTranslucentPaletteSlider.this.setValueIsAdjusting(true);
    				MOTranslucentPaletteSlider.this.setValue(MOTranslucentPaletteSlider.this.getValueForPoint(e.getPoint()));
    				MOTranslucentPaletteSlider.this.setValueIsAdjusting(false);
    			}
    		}
    	}
    	
    	public void mousePressed(MouseEvent e)
    	{
    		int modifiers = e.getModifiersEx();
    		if ((modifiers & MouseEvent.BUTTON1_DOWN_MASK) == MouseEvent.BUTTON1_DOWN_MASK)
    		{
    			initiateDragIfNeeded(e.getPoint());
    		}
    	}
    	
    	public void mouseReleased(MouseEvent e)
    	{
    		int modifiers = e.getModifiersEx();
    		// On release the released button is no longer in the extended modifiers, so letting go
    		// of the left button ends the drag.
    		if ((modifiers & MouseEvent.BUTTON1_DOWN_MASK) != MouseEvent.BUTTON1_DOWN_MASK)
    		{
    			stopDragging();
    		}
    	}
    	
    	protected void initiateDragIfNeeded(Point p)
    	{
    		// A press off the knob leaves the drag flag false, so that gesture can change the
    		// value only by a click or by later dragging onto the knob.
    		_isDraggingKnob = isDraggingKnobAtPoint(p);
			if (_isDraggingKnob)
			{
				MOTranslucentPaletteSlider.this.setValueIsAdjusting(true);
				_lastValue = MOTranslucentPaletteSlider.this.getValue();
			}
			// Each press or new drag attempt clears the changed flag, so a later click is honored
			// unless the knob actually moved.
			_valueDidChange = false;
    		}
    	
    	protected boolean isDraggingKnobAtPoint(Point p)
    	{
    		boolean retVal = false;
    		// Hit-tests against the knob square for the current value, the same rectangle
    		// paintKnob fills.
    		Rectangle knobBounds = MOTranslucentPaletteSlider.this.getKnobBoundsForBoundsAndValue(MOTranslucentPaletteSlider.this.getInteriorBounds(),MOTranslucentPaletteSlider.this.getValue());
			if (knobBounds.contains(p))
			{
				retVal = true;
    		}
    		return retVal;
    	}
    	
    	protected boolean isPointInBounds(Point p)
    	{
    		Dimension size = MOTranslucentPaletteSlider.this.getSize();
    		// Uses the full component area from the origin, insets included, unlike the interior
    		// bounds used for geometry.
    		Rectangle b = new Rectangle(0, 0, size.width, size.height);
    		return b.contains(p);
    	}
    	
    	private boolean _isDraggingKnob;
    	private boolean _valueDidChange;
    	private int     _lastValue;
    }
    
	// =======================================================================
	// Protected Methods
	// ========================================================================
    protected void adjustComputedSizes()
    {
    	// Fixed size hints, long along the slider axis and 10 pixels across; with no insets a
    	// height of 10 gives an interior height of 9 and a knob side of 10.
    	if (getOrientation() == JSlider.HORIZONTAL)
    	{
    		setPreferredSize(new Dimension(50, 10));
    		setMinimumSize(new Dimension(25, 10));
    	}
    	else
    	{
    		setPreferredSize(new Dimension(10, 50));
    		setMinimumSize(new Dimension(10, 25));
    	}
    }
    
	//------------------------------------------------------------------------

    protected SliderMouseListener createMouseListener()
    {
    	// Hook for a subclass listener; it is called from the constructor, before any subclass
    	// fields are initialized.
    	return new SliderMouseListener();
    }
    
	//------------------------------------------------------------------------

    protected Rectangle getInteriorBounds()
    {
    	Insets insets = getInsets();
    	Dimension size = getSize();
    	// One pixel is taken off each dimension because drawRect covers width plus one pixels,
    	// which keeps the outlined track inside the component.
    	return new Rectangle(insets.left, insets.top, size.width - (insets.left+insets.right) - 1, size.height - (insets.top+insets.bottom) - 1);
    }
    
	//------------------------------------------------------------------------

    protected Rectangle getKnobBoundsForBoundsAndValue(Rectangle bounds, int value)
    {
    	int min = getMinimum();
    	int max = getMaximum();
    	 
        // Calculate "percent along" for the current value
        float pos = (float)(value - min) / (max - min);
        int x = bounds.x;
        int y = bounds.y;
        // The knob is a square whose side is the cross-axis interior length plus one.
        int len = getKnobLength() + 1;
    	 
        // Calculate screen location for value
        if(getOrientation() == JSlider.HORIZONTAL)
        {
            // Example: value 56 in 0 to 100, interior width 109, knob side 11: track is 98 and x
            // is 0 + (int)54.88 = 54. If max equals min, pos is NaN and the cast places the knob
            // at the bounds' origin.
            int track = bounds.width - len;
            x += (int)(pos * track);
        }
        else
        {
            int track = bounds.height - len;
            // Vertical positions are inverted so the maximum sits at the top edge.
            y += (int)((1f - pos) * track);
        }
    	 
        return new Rectangle(x, y, len, len);
    }
    
	//------------------------------------------------------------------------

    protected int getKnobLength()
    {
        int len;
        if (getOrientation() == JSlider.HORIZONTAL)
        {
            // The knob fills the interior across the slider axis, so it grows with the component's
            // thickness.
            len = getInteriorBounds().height;
        }
        else
        {
        	len = getInteriorBounds().width;
        }
        return len;
    }
    
	//------------------------------------------------------------------------

    protected Rectangle getSliderTrackBoundsForBounds(Rectangle bounds)
    {
    	Rectangle retVal = new Rectangle(bounds);
    	float proportion = 0.5f; // proportion of width we want to draw the track
    	 
    	if (getOrientation() == JSlider.HORIZONTAL)
    	{
    		int h = retVal.height;
    		// Example: an interior height of 9 gives a track 4 high, moved down by 2 to stay
    		// centred.
    		retVal.height = (int)(proportion * retVal.height);
    		retVal.y += (h - retVal.height) / 2;
    	}
    	else
    	{
    		int w = retVal.width;
    		retVal.width = (int)(proportion * retVal.width);
    		retVal.x += (w - retVal.width) / 2;
    	}    
    	return retVal;
    }
    
	//------------------------------------------------------------------------

    protected void paintKnob(Graphics g)
    {
    	Graphics2D g2d = (Graphics2D)g;
    	Rectangle b = getKnobBoundsForBoundsAndValue(getInteriorBounds(), getValue());
    	Stroke stroke = g2d.getStroke();
    	Color fg = getForeground();
    	// The outline uses the foreground at alpha (int)(255 * 0.65) = 165 with a rounded 1.1
    	// stroke, and the opaque fill is then painted over it, leaving a translucent rim at the
    	// circle's edge.
    	float fraction = .65f;
    	 
    	int offset = 0;
    	Ellipse2D circle = new Ellipse2D.Float(b.x + offset, b.y + offset,
			b.width - 2 * offset, b.height - 2 * offset);
    	 
    	Color antiAlias = new Color(fg.getRed(), fg.getGreen(), fg.getBlue(), (int)(255 * fraction));
    	g.setColor(antiAlias);
    	g2d.setStroke(new BasicStroke(1.1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
    	((Graphics2D)g).draw(circle);
    	 
    	g.setColor(fg);
    	g2d.fill(circle);
    	 
    	// The caller's stroke is restored so later painting is unaffected; the color is left set
    	// to the foreground.
    	g2d.setStroke(stroke);
    }
    
	//------------------------------------------------------------------------

    protected void paintTrack(Graphics g)
    {
    	Rectangle b = getSliderTrackBoundsForBounds(getInteriorBounds());
    	g.setColor(getTrackColor());
    	// Only an outline is drawn, so the track's interior stays transparent.
    	g.drawRect(b.x, b.y, b.width, b.height);
    }
    
	//------------------------------------------------------------------------

    protected void removeMouseListeners()
    {
    	// Removes every registered listener, including any installed by the slider's UI delegate,
    	// so only the replacement listener reacts.
    	MouseListener[] listeners = getMouseListeners();
    	for (int i = 0; i < listeners.length; i++)
    	{
    		removeMouseListener(listeners[i]);
    	}
    }
    
	//------------------------------------------------------------------------

    protected void removeMouseMotionListeners()
    {
    	MouseMotionListener[] listeners = getMouseMotionListeners();
    	for (int i = 0; i < listeners.length; i++)
    	{
    		removeMouseMotionListener(listeners[i]);
    	}
    }
    
	//------------------------------------------------------------------------

    protected void setValueByDragging(int value)
    {
    	// The flag is true only for the duration of this setValue, telling the override not to end
    	// the drag that made the change.
    	_isSettingByDragging = true;
    	setValue(value);
    	_isSettingByDragging = false;
    }
    
	//------------------------------------------------------------------------

    protected void paintComponent(Graphics g)
    {
    	// There is no super call and no background fill, so with setOpaque(false) whatever is
    	// behind the slider shows through; the knob is painted after the track so it sits on top.
    	paintTrack(g);
    	paintKnob(g);
    }
    
	// =======================================================================
	// Private Methods
	// ========================================================================
    private void _init()
    {
    	// Removal must come before adding, or the new listener would be removed along with the old
    	// ones.
    	removeMouseListeners();
    	removeMouseMotionListeners();
    	 
    	_mouseListener = createMouseListener();
    	 
    	addMouseListener(_mouseListener);
    	addMouseMotionListener(_mouseListener);
    	 
    	// The light gray foreground is also the base for the derived track color; a null
    	// background is inherited from the parent.
    	setForeground(new Color(207, 207, 207));
    	setBackground(null);
    	setOpaque(false);
    	adjustComputedSizes();
    }
        
	// =======================================================================
	// Fields
	// ========================================================================
    private Color                   _sliderTrackColor;
    private SliderMouseListener     _mouseListener;
    /**
     * True only inside setValueByDragging.
     */
    private boolean                 _isSettingByDragging;
}
