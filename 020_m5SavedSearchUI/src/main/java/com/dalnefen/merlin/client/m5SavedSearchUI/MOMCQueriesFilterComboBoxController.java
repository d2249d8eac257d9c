package com.dalnefen.merlin.client.m5SavedSearchUI;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractFilterComboBoxController;
import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCQueryGroupInterface;
import com.dalnefen.merlin.core.MOMCQueryRootInterface;

/**
 *  Queries-specific implementation of a M5 collections filtering combo box.
 */
public class MOMCQueriesFilterComboBoxController extends MOMCAbstractFilterComboBoxController
{

    private MOMCQueryGroupInterface[] _allUserQueryRoots;
    private MOMCConnectionInterface _connection;

    /**
     *  Constructs a new  queries filter combo box controller.
     *
     * @param uiRealm UI realm within which this filter controller will live.
     */

    public MOMCQueriesFilterComboBoxController(MOUIRealm uiRealm, MOMCConnectionInterface connection)
    {
        super(uiRealm);
        _init(connection);
    }

    public MOMCConnectionInterface connection()
    {
        return _connection;
    }

    /**
     *  Retrieves the master queries collections root node from the connection.
     *
     *  @return the root queries node.
     */

    public MOMCQueryRootInterface getQueryCollectionsRoot()
    {
        return connection().getQueryCollectionsRoot();
    }

    /**
     *  Answers whether current context user has sufficient privileges
     *  to manage queries for other users.  This controls whether the
     *  "other user's private queries" node hierarchy is exposed.
     *
     *  @return <tt>true</tt> if current context user can manage other users' queries,
     *    <tt>false</tt> if he or she cannot.
     */

    public final boolean canManageQueriesForOtherUsers()
    {
        return (connection().privileges().isAdministrator());
    }

    /**
     *  Retrieves the root collections group node for this user's shared
     *  queries.  By convention, this node is under the master queries collections root
     *  node.
     *
     *  @return the root collections group node for this user's shared queries.
     *
     *  @see #getQueryCollectionsRoot()
     */

    public MOMCCollectionsGroupInterface getRootNodeForShared()
    {
        return getQueryCollectionsRoot().getSharedQueries();
    }

    /**
     *  Retrieves the root collections group node for this user's private
     *  queries.
     *
     *  @return the root of this user's private queries.
     *
     *  @see #getQueryCollectionsRoot()
     */

    public MOMCCollectionsGroupInterface getRootNodeForThisUser()
    {
        return getQueryCollectionsRoot().getUserQueries();
    }

    /**
     *  Gets the query root nodes of all users.  These are only fetched when the
     *  current context user can manage queries for other users; otherwise an
     *  empty array is returned.  The result is cached after a successful fetch.
     *
     *  @return the query root nodes of the users, or null if they could not be retrieved.
     */

    public synchronized MOMCCollectionsGroupInterface[] getOtherUserRootNodes()
    {
        // A failed fetch leaves the cache null, so the next call tries again and null is returned
        // meanwhile.
        if (_allUserQueryRoots == null) {
            if (canManageQueriesForOtherUsers()) {
                try {
                    _allUserQueryRoots = getQueryCollectionsRoot().getQueryRootsForAllUsers();
                } catch(Exception e) {
                    e.printStackTrace();
                    MOUIRealm uiRealm = uiRealm();
                    // Reports the failure to the user as well as logging the stack trace.
                    MONotificationManager.postGeneralErrorNotification(uiRealm,uiRealm,e.getMessage());
                }
            } else {
                // Non-administrators get an empty array, which is cached and never refetched, even
                // if privileges change later.
                _allUserQueryRoots = new MOMCQueryGroupInterface[0];
            }
        }
        return _allUserQueryRoots;
    }

    //
    //  -+- Private Methods -+-
    //

    private void _init(MOMCConnectionInterface connection)
    {
        _connection = connection;
    }

}
