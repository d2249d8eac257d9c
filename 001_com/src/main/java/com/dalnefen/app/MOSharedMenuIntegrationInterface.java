/*
 * Adds calls that map between slave menu items and menu bars and that copy this object's state
 * onto target containers.
 */
package com.dalnefen.app;

import java.awt.Container;

import javax.swing.JMenuBar;

public interface MOSharedMenuIntegrationInterface extends MOMenuIntegrationInterface
{
  /**
   * Property name "action", used for action changes.
   */
  public static final String	ACTION_CHANGED_PROPERTY = "action";


  public JMenuBar getMenuBarForSlaveMenuItem(Container slave);

  public Container getSlaveMenuItemForMenuBar(JMenuBar mBar);

  public void	synchronizeTo(Container target);

  public void	synchronizeTo(Container[] targets);
}
