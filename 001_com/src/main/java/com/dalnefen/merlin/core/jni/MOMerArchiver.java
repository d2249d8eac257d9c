package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCFailureToReserveException;
import com.dalnefen.merlin.core.MOMCFailureToUnreserveException;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;

/**
 * Wraps a native archiver reference for deleting, undeleting, reserving and unreserving records.
 */
class MOMerArchiver implements MOMerConstants {
    
    /**
     * Used to store delete information back as a composite.
     */
    public static class DeleteInfo {
    
        /**
         * Creates a composite holding the given counts.
         */
        public DeleteInfo(long canNotDeleteCount, long optionalCount, long unrestrictedCount) {
            _canNotDeleteCount = canNotDeleteCount;
            _optionalCount = optionalCount;
            _unrestrictedCount = unrestrictedCount;
        }

        /**
         * Returns an count indicating the number of checked items that cannot be deleted.
         */
        public long canNotDeleteCount() {
            return _canNotDeleteCount;
        }

        /**
         * Returns an count indicating the number of checked items that can optionally be deleted.
         */
        public long canOptionallyDeleteCount() {
            return _optionalCount;
        }

        /**
         * Returns an count indicating the number of checked items that can be deleted without restriction.
         */
        public long canDeleteWithoutRestrictionCount() {
            return _unrestrictedCount;
        }

        private long _canNotDeleteCount;
        private long _optionalCount;
        private long _unrestrictedCount;    
    }
    
    public static final int MerRecordStatusAvailable = 0;
	public static final int MerRecordStatusTrash     = 1;
	public static final int MerRecordStatusPurged    = 2;

    /**
     * Creates an archiver wrapping the given native reference.
     */
    public MOMerArchiver(long nativeRef) {
        _init(nativeRef);
    }

    /**
     * Returns the receiver's native reference.
     */
    public long nativeReference() {
        return _nativeRef;
    }

    /**
     * Returns {@link #MerRecordStatusAvailable}, {@link #MerRecordStatusTrash} or {@link #MerRecordStatusPurged}
     * depending on the status of the specified record.
     */
    public int getRecordStatus(long identifier, MOIIdler idler, Object idlerParams) throws MOMCException, MOMCCanceledException {
        // Starts as available, but it is only returned after a zero error code overwrites it with
        // the native status, so this initial value never reaches the caller.
        int retVal = MOMerArchiver.MerRecordStatusAvailable;

        StringBuffer errMsg = new StringBuffer();
		int[] outStatus = new int[1];
        // The native call reports failure through its return code and writes the status into the
        // one-element array and any message into errMsg; these out-parameters are read only when
        // the code is zero.
        int err = nativeGetRecordStatus(nativeReference(), identifier, idler, idlerParams, outStatus, errMsg);
        if (err == 0) {
            retVal = outStatus[0];
		} else if (err == kUserCanceled) {
            throw new MOMCCanceledException();
        } else {
            throw new MOMCException(errMsg.toString());
        }

        return retVal;
    }

    /**
     * Checks if the records given in the record select set can be deleted.
     *
     * This method will determine whether or not the given records can be deleted (and if they can only be deleted if the
     * restriction is specified). Client code can then ask the <code>DeleteInfo</code> returned for counts of the number
     * of records that can and cannot be deleted based on their type.
     *
     * <p><i>Though not strictly necessary this method can and should be used to verify a user has the rights to delete
     * an item and to show information regarding the number of items that can be deleted.</i></p>
     *
     * @param recordIds
     *            A select set containing all the items that should be checked for deletion.
     */
    public DeleteInfo checkCanDeleteRecords(MOMerSelectSet recordIds, MOIIdler idler, Object idlerParams) throws MOMCCanceledException, MOMCException {
        DeleteInfo retVal = null;

        // Make the calls into the engine to do the work.
        StringBuffer errMsg = new StringBuffer();
		int[] outStatus = new int[1];
        long[] outCanNotDeleteCount = new long[1];
        long[] outOptionalCount = new long[1];
        long[] outUnrestrictedCount = new long[1];
        // Each of the three one-element arrays receives one count from the native layer and is
        // read only when the call returns zero.
        int err = nativeCheckCanDeleteRecords(
            nativeReference(),
            recordIds.nativeReference(),
            idler, idlerParams,
            outCanNotDeleteCount, outOptionalCount, outUnrestrictedCount,
            errMsg);
        // Construct the result (or throw the exception).
        if (err == 0) {
            // All three counts come from one native pass, so they describe the same selection; for
            // example, 2, 3 and 5 cover a ten-item set whose items are each classified once.
            retVal = new DeleteInfo(outCanNotDeleteCount[0], outOptionalCount[0], outUnrestrictedCount[0]);
        } else if (err == kUserCanceled) {
            throw new MOMCCanceledException("User cancelled operation.");
        } else {
            throw new MOMCException(errMsg.toString());
        }
        
        return retVal;
    } 

