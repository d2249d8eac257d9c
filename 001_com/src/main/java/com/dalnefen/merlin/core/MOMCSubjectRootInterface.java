package com.dalnefen.merlin.core;

/**
 * A MOMCSubjectRootInterface represents the root node of a hierarchical
 * collections browser that contains subject hierarchies.
 */
public interface	MOMCSubjectRootInterface
  extends MOMCCollectionsNodeInterface {

  /**
   * Returns a MOMCSubjectGroupInterface that represents the top level of the
   * default subjects.
   *
   * @return an object for accessing the default subjects
   */
  public MOMCSubjectGroupInterface getDefaultSubjects();
}
