/*
 * Wraps a bridged video category as an edit category. Name, color and sort position are read from
 * and written to it, and each of those setters writes straight to the database through flush. The
 * active flag lives instead in the category manager's per-category property map and is not
 * flushed. Categories order by sort position, then by identifier, and are equal when their
 * identifiers match.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCEditCategoryInterface;
import com.dalnefen.merlin.core.MOMCException;

import java.awt.Color;
import java.util.Map;

class MOMerEditCategory extends MOMerCancelableObject implements MOMCEditCategoryInterface, Comparable {
	public static final String IS_ACTIVE_PROP = "isActive";
	
	public MOMerEditCategory(MOMerEditCategoryManager catManager, MOMerVideoCategory bCat) {
		super(catManager.connection());
		_init(catManager, bCat);
	}
	
	public MOMerVideoCategory getBridgedVideoCategory() { 
		return _bridgedCat;
	}
	
	public MOMerEditCategoryManager editCategoryManager() { 
		return _categoryManager;
	}

	public int getIndex() {
		return getBridgedVideoCategory().sortPos();
	}
	
	public void setIndex(int index) throws MOMCConnectionException, MOMCCanceledException {
		getBridgedVideoCategory().setSortPos(index);
		flush();
	}

	/**
	 * Returns -1 for null or a non-category. For indices 2 and 5 it returns -3; for equal index 4
	 * with identifiers 10 and 12 it returns -1.
	 */
	public int compareTo(Object other) {
		int retVal = -1;
		
		if(other != null && MOMerEditCategory.class.isInstance(other)) {
			int comp = this.getIndex() - ((MOMerEditCategory) other).getIndex();
			// Equal indices return 0 only for equal categories, and otherwise order by identifier, so
			// sorting never merges distinct categories.
			if(comp == 0) {
				if(this.equals(other)) {
					retVal = comp;
				} else {
					retVal = (this.getIdentifier() < ((MOMerEditCategory) other).getIdentifier()) ? -1 : 1;
				}
			} else {
				retVal = comp;
			} 
		}

		return retVal;
	}
	
	// implementation of MOMCEditCategoryInterface
	public long getIdentifier() {
		return getBridgedVideoCategory().Id();
	}
	
	public String getName() {
		return getBridgedVideoCategory().getName();
	}
	
	/**
	 * The manager may alter the name to keep it unique before it is stored.
	 */
	public void setName(String name) throws MOMCConnectionException, MOMCCanceledException {
		name = editCategoryManager().getUniqueVariantOf(name);
		getBridgedVideoCategory().setName(name);
		flush();
	}
	
	public boolean isActive() {
		// Categories without a stored isActive property default to active.
		boolean retVal = true;
		
		Object value = getValueOfProperty(IS_ACTIVE_PROP);
		if(value != null) {
			retVal = ((Boolean) value).booleanValue();
		}
		return retVal;
	}
	
	/**
	 * Writes only to the manager's property map, so there is no database write, and the value is
	 * dropped if the manager has no map for this identifier.
	 */
	public void setActive(boolean flag) {
		setValueOfProperty(new Boolean(flag), IS_ACTIVE_PROP);
	}
	
	
	public Color getColor() {
	    return getBridgedVideoCategory().getColor();
	}
	
	public void setColor(Color color) throws MOMCConnectionException, MOMCCanceledException {
		getBridgedVideoCategory().setColor(color);
		flush();
	}
	
	/**
	 * Consistent with equals, since equal identifiers always give equal hashes.
	 */
	public int hashCode() {
		// lop off the MS 4 bytes of the identifer
		return ((int) getIdentifier());
	}
	
	/**
	 * Any MOMCEditCategoryInterface with the same identifier counts as equal, not only this class.
	 */
	public boolean equals(Object other) {
		boolean retVal = (this == other);

		if(!retVal && MOMCEditCategoryInterface.class.isInstance(other)) {
			retVal = this.getIdentifier() == ((MOMCEditCategoryInterface) other).getIdentifier();		}
		return retVal;
	}
	
	/**
	 * The per-instance lock serializes flushes of one category. The idler is marked busy around
	 * the database write, and the finally block clears that flag on every path. Any MOMCException
	 * from the write is rethrown as a connection error, with only its message kept.
	 */
	protected void flush() throws MOMCConnectionException, MOMCCanceledException { 
		synchronized(_dbLock) {
			MOMerVideoCategory vCat = getBridgedVideoCategory();
			MOMerCancelIdler idler = cancelIdler();
			try {
				idler.setIsPerformingOperation(true);
				vCat.flushToDatabase(connection().getBridgedServer(), idler, null);
				idler.setIsPerformingOperation(false);
				// invalidate the category manager's cache
				editCategoryManager().clearCache();
			} catch (MOMCException me) {
				// something went wrong
				me.printStackTrace();
				throw new MOMCConnectionException(me.getMessage());
			} finally {
	            idler.setIsPerformingOperation(false);
	        }
		}
	}
	
	/**
	 * Returns null when the manager has no map or the property is unset; the map's own monitor
	 * guards each access.
	 */
	protected Object getValueOfProperty(String property) {
		Object retVal = null;
		Map props = editCategoryManager().getPropertiesForCategoryWithIdentifier(getIdentifier());
		if(props != null) {
			synchronized(props) {
				retVal = props.get(property);
			}
		}
		return retVal; 
	}
	
	protected void setValueOfProperty(Object value, String property) {
		Map props = editCategoryManager().getPropertiesForCategoryWithIdentifier(getIdentifier());
		if(props != null) {
			synchronized(props) {
				props.put(property, value);
			}
		}
	}
	
	// privates
	private void _init(MOMerEditCategoryManager catManager, MOMerVideoCategory bridgedCat) {
		_categoryManager = catManager;
		_bridgedCat = bridgedCat;
	}
	
	private MOMerVideoCategory _bridgedCat;
	private MOMerEditCategoryManager _categoryManager;
	private Object _dbLock = new Object();

}
