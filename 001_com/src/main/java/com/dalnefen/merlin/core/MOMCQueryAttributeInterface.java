package com.dalnefen.merlin.core;

/**
 Describes an attribute of a query.
 Objects implementing this interface are immutable.
 */

public interface MOMCQueryAttributeInterface {
  /**
   Returns the name of this attribute, which is suitable for presentation to users.
   Examples include "Title", "Object Type", etc.
   */
  public String getName();
}
