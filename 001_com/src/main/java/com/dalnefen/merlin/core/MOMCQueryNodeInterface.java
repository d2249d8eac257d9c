package com.dalnefen.merlin.core;

/**
 A MOMCQueryNodeInterface represents a query stored in a query group.
 */

public interface MOMCQueryNodeInterface extends MOMCCollectionsNodeInterface {
  /**
   Returns the query stored in this query node.
   */
  public MOMCQueryInterface getQuery()
  throws MOMCCanceledException, MOMCException;
}
