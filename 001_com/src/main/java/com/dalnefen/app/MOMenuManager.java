package com.dalnefen.app;

import com.dalnefen.util.MODisposer;
import com.dalnefen.util.MOPropertyParseException;
import com.dalnefen.util.MORunnable;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * The class responsible for managing all the menu and menu items relative to a particular
 * application.  This manager acts as a central repository for the menu items so that they can
 * be enabled / disabled in light of various state changes.
 * <br/>
 * MOMenuManager is responsible for maintaining the interconnections between the MOResponderContext,
 * performable actions (for example, via MOActionTracker) and the target source for those performable
 * actions.
 */
public class MOMenuManager {

  // CONSTANTS
  public static final String EDIT_MENU_NODE_NAME      = "edit";
  public static final String WINDOW_MENU_NODE_NAME    = "window";
  
  // FIELDS
  private MOActionTracker _sharedActionTracker;
  private MOSharedJMenuBar _sharedMenuBar;
  private MOHostContextInterface _hostContext;
  private MOResponderContext _responderContext;
  private PropertyChangeListener _focusChangeListener;

  private MOMenuPropertyNode _sharedMenuPropertyRoot;

  private _DeferValidateMenuItemsTask _activeValidateMenuItemsTask;
  private int _nestedCallCount;
  
  // Various exposed menus.
  private MOJMenu _editMenu;
  private MOJMenu _windowMenu;
  
  private Object _loadLock;
  private Object _sharedMenuBarLock;
  private Object _sharedActionTrackerLock;
  private Object _sharedMenuPropertyRootLock;

  // CONSTRUCTION
  /**
   * Constructor
   * @param hostContext The context/host managing this menu manager.
   * @param responderContext The responder context tracking all menu actions.
   */
  public MOMenuManager(MOHostContextInterface hostContext, MOResponderContext responderContext) {
    _loadLock = new Object();
    _sharedMenuBarLock = new Object();
    _sharedActionTrackerLock = new Object();
    _sharedMenuPropertyRootLock = new Object();
    _nestedCallCount = 0;
    _sharedActionTracker = null;
    _sharedMenuBar = null;
    _sharedMenuPropertyRoot = null;
    _init(hostContext, responderContext);
  }
  
  // PUBLIC

  /**
   * @return The associated host context
   */
  public MOHostContextInterface hostContext() { return _hostContext; }
  
  /**
   * @return The associated responder context
   */
  public MOResponderContext responderContext() { return _responderContext; }
  
  /**
   * Creates a shared menu object to be used by the menu manager.
   * @return The shared menu which can be integrated into the shared menu bar
   */
  public JMenu createSharedMenu() {
    return new MOSharedJMenu();
  }
  
  /**
   * Creates a shared check-able menu item object to be used by the menu manager.
   * @return The shared check box which can be integrated into the shared menu
   */
  public JCheckBoxMenuItem createSharedCheckBoxMenuItem() {
    return new MOSharedJCheckBoxMenuItem();
  }
   
  /**
   * Creates a shared menu item to be used by the menu manager.
   * @return The shared sharedMenuItem which can be integrated into the shared menu
   */
  public JMenuItem createSharedMenuItem() {
    return new MOSharedJMenuItem();
  }
  
  /**
   * Creates a shared separator to be used by the menu manager.
   * @return The shared separator which can be integrated into the shared menu
   */
  public JSeparator createSharedSeparator() {
    return new MOSharedJSeparator();
  }

  /**
   * @return the shared menu bar
   */
  public MOSharedJMenuBar sharedMenuBar() {
    MOSharedJMenuBar retVal;
    synchronized(_sharedMenuBarLock) {
      if (_sharedMenuBar == null) {
        _sharedMenuBar = createSharedMenuBar();
      }
      retVal = _sharedMenuBar;
    }
    return retVal;
  }
  
  /**
   * @return the shared action tracker
   */
  public MOActionTracker sharedActionTracker() {
    MOActionTracker retVal;
    synchronized(_sharedActionTrackerLock) {
      if (_sharedActionTracker == null) {
        _sharedActionTracker = createSharedActionTracker();
      }
      retVal = _sharedActionTracker;
    }
    return retVal;
  }

  /**
   * @return the shared menu property list
   */
  public MOMenuPropertyNode sharedMenuProperties() {
    MOMenuPropertyNode retVal;
    synchronized(_sharedMenuPropertyRootLock) {
      if (_sharedMenuPropertyRoot == null) {
        _sharedMenuPropertyRoot = createMenuPropertyNode(null);
      }
      retVal = _sharedMenuPropertyRoot;
    }
    return retVal;
  }

  /**
   * Invoke this method once prior to a call to loadMenuProperties(...)/endLoadMenuProperties().
   */
  public void beginLoadMenuProperties() {
    synchronized(_loadLock) {
      // Begin calls may nest; only the end call that brings the count back to zero builds the
      // menus.
      _nestedCallCount += 1;
    }
  }
  
