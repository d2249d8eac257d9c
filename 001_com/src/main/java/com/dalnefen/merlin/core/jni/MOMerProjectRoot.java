/*
 * Exposes the top of the project tree: it builds the shared project group, the current user's
 * project group, the groups of other users, and the projects that hold a given record, all from
 * nodes supplied by the bridged collections object. The shared and user groups are built lazily on
 * first request, each under its own lock, and are then reused. The other-user list is looked up in
 * the collections cache first, and is stored there only after a fetch succeeds. Each fetch raises
 * the cancel idler's in-progress flag and lowers it in a finally block. The two factory overrides
 * at the end make every group and leaf created here a project type, which the casts in the getters
 * rely on.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCProjectGroupInterface;
import com.dalnefen.merlin.core.MOMCProjectNodeInterface;
import com.dalnefen.merlin.core.MOMCProjectRootInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.util.ArrayList;

/**
 * Project-specific root; the base class supplies the connection, the bridged node, the collections
 * cache and the cancel idler used below.
 */
class MOMerProjectRoot extends MOMerCollectionsRoot implements MOMCProjectRootInterface
{

    public MOMerProjectRoot(MOMerConnection cxn, MOMerCollectionsNode bridgeNode)
    {
        super(cxn, bridgeNode);
        _init();
    }

    /**
     * Returns the same group object on every call after the first one. The first call wraps the
     * shared-projects node id in a new bridge node named "Shared" and makes it a group that cannot
     * be renamed.
     */
    public MOMCProjectGroupInterface getSharedProjects()
    {

        MOMerProjectGroup	retVal;

        // The check and the creation happen inside one lock, so two threads cannot create two
        // shared groups. Because the user group has its own lock, the two lazy inits do not block
        // each other.
        synchronized(_sharedLock)
        {
            if(_sharedGroup == null)
            {
                MOMerCollectionsNode bridgeNode;

                bridgeNode = new MOMerCollectionsNode();
                bridgeNode.SetId(bridgedCollections().projectsSharedNode());
                bridgeNode.SetName("Shared");
                // The cast holds because createCollectionsGroup in this class always returns a
                // MOMerProjectGroup.
                _sharedGroup = (MOMerProjectGroup) createCollectionsGroup(connection(), this, bridgeNode, false);
            }

            retVal = _sharedGroup;
        }

        return(retVal);
    }


    /**
     * Works the same way as getSharedProjects, but uses the user-projects node id, the name "User"
     * and its own lock and field.
     */
    public MOMCProjectGroupInterface getUserProjects()
    {

        MOMerProjectGroup	retVal;

        synchronized(_userLock)
        {
            if(_userGroup == null)
            {
                MOMerCollectionsNode bridgeNode;

                bridgeNode = new MOMerCollectionsNode();
                bridgeNode.SetId(bridgedCollections().projectsUserNode());
                bridgeNode.SetName("User");
                _userGroup = (MOMerProjectGroup) createCollectionsGroup(connection(), this, bridgeNode, false);
            }

            retVal = _userGroup;
        }

        return(retVal);
    }


