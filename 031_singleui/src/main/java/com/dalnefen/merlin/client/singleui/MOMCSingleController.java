/*
 * Presents the selected record in the Single workspace, alongside a thumbnail list, a metadata
 * editor, a detail pane and a footer. The constructor wires the thumbnail list into drag-and-drop,
 * thumbnail enhancement, the document responder, realm properties and the toolbar. initialize()
 * then builds the metadata editor, the footer and a 100 ms navigation timer, and registers
 * notification listeners; terminate() removes these registrations again. Notification handlers act
 * only when the target realm relates to this window's realm, and record changes flow through
 * setRecordInfo to the detail and metadata controllers. Next and previous navigation is deferred
 * through the timer while an image record's editor is not yet ready.
 */
package com.dalnefen.merlin.client.singleui;

import com.dalnefen.app.MOJMenu;
import com.dalnefen.app.MOMenuManagerException;
import com.dalnefen.app.MOMenuPropertyNode;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.fetchers.MOMCThumbnailCache;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewInterface;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCNotificationConstants;
import com.dalnefen.merlin.client.kernel.MOMCPluginWorkspace;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.metadata.MOMCMetadataEditorController;
import com.dalnefen.merlin.client.metadata.MOMCSelectableFieldEditor;
import com.dalnefen.merlin.client.metadata.MOMCSelectableFieldWindowBasedController;
import com.dalnefen.merlin.client.views.MOMCRecordNavigationProviderInterface;
import com.dalnefen.merlin.client.views.MOMCThumbnailList;
import com.dalnefen.merlin.client.views.MOMCThumbnailModel;
import com.dalnefen.merlin.client.views.MOMCThumbnailViewControllerInterface;
import com.dalnefen.merlin.client.views.MOMCViewNotificationConstants;
import com.dalnefen.merlin.client.views.MOMCWorkspaceContainer;
import com.dalnefen.merlin.client.views.MOMCWorkspaceFooterController;
import com.dalnefen.merlin.client.views.MOMCWorkspaceInterface;
import com.dalnefen.merlin.core.MOMCDatabaseCacheInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.merlin.core.MOMCRecordTypeDescriptor;
import com.dalnefen.util.MOPropertyParseException;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MOIconButton;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Controller class for Single workspace view
 */
public class MOMCSingleController extends MOMCSelectableFieldWindowBasedController implements MOMCNotificationConstants, MOMCViewNotificationConstants, MOMCSingleControllerIndexInterface, MOMCSingleViewResponderMessageConstants {

    public static final String DETACH_EDITOR_TOOLTIP = "Show Editor In New Window";
    /**
     * Keys under which _init publishes the object editor manager and the detached editor
     * controller as properties of the window controller's realm.
     */
    public static final String DETACHED_EDITOR_CONTROLLER_PROP = "detachedEditorController";
    public static final String OBJECT_EDITOR_MANAGER_PROP = "objectEditorManager";
    /**
     * Type identifier of the only kind of database view in which the thumbnail list shows an
     * insertion marker and accepts drops; it is compared in singleView().
     */
    public static final String PROJECT_TYPE_IDENTIFIER = "project";

    /**
     * super(window) runs first, then _init. Because _init goes through singleView() and the lazy
     * getters, the view, editor manager and responder are first built during construction.
     */
    public MOMCSingleController(MOMCConnectionDocWindow window) throws Exception {
        super(window);
        _init();
    }

    /**
     * Workspace descriptor loaded from singleNavigationMenu.properties. Its view, field-use
     * descriptor and fallback menu all come from the enclosing controller.
     */
    protected class MOMCSCWorkspace extends MOMCPluginWorkspace {

        public MOMCSCWorkspace(MOUIRealm uiRealm) throws MOMenuManagerException, MOPropertyParseException, IOException {
            super(uiRealm,"singleNavigationMenu.properties");
        }

        public int getPreferredWorkspaceOrder() {
            return 3;
        }

        public String getWorkspaceName() {
            return "Single";
        }

        private Icon _icon;

        /**
         * The image is looked up once under the resource name singleicon, and the resulting
         * ImageIcon is reused on later calls.
         */
        public Icon getWorkspaceIcon() {
            if (_icon == null) {
                Image image = uiRealm().resourceManager().getImageResourceWithName(this, "singleicon");
                _icon = new ImageIcon(image);
            }
            return _icon;
        }

        public JComponent getWorkspaceView() {
            return singleView();
        }

