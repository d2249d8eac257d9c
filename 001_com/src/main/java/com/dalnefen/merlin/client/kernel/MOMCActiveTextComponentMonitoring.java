/*
 * Tracks which text component currently holds permanent keyboard focus, limited to windows whose
 * UI realm descends from this object's realm. Construction registers a listener on the current
 * KeyboardFocusManager. On each focus change the listener resolves the new owner's window, checks
 * its realm, and stores either that component or null. terminate must be called to remove the
 * listener from the shared focus manager and clear the stored component.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.app.MOWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.text.JTextComponent;

public class MOMCActiveTextComponentMonitoring extends MOUIRealmOwner
{


	//
	// CONSTRUCTORS
	//


	public MOMCActiveTextComponentMonitoring( MOUIRealm uiRealm )
	{
		super( uiRealm );
		_init();
	}


	//
	// INTERFACE
	//
	
	
	public boolean isComponentWithinDocument( Component comp )
	{
		boolean retVal = false;
		// A component that is not a JComponent, or whose root pane is not placed directly in a
		// Window, yields null here and so is never treated as inside the document.
		Window win = getWindowForComponent( comp );
		if ( MOWindow.class.isInstance( win ) )
		{
			MOUIRealm winRealm = ( ( MOWindow )win ).uiRealm();
			if ( this.isRealmValidForMonitoring( winRealm ) )
				retVal = true;
		}
		return( retVal );
	}


	public JTextComponent getActiveTextComponent()
	{
		return( _activeTextComp );
	}
	
	
	public void setActiveTextComponent( JTextComponent textComp )
	{
		if ( textComp != _activeTextComp )
		{
			if ( _activeTextComp != null )
			{
			}
			_activeTextComp = textComp;
		}
	}
	
	
	public void terminate()
	{
		this.setActiveTextComponent( null );
		// The property name must match the one used at registration, otherwise the listener stays
		// attached to the application-wide focus manager.
		_focusMgr.removePropertyChangeListener( "permanentFocusOwner", _focusManagerListener );
		_focusManagerListener = null;
	}
	
	
	//
	// IMPLEMENTATION
	//
	
	
	protected Window getWindowForComponent( Component comp )
	{
		Window retVal= null;
		if ( JComponent.class.isInstance( comp ) )
		{
			JComponent jcomp = ( JComponent )comp;
			JRootPane rootPane = jcomp.getRootPane();
			if ( rootPane != null )
			{
				Container parent = rootPane.getParent();
				// A root pane hosted by a JInternalFrame has that frame, not a Window, as its
				// parent, so components in internal frames give null.
				if ( Window.class.isInstance( parent ) )
					retVal = ( Window )parent;
			}
		}
		return( retVal );
	}
	
	
	protected boolean isRealmValidForMonitoring( MOUIRealm checkRealm )
	{
		if ( checkRealm == null )
			return( false );
		
		MOUIRealm thisRealm = this.uiRealm();
		return( checkRealm.isDescendantOf( thisRealm ) );
	}
	
	
	//
	// FEATURES
	//
	
	
	private JTextComponent _activeTextComp;
	private KeyboardFocusManager _focusMgr;
	private _FocusManagerPropertyChangeListener _focusManagerListener;
	

	//
	// EVENT HANDLING
    //
	
	
    private class _FocusManagerPropertyChangeListener implements PropertyChangeListener
    {
    	@Override
    	public void propertyChange( PropertyChangeEvent pe )
		{
    		JTextComponent textComp = null;
			// The new value is null when focus leaves the application; isInstance then fails and
			// the active component is cleared.
			Component owner = ( Component )pe.getNewValue();
			if ( JTextComponent.class.isInstance( owner ) )
			{
				// Verify that the owner is part of the realm
				if ( MOMCActiveTextComponentMonitoring.this.isComponentWithinDocument( owner ) )
					textComp = ( JTextComponent )owner;
			}
			MOMCActiveTextComponentMonitoring.this.setActiveTextComponent( textComp );
		}
    }
    

    //
    // INITIALIZATION
    //


	private void _init()
	{
		_focusManagerListener = new _FocusManagerPropertyChangeListener();
		_focusMgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		_focusMgr.addPropertyChangeListener( "permanentFocusOwner", _focusManagerListener );
	}

	
}
