package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCTimeCode;
import com.dalnefen.merlin.core.MOMCTimeCodeInterface;
import com.dalnefen.merlin.core.MOMCVideoClipInterface;
import com.dalnefen.util.MOTaskRunner;

import java.util.Map;

/**
 * The backing model used by the clip list display table.
 * <p>
 * <strong>Backing Elements of Model.</strong>
 * Besides the key-value pairs of the base video edit model, the backing elements contain:
 * <br>- The in point of the clip, in seconds, mapped to the EDITTIME key.
 * <br>- The out point of the clip, in seconds, mapped to the OUTPOINT key.
 */
public class MOMCEditItemClipListModel extends MOMCEditItemBaseVideoEditListModel {
	
		/** Field name used to define outpoint of clip. */
	public static final String OUTPOINT_FIELD = "OUTPOINT";
	
	/**
	 * Task which will write key-value pairs of a backing dictionary element to 
	 * an active storage object.
	 */
	protected class ClipWriteToStorageTask extends VideoEditWriteToStorageTask {
		/**
		 * Writes the in and out points after the base fields, only where they differ from the
		 * element.
		 */
		public ClipWriteToStorageTask(Map element, Object storageObj) {
			super(element, storageObj);
		}
		
		/**
		 * Writes parameters to backing storage object.
		 * <p>
		 * @param	record			Movie context of backing storage object.
		 * @param	parameters		New parameters to be used to update backing storage object.
		 * @param	storageObj		Backing storage object.
		 */
		protected void writeParametersToStorageObject(MOMCRecordInterface record, Map parameters, Object storageObj) 
			throws Exception 
		{
			super.writeParametersToStorageObject(record, parameters, storageObj);
			// Reused for the out point; if the clip has no out point, time still holds the in
			// point value from the earlier check.
			Number time = null;
			MOMCVideoClipInterface clipObj = (MOMCVideoClipInterface)storageObj;
			MOMCTimeCodeInterface editTimeCode = clipObj.getInPoint();
			if (editTimeCode != null) {
				time = new Double(editTimeCode.getOffsetSeconds());
			}
			if (parameters.get("EDITTIME") != null && !compareStorageParameterToElementValue(time, parameters, "EDITTIME")) {
				// Converted to float, so the seconds value loses precision.
				editTimeCode = new MOMCTimeCode(((Number)parameters.get("EDITTIME")).floatValue());
				clipObj.setInPoint(editTimeCode);
			}
			editTimeCode = clipObj.getOutPoint();
			if (editTimeCode != null) {
				time = new Double(editTimeCode.getOffsetSeconds());
			}
			if (parameters.get(OUTPOINT_FIELD) != null && !compareStorageParameterToElementValue(time, parameters, OUTPOINT_FIELD)) {
				editTimeCode = new MOMCTimeCode(((Number)parameters.get(OUTPOINT_FIELD)).floatValue());
				clipObj.setOutPoint(editTimeCode);
			}
		}
	}

	
	/**
	 * Creates new clip list model.
	 * <p>
	 * @param	uiRealm		Realm hosting items.
	 * @param	taskRunner	Task runner used to load items asynchronously.
	 * @param	record		Movie record used to load items asynchronously.
	 */
	public MOMCEditItemClipListModel(MOUIRealm uiRealm, MOTaskRunner taskRunner, MOMCRecordInterface record) {
		super(uiRealm, taskRunner, record);
	}
	
	//------------------------------------------------------------------------------------
	//	Abstract Method Overrides
	//------------------------------------------------------------------------------------
	/**
	 * Creates a new element which is to be added to the backing store. This method does
	 * <em>not</em> add the new element to the backing store.
	 * <p>
	 * The out point of the new element defaults to 0.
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
		Map map = (Map)super.createBackingElement(null);
		// A new clip's out point defaults to 0 seconds unless an initial value overrides it.
		map.put(OUTPOINT_FIELD, new Float(0f));
		if (initialValuesOrNull != null) {
			map.putAll(initialValuesOrNull);
		}
		return map;
	}
	/**
	 * Overridden to ensure the OUTPOINT value is a valid movie time.
	 * <p>
	 * @param	listElement	Element within list that is being changed.
	 * @param	valueMap	Map of edits that will be applied to element.
	 */
	protected void saveBackingElement(Object listElement, Map valueMap) {
		// Called before the superclass saves, so the out point is checked before the edit is
		// applied.
		ensureValidMovieTime(valueMap, OUTPOINT_FIELD);
		super.saveBackingElement(listElement, valueMap);
	}
	
	//------------------------------------------------------------------------------------
	//	Internal Method Overrides
	//------------------------------------------------------------------------------------
	/**
	 * Gets the storage object class of a clip.
	 */
	protected Class getStorageObjectClass() {
		return MOMCVideoClipInterface.class;
	}
	
	/**
	 * Creates element for storage object.
	 * @param	storageObj		Storage object to use as basis for creating element.
	 */
	protected Map createElementForStorageObject(Object storageObj) {
		Map element = super.createElementForStorageObject(storageObj);
		MOMCVideoClipInterface editObj = (MOMCVideoClipInterface)storageObj;
		// In and out points are stored as seconds under EDITTIME and OUTPOINT.
		element.put("EDITTIME", createTimeAsSecondsForTimeCode(editObj.getInPoint()));
		element.put(OUTPOINT_FIELD, createTimeAsSecondsForTimeCode(editObj.getOutPoint()));
		return element;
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
		return new ClipWriteToStorageTask(element, storageObj);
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
		int retVal = super.compareStorageObjectParametersToElement(storageObj, element);
		// A mismatch in the base fields is reported without checking the out point.
		if (retVal != 0) {
			return retVal;
		}
		MOMCVideoClipInterface editObj = (MOMCVideoClipInterface)storageObj;
		// The out point is converted to seconds before comparing, as the element holds seconds.
		if (!compareStorageParameterToElementValue(createTimeAsSecondsForTimeCode(editObj.getOutPoint()), element, OUTPOINT_FIELD)) {
			// A differing out point is reported as a mismatch.
			return -1;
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
		super.useStorageObjectToUpdateElement(storageObj, element);
		MOMCVideoClipInterface editObj = (MOMCVideoClipInterface)storageObj;
		// Only the out point is refreshed here; the in point is left to the superclass.
		element.put(OUTPOINT_FIELD, createTimeAsSecondsForTimeCode(editObj.getOutPoint()));
	}

}
