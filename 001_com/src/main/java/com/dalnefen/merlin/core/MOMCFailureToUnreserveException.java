/*
 * An unreservation failure that passes its message and error identifiers to
 * MOMCReservationException.
 */
package com.dalnefen.merlin.core;

public class MOMCFailureToUnreserveException 
        extends MOMCReservationException {

    public MOMCFailureToUnreserveException(String message, long[] errorIds) {
        super(message, errorIds);
    }
}
