/*
 * Menu responder for the single-record workspace. validateMessage enables "detachEditor" only when
 * the controller's connection document window is in front and a record is selected. detachEditor
 * then opens a detached editor for that record, and goToSingleView activates the workspace.
 */
package com.dalnefen.merlin.client.singleui;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.merlin.client.kernel.MOMCWorkspaceDocumentResponder;

/**
 * MOMCSingleDocumentResponder is responsible for the context-sensitive menu
 * item that lets the user detach a metadata editor for a record.
 */
public class MOMCSingleDocumentResponder
    extends MOMCWorkspaceDocumentResponder
    implements MOMessageValidationInterface, MOMCSingleViewResponderMessageConstants {

    private void _init() {
    }

    public MOMCSingleDocumentResponder(MOMCSingleController controller) {
        super(controller);
    }

    public MOMCSingleController getSingleController() {
        return (MOMCSingleController)workspaceController();
    }

    /**
     * Every message other than "detachEditor" is reported as enabled.
     */
    public boolean validateMessage(String message) {
        boolean retVal = true;
        if ( "detachEditor".equals(message) ) {
            MOMCSingleController singleController = getSingleController();
            // Both conditions must hold. For example, if another document window is in front, the
            // menu item is disabled even when a record is selected.
            retVal =
                singleController.getFrontDocumentWindow() ==
                    singleController.connectionDocWindow() &&
                singleController.selectionManager().selectedRecordInfo() != null;
        }
        return retVal;
    }

    /**
     * The selected record is passed on as it is. validateMessage enables this item only when that
     * selection is non-null.
     */
    public void detachEditor(Object sender) {
        MOMCSingleController singleController = getSingleController();
        singleController.getDetachedEditorController()
                    .presentDetachedEditorForRecord(
                            singleController.selectionManager().selectedRecordInfo());
    }

    public void goToSingleView(Object sender) {
        activateWorkspace();
    }
}
