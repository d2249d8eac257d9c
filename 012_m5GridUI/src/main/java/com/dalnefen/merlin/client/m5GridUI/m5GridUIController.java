package com.dalnefen.merlin.client.m5GridUI;

import com.dalnefen.app.MOMenuManagerException;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewInterface;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCNotificationConstants;
import com.dalnefen.merlin.client.kernel.MOMCPluginWorkspace;
import com.dalnefen.merlin.client.metadata.MOMCSelectableFieldEditor;
import com.dalnefen.merlin.client.metadata.MOMCSelectableFieldWindowBasedController;
import com.dalnefen.merlin.client.views.MOMCRecordListModel;
import com.dalnefen.merlin.client.views.MOMCThumbnailList;
import com.dalnefen.merlin.client.views.MOMCWorkspaceInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.util.MOPropertyParseException;

import java.awt.Dimension;
import java.awt.Image;
import java.io.IOException;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 *  This class is a controller for the default Merlin Grid plug-in.
 *  
 */
public class m5GridUIController extends MOMCSelectableFieldWindowBasedController
    implements MOMCNotificationConstants
{
  private MOMCWorkspaceInterface _workspace;
  private MOMCGridView _gridView;
  private MOMCGridFooterController _footerController;
  private Object _nextResponder;
  private MOMCGridDocumentResponder _docResponder;
  
  /**
   * The type identifier of database views which accept drops into the grid.
   */
  public static final String PROJECT_TYPE_IDENTIFIER = "project";

  /**
   *  The constructor. Takes the connection double-window as an argument (the
   *  database record window in the top of the double window as opposed to the
   *  metadata window at the bottom).
   */
  public m5GridUIController (MOMCConnectionDocWindow window) throws Exception {
    super(window);
    
    _init();
  }//end m5GridUIController constructor

  /**
   * Returns the workspace for the Grid plug-in, creating it on first use.
   * 
   * @return The workspace for the plug-in.
   */
  public MOMCWorkspaceInterface getWorkspace () {
    // Built on first request. If there is no realm, or construction throws, null is returned and
    // the next call tries again.
    if (_workspace == null) {
      final MOUIRealm realm = uiRealm();
      
      if (realm != null) {
        try {
          _workspace = new GridWorkspace(realm);
        }
        catch (Exception e) {
          // The failure is only printed, so callers must handle a null workspace.
          e.printStackTrace();
        }
      }
    }
    return _workspace;
  }//end getWorkspace
  
  public MOMCGridView getGridView () {
    if (_gridView == null) {
      final MOMCDatabaseViewWindowControllerInterface winController =
        connectionDocWindow().getWindowController();
      // The view takes its selection manager and field descriptor from the window's own
      // controller, so the grid and that window share one selection.
      _gridView = new MOMCGridView(uiRealm(),
          winController.archiveSelectionManager(),
          winController.getFieldUseDescriptor());
      
      final MOMCThumbnailList thumbList = _gridView.getThumbnailList();
      thumbList.setModel(getRecordListModel());
      
      thumbList.addDropBehavior(new MOMCThumbnailList.DropBehavior() {
        // The marker, and with it readiness for a drop, are shown only when the active database
        // view's type identifier is "project". A missing view means no drops.
        public boolean isInsertionMarkerVisible (MOMCThumbnailList thumbList) {
          final MOMCDatabaseViewInterface dbView =
            getWindowController().getDatabaseView();
          
          if (dbView != null) {
            return PROJECT_TYPE_IDENTIFIER.equals(dbView.getTypeIdentifier());  
          }
          return false;
        }//end isInsertionMarkerVisible

        public boolean isDropDestinationReady (MOMCThumbnailList thumbList) {
          return isInsertionMarkerVisible(thumbList);
        }//end isDropDestinationReady
      });
      
      thumbList.addNavigationListener(new
          MOMCThumbnailList.NavigateHomeListener() {
        // Going home repopulates the current database view. A null completion task means nothing
        // runs after it finishes.
        public void didNavigateHome (MOMCThumbnailList list) {
          final MOMCDatabaseViewWindowControllerInterface winController =
            getWindowController();
          
          if (winController != null) {
            winController.getDatabaseViewRepopulator()
                .updateWithCompletionTask(null);
          }
        }//end didNavigateHome
      });
    }
    
    return _gridView;
  }//end getGridView
  
  //
  // Notification Methods
  //

  /**
   * Reset various aspects of the thumbnail list if a new database view
   * requesting repopulation is activated.
   * 
   * @param notification  The notification associated with the activation event.
   */
  public void databaseViewWasActivated (MONotification notification) {
    // Only notifications aimed at this window's realm, or a realm inside it, are acted on. Other
    // windows ignore them.
    final Map info = notification.info();
    final MOUIRealm target = (MOUIRealm)info.get("target");
    
    if (target.isDescendantOf(getWindowController().uiRealm())) {
      // The view is read from the notification but is not used again in this method.
      final MOMCDatabaseViewInterface dbView = (MOMCDatabaseViewInterface)
          info.get("object");
  
      // The view is scrolled to 0,0 by default.
      final JScrollPane sp = getGridView().getThumbnailListScrollPane();
      
      if (sp != null) {
        sp.getVerticalScrollBar().setValue(0);
        sp.getHorizontalScrollBar().setValue(0);
      }
      
      final JList thumbList = getGridView().getThumbnailList();
      
      if (thumbList != null) {
        final ListSelectionModel selModel = thumbList.getSelectionModel();
        
        // Clearing the lead and the anchor means the next keyboard move or shift-click begins
        // fresh, not from a row in the previous view.
        selModel.setLeadSelectionIndex(-1);
        selModel.setAnchorSelectionIndex(-1);
        
        thumbList.invalidate();
      }
    }
  }//end databaseViewWasActivated
  
  /**
   * Reveal records that the rest of the application wants the user to see.
   * 
   * @param notification  The notification associated with this request.
   */
  public void revealRecordRequested (MONotification notification) {
    // Records are revealed only while this workspace is active, so a hidden grid does not scroll.
    if (isWorkspaceActive()) {
      final Map info = notification.info();
      final MOUIRealm target = (MOUIRealm)info.get("target");
      
      if (target.isDescendantOf(getWindowController().uiRealm())) {
        final Object rec = info.get("object");
        
        if (rec != null) {
          // A negative index means the record is tracked but filtered out, so there is no row to
          // scroll to.
          final MOMCFetchedRecordInfo recInfo =
            selectionManager().getInfoForObject(rec);
          
          // If we haven't tracked the object yet, there's no point in scrolling to it.
          if (recInfo != null && recInfo.index() >= 0) {
            // The object is tracked and it is not filtered out. If necessary scroll to
            // the object.
            getGridView().getThumbnailList().ensureIndexIsVisible(
                recInfo.index());
          }
        }
      }
    }
  }//end revealRecordRequested
  
  /**
   *  Listen for when the workspace will be activated. Sets the desired
   *  thumbnail size of the thumbnail cache to the footer's thumbnail size.
   */
  public void workspaceWillActivate (MONotification notification) {
    // The superclass runs first, then the cache is updated for this workspace only.
    super.workspaceWillActivate(notification);
    
    if (isNotificationForWorkspace(notification) ) {
      // The footer size is square, so its width is used for both sides: for example 128 gives 128
      // by 128.
      final int thumbSize = getFooterController().getThumbnailSize().width;
      
      getWindowController().fetchedRecordCache().thumbnailCache().
          setDesiredThumbnailSize(new Dimension(thumbSize, thumbSize));
    }
  }//end workspaceWillActivate
  
  /**
   * Listen for when the workspace has been activated. Ensure that the thumbnail
   * list view scrolls to show the primary selection.
   */
  public void workspaceDidActivate(MONotification notification) {
    super.workspaceDidActivate(notification);
    
    if (isNotificationForWorkspace(notification) ) {
      getGridView().getThumbnailList().scrollToLeadSelection();
    }
  }//end workspaceDidActivate
  
  /**
   * Stay up to date on changes to the current record set.
   * 
   * @param notification  The notification associated with this event.
   */
  public void recordSetDidChange (MONotification notification) {
    final Map info = notification.info();
    final MOUIRealm target = (MOUIRealm)info.get("target");
    
    if (target.isDescendantOf(getWindowController().uiRealm())) {
      final MOMCRecordSetInterface rs = (MOMCRecordSetInterface)
          info.get("object");
      
      // The footer gets the new set before the list scrolls, so the record counts it shows match
      // what is shown.
      getFooterController().setRecordSet(rs);
      
      // Make sure we scroll to the selected field.
      getGridView().getThumbnailList().scrollToLeadSelection();
    }
  }//end recordSetDidChange
  
  //
  // Components from Interfaces
  //
  
  /**
   * Returns the selectable field editor of the grid view.
   * 
   * @return  The {@link MOMCSelectableFieldEditor MOMCSelectableFieldEditor}
   *          for this grid controller.
   */
  public MOMCSelectableFieldEditor selectableFieldEditor () {
    return getGridView().getSelectableFieldEditor();
  }//end selectableFieldEditor
  
  //
  // Next Responder
  //
  public Object nextResponder () {
    return _nextResponder;
  }//end nextResponder
  
  public void setNextResponder (Object responder) {
    _nextResponder = responder;
  }//end setNextResponder
  
  //
  // Cleanup and Termination
  //
  
  /**
   * Clean up when we're terminated.
   */
  public void terminate () {
    // Teardown mirrors _init. Listeners are removed first so no notification reaches a
    // half-dismantled view.
    _unregisterNotificationListeners();
    // Get rid of the document responder, so menu items will disappear when the
    // workspace goes away.
    
    //  Remember that this connectionDocWindow is the one up top in the doubled
    //  connection window.
    connectionDocWindow().removeResponder(getDocumentResponder());
    
    // Clean up any notification & drag-and-drop registrations.
    final MOMCThumbnailList thumbView = getGridView().getThumbnailList();
    // The same list instance registered in _init must be unregistered. getGridView returns the
    // cached view, so no new one is built here.
    connectionDocWindow().getDnDRegistrar().
        unregisterDragRecordsCapableObject(thumbView);
    connectionDocWindow().getDnDRegistrar().
        unregisterDropRecordsCapableObject(thumbView);
    connectionDocWindow().thumbnailEnhancementManager().
        unregisterThumbnailView(thumbView);
    
    // The superclass terminates last, after the grid has released everything it registered.
    super.terminate();
  }//end terminate

  protected class GridWorkspace extends MOMCPluginWorkspace {
    private Icon _icon;

    /**
     * Constructs and returns a grid workspace instance with a correspondence
     * to a plug-in controller.
     * 
     * @throws MOPropertyParseException If problems were encountered while
     *          parsing the menu bar for this workspace.
     * @throws IOException If problems were encountered while reading the menu
     *          properties data for this workspace.
     */
    public GridWorkspace (MOUIRealm uiRealm)
        throws MOMenuManagerException, MOPropertyParseException, IOException {
      // The workspace's menu is read from this properties resource, and a parse or read failure
      // makes construction throw.
      super(uiRealm, "galleryNavigationMenu.properties");
    }//end GridWorkspace

    /**
     * Returns the icon associated with this workspace.
     * 
     * @return  The icon associated with this workspace.
     */
    public Icon getWorkspaceIcon () {
      if (_icon == null) {
        final Image image =
          uiRealm().resourceManager().getImageResourceWithName(this,
          "galleryicon");
        // Built once and cached. The image lookup runs only on the first call.
        _icon = new ImageIcon(image);
      }
      
      return _icon;
    }//end getWorkspaceIcon

    /**
     * Returns the name of this workspace.
     * 
     * @return  The name of this workspace.
     */
    public String getWorkspaceName () {
      return "Grid";
    }//end getWorkspaceName

    /**
     * Returns the component to associate with this workspace.
     * 
     * @return The component to associate with this workspace.
     */
    public JComponent getWorkspaceView () {
      return m5GridUIController.this.getGridView();
    }//end getWorkspaceView

    /**
     * Returns the integer order for this workspace.
     * 
     * @return The integer order for this workspace.
     */
    public int getPreferredWorkspaceOrder () {
      // Order value reported to the workspace host. The same value is returned on every call.
      return 0;
    }//end getPreferredWorkspaceOrder
    
    /**
     * Returns the field use descriptor of the enclosing controller.
     * 
     * @return  The field use descriptor associated with this workspace.
     */
    public MOMCFieldUseDescriptorInterface getFieldUseDescriptor () {
      return m5GridUIController.this.getFieldUseDescriptor();
    }//end getFieldUseDescriptor
  }//end GridWorkspace

  //
  // Protected Methods
  //
  
  protected MOMCGridDocumentResponder getDocumentResponder () {
    // One responder per controller, so terminate removes the very instance that _init added.
    if (_docResponder == null) {
      _docResponder = new MOMCGridDocumentResponder(this);
    }
    
    return _docResponder;
  }//end getDocumentResponder

  protected MOMCGridFooterController getFooterController () {
    // Built lazily. Both registering and unregistering listeners go through this method, so they
    // always act on the same instance.
    if (_footerController == null) {
      _footerController = new MOMCGridFooterController(uiRealm(),
          selectionManager(), getGridView().getThumbnailFooter(),
          getWindowController().thumbnailModel(), getGridView().getThumbnailList());
    }
    return _footerController;
  }//end getFooterController
  
  protected MOMCRecordListModel getRecordListModel () {
    return connectionDocWindow().getWindowController().getRecordListModel();
  }//end getRecordListModel

  private void _init () {
    // Run from the constructor after the superclass setup. This builds the grid view at once, so
    // connectionDocWindow and uiRealm must already be usable.
    connectionDocWindow().addResponder(getDocumentResponder());
    
    // Enable drag-and-drop for the grid view.
    final MOMCThumbnailList thumbView = getGridView().getThumbnailList();
    connectionDocWindow().getDnDRegistrar().registerDragRecordsCapableObject(thumbView);
    connectionDocWindow().getDnDRegistrar().registerDropRecordsCapableObject(thumbView);
    connectionDocWindow().thumbnailEnhancementManager().registerThumbnailView(thumbView);
    
    // Listeners are registered last, once the view and the drag-and-drop wiring exist.
    _registerNotificationListeners();
  }//end init
  
  //
  // Miscellaneous Private Methods
  //

  /**
   * Registers the footer controller as a notification listener.
   */
  private void _registerNotificationListeners () {
    final MONotificationManager notMgr = uiRealm().notificationManager();
    notMgr.addListener(getFooterController());
  }//end _registerNotificationListeners
  
  private void _unregisterNotificationListeners () {
    final MONotificationManager notMgr = uiRealm().notificationManager();
    notMgr.removeListener(getFooterController());
  }//end _unregisterNotificationListeners
}//end m5GridUIController
