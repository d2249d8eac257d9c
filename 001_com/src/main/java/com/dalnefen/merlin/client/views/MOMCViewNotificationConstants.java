/*
 * Collects the notification names that the views post and observe, plus two user-info key names.
 * It inherits the app and fetch notification constants, so implementing this one interface gives
 * access to all of them. Each name's value is the constant's own name without its leading n.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MONotificationConstants;
import com.dalnefen.merlin.client.fetchers.MOMCFetchNotificationConstants;

public interface
    MOMCViewNotificationConstants
    extends MONotificationConstants,
            MOMCFetchNotificationConstants
{
    public static final String nDatabaseViewWasActivated          = "databaseViewWasActivated";
    public static final String nDatabaseViewWillBeDeactivated     = "databaseViewWillBeDeactivated";
    /**
     * The thumbnail selection interpreter posts this one with the UI realm under "target" and the
     * record's fetch info under "object".
     */
    public static final String nDetailRequestedForObject          = "detailRequestedForObject";
    public static final String nEditorDocumentWillLoad            = "editorDocumentWillLoad";
    public static final String nEditorDocumentDidLoad             = "editorDocumentDidLoad";
    public static final String nFocusRequestedForWorkspace        = "focusRequestedForWorkspace";
    public static final String nRecordDeletionRequested           = "recordDeletionRequested";
    public static final String nRecordImportRequested             = "recordImportRequested";
    public static final String nRecordOrderDidChange              = "recordOrderDidChange";
    public static final String nRecordsDidChange                  = "recordsDidChange";
    public static final String nRecordSetDidChange                = "recordSetDidChange";
    public static final String nRecordSetDidUpdate                = "recordSetDidUpdate";
    public static final String nRecordsWereDeleted                = "recordsWereDeleted";
    public static final String nRecordsWereImported               = "recordsWereImported";
    public static final String nRecordSetWillChange               = "recordSetWillChange";
    public static final String nRecordWasDeselected               = "recordWasDeselected";
    public static final String nRecordWasSelected                 = "recordWasSelected";
    public static final String nRevealRecordRequested             = "revealRecordRequested";
    public static final String nWorkspaceDidActivate              = "workspaceDidActivate";
    public static final String nWorkspaceDidDeactivate            = "workspaceDidDeactivate";
    public static final String nWorkspaceWillActivate             = "workspaceWillActivate";
    public static final String nWorkspaceWillDeactivate           = "workspaceWillDeactivate";


    /**
     * A key for a notification's user-info map; the detail request in this package builds its map
     * with literal keys rather than these constants.
     */
    public static final String CONTAINER_OBJECT_KEY = "containerObject";

    public static final String REFERENCE_OBJECT_KEY = "referenceObject";
}
