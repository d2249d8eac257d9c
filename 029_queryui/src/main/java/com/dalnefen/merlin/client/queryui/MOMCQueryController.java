/*
 * Adds search features to one connection document window: a search toolbar button and a "more like
 * this" toolbar button, an auto-update controller and a query-editing sheet. The constructor wires
 * everything up through _init, and terminate tears it down again. The sheet controller, parameter
 * set controller and preferences are built lazily the first time they are asked for. The
 * search-templates menu resources are shared by every window of the same connection document
 * through a realm property. They are hooked to or unhooked from the shared search menu as
 * documents come to the front, and the last remaining controller disposes of them on terminate.
 */
package com.dalnefen.merlin.client.queryui;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewInterface;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCNotificationConstants;
import com.dalnefen.merlin.client.kernel.MOMCQueryDatabaseView;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.m5QuerySupport.MOMCQueryParameterSetController;
import com.dalnefen.merlin.client.m5QuerySupport.MOMCQueryPreferences;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCDynamicMenuUpdater;
import com.dalnefen.merlin.client.views.MOMCParameterTemplate;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateMenuUpdater;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModel;
import com.dalnefen.merlin.client.views.MOMCWorkspaceContainer;
import com.dalnefen.merlin.client.views.MOMCWorkspaceControlPanel;
import com.dalnefen.merlin.core.MOMCQueryAttribute;
import com.dalnefen.merlin.core.MOMCQueryException;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCQueryManagerInterface;
import com.dalnefen.merlin.core.MOMCQueryValue;
import com.dalnefen.views.MOIconButton;
import com.dalnefen.views.MOInvalidStateException;
import com.dalnefen.views.parameter.MOParameterSetController;
import com.dalnefen.views.selection.MOSelectionEvent;
import com.dalnefen.views.selection.MOSelectionListenerInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Container;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
	Controller that manages query actions and menu actions for a
	given database view. Also provides the public API for setting
	up queries from UI events or from programmatically created
	queries.
 */
