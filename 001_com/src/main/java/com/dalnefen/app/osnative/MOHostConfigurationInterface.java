package com.dalnefen.app.osnative;

/** This is an interface for accessing details
 * about the currently running host, typically
 * given to an object extended from <code>MOHostContext</code>.
 *
 */

public interface MOHostConfigurationInterface
{
    //==========================================================================
    // "Public" constants:
    //==========================================================================

    public static final String WINDOWS_TYPE = "win";
    public static final String MAC_TYPE = "mac";

    /**
     * Values are compared against WINDOWS_TYPE and MAC_TYPE.
     */
    public String getOperatingSystemType();   // "mac" *or* "win"
    public String getOperatingSystemVersion();
}
