/*
 * Wraps one database proxy record as a record object and forwards status, schema, manager lookups,
 * field values and listener registration to that proxy. Calls that read or write field values also
 * pass this wrapper, so the proxy receives the record facade as well as the field name. Each
 * wrapper adds one retain to its proxy when built and registers a disposal task with the shared
 * disposer that releases it. Only the type descriptor is kept locally and built on first request.
 * Equality is decided by record identifier.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCEditManagerInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCImmutableException;
import com.dalnefen.merlin.core.MOMCInsufficientPrivilegesException;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCLinkDescriptorInterface;
import com.dalnefen.merlin.core.MOMCRecordCropManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordFieldValueAuthorityInterface;
import com.dalnefen.merlin.core.MOMCRecordHistoryManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordStatusInterface;
import com.dalnefen.merlin.core.MOMCRecordTypeDescriptor;
import com.dalnefen.merlin.core.MOMCVideoProxyDescriptionInterface;
import com.dalnefen.merlin.core.event.MOMCFieldValueListenerInterface;
import com.dalnefen.util.MODisposer;

class MOMerRecord implements MOMCRecordInterface {
    
    /////////////////////////////////////////////////////////////////
    // CONSTRUCTION
    /////////////////////////////////////////////////////////////////
    
    public MOMerRecord(MOMerDbProxyRecord proxyRec) {
        // Construction is complete only once the proxy is retained and the disposal task is
        // registered; a null proxy fails in _init at the retain call.
        _init(proxyRec);
    }
    
    /////////////////////////////////////////////////////////////////
    // STATE
    /////////////////////////////////////////////////////////////////
    
    public MOMerDbProxyRecord databaseProxyRecord() {
        return _proxyRecord;
    }
    
    /**
     * The connection comes from the proxy, not from this wrapper.
     */
    public MOMerConnection connection() {
        return this.databaseProxyRecord().connection();
    }
    
    /////////////////////////////////////////////////////////////////
    // ACCESSORS
    /////////////////////////////////////////////////////////////////
    
    public long identifier() {
        // The proxy's identifier; equals compares wrappers by this value.
        return this.databaseProxyRecord().identifier();
    }
    
    public MOMCRecordStatusInterface getStatus() {
        return this.databaseProxyRecord().getStatus();
    }
    
    public int getTypeOfData() {
        return this.databaseProxyRecord().getTypeOfData();
    }
    
    /**
     * Built lazily on the first call and then reused; the check and the creation run under
     * _recordAttrLock, so concurrent first callers create only one descriptor for this record.
     */
    public MOMCRecordTypeDescriptor getTypeDescriptor() {
        synchronized (_recordAttrLock) {
            if (_typeDescriptor == null) {
                _typeDescriptor = new MOMerRecordTypeDescriptor(this);
            }
        }
        return _typeDescriptor;
    }
    
    /////////////////////////////////////////////////////////////////
    // ATTRIBUTE ACCESSOR OPERATIONS
    /////////////////////////////////////////////////////////////////
    
    public boolean isFieldEditable(String fldName) {
        return this.databaseProxyRecord().isFieldEditable(fldName);
    }
    
    public MOMCFieldSchemaInterface schemaForField(String aFieldName) {
        return this.databaseProxyRecord().schemaForField(aFieldName);
    }
    
    public MOMCLinkDescriptorInterface getLinkDescriptor() {
        return this.databaseProxyRecord().getLinkDescriptor();
    }
    
    public MOMCRecordCropManagerInterface getCropManager() {
        return this.databaseProxyRecord().getCropManager();
    }
    
    public MOMCEditManagerInterface getEditManager() {
        return this.databaseProxyRecord().getEditManager();
    }
    
    public MOMCRecordHistoryManagerInterface getHistoryManager() {
        return this.databaseProxyRecord().getHistoryManager();
    }
    
    public MOMCVideoProxyDescriptionInterface getVideoProxyDescription() {
        return this.databaseProxyRecord().getVideoProxyDescription();
    }
    
    public boolean hasValuesForFields(String[] fieldNames) {
        return this.databaseProxyRecord().hasValuesForFields(fieldNames);
    }
    
    public String stringValueForField(String fieldName)
            throws MOMCInvalidFieldException {
        // The proxy gets this wrapper along with the field name; plainTextValueForField,
        // valueForField and setValueForField pass it the same way.
        return this.databaseProxyRecord().stringValueForField(this, fieldName);
    }
    
    public String plainTextValueForField(String fieldName)
            throws MOMCInvalidFieldException {
        return this.databaseProxyRecord().plainTextValueForField(this, fieldName);
    }
    
    public void clearValueForField(String fieldName) {
        this.databaseProxyRecord().clearValueForField(fieldName);
    }
    
    public Object valueForField(String fieldName) throws MOMCInvalidFieldException {
        return this.databaseProxyRecord().valueForField(this, fieldName);
    }
    
    public void setValueForField(Object sender,
                                 Object value,
                                 String fieldName)
               throws MOMCInvalidFieldException,
                      MOMCInsufficientPrivilegesException,
                      MOMCImmutableException {
        // The record goes first and the caller's sender second; the proxy's invalid-field,
        // privilege and immutability exceptions reach the caller as they are.
        this.databaseProxyRecord().setValueForField(this, sender, value, fieldName);
    }
    
    public MOMCFieldValueListenerInterface[] fieldValueListeners() {
        return this.databaseProxyRecord().fieldValueListeners();
    }

    public void addFieldValueListener(MOMCFieldValueListenerInterface listener) {
        // This wrapper stores no listeners itself; registration and removal both go to the proxy.
        this.databaseProxyRecord().addFieldValueListener(listener);
    }
    
    public void removeFieldValueListener(MOMCFieldValueListenerInterface listener) {
        this.databaseProxyRecord().removeFieldValueListener(listener);
    }
    
    public MOMCRecordFieldValueAuthorityInterface fieldValueAuthorityForField(String fieldName) {
        return this.databaseProxyRecord().fieldValueAuthorityForField(fieldName);
    }
    
    public MOMCRecordFieldValueAuthorityInterface acquireFieldValueAuthorityForField(String fieldName) {
        return this.databaseProxyRecord().acquireFieldValueAuthorityForField(fieldName);
    }
    
    
    /////////////////////////////////////////////////////////////////
    // OBJECT OVERRIDES
    /////////////////////////////////////////////////////////////////
    
    public int hashCode() {
        // The hash follows the proxy's hash, so wrappers around the same proxy hash alike.
        return this.databaseProxyRecord().hashCode();
    }
    
    public boolean equals(Object object) {
        // Identity is checked first. Identifiers are compared only when that check fails and the
        // other object is also a MOMerRecord, so two wrappers whose proxies both report identifier
        // 42 are equal; any other type, null included, gives false.
        boolean retVal = super.equals(object);
        if ((!retVal) && MOMerRecord.class.isInstance(object)) {
            MOMerRecord otherRecord = (MOMerRecord)object;
            retVal = this.identifier() == otherRecord.identifier();
        }
        return retVal;
    }
    
    /////////////////////////////////////////////////////////////////
    // CONSTANTS
    /////////////////////////////////////////////////////////////////
    
    public static final String CIMAGEID_FIELD = "cimageid";
    
    /////////////////////////////////////////////////////////////////
    // PRIVATE
    /////////////////////////////////////////////////////////////////
    
    private static class _DisposalTask implements Runnable {
        
        private java.lang.ref.WeakReference _proxyRecord;
        
        /**
         * Holds the proxy weakly, so the task keeps no reference to the record it cleans up after
         * (the proxy's edit manager and video proxy description hold records of it); the database
         * holds the proxy until its last release.
         */
        public _DisposalTask(MOMerDbProxyRecord proxyRec) {
            _proxyRecord = new java.lang.ref.WeakReference(proxyRec);
        }
        
        public void run() {
            // If the proxy has already been collected there is nothing to release; otherwise this
            // balances the retain made in _init.
            MOMerDbProxyRecord proxyRec = (MOMerDbProxyRecord) _proxyRecord.get();
            if (proxyRec != null)
                proxyRec.release();
        }
        
    } // class _DisposalTask
    
    private void _init(MOMerDbProxyRecord proxyRec) {
        // Retain and disposal registration form a pair: the task's release undoes this retain, so
        // dropping either side unbalances the proxy's count.
        _proxyRecord = proxyRec;
        _proxyRecord.retain();
        // The disposer is given this record as the object to track, while the task refers only to
        // the proxy.
        MODisposer.sharedDisposer().registerDisposalTask(this, new _DisposalTask(proxyRec));    
    }
    
    private static final MOMCFieldValueListenerInterface[] _EMPTY_LISTENERS_ARRAY =
        new MOMCFieldValueListenerInterface[0];
    
    private MOMerDbProxyRecord _proxyRecord;
    /**
     * Guards only the lazy creation of _typeDescriptor.
     */
    private Object _recordAttrLock = new Object();
    private MOMCRecordTypeDescriptor _typeDescriptor;
    
} // class MOMerRecord
