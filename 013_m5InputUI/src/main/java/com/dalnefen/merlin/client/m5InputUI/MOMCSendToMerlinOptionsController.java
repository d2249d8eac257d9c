package com.dalnefen.merlin.client.m5InputUI;

import com.dalnefen.merlin.client.kernel.MOMCAppRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCPluginManager;
import com.dalnefen.merlin.client.views.MOMCSheetController;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCInputManagerInterface;
import com.dalnefen.merlin.core.MOMCRemoteInputTargetInterface;
import com.dalnefen.views.MOInvalidStateException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;

/** Controller class used to handle file send actions.  Presents
  * a sheet with some configuration options for submission to a Merlin
  * server's input queue.
  */
public class MOMCSendToMerlinOptionsController extends MOMCSheetController {
  /** User preferences node used for saving and restoring defaults for
    * Send to Merlin options. */
  public static final String SEND_TO_MERLIN_PREFS_NODE =
    "SendToMerlinOptions";

  public interface SendOptionsCallback {
    /** Called when user hits the send button.  Implementations submit the
      * given files into the given input target queue using the given
      * options.
      */
    public void sendFilesToMerlinInputQueueWithOptions(
                                                 File[] files,
                                                 MOMCRemoteInputTargetInterface inputQueue,
                                                 Map options);
  }

  private MOMCDatabaseViewWindowControllerInterface _winController;
  private SendOptionsCallback _callback;
  private MOMCSendToMerlinPrefs _sendToMerlinPrefs;
  private ActionListener _sendAction;
  private ActionListener _cancelAction;
  private static FilenameFilter _filenameFilter;


  /** Creates new controller tied to given window controller */
  public MOMCSendToMerlinOptionsController(
                               MOMCDatabaseViewWindowControllerInterface winController) {
    super(winController.uiRealm());
    _init(winController);
  }

  // Accessor methods	
  /** Returns reference to owning connection document window controller */
  public MOMCDatabaseViewWindowControllerInterface getWindowController() {
    return _winController;
  }
  /** Returns reference to connection */
  public MOMCConnectionInterface connection() {
    return getWindowController().connection();
  }
  /** Returns Send to Merlin preferences, created lazily from the user
    * preferences node.
    */
  public MOMCSendToMerlinPrefs getSendToMerlinPrefs() {
    if (_sendToMerlinPrefs == null) {
      _sendToMerlinPrefs = new MOMCSendToMerlinPrefs(
                     uiRealm().preferencesManager().userPreferences().node(
                                           SEND_TO_MERLIN_PREFS_NODE));
    }
    return _sendToMerlinPrefs;
  }
  /** Returns reference to options panel */
  public MOMCSendToMerlinOptionsPanel getOptionsPanel() {
    return (MOMCSendToMerlinOptionsPanel)sheetPanel();
    }

  /** Returns true if the Trax UI plugin is loaded */
  public boolean shouldSolicitTraxID()
  {
    MOMCAppRealm appRealm = (MOMCAppRealm)uiRealm().root();
    MOMCPluginManager pluginMgr = appRealm.pluginManager();
    // The check is by the plugin's fully qualified class name, so renaming that class would
    // disable the Trax option.
    if (pluginMgr.pluginWithName("com.dalnefen.merlin.client.traxui.MOMCTraxUIPlugin")!=null) {
        return true;
    }

    return false;
  }

