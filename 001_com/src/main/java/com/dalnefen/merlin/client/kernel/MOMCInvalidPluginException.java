/*
 * A checked exception with a no-argument constructor and a message constructor, both of which call
 * an empty _init hook.
 */
package com.dalnefen.merlin.client.kernel;

public class MOMCInvalidPluginException extends Exception {

    public MOMCInvalidPluginException() {
        super();
        this._init();
    }
   
    public MOMCInvalidPluginException(String message) {
        super(message);
        this._init();
    }
    
    // [[[ Private API ]]]
    private void _init() {
    }

}