public class MOMCQueryController extends MOMCWindowBasedController implements
		MOMCNotificationConstants, MOMCQueryResponderMessageConstants,
		MOMessageValidationInterface {

	// Constants

		/**
		 * Name of the realm property that stores the shared query controller resources.
		 */
		public static final String M5QUERY_CONTROLLER_RESOURCES_PROP 
			= "m5QueryControllerResources";

		/**
		 * The tooltip for the "more like this" search toolbar button.
		 */
		public static final String MORE_LIKE_THIS_TOOLTIP
			= "Find more items like this one";

		/**
		 * Name of the node that stores the tree's private preferences.
		 */
		public static final String PRIVATE_TREE_NODE		= "TreePrivate";

		/**
		 * Name of the node that stores the tree's public preferences.
		 */
		public static final String PUBLIC_TREE_NODE 		= "TreePublic";

		/**
		 * The menu name of the search menu.
		 */
		public static final String QUERY_MENU_NAME = "search";

		/**
		 * The realm property of the parameter set controller that will be used for the query editor.
		 */
		public static final String QUERYUI_PARAMETER_SET_CONTROLLER_PROP = "searchParamSetController";

		/**
		 * The menu name of the search > search Templates submenu.
		 */
		public static final String QUERY_TEMPLATES_SUBMENU_NAME = "searchtemplates";

		/**
		 * The menu name of the search > Recent Searches submenu.
		 */
		public static final String RECENT_QUERIES_SUBMENU_NAME = "recentsearches";

		/**
		 * The menu name of the search > Saved Searches submenu.
		 */
		public static final String SAVED_QUERIES_SUBMENU_NAME  = "savedsearches";

		/**
		 * The tooltip for the search database toolbar button.
		 */
		public static final String SEARCH_DATABASE_TOOLTIP = "Search database";

		/**
		 * The menu name of the search > Shared Searches submenu.
		 */
		public static final String SHARED_QUERIES_SUBMENU_NAME = "sharedsearches";

	// Members

		private MOMCAutoUpdateController _autoUpdateController;
		/**
		 * Built on first call to editQueryParametersController(). It is set back to null by
		 * updateEditQueryParametersController and terminate, so the next access builds a fresh
		 * sheet.
		 */
		private MOMCEditQueryParametersSheetController _editQueryParametersController;
		private AbstractButton _moreLikeThisToolbarButton;
		/**
		 * Local cache of the parameter set controller, which is also published as a ui realm
		 * property so other controllers in the realm reuse the same instance.
		 */
		private MOParameterSetController _parameterSetController;
		private MOMCQueryPreferences _queryPrefs;
		private AbstractButton _searchToolbarButton;
		private _SelectionListener _selectionListener;
		/**
		 * Cached copy of the resources stored on the connection document realm. Once this is set,
		 * getControllerResources returns it without looking at the realm again.
		 */
		private MOMCParameterTemplateMenuUpdater.ControllerResources _uiResources;

	// Construction

		public MOMCQueryController(MOMCConnectionDocWindow window) throws Exception {
			super(window);
			// Runs after the superclass constructor because _init uses connectionDocWindow() and
			// selectionManager(), which come from the window handed to super.
			_init();
		}

	// Accessing

		public MOMCDatabaseViewWindowControllerInterface getWindowController() {
			return connectionDocWindow().getWindowController();
		}

		public MOMCQueryPreferences queryPreferences() {
			if (_queryPrefs == null) {
				// Preferences are keyed to the connection document realm that owns this window's
				// ui realm, not to the window's own realm.
				_queryPrefs = new MOMCQueryPreferences(MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm()));
			}
			return _queryPrefs;
		}

		public MOParameterSetController parameterSetController() {
			if (_parameterSetController == null) {
				MOUIRealm uiRealm = uiRealm();
				// Reuses any controller already stored under
				// QUERYUI_PARAMETER_SET_CONTROLLER_PROP. Only if that property is empty is a new
				// one created and published, so all users of the realm share one instance.
				MOMCQueryParameterSetController pSetController = (MOMCQueryParameterSetController)
					uiRealm.getProperty(QUERYUI_PARAMETER_SET_CONTROLLER_PROP);
				if (pSetController == null) {
					pSetController = MOMCQueryParameterSetController.getInstanceForRealm(uiRealm());
					uiRealm.setProperty(QUERYUI_PARAMETER_SET_CONTROLLER_PROP, pSetController);
				}
				_parameterSetController = pSetController;
			}
			return _parameterSetController;
		}

		public MOMCParameterTemplateModel queryTemplateModel() {
			// Comes from the shared controller resources, so every window of the same connection
			// document sees the same template model.
			return getControllerResources().getTemplateModel();
		}

		public MOMCEditQueryParametersSheetController editQueryParametersController() {
			if (_editQueryParametersController == null) {
				_editQueryParametersController = createEditQueryParametersSheetController();
			}
			return _editQueryParametersController;
		}

		public MOMCAutoUpdateController autoUpdateController() {
			return _autoUpdateController;
		}

		public boolean isSearchingTrash() {
			return getWindowController().getDatabaseView().isSearchingTrash();
		}

	// Controlling

		/**
		 	Overridden to release local references and clean up.
		 */
		public void terminate() {
			// Teardown roughly reverses _init. The selection listener is removed first so
			// selection events no longer reach this controller while it is being dismantled.
			selectionManager().removeSelectionListener(_selectionListener);
			if (_editQueryParametersController != null) {
				_editQueryParametersController.terminate();
			}
			// Only the last window-based controller disposes of the shared template resources.
			// Clearing the realm property means a controller created later builds new resources
			// instead of reusing disposed ones.
			if (isLastRemainingWindowBasedController()) {
				getControllerResources().dispose();
				MOMCConnectionDocRealm
					.connectionDocRealmForRealm(uiRealm())
					.setProperty(M5QUERY_CONTROLLER_RESOURCES_PROP, null);
			}
			connectionDocWindow().getToolbar().remove(getSearchDatabaseToolbarButton());
			// Passing null terminates the current auto-update controller and unregisters it as a
			// realm delegate.
			setAutoUpdateController(null);
			unregisterRealmDelegate(this);
			// Clearing the property forces parameterSetController() to create a new instance on
			// its next call.
			getWindowController().uiRealm().setProperty(QUERYUI_PARAMETER_SET_CONTROLLER_PROP, null);

			if (_editQueryParametersController != null) {
				_editQueryParametersController.terminate();
				_editQueryParametersController = null;
			}
			super.terminate();
		}

		/**
		 * Enables the "findMoreLikeThis" message only while a current record is available. Every
		 * other message is reported as valid.
		 */
		public boolean validateMessage(String message) {
			boolean retVal = true;

			if ("findMoreLikeThis".equals(message)) {
				retVal = getCurrentRecordInfo() != null;
			}
			return retVal;
		}

	// Content updating

		public void activateQueryTemplate(Object sender) {
			// Only menu-item senders are handled. The template is looked up first in the shared
			// search-templates menu, then in the sheet's own template menu button. The sheet is
			// shown only if it is not already on screen, so choosing a template while it is open
			// just switches the active template.
			if (JMenuItem.class.isInstance(sender)) {
				MOMCParameterTemplateMenuUpdater qtMenuUpdater = getQueryTemplateMenuUpdater();
				MOMCParameterTemplate template = (MOMCParameterTemplate)qtMenuUpdater.objectForMenuItem((JMenuItem)sender);
				if (template == null) {
					MOMCParameterTemplateMenuUpdater updater 
						= editQueryParametersController().getMenuButtonQueryTemplateMenuUpdater();
					template = (MOMCParameterTemplate)updater.objectForMenuItem((JMenuItem)sender);
				}
				if (template != null) {
					MOMCEditQueryParametersSheetController sController = editQueryParametersController();
					sController.setActiveQueryTemplate(template);
					if (!sController.isShowingEditParametersView()) {
						try {
							sController.showEditParametersView(connectionDocWindow().getRootPane());
						} catch (MOInvalidStateException ise) {
							ise.printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * Prefills the sheet from the current view unless that view is the plain "allRecords" view
		 * outside the trash. For example, a "query" view holding an ARCH1 query opens with that
		 * query loaded, while "allRecords" outside the trash opens an empty sheet and leaves the
		 * trash flag as it was.
		 */
		public void editQuery(Object sender) {
			MOMCQueryInterface query = null;
			MOMCEditQueryParametersSheetController sController = editQueryParametersController();
			MOMCDatabaseViewInterface dbView = getWindowController().getDatabaseView();
			if (dbView != null
				&&	(!"allRecords".equals(dbView.getTypeIdentifier())
						|| dbView.isSearchingTrash())
				) {
				// Copies the view's trash flag into the sheet so the edited search targets the
				// same record set as the view.
				sController.setSearchingTrash(dbView != null && dbView.isSearchingTrash());
				if ("query".equals(dbView.getTypeIdentifier())) {
					query = ((MOMCQueryDatabaseView)dbView).getQuery();
					// Only ARCH1_QUERY_TYPE queries are loaded into the editor; any other query type
					// opens an empty sheet instead.
					if ((query != null) && (query.getQueryType() != MOMCQueryInterface.ARCH1_QUERY_TYPE)) {
						query = null;
					}
				}
			}
			showQuerySheetForQuery(query);
		}

		public void editTemplates(Object sender) {
			editQueryParametersController().editTemplates(sender);
		}

		/**
		 * Acts on the record returned by getCurrentRecordInfo, the same check validateMessage
		 * uses. A query failure is printed rather than passed to the caller.
		 */
		public void findMoreLikeThis(Object sender) {
			MOMCFetchedRecordInfo recInfo = getCurrentRecordInfo();
			if (recInfo != null) {
				try {
					findMoreLikeRecordWithIdentifier(recInfo.record().identifier());
				} catch (MOMCQueryException qe) {
					qe.printStackTrace();
				}
			}
		}

		public void findMoreLikeRecordWithIdentifier(long identifier) 
			throws MOMCQueryException {
			MOMCQueryManagerInterface qMgr = connection().queryManager();
			// Builds a query with a single "MoreLikeThis" specification whose value is the record
			// identifier boxed as a Long. It is submitted through the sheet controller using the
			// current view's trash flag.
			MOMCQueryInterface query = qMgr.createQuery();
			query.addSpecification(
					new MOMCQueryAttribute("MoreLikeThis"),
					new MOMCQueryValue(new Long(identifier))
				);
			editQueryParametersController().submitQuery(query, isSearchingTrash(), false);
		}

		/**
		 * Always searches outside the trash and opens a blank sheet, whatever the current view
		 * shows.
		 */
		public void newQuery(Object sender) {
			MOMCEditQueryParametersSheetController sController = editQueryParametersController();
			sController.setSearchingTrash(false);
			showQuerySheetForQuery(null);
		}

		/**
		 * The menu bar is shared across documents. When some other document is about to come to
		 * the front, this document's template resources are unhooked from the search menu. The
		 * null check covers a connection document realm that is missing or has terminated.
		 */
		public void frontDocumentWillChange(MONotification notification) {
			Map info = notification.info();
			MOMCConnectionDocRealm targetRealm = MOMCConnectionDocRealm
				.connectionDocRealmForRealm((MOUIRealm)info.get("target"));
			MOMCConnectionDocRealm thisDocRealm
				= MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
			if (!(thisDocRealm.equals(targetRealm))) {
				MOMCParameterTemplateMenuUpdater.ControllerResources controllerResources
					= getControllerResources();
				if (controllerResources != null) {
					JMenu menu
						= uiRealm().root().menuManager().sharedMenuBar().getMenuWithName(QUERY_MENU_NAME);
					controllerResources.deactivate(menu);
				}
			}
		}

		/**
		 * Counterpart of frontDocumentWillChange: the shared resources are hooked onto the search
		 * menu only when this window's document is the one that came to the front.
		 */
		public void frontDocumentDidChange(MONotification notification) {
			Map info = notification.info();
			MOMCConnectionDocRealm targetRealm = MOMCConnectionDocRealm
				.connectionDocRealmForRealm((MOUIRealm)info.get("target"));
			MOMCConnectionDocRealm thisDocRealm
				= MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
			if ((thisDocRealm != null) && (thisDocRealm.equals(targetRealm))) {
				JMenu menu
					= uiRealm().root().menuManager().sharedMenuBar().getMenuWithName(QUERY_MENU_NAME);
				getControllerResources().activate(menu);
			}
		}

		/**
		 * A metadata change drops the sheet and the parameter set controller, so both are rebuilt
		 * from the new configuration on next use. This only happens when this window's realm lies
		 * under the notified connection document.
		 */
		public void metadataConfigurationDidChange(MONotification notification) {
			MOUIRealm target
				= MOMCConnectionDocRealm.connectionDocRealmForRealm((MOUIRealm)notification.info().get("target"));
			if (uiRealm().isDescendantOf(target)) {
				updateEditQueryParametersController();
			}
		}

		/**
		 * Points the auto-update controller at the current database view after the record set of
		 * this window or an ancestor realm changes.
		 */
		public void recordSetDidChange(MONotification notification) {
			Map info = notification.info();
			MOUIRealm nRealm = (MOUIRealm)info.get("target");
			if (uiRealm().isDescendantOf(nRealm)) {
				autoUpdateController().setDatabaseView(getDatabaseView());
			}
		}

		/**
		 * Same handling as recordSetDidChange, applied when a record set updates.
		 */
		public void recordSetDidUpdate(MONotification notification) {
			Map info = notification.info();
			MOUIRealm nRealm = (MOUIRealm)info.get("target");
			if (uiRealm().isDescendantOf(nRealm)) {
				autoUpdateController().setDatabaseView(getDatabaseView());
			}
		}

	// Subclass overrides

		/**
		 * Creates an instance of the controller that will manage the
		 * UI components that handle auto update behavior.
		 */
		protected MOMCAutoUpdateController createAutoUpdateController() {
			// The control starts hidden and is placed in the right side of the workspace control
			// panel. If there is no control panel, the control is created but never added to any
			// container.
			MOMCAutoUpdateControl control = new MOMCAutoUpdateControl(uiRealm());
			MOMCAutoUpdateController retVal
				= new MOMCAutoUpdateController(getWindowController(), control);
			MOMCWorkspaceControlPanel cp	= getWorkspaceControlPanel();
			if (cp != null) {
				control.setVisible(false);
				cp.setRightSideView(control);
			}
			return retVal;
		}

		/**
		 * Each argument comes from a lazy getter, so creating the sheet also creates the parameter
		 * set controller, preferences and shared resources if they do not exist yet.
		 */
		protected MOMCEditQueryParametersSheetController createEditQueryParametersSheetController() {
			MOMCEditQueryParametersSheetController retVal
				= new MOMCEditQueryParametersSheetController(connectionDocWindow(), 
																											parameterSetController(),
																											queryPreferences(),
																											queryTemplateModel());
			return retVal;
		}

		protected MOMCParameterTemplateMenuUpdater getQueryTemplateMenuUpdater() {
			return getControllerResources().getTemplateMenuUpdater();
		}

		protected Container getAutoUpdateControlContainer() {
			Container retVal = null;

			MOMCWorkspaceControlPanel cp	= getWorkspaceControlPanel();
			if (cp != null) {
				retVal = cp.getRightSideView();
			}
			return retVal;
		}

		/**
		 * Returns null when the connection document realm is missing or has terminated. Otherwise
		 * it reuses the resources stored on that realm, or creates them, covering the search >
		 * searchtemplates submenu and sending "activateQueryTemplate", which reaches
		 * activateQueryTemplate above. New resources are stored back on the realm so other windows
		 * share them.
		 */
		protected MOMCParameterTemplateMenuUpdater.ControllerResources getControllerResources() {
			if (_uiResources != null) {
				return _uiResources;
			}
			MOMCConnectionDocRealm docRealm
				= MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
			if ((docRealm == null) || (docRealm.hasTerminated())) {
				return null;
			}
			_uiResources
				= (MOMCParameterTemplateMenuUpdater.ControllerResources)docRealm
					.getProperty (M5QUERY_CONTROLLER_RESOURCES_PROP);
			if (_uiResources == null) {
				_uiResources = new
					MOMCParameterTemplateMenuUpdater.ControllerResources(docRealm,
						new MOMCParameterTemplateModel(queryPreferences().queryTemplatePreferences()),
						new String[] {QUERY_MENU_NAME, QUERY_TEMPLATES_SUBMENU_NAME},
						"activateQueryTemplate");
				docRealm.setProperty (M5QUERY_CONTROLLER_RESOURCES_PROP, _uiResources);
			}
			return _uiResources;
		}

		protected MOMCDatabaseViewInterface getDatabaseView() {
			return getWindowController().getDatabaseView();
		}

		/**
		 * The same tracked action drives both the menu item and the toolbar button, so enabling or
		 * disabling it updates both together.
		 */
		protected Action getMoreLikeThisMenuAction() {
			return uiRealm().menuManager().sharedActionTracker().actionForMessage("findMoreLikeThis");
		}

		/**
		 * Built once and cached. If the style cannot be found, the error is printed and the button
		 * is still returned without styling.
		 */
		protected AbstractButton getMoreLikeThisToolbarButton() {
			if (_moreLikeThisToolbarButton == null) {
				MOIconButton retVal = new MOIconButton();
				retVal.loadIconsForResourcePrefixAndType(
						"/com/dalnefen/merlin/client/queryui/DarkMoreLikeThisIcon", 
						"png",
						getClass());
				retVal.setAction(getMoreLikeThisMenuAction());
				retVal.setToolTipText(uiRealm().localizer().localize(this, MORE_LIKE_THIS_TOOLTIP));
				retVal.setName("moreLikeThisButton");
				try {
					MOStyleInterface style
						= MOStyleManager.sharedStyleManager()
							.getStyleForPath("button.iconbutton.morelikethis");
					style.addComponent(retVal);
				} catch (MOStyleException se) {
					se.printStackTrace();
				}
				_moreLikeThisToolbarButton = retVal;
			}
			return _moreLikeThisToolbarButton;
		}

		/**
		 * Both tree preference nodes are children of the stored-query preferences, under the
		 * TreePrivate and TreePublic names.
		 */
		protected Preferences getPrivateTreePrefs() {
			return queryPreferences().getStoredQueryPreferences().node(PRIVATE_TREE_NODE);
		}

		protected Preferences getPublicTreePrefs() {
			return queryPreferences().getStoredQueryPreferences().node(PUBLIC_TREE_NODE);
		}

		/**
		 * Bound to the shared "editQuery" action, so clicking it runs editQuery. Built once and
		 * cached, and a style failure only prints the error.
		 */
		protected AbstractButton getSearchDatabaseToolbarButton() {
			if (_searchToolbarButton == null) {
				MOIconButton retVal = new MOIconButton();
				retVal.loadIconsForResourcePrefixAndType(
						"/com/dalnefen/merlin/client/queryui/DarkSearchIcon", 
						"png",
						getClass());
				retVal.setAction(uiRealm().menuManager().sharedActionTracker().actionForMessage("editQuery"));
				retVal.setToolTipText(uiRealm().localizer().localize(this, SEARCH_DATABASE_TOOLTIP));
				retVal.setName("searchButton");

				try {
					MOStyleInterface style 
						= MOStyleManager.sharedStyleManager()
								.getStyleForPath("button.iconbutton.searchdatabase");
					style.addComponent(retVal);
				} catch (MOStyleException se) {
					se.printStackTrace();
				}
				_searchToolbarButton = retVal;
			}
			return _searchToolbarButton;
		}

		protected MOMCWorkspaceContainer getWorkspaceContainer() {
			return connectionDocWindow().getWorkspaceContainer();
		}

		protected MOMCWorkspaceControlPanel getWorkspaceControlPanel() {
			MOMCWorkspaceControlPanel retVal = null;
			MOMCWorkspaceContainer wsContainer = getWorkspaceContainer();
			if (wsContainer != null) {
				retVal = wsContainer.getControlPanel();
			}
			return retVal;
		}

		/**
		 * Does nothing if the same controller is passed again. The old controller is terminated
		 * and unregistered before the new one is registered, so at most one auto-update controller
		 * is ever a realm delegate.
		 */
		protected void setAutoUpdateController(MOMCAutoUpdateController controller) {
			if (controller != _autoUpdateController) {
				if (_autoUpdateController != null) {
					_autoUpdateController.terminate();
					unregisterRealmDelegate(_autoUpdateController);
				}
				_autoUpdateController = controller;
				if (controller != null) {
					registerRealmDelegate(controller);
				}
			}
		}

		/**
		 * A null updater is ignored.
		 */
		protected void setMenuForMenuUpdater(JMenu menu, MOMCDynamicMenuUpdater updater) {
			if (updater != null) {
				updater.setMenu(menu);
			}
		}

		/**
		 * A null query clears the active template so the sheet opens empty. Once the sheet is
		 * shown, the database cache stops fetching. If showing the sheet throws, that stop is
		 * skipped and the error is printed.
		 */
		protected void showQuerySheetForQuery(MOMCQueryInterface query) {
			MOMCEditQueryParametersSheetController sController = editQueryParametersController();
			try {
				if (query != null) {
					sController.configureFromQuery(query);
				} else {
					sController.setActiveQueryTemplate(null);
				}
				sController.showEditParametersView(connectionDocWindow().getRootPane());
				getWindowController()
					.fetchedRecordCache()
					.databaseCache()
					.stopFetching();
			} catch (MOInvalidStateException ise) {
				ise.printStackTrace();
			}
		}

		/**
		 * Only drops references. The realm property is cleared too, so the next calls to
		 * editQueryParametersController and parameterSetController rebuild both objects.
		 */
		protected void updateEditQueryParametersController() {
			if (_editQueryParametersController != null) {
				_editQueryParametersController.terminate();
				_editQueryParametersController = null;
			}
			getWindowController().uiRealm().setProperty(QUERYUI_PARAMETER_SET_CONTROLLER_PROP, null);
			_parameterSetController = null;
		}

	// Internal methods

		private void _init() {
			// Create interface elements
			_selectionListener = new _SelectionListener();
			// Registers for selection changes so the "more like this" action follows the current
			// selection. Registering this object as a realm delegate lets it receive the realm
			// notifications handled above.
			selectionManager().addSelectionListener(_selectionListener);
			registerRealmDelegate(this);

			// The buttons are inserted at toolbar positions 11 and 12, the search button first.
			connectionDocWindow().getToolbar().add(getSearchDatabaseToolbarButton(), 11);
			connectionDocWindow().getToolbar().add(getMoreLikeThisToolbarButton(), 12);

			// The auto-update controller is created last, after the toolbar is set up, and becomes
			// a realm delegate through setAutoUpdateController.
			setAutoUpdateController(createAutoUpdateController());
		}

	// Class for dealing with selections
	private class _SelectionListener implements MOSelectionListenerInterface {

		/**
		 * Update events are ignored; only selecting or deselecting a component changes whether the
		 * action is enabled.
		 */
		public void componentSelectionDidUpdate(MOSelectionEvent se) { }

		public void componentWasDeselected(MOSelectionEvent se) {
			// The event source must be an MOMCArchiveSelectionManager, or the cast fails.
			_updateMenuActions((MOMCArchiveSelectionManager)se.getSource());
		}

		public void componentWasSelected(MOSelectionEvent se) {
			_updateMenuActions((MOMCArchiveSelectionManager)se.getSource());
		}

		private void _updateMenuActions(MOMCArchiveSelectionManager sMgr) {
			// Enables "more like this" only while the selection manager reports a last selected
			// item.
			getMoreLikeThisMenuAction().setEnabled(sMgr.lastSelectedItem() != null);
		}
	}
}
