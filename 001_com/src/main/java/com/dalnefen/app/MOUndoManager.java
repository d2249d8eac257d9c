package com.dalnefen.app;

import com.dalnefen.util.state.MOObjectState;
import com.dalnefen.util.state.MOObjectStateManager;
import com.dalnefen.util.state.MOObjectStateManagerEvent;
import com.dalnefen.util.state.MOObjectStateManagerListenerInterface;

import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 ** A swing-based implementation of an undo manager. Uses an {@link MOObjectStateManager}
 ** as the source of stream-lined undoable edits.
 **/
public class MOUndoManager implements MONotificationConstants
{
  /**
   ** Construct an undo manager that is owned by the <em>owner</em> object.
   ** The owner is passed as the target of undo and redo notifications.
   **
   ** @param owner		Owner
   ** @param notMgr		Notification manager
   ** @param menuMgr		Menu manager
   ** @param localizer		Localizer
   **/
  public MOUndoManager(Object owner,
		       MONotificationManager notMgr,
		       MOMenuManager menuMgr,
		       MOLocalizer localizer)
  {
    _init(owner, notMgr, menuMgr, localizer);
  }

  /**
   ** Retrieves application specific owner
   ** for this manager.
   **/
  public Object owner()
  {
    return _owner;
  }

  /**
   ** Retrieves notification manager.
   **/
  public MONotificationManager notificationManager()
  {
    return _notificationManager;
  }

  /**
   ** Retrieves menu manager.
   **/
  public MOMenuManager menuManager()
  {
    return _menuManager;
  }

  /**
   ** Retrieves localizer.
   **/
  public MOLocalizer localizer()
  {
    return _localizer;
  }

  /**
   ** Returns current undo menu item or <code>null</code>
   **/
  public JMenuItem undoMenuItem()
  {
    return getEditMenuItemWithName("undo");
  }

  /**
   ** Returns current redo menu item or <code>null</code>
   **/
  public JMenuItem redoMenuItem()
  {
    return getEditMenuItemWithName("redo");
  }

  /**
   ** Returns object state manager instance.
   **/
  public MOObjectStateManager objectStateManager()
  {
    return _objectStateManager;
  }

  /**
   ** Returns the number of objects that
   ** undo() can undo - by default this method
   ** returns {@link #DEFAULT_UNDO_STACK_SIZE}.
   **/
  public int undoStackSize()
  {
    synchronized (_undoStack)
    {
      return _undoStackSize;
    }
  }

  /**
   ** Sets the number of objects the undo-manager will track. If you set a
   ** negative number, then no limit will be used.
   **/
  public void setUndoStackSize(int size)
  {
    synchronized (_undoStack)
    {
      _undoStackSize = size;
      limitStackSize(_undoStack, _undoStackSize);
    }

    synchronized (_redoStack)
    {
      _redoStackSize = size;
      limitStackSize(_redoStack, _redoStackSize);
    }
  }

  /**
   ** Clears object state manager and undo-redo stacks. Does
   ** NOT issue any undo-redo notifications
   **/
  public void clear()
  {
    objectStateManager().popAllPreviousStates();
    _undoStack.clear();
    _redoStack.clear();
  }

  /**
   ** Returns <code>true</code> if we can redo
   ** a previously undone action.
   **/
  public boolean canRedo()
  {
    boolean	retVal;

    synchronized (_redoStack)
    {
      retVal = getPendingRedoEdit() != null;
    }

    return retVal;
  }

  /**
   ** <code>redo()</code> if possible. Does nothing if
   ** no more edits. That is, <code>canRedo()</code> returns
   ** <code>false</code>. Sends notifications:
   ** <ul>
   ** <li><code>redoWillBePerformed</code> to manager.</li>
   ** <li> perform redo.<li>
   ** <li><code>redoWasPerformed</code> to manager.</li>
   ** </ul>
   **/
  public void redo()
  {
    UndoableEdit	edit;

    edit = null;

    synchronized (_redoStack)
    {
      if (_redoStack.empty() == false)
      {
	// The redo path checks for an empty stack before popping; the undo path relies on
	// popUndoableEditFromStack to return null.
	edit = popUndoableEditFromStack(_redoStack, true);
      }
    }

    if (edit != null)
    {
      Map			info;
      MOObjectStateManager	manager;
      MONotification		notification;
      boolean			wasSuspended;

      info = new HashMap();
      info.put("target", owner());
      info.put("object", edit);

      manager = objectStateManager();
      // Tracking is restored to its earlier value rather than turned back on, so a redo run while
      // tracking was already suspended leaves it suspended.
      wasSuspended = manager.isTrackingSuspended();
      notification = new MONotification(this, "redoWillBePerformed", info);
      notificationManager().postNotification(notification);
      // While the edit replays, state changes must not be recorded, or the replay would push a new
      // edit and clear the redo stack.
      manager.setTrackingSuspended(true);

      edit.redo();
      // The redone edit goes back on the undo stack; the redo stack is left as is, unlike
      // pushUndoableEdit.
      pushUndo(edit);

      notification = new MONotification(this, "redoWasPerformed", info);
      notificationManager().postNotification(notification);
      manager.setTrackingSuspended(wasSuspended);
      refreshMenus();
    }
  }

