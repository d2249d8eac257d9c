package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsTreeModel;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsTreeModelResources;
import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCProjectRootInterface;

import java.util.prefs.Preferences;

/** Tree view model resources manager for projects collections. */
public class MOMCProjectsTreeModelResources extends MOMCAbstractCollectionsTreeModelResources {
    private MOMCConnectionInterface _connection;
    private Preferences _otherUsersPrefs;
    private MOMCCollectionsGroupInterface _otherUsersCollectionsGroup;

    /** Constructor. */
    public MOMCProjectsTreeModelResources(MOUIRealm uiRealm, MOMCConnectionInterface connection, Preferences privateTreePrefsNode, Preferences sharedTreePrefsNode, Preferences otherUsersTreePrefsNode) {
        super(uiRealm, privateTreePrefsNode, sharedTreePrefsNode);
        _init(connection, otherUsersTreePrefsNode);
    }

    /** Returns the models's connection. */
    public MOMCConnectionInterface connection() {
        return _connection;
    }
    
    /** Returns the preferences node for the tree that displays collections
     *  belonging to users other than the current user.
     */
    public Preferences getOtherUsersTreePreferences() {
        return _otherUsersPrefs;
    }

    /* inherited javadoc extend */
    public MOMCCollectionsGroupInterface getPrivateCollectionsGroup() {
        // The group is fetched from the connection on every call and is not cached.
        MOMCProjectRootInterface projRoot = connection().getProjectCollectionsRoot();
        return projRoot.getUserProjects();
    }

    /* inherited javadoc */
    public MOMCCollectionsGroupInterface getSharedCollectionsGroup() {
        MOMCProjectRootInterface projRoot = connection().getProjectCollectionsRoot();
        return projRoot.getSharedProjects();
    }

    /** Returns the collections group that holds the other users'
     *  projects selected for display.
     * @see #getOtherUsersTreePreferences()
     */
    public MOMCCollectionsGroupInterface getOtherUsersCollectionsGroup() {
        // Created once and cached, so equals() in getPreferencesNodeForCollectionsGroup compares
        // against the same instance each time.
        if (_otherUsersCollectionsGroup == null) {
            _otherUsersCollectionsGroup = new MOMCSubsetOfUserCollectionsNodesGroup(connection().getProjectCollectionsRoot(), getOtherUsersTreePreferences());
        }
        return _otherUsersCollectionsGroup;
    }

    /* inherited javadoc extend */
    public MOMCAbstractCollectionsTreeModel getTreeModelForPrivateCollectionsGroup() {
        return getTreeModelForCollectionsGroup(getPrivateCollectionsGroup());
    }
    
    /* inherited javadoc extend */
    public MOMCAbstractCollectionsTreeModel getTreeModelForSharedCollectionsGroup() {
        return getTreeModelForCollectionsGroup(getSharedCollectionsGroup());
    }
    
    /** Returns the tree model for the other users' collections group. 
     * @see #getOtherUsersCollectionsGroup()
     */
    public MOMCAbstractCollectionsTreeModel getTreeModelForOtherUsersCollectionsGroup() {
        return getTreeModelForCollectionsGroup(getOtherUsersCollectionsGroup());
    }
    
    /* inherited javadoc */
    public MOMCAbstractCollectionsTreeModel createTreeModelForCollectionsGroup(MOMCCollectionsGroupInterface collectionsGroup) throws Exception {
        // Each group gets its own preferences node, so the other-users tree stores its visibility
        // and expansion state apart from the private and shared trees.
        return new MOMCAbstractCollectionsTreeModel(uiRealm(), connection(), MOMCProjectsGroupNode.class, collectionsGroup, getPreferencesNodeForCollectionsGroup(collectionsGroup));
    }

    /* inherited javadoc extend */
    public MOMCAbstractCollectionsTreeModel getDefaultCollectionsNodesTreeModel() {
        // If the other-users group is set to be visible by default, it takes precedence over the
        // superclass default tree.
        if (isCollectionsGroupVisibleByDefault(getOtherUsersCollectionsGroup())) {
            return getTreeModelForOtherUsersCollectionsGroup();
        } else {
            return super.getDefaultCollectionsNodesTreeModel();
        }
    }

    /** Returns the the preferences node to which the models's visibility and 
     *  expansion attributes should be written.
     * @see #getOtherUsersTreePreferences()
     */
    public Preferences getPreferencesNodeForCollectionsGroup(MOMCCollectionsGroupInterface collectionsGroup) {
        // Calls equals on the argument, so a null group throws NullPointerException. This call
        // also creates the other-users group if it does not exist yet.
        if (collectionsGroup.equals(getOtherUsersCollectionsGroup())) {
            return getOtherUsersTreePreferences();
        } else {
            return super.getPreferencesNodeForCollectionsGroup(collectionsGroup);
        }
    }

    /**
     * Runs after super(...), so anything the superclass constructor does cannot yet see the
     * connection or the other-users preferences.
     */
    private void _init(MOMCConnectionInterface connection, Preferences otherUsersTreePrefsNode) {
        _connection = connection;
        _otherUsersPrefs = otherUsersTreePrefsNode;
    }
}
