package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MODelegateInterface;
import com.dalnefen.app.MODocWindow;
import com.dalnefen.app.MOMutableDelegateInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOWindowRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCDnDRegistrar;
import com.dalnefen.merlin.client.views.MOMCMutableSelectionOwnerInterface;
import com.dalnefen.merlin.client.views.MOMCSidebarController;
import com.dalnefen.merlin.client.views.MOMCThumbnailEnhancementManager;
import com.dalnefen.merlin.client.views.MOMCToolbar;
import com.dalnefen.merlin.client.views.MOMCWorkspaceContainer;
import com.dalnefen.views.MOAdjustableViewRack;
import com.dalnefen.views.MOViewRack;
import com.dalnefen.views.MOViewRackableAdapter;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * A <code>MOMCConnectionDocWindow</code> is a direct subclass of
 * {@link com.dalnefen.app.MODocWindow}, and is the document window used
 * to work with an archive connection.
 * 
 * <p>Each <code>MOMCConnectionDocWindow</code> is associated
 * with a window controller, which supplies the connection and the
 * archive selection manager used by the window.</p>
 * 
 * <p>Primary visual components are addressed as properties of this object, and
 * may be accessed from other objects as needed. This includes the
 * {@link #getWorkspaceContainer workspace container} and the
 * {@link #getSidebarController sidebar controller}, among other components.
 * </p>
 * 
 * @see com.dalnefen.merlin.client.views.MOMCWorkspaceContainer
 * @see com.dalnefen.merlin.client.views.MOMCSidebarController
 */
public class MOMCConnectionDocWindow extends MODocWindow
implements MOMCNotificationConstants, MOMCRecordSelectionManagementInterface,
MOMCMutableSelectionOwnerInterface
{
	/**
	 * A property, set on the window's root pane client properties, that
	 * indicates the window's role with respect to the application. For
	 * example, it may be the principal, or primary, document window -- or 
	 * it may not. The following values are presently recognized.
	 */
	public static final String WINDOW_TYPE_PROP = "windowType";
	
	/**
	 * A value that, when set on the root pane client property
	 * {@link #WINDOW_TYPE_PROP}, indicates the window is a <em>primary</em>
	 * (i.e., main) document window.
	 */
	public static final String WINDOW_TYPE_PRIMARY = "primaryWindowType";
	
	/**
	 * A value that, when set on the root pane client property
	 * {@link #WINDOW_TYPE_PROP}, indicates the window is a <em>secondary</em>
	 * document window.
	 */
	public static final String WINDOW_TYPE_SECONDARY = "secondaryWindowType";
	
	/**
	 * Default sizing behavior is to set the initial window size at
	 * these fractions of the width and height of the screen, less
	 * the window's offset on the screen.
	 */
	public static final float DEFAULT_WINDOW_WIDTH_FACTOR = 0.66f;
	/**
	 * Width and height factors are applied by defaultWindowSize, which subtracts the window's
	 * offset from the screen origin. On a 1920x1200 screen with the window at (100, 50), the
	 * result is 0.66*1920-100 = 1167 wide and 0.80*1200-50 = 910 high.
	 */
	public static final float DEFAULT_WINDOW_HEIGHT_FACTOR = 0.80f;

	/**
	 * Root pane that forwards focus requests to the workspace container, so the window never holds
	 * focus itself. Before a workspace container exists, a focus request does nothing.
	 */
	protected class DocRootPane extends JRootPane
	{
		public DocRootPane()
		{
			super();
		}
		
		/**
		 * The superclass is never called here, so the root pane itself never receives focus.
		 */
		public void requestFocus()
		{
			if(_workspaceContainer != null)
			{
				_workspaceContainer.requestFocus();
			}
		}
	}
	
	private MOMCDatabaseViewWindowControllerInterface _windowController;
	private MOMCWorkspaceContainer _workspaceContainer;
	private MOMCSidebarController _sidebarController;
	private MOAdjustableViewRack _adjustablePane;
	private MOMCDnDRegistrar _dndRegistrar;
	private PropertyChangeListener _clientPropChangeListener;
	private MOMCThumbnailEnhancementManager _thumbEnhancementMgr;
	private MOMCCopyThumbnailResponder _copyThumbResponder;
	private MOMCToolbar _toolbar;
	/**
	 * Set on the first windowOpened event so the presentation notification is posted only once,
	 * even if the window is opened again.
	 */
	private boolean _didNotifyOfWindowPresentation;
	
	/**
	 * No-arg constructor.
	 */
	public MOMCConnectionDocWindow()
	{
		super();
		
		// Shared setup for both constructors. It marks the window as primary and installs the
		// listeners, so it must run after the superclass has created the root pane.
		_init();
	}
	
	/**
	 * Standard constructor; creates a window using the given
	 * graphics configuration as its base.
	 * 
	 * @param configuration An instance of a
	 * <aside>{@link java.awt.GraphicsConfiguration}</aside> that defines the
	 * output device that should be used for the new window.
	 */
	public MOMCConnectionDocWindow(GraphicsConfiguration configuration)
	{
		super(configuration);
		
		_init();
	}
	
	/**
	 * Returns the window controller that is associated with this document window.
	 * 
	 * @return The receiver's window controller.
	 */
	public MOMCDatabaseViewWindowControllerInterface getWindowController()
		{ return _windowController; }
	
	/**
	 * Sets the window controller that supplies archive database content
	 * and services to this <code>MOMCConnectionDocWindow</code>.
	 * 
	 * @param winController An instance of some class that implements
	 * <code>MOMCDatabaseViewWindowControllerInterface</code>.
	 */
	public void setWindowController(
		MOMCDatabaseViewWindowControllerInterface winController)
	{
		// Setting the same controller again does nothing, so the responder is not added twice.
		if(_windowController != winController)
		{
			if(_windowController != null)
			{
				// Detaches the old controller from the delegate chain before the copy responder is
				// removed from the realm.
				setDelegate(null);
				
				if(_copyThumbResponder != null)
				{
					MOUIRealm realm = uiRealm();
					
					if(realm instanceof MOWindowRealm)
						((MOWindowRealm)realm).removeResponder(_copyThumbResponder);
					_copyThumbResponder = null;
				}
			}
		
			_windowController = winController;
			
			if(winController != null)
			{
				MOUIRealm realm = uiRealm();
				
				// The responder is created when none exists and uses the connection of the
				// current controller.
				if(_copyThumbResponder == null)
				{
					_copyThumbResponder = new MOMCCopyThumbnailResponder(realm,
						getWindowController().connection(), this);
				
					if(realm instanceof MOWindowRealm)
						((MOWindowRealm)realm).addResponder(_copyThumbResponder);
				}
				
				// Chain the controller to the realm, then make it the
				// window's delegate
				winController.setDelegate(realm);
				// The controller's own delegate must be set first, so that a message the window
				// passes on goes through the controller and then on to the realm.
				setDelegate(winController); 
			}
		}
	}

	/**
	 * Indicates whether the receiver is the primary document
	 * window, as given by the root pane client property
	 * {@link #WINDOW_TYPE_PROP}.
	 * 
	 * @return <code>true</code> if the receiver is a primary document window.
	 * 
	 */
	public boolean isPrimaryWindow()
	{
		Object value = getRootPane().getClientProperty(WINDOW_TYPE_PROP);
		
		// A missing or unrecognized property value counts as not primary. Calling equals on the
		// constant also avoids a null check.
		return WINDOW_TYPE_PRIMARY.equals(value);
	}
	
	// -------------------------------------------------------------------------
    // MOMCRecordSelectionManagementInterface implementation
    // -------------------------------------------------------------------------
	
	public MOMCArchiveSelectionManager getRecordSelectionManager()
		{ return getWindowController().archiveSelectionManager(); }
	
	// -------------------------------------------------------------------------
	//
	// Normal Methods
	//
	// -------------------------------------------------------------------------
	
	/**
	 * Returns the intended adjustment direction for the receiver's primary
	 * content panes. Subclasses may override this.
	 * 
	 * @return The adjustment direction. The default in this class is 0.
	 * 
	 * @see #getAdjustableContentPane
	 */
	public int getAdjustmentDirection()
		{ return 0; }
	
	/**
	 * Returns the primary content pane of the receiver, which covers
	 * the entire window. This is implemented as an adjustable view
	 * container. This implementation requires 
	 * that the {@link #getAdjustmentDirection adjustment direction} 
	 * be specified.
	 * 
	 * <p>Clients should not normally wish to override this method. It is
	 * intended to serve as the basis for additional sub-panes that may be
	 * added depending upon the implementation requirements.</p>
	 * 
	 * @return An adjustable view rack, which typically holds the workspace
	 * container.
	 * 
	 * @see #setAdjustableContentPane
	 */
	public MOAdjustableViewRack getAdjustableContentPane()
	{
		// Created lazily. Because this depends on uiRealm(), the first call must come after a
		// realm has been set.
		if(_adjustablePane == null)
			setAdjustableContentPane(createAdjustableContentPane());
		
		return _adjustablePane;
	}
	
	/**
	 * Returns the workspace container for this window.
	 * 
	 * @return The receiver's workspace container.
	 */
	public MOMCWorkspaceContainer getWorkspaceContainer()
	{
		// Created lazily through the overridable factory. setWorkspaceContainer also merges the
		// toolbar into the new container.
		if(_workspaceContainer == null)
			setWorkspaceContainer(createWorkspaceContainer());
		
		return _workspaceContainer;
	}
	
	/**
	 * Returns the sidebar controller for this window.
	 * 
	 * @return The receiver's sidebar controller.
	 */
	public MOMCSidebarController getSidebarController()
	{ return _sidebarController; }
	
	/**
	 * Lazily created. The toolbar is placed in the workspace container's control panel by
	 * setWorkspaceContainer.
	 */
	public MOMCToolbar getToolbar()
	{
		if(_toolbar == null)
			_toolbar = createToolbar();
		
		return _toolbar;
	}
	
	public MOMCThumbnailEnhancementManager thumbnailEnhancementManager()
	{
		if(_thumbEnhancementMgr == null)
			_thumbEnhancementMgr = createThumbnailEnhancementManager();
	
		return _thumbEnhancementMgr;
	}
	
	public MOMCDnDRegistrar getDnDRegistrar()
	{
		if(_dndRegistrar == null)
			_dndRegistrar = new MOMCDnDRegistrar();
		
		return _dndRegistrar;
	}
	
	/**
	 * The given delegate must not already be in the chain. Inserting it again would make the chain
	 * loop back on itself.
	 */
	public void addDelegate(MOMutableDelegateInterface delegate)
	{
		/*
		 * This utility method inserts the supplied delegate into the 
		 * receiver's delegate chain, directly after the receiver. The 
		 * receiver's former delegate becomes the supplied delegate's delegate.
		 */
		
		delegate.setDelegate(delegate());
		setDelegate(delegate);
	}
	
	public void removeDelegate(MOMutableDelegateInterface delegate)
	{
		/*
		 * This utility method removes the supplied delegate from the 
		 * receiver's delegate chain, linking its predecessor to its own 
		 * delegate.
		 */
		
		MODelegateInterface currentDelegate;
		MODelegateInterface previousDelegate;
		Object delObj;
		boolean done;
		
		// The walk starts at the window itself, so previousDelegate is always the link that points
		// at the delegate being removed.
		currentDelegate = previousDelegate = this;
		done = false;
		
		do
		{
			delObj = currentDelegate.delegate();
			
			if(delObj == delegate)
				done = true;
			else
			{
				previousDelegate = currentDelegate;
				
				// The walk stops at the first link that is not a delegate holder, including null.
				// If the delegate is not found, the chain is left unchanged.
				if(MODelegateInterface.class.isInstance(delObj))
					currentDelegate = (MODelegateInterface)delObj;
				else
					done = true;
			}
		} while(!done);
		
		if(delObj == delegate)
		{
			// A predecessor that cannot be mutated is skipped, but the removed delegate is still
			// cut off from the chain.
			if(MOMutableDelegateInterface.class.isInstance(previousDelegate))
				((MOMutableDelegateInterface)previousDelegate).setDelegate(
					delegate.delegate());
			
			delegate.setDelegate(null);
		}
	}
	
	public void goToWorkspace(Object sender)
	{
		getWorkspaceContainer().goToWorkspace(sender);
	}
	
	// -------------------------------------------------------------------------
    // MOMCMutableSelectionOwnerInterface implementation
    // -------------------------------------------------------------------------
	
	/**
	 * Gets the <code>MOMCFetchedRecordInfo</code> instance that has been selected 
	 * in the interface. Via delegation, this is handed off to the contained
	 * {@link com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager}
	 * for storage and external access.
	 * 
	 * @return The currently-selected record information instance.
	 */
	public MOMCFetchedRecordInfo getSelectedRecordInfo()
		{ return getWindowController().archiveSelectionManager().selectedRecordInfo(); }

	/**
	 * Gets all <code>MOMCFetchedRecordInfo</code>s that have been selected
	 * in the interface. Via delegation, this is handed off to the contained
	 * {@link com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager}
	 * for storage and external access.
	 * 
	 * @return A <em>Set</em> containing all currently selected record
	 * info objects.
	 */
	public Set getAllSelectedRecordInfos()
		{ return getWindowController().archiveSelectionManager().selectedItems(); }
		
	/**
	 * Adds item to the group of selected items. Via delegation, this is handed off to the contained
	 * {@link com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager}
	 * for storage and external access. This method only handles record info objects.
	 * 
	 * @param recInfos A <em>Collection</em> of items to add to this object's
	 * selected record info objects. This set may consist of one or more objects.
	 */
	public void addSelectedRecordInfos(Collection recInfos)
		{ getWindowController().archiveSelectionManager().addSelectedItems(recInfos); }

	/**
	 * Removes items from  the group of selected items. Via delegation, this is handed off to the contained
	 * {@link com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager}
	 * for storage and external access. This method only handles record info objects.
	 * 
	 * @param recInfos A <em>Collection</em> of items to removed from this object's
	 * selected record info objects. This set may consist of one or more objects.
	 */
	public void removeSelectedRecordInfos(Collection recInfos)
		{ getWindowController().archiveSelectionManager().removeSelectedItems(recInfos); }
	
	// -------------------------------------------------------------------------
    // MOMCConnectionDocWindow NON-API METHODS
    // -------------------------------------------------------------------------
	
	public Dimension defaultWindowSize()
	{
		// Uses the bounds of this window's own screen, so with several monitors both the size and
		// the offset are measured from that screen's origin. A window placed far from the origin
		// can get a width or height of zero or less.
		Rectangle screenBounds = getGraphicsConfiguration().getBounds();
		Point location = getLocation();
		Dimension retVal = new Dimension();
		
		retVal.width = (int)((float)screenBounds.width*DEFAULT_WINDOW_WIDTH_FACTOR -
			(location.x - screenBounds.x));
		retVal.height = (int)((float)screenBounds.height*DEFAULT_WINDOW_HEIGHT_FACTOR -
			(location.y - screenBounds.y));
		
		return retVal;
	}
	
	// -------------------------------------------------------------------------
	//
	// Overridden Methods
	//
	// -------------------------------------------------------------------------
	
	/**
	 * Overridden for cleanup when receiver is closed or otherwise disposed.
	 * 
	 */
	public void dispose()
	{
		// The responder must leave the realm before the window is disposed, or the realm would
		// keep sending messages to a dead window.
		if(_copyThumbResponder != null)
		{
			MOUIRealm realm = uiRealm();
			
			if(realm instanceof MOWindowRealm)
				((MOWindowRealm)realm).removeResponder(_copyThumbResponder);
		}
		
		JRootPane rootPane = getRootPane();
		
		rootPane.removePropertyChangeListener(WINDOW_TYPE_PROP, _clientPropChangeListener);
			
		// Detaches the toolbar and the workspaces from the old container while it still has a
		// parent. The references are cleared only after super.dispose().
		setWorkspaceContainer(null);
		super.dispose();
		
		_adjustablePane = null;
		_clientPropChangeListener = null;
		_copyThumbResponder = null;
		_dndRegistrar = null;
		_sidebarController = null;
		_thumbEnhancementMgr = null;
		_toolbar = null;
		_workspaceContainer = null;
	}
	
	public void paint(Graphics g)
	{
		super.paint(g);
	}
	
	public void setVisible(boolean flag)
	{ super.setVisible(flag); }
	
	public void setContentPane(Container pane)
	{
		// Reapply the window style whenever the content pane changes
		super.setContentPane(pane);
		
		// The style is reapplied because a new content pane would not otherwise carry the document
		// window style.
		configureStyle();
	}
	
	public void setDelegate(Object delegate)
	{ super.setDelegate(delegate); }
	
	/**
	 * Performs tasks necessary to complete the window's configuration, prior to
	 * its being shown to the user. Specifically for this class, configures the 
	 * window's visual components.
	 * 
	 * @see #configureWindow
	 */
	public void setUIRealm(MOUIRealm realm)
	{
		// The old realm is captured before the superclass replaces it, so the responder can be
		// removed from it.
		MOUIRealm oldRealm = uiRealm();
		
		super.setUIRealm(realm);
		
		if(realm != oldRealm)
		{
			if(oldRealm != null)
			{
				// This cast assumes the old realm is a window realm, unlike the instanceof checks
				// used elsewhere. The responder is dropped here and rebuilt only when
				// setWindowController gets a new controller, so the add below finds nothing to
				// add.
				if(_copyThumbResponder != null)
				{
					((MOWindowRealm)oldRealm).removeResponder(_copyThumbResponder);
					_copyThumbResponder = null;
				}
			}
			
			// The window is rebuilt for every realm change, including a change to null.
			configureWindow();
			
			if(realm != null)
			{
				if(realm instanceof MOWindowRealm)
				{
					if(_copyThumbResponder != null)
						((MOWindowRealm)realm).addResponder(_copyThumbResponder);
				}
			}
		}
	}
	
	// -------------------------------------------------------------------------
    // PROTECTED METHODS
    // -------------------------------------------------------------------------
	
	/**
	 * Allows any custom style/color settings to be applied to embedded
	 * components.
	 */
	protected void configureStyle()
	{
		MOUIRealm realm = uiRealm();
		
		if(realm != null)
			setBackground(realm.hostContext().colorProfile().alternateBackgroundColor());
		
		try
		{
			MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
			MOStyleInterface style;
				
			style = sMgr.getStyleForPath("panel.window.document");
			
			style.addComponent(getContentPane());
			style.addComponent(this);
		}
		catch(MOStyleException se)
		{ se.printStackTrace(); }
	}
	
	/**
	 * Adjusts and configures window sub-panes and components. Called when the 
	 * value for {@link #uiRealm}() has been changed.
	 * 
	 * <p>
	 * Creates subpanes and other child views of the receiver's overall 
	 * presentation using base methods that provide some default functionality, 
	 * which clients may override as needed. These base methods are:
	 * </p>
	 * 
	 * <ul>
	 * 		<li>{@link #createAdjustableContentPane}</li>
	 * 		<li>{@link #createSidebarController}</li>
	 * 		<li>{@link #createToolbar}</li>
	 * 		<li>{@link #createWorkspaceContainer}</li>
	 * </ul>
	 * 
	 * @see #createAdjustableContentPane
	 * @see #createSidebarController
	 * @see #createToolbar
	 * @see #createWorkspaceContainer
	 */
	protected void configureWindow()
	{
		// A new sidebar controller is created on every realm change. It shares the adjustable
		// content pane, which is created on first access.
		_sidebarController = createSidebarController();

		// Set the basic window contents, which are the workspace container
		// embedded in an adjustable view rack.
		MOMCWorkspaceContainer workspace = getWorkspaceContainer();
		MOAdjustableViewRack adjustPane = getAdjustableContentPane();
		
		// The workspace is added with a rack weight of 10 and the false flag.
		adjustPane.add(workspace, new MOViewRackableAdapter(workspace,
			10, false));
		adjustPane.setFocusable(false);
		setContentPane(adjustPane);
		
		// Keep the layered pane from taking focus as well
		getLayeredPane().setFocusable(false);
	}
	
	/**
	 * Creates a standard <code>MOAdjustableViewRack</code>. Used as a default
	 * for {@link #getAdjustableContentPane}.
	 * 
	 * <p>Sets the background color to <b><em>null</em></b> and the
	 * adjustment direction according to {@link #getAdjustmentDirection}.</p>
	 * 
	 * @return An <code>MOAdjustableViewRack</code> instance.
	 */
	protected MOAdjustableViewRack createAdjustableContentPane()
	{
		// Requires a non-null realm. A null realm would raise a NullPointerException here.
		MOAdjustableViewRack retVal = new MOAdjustableViewRack(uiRealm().resourceManager());
		
		retVal.setBackground(null);
		retVal.setAdjustmentDirection(getAdjustmentDirection());
		return retVal;
	}
	
	/**
	 * Creates a sidebar controller for use in {@link #configureWindow}.
	 * Once created, the controller is returned to the caller.
	 * 
	 * @return An <aside><code>MOMCSidebarController</code></aside> instance.
	 */
	protected MOMCSidebarController createSidebarController()
	{
		MOMCSidebarController retVal;
		
		retVal = new MOMCSidebarController(uiRealm(), getAdjustableContentPane());
		
		MOViewRack viewRack = retVal.getSidebarContainer();
		
		viewRack.setName("docWinSidebar");	
		// Non-primary windows get null preferences, so their sidebar layout is not saved.
		viewRack.setPreferences(getPreferences());
		
		return retVal;
	}
	
	/**
	 * Returns an enhancement manager instance. Called by {@link #thumbnailEnhancementManager}() upon
	 * initialization.
	 * 
	 * @return A new enhancement manager.
	 */
	protected MOMCThumbnailEnhancementManager createThumbnailEnhancementManager()
		{ return new MOMCThumbnailEnhancementManager(); }
	
	/**
	 * Returns an instance of the toolbar component.
	 * 
	 * @return The requested toolbar.
	 */
	protected MOMCToolbar createToolbar()
	{
		MOMCToolbar retVal;
		
		retVal = new MOMCToolbar();
		
		retVal.setOpaque(false);
		// A 4-pixel left inset for the toolbar and 2 pixels on each side of every item.
		retVal.setBorder(new EmptyBorder(0, 4, 0, 0));
		retVal.setBorderForToolbarItems(new EmptyBorder(0, 2, 0, 2));
		return retVal;
	}
	
	/**
	 * Creates and returns a container for workspace views. Primary
	 * use as a default in {@link #getWorkspaceContainer}.
	 * 
	 * <p>Clients may override this method to customize 
	 * <code>MOMCWorkspaceContainer</code> initialization. Also see
	 * {@link #configureWindow}.</p>
	 * 
	 * @return A workspace container instance.
	 */
	protected MOMCWorkspaceContainer createWorkspaceContainer()
	{
		return new MOMCWorkspaceContainer(uiRealm());
	}
	
	/**
	 * Returns a preferences object appropriate for the current 
	 * window state. Used when updating various components.
	 * 
	 * @return The user preferences for a primary window, otherwise
	 * <code>null</code>.
	 * 
	 * @see #updatePreferences
	 */
	protected Preferences getPreferences()
	{
		Preferences retVal;
		
		if(isPrimaryWindow())
			retVal = document().preferencesManager().userPreferences();
		else
			retVal = null;
		
		return retVal;
	}
	
	/**
	 * Posts a notification that the receiver has been presented to the user;
	 * this is done once, after the window first opens.
	 * 
	 */
	protected void notifyOfWindowPresentation()
	{
		Map info = new HashMap();
		
		info.put("target", this);
		uiRealm().notificationManager().postNotification(new MONotification(this,
			"newDocumentWindowWasPresented", info));
	}
	
	/**
	 * Sets the adjustable pane that serves as the primary content
	 * view of the receiver. Note that this is not the window's
	 * <em>content pane</em> -- that <i>must</i> be
	 * set explicitly to this object or to something that contains it.
	 * 
	 * <p>Also performs basic configuration, including setting the
	 * pane's name and preferences (from {@link #getPreferences}()).
	 * </p>
	 * 
	 * @param pane The <code>MOAdjustableViewRack</code> that is to be
	 * the receiver's adjustable content pane.
	 * 
	 * @see #getAdjustableContentPane
	 */
	protected void setAdjustableContentPane(MOAdjustableViewRack pane)
	{
		// Setting the same pane again does nothing and does not redo the naming or preferences.
		if(pane != _adjustablePane)
		{
			_adjustablePane = pane;
			
			if(pane != null)
			{
				pane.setName("docWinMain");	
				pane.setPreferences(getPreferences());
			}
		}
	}
	
	/**
	 * Sets the workspace container managed by this window. Also detaches
	 * the old container and merges the window's toolbar into the new one.
	 * 
	 * @param container An instance of a workspace container, or <code>null</code>.
	 */
	protected void setWorkspaceContainer(MOMCWorkspaceContainer container)
	{
		if(container != _workspaceContainer)
		{
			if(_workspaceContainer != null)
			{
				//
				// Unmerge the existing toolbar...
				//
				
				_workspaceContainer.getControlPanel().setLeftSideView(null);
				
				//
				// Remove the old container...
				//
				
				_workspaceContainer.getParent().remove(_workspaceContainer);
				// The old container is removed from its parent, so it must have been added to one.
				// Its workspaces are cleared so they are not shared with the new container.
				_workspaceContainer.removeWorkspaces(_workspaceContainer.workspaces());
			}
			
			_workspaceContainer = container;
			
			if(container != null)
			{
				container.setName("docWinWS");

				container.setBackground(null);
				
				//
				// Merge in a toolbar...
				//
				
				container.getControlPanel().setLeftSideView(getToolbar());
			}
		}
	}

	/**
	 * Sets appropriate preferences on main objects for the window. Preferences
	 * are set from {@link #getPreferences}. This method also adjusts the pref
	 * behavior flags depending on whether preferences are available.
	 */
	protected void updatePreferences()
	{
		Preferences prefs;
		
		prefs = getPreferences();
		
		// Only WIN_PREFS_FLAG_CAN_LOAD_PREFS is used when there are no preferences, and
		// WIN_PREFS_FLAG_CAN_SAVE_PREFS is added to it when preferences exist.
		if(prefs == null)
			setPreferencesBehaviorFlags(WIN_PREFS_FLAG_CAN_LOAD_PREFS);
		else
			setPreferencesBehaviorFlags(WIN_PREFS_FLAG_CAN_LOAD_PREFS | WIN_PREFS_FLAG_CAN_SAVE_PREFS);
	
		// Requires that configureWindow has already run. Before that the sidebar controller is
		// null.
		MOViewRack viewRack = getSidebarController().getSidebarContainer();
		
		viewRack.setPreferences(prefs);
		
		MOAdjustableViewRack adjContentPane = getAdjustableContentPane();
		
		if(adjContentPane != null)
			adjContentPane.setPreferences(prefs);
	}
	
	/**
	 * Installs the root pane that forwards focus requests to the workspace container.
	 */
	protected JRootPane createRootPane()
		{ return new DocRootPane(); }
	
	// -------------------------------------------------------------------------
	//
	// INTERNAL CLASSES
	//
	// -------------------------------------------------------------------------
	
	private class _ClientPropertyChangeListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent pe)
		{
			String prop;
			
			prop = pe.getPropertyName();
			
			if(WINDOW_TYPE_PROP.equals(prop))
			{
				// Preferences are switched first. The sidebar is then collapsed after the switch,
				// so its collapsed state is not saved into the primary window's user preferences.
				updatePreferences();
				
				Object val = pe.getNewValue();
				
				if(WINDOW_TYPE_SECONDARY.equals(val))
				{
					MOAdjustableViewRack viewRack = getAdjustableContentPane();
					
					if(viewRack != null)
						viewRack.collapse(getSidebarController().getSidebarContainer());
				}
			}
		}
	}

	private class _WindowListener extends WindowAdapter
	{
		public void windowOpened(WindowEvent e)
		{
			if(!_didNotifyOfWindowPresentation)
			{
				// Do additional operations that should occur just as the window
				// first appears.
				
				_didNotifyOfWindowPresentation = true;
				// Deferred so that focus is requested after the opening events have settled. The
				// notification is deferred once more, so listeners see a window that already has
				// focus.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						getWorkspaceContainer().requestFocus();
						
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run() { notifyOfWindowPresentation(); }
						});
					}
				});
			}
		}
	}
	
	// -------------------------------------------------------------------------
	//
	// PRIVATE METHODS
	//
	// -------------------------------------------------------------------------
	
	private void _init()
	{
		_clientPropChangeListener = new _ClientPropertyChangeListener();
		
		JRootPane rootPane = getRootPane();
		
		// Every window starts as primary. The listener is added afterwards, so this first value
		// does not trigger updatePreferences before the sidebar exists.
		rootPane.putClientProperty(WINDOW_TYPE_PROP, WINDOW_TYPE_PRIMARY);
		rootPane.addPropertyChangeListener(WINDOW_TYPE_PROP, _clientPropChangeListener);
		
		addWindowListener(new _WindowListener());
	}
}
