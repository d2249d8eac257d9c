package com.dalnefen.views;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.image.VolatileImage;

/**
 * Subclass of Component which encodes the contents of its subcomponent to an internally
 * managed bitmap (VolatileImage). <br>
 * <br>
 * The bitmap is updated by passing an off-screen Graphics to the wrapped component's
 * paint() method. The bitmap is discarded when the receiver is resized and recreated on
 * the next call to bitmap().
 */
public class MOBitmapWrapperComponent extends Container
{
    //~ Constructors .......................................................................

    /**
     * Constructor.
     */
    public MOBitmapWrapperComponent()
    {
        super();

        _init(null);
    }

    /**
     * Constructor.
     */
    public MOBitmapWrapperComponent(Component wrappedComp)
    {
        super();

        _init(wrappedComp);
    }

    //~ Methods ............................................................................

    /** Returns the component being wrapped by the receiver, if any. */
    public Component wrappedComponent()
    {
        return _wrappedComponent;
    }

    /** Updates the component being wrapped by the receiver. */
    public void setWrappedComponent(Component comp)
    {
        if (comp != _wrappedComponent)
        {
            if (_wrappedComponent != null)
            {
                remove(_wrappedComponent);
            }

            // A bitmap made from the old component is discarded so the next bitmap() call renders
            // the new one.
            if (_image != null)
            {
                _image.flush();
                _image = null;
            }

            _wrappedComponent = comp;

            if (comp != null)
            {
                // The wrapper takes the component's preferred size and old position, and the
                // component moves to the origin so it paints at the top left of the bitmap.
                setSize(comp.getPreferredSize());
                setLocation(comp.getLocation());

                comp.setLocation(0, 0);

                add(comp);
            }
        }
    }

    /**
     * Returns the bitmap for the component being wrapped, which is encoded with it's
     * current GUI state.
     */
    public Image bitmap() throws MOInvalidGraphicsConfigurationException
    {
        Component wrappedComp = wrappedComponent();

        // The image is built lazily and reused until a resize, a component change or a lost or
        // incompatible surface clears it.
        if (_image instanceof VolatileImage)
        {
            VolatileImage cached = (VolatileImage) _image;

            if ((cached.validate(getGraphicsConfiguration()) != VolatileImage.IMAGE_OK)
                || cached.contentsLost())
            {
                _image.flush();
                _image = null;
            }
        }

        if ((_image == null) && (wrappedComp != null))
        {
            GraphicsConfiguration gc = getGraphicsConfiguration();

            // Without being in a displayed hierarchy there is no GraphicsConfiguration to create a
            // compatible image from.
            if (gc == null)
            {
                throw new MOInvalidGraphicsConfigurationException(
                    "The object, "
                        + this
                        + ", must be added to the view hierarchy "
                        + "in order to obtain a valid GraphicsConfiguration instance.");
            }

            Dimension size = getSize();

            VolatileImage volatileImage = gc.createCompatibleVolatileImage(size.width, size.height);

            _image = volatileImage;

            // Size the wrapped component to the wrapper before painting, so the bitmap matches the
            // wrapper's bounds.
            if (!wrappedComp.getSize().equals(size))
            {
                wrappedComp.setSize(size);
                wrappedComp.doLayout();
            }

            do
            {
                volatileImage.validate(gc);

                Graphics g = volatileImage.getGraphics();

                wrappedComp.paint(g);
                g.dispose();
            }
            while (volatileImage.contentsLost());
        }

        return _image;
    }

    /** Returns the maximum size of the component referred to by the receiver. */
    public Dimension getMaximumSize()
    {
        Component wrapped = wrappedComponent();

        return (wrapped != null) ? wrapped.getMaximumSize()
                                 : super.getMaximumSize();
    }

    /** Returns the minimum size of the component referred to by the receiver. */
    public Dimension getMinimumSize()
    {
        Component wrapped = wrappedComponent();

        return (wrapped != null) ? wrapped.getMinimumSize()
                                 : super.getMinimumSize();
    }

    /** Returns the preferred size of the component referred to by the receiver. */
    public Dimension getPreferredSize()
    {
        Component wrapped = wrappedComponent();

        return (wrapped != null) ? wrapped.getPreferredSize()
                                 : super.getPreferredSize();
    }

    /** Paints the receiver using the bitmap data drawn from the managed component. */
    public void paint(Graphics g)
    {
        try
        {
            Image image = bitmap();

            if (image != null)
            {
                // Painting is skipped when there is no wrapped component, because the image is
                // then null.
                g.drawImage(image, 0, 0, null);
            }
        }
        catch (MOInvalidGraphicsConfigurationException igce)
        {
            igce.printStackTrace();
        }
    }

    /**
     * Releases the bitmap and the wrapped component.
     */
    protected void finalize() throws Throwable
    {
        if (_image != null)
        {
            _image.flush();

            _image = null;
        }

        _wrappedComponent = null;

        super.finalize();
    }

    /**
     * Discards the associated image data in response to the receiver being resized.
     */
    protected void componentResized(ComponentEvent evt)
    {
        wrappedComponent();

        // Dropping the image forces bitmap() to build a new one at the new size on the next paint.
        _image = null;
    }

    /**
     * Handles component resized events before passing the event on.
     */
    protected void processComponentEvent(ComponentEvent evt)
    {
        int eventCode = evt.getID();

        if (eventCode == ComponentEvent.COMPONENT_RESIZED)
        {
            componentResized(evt);
        }

        super.processComponentEvent(evt);
    }

    //~ Methods (private) ..................................................................

    private void _init(Component wrappedComp)
    {
        _id = _getNextObjectID();

        setLayout(new BorderLayout());

        // Component events must be enabled or processComponentEvent never sees resize events.
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
        setWrappedComponent(wrappedComp);
    }

    private static synchronized int _finalizedObjectCount()
    {
        return ++_objFinal;
    }

    private static synchronized int _getNextObjectID()
    {
        _objCount++;

        return ++_objID;
    }

    /** Static variable tracks how many BCBSVWrappers are instantiated. */
    private static int _objID = 0;

    /** Static variable counts how many BCBSVWrappers have been created. */
    private static int _objCount = 0;

    /** Static variable tracks how many BCBSVWrappers are finalized. */
    private static int _objFinal = 0;

    /** Debugging info. */
    private int _id;

    /** Bitmap for the component being wrapped by the receiver. */
    private Image _image;

    /** Component being wrapped by the receiver. */
    private Component _wrappedComponent;

}
