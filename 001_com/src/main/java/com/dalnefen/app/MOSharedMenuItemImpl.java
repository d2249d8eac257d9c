/*
 * Mirrors one master Swing menu object (a menu bar, menu, item, check-box item or separator) into
 * slave copies, one per menu bar. getSlaveMenuItemForMenuBar finds or creates the slave for a bar
 * and records the pair in two weak maps. synchronizeTo copies item attributes and rebuilds a
 * slave's children from the master's children, reusing equal children and asking shared children
 * for their own slaves. The insert and remove callbacks replay structural changes on every slave,
 * and a property listener on the master pushes attribute changes to all slaves.
 */
package com.dalnefen.app;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

class MOSharedMenuItemImpl {

	/**
	 * Typed empty arrays passed to toArray so that the returned arrays have component type
	 * Container or JMenuBar and the casts in the two getters succeed.
	 */
	private static final Container[] _EMPTY_CONTAINER_ARRAY = new Container[]{};
	private static final JMenuBar[] _EMPTY_MBAR_ARRAY = new JMenuBar[]{};
	
	/**
	 * The master object that every slave mirrors. It is set once in _init, and its type fixes the
	 * four flags below.
	 */
	private Container _menuItem;
	/**
	 * Maps a slave to a WeakReference to its menu bar, with _slavesByMenuBar as the inverse. Keys
	 * are weak through WeakHashMap and values through WeakReference, so neither map keeps a slave
	 * or a bar alive. Entries whose referent was collected are dropped lazily by the two lookup
	 * methods.
	 */
	private Map _menuBarsBySlave;
	private Map _slavesByMenuBar;
	private boolean _isMenuBar;
	private boolean _isCheckBoxItem;
	private boolean _isMenu;
	private boolean _isSeparator;
	/**
	 * Class objects for isInstance checks, each filled by classForName on first use and shared by
	 * all instances.
	 */
	static Class sharedMenuIntegrationClass;
	static Class jMenuItemClass;
	static Class jMenuClass;
	static Class jMenuBarClass;
	static Class menuActivationClass;
	static Class jSeparatorClass;
	static Class jCheckBoxMenuItemClass;

	public MOSharedMenuItemImpl(Container menuItem) {
		super();
		_menuBarsBySlave = new WeakHashMap();
		_slavesByMenuBar = new WeakHashMap();
		_init(menuItem);
	}

	public Container menuItem() {
		return _menuItem;
	}

	public boolean isCheckBoxMenuItem() {
		return _isCheckBoxItem;
	}

	public boolean isMenuBar() {
		return _isMenuBar;
	}

	public boolean isMenu() {
		return _isMenu;
	}

	public boolean isSeparator() {
		return _isSeparator;
	}

	public Container[] getSlaveMenuItems() {
		return (Container[]) _menuBarsBySlave.keySet().toArray(_EMPTY_CONTAINER_ARRAY);
	}

	public JMenuBar[] getSlaveMenuBars() {
		return (JMenuBar[]) _slavesByMenuBar.keySet().toArray(_EMPTY_MBAR_ARRAY);
	}

	/**
	 * Returns null when the slave is unknown or its bar has been collected.
	 */
	public JMenuBar getMenuBarForSlaveMenuItem(Container slave) {
		return getMenuBarForMenuItem(slave);
	}

	/**
	 * A null bar skips the lookup, so each such call creates a new slave. When the master is a
	 * menu bar, the new slave bar is also used as its own key, so each slave bar maps to itself.
	 * The pair is stored again even when the lookup succeeded.
	 */
	public Container getSlaveMenuItemForMenuBar(JMenuBar mBar) {
		Container retVal = null;
		if (mBar != null) {
			retVal = getMenuItemForMenuBar(mBar);
		}
		if (retVal == null) {
			retVal = createSlaveMenuItem();
			if (isMenuBar()) {
				mBar = (JMenuBar) retVal;
			}
		}
		storeMenuItemForMenuBar(retVal,mBar);
		return retVal;
	}

