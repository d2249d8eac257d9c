/*
 * Draws an icon from a Shape defined in a 0–1000 coordinate space, scaled to the icon size with
 * 1.5 pixels of padding on each side. Subclasses supply the shape name and fresh instances, while
 * this class holds the stroke, the fill and outline colors, and the size. It renders these into a
 * translucent image that is reused until the size or either color changes, and setters that change
 * a value clear that cache. Colors left null fall back to the component being painted. Equality
 * and hashing use only the shape name and the two colors, and each instance registers itself with
 * the "icon.shape" style on construction.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

/**
 * 
 * Abstract base class for icons that are drawn from a Shape.
 * Instances of MOMCShapeIcon are easily edited and converted into a shape icon
 * and are useful for defining an icon without writing images to disk.
 */
public  abstract  class MOMCShapeIcon
  implements Cloneable, Icon
{

	public static final int SCALE_MIN = 0;
	public static final int SCALE_MAX = 1000;
	private static final float _PADDING = 1.5f;

//
// Helper to define default Stroke for shape icons
//
	public static Stroke createDefaultStroke()
	{
		// The width is 150 units, 15% of SCALE_MAX, which at the default 14-pixel size scales to
		// about 1.65 pixels.
		Stroke ret = new BasicStroke( (float)(SCALE_MAX*.15), BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER );
		return ret;
	}

	public MOMCShapeIcon()
	{
		super();
		_init();
	}

	public MOMCShapeIcon( Shape shape, Stroke stroke )
	{
		super();
		_init();
		setShape( shape );
		setStroke( stroke );
	}

	public abstract String		shapeName();

  public Shape getShape(){
     return _shape;
  }
	public void		setShape( Shape s )
	{
		_shape = s;
		clearImageCache();
	}
	public Stroke		getStroke()
	{
		return _stroke;
	}
	public void		setStroke( Stroke stroke )
	{
		_stroke = stroke;
		clearImageCache();
	}
	public Color		getBackground()
	{
		return _bgColor;
	}
	public void		setBackground( Color c )
	{
		// A null current color always counts as a change, so setting null while already null still
		// clears the cache.
		if( (_bgColor==null) || !_bgColor.equals( c ) )
		{
			_bgColor = c;
			clearImageCache(); // flush the cached image
		}
	}
	public Color		getForeground()
	{
		return _fgColor;
	}
	public void		setForeground( Color c )
	{
		if( (_fgColor==null) || !_fgColor.equals( c ) )
		{
			_fgColor = c;
			clearImageCache();
		}
	}
	/**
	 * Defaults to 14x14 on first use and returns a copy, so callers cannot alter the stored size.
	 */
	public Dimension	getSize()
	{
		if( _size==null ) 
		{
			setSize( new Dimension(14,14) );
		}
		return  new Dimension( _size );
	}
	public void				setSize( Dimension size )
	{
		// A null size becomes 0x0, for which getShapeImageForSize returns null and paintIcon draws
		// nothing.
		if( size==null ) 
		{
			size = new Dimension( 0,0 );
		}
		if( (_size==null) || !_size.equals(size) ) 
		{
			_size = new Dimension( size );
			_transform = null;
			clearImageCache();
		}
	}

// implements Icon

	public int	getIconHeight()
	{
		return getSize().height;
	}
	public int	getIconWidth()
	{
		return getSize().width;
	}
	public void	paintIcon( Component c, Graphics g, int x, int y )
	{
		Shape shape = getShape();
		if( shape!=null )
		{
			Color bg = _bgColor;
			// A null color takes the painting component's color, so an icon without its own fill
			// matches its surroundings.
			if( bg==null ) bg = c.getBackground();
			Color fg = _fgColor;
			if( fg==null ) fg = c.getForeground();
			Dimension size = this.getSize();
			BufferedImage image = getShapeImageForSize( c.getGraphicsConfiguration(), size, bg, fg );
			if( image!=null ) g.drawImage( image, x,y, null );
		}
	}

// implements Cloneable

	public Object		clone() throws CloneNotSupportedException
	{	
		// The shape is not copied; the clone has whatever shape createNewInstance gives it.
		MOMCShapeIcon ret = createNewInstance();
		ret.setStroke( this.getStroke() );
		ret.setForeground( this.getForeground() );
		ret.setBackground( this.getBackground() );
		ret.setSize( this.getSize() );
		return ret;
	}

// To be equal to any other icon, 
// the shape name must be identical and the fg & bg colors must be the same.

	public int		hashCode()
	{
		Color fg = getForeground();
		Color bg = getBackground();
		int fgHash = (fg!=null) ? fg.hashCode() : 0;
		int bgHash = (bg!=null) ? bg.hashCode() : 0;
		// Uses the same three parts as equals, so icons that differ only in size or stroke are
		// equal and hash alike.
		return shapeName().hashCode() ^ fgHash ^ bgHash;
	}

	public boolean	equals( Object other )
	{
		boolean ret = other==this;
		// The Class object for MOMCShapeIcon is looked up once and kept in shapeIconClass.
		// isInstance accepts subclasses and rejects null.
		if( !ret&&(shapeIconClass!=null?shapeIconClass:(shapeIconClass= classForName("com.dalnefen.merlin.client.m5ColorCodeUI.MOMCShapeIcon")))
		.isInstance(other) )
		{
			MOMCShapeIcon otherShape = (MOMCShapeIcon)other;
			ret = this.shapeName().equals( otherShape.shapeName() );
			if( ret )
			{
				ret = (areColorsEqual( this.getForeground(), otherShape.getForeground() )
				&& areColorsEqual(this.getBackground(), otherShape.getBackground() ) );
			}
		}
		return ret;
	}
	protected boolean	areColorsEqual( Color c1, Color c2 )
	{
		boolean ret = c1==c2;  // either null or the same object
		if( !ret && (c1!=null) ) ret = c1.equals( c2 );
		return ret;
	}
	protected void		clearImageCache()
	{
		_cachedBg              = null;
		_cachedFg              = null;
		_cachedImage           = null;
		_cachedImageSize       = null;
	}

	protected void		configureStyle()
	{
		try {
					MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("icon.shape");
					style.addComponent( this );
		}	catch( MOStyleException se ) {
			se.printStackTrace();
		}
	}

	protected abstract MOMCShapeIcon   createNewInstance();

	protected AffineTransform		createScaleIconTransform()
	{
		Dimension iconSize = getSize();
		// At 14x14, for example, the scale is (14 - 3) / 1000 = 0.011, so a shape spanning 0–1000
		// covers 11 pixels, starting 1.5 pixels in after the translate in getShapeImageForSize.
		double scaleX = (iconSize.getWidth()  -_PADDING*2)/SCALE_MAX;
		double scaleY = (iconSize.getHeight() -_PADDING*2)/SCALE_MAX;
		return  AffineTransform.getScaleInstance( scaleX, scaleY );
	}

	protected BufferedImage   getShapeImageForSize( GraphicsConfiguration gc, Dimension size, Color bg, Color fg )
	{
		if( (size.width<=0)||(size.height<=0) ) return null;
		// The image is redrawn whenever the size, bg or fg differs from what was last rendered;
		// otherwise the cached image is returned as is.
		if( (_cachedImageSize==null)||!_cachedImageSize.equals( size ) ||
		(_cachedBg==null)||!_cachedBg.equals( bg )||
		(_cachedFg==null)||!_cachedFg.equals( fg ) 
		)
		{
			Shape shape = getShape();
			BufferedImage image = gc.createCompatibleImage( size.width, size.height, java.awt.Transparency.TRANSLUCENT );
			Graphics2D g2d = (Graphics2D)image.getGraphics();
			// Smooth the shape edges
			g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

			// Add padding to bounding rectangle
			AffineTransform xform = AffineTransform.getTranslateInstance( _PADDING,_PADDING );
			xform.concatenate( createScaleIconTransform() );
			g2d.setTransform( xform );

			Stroke stroke = getStroke();
			if( stroke!=null )
			{
				// The outline is drawn first and the fill second, so the fill covers the inner
				// half of the stroke and only its outer half shows.
				if( fg==null ) fg = Color.white;
				_cachedFg = fg;
				g2d.setColor( fg );
				g2d.setStroke( stroke );
				g2d.draw( shape );
			}
			// Black is reached only when both the icon and the painting component have no
			// background.
			if( bg==null ) bg = Color.black;
			_cachedBg = bg;
			g2d.setColor( bg );
			g2d.fill( shape );

			_cachedImage = image;
			_cachedImageSize = size;
		}
		return  _cachedImage;
	}

	private void		_init()
	{
		configureStyle();
	}
 private Color _bgColor;
 private Color _cachedBg;
 private Color _cachedFg;
 private BufferedImage _cachedImage;
 private Dimension _cachedImageSize;
 private Color _fgColor;
 private Shape _shape;
 private Dimension _size;
 private Stroke _stroke;
 private AffineTransform _transform;
 static Class shapeIconClass;

 /**
  * Turns ClassNotFoundException into a NoClassDefFoundError and throws it through rethrow, so
  * callers need not declare a checked exception.
  */
 static Class classForName(String className){
  try { try {
   return Class.forName( className );
  } catch( ClassNotFoundException e ) {
   throw new NoClassDefFoundError().initCause( e );
  }
 } catch( Throwable throwable ) { throw rethrow(throwable); }
 }

 /**
  * The unchecked cast lets any Throwable, checked or not, be thrown without a throws clause for
  * it.
  */
 private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {  throw (T)t;  }
}
