/*
 * Attaches a saved-search sidebar and search menus to one connection document window, and routes
 * menu picks, sidebar activations and notifications to query submission. Each window gets its own
 * controller, registered as a responder and stored as a window realm property. The menu managers
 * and tree model resources live in one SavedSearchUIResources object, shared through a connection
 * document realm property. Sidebar and stored-menu activations go through a task runner that
 * fetches the query and then submits it on the Swing event thread. Front-document notifications
 * toggle the menu updaters, query activations repopulate the recent menu, and terminate undoes the
 * setup, tearing down shared resources only for the last window.
 */
package com.dalnefen.merlin.client.m5SavedSearchUI;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOSharedJMenu;
import com.dalnefen.app.MOSharedJMenuItem;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.app.MOWindow;
import com.dalnefen.merlin.client.kernel.MOMCAppRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCQueryDatabaseView;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsAdminPanelController;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsContainer;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsTreeModel;
import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsPermissionInterface;
import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsPreferencesConstants;
import com.dalnefen.merlin.client.m5QuerySupport.MOMCQueryParameterSetController;
import com.dalnefen.merlin.client.views.MOMCDynamicMenuUpdater;
import com.dalnefen.merlin.client.views.MOMCSidebarController;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCQueryNodeInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MOViewRackableAdapter;
import com.dalnefen.views.parameter.MOParameterSetController;

import java.awt.Component;
import java.awt.Dimension;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

/**
 * Passes itself as the last constructor argument of both the sidebar editor controller and the
 * admin window controller.
 */
