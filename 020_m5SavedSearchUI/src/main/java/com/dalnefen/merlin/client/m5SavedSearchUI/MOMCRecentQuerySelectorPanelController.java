/*
 * Controls the recent-search selector panel and reports the user's choice as the bound property
 * SELECTED_QUERY_PROP. It builds the panel lazily and fills its list with the connection's recent
 * queries, leaving out database browse queries. It also installs a renderer that shows each query
 * as the parameter translator's human-readable text. Save and Cancel clicks reach _ButtonListener,
 * which sets the selected query to the list's selected item or to null. Only the first
 * getSelectorPanel call loads the queries, so updateRecentQueryItems must be called again to show
 * later ones.
 */
package com.dalnefen.merlin.client.m5SavedSearchUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5QuerySupport.MOMCQueryParameterSetController;
import com.dalnefen.merlin.client.m5QuerySupport.MOMCQueryParametersTranslator;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.views.MOPropertyOwner;
import com.dalnefen.views.parameter.MOParameterSetController;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * This class is responsible for controlling the 
 * {@link MOMCRecentQuerySelectorPanel recent query selector panel}.
 * The selector panel controller is responsible for
 * creating the panel, and is also responsible for
 * listening to the user's selection of an item in the list.  
 */
public class MOMCRecentQuerySelectorPanelController 
	extends MOPropertyOwner
{
	//===========================================================================
	//  Constants
	//===========================================================================

	/**
	 * This is the property name associated with the selected
	 * query.  This property is used for notification of follow-on
	 * actions (i.e. to know when the user has actually selected
	 * a query).
	 */
	public static final String SELECTED_QUERY_PROP	= "selectedQuery";
	
	//===========================================================================
	//  Constructors
	//===========================================================================
	public MOMCRecentQuerySelectorPanelController( 
				MOUIRealm uiRealm, MOMCConnectionInterface connection, MOMCQueryParameterSetController pSetController ) 
	{
		super( uiRealm );
		_init( connection, pSetController );
	}
		
	//===========================================================================
	//  Interface
	//===========================================================================
	//-------------------------------------------------------------------------
	// BOI State
	//-------------------------------------------------------------------------
	
	public MOMCConnectionInterface connection()
	{
		return _connection;
	}

	public MOMCQueryParameterSetController getParameterSetController()
	{
		return _queryParamSetController;
	}

	/**
	 * Returns the currently-selected query through the selector.
	 */
	public MOMCQueryInterface getSelectedQuery()
	{
		return _selectedQuery;
	}
	
	/**
	 * The new value is stored before the change is fired, so a listener that calls
	 * getSelectedQuery sees the new query.
	 */
	public void setSelectedQuery( MOMCQueryInterface query )
	{
		MOMCQueryInterface lastValue = _selectedQuery;
		_selectedQuery = query;

		firePropertyChange( SELECTED_QUERY_PROP, lastValue, query );
	}
	
	public MOMCRecentQuerySelectorPanel getSelectorPanel()
	{
		if( _selectorPanel == null )
		{
			// setSelectorPanel must run first. updateRecentQueryItems calls getSelectorPanel
			// again, and with _selectorPanel already set that call returns at once instead of
			// building a second panel.
			setSelectorPanel( new MOMCRecentQuerySelectorPanel(uiRealm()) );
			updateRecentQueryItems();
		}
		return _selectorPanel;
	}

	public void updateRecentQueryItems()
	{
		// A new model replaces the old one on each call, so the list's previous selection does not
		// carry over.
		getSelectorPanel().getList().setModel( new _QueryListModel(createRecentQueriesArray()) );

		// clear the selection explicitly to make sure that the
		// button state is correct, since the list's selection may
		// actually be *lost* due to the model change
		getSelectorPanel().setSelectedItem( null );
	}

	/**
	 * Builds a new list from the query manager's recent queries and does not remove items from it.
	 * For example, [A, browse query B, C] gives [A, C].
	 */
	protected MOMCQueryInterface[] createRecentQueriesArray()
	{
		List queryList = connection().queryManager().recentQueries();
		ArrayList retVal = new ArrayList( queryList.size() );
		for( Iterator iter = queryList.iterator(); iter.hasNext(); )
		{
			MOMCQueryInterface query = (MOMCQueryInterface)iter.next();
			
			if( !query.isDatabaseBrowseQuery() )
			{
				retVal.add( query );
			}
		}
		return(MOMCQueryInterface[]) retVal.toArray( new MOMCQueryInterface[retVal.size()] );
	}

	/**
	 * The old panel gets its original renderer back and loses both button listeners before the new
	 * panel is wired up. After that, clicks on the old panel no longer reach this controller.
	 */
	protected void setSelectorPanel( MOMCRecentQuerySelectorPanel panel )
	{
		if( panel != _selectorPanel )
		{
			if( _selectorPanel != null )
			{
				JList list = _selectorPanel.getList();
				ListCellRenderer renderer = list.getCellRenderer();
				if( renderer instanceof _QueryListCellRenderer )
				{
					list.setCellRenderer( ((_QueryListCellRenderer)renderer).getWrappedRenderer() );
				}
				
				_selectorPanel.getCancelButton().removeActionListener( _buttonListener );
				_selectorPanel.getSaveButton().removeActionListener( _buttonListener );
			}
			
			_selectorPanel = panel;
			
			if( panel != null )
			{
				JList list = panel.getList();
				// The new renderer wraps the list's current renderer and only changes the value
				// handed to it.
				list.setCellRenderer( new _QueryListCellRenderer(connection(), getParameterSetController(),list.getCellRenderer()) );
				
				panel.getCancelButton().addActionListener( _buttonListener );
				panel.getSaveButton().addActionListener( _buttonListener );
			}
		}
	}
		
	//===========================================================================
	//  Inner Types
	//===========================================================================
	private class _ButtonListener
		implements ActionListener
	{
		public void actionPerformed( ActionEvent ae )
		{
			Object source = ae.getSource();
			
			// Sources are compared by identity with the current panel's buttons. Events from any
			// other source are ignored.
			if( source == getSelectorPanel().getCancelButton() )
			{
				setSelectedQuery(null);
			}
			else if( source == getSelectorPanel().getSaveButton() )
			{
				setSelectedQuery( (MOMCQueryInterface)getSelectorPanel().getSelectedItem() );
			}
		}
	}
	
	private static class _QueryListCellRenderer
		implements ListCellRenderer
	{
		public _QueryListCellRenderer( MOMCConnectionInterface connection, MOParameterSetController pSetController, ListCellRenderer wrappedRenderer ) 
		{
			_connection = connection;
			_paramSetController = pSetController;
			_wrappedRenderer = wrappedRenderer;
		}

		public ListCellRenderer getWrappedRenderer()
		{
			return _wrappedRenderer;
		}

		/**
		 * Values that are not queries reach the wrapped renderer unchanged.
		 */
		public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			if( value instanceof MOMCQueryInterface )
			{
				value = _getTextForQuery( (MOMCQueryInterface)value );
			}
			
			return _wrappedRenderer.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
		}

		private String _getTextForQuery( MOMCQueryInterface query )
		{
			if( query == null )
				return null;
			
			// Each query's text is computed once per renderer and reused on later repaints.
			// Because the WeakHashMap keys are weak, an entry can be dropped once its query is no
			// longer referenced elsewhere.
			String retVal = (String)_textByQuery.get( query );
			if( retVal == null )
			{
				MOMCQueryParametersTranslator translator = 
					new MOMCQueryParametersTranslator( _connection, _paramSetController, query );
				retVal = translator.getHumanReadableRepresentation();

				_textByQuery.put( query, retVal );
			}
			return retVal;
		}
		
		
		private MOMCConnectionInterface _connection;
		private MOParameterSetController _paramSetController;
		private Map _textByQuery = new WeakHashMap();
		private ListCellRenderer _wrappedRenderer;
	}

	private static class _QueryListModel
		extends AbstractListModel
	{
		private MOMCQueryInterface[] _queries;
		
		public _QueryListModel( MOMCQueryInterface[] queries )
		{
			_queries = queries;
		}
		
		public int getSize() 
		{
			// The array is fixed for the model's lifetime, so the model fires no change events.
			// Updates go through a new model instead.
			return _queries.length;
		}
		
		public Object getElementAt( int i ) 
		{
			return( _queries[i] );
		}
	}

	//===========================================================================
	//  Implementation
	//===========================================================================

	private void _init( MOMCConnectionInterface connection, MOMCQueryParameterSetController pSetController )
	{
		_connection = connection;
		_queryParamSetController = pSetController;
		
		// One listener instance is kept so that removeActionListener in setSelectorPanel removes
		// the same object that was added.
		_buttonListener = new _ButtonListener();
		
	}

	private MOMCConnectionInterface _connection;
	private MOMCQueryParameterSetController _queryParamSetController;
	private MOMCQueryInterface _selectedQuery;
	private MOMCRecentQuerySelectorPanel _selectorPanel;
	private _ButtonListener _buttonListener;

}
