package com.dalnefen.app.mac;

/* package */ class MOAppleEvents
{
    // Constructors
    public MOAppleEvents()
    {
        super();
        
        _init();
    }

    //==========================================================================
    // Action methods:
    //==========================================================================
 
    /** Get/set an object that implements <code>MOInternetConfigHandlerInterface</code>
     * to handle get URL apple events.
     *
     * @return                 The installed handler, or <code>null</code>
     * if none is installed (the default state).
     */
    public MOInternetConfigHandlerInterface getInternetConfigHandler()
    {
        return _iConfigHandler;
    }

    public void setInternetConfigHandler(MOInternetConfigHandlerInterface handler)
    {
        // Native registration changes only when the handler actually changes, so setting the same
        // handler twice is a no-op.
        if(handler != _iConfigHandler)
        {
            // The old native handler is cleared before the new one is installed, so at most one is
            // ever registered.
            if(_iConfigHandler != null)
                this.nativeClearInternetConfigHandler();
            _iConfigHandler = handler;
            if(handler != null)
                this.nativeSetInternetConfigHandler(handler);
        }
    }

    //==========================================================================
    // "Private" methods:
    //==========================================================================

    private void _init()
    {
        // Add any necessary initializers here...
    }

    //==========================================================================
    // native methods:
    //==========================================================================
    
    private native int nativeClearInternetConfigHandler();
    
    /**
     * Native code holds the handler passed here until it is cleared.
     */
    private native int nativeSetInternetConfigHandler(MOInternetConfigHandlerInterface handler);
    //==========================================================================
    // PRIVATE Data Members:
    //==========================================================================
    
    private MOInternetConfigHandlerInterface _iConfigHandler;
}
