/*
 * Checked exception holding only an optional message; its _init hook does nothing, so both
 * constructors simply pass through to Exception.
 */
package com.dalnefen.merlin.client.queryui;

public class MOMCNotUniqueException extends Exception {

  //......................................................................
  // Life cycle
  
  public MOMCNotUniqueException() {
    _init();
  }
  
  public MOMCNotUniqueException(String message) {
    super(message);
    _init();
  }
  
  //......................................................................
  // Private methods
  
  private void _init() {
    
  }
  
} // end class MOMCNotUniqueException
