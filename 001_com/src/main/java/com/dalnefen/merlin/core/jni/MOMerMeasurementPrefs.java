/*
 * Wraps a native measurement-preferences object identified by a long reference, and every getter
 * and setter passes that reference to a matching private native method, so no preference value is
 * held on the Java side. The constructor sets the reference once, and nativeReference() reads it
 * back. Column definitions also move through native references: getColumnDefinition makes a column
 * spec and lets native code fill it, and setColumnDefinition passes the spec's reference down. The
 * static block loads the JNI library when the class is initialized, before any native method can
 * run.
 */
package com.dalnefen.merlin.core.jni;

class MOMerMeasurementPrefs implements MOIMerUnitConstants {
	public MOMerMeasurementPrefs(long nativeReference) {
		_init(nativeReference);
	} // end ctor()
	
	public long nativeReference() {
		return _nativeRef;
	}
	
	public boolean useTraditionalPoints() {
		return nativeUseTraditionalPoints(nativeReference());
	} // end useTraditionalPoints()
	
	public void setUseTraditionalPoints(boolean flag) {
		nativeSetUseTraditionalPoints(nativeReference(), flag);
	} // end setUseTraditionalPoints()
	
	public boolean useDecimalPicas() {
		return nativeUseDecimalPicas(nativeReference());
	} // end useDecimalPicas()
	
	public void setUseDecimalPicas(boolean flag) {
		nativeSetUseDecimalPicas(nativeReference(), flag);
	} // end setUseDecimalPicas()

	public double getDefaultResolution() {
		return nativeGetDefaultResolution(nativeReference());
	}
	
	public int getDefaultResolutionUnit() {
		return nativeGetDefaultResolutionUnit(nativeReference());
	}

	public double getDefaultResolutionDotsPerInch() {
		return nativeGetDefaultResolutionDotsPerInch(nativeReference());
	}
	
	public void setDefaultResolution(double inRes,int inMerUnit) {
		nativeSetDefaultResolution(nativeReference(), inRes, inMerUnit);
	}
	
	public MOMerColumnSpec getColumnDefinition() {
		// The new spec is built against this prefs object. The native call then writes the current
		// column definition into it through its reference, so the returned object carries the
		// native state rather than defaults.
		MOMerColumnSpec retVal = new MOMerColumnSpec(this);
		nativeGetColumnDefinition(nativeReference(), retVal.nativeReference());
		return retVal;
	}

	public void setColumnDefinition(MOMerColumnSpec colSpec) {
		nativeSetColumnDefinition(nativeReference(), colSpec.nativeReference());
	}
	
	public double unitPerInch(int inMerUnit) {
		return nativeUnitPerInch(nativeReference(), inMerUnit);
	}
	
	public void flush() {
		nativeFlush(nativeReference());
	} // end flush()
	
	private native boolean nativeUseTraditionalPoints(long nativeReference);
	private native void nativeSetUseTraditionalPoints(long nativeReference, boolean flag);
	private native boolean nativeUseDecimalPicas(long nativeReference);
	private native void nativeSetUseDecimalPicas(long nativeReference, boolean flag);
	private native double nativeGetDefaultResolution(long nativeReference);
	private native int nativeGetDefaultResolutionUnit(long nativeReference);
	private native double nativeGetDefaultResolutionDotsPerInch(long nativeReference);
	private native void nativeSetDefaultResolution(long nativeReference, double inRes,int inMerUnit);
	private native void nativeGetColumnDefinition(long nativeReference, long columnSpecReference);
	private native void nativeSetColumnDefinition(long nativeReference, long columnSpecReference);
	private native double nativeUnitPerInch(long nativeReference, int inMerUnit);
	private native void nativeFlush(long nativeReference);

	private void _init(long nativeRef) {
		_nativeRef = nativeRef;
	}

	static {
		System.loadLibrary("MOMerlinCoreJni");
	} // end static {}

	/**
	 * The 0 from this initializer does not survive construction, because field initializers run
	 * before the constructor body calls _init.
	 */
	private long _nativeRef = 0;
} // end class MOMerMeasurementPrefs
