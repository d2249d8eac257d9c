package com.dalnefen.app;

import com.dalnefen.util.MOPropertyNode;

import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Concrete implementation of MOMenuPropertyNode based on MOMenuManager.
 */
public class MOMenuManagerPropertyNode extends MOMenuPropertyNode {
  // FIELDS
  private MOMenuManager _menuManager;

  // CONSTRUCTION
  /**
   * Constructor for a root node.
   * @param menuManager The associated menu manager.
   */
  public MOMenuManagerPropertyNode(MOMenuManager menuManager) {
    // The shared action tracker is created on first use here, so every node of a manager shares a
    // single tracker.
    super(menuManager.hostContext(), menuManager.responderContext(), menuManager.sharedActionTracker());
    _init(menuManager);
  }

  /**
   * General constructor.  Note: does not load any properties
   * @param menuManager
   * @param name
   */
  public MOMenuManagerPropertyNode(MOMenuManager menuManager, String name) {
    super(menuManager.hostContext(), menuManager.responderContext(), menuManager.sharedActionTracker(), name);
    _init(menuManager);
  }
  
  /**
   * General constructor
   * @param menuManager
   */
  public MOMenuManagerPropertyNode(MOMenuManager menuManager, Properties parseProperties) {
    super(menuManager.hostContext(), menuManager.responderContext(), menuManager.sharedActionTracker());
    _init(menuManager);
    // The properties are loaded only after _init, because load may create child nodes through
    // menuManager().
    load(parseProperties);
  }
  
  // PUBLIC
  /**
   * @returns The menu manager associated with this context
   */
  public MOMenuManager menuManager() {
    return _menuManager;
  }
  
  // OVERRIDDEN
  /**
   * @return The associated host context
   */
  public MOHostContextInterface hostContext() { return menuManager().hostContext(); }
  
  /**
   * @return The associated responder context
   */
  public MOResponderContext responderContext() { return menuManager().responderContext(); }

  /**
   * Create a JMenu for the menu property.
   */
  protected JMenu createMenu() {
    JMenu retVal = menuManager().createSharedMenu();
    // The menu takes the node name so it can later be found by name, as is done for the edit and
    // window nodes.
    retVal.setName(name());
    return retVal;
  }
  
  /**
   * Create a JMenuItem for the menu property.
   */
  protected JMenuItem createMenuItem() {
    // Only a type of "toggle", in any letter case, gives a check box item; any other type, or
    // none, gives a plain item.
    String type = get("type");
    JMenuItem retVal;
    if ("toggle".equalsIgnoreCase(type)) {
      retVal = menuManager().createSharedCheckBoxMenuItem();
    } else {
      retVal = menuManager().createSharedMenuItem();
    }
    // The item takes the node name as its component name.
    retVal.setName(name());
    return retVal;
  }
  
  /**
   * Create a JSeparator for the menu property.
   */
  protected JSeparator createSeparator() {
    return menuManager().createSharedSeparator();
  }
 
  /**
   * Create a MOPropertyNode for the menu property.
   */
  protected MOPropertyNode createPropertyNodeWithName(String name) {
    // Child nodes get the same menu manager, so the whole tree builds its menus through one
    // manager.
    return new MOMenuManagerPropertyNode(menuManager(), name);
  }

  // PRIVATE
  private void _init(MOMenuManager menuManager) {
    _menuManager = menuManager;
  }
  
}
