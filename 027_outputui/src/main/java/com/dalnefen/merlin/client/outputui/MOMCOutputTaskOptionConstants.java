package com.dalnefen.merlin.client.outputui;

/**
 * Constants keys used within {@link MOMCOutputTask#getTaskOptions()}.
 */
public interface MOMCOutputTaskOptionConstants {
    
    /**
     * Key for the {@link com.dalnefen.merlin.core.MOMCVideoEditInterface} associated
     * with the output task.
     */
    public static final String VIDEO_EDIT_KEY = "videoEdit";
    
}
