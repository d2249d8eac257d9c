package com.dalnefen.views;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

// Class for painting Swing components on to a shared canvas.  This may be used to capture images of complex Swing components such as JTable.

public class MOComponentPainter  {

    // ------------------------------------------------
    //	Construction/Initialization
    // ------------------------------------------------

    public MOComponentPainter (
        Dimension canvasSize)
    {
        super ();
        _init ();
        // A null size leaves the canvas size unset, so getCanvasSize reports 0 x 0 and getCanvas
        // returns null until a non-null size is given.
        setCanvasSize (canvasSize);
    }

    // ------------------------------------------------
    //	Properties
    // ------------------------------------------------



    // Canvas Size

    public Dimension getCanvasSize ()
    {
        // Never returns null. Once a size is set, this returns the stored Dimension itself, not a
        // copy.
        if (_canvasSize == null)
            return (new Dimension (0,0));
        else
            return (_canvasSize);
    }

    public void setCanvasSize (
        Dimension sz)
    {
        if (sz == null) return;
        // An equal size keeps the existing canvas and whatever was painted on it. A different size
        // drops the canvas, and the next paint recreates it empty.
        if (!sz.equals (_canvasSize))   {
            // Copied so that later changes to the caller's Dimension cannot change the canvas
            // size.
            _canvasSize = new Dimension (sz.width, sz.height);
            _canvas = null;
        }
    }

    // Returns the shared canvas that will be painted (an Image of type BufferedImage)

    public Image getCanvas ()
    {
        return (getBufferedImageCanvas ());
    }

    // ------------------------------------------------
    //	Public Methods
    // ------------------------------------------------

    // Paint a component on to the shared canvas at its current location.

    public void paintComponent (Component comp)
    {
        paintComponentAtLocation (comp, null);
    }

    // Paint component at given location (or its current location if loc is null) on to the shared canvas

    public void paintComponentAtLocation (Component comp, Point loc)
    {
        if (comp == null) return;
        // getLocation is relative to the component's parent, so the default places the component
        // as its parent would.
        if (loc == null) loc = comp.getLocation ();
        // Requires a non-zero canvas size, because with a zero size the canvas is null.
        Graphics2D g2d = (Graphics2D)getBufferedImageCanvas ().getGraphics ();
        AffineTransform defXform = g2d.getTransform ();
        AffineTransform offsetXform = AffineTransform.getTranslateInstance (loc.x, loc.y);
        // setTransform replaces the graphics transform rather than adding to it, so the component
        // is drawn with a pure translation. The previous transform is put back afterwards.
        g2d.setTransform (offsetXform);
        comp.paint (g2d);
        g2d.setTransform (defXform);
    }

    // ------------------------------------------------
    //	Protected Methods
    // ------------------------------------------------

    // Returns the shared canvas as a BufferedImage, created lazily once the canvas size is non-zero.

    protected BufferedImage getBufferedImageCanvas ()
    {
        Dimension sz = getCanvasSize ();
        // With a zero width or height no image is created and null is returned. Once created, the
        // image is reused until the size changes.
        if ((_canvas == null) && (sz.width != 0) && (sz.height != 0))    {
            GraphicsEnvironment env
                = GraphicsEnvironment.getLocalGraphicsEnvironment ();
            GraphicsDevice screen = env.getDefaultScreenDevice ();
            GraphicsConfiguration gc = screen.getDefaultConfiguration ();
            // TRANSLUCENT keeps unpainted areas transparent. The image is compatible with the
            // default screen device.
            _canvas
                = gc.createCompatibleImage (sz.width, sz.height,
                                            Transparency.TRANSLUCENT);
        }
        return (_canvas);
    }

    // ------------------------------------------------
    //	Private Methods
    // ------------------------------------------------

    private void _init ()
    {

    }

    // ------------------------------------------------
    //	State
    // ------------------------------------------------

    private BufferedImage _canvas;
    private Dimension _canvasSize;
}
