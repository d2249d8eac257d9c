/*
 * Holds a native batch edit description from the MOMerlinCoreJni library behind a long handle.
 * Each addEdit overload adds one field edit to that native object, and reset and numEdits act on
 * the same handle. The no-argument constructor creates its own native object, which finalize
 * deletes. A wrapper built from an existing handle only borrows it and never deletes it. A string
 * edit to the field _subjdate is split into three int edits on subjday, subjmonth and subjyear.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.util.MOSubjectDateValueFormat;

class MOMerBatchEditOp implements com.dalnefen.merlin.core.jni.MOMerAdministrativeFieldConstants {
    /**
     * Verb codes for string edits, passed as inVerb to the native call; 0 means replace.
     */
    public static final int			kBatchEditVerbReplace = 0;
    public static final int			kBatchEditVerbPrepend = 1;
    public static final int			kBatchEditVerbAppend = 2;
	
    public MOMerBatchEditOp() {
        _init(0);
    }

    public MOMerBatchEditOp(long existingNativeRef) {
        _init(existingNativeRef);
    }

    public long nativeReference() {
        return _nativeRef;
    }

    public void addEdit(String inField, String inValue, int inVerb) {
        if(inField.equalsIgnoreCase("_subjdate")) {
            addSubjectDateEdit(inValue);
        } else {
            doAddEditString(inField, inValue,inVerb);
        }
    }

    public void addEdit(String inField, boolean inBool) {
        nativeAddEdit(nativeReference(), inField, inBool);
    }
	
    public void addEdit(String inField, int inValue) {
        nativeAddEdit(nativeReference(), inField, inValue);
    }
	
    public void addEdit(String inField, int inYear, int inMonth, int inDay) {
        nativeAddEdit(nativeReference(), inField, inYear, inMonth, inDay);
    }

    public void reset() {
        nativeReset(nativeReference());
    }
	
    public int numEdits() {
        return nativeNumEdits(nativeReference());
    }

    /**
     * Only a handle this object created is deleted; _nativeRef is set to 0 in both cases.
     */
    @Override
    protected void finalize() throws Throwable {
        if(_shouldReleaseNativeRef) {
            deleteNativeReference(_nativeRef);
        }
        _nativeRef = 0;
        super.finalize();
    }
	
    /**
     * MOSubjectDateValueFormat parses the text, and its day, month and year become three separate
     * int edits.
     */
    protected void addSubjectDateEdit(String val) {
        MOSubjectDateValueFormat fmt = new MOSubjectDateValueFormat();
        fmt.setValue(val);
        addEdit("subjday", fmt.getDay());
        addEdit("subjmonth", fmt.getMonth());
        addEdit("subjyear", fmt.getYear());
    }

    protected void doAddEditString(String inField, String inValue, int inVerb) {
        // A null value is sent as an empty string, so this path never passes null to the native
        // call.
        if (inValue == null) {
            inValue = "";
        }
        nativeAddEdit(nativeReference(), inField, inValue, inVerb);
    }

    private native long newNativeReference();

    private native void deleteNativeReference(long ref);

    private native void nativeAddEdit(long ref, String inField, String inValue, int inVerb);

    private native void nativeAddEdit(long ref, String inField, boolean inValue);
	
    private native void nativeAddEdit(long ref, String inField, int inValue);
	
    private native void nativeAddEdit(long ref, String inField, int inYear,
                                      int inMonth, int inDay);

    private native void nativeReset(long ref);
	
    private native int nativeNumEdits(long ref);
	
    /**
     * A zero handle means a new native object is created and owned here; any other value is
     * borrowed as is.
     */
    private void _init(long existingNativeRef) {
        if(existingNativeRef == 0) {
            _nativeRef = newNativeReference();
            _shouldReleaseNativeRef = true;
        } else {
            _nativeRef = existingNativeRef;
        }
    }

    private long				_nativeRef = 0;
    private boolean 			_shouldReleaseNativeRef = false;

    // load the native library
    static {
        // Loads the native library once, when the class is initialized and before any native
        // method can run.
        System.loadLibrary("MOMerlinCoreJni");
    }
}