	/**
	 * Only objects implementing the shared interface are handled; any other object returns true
	 * untouched. A master child with the same name (or an equal one, when the object is unnamed)
	 * absorbs the new object, and false then reports that the object itself was not inserted.
	 * Otherwise each slave menu gets the object's slave for its bar at index.
	 */
	public boolean menuObjectWasAddedAtIndex( Component menuObj, int index) {
		boolean retVal = true;
		if (((sharedMenuIntegrationClass == null) ? (sharedMenuIntegrationClass = classForName("com.dalnefen.app.MOSharedMenuIntegrationInterface")) : sharedMenuIntegrationClass).isInstance(menuObj)) {
			MOSharedMenuIntegrationInterface newSharedObj = null;
			Container match = null;
			Component[] sourceItems = getComponentsForObject(menuItem());
			String name = menuObj.getName();
			newSharedObj = (MOSharedMenuIntegrationInterface) menuObj;
			// Stops at the first match, so the earliest child with that name wins.
			for (int i =0; match == null && i < sourceItems.length; i++) {
				if (name != null) {
					if (name.equals(sourceItems[i].getName())) {
						match = (Container) sourceItems[i];
					}
				} else {
					if (menuObj.equals(sourceItems[i])) {
						match = (Container) sourceItems[i];
					}
				}
			}
			if (match != null) {
				newSharedObj.synchronizeTo(match);
				// return false, this object was not inserted into the
				// menuObj's parent menu.  The object that MATCHES it was.
				retVal = false;  
			} else {
				JMenuBar[] mBars = getSlaveMenuBars();
				for (int i = 0; i < mBars.length; i++) {
					
					Container slaveMenu = getSlaveMenuItemForMenuBar(mBars[i]);
					Container slaveItem = newSharedObj.getSlaveMenuItemForMenuBar(mBars[i]);
					newSharedObj.synchronizeTo(slaveItem);
					int componentCount;
					if (slaveMenu instanceof JMenu) {
						componentCount = ((JMenu)slaveMenu).getMenuComponentCount();
					} else {
						componentCount = slaveMenu.getComponentCount();
					}
					// An index past the slave's end is skipped: index 5 in a slave with 3 children
					// adds nothing there, while index 3 appends.
					if (index <= componentCount) {
						slaveMenu.add(slaveItem, index);
					}
				}
				retVal = true;
			}
		}
		return retVal;
	}
	
	/**
	 * This is called after the master has lost the item. For example, the master drops from 4 to 3
	 * children: a slave still holding 4 loses the child at index, and a slave already at 3 is left
	 * alone. Always returns true.
	 */
	public boolean menuObjectWasRemovedAtIndex( Component menuObj, int index) {
		boolean retVal = true;
		JMenuBar[] mBars = getSlaveMenuBars();
		for (int i = 0; i < mBars.length; i++) {
			
			Container slaveMenu = getSlaveMenuItemForMenuBar(mBars[i]);
			// only remove when the slave has not already lost the item
			if (getComponentCountForObject(menuItem()) <= getComponentCountForObject(slaveMenu)) {
				slaveMenu.remove(index);
			}
		}
		return retVal;
	}

	/**
	 * Sets the action on the slaves only, not on the master. A menu-bar master is skipped because
	 * its slaves are not JMenuItems. Always returns true.
	 */
	public boolean setAction(Action action) {
		boolean retVal = true;
		if (!isMenuBar()) {
			Container[] items = getSlaveMenuItems();
			for (int i = 0; i < items.length; i++) {
				((JMenuItem)items[i]).setAction(action);
			}
		}
		return retVal;
	}

	public void synchronizeTo(Container[] targets) {
		for (int i = 0; i < targets.length; i++) {
			synchronizeTo(targets[i]);
		}
	}

	/**
	 * Runs in two phases. Item attributes are copied whenever the target is a JMenuItem. Children
	 * are rebuilt only when the master and the target are both menus or both menu bars.
	 */
	public void synchronizeTo(Container target) {
		if (((jMenuItemClass == null) ? (jMenuItemClass = classForName("javax.swing.JMenuItem")) : jMenuItemClass).isInstance(target)) {
			Container menuItem = menuItem();
			copyMenuItemAttributes((JMenuItem) menuItem, (JMenuItem) target);
		}
		if ((isMenu() && ((jMenuClass == null) ? (jMenuClass = classForName("javax.swing.JMenu")) : jMenuClass).isInstance(target)) ||
				(isMenuBar() && ((jMenuBarClass == null) ? (jMenuBarClass = classForName("javax.swing.JMenuBar")) : jMenuBarClass).isInstance(target))) {
			Container menu = menuItem();
			List itemsList = new LinkedList();
			JMenuBar otherMenuBar = getMenuBarForSlaveMenuItem(target);
			// The cast of menuItem() assumes the master also implements the activation interface
			// whenever the target does.
			if (((menuActivationClass == null) ? (menuActivationClass = classForName("com.dalnefen.app.MOMenuActivationInterface")) : menuActivationClass).isInstance(target)) {
				((MOMenuActivationInterface)target).setMenuItemActive((( MOMenuActivationInterface) menuItem()).isMenuItemActive());
			}
			// The target's old children are saved before removeAll so they can be reused. Children
			// are re-added in the master's order, and old children that match no source child stay
			// removed.
			itemsList.addAll(Arrays.asList(getComponentsForObject(target)));
			target.removeAll();
			Component[] sourceItems = getComponentsForObject(menu);
			for (int i = 0; i < sourceItems.length; i++) {
				Component sourceItem = sourceItems[i];
				Component other = null;
				// Reuse is decided by equals, so an old child counts as a match only when it is
				// equal to the source child.
				int index = itemsList.indexOf(sourceItem);
				if (index >= 0) {
					other = (Component) itemsList.get(index);
				}
				if (other == null) {
					// A source item with no reusable counterpart gets a new slave only when it
					// implements the shared interface; otherwise other stays null and nothing is
					// added for it.
					other = getSlaveForItem(sourceItem,otherMenuBar);
				} else {
					itemsList.remove(other);
					if (!sourceItem.equals(other)) {
						makeSlaveItemEqualTo((Container)other, (Container) sourceItem);
					}
				}
				if (other != null) {
					target.add(other);
				}
			}
		}
	}

