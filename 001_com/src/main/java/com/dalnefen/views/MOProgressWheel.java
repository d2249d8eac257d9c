package com.dalnefen.views;

import com.dalnefen.util.MOThreadPool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BoundedRangeModel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/** A progress wheel.
	
	This JComponent paints a number of polygon shapes based upon spoke angle
	and the range of the component. When indeterminate, a background thread
	rotates a fading highlight around the wheel.
	
*/
public class MOProgressWheel extends JProgressBar
{
	// constructors
	public MOProgressWheel()
	{
		super();
	
		// initialize any instance variables
		_init();
	}
	public MOProgressWheel( BoundedRangeModel newModel )
	{
		super( newModel );
		
		// initialize any instance variables
		_init();
	}
	public MOProgressWheel( int min, int max )
	{
		super( min, max );
		
		// initialize any instance variables
		_init();
	}
	
	// accessors and mutators
	public Color getHighlight()
	{
		return _highlightColor;
	}
	public void setHighlight( Color color )
	{
		_highlightColor = color;
	}
	public void setIndeterminate( boolean flag )
	{
		// the animation thread runs only while we're indeterminate
		// and visible
		setAnimationThreadRunning( ( flag && isVisible() ) );

		// set our flag
		super.setIndeterminate( flag );
	}
	public void setVisible( boolean flag )
	{
		// we're to show so start up the animation thread if necessary
		// well, only if the component is currently indeterminate
		setAnimationThreadRunning( ( flag && isIndeterminate() ) );

		// (re)set our flag
		super.setVisible( flag );
	}
	public void addNotify()
	{
		super.addNotify();

		// we're back in a window so start up the animation thread again if
		// we're indeterminate and visible
		setAnimationThreadRunning( ( isIndeterminate() && isVisible() ) );
	}
	public void removeNotify()
	{
		// we're leaving our window so stop the animation thread
		setAnimationThreadRunning( false );

		super.removeNotify();
	}
	protected boolean isAnimationThreadRunning()
	{
		boolean retVal = ( _animationThread != null );
		return retVal;
	}
	protected void setAnimationThreadRunning( boolean flag )
	{
		// if we already have a thread?
		if ( _animationThread != null ){
			// if our thread shouldn't be running then stop it
			if ( flag == false ){
				// Calls stop() on the inner Runnable, not on a Thread; it clears the run flag and
				// wakes the loop from its interval wait, so the worker ends after its current pass
				// rather than at once.
				_animationThread.stop(); _animationThread = null;
			}
			
		// no, we don't have a thread so do we need to start one?
		} else if ( flag == true ){
			// create our new runnable and launch the thread
			_animationThread = new _MOPWAnimationThread();
			// Only the Runnable is kept; the pool owns the thread, so the only way to end it is
			// the stop() above.
			MOThreadPool.sharedThreadPool().start( _animationThread );
		}
	}
	protected float hubProportion()
	{
		return _hubProportion;
	}
	protected void setHubProportion( float hubFactor )
	{
		if ( _hubProportion != hubFactor ){
			// set it
			_hubProportion = hubFactor;
			
			// invalidate any wheel polygons and cache indices
			setWheelPolygons( null );
			// -1 means no spoke is lit; in determinate mode every index is at least 0, so
			// spokeValueColorForIndex never matches it.
			setCurrentSpokeIndex( -1 );

			// fire a state changed so the new offset shows up
			fireStateChanged();
		}
	}
	protected float spokeAngle()
	{
		return _spokeAngle;
	}
	public void setSpokeAngle( float angleDegrees )
	{
		if ( angleDegrees != _spokeAngle ){
			// set the new spoke angle
			_spokeAngle = angleDegrees;
			
			// invalidate any wheel polygons and cache indices
			setWheelPolygons( null );
			setCurrentSpokeIndex( -1 );

			// fire a state changed so the new offset shows up
			fireStateChanged();
		}
	}
	protected float indeterminateAngle()
	{
		float retVal = 0.0f;
		
		// enter the indeterminate angle lock
		synchronized( _valueLock ){
			retVal = _indeterminateAngle;
		}

		return retVal;
	}
	protected void setIndeterminateAngle( float angleDegrees )
	{
		// enter the indeterminate angle lock
		synchronized( _valueLock ){
			// get the spoke angle -- we need this at least once in our
			// calculations
			float spokeAngle = spokeAngle();
			
			// trim to 360° and set it
			angleDegrees = ( ( (int)angleDegrees ) % 360 );
			if ( angleDegrees != _indeterminateAngle ){
				// update the angle
				_indeterminateAngle = angleDegrees;
				
				// if the spoke angle's non-zero, then update the index
				if ( spokeAngle > 0 ){
					// With the default 30° spokes, angle 90 maps to index 3; the lock is
					// re-entered in setCurrentSpokeIndex, which Java allows because the monitor is
					// reentrant.
					setCurrentSpokeIndex( (int)( angleDegrees / spokeAngle ) );
				}
			}
		}
	}
	
