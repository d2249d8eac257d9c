/*
 * Java handle to a native measurement in the MOMerlinCoreJni library: a value with a unit,
 * settable from and readable as inches or pixels. _init creates the native object from a
 * MOMerMeasurementPrefs native handle plus a resolution and its unit, and the native side also
 * fills a one-element array with a related reference. Every accessor passes the stored handle to a
 * matching native method, and finalize hands both the handle and that array back for deletion.
 */
package com.dalnefen.merlin.core.jni;

class MOMerMeasurement {

	static {
		System.loadLibrary("MOMerlinCoreJni");
	}

	private long _nativeRef;
	/**
	 * One-slot array filled by newNativeReference and given back to deleteNativeReference.
	 */
	private long[] _relatedObjectRefStorage;

	/**
	 * Takes the resolution and its unit from another measurement; a null one passes resolution 0.0
	 * and unit -1.
	 */
	public MOMerMeasurement (MOMerMeasurementPrefs inMeasurementPrefs,MOMerMeasurement inCropResAsMeasurement) {
		super();
		double inRes = 0.0;
		int inResUnit = -1;
		if (inCropResAsMeasurement != null) {
			inRes = inCropResAsMeasurement.getMeasurement();
			inResUnit = inCropResAsMeasurement.getUnit();
		}
		_init(inMeasurementPrefs,inRes,inResUnit);
	}

	public MOMerMeasurement (MOMerMeasurementPrefs inMeasurementPrefs,double inRes,int inResUnit) {
		super();
		_init(inMeasurementPrefs,inRes,inResUnit);
	}

	public long nativeReference () {
		return _nativeRef;
	}

	public double getMeasurement () {
		return nativeGetMeasurement(nativeReference());
	}

	public int getUnit () {
		return nativeGetUnit(nativeReference());
	}

	public void setMeasurement (double inValue,int inMerUnit) {
		nativeSetMeasurement(nativeReference(),inValue,inMerUnit);
	}

	public void setFromInches (double inInches) {
		nativeSetFromInches(nativeReference(),inInches);
	}

	public void setFromPixels (int inPixels) {
		nativeSetFromPixels(nativeReference(),inPixels);
	}

	public double getInches () {
		return nativeGetInches(nativeReference());
	}

	public int getPixels () {
		return nativeGetPixels(nativeReference());
	}

	public void pokeUnit (int inMerUnit) {
		nativePokeUnit(nativeReference(),inMerUnit);
	}

	public void convertToUnit (int inMerUnit) {
		nativeConvertToUnit(nativeReference(),inMerUnit);
	}

	/**
	 * Deletes only while the handle is nonzero and then zeroes it, so a repeated call does
	 * nothing.
	 */
	protected void finalize () throws Throwable {
		if (_nativeRef != 0) {
			deleteNativeReference(_nativeRef,_relatedObjectRefStorage);
			_nativeRef = 0;
		}
		super.finalize();
	}

	private native long newNativeReference (long inMeasurementPrefsRef,
			double inRes,int inResUnit,long[] outRelatedObjectRefStorage);

	private native void deleteNativeReference (long inNativeRef,long[] inRelatedObjectRefStorage);

	private native void nativeSetMeasurement (long inNativeRef,double inValue,int inMerUnit);

	private native double nativeGetMeasurement (long inNativeRef);

	private native int nativeGetUnit (long inNativeRef);

	private native void nativeSetFromInches (long inNativeRef,double inInches);

	private native void nativeSetFromPixels (long inNativeRef,int inPixels);

	private native double nativeGetInches (long inNativeRef);

	private native int nativeGetPixels (long inNativeRef);

	private native void nativePokeUnit (long inNativeRef,int inMerUnit);

	private native void nativeConvertToUnit (long inNativeRef,int inMerUnit);

	private void _init (MOMerMeasurementPrefs inMeasurementPrefs,double inRes,int inResUnit) {
		_relatedObjectRefStorage = new long[1]; // must use an array here for out param
		// The prefs object must be non-null, since its native handle is read here.
		_nativeRef = newNativeReference(inMeasurementPrefs.nativeReference(),inRes,inResUnit,_relatedObjectRefStorage);
	}
}
