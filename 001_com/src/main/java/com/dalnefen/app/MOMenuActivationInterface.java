package com.dalnefen.app;

/**
 * Any menu item which wants the MOActionTracker to take into account its active state
 * in determining whether an action is valid or not (and thus whether it should be enabled or
 * disabled))
 */
public interface MOMenuActivationInterface {
  // CONSTANTS
  public final String MENU_ITEM_ACTIVATION_PROPERTY = "menuItemActivation";
  
  // METHODS
  /**
   * Returns true if this menu item is active, otherwise false
   */
  public boolean isMenuItemActive();
  
  /**
   * Set the active state of this menu item.
   * @param isActive True if active, false otherwise
   */
  public void setMenuItemActive(boolean isActive);
}
