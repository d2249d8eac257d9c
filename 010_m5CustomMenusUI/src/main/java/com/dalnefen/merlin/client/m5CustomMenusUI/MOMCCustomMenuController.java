/*
 * Builds File-menu entries from custom menu definitions. Each entry opens a browser URL made from
 * a format string, using no record, the lead selected record or every selected record of the front
 * connection window, according to its active mode. Template items stay in _customMenus, while
 * copies of them are what sit in the menu, tracked in _visibleMenus, so hide and show can take
 * entries out and put fresh copies back. Every add is preceded by a remove of the current copies.
 * Enabling is worked out on demand by each item's action against the front window's selection.
 */
package com.dalnefen.merlin.client.m5CustomMenusUI;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOSharedJMenuBar;
import com.dalnefen.app.MOSharedJMenuItem;
import com.dalnefen.app.MOSharedJSeparator;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.app.MOWindow;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCRecordInterfaceSet;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

class MOMCCustomMenuController extends MOUIRealmOwner {

	/**
	 * Template items built from the model, with a separator first when not empty; they are only
	 * cloned, never added to a menu themselves.
	 */
	private Component[] _customMenus;
	/**
	 * Copies currently inside the File menu; empty after a hide, since removeCustomMenuItems
	 * always returns an empty array.
	 */
	private Component[] _visibleMenus;
	private MOMCCustomUrlFactory _customUrlFactory;

	
	public MOMCCustomMenuController(MOMCConnectionDocRealm docRealm) {
		super(docRealm);
		_visibleMenus = new Component[0];
		_customUrlFactory =	new MOMCCustomUrlFactory(docRealm.connection());
	}

	/**
	 * The old copies are taken out before the new ones go in, since otherwise they would stay
	 * beside the new entries.
	 */
	public void loadCustomMenus(MOMCCustomMenuModel model) {
		JMenu fileMenu = getFileMenu();

		_visibleMenus = removeCustomMenuItems(fileMenu, _visibleMenus);
		_customMenus = null;
		
		MOMCCustomMenuDefinitionInterface[] mDefs = model.getCustomMenuDefinitions();
		_customMenus = createCustomMenuItems(mDefs);
		_visibleMenus = addCustomMenuItems(fileMenu, _customMenus);
	}

	/**
	 * Keeps _customMenus, so showCustomMenus can bring the entries back without the model.
	 */
	public void hideCustomMenus() {
		_visibleMenus = removeCustomMenuItems(getFileMenu(),
										_visibleMenus);
	}

	/**
	 * Removing first lets repeated calls leave one set of entries; if loadCustomMenus has never
	 * run, _customMenus is null and nothing is added.
	 */
	public void showCustomMenus() {
		JMenu fileMenu = getFileMenu();
		
		_visibleMenus = removeCustomMenuItems(fileMenu, _visibleMenus);
		_visibleMenus = addCustomMenuItems(fileMenu, _customMenus);
	}

	
	/**
	 * The record is passed as is, null included, to the URL factory, and the result is opened
	 * through the UI realm.
	 */
	protected void openUrlForRecord(MOMCRecordInterface record,
									MOMCCustomMenuDefinitionInterface mDef)
										throws Exception {
		URL customUrl = _customUrlFactory.createCustomUrlWithFormat(
										mDef.getUrlFormatString(), record);
		uiRealm().openUrlInBrowser(customUrl);
	}
	
