/*
 * Connection exception that also carries an array of error identifiers.
 */
package com.dalnefen.merlin.core;

public class MOMCReservationException extends MOMCConnectionException
{
    // Constructors

    public MOMCReservationException( String message, long[] errorIds ) {
        super(message);
        _errorIds = errorIds;
    }


    /**
     * Returns the stored array itself, or an empty array when none was given, so callers can
     * iterate without a null check.
     */
    public long[] getErrorIdentifiers() {
        if (_errorIds != null) {
            return _errorIds;
        }
        return new long[0];
    }


    // Instance variables

    private long[] _errorIds;

} // End MOMCReservationException
