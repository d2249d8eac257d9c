package com.dalnefen.app;

/**
 * MOMenuManagerException represents the exception thrown for any errors dealings with
 * the menu manager
 */
public class MOMenuManagerException extends Exception {
  // CONSTRUCTION
  /**
   * Default constructor
   */
  public MOMenuManagerException() {
    // Both constructors call _init, so any setup added there applies whichever constructor is
    // used.
    _init();
  }
  
  /**
   * Constructor 
   * @param message
   */
  public MOMenuManagerException(String message) {
    super(message);
    _init();
  }
  
  // PRIVATE
  private void _init() { }
}