  /**
   * Invoke this method once after a corresponding call to beginLoadMenuProperties().
   */
  public void endLoadMenuProperties() throws MOMenuManagerException, MOPropertyParseException {
    synchronized(_loadLock) {
      // An unbalanced end is rejected before the count is decremented, so the count never goes
      // below zero.
      if (_nestedCallCount <= 0) {
        throw new MOMenuManagerException(this + ": endLoadMenuProperties() was invoked without a corresponding call to beginLoadMenuProperties().");
      }
      _nestedCallCount -= 1;
      if (_nestedCallCount == 0) {
        MOMenuPropertyNode root = sharedMenuProperties();
        
        // The edit and window menus are only picked up here, once the outermost load has ended, so
        // they stay null until the first balanced begin/end pair completes.
        MOMenuPropertyNode menuNode = (MOMenuPropertyNode)root.childWithName(EDIT_MENU_NODE_NAME); 
        if (menuNode != null) {
          setEditMenu(menuNode.menuItem());
        }
        menuNode = (MOMenuPropertyNode)root.childWithName(WINDOW_MENU_NODE_NAME);
        if (menuNode != null) {
          setWindowMenu(menuNode.menuItem());
        }        
        // The shared menu bar is rebuilt from the whole root on every outermost end, so properties
        // from all loads made within the pair show up together.
        populateMenuBarFromProperties(sharedMenuBar(), root);
      }
      // else nothing to do since not at the top of the stack
    }
  }
  
  /**
   * Load a resource context as the context for the menu properties.
   */
  public MOMenuPropertyNode loadMenuPropertiesForObject(Object sender, String resourceName) throws MOMenuManagerException, IOException {
    InputStream stream = null;
    try {
      // The resource name is resolved relative to the sender's class, so a name without a leading
      // slash is looked up in the sender's package.
      stream = sender.getClass().getResourceAsStream(resourceName);
      if (stream == null) {
        throw new FileNotFoundException("Could not file the menu resource, " + resourceName + ", for the class " + sender.getClass());
      }
      MOMenuPropertyNode retVal = loadMenuPropertiesFromStream(stream);
      stream.close();
      return retVal;
    } finally {
      if (stream != null) {
        stream.close();
      }
    }
  }
  
  /**
   * Load the menu properties from the given input stream.
   */
  public MOMenuPropertyNode loadMenuPropertiesFromStream(InputStream stream) throws MOMenuManagerException, IOException {
    // Holding the load lock here as well keeps the parse and the load in one step against
    // concurrent begin or end calls; the lock is reentrant for loadMenuProperties.
    synchronized(_loadLock) {
      Properties propList = new Properties();
      propList.load(stream);
      return loadMenuProperties(propList);
    }
  }
  
  /**
   * Load the sharedMenuProperties with the given node.  Additional call to endLoadMenuProperties() is required to ensure all menu items
   * have been constructed and populated into the sharedMenuBar.
   * @returns The node produced by loading the properties into the shared root node.
   */
  public MOMenuPropertyNode loadMenuProperties(Properties menuProperties) throws MOMenuManagerException {
    synchronized(_loadLock) {
      // Loading outside a begin/end pair is refused, because only the closing end call turns the
      // loaded nodes into menus on the bar.
      if (!isNestedLoadMenuProperties()) {
        throw new MOMenuManagerException(this + ": loadMenuProperties() must be invoked between calls to beginLoadMenuProperties() and endLoadMenuProperties()");
      }
      MOMenuPropertyNode rootNode = sharedMenuProperties();
      return (MOMenuPropertyNode)rootNode.load(menuProperties);
    }
  }
  
  /**
   * Get the the "Edit" menu for the application.
   * @returns The JMenu of the "Edit" menu or null if not available
   */
  public MOJMenu getEditMenu() {
    return _editMenu;
  }

  /**
   * Get the the "Window" menu for the application.
   * @returns The JMenu of the "Window" menu or null if not available
   */
  public MOJMenu getWindowMenu() { 
    return _windowMenu;
  }
  
  /**
   * Terminate all connections and disconnect from everything.  Useful to do before tossing the 
   * object out.
   */
  public void terminate() { 
    KeyboardFocusManager fMgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    // This must use the same listener instance that was registered in _init, or the focus manager
    // keeps a reference to this manager.
    fMgr.removePropertyChangeListener(_focusChangeListener);
  }
  
  /**
   * Move all the given menus to the menu bar, replacing its current contents.
   * @param menus
   * @param menuBar
   */
  protected void copyMenusToMenuBar(Component menus[], JMenuBar menuBar) {
    // Existing menus are removed first, so the bar holds exactly the given menus in their array
    // order.
    menuBar.removeAll();
    for (int i = 0; i < menus.length; ++i) {
      menuBar.add(menus[i]);
    }
  }
  
  /**
   * Populate the menu bar with the contents of the menu property list.
   * @param menuBar
   * @param rootNode
   */
  protected void populateMenuBarFromProperties(final JMenuBar menuBar, MOMenuPropertyNode rootNode) throws MOPropertyParseException {
    copyMenusToMenuBar(rootNode.menuItemChildren(), menuBar);
  }

