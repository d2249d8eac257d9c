/*
 * Moves the application cache directory aside by renaming it to the same path with ".disabled"
 * appended, after removing any earlier disabled copy. A missing cache directory is left as it is.
 */
package com.dalnefen.updater;

import java.io.File;
import java.io.IOException;

public class MODisableCacheUpdateAction extends MOAbstractUpdateAction {
    public MODisableCacheUpdateAction(String appName, String command,
                                      String[] args)
    {
        super(appName, command, args);
        _init();
    }
    
    /**
     * Appends the suffix to the string form rather than creating a child, so <root>/App becomes
     * its sibling <root>/App.disabled.
     */
    public File getDisabledApplicationCacheDirectory()
    {
        return new File(getApplicationCacheDirectory().toString() + ".disabled");
    }

    public void performAction() throws Exception
    {
        File disabledDir = getDisabledApplicationCacheDirectory();
        // The old copy must be removed first because renameTo generally cannot replace an existing
        // directory; a partial delete stops the action before the rename.
        if (disabledDir.exists()) {
            boolean didDelete = deleteTree(disabledDir);
            if (!didDelete) {
                throw new IOException("Could not delete the existing disabled"
                                      + " cache directory: " + disabledDir);
            }
        }
        File appDir = getApplicationCacheDirectory();
        if (appDir.exists()) {
            boolean didRename = appDir.renameTo(disabledDir);
            if (!didRename) {
                throw new IOException("Could not rename "
                                      + appDir.toString() + " to "
                                      + disabledDir.toString());
            }
        }
        
    }

    private void _init()
    {
    }

    public static final String DISABLECACHE_CMD = "DisableCache";
}
