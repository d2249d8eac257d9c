package com.dalnefen.merlin.client.outputui;

import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;

import java.util.Collection;

/**
 * Convenience method to encapsulate output to a specific remote system. This is useful for
 * outputters which can output to server-based outputters.
 */
public interface MOMCOutputToRemoteTargetInterface {

    /**
     * The records are handed to the server-based outputter that the remote target describes.
     */
    public void outputRecordsTo(Collection records, MOMCRemoteOutputTargetInterface target);

}
