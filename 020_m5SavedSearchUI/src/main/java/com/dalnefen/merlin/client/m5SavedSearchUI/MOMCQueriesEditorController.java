package com.dalnefen.merlin.client.m5SavedSearchUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsContainer;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsContainerController;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsGroupNode;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsNode;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsTreeModel;
import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsTreeModelResourcesInterface;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCPrivilegesInterface;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCQueryNodeInterface;

import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 * Controller class responsible for managing and editing online Queries.
 */
public class MOMCQueriesEditorController extends MOMCAbstractCollectionsContainerController 
implements MOMCSavedSearchResponderMessageConstants
{
    /**
     *  Interface for handling specific query activation tasks.
     */
    public interface QueryActivator
    {
        public void activateQuery(MOMCQueryNodeInterface queryNode, 
                                  boolean              inNewWindowOrTab);
    }

    /**
     *  Key for preference resource that contains user preferences for the state 
     *  of the Delete Warning.
     */
    public static final String DELETE_WARNING_PREFS_NODE = "deleteWarning";

    /**
     *  Key for preferences resource that contains user preferences for queries.
     */
    public static final String QUERY_PREFS_NODE = "queries";

    /**
     *  Localized label string for private queries view.
     */
    public static final String PRIVATE_SEARCHES_LABEL = "Private Searches";

    /**
     *  Localized label string for public queries view.
     */
    public static final String PUBLIC_SEARCHES_LABEL  = "Shared Searches";


    private boolean                       _isInitialized;
    private MOMCRecentQuerySelectorDialogController _recentQuerySelector;
    private QueryActivator                _queryActivator;
    private Preferences                   _loginQueryPrefs;
    private AbstractButton                _setLoginQueryButton;


    /**
     *  Constructor.
     *
     * @param uiRealm
     * @param inConnection
     * @param inTreeModelResources
     */

    public MOMCQueriesEditorController(MOUIRealm                            uiRealm,
                                       MOMCConnectionInterface               inConnection,
                                       MOMCCollectionsTreeModelResourcesInterface   inTreeModelResources,
                                       MOMCAbstractCollectionsContainer     inEditorContainer,
                                       MOMCRecentQuerySelectorDialogController rqsdController,
                                       QueryActivator                       queryActivator)
    {
        // The superclass constructor may call initialize() before the fields below are set;
        // initialize() ignores that call until _init has set _isInitialized.
        super(uiRealm, inConnection, inTreeModelResources, inEditorContainer);
        // Stores the selector and activator before calling initialize() again, so the real
        // initialization sees them set.
        _init(inEditorContainer, rqsdController, queryActivator);
    }

    /**
     * If the recent query selection dialog hasn't been initialized, this
     * returns null, otherwise it returns the recent query selection dialog.
     *
     * @returns null or an instance of our private
     *  recent query seletcion dialog.
     */

    public MOMCRecentQuerySelectorDialogController getRecentQuerySelector()
    {
        return _recentQuerySelector;
    }

    /**
     *  @return the query view activator.
     */

    public QueryActivator getQueryActivator()
    {
        return _queryActivator;
    }

    /**
     *  Gets the queries editor tree that this editor controller manages.
     *
     * @return the editor tree being managed by this controller (or null if
     *  none exists).
     */
    public MOMCQueriesEditorTree getQueriesEditorTree() 
    {
        return (MOMCQueriesEditorTree)getEditorContainer().getCollectionsEditor();
    }

    /**
     *  Determines whether the detail views for the queries hierarchy root 
     *  can be edited.  
     * 
     *  @return <tt>true</tt> if the fields can be edited, <tt>false</tt> if not.
     */
    public boolean canModifyDisplayedQueries() 
    {
        // A null privileges object means every permission check below answers false.
        MOMCPrivilegesInterface privs = connection().privileges();

        if (privs != null) {
            if (privs.isAdministrator()) {
                return true; // always allow editing.
            }
            // Otherwise, we only allow editing of Shared and Private queries,
            // not of other users' query library.
            MOMCAbstractCollectionsTreeModel curTreeModel = getCurrentTreeModel();
            // With no tree model showing, there is nothing to edit.
            if (curTreeModel == null) {
                return false;
            }
            if (!privs.canSaveQueries()) {
                return false; // can't be true in any conditions.
            }
            // Only the private and shared trees are editable for non-administrators; any other
            // tree model falls through to false.
            if (curTreeModel.equals(getPrivateQueriesTreeModel())) {
                return true;
            }
            if (curTreeModel.equals(getSharedQueriesTreeModel()) && privs.canSaveQueries()) {
                return true;
            }
        }
        return false;
    }

    public boolean canAddNodes()
    {
        return canModifyDisplayedQueries();
    }

    public boolean canEditOtherUsersNodes()
    {
        return true;
    }

    public boolean canMoveNodes()
    {
        return canModifyDisplayedQueries();
    }

    public boolean canMoveOtherUsersNodes()
    {
        // Unlike canModifyDisplayedQueries, this does not check privileges for null before calling
        // isAdministrator().
        return connection().privileges().isAdministrator();
    }

    public boolean canDeleteOtherUsersNodes()
    {
        return connection().privileges().isAdministrator();
    }

    public boolean canRemoveNodes()
    {
        return canModifyDisplayedQueries();
    }

    public boolean canRenameNodes()
    {
        return canModifyDisplayedQueries();
    }

    public final boolean canShareNodes()
    {
        boolean retVal = false;
        MOMCPrivilegesInterface privs = connection().privileges();
        if (privs != null) {
            // Administrators may share even without the save-queries privilege, but only from the
            // private tree.
            retVal = privs.isAdministrator() || privs.canSaveQueries();
            if (retVal) {
                MOMCAbstractCollectionsTreeModel curTreeModel = getCurrentTreeModel();
                // The current tree model is not checked for null here, unlike in
                // canModifyDisplayedQueries.
                retVal = curTreeModel.equals(getPrivateQueriesTreeModel());
            }
        }
        return retVal;
    }

    public final boolean canUnshareNodes()
    {
        boolean retVal = false;

        MOMCPrivilegesInterface privs = connection().privileges();
        if (privs != null) {
            // Unsharing is allowed only while the shared tree is showing, mirroring canShareNodes.
            retVal = privs.isAdministrator() || privs.canSaveQueries();
            if (retVal) {
                MOMCAbstractCollectionsTreeModel curTreeModel = getCurrentTreeModel();
                retVal = curTreeModel.equals(getSharedQueriesTreeModel());
            }
        }
        return retVal;
    }

    /**
     *  Retrieves the title of the collections editor.
     *
     * @return the title for the editor.
     */
    public String getTitleOfEditor() 
    {
        String  retVal = null;
        TreeModel curModel = getCurrentTreeModel();
        // Compares by reference, so only the exact model instances from the resources give a
        // title; any other model gives null.
        if (curModel == getTreeModelResources().getTreeModelForPrivateCollectionsGroup()) {
            retVal = uiRealm().localizer().localize(this, PRIVATE_SEARCHES_LABEL);
        }
        else if (curModel == getTreeModelResources().getTreeModelForSharedCollectionsGroup()) {
            retVal = uiRealm().localizer().localize(this, PUBLIC_SEARCHES_LABEL);
        }
        return retVal;
    }

    /**
     *  Gets the user preferences node from which to retrieve the delete
     *  warning pref flag.
     *  
     *  @returns the preferences node for the delete warning.
     */
    public Preferences getDeleteWarningPreferences() 
    {
        // Builds the path queries/deleteWarning under the user's preferences root.
        return uiRealm().preferencesManager().userPreferences().node(QUERY_PREFS_NODE)
                        .node(DELETE_WARNING_PREFS_NODE);
    }

    /**
     *  Retrieves the private queries tree model.
     *
     * @return the tree model for private queries.
     */
    public MOMCAbstractCollectionsTreeModel getPrivateQueriesTreeModel() 
    {
        MOMCQueriesTreeModelResources resources =
        (MOMCQueriesTreeModelResources)super.getTreeModelResources();

        return resources.getTreeModelForCollectionsGroup(resources.getPrivateCollectionsGroup());
    }

    /**
     *  Retrieves the shared queries tree model.
     *
     * @return the tree model for shared queries.
     */
    public MOMCAbstractCollectionsTreeModel getSharedQueriesTreeModel() 
    {
        MOMCQueriesTreeModelResources resources =
        (MOMCQueriesTreeModelResources)super.getTreeModelResources();

        return resources.getTreeModelForCollectionsGroup(resources.getSharedCollectionsGroup());
    }

    /**
     * Retrieves the title string to use for the delete warning items.
     *
     * @return a string to be used for the delete warning.
     */
    public String getDeleteWarningTitle()
    {
        return "Delete Saved Search Item";
    }

    /**
     * Retrieves the message string to use for the delete warning items.
     *
     * @return a string to be used for the delete warning message.
     */
    public String getDeleteWarningMessage()
    {
        return "Are you sure that you want to delete the current selection?";
    }

    /**
     * Retrieves the button text string to use for the delete warning OK
     * button.
     *
     * @return a string for the confirmation button text to be used for the
     * delete warning
     */
    public String getDeleteButtonText()
    {
        return "Delete";
    }

    /**
     *  Gets the ID of the MOMCQueryNodeInterface which is set to open
     *  in new window/tab when the application starts.
     *
     * @return the ID of the query to open on startup, or 0 if no query
     *   should be opened automatically at startup.
     */
    public long getLoginQueryCollectionsNodeID()
    {
        Preferences prefs = getLoginQueryPrefsNode();
        if (prefs != null) {
            // The ID is stored as text by setLoginQueryID and read back with getInt, so an ID
            // above Integer.MAX_VALUE does not parse and reads as 0, the same as "no login query".
            return prefs.getInt("loginQueryID", 0);
        }
        return 0L;
    }

    //
    //  -+- Operations -+-
    //

    /**
     *  Clear the login query
     */

    public void clearLoginQuery(Object sender)
    {
        Preferences prefs = getLoginQueryPrefsNode();
        // Removing the key makes getLoginQueryCollectionsNodeID return 0, so no node matches it.
        prefs.remove("loginQueryID");
        // Repaints so the renderer drops the highlight from the node that was the login query.
        getEditorContainer().getCollectionsEditor().repaint();
    }

    /**
     *  Open selected query in new window (or tabbed window depending)
     *  on current launcher settings).
     *
     *  @param sender object sending the message.
     */

    public void openQueryInNewWindow(Object sender)
    {
        MOMCAbstractCollectionsNode leadSelection = getLeadSelection();
        if (leadSelection instanceof MOMCQueriesItemNode) {
            // Assumes every MOMCQueriesItemNode holds a MOMCQueryNodeInterface; any other
            // collections node type would fail the cast.
            getQueryActivator().activateQuery((MOMCQueryNodeInterface)leadSelection.getCollectionsNode(),
                                              true);
        }
    }

    /**
     *  Identifies the currently selected query as the query to activate upon start
     *  (in a new window when running in desktop mode).
     *
     *  @param sender object sending the message.
     */

    public void setLoginQueryID(Object sender)
    {
        MOMCAbstractCollectionsNode leadSelection = getLeadSelection();
        if (leadSelection instanceof MOMCQueriesItemNode) {
            MOMCCollectionsNodeInterface cNode = leadSelection.getCollectionsNode();
            if ( null != cNode ) {
                long queryId = cNode.getIdentifier();
                Preferences prefs = getLoginQueryPrefsNode();
                // Written as a decimal string so that getInt can parse it back.
                prefs.put("loginQueryID", new Long(queryId).toString());
                // Repaints so the new login query is highlighted at once.
                getEditorContainer().getCollectionsEditor().repaint();
            }
        }
    }

    /**
     *  Activate selected query in current window.
     *
     *  @param sender object sending the message.
     */

    public void activateSavedQuery(Object sender)
    {
        MOMCAbstractCollectionsNode leadSelection = getLeadSelection();
        if (leadSelection instanceof MOMCQueriesItemNode) {
            getQueryActivator().activateQuery(((MOMCQueryNodeInterface)leadSelection.getCollectionsNode()),
                                              false);
        }
    }

    /**
     *  Refresh queries.
     *
     *  @param sender object sending the message.
     */

    public void refreshQueries(Object sender)
    {
            updateModel();
    }

    public MOMCAbstractCollectionsGroupNode addNewUntitledCollectionsGroup(
                                                MOMCAbstractCollectionsGroupNode parent)
    {
        // Group nodes in this tree are expected to be MOMCQueriesGroupNode.
        return ((MOMCQueriesGroupNode)parent).addNewUnitledGroup();
    }

    public MOMCAbstractCollectionsNode addNewUntitledCollectionsNode(
                                               MOMCAbstractCollectionsGroupNode group)
    {
        MOMCRecentQuerySelectorDialogController rqs    = getRecentQuerySelector();
        // Needs the recent query selector from the constructor; returns null, adding nothing, if
        // the user picks no query.
        MOMCQueryInterface            recentQuery    = rqs.promptForRecentQuery();
        return (recentQuery != null) ? ((MOMCQueriesGroupNode)group).addNewUnitledQuery(recentQuery) : null;
    }

    public boolean validateMessage( String aName )
    {
        boolean retVal = super.validateMessage(aName);
        if (retVal) {
            // Narrows the inherited check so the action is enabled only for a single query item
            // that has a backing node, the same condition setLoginQueryID requires.
            if ( "setLoginQueryID".equals( aName ) ) {
                MOMCAbstractCollectionsNode leadSelection = getLeadSelection();
                retVal = (null != leadSelection && leadSelection instanceof MOMCQueriesItemNode && null != leadSelection.getCollectionsNode()); 
            }
        }
        return( retVal );
    }

    //
    //  -+- Protected Methods -+-
    //

    protected Action createSetLoginQueryAction( final AbstractButton         button )
    {
        return new AbstractAction(button.getText()) {
                public boolean isEnabled()
                {
                    // Re-checks on every call, so the enabled state follows the current selection
                    // without listeners.
                    setEnabled(validateMessage("setLoginQueryID"));
                    return super.isEnabled();
                }

                public void actionPerformed( ActionEvent ae )
                {
                    setLoginQueryID(ae.getSource());
                }
               };
    }

    protected Preferences getLoginQueryPrefsNode()
    {
        if (_loginQueryPrefs == null) {
            _loginQueryPrefs = uiRealm().preferencesManager().userPreferences().node("connectionDocRealm");
        }
        return _loginQueryPrefs;
    }

    /**
     *  Gets the button used to associate a query with the login query
     *  auto-open feature.  This button is not always present, and should
     *  be set right before the editor container is set.
     *
     *  A value of <code>null</code> means that the button is not present.
     *
     * @return an <tt>AbstractButton</tt> which associates its message with
     *  setting the login query.
     */

    protected AbstractButton getSetLoginQueryButton()
    {
        return _setLoginQueryButton;
    }

    protected void setSetLoginQueryButton(AbstractButton b)
    {
        // Does nothing when the same button is set again, so its action is not replaced.
        if (_setLoginQueryButton == null || !_setLoginQueryButton.equals(b)) {
            if (_setLoginQueryButton!=null) {
                // Detaches this controller's action from the old button so it stops calling back
                // here.
                _setLoginQueryButton.setAction(null);
            }
            _setLoginQueryButton = b;
            if (b != null) {
                b.setAction(createSetLoginQueryAction(b));
            }
        }
    }

    /**
     *  Initialize controller.
     *
     *  @param editorContainer container for editor (which this controller will manage).
     */

    protected void initialize( MOMCAbstractCollectionsContainer editorContainer )
    {
        if (_isInitialized) {
            // Skips the call made during superclass construction; only the call from _init goes
            // through.
            super.initialize( editorContainer );
        }
    }

    /**
     *  Sets the editor container to which this controller is bound.
     *
     *  @param editorContainer editor container (managed by this controller).
     */
    protected void setEditorContainer(MOMCAbstractCollectionsContainer editorContainer) 
    {
        MOMCAbstractCollectionsContainer oldContainer = getEditorContainer();
        super.setEditorContainer(editorContainer);
        // Runs only when the container changes, so the renderer is not wrapped again for the same
        // container.
        if ( oldContainer==null || !oldContainer.equals(editorContainer )) {
            if (oldContainer!=null && oldContainer instanceof MOMCQueriesPrivateOrSharedContainer) {
                setSetLoginQueryButton(null);
            }
            if(editorContainer != null) {
                JTree tree = editorContainer.getCollectionsEditor();
                // Wraps the tree's current renderer, so the default look is kept and login-query
                // highlighting is added on top.
                tree.setCellRenderer( new MOMCQueriesHighlighterTreeCellRenderer(
                                            new _HighlightSpecifier(),
                                            tree.getCellRenderer()));
                if (editorContainer instanceof MOMCQueriesPrivateOrSharedContainer) {
                    setSetLoginQueryButton(((MOMCQueriesPrivateOrSharedContainer)editorContainer).getSetLoginQueryButton());
                }
            }
        }
    }

    protected void updateButtonState() {
        super.updateButtonState();
        AbstractButton b = getSetLoginQueryButton();
        if (b!=null) {
            Action action = b.getAction();
            if (action!=null) {
                // Keeps the login query button in step with the same rule the context menu uses.
                action.setEnabled(validateMessage("setLoginQueryID"));
            }
        }
    }

    /**
     *  Used to identify if a particular node is considered to be
     *  the node set by the user to be opened upon login for the application.  This
     *  is used by the tree cell renderer to provide some visual feedback
     *  on what this login field is.
     */

    private class _HighlightSpecifier implements MOMCQueriesHighlighterTreeCellRenderer.HighlightSpecifier {
        public boolean shouldHighlightNode( MOMCAbstractCollectionsNode node )
        {
            if (node==null) {
                return false;
            }
            MOMCCollectionsNodeInterface cNode = node.getCollectionsNode();
            if (cNode==null) {
                return false;
            }
            // A node whose identifier is 0 would match when no login query is set.
            return (cNode.getIdentifier() == getLoginQueryCollectionsNodeID());
        }
    }

    //
    //  -+- Private Methods -+-
    //

    private void _init( MOMCAbstractCollectionsContainer editorContainer, 
                        MOMCRecentQuerySelectorDialogController rqsdController,
                        QueryActivator          queryActivator )
    {
        _recentQuerySelector = rqsdController;
        _queryActivator = queryActivator;
        _isInitialized   = true;
        initialize(editorContainer);
    }


}
