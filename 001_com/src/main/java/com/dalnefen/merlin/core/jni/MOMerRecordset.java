package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.util.MOLogger;
import com.dalnefen.util.MOTimeProfiler;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Logger;

/** This class encapsulates a Merlin server recordset, accessed through a native reference
 * that each recordset creates in its constructor.
 */
class MOMerRecordset implements MOMerConstants {

	/*********************************************************************************************|F+*
	 * FUNCTION: Constructor(MOMerServer&)
	 *
	 * PURPOSE: Constructor. Requires a server object, in order to properly construct it.
	 **F-*********************************************************************************************/
	public MOMerRecordset(MOMerServer server) {
		// The constructor always takes ownership of the new native reference, so finalize()
		// deletes it.
		_init(newNativeReference(server.nativeReference()), true);
	}

	/*********************************************************************************************|F+*
	 * FUNCTION: Constructor(jlong)
	 *
	 * PURPOSE: Constructor that creates the recordset from an existing server native reference.
	 **F-*********************************************************************************************/
	public MOMerRecordset(long serverRef) {
		// The serverRef must be a live native server reference; it is handed to the native side
		// without any check.
		_init(newNativeReference(serverRef), true);
	}

	/*********************************************************************************************|F+*
	 * FUNCTION: nativeReference
	 *
	 * PURPOSE: Retrieves this object's "native reference" in a quasi-opaque manner.  Generally only
	 * 		used internally by MOMerRecordset.  Not recommended for use by anyone else.
	 **F-*********************************************************************************************/
	public long nativeReference() {
		// The value becomes 0 once finalize() has run, and every native call below passes it on
		// unchecked.
		return _nativeRef;
	}

	/*********************************************************************************************|F+*
	 * FUNCTION: recordsetId
	 *
	 * PURPOSE: Retrieves the Merlin server recordset id for the recordset.
	 **F-*********************************************************************************************/
	public int recordsetId() {
		return nativeRecordsetId(nativeReference());
	}

	/*********************************************************************************************|F+*
	 * FUNCTION: hitCount
	 *
	 * PURPOSE: Returns the number of hits in the recordset.
	 **F-*********************************************************************************************/
	public int hitCount() {
		return nativeHitCount(nativeReference());
	}

	/*********************************************************************************************|F+*
	 * FUNCTION: getMatchTerms
	 *
	 * PURPOSE: Returns a list of the most recently executed query's match terms.
	 **F-*********************************************************************************************/
	public String[] getMatchTerms() {
		// This is a one-element out-parameter that the native call fills with a String[] or leaves
		// null.
		Object[] outIndirectStringArray = new Object[1];
		nativeGetMatchTerms(nativeReference(), outIndirectStringArray);
		// When no terms are set, an empty array is returned instead of null, so callers can
		// iterate it without a check.
		if (outIndirectStringArray[0] != null)
			return (String[])outIndirectStringArray[0];
		else
			return new String[0];
	}

	/*********************************************************************************************|F+*
	 * FUNCTION: getFetchFields
	 *
	 * PURPOSE: returns the array of fetch fields that was last set (may be null or empty when
	 * 		using the default fetch fields).
	 **F-*********************************************************************************************/
	public String[] getFetchFields() {
		// The lock pairs this read with setFetchFields(), so a reader never sees a field list that
		// differs from the one last pushed to the native side.
		synchronized (this) {
			return _fetchFields;
		}
	}

	/*********************************************************************************************|F+*
	 * FUNCTION: setFetchFields
	 *
	 * PURPOSE: Sets the list of fetch fields for this recordset.  Setting the list of fetch fields is handy
	 *			if only a specific field or small subset of fields are required.  Use a String array
	 *			containing the field ID's, or null or an empty array to use the default field list.
	 **F-*********************************************************************************************/
	public void setFetchFields(String[] fieldNames) {
		synchronized (this) {
			// The caller's array is kept as given, so later changes to it show up in
			// getFetchFields() but are not passed to the native side.
			_fetchFields = fieldNames;
			// Both null and a zero-length array fall back to the default fetch field list.
			if ((fieldNames != null) && (fieldNames.length > 0))
				nativeSetFetchFieldList(nativeReference(), fieldNames);
			else
				restoreDefaultFetchFields();
		}
	}

