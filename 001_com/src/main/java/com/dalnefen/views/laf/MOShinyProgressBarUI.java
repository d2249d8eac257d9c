/*
 * Paints a Swing progress bar as layers of shiny renderers over a cleared, transparent area. paint
 * clears the clip region, draws the background and track through paintBackground, then hands off
 * to the Metal superclass, which calls paintDeterminate or paintIndeterminate. Those methods fill
 * either a part of the interior sized by the value fraction or the whole interior, and
 * indeterminate mode adds diagonal stripes shifted by the animation index. The bar, background,
 * highlight and track renderers are static and shared by every instance, so each getter resets the
 * orientation before returning one. The stripe renderer belongs to one instance, and the
 * constructor registers the UI with the "laf.progressbar" style.
 */
package com.dalnefen.views.laf;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalProgressBarUI;

public class MOShinyProgressBarUI extends MetalProgressBarUI {
    
    /**
     * Fixed size in pixels across the bar's short axis, applied by getPreferredSize; the length
     * still comes from the superclass.
     */
    private static final int _PREF_THICKNESS = 16;
    /**
     * Created on first use and shared by all instances; vertical and horizontal bars may use it in
     * turn, which is why each fetch sets the orientation.
     */
    private static MOShinyRenderer _barRenderer;
    private static MOShinyRenderer _bgRenderer;
    private static MOShinyRenderer _hlRenderer; // highlight
    private static MOShinyRenderer _trackRenderer;
    /**
     * Stripe offset in pixels; setAnimationIndex wraps it to 0 once it reaches the stripe span.
     */
    private int _animIndex = 0;
    /**
     * Default colours, pushed onto the component in installUI.
     */
    private Color _bgColor = new Color( 16, 16, 16 );
	private Color _fgColor = new Color( 224, 224, 224 );
	private MOShinyRenderer _stripeRenderer;
        
    // Cached class object, looked up lazily by name.
    static Class _thisClass;

    /**
     * Returns a new instance for each component, because the colours, animation index and stripe
     * renderer are held per instance.
     */
    public static ComponentUI createUI( JComponent c ) {
        return new MOShinyProgressBarUI();
    }

    /**
     * Registers this class by name under the "ProgressBarUI" key, looking the class up once and
     * caching it in _thisClass.
     */
    public static void useAsDefault() {
        MOShinyLafIntegration.registerComponentUI(
          "ProgressBarUI",
          ( _thisClass == null ?
              ( _thisClass = classForName("com.dalnefen.views.laf.MOShinyProgressBarUI" ) ) : _thisClass ).
                                           getName() );
    }
    
    public MOShinyProgressBarUI() {
        _init();
    }
	
    public Color getForeground() {
        return _fgColor;
    }

    public void setForeground( Color color ) {
        _fgColor = color;
    }

    public Color getBackground() {
        return _bgColor;
    }

    public void setBackground( Color color ) {
        _bgColor = color;
    }

    /**
     * Only the short axis is overridden. For example, a horizontal bar reported as 150x12 by the
     * superclass becomes 150x16.
     */
    public Dimension getPreferredSize( JComponent c ) {
        Dimension retVal = super.getPreferredSize( c );
        JProgressBar pb = (JProgressBar) c;
        if ( pb.getOrientation() == JProgressBar.VERTICAL ) {
            retVal.width = _PREF_THICKNESS;
            }
        else {
            retVal.height = _PREF_THICKNESS;
            }
        return retVal;
        }

    public void installUI( JComponent c ) {
        super.installUI( c );
        c.setForeground( getForeground() );
        c.setBackground( getBackground() );
        // With no border, the insets are zero, so the interior bounds cover the whole component.
        c.setBorder( null );
        }

    public void paint( Graphics g, JComponent c ) {
        Graphics2D g2d = ( Graphics2D ) g;
        Paint orgPaint = g2d.getPaint();
        Composite orgComp = g2d.getComposite();
        // The Clear composite makes the clip region fully transparent, so the translucent layers
        // below do not build up over the previous contents.
        g2d.setComposite( AlphaComposite.Clear );
        Rectangle cb = g.getClipBounds();
        g2d.fillRect( cb.x, cb.y, cb.width, cb.height );
        g2d.setComposite( orgComp );
        // Background and track go first so that the bar painted by super.paint lands on top of
        // them.
        paintBackground( g, c );
        super.paint( g, c );
        g2d.setPaint( orgPaint );
        }

