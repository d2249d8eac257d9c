/*
 * Reserves and unreserves records through the server's archiver, and reads a record's reservation
 * from its lockdate and lockedby fields. Reserve and unreserve follow the same path: turn the
 * records into a select set, mark the cancel idler busy, call the archiver, then clear the busy
 * flag and write the new lock state onto the local proxy records. Local records are updated only
 * when the archiver call succeeds or fails with a per-record failure exception. After a
 * cancellation, a connection failure or a runtime exception, the select set is nulled and no local
 * state is touched.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCDate;
import com.dalnefen.merlin.core.MOMCDateTime;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCFailureToReserveException;
import com.dalnefen.merlin.core.MOMCFailureToUnreserveException;
import com.dalnefen.merlin.core.MOMCImmutableException;
import com.dalnefen.merlin.core.MOMCInsufficientPrivilegesException;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCReservationManagerInterface;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;

class MOMerReservationManager extends MOMerCancelableObject implements MOMCReservationManagerInterface, MOMerAdministrativeFieldConstants {

    public MOMerReservationManager(MOMerConnection connection) {
        super(connection);

        _init();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC INSTANCE METHODS
    //

    public MOMerArchiver getBridgedArchiver() {
        MOMerArchiver retVal = null;
        try {
            // A lookup failure is printed and null is returned, so callers such as
            // reserveObjects() must check for a null archiver.
            retVal = connection().getBridgedServer().getArchiverRef();
        }
        catch (MOMCException e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /**
     * Casts the connection's database to the proxy type whose records setReservedStateForIds
     * updates.
     */
    public MOMerDbProxy getDatabaseProxy() {
        return (MOMerDbProxy) connection().getDatabase();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC INTERFACE IMPLEMENTATION: RESERVATION MANAGER
    //

    public boolean isReserved(MOMCRecordInterface record) {
        // A record counts as reserved only while getReservedUntilDate returns a date, so a lock
        // date in the past reads as not reserved.
        MOMCDate reservedUntil = getReservedUntilDate(record);
        return reservedUntil != null ? true : false;
    }

    public MOMCDate getReservedUntilDate(MOMCRecordInterface record) {
        // Reserved until information is represented by 2 fields: lockedby & lockdate.
        // So we check to see if the lockdate field has a value.  If so, then it's reserved by that date.

        MOMCDate retVal = null;

        try {
            // A missing or empty lockdate string means no reservation, and the method returns
            // before it reads the typed value.
            String strVal = record.stringValueForField("lockdate");
            if (strVal == null || strVal.length() == 0)
                return null;

            // The cast means the lockdate field is expected to hold a MOMCDateTime.
            MOMCDateTime dateTime = (MOMCDateTime) record.valueForField("lockdate");

            // valueForField() may still return null, so check it as well

            if (dateTime != null) {
                retVal = new MOMCDate(dateTime.getTime());

                // if the lockdate is in the past, then it's effectively no longer locked, so we ignore
                // the fact that the record has a lockdate value

                MOMCDate today = new MOMCDate();
                // A lock date earlier than now yields null, and a date at or after now is
                // returned.
                if (retVal.getTime().compareTo(today.getTime()) < 0)
                    retVal = null;
            }
        }
        catch (MOMCInvalidFieldException ivfe) {
            // An invalid field is printed and reported as no reservation, because both reads that
            // can throw this exception come before retVal is set.
            ivfe.printStackTrace();
        }

        return retVal;
    }

    public String getReservedByUser(MOMCRecordInterface record) {
        String retVal = null;

        try {
            // Returns the stored value without checking the lock date, so it may name a user whose
            // lock has already expired.
            retVal = record.stringValueForField("lockedby");
        }
        catch (MOMCInvalidFieldException ivfe) {
            ivfe.printStackTrace();
        }

        return retVal;
    }

    public void reserveObjects(Set records, Calendar date) throws MOMCFailureToReserveException, MOMCCanceledException, MOMCConnectionException {
        MOMerCancelIdler idler = cancelIdler();
        MOMerSelectSet recordSelectSet = MOMerSelectSet.fromSet(records);
        // Starts empty, so when no per-record failure occurs, every record in the set gets the new
        // lock state.
        long[] errorIds = new long[0];

        try {
            // setup idler

            idler.setIsPerformingOperation(true);

            // do select reservation

            MOMerArchiver archiver = getBridgedArchiver();
            if (archiver == null)
                throw new MOMCConnectionException("Unable to obtain archiver");
            archiver.reserveRecords(recordSelectSet, date, idler, null);
        }
        catch (MOMCFailureToReserveException ftre) {
            // Keeps the ids the archiver could not reserve, so the finally block can strip them
            // before it updates the rest; the exception still propagates.
            errorIds = ftre.getErrorIdentifiers();
            throw ftre;
        }
        catch (MOMCCanceledException ce) {
            // A null set tells the finally block to skip the local update.
            recordSelectSet = null;
            throw ce;
        }
        catch (MOMCConnectionException conne) {
            recordSelectSet = null;
            throw conne;
        }
        catch (RuntimeException re) {
            recordSelectSet = null;
            throw re;
        }
        finally {
            // Runs on every exit, so the idler is not left marked busy.
            idler.setIsPerformingOperation(false);

            // update the reserved state on the local proxy records by hand

            if (recordSelectSet != null) {
                try {
                    // The date passed here must be non-null, because setReservedStateForIds reads
                    // it when reserving.
                    setReservedStateForIds(recordSelectSet, errorIds, true, date);
                } catch (Exception e) {
                    // Any failure while updating the proxies is rethrown as a connection exception
                    // that carries only the message.
                    throw new MOMCConnectionException(e.getMessage());
                }
            }
        }
    }

    public void unreserveObjects(Set records) throws MOMCFailureToUnreserveException, MOMCCanceledException, MOMCConnectionException {
        MOMerCancelIdler idler = cancelIdler();
        MOMerSelectSet recordSelectSet = MOMerSelectSet.fromSet(records);
        long[] errorIds = new long[0];

        try {
            // setup idler

            idler.setIsPerformingOperation(true);

            // do select unreservation

            MOMerArchiver archiver = getBridgedArchiver();
            if (archiver == null)
                throw new MOMCConnectionException("Unable to obtain archiver");
            archiver.unreserveRecords(recordSelectSet, idler, null);
        }
        catch (MOMCFailureToUnreserveException ftue) {
            errorIds = ftue.getErrorIdentifiers();
            throw ftue;
        }
        catch (MOMCCanceledException ce) {
            recordSelectSet = null;
            throw ce;
        }
        catch (MOMCConnectionException conne) {
            recordSelectSet = null;
            throw conne;
        }
        catch (RuntimeException re) {
            recordSelectSet = null;
            throw re;
        }
        finally {
            idler.setIsPerformingOperation(false);

            // update the reserved state on the local proxy records by hand

            if (recordSelectSet != null) {
                try {
                    // Unreserving clears both lock fields by writing a null date and a null user.
                    setReservedStateForIds(recordSelectSet, errorIds, false, null);
                } catch (Exception e) {
                    throw new MOMCConnectionException(e.getMessage());
                }
            }
        }
    }

    /**
     * Removes the failed ids from the given select set in place, then writes lockdate and lockedby
     * on the proxy record for each remaining id. When isReserved is true, reservedDate must be
     * non-null and the user is the connection's username; when it is false, both fields are set to
     * null. Example: the set {10, 11, 12} with errorIds {11} updates records 10 and 12 only.
     */
    protected void setReservedStateForIds(MOMerSelectSet cimageidSelectSet, long[] errorIds, boolean isReserved, Calendar reservedDate) throws MOMCInvalidFieldException, MOMCInsufficientPrivilegesException, MOMCImmutableException {
        // filter out cimageids that had a problem

        for (int i = 0; i < errorIds.length; i++)
            cimageidSelectSet.remove(errorIds[i]);

        // get reserved date

        MOMCDate dateObj = null;
        String user = null;

        if (isReserved) {
            dateObj = new MOMCDate(reservedDate.getTime());
            user = connection().serverInfo().username();
        }

        // set reserved date on all cimageids that are left

        Set idSet = cimageidSelectSet.asSet();
        for (Iterator iter = idSet.iterator(); iter.hasNext(); ) {
            // asSet() yields Number objects, so longValue() supplies the identifier for the proxy
            // lookup.
            Number idObj = (Number) iter.next();
            MOMerDbProxyRecord dbProxyRec = getDatabaseProxy().getProxyRecordWithIdentifier(idObj.longValue());
            dbProxyRec.setValueForField(null, this, dateObj, "lockdate", false);
            dbProxyRec.setValueForField(null, this, user, "lockedby", false);
        }
    }

    private void _init() {
    }

}
