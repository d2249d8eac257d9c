/*
 * Wraps a handle to a native schema object and answers every query by passing that handle, as the
 * first argument, to a native method in the MOMerlinCoreJni library. The handle comes from the
 * caller and is neither created nor deleted here, so whoever supplied it controls its lifetime.
 * The kMerTable constants are the positions getTableName accepts, and kNumDefaultTables is the
 * count callers loop up to.
 */
package com.dalnefen.merlin.core.jni;

class MOMerSchema {
	
	/**
	 * Positions 0 to 8 passed to getTableName; MOMerSchemaManager lists its public table names in
	 * this same order, so reordering one side without the other pairs public names with the wrong
	 * native tables.
	 */
	public static final int kMerTableArch1 = 0;
	public static final int kMerTablePicuse = 1;
	public static final int kMerTableCollections = 2;
	public static final int kMerTableMPrefs = 3;
	public static final int kMerTableUiterms = 4;
	public static final int kMerTableSubjects = 5;
	public static final int kMerTableJb = 6;
	public static final int kMerTableProjMembers = 7;
	public static final int kMerTableThes = 8;

	/**
	 * Number of default table positions above; callers iterate indices 0 through 8.
	 */
	public static final int kNumDefaultTables = 9;
	
	public MOMerSchema(long nativeReference) {
		super();
		_init(nativeReference);
	}
	
	public long nativeReference() {
		return _nativeRef;
	}
	
	public String getTableName(int whichTable) {
		return nativeGetTableName(nativeReference(), whichTable);
	}
	
	public boolean tableExists(String tablename) {
		return nativeTableExists(nativeReference(), tablename);
	}
	
	public MOMerFieldSchema getFieldSchema(String table, String field) {
		MOMerFieldSchema retVal = null;
		long nativeSchema = 0;
		
		MOMerFieldSchema fschema = new MOMerFieldSchema();
		// The native call fills the newly made field schema through its handle and returns whether
		// it succeeded; on false that object is dropped and null is returned, so callers must
		// check for null.
		if (this.nativeGetFieldSchema(nativeReference(), table, field, fschema.nativeReference()) == true)
			retVal = fschema;
		
		return retVal;
	}
	
	public String[] getSearchFieldList() {
		return nativeGetSearchFieldList(nativeReference());
	}
	
	public String[] getDisplayFieldList() {
		return nativeGetDisplayFieldList(nativeReference());
	}
	
	public String[] getEditFieldList() {
		return nativeGetEditFieldList(nativeReference());
	}

	public String[] getFieldList(String tableName) {
		return nativeGetFieldList(nativeReference(), tableName);
	}

	public String[] getProductionSearchFieldList() {
		return nativeGetProductionSearchFieldList(nativeReference());
	}
	
	/* Asks the native library to dump its field schemas for diagnostics */
	public void dumpDiagnostics() {
		nativeDumpDiagnostics(nativeReference());
	}

	/******************************************************************************************************************************************************************************************/
	/*                                                                                                                                                                                                      */
	/*         PRIVATE MEMBERS                                                                                                                                                                        */
	/*                                                                                                                                                                                                      */
	/******************************************************************************************************************************************************************************************/
	
	private native String nativeGetTableName(long nativeSchema, int whichTable);
	private native boolean nativeTableExists(long nativeSchema, String tablename);
	private native boolean nativeGetFieldSchema(long nativeSchema, String table, String field, long outFieldSchema);
	private native String [] nativeGetSearchFieldList(long nativeSchema);
	private native String [] nativeGetDisplayFieldList(long nativeSchema);
	private native String [] nativeGetEditFieldList(long nativeSchema);
	private native String [] nativeGetFieldList(long nativeSchema, String tableName);
	private native String [] nativeGetProductionSearchFieldList(long nativeSchema);
	private native void nativeDumpDiagnostics(long nativeSchema);

	/**
	 * The handle is stored unchecked, so a zero handle reaches every native call unchanged.
	 */
	private void _init(long inNativeReference) {
		_nativeRef = inNativeReference;
	}

	private long _nativeRef = 0;

	static {
		// Loads the JNI library when the class is initialized, so the native methods resolve
		// before any instance is used.
		System.loadLibrary("MOMerlinCoreJni");
	}

}
