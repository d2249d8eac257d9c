/*
 * Wraps a native manager handle and forwards reads, stores and deletes of video categories, clips
 * and markers to native methods in the MOMerlinCoreJni library, which loads when the class
 * initializes. Each wrapper passes the handle from nativeReference, the idler with its params, and
 * an empty StringBuffer that the native side can fill with an error message. A nonzero status
 * becomes a MOMCException carrying that text. The fetch methods get native handles back as the
 * return value and the status through a one-element int array, then wrap each handle in a Java
 * object. The store and delete methods get the status as the return value.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCException;

@SuppressWarnings("FieldCanBeLocal")
class MOMerVideoMgr implements MOMerConstants
{
	/**
	 * Only records the handle; nothing is checked or allocated here, so every later call uses
	 * whatever value the caller passed.
	 */
	public MOMerVideoMgr(long nativeRef)
	{
		_init(nativeRef);
	}
	
	/**
	 * Every wrapper passes this value first, so it tells the native side which manager to act on.
	 */
	public long nativeReference()
	{
		return _nativeRef;
	}

	/**
	 * Wraps each returned handle in order: if the native call yields three handles, the result is
	 * three MOMerVideoCategory objects at indices 0 to 2, each built from the handle at the same
	 * index.
	 */
	public MOMerVideoCategory[] getCategories(
			MOIIdler idler, Object idlerParams) throws MOMCException
	{
		StringBuffer errMsg = new StringBuffer();
		// The status comes back through this one-element array because the native method's return
		// value already carries the handle array.
		int[] err = new int[1];
		
		long[] nativeCats = nativeGetCategories(
				nativeReference(), idler, idlerParams, errMsg, err);
		
		// Status is checked before the handle array is read, so a failed call throws instead of
		// building wrappers.
		if (err[0] != 0)
			throw new MOMCException(errMsg.toString());

		// The result length matches the handle count, so an empty handle array gives an empty
		// result.
		MOMerVideoCategory[] cats = new MOMerVideoCategory[nativeCats.length];
		
		for (int i=0; i<nativeCats.length; i++)
		{
			MOMerVideoCategory oneCat = new MOMerVideoCategory(nativeCats[i]);
			cats[i] = oneCat;
		}
		
		return cats;
	}
	
	/**
	 * Stores a video category.
	 * @param category The category to store.
	 * @param idler This is passed to the native call along with idlerParams.
	 * @param idlerParams This is passed as a parameter to the idler function. 
	 * @throws MOMCException This will be thrown if the native call reports
	 * an error.
	 */
	public void storeCategory(MOMerVideoCategory category,
			MOIIdler idler, Object idlerParams) throws MOMCException
	{
		// Only the native side writes to this buffer; its text becomes the exception message on
		// failure.
		StringBuffer errMsg = new StringBuffer();
		
		int err = nativeStoreCategory(
				nativeReference(), category.nativeReference(),
				idler, idlerParams, errMsg);
		
		if (err != 0)
			throw new MOMCException(errMsg.toString());
	}

	/**
	 * Deletes a video category with a given identifier.
	 * @param id The category id to delete.
	 * @param idler This is passed to the native call along with idlerParams.
	 * @param idlerParams This is passed as a parameter to the idler function. 
	 * @throws MOMCException This will be thrown if the native call reports
	 * an error.
	 */
	public void deleteCategory(long id, MOIIdler idler, Object idlerParams)
			throws MOMCException
	{
		StringBuffer errMsg = new StringBuffer();
		
		int err = nativeDeleteCategory(
				nativeReference(), id, idler, idlerParams, errMsg);
		
		if (err != 0)
			throw new MOMCException(errMsg.toString());
	}
	
	/**
	 * Passes the select set's native handle, unlike deleteCategory, which passes a numeric id.
	 */
	public void deleteCategorySet(MOMerSelectSet catSet,
			MOIIdler idler, Object idlerParams) throws MOMCException
	{
		StringBuffer errMsg = new StringBuffer();
		
		int err = nativeDeleteCategorySet(
				nativeReference(), catSet.nativeReference(),
				idler, idlerParams, errMsg);
		
		if (err != 0)
			throw new MOMCException(errMsg.toString());
	}

	/**
	 * Same pattern as getCategories, with imageId passed to the native call to choose the record
	 * whose clips are fetched.
	 */
	public MOMerVideoClip[] getRecordClips(long imageId, MOIIdler idler,
			Object idlerParams) throws MOMCException
	{
		StringBuffer errMsg = new StringBuffer();
		int[] err = new int[1];
		
		long[] nativeClips = nativeGetRecordClips(
				nativeReference(), imageId, idler, idlerParams, errMsg, err);
		
		if (err[0] != 0)
			throw new MOMCException(errMsg.toString());

		MOMerVideoClip[] clips = new MOMerVideoClip[nativeClips.length];
		
		for (int i=0; i<nativeClips.length; i++)
		{
			MOMerVideoClip oneClip = new MOMerVideoClip(nativeClips[i]);
			clips[i] = oneClip;
		}
		
		return clips;
	}
	
	/**
	 * Passes the clip's native handle rather than the Java object, so the clip must already hold a
	 * handle.
	 */
	public void storeClip(MOMerVideoClip clip,
			MOIIdler idler, Object idlerParams) throws MOMCException
	{
		StringBuffer errMsg = new StringBuffer();
		
		int err = nativeStoreClip(
				nativeReference(), clip.nativeReference(), idler, idlerParams, errMsg);
		
		if (err != 0)
			throw new MOMCException(errMsg.toString());
	}

	public void deleteClip(long id, MOIIdler idler, Object idlerParams)
			throws MOMCException
	{
		StringBuffer errMsg = new StringBuffer();
		
		int err = nativeDeleteClip(nativeReference(), id, idler, idlerParams, errMsg);
		
		if (err != 0)
			throw new MOMCException(errMsg.toString());
	}
	
	/**
	 * Like deleteCategorySet, this passes the set's handle rather than clip ids.
	 */
	public void deleteClipSet(MOMerSelectSet clipSet,
			MOIIdler idler, Object idlerParams) throws MOMCException
	{
		StringBuffer errMsg = new StringBuffer();
		
		int err = nativeDeleteClipSet(
				nativeReference(), clipSet.nativeReference(),
				idler, idlerParams, errMsg);
		
		if (err != 0)
			throw new MOMCException(errMsg.toString());
	}

	/**
	 * Same pattern as getRecordClips, with each handle wrapped as a MOMerVideoMarker.
	 */
	public MOMerVideoMarker[] getRecordMarkers(long imageId, MOIIdler idler,
			Object idlerParams) throws MOMCException
	{
		StringBuffer errMsg = new StringBuffer();
		int[] err = new int[1];
		
		long[] nativeMarkers = nativeGetRecordMarkers(
				nativeReference(), imageId, idler, idlerParams, errMsg, err);
		
		if (err[0] != 0)
			throw new MOMCException(errMsg.toString());

		MOMerVideoMarker[] markers = new MOMerVideoMarker[nativeMarkers.length];
		
		for (int i=0; i<nativeMarkers.length; i++)
		{
			MOMerVideoMarker oneMarker = new MOMerVideoMarker(nativeMarkers[i]);
			markers[i] = oneMarker;
		}
		
		return markers;
	}
	
	public void storeMarker(MOMerVideoMarker marker,
			MOIIdler idler, Object idlerParams) throws MOMCException
	{
		StringBuffer errMsg = new StringBuffer();
		
		int err = nativeStoreMarker(
				nativeReference(), marker.nativeReference(), idler, idlerParams, errMsg);
		
		if (err != 0)
			throw new MOMCException(errMsg.toString());
	}

	public void deleteMarker(long id, MOIIdler idler, Object idlerParams)
			throws MOMCException
	{
		StringBuffer errMsg = new StringBuffer();
		
		int err = nativeDeleteMarker(nativeReference(), id, idler, idlerParams, errMsg);
		
		if (err != 0)
			throw new MOMCException(errMsg.toString());
	}
	
	/**
	 * Like the other set deletes, the set's native handle is passed and only the returned status
	 * is checked.
	 */
	public void deleteMarkerSet(MOMerSelectSet markerSet,
			MOIIdler idler, Object idlerParams) throws MOMCException
	{
		StringBuffer errMsg = new StringBuffer();
		
		int err = nativeDeleteMarkerSet(
				nativeReference(), markerSet.nativeReference(),
				idler, idlerParams, errMsg);
		
		if (err != 0)
			throw new MOMCException(errMsg.toString());
	}

	// ============================
	// Private Methods
	// ============================
	
	private void _init(long nativeRef)
	{
		// The field starts at 0 from its initializer, and the constructor replaces it here before
		// any wrapper can read it.
		_nativeRef = nativeRef;
	}
	
	// ============================
	// Native Methods
	// ============================

	private native long[] nativeGetCategories(long nativeRef,
			MOIIdler idler, Object idlerParams, StringBuffer errMsg, int[] err);

	/**
	 * Store and delete natives return their status directly, because they have no other result to
	 * return.
	 */
	private native int nativeStoreCategory(
			long nativeRef, long categoryRef,
			MOIIdler idler, Object idlerParams, StringBuffer errMsg);

	private native int nativeDeleteCategory(
			long nativeRef, long id,
			MOIIdler idler, Object idlerParams, StringBuffer errMsg);

	private native int nativeDeleteCategorySet(
			long nativeRef, long catSetRef,
			MOIIdler idler, Object idlerParams, StringBuffer errMsg);

	/**
	 * Besides the manager handle, this takes the image id that picks the record whose clips are
	 * fetched.
	 */
	private native long[] nativeGetRecordClips(long nativeRef, long imageId,
			MOIIdler idler, Object idlerParams, StringBuffer errMsg, int[] err);

	private native int nativeStoreClip(
			long nativeRef, long clipRef,
			MOIIdler idler, Object idlerParams, StringBuffer errMsg);

	private native int nativeDeleteClip(
			long nativeRef, long id,
			MOIIdler idler, Object idlerParams, StringBuffer errMsg);

	private native int nativeDeleteClipSet(
			long nativeRef, long clipSetRef,
			MOIIdler idler, Object idlerParams, StringBuffer errMsg);

	private native long[] nativeGetRecordMarkers(long nativeRef, long imageId,
			MOIIdler idler, Object idlerParams, StringBuffer errMsg, int[] err);

	private native int nativeStoreMarker(
			long nativeRef, long markerRef,
			MOIIdler idler, Object idlerParams, StringBuffer errMsg);

	private native int nativeDeleteMarker(
			long nativeRef, long id,
			MOIIdler idler, Object idlerParams, StringBuffer errMsg);

	private native int nativeDeleteMarkerSet(
			long nativeRef, long markerSetRef,
			MOIIdler idler, Object idlerParams, StringBuffer errMsg);
	
	// ============================
	// Global Variables
	// ============================
	
	private long _nativeRef = 0;
	
	// ============================
	// Static Initialization
	// ============================
	
	static
	{
		// Runs once when the class initializes, before any native method can be called; if the
		// library cannot be found, initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("MOMerlinCoreJni");
    }
}