    public void paintDeterminate( Graphics g, JComponent c ) {
        JProgressBar pb = ( JProgressBar ) c;
        Rectangle b = getInteriorBoundsForComponent( c );
        int min = pb.getMinimum();
        int max = pb.getMaximum();
        int val = pb.getValue();
        int delta = max - min;
        float fraction = 0;
        // When max equals min, delta is 0 and fraction stays 0, which avoids dividing by zero and
        // leaves the bar empty. Example: min 0, max 200, value 50 and width 101 give fraction 0.25
        // and a width of ceil(25.25) = 26.
        if ( delta > 0 ) {
            fraction = (float) ( val - min ) / delta;
            }
        if ( pb.getOrientation() == JProgressBar.VERTICAL ) {
            // Vertical bars fill from the bottom. With a height of 80 and a fraction of 0.25,
            // newHeight is 20 and y moves down by 60.
            int newHeight = ( int ) Math.ceil( fraction * b.height );
            b.y = b.y + b.height - newHeight;
            b.height = newHeight;
            }
        else {
            int newWidth = ( int ) Math.ceil( fraction * b.width );
            b.width = newWidth;
            }
        getBarRenderer( pb ).paintInBounds( pb, g, b );
        }

    /**
     * The bar covers the full interior, and the moving stripes are drawn over it to show activity.
     */
    public void paintIndeterminate( Graphics g, JComponent c ) {
        JProgressBar pb = ( JProgressBar ) c;
        Rectangle b = getInteriorBoundsForComponent( c );
        getBarRenderer( pb ).paintInBounds( pb, g, b );
        paintStripes( g, pb );
        }

    /**
     * Style lookup failures are printed and ignored, so the UI still paints with its default
     * colours.
     */
    protected void configureStyle() {
      try {
          MOStyleInterface style =
            MOStyleManager.sharedStyleManager().getStyleForPath( "laf.progressbar" );
          style.addComponent( this );
          }
      catch( MOStyleException se ) {
          se.printStackTrace();
          }
        }

    protected MOShinyRenderer getBackgroundRenderer( JProgressBar pb ) {
        if( _bgRenderer == null ) {
            _bgRenderer = new BackgroundRenderer();
            }
        _bgRenderer.setOrientation( pb.getOrientation() );
        return _bgRenderer;
        }

    protected MOShinyRenderer getHighlightRenderer( JProgressBar pb ) {
        if( _hlRenderer == null ) {
            _hlRenderer = new HighlightRenderer();
            }
        _hlRenderer.setOrientation( pb.getOrientation() );
        return _hlRenderer;
        }

    /**
     * Uses component coordinates with the origin at the top-left inset. If the insets exceed the
     * size, the width or height can be negative.
     */
    protected Rectangle getInteriorBoundsForComponent( JComponent c ) {
        Dimension size = c.getSize();
        Insets insets = c.getInsets();
        Rectangle retVal =
          new Rectangle (
            insets.left, insets.top, size.width - ( insets.left + insets.right ),
            size.height - ( insets.top + insets.bottom ) );
        return retVal;
        }

    protected MOShinyRenderer getBarRenderer( JProgressBar pb ) {
        if ( _barRenderer == null ) {
            _barRenderer = new BarRenderer();
            }
        _barRenderer.setOrientation( pb.getOrientation() );
        return _barRenderer;
        }

    protected JProgressBar getProgressBar() {
        return progressBar;
        }

    /**
     * The stripe span is 1.5 times the interior's short side, truncated. For example, a horizontal
     * bar 16 high gives 24.
     */
    protected int getStripeSpan() {
        JProgressBar pb = getProgressBar();
        Rectangle b = getInteriorBoundsForComponent( pb );
        float factor = 1.5f;
        if ( pb.getOrientation() == JProgressBar.VERTICAL ) {
            return ( int ) ( factor * b.width );
            }
        else {
            return ( int ) ( factor * b.height );
            }
        }

    protected MOShinyRenderer getStripeRenderer( JProgressBar pb ) {
        if( _stripeRenderer == null ) {
            _stripeRenderer = new StripeRenderer();
            }
        _stripeRenderer.setOrientation( pb.getOrientation() );
        return _stripeRenderer;
        }

    protected MOShinyRenderer getTrackRenderer( JProgressBar pb ) {
        if( _trackRenderer == null ) {
            _trackRenderer = new TrackRenderer();
            }
        _trackRenderer.setOrientation( pb.getOrientation() );
        return _trackRenderer;
        }

    protected void paintBackground( Graphics g, JComponent c ) {
        Rectangle b = getInteriorBoundsForComponent( c );
        getBackgroundRenderer( ( JProgressBar ) c ).paintInBounds( c, g, b );
        getTrackRenderer( ( JProgressBar ) c ).paintInBounds( c, g, b );
        }

