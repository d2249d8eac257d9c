package com.dalnefen.merlin.core;

/**
 * <code>MOMCConnectionException</code> is thrown to indicate an error occurred when
 * trying to connect to the database server.
 *
 */
public class MOMCConnectionException extends MOMCException {

    /**
     * Used by the constructors that take no explicit server code, so callers can tell a code
     * supplied by the server from no code at all.
     */
    public static final int UNKNOWN_ERROR_CODE = -1;

    /**
     * <code>MOMCConnectionException</code> - default descriptionless constructor.
     */
    public MOMCConnectionException() {
        // Every constructor goes through _init, so the error code is always set, to
        // UNKNOWN_ERROR_CODE when none is given.
        _init(UNKNOWN_ERROR_CODE);
    }

    /**
     * <code>MOMCConnectionException</code> - constructor for text exception description.
     *
     * @param message a <code>String</code> describing the exception.
     */
    public MOMCConnectionException(String message) {
        super(message);

        _init(UNKNOWN_ERROR_CODE);
    }

    /**
     * <code>MOMCConnectionException</code> - constructor for text exception description and
     * Merlin connection error code.
     *
     * @param err an <code>int</code> server error code.
     * @param message a <code>String</code> describin the exception.
     */
    public MOMCConnectionException(int err,
                                   String message) {
        super(message);

        _init(err);
    }

    /**
     * <code>getErrorCode</code> returns error code specfied by Merlin's server or
     * <code>MOMCConnectionException.UNKNOWN_ERROR_CODE</code> if no code is available.
     *
     * @return an <code>int</code> value representing the error code.
     */
    public int getErrorCode() {
        return _errorCode;
    }

    private void _init(int errorCode) {
        _errorCode = errorCode;
    }

    /**
     * This field is public and can be written directly, bypassing getErrorCode.
     */
    public int _errorCode;
}
