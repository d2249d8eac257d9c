package com.dalnefen.views;

import java.awt.AWTEvent;
import java.awt.Component;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

/** Abstract superclass which can construct a list of target components
	to which an event (or a set of events) should be propagated.
	
*/
public abstract class MOPropagatingEventListener
{
	// constructors
	public MOPropagatingEventListener()
	{
		_init( true );
	}
	public MOPropagatingEventListener( boolean shouldPropagateEvents )
	{
		_init( shouldPropagateEvents );
	}
	
	// accessors and mutators
	public boolean shouldPropagateEvents()
	{
		return _propagateEventsFlag;
	}
	public void setShouldPropagateEvents( boolean shouldPropagateEvents )
	{
		_propagateEventsFlag = shouldPropagateEvents;
	}
	
	// class utility methods
	public static void invokeProcessEventMethod(
		Component target, String methodName,
		Class[] methodArgTypes, AWTEvent event
	) throws Exception
	{
		// look up the (possibly protected) method declared on Component
		// and invoke it on the target, restoring its accessibility afterwards
		Method method = Component.class
				.getDeclaredMethod( methodName, methodArgTypes );
		// Accessibility is put back after the call; if invoke throws, the method stays accessible.
		boolean wasAccessible = method.isAccessible();
		method.setAccessible( true );
		// The method is looked up on Component itself, so any override in a subclass is still
		// reached through virtual dispatch; a name that is not declared there throws
		// NoSuchMethodException.
		method.invoke( target, event );
		method.setAccessible( wasAccessible );
	}
	
	public abstract List getAffectedChildComponents( AWTEvent e );
	public abstract AWTEvent translateEventForComponent(
		AWTEvent e, Component comp, Object routedFrom );
	
	// utility methods
	public void conditionallyPropagateEvent( AWTEvent e )
	{
		// if we're checking flags then we check it
		if ( shouldPropagateEvents() ){
			// yep, re-propagate the event
			propagateEvent( e );
		}
	}
	public void propagateEvent( AWTEvent e )
	{
		// get our affected leaf components and step over each
		// child
		List children = getAffectedChildComponents( e );
		// Subclasses must return a list that is never null; an empty list dispatches nothing.
		Iterator iter = children.iterator();
		while ( iter.hasNext() ){
			// get the next child component
			Component child = (Component)iter.next();
			
			// work out the event's origin; routed events carry their own
			Object source = e.getSource();
			boolean shouldRoute = true;
			
			// For a routed event the source is its original sender, not the component that routed
			// it, so each newly made event keeps pointing back to the start.
			if ( MORoutedEventInterface.class.isInstance( e ) ){
				source = ( (MORoutedEventInterface)e ).getRoutedFrom();
				
				// only route if the child neither routed this event
				// nor is its origin
				shouldRoute = (
					( child != ( (MORoutedEventInterface)e ).getRoutedBy() ) &&
					( child != source ) );
			}
			
			// should we? (if the event hasn't been to the target before)
			if ( shouldRoute ){
				// yep, create a new event and process it
				AWTEvent newEvent =	translateEventForComponent(
					e, child, source );
				dispatchEventForComponent( child, newEvent );
			}
		}
	}

	// our protocol implementations
	protected boolean isForwardingToAllChildren()
	{
		return _isForwardingToAllChildren;
	}
	protected void setForwardingToAllChildren( boolean flag )
	{
		_isForwardingToAllChildren = flag;
	}
	protected void dispatchEventForComponent( Component comp, AWTEvent e )
	{
		comp.dispatchEvent( e );
	}
	
	// private ivars
	private boolean _propagateEventsFlag;
	private boolean _isForwardingToAllChildren;
	
	// private methods
	private void _init( boolean shouldPropagateEvents )
	{
		// set up the propagation flag (used only by any event
		// listener subclasses which monitor this)
		setShouldPropagateEvents( shouldPropagateEvents );
	}
}