    protected void paintHighlight( Graphics g, JComponent c ) {
        Rectangle b = getInteriorBoundsForComponent( c );
        getHighlightRenderer( ( JProgressBar ) c ).paintInBounds( c, g, b );
        }

    protected void paintStripes( Graphics g, JComponent c ) {
        JProgressBar pb = ( JProgressBar ) c;
        Rectangle b = getInteriorBoundsForComponent( c );
        int stripeSpan = getStripeSpan();
        int pos, limit, offset = getAnimationIndex();
        int o = pb.getOrientation();
        // Stripes stay 3 pixels inside each edge. For example, an interior height of 16 shrinks to
        // 10.
        int barInset = 3;
        b.x += barInset;
        b.width -= ( 2 * barInset );
        b.y += barInset;
        b.height -= ( 2 * barInset );
        // Skips painting when no area is left. It also keeps the loop below from running forever
        // when stripeSpan is 0.
        if ( ! ( ( b.width <= 0 ) || ( b.height <= 0 ) || ( stripeSpan <= 0 ) ) ) {
            MOShinyRenderer renderer = getStripeRenderer( pb );
            // Stripes that start before the inset rectangle or run past it are clipped to it.
            g.setClip( b.x, b.y, b.width, b.height );
            if ( o == JProgressBar.VERTICAL ) {
                // The first stripe starts one span minus the offset before the leading edge, so
                // the pattern slides forward as the offset grows. Example: b.x 3, span 24 and
                // offset 5 give pos -16.
                pos = b.y - ( stripeSpan - offset );
                limit = b.height;
                }
            else {
                pos = b.x - ( stripeSpan - offset );
                limit = b.width;
                }
            // The copy keeps the inset extent on the short axis, while the loop sets the position
            // and length on the long axis for each stripe.
            Rectangle sb = new Rectangle( b );
            for ( ; pos < limit; pos += stripeSpan ) {
                if ( o == JProgressBar.VERTICAL ) {
                    sb.y = pos;
                    sb.height = stripeSpan;
                    }
                else {
                    sb.x = pos;
                    sb.width = stripeSpan;
                    }
                renderer.paintInBounds( pb, g, sb );
                }
            }
        }

    protected int getAnimationIndex() {
        return _animIndex;
        }

    /**
     * Moves the stripes one pixel; the wrap and the repaint happen in setAnimationIndex.
     */
    protected void incrementAnimationIndex() {
        setAnimationIndex( getAnimationIndex() + 1 );
        }

    /**
     * An index at or beyond the span resets to 0; with a span of 24, index 24 becomes 0. Only even
     * indices trigger a repaint, so the bar is redrawn on every second step.
     */
    protected void setAnimationIndex( int index ) {
        int stripeSpan = getStripeSpan();
        if ( index >= stripeSpan ) {
            index = 0;
            }
        _animIndex = index;
        if ( index % 2 == 0 ) {
            getProgressBar().repaint();
            }
        }

    private void _init() {
        configureStyle();
        }
    
    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the original
     * cause, so the lookup can be used inside the expression in useAsDefault.
     */
    static Class classForName( String className ) {
        try {
            return Class.forName( className );
            }
        catch( ClassNotFoundException cnfe ) {
            throw ( NoClassDefFoundError ) new NoClassDefFoundError().initCause( cnfe );
            }
        }

    /**
     * Draws an inner border inset by twice the scale factor, then a glass background inset by one
     * more scale factor.
     */
    protected static class TrackRenderer extends MOShinyRenderer {

        public TrackRenderer() {
            }

        public void renderTo( Graphics2D g, Rectangle bounds ) {
            Rectangle b = new Rectangle( bounds );
            float contractByAmount = getScaleFactor();
            b = contractBounds( b, 2f * contractByAmount );
            paintInnerBorderInBounds(
              g, b,
              getRectangularShapeForBounds( b, 0 ) );
            b = contractBounds( b, contractByAmount );
            paintGlassBackgroundInBounds(
              g, b,
              getRectangularShapeForBounds( b, 0 ) );
            }

        public void renderMaskTo( Graphics2D g, Rectangle bounds ) {
            }
        }

    /**
     * Fills a diagonal stripe with a cyclic gradient that runs from the baseline colour to the
     * baseline plus 0x40 on each channel.
     */
    protected static class StripeRenderer extends MOShinyRenderer {
        public StripeRenderer() {
            }

