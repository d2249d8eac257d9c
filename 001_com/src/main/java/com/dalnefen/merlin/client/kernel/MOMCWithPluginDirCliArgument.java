package com.dalnefen.merlin.client.kernel;

import com.dalnefen.cli.MOCLIFilePathsCliArgument;

import java.io.File;
import java.util.LinkedList;

/**
 * Command-line argument naming directories to load plugins from.
 */
class MOMCWithPluginDirCliArgument extends MOCLIFilePathsCliArgument  {
    public MOMCWithPluginDirCliArgument() {
        super(LONG_ARG_NAME, SHORT_ARG_NAME, DESCRIPTION, DEFAULT_VALUE);
        _init();
    } // end MOMCWithPluginDirCliArgument

    public boolean loadPluginsForApplication(MOMCAppRealm app) {
        boolean retVal = true;

        Object value = value();

        if (value!=null) {
            // setValue stores the result of getFilePathsForValue, and the value is read here as a
            // File array.
            File [] dirNames = (File[]) value;

            MOMCPluginManager manager = app.pluginManager();

            LinkedList pathList = new LinkedList();
            for (int i=0; i<dirNames.length; i++) {
                // Directories that do not exist are skipped silently; the result stays true even
                // if none exist.
                if (dirNames[i].exists()) {
                    pathList.add(dirNames[i]);
                } // end if - only add path if exists
            } // end for - each dirName given

            // Only proceed loading plugins if we have at least 1 valid path
            if (pathList.size()>0)  {
                // Menu property loading is bracketed around plugin loading so menu contributions
                // from the plugins are collected together.
                app.menuManager().beginLoadMenuProperties();

                // Load the plugins
                manager.loadPluginsFromPaths((File[]) pathList.toArray(new File[pathList.size()]));

                try {
                    // A failure ending the menu load is printed but does not change the result.
                    app.menuManager().endLoadMenuProperties();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } // end if - we have at least 1 valid path

	} // end if - got a value

        return retVal;
    } // end loadPluginsForApplication

    public void setValue(Object value)  {
        super.setValue(getFilePathsForValue(value));
    } // end setValue

    public static final String LONG_ARG_NAME = "--with-plugin-dir";
    public static final String SHORT_ARG_NAME = "-I";
    public static final String DESCRIPTION = "attempts to load plugin(s) from the specified directory/directories (to load from multiple directories, separate the path names with either a ':' (on unix) or ';' (on windows)).  It is possible to substitute java system properties by specifying ${propertyname}.";
    public static final String DEFAULT_VALUE = null;

    private void _init() {
        setValue(DEFAULT_VALUE);
    } // end _init
}