	// polygon utility methods 
	protected boolean shouldFillPolygon( Polygon polygon )
	{
		boolean retVal = true;
		
		// if valid then do we bother filling the polygon?
		if ( polygon != null ){
			// if either top or bottom given sides collapse, we shouldn't fill
			retVal = (
				( polygon.xpoints[0] != polygon.xpoints[3] ||
					polygon.ypoints[0] != polygon.ypoints[3] ) &&
				( polygon.xpoints[1] != polygon.xpoints[2] ||
					polygon.ypoints[1] != polygon.ypoints[2] )
				);
		}

		return retVal;
	}
	protected Color spokeColorForIndex( int index, int max )
	{
		Color retVal = null;
		
		// if we're indeterminate, just use the fade color
		if ( isIndeterminate() ){
			// use the fade color for the index
			retVal = spokeFadeColorForIndex( index, max );

		// no, we're determinate so use the value color for the given index
		} else {
			retVal = spokeValueColorForIndex( index, max );
		}
		
		return retVal;
	}
	protected Color spokeValueColorForIndex( int index, int max )
	{
		Color retVal = null;
		
		// get the spoke index for the current value
		int currentSpoke = currentSpokeIndex();
		
		// if the current spoke is greater than or equal to the given index
		// then that's the highlight color otherwise foreground
		if ( currentSpoke >= index ){
			retVal = getHighlight();
		} else {
			retVal = getForeground();
		}
		
		return retVal;
	}
	protected Color spokeFadeColorForIndex( int index, int max )
	{
		Color retVal = null;
		
		// get the spoke colors and updated current spoke
		Color[] fadeColors = spokeFadeColors();
		int currentSpoke = currentSpokeIndex();
		
		// only with fade colors and a positive spoke count
		if ( fadeColors != null && max > 0 ){
			// trim the specified index to the spoke count
			index = ( index % max );
			
			// walk back from the current spoke, one fade color per spoke
			for( int i = 0; ( retVal == null && i < fadeColors.length ); i++ ){
				// Java's % keeps the sign of the dividend, so a negative result is wrapped back
				// into 0..max-1; with max 12, current 1 and i 3 the result is -2, which wraps to
				// 10.
				int spoke = ( ( currentSpoke-i ) % max );
				if ( spoke < 0 ){
					spoke = ( max + spoke );
				}
				
				// is this the spoke we're looking for?
				if ( spoke == index ){
					// yep, set the retval
					retVal = fadeColors[i];
				}
			}
		}
		
		// no valid retval then just use the foreground
		if ( retVal == null ){
			retVal = getForeground();
		}
	
		return retVal;
	}
	protected Polygon[] wheelPolygonsForBounds( Rectangle bounds )
	{
		// The polygons are rebuilt only when the bounds change or a setter cleared them, so
		// repeated paints at one size reuse the same array.
		if (
			_wheelPolygons == null ||
			_wheelPolygonsBounds == null ||
			!_wheelPolygonsBounds.equals( bounds ) ){
			// nothing or stale so recreate given our new bounds
			_wheelPolygons = createPolygonsForBounds( bounds );
			
			// update the local bounds
			_wheelPolygonsBounds = new Rectangle( bounds );
		}
		
		return _wheelPolygons;
	}
	protected void setWheelPolygons( Polygon[] polygons )
	{
		_wheelPolygons = polygons;
	}
	protected Polygon[] createPolygonsForBounds( Rectangle bounds )
	{
		Polygon[] retVal = null;
		
		// valid bounds
		if ( bounds != null ){
			// short side, and center
			int shortSide;
			if ( bounds.width < bounds.height ){
				shortSide = bounds.width;
			} else {
				shortSide = bounds.height;
			}
			Point center = new Point(
				( bounds.x + bounds.width/2 ), ( bounds.y + bounds.height/2 ) );
				
			// locations as we iterate and create polygons
			Point bottom1 = new Point( 0, 0 );
			Point bottom2 = new Point( 0, 0 );
			Point top1 = new Point( 0, 0 );
			Point top2 = new Point( 0, 0 );
			
			// set up the angle iterator -- we start with the spoke
			// centered at the top and advance from there
			float angle = spokeAngle();
			// Each spoke spans half of its angular slot; the other half is the gap, so 30° spokes
			// are 15° wide.
			float halfAngle = (float)( ( angle * _ANGLE_FACTOR ) / 2.0 );
			// Starting at 90° minus half a spoke centers the first spoke straight up; the angle is
			// then reduced per spoke, which runs clockwise on screen because y grows downward.
			float currentAngle = ( 90.0f - halfAngle );
			
			// proportions of the radial lines
			int shortRadius = (int)( shortSide/2 * hubProportion() );
			// The spoke runs from the hub edge to the outer edge; for a 72-pixel side with 0.43,
			// the hub radius is (int)(36*0.43)=15 and the spoke length is 21.
			int longRadius = ( shortSide/2 - shortRadius );
			
			// walk all of the spokes clockwise from the top
			int numPolygons = (int)( 360.0f / angle );
			retVal = new Polygon[numPolygons];
			for ( int i = 0; i< numPolygons; i++ ){
				// (re)create a new polygon
				retVal[i] = new Polygon();

				// compute the long radial part
				float angleRadians = (float)Math.toRadians(
					( currentAngle + halfAngle ) );
				float cosine = (float)Math.cos( angleRadians );
				float sine = (float)Math.sin( angleRadians );
				// The outer edges run parallel to the spoke's center line, not along their own
				// radii, so the spoke keeps the same width all the way out.
				float longCos = longRadius*cosine;
				float longSin = longRadius*sine;

				// compute the first part of the one slice of our
				// spoke (from lower left to short radial line at upper/right)
				angleRadians = (float)Math.toRadians( currentAngle );
				cosine = (float)Math.cos( angleRadians );
				sine = (float)Math.sin( angleRadians );
				bottom1.x = Math.round(
					( center.x + shortRadius*cosine ) );
				bottom1.y = Math.round(
					( center.y - shortRadius*sine ) );
				retVal[i].addPoint( bottom1.x, bottom1.y );
				top1.x = Math.round( ( bottom1.x + longCos ) );
				top1.y = Math.round( ( bottom1.y - longSin ) );
				retVal[i].addPoint( top1.x, top1.y );

				// compute the second part of the one slice of our spoke
				// (from short radial line at upper/right to lower/right)
				angleRadians = (float)Math.toRadians(
					( currentAngle + ( angle * _ANGLE_FACTOR ) ) );
				cosine = (float)Math.cos( angleRadians );
				sine = (float)Math.sin( angleRadians );
				bottom2.x = Math.round(
					( center.x + shortRadius*cosine ) );
				bottom2.y = Math.round(
					( center.y - shortRadius*sine ) );
				top2.x = Math.round( ( bottom2.x + longCos ) );
				top2.y = Math.round( ( bottom2.y - longSin ) );
				// The outer corner is added before the inner one so the points go in order around
				// the outline; shouldFillPolygon relies on this 0-1-2-3 order.
				retVal[i].addPoint( top2.x, top2.y );
				retVal[i].addPoint( bottom2.x, bottom2.y );
	
				// advance our angle
				currentAngle -= angle;
			}
		}
		
		return retVal;
	}
	
