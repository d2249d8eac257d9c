/*
 * A menu that passes shared-menu calls to an MOSharedMenuItemImpl owning this menu. Cloning asks
 * the impl for a slave menu item instead of copying, and child additions and removals reach the
 * superclass only when the impl returns true for them.
 */
package com.dalnefen.app;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Action;
import javax.swing.JMenuBar;

public class   MOSharedJMenu	extends	MOJMenu
  implements MOSharedMenuIntegrationInterface
{
  private MOSharedMenuItemImpl		_sharedItemImpl;


  public		MOSharedJMenu()
  {
    _init();
  }

  public JMenuBar getMenuBarForSlaveMenuItem(Container slave)
  { return sharedItemImpl().getMenuBarForSlaveMenuItem(slave); }

  public Container getSlaveMenuItemForMenuBar(JMenuBar mBar)
  { return sharedItemImpl().getSlaveMenuItemForMenuBar(mBar); }

  public void	synchronizeTo(Container target)
  { sharedItemImpl().synchronizeTo(target); }

  public void	synchronizeTo(Container[] targets)
  { sharedItemImpl().synchronizeTo(targets); }

  /**
   * Does not call super.clone; the returned object is whatever createSlaveMenuItem gives back.
   */
  public Object	clone()
    throws CloneNotSupportedException
  { return sharedItemImpl().createSlaveMenuItem(); }

  /**
   * The menu takes the action first, so the impl is told only after this menu already holds it.
   */
  public void	setAction(Action action)
  { super.setAction(action);
    sharedItemImpl().setAction(action);
  }

  protected MOSharedMenuItemImpl	sharedItemImpl()
  { return _sharedItemImpl; }

  protected void		menuObjectWasAddedAtIndex(Component menuObj, int index)
  { // The shared impl decides whether the addition is passed on.
    if (sharedItemImpl().menuObjectWasAddedAtIndex(menuObj, index))
      super.menuObjectWasAddedAtIndex(menuObj, index);
  }

  protected void		menuObjectWasRemovedAtIndex(Component menuObj, int index)
  { // The shared impl decides whether the removal is passed on.
    if (sharedItemImpl().menuObjectWasRemovedAtIndex(menuObj, index))
      super.menuObjectWasRemovedAtIndex(menuObj, index);
  }

  /**
   * Runs from the constructor, so the impl exists before any shared-menu call on a constructed
   * menu.
   */
  private void		_init()
  {
    _sharedItemImpl = new MOSharedMenuItemImpl(this);
  }
}
