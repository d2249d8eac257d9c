/*
 * Presents every record of a connection as a query view, using a query built by adding
 * specifications for all object types and optionally widened to the trash. The view can be reached
 * in two ways. submitAllRecordsQueryForDocument hands the query to a MOMCSubmitQueryController
 * together with a SubmitAllRecordsQueryResult, whose createQueryDatabaseView builds the view from
 * the query and record set it is given. Alternatively, the two-argument constructor creates the
 * query and submits it directly before building the view.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCMutableRecordSetInterface;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCQueryManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;

public class MOMCAllRecordsDatabaseView extends MOMCQueryDatabaseView
{

	
	//
	// CONSTANTS
	//
	
	
	public static final String ALL_RECORDS_TYPE_IDENTIFIER = "allRecords"; 


	//
	// STATIC METHODS
	//
	
	
	public static void submitAllRecordsQueryForDocument( 
			MOMCDatabaseViewWindowControllerInterface winController, boolean isSearchingTrash )
	{
		MOMCConnectionInterface connection = winController.connection();
		MOMCQueryInterface allRecordsQuery = _createAllRecordsQuery( connection );
		if ( allRecordsQuery != null )
		{
			// Starting from 0 and OR-ing in the option makes the trash flag the only bit set; with
			// isSearchingTrash false, no option is passed.
			int flags = 0;
			// Include the trash in the search
			if ( isSearchingTrash )
				flags |= MOMCQueryManagerInterface.TRASH_SEARCH_OPTION;
			new MOMCSubmitQueryController( 
					winController.uiRealm(),
					connection, 
					winController.getConnectionDocWindow(),
					allRecordsQuery, 
					flags, 
					new SubmitAllRecordsQueryResult( winController ) );
		}
	}

	
	//
	// CONSTRUCTORS
	//
	
	
	public MOMCAllRecordsDatabaseView( 
			MOMCDatabaseViewWindowControllerInterface winController, boolean isSearchingTrash )
	{
		// The query is built first because it must be passed into the protected constructor, which
		// submits it while the super call's arguments are evaluated.
		this( winController, isSearchingTrash, _createAllRecordsQuery( winController.connection() ) );
	}
	
	
	public MOMCAllRecordsDatabaseView( 
			MOMCDatabaseViewWindowControllerInterface winController, boolean isSearchingTrash, MOMCQueryInterface query, MOMCRecordSetInterface queryRecordSet )
	{
		super( winController, isSearchingTrash, query, queryRecordSet );
		_init();
	}
	
	
	//MOMCDatabaseViewInterface
	

	@Override
	public String getTypeIdentifier()
	{
		return( MOMCAllRecordsDatabaseView.ALL_RECORDS_TYPE_IDENTIFIER );
	}
	
	
	@Override
	public void activate()
	{
	}


	@Override
	public void deactivate()
	{
	}


	//
	// IMPLEMENTATION
	//
    
	
	protected static class SubmitAllRecordsQueryResult extends MOMCQueryDatabaseView.SubmitQueryResult
	{
		
		public SubmitAllRecordsQueryResult( MOMCDatabaseViewWindowControllerInterface winController )
		{
			super( winController );
		}

		
		@Override
		public MOMCQueryDatabaseView createQueryDatabaseView( 
				MOMCDatabaseViewWindowControllerInterface winController, 
				boolean isSearchingTrash,
				MOMCQueryInterface query, 
				MOMCRecordSetInterface queryRecordSet )
		{
			return( new MOMCAllRecordsDatabaseView( winController, isSearchingTrash, query, queryRecordSet ) );
		}

		
		@Override
		public int getFetchDirectionForQuery( MOMCQueryInterface query, int defaultDirection )
		{
			// Ignores the default direction and returns 0 for every query.
			return( 0 );
		}

		
	}
	

	protected MOMCAllRecordsDatabaseView( 
			MOMCDatabaseViewWindowControllerInterface winController, boolean isSearchingTrash, MOMCQueryInterface query )
	{
		super( 
				winController, 
				isSearchingTrash,
				query, 
				_getRecordSetForQuery( winController.connection(), query, isSearchingTrash ) );
		_init();
	}
	
	
	//
	// FEATURES
	//
	
	
	private MOMCRecordSetInterface _recordset;

	
	//
	// INITIALIZATION
	//
	

    private static MOMCQueryInterface _createAllRecordsQuery( MOMCConnectionInterface connection )
    {
        MOMCQueryInterface query;
    	MOMCQueryManagerInterface qMgr = connection.queryManager();
        query = qMgr.createQuery();
        // A null query from the manager propagates to the caller; submitAllRecordsQueryForDocument
        // then submits nothing.
        if ( query == null )
            return( null );
        query.addSpecificationsForAllObjectTypes();
        return( query );
    }
    
    
    private static MOMCRecordSetInterface _getRecordSetForQuery( 
			MOMCConnectionInterface connection,
			MOMCQueryInterface query,
    		boolean searchTrash )
    {
    	MOMCRecordSetInterface recordSet = null;
    	try
    	{
    		MOMCQueryManagerInterface queryMgr = connection.queryManager();
    		// Same option rule as the static submit path: 0 unless searchTrash is true.
    		int opts = 0;
    		// Include the trash in the search
    		if ( searchTrash )
    			opts = MOMCQueryManagerInterface.TRASH_SEARCH_OPTION;
    		recordSet = connection.queryManager().submitQueryWithOptions( query, opts );
    		( ( MOMCMutableRecordSetInterface )recordSet ).setFetchDirection( MOMCRecordSetInterface.FROM_BOTTOM );
    	} catch ( MOMCException e ) {
    		// Only MOMCException is caught here, and in that case the view is built with a null
    		// record set.
    		e.printStackTrace();
    	}
    	return( recordSet );
    }

    
    private void _init()
    {
    }

    
}
