/*
 * A reservation failure that passes its message and error identifiers to MOMCReservationException.
 */
package com.dalnefen.merlin.core;

public class MOMCFailureToReserveException 
        extends MOMCReservationException {

    public MOMCFailureToReserveException(String message, long[] errorIds) {
        super(message, errorIds);
    }
}
