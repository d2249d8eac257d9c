/*
 * Exception for connection failures; both constructors end by calling an empty _init.
 */
package com.dalnefen.merlin.core.jni;

public class MOMerConnectionException extends MOMerException
{
    public MOMerConnectionException()
    {
        _init();
    }
    
    public MOMerConnectionException(String inMessage)
    {
        super(inMessage);
        _init();
    }
    
    private void _init()
    {
    }
}