	/*********************************************************************************************|F+*
	 * FUNCTION: restoreDefaultFetchFields
	 *
	 * PURPOSE: Restores the fetch fields to the default settings.
	 **F-*********************************************************************************************/
	public void restoreDefaultFetchFields() {
		// This does not clear _fetchFields, so when it is called directly, getFetchFields() may
		// still report the old list.
		nativeResetFetchFieldList(nativeReference());
	}

	/*********************************************************************************************|F+*
	 * FUNCTION: getSortField
	 *
	 * PURPOSE: Retrieves the property symbol of the field to use for sorting the recordset.
	 **F-*********************************************************************************************/
	public String getSortField() {
		// The native side keeps symbols in upper case, and this getter lowers them to match the
		// lower-case field names used by callers.
		String retVal = nativeGetSortField(nativeReference());
		if (retVal != null)
			retVal = retVal.toLowerCase();
		return retVal;
	}

	/*********************************************************************************************|F+*
	 * FUNCTION: setSortField
	 *
	 * PURPOSE: Determines the property symbol of the field to sort on.
	 **F-*********************************************************************************************/
	public void setSortField(String sortField) {
		// The field is upper-cased before it is stored, so getSortField() returns the lower-case
		// form; a null sortField throws NullPointerException here.
		nativeSetSortField(nativeReference(), sortField.toUpperCase());
	}

	/*********************************************************************************************|F+*
	 * FUNCTION: getSortDirection
	 *
	 * PURPOSE: Retrieves a value indicating whether the recordset should be interpreted as
	 *			sorting from the top of the list (FROM_TOP) or from the bottom (FROM_BOTTOM).
	 **F-*********************************************************************************************/
	public int getSortDirection() {
		return nativeSortDirection(nativeReference());
	}

	/*********************************************************************************************|F+*
	 * FUNCTION: setSortDirection
	 *
	 * PURPOSE: Determines whether the recordset should sort from the top of the list (FROM_TOP)
	 *			or from the bottom of the list (FROM_BOTTOM).
	 **F-*********************************************************************************************/
	public void setSortDirection(int fromTopOrFromBottom) {
		// The value is expected to be FROM_TOP (1) or FROM_BOTTOM (0) and is passed through
		// without validation.
		nativeSetSortDirection(nativeReference(), fromTopOrFromBottom);
	}

	/*********************************************************************************************|F+*
	 * FUNCTION: setStripTags
	 *
	 * PURPOSE: Determines whether the recordset should strip the document text of any XML tags when
	 *			fetching text records.
	 **F-*********************************************************************************************/
	public void setStripTags(boolean flag) {
		nativeSetStripTags(nativeReference(), flag);
	}

	/*********************************************************************************************|F+*
	 * FUNCTION: setUseExtendedHitInfo
	 *
	 * PURPOSE: Determines whether the recordset should use extended hit information or not.
	 **F-*********************************************************************************************/
	public void setUseExtendedHitInfo(boolean useHitInfo) {
		nativeSetUseExtendedHitInfo(nativeReference(), useHitInfo);
	}

	/*********************************************************************************************|F+*
	 * FUNCTION: useExtendedHitInfo
	 *
	 * PURPOSE: returns whether extended hit information is used; the argument is ignored.
	 **F-*********************************************************************************************/
	public boolean useExtendedHitInfo(boolean useHitInfo) {
		// The parameter is not read; only the native getter's result is returned.
		return nativeUseExtendedHitInfo(nativeReference());
	}

