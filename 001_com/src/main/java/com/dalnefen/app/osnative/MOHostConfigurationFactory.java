package com.dalnefen.app.osnative;

/** This is a simple class factory for manufacturing
 * instances of the <code>MOHostConfigurationInterface</code>.
 */

public class MOHostConfigurationFactory
{
    //==========================================================================
    // Actions:
    //==========================================================================

    /** Returns a shared singleton implementation of the native
     * <code>MOHostConfigurationInterface</code> configuration. This
     * service is used to collect the configuration
     * attributes of the currently running host, such as the
     * operating system type and version.
     */
    public static MOHostConfigurationInterface sharedHostConfiguration()
    {
        // Created when the class loads, so the first call never races on creation.
        return _sharedHostConfiguration;
    }

    //==========================================================================
    // "Private" Data Members:
    //==========================================================================
    
    /** The singleton configuration handler for
     * the host configuration.
     */
    
    private static MOHostConfigurationInterface _sharedHostConfiguration = new MOHostConfiguration(); 
}
