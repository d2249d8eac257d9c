/*
 * Forwards mouse drags and moves instead of button events, each tagged with the
 * MouseMotionListener type. It registers its listener as a MouseMotionListener and inherits the
 * event translation of its parent.
 */
package com.dalnefen.views;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public class MOMouseMotionEventForwarder
    extends MOMouseEventForwarder
{

    public MOMouseMotionEventForwarder(Component comp)
    {
        // Passes MouseEvent as the event class and MouseMotionListener as the listener type, each
        // loaded by name once and cached.
        super(comp,MOMouseMotionEventForwarder.mouseEventClass == null ? MOMouseMotionEventForwarder.mouseEventClass = MOMouseMotionEventForwarder.classForName("java.awt.event.MouseEvent") : MOMouseMotionEventForwarder.mouseEventClass,MOMouseMotionEventForwarder.mouseMotionListenerClass == null ? MOMouseMotionEventForwarder.mouseMotionListenerClass = MOMouseMotionEventForwarder.classForName("java.awt.event.MouseMotionListener") : MOMouseMotionEventForwarder.mouseMotionListenerClass);
        _init();
    }

    public Object createListener()
    {
        return new _MouseMotionListener();
    }

    public void registerListener(Component comp)
    {
        comp.addMouseMotionListener((MouseMotionListener)this.getListener());
    }

    public void unregisterListener(Component comp)
    {
        comp.removeMouseMotionListener((MouseMotionListener)this.getListener());
    }

    private void _init()
    {
    }

    /**
     * These static fields and classForName hide the parent's members of the same names, so this
     * class fills its own cache.
     */
    static Class mouseEventClass;
    static Class mouseMotionListenerClass;

    private class _MouseMotionListener
        implements MouseMotionListener
    {
        public void mouseDragged(MouseEvent me)
        {
            MOMouseMotionEventForwarder.this.forwardEvent(MOMouseMotionEventForwarder.mouseMotionListenerClass == null ? MOMouseMotionEventForwarder.mouseMotionListenerClass = MOMouseMotionEventForwarder.classForName("java.awt.event.MouseMotionListener") : MOMouseMotionEventForwarder.mouseMotionListenerClass,me);
        }
        public void mouseMoved(MouseEvent me)
        {
            MOMouseMotionEventForwarder.this.forwardEvent(MOMouseMotionEventForwarder.mouseMotionListenerClass == null ? MOMouseMotionEventForwarder.mouseMotionListenerClass = MOMouseMotionEventForwarder.classForName("java.awt.event.MouseMotionListener") : MOMouseMotionEventForwarder.mouseMotionListenerClass,me);
        }
    }

    /**
     * Same conversion as in the parent: a missing class becomes NoClassDefFoundError with the
     * original exception as its cause.
     */
    static Class classForName(String className) 
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
