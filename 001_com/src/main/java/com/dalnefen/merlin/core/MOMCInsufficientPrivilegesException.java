/*
 * A checked MOMCException subtype that takes an optional message and adds no state; its _init hook
 * is empty.
 */
package com.dalnefen.merlin.core;

public class MOMCInsufficientPrivilegesException
        extends MOMCException {

    public MOMCInsufficientPrivilegesException() {
        super();
        _init();
    }

    public MOMCInsufficientPrivilegesException(String message) {
        super(message);
        _init();
    }

    private void _init() {
    }
}