	/**
	 * Returns null for a source that is not shared, so synchronizeTo adds nothing for it.
	 */
	protected Component getSlaveForItem(Component source, JMenuBar otherMenuBar) {
		if (((sharedMenuIntegrationClass == null) ? (sharedMenuIntegrationClass = classForName("com.dalnefen.app.MOSharedMenuIntegrationInterface")) : sharedMenuIntegrationClass).isInstance(source)) {
			MOSharedMenuIntegrationInterface shared = ( MOSharedMenuIntegrationInterface) source;
			Container retVal = shared.getSlaveMenuItemForMenuBar(otherMenuBar);
			shared.synchronizeTo(retVal);
			return retVal;
		}
		return null;
	}

	/**
	 * A check-box item is also a JMenuItem, so it must be tested before the plain-item fallback.
	 * Menu-bar and separator slaves get no attribute copy because they are not JMenuItems.
	 */
	protected Container createSlaveMenuItem() {
		Container retVal = null;
		if (isMenuBar()) {
			retVal = new MOSharedJMenuBar();
		} else if (isCheckBoxMenuItem()) {
			retVal = new MOSharedJCheckBoxMenuItem();
		} else if (isSeparator()) {
			retVal = new MOSharedJSeparator();
		} else {
			if (isMenu()) {
				retVal = new MOSharedJMenu();
			} else {
				retVal = new MOSharedJMenuItem();
			}
			copyMenuItemAttributes((JMenuItem)menuItem(),(JMenuItem)retVal);
		}
		return retVal;
	}

	protected void copyMenuItemAttributes(JMenuItem source, JMenuItem target) {
		if (source != null && target != null) {
			// Activation state is copied only when both the source and the target implement the
			// interface.
			if (((menuActivationClass == null) ? (menuActivationClass = classForName("com.dalnefen.app.MOMenuActivationInterface")) : menuActivationClass).isInstance(target)
					&& ((menuActivationClass == null) ? (menuActivationClass = classForName("com.dalnefen.app.MOMenuActivationInterface")) : menuActivationClass).isInstance(source)) {
				(( MOMenuActivationInterface) target).setMenuItemActive((( MOMenuActivationInterface) source).isMenuItemActive());
			}
			target.setActionCommand(source.getActionCommand());
			target.setAction(source.getAction());
			target.setDisabledIcon(source.getDisabledIcon());
			target.setDisabledSelectedIcon(source.getDisabledSelectedIcon());
			target.setIcon(source.getIcon());
			target.setSelectedIcon(source.getSelectedIcon());
			target.setText(source.getText());
			target.setName(source.getName());
			target.setMnemonic(source.getMnemonic());
			target.setSelected(source.isSelected());
			target.putClientProperty("contextual", source.getClientProperty("contextual"));
			target.putClientProperty("context",source.getClientProperty("context"));
			// set after setAction, which also sets the accelerator
			if (!isMenu()) {
				target.setAccelerator(source.getAccelerator());
			}
		}
	}

	/**
	 * A JMenu holds its children in its popup menu, so the menu-specific count is used instead of
	 * the Container count, which for a menu does not count those children.
	 */
	protected int getComponentCountForObject(Container obj) {
		if ((( (jMenuClass == null) ? (jMenuClass = classForName("javax.swing.JMenu")) : jMenuClass).isInstance(obj))) {
			return ((JMenu)obj).getMenuComponentCount();
		}
		return obj.getComponentCount();
	}
	
