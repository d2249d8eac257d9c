/*
 * Catches clicks, presses and releases on a component and passes each to the inherited
 * forwardEvent, tagged with the MouseListener type; enter and exit events are not forwarded.
 * createListener builds the _MouseListener, and registerListener and unregisterListener attach and
 * detach whatever getListener returns, cast to MouseListener. translateEventForComponent rebuilds
 * a matching event for a target component. It converts the point into that target's coordinates
 * and wraps it in an MORoutedMouseEvent that also carries the original source and this forwarder's
 * component.
 */
package com.dalnefen.views;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;

public class MOMouseEventForwarder
    extends MOEventForwarder
{

    public MOMouseEventForwarder(Component comp)
    {
        // The event and listener Class objects are loaded by name once and cached in the static
        // fields; later calls reuse them.
        super(comp,MOMouseEventForwarder.mouseEventClass == null ? MOMouseEventForwarder.mouseEventClass = MOMouseEventForwarder.classForName("java.awt.event.MouseEvent") : MOMouseEventForwarder.mouseEventClass,MOMouseEventForwarder.mouseListenerClass == null ? MOMouseEventForwarder.mouseListenerClass = MOMouseEventForwarder.classForName("java.awt.event.MouseListener") : MOMouseEventForwarder.mouseListenerClass);
        _init();
    }

    public MOMouseEventForwarder(Component comp,
                                 Class eventClass,
                                 Class listenerClass)
    {
        super(comp,eventClass,listenerClass);
        _init();
    }

    public Object createListener()
    {
        return new _MouseListener();
    }

    public void registerListener(Component comp)
    {
        comp.addMouseListener((MouseListener)this.getListener());
    }

    public void unregisterListener(Component comp)
    {
        comp.removeMouseListener((MouseListener)this.getListener());
    }

    public AWTEvent translateEventForComponent(Class listenerType,
                                               AWTEvent event,
                                               Component comp,
                                               Object source)
    {
        AWTEvent retVal = event;

        // Only events for this forwarder's listener type are rebuilt; any other event is returned
        // unchanged.
        if (listenerType == this.getListenerClass())
        {
            MouseEvent me = (MouseEvent)event;
            // For example, a click at (10,5) in a component placed at (20,30) inside a shared
            // parent, aimed at a component sitting at (0,0) of that parent, becomes (30,35).
            Point loc = SwingUtilities.convertPoint(me.getComponent(),
                                                    me.getX(),
                                                    me.getY(),
                                                    comp);

            // The ID, time, modifiers, click count, popup flag and button are copied as they are;
            // only the location changes.
            retVal = new MORoutedMouseEvent(comp,me.getID(),me.getWhen(),
                                            me.getModifiers(),
                                            loc.x,loc.y,
                                            me.getClickCount(),
                                            me.isPopupTrigger(),
                                            me.getButton(),
                                            source,this.getComponent());
        }

        return retVal;
    }

    private void _init()
    {
    }

    /**
     * Filled on first use by the constructor or the listener and shared by every instance.
     */
    static Class mouseEventClass;
    static Class mouseListenerClass;

    private class _MouseListener
        implements MouseListener
    {
        public void mouseClicked(MouseEvent me)
        {
            MOMouseEventForwarder.this.forwardEvent(MOMouseEventForwarder.mouseListenerClass == null ? MOMouseEventForwarder.mouseListenerClass = MOMouseEventForwarder.classForName("java.awt.event.MouseListener") : MOMouseEventForwarder.mouseListenerClass,me);
        }
        public void mouseEntered(MouseEvent me)
        {
        }
        public void mouseExited(MouseEvent me)
        {
        }
        public void mousePressed(MouseEvent me)
        {
            MOMouseEventForwarder.this.forwardEvent(MOMouseEventForwarder.mouseListenerClass == null ? MOMouseEventForwarder.mouseListenerClass = MOMouseEventForwarder.classForName("java.awt.event.MouseListener") : MOMouseEventForwarder.mouseListenerClass,me);
        }
        public void mouseReleased(MouseEvent me)
        {
            MOMouseEventForwarder.this.forwardEvent(MOMouseEventForwarder.mouseListenerClass == null ? MOMouseEventForwarder.mouseListenerClass = MOMouseEventForwarder.classForName("java.awt.event.MouseListener") : MOMouseEventForwarder.mouseListenerClass,me);
        }
    }

    /**
     * A missing class becomes a NoClassDefFoundError with the ClassNotFoundException as its cause,
     * so callers need no checked-exception handling.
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
