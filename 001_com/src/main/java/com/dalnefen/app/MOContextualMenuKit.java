/*
 * Builds a popup menu for a target component by copying enabled, contextual items from that
 * component's root-pane menu bar, and optionally adds extra components from an augmentation source
 * at the start or the end. A mouse listener on the component waits for a popup trigger and then
 * shows the menu after a short one-shot timer. A release that did not follow a trigger hides the
 * last menu. While the menu is being built, the responder context's first responder is switched to
 * the component and the shared menu bar is revalidated, so enabled states match that component.
 * Both are restored afterwards, and the last menu built is held only weakly.
 */
package com.dalnefen.app;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.Timer;

public class MOContextualMenuKit extends MOUIRealmOwner
{
  /**
   * Option bit: when set, an item without a "context" property is left out, so only items whose
   * context list contains this kit's ID are copied.
   */
  public static final long OPTION_REQUIRE_CONTEXT_MATCH = 1;

  /**
   * Empty array used when no custom components are supplied, so the insertion loops never see
   * null.
   */
  private final Component[] _ZERO_COMPS = new Component[0];

  private ContextualMenuAugmentation _augmentObj;
  private MouseListener _compMouseListener;
  private String _contextID;
  /**
   * Weak, so a popup held nowhere else can be reclaimed; getCachedContextualMenu then returns
   * null.
   */
  private WeakReference _contextMenuRef;
  private long _optionFlags;
  private Component _targetComponent;

  /**
   * True for the platform's popup trigger, or for a click whose modifiers carry Meta when the menu
   * shortcut mask does not include Meta.
   */
  public static boolean isContextualMenuTrigger(MouseEvent me)
  {
    int menuShortcut = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    boolean isMenuShortcutMeta = ((menuShortcut & InputEvent.META_MASK) != 0);
    // When the menu shortcut is not Meta, a Meta-flagged click also opens the menu
    int mask = InputEvent.META_MASK;
    int mods = me.getModifiers();
    return me.isPopupTrigger() || (!isMenuShortcutMeta && ((mods & mask) == mask));
  }

  /**
   * Each constructor goes through _init, which creates the mouse listener before setComponent
   * attaches it to the component.
   */
  public MOContextualMenuKit(MOUIRealm uiRealm, Component targetComponent, String contextID)
  {
    super(uiRealm);
    _init(targetComponent, contextID, 0);
  }

  public MOContextualMenuKit(MOUIRealm uiRealm, Component targetComponent, String contextID, ContextualMenuAugmentation augmentSource)
  {
    super(uiRealm);
    _init(targetComponent, contextID, 0);
    // A null source is allowed; getMenuAugmentationSource then falls back to the component itself.
    setMenuAugmentationSource(augmentSource);
  }

  public MOContextualMenuKit(MOUIRealm uiRealm, Component targetComponent, String contextID, ContextualMenuAugmentation augmentSource, long optionFlags)
  {
    super(uiRealm);
    _init(targetComponent, contextID, optionFlags);
    setMenuAugmentationSource(augmentSource);
  }

  /**
   * Detaches the mouse listener from the component and drops the augmentation source.
   */
  public void dispose()
  {
    setComponent(null);
    setMenuAugmentationSource(null);
  }

  public String getContextID()
  {
    return _contextID;
  }

  public long getOptionFlags()
  {
    return _optionFlags;
  }

  public Component getComponent()
  {
    return _targetComponent;
  }

  /**
   * An explicitly set source comes first; otherwise the target component is used if it implements
   * the interface; otherwise null.
   */
  public ContextualMenuAugmentation getMenuAugmentationSource()
  {
    ContextualMenuAugmentation retVal = _augmentObj;

    if (retVal == null) {
      Component comp = getComponent();

      if (ContextualMenuAugmentation.class.isInstance(comp)) {
        retVal = (ContextualMenuAugmentation)comp;
      }
    }

    return retVal;
  }

  public void setMenuAugmentationSource(ContextualMenuAugmentation source)
  {
    _augmentObj = source;
  }

  /**
   * Builds a new menu each time instead of reusing the cached one, and hides any visible earlier
   * popup first. The new menu replaces the weak cache, or the cache is cleared when construction
   * gives null.
   */
  public JPopupMenu getContextualMenu()
  {
    JPopupMenu retVal = null;
    
    hidePopup();

    if (retVal == null) {
      retVal = createContextualMenuForComponent(getComponent());  

      if (retVal != null) {
        _contextMenuRef = new WeakReference(retVal);
      } else {
        _contextMenuRef = null;
      }
    }

    return retVal;
  }