  // UI operations
  /** Basic presentation method.  Populates options panel with stored 
    * defaults and presents sheet.  CB should submit to server if 
    * appropriate.
    */
  public void presentSheetForFilesToSend(File[] files, SendOptionsCallback callback)
    throws MOInvalidStateException
  {
    _callback = callback;
    MOMCSendToMerlinOptionsPanel optionsPanel = getOptionsPanel();
    optionsPanel.setFilesToSend(files);
    // Stored defaults overwrite the panel each time, so edits from an earlier cancelled sheet are
    // discarded.
    restorePreferencesToOptions(getSendToMerlinPrefs(), optionsPanel);
    presentSheet(getWindowController().getConnectionDocWindow().getRootPane());
  }
  /** Sends selected files to selected input queue using given options. 
    * sender unused.
    */
  public void sendToMerlin(Object sender) {
    // The sheet hides before the callback check, so Send always closes it, even when no callback
    // is pending.
    hideSheet();
    if (_callback != null) {
      MOMCSendToMerlinOptionsPanel optionsPanel = getOptionsPanel();
      File[] files = optionsPanel.getFilesToSend();
      if (optionsPanel.shouldSendFilesIndividually()) {
        // Build file list
        ArrayList list = new ArrayList(128);
        for (int i = 0; i < files.length; i++) {
          File file = files[i];
          if (file.isDirectory()) populateListWithContentsOfDirectory(list, file);
          else list.add(file);
        }
        // The list holds the plain files found by walking each selected directory. Example: one
        // file plus a folder holding two visible files and a hidden one gives three entries.
        files = (File[])list.toArray(new File[list.size()]);
      }
      MOMCRemoteInputTargetInterface inputQueue 
                  = optionsPanel.getSelectedInputQueue();
      // When no queue is selected, the connection's default input target is used, so the callback
      // can still get null if there is no default either.
      if (inputQueue == null) inputQueue = connection().inputManager().getDefaultInputTarget();
      HashMap options = new HashMap();

      String traxId = optionsPanel.getTraxAssignmentId();
      // The "traxid" key is added only when an ID was entered; an empty options map means no Trax
      // assignment.
      if(traxId != null) options.put("traxid",traxId);
      _callback.sendFilesToMerlinInputQueueWithOptions(files, 
                                 inputQueue, options);
      // Clearing the callback after one use means a second Send press does nothing until the sheet
      // is presented again.
      _callback = null;
      // Preferences are saved only after a send, never on cancel, so cancelled choices are not
      // remembered.
      captureOptionsToPreferences(optionsPanel, 
                       getSendToMerlinPrefs());
    }
  }