	/**
	 * Resolves the records for the definition's mode and opens one URL per record. In multiple
	 * mode, a failure on one record ends the loop, so later records get no URL. Any exception is
	 * printed and posted as a general error notification with its message.
	 */
	protected void performActionForMenuDefinition(
									MOMCDatabaseViewWindowControllerInterface winController,
									MOMCCustomMenuDefinitionInterface mDef) {
		
		try {
			MOMCCustomMenuDefinitionInterface.ActiveMode activeMode = mDef.getActiveMode();
			
			if (activeMode.equals(MOMCCustomMenuDefinitionInterface.ACTIVE_FOR_ALL_MODE)) {
				// Just call the method with null. It will only be used for creating the custom URL
				// when needed.
				openUrlForRecord(null, mDef);
			} else if (activeMode.equals(
								MOMCCustomMenuDefinitionInterface.ACTIVE_FOR_LEAD_SELECTION_MODE)) {
				MOMCFetchedRecordInfo recordInfo =
											winController.archiveSelectionManager().selectedRecordInfo();
				// With no lead record info, the call still goes ahead with a null record.
				MOMCRecordInterface record = recordInfo != null ? recordInfo.record() : null;
				openUrlForRecord(record, mDef);
			} else if (activeMode.equals(
							MOMCCustomMenuDefinitionInterface.ACTIVE_FOR_MULTIPLE_SELECTIONS_MODE)) {
				MOMCRecordInterfaceSet records = new MOMCRecordInterfaceSet(
										winController.archiveSelectionManager().selectedItems());
				Iterator iter = records.iterator();
				
				while (iter.hasNext())
					openUrlForRecord((MOMCRecordInterface) iter.next(), mDef);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			MOUIRealm uiRealm = uiRealm();
			MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
		}
	}
	

	/**
	 * Menu action bound to one definition; it holds the controller weakly, so items left in the
	 * shared menu bar do not keep a discarded controller alive.
	 */
	private static class CustomMenuAction extends AbstractAction {
		
		private MOMCCustomMenuDefinitionInterface _mDef;
		private WeakReference _menuControllerRef;
		
		
		public CustomMenuAction(MOMCCustomMenuController menuController,
								MOMCCustomMenuDefinitionInterface mDef) {
			_menuControllerRef = new WeakReference(menuController);
			_mDef = mDef;
		}
		
		public MOMCCustomMenuController getMenuController() {
			MOMCCustomMenuController retVal =
								_menuControllerRef != null ?
								(MOMCCustomMenuController) _menuControllerRef.get() :
								null;
			return retVal;
		}
		
		/**
		 * Recomputes the state from the front window on each query and stores it with setEnabled,
		 * so listeners of the action see the change; once the controller is gone it reports false.
		 */
		public boolean isEnabled() {
			MOMCCustomMenuController menuController = getMenuController();
			
			if (menuController == null)
				return false;

			// Check if the menu should be enabled and track the latest value.
			setEnabled(menuController.canPerformActionForMenuDefinition(_mDef));
			return super.isEnabled();
		}

		public void actionPerformed(ActionEvent ae) {
			MOMCCustomMenuController menuController = getMenuController();
			
			// The controller has been collected, so the action detaches itself from the menu item
			// that fired it.
			if (menuController == null) {
				Object src = ae.getSource();
				
				if (src instanceof JMenuItem)
					((JMenuItem) src).removeActionListener(this);
				
				return;
			}
			
			// The window controller stays null when no connection window is in front.
			MOMCConnectionDocWindow window = menuController.getFrontWindow();
			MOMCDatabaseViewWindowControllerInterface winController =
								window != null ?
								window.getWindowController() :
								null;
			menuController.performActionForMenuDefinition(winController, _mDef);
		}
	}

	
	/**
	 * Inserts copies rather than the templates, since a Swing component has only one parent.
	 * Inserting from the last element at one fixed index keeps array order: [Sep, A, B] at index 2
	 * ends as Sep at 2, A at 3 and B at 4. The Runnable runs at once on the calling thread.
	 */
	private Component[] addCustomMenuItems(final JMenu parentMenu, Component[] menuItems) {
		if (parentMenu == null || menuItems == null || menuItems.length == 0)
			return menuItems;

		final Component[] clonedMenuItems = cloneMenuItems(menuItems); 
		Runnable addTask = new Runnable() {
			public void run() {
				int insertAt = findCustomMenuInsertionIndexForMenu(parentMenu);
				for (int i = clonedMenuItems.length - 1; i >= 0; i--)
					parentMenu.add(clonedMenuItems[i], insertAt);
			};
		};
		addTask.run();
		return clonedMenuItems;
	}
	
	/**
	 * Returns false with no connection window in front. Otherwise, 'all' mode is enabled, lead and
	 * multiple modes need at least one selected record, and any other mode is disabled.
	 */
	private boolean canPerformActionForMenuDefinition(
								MOMCCustomMenuDefinitionInterface mDef) {
		MOMCConnectionDocWindow frontWin = getFrontWindow();
		
		if (frontWin == null)
			return false;
		
		MOMCCustomMenuDefinitionInterface.ActiveMode activeMode = mDef.getActiveMode();
		
		if (activeMode.equals(MOMCCustomMenuDefinitionInterface.ACTIVE_FOR_ALL_MODE)) {
			return true;
		}

		MOMCArchiveSelectionManager selMgr =
							frontWin.getWindowController().archiveSelectionManager();
		
		if (activeMode.equals(
					MOMCCustomMenuDefinitionInterface.ACTIVE_FOR_LEAD_SELECTION_MODE) ||
			activeMode.equals(
					MOMCCustomMenuDefinitionInterface.ACTIVE_FOR_MULTIPLE_SELECTIONS_MODE)) {
			return selMgr.hasSelectedRecords();
		}
		
		return false;
	}
	
	/**
	 * Separators get a new instance. Other items are cast to JMenuItem and share the source's
	 * Action, so a copy keeps the same definition and enable logic.
	 */
	private Component cloneMenuItem(Component item) {
		if (item instanceof JSeparator)
			return new MOSharedJSeparator();
		
		JMenuItem mItem = (JMenuItem) item;
		JMenuItem retVal = new MOSharedJMenuItem(); 
		retVal.setName(mItem.getName());
		retVal.setAction(mItem.getAction());
		retVal.setText(mItem.getText());
		retVal.setAccelerator(mItem.getAccelerator());
		retVal.putClientProperty("contextual", Boolean.TRUE);
		
		Object prop = mItem.getClientProperty("context");
		if (prop != null)
			retVal.putClientProperty("context", prop);
		
		return retVal;
	}
	
	private Component[] cloneMenuItems(Component[] items) {
		if (items == null || items.length == 0)
			return items;
		
		Component[] retVal = new Component[items.length];
		for (int i = 0; i < items.length; i++)
			retVal[i] = cloneMenuItem(items[i]);
		
		return retVal;
	}

	/**
	 * Returns null for a null or disabled definition, and createCustomMenuItems drops that result.
	 */
	private JMenuItem createCustomMenuItem(MOMCCustomMenuDefinitionInterface mDef) {
		if (mDef == null || !mDef.isEnabled())
			return null;

		KeyStroke shortcut = mDef.getMenuShortcut();
		if (shortcut != null) {
			int modifiers = shortcut.getModifiers();
			// A Ctrl shortcut is remapped to the platform menu key, so on macOS Ctrl-U becomes
			// Cmd-U.
			if ((modifiers & InputEvent.CTRL_DOWN_MASK) != 0) {
				// Replace the control bit with the platform's menu shortcut modifier.
				modifiers &= (~ (InputEvent.CTRL_DOWN_MASK | InputEvent.CTRL_MASK));
				modifiers |= Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
				shortcut = KeyStroke.getKeyStroke(shortcut.getKeyCode(), modifiers);
			}
		}
		
		String mDefId = getIdForMenuDefinition(mDef);
		MOSharedJMenuItem retVal = new MOSharedJMenuItem();
		// removeCustomMenuItems later finds the item by this name and removes the first component
		// that matches it.
		retVal.setName(mDefId);
		retVal.setAction(new CustomMenuAction(this, mDef));
		retVal.setText(mDef.getMenuText());
		retVal.setAccelerator(shortcut);
		retVal.putClientProperty("contextual", Boolean.TRUE);
		
		MOMCCustomMenuDefinitionInterface.ActiveMode activeMode = mDef.getActiveMode();
		
		// Record-dependent entries are tagged with context 'record', and cloneMenuItem carries the
		// tag over to the copies.
		if (activeMode.equals(MOMCCustomMenuDefinitionInterface.ACTIVE_FOR_LEAD_SELECTION_MODE) ||
			activeMode.equals(MOMCCustomMenuDefinitionInterface.ACTIVE_FOR_MULTIPLE_SELECTIONS_MODE))
			retVal.putClientProperty("context", "record");

		return retVal;
	}
	
	/**
	 * Puts one separator in front of the items that remain; when none remain, the result is empty
	 * with no separator.
	 */
	private Component[] createCustomMenuItems(MOMCCustomMenuDefinitionInterface[] mDefs) {
		if (mDefs == null || mDefs.length == 0)
			return new JMenuItem[0];
		
		LinkedList list = new LinkedList();
		for (int i = 0; i < mDefs.length; i++) {
			MOMCCustomMenuDefinitionInterface mDef = mDefs[i];
			JMenuItem item = createCustomMenuItem(mDef);
			
			if (item != null)
				list.add(item);
		}
		
		if (list.size() > 0)
			list.add(0, new MOSharedJSeparator());

		return (Component[]) list.toArray(new Component[list.size()]);
	}
	
	/**
	 * Scans from the bottom for a separator directly followed by a component named 'exit' in any
	 * letter case, and returns its index so custom items go just above it. For [Open, Sep, Exit],
	 * the scan reaches Sep at 1 with Exit after it and returns 1. With no such pair, it returns
	 * the item count, so items are appended.
	 */
	private int findCustomMenuInsertionIndexForMenu(JMenu menu) {
		if (menu == null)
			return -1;
		
		Component lastComp = null;
		int count = menu.getMenuComponentCount();
		
		for (int i = count - 1; i >= 0; i--) {
			Component menuComp = menu.getMenuComponent(i);
			String lastCompName = lastComp != null ? lastComp.getName() : "";
			lastCompName = lastCompName != null ? lastCompName : "";
			
			if (menuComp instanceof JSeparator && lastCompName.equalsIgnoreCase("exit"))
				return i;
			
			lastComp = menuComp;
		}
		
		return count;
	}
	
	/**
	 * Callers check the result for null before adding or removing anything.
	 */
	private JMenu getFileMenu() {
		MOSharedJMenuBar mBar =	uiRealm().menuManager().sharedMenuBar();
		return mBar.getMenuWithName("file");
	}
	
	/**
	 * Returns null unless the front document window is a connection window.
	 */
	private MOMCConnectionDocWindow getFrontWindow() {
		MOMCConnectionDocRealm docRealm = (MOMCConnectionDocRealm) uiRealm();
		MOWindow win = docRealm.getFrontDocumentWindow();
		
		if ((Object) win instanceof MOMCConnectionDocWindow)
			return (MOMCConnectionDocWindow) (Object) win;
		
		return null;
	}
	
	/**
	 * Uses the text after the last dot of toString, so 'x.y.Def@1f' gives 'Def@1f'; with no dot,
	 * it uses the decimal hashCode of the whole string.
	 */
	private String getIdForMenuDefinition(MOMCCustomMenuDefinitionInterface mDef) {
		if (mDef == null)
			return null;
		
		String objStr = mDef.toString();
		int lastDot = objStr.lastIndexOf('.');
		
		if (lastDot < 0)
			return objStr.hashCode() + "";

		return objStr.substring(lastDot + 1);
	}
	
	/**
	 * Separators are removed by identity and other items by finding the first menu component with
	 * the same name; unnamed items are skipped. The result is always an empty array, which callers
	 * store as the new visible list.
	 */
	private Component[] removeCustomMenuItems(final JMenu parentMenu,
												final Component[] customMenus) {
		if (parentMenu == null || customMenus == null || customMenus.length == 0)
			return new Component[0];
		
		Runnable removeTask = new Runnable() {
			public void run() {
				for (int i = 0; i < customMenus.length; i++) {
					Component curMenu = customMenus[i];
					
					if (curMenu instanceof JSeparator) {
						parentMenu.remove(curMenu);
						continue;
					}
					
					String menuId = curMenu.getName();
					if (menuId == null || menuId.length() == 0)
						continue;
					
					int index = -1;
					Component[] allComps = parentMenu.getMenuComponents();
					
					for (int j = 0; j < allComps.length; j++) {
						if (menuId.equals(allComps[j].getName())) {
							index = j;
							break;
						}
					}
					
					if (index >= 0)
						parentMenu.remove(index);
				}
			};
		};
		removeTask.run();
		
		return new Component[0];
	}
}
