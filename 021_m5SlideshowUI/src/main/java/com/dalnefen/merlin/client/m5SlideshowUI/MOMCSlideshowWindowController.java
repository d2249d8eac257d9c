/*
 * Builds and tears down a slideshow window tied to a connection document window. The window, its
 * sequence controller and its HUD controller are created lazily on first access and released
 * together on close. showSlideshowForWindow attaches a key listener and a data-panel component
 * listener, then asks the sequence controller to prepare the given records; if that fails it
 * closes again, otherwise it places the window over the active window and tries full screen on the
 * front window's screen. The HUD's parent location is saved to user preferences on close and read
 * back as the HUD's starting position.
 */
package com.dalnefen.merlin.client.m5SlideshowUI;

import com.dalnefen.app.MOPreferencesManager;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Set;
import java.util.prefs.Preferences;

public class MOMCSlideshowWindowController extends MOUIRealmOwner
{
    
    /**
     * Acts on key release rather than key press, and every close it triggers passes the slideshow
     * window as sender, which is the one sender that gets the full teardown in close.
     */
    private class _KeyAdapter extends KeyAdapter
    {
        public _KeyAdapter()
        { super(); }
        
        @Override
		public void keyReleased(KeyEvent ke)
        {
            int keyCode = ke.getKeyCode();
            int keyMods = ke.getModifiers();
            
            // Escape, menu-shortcut + period and Control-C all close the slideshow.
            int menuShortcut = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
            // The menu shortcut mask is the platform's primary accelerator modifier, so where that
            // is Control, Control+period also closes the slideshow.
            boolean metaPressed = (0 != (keyMods & menuShortcut));
            boolean controlPressed = (0 != (keyMods & KeyEvent.CTRL_MASK ));
            
            if (( keyCode == KeyEvent.VK_ESCAPE )
                || ( metaPressed && ( keyCode == KeyEvent.VK_PERIOD ))
                || ( controlPressed && ( keyCode == KeyEvent.VK_C ) ))
                close(slideshowWindow());
        }
    }
    
    /**
     * Registered on the slideshow panel's data panel so that index fetching stops while that panel
     * is hidden and resumes when it is shown. slideshowWindow() builds a window if none exists, so
     * the first null test fails only when creation fails.
     */
    private class _RecordIDComponentAdapter extends ComponentAdapter
    {
        public _RecordIDComponentAdapter()
        { super(); }
        
        @Override
		public void componentHidden(ComponentEvent ke)
        {
            if ((null != slideshowWindow()) && (null != slideshowWindow().getSlideshowPanel()))
                slideshowWindow().getSlideshowPanel().setShouldFetchIndex( false );
        }
        
        @Override
		public void componentShown(ComponentEvent ke)
        {
            if ((null != slideshowWindow()) && (null != slideshowWindow().getSlideshowPanel()))
                slideshowWindow().getSlideshowPanel().setShouldFetchIndex( true );
        }
    }
    
    //=============================================================
    // CONSTRUCTORS
    //=============================================================
	
	public MOMCSlideshowWindowController (MOMCConnectionDocWindow thewindow)
	{
        // The document window's UI realm becomes this owner's realm, so every later uiRealm() call
        // reaches that realm's preferences, window manager and document realm.
        super( thewindow.uiRealm() );
        
		_init( thewindow );
	}
    
	//=============================================================
    // ACCESSING
    //=============================================================
    
	public MOMCConnectionInterface connection()
	{ return getWindowController().connection(); }
    
    /**
     * connection() goes through here, so both depend on the document window stored by _init.
     */
    public MOMCDatabaseViewWindowControllerInterface getWindowController()
    { 
		return connectionDocWindow().getWindowController();
	}
    
    public MOMCConnectionDocWindow connectionDocWindow()
    {
		return _slideshowDocWindow;
	}
	
