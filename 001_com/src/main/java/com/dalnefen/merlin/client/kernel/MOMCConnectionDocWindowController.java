/*
 * Connects a connection document window to its record data. It tracks the current database view
 * and record set. On each switch it posts will/did notifications, clears selection and undo state,
 * and rewires the shared fetched-record cache, selection manager and thumbnail model. Most
 * collaborators (caches, models, controllers, toolbar buttons, delegates) are built lazily on
 * first access and reused until terminate drops some of them. Responder messages such as
 * deleteRecords or toggleTrashSearch are enabled through validateMessage and validateState, and
 * the edit and trash toolbar buttons dispatch back to these same message methods by name.
 * Record-set listener callbacks hand their notification posting to the Swing event thread with
 * invokeLater.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOResponderContext;
import com.dalnefen.app.MOResponderDispatch;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOStateValidationInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOWindow;
import com.dalnefen.app.osnative.MOWindowConfigurationFactory;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorImpl;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.m5Service.MOMCServiceRegistry;
import com.dalnefen.merlin.client.m5Service.MOMCServiceRegistryInterface;
import com.dalnefen.merlin.client.views.MOMCAbstractEditabilityAuthority;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityListenerInterface;
import com.dalnefen.merlin.client.views.MOMCRecordListModel;
import com.dalnefen.merlin.client.views.MOMCThumbnailModel;
import com.dalnefen.merlin.client.views.MOMCWorkspaceInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCDatabaseCacheInterface;
import com.dalnefen.merlin.core.MOMCMutableRecordSetInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.merlin.core.MOMCServerInfoInterface;
import com.dalnefen.merlin.core.MOMCTrashRecordSetInterface;
import com.dalnefen.merlin.core.event.MOMCRecordSetEvent;
import com.dalnefen.merlin.core.event.MOMCRecordSetListenerInterface;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MOErrorMessagePanel;
import com.dalnefen.views.MOIconButton;
import com.dalnefen.views.MOIconToggleButton;
import com.dalnefen.views.MOMessagePanelController;
import com.dalnefen.views.selection.MOSelectionEvent;
import com.dalnefen.views.selection.MOSelectionListenerInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.SwingUtilities;

/**
 * The window controller that manages the interface to a connection.
 *
 * So far not that much here. Mostly we just pass through to the
 * connection document. The view construction still lives in
 * MOMCConnectionDocWindow but most of the control code goes here.
 */