  /**
   * The point is in the target component's coordinates, as JPopupMenu.show expects.
   */
  public void showPopupAtPoint(Point p)
  {
    JPopupMenu menu = getContextualMenu();

    if ((menu != null) && !menu.isVisible()) {
      menu.show(getComponent(), p.x, p.y);
    }
  }

  /**
   * Acts only on the cached menu; if it was never built or has been reclaimed, nothing happens.
   */
  public void hidePopup()
  {
    JPopupMenu menu = getCachedContextualMenu();

    if ((menu != null) && menu.isVisible()) {
      menu.setVisible(false);
    }
  }

  protected JPopupMenu createContextualMenuForComponent(Component comp)
  {
    JPopupMenu retVal = null;
    MOResponderContext rContext = uiRealm().responderContext();
    MOSharedJMenuBar mBar = uiRealm().menuManager().sharedMenuBar();
    Object orgFirstResponder = rContext.getFirstResponder();

    // Making comp the first responder and revalidating lets the shared menu bar enable or disable
    // actions for comp, so the isEnabled checks below reflect it. The finally block restores the
    // original responder even if building throws.
    if (orgFirstResponder != comp) {
      rContext.setFirstResponder(comp);
      mBar.validateMenuItems();
    }

    try {
    Component[] customComps = _ZERO_COMPS;
    int insertLoc = CustomContextualMenuInfo.BEGINNING;
    ContextualMenuAugmentation augmentObj = getMenuAugmentationSource();

    if (augmentObj != null) {
      CustomContextualMenuInfo info = augmentObj.getCustomContextualMenuInfo();

      if (info != null) {
        customComps = info.getCustomMenuComponents();
        insertLoc = info.getInsertionLocation();
      }

      // The info object may return a null array, so it is replaced by the empty array.
      if (customComps == null) {
        customComps = _ZERO_COMPS;
      }
    }

    retVal = new JPopupMenu();

    // Records whether earlier content exists, so the next group opens with a separator. Example:
    // custom items added at BEGINNING return true, so the first menu with contextual items starts
    // with a separator.
    boolean addSeparator = false;

    // An insertion location of BEGINNING puts custom components first, and END puts them last. Any
    // other value leaves them out entirely.
    if (insertLoc == CustomContextualMenuInfo.BEGINNING) {
      addSeparator = _addCustomMenuComponents(customComps, retVal, addSeparator);
    }

    // Items come from the component's own root pane menu bar, not from the shared one.
    JMenuBar compMbar = getRootPaneForComponent(comp).getJMenuBar();
    int menuCount = compMbar.getMenuCount();
    String contextID = getContextID();

    // Lowercased because each item's context list is lowercased before the comparison.
    if (contextID != null) {
      contextID = contextID.toLowerCase();
    }

    for (int i = 0; i < menuCount; i++) {
      JMenu menu = compMbar.getMenu(i);
      // Top-level menus default to non-contextual, so only items whose "contextual" property is
      // true are taken; submenus pass their own flag down.
      boolean didAddItems = _populateContextualMenusFromMenu(menu, contextID, false, addSeparator, retVal, getOptionFlags());

      if (didAddItems) {
        addSeparator = true;
      }
    }

    if (insertLoc == CustomContextualMenuInfo.END) {
      addSeparator = _addCustomMenuComponents(customComps, retVal, addSeparator);
    }

    } finally {
    if (orgFirstResponder != comp) {
      rContext.setFirstResponder(orgFirstResponder);
      mBar.validateMenuItems();
    }
    }

    return retVal;
  }

  /**
   * Null if no menu has been built or the popup has been reclaimed.
   */
  protected JPopupMenu getCachedContextualMenu()
  {
    JPopupMenu retVal = null;

    if (_contextMenuRef != null) {
      retVal = (JPopupMenu)_contextMenuRef.get();
    }

    return retVal;
  }

  /**
   * Returns null for a component that is not a JComponent.
   */
  protected JRootPane getRootPaneForComponent(Component comp)
  {
    JRootPane retVal = null;

    if (comp instanceof JComponent) {
      retVal = ((JComponent)comp).getRootPane();
    }

    return retVal;
  }

  /**
   * Moves the mouse listener from the old component to the new one; passing the same component
   * does nothing, so the listener is never added twice.
   */
  protected void setComponent(Component comp)
  {
    if (comp != _targetComponent) {
      if (_targetComponent != null) {
        _targetComponent.removeMouseListener(_compMouseListener);
      }

      _targetComponent = comp;

      if (comp != null) {
        comp.addMouseListener(_compMouseListener);
      }
    }
  }

  private void _init(Component comp, String contextID, long optionFlags)
  {
    _compMouseListener = new _ComponentMouseListener();
    _contextID = contextID;
    _optionFlags = optionFlags;
    setComponent(comp);
  }