        public void renderTo( Graphics2D g, Rectangle bounds ) {
            Rectangle b = new Rectangle( bounds );
            int[] c = getBaselineColorComponents();
            int l = 0x00;
            int h = 0x40;
            paintCyclicGradientShape(
              g, b, new Color( c[ 0 ] + l, c[ 1 ] + l, c[ 2 ] + l ),
              new Color( c[ 0 ] + h, c[ 1 ] + h, c[ 2 ] + h ),
              getStripeForBounds( b ) );
            }

        public void renderMaskTo( Graphics2D g, Rectangle bounds ) {
            }

        /**
         * Builds a parallelogram that crosses the bounds, with each end one third of the long side
         * wide. Example: a horizontal width of 24 gives a stripeWidth of 8 and the points
         * (x+24,y), (x+16,y), (x,y+h) and (x+8,y+h).
         */
        public Shape getStripeForBounds( Rectangle b ) {
            Polygon retVal = new Polygon();
            int o = getOrientation();
            if ( o == SwingConstants.VERTICAL ) {
                int span = b.height;
                int stripeWidth = ( int ) ( span / 3f );
                retVal.addPoint( b.x, b.y + b.height - stripeWidth );
                retVal.addPoint( b.x, b.y + b.height );
                retVal.addPoint( b.x + b.width, b.y + stripeWidth );
                retVal.addPoint( b.x + b.width, b.y );
                }
            else {
                int span = b.width;
                int stripeWidth = ( int ) ( span / 3f );
                retVal.addPoint( b.x + b.width, b.y );
                retVal.addPoint( b.x + b.width - stripeWidth, b.y );
                retVal.addPoint( b.x, b.y + b.height );
                retVal.addPoint( b.x + stripeWidth, b.y + b.height );
                }
            return retVal;
            }

        }

    /**
     * Draws the filled portion inset by three times the scale factor, with a cyclic gradient from
     * baseline+0x20 to baseline+0x90 on each channel.
     */
    protected static class BarRenderer extends MOShinyRenderer {
        public BarRenderer() {
            }

        public void renderTo( Graphics2D g, Rectangle bounds ) {
            Rectangle b = new Rectangle( bounds );
            float contractByAmount = getScaleFactor();
            b = contractBounds( b, 3f * contractByAmount );
            int[] c = getBaselineColorComponents();
            int l = 0x20;
            int h = 0x90;
            paintCyclicGradientShape(
              g, b, new Color( c[ 0 ] + l, c[ 1 ] + l, c[ 2 ] + l ),
              new Color( c[ 0 ] + h, c[ 1 ] + h, c[ 2 ] + h ),
              getRectangularShapeForBounds( b, 0 ) );
            }

        public void renderMaskTo( Graphics2D g, Rectangle bounds ) {
            }
        }

    /**
     * Keeps only the first third of the short axis and fades translucent white from alpha 0x30 to
     * 0 across it. The axis is chosen from the shape of the bounds, not from the orientation; for
     * example, a contracted height of 12 leaves 4.
     */
    protected static class HighlightRenderer extends MOShinyRenderer {
        public HighlightRenderer() {
            }

        public void renderTo( Graphics2D g, Rectangle bounds ) {
            Rectangle b = new Rectangle( bounds );
            float contractByAmount = getScaleFactor();
            int divisor = 3;
            b = contractBounds( b, 2f * contractByAmount );
            if ( b.height > b.width ) {
                b.width = b.width / divisor;
                }
            else {
                b.height = b.height / divisor;
                }
            int d = 0x00;
            paintGradientShape(
              g, b, new Color( 0xe0 + d, 0xe0 + d, 0xe0 + d, 0x30 ),
              new Color( 0xe0 + d, 0xe0 + d, 0xe0 + d, 0x00 ),
              getRectangularShapeForBounds( b, 2 ) );
            }

        public void renderMaskTo( Graphics2D g, Rectangle bounds ) {
            }
        }

    /**
     * Draws the outer border at the full bounds and the inner background one scale factor inside
     * it.
     */
    protected static class BackgroundRenderer extends MOShinyRenderer {
        public BackgroundRenderer() {
            }

        public void renderTo( Graphics2D g, Rectangle bounds ) {
            Rectangle b = new Rectangle( bounds );
            float contractByAmount = getScaleFactor();
			paintBorderInBounds(
              g, b,
              getRectangularShapeForBounds( b, 0 ) );
			b = contractBounds( b, contractByAmount );
            paintInnerBackgroundInBounds(
              g, b,
              getRectangularShapeForBounds( b, 0 ) );
			}

        public void renderMaskTo( Graphics2D g, Rectangle bounds ) {
			}
		}
	}
