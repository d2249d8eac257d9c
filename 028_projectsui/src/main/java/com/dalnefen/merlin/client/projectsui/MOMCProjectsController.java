package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MOMessageRejectionInterface;
import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOStateValidationInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOWindow;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCRecordInterfaceSet;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewInterface;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsAdminPanelController;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsContainer;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsNode;
import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsPermissionInterface;
import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsPreferencesConstants;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCCollectionsTreeModel;
import com.dalnefen.merlin.client.views.MOMCCollectionsTreeNode;
import com.dalnefen.merlin.client.views.MOMCOptionalWarningMessagePanelController;
import com.dalnefen.merlin.client.views.MOMCRecordDisplayerInterface;
import com.dalnefen.merlin.client.views.MOMCSidebarController;
import com.dalnefen.merlin.client.views.MOMCWorkspaceContainer;
import com.dalnefen.merlin.client.views.MOMCWorkspaceInterface;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCDatabaseCacheInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCMutableRecordSetInterface;
import com.dalnefen.merlin.core.MOMCProjectGroupInterface;
import com.dalnefen.merlin.core.MOMCProjectNodeInterface;
import com.dalnefen.merlin.core.MOMCProjectRootInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.merlin.core.MOMCTimeLimitedOperation;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MOViewRack;
import com.dalnefen.views.MOViewRackableAdapter;
import com.dalnefen.views.selection.MOSelectionManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
* This is a controller for the Merlin project UI.
**/
public class MOMCProjectsController extends MOMCWindowBasedController
	implements MOResponderInterface, MOMCCollectionsPreferencesConstants,
		MOMessageRejectionInterface, MOStateValidationInterface,
		MOMessageValidationInterface, MOMCProjectsMessageConstants,
		MOMCProjectRecordDeleterInterface
{
	/** The name ("cobject205") of our M5 Projects field. **/
	public static final String COBJECT205_FIELD = "cobject205";
	
	/** The preferences node name used for the delete item warning message controller. **/
	public static final String DELETE_WARNING_NODE = "deleteWarning";
	
	/** The preferences node used for our project prefs. **/
	public static final String PROJECT_PREFS_NODE = "projects";
	
	/** The preferences node used for the "other users" sub-tree. **/
	public static final String OTHER_USERS_TREE_NODE = "TreeOtherUsers";
	
	/** Untitled text. **/
	public static final String UNTITLED_TEXT = "untitled";

	/** Title for the warning message panel controller. **/
	public static final String DELETE_ITEM_WARNING_TITLE_TEXT =
		"Remove Project Item";

	/** Message for the warning message panel controller. **/
	public static final String DELETE_ITEM_WARNING_MESSAGE_TEXT =
		"Are you sure that you want to remove the selected item(s) from this"
		+ " project?";
		
	/** Warning button text for the warning message panel controller. **/
	public static final String DELETE_ITEM_WARNING_BUTTON_TEXT = "Remove";
	
	/**
	 * Key for fetching the M5ProjectsTreeModelResources instance
	 * from the CDocRealm.
	 */
	public static final String M5PROJECTS_TREE_MODEL_RESOURCES_PROP =
		"m5ProjectsTreeModelResources";
	
	/** The warning message panel controller used to defend against deletes. **/
	private MOMCOptionalWarningMessagePanelController
		_deleteItemMessageController;

	/** Our next responder in the chain of responsibility. **/
	private Object _nextResponder;

	/** The controller for the project admin window. **/
	private MOMCProjectsAdminWindowController _projAdminController;
	
	/** The controller for the Local Projects Membership dialog. **/
	private MOMCProjectMembershipController _projectMembershipController;

	/** The controller for the sidebar projects editor. **/
	private MOMCProjectsEditorController _sidebarEditorController;

	/** The task runner. **/
	private MOTaskRunner _taskRunner;

	/** The tree model resources for the projects connection document. **/
	private MOMCProjectsTreeModelResources _treeModelResources;

	/** The transfer handler. **/
	private MOMCProjectsTransferHandler _xferHandler;

	/**
	 * Constructor.
	 *
	 * @param window The window for which we are building this
	 * controller.
	 * @exception Exception if there is an error.
	 **/
	public MOMCProjectsController(MOMCConnectionDocWindow window)
		throws Exception
	{
		super(window);

		_init();
	}

	public MOMCRecordSetInterface recordSet()
	{
		MOMCDatabaseCacheInterface cache =
			getWindowController().fetchedRecordCache().databaseCache();
		return cache.getRecordSet();
	}

	public MOMCArchiveSelectionManager getSelectionManager()
	{
		return getWindowController().archiveSelectionManager();
	}
	
	/**
	 * Returns the tree model resources used to create the projects tree
	 * models. The resources will be retrieved (or created) from the
	 * {@link com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm CDocRealm}.
	 * 
	 * @return The tree model resources.
	 */
	public MOMCProjectsTreeModelResources getTreeModelResources()
	{
		// Cached per controller after the first lookup. The instance itself is shared through the
		// connection doc realm, so all controllers on the same connection use one set of
		// resources.
		if (_treeModelResources != null)
			return _treeModelResources;
		
		MOMCConnectionDocRealm docRealm =
			MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
		
		// Get the projects tree resources.
		Object prop = (MOMCProjectsTreeModelResources)
			docRealm.getProperty(M5PROJECTS_TREE_MODEL_RESOURCES_PROP);
		_treeModelResources = (MOMCProjectsTreeModelResources) prop;
		
		// If necessary create them.
		if (_treeModelResources == null)
		{
			// Created only when no controller on this doc realm has stored resources yet; it is
			// stored immediately below so later controllers reuse it.
			_treeModelResources =
				new MOMCProjectsTreeModelResources(
					docRealm,
					connection(),
					getPrivatePrefsNode(),
					getPublicPrefsNode(),
					getOtherUsersPrefsNode());

			// Add them as a doc realm property.
			docRealm.setProperty(
				M5PROJECTS_TREE_MODEL_RESOURCES_PROP,
				_treeModelResources);
		}
		
		return _treeModelResources;
	}

	/**
	 * Returns our sidebar editor controller.
	 *
	 * @return The sidebar editor controller.
	 **/
	public MOMCProjectsEditorController getSidebarProjectsEditorController()
	{
		// Create our controller lazily.
		if (_sidebarEditorController == null)
			_sidebarEditorController =
				new MOMCProjectsEditorController(
					uiRealm(),
					getWindowController(),
					getTreeModelResources(),
					createSidebarEditor());

		return _sidebarEditorController;
	}

	/** Returns our project membership controller. **/
	public MOMCProjectMembershipController getProjectMembershipController()
	{
		if (_projectMembershipController == null)
			_projectMembershipController =
				new MOMCProjectMembershipController(
					uiRealm(),
					connection());

		return _projectMembershipController;
	}

	/**
	 * Returns the admin panel window controller.
	 *
	 * @return The admin panel window controller.
	 **/
	public MOMCProjectsAdminWindowController getProjectAdminWindowController()
	{
		// Create it lazily.
		if (_projAdminController == null)
			_projAdminController =
				new MOMCProjectsAdminWindowController(
					getWindowController(),
					getTreeModelResources(),
					getPreferences(),
					getProjectsTransferHandler());

		return _projAdminController;
	}

	/**
	 * Returns our active project, or <code>null</code> if the window controller
	 * is not currently showing a project.
	 *
	 * @return Our active project, or <code>null</code> if the window controller
	 * is not currently showing a project.
	 **/
	public MOMCProjectNodeInterface getActiveProject()
	{
		MOMCProjectNodeInterface proj = null;
		MOMCDatabaseViewInterface dbView =
			getWindowController().getDatabaseView();

		if (dbView instanceof MOMCProjectDatabaseView)
			proj = ((MOMCProjectDatabaseView) dbView).getProject();

		return proj;
	}

	/**
	 * Returns the projects root.
	 *
	 * @return The projects root.
	 **/
	public MOMCProjectRootInterface projectsRootNode()
	{
		return connection().getProjectCollectionsRoot();
	}

	/**
	 * Returns <code>true</code> if our window is displaying contents of
	 * the given project; otherwise returns <code>false</code>.
	 *
	 * @param proj The project to check.
	 * @return <code>true</code> if our window is displaying contents of
	 * the given project; otherwise returns <code>false</code>.
	 **/
	public boolean isDisplayingProject(MOMCProjectNodeInterface proj)
	{
		boolean retVal = false;
		MOMCDatabaseViewInterface dbView =
			getWindowController().getDatabaseView();

		if (dbView instanceof MOMCProjectDatabaseView)
			retVal = proj.equals(((MOMCProjectDatabaseView) dbView).getProject());

		return retVal;
	}

	/**
	 * Imports the given records to the given project, also adding them to the
	 * cache if the project is displayed in a "relevance" record set.
	 * <p>
	 * If the record set is not a "relevance" record set, then the import will
	 * occur to the end of the project.
	 *
	 * @param proj The project to import to.
	 * @param records The records to import.
	 * @param following The record after which to insert the specified records.
	 * If <code>null</code>, the records will be appended to the end of our
	 * record set.
	 **/
	public void importRecordsFollowing(
		MOMCProjectNodeInterface proj,
		Collection records,
		MOMCRecordInterface following)
	{
		importRecordsFollowing(proj, records, following, null);
	}

	/**
	 * Imports the given records to the given project, also adding them to the
	 * cache if the project is displayed in a "relevance" record set.
	 * <p>
	 * If the record set is not a "relevance" record set, then the import will
	 * occur to the end of the project.
	 *
	 * @param proj The project to import to.
	 * @param records The records to import.
	 * @param following The record after which to insert the specified records.
	 * If <code>null</code>, the records will be appended to the end of our
	 * record set.
	 * @param completionTask The task to run when the import task is complete.
	 **/
	public void importRecordsFollowing(
		MOMCProjectNodeInterface proj,
		Collection records,
		MOMCRecordInterface following,
		Runnable completionTask)
	{
		// A null project or null record collection is silently ignored.
		if ((proj == null) || (records == null))
			return;

		try
		{
			// Get our record set.
			MOMCRecordSetInterface rs = recordSet();
			MOMCRecordInterface[] recs =
				(MOMCRecordInterface[])
					records.toArray(new MOMCRecordInterface[records.size()]);

			// Only import records to the cache if the project is displayed in
			// a relevance record set.
			if (isDisplayingProject(proj)
				&& ("relevance".equals(rs.getSortField())))
			{
				MOMCDatabaseViewWindowControllerInterface winController =
					getWindowController();
				final MOMCDatabaseCacheInterface cache =
					winController.fetchedRecordCache().databaseCache();
						
				// The cache is paused for this controller so the records inserted locally and the
				// queued project import are not disturbed by cache activity in between.
				cache.setPaused(this, true);
				
				try
				{
					importRecordsToCacheFollowing(cache, recs, following);
				}
				finally
				{
					importProjectRecordsFollowing(
						proj,
						recs,
						following,
						completionTask);
					// The unpause is queued on the task runner after the import task, so the cache
					// stays paused until the runner reaches this task.
					getTaskRunner().addTask(
						new Runnable() {
							public void run() { cache.setPaused(MOMCProjectsController.this, false); }
						});
				}
			}
			else
			{
				// A non-relevance or undisplayed project gets a plain append. Here following is
				// ignored and completionTask is never run.
				appendRecordsToProject(Arrays.asList(recs), proj);
			}
		}
		catch (MOMCException me) { me.printStackTrace(); }
	}

	// MOMCProjectRecordDeleterInterface implementation.
	public void deleteRecordsFromProject(
		final MOMCProjectNodeInterface project,
		final MOMCRecordSetInterface projectRecordSet,
		final Collection recordInfos,
		final DeleteCallbackInterface callback)
	{
		// Create our delete task.
		Runnable deleteTask = new Runnable() {
			public void run() {
				// Clear any selected records in our window.
				clearSelectedRecords();
						
				// Don't delete records from a bogus project.
				if (project == null)
					return;
				
				// Get the records.
				MOMCRecordInterface[] recs =
					(MOMCRecordInterface[])
						recordInfos.toArray(
							new MOMCRecordInterface[recordInfos.size()]);
								
				// Remove the selected items.
				MOMCArchiveSelectionManager selMgr = getSelectionManager();
				// The removal goes through the selection manager's own item list before the
				// asynchronous delete is queued.
				selMgr.removeSelectedItems(selMgr.selectedItems());
						
				// Then delete the appropriate project records asynchronously.
				deleteProjectRecords(recs, project, callback);
			}};

		// Show the warning message panel and check if we should delete.
		getWarningMessagePanelController().showWarningForTask(
			connectionDocWindow().getRootPane(),
			deleteTask);
	}

	// Notification handlers.
	/**
	 * Handles notifications for when the item being displayed in
	 * another window should be displayed in the local window.
	 *
	 * @param notification The notification.
	 **/
	public void displayContentsOfProject(MONotification notification)
	{
		Map info = notification.info();
		MOUIRealm realm = (MOUIRealm) info.get("target");

		// Only handle notifications for ourselves or our descendants.
		if (realm.isDescendantOf(uiRealm()))
		{
			MOMCCollectionsNodeInterface projNode =
				(MOMCCollectionsNodeInterface) info.get("object");
			
			if (projNode instanceof MOMCProjectNodeInterface)
			{
				boolean openInNewWindow = false;

				// Handle any attributes.
				Map attrs = (Map) info.get("object2");
				if (attrs != null)
				{
					// Get any newWindow attribute.
					Object val = attrs.get("openInNewWindow");
					if (val != null)
 						openInNewWindow = ((Boolean) val).booleanValue();
				}

				MOMCProjectDatabaseView.submitProjectForDocument(
					getWindowController(),
					(MOMCProjectNodeInterface) projNode,
					this,
					openInNewWindow);
			}
		}
	}

	/**
	 * Handles notifications for when a project is about to be deleted.
	 *
	 * @param notification The notification.
	 **/
	public void projectWillBeDeleted(MONotification notification)
	{
		Map info = notification.info();
		MOUIRealm target = (MOUIRealm) info.get("target");

		// Ignore the notification unless it's targeted to an ancestor.
		if (target.isDescendantOf(uiRealm()))
		{
			MOMCCollectionsNodeInterface cNode =
				(MOMCCollectionsNodeInterface) info.get("object");
			MOMCDatabaseViewWindowControllerInterface winController =
				getWindowController();

			// Switch to browsing the database if the node being deleted is our
			// active project.
			if (cNode.equals(getActiveProject()))
				winController.browseDatabase(this);
		}
	}

	/**
	 * Handles notifications for when the record(s) in another window should be
	 * deleted in the local window, as well.
	 *
	 * @param notification The notification.
	 **/
	public void recordDeletionRequested(MONotification notification)
	{
		Map info = notification.info();
		MOUIRealm realm = (MOUIRealm) info.get("target");

		// Only handle notifications for ourselves or our descendants.
		if (realm.isDescendantOf(uiRealm()))
		{
			Collection records = (Collection) info.get("object");
			Object container = info.get("containerObject");
			// A notification without a container targets this window's active project. If none is
			// shown, the request is dropped.
			if (container == null)
				container = getActiveProject();

			if (container instanceof MOMCProjectNodeInterface)
			{
				MOMCProjectNodeInterface proj =
					(MOMCProjectNodeInterface) container;

				// No callback is passed, so completion and failure are reported only through
				// notifications.
				deleteRecordsFromProject(proj, recordSet(), records, null);
			}
			// Else: Can't delete a record that was not in a project.
		}
	}

	/**
	 * Handles notifications for when the record(s) in another window should be
	 * imported to the current window's active project.
	 *
	 * @param notification The notification.
	 **/
	public void recordImportRequested(MONotification notification)
	{
		Map info = notification.info();
		MOUIRealm realm = (MOUIRealm) info.get("target");

		// Only handle notifications for ourselves or our descendants.
		if (realm.isDescendantOf(uiRealm()))
		{
			Collection importRecords = (Collection) info.get("object");
			MOMCRecordInterface atRecord =
				(MOMCRecordInterface) info.get("referenceObject");

			// Can't import records relative to one of the imported records.
			if (importRecords.contains(atRecord))
				return;

			// Import to the current project, if any.
			Object container = info.get("containerObject");
			if (container == null)
				container = getActiveProject();

			if (container instanceof MOMCProjectNodeInterface)
			{
				MOMCProjectNodeInterface proj =
					(MOMCProjectNodeInterface) container;
				
				importRecordsFollowing(proj, importRecords, atRecord);
			}
			// Else: Can't import successfully if we don't have a project
			//       available.
		}
	}

	// MOMessageValidationInterface implementation.
	/**
	 * Returns whether the given message is currently valid.
	 *
	 * @param message The message whose validation is to be checked.
	 **/
	public boolean validateMessage(String message)
	{
		// Sending to a project head needs both an active project and a selected record.
		if ("sendToProjectHead".equals(message))
		{
			return
				(getActiveProject() != null)
					&& (getSelectionManager().selectedRecordInfo() != null);
		}
		else if ("projectMembership".equals(message))
		{
			// Project membership needs a selected record and administrator privileges.
			return
				(getSelectionManager().selectedRecordInfo() != null)
					&& (connection().privileges().isAdministrator());
		}

		// Any other message is decided by the sidebar editor controller.
		return getSidebarProjectsEditorController().validateMessage(message);
	}

	/**
	 * Returns <code>true</code> if the state of the specified object is valid;
	 * returns <code>false</code> otherwise.
	 * <p>
	 * The UI will automatically validate the state of generic components
	 * using this method.
	 *
	 * @param sender The object whose state is to be validated.
	 * @return <code>true</code> if the sender's state is valid; otherwise
	 *         <code>false</code>.
	 **/
	public boolean validateState(Object sender)
	{
		return getSidebarProjectsEditorController().validateState(sender);
	}

	// Action handlers.
	/**
	 * Makes the projects section of the sidebar visible.
	 *
	 * @param sender The action sender.
	 **/
	public void goToProjects(Object sender)
	{
		makeProjectsVisible();
		
		// Force focus to the view.
		getSidebarProjectsEditorController().getEditorContainer().requestFocus();
	}
	
	/**
	 * Scrolls to private projects and makes it visible.
	 *
	 * @param sender The action sender.
	 **/
	public void goToPrivateProjects(Object sender)
	{
		MOMCProjectsEditorController controller =
			getSidebarProjectsEditorController();
		
		controller.setCurrentTreeModel(
			getTreeModelResources().getTreeModelForPrivateCollectionsGroup());
		
		goToProjects(sender);
	}

	/**
	 * Scrolls to public projects and makes it visible.
	 *
	 * @param sender The action sender.
	 **/
	public void goToPublicProjects(Object sender)
	{
		MOMCProjectsEditorController controller =
			getSidebarProjectsEditorController();
		
		controller.setCurrentTreeModel(
			getTreeModelResources().getTreeModelForSharedCollectionsGroup());
		
		goToProjects(sender);
	}

	/**
	 * Refreshes the record set.
	 * @param sender The action sender.
	 **/
	public void refreshRecordSet(Object sender)
	{
		MOMCRecordSetInterface rs = getWindowController().recordSet();

		if (rs != null)
			rs.update();
	}

	/**
	 * Orders the sidebar project list ascending.
	 * @param sender The action sender.
	 **/
	public void orderProjectListAscending(Object sender)
	{
		getSidebarProjectsEditorController()
			.orderProjectListAscending(sender);
	}
	
	/**
	 * Orders the sidebar project list descending.
	 * @param sender The action sender.
	 **/
	public void orderProjectListDescending(Object sender)
	{
		getSidebarProjectsEditorController()
			.orderProjectListDescending(sender);
	}

	/**
	 * Displays the project administration window.
	 * @param sender The action sender.
	 **/
	public void projectAdministration(Object sender)
	{
		MOWindow adminWin =
			getProjectAdminWindowController().getAdminWindow();

		adminWin.setVisible(true);
		adminWin.toFront();
	}

	/** Shows the local projects membership dialog for the selected record. **/
	public void projectMembership(Object sender)
	{
		MOMCFetchedRecordInfo selected =
			getSelectionManager().selectedRecordInfo();
		
		if (selected == null)
			return;
		
		JComponent parent =
			findParentComponentForRecordInfo(selected);
		// Membership is shown only when the parent is a record displayer, because its bounds
		// anchor the dialog.
		if (parent instanceof MOMCRecordDisplayerInterface)
		{
			MOMCRecordDisplayerInterface displayer =
				(MOMCRecordDisplayerInterface) parent;

			// Get the display bounds.
			Rectangle bounds =
				displayer.getDisplayBoundsForRecord(selected.record());
			
			getProjectMembershipController().showProjectMembershipForRecordWithComponent(
				selected.record(),
				(JComponent) displayer,
				bounds);
		}
	}
	
	/**
	 * Sends selected records to project head.
	 * @param sender The action sender.
	 **/
	public void sendToProjectHead(Object sender)
	{
		Set recInfos = getSelectionOwner().getAllSelectedRecordInfos();
		
		// An empty selection does nothing. validateMessage already disables this action when no
		// record is selected.
		if (recInfos.size() == 0)
			return;
		
		Runnable completionTask = new Runnable() {
			// The record set is refreshed on the Swing thread after the import so the new order
			// shows up.
			public void run() { recordSet().update(); }};
		
		importRecordsFollowing(
			getActiveProject(),
			new MOMCRecordInterfaceSet(recInfos),
			null,
			completionTask);
	}

	/** Terminates this controller and removes it from its window. **/
	public void terminate()
	{
		// The delegate is removed and the sidebar restored before the superclass terminates, while
		// the window and editor controller are still reachable.
		connectionDocWindow().removeDelegate(this);
		restoreWindow(connectionDocWindow());
		super.terminate();

		// If this is the last window based controller, the tree model
		// resources are no longer needed, so clear them from the connection
		// doc realm.
		if (isLastRemainingWindowBasedController())
		{
			MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm())
				.setProperty(M5PROJECTS_TREE_MODEL_RESOURCES_PROP, null);
		}

		// Terminate our sidebar controller, if necessary.
		if (_sidebarEditorController != null)
			_sidebarEditorController.terminate();

		// Terminate our admin panel controller, if necessary.
		if (_projAdminController != null)
		{
			MOMCAbstractCollectionsAdminPanelController adminPanelController =
				_projAdminController.getAdminPanelController();

			if (adminPanelController != null)
			{
				// Terminate the editor controllers.
				adminPanelController.getPrimaryEditorController().terminate();
				adminPanelController.getSecondaryEditorController().terminate();
			}
		}

		// Dropping the membership controller lets a later call to getProjectMembershipController()
		// build a fresh one.
		_projectMembershipController = null;
	}

	/**
	 * This method is invoked for every message sent by every object in a
	 * controller.  It is invoked before the receiver has been sent the message.
	 * <p>
	 * If this method returns true then the receiver will not be sent the
	 * message.
	 *
	 * @param sender The original sender of the message.
	 * @param message The message.
	 * @return <code>true</code> if this controller will not be sent the message.
	 *         <code>false</code> if this controller will be sent the message.
	 *         <p>
	 *         If this method returns true, then the message will be sent to the
	 *         next responder.
	 **/
	public boolean isRejectedMessage(Object sender, String message) {
		boolean retVal = false;

		// "refreshRecordSet" is rejected unless a project view is shown, so the message passes on
		// to the next responder.
		if (message.equals("refreshRecordSet")) {
			retVal =
				!(getWindowController().getDatabaseView()
					instanceof MOMCProjectDatabaseView);
		}

		return retVal;
	}

	// MOResponderInterface implementation.
	/**
	 * Returns the next responder in the responder chain.
	 *
	 * @return The next responder in the responder chain.
	 **/
	public Object nextResponder() { return _nextResponder; }

	/**
	 * Sets the next responder in the responder chain.
	 *
	 * @param responder The next responder.
	 **/
	public void setNextResponder(Object responder) { _nextResponder = responder; }

	/**
	 * Appends the specified database records to the specified project.
	 *
	 * @param recs The records to append.
	 * @param proj The project to append to.
	 **/
	protected void appendRecordsToProject(
		Collection recs,
		MOMCProjectNodeInterface proj)
	{
		if (proj != null)
		{
			getTaskRunner().addTask(
				new _AppendProjectRecordsTask(
					getWindowController(),
					proj,
					recs));
		}
	}

	/**
	 * Returns <code>true</code> if the current user is allowed to edit the
	 * contents of the given collections node; otherwise, returns
	 * <code>false</code>.
	 *
	 * @param cNode The collections node to check.
	 * @return <code>true</code> if the current user is allowed to edit the
	 * contents of the given collections node; otherwise, returns
	 * <code>false</code>.
	 **/
	protected boolean canEditContentsOfCollectionsNode(MOMCCollectionsNodeInterface cNode)
	{
		return
			getSidebarProjectsEditorController().isPrivilegedUserForNodes(
				new MOMCCollectionsNodeInterface[] { cNode },
				4);
	}

	/**
	 * Clears the selected record(s) from the main window, if possible.
	 **/
	protected void clearSelectedRecords()
	{
		MOSelectionManager selMgr = getSelectionManager();
		selMgr.removeSelectedItems(selMgr.selectedItems());
	}

	/**
	 * Configures the specified window with elements this controller needs.
	 *
	 * @param window The window to configure.
	 **/
	protected void configureWindow(MOMCConnectionDocWindow window)
	{
		MOMCSidebarController controller = window.getSidebarController();
		MOMCAbstractCollectionsContainer editor =
			getSidebarProjectsEditorController().getEditorContainer();

		// Set the name.
		editor.setName("projectsSidebar");

		// Set the preferred size (min 120x120).
		Dimension minPrefSize = new Dimension(120, 120);
		editor.getPreferredSize();
		
		// Preferred and minimum size are both fixed at 120x120.
		editor.setPreferredSize(minPrefSize);
		editor.setMinimumSize(minPrefSize);

		// Tell the controller about the editor, with a viewRackable adapter.
		controller.addSidebarView(
			editor,
			1,
			new MOViewRackableAdapter(
				editor,
				1,
				true));
	}

	/**
	 * Creates a new project for the specified records.  The first selected
	 * record's name is used as the default project name, and a task is
	 * created to create the actual project.
	 *
	 * @param tree The tree showing the new project.
	 * @param parentTreeNode The high-level parent tree node that will be the
	 * parent of the new project.
	 * @param recordCollection The records to add to the project.
	 * @return <code>true</code> once the creation task has been queued.
	 **/
	protected boolean createNewProjectForRecords(
		JTree tree,
		MOMCProjectsGroupNode parentTreeNode,
		Collection recordCollection)
	{
		// Get the first selected record's name.
		MOMCArchiveSelectionManager selMgr = getSelectionManager();
		String defaultName = null;
		MOMCFetchedRecordInfo selected = selMgr.selectedRecordInfo();
		
		if (selected != null)
		{
			// Get its display name.
			String nameField = COBJECT205_FIELD;
			MOMCRecordInterface rec = selected.record();
		
			if (rec.hasValuesForFields(new String [] { nameField }))
			{
				try
				{
					defaultName = rec.stringValueForField(nameField);
					// An empty field value is treated like a missing one, so the create task falls
					// back to naming from the first record.
					if ((defaultName != null) && (defaultName.length() == 0))
						defaultName = null;
				}
				catch (Exception e) { e.printStackTrace(); }
			}
		}

		// Create a task to create the project.
		getTaskRunner().addTask(
			new _CreateProjectForRecordsTask(
				tree,
				parentTreeNode, 
				recordCollection,
				defaultName));

			return true;
	}

	/**
	 * Creates and returns the model for the private projects tree.
	 *
	 * @return The model for the private projects tree.
	 **/
	protected TreeModel createPrivateCollectionsModel()
	{
		MOMCCollectionsTreeNode root =
			new MOMCCollectionsTreeNode(
				uiRealm(),
				connection().getProjectCollectionsRoot().getUserProjects(),
				null);

		return new MOMCCollectionsTreeModel(
			uiRealm(),
			root,
			getPrivatePrefsNode());
	}
	
	/**
	 * Creates and returns the model for the public projects tree.
	 *
	 * @return The model for the public projects tree.
	 **/
	protected TreeModel createPublicCollectionsModel()
	{
		MOMCCollectionsTreeNode root =
			new MOMCCollectionsTreeNode(
				uiRealm(),
				connection().getProjectCollectionsRoot().getSharedProjects(),
				null);

		return new MOMCCollectionsTreeModel(
			uiRealm(),
			root,
			getPublicPrefsNode());
	}

	/**
	 * Creates the sidebar editor.
	 *
	 * @return The sidebar editor.
	 **/
	protected MOMCAbstractCollectionsContainer createSidebarEditor()
	{
		return
			new MOMCProjectsPrivateOrSharedContainer(
				uiRealm(),
				getProjectsTransferHandler());
	}

	/**
	 * Deletes the specified database records from the specified project.
	 *
	 * @param records The records to delete.
	 * @param proj The project to delete records from.
	 * @param callback The delete callback.
	 **/
	protected void deleteProjectRecords(
		MOMCRecordInterface[] records,
		MOMCProjectNodeInterface proj,
		DeleteCallbackInterface callback)
	{
		if (proj != null)
		{
			getTaskRunner().addTask(
				new _DeleteProjectRecordsTask(
					getWindowController(),
					proj,
					records,
					callback));
		}
	}
	
	/**
	 * Returns the appropriate parent component for the specified record info.
	 *
	 * @param recInfo The record info to find a parent for.
	 * @return The appropriate parent component for the specified record info.
	 **/
	protected JComponent findParentComponentForRecordInfo(
		MOMCFetchedRecordInfo recInfo)
	{
		// Locate a MO record displayer if it exists.
		MOMCConnectionDocWindow window = connectionDocWindow();
		// Any missing link from window to workspace view yields null, which projectMembership then
		// treats as no displayer.
		if (window == null)
			return null;
		
		MOMCWorkspaceContainer workspaceContainer =
			connectionDocWindow().getWorkspaceContainer();
		if (workspaceContainer == null)
			return null;
		
		MOMCWorkspaceInterface workspace = workspaceContainer.activeWorkspace();
		if (workspace == null)
			return null;
		
		JComponent wsView = workspace.getWorkspaceView();
		
		return (JComponent) _findRecordDisplayerInView(wsView);
	}

	/**
	 * Returns the tree node transfer handler adjustment preference.
	 *
	 * @return The tree node transfer handler adjustment preference.
	 **/
	protected int getAdjustmentDirection()
	{
		// Always 0 here.
		return 0;
	}

	/**
	 * Returns the delete item warning preferences node.
	 *
	 * @return The delete item warning preferences node.
	 **/
	protected Preferences getDeleteItemWarningPreferences()
	{
		// The delete warning's preferences sit under the projects node, so its settings are kept
		// per user.
		return getPreferences().node(DELETE_WARNING_NODE);
	}

	/**
	 * Returns the preferences node used for the "other users" sub-tree.
	 *
	 * @return The preferences node used for the "other users" sub-tree.
	 **/
	protected Preferences getOtherUsersPrefsNode()
	{
		return getPreferences().node(OTHER_USERS_TREE_NODE);
	}

	/**
	 * Returns the prefrerences node used for our project prefs.
	 *
	 * @return The prefrerences node used for our project prefs.
	 **/
	protected Preferences getPreferences()
	{
		return uiRealm().preferencesManager().userPreferences().node(PROJECT_PREFS_NODE);
	}

	/**
	 * Returns the preferences node used for the private sub-tree.
	 *
	 * @return The preferences node used for the private sub-tree.
	 **/
	protected Preferences getPrivatePrefsNode()
	{
		return getPreferences().node("TreePrivate");
	}
	
	/**
	 * Returns the project transfer handler.
	 *
	 * @return The project transfer handler.
	 **/
	protected MOMCProjectsTransferHandler getProjectsTransferHandler()
	{
		if (_xferHandler == null)
		{
			// If construction fails, _xferHandler stays null; the error is reported and the next
			// call tries again, so callers may receive null.
			try
			{
				// Create an AuthorizeHierarchyChange object for the transfer
				// handler.
				MOMCProjectsTransferHandler.AuthorizeHeirarchyChange
					canChangeHeirarchyObj =
						new MOMCProjectsTransferHandler.AuthorizeHeirarchyChange() {
							// Hierarchy changes are allowed if the user may either add or move
							// nodes.
							public boolean canChangeCollectionsHeirarchy() {
								MOMCProjectsEditorController controller =
									getSidebarProjectsEditorController();
								
								return
									controller.canAddNodes()
										|| controller.canMoveNodes();
							}};

				_xferHandler =
					new MOMCProjectsTransferHandler(
						uiRealm(),
						new _TransferHandlerDelegate(),
						null,
						canChangeHeirarchyObj);
				_xferHandler.setPermissions(
					new _ProjectPermissions());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				MOUIRealm uiRealm = uiRealm();
				MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
			}
		}

		return _xferHandler;
	}

	/**
	 * Returns the preferences node used for the public sub-tree.
	 *
	 * @return The preferences node used for the public sub-tree.
	 **/
	protected Preferences getPublicPrefsNode()
	{
		return getPreferences().node("TreePublic");
	}


	/**
	 * Returns the task runner.
	 *
	 * @return The task runner.
	 **/
	protected MOTaskRunner getTaskRunner() { return _taskRunner; }

	/**
	 * Returns the number of seconds after which the adding of new records to a
	 * project, removing of project members, etc. will throw a time-out
	 * exception.
	 *
	 * @return The number of seconds after which the adding of new records to a
	 * project, removing of project members, etc. will throw a time-out
	 * exception.
	 **/
	protected float getTimeLimit() { return 30.0F; }

	/**
	 * Returns the deleteWarning optional warning message panel.
	 *
	 * @return The deleteWarning optional warning message panel.
	 **/
	protected MOMCOptionalWarningMessagePanelController
		getWarningMessagePanelController()
	{
		if (_deleteItemMessageController == null)
		{
			MOUIRealm realm = uiRealm();
			MOLocalizer l = realm.localizer();

			// Built lazily because localization needs the realm; title, message and button text
			// are localized once and kept.
			_deleteItemMessageController =
				new MOMCOptionalWarningMessagePanelController(
					realm,
					getDeleteItemWarningPreferences(),
					l.localize(this, DELETE_ITEM_WARNING_TITLE_TEXT),
					l.localize(this, DELETE_ITEM_WARNING_MESSAGE_TEXT),
					l.localize(this, DELETE_ITEM_WARNING_BUTTON_TEXT));
		}
		
		return _deleteItemMessageController;
	}
	
	/**
	 * Imports records to the cache.
	 *
	 * @param cache The database cache to import records into.
	 * @param recs The records to insert.
	 * @param following The record after which to insert the records.  If
	 * <code>null</code>, then the records are prepended to the cache when the
	 * cache starts at the first record.
	 * @exception MOMCException if there is an error.
	 **/
	protected void importRecordsToCacheFollowing(
		MOMCDatabaseCacheInterface cache,
		MOMCRecordInterface[] recs,
		MOMCRecordInterface following)
		throws MOMCException
	{
		MOMCRecordSetInterface rs = cache.getRecordSet();
		
		// Insert the given records relative to the following record, if the
		// latter is specified and contained in the cache.
		if (cache.contains(following))
		{
			cache.insertRecordsRelativeTo(
				recs,
				following,
				rs.getFetchDirection());
		}
		// If no following record is specified, prepend the records to the
		// beginning of the cache if it starts at the first record.
		else if (following == null)
		{
			long firstCachedIndex = cache.getIndexOfFirstRecord();

			// An empty cache is treated as starting at index 0, so records are still inserted even
			// when nothing has been fetched yet.
			if (cache.getCountOfCachedRecords() == 0)
				firstCachedIndex = 0;

			// Prepend.
			if (firstCachedIndex == 0)
			{
				MOMCRecordInterface firstRec =
					cache.getFirstCachedRecord();
				int rsFetchDir = rs.getFetchDirection();
				// Flips the record set's fetch direction: FROM_TOP becomes FROM_BOTTOM, and any other
				// value becomes FROM_TOP. Inserting relative to the first cached record in the opposite
				// direction places the records ahead of it.
				int fetchDir =
					(rsFetchDir == MOMCRecordSetInterface.FROM_TOP)
						? MOMCRecordSetInterface.FROM_BOTTOM
						: MOMCRecordSetInterface.FROM_TOP;
				MOMCRecordInterface[] reversedRecs =
					new MOMCRecordInterface[recs.length];
				// hiIndex walks down from the last slot while i walks up. For recs A,B,C this
				// builds C,B,A, so the records read as A,B,C once they are inserted backwards from
				// the first record.
				int hiIndex = recs.length - 1;

				// Reverse the records to prepend them on the correct fetch
				// direction.
				for (int i = 0; i < recs.length; i++)
				{
					reversedRecs[hiIndex] = recs[i];
					hiIndex -= 1;
				}

				cache.insertRecordsRelativeTo(
					reversedRecs,
					firstRec,
					fetchDir);
				
			} // Else: Leave the cache unchanged.
		}
	}
	
	/**
	 * Imports records to the given project.
	 *
	 * @param proj The project to which to add the records.
	 * @param recs The records to add to the project.
	 * @param following The record after which to insert the records.
	 * @param completionTask The task to run when the import calls is complete.
	 **/
	protected void importProjectRecordsFollowing(
		MOMCProjectNodeInterface proj,
		MOMCRecordInterface[] recs,
		MOMCRecordInterface following,
		Runnable completionTask)
	{
		if (proj != null)
		{
			getTaskRunner().addTask(
				new _ImportProjectRecordsTask(
					getWindowController(),
					proj,
					recs,
					following,
					completionTask));
		}
	}

	/**
	 * Makes the given collections node type be private by adding it as a child
	 * of the private projects group node.
	 *
	 * @param cNode The collections node to make private.
	 * @exception MOMCCanceledException if the operation was canceled
	 * @exception MOMCException if there is an error.
	 **/
	protected void makeNodePrivate(MOMCCollectionsNodeInterface cNode)
		throws MOMCCanceledException, MOMCException
	{
		if (cNode != null)
		{
			MOMCProjectRootInterface root = projectsRootNode();
			MOMCProjectGroupInterface privateRoot = root.getUserProjects();

			// Create our timeout interrupt timer.
			MOMCTimeLimitedOperation timeLimiter =
				new MOMCTimeLimitedOperation(privateRoot, getTimeLimit());

			// Perform the reparenting.
			privateRoot.addChild(cNode);

			// Disarm the timer.
			timeLimiter.abort();
		}
	}

	/**
	 * Makes the given collections node type be shared by adding it as a child
	 * of the shared projects group node.
	 *
	 * @param cNode The collections node to make shared.
	 * @exception MOMCCanceledException if the operation was canceled
	 * @exception MOMCException if there is an error.
	 **/
	protected void makeNodePublic(MOMCCollectionsNodeInterface cNode)
		throws MOMCCanceledException, MOMCException
	{
		if (cNode != null)
		{
			MOMCProjectRootInterface root = projectsRootNode();
			MOMCProjectGroupInterface publicRoot = root.getSharedProjects();

			// Create our timeout interrupt timer.
			MOMCTimeLimitedOperation timeLimiter =
				new MOMCTimeLimitedOperation(publicRoot, getTimeLimit());

			// Perform the reparenting.
			publicRoot.addChild(cNode);

			// Disarm the timer.
			timeLimiter.abort();
		}
	}

	/** Makes the projects view visible in the sidebar, if not already visible. **/
	protected void makeProjectsVisible()
	{
		MOMCAbstractCollectionsContainer projectsView =
			getSidebarProjectsEditorController().getEditorContainer();
		Container parent = projectsView.getParent();
		
		if (parent instanceof MOViewRack)
		{
			MOViewRack viewRack = (MOViewRack) parent;
			
			if (viewRack.isCollapsed(projectsView))
				viewRack.uncollapse(projectsView, MOViewRack.COLLAPSE_FORWARD);
		}
	}
	
	/**
	 * Removes this controller's elements from the specified window.
	 *
	 * @param window The window to restore.
	 **/
	protected void restoreWindow(MOMCConnectionDocWindow window)
	{
		MOMCSidebarController controller = window.getSidebarController();
		MOMCAbstractCollectionsContainer projectsView =
			getSidebarProjectsEditorController().getEditorContainer();

		// Remove the editor from the sidebar.
		controller.removeSidebarView(projectsView);
	}

	/**
	 * Initialization method.
	 **/
	private void _init()
	{
		// Each controller gets its own runner named after its class and connection, so its tasks
		// are tracked separately from other windows.
		_taskRunner =
			new MOTaskRunner(getClass().getName() + ": " + connection());

		configureWindow(connectionDocWindow());

		MOMCConnectionDocWindow window = connectionDocWindow();
		// The controller is registered as a window delegate only after the sidebar has been
		// configured.
		window.addDelegate(this);
	}

	/**
	 * Tries to locate a component that wants to bring up a record displayer.
	 *
	 * @param comp The component to check.
	 * @return A component that wants to bring up a record displayer.
	 **/
	private MOMCRecordDisplayerInterface _findRecordDisplayerInView(
		Container comp)
	{
		// If the component is the right type, return it.
		if (comp instanceof MOMCRecordDisplayerInterface)
			return (MOMCRecordDisplayerInterface) comp;

		// iterate through and search the children first.
		int compCount = comp.getComponentCount();
		
		for (int i = 0; i < compCount; i++)
		{
			Component child = comp.getComponent(i);
			
			if (child instanceof MOMCRecordDisplayerInterface)
				return (MOMCRecordDisplayerInterface) child;
		}
		
		// Iterate through any children and check them.
		for (int i = 0; i < compCount; i++)
		{
			Component child = comp.getComponent(i);
			
			if (child instanceof Container)
			{
				MOMCRecordDisplayerInterface retVal =
					_findRecordDisplayerInView((Container) child);
				if (retVal != null)
					return retVal;
			}
		}

		// Returns null when no record displayer exists anywhere under the component.
		return null;
	}

	/**
	 * This class handles transferring records to a project.
	 **/
	private class _TransferHandlerDelegate
		implements MOMCProjectsTransferHandler.TransferHandlerDelegate
	{
		// _TransferHandlerDelegate implementation.
		/**
		 * Imports the specified records to the specified component.
		 * <p>
		 * If the component is a tree, and the current node is a project, then
		 * the project will be modified by adding the given provided records.
		 *
		 * @param comp The component to import records to.
		 * @param records The records to import.
		 * @return <code>true</code> if the records were imported; otherwise
		 * <code>false</code>.
		 **/
		public boolean importRecordsToComponent(
			JComponent comp,
			Set records)
		{
			if ((comp instanceof JTree)
				&& (records != null)
				&& (records.size() != 0))
			{
				boolean retVal = false;
				JTree tree = (JTree) comp;
				TreePath selPath = tree.getSelectionModel().getLeadSelectionPath();

				// Add the records to the root if no node is selected.
				if (selPath == null)
					selPath = new TreePath(tree.getModel().getRoot());

				if (selPath != null)
				{
					MOMCAbstractCollectionsNode treeNode =
						(MOMCAbstractCollectionsNode) selPath.getLastPathComponent();
					MOMCCollectionsNodeInterface cNode =
						treeNode.getCollectionsNode();

					// If the user is privileged, perform the add.
					if (canEditContentsOfCollectionsNode(cNode))
					{
						// Dropping on a project imports into it; dropping on a group node creates
						// a new project holding the records.
						if (cNode instanceof MOMCProjectNodeInterface)
						{
							importRecordsFollowing(
								(MOMCProjectNodeInterface) cNode,
								new MOMCRecordInterfaceSet(records),
								null);

							retVal = true;
						}
						else
						{
							if (treeNode instanceof MOMCProjectsGroupNode)
							{
								// Create a new project for the records.
								if (createNewProjectForRecords(
									tree,
									(MOMCProjectsGroupNode) treeNode,
									new MOMCRecordInterfaceSet(records)))
								{
									retVal = true;
								}
							}
						}
					} // Else: User is not allowed to edit the project.
				}

				return retVal;
			}

			return false;
		}
	}

	/**
	 * Implementation class used to handle permission questions from
	 * the m5 collections transfer handler.
	 */
	private class _ProjectPermissions
		implements MOMCCollectionsPermissionInterface
	{
		public boolean canAddNodes()
		{
			return getSidebarProjectsEditorController().canAddNodes();
		}
		
		public boolean canMoveNodes()
		{
			return getSidebarProjectsEditorController().canMoveNodes();
		}
		
		public boolean canDeleteOtherUsersNodes()
		{
			return getSidebarProjectsEditorController().canDeleteOtherUsersNodes();
		}
			
		public boolean canMoveOtherUsersNodes()
		{
			return getSidebarProjectsEditorController().canMoveOtherUsersNodes();
		}
			
		public boolean canRemoveNodes()
		{
			return getSidebarProjectsEditorController().canRemoveNodes();
		}
			
		public boolean canRenameNodes()
		{
			return getSidebarProjectsEditorController().canRenameNodes();
		}
			
		public boolean canShareNodes()
		{
			return getSidebarProjectsEditorController().canShareNodes();
		}
			
		public boolean canUnshareNodes()
		{
			return getSidebarProjectsEditorController().canUnshareNodes();
		}
		
		/**
		 * Called when the transfer handler wants to know if it
		 * has permission to attempt the specified editing action.
		 */
		public boolean isPrivilegedUserForNodes(
			Object[] nodes,
			int actionCode)
		{
			return getSidebarProjectsEditorController().isPrivilegedUserForNodes(nodes, actionCode);
		}
	}
	
	/**
	 * Internal class used to create and add new projects.
	 **/
	private class _CreateProjectForRecordsTask
		extends MORunnable
	{
		/** The tree. **/
		private JTree _affectedTree;

		/** The name to be given to the project. **/
		private String _defaultName;

		/** The top-level node to be the parent. **/
		private MOMCProjectsGroupNode _parentTreeNode;
		
		/** The records to be added to the project. **/
		private Collection _records;

		/**
		 * Constructor.
		 *
		 * @param tree The tree showing the project.
		 * @param parentNode The tree node parent of the project.
		 * @param recordsCollection The records to be added to the project.
		 * @param defaultName The default name for the project.
		 **/
		public _CreateProjectForRecordsTask(
			JTree tree,
			MOMCProjectsGroupNode parentNode,
			Collection recordsCollection,
			String defaultName)
		{
			_affectedTree = tree;
			_parentTreeNode = parentNode;
			// Copies the collection into a fixed list, so later changes to the caller's collection
			// do not affect the task.
			_records = Arrays.asList(recordsCollection.toArray());
			_defaultName = defaultName;
		}

		public void run()
		{
			// A task that was stopped before it started does nothing.
			if (!isRunning())
				return;

			try
			{
				MOMCProjectGroupInterface group =
					(MOMCProjectGroupInterface) _parentTreeNode.getCollectionsNode();
				
				// Figure out the project name.
				String projName = _defaultName;

				// A default name from the selection wins; otherwise the first record's
				// "cobject205" value is tried, and null falls through to the localized "untitled".
				if (projName == null)
				{
					Iterator iter = _records.iterator();

					if (iter.hasNext())
					{
						MOMCRecordInterface rec = (MOMCRecordInterface) iter.next();

						if (projName == null)
							projName = _getNameForRecord(rec);
					}
				}

				// Create the new project node.
				final MOMCProjectNodeInterface projNode =
					_createProjectNodeWithName(group, projName);

				// Add the objects.
				projNode.addRecords(_records);

				// Execute our view manipulations on the swing thread.
				SwingUtilities.invokeLater(new Runnable() {
					// Tree expansion and editing must happen on the Swing thread, while this task
					// runs on the task runner.
					public void run() {
						Runnable beginEditingTask = new Runnable() {
							public void run()
							{
								// Expand to the new node and start editing its name.
								MOMCAbstractCollectionsNode newTreeNode =
									_parentTreeNode.findDescendantWithIdentifier(projNode.getIdentifier());
								DefaultTreeModel model =
									(DefaultTreeModel) _affectedTree.getModel();
								TreePath path =
									new TreePath(model.getPathToRoot(newTreeNode));

								_affectedTree.expandPath(path);
								_affectedTree.startEditingAtPath(path);
							}};

						// Editing starts only after the group node has reloaded its children.
						// Before that the new project's tree node cannot be found by identifier.
						_parentTreeNode.updateChildrenAndRun(beginEditingTask);
					}});
			}
			catch (Exception e)
			{
				e.printStackTrace();
				MOUIRealm uiRealm = MOMCProjectsController.this.uiRealm();
				MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
			}
			catch (Throwable t)
			{
				// Non-Exception throwables are only printed, with no user notification.
				t.printStackTrace();
			}
		}

		/**
		 * Creates a project node.
		 *
		 * @param group The group to add the node to.
		 * @param proposedName The proposed name for the new node.
		 * @exception MOMCCanceledException if the user canceled the operation.
		 * @exception MOMCException if there is an error.
		 **/
		private MOMCProjectNodeInterface _createProjectNodeWithName(
			MOMCProjectGroupInterface group,
			String proposedName)
			throws MOMCCanceledException, MOMCException
		{
			if (proposedName == null)
				proposedName =
					MOMCProjectsController.this.uiRealm().localizer().localize(this, UNTITLED_TEXT);

			return group.createChild(proposedName);
		}

		/**
		 * Returns the proposed name for the specified record.
		 *
		 * @param rec The record to name.
		 * @return The "cobject205" field value for the given record, or
		 * <code>null</code> if it has none.
		 **/
		private String _getNameForRecord(MOMCRecordInterface rec)
		{
			try
			{
				String nameField = COBJECT205_FIELD;

				// Only use a value that the record already has.
				if (!rec.hasValuesForFields(new String[] { nameField }))
					return null;
				String retVal = rec.stringValueForField(nameField);
				
				// Return null for a missing or empty name.
				if ((retVal != null) && (retVal.length() > 0))
					return retVal;
			}
			catch (Exception e) { e.printStackTrace(); }

			return null;
		}
	}

	/**
	 * Internal class used to append records to a project.
	 **/
	private class _AppendProjectRecordsTask
		extends MORunnable
	{
		/** If <code>true</code>, we are displaying records for this project. **/
		private boolean _isDisplayingProject;
		
		/** The records to append. **/
		private Collection _records;

		/** The record set. **/
		private MOMCRecordSetInterface _recordSet;

		/** The project. **/
		private MOMCProjectNodeInterface _project;

		/**
		 * Constructor.
		 *
		 * @param winController The window controller.
		 * @param proj The project.
		 * @param records The records to append.
		 **/
		public _AppendProjectRecordsTask(
			MOMCDatabaseViewWindowControllerInterface winController,
			MOMCProjectNodeInterface proj,
			Collection records)
		{
			_recordSet = winController.recordSet();
			_project = proj;
			_records = records;

			// Cache whether we are displaying contents of this
			// project, so that we do not access UI later.
			MOMCDatabaseViewInterface dbView =
				winController.getDatabaseView();

			// Computed on the constructing thread so run() needs no UI access. This uses identity
			// (==), whereas isDisplayingProject() on the controller uses equals().
			_isDisplayingProject = (dbView instanceof MOMCProjectDatabaseView)
					&& (((MOMCProjectDatabaseView) dbView).getProject() == _project);
		}

		/**
		 * Returns <code>true</code> if the project records were being displayed
		 * when this task was created.
		 *
		 * @return <code>true</code> if the project records were being displayed
		 * when this task was created.
		 **/
		public boolean isDisplayingProject()
		{
			return _isDisplayingProject;
		}
		
		public void run()
		{
			try
			{
				if (isRunning())
					_appendRecordsToProject(_records, _project);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				MOUIRealm uiRealm = MOMCProjectsController.this.uiRealm();
				MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
			}
		}

		/**
		 * Appends the specified records to the specified project.
		 *
		 * @param records The records to append.
		 * @param proj The project to append to.
		 * @exception Exception if there is an error.
		 **/
		private void _appendRecordsToProject(
			Collection records,
			MOMCProjectNodeInterface proj)
			throws Exception
		{
			proj.addRecords(records);
		}
	}

	/**
	 * Internal class used to reorder project records.
	 **/
	private class _ImportProjectRecordsTask
		extends MORunnable
	{
		/** The task to run when the operation is complete. **/
		private Runnable _completionTask;

		/** The record after which to import records. **/
		private MOMCRecordInterface _followingRec;

		/** The records. **/
		private MOMCRecordInterface[] _records;

		/** The record set. **/
		private MOMCRecordSetInterface _recordSet;

		/** The project. **/
		private MOMCProjectNodeInterface _project;
		
		/** Our window controller. **/
		private MOMCDatabaseViewWindowControllerInterface _winController;

		/**
		 * Constructor.
		 *
		 * @param winController The window controller.
		 * @param proj The project.
		 * @param records The records.
		 * @param following The record to use as a reference for the reordering.
		 * @param completionTask The task to run when the operation is complete.
		 **/
		public _ImportProjectRecordsTask(
			MOMCDatabaseViewWindowControllerInterface winController,
			MOMCProjectNodeInterface proj,
			MOMCRecordInterface[] records,
			MOMCRecordInterface following,
			Runnable completionTask)
		{
			_winController = winController;
			// The record set is captured when the task is built, so the task uses the set shown at
			// queue time even if the window changes before it runs.
			_recordSet = winController.recordSet();
			_project = proj;
			_records = records;
			_followingRec = following;
			_completionTask = completionTask;
		}
		
		public void run()
		{
			try
			{
				if (isRunning())
				{
					_importRecordsFollowing(
						_recordSet,
						_project,
						_records,
						_followingRec);
					_notifyRecordsWereImported(
						_winController.uiRealm(),
						_project,
						_records,
						_followingRec);

					// The completion task runs on the Swing thread, queued after the
					// "recordsWereImported" notification.
					if (_completionTask != null)
						SwingUtilities.invokeLater(_completionTask);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				MOUIRealm uiRealm = MOMCProjectsController.this.uiRealm();
				MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
			}
		}

		/**
		 * Reorders the specified records in the specified project.
		 *
		 * @param curRs The record set we are currently displaying.
		 * @param proj The project to import to.
		 * @param records The records to add.
		 * @param following The record to reference for the import operation.
		 **/
		private void _importRecordsFollowing(
			MOMCRecordSetInterface curRs,
			MOMCProjectNodeInterface proj,
			MOMCRecordInterface[] records,
			MOMCRecordInterface following)
			throws Exception
		{
			// Null our reference record for non-relevance record sets.
			if (!("relevance".equals(curRs.getSortField())))
				following = null;

			proj.reorderRecordsFrom(records, following);
		}

		/**
		 * Posts a notification indicating the records that have been imported.
		 **/
		private void _notifyRecordsWereImported(
			final MOUIRealm uiRealm,
			final MOMCProjectNodeInterface proj,
			final MOMCRecordInterface[] records,
			final MOMCRecordInterface following)
		{
			final Map info = new HashMap();
			info.put("target", uiRealm);
			info.put("object", Arrays.asList(records));
			info.put("containerObject", proj);
			info.put("referenceObject", following);

			SwingUtilities.invokeLater(
				new Runnable() {
					public void run()
					{
						uiRealm.notificationManager().postNotification(
							new MONotification(this,
								"recordsWereImported",
								info));
					}});
		}
	}

	/**
	 * Internal class used to delete records from a project.
	 **/
	private class _DeleteProjectRecordsTask
		extends MORunnable
	{
		/** Our delete callback. **/
		private DeleteCallbackInterface _callback;

		/** The records to delete. **/
		private MOMCRecordInterface[] _records;

		/** The record set. **/
		private MOMCRecordSetInterface _recordSet;

		/** The project. **/
		private MOMCProjectNodeInterface _project;
		
		/** Our window controller. **/
		private MOMCDatabaseViewWindowControllerInterface _winController;

		/**
		 * Constructor.
		 *
		 * @param winController The window controller.
		 * @param proj The project.
		 * @param records The records to delete.
		 * @param callback Our delete callback.
		 **/
		public _DeleteProjectRecordsTask(
			MOMCDatabaseViewWindowControllerInterface winController,
			MOMCProjectNodeInterface proj,
			MOMCRecordInterface[] records,
			DeleteCallbackInterface callback)
		{
			_winController = winController;
			// The record set is captured at construction for the same reason; size changes and the
			// refresh apply to the set shown when the delete was requested.
			_recordSet = winController.recordSet();
			_project = proj;
			_records = records;
			_callback = callback;
		}
		
		/** Returns the database cache for our database view. **/
		public MOMCDatabaseCacheInterface getDatabaseCache()
		{
			return _winController.fetchedRecordCache().databaseCache();
		}
		
		public void run()
		{
			try
			{
				if (isRunning())
				{
					MOMCDatabaseCacheInterface cache = getDatabaseCache();
					boolean shouldWaitToUpdateRecordSet = false;

					try
					{
						// Get the number of records we are to delete.
						int deletedCount = _records.length;

						// Remove the records from the cache and update the record set.
						cache.setPaused(this, true);

						// Records removed from the cache need no record-set size change. For
						// example, 5 requested with 3 found in the cache leaves 2, so a record set
						// of size 100 shrinks to 98.
						int deletedFromCache = cache.removeRecords(_records);
						deletedCount -= deletedFromCache;

						// Ensure the deletedCount is >= 0.
						if (deletedCount < 0)
							deletedCount = 0;

						// Only update the record set if records remain to be deleted outside the cache.
						if (deletedCount > 0)
						{
							if (_recordSet instanceof MOMCMutableRecordSetInterface)
							{
								int newSize = _recordSet.size() - deletedCount;

								// Clamp the new size to zero.
								if (newSize < 0)
									newSize = 0;

								((MOMCMutableRecordSetInterface) _recordSet).setSize(new Integer(newSize));
							}

							// The record set should be updated after the removal.
							shouldWaitToUpdateRecordSet = true;
						}

						// Now remove the records from the project.
						_project.removeRecords(_records);
					}
					finally
					{
						// The cache must be unpaused on every path, including a failed
						// removeRecords or removeRecords on the project. Otherwise it stays paused
						// for this task as owner.
						cache.setPaused(this, false);
					}
					
					if (_callback != null)
					{
						// invokeAndWait blocks this task thread until the callback has run on the
						// Swing thread. The callback therefore completes before the deletion
						// notification is queued and before the record set is refreshed.
						SwingUtilities.invokeAndWait(
							new Runnable() { public void run()
							{
								_callback.deleteOperationCompleted(
									new DeleteResult(_project,
										_recordSet,
										Arrays.asList(_records)));
							}});
					}

					MOUIRealm uiRealm = _winController.uiRealm();

					// Mark our selected records as deleted.
					_notifyRecordsWereDeleted(uiRealm, _records, _project);

					if (shouldWaitToUpdateRecordSet)
					{
						// Wait briefly before updating the record set.
						synchronized (this)
						{
							// Holding this task's monitor is required by wait(). It pauses up to
							// 500 ms unless notified, then refreshes the record set. It is reached
							// only when some requested records were not in the cache.
							wait(500); // wait 500 milliseconds

							_recordSet.update();
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();

				// The callback may be null, for example when the delete came from a notification.
				if (_callback != null)
				{
					// A failure reports asynchronously, unlike the blocking success path, so an
					// exception thrown from the callback cannot re-enter this handler.
					SwingUtilities.invokeLater(
						new Runnable() { public void run()
						{
							_callback.deleteOperationFailed(
								new DeleteResult(_project,
									_recordSet,
									Arrays.asList(_records)));
						}});
				}

				MOUIRealm uiRealm = MOMCProjectsController.this.uiRealm();
				MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
			}
		}

		/**
		 * Posts a notification so that all windows mark the
		 * deleted records as deleted.
		 *
		 * @param uiRealm The realm.
		 * @param records The list of records deleted.
		 * @param proj The project containing the deleted records.
		 **/
		private void _notifyRecordsWereDeleted(
			final MOUIRealm uiRealm,
			final MOMCRecordInterface[] records,
			final MOMCProjectNodeInterface proj)
		{
			final Map info = new HashMap();
			info.put("target", uiRealm);
			info.put("object", Arrays.asList(records));
			info.put("containerObject", proj);

			SwingUtilities.invokeLater(
				new Runnable() {
					public void run()
					{
						uiRealm.notificationManager().postNotification(
							new MONotification(this,
								"recordsWereDeleted",
								info));
					}});
		}
	}
}