	/**
	 * On first creation this registers itself as the window's delegate and builds the sequence and
	 * HUD controllers at once, in that order: the sequencer needs the window's panel and the HUD
	 * needs both the window and the sequencer.
	 */
	public MOMCSlideshowWindow slideshowWindow()
	{
		if ( null == _slideshowWindow )
		{
			// Assigning the field before the prep calls matters, because the create methods call
			// slideshowWindow() again and must get this window back instead of recursing into
			// another creation.
			_slideshowWindow = createSlideshowWindow();
			_slideshowWindow.setDelegate( this );
            
			// Prep the slideshow components...
			slideshowSequenceController();
			slideshowHUDController();    
        }
		
		return _slideshowWindow;
    }
	
	/**
	 * A null result from creation is not remembered, so the next call tries to create the
	 * sequencer again.
	 */
	public MOMCSlideshowSequenceController slideshowSequenceController()
	{
		if ( null == _slideshowSequenceController )
        {	_slideshowSequenceController = createSlideshowSequenceController();		}
        
		return _slideshowSequenceController;
    }
	
	public MOMCSlideshowControlHUDController slideshowHUDController()
	{
		if ( null == _slideshowHUDController )
        {	_slideshowHUDController = createSlideshowHUDController();		}
        
		return _slideshowHUDController;
    }
    
    /**
     * Relative node path under the user preferences root, plus the two integer keys under which
     * the HUD position is stored.
     */
    public static final String HUD_NODENAME        =    "m5SlideshowUI/slideshowwin/hud";
    public static final String HUD_XPOSITION       =    "hudXPosition";
    public static final String HUD_YPOSITION       =    "hudYPosition";
    public static final Point   HUD_POSITION_DEFAULT =    new Point(0,0);
    
    /**
     * Returns the stored HUD position, or Integer.MIN_VALUE for a coordinate that was never
     * stored. The same value comes back when there is no preferences manager or root. For example,
     * on a first run the HUD controller receives (MIN_VALUE, MIN_VALUE).
     */
    public Point getSlideshowPreference()
    {
        Point value = new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);
        
        MOPreferencesManager prefsMgr = uiRealm().preferencesManager();
        if ( null != prefsMgr)
        {
            Preferences rootPrefs = prefsMgr.userPreferences();
            
            if ( null != rootPrefs )
            {
                // Preferences.node creates the node if it does not exist yet, so reading from it
                // simply falls back to the defaults.
                Preferences hudNode = rootPrefs.node( HUD_NODENAME );
                
                if ( null != hudNode )
                {
                    value.x = hudNode.getInt(HUD_XPOSITION, value.x );
                    value.y = hudNode.getInt(HUD_YPOSITION, value.y );
                }
            }
        }
        
