package com.dalnefen.merlin.client.metadata;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.state.MOObjectState;
import com.dalnefen.util.state.MOObjectStateManager;

/**
 * Runnable task that undoes or redoes a metadata value change. When run, it
 * selects the record described by <code>_recordInfo</code> if needed and then
 * stores the given value (<code>_value</code>) in the given field
 * (<code>_fieldName</code>) of that record.
 * The
 * {@link #storeUndoableFieldChange(MOMCDatabaseViewWindowControllerInterface, MOMCFetchedRecordInfo, MOMCMetadataFieldConfig, Object, Object)}
 * convenience method stores undoable state in the undo manager.
 */
public class MOMCValueChangeUndoTask implements Runnable {

/**
 * Text used to describe the change in the undo manager
 */	
    public static final String FIELD_CHANGE_UNDO_DESC = "Value Change";
	
    private MOMCDatabaseViewWindowControllerInterface _winController;
    private MOMCFetchedRecordInfo _recordInfo;
    private String _fieldName;
    private Object _value;

    /**
     * Returns true only when the old and new values differ and an undo step was recorded.
     */
    public static boolean storeUndoableFieldChange(MOMCDatabaseViewWindowControllerInterface winController, MOMCFetchedRecordInfo recInfo, MOMCMetadataFieldConfig fieldConfig, Object oldValue, Object newValue) {
        return _storeUndoableFieldChange(winController, recInfo, fieldConfig, oldValue, newValue); }

    
    public MOMCValueChangeUndoTask(MOMCDatabaseViewWindowControllerInterface winController, MOMCFetchedRecordInfo info, String fieldName, Object value){
		_winController=winController;
		_recordInfo=info;
		_fieldName=fieldName;
		_value=value;
    }
    

    /**
	 * Returns the window controller used to load the record for this task
	 */
    public MOMCDatabaseViewWindowControllerInterface getWindowController(){
		return _winController;
    }

       /**
     * Returns the selection manager for this task's window controller.
     */
    public MOMCArchiveSelectionManager selectionManager() {
		return getWindowController().archiveSelectionManager(); }

   /**
    * Returns the record for this task.
    */
    public MOMCRecordInterface record() { return recordInfo().record(); }
   
    /**
     * @return MOMCFetchedRecordInfo
     */
    public MOMCFetchedRecordInfo recordInfo() { return  _recordInfo; }
    
    /**
     * If the record for this task is not the last selected item, removes its
     * record info from the selection and adds it again.
     */
    public void selectRecordIfNeeded() {
	MOMCArchiveSelectionManager sMgr = selectionManager();
	Object activeItem = sMgr.lastSelectedItem();
	boolean thisRecordIsActive = false;
	// The class object is looked up once and cached in the static field; later calls reuse it.
	if ((fetchedRecordInfoClass == null ? (fetchedRecordInfoClass = classForName("com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo")) : fetchedRecordInfoClass).isInstance(activeItem)) {
	    MOMCRecordInterface activeRec = ((MOMCFetchedRecordInfo)activeItem).record();
	    if (record().equals(activeRec))
		thisRecordIsActive = true; }
	
	// Removing before adding makes this record the last selected item even when it is already in
	// the selection.
	if (!thisRecordIsActive) {
	    sMgr.removeSelectedItem(recordInfo());
	    sMgr.addSelectedItem(recordInfo()); }}


    public void run() {
		selectRecordIfNeeded();
		// The record is selected first so the change is applied while that record is the active
		// one. A failed store is only printed, so run still completes.
		try {record().setValueForField(this, _value, _fieldName);}
	    catch (MOMCException ex) {
	        ex.printStackTrace();
		}
        
	}
    

	/**
	 * Field name and display text come from either a field schema or a field config. Any other
	 * field info leaves the name null and the text empty.
	 */
	private static boolean _storeUndoableFieldChange(MOMCDatabaseViewWindowControllerInterface winController, MOMCFetchedRecordInfo recInfo, Object fieldInfo, Object oldValue, Object newValue) {
		boolean retVal = false; 
        String fieldName = null, fieldText;
 		if (fieldInfo instanceof MOMCFieldSchemaInterface) {
		    fieldName = ((MOMCFieldSchemaInterface)fieldInfo).getName();
		    fieldText = ((MOMCFieldSchemaInterface)fieldInfo).getText(); }
		else if (fieldInfo instanceof MOMCMetadataFieldConfig) {
		    fieldName = ((MOMCMetadataFieldConfig)fieldInfo).fieldName();
		    fieldText = ((MOMCMetadataFieldConfig)fieldInfo).displayName(); }
		else
		    fieldText = "";
		MOUIRealm realm = winController.uiRealm();
		MOObjectStateManager stateManager = realm.undoManager().objectStateManager();
		// An empty string is stored as null, so clearing a field that was already null counts as
		// no change and records no undo step.
		if ((stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass).isInstance(newValue) && ((String)newValue).length() == 0)
		    newValue = null;
	    // Identical references or equal values count as no change, so nothing is stored and false
	    // is returned. A null old value equals only a null new value.
	    if (newValue != oldValue && (oldValue == null || !oldValue.equals(newValue))) { // Don't store if the value hasn't changed
			// The task given to beginTaskChange carries the old value and undoes the change; the
			// one given to endTaskChange carries the new value and redoes it.
			MOObjectState state = stateManager.beginTaskChange(recInfo, new MOMCValueChangeUndoTask(winController, recInfo, fieldName, oldValue));
	        // The undo description names the field in question.
			if (state != null)
			    state.setProperty("undoDescription", new StringBuffer().append(realm.localizer().localize(valueChangeUndoTaskClass == null ? (valueChangeUndoTaskClass = classForName("com.dalnefen.merlin.client.metadata.MOMCValueChangeUndoTask")) : valueChangeUndoTaskClass, FIELD_CHANGE_UNDO_DESC)).append(": ").append(fieldText).toString());	
			stateManager.endTaskChange(new MOMCValueChangeUndoTask(winController, recInfo, fieldName, newValue));
		    retVal = true; }
		return retVal;
	}

    static Class fetchedRecordInfoClass;
    static Class stringClass;
    static Class valueChangeUndoTaskClass;

    /**
     * A missing class is rethrown as NoClassDefFoundError. Any other throwable passes through
     * unchecked without being wrapped.
     */
    static Class classForName(String className) {
        try {
            try {
                return Class.forName(className); }
            catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex); }}
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The unchecked cast lets a checked throwable be thrown without declaring it. This method
     * never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        throw (T)ex;
    }

}