        public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
            return MOMCSingleController.this.getFieldUseDescriptor();
        }

        /**
         * Uses the menu node from the workspace's own properties when there is one, and falls back
         * to the enclosing controller's shared navigation menu when that is null.
         */
        protected MOMenuPropertyNode getMenuPropertyNode() {
            MOMenuPropertyNode retVal = super.getMenuPropertyNode();
            if (retVal != null) {
                return retVal;
            }
            return MOMCSingleController.this.getSharedWorkspaceNavigationMenu();
        }
    }

    /**
     * Built lazily. It returns null while the controller has no UI realm. If construction throws,
     * the trace is printed and null is returned, so the next call tries again.
     */
    public MOMCWorkspaceInterface getWorkspace() {
        if (_workspace == null) {
            MOUIRealm realm = uiRealm();
            if (realm != null) {
                try {
                    _workspace = new MOMCSCWorkspace(realm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return _workspace;
    }

    public MOMCThumbnailModel thumbnailModel() {
        return getWindowController().thumbnailModel();
    }

    /**
     * Created once and shared: the detached editor controller, the detail controller and the
     * notification handlers all reach the same manager through this getter.
     */
    public MOMCObjectEditorManager getObjectEditorManager() {
        if (_editorManager == null) {
            _editorManager = new MOMCObjectEditorManager(getWindowController(), getFieldUseDescriptor(), getNavigationProvider());
        }
        return _editorManager;
    }

    public MOMCDetachedEditorController getDetachedEditorController() {
        if (_detachedEditorController == null) {
            _detachedEditorController = new MOMCDetachedEditorController(getWindowController(), getObjectEditorManager());
        }
        return _detachedEditorController;
    }

    /**
     * Created on first use with the detail container inside singleView(), so calling it also
     * builds the single view if that does not exist yet.
     */
    public MOMCDetailController detailController() {
        if (_detailController == null) {
            _detailController = new MOMCDetailController(this, connectionDocWindow(), getObjectEditorManager(), singleView().metadataAndDetailContainer().detailContainer());
        }
        return _detailController;
    }

    public MOMCWorkspaceFooterController footerController() {
        return _footerController;
    }

    /**
     * Created on first use and given the same navigation provider as the single view, so
     * next/previous from either path goes through _NavigationProvider's readiness check.
     */
    public MOMCThumbnailViewControllerInterface thumbnailViewController() {
        if (_thumbnailController == null) {
            _thumbnailController = new MOMCSingleThumbnailViewController(getWindowController(), singleView(), singleView().getThumbnailView(), getWorkspace());
            _thumbnailController.setRecordNavigationProvider(getNavigationProvider());
        }
        return _thumbnailController;
    }

    public MOMCMetadataEditorController metadataEditorController() {
        if (_metadataEditorController == null) {
            _metadataEditorController = createMetadataEditorController();
        }
        return _metadataEditorController;
    }

    /**
     * Built lazily in vertical orientation. The drop behavior and the navigate-home listener are
     * attached once, when the view is created.
     */
    public MOMCSingleView singleView() {
        if (_singleView == null) {
            _singleView = new MOMCSingleView(getWindowController(), SwingConstants.VERTICAL, getNavigationProvider(), getFieldUseDescriptor());
            MOMCThumbnailList thumbList = _singleView.getThumbnailView();
            // Drops are allowed only into a database view whose type identifier is project. For
            // any other type, or when there is no database view, the list shows no insertion
            // marker and refuses drops.
            thumbList.addDropBehavior(new MOMCThumbnailList.DropBehavior() {
                public boolean isInsertionMarkerVisible(MOMCThumbnailList thumbList) {
                    MOMCDatabaseViewInterface dbView = getWindowController().getDatabaseView();
                    if (dbView != null) {
                        return PROJECT_TYPE_IDENTIFIER.equals(dbView.getTypeIdentifier());
                    }
                    return false;
                }
                public boolean isDropDestinationReady(MOMCThumbnailList thumbList) {
                    return isInsertionMarkerVisible(thumbList);
                }
            });
            // Navigating home repopulates the database view, passing null as the completion task;
            // nothing happens when there is no window controller.
            thumbList.addNavigationListener(new MOMCThumbnailList.NavigateHomeListener() {
                public void didNavigateHome(MOMCThumbnailList list) {
                    MOMCDatabaseViewWindowControllerInterface winController = getWindowController();
                    if (winController != null) {
                        winController.getDatabaseViewRepopulator().updateWithCompletionTask(null);
                    }
                }
            });
        }
        return _singleView;
    }

    public MOMCSelectableFieldEditor selectableFieldEditor() {
        return singleView().metadataAndDetailContainer().detailContainer().selectableFieldEditor();
    }

    /**
     * Only a change of record resets the sub-controllers. The old record is first cleared from the
     * detail and metadata controllers, then the superclass stores the new one, and then the
     * controllers receive it. Passing null clears them without setting anything new. Passing a
     * record equal to the current one skips all of this, but the thumbnail pre-cache still runs.
     */
    public void setRecordInfo(MOMCFetchedRecordInfo recInfo) {
        MOMCFetchedRecordInfo lastInfo = recordInfo();
        if (lastInfo == null || !lastInfo.equals(recInfo)) {
            if (lastInfo != null) {
                detailController().setRecordInfo(null);
                metadataEditorController().setRecordInfo(null);
            }
            super.setRecordInfo(recInfo);
            if (recInfo != null) {
                detailController().setRecordInfo(recInfo);
                metadataEditorController().setRecordInfo(recInfo);
            }
        }

        // pre-cache the thumbnail items around the current record
        requestNearbyRecords(recInfo != null ? recInfo.record() : null);
    }

    /**
     * Teardown order: the timer is stopped first so no queued navigation fires during teardown.
     * Next, the responder and thumbnail registrations from _init are removed and the
     * sub-controllers terminated. The listeners added in initialize are removed last, after the
     * superclass has terminated.
     */
    public void terminate() {
        // _timer is assigned only in initialize, hence the null check here.
        if (_timer != null) {
            _timer.stop();
        }
        getWindowController().getConnectionDocWindow().removeResponder(documentResponder());
        if (_detachedEditorController != null) {
            _detachedEditorController.terminate();
        }
        MOMCThumbnailList thumbView = singleView().getThumbnailView();
        connectionDocWindow().getDnDRegistrar().unregisterDragRecordsCapableObject(thumbView);
        connectionDocWindow().getDnDRegistrar().unregisterDropRecordsCapableObject(thumbView);
        connectionDocWindow().thumbnailEnhancementManager().unregisterThumbnailView(thumbView);
        if (_editorManager != null) {
            _editorManager.terminate();
        }
        detailController().terminate();
        metadataEditorController().terminate();
        super.terminate();
        _unregisterNotificationListeners();
    }

    /**
     * Applies when the activated view's realm is this window's realm or lies under it. The
     * thumbnail list is scrolled to its top-left corner, and the lead and anchor selection indices
     * are set to -1, so no row is lead or anchor.
     */
    public void databaseViewWasActivated(MONotification notification) {
        Map info = notification.info();
        MOUIRealm target = (MOUIRealm)info.get("target");
        if (target.isDescendantOf(getWindowController().uiRealm())) {
            JScrollPane sp = singleView().getThumbnailScrollPane();
            if (sp != null) {
                sp.getVerticalScrollBar().setValue(0);
                sp.getHorizontalScrollBar().setValue(0);
            }
            JList thumbList = singleView().getThumbnailView();
            if (thumbList != null) {
                ListSelectionModel selModel = thumbList.getSelectionModel();
                selModel.setLeadSelectionIndex(-1);
                selModel.setAnchorSelectionIndex(-1);
                thumbList.invalidate();
                ListModel model = thumbList.getModel();
                if (model != null) {
                    // The returned element is discarded; only the access to row 0 of the model is
                    // performed.
                    model.getElementAt(0);
                }
            }
        }
    }

    /**
     * The check runs the other way from databaseViewWasActivated: the save targets a document
     * realm, and edits are saved when this window's realm lies inside it.
     */
    public void documentWillBeSaved(MONotification notification) {
        MOUIRealm target = (MOUIRealm)notification.info().get("target");
        if (getWindowController().uiRealm().isDescendantOf(target)) {
            saveChanges();
        }
    }

    /**
     * Toggles the workspace. A detail request for a record in this window switches into Single, or
     * out of it when Single is already active. Requests for other windows, or whose object is not
     * a record info, are ignored.
     */
    public void detailRequestedForObject(MONotification notification) {
        MOMCFetchedRecordInfo recInfo = getRelevantRecordInfoForNotification(notification);
        if (recInfo != null) {
            switchToOrFromSingleViewForRecord(recInfo);
        }
    }

    /**
     * While a find runs in this window, automatic refetching by the object editors is suspended,
     * and findOperationDidEnd lifts it again. The flag is a plain boolean, so a begin without a
     * matching end leaves refetching off.
     */
    public void findOperationDidBegin(MONotification notification) {
        MOUIRealm target = (MOUIRealm)notification.info().get("target");
        if (target.isDescendantOf(getWindowController().uiRealm())) {
            getObjectEditorManager().setAutomaticRefetchSuspended(true);
        }
    }

    public void findOperationDidEnd(MONotification notification) {
        MOUIRealm target = (MOUIRealm)notification.info().get("target");
        if (target.isDescendantOf(getWindowController().uiRealm())) {
            getObjectEditorManager().setAutomaticRefetchSuspended(false);
        }
    }

    /**
     * The target is widened to its connection document realm first, so a change announced anywhere
     * in the document reaches this window. Pending metadata edits are saved before the new config
     * manager from the object entry is installed.
     */
    public void metadataConfigurationDidChange(MONotification notification) {
        MOUIRealm target = MOMCConnectionDocRealm.connectionDocRealmForRealm((MOUIRealm)notification.info().get("target"));
        if (uiRealm().isDescendantOf(target)) {
            saveChanges();
            Map info = notification.info();
            metadataEditorController().setMetadataConfigManager((MOMCMetadataConfigManager)info.get("object"));
        }
    }

    /**
     * When the window's realm contains the target, the detail pane is reset and the footer
     * receives the new record set carried in the notification's object entry.
     */
    public void recordSetDidChange(MONotification notification) {
        Map info = notification.info();
        MOUIRealm target = (MOUIRealm)info.get("target");
        MOMCDatabaseViewWindowControllerInterface winController = getWindowController();
        if (target.isDescendantOf(winController != null ? winController.uiRealm() : null)) {
            detailController().reset();
            footerController().setRecordSet((MOMCRecordSetInterface)info.get("object"));
            // scroll to selected path, so we're not looking at an empty pane
            singleView().getThumbnailView().scrollToLeadSelection();
        }
    }


    /**
     * Undo and redo are bracketed like find: the will-be-performed handlers suspend automatic
     * refetch and the was-performed handlers resume it. Each acts only when this window's realm
     * lies within the target document realm.
     */
    public void redoWasPerformed(MONotification notification) {
        Map info = notification.info();
        MOUIRealm docRealm = (MOUIRealm)info.get("target");
        if (getWindowController().uiRealm().isDescendantOf(docRealm)) {
            getObjectEditorManager().setAutomaticRefetchSuspended(false);
        }
    }

    public void redoWillBePerformed(MONotification notification) {
        Map info = notification.info();
        MOUIRealm docRealm = (MOUIRealm)info.get("target");
        if (getWindowController().uiRealm().isDescendantOf(docRealm)) {
            getObjectEditorManager().setAutomaticRefetchSuspended(true);
        }
    }

    public void undoWasPerformed(MONotification notification) {
        Map info = notification.info();
        MOUIRealm docRealm = (MOUIRealm)info.get("target");
        if (getWindowController().uiRealm().isDescendantOf(docRealm)) {
            getObjectEditorManager().setAutomaticRefetchSuspended(false);
        }
    }

    public void undoWillBePerformed(MONotification notification) {
        Map info = notification.info();
        MOUIRealm docRealm = (MOUIRealm)info.get("target");
        if (getWindowController().uiRealm().isDescendantOf(docRealm)) {
            getObjectEditorManager().setAutomaticRefetchSuspended(true);
        }
    }

    public void workspaceDidActivate(MONotification notification) {
        super.workspaceDidActivate(notification);
        // The lead selection is scrolled into view only after the superclass has handled
        // activation, and only for this workspace's own notification.
        if (isNotificationForWorkspace(notification)) {
            singleView().getThumbnailView().scrollToLeadSelection();
        }
    }

    /**
     * On entry the thumbnail size is raised to at least 128 pixels wide. A desired size of 96x96
     * becomes 128x128, while 200x150 is left alone; only the width is compared.
     */
    public void workspaceWillActivate(MONotification notification) {
        super.workspaceWillActivate(notification);
        if (isNotificationForWorkspace(notification)) {
            MOMCThumbnailCache cache = thumbnailModel().thumbnailCache();
            if (cache.getDesiredThumbnailSize().width < 128) {
                cache.setDesiredThumbnailSize(new Dimension(128, 128));
            }
        }
    }

    /**
     * Stopping the timer keeps a queued next/previous step from firing while Single is inactive. A
     * later navigation call overwrites the stored direction before restarting the timer.
     */
    public void workspaceWillDeactivate(MONotification notification) {
        super.workspaceWillDeactivate(notification);
        if (isNotificationForWorkspace(notification)) {
            _timer.stop();
        }
    }

    /**
     * The goTo handlers move keyboard focus within the Single view and do nothing while another
     * workspace is active.
     */
    public void goToDetail(Object sender) {
        if (isWorkspaceActive()) {
            singleView().metadataAndDetailContainer().detailContainer().requestFocus();
        }
    }

    public void goToMetadata(Object sender) {
        if (isWorkspaceActive()) {
            singleView().metadataAndDetailContainer().metadataContainer().requestFocus();
        }
    }

    public void goToThumbnails(Object sender) {
        if (isWorkspaceActive()) {
            singleView().getThumbnailView().requestFocus();
        }
    }

    /**
     * Called from initialize. The footer shows the thumbnail model's records through the view's
     * footer area and the shared selection manager.
     */
    protected MOMCWorkspaceFooterController createFooterController() {
        return new MOMCWorkspaceFooterController(uiRealm(), selectionManager(),
                singleView().footerView(), thumbnailModel());
    }

    /**
     * Used by initialize and by metadataEditorController(). Each call builds a new controller
     * bound to the metadata container of singleView().
     */
    protected MOMCMetadataEditorController createMetadataEditorController() {
        return new MOMCMetadataEditorController(connectionDocWindow(), metadataConfigManager(),
                singleView().metadataAndDetailContainer().metadataContainer());
    }

    /**
     * Cached so that terminate removes the same responder object that _init added to the window.
     */
    protected MOMCSingleDocumentResponder documentResponder() {
        if (_docResponder == null) {
            _docResponder = new MOMCSingleDocumentResponder(this);
        }
        return _docResponder;
    }

    /**
     * The previous workspace is held weakly, so this returns null once that workspace has been
     * collected; switchToOrFromSingleViewForRecord then falls back to the gallery menu item.
     */
    protected MOMCWorkspaceInterface getLastWorkspace() {
        MOMCWorkspaceInterface retVal = null;
        if (_lastWorkspaceRef != null) {
            retVal = (MOMCWorkspaceInterface)_lastWorkspaceRef.get();
        }
        return retVal;
    }

    protected MOMCRecordNavigationProviderInterface getNavigationProvider() {
        if (_navProvider == null) {
            _navProvider = new _NavigationProvider();
        }
        return _navProvider;
    }

    protected MOMCRecordSetInterface getRecordSet() {
        MOMCDatabaseViewInterface dbView = getWindowController().getDatabaseView();
        return dbView != null ? dbView.getRecordSet() : null;
    }


    /**
     * Returns the notification's object only when its target realm lies within this window's realm
     * and the object is a MOMCFetchedRecordInfo; otherwise returns null.
     */
    protected MOMCFetchedRecordInfo getRelevantRecordInfoForNotification(MONotification notification) {
        MOMCFetchedRecordInfo retVal = null;
        Map info = notification.info();
        MOUIRealm realm = (MOUIRealm)info.get("target");
        if (realm.isDescendantOf(connectionDocWindow().uiRealm())) {
            Object obj = info.get("object");
            if (MOMCFetchedRecordInfo.class.isInstance(obj)) {
                retVal = (MOMCFetchedRecordInfo)obj;
            }
        }
        return retVal;
    }

    /**
     * Built once. The action comes from the shared action tracker under the detachEditor message,
     * so Swing takes the button's enabled state from that action. If the style path cannot be
     * resolved, the trace is printed and the button is still returned, unstyled.
     */
    protected AbstractButton getShowDetachedEditorWindowButton() {
        if (_dewToolbarButton == null) {
            MOIconButton retVal = new MOIconButton();
            retVal.loadIconsForResourcePrefixAndType("/com/dalnefen/merlin/client/singleui/DarkDetachedEditorToolbarIcon", "png", getClass());
            retVal.setAction(uiRealm().menuManager().sharedActionTracker().actionForMessage("detachEditor"));
            retVal.setToolTipText(uiRealm().localizer().localize(this, DETACH_EDITOR_TOOLTIP));
            retVal.setName("detachEditor");
            try {
                MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("button.iconbutton.showdetachededitorwindow");
                style.addComponent(retVal);
            } catch (MOStyleException se) {
                se.printStackTrace();
            }

            _dewToolbarButton = retVal;
        }
        return _dewToolbarButton;
    }

    /**
     * Created on first use and named after this controller's toString(). Background refetches
     * queued by presentRecordFollowingWorkspaceActivation run on it.
     */
    protected MOTaskRunner getTaskRunner() {
        if (_taskRunner == null) {
            _taskRunner = new MOTaskRunner(toString());
        }
        return _taskRunner;
    }

    /**
     * Pre-caching is delegated to the thumbnail list itself; if the controller's view is some
     * other component, nothing is pre-cached.
     */
    protected void requestNearbyRecords(MOMCRecordInterface record) {
        JComponent thumbView = thumbnailViewController().getThumbnailView();
        if (thumbView instanceof MOMCThumbnailList) {
            ((MOMCThumbnailList)thumbView).preCacheItems();
        }
    }

    /**
     * Saving here means suspending editing in the metadata editor. The save and
     * configuration-change handlers call it before the document is written or the configuration
     * replaced.
     */
    protected void saveChanges() {
        metadataEditorController().suspendEditing();
    }

    protected void setLastWorkspace(MOMCWorkspaceInterface ws) {
        if (ws != null) {
            _lastWorkspaceRef = new WeakReference<MOMCWorkspaceInterface>(ws);
        } else {
            _lastWorkspaceRef = null;
        }
    }

    /**
     * Toggles between Single and the workspace the user came from. Example: with workspace A
     * active, a detail request stores A weakly and activates Single, and a second request made
     * while Single is active reactivates A. If no previous workspace is remembered, the togallery
     * item of the go menu is clicked instead; if that menu or item is absent, nothing changes.
     */
    protected void switchToOrFromSingleViewForRecord(MOMCFetchedRecordInfo recInfo) {
        MOMCWorkspaceContainer wsc = connectionDocWindow().getWorkspaceContainer();
        MOMCWorkspaceInterface thisWorkspace = getWorkspace();
        MOMCWorkspaceInterface curWorkspace = wsc.activeWorkspace();

        if (curWorkspace != thisWorkspace) {
            setLastWorkspace(curWorkspace);
            wsc.setActiveWorkspace(thisWorkspace);
        } else {
            MOMCWorkspaceInterface lastWorkspace = getLastWorkspace();
            if (lastWorkspace != null) {
                wsc.setActiveWorkspace(lastWorkspace);
            } else {
                MOJMenu goMenu = (MOJMenu)uiRealm().menuManager().sharedMenuBar().getMenuWithName("go");
                if (goMenu != null) {
                    JMenuItem galleryItem = goMenu.getMenuItemWithName("togallery");
                    if (galleryItem != null) {
                        galleryItem.doClick();
                    }
                }
            }
        }
    }

    /**
     * Runs after the superclass setup. The 100 ms repeating timer is created here but is started
     * only by _startTimerForDirection. The displayed field names of the metadata editor and of the
     * thumbnail controller are merged into this controller's descriptor, which
     * presentRecordFollowingWorkspaceActivation checks records against.
     */
    protected void initialize() {
        super.initialize();
        _metadataEditorController = createMetadataEditorController();
        _footerController = createFooterController();
        _footerController.setRecordSet(getWindowController().recordSet());
        _pendingNavTimerTask = new _PendingRecordChangeTimerTask();
        _timer = new Timer(100, _pendingNavTimerTask);
        _timer.setRepeats(true);
        _registerNotificationListeners();
        getFieldUseDescriptor().addDisplayedFieldNames(metadataEditorController().getFieldUseDescriptor());
        getFieldUseDescriptor().addDisplayedFieldNames(thumbnailViewController().getFieldUseDescriptor());
    }

    /**
     * If the selected record already holds values for every displayed field, it is shown at once.
     * Otherwise a refetch task is queued on the task runner and the record is shown from the event
     * thread after the fetch.
     */
    protected void presentRecordFollowingWorkspaceActivation() {
        MOMCFetchedRecordInfo recInfo = selectionManager().selectedRecordInfo();
        if (recInfo != null) {
            // make sure we are not wasting time if the record is complete
            String[] fieldNames = getFieldUseDescriptor().getDisplayedFieldNames();
            MOMCRecordInterface rec = recInfo.record();
            if (rec.hasValuesForFields(fieldNames)) {
                setRecordInfo(recInfo);
            } else {
                getTaskRunner().addTask(new _RefreshAndSetActiveRecordTask(getWindowController().fetchedRecordCache(), recInfo, fieldNames));
            }
        }
    }

    /**
     * Navigation shared by the single view and the thumbnail controller. Next and previous move at
     * once unless the current record is an image whose editor is not ready; then the step is
     * queued and retried on each timer tick.
     */
    private class _NavigationProvider implements MOMCRecordNavigationProviderInterface {

        private static final boolean _mustBePresentInCache = false;

        public MOMCFetchedRecordInfo getCurrentRecord() {
            return recordInfo();
        }

        /**
         * Returns false whenever the step is deferred, so callers cannot tell a deferred step from
         * a failed one by the result alone.
         */
        public boolean presentNextRecord(int optionFlags) {
            boolean retVal = false;
            if (!_isCurrentRecordReady()) {
                _startTimerForDirection(1, optionFlags);
                retVal = false;
            } else {
                _stopTimer();
                // RETAIN_SELECTED_ITEMS_BIT of optionFlags is passed through as the third argument;
                // the other bits are ignored here.
                retVal = thumbnailViewController().selectRecordInDirection(1, _mustBePresentInCache, (optionFlags & RETAIN_SELECTED_ITEMS_BIT) != 0);
            }
            return retVal;
        }

        public boolean presentPreviousRecord(int optionFlags) {
            boolean retVal = false;
            if (!_isCurrentRecordReady()) {
                _startTimerForDirection(-1, optionFlags);
                retVal = false;
            } else {
                _stopTimer();
                retVal = thumbnailViewController().selectRecordInDirection(-1, _mustBePresentInCache, (optionFlags & RETAIN_SELECTED_ITEMS_BIT) != 0);
            }
            return retVal;
        }

        private boolean _isCurrentRecordReady() {
            MOMCFetchedRecordInfo recInfo = getCurrentRecord();
            MOMCDetailController detailController = detailController();
            // A record with no editor controller counts as ready, so navigation proceeds at once;
            // only image records wait, and only until their editor reports READY_STATE.
            MOMCObjectEditorControllerInterface editorController = detailController.getObjectEditorControllerForRecordInfo(recInfo);
            boolean retVal = true;
            if (editorController == null) {
                retVal = true;
            } else {
                int state = editorController.getState();
                MOMCRecordTypeDescriptor type = recInfo.record().getTypeDescriptor();
                // image records are only ready once the editor reaches READY_STATE
                if (type.isImageData() && state != MOMCObjectEditorControllerInterface.READY_STATE) {
                    retVal = false;
                }
            }
            return retVal;
        }

        /**
         * Only the latest request is kept. Pressing next twice while an image loads still moves
         * one record, and next followed by previous leaves just -1 queued. The timer is started
         * only if it is not already running.
         */
        private void _startTimerForDirection(int dir, int optionFlags) {
            _pendingNavTimerTask.addRecordChangeDirection(dir, optionFlags);
            if (!_timer.isRunning()) {
                _timer.start();
            }
        }

        private void _stopTimer() {
            _timer.stop();
        }
    }

    /**
     * Holds at most one pending step, -1 for previous or 1 for next, plus the option flags that
     * came with it. Each tick takes the step, resets it to 0 and calls the navigation provider
     * again. If the record is still not ready, that call queues the step again; once it is ready,
     * the provider stops the timer.
     */
    private class _PendingRecordChangeTimerTask implements ActionListener {

        private int _nextDirectionCode;
        private int _optionFlags;

        /**
         * Reading resets the code to 0, so each queued step is attempted once per tick, and a tick
         * with nothing new finds 0.
         */
        public int getNextRecordChangeDirection() {
            int retVal = _nextDirectionCode;
            _nextDirectionCode = 0;
            return retVal;
        }

        /**
         * Overwrites rather than accumulates, so only the most recent direction and flags survive.
         */
        public void addRecordChangeDirection(int directionCode, int optionFlags) {
            _nextDirectionCode = directionCode;
            _optionFlags = optionFlags;
        }

        /**
         * A code of 0 means nothing is pending, and the tick does nothing. The timer keeps running
         * until a navigation call, deactivation or terminate stops it.
         */
        public void actionPerformed(ActionEvent ae) {
            int code = getNextRecordChangeDirection();
            if (code == -1) {
                getNavigationProvider().presentPreviousRecord(_optionFlags);
            } else if (code == 1) {
                getNavigationProvider().presentNextRecord(_optionFlags);
            }
        }
    }

    /**
     * Background task that ensures the selected record has its displayed fields before it is
     * shown. The database cache and record set are taken from the fetched record cache at
     * construction.
     */
    private class _RefreshAndSetActiveRecordTask extends MORunnable {

        private String[] _activeFields;
        private MOMCDatabaseCacheInterface _cache;
        private MOMCRecordInterface _record;
        private MOMCRecordSetInterface _recordSet;

        public _RefreshAndSetActiveRecordTask(MOMCFetchedRecordCache recordCache, MOMCFetchedRecordInfo selectedRecordInfo, String[] activeFields) {
            _cache = recordCache.databaseCache();
            _recordSet =  recordCache.getRecordSet();
            _activeFields = activeFields;
            if (selectedRecordInfo != null) {
                _record = selectedRecordInfo.record();
            }
        }

        /**
         * The refetch runs on the task runner's thread and blocks it. Showing the record is then
         * posted to the event thread, where the current selection is read again, so a record
         * selected in the meantime is the one shown. The posted update may run before revalidate
         * and waitForFetchingToComplete finish.
         */
        public void run() {
            if (isRunning()) {
                MOMCDatabaseCacheInterface dbCache = _cache;
                // Checked again because the record may have gained its values between queuing and
                // running, in which case no refetch is made.
                if (!_record.hasValuesForFields(_activeFields)) {
                    dbCache.refetchRecord(_recordSet, _record);
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Skipped if the user has left Single before the fetch finished.
                        if (isWorkspaceActive()) {
                            setRecordInfo(selectionManager().selectedRecordInfo());
                        }
                    }
                });
                dbCache.revalidate();
                dbCache.waitForFetchingToComplete();
            }
        }
    }

    // Instance vars
    private MOMCSingleDocumentResponder _docResponder;
    private MOMCDetailController _detailController;
    private MOMCWorkspaceFooterController _footerController;
    private MOMCThumbnailViewControllerInterface _thumbnailController;
    private MOMCObjectEditorManager _editorManager;
    private MOMCDetachedEditorController _detachedEditorController;
    private AbstractButton _dewToolbarButton;
    private MOTaskRunner _taskRunner;
    /**
     * Weak, so remembering the previous workspace never keeps it reachable.
     */
    private WeakReference _lastWorkspaceRef;
    private MOMCRecordNavigationProviderInterface _navProvider;
    private MOMCMetadataEditorController _metadataEditorController;
    private _PendingRecordChangeTimerTask _pendingNavTimerTask;
    /**
     * Created in initialize with _pendingNavTimerTask as its only listener.
     */
    private Timer _timer;
    private MOMCSingleView _singleView;
    private MOMCWorkspaceInterface _workspace;

    /**
     * Registers the thumbnail list as a drag source and drop target for records and with the
     * thumbnail enhancement manager, and adds the document responder; terminate removes each of
     * these. The editor manager and detached editor controller are published under the two
     * property keys, and the detach button is added to the toolbar at index -3. Caching editor
     * controllers for the window is posted to the event queue, so it runs after construction has
     * returned.
     */
    private void _init() {
        // allow dragging and dropping of records on thumbnail view
        MOMCThumbnailList thumbView = singleView().getThumbnailView();
        connectionDocWindow().getDnDRegistrar().registerDragRecordsCapableObject(thumbView);
        connectionDocWindow().getDnDRegistrar().registerDropRecordsCapableObject(thumbView);
        connectionDocWindow().thumbnailEnhancementManager().registerThumbnailView(thumbView);
        getWindowController().getConnectionDocWindow().addResponder(documentResponder());
        getWindowController().uiRealm().setProperty(OBJECT_EDITOR_MANAGER_PROP, getObjectEditorManager());
        getWindowController().uiRealm().setProperty(DETACHED_EDITOR_CONTROLLER_PROP, getDetachedEditorController());
        connectionDocWindow().getToolbar().add(getShowDetachedEditorWindowButton(), -3);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                MOMCConnectionDocWindow window = connectionDocWindow();
                getObjectEditorManager().cacheControllersForWindow(window);
            }
        });
    }

    /**
     * The footer and thumbnail controllers receive the realm's notifications.
     * _unregisterNotificationListeners removes the same two objects, since both getters return
     * their cached instances.
     */
    private void _registerNotificationListeners() {
        MONotificationManager notMgr = uiRealm().notificationManager();
        notMgr.addListener(footerController());
        notMgr.addListener(thumbnailViewController());
    }

    private void _unregisterNotificationListeners() {
        MONotificationManager notMgr = uiRealm().notificationManager();
        notMgr.removeListener(footerController());
        notMgr.removeListener(thumbnailViewController());
    }
}
