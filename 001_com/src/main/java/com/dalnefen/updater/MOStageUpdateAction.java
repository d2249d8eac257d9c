/*
 * Prepares an empty staging directory for the application, wiping any existing one first. A failed
 * delete or a failed create stops the action with an IOException.
 */
package com.dalnefen.updater;

import java.io.File;
import java.io.IOException;

public class MOStageUpdateAction extends MOAbstractUpdateAction {
    public MOStageUpdateAction(String appName, String command,
                               String[] args)
    {
        super(appName, command, args);
        _init();
    }
    
    public void performAction() throws Exception
    {
        File stagingDir = getStagingDirectory();
        if (stagingDir.exists()) {
            boolean didDelete = deleteTree(stagingDir);
            if (!didDelete) {
                throw new IOException("Could not delete the existing staging"
                                      + " directory: " + stagingDir);
            }
        }
        // mkdirs returns false when the directory already exists, so the delete above must have
        // removed it completely for this call to succeed.
        boolean didCreate = stagingDir.mkdirs();
        if (!didCreate) {
            throw new IOException("Could not create the staging directory: "
                                  + stagingDir);
        }
    }

    private void _init()
    {
    }

    public static final String STAGEUPDATE_CMD = "StageUpdate";
}
