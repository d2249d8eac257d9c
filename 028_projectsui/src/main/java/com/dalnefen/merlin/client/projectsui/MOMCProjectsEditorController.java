/*
 * Controls a projects tree editor: it decides which add, delete, rename, share, move and ordering
 * commands are allowed, and carries them out. The decision rests on the connection's privileges
 * and on which tree model is showing: private, shared or other users'. The public methods taking
 * an Object sender are the action targets, and validateMessage, validateState and
 * updateButtonState enable buttons and check menu items under the same message names. The compare
 * and sequence-export services are each looked up from the window controller's service registry at
 * most once, and their record fetching is queued on a lazily created task runner, with UI work
 * posted back through SwingUtilities.invokeLater. Construction must set the window controller and
 * _isInitialized before initialize does any work, which _init guarantees.
 */
package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.app.MOContextualMenuKit;
import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOStateValidationInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsContainer;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsContainerController;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsGroupNode;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsNode;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsTree;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsTreeModel;
import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsComparator;
import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsTreeModelResourcesInterface;
import com.dalnefen.merlin.client.m5Service.MOMCCompareServiceControllerInterface;
import com.dalnefen.merlin.client.m5Service.MOMCSequentialExportServiceControllerInterface;
import com.dalnefen.merlin.client.m5Service.MOMCServiceControllerFactoryInterface;
import com.dalnefen.merlin.client.m5Service.MOMCServiceKeyConstants;
import com.dalnefen.merlin.client.m5Service.MOMCServiceRegistryInterface;
import com.dalnefen.merlin.client.views.MOMCOptionalWarningMessagePanelController;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCPrivilegesInterface;
import com.dalnefen.merlin.core.MOMCProjectNodeInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MOMessagePanelController;
import com.dalnefen.views.MOWarningMessagePanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Besides acting as the container controller, the class validates menu-item state for the projects
 * menu, and its public one-argument methods are the action targets named in validateMessage and
 * updateButtonState.
 */
public class MOMCProjectsEditorController extends MOMCAbstractCollectionsContainerController implements MOMCProjectsMessageConstants, MOMCProjectsNotificationConstants, MOStateValidationInterface, MOMCServiceKeyConstants {

    public static final String COMPARE_PROJECT_CONTENTS_TEXT = "Compare Project Contents";
    public static final String DELETE_WARNING_PREFS_NODE = "deleteWarning";
    public static final String EXPORT_SEQUENCE_TEXT = "Export Project Contents As Sequence";
    /**
     * Cap on the records fetched for one compare: a project of 400 records is compared only on its
     * first 250, after a confirmation panel, while one of 120 is compared whole without asking.
     */
    public static final int MAX_COMPARE_COUNT = 250;
    /**
     * Together with DELETE_WARNING_PREFS_NODE this forms the user-preferences path
     * projects/deleteWarning read by getDeleteWarningPreferences.
     */
    public static final String PROJECT_PREFS_NODE = "projects";
    public static final String OTHER_USERS_PROJECTS_LABEL = "User Projects";
    public static final String PRIVATE_PROJECTS_LABEL = "Private Projects";
    public static final String PUBLIC_PROJECTS_LABEL = "Shared Projects";

    private MOMCCompareServiceControllerInterface _compareService;
    /**
     * Each flag records that its registry lookup has already run, so a service with no factory
     * stays null and the registry is not queried again on every call.
     */
    private boolean _didQueryCompareService, _didQueryExportService;
    private MOMCSequentialExportServiceControllerInterface _exportService;
    /**
     * _isInitialized gates initialize so that its work runs only after _init has stored the window
     * controller; _isAscending is kept here, but ordering is read back from the tree model's
     * comparator instead.
     */
    private boolean _isAscending = true, _isInitialized;
    /**
     * Three-state flag: null means other-users support has never been set up, which
     * setDisplayingOtherUsers uses to run initializeOtherUsersSupport exactly once; otherwise it
     * holds the current mode.
     */
    private Boolean _isOtherUsersActive;
    private MOMCSelectUsersController _selectUsersController;
    private MOMCServiceRegistryInterface _serviceRegistry;
    private MOTaskRunner _taskRunner;
    private MOMCDatabaseViewWindowControllerInterface _winController;

    /**
     * The base class receives the window controller's connection, which every privilege check
     * below reads through connection().
     */
    public MOMCProjectsEditorController(MOUIRealm aUiRealm, MOMCDatabaseViewWindowControllerInterface aWinController, MOMCCollectionsTreeModelResourcesInterface treeModelResources, MOMCAbstractCollectionsContainer editorContainer) {
        super(aUiRealm, aWinController.connection(), treeModelResources, editorContainer);
        _init(aWinController, editorContainer);
    }

    public MOMCDatabaseViewWindowControllerInterface getWindowController() {
        return _winController;
    }

    public MOMCServiceRegistryInterface getServiceRegistry() {
        // Cached on first use, so later changes to the window controller's registry are not seen
        // here.
        if (_serviceRegistry == null) {
            _serviceRegistry = getWindowController().getServiceRegistry();
        }
        return _serviceRegistry;
    }

