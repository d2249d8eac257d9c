package com.dalnefen.app;

/**
 * An interface that needs to be implemented if anything needs to know about the MOMenuManager.
 */
public interface MOMenuIntegrationInterface {
  // CONSTANTS
  public final int MAX_VALIDATE_MENU_ITEM_DELAY = 25;
  
  // METHODS
  /**
   * Terminate all connections and disconnect from everything.  Useful to do before tossing the 
   * object out.
   */
  public void dispose();
  
  /**
   * Take all the necessary steps to validate all menu items that use this manager.
   */
  public void validateMenuItem();
}
