/*
 * Supplies the filter combo box with the project roots it can show: the shared projects and the
 * current user's projects, both read from the connection's project collections root. For
 * administrators it also supplies every user's project roots. That list is fetched once and then
 * kept in a field.
 */
package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractFilterComboBoxController;
import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCProjectGroupInterface;
import com.dalnefen.merlin.core.MOMCProjectRootInterface;

public class MOMCProjectsFilterComboBoxController
                        extends MOMCAbstractFilterComboBoxController {

    private MOMCConnectionInterface _connection;
    private MOMCProjectGroupInterface[] _allUserProjectRoots;

    public MOMCProjectsFilterComboBoxController(
            MOUIRealm uiRealm,
            MOMCConnectionInterface connection) {
        super(uiRealm);
        _init(connection);
    }

    public MOMCConnectionInterface connection() {
        return _connection;
    }

    public MOMCProjectRootInterface getProjectCollectionsRoot() {
        return connection().getProjectCollectionsRoot();
    }

    /**
     * Other users' project roots are offered only when the connection's privileges report an
     * administrator.
     */
    public final boolean canManageProjectsForOtherUsers() {
        return connection().privileges().isAdministrator();
    }

    public MOMCCollectionsGroupInterface getRootNodeForShared() {
        return getProjectCollectionsRoot().getSharedProjects();
    }

    public MOMCCollectionsGroupInterface getRootNodeForThisUser() {
        return getProjectCollectionsRoot().getUserProjects();
    }

    public synchronized MOMCCollectionsGroupInterface[] getOtherUserRootNodes() {
        // The list is filled lazily and cached. A non-administrator gets an empty array that is
        // stored, so the check is not repeated. If the fetch throws, the error is printed and
        // posted as a general notification, and the field stays null. That call returns null, and
        // the next call tries the fetch again. The method is synchronized so two callers cannot
        // both start the fetch.
        if (_allUserProjectRoots == null) {
            if (canManageProjectsForOtherUsers()) {
                try {
                    _allUserProjectRoots
                        = getProjectCollectionsRoot().getProjectRootsForAllUsers();
                } catch (Exception e) {
                    e.printStackTrace();
                    MOUIRealm uiRealm = uiRealm();
                    MONotificationManager.postGeneralErrorNotification(
                                                    uiRealm, uiRealm, e.getMessage());
                }
            }
            else
                _allUserProjectRoots = new MOMCProjectGroupInterface[0];
        }
        return _allUserProjectRoots;
    }

    private void _init(MOMCConnectionInterface connection) {
        _connection = connection;
    }

}