  /**
   ** Pushes a client defined object onto the undo-stack and
   ** removes all objects from the redo-stack.
   **/
  public void pushUndoableEdit(UndoableEdit edit)
  {
    if (edit != null)
    {
      pushUndo(edit);

      synchronized (_redoStack)
      {
	// Any new edit ends the redo history, the usual linear undo rule.
	_redoStack.clear();
      }

      refreshMenus();
    }
  }

  /**
   ** Returns <code>true</code> if <code>undo()</code> method can be
   ** called - that is, there is an undoable edit on the undo stack.
   **/
  public boolean canUndo()
  {
    boolean	retVal;

    synchronized (_undoStack)
    {
      retVal = getPendingUndoEdit() != null;
    }

    return retVal;
  }

  /**
   ** This method performs and undoable action.
   ** If <code>canUndo()</code>
   ** returns false then this method does nothing. Sends notifications
   ** <code><b>undoWillBePerformed</b></code> and
   ** <code><b>undoWasPerformed</b></code>.
   **/
  public void undo()
  {
    UndoableEdit	edit;

    edit = null;

    synchronized (_undoStack)
    {
      // As in redo(), the menu bar is revalidated through refreshMenus() once the edit is undone.
      edit = popUndoableEditFromStack(_undoStack, false /* isRedo */);
    }

    if (edit != null)
    {
      Map			info;
      MOObjectStateManager	manager;
      MONotification		notification;
      boolean			wasSuspended;

      info = new HashMap();
      info.put("target", owner());
      info.put("object", edit);
      manager = objectStateManager();
      wasSuspended = manager.isTrackingSuspended();
      notification = new MONotification(this, "undoWillBePerformed", info);
      notificationManager().postNotification(notification);
      manager.setTrackingSuspended(true);
      edit.undo();
      // The undone edit moves to the redo stack, where it is subject to the same size limit.
      pushRedo(edit);

      notification = new MONotification(this, "undoWasPerformed", info);
      notificationManager().postNotification(notification);
      manager.setTrackingSuspended(wasSuspended);
      refreshMenus();
    }
  }

  /**
   ** Returns the data object that is the next redo opertion out of
   ** the stack.
   **/
  public UndoableEdit getPendingRedoEdit()
  {
    synchronized (_redoStack)
    {
      UndoableEdit	retVal;

      // Edits at the top that can no longer be redone are discarded first, so the peeked edit is
      // always one that can run.
      ensureValidUndoableEditAtStackTop(_redoStack, true);

      retVal = _redoStack.empty() == false
	? (UndoableEdit) _redoStack.peek()
	: null;

      return retVal;
    }
  }

  /**
   ** Returns the data object that is the next undo opertion out of
   ** the stack.
   **/
  public UndoableEdit getPendingUndoEdit()
  {
    UndoableEdit	retVal;

    synchronized (_undoStack)
    {
      ensureValidUndoableEditAtStackTop(_undoStack, false);
      retVal = _undoStack.empty() == false
	? (UndoableEdit) _undoStack.peek()
	: null;

      return retVal;
    }
  }

  /**
   ** Updates the undo and redo menu item display names.
   **/
  public void updateMenuItems()
  {
    updateUndoMenuItem(getPendingUndoEdit());
    updateRedoMenuItem(getPendingRedoEdit());
  }

  //
  // INTERNAL METHODS
  //

  /**
   ** Removes edits from the undo and redo stacks that match those found
   ** in the edits array.
   **
   ** @param edits Edits to be removed from the undo/redo stacks.
   **/
  protected void clearItemsFromStacks(UndoableEdit[] edits)
  {
    clearItemsFromStack(edits, _undoStack, false);
    clearItemsFromStack(edits, _redoStack, true);
    updateMenuItems();
  }

