package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCEditCategoryInterface;
import com.dalnefen.merlin.core.MOMCEditCategoryManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MOTaskRunner;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The backing model used by the category list display tables.
 * <p>
 * <strong>Backing Elements of Model.</strong>
 * The backing elements of the list are HashMap dictionaries. 
 * <p>
 * These elements will contain many or all of the following key-value pairs:
 * <br>- The name of the category is mapped to the NAME key of the backing element.
 * <br>- A boolean indicating if a category is active or not is mapped to the ISACTIVE key.
 * <br>- The color of the category is mapped to the COLOR key of the backing element.
 * <br>- A number indicating the sort position of the category is mapped to the POSITION key.
 * <p>
 * <strong>Callbacks.</strong> Note that the MOMCEditItemListModelCallbacksInterface 
 * interface is not used by this class.
 */
public class MOMCEditItemCategoryListModel extends MOMCEditItemBaseListModel {
	
		/** Field name used to name of category. */
	public static final String NAME_FIELD = "NAME";
		/** Field name used to define if category is active. */
	public static final String ISACTIVE_FIELD = "ISACTIVE";
		/** Field name used to define color of category. */
	public static final String COLOR_FIELD = "COLOR";
		/** Hidden field name used to sort categories in manual sort. */
	public static final String POSITION_FIELD = "POSITION";
	
		/** Default name of a new category. Does not need to be unique. */
	public static final String UNTITLED_TEXT = "Untitled";
	
	
		/** Field name used to sort. Note that this will <em>never</em> be seen by a user. */
	protected static final String SORT_FIELD = POSITION_FIELD;
	
	
	
	/**
	 * Task which will create a new category.
	 */
	protected class CategoryCreatorTask extends CreateTask {
		/**
		 * Creates the category in storage from an element's NAME, COLOR and ISACTIVE values.
		 */
		public CategoryCreatorTask(Map element) {
			super(element);
		}
		/**
		 * Creates, saves, and returns a new category in record edit object.
		 */
		protected Object createStorageObjectWithParametersForRecord(MOMCRecordInterface record, 
			Map parameters) throws Exception 
		{
			MOMCEditCategoryManagerInterface catMgr = record.getEditManager().getEditCategoryManager();
			// Create category with name
			String name = (String)parameters.get(MOMCEditItemCategoryListModel.NAME_FIELD);
			// A category needs a name; a missing name fails the task before anything is created.
			if (name == null) {
				throw new IllegalArgumentException(
					"The NAME parameter for a category cannot be NULL.");
			}
			MOMCEditCategoryInterface newCat = catMgr.createCategory(name);
				// Update other parameters
			newCat.setColor((Color)parameters.get(MOMCEditItemCategoryListModel.COLOR_FIELD));
			// A missing ISACTIVE value creates the category as inactive.
			boolean isActive = false;
			Boolean activeObj = (Boolean)parameters.get(MOMCEditItemCategoryListModel.ISACTIVE_FIELD);
			if (activeObj != null) {
				isActive = activeObj.booleanValue();
			}
			newCat.setActive(isActive);
			return newCat;
		}
	}
	/**
	 * Removes the given category through the record's category manager.
	 */
	protected class CategoryDeleteTask extends DeleteTask {
		public CategoryDeleteTask(Object storageObj) {
			super(storageObj);
		}
		/**
		 * Override to delete object.
		 * @param	record			Database object to be used to fetch edit manager.
		 * @param	storageObj		Category to be deleted.
		 */
		protected void deleteStorageObjectForRecord(MOMCRecordInterface record, Object storageObj) 
			throws Exception 
		{
			MOMCEditCategoryManagerInterface catMgr = record.getEditManager().getEditCategoryManager();
			MOMCEditCategoryInterface cat = (MOMCEditCategoryInterface)storageObj;
			catMgr.deleteCategory(cat);
		}
	}
	/**
	 * Loads every category of the model's record.
	 */
	protected class CategoryLoaderTask extends LoaderTask {
		public CategoryLoaderTask() {
			super();
		}
		/**
		 * When called, this will fetch the categories from the edit category manager of the
		 * model's record.
		 */
		protected Collection loadStorageObjectsForRecord(MOMCRecordInterface record) 
			throws Exception 
		{
			// Reads the record from the model rather than from the parameter, so the record
			// argument is not used.
			MOMCEditCategoryManagerInterface catMgr = MOMCEditItemCategoryListModel.this.getRecord()
				.getEditManager().getEditCategoryManager();
			return Arrays.asList(catMgr.getCategories());
		}
	}
	/**
	 * Writes back only those fields that differ from the category, so unchanged fields cause no
	 * setter calls.
	 */
	protected class CategoryWriteToStorageTask extends WriteTask {
		public CategoryWriteToStorageTask(Map element, Object storageObj) {
			super(element, storageObj);
		}

