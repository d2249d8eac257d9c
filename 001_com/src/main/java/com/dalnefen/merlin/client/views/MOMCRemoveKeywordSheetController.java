/*
 * Removes a keyword through the connection's keyword manager without blocking the UI.
 * configurePanel binds the remove panel's button to removeKeyword through a responder action.
 * removeKeyword hides the sheet, reads the entered keyword and starts a background task. The task
 * calls the manager. On success it notifies listeners on the Swing event thread; on an error other
 * than cancellation it shows the error and then reports the failure.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCKeywordManagerInterface;
import com.dalnefen.util.MORunnable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * MOMCRemoveKeywordSheetController is used for removing keywords from the keyword list
 * and removing the specified keyword from assets.
 *
 */
public class MOMCRemoveKeywordSheetController extends MOMCKeywordSheetController {

    public MOMCRemoveKeywordSheetController(final MOUIRealm uiRealm, final MOMCConnectionInterface connection) {
        super(uiRealm, connection);
        _init();
    }

    /**
     * Hides the sheet and removes the entered keyword through the keyword manager
     * in a background task.
     */
    public void removeKeyword(Object sender) {
        // The sheet is hidden before the keyword is read. Only a null keyword skips removal, so an
        // empty string still starts a task.
        hideSheet();
        final String kw = getKeyword();
        if (kw != null) {
            removeKeywordFromList(kw);
        }
    }

    public JButton defaultButton() {
        // Throws ClassCastException if the sheet panel is not a MOMCRemoveKeywordPanel, such as
        // one created by createSheetPanel.
        return (JButton)((MOMCRemoveKeywordPanel)sheetPanel()).removeButton();
    }

    protected void removeKeywordFromList(final String keyword) {
        startBackgroundTask(new _RemoveKeywordTask(connection().keywordManager(), keyword));
    }

    protected MOMCKeywordPanel createSheetPanel() {
        return new MOMCRemoveKeywordPanel(uiRealm());
    }

    protected void configurePanel(final MOMCKeywordPanel panel) {
        super.configurePanel(panel);
        final MOMCRemoveKeywordPanel removePanel = (MOMCRemoveKeywordPanel)panel;
        final AbstractButton b = removePanel.removeButton();
        // The action is given the method name "removeKeyword" and this controller as its target.
        b.setAction(new MOResponderAction(b, "removeKeyword", this));
    }

    private class _RemoveKeywordTask extends MORunnable {
        private Throwable _error;
        private MOMCKeywordManagerInterface _kwManager;
        private String _keyword;

        public _RemoveKeywordTask( final MOMCKeywordManagerInterface kwMgr, final String keyword ) {
            _kwManager = kwMgr;
            _keyword = keyword;
        }

        public void run() {
            // isRunning is checked once, before the manager call, so a task stopped before it runs
            // does nothing.
            if ( isRunning() ) {
                try {
                    _kwManager.removeKeyword( _keyword );
                    // Listeners hear of the removal only after removeKeyword returns normally, and
                    // the notice is delivered on the Swing event thread.
                    SwingUtilities.invokeLater( new Runnable() {
                            public void run() {
                                fireKeywordWasRemoved( _keyword );
                            }
                        });
                } catch ( MOMCCanceledException ce ) {
                    ce.printStackTrace();
                } catch ( Throwable t ) {
                    t.printStackTrace();
                    // The error is kept in a field so the anonymous Runnable can pass it to
                    // fireKeywordOperationFailed.
                    _error = t;
                    showErrorAndInvoke( _error, new Runnable() {
                            public void run() {
                                fireKeywordOperationFailed( _keyword, null, _error );
                            }
                        });
                }
            }
        }
    }

    private void _init() {
    }
}
