/*
 * Notification names and an attribute key for projects, added to the kernel's notification
 * constants.
 */
package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.merlin.client.kernel.MOMCNotificationConstants;

/**
 * Notification name and keys for Merlin Projects
 *
 */
public interface MOMCProjectsNotificationConstants

        extends MOMCNotificationConstants {

    public final static String nProjectWillBeDeleted =
        "projectWillBeDeleted";

    public final static String nShareProject = "shareProject";

    /**
     * An attribute key, not a notification name.
     */
    public final static String OPEN_IN_NEW_WINDOW_ATTR = "openInNewWindow";

    public final static String nWithdrawSharedProject = "withdrawSharedProject";

}