        return value;
    }
    
    /**
     * Saves the location of the container holding the HUD panel rather than the panel itself.
     * Nothing is written while the panel or its parent is null.
     */
    public void setSlideshowPreference()
    {
        if ( null != slideshowHUDController().getControlHUDPanel() )
        {
            final MOPreferencesManager prefsMgr = uiRealm().preferencesManager();
            
            if ( null != prefsMgr)
            {
                final Preferences rootPrefs = prefsMgr.userPreferences();
                
                if ( null != rootPrefs )
                {
                    final Preferences hudNode = rootPrefs.node( HUD_NODENAME );
                    
                    if ( null != hudNode )
                    {
                        Component parent     =    slideshowHUDController().getControlHUDPanel().getParent();
                        if ( null != parent )
                        {
                            final Point windowPos = parent.getLocation();
                            hudNode.putInt(HUD_XPOSITION, windowPos.x );
                            hudNode.putInt(HUD_YPOSITION, windowPos.y );
                        }
                    }
                }
            }
        }
    }
	
	//=============================================================
    // ACCESSING - SLIDESHOW OPERATIONS
    //=============================================================
    
    public void close( final Object sender )
    {
		// Runs before the teardown below so that the HUD still exists when its position is read.
		if ( null != _slideshowWindow )
			setSlideshowPreference();
		
        // The document realm is asked to close for every sender; only the slideshow window as
        // sender also gets the teardown that follows.
        MOMCConnectionDocRealm.connectionDocRealmForRealm( uiRealm() ).close( sender );
        
        // The local copy keeps the original window reference for disposeSlideshowWindow, since the
        // field is cleared afterwards.
        MOMCSlideshowWindow slideshowWin = _slideshowWindow;
        if ( (null != slideshowWin) && (sender == slideshowWin) )
        {
			// Note the order of teardown... the Slideshow HUD must be disposed before the
			// slideshowWindow is disposed.
			slideshowHUDController().close();
			// The HUD is closed first, before the window is disposed, and its field is cleared so
			// that a later slideshowWindow() call builds a fresh one.
			_slideshowHUDController = null;
            
            // Bring the window out of fullscreen mode...
            try
            { slideshowWindow().setFullScreen(false); }
            catch( Throwable t) { t.printStackTrace(); }
            
            // getKeyAdapter returns the same instance that showSlideshowForWindow added, so the
            // removal matches the registration. Clearing the field makes the next show use a new
            // adapter.
            slideshowWindow().getContentPane().removeKeyListener(getKeyAdapter());
            _keyAdapter = null;
            
            slideshowWindow().getSlideshowPanel().getDataPanel().removeComponentListener(getRecordIDComponentAdapter());
            _recordIDComponentAdapter = null;
            
            // The sequencer is closed after the HUD, which was built holding a reference to it.
            slideshowSequenceController().close();
            _slideshowSequenceController = null;
            
            // Once the window is unregistered and the field is cleared, the next slideshowWindow()
            // call creates a new window along with new controllers.
            disposeSlideshowWindow(slideshowWin);
            _slideshowWindow = null;
        }
    }
    
    public void showSlideshowForWindow( final Set theSet )
    {
        // Add the key adapter for capturing Escape key requests to the whole content pane...
        slideshowWindow().getContentPane().addKeyListener(getKeyAdapter());
        
        // Toggle index fetching as the data panel is hidden or shown.
        slideshowWindow().getSlideshowPanel().getDataPanel().addComponentListener(getRecordIDComponentAdapter());
        
        // Add the setup for the slideshow info - this should happen even if fullscreen mode is unsuccessful
        if ( false == slideshowSequenceController().prepSlideshowForPanel(theSet) )
        {
            // Failure. We have no recs to represent.
            slideshowWindow().getContentPane().removeKeyListener(getKeyAdapter());
            // Closing with the window as sender runs the full teardown, which also detaches the
            // component listener added above.
            close( slideshowWindow() );
        }
        else
        {
            // Pop the slideshow out of the window and into full screen mode
            java.awt.Window activeWIndow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
            // With no active window the slideshow is neither positioned nor made full screen, but
            // it is still shown below.
            if (null != activeWIndow )
            {
                slideshowWindow().setLocationRelativeTo( activeWIndow );
                
                // Grab the GraphicsDevice of the front Window...
                GraphicsDevice gd = null;
                // gd stays null when there is no front window and is passed on as null.
                Window frontWin = uiRealm().windowManager().frontWindow();
                 if (frontWin != null) {
        		 gd = frontWin.getGraphicsConfiguration().getDevice();
                }
                
                // Any failure in full-screen setup is printed and swallowed, so the window still
                // becomes visible at its preferred size.
                try
                {
                    slideshowWindow().setFullScreenGraphicsDevice(gd);  
                    
                    if ( ENABLE_FULLSCREEN )
                        slideshowWindow().setFullScreen(true);
                }
                catch( Throwable t) { t.printStackTrace(); }
            }
            
            slideshowWindow().setVisible(true);
            // Focus goes to the content pane because that is where the closing key listener is
            // attached.
            slideshowWindow().getContentPane().requestFocus();
        }
    }
	
	//=============================================================
    // CREATION
    //=============================================================
	
	protected MOMCSlideshowWindow createSlideshowWindow()
	{
		// Creating the window through the document realm registers it there, which
		// disposeSlideshowWindow later undoes. Any exception yields null.
		try 
		{
			MOMCConnectionDocRealm cDocRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm( uiRealm() );
			MOMCSlideshowWindow newWindow = ( MOMCSlideshowWindow )cDocRealm.createDocWindowOfClass(MOMCSlideshowWindow.class);
			newWindow.setWindowController(getWindowController());
			newWindow.setPreferredSize(new Dimension(600, 440) );
			return newWindow;
		}
		catch ( Exception e )
		{ e.printStackTrace(); }
		
		return null; 
    }
	
	/**
	 * Yields null when the window or its slideshow panel is missing, so the caller's cache stays
	 * empty.
	 */
	protected MOMCSlideshowSequenceController createSlideshowSequenceController()
	{
        
		try 
		{
			MOMCSlideshowSequenceController newController = null;
            
			if ((null != slideshowWindow()) && (null != slideshowWindow().getSlideshowPanel()) )
				newController = new MOMCSlideshowSequenceController(slideshowWindow().getSlideshowPanel() );
            
			return newController;
		}
		catch ( Exception e )
		{ e.printStackTrace(); }
		
		return null; 
    }
	
	/**
	 * The HUD receives the window, the sequencer and the stored position from
	 * getSlideshowPreference.
	 */
	protected MOMCSlideshowControlHUDController createSlideshowHUDController()
	{
		try 
		{
			MOMCSlideshowControlHUDController newController = null;
            
            MOMCSlideshowSequenceController theSequencer = slideshowSequenceController();

			if ((null != slideshowWindow()) && ( null != theSequencer) )
				newController = new MOMCSlideshowControlHUDController( slideshowWindow(),
                    theSequencer, getSlideshowPreference());
            
			return newController;
		}
		catch ( Exception e )
		{ e.printStackTrace(); }
		
		return null; 
    }
	
	/**
	 * This only removes the window from the document realm's registry; nothing else happens here.
	 */
	protected void disposeSlideshowWindow(MOMCSlideshowWindow win)
	{
		// Remove the window from the doc window registry...
        MOMCConnectionDocRealm.connectionDocRealmForRealm( uiRealm() ).removeDocWindow( win );
    }
    
    //=============================================================
    // IMPLEMENTATION
    //=============================================================
    
    protected _KeyAdapter getKeyAdapter()
    {
        // Lazy creation keeps one instance alive between add and remove; if the field was cleared,
        // a new instance would make removal a no-op.
        if (_keyAdapter == null)
        {	_keyAdapter = new _KeyAdapter();			}
        
        return _keyAdapter;
    }
    
    protected _RecordIDComponentAdapter getRecordIDComponentAdapter()
    {
        if (_recordIDComponentAdapter == null)
        {	_recordIDComponentAdapter = new _RecordIDComponentAdapter();			}
        
        return _recordIDComponentAdapter;
    }
    
    //=============================================================
    // INITIALIZATION
    //=============================================================
	
	private void _init(MOMCConnectionDocWindow thewindow)
	{
		_slideshowDocWindow = thewindow;
	}
	
    //=============================================================
    // INSTANCE VARIABLES
    //=============================================================
	
	// fullscreen switch
    protected static final boolean      ENABLE_FULLSCREEN = true;
	
	// the window
	private MOMCConnectionDocWindow	_slideshowDocWindow;
	
	// matching slideshow window - can be in either window mode or full-screen mode
	private MOMCSlideshowWindow _slideshowWindow;
	
	// slideshow controller - handles naivgation and management
	private MOMCSlideshowSequenceController _slideshowSequenceController;
	
	// slideshow control HUD controller - handles the presentation and functionality of the control window
	private MOMCSlideshowControlHUDController _slideshowHUDController;
    
    /**
     * Both listeners are kept in fields so that close can remove the exact instances that were
     * added.
     */
    private _KeyAdapter _keyAdapter;
    private _RecordIDComponentAdapter _recordIDComponentAdapter;
    
}
