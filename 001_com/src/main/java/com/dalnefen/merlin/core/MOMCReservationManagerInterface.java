/*
 * Contract for reserving records until a date, releasing them, and asking who holds a reservation
 * and until when. Bulk calls take a set of record proxies and can be canceled.
 */
package com.dalnefen.merlin.core;

import java.util.Calendar;
import java.util.Set;

public interface MOMCReservationManagerInterface extends MOMCCancelOperationInterface
{
    public boolean isReserved(MOMCRecordInterface record);
    public MOMCDate getReservedUntilDate(MOMCRecordInterface record);
    public String getReservedByUser(MOMCRecordInterface record);
    public void reserveObjects(Set recordProxies, Calendar until) throws
        MOMCFailureToReserveException,
        MOMCCanceledException,
        MOMCConnectionException;
    public void unreserveObjects(Set recordProxies) throws
        MOMCFailureToUnreserveException,
        MOMCCanceledException,
        MOMCConnectionException;
}