	// spoke specific methods
	protected int currentSpokeIndex()
	{
		// use the indeterminate angle or the current value?
		if ( isIndeterminate() ){
			int retVal = 0;
			
			synchronized( _valueLock ){
				retVal = _currentSpokeIndex;
			}

			return retVal;
			
		// no
		} else {
			int min = getMinimum();
			int max = getMaximum();
			int value = getValue();
			
			// map the value within the range onto 360°
			float valueAngle = ( ( (float)( value - min ) / (float)( max - min ) ) * 360.0f );
			return (int)( valueAngle / spokeAngle() );
		}
	}
	protected void setCurrentSpokeIndex( int index )
	{
		synchronized( _valueLock ){ 
			if ( index != _currentSpokeIndex ){
				_currentSpokeIndex = index;
				// Repaint is called while the lock is held; it only queues a paint request, so it
				// does not wait for the painting thread.
				repaint();
			}
		}
	}
	protected Color[] spokeFadeColors()
	{
		// The colors are cached on first use; later setHighlight or setForeground calls are not
		// reflected until setSpokeFadeColors(null) is called.
		if ( _spokeFadeColors == null ){
			// build using the helper
			_spokeFadeColors = createFadeColorsForColors(
				getHighlight(), getForeground(), spokeFadeColorCount() );
		}
		
		return _spokeFadeColors;
	}
	protected void setSpokeFadeColors( Color[] colors )
	{
		// set 'em
		_spokeFadeColors = colors;
	}
	protected int spokeFadeColorCount()
	{
		return _spokeFadeColorCount;
	}
	protected void setSpokeFadeColorCount( int count )
	{
		_spokeFadeColorCount = count;
	}
	protected Color[] createFadeColorsForColors(
		Color foreground,
		Color background,
		int colorCount )
	{
		Color[] retVal = null;

		// only with both colors and a positive count
		if ( foreground != null && background != null && colorCount > 0 ){
			// create a new color array of the given colorCount size
			retVal = new Color[colorCount];
			
			// first color is the foreground
			retVal[0] = foreground;
			
			// if color count > 1 then last is the background
			if ( colorCount > 1 ){
				// just the last is the background color
				retVal[colorCount-1] = background;
				
				// loop over the remaining fading colors between the foreground
				// and background
				for ( int i = 1; i < colorCount - 1; i++ ){
					// grab incremented color's channel values for each color
					int red = computeFadeColorChannelValue(
						foreground.getRed(), background.getRed(), i, colorCount );
					int green = computeFadeColorChannelValue(
						foreground.getGreen(), background.getGreen(), i, colorCount );
					int blue = computeFadeColorChannelValue(
						foreground.getBlue(), background.getBlue(), i, colorCount );
					
					// create a new color from these dynamic bits and set it in our
					// return array
					retVal[i] = new Color( red, green, blue );
				}
			}
		}
		
		return retVal;
	}
	protected int computeFadeColorChannelValue(
		int fgChannelValue, int bgChannelValue,
		int fadeColorNum, int colorCount )
	{
		// start from the lower of the two channel values and move a
		// proportion of the difference towards the higher one; when the
		// foreground is the higher one the proportion is inverted
		int retVal = fgChannelValue;
		int delta = 0;
		// Foreground 0x33 and background 0xDD with 7 colors and step 1: delta 170, the step
		// becomes 6, so 51 + 6/7*170 = 196. Steps fade evenly from foreground to background in
		// both directions.
		if ( fgChannelValue > bgChannelValue ){
			delta = ( fgChannelValue - bgChannelValue );
			retVal = ( bgChannelValue );
			fadeColorNum = ( colorCount - fadeColorNum ) ;
		} else {
			delta = ( bgChannelValue - fgChannelValue );
			retVal = fgChannelValue;
		}

		// advance our return value some ratio of the delta
		float factor = (float)( ( fadeColorNum * 1.0 ) / colorCount );
		retVal = (int)( retVal + factor * delta );
	
		return retVal;
	}	
	protected void paintPolygons( Graphics g, Polygon[] polygons )
	{
		// if we have polygons then feel free to fill/draw 'em
		if ( g != null && polygons != null ){
			// (re)set the stroke
			Graphics2D g2d = (Graphics2D)g;
			Stroke oldStroke = g2d.getStroke();
			g2d.setStroke( stroke() );
			
			// loop the polygons and either fill or draw 'em
			for ( int i = 0; i < polygons.length; i++ ){
				// determine the proper color for this spoke
				g2d.setColor( spokeColorForIndex( i, polygons.length ) );
				
				// fill or draw depending on whether the polygon collapsed
				if ( shouldFillPolygon( polygons[i] ) ){
					g2d.fill( polygons[i] );
				} else {
					g2d.draw( polygons[i] );
				}
			}

			// restore our graphics and return
			g2d.setStroke( oldStroke );
		}
	}
	protected void paintScaledWheelInBounds(
		Graphics g, Rectangle bounds )
	{
		// this intermediary method isn't public so we don't check
		// the arguments
		Graphics2D g2d = (Graphics2D)g;
		AffineTransform oldXform = g2d.getTransform();

		// make a square of the bounds dimensions into our draw bounds
		// and center it in the given bounds
		Rectangle drawBounds = new Rectangle( bounds );
		if ( drawBounds.width < drawBounds.height ){
			drawBounds.height = drawBounds.width;
		} else {
			drawBounds.width = drawBounds.height;
		}
		drawBounds.x += ( bounds.width/2 - drawBounds.width / 2 );
		drawBounds.y += ( bounds.height/2 - drawBounds.height/ 2 );
		
		// figure out how we should scale our rendering to fit into.
		// at this point we're guaranteed drawBounds.width == height so we
		// could use one or the other but rather be pedantic about it and just
		// specify by the proper bounds component
		double scaleX = drawBounds.width/_MIN_RENDER_SIZE.getWidth();
		double scaleY = drawBounds.height/_MIN_RENDER_SIZE.getHeight();
		g2d.scale( scaleX, scaleY );
		
		// set the innerBounds as the 1x draw bounds and draw our wheel
		Rectangle ib = new Rectangle(
			(int)( drawBounds.x/scaleX ), (int)( drawBounds.y/scaleY ),
			_MIN_RENDER_SIZE.width, _MIN_RENDER_SIZE.height );

		// do the drawing!
		paintPolygons( g, wheelPolygonsForBounds( ib ) );
		
		// restore the transform
		g2d.setTransform( oldXform );
	}
	protected Stroke stroke()
	{
		if ( _stroke == null ){
           _stroke = new BasicStroke(
           	1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND );
		}

		return _stroke;
	}
	protected void paintComponent( Graphics g )
	{
		// compute our draw bounds in relation to our receiver's size 
		Dimension size = getSize();
		Insets insets = getInsets();
		Rectangle bounds = new Rectangle(
			insets.left, insets.top,
			( size.width - ( insets.left + insets.right ) ),
			( size.height - ( insets.top + insets.bottom ) ) );
			
		// get and use the superclass' background color
		Color bg = getBackground();
		// _init sets the background to null, so no fill happens by default and the non-opaque
		// parent shows through.
		if ( bg != null ){
			// use it to fill the bounds rectangle
			g.setColor( bg );
			g.fillRect( bounds.x, bounds.y, bounds.width, bounds.height );
		}
		
		// is the available bounds smaller than our minimum size? if so
		// then we draw a scaled down wheel in the available bounds
		if (
			bounds.width >= _MIN_RENDER_SIZE.width &&
			bounds.height >= _MIN_RENDER_SIZE.height ){
			// no, just draw the polygons inset 
			paintPolygons( g, wheelPolygonsForBounds( bounds ) );
		} else {
			// yes, do the scale dance
			paintScaledWheelInBounds( g, bounds );
		}
	}

