/*
 * Listens for mouse wheel motion on a component and passes each event to the inherited
 * forwardEvent, tagged with the MouseWheelListener type. registerListener and unregisterListener
 * attach and detach the object getListener returns, cast to MouseWheelListener.
 * translateEventForComponent rebuilds a matching event as an MORoutedMouseWheelEvent in the
 * target's coordinates. It keeps the scroll data and records both the original source and this
 * forwarder's component.
 */
package com.dalnefen.views;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.SwingUtilities;

public class MOMouseWheelEventForwarder
    extends MOEventForwarder
{

    public MOMouseWheelEventForwarder(Component comp)
    {
        super(comp,MOMouseWheelEventForwarder.mouseWheelEventClass == null ? MOMouseWheelEventForwarder.mouseWheelEventClass = MOMouseWheelEventForwarder.classForName("java.awt.event.MouseWheelEvent") : MOMouseWheelEventForwarder.mouseWheelEventClass,MOMouseWheelEventForwarder.mouseWheelListenerClass == null ? MOMouseWheelEventForwarder.mouseWheelListenerClass = MOMouseWheelEventForwarder.classForName("java.awt.event.MouseWheelListener") : MOMouseWheelEventForwarder.mouseWheelListenerClass);
        _init();
    }

    /**
     * Lets callers supply other event and listener classes; translation still happens only when
     * the requested listener type equals getListenerClass().
     */
    public MOMouseWheelEventForwarder(Component comp,
                                      Class eventClass,
                                      Class listenerClass)
    {
        super(comp,eventClass,listenerClass);
        _init();
    }

    public Object createListener()
    {
        return new _MouseWheelListener();
    }

    public void registerListener(Component comp)
    {
        comp.addMouseWheelListener((MouseWheelListener)this.getListener());
    }

    public void unregisterListener(Component comp)
    {
        comp.removeMouseWheelListener((MouseWheelListener)this.getListener());
    }

    public AWTEvent translateEventForComponent(Class listenerType,
                                               AWTEvent event,
                                               Component comp,
                                               Object source)
    {
        AWTEvent retVal = event;

        // Events for any other listener type pass through unchanged.
        if (listenerType == this.getListenerClass())
        {
            MouseWheelEvent me = (MouseWheelEvent)event;
            // Converts the point from the event's own component into the coordinates of comp, so
            // the receiver sees it relative to itself.
            Point loc = SwingUtilities.convertPoint(me.getComponent(),
                                                    me.getX(),
                                                    me.getY(),
                                                    comp);

            // The scroll type, scroll amount and wheel rotation are copied unchanged, so a
            // rotation of -2 stays -2 for the receiver.
            retVal = new MORoutedMouseWheelEvent(comp,me.getID(),me.getWhen(),
                                                 me.getModifiers(),
                                                 loc.x,loc.y,
                                                 me.getClickCount(),
                                                 me.isPopupTrigger(),
                                                 me.getScrollType(),
                                                 me.getScrollAmount(),
                                                 me.getWheelRotation(),
                                                 source,this.getComponent());
        }

        return retVal;
    }

    private void _init()
    {
    }

    /**
     * Loaded by name on first use and cached for all instances.
     */
    static Class mouseWheelEventClass;
    static Class mouseWheelListenerClass;

    private class _MouseWheelListener
        implements MouseWheelListener
    {
        public void mouseWheelMoved(MouseWheelEvent me)
        {
            MOMouseWheelEventForwarder.this.forwardEvent(MOMouseWheelEventForwarder.mouseWheelListenerClass == null ? MOMouseWheelEventForwarder.mouseWheelListenerClass = MOMouseWheelEventForwarder.classForName("java.awt.event.MouseWheelListener") : MOMouseWheelEventForwarder.mouseWheelListenerClass,me);
        }
    }

    /**
     * A missing class becomes a NoClassDefFoundError with the ClassNotFoundException as its cause.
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