  // Controller superclass operations
  /** Overridden to return the 'Send' button of the send options panel.
    */
  public JButton defaultButton() {
    return (JButton)getOptionsPanel().getSendButton();
  }
  /** Overridden to create option panel if necessary.
    */
  public JComponent sheetPanel() {
    JComponent retVal = super.sheetPanel();
    // The panel is created on first access, and setSheetPanel wires the Send and Cancel buttons to
    // it.
    if (retVal == null) {
      retVal = createOptionsPanel();
      setSheetPanel(retVal);
    }
    return retVal;
  }
  /** Overridden to remove old listeners from sheet panel if non-null,
    * adding listeners to new sheet panel if non-null
    */
  public void setSheetPanel(JComponent panel) {
    JComponent oldPanel = super.sheetPanel();
    super.setSheetPanel(panel);
    // Listeners change only when the panel actually changes, which avoids adding the same listener
    // twice to one button.
    if (panel != oldPanel) {
      if (oldPanel != null && oldPanel instanceof MOMCSendToMerlinOptionsPanel) {
        MOMCSendToMerlinOptionsPanel optionsPanel 
                      = (MOMCSendToMerlinOptionsPanel)oldPanel;
        // Using the same lazily created listener instances lets removeActionListener find exactly
        // what was added.
        optionsPanel.getCancelButton().removeActionListener(getCancelAction());
         optionsPanel.getSendButton().removeActionListener(getSendAction());
      }
      if (panel != null) {
        MOMCSendToMerlinOptionsPanel optionsPanel 
                      = (MOMCSendToMerlinOptionsPanel)panel;
        optionsPanel.getCancelButton().addActionListener(getCancelAction());
         optionsPanel.getSendButton().addActionListener(getSendAction());
      }
    }
  }
    
  
  // Protected overrideable conveniences
  /** Populates given preferences from given panel's state */
  protected void captureOptionsToPreferences(
                             MOMCSendToMerlinOptionsPanel panel,
                             MOMCSendToMerlinPrefs prefs) 
  {
    prefs.setSendFilesIndividually(panel.shouldSendFilesIndividually());
    MOMCRemoteInputTargetInterface queue = panel.getSelectedInputQueue();
    // A null selection is stored as the default target's name, or as null when there is no
    // default.
    if (queue == null) queue = panel.getDefaultInputTarget();
    String queueName = null;
    if (queue != null) queueName = queue.getName();
    prefs.setInputQueueName(queueName);
    prefs.setTraxID(panel.getTraxAssignmentId());
  }
  /** Populates given panel with the current input queues.  Does not
    * restore any defaults.
    */
  protected void configureOptionsPanelForConnection(
                                MOMCSendToMerlinOptionsPanel optionsPanel,
                                MOMCConnectionInterface connection)
  {
    // This uses the controller's own connection(), not the connection parameter.
    MOMCInputManagerInterface inpMgr = connection().inputManager();
    optionsPanel.setInputTargets(inpMgr.getRemoteInputTargets(),
		  	         inpMgr.getDefaultInputTarget());
  }
  /** Creates new panel and populates with necessary info */
  protected MOMCSendToMerlinOptionsPanel createOptionsPanel() {
    MOMCSendToMerlinOptionsPanel retVal 
                 = new MOMCSendToMerlinOptionsPanel(uiRealm());
      // only solicit the TRAX ID if the TRAX plugin is loaded
      if(shouldSolicitTraxID()) {
	      retVal.setTraxIdOptionPanel(new MOMCTraxIDOptionPanel(uiRealm()));
      }

    return retVal;
  }
  /** Returns action listener for cancel button that clears the callback
    * and hides the sheet.
    */
  protected ActionListener getCancelAction() {
    if (_cancelAction == null) {
      _cancelAction = new ActionListener() {
        public void actionPerformed(ActionEvent ae)  {
          _callback = null;
          hideSheet();
        }
      };
    }
    return _cancelAction;
  }
  /** Returns action listener connected to send */
  protected ActionListener getSendAction() {
    if (_sendAction == null) {
      _sendAction = new ActionListener() {
        public void actionPerformed(ActionEvent ae)  {
          // Here this is the listener, not the controller; sendToMerlin ignores it anyway.
          sendToMerlin(this);
        }
      };
    }
    return _sendAction;
  }
  /** Called when files are sent individually and one of the selected
    * files is a directory.
    */
  protected void populateListWithContentsOfDirectory(List list, File dir) {
    File[] dirItems = dir.listFiles(_getFilenameFilter());
    // listFiles returns null for an I/O error or a non-directory, and such entries are skipped
    // silently.
    if (dirItems == null) return;
    int i, count = dirItems.length;
    for (i = 0; i < count; i++) {
      File item = dirItems[i];
      // The recursion follows nested directories to any depth and keeps only plain files.
      if (item.isDirectory()) populateListWithContentsOfDirectory(list, item);
      else list.add(item);
    }
  }
  /** Restores defaults given preferences to given options panel. */
  protected void restorePreferencesToOptions(
                           MOMCSendToMerlinPrefs prefs,
                           MOMCSendToMerlinOptionsPanel panel) 
  {
    panel.setSendFilesIndividually(prefs.shouldSendFilesIndividually());
    panel.setSelectedInputQueue(prefs.getInputQueueName());
    panel.setTraxAssignmentId(prefs.getTraxID());
      }
    
    // Private conveniences
    private void _init(MOMCDatabaseViewWindowControllerInterface winController) {
      _winController = winController;
      // This runs after _winController is set, because connection() and getOptionsPanel() both go
      // through it, and the panel's listeners get attached here.
      configureOptionsPanelForConnection(getOptionsPanel(), connection());
    }
    /** Returns shared filter that skips hidden (dot-prefixed) entries */
    private static synchronized FilenameFilter _getFilenameFilter() {
      if (_filenameFilter == null) {
        _filenameFilter = new FilenameFilter() {
          public boolean accept(File dir, String name) 
          {
            // Empty names and names starting with '.' are rejected, so hidden entries and their
            // subtrees are skipped.
            if (name.length() > 0 && name.charAt(0) != '.') return true;
            return false;
          }
        };
      }
      return _filenameFilter;
    }
}