  /**
   ** Clears <em>edits</em> from <em>stack</em>
   **/
  protected void clearItemsFromStack(UndoableEdit[] edits,
				     Stack stack,
				     boolean isRedo)
  {
    boolean		didChange;

    didChange = false;

    for (int i = 0; i < edits.length; i++)
    {
      Iterator		iter;
      UndoableEdit	removeEdit;

      removeEdit = edits[i];
      iter = stack.iterator();

      while (iter.hasNext() == true)
      {
	UndoableEdit	stackEdit;

	stackEdit = (UndoableEdit) iter.next();

	// Removes only the first matching entry for each edit; a duplicate further down stays on the
	// stack.
	if (stackEdit.equals(removeEdit) == true)
        {
	  didChange = true;
	  iter.remove();
	  break;
        }
      }
    }

    // didChange makes the menus refresh even when no invalid top entries are found.
    ensureValidUndoableEditAtStackTop(stack, isRedo, didChange);
  }

  /**
   ** Combines all previous states of <em>manager</em> into one
   ** compound edit, or returns <code>null</code> if there are none.
   **/
  protected UndoableEdit
  createUndoableEditWithObjectStateManager(MOObjectStateManager manager)
  {
    CompoundEdit	retVal;
    MOObjectState[]	states;
    boolean		wasSuspended;

    retVal = null;
    wasSuspended = manager.isTrackingSuspended();

    // Suspended so that popping the states does not trigger another tracked push while they are
    // collected.
    manager.setTrackingSuspended(true);
    states = manager.popAllPreviousStates();

    if (states.length > 0)
    {
      retVal = new CompoundEdit();

      for (int i = 0; i < states.length; i++)
      {
	UndoableEdit	edit;

	edit = new MOObjectStateUndoableEdit(states[i]);
	retVal.addEdit(edit);
      }

      // The edit is closed so it can be undone or redone as one unit.
      retVal.end();
    }

    manager.setTrackingSuspended(wasSuspended);
    return retVal;
  }

  /**
   ** Peeks stack ensuring only those objects which can perform
   ** the specified undo operation are on the top of the stack.
   **
   ** @param stack Object stack
   ** @param isRedo <code>true</code> if performing a redo operation
   **/
  protected void ensureValidUndoableEditAtStackTop(Stack stack,
						   boolean isRedo)
  {
    ensureValidUndoableEditAtStackTop(stack, isRedo, false /* didPop */);
  }

  /**
   ** Peeks stack ensuring only those objects which can perform
   ** the specified undo operation are on the top of the stack.
   **
   ** @param stack Object stack
   ** @param isRedo <code>true</code> if performing a redo operation
   ** @param didPop If <code>true</code>, menu items are automatically
   **			updated.
   **/
  protected void
  ensureValidUndoableEditAtStackTop(Stack stack, boolean isRedo, boolean didPop)
  {
    while (stack.isEmpty() == false)
    {
      UndoableEdit	edit;

      edit = (UndoableEdit) stack.peek();

      // An entry is dropped when it cannot do the wanted operation: on the redo stack when
      // canRedo() is false, on the undo stack when canUndo() is false.
      if ((isRedo == false || edit.canRedo() == false)
	  &&
	  (isRedo == true || edit.canUndo() == false))
      {
	stack.pop();
	didPop = true;
      }
      else
      {
	break;
      }
    }

    if (didPop == true)
    {
      updateMenuItems();
    }
  }

  /**
   ** Returns menu item with the given name in the
   ** application's default editing menu.
   **/
  protected JMenuItem getEditMenuItemWithName(String menuName)
  {
    JMenuItem		retVal;
    MOJMenu		editMenu;

    retVal = null;
    editMenu = menuManager().getEditMenu();

    if (editMenu != null)
    {
      retVal = editMenu.getMenuItemWithName(menuName);
    }

    return retVal;
  }

  /**
   ** Returns display name of <em>edit</em> or default
   ** redo menu item's displayable name.
   **/
  protected String
  getRedoDisplayNameForEdit(UndoableEdit edit, JMenuItem redoMenuItem)
  {
    return _getDisplayableMenuItemName(redoMenuItem, _redoRootText(), edit);
  }

  /**
   ** Returns display name of <em>edit</em> or default
   ** undo menu item's displayable name.
   **/
  protected String
  getUndoDisplayNameForEdit(UndoableEdit edit, JMenuItem undoMenuItem)
  {
    return _getDisplayableMenuItemName(undoMenuItem, _undoRootText(), edit);
  }

