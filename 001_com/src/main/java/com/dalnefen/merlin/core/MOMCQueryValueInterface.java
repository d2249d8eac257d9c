package com.dalnefen.merlin.core;

/**
 Defines the functionality required of an object that represents a value in a query specifier.
 */

public interface MOMCQueryValueInterface {
  /**
   Returns the underlying object that represents the value in a query specifier.
   */
  public Object getValueObject();
  /**
   Returns the underlying object that represents the value in a query specifier as a Number.
   Throws a NumberFormatException if the value cannot be coerced into a number.
   */
  public Number getValueAsNumber()
  throws NumberFormatException;
  /**
   Returns a string value that represents the value in a query specifier (typically, the string form of getValueObject).
   */
  public String toString();
}
