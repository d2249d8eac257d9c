/*
 * Shared string names for notifications used with the notification manager, plus one info-map key.
 * It extends the view notification constants, so any class that implements it sees both sets of
 * names.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.merlin.client.views.MOMCViewNotificationConstants;

public interface MOMCNotificationConstants 
  extends MOMCViewNotificationConstants {

    // [[ Notification names ]] //
    public static final String nConnectionWasEstablished = "connectionWasEstablished";
    /**
     * Each value is the constant's name without its leading n, with the first letter in lowercase.
     * Keeping that form for new names keeps constants and strings easy to match.
     */
    public static final String nDisplayContentsOfProject = "displayContentsOfProject";
    public static final String nDocumentWasSaved = "documentWasSaved";
    public static final String nDocumentWillBeSaved = "documentWillBeSaved";
    public static final String nFindOperationDidBegin = "findOperationDidBegin";
    public static final String nFindOperationDidEnd = "findOperationDidEnd";
    public static final String nNewDocumentWindowWasPresented = "newDocumentWindowWasPresented";
    public static final String nPreferencesDidChange = "preferencesDidChange";
    public static final String nPreferencesWindowDidClose = "preferencesWindowDidClose";
    public static final String nProjectWasActivated = "projectWasActivated";
    public static final String nProjectWasDeactivated = "projectWasDeactivated";
    public static final String nQueryWasActivated = "queryWasActivated";
    public static final String nQueryWasDeactivated = "queryWasDeactivated";
    public static final String nRecordEditingDisabled = "recordEditingDisabled";
    public static final String nRecordEditingEnabled = "recordEditingEnabled";
    /**
     * MOMCFieldChangeBroadcaster posts this name with target, object and DESCRIPTION_KEY entries
     * in its info map, where the field is stored under DESCRIPTION_KEY.
     */
    public static final String nRecordFieldDidChange = "recordFieldDidChange";
    public static final String nRecordsFailedToSave = "recordsFailedToSave";
    public static final String nRecordsWereCommitted = "recordsWereCommitted";

    // [[ Notification info ]] //
    public static final String DESCRIPTION_KEY = "description";
}
