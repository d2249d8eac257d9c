package com.dalnefen.views;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

//########################################################################
/**
* Forwards low-level key events from the target component to its listeners.
* It converts the key events into special routed key events that
* preserve the source and forwarding component.
*
* @overview
* <p>
* When you have a low-level key listener set up on a highly layered component,
* delivering the KeyEvents to the superior components isn't straightforward
* because the sub-widgets may consume those low-level key events and therefore
* you never see them.  This event forwarder allows you to listen to key events
* in any part of the component tree and get consistent delivery of all of the
* key events in the component tree.
* </p>
*/

public class MOKeyEventForwarder extends MOEventForwarder
{

//########################################################################

	public MOKeyEventForwarder (Component comp)
	{
		// Key events and key listeners are resolved by name once and cached in static fields
		// shared with the listener below.
		super (comp, keyEventClass != null ? keyEventClass : (keyEventClass = loadClass("java.awt.event.KeyEvent")), keyListenerClass != null ? keyListenerClass : (keyListenerClass = loadClass("java.awt.event.KeyListener")));

		_init ();
	}

//=========================================================================

	public MOKeyEventForwarder (Component comp, Class eventClass, Class listenerClass)
	{
		super (comp, eventClass, listenerClass);

		_init ();
	}

//########################################################################

	public Object createListener ()
	{
		return (new _KeyListener ());
	}

//=========================================================================

	public void registerListener (Component comp)
	{
		// The same listener instance from getListener must be used for register and unregister, or
		// removal finds nothing to remove.
		comp.addKeyListener ((KeyListener)getListener ());
	}

//=========================================================================

	public void unregisterListener (Component comp)
	{
		comp.removeKeyListener ((KeyListener)getListener ());
	}

//=========================================================================

	public AWTEvent translateEventForComponent (Class listenerType, AWTEvent event, Component comp, Object source)
	{
		AWTEvent retVal = event;

		// Only events for this forwarder's listener class are rewrapped; any other event is
		// returned as given.
		if (listenerType == getListenerClass ())
		{
			// Translate the key event so it can pass to other components
			// without constraints on where it came from.
			KeyEvent ke = (KeyEvent)event;

			// A new event is built aimed at comp, carrying the original source and the forwarding
			// component, so receivers can tell where the key press began.
			retVal = new MORoutedKeyEvent (comp, ke.getID (), ke.getWhen (), 
					 ke.getModifiers (), ke.getKeyCode (), ke.getKeyChar (), 
					 ke.getKeyLocation (), source, getComponent ());
		}
		
		return (retVal);
	}

//=========================================================================

	protected void dispatchEventForComponent (Component comp, AWTEvent event)
	{
		try
		{
			// processKeyEvent is invoked reflectively, because it is protected on Component and
			// cannot be called directly from here.
			MOPropagatingEventListener.invokeProcessEventMethod (comp, "processKeyEvent", new Class[] {keyEventClass != null ? keyEventClass : (keyEventClass = loadClass("java.awt.event.KeyEvent"))}, event);
		}
		catch (Exception e)
		{
			// Failures during reflective dispatch are printed and dropped, so one bad receiver
			// doesn't stop forwarding.
			e.printStackTrace ();
		}
	}

//########################################################################

	private void _init ()
	{}

//########################################################################
	static Class keyEventClass;
	static Class keyListenerClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

//#########################################################################

	private class _KeyListener implements KeyListener
	{

//=========================================================================

		public void keyPressed (KeyEvent ke)
		{
			// All three key callbacks forward identically; the event's own ID tells pressed,
			// released and typed apart.
			forwardEvent (keyListenerClass != null ? keyListenerClass : (keyListenerClass = loadClass("java.awt.event.KeyListener")), ke);
		}

//=========================================================================

		public void keyReleased (KeyEvent ke)
		{
			forwardEvent (keyListenerClass != null ? keyListenerClass : (keyListenerClass = loadClass("java.awt.event.KeyListener")), ke);
		}

//=========================================================================

		public void keyTyped (KeyEvent ke)
		{
			forwardEvent (keyListenerClass != null ? keyListenerClass : (keyListenerClass = loadClass("java.awt.event.KeyListener")), ke);
		}

//########################################################################
	}
}
