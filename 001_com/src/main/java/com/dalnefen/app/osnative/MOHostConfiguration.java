/*
 * Reports the host operating system's type and version. Each instance asks the native library for
 * both strings once, while it is being constructed, and keeps them in fields that the getters
 * return unchanged.
 */
package com.dalnefen.app.osnative;

/** This is a configuration delegate for retrieving
 * information about the host operating system.
 */

/* package */ class MOHostConfiguration implements MOHostConfigurationInterface
{
    // Constructors
    public MOHostConfiguration()
    {
        // The field initializers that call the native queries run right after this super() call.
        super();
    }

    //==========================================================================
    // Actions:
    //==========================================================================
    
    public String getOperatingSystemType()
    {
        // Returns the value cached at construction, so later calls do not query the native side
        // again.
        return _osType;
    }

    public String getOperatingSystemVersion()
    {
        return _osVersion;
    }

    //==========================================================================
    // native methods:
    //==========================================================================
    
    private static native String getOsType();
    private static native String getOsVersion();

    //==========================================================================
    // PRIVATE Data Members:
    //==========================================================================
    
    private String _osType = getOsType();
    private String _osVersion = getOsVersion();
    
    //==========================================================================
    // Class Initializers
    //==========================================================================

    static
    {
        // The class's static initializer loads the library before any instance exists, so the
        // native methods are linked before the field initializers call them.
        System.loadLibrary("moappnative");
    }
}
