package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.client.metadata.MOMCMetadataPrefsManager;
import com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemContainer;
import com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemModel;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/*
* Reorderable item model for the color code fields of a color code config
* context. Keeps the context's field list in sync with the items shown and
* marks the context dirty when the items change.
*/
public class MOMCColorCodeFieldModel extends MOMCReorderableItemModel {

	/* *********************************************************************
	 * INSTANCE VARIABLES
	 ***********************************************************************/
	private MOMCColorCodeConfigContext _configContext;
	private MOMCConnectionInterface _connection;
	private MOMCMetadataFieldConfig[] _orderedFieldArray;
	private TreeSet _orderedFields;
	private MOUIRealm _realm;
	private MOMCShapeIcon[] _shapeIcons;



	/* *********************************************************************
	 * CONSTRUCTORS
	 ***********************************************************************/
	
	/**
	 * Initializes a new MOMCColorCodeFieldModel, for use on realm <code>realm</code> 
	 * to communicate with server <code>connection</code>. Prior to invoking any 
	 * other methods on this model, you should call <code>setColorCodeConfigContext(ctxt)
	 * </code> on it.
	 */
	public MOMCColorCodeFieldModel(
		MOUIRealm realm, 
		MOMCConnectionInterface connection,
		ReorderableItemContainerFactory factory
	) {		
		super(factory);
		
		_init(realm, connection);
	}

	
	
	/* *********************************************************************
	 * ACCESSING
	 ***********************************************************************/
	 
	/**
	 * The realm that this model instance is used on.
	 */
	public MOUIRealm uiRealm() {
		return _realm;
	}
	
	
	/**
	 * The connection that this model instance is used with.
	 */
	public MOMCConnectionInterface connection() {
		return _connection;
	}


	/**
	 * The metadata config manager for this model instance.
	 */
	public MOMCMetadataConfigManager getMetadataConfigManager() {
		return MOMCMetadataPrefsManager.getMetadataPrefsManagerForRealm(uiRealm()).getActiveMetadataConfigManager();
	}


	/**
	 * Returns the color code config context being presented by this component.
	 */
	public MOMCColorCodeConfigContext getColorCodeConfigContext() {
		return _configContext;
	}
	
	
	/**
	 * Sets the color code config context being presented by this component.
	 */
	public void setColorCodeConfigContext(MOMCColorCodeConfigContext ctxt) {
		// Swapping contexts drops both cached field lists, so the combo boxes and the unused-field
		// search are rebuilt for the new context's realm config.
		if (ctxt != _configContext) {
			MOMCColorCodeConfigContext oldCtxt = _configContext;
			
			_orderedFields = null;
			_orderedFieldArray = null;
			_configContext = null;
			
			// The old context's items are cleared first, so no container still points at the
			// previous context's field configs before the new ones are installed.
			if (oldCtxt != null)
				setReorderableItems(null);
			_configContext = ctxt;
			if (ctxt != null)
				setReorderableItems(ctxt.getColorCodeFields());
		}
	}
	



	/**
	 * Returns the instances of MOMCShapeIcon that can be assigned to items
	 * of type MOMCColorCodeFieldConfig. Created on first use.
	 */
	public MOMCShapeIcon[] getShapeIcons() {
		if (_shapeIcons == null)
			_shapeIcons = MOMCColorCodeFieldContainer.createShapeIcons();
		return _shapeIcons;
	}


	/* 
	 * Override; creates a MOMCColorCodeFieldConfig for the first unused field
	 * with the first unused shape, or returns null if there is no field.
	 */
	public Object createItem() {
		MOMCColorCodeFieldConfig retVal = null;
		MOMCMetadataFieldConfig nextField = getFirstUnusedField();
		if (nextField != null) {
			retVal = new MOMCColorCodeFieldConfig(uiRealm(), nextField);
			retVal.setShape(getFirstUnusedShape());
		}
		return retVal;
	}
	

	/* 
	 * Override; appends a newly created item and features it
	 */
	public void addItem(boolean beginEditing) {
		// createItem returns null when there are no displayable fields. Nothing is added then.
		Object newItem = createItem();
		if (newItem == null)
			return;
		List itemList = getReorderableItemsAsList();
		itemList.add(newItem);
		// The context is marked dirty before the new item list is pushed, so listeners reacting to
		// the item change already see a dirty context.
		setDirtyContext();
		setReorderableItemsFeaturing(itemList.toArray(), newItem);
	}
	


