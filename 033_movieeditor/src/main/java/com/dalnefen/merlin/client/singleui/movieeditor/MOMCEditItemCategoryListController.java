package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCEditCategoryInterface;
import com.dalnefen.merlin.core.MOMCEditCategoryManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MOTaskRunner;

import java.awt.Color;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Controller for edit category items panel.
 * <p>
 * See {@link #createEditItemFieldEditors()} for a list of the fields which can be edited.
 */
public class MOMCEditItemCategoryListController extends MOMCEditItemBaseListController {
	
	/**
	 * Localization key for the panel title, passed through the realm's localizer in the
	 * constructor.
	 */
	public static final String TITLE = "Categories";
	
	/**
	 * Field editor whose popup offers category colors; the chosen color is stored as the value and
	 * painted into the button icon.
	 */
	protected static class CategoryPopupFieldEditor extends MOMCEditItemFieldEditorPopup {
		
		public CategoryPopupFieldEditor(MOUIRealm uiRealm, Object idObj, int colWidth, 
			Object callbackObj, Icon iconForButton) 
		{
			super(uiRealm, idObj, colWidth, callbackObj, iconForButton, null);
			setPopup(new MOMCEditCategoryColorPopup());
		}
		
		/**
		 * Updates value choice of edit item field editor and icon. Note that image of the icon
		 * associated with the field editor is updated, not necessarily replaced.
		 * <p>
		 * @param	value	A java.awt.Color object.  This is applied directly to the
		 * 					icon which was used when constructing the popup.
		 */
		public void setValue(Object value) {
			// Non-Color values are ignored, so neither the value choice nor the icon changes.
			if (value instanceof Color) {
				setValueChoice(value);
				Icon icon = getIcon();
				// The icon is recolored in place rather than replaced, so the button keeps its
				// icon instance.
				if (icon instanceof MOMCEditCategoryColorIcon) {
					((MOMCEditCategoryColorIcon)icon).setColor((Color)value);
				} else if (icon instanceof MOMCEditCategoryIcon) {
					((MOMCEditCategoryIcon)icon).setColor((Color)value);
				}
				// The icon changed without the button's knowledge, so the button is repainted
				// explicitly.
				getButton().repaint();
			}
		}
		
		protected void choiceWasSelected(Object choice) {
			// A menu item stands for its icon; the color is read from that icon.
			if (choice instanceof JMenuItem) {
				choice = ((JMenuItem)choice).getIcon();
			}
			if (choice instanceof MOMCEditCategoryColorIcon) {
				Color color = ((MOMCEditCategoryColorIcon)choice).getColor();
				setValueChoice(color);
			}
			
			// Commits even when the choice carried no color icon, in which case the previous value
			// choice is committed.
			commitEditsViaCallback();
		}
	}
	/**
	 * Keeps a row selected once categories arrive, and reapplies the default category when
	 * contents change.
	 */
	protected class CategoryListDataListener implements ListDataListener {
		public void intervalAdded(ListDataEvent e) {
			ensureSelectedItem();
		}
		public void intervalRemoved(ListDataEvent e) {
		}
		public void contentsChanged(ListDataEvent e) {
			// Content changes include reordering, so the lead index may now point at a different
			// category.
			updateDefaultCategory();
		}
	}
	/**
	 * Each selection change makes the selected category the record's default category.
	 */
	protected class CategoryListSelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
    	    JList list = (JList)e.getSource();
   			updateDefaultCategory();
		}
	}
	
		/** Listens for selection changes in list. */
	private ListSelectionListener _listSelectionListener;
	
	
	
	/**
	 * Creates new category list controller.
	 * <p>
	 * @param	uiRealm			Realm hosting controller.
	 * @param	winController	Database view window controller who owns this controller.  Used
	 * 							to fetch the currently active database object.  If null, then
	 * 							create/delete operations may not be enabled.
	 * @param	taskRunner		Task manager to run asynchronous tasks in background.
	 */
	public MOMCEditItemCategoryListController(MOUIRealm uiRealm, 
		MOMCDatabaseViewWindowControllerInterface winController, MOTaskRunner taskRunner) 
	{
		super(uiRealm, winController, taskRunner);
			// Set title
		getEditItemPanel().getTitleComponent().setText(
			uiRealm.localizer().localize(this, TITLE));
	}
	
	/**
	 * Creates new edit item field editors for categories.
	 */
	public MOMCEditItemFieldEditorInterface[] createEditItemFieldEditors() {
		// The callback is fetched once here and shared by all field editors.
		Object callback = getCallbackObject();
		MOUIRealm uiRealm = uiRealm();
		
		// Column order is color popup, name, then active checkbox; the name column width is -1
		// while the others are fixed.
		return new MOMCEditItemFieldEditorInterface [] {
			createCategoryFieldEditorPopup(),
			new MOMCEditItemFieldEditorText(
				uiRealm, MOMCEditItemCategoryListModel.NAME_FIELD, -1, callback),
			new MOMCEditItemFieldEditorCheckbox(
				uiRealm, MOMCEditItemCategoryListModel.ISACTIVE_FIELD, 20, callback)
		};
	}
	/**
	 * Creates icon to be displayed in table when a category is not being rendered.
	 */
	protected Icon createIcon() {
		return new MOMCEditCategoryIcon(Color.orange);
	}
	/**
	 * Creates backing model for table.
	 * <p>
	 * @param	record		Movie edit database record to be used in loading data.
	 */
	protected MOMCEditItemListModelInterface createModel(MOMCRecordInterface record) {
		MOMCEditItemListModelInterface retVal = 
			new MOMCEditItemCategoryListModel(uiRealm(), getTaskRunner(), record);
		// Registered on every new model so that adding rows triggers ensureSelectedItem.
		retVal.addListDataListener(new CategoryListDataListener());
		return retVal;
	}
	/**
	 * Creates color selection field dialog to be used when editing color of category.
	 */
	protected MOMCEditItemFieldEditorPopup createCategoryFieldEditorPopup() {
		// Width 32 fits the color swatch; the controller's icon is handed to the editor, and
		// setValue later recolors that same icon.
		MOMCEditItemFieldEditorPopup popup = new CategoryPopupFieldEditor(
			uiRealm(), MOMCEditItemCategoryListModel.COLOR_FIELD, 32, getCallbackObject(), 
			getIcon());
		return popup;
	}
	/**
	 * Makes sure that the list has a selected object.
	 */
	protected void ensureSelectedItem() {
		JList list = getEditItemPanel().getList();
		int leadIndex = list.getLeadSelectionIndex();
		// Only acts when nothing is selected, so an existing user selection is kept.
		if (leadIndex < 0) {
			MOMCRecordInterface record = getRecord();
			// Without a record there is no edit manager to update, so no selection is made.
			if (record==null) return;
			ListModel model = list.getModel();
			// A size of 0 also passes this test, so setSelectedIndex(0) is also reached on an
			// empty list.
			if (model.getSize() >= 0) {
				list.setSelectedIndex(0);
			}
		}
	}
	/**
	 * Updates default category of database record.
	 */
	protected void updateDefaultCategory() {
		MOMCRecordInterface record = getRecord();
		if (record == null) return;
		
		JList list = getEditItemPanel().getList();
		int leadIndex = list.getLeadSelectionIndex();
		if (leadIndex >= 0) {
			ListModel model = list.getModel();
			Object element = model.getElementAt(leadIndex);
			// Rows whose storage object has not yet been created have no "_STORAGE_OBJECT" and are
			// skipped.
			if (element == null) return;
			Object catObj = ((Map)element).get("_STORAGE_OBJECT");
			if (catObj != null) {
				MOMCEditCategoryManagerInterface catMgr = 
					record.getEditManager().getEditCategoryManager();
				catMgr.setDefaultCategory((MOMCEditCategoryInterface)catObj);
			}
		}
	}
	/**
	 * Fetches list selection listener to be used to listen for category list selection
	 * changes. The listener is created if necessary.
	 */
	protected ListSelectionListener getCategoryListSelectionListener() {
		// Created lazily and then reused, so removeListSelectionListener is given the same
		// instance that was added.
		if (_listSelectionListener == null) {
			_listSelectionListener = new CategoryListSelectionListener();
		}
		return _listSelectionListener;
	}
	/**
	 * Overridden to register/deregister to listen to notification whenever a different item list
	 * panel is used.
	 * @param	listPanel	New list panel to use.
	 */
	protected void setEditItemPanel(MOMCEditItemPanel listPanel) {
		// The old panel is read before the superclass call replaces it.
		MOMCEditItemPanel oldPanel = getEditItemPanel();
		super.setEditItemPanel(listPanel);
		// Skipped when the same panel is set again, so the listener is not registered twice.
		if (oldPanel != listPanel) {
			if (oldPanel != null) {
				oldPanel.getList().removeListSelectionListener(getCategoryListSelectionListener());
			}
			if (listPanel != null) {
				listPanel.getList().addListSelectionListener(getCategoryListSelectionListener());
			}
		}
	}

}
