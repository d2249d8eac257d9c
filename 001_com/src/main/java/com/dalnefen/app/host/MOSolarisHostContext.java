package com.dalnefen.app.host;

/** An <code>MOHostContext</code> subclass for the Solaris operating system.
 */

public class MOSolarisHostContext extends MOGenericHostContext
{
    // Constructors
    public MOSolarisHostContext()
    {
        super();
        
        // The superclass constructor runs first, so _init can rely on the generic state being set
        // up.
        _init();
    }


    //==========================================================================
    // MOHostContext method implementations:
    //==========================================================================

    public String osName()
    {
        return "Solaris";
    }

    /**
     * Short lowercase identifier for this OS, as opposed to the display name from osName.
     */
    public String osShortName()
    {
        return "solaris";
    }

    //==========================================================================
    // "Private" methods:
    //==========================================================================

    private void _init()
    {
        // Add any necessary initializers here...
    }
}