    public MOMCCompareServiceControllerInterface getCompareRecordsService() {
        // Lookup runs at most once; when the registry has no COMPARE_RECORDS factory the method
        // keeps returning null, which hides the compare menu item and makes compareProjectContents
        // return early.
        if (_compareService == null && !_didQueryCompareService) {
            _didQueryCompareService = true;
            MOMCServiceControllerFactoryInterface[] factories = getServiceRegistry().getFactoriesForServiceKey("COMPARE_RECORDS");
            if (factories != null && factories.length > 0) {
                // Only the first registered factory is used, and it is passed no extra arguments
                // beyond the realm and window controller.
                _compareService = (MOMCCompareServiceControllerInterface)factories[0].createServiceController(uiRealm(), getWindowController(), null, null); 
            }
        }
        return _compareService;
    }
    
    public MOMCSequentialExportServiceControllerInterface getSequentialExportService() {
        if (_exportService == null && !_didQueryExportService) {
            _didQueryExportService = true;
            // Same once-only lookup as the compare service, under the SEQUENTIAL_NAMING_OUTPUT
            // key; a null result makes canExportSequence false.
            MOMCServiceControllerFactoryInterface[] factories = getServiceRegistry().getFactoriesForServiceKey("SEQUENTIAL_NAMING_OUTPUT");
            if (factories != null && factories.length > 0) {
                _exportService = (MOMCSequentialExportServiceControllerInterface)factories[0].createServiceController(uiRealm(), getWindowController(), null, null); 
            }
        }
        return _exportService;
    }
    
    public MOMCProjectsEditorTree getProjectsEditorTree() {
        return (MOMCProjectsEditorTree)getEditorContainer().getCollectionsEditor();
    }

    /**
     * Administrators may always modify; other users only while the private projects model is the
     * one showing. Null privileges or no current model yield false.
     */
    public boolean canModifyDisplayedProjects() {
        MOMCPrivilegesInterface privs = connection().privileges();
        if (privs != null) {
            if (privs.isAdministrator()) {
                return true;
            }
            MOMCAbstractCollectionsTreeModel curTreeModel = getCurrentTreeModel();
            if (curTreeModel == null) {
                return false;
            }
            if (curTreeModel.equals(getPrivateProjectsTreeModel())) {
                return true;
            }
        }
        return false;
    }
    
    public boolean canAddNodes() {
        // Adding is allowed either by ownership of the displayed projects or by the
        // shared-projects edit privilege.
        return canModifyDisplayedProjects() || canEditOtherUsersNodes();
    }
    
    public boolean canMoveNodes() {
        // Moving is allowed either by the shared-projects move privilege or by ownership of the
        // displayed projects.
        return (canMoveOtherUsersNodes() || canModifyDisplayedProjects());
    }
    
    /**
     * True for administrators or holders of the shared-projects edit privilege, regardless of
     * which tree model is showing.
     */
    public boolean canEditOtherUsersNodes() {
        MOMCPrivilegesInterface privs = connection().privileges();
        if (privs.isAdministrator()) {
            return true;
        }
        if (privs.canEditSharedProjects()) {
            return true;
        }
        return false;
    }
    
    /**
     * True for administrators or holders of the shared-projects delete privilege; canRemoveNodes
     * combines it with canModifyDisplayedProjects.
     */
    public boolean canDeleteOtherUsersNodes() {
        MOMCPrivilegesInterface privs = connection().privileges();
        if (privs.isAdministrator()) {
            return true;
        }
        if(privs.canDeleteSharedProjects()) {
            return true;
        }
        return false;
    }