		/**
		 * Writes name, color, and active attributes to category.
		 */
		protected void writeParametersToStorageObject(MOMCRecordInterface record, Map parameters, Object storageObj) 
			throws Exception 
		{
			MOMCEditCategoryInterface cat = (MOMCEditCategoryInterface)storageObj;
			if (!compareStorageParameterToElementValue(cat.getName(), parameters, NAME_FIELD)) {
				cat.setName((String)parameters.get(NAME_FIELD));
			}
			if (!compareStorageParameterToElementValue(cat.getColor(), parameters, COLOR_FIELD)) {
				cat.setColor((Color)parameters.get(COLOR_FIELD));
			}
			// The primitive flag is boxed so it can be compared with the element's Boolean value.
			if (!compareStorageParameterToElementValue(cat.isActive() ? Boolean.TRUE : Boolean.FALSE, 
						parameters, ISACTIVE_FIELD))
			{
				// A missing ISACTIVE value is written as inactive.
				boolean isActive = false;
				Boolean activeObj = (Boolean)parameters.get(ISACTIVE_FIELD);
				if (activeObj != null) {
					isActive = activeObj.booleanValue();
				}
				cat.setActive(isActive);
			}
		}
	}
	
	
	
	/**
	 * Creates new category list model.
	 * <p>
	 * @param	uiRealm		Realm hosting items.
	 * @param	taskRunner	Task runner used to load items asynchronously.
	 * @param	record		Movie record used to load items asynchronously.
	 */
	public MOMCEditItemCategoryListModel(MOUIRealm uiRealm, MOTaskRunner taskRunner, MOMCRecordInterface record) {
		super(uiRealm, taskRunner, record);
	}
	
	/**
	 * Gets default color to be used for a category. This method may be overridden by sub-classes 
	 * to supply different-colored default values.
	 */
	public Color getDefaultColor() {
		// Built on first use and then cached; a subclass overriding this method bypasses the
		// cache.
		if (_defaultColor == null) {
			_defaultColor = new Color(128, 128, 128);
		}
		return _defaultColor;
	}
	
