/*
 * Manages a set of workspaces, each shown as one card in a CardLayout content pane and chosen
 * through a toggle button in a glass button group. Workspaces are keyed by identifier in insertion
 * order. Adding a workspace creates its button, adds its view as a card named by the identifier's
 * string, and may make it active depending on its preferred order. Activation runs through
 * setActiveWorkspace, which hides the old view, shows the new card, selects the matching button
 * and posts will/did notifications through the realm's notification manager, deferring the last
 * ones with invokeLater. Both button clicks and menu items (via goToWorkspace) lead back into
 * setActiveWorkspace, which compares against the current workspace so a repeated call does not
 * activate twice.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOMenuPropertyNode;
import com.dalnefen.app.MOMutableDelegateInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.util.MOPropertyParseException;
import com.dalnefen.views.MOGlassButtonContainer;
import com.dalnefen.views.MOGlassButtonGroupContainer;
import com.dalnefen.views.MOViewConstants;
import com.dalnefen.views.MOViewRack;
import com.dalnefen.views.MOViewRackableAdapter;

import java.awt.CardLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MOMCWorkspaceContainer
	extends MOViewRack
	implements MOMCViewNotificationConstants, MOMutableDelegateInterface
	{
	/**
	 * Selector button that carries its workspace, so the change listener and
	 * workspaceButtonForWorkspace can map between a button and a workspace by identity.
	 */
	public static class WorkspaceToggleButton
		extends JToggleButton
		{
		/*
		 * Instance methods
		 */

		public MOMCWorkspaceInterface workspace()
			{ return _workspace; }

		public void setWorkspace(MOMCWorkspaceInterface workspace)
			{ _workspace = workspace; }

		/*
		 * Instance variables
		 */

		private MOMCWorkspaceInterface _workspace;
		}

	////////////////////////////////////////////////////////////////////////////
	
	public MOMCWorkspaceContainer(MOUIRealm uiRealm)
		{
		super();
		
		_init(uiRealm);
		}
	
	////////////////////////////////////////////////////////////////////////////
	
	/*
	 * Instance methods
	 */
	
	public MOUIRealm uiRealm()
		{ return _realm; }

	public JMenu getNavigationMenu()
		{ return _navigationMenu; }

	public JComponent getInsertBeforeNavigationMenuItem()
		{ return _insertBeforeNavigationItem; }

	/**
	 * Every workspace is removed before the menu fields change and added back afterwards; removing
	 * the active one deactivates it, and re-adding picks the active workspace again by the
	 * preferred-order rule in addWorkspace.
	 */
	public void setInsertNavigationMenuItemsBefore(JMenu menu, JComponent insertBefore)
		{
		// workspaces() returns an array snapshot, so the map can change while this array is
		// walked.
		MOMCWorkspaceInterface[] ws = workspaces();
		
		removeWorkspaces(ws);
		
		_navigationMenu = menu;
		_insertBeforeNavigationItem = insertBefore;
		
		addWorkspaces(ws);
		}
	
	/**
	 * Order follows insertion because the backing map is a LinkedHashMap; the empty array only
	 * supplies the element type to toArray.
	 */
	public MOMCWorkspaceInterface[] workspaces()
		{ return (MOMCWorkspaceInterface[])workspacesByIdentifierMap().values().toArray(_EMPTY_WORKSPACE_ARRAY); }
	
	public MOMCWorkspaceInterface workspaceForIdentifier(Object identifier)
		{ return (MOMCWorkspaceInterface)workspacesByIdentifierMap().get(identifier); }
	
	public void addWorkspaces(MOMCWorkspaceInterface[] workspaces)
		{
		for (int i = 0; i < workspaces.length; i++)
			{ addWorkspace(workspaces[i]); }
		}
	
	/**
	 * Null and an identifier already present are ignored, so the first workspace registered under
	 * an identifier is the one kept.
	 */
	public void addWorkspace(MOMCWorkspaceInterface workspace)
		{
		if (workspace == null)
			return;
		
		Object id = workspace.getWorkspaceIdentifier();
		Map idMap = workspacesByIdentifierMap();
		if (idMap.get(id) != null)
			return;			// This would be a duplicate workspace
		
		// The active workspace is read before the new one is registered, so the comparison below
		// is against the one already showing.
		MOMCWorkspaceInterface activeWs = activeWorkspace();
		idMap.put(id, workspace);
		addWorkspaceButton(workspace);
		
		JComponent view = workspace.getWorkspaceView();
		// The card name must match the string setActiveWorkspace passes to the layout's show,
		// which is this same identifier string.
		getContentPane().add(view, workspace.getWorkspaceIdentifier().toString());
		
		// With no active workspace the new one always becomes active; otherwise it takes over only
		// with a non-negative order strictly below the active one's. E.g. active order 3 and new
		// order 1 switches, while new order 3 or -1 does not.
		int newOrder = workspace.getPreferredWorkspaceOrder();
		int oldOrder = Integer.MAX_VALUE;
		if (activeWs != null)
			oldOrder = activeWs.getPreferredWorkspaceOrder();
			
		// A negative preferred order never displaces an already active workspace
		if ((activeWs == null) ||
			((newOrder >= 0) && (newOrder < oldOrder)))
			setActiveWorkspace(workspace);
		}
	
	public void removeWorkspaces(MOMCWorkspaceInterface[] workspaces)
		{
		for (int i = 0; i < workspaces.length; i++)
			{ removeWorkspace(workspaces[i]); }
		}
	
	public void removeWorkspace(MOMCWorkspaceInterface workspace)
		{
		if (workspace == null)
			return;
			
		Object id = workspace.getWorkspaceIdentifier();
		Map idMap = workspacesByIdentifierMap();
		
		// Deactivation comes first so its notifications are posted while the workspace is still
		// registered and its view still in the content pane. Nothing else is made active, so the
		// container is left with no active workspace.
		if (workspace == activeWorkspace())
			setActiveWorkspace(null);
		idMap.remove(id);
		
		getContentPane().remove(workspace.getWorkspaceView());
		
		removeWorkspaceButton(workspace);
		}

	public MOMCWorkspaceInterface activeWorkspace()
		{ return _activeWorkspace; }
	
	/**
	 * Calling with the already active workspace only posts a focus request. Otherwise the old view
	 * is hidden between its will/did deactivate notifications, then the new workspace gets
	 * workspaceWillActivate before its view is shown, its button selected and its card brought
	 * forward. Passing null just deactivates.
	 */
	public void setActiveWorkspace(MOMCWorkspaceInterface workspace)
		{
		if (workspace != _activeWorkspace)
			{
			if (_activeWorkspace != null)
				{
				postWorkspaceNotification(_activeWorkspace, "workspaceWillDeactivate");
				removeWorkspaceView(_activeWorkspace.getWorkspaceView());
				postWorkspaceNotification(_activeWorkspace, "workspaceDidDeactivate");
				}
			// The field is set before the button is selected: that selection fires the change
			// listener, which calls back here with the same workspace and so only posts a focus
			// request instead of activating again.
			_activeWorkspace = workspace;
			if (workspace != null)
				{
				postWorkspaceNotification(workspace, "workspaceWillActivate");
				addWorkspaceView(workspace.getWorkspaceView());
				selectButtonForWorkspace(workspace);
				_layout.show(getContentPane(), workspace.getWorkspaceIdentifier().toString());
				}
			invalidate();
			validate();
			repaint();
			if (workspace != null)
				{
				SwingUtilities.invokeLater(new Runnable()
					{
					@Override
					public void run()
						{
						// Forcing this off the queue will allow the repaint messages to finish
						// before the event is broadcasted. This InvocationEvent will be posted
						// after all repaint delta events have been posted to the event queue
						postWorkspaceNotification(workspace, "workspaceDidActivate");
					
						// We're at the end, so we can safely tell the workspace that it should
						// get its keyboard focus now.
						postWorkspaceNotification(workspace, "focusRequestedForWorkspace");
						}
					});
					
				}
			}
		else if (workspace != null)
			{ postWorkspaceNotification(workspace, "focusRequestedForWorkspace"); }
		}
		
	/**
	 * The selector control and its order controller are created together on first call, so the
	 * order controller is non-null only after this has run; createControlPanel calls it during
	 * construction.
	 */
	public MOGlassButtonGroupContainer workspaceSelectorControl()
		{
		if (_workspaceSelectorControl == null)
			{
			_workspaceSelectorControl = new MOGlassButtonGroupContainer(uiRealm());
			_workspaceSelectorControl.setOpaque(true);
			_wsViewOrderController = new MOMCOrderedViewController(_workspaceSelectorControl);
			}
		return _workspaceSelectorControl;
		}
	
	public MOMCWorkspaceControlPanel getControlPanel()
		{ return _controlPanel; }
		
	/**
	 * Any previous panel is removed, and the new one is inserted at index 0, before the content
	 * pane that addDefaultViews adds afterwards.
	 */
	public void setControlPanel(MOMCWorkspaceControlPanel panel)
		{
		if (panel != _controlPanel)
			{
			if (_controlPanel != null)
				remove(_controlPanel);
			_controlPanel = panel;
			if (panel != null)
				add(panel, new MOViewRackableAdapter(panel, 0, false), 0);
			}
		}
	
	/**
	 * Only JMenuItem senders are handled; the workspace chosen is the first whose navigation menu
	 * tree holds an item with the same name, and a parse failure while reading that menu is
	 * printed and otherwise ignored.
	 */
	public void goToWorkspace(Object sender)
		{
		try	{
			if (JMenuItem.class.isInstance(sender))
				{
				JMenuItem menuItem = (JMenuItem)sender;
				MOMCWorkspaceInterface workspace = getWorkspaceForMenuItem(menuItem);
				if (workspace != null)
					setActiveWorkspace(workspace);
				}
			}
		catch (MOPropertyParseException ppe)
			{ ppe.printStackTrace(); }
		}
	
	/*
	 * Impl of MOMutableDelegateInterface
	 */

	@Override
	public Object delegate()
		{ return _delegate; }

	@Override
	public void setDelegate(Object delegate)
		{ _delegate = delegate; }

	/*
	 * Public overrides (view messages)
	 */
	
	@Override
	public void requestFocus()
		{
		// Focus goes to the active workspace's view rather than to this container; with no active
		// workspace nothing happens.
		MOMCWorkspaceInterface ws = activeWorkspace();
		if (ws != null)
			requestKeyboardFocusForWorkspace(ws);
		}
	
	////////////////////////////////////////////////////////////////////////////
	
	/*
	 * Protected instance methods
	 */
	
	// NOTE: The control panel isn't added here but after this
	// method returns (in addDefaultViews())
	protected MOMCWorkspaceControlPanel createControlPanel()
		{
		MOMCWorkspaceControlPanel retVal = new MOMCWorkspaceControlPanel();
		retVal.setWorkspaceSelectorControl(workspaceSelectorControl());
		return retVal;
		}

	// This method is called from _init() to create any default views,
	// like the JPanel container which holds the workspace views.
	// Subclasses that want to change the structure of the root
	// container can override this method, but are encouraged to
	// call super.addDefaultViews() (*after* their custom view
	// has been set up so as to provide a place for the default
	// views to go) if they do so.
	protected void addDefaultViews()
		{
		setControlPanel(createControlPanel());

		// The content pane is created here on first use, which is why _init must set the
		// CardLayout before calling this method.
		Component comp = getContentPane();
		add(comp, new MOViewRackableAdapter(comp, 1, false));
		}
	
	// Creates the selector button for a workspace and places it
	// according to the workspace's preferred order.
	protected void addWorkspaceButton(MOMCWorkspaceInterface workspace)
		{
		// The order controller must already exist, which a prior call to workspaceSelectorControl
		// ensures; the button is placed by the workspace's preferred order.
		MOMCOrderedViewController selectorOrderer = workspaceSelectorViewOrderController();
		workspaceSelectorControl();
		WorkspaceToggleButton button;
		
		button = (WorkspaceToggleButton)MOGlassButtonGroupContainer.createIconButton(WorkspaceToggleButton.class, workspace.getWorkspaceIcon());
		// The shared change listener is what turns selecting this button into a call to
		// setActiveWorkspace.
		button.addChangeListener(_changeListener);
		button.setWorkspace(workspace);
		button.setToolTipText(workspace.getWorkspaceName());
		selectorOrderer.addOrderedView(button, null, workspace.getPreferredWorkspaceOrder());
		invalidate();
		}

	// Hook for showing a workspace's view when it becomes active.
	protected void addWorkspaceView(JComponent view)
		{ view.setVisible(true); }

	/**
	 * Depth-first search of target and, when it is a JMenu, of its item descendants, returning the
	 * first item whose name equals findItem's name. Matching is by name, not identity; findItem
	 * must have a non-null name, and a null target yields null.
	 */
	protected JMenuItem findMenuItemMatching(JMenuItem target, JMenuItem findItem)
		{
		JMenuItem retVal = null;
		String findMenuName = findItem.getName();
		
		if (target != null)
			{
			String targetName = target.getName();
			
			if (findMenuName.equals(targetName))
				retVal = target;
			else if (JMenu.class.isInstance(target))
				{
				Component[] comps = ((JMenu)target).getMenuComponents();
				for (int i = 0; (retVal == null) && (i < comps.length); i++)
					{
					if (JMenuItem.class.isInstance(comps[i]))
						retVal = findMenuItemMatching((JMenuItem)comps[i], findItem);
					}
				}
			}
		
		return retVal;
		}

	protected JComponent getContentPane()
		{
		if (_contentPane == null)
			{
			_contentPane	= new JPanel();
			_contentPane.setLayout(_layout);
			}
		return _contentPane;
		}

	/**
	 * Workspaces are checked in insertion order and the first match wins.
	 */
	protected MOMCWorkspaceInterface getWorkspaceForMenuItem(JMenuItem menuItem)
		throws MOPropertyParseException
		{
		MOMCWorkspaceInterface retVal = null;
		
		if (menuItem != null)
			{
			MOMCWorkspaceInterface[] workspaces = workspaces();
			
			for (int i = 0; (retVal == null) && (i < workspaces.length); i++)
				{
				MOMenuPropertyNode node = workspaces[i].getWorkspaceNavigationMenu();
				
				if (findMenuItemMatching(node.menuItem(), menuItem) != null)
					retVal = workspaces[i];
				}
			}
		
		return retVal;
		}
	
	/**
	 * Posts with this container as sender and an info map holding the realm under target and the
	 * workspace under object; a null workspace posts nothing.
	 */
	protected void postWorkspaceNotification(MOMCWorkspaceInterface workspace, String notification)
		{
		if (workspace != null)
			{
			MOUIRealm realm = uiRealm();
			MONotificationManager notMgr = realm.notificationManager();
			Map info = new HashMap();
			info.put("target", realm);
			info.put("object", workspace);
			notMgr.postNotification(new MONotification(this, notification, info));
			}
		}

	/**
	 * Detaching the listener keeps a removed button from reactivating its workspace; a workspace
	 * with no button is ignored.
	 */
	protected void removeWorkspaceButton(MOMCWorkspaceInterface workspace)
		{
		WorkspaceToggleButton button = workspaceButtonForWorkspace(workspace);
		
		if (button != null)
			{
			MOMCOrderedViewController selectorOrderer = workspaceSelectorViewOrderController();
			
			selectorOrderer.removeOrderedView(button);
			button.removeChangeListener(_changeListener);
			
			invalidate();
			}
		}

	// Hook for hiding a workspace's view when it is deactivated.
	protected void removeWorkspaceView(JComponent view)
		{ view.setVisible(false); }

	protected void requestKeyboardFocusForWorkspace(MOMCWorkspaceInterface ws)
		{
		ws.getWorkspaceView().requestFocus();
		}

	/**
	 * Selecting through the button group deselects the other buttons, whose change events the
	 * listener ignores because they are not selected.
	 */
	protected void selectButtonForWorkspace(MOMCWorkspaceInterface ws)
		{
		WorkspaceToggleButton button = workspaceButtonForWorkspace(ws);
		
		if (button != null)
			{
			MOGlassButtonGroupContainer selector = workspaceSelectorControl();
			
			selector.buttonGroup().setSelected(button.getModel(), true);
			}
		}

	/**
	 * Linear scan of the selector's components, matching by workspace identity; returns null when
	 * no button carries ws.
	 */
	protected WorkspaceToggleButton workspaceButtonForWorkspace(MOMCWorkspaceInterface ws)
		{
		WorkspaceToggleButton button = null;
		MOGlassButtonContainer selector = workspaceSelectorControl();
		Component[] comps = selector.getComponents();
		
		for (int i = 0; (i < comps.length) && (button == null); i++)
			{
			if (WorkspaceToggleButton.class.isInstance(comps[i]) &&
				(((WorkspaceToggleButton)comps[i]).workspace() == ws))
				{ button = (WorkspaceToggleButton)comps[i]; }
			}
		return button;
		}
	
	protected Map workspacesByButtonMap()
		{ return _workspacesByButton; }
	
	protected Map workspacesByIdentifierMap()
		{ return _workspacesByIdentifier; }
	
	protected MOMCOrderedViewController workspaceSelectorViewOrderController()
		{ return _wsViewOrderController; }
	
	/*
	 * Nested classes
	 */
	
	private class _MOMCWCChangeListener
		implements ChangeListener
		{
		/**
		 * Only a selected workspace button triggers activation; change events from deselected
		 * buttons or other sources are ignored.
		 */
		@Override
		public void stateChanged(ChangeEvent e) 
			{
			Object source = e.getSource();
			
			if (WorkspaceToggleButton.class.isInstance(source))
				{
				WorkspaceToggleButton button = (WorkspaceToggleButton)source;
				
				if (button.isSelected())
					setActiveWorkspace(button.workspace());
				}
			}
		}
	
	/*
	 * Private methods
	 */

	private void _init(MOUIRealm uiRealm)
		{
		// The realm and CardLayout must be set before addDefaultViews, which builds the selector
		// from the realm and the content pane with this layout.
		_realm	= uiRealm;
		_layout = new CardLayout();
		setMaximumSize(MOViewConstants.DEFAULT_MAX_SIZE);
		setDividerThickness(0);
		addDefaultViews();
		}
	
	/*
	 * Instance variables
	 */

	private final static MOMCWorkspaceInterface[] _EMPTY_WORKSPACE_ARRAY = new MOMCWorkspaceInterface[] {};
	
	private MOMCWorkspaceInterface _activeWorkspace;
	private ChangeListener _changeListener = new _MOMCWCChangeListener();
	private JComponent _contentPane;
	private MOMCWorkspaceControlPanel _controlPanel;
	private Object _delegate;
	private JComponent _insertBeforeNavigationItem;
	private CardLayout _layout;
	private JMenu _navigationMenu;
	private MOUIRealm _realm;
	private Map _workspacesByButton = new HashMap();
	/**
	 * Insertion-ordered so workspaces() and the menu lookup follow the order in which workspaces
	 * were added.
	 */
	private Map _workspacesByIdentifier = new LinkedHashMap();
	private MOGlassButtonGroupContainer _workspaceSelectorControl;
	private MOMCOrderedViewController _wsViewOrderController;
	}
