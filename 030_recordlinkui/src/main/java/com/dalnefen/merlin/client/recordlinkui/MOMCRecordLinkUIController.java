/*
 * Wires record linking into one document window. Construction registers the controller as a
 * responder, adds the link toolbar button, installs a thumbnail enhancement and attaches a
 * selection listener, and terminate removes each of these again. The "linkRecords",
 * "unlinkRecords" and "browseLinkedRecords" messages are gated by validateMessage against the
 * current selection. They are then handled by methods that build undoable edits or browse tasks,
 * all queued on one lazily created MOTaskRunner. Link and unlink edits are applied with redo() and
 * then pushed onto the undo manager. The selection listener keeps the shared "linkRecords" action
 * enabled only while more than one item is selected.
 */
package com.dalnefen.merlin.client.recordlinkui;

import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUndoManager;
import com.dalnefen.merlin.client.fetchers.MOMCFetchRecordsSet;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.views.MOMCOptionalWarningMessagePanelController;
import com.dalnefen.merlin.client.views.MOMCSelectionOwnerInterface;
import com.dalnefen.merlin.core.MOMCLinkDescriptorInterface;
import com.dalnefen.merlin.core.MOMCLinkManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MOIconButton;
import com.dalnefen.views.selection.MOSelectionEvent;
import com.dalnefen.views.selection.MOSelectionListenerInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.util.HashSet;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * This class provides controller-level control for the user interface
 * elements responsible for creating and unlinking record links in 
 * Merlin documents.
 *
 */
