package com.dalnefen.app.host;

import com.dalnefen.util.MOLogger;
import com.sun.jna.Native;
import com.sun.jna.WString;
import com.sun.jna.win32.StdCallLibrary;

import java.util.logging.Logger;

/** An <code>MOHostContext</code> subclass for the Windows operating system.
 */

public class MOWindowsHostContext extends MOGenericHostContext
{
    // Constructors
    public MOWindowsHostContext()
    {
        super();
        
        _init();
    }

    /** The system property key that enables or disables the Direct3D
     * rendering pipeline. Unless it is already specified, it is set
     * to <code>false</code> on Java 1.6 and later.
     *
     * @see #setSystemProperties
     */
    public static final String D3D_RENDERER_PROPERTY = "sun.java2d.d3d";

    /**
     * A constant to indicate whether antialiased text rendering should
     * be applied. Its value is set as a property in the system
     * properties list.
     *
     * @see #setSystemProperties
     */
    public static final String ANTIALIASED_TEXT = "swing.aatext";


    //==========================================================================
    // MOHostContext method implementations:
    //==========================================================================

    public String osName()
    {
        return "Windows";
    }

    public String osShortName()
    {
        return "win";
    }


    /** Use the Windows look and feel.
     */
    public String lookAndFeelName()
    {
        return "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
    }

    //==========================================================================
    // Protected methods:
    //==========================================================================

    protected Logger logger()
    {
        return MOLogger.sharedLogger();
    }

    protected void registerWindowsApplicationID()
    {
        // The app ID comes only from a system property; without it no shell32 call is made and the
        // default process identity stays.
        String idStr = System.getProperty("com.dalnefen.app.id", null);
        // Load the Jna library for access to shell32:
        if(idStr != null)
        {
            // The library is loaded only when an ID is given, so hosts without the property never
            // touch JNA.
            _Shell32API shell32 = Native.loadLibrary("Shell32", _Shell32API.class);
            try
            {
                // The Windows API takes a wide string, hence WString; the returned status is
                // ignored.
                shell32.SetCurrentProcessExplicitAppUserModelID(new WString(idStr));
                logger().info("SetCurrentProcessExplicitAppUserModelID to " + idStr);
            }
            catch(UnsatisfiedLinkError ule)
            {
                // A missing entry point in older Shell32 surfaces as UnsatisfiedLinkError; it is
                // printed rather than allowed to abort startup.
                ule.printStackTrace();
            }
        }
    }      

	/**
	 *  Registers the application ID and sets the Windows specific
	 *  system properties.
	 */
	protected void setSystemProperties()
	{
		// The application ID is set before anything else, before any window exists.
		registerWindowsApplicationID();
		
		// Perform generic setProperties: 
		super.setSystemProperties();
		
		// The comparison is lexicographic on the version string, so "1.6" and later sort at or
		// above "1.6"; an absent property compares below it.
		String ver = System.getProperty("java.version", "");
		// Turn off the Direct3D pipeline on Java 1.6 and later
		// unless it has already been specified:
		if(System.getProperty(MOWindowsHostContext.D3D_RENDERER_PROPERTY, null) == null &&
			ver.compareTo("1.6") >= 0)
			System.setProperty(MOWindowsHostContext.D3D_RENDERER_PROPERTY,"false");
	 	//set Swing antialiased text option unless already specified
	 	if(System.getProperty(MOWindowsHostContext.ANTIALIASED_TEXT, null) == null)
			System.setProperty(MOWindowsHostContext.ANTIALIASED_TEXT, "true");
	}
    //==========================================================================
    // "Private" methods:
    //==========================================================================

    private void _init()
    {
        // Add any necessary initializers here...
    }

    /**
     * Method names must match the Shell32 export exactly for JNA to bind them.
     */
    private interface _Shell32API extends StdCallLibrary
    {
      public int SetCurrentProcessExplicitAppUserModelID(WString AppID);
    }
}
