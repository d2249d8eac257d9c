/*
 * A checked exception extended by the other MOMC exceptions here, with an optional message; _init
 * does nothing.
 */
package com.dalnefen.merlin.core;

public class MOMCException
        extends Exception {

    public MOMCException() {
        super();
        _init();
    }
    
    public MOMCException(String message) {
        super(message);
        _init();
    }

    private void _init() {
    }
}
