package com.dalnefen.merlin.core;

/**
 Represents all of the queries owned by a particular group.
 An example of a group might be "all queries owned by a particular user", etc.
 */

public interface MOMCQueryGroupInterface extends MOMCCollectionsGroupInterface {
  /**
   Creates a collections node with the given name, holding the given query.
   */
  public MOMCQueryNodeInterface createChild(String childName, MOMCQueryInterface query) throws MOMCCanceledException, MOMCException; 
}
