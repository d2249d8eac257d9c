package com.dalnefen.util;

import java.util.logging.Logger;

/**
    Provides a <code>Logger</code> singleton.<br/>
 */
public class MOLogger
    extends Logger
{
    ///////////////////////////
    // Class Methods
    ///////////////////////////
    public static Logger sharedLogger()
    {
        // Lazily installs the "com.dalnefen.util" logger on first use unless another logger was
        // set first.
        synchronized (_loggerLock)
        {
            if (_logger == null)
            {
                MOLogger.setSharedLogger(
                    Logger.getLogger("com.dalnefen.util")
                );
            }
            return _logger;
        }
    }

    /**
     * Replaces the shared logger for all later callers; passing null makes the next sharedLogger
     * call reinstall the default.
     */
    public static void setSharedLogger(Logger logger)
    {
        synchronized (_loggerLock)
        {
            _logger = logger;
        }
    }

    ///////////////////////////
    // Instance Methods
    ///////////////////////////
    protected MOLogger(String name, String resourceBundleName)
    {
        super(name, resourceBundleName);
    }

    ///////////////////////////
    // Private Methods
    ///////////////////////////
    private void _init()
    {
    }

    ///////////////////////////
    // Class Attributes
    ///////////////////////////
    private static Object _loggerLock = new Object();
    private static Logger _logger;
}
