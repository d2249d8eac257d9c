package com.dalnefen.merlin.core;

/**
 Describes a query specifier (a combination of a specific attribute, condition and value that is considered by a query).
 Objects implementing this interface are immutable.
 */

public interface MOMCQuerySpecifierInterface {
  /**
   Returns the attribute related to this specifier. This value is always set.
   */
  public MOMCQueryAttributeInterface getAttribute();
  /**
   Returns the condition related to this specifier. This value may be null.
   */
  public MOMCQueryConditionInterface getCondition();
  /**
   Returns the value related to this specifier. This value may be null.
   */
  public MOMCQueryValueInterface getValue();
}
