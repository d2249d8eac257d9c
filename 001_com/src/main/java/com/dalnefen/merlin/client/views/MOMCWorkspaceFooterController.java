/*
 * Keeps a workspace footer's item summary label and its progress bar and stop button in step with
 * the record set, the selection and the connection's cancelable operations. Connection events
 * reach a weakly held listener, which posts updateProgressBar to the Swing event thread. That
 * method turns the pending-operation count into current and maximum values, and
 * updateProgressBarWithValues either applies them at once or hands them to a one-shot 100 ms
 * timer, so a burst of updates settles into its last state. Selection changes and the four record
 * notifications rebuild the summary, and a task registered with the shared disposer detaches the
 * connection listener.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.merlin.core.event.MOMCConnectionEvent;
import com.dalnefen.merlin.core.event.MOMCConnectionListenerAdapter;
import com.dalnefen.merlin.core.event.MOMCConnectionListenerInterface;
import com.dalnefen.util.MODisposer;
import com.dalnefen.views.selection.MOSelectionEvent;
import com.dalnefen.views.selection.MOSelectionListenerInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class MOMCWorkspaceFooterController extends MOUIRealmOwner {
    /**
     * Each of these strings goes through the realm's localizer before it appears in the summary
     * label.
     */
    public static final String ID_TEXT = "ID:";
    public static final String OF_TEXT = "of";
    public static final String ITEM_SINGULAR_TEXT = "item";
    public static final String ITEM_PLURAL_TEXT = "items";
    public static final String SELECTED_TEXT = "selected";

    /**
     * Holds the controller only through a WeakReference, so the connection's listener list does
     * not by itself keep the controller alive; once the reference is cleared, events do nothing.
     */
    private static class _ConnectionListener extends MOMCConnectionListenerAdapter {
        private WeakReference _controllerRef;

        public _ConnectionListener(MOMCWorkspaceFooterController c) {
            super();
            _controllerRef = new WeakReference<MOMCWorkspaceFooterController>(c);
        }

        @Override
        public void cancelableOperationWillBegin(MOMCConnectionEvent e) {
            _updateProgressControlsLater();
        }

        @Override
        public void cancelableOperationDidTerminate(MOMCConnectionEvent e) {
            _updateProgressControlsLater();
        }

        /**
         * Defers the refresh to the Swing event thread and resolves the controller only when it
         * runs, so a controller collected in between is skipped.
         */
        private void _updateProgressControlsLater() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    MOMCWorkspaceFooterController c = _workspaceFooterController();
                    if (c != null) {
                        c.updateProgressBar();
                    }
                }
            });
        }

        /**
         * Returns null either when no reference was stored or when the referent has been
         * collected.
         */
        private MOMCWorkspaceFooterController _workspaceFooterController() {
            MOMCWorkspaceFooterController retVal = null;
            if (_controllerRef != null) {
                retVal = (MOMCWorkspaceFooterController)_controllerRef.get();
            }
            return retVal;
        }
    }

    /**
     * A snapshot of the wanted progress state; the stop button is shown and enabled on the same
     * flag, so it is clickable only while the bar is visible.
     */
    private static class _ProgressBarUpdater implements Runnable {
        private JProgressBar _progressBar;
        private JButton _stopButton;
        private boolean _isIndeterminate;
        private boolean _isVisible;

        public _ProgressBarUpdater(JProgressBar pBar, JButton stopButton, boolean isIndeterminate, boolean isVisible) {
            super();
            _progressBar = pBar;
            _stopButton = stopButton;
            _isIndeterminate = isIndeterminate;
            _isVisible = isVisible;
        }

        @Override
        public void run() {
            _progressBar.setIndeterminate(_isIndeterminate);
            _progressBar.setVisible(_isVisible);
            _stopButton.setVisible(_isVisible);
            _stopButton.setEnabled(_isVisible);
        }
    }

    /**
     * Runs once per timer start; it takes and clears the pending updater before running it, so
     * only the most recent state is applied and a late tick with nothing pending does nothing.
     */
    private class _TimerListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
            if (MOMCWorkspaceFooterController.this._progressBarUpdater != null) {
                Runnable task = MOMCWorkspaceFooterController.this._progressBarUpdater;
                MOMCWorkspaceFooterController.this._progressBarUpdater = null;
                task.run();
            }

        }
    }

    /**
     * Update notifications are ignored; only selecting or deselecting a component rebuilds the
     * summary.
     */
    private class _SelectionListener implements MOSelectionListenerInterface {

        @Override
        public void componentSelectionDidUpdate(MOSelectionEvent se) {
        }

        @Override
        public void componentWasDeselected(MOSelectionEvent se) {
            MOMCWorkspaceFooterController.this.updateSummaryText();
        }

        @Override
        public void componentWasSelected(MOSelectionEvent se) {
            MOMCWorkspaceFooterController.this.updateSummaryText();
        }
    }

    /**
     * Captures the connection and the listener rather than the controller, so running it at
     * disposal detaches the listener without needing the controller.
     */
    private static class _DisposalTask implements Runnable {
        private MOMCConnectionInterface _connection;
        private MOMCConnectionListenerInterface _connectionListener;

        public _DisposalTask(MOMCConnectionInterface connection, MOMCConnectionListenerInterface connectionListener) {
            super();
            _connection = connection;
            _connectionListener = connectionListener;
        }

        @Override
        public void run() {
            _connection.removeConnectionListener(_connectionListener);
        }
    }

    private _ConnectionListener _connectionListener;
    private MOMCWorkspaceFooterView _footerView;
    /**
     * Highest cancelable-operation count seen since the count last fell to zero; it serves as the
     * progress maximum.
     */
    private int _maxCancelableOps;
    private Timer _progressBarTimer;
    /**
     * The state waiting for the next timer tick, or null when nothing is pending.
     */
    private _ProgressBarUpdater _progressBarUpdater;
    private MOMCArchiveSelectionManager _selectionManager;
    private _SelectionListener _selectionListener;
    private MOMCThumbnailModel _thumbModel;
    private MOMCRecordSetInterface _recordSet;

    public MOMCWorkspaceFooterController(
                                            MOUIRealm uiRealm,
                                            MOMCArchiveSelectionManager selMgr,
                                            MOMCWorkspaceFooterView view,
                                            MOMCThumbnailModel thumbModel) {
        super(uiRealm);
        _init(selMgr, view, thumbModel);
    }

    public MOMCArchiveSelectionManager selectionManager() {
        return _selectionManager;
    }

    public MOMCWorkspaceFooterView workspaceFooterView() {
        return _footerView;
    }

    public MOMCThumbnailModel thumbnailModel() {
        return _thumbModel;
    }

    /**
     * Reached through the thumbnail model's database cache, so _thumbModel must be set before this
     * is first called, as _init does.
     */
    public MOMCConnectionInterface connection() {
        return thumbnailModel().databaseCache().connection();
    }


    public MOMCRecordSetInterface getRecordSet() {
        return _recordSet;
    }

    /**
     * An equal record set causes no refresh. When the current set is null, any argument, even
     * null, is stored and the summary is rebuilt.
     */
    public void setRecordSet(MOMCRecordSetInterface rs) {
        if ((_recordSet == null) || (! _recordSet.equals(rs))) {
            _recordSet = rs;
            updateSummaryText();
        }
    }

    public MOMCFetchedRecordInfo getLeadSelectedRecord() {
        return selectionManager().selectedRecordInfo();
    }

    /**
     * A current value equal to the maximum, including 0 of 0, hides the bar; any other pair, e.g.
     * 2 of 5, shows it as indeterminate. The numbers themselves are never set on the bar.
     */
    public void updateProgressBarWithValues(int current, int max) {
        MOMCWorkspaceFooterView view = workspaceFooterView();
        JProgressBar progressBar = view.getProgressBar();

        progressBar.setEnabled(true);

        boolean isIndeterminate = current != max ? true : false;
        boolean isVisible = current != max ? true : false;

        // While the view is on screen, the timer is restarted, so updates less than 100 ms apart
        // collapse into the last one. Off screen, the bar is set at once and the stop button is
        // left as it is.
        if (view.isShowing()) {
            _progressBarTimer.stop();
            _progressBarUpdater = new _ProgressBarUpdater(progressBar, view.getStopButton(), isIndeterminate, isVisible);
            _progressBarTimer.start();
        } else {
            progressBar.setIndeterminate(isIndeterminate);
            progressBar.setVisible(isVisible);
        }
    }

    /**
     * Example texts, with words localized: no record set gives an empty label; no selection gives
     * "12 items" or "1 item"; three selected gives "3 of 12 selected"; one selected at cache index
     * 4 gives "item #5 of 12"; one selected but absent from the cache gives "1 selected". When a
     * selection is shown and the lead record is known, an ID suffix follows.
     */
    public void updateSummaryText() {
        String text = "";
        MOMCRecordSetInterface rs = getRecordSet();
        if(rs != null) {
            MOMCArchiveSelectionManager selMgr = selectionManager();
            int selCount = selMgr.getSelectedItemCount();
            int size = rs.size();
            String itemText;
            if(size == 1) {
                itemText = ITEM_SINGULAR_TEXT;
            } else {
                itemText = ITEM_PLURAL_TEXT;
            }
            itemText = uiRealm().localizer().localize(this, itemText);
            MOMCFetchedRecordInfo selectedItem = selMgr.selectedRecordInfo();
            // A selection count without a selected record info falls through to the plain item
            // count.
            if(selectedItem != null && selCount != 0) {
                MOLocalizer localizer = uiRealm().localizer();
                if(selCount > 1) {
                    text = selCount + " " + localizer.localize(this, OF_TEXT) + " " + size + " " + localizer.localize(this, SELECTED_TEXT);
                } else {
                    int index = selMgr.fetchedRecordCache().indexForRecordInfo(selectedItem);
                    if(index >= 0) {
                        // The cache index is zero-based, while the label shows a one-based
                        // position.
                        index++;
                        String label = localizer.localize(this, ITEM_SINGULAR_TEXT);
                        text = label + " #" + index + " " + localizer.localize(this, OF_TEXT) + " " + size;
                    } else {
                        text = selCount + " " + localizer.localize(this, SELECTED_TEXT);
                    }
                }
                MOMCFetchedRecordInfo leadRecordInfo = getLeadSelectedRecord();
                if(leadRecordInfo != null) {
                    text += "  (" + localizer.localize(this, ID_TEXT) + " " + leadRecordInfo.identifier() + ")";
                }
            } else {
                text = size + " " + itemText;
            }
        }
        workspaceFooterView().getItemSummaryLabel().setText(text);
    }

    /**
     * Named by string in the stop button's MOResponderAction in setWorkspaceFooterView, so
     * renaming it must change that string too; the sender is ignored.
     */
    public void cancelLoadOperation(Object sender) {
        connection().cancelNextOperation();
    }

    /**
     * Like the three handlers after it, reads the realm stored under "target" in the notification
     * info and refreshes only when this controller's realm is a descendant of that target.
     */
    public void recordOrderDidChange(MONotification notification) {
        Map info = notification.info();
        MOUIRealm target = (MOUIRealm)info.get("target");
        if (uiRealm().isDescendantOf(target)) {
            updateSummaryText();
        }
    }

    public void recordSetDidUpdate(MONotification notification) {
        Map info = notification.info();
        MOUIRealm target = (MOUIRealm)info.get("target");
        if (uiRealm().isDescendantOf(target)) {
            updateSummaryText();
        }
    }

    public void recordsWereDeleted(MONotification notification) {
        Map info = notification.info();
        MOUIRealm target = (MOUIRealm)info.get("target");
        if (uiRealm().isDescendantOf(target)) {
            updateSummaryText();
        }
    }

    public void recordsWereImported(MONotification notification) {
        Map info = notification.info();
        MOUIRealm target = (MOUIRealm)info.get("target");
        if (uiRealm().isDescendantOf(target)) {
            updateSummaryText();
        }
    }

    /**
     * The old view's stop button loses its action before the swap, so it no longer calls into this
     * controller; passing the current view changes nothing.
     */
    protected void setWorkspaceFooterView(MOMCWorkspaceFooterView view) {
        if (view != _footerView) {
            if (_footerView != null) {
                _footerView.getStopButton().setAction(null);
            }
            _footerView = view;
            if (view != null) {
                view.getStopButton().setAction(new MOResponderAction(view.getStopButton(), "cancelLoadOperation", this));
            }
        }
    }

    /**
     * Moves the one selection listener from the old manager to the new one; _selectionListener
     * must already exist, which _init ensures.
     */
    protected void setSelectionManager(MOMCArchiveSelectionManager selMgr) {
        if (selMgr != _selectionManager) {
            if (_selectionManager != null) {
                _selectionManager.removeSelectionListener(_selectionListener);
            }

            _selectionManager = selMgr;

            if (selMgr != null) {
                selMgr.addSelectionListener(_selectionListener);
            }
        }
    }

    protected void setStopButtonActive(boolean flag) {
        JButton stopButton = workspaceFooterView().getStopButton();

        if (flag != stopButton.isEnabled()) {
            stopButton.setEnabled(flag);
        }
    }

    /**
     * Gets called through _ConnectionListener.
     */
    protected void updateProgressBar() {
        // Example: counts of 3, then 1, then 0 give 0 of 3, then 2 of 3, then 3 of 3, which resets
        // to 0 of 0 and hides the bar. A count that rises mid-run raises the maximum.
        int cancelableOpsCount = connection().cancelableOperationCount();

        if (cancelableOpsCount > _maxCancelableOps) {
            _maxCancelableOps = cancelableOpsCount;
        }

        int currentOpNum = _maxCancelableOps - cancelableOpsCount;
        if (currentOpNum == _maxCancelableOps) {
            //there is nothing to load, so set these back to zero
            currentOpNum = 0;
            _maxCancelableOps = 0;
        }

        updateProgressBarWithValues(currentOpNum, _maxCancelableOps);
    }

    protected void updateStopButtonState() {
        // The button is active only while at least one cancelable operation is pending.
        setStopButtonActive(connection().cancelableOperationCount() > 0);
    }

    /**
     * Order matters: both listeners exist before the setters register them, _thumbModel is set
     * before connection() is used, and the timer exists before any progress update can arrive.
     */
    private void _init(MOMCArchiveSelectionManager selMgr, MOMCWorkspaceFooterView view, MOMCThumbnailModel thumbModel) {
        _connectionListener = new _ConnectionListener(this);
        _selectionListener = new _SelectionListener();

        _thumbModel = thumbModel;

        // Do selection manager
        setSelectionManager(selMgr);

        // Do footer view
        setWorkspaceFooterView(view);

        // Non-repeating, so each start gives exactly one tick that applies the pending updater.
        _progressBarTimer = new Timer(100, new _TimerListener());
        _progressBarTimer.setRepeats(false);

        // Connection setup
        connection().addConnectionListener(_connectionListener);
        updateStopButtonState();

        MODisposer.sharedDisposer().registerDisposalTask(this, new _DisposalTask(connection(), _connectionListener));
    }
}