	/**
	 * Same JMenu distinction as the count method, so the children returned are the menu entries.
	 */
	protected Component[] getComponentsForObject(Container obj) {
		if ((( (jMenuClass == null) ? (jMenuClass = classForName("javax.swing.JMenu")) : jMenuClass).isInstance(obj))) {
			return ((JMenu)obj).getMenuComponents();
		}
		return obj.getComponents();
	}

	/**
	 * When the bar has been collected, the stale entry is removed and null is returned, so callers
	 * treat the slave as unpaired.
	 */
	protected JMenuBar getMenuBarForMenuItem(Container item) {
		JMenuBar retVal = null;
		Reference ref = (Reference) _menuBarsBySlave.get(item);
		if (ref != null) {
			retVal = (JMenuBar) ref.get();
			if (retVal == null) {
				_menuBarsBySlave.remove(item);
			}
		}
		return retVal;
	}

	protected Container getMenuItemForMenuBar(JMenuBar mBar) {
		Container retVal = null;
		Reference ref = (Reference) _slavesByMenuBar.get(mBar);
		if (ref != null) {
			retVal = (Container) ref.get();
			if (retVal == null) {
				_slavesByMenuBar.remove(mBar);
			}
		}
		return retVal;
	}

	protected void makeSlaveItemEqualTo(Container slave, Container source) {
		if (((sharedMenuIntegrationClass == null) ? (sharedMenuIntegrationClass = classForName("com.dalnefen.app.MOSharedMenuIntegrationInterface")) : sharedMenuIntegrationClass).isInstance(source)) {
			((MOSharedMenuIntegrationInterface) source).synchronizeTo(slave);
		}
	}

	protected void storeMenuItemForMenuBar(Container menuItem, JMenuBar menuBar) {
		// Both directions are written together so that each map stays the inverse of the other.
		_slavesByMenuBar.put(menuBar,new WeakReference(menuItem));
		_menuBarsBySlave.put(menuItem,new WeakReference(menuBar));
	}

	/**
	 * Invoked by the property listener. Copies the master's current attributes onto every slave
	 * still reachable through the weak map.
	 */
	protected void updateSlaveMenuItems() {
		if (!isMenuBar()) {
			Container[] slaves = getSlaveMenuItems();
			for (int i =0; i < slaves.length; i++) {
				copyMenuItemAttributes((JMenuItem)menuItem(),(JMenuItem) slaves[i]);
			}
		}
	}

	private void _init(Container menuItem) {
		_menuItem = menuItem;
		// JMenuBar is not a subclass of JMenu, so check for both types.
		_isMenu = ((jMenuClass == null) ? 
			(jMenuClass = classForName("javax.swing.JMenu")) : jMenuClass).isInstance(_menuItem);
		_isMenuBar = ((jMenuBarClass == null) ? 
			(jMenuBarClass = classForName("javax.swing.JMenuBar")) : jMenuBarClass).isInstance(_menuItem) ;
		_isSeparator = ((jSeparatorClass == null) ? 
			(jSeparatorClass = classForName("javax.swing.JSeparator")) : jSeparatorClass).isInstance(_menuItem);
		_isCheckBoxItem = ((jCheckBoxMenuItemClass == null) ? 
			(jCheckBoxMenuItemClass = classForName("javax.swing.JCheckBoxMenuItem")) : jCheckBoxMenuItemClass).isInstance(_menuItem);
		// The listener is registered after the flags are set, because updateSlaveMenuItems reads
		// isMenuBar and isMenu.
		_menuItem.addPropertyChangeListener(new _MOSMIIPropertyChangeListener());
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
	 * original as its cause, so the lazy caching expressions need no try block.
	 */
	static Class classForName( String className) {
		Class retVal = null;
		try {
			retVal = Class.forName(className);
		} catch (ClassNotFoundException e) {
			NoClassDefFoundError noclassE = new NoClassDefFoundError();
			noclassE.initCause(e);
			throw noclassE;
		}
		return retVal;
	}


	private class _MOSMIIPropertyChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent pe) {
			String propName = pe.getPropertyName();
			// Only these properties trigger a push to the slaves. Accelerator and selection
			// changes are not listed, so they reach the slaves only through an explicit copy or
			// synchronizeTo.
			if (propName.equals("text") || 
					propName.equals("icon") || 
					propName.equals("disabledIcon") || 
					propName.equals("disabledSelectedIcon") || 
					propName.equals("selectedIcon") || 
					propName.equals("mnemonic") || 
					propName.equals("action") ||
					propName.equals("menuItemActivation")) {
				updateSlaveMenuItems();
			}
		}
	}

}
