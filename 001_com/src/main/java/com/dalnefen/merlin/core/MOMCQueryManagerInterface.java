package com.dalnefen.merlin.core;

import java.util.List;
import java.util.Set;

/**
 Creates and submits queries against an object collection.
 */

public interface MOMCQueryManagerInterface extends MOMCCancelOperationInterface {
  /**
   * The option values are powers of two, so they can be combined as bits. For example, 1 | 2 = 3
   * searches the trash without recording the query.
   */
  public static final int TRASH_SEARCH_OPTION = 1;
  public static final int DO_NOT_REMEMBER_OPTION = 2;
  
  /**
   Creates and returns a new instance of an empty query.
   You may use methods on the created query to ask it to search for attribute values, etc.
   The query may be run by calling submitQuery on the query manager.
   */
  public MOMCQueryInterface createQuery();
  /**
   Creates and returns a new instance of a query with production-only query attribute values set.
   This query may be run by calling either submitQuery or submitQueryWithOptions on the query manager.
   */
  public MOMCQueryInterface createProductionQuery();
  /**
   Creates and returns a new instance of a query that will search for the specified identifiers within a collection.
   This query may be run by calling either submitQuery or submitQueryWithOptions on the query manager.
   */
  public MOMCQueryInterface createSearchIDQuery(Set objectIDs)
  throws MOMCQueryException;
  
  /**
   Returns an array of MOMCQueryValueInterfaces that represent all of the values that are valid for the "object type" attribute.
   Example object types might be "Movie", "Photos", "Other", "Any", etc.
   */
  public MOMCQueryValueInterface[] getValidObjectTypes();
  
  /**
   Submits the given query for execution.
   */
  public MOMCRecordSetInterface submitQuery(MOMCQueryInterface scope)
  throws MOMCQueryException;
  
  /**
   Submits a query for execution, along with particular options.
   Valid options are:
   TRASH_SEARCH_OPTION: searches the trash using this query.
   DO_NOT_REMEMBER_OPTION: do not consider this query when recording recent queries.
   */
  public MOMCRecordSetInterface submitQueryWithOptions(MOMCQueryInterface scope, int options)
  throws MOMCQueryException;
  
  /**
   Tests a query with the given options.
   */
  public int testQuery(MOMCQueryInterface query, int queryOptions)
  throws MOMCQueryException;
  
  /**
   Returns the number of queries to be remembered by the system.
   */
  public int remembersNumberOfQueries();
  /**
   Specifies the number of queries to be remembered by the system.
   */
  public void setRemembersNumberOfQueries(int numberToRemember);
  /**
   Returns a list of the most recent queries.
   */
  public List recentQueries();
}
