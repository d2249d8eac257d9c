/*
 * A checked MOMCException subtype with an optional message and no extra state; its _init hook is
 * empty.
 */
package com.dalnefen.merlin.core;

public class MOMCImmutableException
        extends MOMCException {

    public MOMCImmutableException() {
        super();
        _init();
    }

    public MOMCImmutableException(String message) {
        super(message);
        _init();
    }

    private void _init() {
    }
}
