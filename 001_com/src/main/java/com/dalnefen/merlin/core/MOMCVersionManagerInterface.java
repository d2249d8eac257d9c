package com.dalnefen.merlin.core;

import java.util.Calendar;

/**
 * An interface for check out, check in, revert, clone and private working copy
 * (PWC) operations on records, and for getting the versions of a record.
 */
public interface MOMCVersionManagerInterface
        extends MOMCCancelOperationInterface {

    /**
     * Information about a version that is being checked out, checked in, or
     * reverted.
     */
    public static interface RcsInfo {

        /**
         * The cimageid of the record from which this version was derived.
         */
        public long getOriginalCimageid();

        public MOMCRecordInterface getOriginalRecord()
                throws MOMCCanceledException, MOMCConnectionException;

        /**
         * The cimageid of the version.
         *
         * @return the ID of the version
         */
        public long getCimageid();

        /**
         * Return the record corresponding to this ID.
         */
        public MOMCRecordInterface getRecord()
                throws MOMCCanceledException, MOMCConnectionException;

        /**
         * One of the RcsState values Current, CheckedOut, PWC or Superseded.
         */
        public int getRcsState();

        /**
         * The user associated with this version.
         */
        public String getRcsUser();

        /**
         * The family that groups the versions of the same record.
         */
        public int getRcsFamily();

        public Calendar getRcsDate();

        /**
         * The version number of this version within its family.
         */
        public int getRcsVersion();

    }
    /**
     * An error that occurred while reverting a version.
     */
    public static interface RevertErrorInfo {

        /**
         * The cimageid of the version that generated the error.
         *
         * @return the ID of the version
         */
        public long getCimageid();

        /**
         * The error that resulted when reverting the version
         */
        public String getError();
    }
    /**
     * The result of a revert operation.
     */
    public static interface RevertInfo {

        /**
         * An array of all errors reverting records
         *
         * @return an array of reversion errors
         */
        public RevertErrorInfo[] getErrors();

        /**
         * Information about the reverted versions.
         *
         * @return an array of version info
         */
        public RcsInfo[] getRcsInfos();
    }
    /**
     * The result of a clone operation.
     */
    public static interface CloneResult {

        /**
         * The cimageid of the cloned record.
         *
         * @return the ID of the cloned record
         */
        public long getCimageid();

        /**
         * The cimageid of the clone.
         *
         * @return the ID of the clone
         */
        public long getCloneCimageid();
    }
    // RcsState values
    public static final int Current = 0;
    /**
     * RcsState values returned by RcsInfo.getRcsState.
     */
    public static final int CheckedOut = 1;
    /**
     * PWC means private working copy.
     */
    public static final int PWC = 2;
    public static final int Superseded = 3;

    /**
     * Checks out the given records.
     *
     * @param records array of records
     * @return array of version info from the server
     */
    public RcsInfo[] checkOut(MOMCRecordInterface[] records)
            throws MOMCConnectionException, MOMCCanceledException;

    /**
     * Returns private working copy information for the given records.
     *
     * @param records array of records
     * @return array of version info from the server
     */
    public RcsInfo[] getPriveWorkingCopyInfo(MOMCRecordInterface[] records)
            throws MOMCConnectionException, MOMCCanceledException;

    /**
     * Checks in the given records.
     *
     * @param records array of records
     * @return array of version info from the server
     */
    public RcsInfo[] checkIn(MOMCRecordInterface[] records)
            throws MOMCConnectionException, MOMCCanceledException;

    /**
     * Reverts the given records.
     *
     * @param records array of records
     * @return the reverted versions and the errors that occurred
     */
    public RevertInfo revert(MOMCRecordInterface[] records)
            throws MOMCConnectionException, MOMCCanceledException;

    /**
     * Clones the given records.
     *
     * @param records array of records
     * @return the clone results
     */
    public CloneResult[] clone(MOMCRecordInterface[] records)
            throws MOMCConnectionException, MOMCCanceledException;

    /**
     * Return a record set containing the versions of the given record.
     */
    public MOMCRecordSetInterface getVersionsForRecord(MOMCRecordInterface record)
            throws MOMCConnectionException, MOMCCanceledException;
}
