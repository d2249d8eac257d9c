/*
 * A checkbox menu item that passes each shared-menu call to an MOSharedMenuItemImpl, which is
 * created with this item as its owner when the item is constructed. Mapping between slave items
 * and menu bars, and copying state onto targets, are all handled by that impl.
 */
package com.dalnefen.app;

import java.awt.Container;

import javax.swing.Action;
import javax.swing.JMenuBar;

public class   MOSharedJCheckBoxMenuItem	extends	MOJCheckBoxMenuItem
  implements MOSharedMenuIntegrationInterface
{
  private MOSharedMenuItemImpl		_sharedItemImpl;


  public		MOSharedJCheckBoxMenuItem()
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
   * The item takes the action first, so the impl is told only after this item already holds it.
   */
  public void	setAction(Action action)
  { super.setAction(action);
    sharedItemImpl().setAction(action);
  }

  protected MOSharedMenuItemImpl	sharedItemImpl()
  { return _sharedItemImpl; }

  private void		_init()
  {
    _sharedItemImpl = new MOSharedMenuItemImpl(this);
  }
}