	/*********************************************************************************************|F+*
	 * METHOD: indexOf
	 *
	 * PURPOSE: Returns the index or zero-based ordinal position of the specified image
	 *			object.
	 **F-*********************************************************************************************/
	public long indexOf(long identifier, int orderCode, MOIIdler idler, Object idlerParams) throws MOMCException, MOMCCanceledException {
		// This -1 is never returned, because every non-zero error code throws.
		long retVal = -1;

		// one-element array for retrieving the resulting index

		long[] outResultRef = new long[1];
		// The native side writes its error text into this buffer, and the text is used only in the
		// exception message.
		StringBuffer outErrMsg = new StringBuffer();

		// time the native call

		MOTimeProfiler.ProfileToken profToken =
			MOTimeProfiler.sharedTimeProfiler().startTimer("MerRecordset: indexOf " + identifier);

		// do it

		int err = nativeIndexOf(nativeReference(), identifier, orderCode, idler, idlerParams, outResultRef, outErrMsg);

		// The timer is stopped only when the native call returns normally.
		MOTimeProfiler.sharedTimeProfiler().stopTimer(profToken);

		// if it's in there, then return the actual value

		if (err == 0)
			retVal = outResultRef[0];

		// if we were canceled by the user, then throw an exception appropriate to that occurrence

		else
			if (err == kUserCanceled)
				throw new MOMCCanceledException();

		// if anything else happened, translate the error to an exception

			else
				throw new MOMCException(outErrMsg.toString() + ": " + err);

		// return the important part

		return retVal;
	}

	/*********************************************************************************************|F+*
	 * METHOD: getImageIdSetBetween
	 *
	 * PURPOSE: Returns the set of image ID's between the specified first and last ID's.
	 **F-*********************************************************************************************/
	public Set getImageIdSetBetween(long firstId, long lastID, int orderCode, MOIIdler idler, Object idlerParams) throws MOMCConnectionException {
		// A LinkedHashSet keeps the IDs in the order the native side adds them, and 64 is only an
		// initial capacity.
		Set retVal = new LinkedHashSet(64);
		StringBuffer outErrMsg = new StringBuffer();

		// A false return means failure, and outErrMsg then holds the native reason.
		if (!nativeGetImageIdSetBetween(nativeReference(), firstId, lastID, orderCode, idler, idlerParams, retVal, outErrMsg))
			throw new MOMCConnectionException("Could not get CIMAGEIDs between " + firstId + " and " + lastID + ".  Failed with error: " + outErrMsg.toString());

		// The set is returned as filled by the native side and may be empty.
		return retVal;
	}

	/*********************************************************************************************|F+*
	 * METHOD: setFetchQualifiers
	 *
	 * PURPOSE: Sets fetch qualifiers for the recordset.
	 **F-*********************************************************************************************/
	public void setFetchQualifiers(MOMerRecordsetFetchQualifier qualifiers) {
		// The qualifiers are cached only when this recordset owns its native reference;
		// getFetchQualifiers() returns this cached object in that case.
		if (_shouldReleaseRef)
			_cachedReqQualifiers = qualifiers;
		// A null qualifiers argument throws NullPointerException here, after the cache has already
		// been updated.
		nativeSetFetchQualifiers(nativeReference(), qualifiers.nativeReference());
	}

	/*********************************************************************************************|F+*
	 * METHOD: getFetchQualifiers
	 *
	 * PURPOSE: Retrieves fetch qualifiers for the recordset.
	 **F-*********************************************************************************************/
	public MOMerRecordsetFetchQualifier getFetchQualifiers() {
		// Owned recordsets return the cached object, which is null if setFetchQualifiers() was
		// never called.
		if (_shouldReleaseRef)
			return _cachedReqQualifiers;
		
		// Otherwise the native side copies its current qualifiers into a new native qualifier
		// object.
		MOMerRecordsetFetchQualifier retVal = new MOMerRecordsetFetchQualifier();
		nativeGetFetchQualifiers(nativeReference(), retVal.nativeReference());
		return retVal;
	}

