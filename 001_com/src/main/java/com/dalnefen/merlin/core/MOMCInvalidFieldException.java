/*
 * A checked MOMCException subtype with an optional message and no added state; _init is empty.
 */
package com.dalnefen.merlin.core;

public class MOMCInvalidFieldException
        extends MOMCException {

    public MOMCInvalidFieldException() {
        super();
        _init();
    }

    public MOMCInvalidFieldException(String message) {
        super(message);
        _init();
    }

    private void _init() {
    }
}
