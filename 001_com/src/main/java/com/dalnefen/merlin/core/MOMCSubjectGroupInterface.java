package com.dalnefen.merlin.core;

/**
 * A MOMCSubjectGroupInterface object represents a node in a hierarchical
 * collections browser that can have any number of children; it can return
 * information about itself and it can have any number of subjects as its
 * "records".
 */

public interface	MOMCSubjectGroupInterface
  extends MOMCCollectionsGroupInterface, MOMCSubjectNodeInterface {

}