public class MOMCConnectionDocWindowController
                                           implements MOMCDatabaseViewWindowControllerInterface,
                                                      MOResponderInterface, MOMessageValidationInterface,
                                                      MOStateValidationInterface,
                                                      MOMCNotificationConstants, MOMCResponderMessageConstants {

  // static localizable strings.
  public static final String BROWSE_DATABASE_TOOLTIP        = "Browse Database";
  /**
   * These English strings are lookup keys passed to the localizer along with this controller.
   * CHOOSE_AS_MANY_AS_TEXT and ITEMS_TO_VIEW_SEPARATELY_TEXT are joined around the cache size in
   * showSelectedRecordsOnly.
   */
  public static final String CHOOSE_AS_MANY_AS_TEXT         = "At this thumbnail size, you can choose as many as";
  public static final String EDIT_MODE_DISABLED_TOOLTIP     = "Edit Mode is off";
  public static final String EDIT_MODE_TOOLTIP              = "Edit Mode";
  public static final String ITEMS_TO_VIEW_SEPARATELY_TEXT  = "to view separately";
  public static final String SEARCH_TRASH_TOOLTIP           = "Search trash when active";
  public static final String TOO_MANY_SELECTIONS_TEXT       = "Too Many Selections";
  /**
   * Used as the trash button tooltip only when the database reports no trash support at the moment
   * the button is first built; the tooltip is not revisited later.
   */
  public static final String TRASH_DISABLED_TOOLTIP         = "Trash is not enabled on this Merlin server.";

  /**
   * Designated constructor.
   */

  public MOMCConnectionDocWindowController(final MOMCConnectionDocRealm docRealm,
                                           final MOMCConnectionDocWindow docWindow) {
    super();
    _connectionDocRealm = docRealm;
    // The window is attached before anything else. With a non-null window this installs the
    // toolbar buttons and lazily creates the sort and thumbnail-rotation delegates, which
    // setNextResponder then links. With a null window, _sortDelegate is still null when
    // setNextResponder runs.
    setConnectionDocWindow(docWindow);
    _editabilityAuthority = new MOMCAbstractEditabilityAuthority(docRealm.connection(), this, this);
    _recordSetListener = new _RecordSetListener();
    // This registration is removed again in terminate.
    notificationManager().addListener(this);
    setNextResponder(_sortDelegate);
    // Building the selection manager also builds the fetched-record cache, because the manager is
    // constructed from it.
    archiveSelectionManager();          // constructed to get the selection listener tracking.
  }


  public MOMCConnectionDocRealm connectionDocRealm() {
    return _connectionDocRealm;
  }


  /**
   * Prefers the window's realm and remembers it. When the window reports null, the last non-null
   * realm is returned instead, so the result is null only if no realm was ever seen.
   */
  public MOUIRealm uiRealm() {
    MOUIRealm retVal = getConnectionDocWindow().uiRealm();
    if (retVal != null) {
      _uiRealm = retVal;
    }
    else {
      retVal = _uiRealm;
    }
    return retVal;
  }


  public MOMCConnectionInterface connection() {
    return connectionDocRealm().connection();
  }


  /**
   * Created on demand. terminate clears the field, so a later call builds a fresh registry.
   */
  public MOMCServiceRegistryInterface getServiceRegistry() {
    if (_serviceRegistry == null) {
      _serviceRegistry = new MOMCServiceRegistry();
    }
    return _serviceRegistry;
  }


  public MOMCConnectionDocWindow getConnectionDocWindow() {
    return _docWindow;
  }


  public MOMCDatabaseViewInterface getDatabaseView() {
    return _databaseView;
  }


  public void setDatabaseView(final MOMCDatabaseViewInterface dbView) {
    // Views are compared with equals, so passing the current view (or null when there is none)
    // does nothing. Switching from A to B runs these steps in order: post
    // databaseViewWillBeDeactivated with A, deactivate A, store B, adopt B's record set, sync the
    // trash flag, refresh the title and trash button, activate B, focus the root pane, and post
    // databaseViewWasActivated with B.
    if (_databaseView == null
            || !(_databaseView.equals(dbView))) {
      if (_databaseView != null) {
        Map info = new HashMap();
        info.put("target", uiRealm());
        info.put("object", _databaseView);
        notificationManager().postNotification(new MONotification(this, "databaseViewWillBeDeactivated", info));
        _databaseView.deactivate();
        // Only clearing the view drops the record set here. When a replacement view is given,
        // setRecordSet below performs the switch from the old set.
        if (dbView == null) {
          setRecordSet(null);
        }
      }
      _databaseView = dbView;
      if (dbView != null) {
        setRecordSet(dbView.getRecordSet());
        // The trash flag is synced before the new view is activated. Entering a trash view
        // therefore turns edit mode off (and saves the document) first.
        _setSearchingTrash(dbView.isSearchingTrash());
        updateTitle();
        updateTrashSearchState();
        _databaseView.activate();
        getConnectionDocWindow().getRootPane().requestFocus();
        Map info = new HashMap();
        info.put("target", uiRealm());
        info.put("object", dbView);
        notificationManager().postNotification(new MONotification(this, "databaseViewWasActivated", info));
      }
    }
  }


  /**
   * A single repopulator task is shared by every caller, including updateResults.
   */
  public MOMCDatabaseViewRepopulatorTask getDatabaseViewRepopulator() {
    if (_databaseViewRepopulator == null) {
      _databaseViewRepopulator = new MOMCDatabaseViewRepopulatorTask(this);
    }
    return _databaseViewRepopulator;
  }


  public MOMCRecordSetInterface recordSet() {
    return _recordSet;
  }


  public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
    // Built once from the image id field plus the displayed fields declared by the delete
    // controller and the fetched-record cache. The resulting name list is what
    // updateFieldsToFetchForRecordSet hands to a record set.
    if (_fieldUseDescriptor == null) {
      _fieldUseDescriptor = new _FieldUseDescriptor();
      _fieldUseDescriptor.addDisplayedFieldName("cimageid");
      _fieldUseDescriptor.addDisplayedFieldNames(deleteController().getFieldUseDescriptor());
      _fieldUseDescriptor.addDisplayedFieldNames(fetchedRecordCache().getFieldUseDescriptor());
    }
    return _fieldUseDescriptor;
  }


  public boolean isRecordSetOrderedAscending() {
    // Fetch direction 1 counts as ascending, and having no record set also counts as ascending.
    boolean retVal = true;
    MOMCRecordSetInterface rs = recordSet();
    if (rs != null) {
      retVal = rs.getFetchDirection() == 1;
    }
    return retVal;
  }


  public void setRecordSetOrderedAscending(final boolean flag) {
    MOMCRecordSetInterface rs = recordSet();
    // Only mutable record sets can change direction; for any other set, or null, the call does
    // nothing. Example: the flag is false and the direction is 1, so the direction becomes 0 and
    // recordOrderDidChange is posted. When the flag already matches, nothing is posted.
    if (MOMCMutableRecordSetInterface.class.isInstance(rs)) {
      final boolean isCacheAscending = rs.getFetchDirection() == 1;
      if (flag != isCacheAscending) {
        final int dir;
        if (flag) {
          dir = 1;
        }
        else {
          dir = 0;
        }
        ((MOMCMutableRecordSetInterface) rs).setFetchDirection(dir);
        Map info = new HashMap();
        info.put("target", uiRealm());
        info.put("object", rs);
        notificationManager().postNotification(new MONotification(this, "recordOrderDidChange", info));
      }
    }
  }


  public MOMCThumbnailModel thumbnailModel() {
    if (_thumbnailModel == null) {
      _thumbnailModel = new MOMCThumbnailModel(fetchedRecordCache());
    }
    return _thumbnailModel;
  }


  public MOMCRecordListModel getRecordListModel() {
    if (_recordListModel == null) {
      _recordListModel = new MOMCRecordListModel(uiRealm(), fetchedRecordCache());
    }
    return _recordListModel;
  }


  public MOMCFetchedRecordCache fetchedRecordCache() {
    // On first creation the thumbnail cache is subscribed to the native window properties of the
    // document window, so a window must be attached by then. terminate drops the cache; a later
    // call would build and subscribe a new one.
    if (_fetchedRecordCache == null) {
      _fetchedRecordCache = new MOMCFetchedRecordCache(uiRealm(), connection());
      MOWindowConfigurationFactory.sharedWindowConfiguration()
              .getWindowPropertiesForComponent(getConnectionDocWindow())
              .addPropertyChangeListener(_fetchedRecordCache.thumbnailCache().createNativeWindowPropertyChangeListener());
    }
    return _fetchedRecordCache;
  }


  public MOMCArchiveSelectionManager archiveSelectionManager() {
    if (_selectionManager == null) {
      // The selection listener is attached once, when the manager is created, so menu revalidation
      // on selection follows this one manager instance.
      _selectionManager = new MOMCArchiveSelectionManager(uiRealm(), fetchedRecordCache(), true);
      _selectionManager.addSelectionListener(new _SelectionListener());
    }
    return _selectionManager;
  }


  public MOMCFetchedRecordInfo getSelectedRecordInfo() {
    return archiveSelectionManager().selectedRecordInfo();
  }


  public Set getAllSelectedRecordInfos() {
    return archiveSelectionManager().selectedItems();
  }


  public MOMCArchiveSelectionManager getActiveSelectionManager() {
    MOMCArchiveSelectionManager retVal = null;
    // The result is cached against the first responder, compared by identity. A change in the
    // manager behind an unchanged first responder is only seen after the first responder changes.
    MOResponderContext rContext = uiRealm().responderContext();
    Object obj = rContext.getFirstResponder();
    if (obj == _lastFirstResponder.getLastFirstResponder()) {
      // nothing has changed in the search so we can use the cached value.
      retVal = _lastActiveSelectionManager;
    }
    else {
      _lastFirstResponder.setLastFirstResponder(obj);
      // walk the responder chain until a selection manager is found
      if (obj != null) {
        do {
          // A responder that manages selection ends the walk, whether or not it yields a manager.
          // A null manager returns null instead of continuing up the chain.
          if (obj instanceof MOMCRecordSelectionManagementInterface) {
            retVal =
                    ((MOMCRecordSelectionManagementInterface) obj).getRecordSelectionManager();
            if (retVal == null) {
              // this means we aborted the responder chain search
              break;
            }
          }
          else {
            // Objects are not linked directly; the context maps each object to its responder
            // entry, whose nextResponder gives the next step. An object with no entry ends the
            // walk with null.
            MOResponderInterface responderInfo = rContext.responderForObject(obj);
            if (responderInfo != null) {
              obj = responderInfo.nextResponder();
            }
            else {
              obj = null;
            }
          }
        } while ((retVal == null) && (obj != null));
      }
      // The cache is refreshed even when the walk found nothing. A null result is then reused
      // until the first responder changes.
      _lastActiveSelectionManager = retVal;
    }
    return retVal;
  }


  public MOMCDeleteController deleteController() {
    if (_deleteController == null) {
      _deleteController = new MOMCDeleteController(uiRealm(), connection());
    }
    return _deleteController;
  }


  public MOMCUndeleteController undeleteController() {
    if (_undeleteController == null) {
      _undeleteController = new MOMCUndeleteController(uiRealm(), connection());
    }
    return _undeleteController;
  }


  /**
   * Returns true only for an all-records view or a subclass of it; with no view this is false.
   */
  public boolean isBrowsingDatabase() {
    boolean retVal = false;
    MOMCDatabaseViewInterface dbView = getDatabaseView();
    retVal = MOMCAllRecordsDatabaseView.class.isInstance(dbView);
    return retVal;
  }


  /**
   * Returns the viewable database title used in the Windows menu.
   * Should return the server title qualified by the current
   * query.
   */

  public String title() {
    // Title and setTitle read and write the realm's title. updateTitle sets the window's title
    // directly.
    return connectionDocRealm().title();
  }


  public void setTitle(final String title) {
    connectionDocRealm().setTitle(title);
  }


  public void updateTitle() {
    MOMCConnectionInterface conn = connection();
    // Example: the server name is null, so the network address is used. If the view's description
    // is "Q", the title becomes "<address> (Q)". With no connection the title is empty.
    String title = "";
    if (conn != null) {
      final MOMCServerInfoInterface info = conn.serverInfo();
      title = info.serverName();
      if (title == null) {
        title = info.networkAddress();
      }
      MOMCDatabaseViewInterface dbView = getDatabaseView();
      if (dbView != null) {
        String desc = dbView.getDescription();
        if (desc != null) {
          title = title + " (" + desc + ")";
        }
      }
    }
    getConnectionDocWindow().setTitle(title);
  }


  public String getEditModeDisabledTooltip() {
    return uiRealm().localizer().localize(this, EDIT_MODE_DISABLED_TOOLTIP);
  }


  public boolean canAccessEditMode() {
    return getEditabilityAuthority().canAccessEditMode();
  }


  public boolean canEditObjects() {
    return canAccessEditMode();
  }


  public boolean canEditTextObjects() {
    return connection()
            .privileges()
            .canEditTextObjects();
  }


  public boolean hasEditPrivilegesForObject(final Object fieldSchema) {
    return getEditabilityAuthority().hasEditPrivilegesForObject(fieldSchema);
  }


  public boolean isEditingEnabled() {
    return getEditabilityAuthority().isEditingEnabled();
  }


  public boolean isEditingPermittedForObject(final Object fieldSchema) {
    return getEditabilityAuthority().isEditingPermittedForObject(fieldSchema);
  }


  public void setEditingEnabled(boolean flag) {
    /*
     * Edit mode can always be turned off, but can only be turned on
     * with the proper privileges. This is ensured by masking flag
     * with canEditObjects() and using that value for the rest of
     * the logic.
     */
    flag = flag && canEditObjects();
    // The state is only changed when it differs from the authority's current state. Repeated calls
    // with the same value post nothing and do not save.
    MOMCAbstractEditabilityAuthority auth = getEditabilityAuthority();
    if (auth != null) {
      if (flag != auth.isEditingEnabled()) {
        auth.setEditingEnabled(flag);
        // The toolbar toggle is kept in step here. Unlike the other notifications, the edit-mode
        // ones use the realm as sender and carry no info map.
        getEditModeToolbarButton().setSelected(flag);
        if (flag) {
          notificationManager().postNotification(new MONotification(uiRealm(), "recordEditingEnabled"));
        }
        else {
          notificationManager().postNotification(new MONotification(uiRealm(), "recordEditingDisabled"));
          // Leaving edit mode always saves the connection document through the realm.
          connectionDocRealm().saveDocument(this);
        }
      }
    }
  }


  public MOMCEditabilityAuthorityListenerInterface[] editabiltyListeners() {
    return getEditabilityAuthority().editabiltyListeners();
  }


  public void addEditabilityListener(MOMCEditabilityAuthorityListenerInterface l) {
    getEditabilityAuthority().addEditabilityListener(l);
  }


  public void removeEditabilityListener(final MOMCEditabilityAuthorityListenerInterface l) {
    getEditabilityAuthority().removeEditabilityListener(l);
  }


  public boolean validateState(final Object sender) {
    // Only check-box menu items are handled. The result is true for toggleEditMode and
    // toggleTrashSearch, after their check mark is synced. Other senders, a null message and any
    // other message give false.
    boolean retVal = false;
    if (JCheckBoxMenuItem.class.isInstance(sender)) {
      // we've been called by a dynamic menu item button.
      final String message = MOResponderAction.getMessageForSender(sender);
      if (message != null) {
        retVal = true;
        if (message.equals("toggleEditMode")) {
          ((JCheckBoxMenuItem) sender).setSelected(isEditingEnabled());
        }
        else {
          if (message.equals("toggleTrashSearch")) {
            MOMCDatabaseViewInterface dbView = getDatabaseView();
            ((JCheckBoxMenuItem) sender).setSelected(null != dbView
                    && dbView.isTrashSearchable()
                    && dbView.isSearchingTrash());
          }
          else {
            retVal = false;
          }
        }
      }
    }
    return retVal;
  }


  public boolean validateMessage(final String message) {
    // Messages not listed below are enabled by default.
    boolean retVal = true;
    if ("deleteRecords".equals(message)) {
      // Deletion needs a selection and a view editable by the current user. With no view it stays
      // disabled.
      retVal = false;
      if (archiveSelectionManager().hasSelectedRecords()) {
        MOMCDatabaseViewInterface dbView = getDatabaseView();
        if (dbView != null) {
          retVal = dbView.isEditableByCurrentUser();
        }
      }
    }
    else {
      if ("deselectAll".equals(message)) {
        // Select, deselect and show-selected are only offered while this controller's window is
        // the front document window.
        retVal = getFrontDocumentWindow() == getConnectionDocWindow()
                && archiveSelectionManager().hasSelectedRecords();
      }
      else {
        if ("undeleteRecords".equals(message)) {
          retVal = false;
          if (archiveSelectionManager().hasSelectedRecords()) {
            MOMCDatabaseViewInterface dbView = getDatabaseView();
            retVal = dbView != null && dbView.isSearchingTrash();
          }
        }
        else {
          if ("selectAll".equals(message)) {
            MOMCRecordSetInterface rs = recordSet();
            retVal = getFrontDocumentWindow() == getConnectionDocWindow()
                    && rs != null && rs.size() > 0;
          }
          else {
            if ("toggleEditMode".equals(message)) {
              MOMCDatabaseViewInterface dbView = getDatabaseView();
              // Edit mode cannot be entered while the view is searching trash; this matches
              // _setSearchingTrash turning it off.
              retVal = canAccessEditMode()
                      && dbView != null
                      && !dbView.isSearchingTrash();
              // Validation also enables or disables the toolbar button's action. Menu validation
              // therefore keeps the edit and trash buttons in step with the menu items.
              getEditModeToolbarButtonAction().setEnabled(retVal);
            }
            else {
              if ("toggleTrashSearch".equals(message)) {
                MOMCDatabaseViewInterface dbView = getDatabaseView();
                retVal = isTrashSupported()
                        && dbView != null
                        && dbView.isTrashSearchable();
                getTrashToolbarButtonAction().setEnabled(retVal);
              }
              else {
                if ("showSelectedRecordsOnly".equals(message)) {
                  retVal = getFrontDocumentWindow() == getConnectionDocWindow()
                          && archiveSelectionManager().getSelectedItemCount() > 0;
                }
              }
            }
          }
        }
      }
    }
    return retVal;
  }


  public void browseDatabase(final Object sender) {
    // The sender is ignored; a new all-records query is submitted for this document.
    MOMCAllRecordsDatabaseView.submitAllRecordsQueryForDocument(this, false);
  }


  public void deleteRecords(final Object sender) {
    MOMCArchiveSelectionManager selMgr = archiveSelectionManager();
    final Set records = selMgr.selectedRecords();
    if (records.size() > 0) {
      // make a copy of the selected records
      MOMCDatabaseViewInterface dbView = getDatabaseView();
      if (dbView != null) {
        // The view receives its own set, independent of later changes to the selection manager's
        // set while deletion runs.
        final HashSet recordsToDelete = new HashSet(records.size());
        recordsToDelete.addAll(records);
        dbView.deleteRecords(recordsToDelete);
      }
    }
  }


  public void selectAll(final Object sender) {
    MOMCWorkspaceInterface workspace = getConnectionDocWindow()
            .getWorkspaceContainer()
            .activeWorkspace();
    if (workspace != null) {
      // The message goes to the active workspace's view. A non-callable dispatch does nothing, and
      // exceptions from the call are discarded.
      MOResponderDispatch dispatch = MOResponderDispatch.messageMethodForResponder(
              workspace.getWorkspaceView(), "selectAll");
      try {
        if (dispatch.isCallable()) {
          dispatch.sendMessageFrom(sender);
        }
      }
      catch (Exception e) {
      }
    }
  }


  public void deselectAll(final Object sender) {
    MOMCArchiveSelectionManager selMgr = archiveSelectionManager();
    // Clears the selection by removing every currently selected item; setRecordSet uses the same
    // idiom.
    selMgr.removeSelectedItems(selMgr.selectedItems());
  }


  public void undeleteRecords(final Object sender) {
    MOMCRecordSetInterface rs = recordSet();
    // Undelete only applies when the current record set is a trash set; otherwise the call is a
    // no-op.
    if (MOMCTrashRecordSetInterface.class.isInstance(rs)) {
      MOMCArchiveSelectionManager selMgr = archiveSelectionManager();
      undeleteController()
              .undeleteRecordsFromRecordSet(selMgr.selectedRecords(),
                                            (MOMCTrashRecordSetInterface) rs,
                                            selMgr,
                                            fetchedRecordCache());
    }
  }


  public void refreshRecordSet(final Object sender) {
    fetchedRecordCache();
    // Thumbnails are cleared before the database cache refresh so that they are reloaded.
    // revalidateRecordSet below leaves the thumbnail cache intact.
    fetchedRecordCache().thumbnailCache().clear();
    MOMCDatabaseCacheInterface dbCache = fetchedRecordCache().databaseCache();
    dbCache.refresh();
  }


  public void revalidateRecordSet(final Object sender) {
    fetchedRecordCache();
    final MOMCDatabaseCacheInterface dbCache = fetchedRecordCache().databaseCache();
    dbCache.revalidate();
  }


  public void showSelectedRecordsOnly(final Object sender) {
    MOMCDatabaseViewInterface curDbView = getDatabaseView();
    if (curDbView != null) {
      final Collection selections = archiveSelectionManager().selectedItems();
      int selectionCount = selections.size();
      if (selectionCount > 0) {
        // The selection may not exceed the fetched-record cache size. Example: with a cache size
        // of 200, 150 selected records open a selected-records view wrapping the current view. 250
        // selected records instead show "Too Many Selections" with "At this thumbnail size, you
        // can choose as many as 200 to view separately." With no view or an empty selection,
        // nothing happens.
        int cacheSize = fetchedRecordCache().cacheSize();
        if (selectionCount <= cacheSize) {
          MOMCSelectedRecordsDatabaseView newDbView = new MOMCSelectedRecordsDatabaseView(this, curDbView, selections);
          setDatabaseView(newDbView);
        }
        else {
          MOLocalizer l = uiRealm().localizer();
          MOMessagePanelController errorController = getErrorMessageController();
          MOErrorMessagePanel errorMsgPanel = (MOErrorMessagePanel) errorController.getMessagePanel();
          errorMsgPanel.setTitleText(l.localize(this, TOO_MANY_SELECTIONS_TEXT));
          StringBuffer buff = new StringBuffer(256);
          buff.append(l.localize(this, CHOOSE_AS_MANY_AS_TEXT));
          buff.append(' ');
          buff.append(cacheSize + "");
          buff.append(' ');
          buff.append(l.localize(this, ITEMS_TO_VIEW_SEPARATELY_TEXT));
          buff.append('.');
          errorMsgPanel.setMessageText(buff.toString());
          errorController.showMessageRelativeTo(getConnectionDocWindow().getRootPane());
        }
      }
    }
  }


  public void toggleEditMode(final Object sender) {
    // The authority's current state is inverted. setEditingEnabled still masks a true value with
    // canEditObjects, so toggling on without privileges does nothing.
    setEditingEnabled(!getEditabilityAuthority().isEditingEnabled());
  }


  public void toggleTrashSearch(final Object sender) {
    final MOMCDatabaseViewInterface dbView = getDatabaseView();
    if (dbView != null && dbView.isTrashSearchable()) {
      // The switch is deferred to the event queue. The view is read again when the runnable runs,
      // because it may have changed meanwhile. The new all-records view inverts that view's trash
      // flag; if no view exists by then, the flag is false.
      SwingUtilities.invokeLater(
              new Runnable() {
                public void run() {
                  MOMCDatabaseViewInterface dbView = getDatabaseView();
                  setDatabaseView(new MOMCAllRecordsDatabaseView(MOMCConnectionDocWindowController.this,
                          dbView != null && !dbView.isSearchingTrash()));
                }
              }
      );
    }
  }


  public void updateResults(final Object sender) {
    // No completion task is passed, so the repopulation runs without a follow-up.
    getDatabaseViewRepopulator().updateWithCompletionTask(null);
  }


  public void documentWasSaved(final MONotification notification) {
    // Runs only when this controller's realm descends from the saved document's realm in the
    // notification, and then resets text-component undo history. The info map must hold a realm
    // under "target".
    Map info = notification.info();
    MOUIRealm docRealm = (MOUIRealm) info.get("target");
    if (uiRealm().isDescendantOf(docRealm)) {
      MOMCDocumentUndoManager undoMgr = (MOMCDocumentUndoManager) uiRealm().undoManager();
      undoMgr.resetTextComponentUndos();
    }
  }


  public void recordWasDeselected(final MONotification notification) {
    Map info = notification.info();
    MOUIRealm uiRealm = (MOUIRealm) info.get("target");
    // The check runs in the other direction to documentWasSaved: the notification's realm must
    // descend from this controller's realm. Undo is reset only when a record is named under
    // "object".
    if (uiRealm.isDescendantOf(uiRealm())) {
      MOMCDocumentUndoManager undoMgr = (MOMCDocumentUndoManager) uiRealm().undoManager();
      MOMCFetchedRecordInfo recordInfo = (MOMCFetchedRecordInfo) info.get("object");
      if (recordInfo != null) {
        undoMgr.resetTextComponentUndos();
      }
    }
  }


  public void workspaceDidActivate(final MONotification notification) {
    Map info = notification.info();
    MOUIRealm uiRealm = (MOUIRealm) info.get("target");
    if (uiRealm.isDescendantOf(uiRealm())) {
      // Reapplies the displayed field list to the current record set. A null record set is ignored
      // by the called method.
      updateFieldsToFetchForRecordSet(recordSet());
    }
  }


  public void terminate() {
    // Order matters. Clearing the view first posts deactivation and drops the record set while the
    // window and realm are still reachable. Detaching the window then removes the toolbar buttons
    // and delegates, and only afterwards does the controller stop listening. Controllers, models,
    // buttons and other lazily built objects that are not cleared below remain referenced.
    setDatabaseView(null);
    setConnectionDocWindow(null);
    notificationManager().removeListener(this);
    if (_fetchedRecordCache != null) {
      _fetchedRecordCache.terminate();
    }
    _fetchedRecordCache = null;
    _selectionManager = null;
    _serviceRegistry = null;
    _thumbnailModel = null;
  }


  public Object nextResponder() {
    // Set in the constructor to the sort delegate, so responder messages not handled here continue
    // to it.
    return _nextResponder;
  }


  public void setNextResponder(final Object responder) {
    _nextResponder = responder;
  }


  public Object delegate() {
    return _delegate;
  }


  public void setDelegate(final Object delegateObj) {
    _delegate = delegateObj;
  }


  /* protected, package & private */


  /**
   * Builds the error panel shown by this window controller's
   * error message controller.
   */

  protected MOErrorMessagePanel createErrorMessagePanel() {
    return new MOErrorMessagePanel(uiRealm());
  }


  protected AbstractButton getBrowseDatabaseToolbarButton() {
    // Unlike the edit and trash buttons, this one uses the shared action tracker's action for
    // browseDatabase. Its enabled state therefore follows the menu's action rather than
    // validateMessage. A style lookup failure is printed, and the button is still returned.
    if (_browseToolbarButton == null) {
      final MOIconButton retVal = new MOIconButton();
      retVal.loadIconsForResourcePrefixAndType("/com/dalnefen/merlin/client/kernel/DarkBrowseIcon", "png");
      retVal.setAction(uiRealm().menuManager().sharedActionTracker().actionForMessage("browseDatabase"));
      retVal.setToolTipText(uiRealm().localizer().localize(this, BROWSE_DATABASE_TOOLTIP));
      retVal.setName("browseDatabase");
      try {
        MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("button.iconbutton.browsedatabase");
        style.addComponent(retVal);
      }
      catch (final MOStyleException se) {
        se.printStackTrace();
      }
      _browseToolbarButton = retVal;
    }
    return _browseToolbarButton;
  }


  protected MOMCAbstractEditabilityAuthority getEditabilityAuthority() {
    return _editabilityAuthority;
  }


  protected AbstractButton getEditModeToolbarButton() {
    if (_editModeToolbarButton == null) {
      final MOIconToggleButton retVal = new MOIconToggleButton();
      retVal.loadIconsForResourcePrefixAndType("/com/dalnefen/merlin/client/kernel/DarkEditIcon", "png");
      retVal.setAction(new _ToolbarButtonAction("toggleEditMode"));
      retVal.setToolTipText(uiRealm().localizer().localize(this, EDIT_MODE_TOOLTIP));
      retVal.setName("editMode");
      try {
        MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("button.iconbutton.editmode");
        style.addComponent(retVal);
      }
      catch (final MOStyleException se) {
        se.printStackTrace();
      }
      // The selected state reuses the pressed icon, and rollover is disabled, so the toggle shows
      // as pressed while edit mode is on.
      retVal.setSelectedIcon(retVal.getPressedIcon());
      retVal.setRolloverEnabled(false);
      _editModeToolbarButton = retVal;
    }
    return _editModeToolbarButton;
  }


  protected Action getEditModeToolbarButtonAction() {
    return getEditModeToolbarButton().getAction();
  }


  protected MOMessagePanelController getErrorMessageController() {
    if (_errorPanelController == null) {
      _errorPanelController = new MOMessagePanelController(uiRealm(), createErrorMessagePanel());
    }
    return _errorPanelController;
  }


  /**
   * The realm decides which window is in front; validateMessage compares it with this controller's
   * window.
   */
  protected MOWindow getFrontDocumentWindow() {
    return connectionDocRealm().getFrontDocumentWindow();
  }


  protected AbstractButton getTrashToolbarButton() {
    if (_trashToolbarButton == null) {
      final MOIconToggleButton retVal = new MOIconToggleButton();
      retVal.loadIconsForResourcePrefixAndType("/com/dalnefen/merlin/client/kernel/DarkTrashCanIcon", "png");
      retVal.setAction(new _ToolbarButtonAction("toggleTrashSearch"));
      retVal.setName("trash");
      // The tooltip is chosen once, when the button is first built.
      if (isTrashSupported()) {
        retVal.setToolTipText(uiRealm().localizer().localize(this, SEARCH_TRASH_TOOLTIP));
      }
      else {
        retVal.setToolTipText(uiRealm().localizer().localize(this, TRASH_DISABLED_TOOLTIP));
      }
      try {
        MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("button.iconbutton.trashsearch");
        style.addComponent(retVal);
      }
      catch (final MOStyleException se) {
        se.printStackTrace();
      }
      retVal.setSelectedIcon(retVal.getPressedIcon());
      retVal.setRolloverEnabled(false);
      _trashToolbarButton = retVal;
    }
    return _trashToolbarButton;
  }


  protected Action getTrashToolbarButtonAction() {
    return getTrashToolbarButton().getAction();
  }


  protected MOMCRecordAutoSelector getRecordAutoSelector() {
    if (_recordAutoSelector == null) {
      // On each record-set change, setRecordSet asks this selector to auto-select the next record.
      _recordAutoSelector = new MOMCRecordAutoSelector(fetchedRecordCache(), archiveSelectionManager());
    }
    return _recordAutoSelector;
  }


  protected MOMCSortDelegate getSortDelegate() {
    if (_sortDelegate == null) {
      _sortDelegate = new MOMCSortDelegate(this);
    }
    return _sortDelegate;
  }


  protected MOTaskRunner getTaskRunner() {
    return connectionDocRealm().getTaskRunner();
  }


  protected MOMCThumbnailRotationDelegate getThumbRotationDelegate() {
    if (_thumbRotationDelegate == null) {
      _thumbRotationDelegate = new MOMCThumbnailRotationDelegate(this);
    }
    return _thumbRotationDelegate;
  }


  protected boolean isTrashSupported() {
    // The database is asked each time rather than cached, so button enabling reflects its current
    // answer.
    return connection()
            .getDatabase()
            .isTrashSupported();
  }


  protected MONotificationManager notificationManager() {
    return connectionDocRealm().notificationManager();
  }


  protected void notifyRecordOrderDidChange() {
    // Both notify methods send the current record set and realm in the info map. The record-set
    // listener calls them through invokeLater, so they run on the event thread.
    Map info = new HashMap();
    info.put("target", uiRealm());
    info.put("object", recordSet());
    notificationManager().postNotification(new MONotification(this, "recordOrderDidChange", info));
  }


  protected void notifyRecordSetDidUpdate() {
    Map info = new HashMap();
    info.put("target", uiRealm());
    info.put("object", recordSet());
    notificationManager().postNotification(new MONotification(this, "recordSetDidUpdate", info));
  }


  protected void setConnectionDocWindow(final MOMCConnectionDocWindow docWindow) {
    // Windows are compared by identity. When detaching, the responders are removed in reverse
    // order of their addition, and the realm property is cleared before _docWindow changes, so
    // uiRealm() still resolves through the old window.
    if (_docWindow != docWindow) {
      if (_docWindow != null) {
        _docWindow.removeResponder(getThumbRotationDelegate());
        _docWindow.removeResponder(getSortDelegate());
        _docWindow.getToolbar().remove(getBrowseDatabaseToolbarButton());
        _docWindow.getToolbar().remove(getEditModeToolbarButton());
        _docWindow.getToolbar().remove(getTrashToolbarButton());
        uiRealm().setProperty("windowController", null);
      }
      _docWindow = docWindow;
      if (docWindow != null) {
        // The new window is stored first, so uiRealm() here resolves through it. The buttons go in
        // at toolbar positions 10, 15 and -1.
        uiRealm().setProperty("windowController", this);
        docWindow.getToolbar().add(getBrowseDatabaseToolbarButton(), 10);
        docWindow.getToolbar().add(getEditModeToolbarButton(), 15);
        docWindow.getToolbar().add(getTrashToolbarButton(), -1);
        _docWindow.addResponder(getSortDelegate());
        _docWindow.addResponder(getThumbRotationDelegate());
      }
    }
  }


  protected void setRecordSet(final MOMCRecordSetInterface recordSet) {
    // Switching runs these steps in order. Post recordSetWillChange while the old set is still
    // current. Clear the selection and undo history, which refer to the old records. Detach the
    // listener, attach it to the new set, and feed the cache and field list. Hand the new set,
    // even null, to the selection manager and thumbnails. Update the trash button, post
    // recordSetDidChange, and request auto-selection.
    if (_recordSet != recordSet) {
      if (_recordSet != null) {
        Map info = new HashMap();
        info.put("target", uiRealm());
        info.put("object", _recordSet);
        notificationManager().postNotification(new MONotification(this, "recordSetWillChange", info));
        MOMCArchiveSelectionManager selMgr = archiveSelectionManager();
        selMgr.removeSelectedItems(selMgr.selectedItems());
        MOUIRealm uiRealm = uiRealm();
        if (uiRealm != null) {
          uiRealm.undoManager().clear();
        }
        // The cache is only cleared here when no new set follows. Otherwise its setRecordSet call
        // below replaces the old set.
        if (recordSet == null) {
          fetchedRecordCache().setRecordSet(null);
        }
        _recordSet.removeRecordSetListener(_recordSetListener);
      }
      _recordSet = recordSet;
      if (recordSet != null) {
        recordSet.addRecordSetListener(_recordSetListener);
        fetchedRecordCache().setRecordSet(recordSet);
        updateFieldsToFetchForRecordSet(recordSet);
      }
      archiveSelectionManager().setRecordSet(recordSet);
      thumbnailModel().setRecordSet(recordSet);
      updateTrashSearchState();
      Map info = new HashMap();
      info.put("target", uiRealm());
      info.put("object", recordSet);
      notificationManager().postNotification(new MONotification(this, "recordSetDidChange", info));
      getRecordAutoSelector().setShouldAutoSelectNext(true);
    }
  }


  protected boolean shouldLimitFieldsToFetch() {
    return connectionDocRealm().shouldLimitFieldsToFetch();
  }


  protected void updateFieldsToFetchForRecordSet(final MOMCRecordSetInterface rs) {
    if (rs != null && shouldLimitFieldsToFetch()) {
      // Field names are read on the calling thread. setFieldsToFetch runs later on the realm's
      // task runner, so the record set does not reflect them when this method returns.
      final String[] names = getFieldUseDescriptor().getDisplayedFieldNames();
      getTaskRunner().addTask(
              new Runnable() {
                public void run() {
                  rs.setFieldsToFetch(names);
                }
              }
      );
    }
  }


  protected void updateTrashSearchState() {
    boolean hasTrash = isTrashSupported();
    MOMCDatabaseViewInterface dbView = getDatabaseView();
    // The selected state follows the view even when the database has no trash support. Enabling
    // additionally requires support and a searchable view. This sets the button itself, while
    // validateMessage sets its action.
    getTrashToolbarButton().setSelected(dbView != null && dbView.isSearchingTrash());
    getTrashToolbarButton().setEnabled(hasTrash && dbView != null && dbView.isTrashSearchable());
  }


  /**
   * The only member simply forwards to the base implementation. getFieldUseDescriptor instantiates
   * this class and calls that method directly.
   */
  private static class _FieldUseDescriptor
                   extends MOMCFieldUseDescriptorImpl {
    public void addDisplayedFieldName(final String name) {
      super.addDisplayedFieldName(name);
    }
  }


  /**
   * A weak reference is held, so caching does not keep a departed responder alive. Once it is
   * collected, get returns null, which then matches a null first responder in
   * getActiveSelectionManager. Both accessors are synchronized on the tracker.
   */
  private static class _LastFirstResponderTracker {
    private WeakReference _lastFirstResponderRef;

    synchronized public Object getLastFirstResponder() {
      // the referenced object may already have been collected, in which case null is returned.
      Object retVal = null;
      if (_lastFirstResponderRef == null) {
        retVal = null;
      }
      else {
        retVal = _lastFirstResponderRef.get();
      }
      return retVal;
    }


    synchronized public void setLastFirstResponder(Object responder) {
      if (responder == null) {
        _lastFirstResponderRef = null;
      }
      else {
        _lastFirstResponderRef = new WeakReference(responder);
      }
    }
  }


  /**
   * Each callback posts its notification through invokeLater, so listeners receive them on the
   * Swing event thread, whatever thread the record set reports from.
   */
  private class _RecordSetListener implements MOMCRecordSetListenerInterface {
    public void fetchDirectionDidChange(final MOMCRecordSetEvent event) {
      SwingUtilities.invokeLater(
              new Runnable() {
                public void run() {
                  setRecordSetOrderedAscending(isRecordSetOrderedAscending());
                }
              }
      );
    }


    public void recordSetDidUpdate(final MOMCRecordSetEvent event) {
      SwingUtilities.invokeLater(
              new Runnable() {
                public void run() {
                  notifyRecordSetDidUpdate();
                }
              }
      );
    }


    /**
     * A size change posts the same recordSetDidUpdate notification as a content update.
     */
    public void recordSetSizeDidChange(final MOMCRecordSetEvent event) {
      SwingUtilities.invokeLater(
              new Runnable() {
                public void run() {
                  notifyRecordSetDidUpdate();
                }
              }
      );
    }


    public void sortFieldDidChange(final MOMCRecordSetEvent event) {
      // The thumbnail reset runs immediately on the calling thread; only the order notification is
      // deferred.
      final MOMCRecordSetInterface rs = recordSet();
      thumbnailModel().setRecordSet(null); // reset the thumbnail model so it reloads in the new order
      thumbnailModel().setRecordSet(rs);
      SwingUtilities.invokeLater(
              new Runnable() {
                public void run() {
                  notifyRecordOrderDidChange();
                }
              }
      );
    }
  }

  /**
   * Only new selections trigger menu revalidation. Deselections and selection updates are ignored
   * here.
   */
  private class _SelectionListener implements MOSelectionListenerInterface {

    public void componentSelectionDidUpdate(final MOSelectionEvent se) {
    }


    public void componentWasDeselected(final MOSelectionEvent se) {
    }


    public void componentWasSelected(final MOSelectionEvent se) {
      _validateMenuItems();
    }


    private void _validateMenuItems() {
      // Validation is queued rather than run now, so validateMessage sees the selection after the
      // event completes.
      uiRealm().menuManager().sharedMenuBar().validateMenuItemsLater();
    }
  }

  /**
   * The action's name is the responder message. For example, "toggleEditMode" invokes
   * toggleEditMode(Object) on this controller. Its enabled state is set from validateMessage.
   */
  private class _ToolbarButtonAction extends AbstractAction {

    public _ToolbarButtonAction(final String message) {
      super(message);
    }


    /**
     * Sends the action's name as a responder message to this
     * window controller.
     */

    public void actionPerformed(final ActionEvent ae) {
      String command = (String) getValue(Action.NAME);
      MOResponderDispatch dispatcher =
              MOResponderDispatch.messageMethodForResponder(MOMCConnectionDocWindowController.this, command);
      if (dispatcher != null) {
        try {
          dispatcher.sendMessageFrom(ae.getSource());
        }
        catch (final Exception e) {
          e.printStackTrace();
        }
      }
    }
  }


  private void _setSearchingTrash(final boolean flag) {
    // Only a change of the flag has an effect. Leaving trash search does not turn edit mode back
    // on.
    if (flag != _isSearchingTrash) {
      _isSearchingTrash = flag;
      /*
       * Edit mode must be turned off as soon as you transition to
       * trash search mode. Calls to setEditingEnabled(false) have no
       * effect if we are not in edit mode.
       */
      if (_isSearchingTrash) {
        setEditingEnabled(false);
      }
    }
  }

  private MOMCAbstractEditabilityAuthority _editabilityAuthority;
  private MOMCConnectionDocRealm           _connectionDocRealm;
  /**
   * The last non-null realm seen through the window; uiRealm() falls back to it.
   */
  private MOUIRealm                        _uiRealm;
  private Object                           _delegate;
  private MOMCConnectionDocWindow          _docWindow;
  private _LastFirstResponderTracker _lastFirstResponder = new _LastFirstResponderTracker();
  /**
   * The result of the last responder-chain walk, reused while the first responder is unchanged.
   */
  private MOMCArchiveSelectionManager      _lastActiveSelectionManager;
  private AbstractButton _browseToolbarButton;
  private AbstractButton _editModeToolbarButton;
  private AbstractButton _trashToolbarButton;
  private MOMCDeleteController             _deleteController;
  private MOMCUndeleteController           _undeleteController;
  private MOMCDatabaseViewInterface        _databaseView;
  private MOMCDatabaseViewRepopulatorTask  _databaseViewRepopulator;
  /**
   * Mirrors the active view's trash flag and is changed only when setDatabaseView installs a
   * non-null view.
   */
  private boolean _isSearchingTrash;
  private MOMCFieldUseDescriptorInterface  _fieldUseDescriptor;
  private MOMCRecordSetInterface           _recordSet;
  private _RecordSetListener               _recordSetListener;
  private MOMCFetchedRecordCache           _fetchedRecordCache;
  private MOMCArchiveSelectionManager      _selectionManager;
  private MOMCRecordAutoSelector _recordAutoSelector;
  private MOMCSortDelegate                 _sortDelegate;
  private MOMCThumbnailRotationDelegate    _thumbRotationDelegate;
  private MOMCThumbnailModel               _thumbnailModel;
  private MOMCRecordListModel              _recordListModel;
  private MOMCServiceRegistryInterface     _serviceRegistry;
  private Object                           _nextResponder;
  private MOMessagePanelController         _errorPanelController;

}
