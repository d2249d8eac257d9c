/*
 * A menu item that passes shared-menu calls to an MOSharedMenuItemImpl owning this item, including
 * cloning, which returns the impl's slave menu item instead of a copy.
 */
package com.dalnefen.app;

import java.awt.Container;

import javax.swing.Action;
import javax.swing.JMenuBar;

public class   MOSharedJMenuItem		extends	MOJMenuItem
  implements MOSharedMenuIntegrationInterface
{
  private MOSharedMenuItemImpl		_sharedItemImpl;


  public		MOSharedJMenuItem()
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

  public Object	clone()
    throws CloneNotSupportedException
  { return sharedItemImpl().createSlaveMenuItem(); }

  /**
   * The item takes the action first, so the impl is told only after this item already holds it.
   */
  public void	setAction(Action action)
  { super.setAction(action);
    sharedItemImpl().setAction(action);
  }

  protected MOSharedMenuItemImpl	sharedItemImpl()
  { return _sharedItemImpl; }

  /**
   * Runs from the constructor, binding the impl to this item as its owner.
   */
  private void		_init()
  {
    _sharedItemImpl = new MOSharedMenuItemImpl(this);
  }
}
