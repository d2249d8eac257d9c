/*
 * Paints a JPanel's area with a linear gradient from its foreground color to its background color,
 * between two points given as fractions of the panel's size. paintComponent builds a rectangle
 * covering the whole component and asks gradientPaintForBounds for a paint. That paint is cached
 * in _lastPaint with _lastPaintBounds and reused while the rectangle stays equal; setForeground
 * and setBackground drop the cache. Panels that are not opaque, or that lack either color, fall
 * back to ordinary JPanel painting.
 */
package com.dalnefen.views;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;

import javax.swing.JPanel;

/**
 * <p>MOGradientPanel is a JPanel which renders itself using a gradient fill
 * constructed from it's foreground and background colors.</p>
 * 
 */
public class MOGradientPanel extends JPanel {

    /** static (class) variables **/

    private static final Point2D _DEFAULT_POINT = new Point2D.Float(0.5f, 0f); // top-middle
    /**
     * Being all zero, these insets make the gradient rectangle in paintComponent cover the entire
     * component.
     */
    private static final Insets _ZERO_INSETS = new Insets(0, 0, 0, 0);

    /** instance variables **/

    private Point2D _startPointFactor; // gradient start
    /**
     * The end factor is measured back from the bottom-right corner rather than from the origin, so
     * the default (0.5, 0) puts the end point at the bottom middle.
     */
    private Point2D _endPointFactor;   // gradient end
    private boolean _isMirrored;       // mirror gradient from start to finish
    /**
     * Kept with _lastPaint so a paint is rebuilt only when the rectangle changes; the comparison
     * uses equals, so a new Rectangle of the same size still hits the cache.
     */
    private Rectangle _lastPaintBounds;    // rectangle rendered to by last GradientPaint
    private Paint _lastPaint;          // last GradientPaint rendered
    private Stroke _gradientStroke;

    /** constructors **/

    public MOGradientPanel() {
        super();
        _init();
    }

    /** public instance methods **/
    
    public Point2D getNormalizedEndPoint() {
        // A null factor falls back to the shared top-middle default, so callers never get null,
        // and setting null restores the default.
        Point2D retVal = this._endPointFactor;
        if ( retVal == null ) retVal = _DEFAULT_POINT;
        return retVal;
    }
    
    public void setNormalizedEndPoint( Point2D normalizedPoint ) {
        this._endPointFactor = normalizedPoint;
    }
        
    public Point2D getNormalizedStartPoint() {
        Point2D retVal = this._startPointFactor;
        if ( retVal == null ) retVal = _DEFAULT_POINT;
        return retVal;
    }
    
    public void setNormalizedStartPoint( Point2D normalizedPoint ) {
        this._startPointFactor = normalizedPoint;
    }
        
   	public boolean isMirrored() {
		return this._isMirrored;
	}

	public void setMirrored( boolean isMirrored ) {
		this._isMirrored = isMirrored;
	}

    /**
     * <p>Set foreground.  This also nils the _lastPaint slot.</p>
     * 
     * {@link java.awt.Component#setForeground(Color)}
     */
	public void setForeground( Color c ) {
		super.setForeground(c);
		// Dropping the cached paint forces the next paintComponent to build a gradient with the
		// new color, since a cached paint is otherwise reused while the bounds match.
		this._lastPaint = null;
	}

    /**
     * <p>Set background.  This also nils the _lastPaint slot.</p>
     * 
     * {@link java.awt.Component#setBackground(Color)}
     * @see java.awt.Component#setBackground(Color)
     */
	public void setBackground( Color c ) {
		super.setBackground( c );
		this._lastPaint = null;
	}
	
    /**
     * Returns the cached paint while the rectangle equals the previous one and the cache is set;
     * otherwise builds a GradientPaint from startColor to endColor and stores it together with the
     * rectangle.
     */
    protected Paint gradientPaintForBounds( Color startColor, Color endColor, Rectangle bounds ) {
        
        // create gradient paint based on current foreground and background colors, taking into account our
        // normalized start/end point properties
        if ( !bounds.equals(this._lastPaintBounds) || this._lastPaint == null ) {
            Paint gradPaint;
            Point2D startFactor = this.getNormalizedStartPoint();
            Point2D endFactor = this.getNormalizedEndPoint();
            // Example with the default factors and a 101x40 rectangle at (0,0): start =
            // ((int)50.5, 0) = (50, 0) and end = (101 - ceil(50.5), 40 - 0) = (50, 40), giving a
            // top-to-bottom gradient.
            Point start = new Point(
                        ((int)(startFactor.getX() * (bounds.width))) + bounds.x,
                        ((int)(startFactor.getY() * (bounds.height))) + bounds.y
                    );  
            Point end = new Point ( 
                        (bounds.x + bounds.width) - (int)Math.ceil((endFactor.getX() * bounds.width)),
                        (bounds.y + bounds.height) - (int)Math.ceil((endFactor.getY() * bounds.height)) + bounds.y
                    );
            
            boolean mirrored = this.isMirrored();
            
            // Mirroring halves the distance to the end point and makes the paint cyclic, so the
            // colors run start-to-end and back again. In the example above end.y becomes 0 + 40/2
            // = 20: foreground at the top, background in the middle, foreground again at the
            // bottom. A zero delta leaves that coordinate as it was.
            if ( mirrored ) {
                int deltaX, deltaY;
                deltaX = end.x - start.x;
                if ( deltaX != 0 ) {
                    end.x = start.x + (deltaX/2);
                }
                deltaY = end.y - start.y;
                if ( deltaY != 0 ) {
                    end.y = start.y + (deltaY/2);
                }
            }
            
            gradPaint = new GradientPaint( start, startColor, end, endColor, mirrored );
            this._lastPaint = gradPaint;
            this._lastPaintBounds = bounds;
        }
        
        return this._lastPaint;
        
    }

    /**
     * A zero-width butt-capped, mitered stroke is created on first use and reused for every later
     * paint.
     */
    protected Stroke gradientStroke() {
        if ( this._gradientStroke == null ) {
            this._gradientStroke = new BasicStroke(0, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER );
        }
        return this._gradientStroke;
    }
    
	protected void paintComponent( Graphics g ) {	
        
        // The gradient needs an opaque panel with both colors set; in any other case JPanel paints
        // normally.
        if ( !this.isOpaque() || this.getForeground() == null || this.getBackground() == null ) {
            super.paintComponent(g);
            return;
        }
        
		Graphics2D g2d = (Graphics2D)g;
        Dimension size = this.getSize();
        Insets insets = _ZERO_INSETS;
        // The caller's stroke is saved here and restored after the fill, so the Graphics is left
        // as it was given.
        Stroke stroke = g2d.getStroke();
		
        Rectangle bounds = new Rectangle( 
                    insets.left, 
                    insets.top, 
                    size.width - (insets.left + insets.right), 
                    size.height - (insets.top + insets.bottom)
         );
        
        Color startColor = this.getForeground();
        Color endColor = this.getBackground();
        
        g2d.setPaint(this.gradientPaintForBounds(startColor, endColor, bounds));
        
        g2d.setStroke( this.gradientStroke() );

        g2d.fill(bounds);
	    
        g2d.setStroke(stroke);

	}

    /** private instance methods **/
    
	private void _init() {
	}
	
}
