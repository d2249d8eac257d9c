package com.dalnefen.views;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.LinkedList;
import java.util.List;

/** Instantiable key listener which propagates the key events it receives
	to the key-enabled children of the event's source component.
	
*/
public class MOPropagatingKeyListener extends MOPropagatingEventListener
	implements KeyListener
{
	// constructors
	public MOPropagatingKeyListener()
	{
		super();
		
		// initialize this instance's variables
		_init();
	}
	public MOPropagatingKeyListener( boolean shouldPropagateEvents )
	{
		super( shouldPropagateEvents );
		
		// initialize this instance's variables
		_init();
	}

	public List getAffectedChildComponents( AWTEvent e )
	{
		// we only deal with key events
		KeyEvent ke = (KeyEvent)e;
		
		// the affected children are the leafs of the keyEvent's source
		LinkedList retVal = new LinkedList();
		
		// if the source is a container, we collect the contained components
		// to which the key event is to be re-propagated
		Component comp = ke.getComponent();
		// Only a Container source has children; for any other source the list comes back empty.
		if ( Container.class.isInstance( comp ) ){
			// get comp's components and the forwarding flag (we
			// only read it once for efficiency reasons)
            Component[] comps = ( (Container)comp ).getComponents();
            boolean isForwardingToAll = isForwardingToAllChildren();
            for( int i = 0; ( i < comps.length ); i++ ){
            	// get this component and its bounds and possible
            	// key listeners
            	Component c = comps[i];
            	Rectangle compBounds = comps[i].getBounds();
            	KeyListener[] keyListeners = c.getKeyListeners();
            	
            	// we found a candidate for dispatch?
            	if ( isForwardingToAll || keyListeners.length > 0 ){
            		// does this component support key listeners?
            		if ( keyListeners.length > 0 ){
            			// yep, keep it
            			retVal.add( c );
            		// no, does it contain other key listeners?
            		} else if ( Container.class.isInstance( c ) ){
						// yep, recurse to get the leafs
						Point offset = c.getLocation();
						// Only descendants of the first level are searched here; the offset and
						// bounds values are not used.
						List compList = findKeyEnabledDescendant(
							(Container)c, new LinkedList() );
						retVal.addAll( compList );
            		}
            	}
            }
		}

		return retVal;
	}
	public AWTEvent translateEventForComponent(
		AWTEvent e, Component comp, Object routedFrom )
	{
		// we send a new routed key event to the child, carrying the
		// event's origin and the component which routed it
		AWTEvent retVal = e;

		// valid to transform?
		if ( KeyEvent.class.isInstance( e ) && comp != null ){
			// compile the routing info and create the new KeyEvent with
			// the given child as the event's new source
			KeyEvent ke = (KeyEvent)e;
			// The new event's source is the child, which gives the child a fresh event to handle;
			// the original stays unchanged and is still handled by its own component.
			MORoutedKeyEvent rke = new MORoutedKeyEvent(
				comp,
				ke.getID(),
				ke.getWhen(), ke.getModifiers(),
				ke.getKeyCode(), ke.getKeyChar(),
				ke.getKeyLocation(),
				routedFrom,			// the event's origin
				e.getSource() );	// the component routing it
			retVal = rke;
		}

		return retVal;
	}
	
	// "protocol" implementations
	public void keyPressed( KeyEvent e )
	{
		conditionallyPropagateEvent( e );
	}
	public void keyReleased( KeyEvent e )
	{
		conditionallyPropagateEvent( e );
	}
	public void keyTyped( KeyEvent e )
	{
		conditionallyPropagateEvent( e );
	}
	
	// helper methods
	protected List findKeyEnabledDescendant(
		Container parent, List list )
	{
		// walk the children, recursing into containers
		Component[] comps = parent.getComponents();
		boolean isForwardingToAll = isForwardingToAllChildren();
		for( int i = 0; ( i < comps.length ); i++ ){
			// get this component and its bounds and possible
			// key listeners
			Component c = comps[i];
			Rectangle compBounds = comps[i].getBounds();
			KeyListener[] keyListeners = c.getKeyListeners();
	
			// we found a candidate for dispatch?
			if ( isForwardingToAll || keyListeners.length > 0 ){
				// does this component support key listeners?
				if ( keyListeners.length > 0 ){
					list.add( c );
				// no, does it contain other key listeners?
				} else if ( Container.class.isInstance( c ) ){
					// yep, recurse
					list = findKeyEnabledDescendant( (Container)c, list );
				}
			}
		}

		return list;
	}
	protected void dispatchEventForComponent( Component comp, AWTEvent e )
	{
		// the component-level key event dispatcher is protected so
		// we invoke it reflectively
		try {
			// An exception is printed, not rethrown, so a failure on one child does not stop
			// delivery to the rest.
			invokeProcessEventMethod(
				comp, "processKeyEvent",
				new Class[] { KeyEvent.class }, e );
		} catch( Exception ex ){
			ex.printStackTrace();
		}
	}
	
	// private methods
	private void _init()
	{
		// super's already been called; nothing further to initialize
	}
}
