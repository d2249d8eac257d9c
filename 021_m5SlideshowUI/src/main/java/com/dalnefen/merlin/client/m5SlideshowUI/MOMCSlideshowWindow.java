package com.dalnefen.merlin.client.m5SlideshowUI;

import com.dalnefen.app.MODocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.DisplayMode;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;

/**
 * This is a document window that hosts the slideshow panel as its content pane and can switch its
 * device to full-screen exclusive mode.
 */
public class MOMCSlideshowWindow extends MODocWindow
{
	public MOMCSlideshowWindow()
	{
		super();
		_init(true);
	}
	
	/**
	 * Initializes the object with a GraphicsConfiguration.
	 * @param gc the GraphicsConfiguration to use in initializing the object
	 */
	public MOMCSlideshowWindow(GraphicsConfiguration gc)
	{
		super(gc);
		_init(true);
	}
	
	/**
	 * Returns the graphics device to be used when in full screen mode.  Unless a device
	 * has been set using {@link #setFullScreenGraphicsDevice}, this is the device of the
	 * window's GraphicsConfiguration.
	 * @return GraphicsDevice the GraphicsDevice to be used in full screen mode
	 */
	public GraphicsDevice getFullScreenGraphicsDevice()
	{
		GraphicsDevice 	retVal = _fullScreenDevice;
		
		if (_fullScreenDevice == null) 
		{
			// This window's default
			retVal = getGraphicsConfiguration().getDevice();
		}

		return(retVal);
	}
	
	/**
	 * Sets the graphics device to use when in full screen mode.  If the value is not set
	 * the value will be provided by {@link #getFullScreenGraphicsDevice getFullScreenGraphicsDevice}.
	 * @param gd the GraphicsDevice to be used for full screen mode.  May be set to null
	 */
	public void setFullScreenGraphicsDevice(GraphicsDevice gd)
	{
		_fullScreenDevice = gd;
	}
	
	/**
	 * Sets whether the application should present its slide show in full screen mode.
	 * @param b boolean indicating whether to use full screen mode
	 */
	public void setFullScreen(boolean b)
		throws IllegalArgumentException
	{
		GraphicsDevice 	gd = getFullScreenGraphicsDevice();
		
		// if full screen not supported, ignore
		if (gd.isFullScreenSupported())
		{
			if (b)
			{
				// switching on
				if (!isFullScreen())
				{
					// AWT only allows decoration changes while the window is not displayable, so a
					// window already shown keeps its decorations.
					if (!isDisplayable()) 
					{
						setUndecorated(true);
					}

					// hide menu bar before displaying as full screen window
					setJMenuBar(null);
					setShouldDrawResizeHandle(false);
					
					// remember the original display mode
					_originalDisplayMode = gd.getDisplayMode();
					
					gd.setFullScreenWindow(this);
					
				}
			} else {
				// switching off
				if (isFullScreen())
				{
					if (!isDisplayable()) 
					{
						setUndecorated(false);
					}
					
					// show the resize handle again
					setShouldDrawResizeHandle(true);
					
					// give the original mode back
					if (_originalDisplayMode != null) 
					{
						try
						{
							// A failed restore is logged, and the saved mode is cleared either
							// way.
							gd.setDisplayMode(_originalDisplayMode);
						} catch (Throwable t) {
							t.printStackTrace();
						} finally {
							_originalDisplayMode = null;
						}
					}
					
					gd.setFullScreenWindow(null);
				}
			}
		}
	}

	/**
	 * Returns whether the application is presenting its views in full screen mode.
	 * @return boolean that is true if full screen mode is active.
	 */
	public boolean isFullScreen()
	{
		boolean	iAmFullScreen	= false;
		// This checks the device of the current configuration, which may differ from a device set
		// through setFullScreenGraphicsDevice.
		GraphicsDevice gd = getGraphicsConfiguration().getDevice();
		
		if (gd.isFullScreenSupported() && (this == gd.getFullScreenWindow()))
			iAmFullScreen = true;
		return(iAmFullScreen);
	}
	
	/**
	 * Returns the MOMCConnectionInterface object for this context.
	 * @return the connection of the window controller
	 */
	public MOMCConnectionInterface connection() { return(getWindowController().connection()); }
	
	/**
	 * Returns the slideshow panel hosted by the window.
	 * @return the slideshow panel hosted by the window.
	 */
	public MOMCSlideshowPanel getSlideshowPanel()
	{
		if (null == _slideshowPanel)
		{
			// The panel is built from whatever controller is set at the time of the first call.
			_slideshowPanel = new MOMCSlideshowPanel(getWindowController());
		}
		return(_slideshowPanel);
	}
	
	/**
	 * Configures the window with the necessary styles.
	 */
	public void configureStyle()
	{
		try 
		{
			MOStyleManager 	 sMgr  = MOStyleManager.sharedStyleManager();
			MOStyleInterface style = sMgr.getStyleForPath("panel.window");
			
			style.addComponent(getContentPane());
			style.addComponent(this);
			
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
	}
	
	/**
	 * Returns the window controller that directs this record view window.
	 * @return the record view window controller for this window
	 */
	public MOMCDatabaseViewWindowControllerInterface getWindowController() { return(_winController); }

	/**
	 * Sets the window controller that directs this record view window.
	 * @param winController the record view window controller to direct this record view window
	 */
	public void setWindowController(MOMCDatabaseViewWindowControllerInterface winController)
	{
		_winController = winController;
		if (winController != null) 
		{
			// A non-null controller installs the panel. A null controller restores the original
			// content pane and discards the panel.
			addSlideShowPanelIfRequired();
			getSlideshowPanel().getCaptionPanel().setFocusable(false);
		} else {
			removeSlideShowPanel();
		}
	}
	
	@Override
	public void dispose()
	{
		// The UI realm is cleared first. Exceptions thrown by super.dispose are logged and not
		// propagated.
		setUIRealm(null);
		
		try {
			super.dispose();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Ensures the the slideshow panel is active
	 */
	protected void addSlideShowPanelIfRequired()
	{
		if (null == _originalContentPane)
			_originalContentPane = getContentPane();
		MOMCSlideshowPanel slideshowPanel = getSlideshowPanel();
		
		if ((null != slideshowPanel) && (slideshowPanel != getContentPane()))
		{
			setContentPane(slideshowPanel);
		}
	}

	/**
	 * Removes the slideshow panel.  Restores the original contentPane
	 */
	protected void removeSlideShowPanel()
	{
		setContentPane(_originalContentPane);
		_originalContentPane = null;
		// The panel is discarded so the next controller gets a new panel.
		_slideshowPanel = null;
	}

	/**
	 * Initializes the object.  This method is only called from a constructor.
	 * @param fullscreen not used
	 */
	private void _init(boolean fullscreen)
	{
		configureStyle();
	    
		getContentPane().setFocusable(true);
	}
	
	/** device used for full screen mode **/
	private GraphicsDevice _fullScreenDevice;
	
	private MOMCSlideshowPanel _slideshowPanel;
	
	/**
	 * Holds a reference to the original contentPane
	 */
	private Container _originalContentPane;
	
	/**
	 * Stores the original display mode for restoring the display mode
	 */
	private DisplayMode	_originalDisplayMode;

	/**
	 * Stores the focus owner prior to switching to full-screen mode.
	 */
	@SuppressWarnings("unused")
	private Component _originalFocusOwner;
	
	private MOMCDatabaseViewWindowControllerInterface _winController;
}