	/* 
	 * Override; removes the container's item from our list
	 */
	public void removeItem(MOMCReorderableItemContainer item) {
		if (item != null) {
			List itemList = getReorderableItemsAsList(); 
			itemList.remove(item.getReorderableItem());
			// The container is detached from its item before the list is reset, so it stops
			// referring to a config that is no longer in the context.
			item.setReorderableItem(null);
			setDirtyContext();
			setReorderableItems(itemList.toArray());
		}
	}
	

	/**
	 * Override to make sure corresponding UI item is in sync.
	 */
	public MOMCReorderableItemContainer createReorderableItemContainerForObject(Object item) {
		MOMCColorCodeFieldContainer retVal = (MOMCColorCodeFieldContainer)super.createReorderableItemContainerForObject(item);
		if (retVal != null) {
			JComboBox fieldSelector = (JComboBox)retVal.getNameEditorComponent();
			// Every container's selector shares the one cached, display-name-ordered array from
			// getOrderedFieldsArray.
			fieldSelector.setModel(new DefaultComboBoxModel(getOrderedFieldsArray()));
		}
		return retVal;
	}
  

	/**
	 * Overridden to reflect changes made to the order of value match fields and things
	 * like that.
	 */
	public void setIndexOfItem(int index, MOMCReorderableItemContainer cnt) {
		super.setIndexOfItem(index, cnt);
		setDirtyContext();
	}
  
  

	/**
	 * When our item list changes, we make sure our color code config's list changes,
	 * too.
	 */
	public void setReorderableItemsFeaturing(Object[] items, Object featured) {
		super.setReorderableItemsFeaturing(items, featured);
		
		MOMCColorCodeConfigContext ctxt = getColorCodeConfigContext();
		if (ctxt != null) {
			items = getReorderableItems();
			// the context needs an array typed as MOMCColorCodeFieldConfig[]
			if (!MOMCColorCodeFieldConfig[].class.isInstance(items))
				items = Arrays.asList(items).toArray(new MOMCColorCodeFieldConfig[items.length]);
			// This keeps the context's field list identical to the items shown. Every add, remove
			// and reorder ends up here, directly or through setReorderableItems.
			ctxt.setColorCodeFields((MOMCColorCodeFieldConfig[])items);
		}
	}
  
	

	
	
	
	
	/* *********************************************************************
	 * METADATA FIELD UTILITY METHODS
	 ***********************************************************************/
	
	/**
	 * Returns the first <em>unused</em> metadata field anywhere in our fields that
	 * can be assigned to a new color code item.
	 * <p>
	 * Always invoke this method when creating a new item in the UI. Well, unless you
	 * know what you're doing.
	 */
	protected MOMCMetadataFieldConfig getFirstUnusedField() {
		MOMCMetadataFieldConfig retVal = null;
		MOMCMetadataFieldConfig[] fields = getOrderedFieldsArray();
		// When every field is already used, the loop stops at the end and returns the last field
		// anyway, which is a duplicate. With no fields at all it returns null.
		int i = 0;
		if (i < fields.length) {
			do { 
				retVal = fields[i++]; 
			} while ((i < fields.length) && (getIndexOfItemForConfig(retVal) >= 0));
		}
		return retVal;
	}
	

	/**
	 * Returns the first <em>unused</em> shape icon belonging to our model that can be 
	 * assigned to a new item.
	 * <p>
	 * Always invoke this method when creating a new item in the UI. Well, unless you
	 * know what you're doing.
	 */
	protected MOMCShapeIcon getFirstUnusedShape() {
		// This fallback is used only when every shape icon is already taken, so shapes may repeat
		// once the icons run out.
		MOMCShapeIcon retVal = new MOMCCircleIcon();
		MOMCShapeIcon[] icons = getShapeIcons();
		
		for (int i = 0; i < icons.length; i++) {
			if (getFirstIndexOfItemWithShape(icons[i]) < 0) {
				retVal = icons[i];
				break;
			}
		}
		return retVal;
	}
	


