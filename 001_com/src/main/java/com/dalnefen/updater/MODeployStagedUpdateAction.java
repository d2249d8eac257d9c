/*
 * Promotes the staging directory to the staged directory by deleting any earlier staged tree and
 * renaming staging into its place. When no staging directory exists, the action does nothing.
 */
package com.dalnefen.updater;

import java.io.File;
import java.io.IOException;

public class MODeployStagedUpdateAction extends MOAbstractUpdateAction {
    public MODeployStagedUpdateAction(String appName, String command,
                                      String[] args)
    {
        super(appName, command, args);
        _init();
    }
    
    public void performAction() throws Exception
    {
        File stagingDir = getStagingDirectory();
        if (stagingDir.exists()) {
            File stagedDir = getStagedDirectory();
            if (stagedDir.exists()) {
                deleteTree(stagedDir);
            }
            // The result of deleteTree is ignored above, so the path is checked again here;
            // renameTo generally fails when the target exists, and this reports the leftover tree
            // with a clearer message.
            if (stagedDir.exists()) {
                throw new IOException("Could not deploy. The directory "
                                      + stagedDir.toString()
                                      + " is in the way.");
            }
            if (!stagingDir.renameTo(stagedDir)) {
                throw new IOException("Could not rename " + stagingDir
                                      + " to " + stagedDir);
            }
        }
    }

    private void _init()
    {
    }

    public static final String DEPLOYSTAGED_CMD = "DeployStaged";
}
