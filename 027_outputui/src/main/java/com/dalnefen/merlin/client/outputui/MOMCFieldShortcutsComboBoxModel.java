package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.views.MOMCFieldAutoCompleteDatabase;
import com.dalnefen.merlin.client.views.MOMCFieldAutoCompleteInfo;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * Combo box model that lists the "Remember Value" and "Forget Value" action items, then a
 * separator, then the field's auto complete items. The action items and the separator appear only
 * when hasValueEditItems() is true, and the separator only when there are auto complete items too.
 */
public class MOMCFieldShortcutsComboBoxModel extends AbstractListModel 
	implements ComboBoxModel  {

	// constants
	public static final String FORGET_VALUE_TEXT = "Forget Value";
	public static final String REMEMBER_VALUE_TEXT = "Remember Value";
	

	// methods
	public MOMCFieldShortcutsComboBoxModel(MOUIRealm uiRealm,MOMCFieldAutoCompleteDatabase autoCompleteDb) {
		super();
		_init(uiRealm,autoCompleteDb);
	}
	
	public MOMCFieldShortcutsComboBoxModel(MOUIRealm uiRealm,MOMCFieldAutoCompleteDatabase autoCompleteDb,MOMCFieldSchemaInterface field) {
		super();
		_init(uiRealm,autoCompleteDb);
		setField(field);
	}

	/** Get my ui realm.
	 * 
	 * @return my ui realm.
	 */
	public MOUIRealm uiRealm() {
		return _uiRealm;
	}


	/** Get my auto complete database.
	 * 
	 * @return my auto complete database.
	 */
	public MOMCFieldAutoCompleteDatabase getAutoCompleteDatabase() {
		return _autoCompleteDb;
	}


	/** Get my field.
	 * 
	 * @return my field.
	 */
	public MOMCFieldSchemaInterface getField() {
		return _field;
	}


	/** Set my field.
	 * 
	 * @param field - new field.
	 */
	public void setField(MOMCFieldSchemaInterface field) {
		if (_field != field) {
			_field = field;
			refresh();
		}
	}


	/** Refresh the model.
	 * 
	 */
	public void refresh() {
		// The flag is raised for the whole synchronous refresh, so a refreshLater() call made by
		// listeners during the refresh queues nothing.
		_isRefreshing = true;
		_autoCompleteInfo = null;
		getAutoCompleteInfo();
		_isRefreshing = false;
	}

	/**
	 * Schedules at most one pending refresh. The flag stays set until the queued refresh() clears
	 * it, so repeated calls before then are dropped.
	 */
	public void refreshLater() {
		if (!_isRefreshing) {
			_isRefreshing = true;
			SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						refresh();
					}
				}
			);
		}
	}


	/** Get my auto complete info.
	 * 
	 * @return my auto complete info.
	 */
	public MOMCFieldAutoCompleteInfo getAutoCompleteInfo() {
		if (_autoCompleteInfo == null) {
			// Guards against re-entry. getSize() and getElementAt() call back into this method,
			// and listeners fired below may query the model while the info is still being fetched.
			if (_isGettingInfo) {
				return null;
			}
			_isGettingInfo = true;
			int index = 0;
			// Removes the interval [0, _lastSize - 1]. With a previous size of 0 the range is
			// still [0, 0], so an empty model also fires a one-item removal.
			if (_lastSize > 0) {
				index = _lastSize - 1;
			}
			fireIntervalRemoved(this, 0, index);
			_lastSize = 0;
			MOMCFieldSchemaInterface field = getField();
			if (field != null) {
				_autoCompleteInfo = getAutoCompleteDatabase().getAutoCompleteInfoForField(field);
				if (_autoCompleteInfo != null) {
					// getSize() also updates _lastSize, which gives the next refresh the range to
					// remove. For example, 2 action items, 1 separator and 3 completions give an
					// interval of [0, 5].
					index = getSize();
					if (index > 0) {
						index--;
					}
					fireIntervalAdded(this, 0, index);
				}
			}
			_isGettingInfo = false;
		}
		return _autoCompleteInfo;
	}


	/** Test whether or not I have value update items.
	 * 
	 * @return true if I have value update items.
	 */
	public boolean hasValueEditItems() {
		if (_isAdmin == null) {
            // Computed once and cached. Later privilege changes are not picked up by this model.
            MOMCConnectionDocRealm connectionDocRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
			_isAdmin = new Boolean(connectionDocRealm.connection().privileges().isAdministrator());
		}
		return _isAdmin.booleanValue();
	}


	/** Get value edit items.
	 * 
	 * @return value edit items.
	 */
	public Object getRememberFieldValueItem() {
		return MOMCFieldShortcutsComboBoxModel.REMEMBER_VALUE_TEXT;
	}
	
	public Object getForgetFieldValueItem() {
		return MOMCFieldShortcutsComboBoxModel.FORGET_VALUE_TEXT;
	}
	
	public Object getSeparator() {
		return _separator;
	}


	/** Get my element at the indicated index.
	 * 
	 * @param index - index into my contents.
	 * @return my element at the indicated index.
	 */
	public Object getElementAt(int index) {
		int valueEditItemCount = getCountOfActionValueItems();
		int separatorCount = 0;
        Object[] autoCompleteItems = getAutoCompleteItems();

		// Layout with action items: indexes 0..n-1 are the action items and index n is the
		// separator. The separator is returned at index n even when there are no auto complete
		// items.
		if (valueEditItemCount > 0) {
			if (autoCompleteItems.length > 0) {
				separatorCount = 1;
			}
			if (index == valueEditItemCount) {
				return getSeparator();
			}
			if (index < valueEditItemCount) {
				return _actionValueItems[index];
			}
		}
		
		// With no auto complete items, any index past the action items yields null.
		if (autoCompleteItems.length == 0) {
			return null;
		}
		// For example, with 2 action items and a separator, index 3 maps to auto complete item 0.
		int offset = valueEditItemCount + separatorCount;
		return autoCompleteItems[index - offset];
	}


	/** Get my size.
	 * 
	 * @returns my size.
	 */
	public int getSize() {
		int valueEditItemCount = getCountOfActionValueItems();
		int separatorCount = 0;
        Object[] autoCompleteItems = getAutoCompleteItems();
		if (valueEditItemCount > 0 && autoCompleteItems.length > 0) {
			separatorCount = 1;
		}

		// Records the size so the next getAutoCompleteInfo() can fire a removal covering every row
		// that was shown.
		_lastSize = valueEditItemCount + separatorCount + autoCompleteItems.length;
		return _lastSize;
	}


	/** Get my selected item.
	 * 
	 * @return my selected item.
	 */
	public Object getSelectedItem() {
		return _selected;
	}


	/** Set my selected item.
	 * 
	 * @param item - item to select.
	 */
	public void setSelectedItem(Object item) {
		_selected = item;
	}



	// methods for the benefit of subclasses
	/** Get my auto complete items.
	 * 
	 * @return my auto complete items.
	 */
	protected String[] getAutoCompleteItems() {
		MOMCFieldAutoCompleteInfo autoCompleteInfo = getAutoCompleteInfo();
		if (autoCompleteInfo != null) {
			return autoCompleteInfo.getAutoCompleteItems();
		}
		// An empty array rather than null, so callers can read length without checking.
		return new String[]{};
	}
	
	
	/** Get the count of value action items.
	 * 
	 * @return the count of value action items.
	 */
	protected int getCountOfActionValueItems() {
		if (hasValueEditItems()) {
			return _actionValueItems.length;
		}
		return 0;
	}
	
	
	// internal methods
	private void _init(MOUIRealm uiRealm,MOMCFieldAutoCompleteDatabase autoCompleteDb) {
		_uiRealm = uiRealm;
		// The action items are built once, from the overridable getters, so subclasses can supply
		// other items.
		_actionValueItems = new Object[]{getRememberFieldValueItem(), getForgetFieldValueItem()};
		_autoCompleteDb = autoCompleteDb;
		_separator = new JSeparator();
	}


	// members
	private Object[] _actionValueItems;
	private MOMCFieldAutoCompleteDatabase _autoCompleteDb;
	private MOMCFieldAutoCompleteInfo _autoCompleteInfo;
	private MOMCFieldSchemaInterface _field;
	private Boolean _isAdmin;
	private boolean _isGettingInfo;
	private boolean _isRefreshing;
	private int _lastSize;
	private Object _selected;
	private JSeparator _separator;
	private MOUIRealm _uiRealm;
}
