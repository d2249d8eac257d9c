package com.dalnefen.merlin.client.outputui;

import java.util.Collection;

/**
 * Convenience method to encapsulate output to a specific application. This is useful for outputters
 * which can output to any application specified by an MOMCApplicationTarget object.
 */
public interface MOMCOutputToApplicationTargetInterface {

    /**
     * The target object decides which application receives the given records.
     */
    public void outputRecordsTo(Collection records, MOMCApplicationTarget target);

}