public class MOMCRecordLinkUIController extends MOMCWindowBasedController
  implements MOResponderInterface,
             MOMCLinkResponderMessageConstants,
             MOMessageValidationInterface
{

  /**
   * Passed through the realm localizer before it is set as the button's tooltip.
   */
  public static final String LINK_RECORDS_TOOLTIP = "Link Selected Items";
  /**
   * User-preference child node for this UI; UNLINK_WARNING_NODE sits beneath it, giving
   * "recordlink/unlinkWarning".
   */
  public static final String RECORDLINK_PREFS_NODE = "recordlink";
    
  /**
   * This title and the message and button text below are localized and handed to the unlink
   * confirmation panel.
   */
  public static final String UNLINK_ITEM_WARNING_TITLE_TEXT = "Unlink Items";
  public static final String UNLINK_ITEM_WARNING_MESSAGE_TEXT = 
    "Are you sure that you want to remove the link information for the selected item(s)?";
  public static final String UNLINK_ITEM_WARNING_BUTTON_TEXT = "Unlink";
  public static final String UNLINK_WARNING_NODE = "unlinkWarning";
  
  
  /**
   * Shared action for "linkRecords", fetched once; the toolbar button is bound to it and the
   * selection listener toggles its enabled state.
   */
  private Action _linkSelectedAction;
  /**
   * One runner per controller, shared by browse tasks and by every link and unlink edit this
   * controller creates.
   */
  private MOTaskRunner _linkTaskRunner;
  /**
   * Cached so that terminate removes the same instance that _init added to the toolbar.
   */
  private AbstractButton _linkToolbarButton; 
  private Object _nextResponder;
  private _SelectionListener _selectionListener;
  private MOMCRecordLinkThumbnailEnhancement _thumbnailEnhancement;
  /**
   * Built on first unlink request, together with its preference node.
   */
  private MOMCOptionalWarningMessagePanelController 
    _unlinkMessageController;
  

  public MOMCRecordLinkUIController(MOMCConnectionDocWindow window)
    throws Exception
  { 
    super(window);
    // Runs after super(window) so connectionDocWindow() and getWindowController() are available to
    // the registrations.
    _init();
  }
  
  
  public MOUndoManager undoManager()
  {
    return uiRealm().undoManager();
  }
  
  
    /**
   * Returns a set containing all of the records that are selected 
   * for the target window.
   */
  public Set getSelectedRecords()
  {
    // May be null; the empty HashSet below then keeps callers from handling null.
    MOMCSelectionOwnerInterface selectionOwner = getSelectionOwner();
    
    if (selectionOwner != null) {  
      return new MOMCFetchRecordsSet(
        connection(),
        fetchedRecordCache(),
        selectionOwner.getAllSelectedRecordInfos()
      );
    }
    else {
      return new HashSet(0);
    }
  }
  

  /**
   * Returns the MOMCFetchedRecordInfo for the selected record.
   */
  public MOMCFetchedRecordInfo getSelectedRecordInfo()
  { return selectionManager().selectedRecordInfo();
  }
  

  /**
   * Returns the MOMCLinkDescriptorInterface for the selected record, or
   * null if no records are selected.
   */
  public MOMCLinkDescriptorInterface getUseageInfoForSelectedRecord()
  {
    // Stays null when nothing is selected, which doesSelectedRecordHaveLinks treats as "no links".
    MOMCLinkDescriptorInterface retVal = null;
    MOMCFetchedRecordInfo rInfo = getSelectedRecordInfo();
    
    if (rInfo != null) {
      MOMCRecordInterface rec = rInfo.record();
      retVal = rec.getLinkDescriptor();
    }
    
    return retVal;
  }  
  
  
  public boolean validateMessage(String message)
  {
    // Messages not listed here validate as true. Linking needs at least two selected items.
    // Unlinking is allowed for a single selected record that has links, or for any
    // multi-selection. For example, one selected record with links enables browse and unlink but
    // not link.
    boolean retVal = true;
    
    if ("browseLinkedRecords".equals(message)) {
      retVal = doesSelectedRecordHaveLinks();
    }
    else if ("linkRecords".equals(message)) {  
      retVal = areMultipleRecordsSelected();
    }
    else if ("unlinkRecords".equals(message)) {  
      retVal = 
        (
          doesSelectedRecordHaveLinks() ||
          areMultipleRecordsSelected()
        );
    }
    
    return retVal;
  }
  
  
  /**
   * The <i>object</i> parameter is ignored; the current selection
   * is used instead.
   */
  public void browseLinkedRecords(Object object)
  {
    // The argument is ignored; nothing is queued when there is no selected record.
    MOMCFetchedRecordInfo recInfo = getSelectedRecordInfo();
    if (recInfo != null) {
      getRecordLinkTaskRunner().addTask(
        new _BrowseLinkedRecordsTask(
          getWindowController(),
          recInfo.record()
        )
      );
    }
  }
  
  
  /**
   * The <i>linkObject</i> parameter is ignored; the current selection
   * is used instead.
   */
  public void linkRecords(Object linkObject)
  { 
    // The edit's constructor copies the selected records and records their current linked
    // identifiers, so undo can restore them later.
    MOMCLinkRecordsUndoableEdit linkEdit = 
      new MOMCLinkRecordsUndoableEdit(
        getWindowController(),
        getRecordLinkTaskRunner(),
        getSelectedRecords()
      );
    
    // redo() queues the actual linking; the edit is pushed only after this first application.
    linkEdit.redo();
    
    undoManager().pushUndoableEdit(linkEdit);
  }


  /**
   * The <i>linkObject</i> parameter is ignored; the current selection
   * is used instead.
   */
  public void unlinkRecords(Object linkObject)
  { 
    // The selection is read when the warning panel runs this task, not when unlinkRecords is
    // called.
    Runnable unlinkTask = 
      new Runnable()
      { public void run()
        {
          MOMCUnlinkRecordsUndoableEdit unlinkEdit = 
            new MOMCUnlinkRecordsUndoableEdit(
              getWindowController(),
              getRecordLinkTaskRunner(),
              getSelectedRecords()
            );
          
          unlinkEdit.redo();
          
          undoManager().pushUndoableEdit(unlinkEdit);
        }
      };
      
    // The window's root pane is passed as the parent for the confirmation panel.
    getWarningMessagePanelController().showWarningForTask(
      connectionDocWindow().getRootPane(),
      unlinkTask
    );
  }

  
  public Object nextResponder()
  { return _nextResponder;
  }
  

  public void setNextResponder(Object responder)
  { _nextResponder = responder;
  }


  public void terminate()
  { 
    // Reverses _init. If the window is already gone, only the selection listener is detached
    // before super.terminate().
    getWindowController().archiveSelectionManager()
      .removeSelectionListener(_selectionListener);
    
    MOMCConnectionDocWindow  window = connectionDocWindow();
    if (window != null) {
      window.thumbnailEnhancementManager().removeThumbnailEnhancement(
        _thumbnailEnhancement
      );
      
      window.removeResponder(this);
      
      //
      // Remove the toolbar button that was added as part of
      // the init process.
      //
      window.getToolbar().remove(getLinkRecordsToolbarButton());
    }
    
    super.terminate();
  }
  
  
  protected void finalize()
    throws Throwable
  { 
    // Drops any queued link, unlink or browse tasks still waiting on this controller's runner.
    if (_linkTaskRunner != null) {
      _linkTaskRunner.purgeTasks();
    }
    _linkSelectedAction = null;
    _linkTaskRunner = null;
    _nextResponder = null;
    _selectionListener = null;
    _thumbnailEnhancement = null;
    super.finalize();
  }
  
  

  
  protected boolean areMultipleRecordsSelected()
  {
    boolean retVal = false;
    // Strictly more than one: a single selected item yields false.
    retVal = selectionManager().getSelectedItemCount() > 1;
    
    return retVal;
  }
  

  /**
   * Returns the user preferences for recordlink UI elements.
   */
  protected Preferences getPreferences()
  { 
    return uiRealm().preferencesManager().userPreferences()
      .node(RECORDLINK_PREFS_NODE);
  }
  
  
  protected Preferences getUnlinkWarningPreferences()
  { return getPreferences().node(UNLINK_WARNING_NODE);
  }
  
  
  protected MOMCOptionalWarningMessagePanelController 
    getWarningMessagePanelController()
  {
    // Created once and reused, so the warning's stored preference node is read consistently.
    if (_unlinkMessageController == null) {
    
      MOUIRealm realm = uiRealm();
      MOLocalizer l = realm.localizer();
      
      _unlinkMessageController = 
        new MOMCOptionalWarningMessagePanelController(
          realm,
          getUnlinkWarningPreferences(),
          l.localize(this,UNLINK_ITEM_WARNING_TITLE_TEXT),
          l.localize(this,UNLINK_ITEM_WARNING_MESSAGE_TEXT),
          l.localize(this,UNLINK_ITEM_WARNING_BUTTON_TEXT)
        );
    }
    
    return _unlinkMessageController;
  }
  

  
  protected boolean doesSelectedRecordHaveLinks()
  { 
    boolean retVal = false;
    MOMCLinkDescriptorInterface info = getUseageInfoForSelectedRecord();
    retVal = 
      ( (info != null) &&
        info.hasLinks()
      );
    
    return retVal;
  }
  

  
  protected Action getLinkRecordsAction()
  {
    // Looked up once from the shared action tracker; the menu and the toolbar button therefore
    // share the same Action object.
    if (_linkSelectedAction == null) {
      _linkSelectedAction = 
        uiRealm().menuManager().sharedActionTracker().actionForMessage(
          "linkRecords"
        );
    }
    
    return _linkSelectedAction;
  }
  
  
  protected MOTaskRunner getRecordLinkTaskRunner()
  {
    if (_linkTaskRunner == null) {
      _linkTaskRunner = new MOTaskRunner();
    }
    
    return _linkTaskRunner;
  }


  protected AbstractButton getLinkRecordsToolbarButton()
  {
    // Built once; later calls return the cached button.
    if (_linkToolbarButton == null) {
      // Use the shared action from MOMenuManager.
      MOIconButton retVal = new MOIconButton();
      retVal.loadIconsForResourcePrefixAndType(
        "/com/dalnefen/merlin/client/recordlinkui/DarkAddLinkIcon",
        "png",
        getClass()
      );
      retVal.setAction(getLinkRecordsAction());
      
      // Set after setAction, because Swing's setAction copies the action's short description into
      // the tooltip and would otherwise overwrite this text.
      retVal.setToolTipText(
        uiRealm().localizer().localize(
          this,
          LINK_RECORDS_TOOLTIP
        )
      );
      
      try {
        MOStyleInterface style = 
          MOStyleManager.sharedStyleManager()
            .getStyleForPath("button.iconbutton.linkrecords");
            
        // A missing style is only printed; the button is still cached and used unstyled.
        style.addComponent(retVal);
      }
      catch (MOStyleException se) {
        se.printStackTrace();
      }
      
      _linkToolbarButton = retVal;
    }
    
    return _linkToolbarButton;
  }
    
  
  /**
   * Looks up the set of records linked to one record and switches the window's database view to
   * show them.
   */
  private static class _BrowseLinkedRecordsTask extends MORunnable
  {
    private MOMCRecordInterface _record;
    private MOMCRecordSetInterface _recordSet;
    private MOMCDatabaseViewWindowControllerInterface _winController;
    
    public _BrowseLinkedRecordsTask(
      MOMCDatabaseViewWindowControllerInterface winController,
      MOMCRecordInterface record
    )
    { 
      _winController = winController;
      _record = record;
    }
    
    
    public void run()
    {
      try {
        // Work is skipped unless isRunning() reports true, for example after the runner was
        // purged.
        if (isRunning()) {
          MOMCLinkManagerInterface linkMgr = 
            _winController.connection().linkManager();

          // The link-manager query happens inside the task; only the view change is posted to the
          // Swing event thread.
          _recordSet = linkMgr.getRecordSetForRecord(_record);
          
          SwingUtilities.invokeLater(
            new Runnable()
            { public void run()
              {
                // Replaces the current database view with one built from the fetched linked set
                // and its source record.
                _winController.setDatabaseView(
                  new MOMCRecordLinkDatabaseView(
                    _winController,
                    _recordSet,
                    _record
                  )
                );
              }
            }
          );
        }
      }
      catch (Exception e) {
        // On failure the stack trace is printed and the view is left unchanged.
        e.printStackTrace();
      }
    }
  }
  
  
  private class _SelectionListener
    implements MOSelectionListenerInterface
  {
    /**
     * Selection updates are ignored; only select and deselect events change the action state.
     */
    public void componentSelectionDidUpdate(MOSelectionEvent se)
    { 
    }
    
    
    public void componentWasDeselected(MOSelectionEvent se)
    { _updateLinkRecordsState();
    }
    
    
    public void componentWasSelected(MOSelectionEvent se)
    { _updateLinkRecordsState();
    }
    
    
    private void _updateLinkRecordsState()
    {
      // Selecting a second item enables linking; deselecting back to one item disables it again.
      boolean multipleSelected = areMultipleRecordsSelected();
      getLinkRecordsAction().setEnabled(multipleSelected);
    }
  }
  
  
  private void _init()
  {
    MOMCConnectionDocWindow  window = connectionDocWindow();
    
    window.addResponder(this);

    // Adds the cached button, the same instance terminate later removes.
    window.getToolbar().add(
      getLinkRecordsToolbarButton(),
      20
    );
    
    // Kept in a field so terminate can remove exactly this enhancement.
    _thumbnailEnhancement = 
      new MOMCRecordLinkThumbnailEnhancement(getWindowController());
    window.thumbnailEnhancementManager().addThumbnailEnhancement(
      _thumbnailEnhancement
    );
    
    // Stored so terminate can detach the same listener instance.
    _selectionListener = new _SelectionListener();
    getWindowController().archiveSelectionManager().addSelectionListener(
      _selectionListener
    );
  }
}
