package com.dalnefen.merlin.core;

/**
 * Save failure that can carry the identifiers that failed and the identifiers affected by the
 * failure.
 */
public class MOMCFailureToSaveException 
        extends MOMCConnectionException {

    public MOMCFailureToSaveException() {
        // Both identifier arrays are left null; the getters below turn that into empty arrays.
        this(null);
    }
    
    public MOMCFailureToSaveException(String message) {
        this(message, null, null);
    }

    public MOMCFailureToSaveException(String message, long[] errorIds,
            long[] affectedIds) {
        super(message);

        _errorIds = errorIds;
        _affectedIds = affectedIds;
    }

    public long[] getErrorIdentifiers() {
        // ensure that at least a zero-length array is returned from this
        // method:  be free of any interpretation of the contents of the
        // array
        if (_errorIds != null) {
            // The stored array itself is returned, so changes made by a caller are seen by later
            // callers.
            return _errorIds;
        }
        else {
            return new long[0];
        }
    }

    public long[] getAffectedIdentifiers() {
        // ensure that at least a zero-length array is returned from this
        // method:  be free of any interpretation of the contents of the
        // array
        if (_affectedIds != null) {
            return _affectedIds;
        }
        else {
            return new long[0];
        }
    }

    private long[] _errorIds;
    private long[] _affectedIds;
}