  /**
   ** Limits stack to <em>size</em> entries by removing the oldest
   ** entries and calling <code>die()</code> on them. A negative
   ** <em>size</em> means no limit.
   **/
  protected void limitStackSize(Stack stack, int size)
  {
    // Maximum size limited:

    if (size >= 0)
    {
      // Oldest edits sit at index 0; with size 10 and 12 entries, the two bottom edits are removed
      // and die() is called on them. Size 0 empties the stack.
      while (stack.size() > size)
      {
	UndoableEdit	edit;

	edit = (UndoableEdit) stack.get(0);
	stack.remove(0);
	edit.die();
      }
    }
  }

  /**
   ** Pops top-most object off of given <em>stack</em> making sure the top-most
   ** object can perform the specified operation - if an undo is requested, the
   ** top-most object's <code>canUndo()</code> method returns <code>true</code>
   ** and if any objects pop off as a result of this requirement, update the
   ** edit menu items accordingly.
   **/
  protected UndoableEdit
  popUndoableEditFromStack(Stack stack, boolean isRedo)
  {
    UndoableEdit	retVal;

    retVal = null;
    ensureValidUndoableEditAtStackTop(stack, isRedo);

    if (stack.empty() == false)
    {
      retVal = (UndoableEdit) stack.pop();
      // Checked again after popping so the next pending edit at the top is valid and the menus can
      // show its name.
      ensureValidUndoableEditAtStackTop(stack, isRedo);
    }

    return retVal;
  }

  /**
   ** Pushes <em>edit</em> onto the <em>redo</em> stack. Updates edit menu.
   **/
  protected void pushRedo(UndoableEdit edit)
  {
    synchronized (_redoStack)
    {
      _redoStack.push(edit);
      limitStackSize(_redoStack, _redoStackSize);
    }

    updateMenuItems();
  }

  /**
   ** Pushes <em>edit</em> onto the <em>undo</em> stack. Updates edit menu.
   **/
  protected void pushUndo(UndoableEdit edit)
  {
    synchronized (_undoStack)
    {
      _undoStack.push(edit);
      limitStackSize(_undoStack, _undoStackSize);
    }

    updateMenuItems();
  }

  /**
   ** Asks the shared menu bar to validate its menu items
   ** on the event dispatch thread.
   **/
  protected void refreshMenus()
  {
    javax.swing.SwingUtilities.invokeLater(
      new Runnable()
      {
	public void run()
	{
	  menuManager().sharedMenuBar().validateMenuItemsLater();
	}
      });
  }

  protected void updateRedoMenuItem(UndoableEdit edit)
  {
    JMenuItem		menuItem;

    menuItem = redoMenuItem();

    if (menuItem != null)
    {
      _UpdateMenuItemTextRunner.updateLater(menuManager().getEditMenu(),
					menuItem,
					getRedoDisplayNameForEdit(edit,
								  menuItem));
    }
  }

  protected void updateUndoMenuItem(UndoableEdit edit)
  {
    JMenuItem		menuItem;

    menuItem = undoMenuItem();

    if (menuItem != null)
    {
      _UpdateMenuItemTextRunner.updateLater(menuManager().getEditMenu(),
					menuItem,
					getUndoDisplayNameForEdit(edit,
								   menuItem));
    }
  }

  //
  // INTERNAL CLASSES
  //

  private class _MOUMObjectStateManagerListener implements MOObjectStateManagerListenerInterface
  {
    public void objectStateWasPushed(MOObjectStateManagerEvent event)
    {
      boolean		isWaiting;

      synchronized (_isWaitingLock)
      {
	// The flag is tested and set under one lock, so only one thread at a time builds and pushes an
	// edit; pushes arriving meanwhile are ignored, and their states are gathered by the pop in the
	// running build.
	isWaiting = _isWaitingFlag;

	if (isWaiting == false)
	{
	  _isWaitingFlag = true;
	}
      }

      // If previous push, then prevent another from happening.
      // This makes sure only one pending push may happen.

      if (isWaiting == false)
      {
	// createUndoableEditWithObjectStateManager returns null when no states are pending, and
	// pushUndoableEdit ignores null.
	pushUndoableEdit(
	  createUndoableEditWithObjectStateManager(objectStateManager()));

	synchronized (_isWaitingLock)
	{
	  _isWaitingFlag = false;
	}
      }
    }

    public void objectStateWasPopped(MOObjectStateManagerEvent event)
    {
      // Do nothing.
    }

    private boolean	_isWaitingFlag;
    private Object	_isWaitingLock = new Object();
  }

  /**
   ** Updates menu item text and re-inserts the item at its
   ** previous position in the menu.
   **/
  private static class _UpdateMenuItemTextRunner implements Runnable
  {
    public static void
    updateLater(JMenu parentMenu, JMenuItem menuItem, String text)
    {
      String		oldText;

      oldText = menuItem.getText();

      // The task is queued only when the text really changes, which avoids needless menu rebuilds.
      if (text.equals(oldText) == false)
      {
	javax.swing.SwingUtilities.invokeLater(new
          _UpdateMenuItemTextRunner(parentMenu, menuItem, text));
      }
    }

