/*
 * A menu separator that passes slave lookups and synchronization to an MOSharedMenuItemImpl owning
 * it. It has no action or clone handling.
 */
package com.dalnefen.app;

import java.awt.Container;

import javax.swing.JMenuBar;

public class   MOSharedJSeparator		extends	MOJSeparator
  implements MOSharedMenuIntegrationInterface
{
  private MOSharedMenuItemImpl		_sharedItemImpl;


  public		MOSharedJSeparator()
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

  protected MOSharedMenuItemImpl	sharedItemImpl()
  { return _sharedItemImpl; }

  /**
   * Runs from the constructor, so the impl exists before any shared-menu call on a constructed
   * separator.
   */
  private void		_init()
  {
    _sharedItemImpl = new MOSharedMenuItemImpl(this);
  }
}
