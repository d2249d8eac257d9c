package com.dalnefen.merlin.client.outputui;

import java.util.Collection;

/**
 * Convenience method to encapsulate output to a specific folder. This is useful for outputters
 * which can output to any folder specified by an MOMCFolderTarget object.
 */
public interface MOMCOutputToFolderTargetInterface {

    /**
     * The records go to the folder described by the given folder target.
     */
    public void outputRecordsTo(Collection records, MOMCFolderTarget target);

}
