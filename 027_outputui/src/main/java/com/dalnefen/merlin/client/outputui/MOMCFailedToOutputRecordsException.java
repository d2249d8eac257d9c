package com.dalnefen.merlin.client.outputui;

/**
 * MOMCFailedToOutputRecordsException represents a notification
 * to a caller that multiple archive records could not be output
 * to a given target destination.
 */
public class MOMCFailedToOutputRecordsException extends Exception
{
    /**
     * numFailedOutputs is the number of records that could not be output, kept apart from the
     * message.
     */
    public MOMCFailedToOutputRecordsException(String message, int numFailedOutputs)
    {
        super(message);
        _numFailedOutputs = numFailedOutputs;
    }
    
    public int getFailedOutputCount()
    {
        return _numFailedOutputs;
    }
    
    private int _numFailedOutputs;
}
