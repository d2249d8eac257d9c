/*
 * Runs queries against the connection's bridged server, turns the results into wrapped record
 * sets, and keeps a bounded, newest-first history of submitted queries. submitQueryWithOptions
 * converts the query, adds the browse bit for database browse definitions, optionally records the
 * query in history and hands off to processQuery, all under _queryLock; testQuery takes the same
 * lock and only counts matches. processQuery attaches a MOMerQueryRecordSetUpdater holding the
 * same query and flags, so the record set can later be rebuilt by calling processQuery again.
 * History access is guarded by the history list's own monitor.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCQueryAttribute;
import com.dalnefen.merlin.core.MOMCQueryException;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCQueryManagerInterface;
import com.dalnefen.merlin.core.MOMCQueryValue;
import com.dalnefen.merlin.core.MOMCQueryValueInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.util.MOLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

class MOMerQueryManager extends MOMerCancelableObject
								implements MOMCQueryManagerInterface
{
	/**
	 * Internal option bit marking a database browse query.<br>
	 *<br>
	 *If this bit is set (and the trash bit is not), the result is a browse record set.
	 */
	public static final int BROWSE_DB_OPTION = 0x80000000;

	public MOMerQueryManager(MOMerConnection connection) {
		super(connection);
		
		_init(connection);
	}
	
	public MOMerConnection connection() {
		return _connection;
	}
	
	public MOMCRecordSetInterface processQuery(MOMerQuery merQuery, int optionFlags)
										throws MOMCQueryException
	{
		MOMerRecordset resultSet;
		MOMCRecordSetInterface retVal;
		int fetchDir = 1;
		int rsType = MOMerRecordSetFactory.QUERY_RECORDSET;
		MOMerCancelIdler idler = cancelIdler();	
		
		// TRASH_SEARCH_OPTION requests a search of the trash
		if ((optionFlags & TRASH_SEARCH_OPTION) != 0) {
			rsType = MOMerRecordSetFactory.TRASH_RECORDSET;
			merQuery.setTrashSearch(true);
		}
		else {
			if ((optionFlags & BROWSE_DB_OPTION) != 0) {
				rsType = MOMerRecordSetFactory.BROWSE_RECORDSET;
			}
		}
		
		try {
			// The cancel flag is cleared before each run so an earlier cancel request does not
			// stop this one; the finally block clears the busy flag even when submit throws.
			idler.setShouldCancel(false);
			idler.setIsPerformingOperation(true);
			
			resultSet = merQuery.submit(connection().getBridgedServer(), idler,
										null);
			
			// The record set is built with the sort direction reported by the result, replacing
			// the default of 1.
			fetchDir = resultSet.getSortDirection();
		}
		finally {
			idler.setIsPerformingOperation(false);
		}
		
		logger().fine("Creating record set from query result.");
		// The updater captures the flags as passed here, including any browse bit added by
		// submitQueryWithOptions, so a refresh yields the same record set type.
		retVal = connection().getRecordSetFactory().createWrappedRecordSet(resultSet, fetchDir, rsType, 
				   				new MOMerQueryRecordSetUpdater(this, merQuery, optionFlags));
		
		return retVal;
	}

	public MOMCQueryInterface createQuery() {
		MOMerQueryDefinition retVal;

		retVal = new MOMerQueryDefinition(connection());

		return retVal;
	}

	public MOMCQueryInterface createProductionQuery() {
		MOMerQueryDefinition retVal;
		
		retVal = new MOMerQueryDefinition(connection(), MOMCQueryInterface.PICUSE_QUERY_TYPE);
		
		return retVal;
	}

	public MOMCQueryInterface createSearchIDQuery(Set recsOrCimageidSet)
												  throws MOMCQueryException
	{
		MOMerQueryDefinition retVal;

		retVal = new MOMerQueryDefinition(connection());
		retVal.addSpecification(new MOMCQueryAttribute("IdSet"), null,
				new MOMCQueryValue(recsOrCimageidSet));
		return retVal;
	}
	
	public MOMCQueryValueInterface[] getValidObjectTypes() {
		return connection().getBridgedServer().getValidObjectTypeValues();
	}

	public MOMCRecordSetInterface submitQuery(MOMCQueryInterface query)
											  throws MOMCQueryException
	{
		return submitQueryWithOptions(query, 0);
	}
	
	public MOMCRecordSetInterface submitQueryWithOptions(MOMCQueryInterface query,
														int optionFlags)
														throws MOMCQueryException
	{
		MOMCRecordSetInterface retVal;

		synchronized (_queryLock) {
			// A null query yields a null record set and nothing is added to history.
			retVal = null;
			
			if (query != null) {
				boolean shouldRemember;
				MOMerQuery merQuery;
				
				// DO_NOT_REMEMBER_OPTION means the query is not added to the history
				shouldRemember = ((optionFlags & DO_NOT_REMEMBER_OPTION) == 0);
				merQuery = MOMerQueryDefinition.createMerQueryForQuery(query);
	
				/*
				 * Mark this as a browsing query.
				 */
				if (query instanceof MOMerQueryDefinition &&
					((MOMerQueryDefinition) query).isDatabaseBrowseQuery())
				{
					// The bit is added after the remember decision and only affects the record set
					// type chosen in processQuery.
					optionFlags |= BROWSE_DB_OPTION;
				}
	
				// add query to history
				if (shouldRemember) {
					// History is updated before the query runs, so a query whose processing throws
					// is still remembered.
					addQueryToHistory(query);
				}
	
				retVal = processQuery(merQuery, optionFlags);
			}
		}
		
		return retVal;
	}

	public int testQuery(MOMCQueryInterface query, int optionFlags)
						 throws MOMCQueryException
	{
		int retVal;

		synchronized (_queryLock) {
			MOMerCancelIdler idler;
			
			retVal = 0;

			if (query != null) {
				MOMerQuery merQuery;

				// Unlike submitting, counting ignores the browse flag and never touches history; a
				// null query counts as 0.
				merQuery = MOMerQueryDefinition.createMerQueryForQuery(query);
				
				if ((optionFlags & TRASH_SEARCH_OPTION) != 0) {
					merQuery.setTrashSearch(true);
				}
				
				idler = cancelIdler();	

				idler.setShouldCancel(false);
				idler.setIsPerformingOperation(true);

				retVal = merQuery.count(connection().getBridgedServer(), idler,
												  		  null);
				
				idler.setIsPerformingOperation(false);
			}
		}
		
		return retVal;
	}

	public int remembersNumberOfQueries() {
		int retVal;
		
		synchronized (_queryHistoryList) {
			// Defaults to 0, so until a positive limit is set every query that is added is removed
			// again at once.
			retVal = _rememberCount;
		}
		
		return retVal;
	}

	public void setRemembersNumberOfQueries(int count) {
		synchronized (_queryHistoryList) {
			if (count < 0) {
				count = 0;
			}
	
			_rememberCount = count;
	
			// immediately trim list if necessary
			int size = _queryHistoryList.size();
	
			// Removes from the end, where the oldest entries are, until the size fits; five
			// entries and a new limit of 2 leave the two newest.
			while (size > _rememberCount) {
				_queryHistoryList.remove(size - 1);
	
				size = _queryHistoryList.size();
			}
		}
	}

	public List recentQueries() {
		// Returns a new list, newest first, so callers cannot change the stored history through
		// it.
		return new ArrayList(_queryHistoryList);
	}

	/**
	 * Adds <CODE>query</CODE> to top of history list.
	 *  
	 * @param query The query definition of the query being added to the 
	 * query history list.
	 */
	protected void addQueryToHistory(MOMCQueryInterface query) {
		synchronized (_queryHistoryList) {
			// add query to history
			_queryHistoryList.add(0, query);

			// trim history list if necessary
			int size = _queryHistoryList.size();

			// Each call adds exactly one entry, so removing at most one keeps the list within the
			// limit; with a limit of 0 the query just added is itself removed.
			if (size > remembersNumberOfQueries()) {
				_queryHistoryList.remove(size - 1);
			}
		}
	}

	protected Logger logger() {
		return MOLogger.sharedLogger();
	}
	
	private void _init(MOMerConnection connection) {
		_connection = connection;
	}
	
	private MOMerConnection _connection;
	private List _queryHistoryList = new LinkedList();
	/**
	 * Serializes submit and test calls on this manager; history uses a separate monitor, so
	 * reading it does not wait for a running query.
	 */
	private Object _queryLock = new Object();
	private int _rememberCount = 0;
}
