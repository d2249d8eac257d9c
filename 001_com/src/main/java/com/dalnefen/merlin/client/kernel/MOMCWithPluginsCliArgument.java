/*
 * Command-line option -P/--with-plugins that takes colon-separated plugin class names. Each plugin
 * is loaded through the application's plugin manager, with menu property loading opened before and
 * closed after.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.cli.MOCLIArgumentInterpreter;

class MOMCWithPluginsCliArgument extends MOCLIArgumentInterpreter.Argument {
    public MOMCWithPluginsCliArgument() {
        super(LONG_ARG_NAME, SHORT_ARG_NAME, DESCRIPTION, DEFAULT_VALUE, false);

        _init();
    } // end MOMCWithPluginsCliArgument

    /**
     * Returns true when no names were given. A class that fails to load or register prints its
     * stack trace and makes the result false, but the remaining names are still loaded.
     */
    public boolean loadPluginsForApplication(MOMCAppRealm app) {
        boolean retVal = true;
        Object value = value();

        if (value!=null) {
            String [] classNames = (String[])value;

            MOMCPluginManager manager = app.pluginManager();

            app.menuManager().beginLoadMenuProperties();

            for (int i=0; i<classNames.length; i++) {
                try {
                    Class classObj = Class.forName(classNames[i]);

			manager.loadPluginWithPrincipalClass(classObj);
                } catch (Exception e) {
                    e.printStackTrace();
                    retVal = false;
                } // end try
            } // end for - each class name given

            // A failure while closing menu property loading is printed and does not change the
            // returned result.
            try {
                app.menuManager().endLoadMenuProperties();
            } catch (Exception e) {
                e.printStackTrace();
            } // end try
        } // end if

        return retVal;
    } // end loadPluginsForApplication

    /**
     * A string such as "a.B:c.D" becomes two class names. Any non-string, including the null
     * default, clears the value so no plugins load.
     */
    public void setValue(Object value)  {
	if (String.class.isInstance(value)) {
	    value = ((String)value).split(":");
	} else {
	    value = null;
	} // end if-else

        super.setValue(value);
    } // end setValue


    public static final String LONG_ARG_NAME = "--with-plugins";
    public static final String SHORT_ARG_NAME = "-P";
    public static final String DESCRIPTION = "attempts to load plugin(s) with the given fully-qualified class name(s) (to load multiple plugins, separate their class names with a ':')";
    public static final String DEFAULT_VALUE = null;

    private void _init() {
	setValue(DEFAULT_VALUE);
    } // end _init
}
