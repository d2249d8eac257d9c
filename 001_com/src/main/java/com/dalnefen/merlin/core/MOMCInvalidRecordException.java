/*
 * A checked MOMCException subtype with an optional message and no added state; _init is empty.
 */
package com.dalnefen.merlin.core;

public class MOMCInvalidRecordException
        extends MOMCException {

    public MOMCInvalidRecordException() {
        super();
        _init();
    }

    public MOMCInvalidRecordException(String message) {
        super(message);
        _init();
    }

    private void _init() {
    }
}
