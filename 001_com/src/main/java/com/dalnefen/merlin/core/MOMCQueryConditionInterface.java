package com.dalnefen.merlin.core;

/**
 Describes a condition that should be met when executing a query.
 Conditions can be applied to query specifications to describe their relationship to a particular attribute (such as "Date Created is less than a particular date".)
 Objects implementing this interface are immutable.
 */

public interface MOMCQueryConditionInterface {
  /**
   Returns the name of this query condition.
   Names are suitable for presentation to users. Examples include "equals", "less than", etc.
   Using the conditions defined in the MOMCQueryConditionConstants interface is suggested.
   */
  public String getName();
  /**
   Returns the symbol that represents this condition.
   Symbols are typically used in query syntax to indicate a relationship between a query attribute and a value. Examples include "=", ">", etc.
   The MOMCQueryConditionConstants interface provides common symbols that should be used.
   */
  public String getSymbol();
}
