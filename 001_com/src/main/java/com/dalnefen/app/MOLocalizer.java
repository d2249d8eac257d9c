package com.dalnefen.app;

/**
 * MOLocalizer is responsible for the localization of objects which are localizable.
 */
public class MOLocalizer {
  // CONSTRUCTION
  /**
   * Default constructor
   */
  public MOLocalizer() {
    _init();
  }
  
  // METHODS
  
  /**
   * Localize the text string and return the new one.
   */
  public String localize(Object sender, String text) {
    // The text is returned unchanged, so a null text gives null back and the sender is not used.
    return text;
  }
  
  // PRIVATE
  private void _init() { }
}