    public boolean canExportSequence() {
        // Export needs a selected node, an export service, and a non-null output target on that
        // service; any missing piece disables the context menu item.
        TreeNode node = getProjectsEditorTree().getSelectedTreeNode();
        if (node != null) {
            MOMCSequentialExportServiceControllerInterface serviceController = getSequentialExportService();
            if (serviceController != null && serviceController.getSequentialOutputTarget() != null) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * True for administrators or holders of the shared-projects move privilege.
     */
    public boolean canMoveOtherUsersNodes() {
        MOMCPrivilegesInterface privs = connection().privileges();
        if (privs.isAdministrator()) {
            return true;
        }
        if (privs.canMoveSharedProjects()) {
            return true;
        }
        return false;
    }
    public boolean canRemoveNodes() {
        return canModifyDisplayedProjects() || canDeleteOtherUsersNodes();
    }
    
    public boolean canRenameNodes() {
        // In other-users mode the direct children of the other-users root cannot be renamed,
        // whatever the privileges; deeper nodes follow the usual rule.
        if (isDisplayingOtherUsers()) {
            return (!isLeadSelectionAChildOfOtherUsersRoot() && (canModifyDisplayedProjects() || canEditOtherUsersNodes()));
        }
        return canModifyDisplayedProjects() || canEditOtherUsersNodes();
    }

    /**
     * Sharing needs administrator or shared-edit rights and is offered only while the private
     * model is showing, since it moves items from private to shared.
     */
    public final boolean canShareNodes() {
        boolean retVal = false;
        MOMCPrivilegesInterface privs = connection().privileges();
        if (privs != null) {
            retVal = privs.isAdministrator() || privs.canEditSharedProjects();
            if (retVal) {
                MOMCAbstractCollectionsTreeModel curTreeModel = getCurrentTreeModel();
                retVal = curTreeModel.equals(getPrivateProjectsTreeModel());
            }
        }
        return retVal;
    }

    /**
     * The mirror of canShareNodes: same rights, but offered only while the shared model is
     * showing.
     */
    public final boolean canUnshareNodes() {
        boolean retVal = false;
        MOMCPrivilegesInterface privs = connection().privileges();
        if (privs != null) {
            retVal = privs.isAdministrator() || privs.canEditSharedProjects();
            if (retVal) {
                MOMCAbstractCollectionsTreeModel curTreeModel = getCurrentTreeModel();
                retVal = curTreeModel.equals(getSharedProjectsTreeModel());
            }
        }
        return retVal;
    }

    /**
     * Compares at most MAX_COMPARE_COUNT records of the project. Sizing, and fetching when small
     * enough, run on the task runner; the compare call and warnings are posted to the Swing event
     * thread. Returns silently when the project is null or no compare service exists.
     */
    public void compareProjectContents(final MOMCProjectNodeInterface proj) {
        if (proj == null) { return; }
        final MOMCCompareServiceControllerInterface compareService = getCompareRecordsService();
        if (compareService == null) { return; }
        
        Runnable task = new Runnable() {
            public void run() {
                try {
                    final MOMCRecordSetInterface rs = proj.getRecordSet();
                    // The full size decides whether to warn, while itemCount is clamped for the
                    // fetch: 400 gives showItemCount 250, and 120 stays 120.
                    int rsSize = rs.size();
                    int itemCount = rsSize;
                    if (itemCount > MAX_COMPARE_COUNT) { itemCount = MAX_COMPARE_COUNT; }
                    final int showItemCount = itemCount;
                    
                    // Fetches the first showItemCount records and hands them to the compare
                    // service on the event thread; fetch failures are reported as an error
                    // notification rather than thrown.
                    final Runnable performCompareTask = new Runnable() {
                        public void run() {
                            try {
                                final List records = rs.fetchFromBeginning(showItemCount);
                                Runnable showCompareTask = new Runnable() {
                                    public void run() {
                                        // A fetch that returns no records produces a warning
                                        // naming the project instead of an empty compare.
                                        if (records.size() > 0) {
                                            compareService.compareRecords(records, null);
                                        }
                                        else {
                                            MOUIRealm uiRealm = uiRealm();
                                            MONotificationManager.postGeneralWarningNotification(uiRealm, uiRealm, "Could not compare any records.  The project, " +
                                                proj.getName() + ", is empty.");
                                        }
                                    }
                                };
                                SwingUtilities.invokeLater(showCompareTask);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                MOUIRealm uiRealm = uiRealm();
                                MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
                            }
                        }
                    };

                    // Too many records: the confirmation panel is shown on the event thread, and
                    // nothing is fetched unless the user presses its OK button.
                    if (rsSize > MAX_COMPARE_COUNT) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                MOMessagePanelController panelController = getCompareMessagePanelController();
                                ((MOWarningMessagePanel)panelController.getMessagePanel()).getOkButton().addActionListener(new AbstractAction() {
                                    public void actionPerformed(ActionEvent ae) {
                                        performCompareTask.run();
                                    }
                                });
                                panelController.showMessageRelativeTo(getProjectsEditorTree().getRootPane());
                            }
                        });
                    }
                    else {
                        // Small enough to compare whole, so the fetch runs immediately inside the
                        // queued task.
                        performCompareTask.run();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    MOUIRealm uiRealm = uiRealm();
                    MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
                }
            }
        };
        // Returns at once; all record access happens when the task runner executes the task.
        getTaskRunner().addTask(task);
    }
    
    /**
     * Exports every record of the project, without the cap used by compare, passing the project
     * name under the PREFIX option. Fetching runs on the task runner, and the export call or the
     * empty-project warning runs on the event thread.
     */
    public void exportProjectContentsAsSequence(final MOMCProjectNodeInterface proj) {
        if (proj == null) { return; }

        Runnable task = new Runnable() {
            public void run() {
                try {
                    final MOMCRecordSetInterface rs = proj.getRecordSet();
                    // fetchFromBeginning with the full size reads the whole record set in one
                    // call.
                    final List records = rs.fetchFromBeginning(rs.size());
                    
                    SwingUtilities.invokeLater(
                        new Runnable() {
                            public void run() {
                                if (records.size() > 0) {
                                    Map options = new HashMap();
                                    options.put("PREFIX", proj.getName());
                                    getSequentialExportService().outputRecordSequence(records, options);
                                }
                                else {
                                    MOUIRealm uiRealm = uiRealm();
                                    MONotificationManager.postGeneralWarningNotification(uiRealm, uiRealm, "Could not export any records.  The project, " +
                                        proj.getName() + ", is empty.");
                                }
                            }
                        }
                    );
                }
                catch (Exception e) {
                    e.printStackTrace();
                    MOUIRealm uiRealm = uiRealm();
                    MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
                }
            }
        };
        
        getTaskRunner().addTask(task);
    }
    
    /**
     * Chooses the localized label by identity comparison of the current model against the three
     * group models; any other model, or none, gives null.
     */
    public String getTitleOfEditor() {
        String retVal = null;
        MOMCAbstractCollectionsTreeModel currentTreeModel = getCurrentTreeModel();
        MOMCProjectsTreeModelResources treeModelResources = (MOMCProjectsTreeModelResources)getTreeModelResources();

        if (currentTreeModel == treeModelResources.getTreeModelForPrivateCollectionsGroup()) {
            retVal = uiRealm().localizer().localize(this, PRIVATE_PROJECTS_LABEL);
        }
        else if (currentTreeModel == treeModelResources.getTreeModelForSharedCollectionsGroup()) {
            retVal = uiRealm().localizer().localize(this, PUBLIC_PROJECTS_LABEL);
        }
        else if (currentTreeModel == treeModelResources.getTreeModelForOtherUsersCollectionsGroup()) {
            retVal = uiRealm().localizer().localize(this, OTHER_USERS_PROJECTS_LABEL);
        }
        return retVal;
    }
    
    
    // project template methods

    public Preferences getDeleteWarningPreferences() {
        // Resolves to the user preferences node projects/deleteWarning, creating nodes as the
        // Preferences API does on access.
        return uiRealm().preferencesManager().userPreferences().node(PROJECT_PREFS_NODE).node(DELETE_WARNING_PREFS_NODE);
    }
    
    /**
     * Both accessors cast the base resources to the projects type, so this controller requires
     * MOMCProjectsTreeModelResources.
     */
    public MOMCAbstractCollectionsTreeModel getPrivateProjectsTreeModel() {
        MOMCProjectsTreeModelResources resources = (MOMCProjectsTreeModelResources)super.getTreeModelResources();
        return resources.getTreeModelForCollectionsGroup(resources.getPrivateCollectionsGroup());
    }
    
    public MOMCAbstractCollectionsTreeModel getSharedProjectsTreeModel() {
        MOMCProjectsTreeModelResources resources = (MOMCProjectsTreeModelResources)super.getTreeModelResources();
        return resources.getTreeModelForCollectionsGroup(resources.getSharedCollectionsGroup());
    }
    
    public String getDeleteWarningTitle() {
        return "Delete Project Item";
    }
    
    /**
     * Builds the confirmation text from the current selection count. With one item or none it uses
     * the singular question; with, say, 3 selected it splits the localized sentence at @ and
     * yields "Are you sure that you want to delete the 3 selected project items?" followed by the
     * note. A localization whose split at @ does not give exactly two parts, for example one with
     * no @, is returned as it is, without the note.
     */
    public String getDeleteWarningMessage() {
        Object[] selectedNodes = getEditorTree().getSelectionPaths();
        MOLocalizer l = uiRealm().localizer();
        String followingMsg = l.localize(this, "Following the delete operation, items stored within projects will still be available in the database.");
        if (selectedNodes.length <= 1) {
            return l.localize(this, "Are you sure that you want to delete the current selection?") + "  " + followingMsg;
        }
        String areYouSureMsg = l.localize(this, "Are you sure that you want to delete the @ selected project items?");
        String[] parts = areYouSureMsg.split("@");
        if (parts.length != 2) { return areYouSureMsg; }
        return parts[0] + selectedNodes.length + parts[1] + "  " + followingMsg;
    }
    
    public String getDeleteButtonText() {
        return "Delete";
    }
    
    public MOMCSelectUsersController getSelectUsersController() {
        // Created on first use and then reused for every edit of the displayed user list.
        if (_selectUsersController == null) {
            _selectUsersController = new MOMCSelectUsersController(uiRealm());
        }
        return _selectUsersController;
    }
    


    // MOStateValidationInterface implementation

    public boolean validateState(Object sender) {
        // Handles only JCheckBoxMenuItem senders that carry a responder message, returning true
        // for those and false for everything else. The two ordering items also get their check
        // mark set from the current sort mode.
        boolean retVal = false;
        if (jCheckBoxMenuItemClass().isInstance(sender)) {
            String message = MOResponderAction.getMessageForSender(sender);
            if (message != null) {
                retVal = true;
                if ("orderProjectListAscending".equals(message)) {
                    ((JCheckBoxMenuItem)sender).setSelected(isProjectListAscending());
                }
                else if ("orderProjectListDescending".equals(message)) {
                    ((JCheckBoxMenuItem)sender).setSelected(!isProjectListAscending());
                }
            }
        }
        return retVal;
    }

    // end of MOStateValidationInterface




    // MOResponderAction actions ...

    public void newProject(Object sender) {
        // The three project actions forward to the base add-item, add-group and remove-item
        // operations, whose enablement is checked under newProject, newProjectGroup and
        // deleteProject.
        addItem(sender);
    }
    
    public void newProjectGroup(Object sender) {
        addGroup(sender);
    }
    
    public void deleteProject(Object sender) {
        removeItem(sender);
    }

    /**
     * Windows showing a project about to be deleted go back to browsing first.
     */
    public void deleteCollectionsNodes(MOMCAbstractCollectionsNode[] nodes) {
        // Every node gets the will-be-deleted notification before any is removed by the base
        // class, so listeners still see the nodes intact; openInNewWindow is false because nothing
        // is opened.
        for (int i = 0; i < nodes.length; i++) {
            postProjectNotification(nodes[i].getCollectionsNode(), MOMCProjectsNotificationConstants.nProjectWillBeDeleted, false);
        }
        super.deleteCollectionsNodes(nodes);
    }
    
    public void editListOfDisplayedUsers(Object sender) {
        // Works only when the tree's root wraps a subset-of-users group, which holds while the
        // other-users model is showing, and when the container has a root pane for the dialog.
        // Accepted changes reload the current model; rejected ones leave it unchanged.
        JRootPane rootPane = getEditorContainer().getRootPane();
        MOMCSubsetOfUserCollectionsNodesGroup subsetNode = null;
        Object root = getEditorTree().getModel().getRoot();
        if (root instanceof MOMCAbstractCollectionsNode) {
            MOMCCollectionsNodeInterface cNode = ((MOMCAbstractCollectionsNode)root).getCollectionsNode();
            if (cNode instanceof MOMCSubsetOfUserCollectionsNodesGroup) {
                subsetNode = (MOMCSubsetOfUserCollectionsNodesGroup)cNode;
            }
        }
        if (subsetNode != null && rootPane != null) {
            try {
                MOMCSelectUsersController.Callback callback = new MOMCSelectUsersController.Callback() {
                    public void changesWereAccepted(MOMCSelectUsersController controller, MOMCSubsetOfUserCollectionsNodesGroup subsetNode) {
                        getCurrentTreeModel().reload();
                    }
                    public void changesWereRejected(MOMCSelectUsersController controller, MOMCSubsetOfUserCollectionsNodesGroup subsetNode) {
                        // nothing to do 
                    }
                };
                getSelectUsersController().solicitUsersToDisplay(rootPane, subsetNode, callback);
            }
            catch (Exception e) { e.printStackTrace(); }
        }
    }
    
    public void compareProject(Object sender) {
        // Only project nodes are compared; a selected group or no selection does nothing.
        MOMCCollectionsNodeInterface cNode = getSelectedCollectionsNode();
        if (cNode instanceof MOMCProjectNodeInterface) {
            compareProjectContents((MOMCProjectNodeInterface)cNode);
        }
    }
    
    public void exportProjectSequence(Object sender) {
        // As with compare, only a selected project node is exported.
        MOMCCollectionsNodeInterface cNode = getSelectedCollectionsNode();
        if (cNode instanceof MOMCProjectNodeInterface) {
            exportProjectContentsAsSequence((MOMCProjectNodeInterface)cNode);
        }
    }

    public void openProject(Object sender) {
        doOpenSelectedProject(false);
    }
    
    public void openProjectInNewWindow(Object sender) {
        doOpenSelectedProject(true);
    }

    public void orderProjectListAscending(Object sender) {
        // The comparator is replaced only while a model is showing; its mode is what validateState
        // and validateMessage read back.
        MOMCAbstractCollectionsTreeModel model = getCurrentTreeModel();
        if (model != null) {
            // isProjectListAscending reads this same SORT_ASCENDING mode.
            setSortComparator(new MOMCCollectionsComparator(MOMCCollectionsComparator.SORT_ASCENDING));
        }
    }

    public void orderProjectListDescending(Object sender) {
        MOMCAbstractCollectionsTreeModel model = getCurrentTreeModel();
        if (model != null) {
            setSortComparator(new MOMCCollectionsComparator(MOMCCollectionsComparator.SORT_DESCENDING));
        }
    }
    
    public void renameProject(Object sender) {
        // Renaming is done by in-place editing of the lead selection path, and only when
        // canRenameNodes allows it.
        if (canRenameNodes()) {
            TreePath path = getProjectsEditorTree().getLeadSelectionPath();
            if (path != null) {
                getProjectsEditorTree().startEditingAtPath(path);
            }
        }
    }

    public void refreshProjects(Object sender) {
        // Reloads the model attached to the tree itself, refetching the visible projects.
        MOMCAbstractCollectionsTreeModel model = (MOMCAbstractCollectionsTreeModel)getProjectsEditorTree().getModel();
        if (model != null) {
            model.reload();
        }
    }
    
    public void shareProject(Object sender) {
        shareSelectedNodes();
    }
    
    public void unshareProject(Object sender) {
        unshareSelectedNodes();
    }

	public MOMCAbstractCollectionsGroupNode addNewUntitledCollectionsGroup(MOMCAbstractCollectionsGroupNode parent) {
		// Both factory methods require a MOMCProjectsGroupNode; any other group node type fails
		// the cast.
		return ((MOMCProjectsGroupNode)parent).addNewUnitledGroup();
	}

	public MOMCAbstractCollectionsNode addNewUntitledCollectionsNode(MOMCAbstractCollectionsGroupNode group) {
        return ((MOMCProjectsGroupNode)group).addNewUnitledProject();
	}

    // End of MOResponderAction actions ...


	
    // Protected and private methods ...

    protected void activateOtherUsersControls() {
        if (getEditorContainer() instanceof MOMCProjectsPrivateOrSharedContainer) {
            MOMCProjectsPrivateOrSharedContainer editorContainer = (MOMCProjectsPrivateOrSharedContainer)getEditorContainer();
        }
    }
    
    protected void deactivateOtherUsersControls() {
        if (getEditorContainer() instanceof MOMCProjectsPrivateOrSharedContainer) {
            MOMCProjectsPrivateOrSharedContainer editorContainer = (MOMCProjectsPrivateOrSharedContainer)getEditorContainer();
        }
    }

    /**
     * A selected group is expanded along the selection path rather than opened; any other node is
     * treated as a project and announced with displayContentsOfProject, carrying the new-window
     * flag. With nothing selected it does nothing.
     */
    protected void doOpenSelectedProject(boolean openInNewWindow) {
        MOMCCollectionsNodeInterface cNode = getSelectedCollectionsNode();
        if (cNode != null) {
            if (collectionsGroupInterfaceClass().isInstance(cNode)) {
                MOMCProjectsEditorTree tree = getProjectsEditorTree();
                tree.expandPath(tree.getSelectionModel().getSelectionPath());
            }
            else {
                postProjectNotification((MOMCProjectNodeInterface)cNode, "displayContentsOfProject", openInNewWindow);
            }
        }
    }

    protected MOMessagePanelController getCompareMessagePanelController() {
        MOLocalizer l = uiRealm().localizer();
        // The message names the same 250 as MAX_COMPARE_COUNT; both must change together.
        MOWarningMessagePanel panel = new MOWarningMessagePanel(uiRealm(), 
            l.localize(this, "Project Too Large to Compare"), 
            l.localize(this, "There are too many records in this project to compare all at once.  Would you like to compare only the first 250?"),
            l.localize(this, "Compare 250"));
        return new MOMessagePanelController(uiRealm(), panel);
    }
    
    protected MOMCCollectionsNodeInterface getSelectedCollectionsNode() {
        MOMCCollectionsNodeInterface retVal = null;
        // The selected tree node is assumed to be a MOMCAbstractCollectionsNode; null selection
        // yields null.
        MOMCAbstractCollectionsNode treeNode =(MOMCAbstractCollectionsNode)getProjectsEditorTree().getSelectedTreeNode();
        if (treeNode != null) {
            retVal = treeNode.getCollectionsNode();
        }
        return retVal;
    }

    /**
     * Returns null when the container is not a private-or-shared container, and
     * setDisplayingOtherUsers then skips the button update.
     */
    protected AbstractButton getOtherUsersButton() {
        AbstractButton retVal = null;
        MOMCAbstractCollectionsContainer container = getEditorContainer();
        if (container instanceof MOMCProjectsPrivateOrSharedContainer) {
            retVal = ((MOMCProjectsPrivateOrSharedContainer)container).getOtherUsersButton();
        }
        return retVal;
    }
    
    protected MOTaskRunner getTaskRunner() {
        if (_taskRunner == null) {
            // Created on first use, named after this controller, and shared by the compare and
            // export tasks.
            _taskRunner = new MOTaskRunner(toString());
        }
        return _taskRunner;
    }

    /**
     * Runs once, on the first setDisplayingOtherUsers call. It replaces the edit-users button's
     * action with one that keeps the icon, has no name, and opens the user-selection dialog. It
     * enables other-users mode only for administrators and makes the other-users button switch the
     * model.
     */
    protected void initializeOtherUsersSupport(MOMCAbstractCollectionsContainer editorContainer) {
        if (editorContainer instanceof MOMCProjectsPrivateOrSharedContainer) {
            MOMCProjectsPrivateOrSharedContainer editorView = (MOMCProjectsPrivateOrSharedContainer)editorContainer;
            
            AbstractButton b = editorView.getEditDisplayedUsersButton();
            b.setAction(new AbstractAction(null, b.getIcon()) {
                public void actionPerformed(ActionEvent ae) {
                    editListOfDisplayedUsers(ae.getSource());
                }
            });
            
            editorView.setOtherUsersModeEnabled(connection().privileges().isAdministrator());
            editorView.getOtherUsersButton().addActionListener(new _ShowOtherUsersNodesAction());
        }
    }
    
    protected boolean isDisplayingOtherUsers() {
        // Before any mode has been set, the editor counts as not showing other users.
        if (_isOtherUsersActive == null) {
            return false;
        }
        return _isOtherUsersActive;
    }
    
    /**
     * True when the lead node's parent wraps the subset-of-users group, that is, when the lead is
     * a top-level entry under the other-users root.
     */
    protected boolean isLeadSelectionAChildOfOtherUsersRoot() {
        MOMCAbstractCollectionsNode lead = getLeadSelection();
        if (lead == null) {
            return false;
        }
        MOMCAbstractCollectionsNode node = (MOMCAbstractCollectionsNode)lead.getParent();
        if (node != null && node.getCollectionsNode() instanceof MOMCSubsetOfUserCollectionsNodesGroup) {
            return true;
        }
       
        return false;
    }
    
    /**
     * Uses the base class's current parent node; when it is the other-users root, add, delete and
     * share commands are disabled in validateMessage.
     */
    protected boolean isParentNodeTheOtherUsersRoot() {
        MOMCAbstractCollectionsNode node = getCurrentParentNode();
        if (node != null && node.getCollectionsNode() instanceof MOMCSubsetOfUserCollectionsNodesGroup) {
            return true;
        }
        return false;
    }

    /**
     * Ascending is assumed when no model is showing or its comparator is not a
     * MOMCCollectionsComparator, so the descending command stays enabled in those cases.
     */
    protected boolean isProjectListAscending() {
        boolean retVal = true;
        MOMCAbstractCollectionsTreeModel model = getCurrentTreeModel();
        if (model != null) {
            Comparator comp = model.getSortComparator();
            if (comp instanceof MOMCCollectionsComparator) {
                retVal = ((MOMCCollectionsComparator)comp).getSortMode() == MOMCCollectionsComparator.SORT_ASCENDING;
            }
        }
        return retVal;
    }
    
    /**
     * Listeners find the realm under target, the node under object, and a map under object2 whose
     * openInNewWindow key holds a Boolean.
     */
    protected void postProjectNotification(MOMCCollectionsNodeInterface project, String notification, boolean openInNewWindow) {
        MONotificationManager notMgr = uiRealm().notificationManager();
        Map info = new HashMap(), attrs = new HashMap();
        attrs.put("openInNewWindow", openInNewWindow ? Boolean.TRUE : Boolean.FALSE);
        info.put("target", uiRealm());
        info.put("object", project);
        info.put("object2", attrs);
        notMgr.postNotification(new MONotification(this, notification, info));
    }
    
    protected void setDisplayingOtherUsers(boolean isActive) {
        // The setup work runs only on the first call or when the mode actually changes; the
        // button's selected state is synced on every call.
        if (_isOtherUsersActive == null || _isOtherUsersActive.booleanValue() != isActive) {
            if (_isOtherUsersActive == null) {
                initializeOtherUsersSupport(getEditorContainer());
            }
            _isOtherUsersActive = isActive ? Boolean.TRUE : Boolean.FALSE;
            if (isActive) {
                activateOtherUsersControls();
            }
            else {
                deactivateOtherUsersControls();
            }
            MOMCProjectsTreeModelResources tmr = (MOMCProjectsTreeModelResources)getTreeModelResources();
            // Makes the other-users group visible by default only while that mode is active.
            tmr.setCollectionsGroupVisibleByDefault(tmr.getOtherUsersCollectionsGroup(), isActive);
        }
        AbstractButton b = getOtherUsersButton();
        if (b != null) {
            b.setSelected(isActive);
        }
    }
    
    /**
     * The message is recomputed on each request, so the delete panel always reflects the current
     * selection count.
     */
    protected MOMCOptionalWarningMessagePanelController getWarningMessagePanelController() {
        MOMCOptionalWarningMessagePanelController retVal = super.getWarningMessagePanelController();
        retVal.getMessagePanel().setMessageText(getDeleteWarningMessage());
        return retVal;
    }
    
    protected void initialize(MOMCAbstractCollectionsContainer editorContainer) {
        // Does nothing until _init has set _isInitialized, so any earlier call made before
        // _winController is stored is ignored. The expansion listener is added each time this runs
        // with the flag set.
        if (_isInitialized) {
            super.initialize(editorContainer);
            getEditorTree().addTreeExpansionListener(new _TreeExpansionListener());
        }
    }

    protected void updatePrivateOrSharedSelector() {
        super.updatePrivateOrSharedSelector();
        MOMCProjectsTreeModelResources treeModelResources = (MOMCProjectsTreeModelResources)getTreeModelResources();
        // Other-users mode follows purely from which model is current, by identity comparison.
        boolean isOtherUsersActive = (getCurrentTreeModel() == treeModelResources.getTreeModelForOtherUsersCollectionsGroup());
        setDisplayingOtherUsers(isOtherUsersActive);
        updateButtonState();
    }
    
    protected void setEditorContainer(MOMCAbstractCollectionsContainer editorContainer) {
        // Only projects editor trees get the contextual menu kit, registered under the name
        // project with the compare and export additions.
        super.setEditorContainer(editorContainer);
        if (editorContainer != null) {
            MOMCAbstractCollectionsTree tree = editorContainer.getCollectionsEditor();
            if (tree instanceof MOMCProjectsEditorTree) {
                MOMCProjectsEditorTree projTree = (MOMCProjectsEditorTree)tree;
                projTree.setContextualMenuKit(new MOContextualMenuKit(uiRealm(), projTree, "project", new _ContextualMenuAugmentation(uiRealm())));
            }
        }
    }
    
    /**
     * The base enables its own buttons first; these calls then override the three main buttons
     * with the project-specific rules of validateMessage.
     */
    protected void updateButtonState() {
        super.updateButtonState();
        MOMCAbstractCollectionsContainer container = getEditorContainer();
        
        // New Project Button
        _validateMessageForButton("newProject", container.getAddButton());
        // New Folder Button
        _validateMessageForButton("newProjectGroup", container.getAddGroupButton());
        // Delete Button
        _validateMessageForButton("deleteProject", container.getRemoveButton());
    }
    
    private void _init(MOMCDatabaseViewWindowControllerInterface aWinController, MOMCAbstractCollectionsContainer editorContainer) {
        _winController = aWinController;
        _isInitialized = true;
        initialize(editorContainer);
    }
    
    /**
     * Buttons without an action are left untouched; the action's enabled flag, not the button's,
     * is changed.
     */
    private void _validateMessageForButton(String message, AbstractButton b) {
        Action a = b.getAction();
        if (a != null) {
            a.setEnabled(validateMessage(message));
        }
    }


    // overridden from MOMCAbstractCollectionsContainerController

    public boolean validateMessage(String message) {
        // The base add, group and delete messages are refused while the current parent is the
        // other-users root; otherwise the base decides.
        if ("addItem".equals(message) || "addGroup".equals(message) || "delete".equals(message) || "removeItem".equals(message)) {
            if (isParentNodeTheOtherUsersRoot()) { return false; }
            return super.validateMessage(message);
        }
        // The project-specific names map onto base messages: deleteProject to removeItem,
        // newProject to addItem, newProjectGroup to addGroup, each also refused under the
        // other-users root.
        if ("deleteProject".equals(message)) {
            return (!isParentNodeTheOtherUsersRoot() && super.validateMessage("removeItem"));
        }
        if ("newProject".equals(message)) {
            return (!isParentNodeTheOtherUsersRoot() && super.validateMessage("addItem"));
        }
        if ("newProjectGroup".equals(message)) {
            return (!isParentNodeTheOtherUsersRoot() && super.validateMessage("addGroup"));
        }

        // Each ordering command is enabled only when the list is not already in that order, so
        // exactly one of the two is enabled at a time.
        if ("orderProjectListAscending".equals(message)) {
            return (!isProjectListAscending());
        }
        else if ("orderProjectListDescending".equals(message)) {
            return (isProjectListAscending());
        }
        
        // These commands need a selection; with none, or for any other message, the base class
        // decides.
        boolean hasSelection = (getProjectsEditorTree().getSelectedTreeNode() != null);
        if (hasSelection) {
            if ("openProject".equals(message)) {
                return true;
            }
            if ("renameProject".equals(message)) {
                MOMCAbstractCollectionsNode lead = getLeadSelection();
                // Renaming also requires the rename privilege on the lead node.
                return (!isLeadSelectionAChildOfOtherUsersRoot() && lead != null && isPrivilegedUserForNodes(new Object[] {lead}, RENAME_OP));
            }
            if ("shareProject".equals(message)) {
                return (!isParentNodeTheOtherUsersRoot() && canShareNodes());
            }
            if ("unshareProject".equals(message)) {
                return (!isParentNodeTheOtherUsersRoot() && canUnshareNodes());
            }
        }
        return super.validateMessage(message);
    }

    // end of overridden from MOMCAbstractCollectionsContainerController



    
    // Inner Class

    private class _ContextualMenuAugmentation implements MOContextualMenuKit.ContextualMenuAugmentation {

        /**
         * The menu items are built once and cached in _info; only their enabled states are
         * refreshed on later requests.
         */
        private MOContextualMenuKit.CustomContextualMenuInfo _info;

        private Action _compareAction, _sequentialExportAction;
        private MOUIRealm _uiRealm;

        public _ContextualMenuAugmentation(MOUIRealm uiRealm) { 
            _uiRealm = uiRealm;
        }
        
        /**
         * Builds the added items on first call: sequence export always, and compare only when a
         * compare service exists, placed first in the list.
         */
        public MOContextualMenuKit.CustomContextualMenuInfo getCustomContextualMenuInfo() {
            if (_info == null) {
                List menuItems = new ArrayList();
                
                String sequentialExportTargetName = _uiRealm.localizer().localize(this, EXPORT_SEQUENCE_TEXT);
                JMenuItem sequentialExportItem = new JMenuItem(sequentialExportTargetName);
                Action sequentialExportAction = new AbstractAction(sequentialExportTargetName) {
                    public void actionPerformed(ActionEvent ae) {
                        exportProjectSequence(this);
                    }
                };
                sequentialExportItem.setAction(sequentialExportAction);
                menuItems.add(sequentialExportItem);
                
                String compareContentsName = _uiRealm.localizer().localize(this, COMPARE_PROJECT_CONTENTS_TEXT);
                JMenuItem compareItem = new JMenuItem(compareContentsName);
                Action compareAction = new AbstractAction(compareContentsName) {
                    public void actionPerformed(ActionEvent ae) {
                        compareProject(this);
                    }
                };
                compareItem.setAction(compareAction);
                
                if (getCompareRecordsService() != null) {
                    menuItems.add(0, compareItem);
                    _compareAction = compareAction;
                }
                // The component array keeps the order built above, with compare first when
                // present.
                _info = new MOContextualMenuKit.CustomContextualMenuInfo((Component[])menuItems.toArray(new Component[menuItems.size()]), -1);
                _sequentialExportAction = sequentialExportAction;
            }
            // Compare stays enabled whenever it is present, while export is re-checked against the
            // current selection and export target each time the menu is requested.
            if (_compareAction != null) {
                _compareAction.setEnabled(true);
            }
            if (_sequentialExportAction != null) {
                _sequentialExportAction.setEnabled(canExportSequence());
            }
            return _info;
        }
    }

    // end of: _ContextualMenuAugmentation


    // Inner Class

    private class _ShowOtherUsersNodesAction extends AbstractAction {

        public _ShowOtherUsersNodesAction() { super(); }
        /**
         * Responds only to the other-users button, switching the editor to the other-users tree
         * model.
         */
        public void actionPerformed(ActionEvent ae) {
            Object source = ae.getSource();
            if (source == getOtherUsersButton()) {
                setCurrentTreeModel(((MOMCProjectsTreeModelResources)getTreeModelResources()).getTreeModelForOtherUsersCollectionsGroup());
            }
        }
    }

    // End of inner class: _ShowOtherUsersNodesAction
    
    
    // Inner Class

    private class _TreeExpansionListener implements TreeExpansionListener {

        /**
         * Expanding or collapsing a node can change the current parent and selection, so button
         * enablement is recomputed on both events.
         */
        public void treeExpanded(TreeExpansionEvent event) { updateButtonState(); }
        public void treeCollapsed(TreeExpansionEvent event) { updateButtonState(); }
    }

    // End of inner class: _TreeExpansionListener


    // Class lookup helpers ...

    static Class class$(String className) {
      // Resolves a class by name, turning a ClassNotFoundException into a NoClassDefFoundError
      // that keeps the original as its cause.
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
    }

    /**
     * Cache for the resolved JCheckBoxMenuItem class; null until the accessor first runs.
     */
    static Class jCheckBoxMenuItemClass;

    static Class jCheckBoxMenuItemClass() {
      // Resolved on first call and cached in the static field; validateState uses it for its
      // isInstance test.
      return (jCheckBoxMenuItemClass == null) ? (jCheckBoxMenuItemClass = class$("javax.swing.JCheckBoxMenuItem")) : jCheckBoxMenuItemClass;
    }

    static Class collectionsGroupInterfaceClass;

    static Class collectionsGroupInterfaceClass() {
        // Resolved on first call and cached; doOpenSelectedProject uses it to tell groups, which
        // expand, from projects, which open.
        return (collectionsGroupInterfaceClass == null) ? (collectionsGroupInterfaceClass = class$("com.dalnefen.merlin.core.MOMCCollectionsGroupInterface")) : collectionsGroupInterfaceClass;
    }
}
