package com.dalnefen.merlin.core.jni;

/**
 * Class for error that occur when authenticating a client to MerCPP.
 */
public class MOMerAuthenticationException extends MOMerException {

    /**
     * The null constructor
     */
    public MOMerAuthenticationException() {
        // The no-argument constructor leaves the exception with no message.
        _init();
    }
    
    /**
     * Constructs the exception with the given message.
     */
    public MOMerAuthenticationException(String message) {
        super(message);
        _init();
    }
    
    private void _init() {
        
    }
}