  /**
   * @return a new menu property node with the given name
   */
  protected MOMenuPropertyNode createMenuPropertyNode(String name) { return new MOMenuManagerPropertyNode(this, name); }
  
  /**
   * @return a shared action tracker
   */
  protected MOActionTracker createSharedActionTracker() { return new MOActionTracker(); }
  
  /**
   * @return a shared menu bar
   */
  protected MOSharedJMenuBar createSharedMenuBar() { return new MOSharedJMenuBar(); }

  // SUBCLASS ACCESS
  protected boolean isNestedLoadMenuProperties() { return _nestedCallCount > 0; }
    
  protected void permanentFocusOwnerChanged(PropertyChangeEvent pe) {
    Component comp = (Component)pe.getNewValue();
    MOResponderContext context = responderContext();
    // The first responder is updated even when focus is lost, in which case it is set to null.
    context.setFirstResponder(comp);
    // Menu items are revalidated only when a component gains focus, not when focus leaves.
    if (comp != null) {
      _runDeferValidateMenuItemsTask();
    } 
  }
  
  protected void setEditMenu(JMenuItem menu) {
    // An item that is not a JMenu is ignored and leaves any earlier edit menu in place.
    if (JMenu.class.isInstance(menu)) {
      _editMenu = (MOJMenu)menu;
    }
  }
  
  protected void setWindowMenu(JMenuItem windowMenu) {
    // An item that is not a JMenu is ignored and leaves any earlier window menu in place.
    if (JMenu.class.isInstance(windowMenu)) {
      _windowMenu = (MOJMenu)windowMenu;
    }
  }
  
  // PRIVATE
  private static int _validateCount = 0;
  
  private void _init(MOHostContextInterface hostContext, MOResponderContext responderContext) {
    _hostContext = hostContext;
    _responderContext = responderContext;
    KeyboardFocusManager fMgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    // The focus listener is registered on the focus manager current at construction; terminate
    // removes it from whichever manager is current at that time.
    _focusChangeListener = new _MOMMFocusChangeListener();
    fMgr.addPropertyChangeListener(_focusChangeListener);
    // The disposal task holds the menu bar itself rather than this manager, and empties the bar
    // when disposal runs.
    MODisposer.sharedDisposer().registerDisposalTask(this, new _DisposerTask(sharedMenuBar())); 
  }

  private _DeferValidateMenuItemsTask _runDeferValidateMenuItemsTask() {
    // Validation is queued on the shared menu bar instead of being run inside the focus change.
    sharedMenuBar().validateMenuItemsLater();
    return null;
  }
  
  // CLASSES
  private class _MOMMFocusChangeListener implements PropertyChangeListener {
    // CONTRUCTION
    public _MOMMFocusChangeListener() { }
    
    // PUBLIC
    public void propertyChange(PropertyChangeEvent pe) {
      String propName = pe.getPropertyName();
      if (propName.equals("permanentFocusOwner")) {
        permanentFocusOwnerChanged(pe);
      }
    }
  }
  
  private class _MOMMPopulateMenuBar implements Runnable {
    // FIELDS
    private JMenuBar     _mBar;
    private Component[] _menus;
    // CONSTRUCTION
    public _MOMMPopulateMenuBar(JMenuBar menuBar, Component[] menuItemChildren) {
      _mBar = menuBar;
      _menus = menuItemChildren;
    }
    
    // PUBLIC
    public void run() {
      copyMenusToMenuBar(_menus, _mBar);
    }
  }
  
  private static class _DeferValidateMenuItemsTask extends MORunnable {
    // FIELDS
    private MOSharedJMenuBar _menuBar;
    private Object _waitLock = new Object();
    
    // CONSTRUCTION
    public _DeferValidateMenuItemsTask(MOSharedJMenuBar menuBar) {
      _menuBar = menuBar;
    }
    
    // PUBLIC
    public boolean isRunning() {
      // isRunning is checked under the same lock that run waits on, so a check cannot overlap the
      // stop and validate sequence.
      synchronized(_waitLock) {
        return super.isRunning();
      }
    }
    
    public void run() {
      try {
        if (isRunning()) {
          synchronized(_waitLock) { 
            // With a delay of 25 this waits at most 100 ms before the task stops and validates the
            // menu items.
            _waitLock.wait(MOMenuIntegrationInterface.MAX_VALIDATE_MENU_ITEM_DELAY * 4);
            stop(); 
            _menuBar.validateMenuItems();
          }
        }
      } catch (InterruptedException ie) {
        ie.printStackTrace();
      }
    }
  }
  
  private static class _DisposerTask implements Runnable {
    // FIELDS
    private MOSharedJMenuBar _sharedMenuBar;
    
    // CONSTRUCTION
    public _DisposerTask(MOSharedJMenuBar sharedMBar) {
      _sharedMenuBar = sharedMBar;
    }
    
    // PUBLIC
    public void run() {
      _sharedMenuBar.removeAll();
    }
  }
}