    /**
     * Returns the project groups of every user other than the current one. A cache hit returns the
     * stored array without any fetch. If the fetch fails or is canceled, the exception propagates
     * and nothing is cached, so the next call fetches again.
     */
    public MOMCProjectGroupInterface[] getProjectRootsForAllUsers() throws MOMCException, MOMCCanceledException
    {

        MOMCProjectGroupInterface[]		retVal;

        retVal = (MOMCProjectGroupInterface[]) collectionsCache().getCachedObjectForNode(this, PROJECT_ROOTS_FOR_USERS_KEY);
        if(retVal == null)
        {
            ArrayList	allUsersList;

            allUsersList = new ArrayList(16);

            MOMerCancelIdler idler = cancelIdler();
            try
            {
                idler.setIsPerformingOperation(true);

                int shardId, thisUserId;
                MOMerCollections collections;
                MOMerCollectionsNode[] bridgeNodes;
                MOMerCollectionsNode bridgeNode;
                MOMerCollectionsNodeImpl anotherUserNode;

                collections = bridgedCollections();
                // Fetches this root's child nodes through the idler, so the operation can be
                // canceled and end in MOMCCanceledException.
                bridgeNodes = collections.fetchNodes((int) bridgedNode().Id(), 1, idler, null);
                shardId = collections.projectsSharedNode();
                thisUserId = collections.projectsUserNode();

                for (int i = 0; i < bridgeNodes.length; i++)
                {
                    int curId;

                    bridgeNode = bridgeNodes[i];
                    curId = (int) bridgeNode.Id();
                    // Skips the shared node and the current user's node. For example, children
                    // with ids {shared, user, 7, 9} produce groups for 7 and 9 only. If there are
                    // no other children, the result is an empty array, not null.
                    if(curId != shardId && curId != thisUserId)
                    {
                        anotherUserNode = (MOMerProjectGroup) createCollectionsGroup(connection(), this, bridgeNode, false);
                        allUsersList.add(anotherUserNode);
                    }
                }
                // Passing a typed array to toArray makes the result a real
                // MOMCProjectGroupInterface[], so the cast succeeds.
                retVal = (MOMCProjectGroupInterface[]) allUsersList.toArray(new MOMCProjectGroupInterface[allUsersList.size()]);
                collectionsCache().storeObjectForNode(this, PROJECT_ROOTS_FOR_USERS_KEY, retVal);
            }
            finally
            {
                // Always clears the in-progress flag, including when fetchNodes throws.
                idler.setIsPerformingOperation(false);
            }
        }

        return retVal;
    }

    /**
     * Asks the collections object for the project nodes that store the record's identifier and
     * wraps each one as a project leaf, keeping the fetch order. The array length equals the
     * number of nodes found, which may be zero. The result is not cached, so every call fetches
     * again.
     */
    public MOMCProjectNodeInterface[] getProjectsStoringRecord(MOMCRecordInterface record) throws MOMCException, MOMCCanceledException
    {
        MOMerProjectNode[] retVal = null;
        MOMerCancelIdler idler = cancelIdler();
        try
        {
            idler.setIsPerformingOperation(true);

            MOMerCollections collections;
            MOMerCollectionsNode[] bridgeNodes;
            MOMerConnection connection;

            collections = bridgedCollections();
            bridgeNodes = collections.fetchProjectProjectNodesStoringItem(record.identifier(), idler, null);
            connection = connection();
            retVal = new MOMerProjectNode[bridgeNodes.length];
            for (int i = 0; i < bridgeNodes.length; i++)
            {
                // Passes a null parent, so the leaves are not attached under this root or under
                // any group.
                MOMCCollectionsNodeInterface newProject = createCollectionsLeaf(connection, null, bridgeNodes[i], false);
                retVal[i] = (MOMerProjectNode)newProject;
            }
        }
        finally
        {
            idler.setIsPerformingOperation(false);
        }

        return retVal;
    }


    /**
     * Factory override that makes the base class build MOMerProjectGroup instances. The getters
     * above cast to that type.
     */
    protected MOMCCollectionsNodeInterface createCollectionsGroup(MOMerConnection connection, MOMerCollectionsNodeImpl parent, MOMerCollectionsNode bridgedNode, boolean isRenameable)
    {
        return(new MOMerProjectGroup(connection, parent, bridgedNode, isRenameable));
    }


    /**
     * Factory override for leaves; getProjectsStoringRecord casts each result to MOMerProjectNode.
     */
    protected MOMCCollectionsNodeInterface createCollectionsLeaf(MOMerConnection connection, MOMerCollectionsNodeImpl parent, MOMerCollectionsNode bridgedNode, boolean isRenameable)
    {
        return(new MOMerProjectNode(connection, parent, bridgedNode, isRenameable));
    }


    /**
     * Lazily created groups, each guarded by its paired lock object below. They stay null until
     * the first call to their getter.
     */
    private MOMerProjectGroup _sharedGroup;
    private Object _sharedLock = new Object();
    private MOMerProjectGroup _userGroup;
    private Object _userLock = new Object();

    /**
     * Cache key under which getProjectRootsForAllUsers stores its array for this node.
     */
    public static final String PROJECT_ROOTS_FOR_USERS_KEY = "projectRootsForUsers";

    private void _init()
    {
    }

}