    /**
     * Deletes the records whose identifiers are given in the select set recordIds.
     *
     * Any item that is checked out or unavailable for any other reason will not be deleted. The only way to know if
     * this has occurred is to call this method with a non-capturing {@link MOIIdler}.
     *
     * @param recordIds
     *            The set of identifiers to delete
     *
     * @param shouldDeleteOptionalRecords
     *            A flag indicating whether or not to delete optional records as well. Use
     *            {@link #checkCanDeleteRecords(MOMerSelectSet, MOIIdler, Object)} to determine how many optional
     *            records exist in the selection.
     *
     *  @param idler a pointer to a {@link MOIIdler} implementation to get updates, errors and
     *      allow for cancel.
     *
     *  @param idlerParams a pointer to the an object that will be sent along with {@link MOIIdler} 
     *      update calls.
     */
    public void deleteRecords(MOMerSelectSet recordIds, boolean shouldDeleteOptionalRecords, MOIIdler idler, Object idlerParams) throws MOMCCanceledException, MOMCException {
        // Make the calls into the engine to do the work.
        StringBuffer errMsg = new StringBuffer();
        // The native layer decides per item whether to delete, so a zero return does not mean
        // every record was removed; skipped items reach the caller only through the idler.
        int err = nativeDeleteRecords(
            nativeReference(),
            recordIds.nativeReference(),
            shouldDeleteOptionalRecords,
            idler, idlerParams,
            errMsg);
        // Verify that all is well.
        if (err == 0) {
            // All looks fine.
        } else if (err == kUserCanceled) {
            throw new MOMCCanceledException("User cancelled operation.");
        } else {
            throw new MOMCException(errMsg.toString());
        }
    } 

    /**
     * Undeletes the records (from the trash) whose identifiers are given in the select set recordIds.
     *
     * Any item that is checked out or unavailable for any other reason will not be undeleted. The only way to know if
     * this has occurred is to call this method with a non-capturing {@link MOIIdler}.
     *
     * @param recordIds
     *            The set of identifiers to undelete
     *
     *  @param idler a pointer to a {@link MOIIdler} implementation to get updates, errors and
     *      allow for cancel.
     *
     *  @param idlerParams a pointer to the an object that will be sent along with {@link MOIIdler} 
     *      update calls.
     */
    public void undeleteRecords(MOMerSelectSet recordIds, MOIIdler idler, Object idlerParams) throws MOMCCanceledException, MOMCException {
        // Make the calls into the engine to do the work.
        StringBuffer errMsg = new StringBuffer();
        // As with deletion, a zero return does not mean every record was restored, because skipped
        // items are reported only through the idler.
        int err = nativeUndeleteRecords(
            nativeReference(),
            recordIds.nativeReference(),
            idler, idlerParams,
            errMsg);
        // Verify that all is well.
        if (err == 0) {
            // All looks fine.
        } else if (err == kUserCanceled) {
            throw new MOMCCanceledException("User cancelled operation.");
        } else {
            throw new MOMCException(errMsg.toString());
        }
    } 

