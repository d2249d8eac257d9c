package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Creates one controller per document through the subclass and maps each document window's
 * controller to it. Windows of the same document share one controller, which is terminated only
 * when the last of them goes.
 */
public abstract class MOMCAbstractDocWindowPlugin
	extends MOMCPlugin
{

	
	//
	// CONSTRUCTORS
	//
	
	
	public MOMCAbstractDocWindowPlugin( MOUIRealm realm )
		throws Exception
	{	
		super( realm );
		_init();
	}
	
	
	//
	// INTERFACE
	//
	
	
	public MOMCWindowBasedController[] getControllersForDocument( MOUIRealm uiRealm )
	{
		// Collects the controller of every window whose realm lies under the document realm of
		// uiRealm. A controller shared by several windows appears once per window. Every map key
		// must be a MOMCConnectionDocWindowController or the cast throws.
		MOMCConnectionDocRealm docRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm( uiRealm );
		List controllersList = new ArrayList();
		Iterator iter = controllersByWinControllerMap().keySet().iterator();
		while ( iter.hasNext() )
		{
			MOMCConnectionDocWindowController winController = ( MOMCConnectionDocWindowController )iter.next();
			MOUIRealm curRealm = winController.uiRealm();
			if ( ( curRealm != null ) && ( curRealm.isDescendantOf( docRealm ) ) )
			{
				controllersList.add( _controllersByWinControllerMap.get( winController ) );
			}
		}
		return ( MOMCWindowBasedController[] )controllersList.toArray( 
				new MOMCWindowBasedController[ controllersList.size() ] );
	}
	
	
    public abstract MOMCWindowBasedController createControllerForWindowInDocument( MOMCConnectionDocWindow win, MOMCConnectionDocRealm docRealm )
    	throws Exception;
    

	public void documentWindowWasAdded( MONotification notification )
	{
		// Notifications whose "target" is not a document window are ignored.
		Object winObj = notification.info().get( "target" );
		if ( MOMCConnectionDocWindow.class.isInstance( winObj ) )
		{
			MOMCConnectionDocWindow win = ( MOMCConnectionDocWindow )winObj;
			MOMCDatabaseViewWindowControllerInterface winController = win.getWindowController();
			// A window already in the map is skipped, so a repeated notification creates no second
			// controller. This call also creates the map that findControllerForDocument reads
			// directly.
			if ( controllersByWinControllerMap().get( winController ) == null )
			{
				// An exception from the subclass is printed and leaves the window unmapped, so a
				// later notification for the same window tries again.
				try {
					MOMCWindowBasedController controller = 
							this.createControllerForWindowInDocument( 
								win, 
								MOMCConnectionDocRealm.connectionDocRealmForRealm( winController.uiRealm() ) );
					// If something was created, then that is the controller we use. If nothing was 
					// created, then it's possible the controller has been created as a result of a 
					// document window being created.  Either way, we have to use the controller that
					// is being referenced by the document window.
					if ( controller != null )
					{
						// We need to set the plugin for the controller
						controller.setPlugin( this );
						// We need to activate the controller so that it registers for any notifications
						controller.activate();
					} else {
						// Used existing controller
						controller = this.findControllerForDocument( 
								MOMCConnectionDocRealm.connectionDocRealmForRealm( winController.uiRealm() ) );
					}
					if ( controller != null )
						// Add an entry to the map to be used for cleanup later
						controllersByWinControllerMap().put( winController, controller );
				} catch ( Exception e ) { e.printStackTrace(); }
			}
		}
	}
	
	public void documentWindowWillBeRemoved( MONotification notification )
	{
		Object winObj = notification.info().get( "target" );
		if ( MOMCConnectionDocWindow.class.isInstance( winObj ) )
		{
			MOMCConnectionDocWindow win = ( MOMCConnectionDocWindow )winObj;
			MOMCDatabaseViewWindowControllerInterface winController = win.getWindowController();
			MOMCWindowBasedController controller = ( MOMCWindowBasedController )controllersByWinControllerMap().get( winController );
			if ( controller != null )
			{
				// Clean up anything remaining from the controller.
				if ( this.isLastInstanceOfController( controller ) )
					controller.terminate();
				// Removal must follow the isLastInstanceOfController check, which counts this
				// window's own entry. Removing first would let a controller still used by another
				// window be terminated.
				controllersByWinControllerMap().remove( winController );
			}
		}
	}
	
	
	//
	// IMPLEMENTATION
	//

	
	protected Map controllersByWinControllerMap()
	{
		// A WeakHashMap drops an entry once its window-controller key is no longer reachable
		// elsewhere.
		if ( _controllersByWinControllerMap == null )
			_controllersByWinControllerMap = new WeakHashMap();
		return( _controllersByWinControllerMap );
	}

	
	/**
	 * Returns the controller of the first mapped window in the same document realm. Returns null
	 * for a null realm or when nothing matches. Reads the field directly, so the map must already
	 * exist.
	 */
	protected MOMCWindowBasedController findControllerForDocument( MOMCConnectionDocRealm docRealm )
	{
		if ( docRealm == null )
			return( null );
		Iterator winControllerIter = _controllersByWinControllerMap.keySet().iterator();
		while ( winControllerIter.hasNext() )
		{
			MOMCConnectionDocWindowController curWinController = ( MOMCConnectionDocWindowController )winControllerIter.next();
			MOMCConnectionDocRealm curDocRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm( curWinController.uiRealm() );
			if ( docRealm.equals( curDocRealm ) )
				return( ( MOMCWindowBasedController )_controllersByWinControllerMap.get( curWinController ) );
		}
		return( null );
	}

	
	/**
	 * True when the controller is mapped at most once, and also when it is not mapped at all. The
	 * scan stops at the second match.
	 */
	protected boolean isLastInstanceOfController( MOMCWindowBasedController controller )
	{
		int foundCount = 0;
		Iterator controllerIter = _controllersByWinControllerMap.values().iterator();
		while ( controllerIter.hasNext() )
		{
			MOMCWindowBasedController curController = ( MOMCWindowBasedController )controllerIter.next();
			if ( curController == null )
				continue;
			if ( controller.equals( curController ) )
				foundCount += 1;
			if ( foundCount > 1 )
				return( false );
		}
		return( true );
	}
	

	//
	// FEATURES
	//

	
	private Map _controllersByWinControllerMap;
	
	
	//
	// INITIALIZATION
	//
	
	private void _init()
	{
	}

	
}