	/*********************************************************************************************|F+*
	 * METHOD: fetchByIndex
	 *
	 * PURPOSE: This method gets one or more objects out of the server recordset, based on
	 *			an index or offset into the list of records, and a count of the
	 *			number of objects to return from that offset.  Returns the raw fetched bytes.
	 **F-*********************************************************************************************/
	public byte[] fetchByIndex(long start, long count, int orderCode, MOIIdler idler, Object idlerParams) throws MOMCConnectionException, MOMCCanceledException {
		// Only code 0 assigns this, and every other code throws, so a null result can come only
		// from getBytes().
		byte[] retVal = null;
		MOMerByteBuffer outBytes = new MOMerByteBuffer();
		StringBuffer outErrMsg = new StringBuffer();
		// This wall-clock start time is used only for the info log on success, separate from the
		// profiler timer.
		long startTime = System.currentTimeMillis();

		// simply fetch the result

		MOTimeProfiler.ProfileToken profToken =
			MOTimeProfiler.sharedTimeProfiler().startTimer("MerRecordset: fetchByIndex: index=" + start + ", count=" + count + ", order=" + orderCode);

		// kUserCanceled means the idler cancelled the fetch, and any other non-zero code is
		// reported as a connection failure carrying that code.
		int err = nativeFetchByIndex(nativeReference(), start, count, orderCode, idler, idlerParams, outBytes.nativeReference(), outErrMsg);

		MOTimeProfiler.sharedTimeProfiler().stopTimer(profToken);

		// if everything was successful, retrieve the bytes and return them

		if (err == 0) {
			// The bytes are read only after the native call returned 0.
			retVal = outBytes.getBytes();

			long millis = System.currentTimeMillis() - startTime;
			// The log holds elapsed milliseconds, e.g. a start at 1000 and an end at 1250 log 250.
			logger().info("Time to invoke nativeFetchByIndex: " + millis);

		// Otherwise, if we were cancelled, than throw a specific exception for that occurrence;
		// otherwise, we assume any other error code is as a result of a connection problem.

		} else
			if (err == kUserCanceled)
				throw new MOMCCanceledException();
			else
				throw new MOMCConnectionException(err, outErrMsg.toString() + ": " + err);

		// return the results

		return retVal;
	}

	/*********************************************************************************************|F+*
	 * METHOD: fetchById
	 *
	 * PURPOSE: This method gets one or more objects out of the server recordset, based on
	 *			an image object ID, a skip count, and a count.  Returns the raw fetched bytes.
	 **F-*********************************************************************************************/
	public byte[] fetchById(long imageId, long skip, long count, int orderCode, MOIIdler idler, Object idlerParams) throws MOMCConnectionException, MOMCCanceledException {
		byte[] retVal = null;
		MOMerByteBuffer outBytes = new MOMerByteBuffer();
		// This array is never passed to the native call.
		Object[] outResultRef = new Object[1];
		StringBuffer outErrMsg = new StringBuffer();

		// fetch it

		MOTimeProfiler.ProfileToken profToken =
			MOTimeProfiler.sharedTimeProfiler().startTimer("MerRecordset: fetchById: id=" + imageId + ", skip=" + skip + ", count=" + count + ", order=" + orderCode);

		// The same error convention applies as in fetchByIndex: 0 means success and kUserCanceled
		// means cancelled.
		int err = nativeFetchById(nativeReference(), imageId, skip, count, orderCode, idler, idlerParams, outBytes.nativeReference(), outErrMsg);

		MOTimeProfiler.sharedTimeProfiler().stopTimer(profToken);

		// if everything was successful, retrieve the bytes and return them

		if (err == 0) {
			// This takes the bytes the native call wrote into outBytes through its native
			// reference.
			retVal = outBytes.getBytes();

		// Otherwise, if we were cancelled, than throw a specific exception for that occurrence;
		// otherwise, we assume any other error code is as a result of a connection problem.

		} else
			if (err == kUserCanceled)
				throw new MOMCCanceledException();
			else
				throw new MOMCConnectionException(err, outErrMsg.toString() + ": " + err);

		// return it

		return retVal;
	}

