/*
 * Deletes the file or directory tree named by the --file argument once it has passed the
 * cache-root check. Success is judged by whether the path still exists afterwards, not by the
 * result of deleteTree, so a path that never existed also counts as success.
 */
package com.dalnefen.updater;

import java.io.File;
import java.io.IOException;

public class MODeleteFileUpdateAction extends MOAbstractUpdateAction {
    public MODeleteFileUpdateAction(String appName, String command,
                                    String[] args)
    {
        super(appName, command, args);
        _init();
    }
    
    public void performAction() throws Exception
    {
        File destFile = resolveFilePath(getValueForArgument(FILE_ARG));
        if (destFile != null) {
            deleteTree(destFile);
            if (destFile.exists()) {
                throw new IOException("The file system object could not be"
                                      + " deleted: " + destFile);
            }
        }
    }

    private void _init()
    {
    }

    public static final String DELETEFILE_CMD = "DeleteFile";

    public static final String FILE_ARG = "--file";
}