  /**
   * A plain JMenuItem, meaning not a JMenu, is added only if its action exists and is enabled;
   * JMenus and other components are always added. Only the first added item gets the pending
   * separator. Example: {enabled item, disabled item, JSeparator} adds two and returns true.
   */
  private boolean _addCustomMenuComponents(Component[] customComps, Object targetMenu, boolean addSeparatorBeforeNext)
  { 
    int numAdded = 0;

    for (int i = 0; i < customComps.length; i++) {
      Component comp = customComps[i];
      boolean shouldAdd = true;

      if (!(comp instanceof JMenu) && (comp instanceof JMenuItem)) {
        Action a = ((JMenuItem)comp).getAction();

        if ((a != null) && a.isEnabled()) {
          shouldAdd = true;
        } else {
          shouldAdd = false;
        }
      }

      if (shouldAdd) {
        _addMenuComponentToMenu(comp, targetMenu, addSeparatorBeforeNext);
        addSeparatorBeforeNext = false;
        numAdded++;
      }
    }

    return (numAdded > 0);
  }

  /**
   * Any target that is not a JMenu is treated as a JPopupMenu. JMenu is tested before JMenuItem
   * because a JMenu is also a JMenuItem. The separator is added even when the item matches none of
   * the kinds.
   */
  private void _addMenuComponentToMenu(Object menuItem, Object target, boolean addSeparatorBeforeNext)
  {
    JMenuItem newItem = null;

    if (target instanceof JMenu) {
      if (addSeparatorBeforeNext) {
        ((JMenu)target).addSeparator();
      }

      if (menuItem instanceof JMenu) {
        ((JMenu)target).add((JMenu)menuItem); //add as menu
      } else if (menuItem instanceof JMenuItem) {
        ((JMenu)target).add((JMenuItem)menuItem);
      } else if (menuItem instanceof Component) {
        ((JMenu)target).add((Component)menuItem);
      } else if (menuItem instanceof Action) {
        newItem = ((JMenu)target).add((Action)menuItem);
      }
    } else {
      if (addSeparatorBeforeNext) {
        ((JPopupMenu)target).addSeparator();
      }

      if (menuItem instanceof JMenu) {
        ((JPopupMenu)target).add((JMenu)menuItem); //add as menu
      } else if (menuItem instanceof JMenuItem) {
        ((JPopupMenu)target).add((JMenuItem)menuItem);
      } else if (menuItem instanceof Component) {
        ((JPopupMenu)target).add((Component)menuItem);
      } else if (menuItem instanceof Action) {
        newItem = ((JPopupMenu)target).add((Action)menuItem);
      }
    }
  }

  /**
   * The copy shares the original Action, so choosing it runs the same action. The checkbox state
   * is copied after validateMenuItem has refreshed the original.
   */
  private JMenuItem _createMenuItem(JMenuItem originalItem, Action a)
  {
    if (originalItem instanceof JCheckBoxMenuItem) {
      if (originalItem instanceof MOJCheckBoxMenuItem) {
        ((MOJCheckBoxMenuItem)originalItem).validateMenuItem();
      }

      JCheckBoxMenuItem retVal = new JCheckBoxMenuItem(a);

      retVal.setSelected(originalItem.isSelected());
      return retVal;
    } else {
      return new JMenuItem(a);
    }
  }

