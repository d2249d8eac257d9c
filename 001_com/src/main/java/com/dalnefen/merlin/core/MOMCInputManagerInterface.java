/*
 * Uploads a file to a remote input target. It offers a default target, a target for replacing an
 * object and the list of all targets, and the second upload method takes an options map.
 */
package com.dalnefen.merlin.core;

import java.io.File;
import java.util.Map;

public interface MOMCInputManagerInterface {

    /**
     * Keys for the options map of uploadFileTo; implementations decide what their values mean.
     */
    public static final String METADATA_OPTION = "metadataMap";
    public static final String PROJECTIDS_OPTION = "projectids";
    public static final String REPLACEID_OPTION = "replaceid";
    public static final String TRAXID_OPTION = "traxid";

    public MOMCRemoteInputTargetInterface getDefaultInputTarget();
    public MOMCRemoteInputTargetInterface getReplaceObjectInputTarget();
    public MOMCRemoteInputTargetInterface[] getRemoteInputTargets();

    public MOMCUploadStatusInterface uploadFileTo(File fileToUpload,
            MOMCRemoteInputTargetInterface targetObject)
        throws MOMCConnectionException, MOMCCanceledException;
    public MOMCUploadStatusInterface uploadFileTo(File fileToUpload,
            MOMCRemoteInputTargetInterface targetObject, Map options)
        throws MOMCConnectionException, MOMCCanceledException;
}