	//------------------------------------------------------------------------------------
	//	Abstract Method Overrides
	//------------------------------------------------------------------------------------
	/**
	 * Adds an existing element to the backing store. The backing store must have already been
	 * loaded when this method is called.
	 * <p>
	 * If the element has no POSITION value, the next sort position is calculated and stored
	 * in its POSITION field.
	 * <p>
	 * @param	element		Element to be added to backing store.
	 */
	protected void addBackingElement(Object element) {
			// Add sort value to element
		Map map = (Map)element;
		// An element that already has a POSITION keeps it, so ordering is preserved across
		// re-adds.
		Number sortVal = (Number)map.get(POSITION_FIELD);
		if (sortVal == null) {
			map.put(POSITION_FIELD, new Integer(calcNextSortValue()));
		}
		getElementsList().add(element);
	}
	/**
	 * Creates a new element which is to be added to the backing store. This method does
	 * <em>not</em> add the new element to the backing store.
	 * <p>
	 * @param	initialValuesOrNull		Values which should be stored in the newly created
	 * 									backing element. If null, then an empty backing element
	 * 									is returned.  This backing element dictionary will contain
	 * 									many of the same key-value pairs as the
	 * 									initialValuesOrNull dictionary; however, the
	 * 									backing element may also contain key-value pairs which are
	 * 									not contained in the initialValuesOrNull dictionary.
	 */
	protected Object createBackingElement(Map initialValuesOrNull) {
		// Defaults go in first and the caller's values are copied over them, so the caller's
		// values win.
		Map map = (Map)super.createBackingElement(null);
		map.put(COLOR_FIELD, getDefaultColor());
		map.put(ISACTIVE_FIELD, Boolean.TRUE);
		map.put(NAME_FIELD, getDefaultName());
		if (initialValuesOrNull != null) {
			// A null value in the given map overwrites the default for that key.
			map.putAll(initialValuesOrNull);
		}
		return map;
	}
	/**
	 * Calculates next sort value to be used for a category.
	 */
	protected int calcNextSortValue() {
		// Starting at -1 makes the first position 0 for an empty list; for positions {0, 3, 1} the
		// result is 4.
		int retVal = -1;
		List list = getElementsList();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Map map = (Map)iter.next();
			// Elements without a position are ignored.
			Number pos = (Number)map.get(POSITION_FIELD);
			if (pos != null) {
				if (pos.intValue() > retVal) {
					retVal = pos.intValue();
				}
			}
		}
		// Returns one past the largest existing position, so removing elements leaves gaps that
		// are never filled.
		return (retVal+1);
	}
	/**
	 * Updates position of an item in backing store. The backing store must have already been
	 * loaded when this method is called.
	 * <p>
	 * @param	element		Element to be moved within backing store.
	 * 						NOTE: This element MUST be already added to the list.  In other words,
	 * 						once this method is complete an indexOf() call must return a non-
	 * 						negative number.
	 */
	protected void updatePositionOfElement(Object element) {
		// Preconditions: the element is already in the list and the backing store is loaded.
		if (element == null) return;
		
		List elementsList = getElementsList();
		int beforeIndex = elementsList.indexOf(element);
		// The element is removed first so that it is not compared against itself while scanning
		// for its slot.
		elementsList.remove(element);
		
		// Find position in which to re-insert element
		String sortField = SORT_FIELD;
		Number posObj = (Number)((Map)element).get(sortField);
		// With no position the element is appended to the end.
		if (posObj != null) {
			int insertIndex = elementsList.size();
			int curIndex = 0;
			Map curMap;
			Iterator iter = elementsList.iterator();
			while (iter.hasNext()) {
				curMap = (Map)iter.next();
				Number curPosObj = (Number)curMap.get(sortField);
				if (curPosObj != null) {
					// Inserts the element before the first one whose position is greater or equal.
					// Equal positions place the moved element first. Elements without a position
					// are skipped but still counted in the index.
					if (posObj.intValue() <= curPosObj.intValue()) {
						insertIndex = curIndex;
						break;
					}
				}
				curIndex++;
			}
			elementsList.add(insertIndex, element);
		} else {
			elementsList.add(element);
		}
		int afterIndex = elementsList.indexOf(element);
		// Fires with the old and new indices; these may come in either order.
		fireContentsChanged(this, beforeIndex, afterIndex);
	}
	
	//------------------------------------------------------------------------------------
	//	Internal Method Overrides
	//------------------------------------------------------------------------------------
	/**
	 * Returns the default name of a new category.
	 */
	public String getDefaultName() {
		String untitled = uiRealm().localizer().localize(this, UNTITLED_TEXT);
		return untitled;
	}
	/**
	 * Creates and returns a task which will create a category when run.
	 * <p>
	 * @param	element		Element whose values describe the new category.
	 */
	protected CreateTask createCreateTaskWithElement(Map element) {
		return new CategoryCreatorTask(element);
	}
	/**
	 * Creates and returns a task which will remove a category when run.
	 * <p>
	 * @param	storageObj	Storage object to be deleted from database.
	 */
	protected DeleteTask createDeleteTask(Object storageObj) {
		return new CategoryDeleteTask(storageObj);
	}
	/**
	 * Creates and returns a task which will load categories from disk or network.
	 * <p>
	 * If this method returns null, then the model will not be asked to load itself.
	 */
	protected LoaderTask createLoaderTask() {
		return new CategoryLoaderTask();
	}
	/**
	 * Creates and returns a task which will synchronize content of element with storage object 
	 * managed by this class, and store these changes on disk or network.
	 * <p>
	 * If this method returns null, then changes to the element will not be saved to disk.
	 * <p>
	 * @param	element		Changed element.
	 * @param	storageObj	Storage object associated with element.
	 */
	protected WriteTask createWriteToStorageTask(Map element, Object storageObj) {
		return new CategoryWriteToStorageTask(element, storageObj);
	}
	
	/**
	 * Creates element for storage object.
	 * @param	storageObj		Storage object to use as basis for creating element.
	 */
	protected Map createElementForStorageObject(Object storageObj) {
		MOMCEditCategoryInterface categoryObj = (MOMCEditCategoryInterface)storageObj;
		Map element = new HashMap();
		// Keeps the underlying category on the element; the controller reads it back under this
		// key.
		element.put("_STORAGE_OBJECT", storageObj);
		element.put(NAME_FIELD, categoryObj.getName());
		element.put(ISACTIVE_FIELD, categoryObj.isActive() ? Boolean.TRUE : Boolean.FALSE);
		element.put(COLOR_FIELD, categoryObj.getColor());
		// Positions follow load order because each element gets the next free value as it is
		// created.
		element.put(POSITION_FIELD, new Integer(calcNextSortValue()));
		return element;
	}
	/**
	 * Checks if storage object's parameters that are being displayed to the user match with the 
	 * element's values that are being displayed to the user.
	 * <p>
	 * @param	storageObj		Storage object to be checked.
	 * @param	element			Element to be checked.
	 * @return	Returns 0 if storage object's parameters are the same as the element's
	 * 			values.  Returns something less than 0 if storage objects parameters are
	 * 			not the same as the element's values.
	 */
	protected int compareStorageObjectParametersToElement(Object storageObj, Map element) {
		// Any mismatch returns -1, including when the storage object is not a category.
		int retVal = -1;
		if (!(storageObj instanceof MOMCEditCategoryInterface)) {
			return retVal;
		}
		MOMCEditCategoryInterface categoryObj = (MOMCEditCategoryInterface)storageObj;
		if (!compareStorageParameterToElementValue(categoryObj.getName(), element, NAME_FIELD)) {
			return retVal;
		}
		// Comparisons stop at the first field that differs.
		if (!compareStorageParameterToElementValue(
					categoryObj.isActive() ? Boolean.TRUE : Boolean.FALSE, 
					element, ISACTIVE_FIELD))
		{
			return retVal;
		}
		if (!compareStorageParameterToElementValue(categoryObj.getColor(), element, COLOR_FIELD)) {
			return retVal;
		}
		return 0;
	}
	/**
	 * Updates the element to reflect current values of its storage object.
	 * <p>
	 * @param	storageObj		Storage object to use.
	 * @param	element			Element to be updated.
	 */
	protected void useStorageObjectToUpdateElement(Object storageObj, Map element) {
		// POSITION is left unchanged, so a refresh from storage does not reorder the list.
		MOMCEditCategoryInterface categoryObj = (MOMCEditCategoryInterface)storageObj;
		element.put(NAME_FIELD, categoryObj.getName());
		element.put(ISACTIVE_FIELD, categoryObj.isActive() ? Boolean.TRUE : Boolean.FALSE);
		element.put(COLOR_FIELD, categoryObj.getColor());
	}
	
	//------------------------------------------------------------------------------------
	//	Internal Attributes
	//------------------------------------------------------------------------------------
		/** Default color of new categories. */
	private Color _defaultColor;
	
}
