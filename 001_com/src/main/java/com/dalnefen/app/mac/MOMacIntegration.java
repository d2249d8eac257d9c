package com.dalnefen.app.mac;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;
import com.dalnefen.app.MOActionTracker;
import com.dalnefen.app.MOFileSpecifierInterface;
import com.dalnefen.app.MOMenuManager;
import com.dalnefen.app.MOMenuPropertyNode;
import com.dalnefen.app.MOResponderContext;
import com.dalnefen.app.MOResponderMessageConstants;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUrlSpecifierInterface;
import com.dalnefen.util.MOPropertyParseException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.SwingUtilities;

/** Provides hooks to some unique Mac features.
 * Each integration feature can
 * be configured via methods in this class or it permits use of
 * <code>com.apple.eawt.ApplicationAdapter</code>
 * to filter Mac application events.
 */

public class MOMacIntegration extends ApplicationAdapter implements MOFileSpecifierInterface,
															        MOUrlSpecifierInterface,
																	MOResponderMessageConstants
{
    
    public static final String APPLICATION_MENU = "application";
    
    // Constructors
    public MOMacIntegration()
    {
        super();
        
        this._init();
    }
    
    //==========================================================================
    // Properties:
    //==========================================================================
    
    /** Get or set the realm used to locate the main menu.
     * The realm provides application services such as accessing
     * the application menu manager to modify the application
     * menu configuration.
     *
     * @return                 The current application realm used
     * by the instance.
     */
    public MOUIRealm applicationRealm()
    {
        return _appRealm;
    }
    
    public void setApplicationRealm(MOUIRealm appRealm)
    {
        if(appRealm != _appRealm)
        {
            // The realm is stored before configuring, because configureApplicationMenu reads it
            // through menuManager.
            _appRealm = appRealm;
            if(appRealm != null)
                this.configureApplicationMenu();
        }
    }
    
    /** Get the Java representation of our file specifier.
     * The value may be <code>null</code> if the specifier has been cleared.
     *
     * @return                 The specified file URL, or <code>null</code>.
     */
    public URL specifiedFile()
    {
        return _specifiedFile;
    }
    
    /** Get the URL string from a message to the receiver.
     *
     * @return                 The specified URL, or <code>null</code>.
     */
    public String specifiedURL()
    {
        return _specifiedURL;
    }
    
    //==========================================================================
    // Actions:
    //==========================================================================
    
    /** Reconfigures the application menu items based on whether the app realm's
     * action tracker contains actions for them.
     * For items to be enabled, the following messages must have
     * an action supporting it:
     *
     * - showAbout : About menu item
     * - showPreferences : Preferences menu item
     * - requestQuit : Quit menu item is handled by the application
     *
     */
    public void configureApplicationMenu()
    {
        // Find the application menu:
        MOMenuManager mManager = this.menuManager();
        // Throws NullPointerException if no realm is set; setApplicationRealm calls this only with
        // a non-null realm.
        MOActionTracker aTracker = mManager.sharedActionTracker();
        // Get the menu property node:
        MOMenuPropertyNode mNode = (MOMenuPropertyNode)
            mManager.sharedMenuProperties().childWithName(MOMacIntegration.APPLICATION_MENU);
            
        try
        {
            // Called for its side effect of building the application menu item; a parse failure is
            // printed and menu flags are still set.
            mNode.menuItem();
        }
        catch(MOPropertyParseException mppe) { mppe.printStackTrace(); }
        // About menu:
        this.setAboutMenuItemEnabled(aTracker.actionForMessage("showAbout") != null);
        // Preferences menu:
        this.setPreferencesMenuItemEnabled(aTracker.actionForMessage("showPreferences") != null);
        // Quit menu:
        this.setShouldHandleQuitMenuItem(aTracker.actionForMessage("requestQuit") != null);
    }

    public boolean isAboutMenuItemEnabled()
    {
        return this.macApplication().getEnabledAboutMenu();
    }

    public void setAboutMenuItemEnabled(boolean flag)
    {
        this.macApplication().setEnabledAboutMenu(flag);
    }

    public boolean isPreferencesMenuItemEnabled()
    {
        return this.macApplication().getEnabledPreferencesMenu();
    }

    public void setPreferencesMenuItemEnabled(boolean flag)
    {
        this.macApplication().setEnabledPreferencesMenu(flag);
    }

    public boolean shouldHandleQuitMenuItem()
    {
        return _handleQuit;
    }

    /**
     * This only records the flag; handleQuit reads it on each quit event.
     */
    public void setShouldHandleQuitMenuItem(boolean flag)
    {
        _handleQuit = flag;
    }
    
    //==========================================================================
    // ApplicationListener interface methods:
    //==========================================================================
    
    /** The about menu, which we handle by passing a message to
     * the current responder chain.
     *
     * @param  event           The application event to be handled
     */
    public void handleAbout(ApplicationEvent event)
    {
        // Marking the event handled stops the default about box from also appearing.
        event.setHandled(true);
    
        this.passMessage("showAbout");
    }
    
    public void handleOpenApplication(ApplicationEvent event)
    {
    	System.err.println("MOMacIntegration.handleOpenApplication(): received event: " + this._printApplicationEvent(event));
    }
    
    public void handleReOpenApplication(ApplicationEvent event)
    {
    	System.err.println("MOMacIntegration.handleReOpenApplication(): received event: " + this._printApplicationEvent(event));
    }
    
    /** Notification that a URL should be opened. This method sets
     * the URL specified and passes the "openURL" message to the responder
     * chain.
     *
     * @param  url             The URL string handed by the GetURL
     * apple event.
     */
    public void handleOpenURL(String url)
    {
    	System.err.println("MOMacIntegration.handleGetURL(): received URL: " + url);
    	// The URL is visible through specifiedURL only while the message is passed, then cleared
    	// so later messages never see a stale value.
    	this.setSpecifiedURL(url);
        this.passMessage("openURL");
        this.setSpecifiedURL(null);
    }
    
    public void handleOpenFile(ApplicationEvent event)
    {
         System.err.println("MOMacIntegration.handleOpenFile(): received event: " + this._printApplicationEvent(event));
    	// Set the handled bit for this event:
    	event.setHandled(true);
    	
    	// Same pattern as handleOpenURL: the file is exposed only for the duration of passMessage.
    	this.setSpecifiedFile(event.getFilename());
    
        this.passMessage("openNamedDocument");

        this.setSpecifiedFile(null);    
    }
    
    /** The preferences menu, which we handle by passing a message to
     * the current responder chain.
     *
     * @param  event           The application event to be handled
     */
    public void handlePreferences(ApplicationEvent event)
    {
        event.setHandled(true);

        this.passMessage("showPreferences");
    }
    
    /** Notification that a file should be printed.
     *
     * @param  event           The application event to be handled
     */
    public void handlePrintFile(ApplicationEvent event)
    {
    	// Set the handled bit for this event:
    	event.setHandled(true);
    	
    	this.setSpecifiedFile(event.getFilename());
    
        this.passMessage("printNamedDocument");

        this.setSpecifiedFile(null);
    }
    
    /* (non-Javadoc)
     * @see com.apple.eawt.ApplicationListener#handleQuit(com.apple.eawt.ApplicationEvent)
     */
    public void handleQuit(ApplicationEvent event) {
        // When no requestQuit action exists, the default EAWT quit behaviour runs instead.
        if(this.shouldHandleQuitMenuItem())
        {
            event.setHandled(false);
            
            this.passMessage("requestQuit");
        }
        else
            super.handleQuit(event);
    }
    
    
    //==========================================================================
    // "Private" methods:
    //==========================================================================
    
    /** Forwards Internet Config get URL requests to
     * <code>handleOpenURL</code> on the Swing thread.
     */
    private class _InternetConfigHandler implements MOInternetConfigHandlerInterface
    {
    	public int handleGetURL(String url)
    	{
    	    // saves final 'String' reference for use in runnable
    	    final String urlStr = url; 
    	    
    	    // Call URL opener on Swing:
    		SwingUtilities.
    			invokeLater(new Runnable()
        					{
    							public void run()
    							{
                                // Runs on the event dispatch thread because the native callback
                                // arrives on another thread.
                                handleOpenURL(urlStr);
                                }
        					});
    		
    		// Returns at once; the URL is handled later, so this status does not reflect whether
    		// opening succeeded.
    		return 0;
    	}
    }
    
    /** Installs the Internet Config handler and registers
     * the receiver as an application listener.
     */
    private void _init()
    {
        // Install all of the AppleScript handlers here:
        this.appleEventHandler().setInternetConfigHandler(new _InternetConfigHandler());
		// add ourself to the Apple EAWT event handling
		// mechanism:
		this.macApplication().addApplicationListener(this);
    }
    
    /** Lazily creates the Apple event handler.
     *
     * @return                     The Apple event handler
     */
    protected MOAppleEvents appleEventHandler()
    {
        // Not synchronized; callers are expected to use this from a single thread.
        if(_appleEventHandler == null)
            _appleEventHandler = new MOAppleEvents();
            
        return _appleEventHandler;
    }
    
    /** Returns the shared Apple EAWT application.
     */
    protected com.apple.eawt.Application macApplication()
    {
        return Application.getApplication();
    }
    
    /** Simple resolved accessor to our delegate menu manager from
     * our resolved realm.
     */
    protected MOMenuManager menuManager()
    {
        return this.applicationRealm().menuManager();
    }
    
    protected MOResponderContext responderContext()
    {
        return this.applicationRealm().responderContext();
    }
    
    /** Passes the message from ourself using our realm's
     * responder context.
     *
     * @param  message         The message to be delivered
     */
    protected void passMessage(String message)
    {
        // Throws NullPointerException if called before a realm is set.
        this.applicationRealm().responderContext().passMessageFrom(message, this);
    }
    
    protected void setSpecifiedFile(String filename)
    {
        URL url = null;
        
        if(filename != null)
			 try
			 {
			 	 // A file name that cannot form a URL leaves the specified file null.
			 	 url = (new File(filename)).toURL();
			 }
			 catch(MalformedURLException mue) { mue.printStackTrace(); }
			 
		_specifiedFile = url;
    }
    
    protected void setSpecifiedURL(String url)
    {
        _specifiedURL = url;
    }
    
    private String _printApplicationEvent(ApplicationEvent e)
    {
    	return e.toString() + "{getFilename()=" + e.getFilename() + ",isHandled()=" + e.isHandled() + "}";
    }
    
    //==========================================================================
    // PRIVATE Data Members:
    //==========================================================================

    private MOAppleEvents _appleEventHandler;
    private MOUIRealm _appRealm;
    private boolean _handleQuit = false;
    private URL _specifiedFile = null;
    private String _specifiedURL;
    
	static {
		// The native library must be loaded before MOAppleEvents' native methods are called from
		// _init.
		System.loadLibrary( "MOAppMacJni" );
	}
}