    /**
     * Reserves the items. Unavailable items will not be reserved. The only way to know if this has occurred
     * is to call this method with a non-capturing {@code MOIIdler}.
     *
     * This method <b>WILL THROW AN EXCEPTION</b> if one or more of the specified items could not be reserved. If an
     * exception is thrown, then following the {@link MOMCFailureToReserveException} that is thrown to the call stack,
     * the identifiers of the records that were not reserved is returned. You may check this to see which items were not
     * reserved.
     *
     * @param reserveIds
     *              A select set containing all the items that should be reserved.
     *
     * @param reserveDate
     *            The date until which the item should be reserved.
     *
     * @param idler a pointer to a {@link MOIIdler} implementation to get updates, errors and
     *      allow for cancel.
     *
     * @param idlerParams a pointer to the an object that will be sent along with {@link MOIIdler}
     *      update calls.
     */
    public void reserveRecords(MOMerSelectSet reserveIds, Calendar reserveDate, MOIIdler idler, Object idlerParams) throws MOMCCanceledException, MOMCConnectionException, MOMCFailureToReserveException {
        // Create a select set for us to use in determining if all of our items were reserved.
        MOMerSelectSet didReserveIds = new MOMerSelectSet();
        
        // Convert the Calendar structure into numerical month/day/year information.
        StringBuffer outErrMsg = new StringBuffer();
        int year = reserveDate.get(Calendar.YEAR);
        // Calendar months run from zero, so one is added to pass a month from 1 to 12; a December
        // date is sent as 12, not 11.
        int month = reserveDate.get(Calendar.MONTH) + 1;
        int day = reserveDate.get(Calendar.DAY_OF_MONTH);
        
        // Call into the C++ layer.
        int err = nativeReserveRecords(nativeReference(), reserveIds.nativeReference(), year, month, day, idler, idlerParams, didReserveIds.nativeReference(), outErrMsg);

        // Just check the error code prior to our trying to do anything with the result data.
        if (err == 0) {
            // continue along (i.e. we didn't blow up).
        } else if (err == kUserCanceled) {
            throw new MOMCCanceledException("The user aborted the reserve operation.");
        } else {
            // Unlike the delete calls, the native message is not used here; only the numeric error
            // code goes into the exception text.
            throw new MOMCConnectionException("The reserve operation failed with error: " + err);
        }
        
        // Get a set of the ids that we intended to reserve.
        Set toReserveIdSet = reserveIds.asSet();
        // Clearing the parameter and the local select set does not affect the caller's objects; it
        // only drops this method's own references after their contents are copied into plain sets.
        reserveIds = null;
        // Get a set of the ids that were actually reserved.
        Set didReserveIdSet = didReserveIds.asSet();
        didReserveIds = null;
        
        // Compare the number of ids we wanted to reserve with the number we did reserve. If they're the same,
        // we're done.
        if (toReserveIdSet.size() == didReserveIdSet.size()) {
            // All done, we think.
            return;
        }

        // They aren't the same - we know we have an exception we need to throw.
        // Remove the items that were reserved from the set that were trying to be reserved.
        toReserveIdSet.removeAll(didReserveIdSet);
        
        // Convert the remaining ids to an array.
        long[] idArray = new long[toReserveIdSet.size()];
        int i = 0;
        Iterator iter = toReserveIdSet.iterator();
        while (iter.hasNext()) {
            // Do this since an Object will be passed back as the JRE can't know what we'll be getting.
            Number value = (Number)iter.next();
            idArray[i++] = value.longValue();
        }
        
        // Throw the exception.
        throw new MOMCFailureToReserveException("Some of the specified items could not be reserved.", idArray);
    }
    