public class m5SavedSearchUIController extends MOMCWindowBasedController
	implements MOResponderInterface, MOMCSavedSearchResponderMessageConstants, MOMCCollectionsPreferencesConstants,
                MOMCQueriesEditorController.QueryActivator {
	/**
	 * Key of the connection document realm property that holds the shared SavedSearchUIResources;
	 * terminate clears it only when the last window-based controller goes away.
	 */
	public static final String M5SAVEDSEARCH_CONTROLLER_RESOURCES_PROP = "m5SavedSearchControllerResources";
	/**
	 * Key of the window realm property that points at this controller; SavedSearchUIResources
	 * reads it from the main window to reach a controller's parameter set controller.
	 */
	public static final String M5SAVEDSEARCH_CONTROLLER_WINDOW_PROP = "m5SavedSearchController";
	
	/**
	 * Number handed to the connection's query manager by _init through
	 * setRemembersNumberOfQueries.
	 */
	public static final int DEFAULT_RECENT_QUERY_COUNT = 16;
	
    /**
     * Child node of the user preferences under which this controller keeps its settings; the
     * private and shared trees use the TreePrivate and TreePublic nodes below it.
     */
    public static final String QUERIES_PREFS_NODE = "queries";

	/**
	 * Created lazily by getAdminWindowController and null until the admin window is first
	 * requested, which terminate checks.
	 */
	private MOMCQueriesAdminWindowController _adminWindowController;

	/**
	 * Weak reference, so remembering the last front document does not keep its realm alive; null
	 * when none is remembered.
	 */
	private Reference _lastDocRef;
	
	private Object _nextResponder;

	private MOMCQueriesEditorController _sidebarEditorController;

	/**
	 * Built on first use; it queues the _PostQueryTask instances created by activateQuery.
	 */
	private MOTaskRunner _taskRunner;
	
	/**
	 * Cached copy of the per-document shared resources; see getSavedSearchUIResources.
	 */
	private SavedSearchUIResources _uiResources;
		
	/**
	 * Stays null if creation fails, so getTransferHandler retries on its next call.
	 */
	private MOMCQueriesTransferHandler _xferHandler;
	
	/**
	 * Constructs a properly configured m5SavedSearchUIController instance.
	 */
	public m5SavedSearchUIController(MOMCConnectionDocWindow docWin) throws Exception {
		super(docWin);
		
		// Initialize the controller.
		_init();
	}

	/**
	 * Gets the tree model resources used by all editors.
	 */
	public MOMCQueriesTreeModelResources getTreeModelResources() {
		return getSavedSearchUIResources().getTreeModelResources();
	}

	/**
	 * Gets the window controller for the administrative window.
	 */
	public MOMCQueriesAdminWindowController getAdminWindowController() {
		if (_adminWindowController == null) {
			// Built once with the document realm, shared tree models, preferences, transfer
			// handler and parameter set controller, so every later call returns the same admin
			// window controller.
			_adminWindowController = new MOMCQueriesAdminWindowController(
													MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm()), 
													getTreeModelResources(), 
													getPreferences(), 
													getTransferHandler(), 
													getQueryParameterSetController(), 
													this);
		}
		
		return _adminWindowController;
	}
	
	/**
	 * Creates and returns the queries editor controller.
	 * 
	 * @return The queries editor controller.
	 */
	public MOMCQueriesEditorController getSidebarQueriesEditorController() {
		if (_sidebarEditorController == null) {
			// The editor container comes from createSidebarEditor, and a recent query selector
			// dialog controller is built for the same document realm and window; this controller
			// is passed last.
			_sidebarEditorController = new MOMCQueriesEditorController(uiRealm(), connection(), 
																													getTreeModelResources(), createSidebarEditor(), 
																													new MOMCRecentQuerySelectorDialogController(MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm()),
                                                                                                                                                                                                                                     getQueryParameterSetController(),
                                                                                                                                                                                                                                     connectionDocWindow()), this);
		}
		
		return _sidebarEditorController;
	}

	/**
	 * Activates the document for a given query node.
	 * 
	 * @param qNode The query node.
	 * @param newWindow <code>true</code> to activate the query node in a new
	 * window or <code>false</code> to activate it in the existing window.
	 */
	public void activateQuery(MOMCQueryNodeInterface qNode, boolean newWindow) {
		// Returns right after queuing; _PostQueryTask fetches the query later and then submits it.
		getTaskRunner().addTask(new _PostQueryTask(qNode, newWindow));
	}

	/**
	 * Called with a notification whose info map carries the newly fronted realm under "target";
	 * both that realm and this controller's realm are mapped to their connection document realm
	 * before they are compared.
	 */
	public void frontDocumentDidChange(MONotification note) {
		Map info = note.info();
		MOMCConnectionDocRealm conDocRealmBeingActivated =  
			MOMCConnectionDocRealm.connectionDocRealmForRealm((MOUIRealm)info.get("target"));

		MOMCConnectionDocRealm conDocRealmForMe = 
			MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());

		// When this window's document comes to the front the updaters are activated; when another
		// connection document does, they are deactivated. If the mapped realm is null or an
		// MOMCAppRealm and is not this document's, nothing changes.
		if (conDocRealmForMe.equals(conDocRealmBeingActivated)) {

			// This check ensures the update only happens once.
			if (!conDocRealmBeingActivated.equals(_getLastFrontDocument())) {
				// Activate the menu updaters.
				getPrivateMenuManager().activateUpdaterMenu();
				getSharedMenuManager().activateUpdaterMenu();
				getRecentMenuManager().activateUpdaterMenu();
				// Recording the document means a repeated notification for the same document skips
				// the activation calls.
				_setLastFrontDocument(conDocRealmBeingActivated);
			}
		} else if (conDocRealmBeingActivated != null && !MOMCAppRealm.class.isInstance(conDocRealmBeingActivated)) {

			// Deactivate the menu updaters.
			getPrivateMenuManager().deactivateUpdaterMenu();
			getSharedMenuManager().deactivateUpdaterMenu();
			getRecentMenuManager().deactivateUpdaterMenu();

			// Remember the other document as the last front document.
			_setLastFrontDocument(conDocRealmBeingActivated);
		}
	}

	/**
	 * Responds to the query was activated message to update the recent query menu.
	 * 
	 * @param note The query activation notification.
	 */
	public void queryWasActivated(MONotification note) {
		Map inf = note.info();
		MOUIRealm nRealm = (MOUIRealm)inf.get("target");
		
		// Only notifications whose target lies in this controller's connection document are acted
		// on; the query itself comes from the info map under "object".
		if (uiRealm().isDescendantOf(MOMCConnectionDocRealm.connectionDocRealmForRealm(nRealm))) {
			// Update the recent queries menu.
			MOMCQueryInterface q = (MOMCQueryInterface)(inf.get("object"));
			// Only ARCH1_QUERY_TYPE queries refresh the recent menu. Activations of any other type leave
			// it unchanged.
			if (q.getQueryType() == MOMCQueryInterface.ARCH1_QUERY_TYPE) {
				updateRecentQueryMenu();
			}
		}
	}

	/**
	 * Resolves the picked menu item through the recent menu updater into a query and submits it
	 * directly in the existing window, without the task runner; items that resolve to no query are
	 * ignored.
	 */
	public void activateRecentQueryFromMenu(Object menuItem) {
		MOMCQueryInterface query = getRecentQueryForObject(
																	(MOMCRecentQueryMenuUpdater)getRecentMenuManager().getMenuUpdater(), 
																	menuItem);

		if (query != null) {
			MOMCQueryDatabaseView.submitQueryForDocument(getWindowController(), false, query);
		}
	}

	/**
	 * Menu callback whose name is the private menu manager's responder message; it activates the
	 * query behind the item in the current window.
	 */
	public void activatePrivateQueryFromMenu(Object menuItem) {
		activateQueryForMenuItem(menuItem, getPrivateMenuManager());
	}

	/**
	 * Menu callback whose name is the shared menu manager's responder message; it activates the
	 * query behind the item in the current window.
	 */
	public void activateSharedQueryFromMenu(Object menuItem) {
		activateQueryForMenuItem(menuItem, getSharedMenuManager());
	}

	/**
	 * Shows the admin window with the private searches in the first column.
	 */
	public void editSavedSearches(Object sender) {
		showQueryAdminWindowWithColumns(getTreeModelResources().getTreeModelForPrivateCollectionsGroup(), 
																		getTreeModelResources().getTreeModelForSharedCollectionsGroup());
	}

	/**
	 * Shows the admin window with the shared searches in the first column.
	 */
	public void editSharedSearches(Object sender) {
		showQueryAdminWindowWithColumns(getTreeModelResources().getTreeModelForSharedCollectionsGroup(), 
																		getTreeModelResources().getTreeModelForPrivateCollectionsGroup());
	}

	public Object nextResponder() {
		return _nextResponder;
	}
	
	public void setNextResponder(Object responder) {
		_nextResponder = responder;
	}

	/**
	 * Terminates the queries controller.  It removes itself as a listener
	 * and releases all menu updater manager references.
	 */
	public void terminate() {		
		// Undoes _init: drop the responder, clear the window property, then take the sidebar view
		// out of the window.
		connectionDocWindow().removeResponder(this);
		connectionDocWindow().uiRealm().setProperty(M5SAVEDSEARCH_CONTROLLER_WINDOW_PROP, null);
		restoreWindow(connectionDocWindow());
		// Menu managers and the shared resources property belong to the whole document, so they
		// are torn down only when no other window-based controller remains; otherwise the other
		// windows keep using them.
		if (isLastRemainingWindowBasedController()) {
			getPrivateMenuManager().terminate();
			getSharedMenuManager().terminate();
			getRecentMenuManager().terminate();
			MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm()).setProperty(M5SAVEDSEARCH_CONTROLLER_RESOURCES_PROP, null);
		}
		
		if (_sidebarEditorController != null) {
			_sidebarEditorController.terminate();
		}
		
		// Terminate the admin window's editor controllers as well.
		if (_adminWindowController != null) {
			// The admin panel's primary and secondary editor controllers are terminated too; an
			// admin window that was never created is skipped.
			MOMCAbstractCollectionsAdminPanelController ctlr = _adminWindowController.getAdminPanelController();
			
			if (ctlr != null) {
				ctlr.getPrimaryEditorController().terminate();
				ctlr.getSecondaryEditorController().terminate();
			}
		}

		super.terminate();
	}

	/**
	 * Anything other than a JMenuItem, or an item whose mapped object is not an
	 * MOMCQueriesItemNode, is ignored; matches go through activateQuery and so through the task
	 * runner, always into the existing window.
	 */
	protected void activateQueryForMenuItem(Object menuItem, MOMCAbstractMenuUpdaterManager menuUpdateMgr) {
		if (menuItem instanceof JMenuItem) {
			Object obj = menuUpdateMgr.getMenuUpdater().objectForMenuItem((JMenuItem)menuItem);
			
			if (obj instanceof MOMCQueriesItemNode) {
				activateQuery((MOMCQueryNodeInterface)((MOMCQueriesItemNode)obj).getCollectionsNode(), false);
			}
		}
	}
	
	/**
	 * Adds the sidebar query editor to the window's sidebar and keeps it from being shorter than
	 * 120 pixels.
	 */
	protected void configureWindow(MOMCConnectionDocWindow window) {
		MOMCSidebarController sb = window.getSidebarController();
		MOMCAbstractCollectionsContainer qe = getSidebarQueriesEditorController().getEditorContainer();
		qe.setName("queriesSidebar");
		
		Dimension preferredSidebarSize = new Dimension(120, 120);
		Dimension curSize = qe.getPreferredSize();
		
		// Only the height is checked, but the whole preferred size is replaced: a 200x80 editor
		// becomes 120x120, while a 90x300 editor keeps its size.
		if (curSize.height < preferredSidebarSize.height) {
			qe.setPreferredSize(preferredSidebarSize);
		}
		
		// The minimum is always set to 120x120, whatever the preferred size ended up being.
		qe.setMinimumSize(preferredSidebarSize);
		// Inserted as sidebar view 2, wrapped in a rackable adapter around the same container.
		sb.addSidebarView(qe, 2, new MOViewRackableAdapter(qe, 1, true));
	}

	protected MOMCQueryParameterSetController createQueryParameterSetController() {
		// Looks up the realm's instance; subclasses can override this to supply another.
		return MOMCQueryParameterSetController.getInstanceForRealm(uiRealm());
	}
	
	protected MOMCAbstractCollectionsContainer createSidebarEditor() {
		return new MOMCQueriesPrivateOrSharedContainer(uiRealm(), getTransferHandler());
	}

	protected Preferences getPreferences() {
		// Each call fetches the "queries" node from the realm's user preferences; the private and
		// public tree nodes are derived from it.
		return uiRealm().preferencesManager().userPreferences().node(QUERIES_PREFS_NODE);
	}

	protected MOMCAbstractMenuUpdaterManager getPrivateMenuManager() {
		return getSavedSearchUIResources().getPrivateMenuManager();
	}
	
	protected Preferences getPrivatePrefsNode() {
		return getPreferences().node("TreePrivate");
	}

	protected Preferences getPublicPrefsNode() {
		return getPreferences().node("TreePublic");
	}
	
	protected MOMCQueryParameterSetController getQueryParameterSetController() {
		// The controller is cached as a property of the window controller's realm, so it is
		// created at most once per realm and later calls reuse it.
		String propertyName = "searchParamSetController";
		MOMCQueryParameterSetController pSetController = (MOMCQueryParameterSetController)
																							getWindowController().uiRealm().getProperty(propertyName);
		if (pSetController == null) {
			pSetController = createQueryParameterSetController();
			getWindowController().uiRealm().setProperty(propertyName, pSetController);
		}
		
		return pSetController;
	}

	protected MOMCAbstractMenuUpdaterManager getRecentMenuManager() {
		return getSavedSearchUIResources().getRecentMenuManager();
	}

	/**
	 * A JMenuItem is first mapped through the updater to its backing object. A query is returned
	 * as is, a recent query proxy is unwrapped through query(), and any other object, including
	 * null, gives null.
	 */
	protected MOMCQueryInterface getRecentQueryForObject(MOMCRecentQueryMenuUpdater mUpdater, Object obj) {
		MOMCQueryInterface retVal = null;
		
		if (JMenuItem.class.isInstance(obj)) {
			obj = mUpdater.queryObjectForMenuItem((JMenuItem)obj);
		}
		
		if (MOMCQueryInterface.class.isInstance(obj)) {
			retVal = (MOMCQueryInterface)obj;
		} else if (MOMCRecentQueryProxy.class.isInstance(obj)) {
			MOMCRecentQueryProxy proxy = (MOMCRecentQueryProxy)obj;
			retVal = proxy.query();			
		}

		return retVal;
	}

	protected SavedSearchUIResources getSavedSearchUIResources() {
		// The resources are cached per controller after the first lookup. The lookup first checks
		// the connection document realm property so that windows of one document can share a
		// single instance. When that property is absent, a new instance is built and stored there.
		if (_uiResources != null) {
			return _uiResources;
		}
		
		MOMCConnectionDocRealm docRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
		_uiResources = (SavedSearchUIResources)docRealm.getProperty(M5SAVEDSEARCH_CONTROLLER_RESOURCES_PROP);
		
		if (_uiResources == null) {
			// The private and public preference nodes are taken from this controller's preferences
			// at creation; later windows of the document reuse them.
			_uiResources = new SavedSearchUIResources(docRealm, getPrivatePrefsNode(), getPublicPrefsNode());
			docRealm.setProperty(M5SAVEDSEARCH_CONTROLLER_RESOURCES_PROP, _uiResources);
		}
		
		return _uiResources;
	}
	
	protected MOMCAbstractMenuUpdaterManager getSharedMenuManager() {
		return getSavedSearchUIResources().getSharedMenuManager();
	}

	protected MOTaskRunner getTaskRunner() {
		if (_taskRunner == null) {
			// One runner per controller, named after this controller's toString.
			_taskRunner = new MOTaskRunner("Query Editor Controller: " + toString());
		}
		
		return _taskRunner;
	}

	protected MOMCQueriesTransferHandler getTransferHandler() {
		if (_xferHandler == null) {
			// If the transfer handler cannot be built, the error is printed and posted as a
			// general error notification, and null is returned; the field stays null, so the next
			// call tries again.
			try {
				_xferHandler = new MOMCQueriesTransferHandler(uiRealm(), null);
				// Permission checks are forwarded to the sidebar editor controller; see
				// _QueryPermissions.
				_xferHandler.setPermissions(new _QueryPermissions());
			} catch (Exception e) {
				e.printStackTrace();
				MOUIRealm realm = uiRealm();
				MONotificationManager.postGeneralErrorNotification(realm, realm, e.getMessage());
			}
		}
		
		return _xferHandler;
	}
	
	protected void restoreWindow(MOMCConnectionDocWindow window) {
		MOMCSidebarController sb = window.getSidebarController();
		// Reverse of configureWindow: it removes the same editor container from the sidebar.
		MOMCAbstractCollectionsContainer qe = getSidebarQueriesEditorController().getEditorContainer();
		sb.removeSidebarView(qe);
	}

	/**
	 * Shows the query admin window with the two given tree model selections
	 * in columns one and two.
	 * 
	 * @param treeModel1 The new tree model to use for column 1.  If this is
	 * <code>null</code> then this parameter is ignored.
	 * @param treeModel2 The new tree model to use for column 2.  If this is
	 * <code>null</code> then this parameter is ignored.
	 */
	protected void showQueryAdminWindowWithColumns(MOMCAbstractCollectionsTreeModel treeModel1, 
																								 MOMCAbstractCollectionsTreeModel treeModel2) {
		// The admin window controller is built here on the first call; a null model leaves that
		// column's current tree unchanged.
		MOMCAbstractCollectionsAdminPanelController ctlr = getAdminWindowController().getAdminPanelController();
		
		if (treeModel1 != null) {
			ctlr.getPrimaryEditorController().setCurrentTreeModel(treeModel1);
		}
		
		if (treeModel2 != null) {
			ctlr.getSecondaryEditorController().setCurrentTreeModel(treeModel2);
		}

		MOWindow win = getAdminWindowController().getAdminWindow();
		// Made visible and then brought to the front, so an admin window that is already open is
		// raised too.
		win.setVisible(true);
		win.toFront();
	}

	/**
	 * Repopulates the recent query menu.
	 */
	protected void updateRecentQueryMenu() {
		// The cast relies on the recent menu manager being a _RecentQueryMenuUpdateManager, as
		// SavedSearchUIResources creates it.
		_RecentQueryMenuUpdateManager updateMgr = (_RecentQueryMenuUpdateManager)getRecentMenuManager();
		updateMgr.updateMenu();
	}

	private void _init() {
		connection().queryManager().setRemembersNumberOfQueries(DEFAULT_RECENT_QUERY_COUNT);			
		// configureWindow has to come before the menu managers: it creates the sidebar editor
		// controller, which calls getTreeModelResources, and the private and shared menu managers
		// read the tree model resources field directly without creating it.
		configureWindow(connectionDocWindow());
		connectionDocWindow().addResponder(this);
		// Publishing this controller on the window realm lets SavedSearchUIResources find it from
		// the main window.
		connectionDocWindow().uiRealm().setProperty(M5SAVEDSEARCH_CONTROLLER_WINDOW_PROP, this);
		
		// Called only for their side effect of creating the shared menu managers if they do not
		// exist yet.
		getPrivateMenuManager();
		getSharedMenuManager();
		getRecentMenuManager();
	}

	/**
	 * Gets the last front document realm.  Its use is to determine if when a
	 * new window is activated the one that was active is different than the
	 * last one that was activated, so the menu updaters are not
	 * activated/deactivated more than once.
	 * 
	 * @return The last front document realm.
	 */
	private Object _getLastFrontDocument() {
		// Null when nothing is remembered or when the weakly held realm has been collected.
		if (_lastDocRef == null) {
			return null;
		}
		
		return _lastDocRef.get();
	}

	/**
	 * Sets the last front document realm.
	 * 
	 * @param conDocRealm The new last front document realm or 
	 * <code>null</code> if the last front document realm should be
	 * released.
	 */
	private void _setLastFrontDocument(Object conDocRealm) {
		if (conDocRealm == null) {
			_lastDocRef = null;
		} else {
			_lastDocRef = new WeakReference(conDocRealm);
		}
	}
	
	/**
	 * Carries one activation request from activateQuery through the task runner.
	 */
	private class _PostQueryTask extends MORunnable {
		private MOMCQueryNodeInterface _collectionsNode;
		private boolean _openInNewWindow;
		
		public _PostQueryTask(MOMCQueryNodeInterface qNode, boolean openInNewWindow) {
			_collectionsNode = qNode;
			_openInNewWindow = openInNewWindow;
		}
		
		public void run() {
			// The task runner processes queries sequentially as they come in,
			// so the query documents are opened in order.
			try {
				// getQuery runs inside the task rather than in the caller, and the result is
				// submitted on the Swing event thread via invokeLater.
				final MOMCQueryInterface query = _collectionsNode.getQuery();
			
				// A node without a query is dropped silently.
				if (query != null) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							MOMCQueryDatabaseView.submitQueryForDocument(getWindowController(), false, _openInNewWindow, query);
						}
					});
				}
			} catch (Throwable t) {
				// Any throwable, including one from getQuery, is printed and posted as a general
				// error notification to this controller's realm instead of escaping the task.
				t.printStackTrace();
				MOUIRealm realm = uiRealm();
				MONotificationManager.postGeneralErrorNotification(realm, realm, t.getMessage());
			}
		}
	}
	
	/**
	 * Menu manager for the private or shared saved searches menu; its updater is built over the
	 * given tree model.
	 */
	private static class _StoredQueryMenuUpdateManager extends MOMCAbstractMenuUpdaterManager {
		private TreeModel _treeModel;		
		
		public _StoredQueryMenuUpdateManager(MOUIRealm uiRealm, String[] menuPath, String firstResponderMsg,
																				 TreeModel treeModel) {
			super(uiRealm, menuPath, firstResponderMsg);
			_treeModel = treeModel;
			// The updater is requested once at construction, after the tree model field is set.
			getMenuUpdater();
		}
		
		public MOMCDynamicMenuUpdater createDynamicMenuUpdater() {
			return new MOMCStoredQueryMenuUpdater(uiRealm(), getManagedUpdaterMenu(), getFirstResponderMessage(),
																						_treeModel);
		}
		
		/**
		 * After the superclass clone, the first component of the original menu, if it is an
		 * MOSharedJMenuItem, is cloned and inserted at index 0 of the copy. A failed clone is
		 * printed, and the copy is returned without it.
		 */
		public MOSharedJMenu cloneMenu(MOSharedJMenu menuToClone) {
			MOSharedJMenu retVal = super.cloneMenu(menuToClone);
			
			if (retVal != null) { // The super might have returned null or no menu items.
				if (menuToClone.getMenuComponentCount() > 0) {
					Component c = menuToClone.getMenuComponent(0);
					
					if (c instanceof MOSharedJMenuItem) {
						try {
							MOSharedJMenuItem clone = (MOSharedJMenuItem)(((MOSharedJMenuItem)c).clone());
							retVal.add(clone, 0);
						} catch (CloneNotSupportedException cnse) {
							cnse.printStackTrace();
						}
					}
				}
			}

			return retVal;
		}		
	}

	/**
	 * Menu manager for the recent searches menu; its updater is built from the connection and a
	 * provider that supplies the parameter set controller on demand.
	 */
	private static class _RecentQueryMenuUpdateManager extends MOMCAbstractMenuUpdaterManager {
		private MOMCConnectionInterface _connection;
		private MOMCRecentQueryMenuUpdater.ParameterSetControllerProvider _paramSetControllerProvider;
		
		public _RecentQueryMenuUpdateManager(MOUIRealm uiRealm, String[] menuPath, String responderMsgForMenu,
			MOMCConnectionInterface connection, MOMCRecentQueryMenuUpdater.ParameterSetControllerProvider paramSetControllerProvider) {
			super(uiRealm, menuPath, responderMsgForMenu);
			_connection = connection;
			_paramSetControllerProvider = paramSetControllerProvider;
			getMenuUpdater();
		}
		
		public MOMCDynamicMenuUpdater createDynamicMenuUpdater() {
			return new MOMCRecentQueryMenuUpdater(uiRealm(), 
				getManagedUpdaterMenu(), getFirstResponderMessage(), _connection, _paramSetControllerProvider);
		}

		/**
		 * Repopulates the menu from the updater; nothing happens when there is no updater.
		 */
		public void updateMenu() {
			MOMCRecentQueryMenuUpdater updater = (MOMCRecentQueryMenuUpdater)getMenuUpdater();

			if (updater != null) {
				updater.populateMenu();
			}
		}
	}

	/**
	 * One instance per connection document, stored as a realm property and shared by every
	 * window's controller. It owns the tree model resources and the three menu managers, each
	 * created lazily.
	 */
	protected static class SavedSearchUIResources extends MOUIRealmOwner {
		private MOMCConnectionInterface _connection;
		private MOMCAbstractMenuUpdaterManager _privateMenuManager;
		private Preferences _privatePrefs;
		private MOMCAbstractMenuUpdaterManager _recentQueryMenuManager;
		private MOMCAbstractMenuUpdaterManager _sharedMenuManager;
		private Preferences _sharedPrefs;
		private MOMCQueriesTreeModelResources _treeModelResources;
	
		public SavedSearchUIResources(MOMCConnectionDocRealm conDocRealm, Preferences privatePrefs, 
																		Preferences sharedPrefs) {
			super(conDocRealm);
			// The connection is captured once, from the document realm.
			_connection = conDocRealm.connection();
			_privatePrefs = privatePrefs;
			_sharedPrefs = sharedPrefs;
		}
	
		public MOMCConnectionDocRealm connectionDocRealm() {
			return (MOMCConnectionDocRealm)uiRealm();
		}
		
		public MOMCQueryParameterSetController getQueryParameterSetController() {
			// Delegates to the controller registered on the document's main window, which is not
			// necessarily the controller that created these resources.
			return _getSavedSearchController().getQueryParameterSetController();
		}
	
		public MOMCQueriesTreeModelResources getTreeModelResources() {
			if (_treeModelResources == null) {
				_treeModelResources = new MOMCQueriesTreeModelResources(uiRealm(), _connection, _privatePrefs, _sharedPrefs);
			}
			
			return _treeModelResources;
		}
		
		public MOMCAbstractMenuUpdaterManager getPrivateMenuManager() {
			if (_privateMenuManager == null) {
				// Menu path search, savedsearches; the message matches the controller method
				// activatePrivateQueryFromMenu. It reads _treeModelResources directly, so
				// getTreeModelResources must have run first.
				_privateMenuManager = new _StoredQueryMenuUpdateManager(uiRealm(), 
																																new String[] { "search", "savedsearches" }, 
																																"activatePrivateQueryFromMenu", 
																																_treeModelResources.getTreeModelForPrivateCollectionsGroup());
			}
			
			return _privateMenuManager;
		}
		
		public MOMCAbstractMenuUpdaterManager getSharedMenuManager() {
			if (_sharedMenuManager == null) {
				// Menu path search, sharedsearches; the message matches
				// activateSharedQueryFromMenu. Like the private manager, it needs
				// _treeModelResources to exist already.
				_sharedMenuManager = new _StoredQueryMenuUpdateManager(uiRealm(), 
																																new String[] { "search", "sharedsearches" }, 
																																"activateSharedQueryFromMenu", 
																																_treeModelResources.getTreeModelForSharedCollectionsGroup());
			}
			
			return _sharedMenuManager;
		}
	
		public MOMCAbstractMenuUpdaterManager getRecentMenuManager() {
			if (_recentQueryMenuManager == null) {
				_recentQueryMenuManager = new _RecentQueryMenuUpdateManager(uiRealm(), 
																																		new String[] { "search", "recentsearches" }, 
																																		"activateRecentQueryFromMenu", 
																																		_connection, 
																																		new MOMCRecentQueryMenuUpdater.ParameterSetControllerProvider() {
																																			// The provider resolves the parameter set controller
																																			// at each call, through the main window's
																																			// controller.
																																			public MOParameterSetController getParameterSetController() {
																																				return getQueryParameterSetController();
																																			}
																																		});
			}
			
			return _recentQueryMenuManager;
		}
		
		private m5SavedSearchUIController _getSavedSearchController() {
			// Throws AssertionError when the document has no main window; otherwise returns
			// whatever the main window realm stores under the controller property, which is null
			// if no controller registered there.
			MOMCConnectionDocWindow mainWin = connectionDocRealm().mainWindow();
	
			if (mainWin == null) {
				throw new AssertionError("The main window cannot be null.");
			}
			
			return (m5SavedSearchUIController)mainWin.uiRealm().getProperty(M5SAVEDSEARCH_CONTROLLER_WINDOW_PROP);
		}
	}
	
	/**
	 * Each check is forwarded to the sidebar editor controller at call time, so the transfer
	 * handler follows whatever that controller currently allows.
	 */
	private class _QueryPermissions implements MOMCCollectionsPermissionInterface {
		public boolean canAddNodes() {
			return getSidebarQueriesEditorController().canAddNodes();
		}

		public boolean canMoveNodes() {
			return getSidebarQueriesEditorController().canMoveNodes();
		}

		public boolean canDeleteOtherUsersNodes() {
			return getSidebarQueriesEditorController().canDeleteOtherUsersNodes();
		}

		public boolean canMoveOtherUsersNodes() {
			return getSidebarQueriesEditorController().canMoveOtherUsersNodes();
		}

		public boolean canRemoveNodes() {
			return getSidebarQueriesEditorController().canRemoveNodes();
		}

		public boolean canRenameNodes() {
			return getSidebarQueriesEditorController().canRenameNodes();
		}

		public boolean canShareNodes() {
			return getSidebarQueriesEditorController().canShareNodes();
		}

		public boolean canUnshareNodes() {
			return getSidebarQueriesEditorController().canUnshareNodes();
		}

		public boolean isPrivilegedUserForNodes(Object[] nodes, int permissionCode) {
			return getSidebarQueriesEditorController().isPrivilegedUserForNodes(nodes, permissionCode);
		}
	}
}