	/**
	 * Returns the first (lowest) index of a color code field config with shape
	 * <code>shape</code>, or -1 if none exists.
	 */
	protected int getFirstIndexOfItemWithShape(MOMCShapeIcon shape) {
		int retVal = -1;
		MOMCColorCodeFieldConfig config;
		int i = 0;
		int count = getItemCount();

		while ((retVal < 0) && (i < count)) {
			// getReorderableItems() is called on each pass. Every item is assumed to be a
			// MOMCColorCodeFieldConfig, because the cast would fail otherwise.
			config = (MOMCColorCodeFieldConfig)getReorderableItems()[i];
			if (shape.equals(config.getShape()))
				retVal = i;
			i++;
		}
		return retVal;
	}


	
	/**
	 * Returns the (lowest) index of the color code field config referencing 
	 * <code>fieldConfig</code>, or -1 if none exists.
	 */
	protected int getIndexOfItemForConfig(MOMCMetadataFieldConfig fieldConfig) {
		int retVal = -1;
		MOMCColorCodeFieldConfig config;
		Object[] items = getReorderableItems();
		int i = 0;
		
		while ((retVal < 0) && (i < items.length)) {
			config = (MOMCColorCodeFieldConfig)items[i];
			// The match relies on MOMCMetadataFieldConfig.equals. A null fieldConfig throws
			// NullPointerException here.
			if (fieldConfig.equals(config.getFieldConfig()))
				retVal = i;
			i++;
		}
		return retVal;
	}

	

	/* (Protected) 
	 * Returns a MOMCMetadataFieldConfig[] array whose contents correspond 
	 * with the ordered set returned by getOrderedFieldConfigs(). The array is
	 * cached, so clients should not modify it.
	 */
	protected MOMCMetadataFieldConfig[] getOrderedFieldsArray() {
		if (_orderedFieldArray == null) {
			Set fields = getOrderedFieldConfigs();
			_orderedFieldArray = new MOMCMetadataFieldConfig[fields.size()];
			_orderedFieldArray = (MOMCMetadataFieldConfig[])fields.toArray(_orderedFieldArray);
		}
		return _orderedFieldArray;
	}



	/**
	 * Returns an ordered set of our MetadataFieldConfigs, with their order determined
	 * by comparing their displayNames (see MOMCMetadataFieldConfig). Results are cached.
	 */
	protected Set getOrderedFieldConfigs() {
		if (_orderedFields == null) {
			// The TreeSet treats fields whose display names differ only by case as duplicates and
			// keeps just the first. For example, "Caption" and "caption" collapse to one entry.
			_orderedFields = new TreeSet(new _FieldConfigComparator());
			_orderedFields.addAll(Arrays.asList(getMetadataConfigManager().configurationsForDisplayableFields()));
		}
		return _orderedFields;
	}

	

	/* *********************************************************************
	 * MISC. UTILITY METHODS
	 ***********************************************************************/
	/**
	 * (Protected) Returns a new ArrayList instance, containing all of this
	 * model's reorderable items and thus suitable for modification by
	 * clients without affecting the model. Clients are required to invoke
	 * setReorderableItems() after changes are made to ensure correct
	 * model logic.
	 */
	protected List getReorderableItemsAsList() {
		Object[] items = getReorderableItems();
		// The extra slot of capacity lets addItem append one item without the list growing.
		ArrayList retVal = new ArrayList(items.length + 1);
		retVal.addAll(Arrays.asList(items));
		return retVal;
	}


	/**
	 * Sets the color context's "dirty" field to true.
	 */
	protected void setDirtyContext() {
		MOMCColorCodeConfigContext ctxt = getColorCodeConfigContext(); 
		if (ctxt != null)
			ctxt.setDirty(true);
	}



	/* *********************************************************************
	 * INITIALIZATION
	 ***********************************************************************/
	private void _init(
		MOUIRealm realm, 
		MOMCConnectionInterface connection
	) {
		_realm = realm;
		_connection = connection;
	}
	

	
	
	
	/* *********************************************************************
	 * INNER CLASSES
	 ***********************************************************************/
	private static class _FieldConfigComparator implements Comparator {
		public int compare(Object a, Object b) {
			// Ordering: two nulls compare as equal, and a null sorts after any non-null field.
			// Non-null fields are compared by lower-cased display name, and a null displayName
			// throws.
			int retVal = 1;
			if (a != null) {
				if (b != null) {
					String aDN = ((MOMCMetadataFieldConfig)a).displayName();
					String bDN = ((MOMCMetadataFieldConfig)b).displayName();
					retVal = aDN.toLowerCase().compareTo(bDN.toLowerCase());
				} else {
					retVal = -1;
				}
			} else {
				if (b == null)
					retVal = 0;
			}
			return retVal;
		}
	}


	
}