	// inner classes
	private class _MOPWAnimationThread implements Runnable
	{
		// ivars
		private Runnable _redrawTask;
		
		// constructors
		public _MOPWAnimationThread()
		{
			_redrawTask = new Runnable(){
				public void run(){ MOProgressWheel.this.repaint(); }
			};
		}
		
		// accessors and mutators
		public boolean shouldRun()
		{
			boolean retVal;

			synchronized( _shouldRunLock ){
				retVal = _shouldRun;
			}

			return retVal;
		}
		
		// class utility methods
		public void stop()
		{
			synchronized( _shouldRunLock ){
				_shouldRun = false;
			}
			
			synchronized( _waitObj ){
				_waitObj.notify();
			}
		}
		
		// "protocol" implementations
		public void run()
		{
			// set up the delay period and angle increment
			int interval = 83;
			int angleIncrement = 30;
			
			// start at the top
			int angle = 0;
			boolean shouldRun;
			
			// keep rotating until we're stopped
			do {
				// remember when this pass started and update our angle
				long startTime = System.currentTimeMillis();
				angle = ( ( angle + angleIncrement ) % 360 );
				
				// set the new angle
				MOProgressWheel.this.setIndeterminateAngle( angle );

				// put our request to launch the redraw into the Swing event
				// loop
				try {
					// This waits until the repaint has been queued on the event thread, so the
					// worker cannot run ahead of the UI; it must never be called on the event
					// thread itself.
					SwingUtilities.invokeAndWait( _redrawTask );
				} catch( InterruptedException e ){
					// ignored
				} catch( InvocationTargetException ite ){
					ite.printStackTrace();
				}
				
				// given how long it took us to redraw, what's our sleep
				// period?
				long msecsElapsed = ( System.currentTimeMillis() - startTime );
				// The time spent on the redraw is subtracted so that each step stays near the
				// interval; if the redraw took longer than the interval, the next step starts at
				// once.
				long delay = ( interval - msecsElapsed );				
				if ( delay > 0 ){
					// wait out the rest of the interval unless stopped
					synchronized( _waitObj ){
						try {
							// stop() notifies this monitor, so waiting on it lets a stop end the
							// pause early instead of sleeping for the full interval.
							_waitObj.wait( delay );
						} catch( InterruptedException e ){}
					}
				}
				
				// if we should keep running then we do this all again...
				synchronized( _shouldRunLock ){
					shouldRun = _shouldRun;
				}
			} while ( shouldRun );
		}
		