	/*********************************************************************************************|F+*
	 * METHOD: fetchFromBottom
	 *
	 * PURPOSE: This method gets one or more objects out of the server recordset starting from
	 *			the end of the recordset and working up.  Returns the raw fetched bytes.
	 **F-*********************************************************************************************/
	public byte[] fetchFromBottom(long count, MOIIdler idler, Object idlerParams) throws MOMCConnectionException, MOMCCanceledException {
		byte[] retVal = null;
		MOMerByteBuffer outBytes = new MOMerByteBuffer();
		StringBuffer outErrMsg = new StringBuffer();

		// fetch it

		MOTimeProfiler.ProfileToken profToken =
			MOTimeProfiler.sharedTimeProfiler().startTimer("MerRecordset: fetchFromBottom: count=" + count);

		// The same error convention applies: 0 means success, kUserCanceled means cancelled, and
		// anything else is a connection failure.
		int err = nativeFetchFromBottom(nativeReference(), count, idler, idlerParams, outBytes.nativeReference(), outErrMsg);

		MOTimeProfiler.sharedTimeProfiler().stopTimer(profToken);

		// if everything was successful, retrieve the bytes and return them

		if (err == 0) {
			// Only a successful call reaches this read of the output buffer.
			retVal = outBytes.getBytes();

		// Otherwise, if we were cancelled, than throw a specific exception for that occurrence;
		// otherwise, we assume any other error code is as a result of a connection problem.

		} else
			if (err == kUserCanceled)
				throw new MOMCCanceledException();
			else
				throw new MOMCConnectionException(err, outErrMsg.toString() + ": " + err);

		// return it

		return retVal;
	}

	/*********************************************************************************************|F+*
	 * METHOD: fetchFromTop
	 *
	 * PURPOSE: This method gets one or more objects out of the server recordset starting from
	 *			the beginning of the recordset and working down.  Returns the raw fetched bytes.
	 **F-*********************************************************************************************/
	public byte[] fetchFromTop(long count, MOIIdler idler, Object idlerParams) throws MOMCConnectionException, MOMCCanceledException {
		byte[] retVal = null;
		MOMerByteBuffer outBytes = new MOMerByteBuffer();
		StringBuffer outErrMsg = new StringBuffer();

		// fetch it

		MOTimeProfiler.ProfileToken profToken =
			MOTimeProfiler.sharedTimeProfiler().startTimer("MerRecordset: fetchFromTop: count=" + count);

		// The same error convention applies: 0 means success, kUserCanceled means cancelled, and
		// anything else is a connection failure.
		int err = nativeFetchFromTop(nativeReference(), count, idler, idlerParams, outBytes.nativeReference(), outErrMsg);

		MOTimeProfiler.sharedTimeProfiler().stopTimer(profToken);

		// if everything was successful, retrieve the bytes and return them

		if (err == 0) {
			// Only a successful call reaches this read of the output buffer.
			retVal = outBytes.getBytes();

		// Otherwise, if we were cancelled, than throw a specific exception for that occurrence;
		// otherwise, we assume any other error code is as a result of a connection problem.

		} else
			if (err == kUserCanceled)
				throw new MOMCCanceledException();
			else
				throw new MOMCConnectionException(err, outErrMsg.toString() + ": " + err);

		// return it

		return retVal;
	}

	/*********************************************************************************************|F+*
	 * METHOD: drop
	 *
	 * PURPOSE: This method drops the recordset from the server.
	 **F-*********************************************************************************************/
	public void drop() {
		// Dropping the server recordset does not free the native reference, which is still
		// released only in finalize().
		nativeDrop(nativeReference());
	}