    /**
     * Unreserves the items. Unavailable items will not be unreserved. The only way to know if this has occurred
     * is to call this method with a non-capturing {@code MOIIdler}.
     *
     * This method <b>WILL THROW AN EXCEPTION</b> if one or more of the specified items could not be unreserved. If an
     * exception is thrown, then following the {@link MOMCFailureToUnreserveException} that is thrown to the call stack,
     * the identifiers of the records that were not unreserved is returned. You may check this to see which items were not
     * unreserved.
     *
     * @param unreserveIds
     *              A select set containing all the items that should be unreserved.
     *
     * @param idler a pointer to a {@link MOIIdler} implementation to get updates, errors and
     *      allow for cancel.
     *
     * @param idlerParams a pointer to the an object that will be sent along with {@link MOIIdler}
     *      update calls.
     */
    public void unreserveRecords(MOMerSelectSet unreserveIds, MOIIdler idler, Object idlerParams) throws MOMCCanceledException, MOMCConnectionException, MOMCFailureToUnreserveException {
        // Create a select set for us to use in determining if all of our items were unreserved.
        MOMerSelectSet didUnreserveIds = new MOMerSelectSet();
        
        StringBuffer outErrMsg = new StringBuffer();
        
        // Call into the C++ layer.
        int err = nativeUnreserveRecords(nativeReference(), unreserveIds.nativeReference(), idler, idlerParams, didUnreserveIds.nativeReference(), outErrMsg);

        // Just check the error code prior to our trying to do anything with the result data.
        if (err == 0) {
            // continue along (i.e. we didn't blow up).
        } else if (err == kUserCanceled) {
            throw new MOMCCanceledException("The user aborted the unreserve operation.");
        } else {
            throw new MOMCConnectionException("The unreserve operation failed with error: " + err);
        }
        
        // Get a set of the ids that we intended to unreserve.
        Set toUnreserveIdSet = unreserveIds.asSet();
        unreserveIds = null;
        // Get a set of the ids that were actually unreserved.
        Set didUnreserveIdset = didUnreserveIds.asSet();
        didUnreserveIds = null;
        
        // Compare the number of ids we wanted to unreserve with the number we did unreserve. If they're the same,
        // we're done.
        if (toUnreserveIdSet.size() == didUnreserveIdset.size()) {
            // All done, we think.
            return;
        }

        // They aren't the same - we know we have an exception we need to throw.
        // Remove the items that were unreserved from the set that were trying to be unreserved.
        toUnreserveIdSet.removeAll(didUnreserveIdset);
        
        // Convert the remaining ids to an array.
        long[] idArray = new long[toUnreserveIdSet.size()];
        int i = 0;
        Iterator iter = toUnreserveIdSet.iterator();
        while (iter.hasNext()) {
            // Do this since an Object will be passed back as the JRE can't know what we'll be getting.
            Number value = (Number)iter.next();
            idArray[i++] = value.longValue();
        }
        
        // Throw the exception.
        throw new MOMCFailureToUnreserveException("Some of the specified items could not be unreserved.", idArray);
    }
    
    /**
     * Only the raw reference is stored; this class neither creates nor frees the native object
     * behind it.
     */
    private void _init(long nativeRef) {
        _nativeRef = nativeRef;
    }
    
    private native int nativeCheckCanDeleteRecords(long archiverRef, long recordIdsRef, MOIIdler idler, Object idlerParams, long[] outCanNotDeleteCount, long[] outOptionalCount, long[] outUnrestrictedCount, StringBuffer errMsg);
    private native int nativeDeleteRecords(long archiverRef, long recordIdsRef, boolean shouldDeleteOptionalRecords, MOIIdler idler, Object idlerParams, StringBuffer errMsg);
    private native int nativeUndeleteRecords(long archiverRef, long recordIdsRef, MOIIdler idler, Object idlerParams, StringBuffer errMsg);
    private native int nativeGetRecordStatus(long archiverRef, long recordId, MOIIdler idler, Object idlerParams, int[] outStatus, StringBuffer errMsg);
    private native int nativeReserveRecords(long archiverRef, long reserveIdsRef, int year, int month, int day, MOIIdler idler, Object idlerParams, long didReserveIdsRef, StringBuffer errMsg);
    private native int nativeUnreserveRecords(long archiverRef, long unreserveIdsRef, MOIIdler idler, Object idlerParams, long didUnreserveIdsRef, StringBuffer errMsg);
    
    /**
     * <p>The pointer to the underlying "C" ref the receiver wraps for MOMer access to MOMerlin.</p>
     */
    private long _nativeRef = 0L;

    static { 
        // The native methods above can be linked only after this library has been loaded, which
        // happens once when the class is initialised.
        System.loadLibrary("MOMerlinCoreJni");
    }
}
