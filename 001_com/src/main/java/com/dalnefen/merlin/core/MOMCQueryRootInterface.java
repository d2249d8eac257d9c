package com.dalnefen.merlin.core;

/**
 Represents the root of the query portion of the collections tree.
 The query root provides access to groups (MOMCQueryGroupInterface) of queries: a group that represents the user's personal queries, and a group that represents shared queries.
 */

public interface MOMCQueryRootInterface extends MOMCCollectionsNodeInterface {
  /**
   Returns the user queries group, which stores queries unique to a particular user.
   */
  public MOMCQueryGroupInterface getUserQueries();
  /**
   Returns the shared queries group, which stores queries that have been defined as shared by users.
   */
  public MOMCQueryGroupInterface getSharedQueries();
  
  /**
   Returns an array of MOMCQueryGroupInterfaces, one for each user that has user queries.
   */
  public MOMCQueryGroupInterface[] getQueryRootsForAllUsers()
  throws MOMCException, MOMCCanceledException;
  
  /**
   Finds and returns the collections node (which could be a group or a query) with the identifier provided.
   */
  public MOMCCollectionsNodeInterface findNodeWithIdentifier(long nodeIdentifier)
  throws MOMCException, MOMCCanceledException;
  
  /**
   Returns an array path to the collections node that has an identifier that matches the identifier passed in.
   The specified node is the last element of the array.
   */
  public MOMCCollectionsNodeInterface[] getPathToCollectionsNode(long nodeIdentifier)
  throws MOMCException, MOMCCanceledException;
}