	protected Logger logger() {
		return MOLogger.sharedLogger();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// PRIVATE NATIVE FUNCTIONS
	//

	private native int nativeRecordsetId(long nativeRef);
	private native int nativeHitCount(long nativeRef);
	private native void nativeGetMatchTerms(long nativeRef, Object[] outIndirectStringArray);
	private native void nativeSetFetchFieldList(long nativeRef, String[] fieldNames);
	private native void nativeResetFetchFieldList(long nativeRef);
	private native String nativeGetSortField(long nativeRef);
	private native void nativeSetSortField(long nativeRef, String sortField);
	private native void nativeSetSortDirection(long nativeRef, int fromTopOrFromBottom);
	private native int nativeSortDirection(long nativeRef);
	private native void nativeSetUseExtendedHitInfo(long nativeRef, boolean useHitInfo);
	private native boolean nativeUseExtendedHitInfo(long nativeRef);
	private native int nativeIndexOf(long nativeRef, long identifier, int orderCode, MOIIdler idler, Object idlerParams, long[] outResultRef, StringBuffer outErrMsg);
	private native boolean nativeGetImageIdSetBetween(long nativeRef, long firstId, long lastId, int orderCode, MOIIdler idler, Object idlerParams, Set retVal, StringBuffer outErrMsg);
	private native void nativeSetFetchQualifiers(long nativeRef, long qualifiersRef);
	private native void nativeGetFetchQualifiers(long nativeRef, long qualifiersRef);
	private native int nativeFetchByIndex(long nativeRef, long start, long count, int orderCode, MOIIdler idler, Object idlerParams, long outBytesRef, StringBuffer outErrMsg);
	private native int nativeFetchById(long nativeRef, long imageId, long skip, long count, int orderCode, MOIIdler idler, Object idlerParams, long outBytesRef, StringBuffer outErrMsg);
	private native int nativeFetchFromBottom(long nativeRef, long count, MOIIdler idler, Object idlerParams, long outBytesRef, StringBuffer outErrMsg);
	private native int nativeFetchFromTop(long nativeRef, long count, MOIIdler idler, Object idlerParams, long outBytesRef, StringBuffer outErrMsg);
	private native void nativeSetStripTags(long nativeRef, boolean flag);
	private native void nativeDrop(long nativeRef);
	private native long newNativeReference(long serverRef);
	private native void deleteNativeReference(long nativeRef);

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// STATIC INITIALIZATION
	//

	static {
		// The native library must be loaded before any native method of this class runs.
		System.loadLibrary("MOMerlinCoreJni");
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// FINALIZER/STRUCTORS
	//

	protected void finalize() throws Throwable {
		// Only owned references are deleted, and zeroing _nativeRef afterwards means no later call
		// reaches a deleted reference.
		if (_shouldReleaseRef)
			deleteNativeReference(_nativeRef);
		_nativeRef = 0;

		// The superclass finalizer always runs last, after the native cleanup.
		super.finalize();
	}

	private void _init(long nativeRef, boolean shouldReleaseRef) {
		// The reference must be assigned before setStripTags(), which passes it to the native
		// side.
		_nativeRef = nativeRef;
		_shouldReleaseRef = shouldReleaseRef;
		// Tag stripping is turned off explicitly on every new recordset instead of relying on the
		// native default.
		setStripTags(false);		// don't strip tags when fetching by default!
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// PRIVATE INSTANCE VARIABLES
	//

	private long _nativeRef = 0;
	private boolean _shouldReleaseRef;
	private String[] _fetchFields;
	private MOMerRecordsetFetchQualifier _cachedReqQualifiers;
	
	/**
	 * These are the two values accepted by setSortDirection() and returned by getSortDirection().
	 */
	public final static int FROM_BOTTOM	= 0;	// sort from the bottom of the list
	public final static int FROM_TOP	= 1;	// sort from the top of the list
}
