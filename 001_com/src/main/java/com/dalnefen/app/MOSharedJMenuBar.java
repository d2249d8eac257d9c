package com.dalnefen.app;

import java.awt.Component;
import java.awt.Container;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JMenuBar;

/**
 * Master menu bar; each window gets its own managed copy, and disposed copies are pooled for
 * reuse.
 */
public class   MOSharedJMenuBar	extends	MOJMenuBar
  implements MOSharedMenuIntegrationInterface
{
  private List		_menuBarPool = new LinkedList();
  private MOSharedMenuItemImpl		_sharedItemImpl;


  public		MOSharedJMenuBar()
  {
    _init();
  }

  public JMenuBar[]	managedMenuBars()
  { return sharedItemImpl().getSlaveMenuBars(); }

  /**
   * Creates a managed copy, reusing a pooled bar before asking the shared impl for a new one.
   */
  public JMenuBar	newManagedMenuBar()
  { // If there is a menuBar sitting in the pool, use it.
    JMenuBar mBar = getMenuBarFromPool();

    // Otherwise, lets ask the impl to create a menuBar for us.
    if (mBar == null)
      mBar = (JMenuBar) sharedItemImpl().getSlaveMenuItemForMenuBar(null);

    // Synchronize the menuBar with the current state of this object.
    synchronizeTo(mBar);
    return mBar;
  }

  /**
   * Bars that do not implement MOMenuIntegrationInterface are neither disposed nor pooled.
   */
  public void		deleteManagedMenuBar(JMenuBar mBar)
  { // Dispose integrated menu bars and keep them in the pool for reuse.
    Class menuIntegrationInterface =
      menuIntegrationInterfaceClass != null
      ? menuIntegrationInterfaceClass
      : (menuIntegrationInterfaceClass =
	 classForName("com.dalnefen.app.MOMenuIntegrationInterface"))
      ;

    if (menuIntegrationInterface.isInstance(mBar))
      {
	MOMenuIntegrationInterface menuIntegration =
	  (MOMenuIntegrationInterface) mBar;

	menuIntegration.dispose();
	addMenuBarToPool(mBar);
      }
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
   * Enabling or disabling the master also applies to every managed bar.
   */
  public void		setEnabled(boolean flag)
  { super.setEnabled(flag);

    JMenuBar[] managedMenuBars = managedMenuBars();
    for (int i = 0; i < managedMenuBars.length; i++)
      managedMenuBars[i].setEnabled(flag);
  }

  /**
   * The index check keeps a bar from being pooled twice, so it cannot be handed out to two
   * callers.
   */
  protected void	addMenuBarToPool(JMenuBar mBar)
  { if (_menuBarPool.indexOf(mBar) < 0)
      _menuBarPool.add(mBar);
  }

  /**
   * Returns null on an empty pool; otherwise takes the oldest bar first.
   */
  protected JMenuBar	getMenuBarFromPool()
  { JMenuBar retVal = null;

    if (_menuBarPool.size() > 0)
      {
	retVal = (JMenuBar) _menuBarPool.get(0);
	_menuBarPool.remove(0);
      }
    return retVal;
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

  private void		_init()
  {
    _sharedItemImpl = new MOSharedMenuItemImpl(this);
  }

  static Class	menuIntegrationInterfaceClass;

  static Class classForName(String className)
  {
    try
      {
	return Class.forName(className);
      }
    catch (ClassNotFoundException cnfe)
      {
	Error err = new NoClassDefFoundError();

	err.initCause(cnfe);
	throw err;
      }
  }
}
