/*
 * Provides the tree models for the private and shared saved-search lists. Each list's root group
 * comes from the connection's query collections root: getUserQueries for private and
 * getSharedQueries for shared. That group is handed to the superclass
 * getTreeModelForCollectionsGroup. createTreeModelForCollectionsGroup builds a generic
 * MOMCAbstractCollectionsTreeModel that uses MOMCQueriesGroupNode for groups, along with the
 * group's preferences node from the superclass.
 */
package com.dalnefen.merlin.client.m5SavedSearchUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsTreeModel;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsTreeModelResources;
import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCQueryRootInterface;

import java.util.prefs.Preferences;

////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * I exist to host the tree model resources for the private and shared folders that store
 * saved searches.
 */
public class MOMCQueriesTreeModelResources extends MOMCAbstractCollectionsTreeModelResources {
    /**
     * Set by _init only after the superclass constructor returns, so connection() yields null
     * until then.
     */
    private MOMCConnectionInterface _connection;
    
    
    //////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public MOMCQueriesTreeModelResources(MOUIRealm uiRealm, MOMCConnectionInterface connection,
                       Preferences privateTreePrefsNode, Preferences sharedTreePrefsNode)
    {
        super(uiRealm, privateTreePrefsNode, sharedTreePrefsNode);
        _init(connection);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public MOMCConnectionInterface connection() {
        return _connection;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public MOMCCollectionsGroupInterface getPrivateCollectionsGroup() {
        // Looked up from the connection on every call, so each call returns the group the
        // connection reports at that moment.
        MOMCQueryRootInterface root = connection().getQueryCollectionsRoot();
        return root.getUserQueries();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public MOMCCollectionsGroupInterface getSharedCollectionsGroup() {
        MOMCQueryRootInterface root = connection().getQueryCollectionsRoot();
        return root.getSharedQueries();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public MOMCAbstractCollectionsTreeModel getTreeModelForPrivateCollectionsGroup() {
        return getTreeModelForCollectionsGroup(getPrivateCollectionsGroup());
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public MOMCAbstractCollectionsTreeModel getTreeModelForSharedCollectionsGroup() {
        return getTreeModelForCollectionsGroup(getSharedCollectionsGroup());
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public MOMCAbstractCollectionsTreeModel createTreeModelForCollectionsGroup(
                        MOMCCollectionsGroupInterface collectionsGroup) throws Exception
    {
        // The group node class is passed as a Class object, resolved by name on first use and kept
        // in a static field for later models.
        return new MOMCAbstractCollectionsTreeModel(uiRealm(), connection(),
                (queriesGroupNodeClass == null)
                    ? (queriesGroupNodeClass =
                        classForName("com.dalnefen.merlin.client.m5SavedSearchUI.MOMCQueriesGroupNode"))
                    : queriesGroupNodeClass,
                collectionsGroup,
                getPreferencesNodeForCollectionsGroup(collectionsGroup)
                );
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////
    private void _init(MOMCConnectionInterface connection) {
        _connection = connection;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Lazily resolved classes
    
    private static Class
    queriesGroupNodeClass;

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, carrying the original exception
     * as its cause.
     */
    private static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