  /**
   * Recursive. An item is contextual when its Boolean "contextual" property says so, or, without
   * that property, when the parent's flag is set. Returns true if any leaf item was copied at any
   * depth.
   */
  private boolean _populateContextualMenusFromMenu(JMenu sourceMenu, String contextID, boolean defaultContextualFlag, boolean addSeparatorBeforeNext, Object targetMenu, long optionFlags)
  {
    boolean retVal = false;
    Component[] menuComps = sourceMenu.getMenuComponents();

    for (int i = 0; i < menuComps.length; i++) {
      Component c = menuComps[i];

      if (c instanceof JMenuItem) {
        JMenuItem mItem = (JMenuItem)c;
        boolean isContextual = defaultContextualFlag;
        Boolean flag = (Boolean)mItem.getClientProperty("contextual");

        if (flag != null) {
          isContextual = flag.booleanValue();
        }

        if (isContextual) {
          String mItemContextID = (String)mItem.getClientProperty("context");
          Collection mItemContextIDs = null;
          boolean hasMatchingContextID = false;

          if (mItemContextID != null) {
            // The "context" property is a comma-separated list; for example "Edit,View" becomes
            // ["edit","view"], which matches the ID "view".
            mItemContextIDs = Arrays.asList(mItemContextID.toLowerCase().split(","));
            hasMatchingContextID = mItemContextIDs.contains(contextID);
          }

          // An item is included when its list contains the ID, or when it has no list and the
          // require-match bit is clear. With flags 0 an item without a context is kept; with flags
          // 1 it is dropped.
          if ((((optionFlags & OPTION_REQUIRE_CONTEXT_MATCH) == 0) && (mItemContextIDs == null)) || hasMatchingContextID) {
            // A submenu is rebuilt with its own contextual flag as the default for its children,
            // and it is added only if the rebuilt copy is not empty.
            if (mItem instanceof JMenu) {
              JMenu newMenu = new JMenu(mItem.getText());
              retVal = (_populateContextualMenusFromMenu((JMenu)mItem, contextID, isContextual, false, newMenu, optionFlags) || retVal);

              if (newMenu.getMenuComponentCount() > 0) {
                _addMenuComponentToMenu(newMenu, targetMenu, addSeparatorBeforeNext);
                addSeparatorBeforeNext = false;
              }
            } else {
              Action a = mItem.getAction();

              if ((a != null) && a.isEnabled()) {
                JMenuItem newItem = _createMenuItem(mItem, a);

                // Name and text are copied explicitly, so the copy shows the original's label even
                // where it differs from the action's.
                newItem.setName(mItem.getName());
                newItem.setText(mItem.getText());
                _addMenuComponentToMenu(newItem, targetMenu, addSeparatorBeforeNext);
                addSeparatorBeforeNext = false;
                retVal = true;
              }
            }
          }
        }
      } else if (targetMenu instanceof JMenu) {
        int compCount = ((JMenu)targetMenu).getMenuComponentCount();
        Component lastComp = null;

        if (compCount > 0) {
          lastComp = ((JMenu)targetMenu).getMenuComponent(compCount - 1);
        }

        if ((lastComp != null) && !(JSeparator.class.isInstance(lastComp))) {
          ((JMenu)targetMenu).add(new JSeparator());
        }
      }
    }

    return retVal;
  }
  /**
   * A trigger press schedules the popup 100 ms later on the Swing event thread and marks the next
   * release to be ignored, so that release does not hide the menu just shown. Any other release
   * hides the cached popup.
   */
  private class _ComponentMouseListener extends MouseAdapter
  {
    private boolean _ignoreRelease;

    public void mousePressed(MouseEvent me)
    {
      if (isContextualMenuTrigger(me)) {
        final Point p = me.getPoint();
        Timer timer = new Timer(100, new ActionListener() {
                                       public void actionPerformed(ActionEvent ae)
                                       {
                                         showPopupAtPoint(p);
                                       }
                                     });

        timer.setRepeats(false);
        timer.start();
        _ignoreRelease = true;
      }
    }

    public void mouseReleased(MouseEvent me)
    {
      if (!_ignoreRelease) {
        hidePopup();
      }

      _ignoreRelease = false;
    }
  }

  /**
   * Records the permanent focus owner and the active window when created and listens to the focus
   * manager. A change of either closes the menu and unregisters the monitor.
   */
  private static class _CloseOnFocusChangeMonitor implements PropertyChangeListener
  {
    private JPopupMenu _menu;
    private Object _orgFocusOwner;
    private Object _orgWindow;

    public _CloseOnFocusChangeMonitor(JPopupMenu menu)
    {
      KeyboardFocusManager fMgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();

      _orgFocusOwner = fMgr.getPermanentFocusOwner();
      _orgWindow = fMgr.getActiveWindow();
      fMgr.addPropertyChangeListener(this);
      _menu = menu;
    }

    public void closeMenu()
    {
      _menu.setVisible(false);

      KeyboardFocusManager fMgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();

      fMgr.removePropertyChangeListener(this);
    }

    public void propertyChange(PropertyChangeEvent pe)
    {
      String propertyName = pe.getPropertyName();

      if (propertyName.equals("permanentFocusOwner")) {
        if (pe.getNewValue() != _orgFocusOwner) {
          closeMenu();
        }
      } else if (propertyName.equals("activeWindow")) {
        if (pe.getNewValue() != _orgWindow) {
          closeMenu();
        }
      }
    }
  }

  /**
   * Supplies extra components for the menu; the target component may implement this itself.
   */
  public interface ContextualMenuAugmentation
  {
    public CustomContextualMenuInfo getCustomContextualMenuInfo();
  }

  public static class CustomContextualMenuInfo
  {
    /**
     * Only these two values place custom components; any other insertion location leaves them out.
     */
    public static final int BEGINNING = -1;
    public static final int END = -2;

    private Component[] _items;
    private int _location;

    public CustomContextualMenuInfo(Component[] customItems, int insertionLocation)
    {
      _items = customItems;
      _location = insertionLocation;
    }

    public Component[] getCustomMenuComponents()
    {
      return _items;
    }

    public int getInsertionLocation()
    {
      return _location;
    }
  }
}
