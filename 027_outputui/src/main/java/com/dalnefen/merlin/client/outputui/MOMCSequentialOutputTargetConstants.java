/*
 * Shared string constants: a node name, property keys for a target and its type, and three
 * target-type values (application, folder, remote).
 */
package com.dalnefen.merlin.client.outputui;

public interface MOMCSequentialOutputTargetConstants
{
    public static final String SEQUENTIAL_OUTPUT_PREFS_NODE = "SLIDESHOW_OUTPUT";
    public static final String TARGET_PREFS_PROP = "TARGET";
    public static final String TARGET_TYPE_PREFS_PROP = "TYPE";

    public static final String APPLICATION_TARGET_TYPE = "application";
    public static final String FOLDER_TARGET_TYPE = "folder";
    public static final String REMOTE_TARGET_TYPE = "remote";

}
