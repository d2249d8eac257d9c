package com.dalnefen.merlin.core;

/**
 * A MOMCSubjectNodeInterface object represents a subject node in a
 * hierarchical collections browser.
 */

public interface	MOMCSubjectNodeInterface
  extends MOMCCollectionsNodeInterface {

  /**
   * Returns a query object for the records of this node.  You can use it to
   * run a query in the context of this object.
   *
   * @return the query
   */
  public MOMCQueryInterface getQuery()
    throws MOMCCanceledException, MOMCException;

}