    public _UpdateMenuItemTextRunner(JMenu parentMenu,
				     JMenuItem menuItem,
				     String text)
    {
      _parentMenu = parentMenu;
      _menuItem = menuItem;
      _text = text;
    }

    public void run()
    {
      int		menuItemIndex;

      _menuItem.setText(_text);
      // The item is removed and re-added at the same index so the menu lays out again with the new
      // text; a result of -1 would go to add() unchanged.
      menuItemIndex = _getMenuItemIndex(_parentMenu, _menuItem);

      _parentMenu.remove(_menuItem);
      _parentMenu.add(_menuItem, menuItemIndex);
    }

    private int _getMenuItemIndex(JMenu parentMenu, JMenuItem menuItem)
    {
      int		retVal;
      Component[]	comps;

      retVal = -1;
      comps = parentMenu.getMenuComponents();

      // Matches by identity and stops at the first hit; -1 means the item is not in the menu.
      for (int i = 0; retVal < 0 && i < comps.length; i++)
      {
	if (menuItem == comps[i])
	{
	  retVal = i;
	}
      }

      return retVal;
    }

    private JMenu	_parentMenu;
    private JMenuItem	_menuItem;
    private String	_text;
  }

  //
  // INTERNAL METHODS
  //

  /**
   ** Called by constructor.
   **/
  private void _init(Object owner,
		     MONotificationManager notMgr,
		     MOMenuManager menuMgr,
		     MOLocalizer localizer)
  {
    _localizer = localizer;
    _menuManager = menuMgr;
    _owner = owner;
    _notificationManager = notMgr;
    _objectStateManager = new MOObjectStateManager();
    _objectStateManager.addObjectStateManagerListener(new _MOUMObjectStateManagerListener());
  }

  private String _getDisplayableMenuItemName(JMenuItem menuItem,
                                             String rootText,
                                             UndoableEdit edit)
  {
    String retVal;
    String defaultText;

    // The first text seen for an item is kept as its default, so later names with an edit prefix
    // never replace it. Weak keys let removed items be collected.
    defaultText = (String)_defaultMenuNames.get(menuItem);

    if (defaultText == null)
    {
      defaultText = menuItem.getText();
      _defaultMenuNames.put(menuItem, defaultText);
    }

    retVal = null;

    if (edit != null)
    {
      retVal = edit.getPresentationName();
    }

    // An edit with no name, or no edit at all, falls back to the plain default text.
    if (retVal == null || retVal.length() == 0)
    {
      retVal = defaultText;
    }
    else
    {
      // With root text "Undo " and the name "Typing", the label is "Undo Typing".
      retVal = new StringBuffer()
        .append(rootText)
	.append(retVal)
	.toString();
    }

    return retVal;
  }

  private String _redoRootText()
  {
    if (_redoRootText == null)
    {
      // Localized once and cached; keyed by REDO_ROOT_TEXT, which carries its trailing space.
      _redoRootText = localizer().localize(this, REDO_ROOT_TEXT);
    }

    return _redoRootText;
  }

  private String _undoRootText()
  {
    if (_undoRootText == null)
    {
      _undoRootText = localizer().localize(this, UNDO_ROOT_TEXT);
    }

    return _undoRootText;
  }

  private Object		_owner;
  private Stack			_redoStack;
  private int			_redoStackSize;
  private Stack			_undoStack;
  private int			_undoStackSize;
  private MOLocalizer		_localizer;
  private MOMenuManager		_menuManager;
  private MONotificationManager	_notificationManager;
  private MOObjectStateManager	_objectStateManager;
  private WeakHashMap		_defaultMenuNames;
  private String		_redoRootText;
  private String		_undoRootText;

  public static final int	DEFAULT_UNDO_STACK_SIZE = 10;
  public static final String	REDO_ROOT_TEXT = "Redo ";
  public static final String	UNDO_DESCRIPTION = "undoDescription";
  public static final String	UNDO_ROOT_TEXT = "Undo ";

  {
    // Both stacks start limited to DEFAULT_UNDO_STACK_SIZE (10) edits.
    _defaultMenuNames = new WeakHashMap(2);
    _redoStack = new Stack();
    _redoStackSize = DEFAULT_UNDO_STACK_SIZE;
    _undoStack = new Stack();
    _undoStackSize = DEFAULT_UNDO_STACK_SIZE;
  }
}
