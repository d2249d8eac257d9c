package com.dalnefen.app;

/**
 * An interface to be implemented by classes that have a delegate.
 */

public interface MODelegateInterface
{
  /**
   * Method returning the delegate of this object.
   */
   public Object delegate();
}
