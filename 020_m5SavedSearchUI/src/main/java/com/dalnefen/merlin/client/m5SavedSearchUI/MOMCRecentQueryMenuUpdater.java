package com.dalnefen.merlin.client.m5SavedSearchUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5QuerySupport.MOMCQueryMenuUpdater;
import com.dalnefen.merlin.client.m5QuerySupport.MOMCQueryParametersTranslator;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCQueryManagerInterface;
import com.dalnefen.views.parameter.MOParameterSetController;

import java.util.Iterator;
import java.util.List;

import javax.swing.JMenu;

/**
 * This class is responsible for populating the recent query menu in the query menu.
 * Basically, it
 * <ul>
 * <li>Provides the list of recent queries to populate the menu through
 * {@link MOMCQueryManagerInterface#recentQueries}.
 * <li>Overrides the subclass hook
 * {@link #getQueryDescription(MOMCQueryInterface)} to provide the
 * text description based on the query's parameters.
 * </ul>
 *
 */
public class MOMCRecentQueryMenuUpdater extends MOMCQueryMenuUpdater {
   //===========================================================================
   //  Constructors
   //===========================================================================
	/**
	 * Creates a new query menu updater for the specified Merlin
	 * connection and query parameter controller.
	 * The <code>menu</code> specified will be populated with the
	 * recent queries.
	 */
	public MOMCRecentQueryMenuUpdater( MOUIRealm uiRealm, JMenu menu, String firstResponderMessage, MOMCConnectionInterface connection, final MOParameterSetController pSetController )
	{
		// The fixed controller is wrapped in a provider that always returns it, so both
		// constructors share one code path.
		this( uiRealm, menu, firstResponderMessage, connection, new ParameterSetControllerProvider() {
																		public MOParameterSetController getParameterSetController() {
																			return pSetController;
																		}
																	}
		);
	}

	/**
	 * Creates a new query menu updater for the specified Merlin connection
	 * and parameter set controller provider.
	 * The <code>menu</code> specified will be populated with the
	 * recent queries.
	 */
	public MOMCRecentQueryMenuUpdater( 
								MOUIRealm uiRealm, JMenu menu, String firstResponderMessage, 
								MOMCConnectionInterface connection, ParameterSetControllerProvider provider
	) {
		// The superclass is built first; _init then sets the connection and provider that the
		// query description relies on.
		super( uiRealm, firstResponderMessage );
		_init( menu, connection, provider );
	}

	//===========================================================================
	//  Interface
	//===========================================================================
	/**	
	 * Returns the Merlin connection on which this updater is focused.
	 */
	public MOMCConnectionInterface connection()
	{
		return _connection;
	}

	/**
	 * Returns the parameter set controller from my
	 * parameter set controller provider.
	 */
	public MOParameterSetController parameterSetController()
	{
		// The provider is asked on every call, so a provider that returns a different controller
		// later is picked up at the next menu rebuild.
		return _pSetControllerProvider.getParameterSetController();
	}

	/**
	 * Returns the query manager for this menu updater's connection.
	 */
	public MOMCQueryManagerInterface queryManager()
	{
		return connection().queryManager();
	}

	/**
	 * Returns an array of query proxies corresponding to the
	 * recent queries, for populating the menu.
	 * Database browse queries are excluded from the list.
	 */
	public MOMCRecentQueryProxy[] getRecentQueryProxies()
	{
		// The list from the query manager is changed in place below; if it is the manager's own
		// list, browse queries are dropped from it too.
		List list = queryManager().recentQueries();

		// remove any database browse queries
		for( Iterator iter = list.iterator(); iter.hasNext(); )
		{
			MOMCQueryInterface query = (MOMCQueryInterface)iter.next();
			if( query.isDatabaseBrowseQuery() )
			{
				// Removal goes through the iterator; calling list.remove inside this loop would
				// throw ConcurrentModificationException.
				iter.remove();
			}
		}
		// The array is sized after filtering, so every slot is filled by the second loop and none
		// stays null.
		MOMCRecentQueryProxy[] retVal = new MOMCRecentQueryProxy[list.size()];
		
		int i = 0;
		for( Iterator iter = list.iterator(); iter.hasNext(); )
		{
			MOMCQueryInterface query = (MOMCQueryInterface) iter.next();
			// Each description goes through the overridable getQueryDescription, so a subclass
			// hook changes the menu labels.
			retVal[i++] = new MOMCRecentQueryProxy( query, getQueryDescription(query) );
		}
		
		return retVal;
	}

	/**
	 * The primary concrete method that populates the menu with the query
	 * proxies returned by {@link #getRecentQueryProxies}.
	 */
	public void populateMenu()
	{
		populateWithItems( getRecentQueryProxies() );
	}

	public void setMenu( JMenu menu )
	{
		JMenu oldMenu = getMenu();
		
		super.setMenu( menu );
		
		// Client properties are set only when a different, non-null menu is installed, so setting
		// the same menu twice does nothing more.
		if( (menu != oldMenu) && (menu != null) )
		{
			menu.putClientProperty( "contextual", Boolean.TRUE );
			menu.putClientProperty( "context", "record" );
		}
	}

	//===========================================================================
	//  Overrides
	//===========================================================================

	/**
	 * To localize the query "description", which is simply a string
	 * representation of the search parameters, we need to use the
	 * query parameter translator.  This code creates the translator for
	 * <code>query</code>, passing it my connection and parameter controller.
	 */
	protected String getQueryDescription( MOMCQueryInterface query )
	{
		String retVal = null;
		MOMCQueryParametersTranslator translator =
			new MOMCQueryParametersTranslator( connection(), parameterSetController(), query );
		// A new translator is built for every query each time the menu is populated; no text is
		// cached here.
		retVal = translator.getHumanReadableRepresentation();
		
		return retVal;
	}

	/**
	 * This method is overridden to also remove all items from the menu.
	 */
	protected void removePopulatedMenuItemsForMenu( JMenu menu )
	{
		// The superclass removes its own populated items first; removeAll then also clears any
		// other items left in the menu.
		super.removePopulatedMenuItemsForMenu( menu );
		
		menu.removeAll();
	}

	//===========================================================================
	//  Inner Types
	//===========================================================================
	/**
	 * This interface provides a means of passing a dynamic parameter
	 * set controller to the menu updater without requiring a specific parameter set.
	 */
	public interface ParameterSetControllerProvider
	{
		public MOParameterSetController getParameterSetController();
	}

	//===========================================================================
	//  Implementation
	//===========================================================================

	private MOMCConnectionInterface _connection;
	private ParameterSetControllerProvider _pSetControllerProvider;
	
	/**
	 * The menu argument is not used here; the menu is handled only through the superclass.
	 */
	private void _init( JMenu menu, MOMCConnectionInterface connection, ParameterSetControllerProvider provider )
	{
		_connection = connection;
		_pSetControllerProvider = provider;
	}
}