		// private ivars
		private boolean _shouldRun;
		private Object _shouldRunLock;
		private Object _waitObj;

		// instance initializer
		{
			_shouldRun = true;
			_shouldRunLock = new Object();
			_waitObj = new Object();
		}
	};
	
	// constants
	private static final double _ANGLE_FACTOR = .5d;
	private static final Color _CLEAR_COLOR = new Color( 0, 0, 0, 0 );
	private static final Dimension _MIN_RENDER_SIZE = new Dimension( 72, 72 );
	
	// private ivars
	private _MOPWAnimationThread _animationThread;
	private int _currentSpokeIndex = -1;
	private Color _highlightColor;
	private float _hubProportion;
	private float _indeterminateAngle;
	private float _spokeAngle;
	private int _spokeFadeColorCount;
	private Color[] _spokeFadeColors = null;
	private Stroke _stroke;
	private Polygon[] _wheelPolygons = null;
	private Rectangle _wheelPolygonsBounds;
	private Object _valueLock = new Object();
	
	// private methods
	private void _init()
	{
		// set our defaults and properties
		setHubProportion( 0.43f );
		setSpokeAngle( 30.0f );
		setSpokeFadeColorCount( 7 );
		setOpaque( false );
		setHighlight( new Color( 0x33, 0x33 , 0x33 ) );
		setForeground( new Color( 0xDD, 0xDD , 0xDD ) );
		setBackground( null );
		setPreferredSize( new Dimension( 28, 28 ) );
		setMinimumSize( new Dimension( 16, 16 ) );
	}
}
