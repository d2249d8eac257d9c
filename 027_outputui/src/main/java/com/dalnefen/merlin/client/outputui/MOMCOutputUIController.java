/*
 * Wires output features into a connection document window. Construction loads per-OS application
 * profiles, builds the output menu updater, adds a launch toolbar button, and registers this
 * object as a responder and as the window realm's output controller property. Later, on the event
 * thread, it restores the last server target and view mode and registers output services. Menu
 * actions collect the selected records, choose an output processor from the target's runtime type
 * and queue an _OutputRunner on this controller's task runner; failures surface through an error
 * sheet or a general error notification. Preferences, processors and helpers are created lazily
 * and cached in fields, while the target tree models live in an OutputControllerResources object
 * shared on the document realm. terminate() undoes the construction steps and flushes preferences.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MODocWindow;
import com.dalnefen.app.MOFileChooserInterface;
import com.dalnefen.app.MOJMenu;
import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MOMenuPropertyNode;
import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOStateValidationInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.m5Service.MOMCServiceControllerFactoryInterface;
import com.dalnefen.merlin.client.m5Service.MOMCServiceControllerInterface;
import com.dalnefen.merlin.client.m5Service.MOMCServiceKeyConstants;
import com.dalnefen.merlin.client.m5Service.MOMCServiceRegistryInterface;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionServiceManager;
import com.dalnefen.merlin.client.outputui.production.nyt.MOMCNytProductionServiceManager;
import com.dalnefen.merlin.client.views.MOMCSelectionOwnerInterface;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCOutputManagerInterface;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;
import com.dalnefen.merlin.core.MOMCVideoEditOutputManagerInterface;
import com.dalnefen.util.MOPropertyNode;
import com.dalnefen.util.MOPropertyParseException;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MOIconButton;
import com.dalnefen.views.MOInvalidStateException;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.print.PrintService;
import javax.print.attribute.standard.PrinterName;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Acts as a responder for the output menu messages: validateMessage enables or disables actions,
 * validateState sets check marks, and each public method taking a sender handles one message.
 */
public class MOMCOutputUIController extends MOMCWindowBasedController implements MOResponderInterface, MOMCOutputResponderMessageConstants, MOMessageValidationInterface, MOStateValidationInterface, MOMCPrintArgumentConstants, MOMCOutputResourcesInterface, MOMCSequentialRecordOutputInterface, MOMCServiceKeyConstants {
  /**
   * Key on the document realm under which the shared OutputControllerResources is stored;
   * terminate clears it only when this is the last window-based controller left.
   */
  public static final String M5OUTPUT_CONTROLLER_RESOURCES_PROP = "m5OutputControllerResources";
  /**
   * Key on the window realm for this controller; OutputControllerResources reads it from the main
   * window's realm to route output requests back to a controller.
   */
  public static final String M5OUTPUT_CONTROLLER_WINDOW_PROP = "m5OutputController";
  /**
   * Resource name suffix: getApplicationProfileInputStream prepends the host OS short name and an
   * underscore, so a host reporting "mac" loads "mac_appprofiles.properties".
   */
  public static final String APP_PROFILES_FILE = "appprofiles.properties";
  public static final String DEFAULT_DOWNLOAD_DIR_NAME = "Merlin Launch";
  /**
   * Label used in the output-to-last menu item whenever no last server target is set, which is the
   * null-target case.
   */
  public static final String DEFAULT_OUTPUT_TARGET_NAME = "(delivery drop)";
  public static final String LAUNCH_TOOLTIP = "Launch selected item with its default application.";
  public static final String OUTPUT_TO_LAST_PREFIX = "Output to";
  public static final String LAUNCH_ERROR_TITLE = "Launch Error";
  public static final String COULD_NOT_LAUNCH_MESSAGE = "items could not be launched.";
  public static final String APP_TARGET_ERROR_TITLE = "Application Target Error";
  public static final String COULD_NOT_SEND_TO_APP_MESSAGE = "items could not be sent to the application.";
  public static final String FOLDER_TARGET_ERROR_TITLE = "Folder Target Error";
  public static final String COULD_NOT_SEND_TO_FOLDER_MESSAGE = "items could not be sent to the folder.";
  public static final String SERVER_TARGET_ERROR_TITLE = "Server Target Error";
  public static final String COULD_NOT_SEND_TO_SERVER_TARGET_MESSAGE = "items could not be sent to the server target.";
  public static final String PRINT_ERROR_TITLE = "Print Error";
  public static final String COULD_NOT_PRINT_MESSAGE = "items could not be printed with the default application.";
  /**
   * The one field listed in DISPLAYED_FIELDS; it is added to the field use descriptor in _init and
   * removed again in terminate.
   */
  public static final String LOCKDATE_FIELD = "lockdate";

  /**
   * Exceptions thrown by the superclass constructor propagate to the caller, while a failure to
   * load application profiles is caught inside _init and reported as a notification instead.
   */
  public MOMCOutputUIController(MOMCConnectionDocWindow window) throws Exception {
    super(window);
    _init();
  }

  @Override
  public MOMCFetchedRecordCache getRecordCache() {
    // The cache is owned by the window controller; this controller holds no copy of its own.
    return getWindowController().fetchedRecordCache();
  }

  public MOMCServiceRegistryInterface getServiceRegistry() {
    return getWindowController().getServiceRegistry();
  }

  /**
   * Each top-level child of the property tree becomes one profile keyed by its executable name, so
   * two profiles with the same executable leave only the later one in the map. A null stream gives
   * an empty map rather than null. An IOException from Properties.load propagates to the caller,
   * and _init catches it.
   */
  protected Map loadApplicationProfilesByExecutableName(InputStream appPropertiesStream) throws IOException {
    HashMap retVal = null;
    if (appPropertiesStream != null) {
      Properties props = new Properties();
      props.load(appPropertiesStream);
      uiRealm();
      MOPropertyNode root = new MOPropertyNode(props);
      MOPropertyNode[] children = root.children();
      // The map is sized by the child count, because at most one entry is added per child.
      retVal = new HashMap(children.length);
      MOMCConnectionDocRealm docRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
      for (int i = 0; i < children.length; i++) {
        MOMCApplicationProfile profile = new MOMCApplicationProfile(docRealm, children[i]);
        retVal.put(profile.getExecutableName(), profile);
      } 
    } 
    // This is reached only when the stream was null and the loop never ran.
    if (retVal == null) {
      return new HashMap(0);
    }
    return retVal;
  }

  /**
   * Returns null if loading threw in _init, because _profilesByExe is then never assigned.
   */
  public Map getApplicationProfilesByExecutable() {
    return _profilesByExe;
  }

  /**
   * The file-system target listener is attached once, when the object is first created. A later
   * load of these preferences then reloads both tree models, and terminate detaches the listener
   * before flushing.
   */
  public MOMCApplicationTargetPreferences applicationTargetPreferences() {
    if (_appTargetPrefs == null) {
      _appTargetPrefs = new MOMCApplicationTargetPreferences(uiRealm(), uiRealm().preferencesManager()
          .userPreferences(), getApplicationProfilesByExecutable());
      _appTargetPrefs.addPropertyChangeListener(_filesystemTargetsListener);
    } 
    return _appTargetPrefs;
  }

  /**
   * Created lazily like the application preferences, and it shares the same listener, so loading
   * either one reloads both the folder and the application tree models.
   */
  public MOMCFolderTargetPreferences folderTargetPreferences() {
    if (_folderTargetPrefs == null) {
      _folderTargetPrefs = new MOMCFolderTargetPreferences(uiRealm(), uiRealm().preferencesManager()
          .userPreferences());
      _folderTargetPrefs.addPropertyChangeListener(_filesystemTargetsListener);
    } 
    return _folderTargetPrefs;
  }

  /**
   * Holds the crop and rename flags, the last server target, the targets view mode and the
   * production service key; terminate flushes it.
   */
  public MOMCOutputPreferences outputPreferences() {
    if (_prefs == null) {
      _prefs = new MOMCOutputPreferences(uiRealm(), connection(), uiRealm().preferencesManager()
          .userPreferences());
    }
    return _prefs;
  }

  /**
   * Looks up the menu at "file.output" in the shared menu properties. A missing node or a parse
   * failure leaves the field null, so the next call tries the lookup again.
   */
  JMenu getOutputMenu() {
    if (_outputMenu == null) {
      JMenu retVal = null;
      MOMenuPropertyNode propNode = (MOMenuPropertyNode)uiRealm().menuManager().sharedMenuProperties()
        .childAtPath("file.output");
      if (propNode != null) {
        try {
          retVal = (JMenu)propNode.menuItem();
        } catch (MOPropertyParseException ppe) {
          ppe.printStackTrace();
        } 
      }
      _outputMenu = retVal;
    } 
    return _outputMenu;
  }

  /**
   * Cached in the same way as the output menu; updateOutputToLastMenuItem rewrites this item's
   * text each time the last target changes.
   */
  JMenuItem getOutputToLastMenuItem() {
    if (_outputToLastMenuItem == null) {
      JMenuItem retVal = null;
      MOMenuPropertyNode propNode = (MOMenuPropertyNode)uiRealm().menuManager().sharedMenuProperties()
        .childAtPath("file.output.outputtoremotetarget");
      if (propNode != null) {
        try {
          retVal = propNode.menuItem();
        } catch (MOPropertyParseException ppe) {
          ppe.printStackTrace();
        } 
      }
      _outputToLastMenuItem = retVal;
    } 
    return _outputToLastMenuItem;
  }

  public MOMCRemoteOutputTargetInterface getLastOutputTarget() {
    return _lastOutputTarget;
  }

  /**
   * Skips work only when a non-null current target equals the new one. While the current target is
   * null, every call persists the value and refreshes the label, including a call with null again,
   * as outputToDefault makes.
   */
  public void setLastOutputTarget(MOMCRemoteOutputTargetInterface target) {
    if (_lastOutputTarget == null || !_lastOutputTarget.equals(target)) {
      _lastOutputTarget = target;
      outputPreferences().setLastServerTarget(target);
      updateOutputToLastMenuItem();
    } 
  }

  /**
   * The connection's output privilege gates every output action in validateMessage, and it also
   * decides whether services are registered in _init and unregistered in terminate.
   */
  public boolean canOutput() {
    return connection().privileges().canOutput();
  }

  public boolean isCropOnOutputEnabled() {
    return outputPreferences().isCropOnOutputEnabled();
  }

  public void setCropOnOutputEnabled(boolean flag) {
    outputPreferences().setCropOnOutputEnabled(flag);
  }

  public boolean isRenameOnOutputEnabled() {
    return outputPreferences().isRenameOnOutputEnabled();
  }

  public void setRenameOnOutputEnabled(boolean flag) {
    outputPreferences().setRenameOnOutputEnabled(flag);
  }

  /**
   * Returns the DEFAULT_DOWNLOAD_DIR_NAME folder under user.home, or under "." when that property
   * is unset. The folder is created on demand, and the method falls back to the home directory
   * itself when it is missing and mkdirs fails.
   */
  public File getDownloadDirectory() {
    File retVal = null;
    File homeDir = new File(System.getProperty("user.home", "."));
    File dir = new File(homeDir, "Merlin Launch");
    retVal = dir;
    if (!dir.exists() && !dir.mkdirs()) {
      retVal = homeDir;
    }
    return retVal;
  }

  public MOMCReserveObjectController getReserveObjectController() {
    if (_reserveObjectController == null) {
      _reserveObjectController = new MOMCReserveObjectController(uiRealm(), connection());
    }
    return _reserveObjectController;
  }

  /**
   * Entry point for sequential output: a filename authority built from the records and options
   * travels with the task, so the processor names files in sequence instead of by their own names.
   */
  public void outputRecordSequenceTo(final Collection recInfos, Map options, final Object outputTarget) {
    final MOMCOutputTaskFilenameAuthorityInterface fnameAuthority = new MOMCSequentialOutputFilenameAuthority(recInfos, options);
    startOutputOfObjectsTask(recInfos, outputTarget, fnameAuthority);
  }

  /**
   * The three overloads differ only in the static type of the target. All of them reach
   * startOutputOfObjectsTask, which dispatches on the runtime type, and a null passed to the
   * remote overload means the delivery drop.
   */
  public void outputRecordsTo(Collection records, MOMCApplicationTarget target) {
    startOutputOfObjectsTask(records, target);
  }

  public void outputRecordsTo(Collection records, MOMCFolderTarget target) {
    startOutputOfObjectsTask(records, target);
  }

  public void outputRecordsTo(Collection records, MOMCRemoteOutputTargetInterface target) {
    startOutputOfObjectsTask(records, target);
  }

  public MOMCOutputTargetsController outputTargetsController() {
    return _outputTargetsController;
  }

  /**
   * Only JCheckBoxMenuItem senders that carry a responder message are handled. It returns true
   * when it has set the check state and false for any other sender or message, which leaves those
   * items to other validators.
   */
  public boolean validateState(Object sender) {
    boolean retVal = false;
    if (JCheckBoxMenuItem.class.isInstance(sender)) {
      String message = MOResponderAction.getMessageForSender(sender);
      if (message != null) {
        retVal = true;
        if (message.equals("toggleCropOnOutput")) {
          ((JCheckBoxMenuItem)sender).setSelected(isCropOnOutputEnabled());
        } else if (message.equals("toggleRenameOnOutput")) {
          ((JCheckBoxMenuItem)sender).setSelected(isRenameOnOutputEnabled());
        } else if (message.equals("useTarget")) {
          Object targetOfSender = getRemoteOutputTargetForObject(sender);
          Object lastTarget = getLastOutputTarget();
          // Null-safe equality: when both values are null, the delivery drop is both the item's
          // target and the last target, so that item shows as checked.
          boolean isSame = ((lastTarget != null && lastTarget.equals(targetOfSender)) || (lastTarget == null && targetOfSender == null));
          
          ((JCheckBoxMenuItem)sender).setSelected(isSame);
        } else {
          retVal = false;
        } 
      } 
    } 
    return retVal;
  }

  /**
   * Messages not listed here default to true, so this method only ever disables the listed
   * actions. Output, launch, download, reserve and print need the privilege and at least one
   * selected record, while useTarget needs only the privilege.
   */
  public boolean validateMessage(String message) {
    boolean retVal = true;
    if ("outputToDefault".equals(message) || "outputToSelected"
      .equals(message) || "launch".equals(message) || "downloadSelected"
      .equals(message) || "reserveObject".equals(message)) {
      retVal = (canOutput() && areThereSelectedRecords());
    } else if ("useTarget".equals(message)) {
      retVal = canOutput();
    } else if ("printWithDefaultApp".equals(message)) {
      retVal = (canOutput() && areThereSelectedRecords());
    } 
    return retVal;
  }

  /**
   * When this window's document becomes front, the menu updater takes over the output menu and the
   * label is refreshed. When another non-null document becomes front, the updater releases the
   * menu, and a null target leaves the state unchanged.
   */
  public void frontDocumentDidChange(MONotification notification) {
    Map info = notification.info();
    Object doc = info.get("target");
    MOMCConnectionDocRealm thisDocRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
    if (thisDocRealm.equals(doc)) {
      getOutputMenuUpdater().setMenu(getOutputMenu());
      updateOutputToLastMenuItem();
    } else if (doc != null) {
      getOutputMenuUpdater().setMenu(null);
    } 
  }

  public Object nextResponder() {
    return _nextResponder;
  }

  public void setNextResponder(Object responder) {
    _nextResponder = responder;
  }

  /**
   * An empty selection returns before the folder chooser appears. A cancelled chooser yields a
   * null target and nothing is queued. Any exception, including an invalid-file error from the
   * chooser, is logged and posted as a general error notification.
   */
  public void downloadSelected(Object sender) {
    Collection items = getRecordInfosToProcess();
    if (items.size() <= 0) {
      return;
    }
    try {
      MOMCFolderTarget folderTarget = solicitFolderTargetFromUser();
      if (folderTarget != null) {
        outputRecordsTo(items, folderTarget);
      }
    } catch (Exception e) {
      e.printStackTrace();
      MOUIRealm uiRealm = uiRealm();
      MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
    } 
  }

  public void launch(Object sender) {
    // The rename flag is read before saving the document. Crop is read while the task is built, so
    // both reflect the settings at the moment of the click.
    final boolean renameOnOutput = isRenameOnOutputEnabled();
    saveDocument();
    MOMCApplicationTarget[] appTargets = applicationTargetPreferences().getApplicationTargets();
    MOLocalizer localizer = uiRealm().localizer();
    // The launch processor works on the download directory with the "open" verb and no print
    // arguments. The target and filename authority are null, and the error texts are localized
    // now, when the task is queued.
    outputTaskRunner().addTask(new _OutputRunner(new MOMCLaunchOutputProcessor(this, 
            getRootPane(), null, getDownloadDirectory(), appTargets, "open", null), 
          getRecordInfosToProcess(), null, isCropOnOutputEnabled(), renameOnOutput, null, localizer
          .localize(this, "Launch Error"), localizer
          .localize(this, "items could not be launched.")));
  }

  /**
   * Clearing the last target first makes the output-to-last item read the delivery drop label. The
   * cast selects the remote overload, and its null target picks the server processor.
   */
  public void outputToDefault(Object sender) {
    setLastOutputTarget(null);
    outputRecordsTo(getRecordInfosToProcess(), (MOMCRemoteOutputTargetInterface)null);
  }

  public void outputToSelected(Object sender) {
    // With no target chosen, the last target is null, and this takes the same delivery-drop route
    // as outputToDefault.
    outputRecordsTo(getRecordInfosToProcess(), getLastOutputTarget());
  }

  public void useTarget(Object sender) {
    // The sender can be a target object or a menu item built by the output menu updater; the
    // helper maps both forms.
    MOMCRemoteOutputTargetInterface target = getRemoteOutputTargetForObject(sender);
    setLastOutputTarget(target);
  }

  /**
   * Nothing is queued when the print dialog is cancelled, because collectPrinterSettings then
   * returns null. Otherwise the chosen printer arguments are passed with the "print" verb to the
   * same launch processor that launch uses.
   */
  public void printWithDefaultApp(Object sender) {
    Map args = collectPrinterSettings();
    if (args != null) {
      boolean renameOnOutput = isRenameOnOutputEnabled();
      MOMCApplicationTarget[] appTargets = applicationTargetPreferences().getApplicationTargets();
      MOLocalizer localizer = uiRealm().localizer();
      outputTaskRunner().addTask(new _OutputRunner(new MOMCLaunchOutputProcessor(this, 
              getRootPane(), null, getDownloadDirectory(), appTargets, "print", args), 
            getRecordInfosToProcess(), null, isCropOnOutputEnabled(), renameOnOutput, null, localizer
            .localize(this, "Print Error"), localizer
            .localize(this, "items could not be printed with the default application.")));
    } 
  }

  public void reserveObject(Object sender) {
    // Passes both the single active record and the whole selection, so the reserve controller can
    // treat them separately.
    getReserveObjectController().showMessageForReservingItems(getRootPane(), getActiveRecordInfo(), 
        getRecordInfosToProcess());
  }

  /**
   * Each toggle writes through to the output preferences, and validateState reads the same
   * preferences back to set the check mark.
   */
  public void toggleCropOnOutput(Object sender) {
    setCropOnOutputEnabled(!isCropOnOutputEnabled());
  }

  public void toggleRenameOnOutput(Object sender) {
    setRenameOnOutputEnabled(!isRenameOnOutputEnabled());
  }

  @Override
  public void terminate() {
    // Uses the same privilege test as the registration in _init, so services are only removed when
    // they were added.
    if (canOutput()) {
      unregisterOutputServices();
    }
    MOMCConnectionDocWindow window = connectionDocWindow();
    if (window != null) {
      window.thumbnailEnhancementManager().removeThumbnailEnhancement(_reservedThumbEnhancement);
      window.uiRealm().setProperty("m5OutputController", null);
    } 
    connectionDocWindow().getToolbar().remove(getLaunchToolbarButton());
    // The view mode is read from the live view here, before the targets controller is terminated
    // further down, so the next window restores it.
    outputPreferences().setOutputViewMode(outputTargetsController().outputTargetsView().getViewMode());
    // Purges the runner's tasks before the remaining teardown releases the objects those tasks
    // use.
    outputTaskRunner().purgeTasks();
    // The shared resources live on the document realm; drop them with the last window.
    if (isLastRemainingWindowBasedController()) {
      MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm())
        .setProperty("m5OutputControllerResources", null);
    }
    // Listeners are removed before the flush, so writing the preferences cannot trigger a reload
    // of tree models that are being torn down.
    applicationTargetPreferences().removePropertyChangeListener(_filesystemTargetsListener);
    applicationTargetPreferences().flush();
    folderTargetPreferences().removePropertyChangeListener(_filesystemTargetsListener);
    folderTargetPreferences().flush();
    outputPreferences().flush();
    outputTargetsController().terminate();
    // Releases the output menu so the updater no longer edits it for this window.
    getOutputMenuUpdater().setMenu(null);
    connectionDocWindow().removeResponder(this);
    getFieldUseDescriptor().removeDisplayedFieldNames(DISPLAYED_FIELDS);
    super.terminate();
  }

  protected void configureOutputMenuUpdater() {
    // Menu items built by the updater send "useTarget"; getRemoteOutputTargetForObject maps them
    // back to targets through the updater.
    _opMenuUpdater = new MOMCOutputMenuUpdater(uiRealm(), "useTarget", connection());
  }

  /**
   * The three tree models come from the shared resources, so every window on the same document
   * shows the same target models.
   */
  protected MOMCOutputTargetsController createOutputTargetsController() {
    OutputControllerResources uiResources = getOutputControllerResources();
    return new MOMCOutputTargetsController(connectionDocWindow(), uiResources
        .getApplicationTargetsModel(), uiResources
        .getFolderTargetsModel(), uiResources
        .getServerTargetsModel());
  }

  /**
   * The resource is resolved relative to this class. A missing resource gives a null stream, which
   * loadApplicationProfilesByExecutableName turns into an empty profile map.
   */
  protected InputStream getApplicationProfileInputStream() {
    Class classObj = getClass();
    String osName = uiRealm().hostContext().osShortName();
    InputStream stream = classObj
      .getResourceAsStream(String.valueOf(osName) + '_' + "appprofiles.properties");
    return stream;
  }

  protected boolean areThereSelectedRecords() {
    return (getRecordInfosToProcess().size() > 0);
  }

  /**
   * Returns null when the dialog is cancelled or no print service is set. A printer without a
   * PrinterName attribute gives an empty map, and otherwise the map holds the name under
   * "printer_name".
   */
  protected Map collectPrinterSettings() {
    HashMap retVal = null;
    PrinterJob job = PrinterJob.getPrinterJob();
    if (job.printDialog()) {
      PrintService printer = job.getPrintService();
      if (printer != null) {
        PrinterName pName = printer.getAttribute(PrinterName.class);
        retVal = new HashMap<Object, Object>(1);
        if (pName != null) {
          retVal.put("printer_name", pName.getValue());
        }
      } 
    } 
    return retVal;
  }

  protected MOMCFetchedRecordInfo getActiveRecordInfo() {
    // Returns null when the window has no selection owner.
    MOMCSelectionOwnerInterface selectionOwner = getSelectionOwner();
    if (selectionOwner != null) {
      return selectionOwner.getSelectedRecordInfo();
    }
    return null;
  }

  /**
   * Built once. Its default button hides the sheet, so dismissing one error readies the same sheet
   * for the next failed task.
   */
  protected MOMCOutputErrorSheetController getErrorSheetController() {
    if (_errorSheetController == null) {
      _errorSheetController = new MOMCOutputErrorSheetController(uiRealm());
      _errorSheetController.defaultButton().addActionListener(new _AcknowledgeErrorListener());
    } 
    return _errorSheetController;
  }

  /**
   * The button uses the shared action tracker's action for the "launch" message. A style lookup
   * failure is only logged, and the unstyled button is still cached and returned.
   */
  protected AbstractButton getLaunchToolbarButton() {
    if (_launchToolbarButton == null) {
      MOIconButton retVal = new MOIconButton();
      retVal.loadIconsForResourcePrefixAndType("/com/dalnefen/merlin/client/outputui/DarkLaunchIcon", "png", 
          getClass());
      retVal.setAction(uiRealm().menuManager().sharedActionTracker().actionForMessage("launch"));
      retVal.setToolTipText(uiRealm().localizer()
          .localize(this, "Launch selected item with its default application."));
      try {
        MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("button.iconbutton.launch");
        style.addComponent(retVal);
      } catch (MOStyleException se) {
        se.printStackTrace();
      } 
      _launchToolbarButton = retVal;
    } 
    return _launchToolbarButton;
  }

  /**
   * A factory is created only when the connection's output manager supports video-edit output.
   * Otherwise this returns null, so registration and unregistration skip it, and the check repeats
   * on each call.
   */
  public MOMCServiceControllerFactoryInterface getObjectOutputServiceControllerFactory() {
    if (_objectOutputServiceFactory == null) {
      MOMCOutputManagerInterface outputMgr = connection().outputManager();
      if (outputMgr instanceof MOMCVideoEditOutputManagerInterface) {
        _objectOutputServiceFactory = new _ObjectOutputServiceFactory();
      }
    } 
    return _objectOutputServiceFactory;
  }

  /**
   * Looks on the document realm first, so a second window on the same document reuses the first
   * window's resources. It creates and publishes new resources only when none exist, then caches
   * them in this controller's field.
   */
  protected OutputControllerResources getOutputControllerResources() {
    if (_uiResources != null) {
      return _uiResources;
    }
    MOMCConnectionDocRealm docRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
    _uiResources = (OutputControllerResources)docRealm.getProperty("m5OutputControllerResources");
    if (_uiResources == null) {
      _uiResources = new OutputControllerResources(docRealm, 
          getApplicationProfilesByExecutable(), 
          applicationTargetPreferences(), 
          folderTargetPreferences());
      docRealm.setProperty("m5OutputControllerResources", _uiResources);
    } 
    return _uiResources;
  }

  protected MOMCOutputMenuUpdater getOutputMenuUpdater() {
    return _opMenuUpdater;
  }

  /**
   * The manager class is chosen by the production service key stored in the output preferences. A
   * connection exception is logged and leaves the field null, so callers null-check the result and
   * later calls retry.
   */
  protected MOMCProductionServiceManager getProductionServiceManager() {
    if (_productionServiceManager == null) {
      try {
        String productionServiceKey = outputPreferences().getProductionOutputServiceKey();
        if ("NYT_CCI_OUTPUT_UI".equals(productionServiceKey)) {
          _productionServiceManager = new MOMCNytProductionServiceManager(uiRealm(), connection(), 
              getServiceRegistry(), getReserveObjectController());
        } else {
          _productionServiceManager = new MOMCProductionServiceManager(uiRealm(), connection(), 
              getServiceRegistry(), getReserveObjectController());
        } 
      } catch (MOMCConnectionException e) {
        e.printStackTrace();
      } 
    }
    return _productionServiceManager;
  }

  /**
   * Returns a fixed-size empty list when there is no selection owner, so size checks such as
   * areThereSelectedRecords work without a null test.
   */
  protected Collection getRecordInfosToProcess() {
    MOMCSelectionOwnerInterface selectionOwner = getSelectionOwner();
    if (selectionOwner != null) {
      return selectionOwner.getAllSelectedRecordInfos();
    }
    return Arrays.asList(new Object[0]);
  }

  /**
   * A target object is returned as is. A menu item named "deliverydrop" in any letter case maps to
   * null, the delivery drop, and other menu items are looked up in the menu updater. Any other
   * sender gives null.
   */
  protected MOMCRemoteOutputTargetInterface getRemoteOutputTargetForObject(Object obj) {
    MOMCRemoteOutputTargetInterface retVal = null;
    if (MOMCRemoteOutputTargetInterface.class.isInstance(obj)) {
      retVal = (MOMCRemoteOutputTargetInterface)obj;
    } else if (JMenuItem.class.isInstance(obj)) {
      String name = ((JMenuItem)obj).getName();
      if (name.equalsIgnoreCase("deliverydrop")) {
        retVal = null;
      } else {
        MOMCOutputMenuUpdater mUpdater = getOutputMenuUpdater();
        retVal = (MOMCRemoteOutputTargetInterface)mUpdater.objectForMenuItem((JMenuItem)obj);
      } 
    } 
    return retVal;
  }

  private MOMCSequentialOutputServiceFactory _seqOutputFactory;

  protected MOMCSequentialOutputServiceFactory getSequentialOutputServiceFactory() {
    if (_seqOutputFactory == null) {
      // The factory gets the server and folder target models, in that order, plus this controller
      // as its sequential record outputter.
      _seqOutputFactory = new MOMCSequentialOutputServiceFactory(new MOMCSequentialOutputTargetManagerInterface[] { outputTargetsController()
            .serverTargetsModel(), 
            outputTargetsController().folderTargetsModel() }, this);
    }
    return _seqOutputFactory;
  }

  protected boolean isMacintoshHost() {
    // Compares the host's OS short name exactly, with the same value that selects the application
    // profile resource.
    return uiRealm().hostContext().osShortName().equals("mac");
  }

  public boolean isWindowsHost() {
    return uiRealm().hostContext().osShortName().equals("win");
  }

  /**
   * Each controller has one runner, created first in _init and purged in terminate.
   */
  private MOTaskRunner _outputTaskRunner;

  protected MOTaskRunner outputTaskRunner() {
    return _outputTaskRunner;
  }

  /**
   * Registers the object-output factory if there is one, then the production targets, then the
   * sequential naming factory. unregisterOutputServices removes them in the reverse order.
   */
  protected void registerOutputServices() {
    MOMCServiceRegistryInterface registry = getServiceRegistry();
    MOMCServiceControllerFactoryInterface outputServiceFactory = getObjectOutputServiceControllerFactory();
    if (outputServiceFactory != null) {
      registry.registerServiceFactory("OBJECT_OUTPUT", outputServiceFactory);
    }
    MOMCProductionServiceManager serviceMgr = getProductionServiceManager();
    if (serviceMgr != null) {
      serviceMgr.registerProductionTargets();
    }
    registry.registerServiceFactory("SEQUENTIAL_NAMING_OUTPUT", getSequentialOutputServiceFactory());
  }

  protected void saveDocument() {
    // Called before each output task is queued, so the document is saved before any records are
    // sent.
    MOMCConnectionDocRealm docRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
    docRealm.saveDocument(this);
  }

  /**
   * Set only after a successful folder choice, and used as the starting directory for the next
   * chooser within this controller.
   */
  private File _lastFileChooserTargetFolder;

  /**
   * Remembers the last chosen folder as the chooser's starting directory. A result of
   * APPROVE_OPTION counts as acceptance, and anything else returns null.
   */
  protected MOMCFolderTarget solicitFolderTargetFromUser() throws MOMCFilesystemTarget.InvalidFileException {
    MOMCOutputTargetsController targetsController = outputTargetsController();
    MOFileChooserInterface chooser = targetsController.getFolderTargetFileChooser();
    // Before the first successful choice, the chooser keeps whatever working directory it already
    // has.
    if (_lastFileChooserTargetFolder != null) {
      chooser.setWorkingDirectory(_lastFileChooserTargetFolder);
    }
    int result = chooser.showOpenFileChooserWithTitle(getRootPane(), 
        uiRealm().localizer().localize(this, "Select a Download Location"));
    if (result == MOFileChooserInterface.APPROVE_OPTION) {
      File selection = chooser.getSelectedFile();
      if (selection != null) {
        _lastFileChooserTargetFolder = selection;
        return new MOMCFolderTarget(uiRealm(), selection);
      } 
    } 
    return null;
  }

  protected void startOutputOfObjectsTask(Collection outputObjs, Object target) {
    // Convenience form with no filename authority, so the processor keeps its default naming.
    startOutputOfObjectsTask(outputObjs, target, null);
  }

  /**
   * The processor and the error texts follow the runtime type of the target. A null target is the
   * delivery drop of outputToDefault(), a server target.
   */
  protected void startOutputOfObjectsTask(Collection outputObjs, Object target, MOMCOutputTaskFilenameAuthorityInterface fnameAuthority) {
    MOMCOutputProcessor outputProcessor = null;
    String targetErrorTitle = "";
    String targetErrorMessage = "";
    // Null is tested before the instanceof checks: outputToDefault passes null, which must select
    // the server processor and its error texts.
    if (target == null || target instanceof MOMCRemoteOutputTargetInterface) {
      outputProcessor = new MOMCServerTargetOutputProcessor(this, getServiceRegistry(), getRootPane(), fnameAuthority);
      targetErrorTitle = "Server Target Error";
      targetErrorMessage = "items could not be sent to the server target.";
    } else if (target instanceof MOMCFolderTarget) {
      outputProcessor = new MOMCFolderTargetOutputProcessor(this, getRootPane(), fnameAuthority);
      targetErrorTitle = "Folder Target Error";
      targetErrorMessage = "items could not be sent to the folder.";
    } else if (target instanceof MOMCApplicationTarget) {
      outputProcessor = new MOMCApplicationTargetOutputProcessor(this, getRootPane(), fnameAuthority, getDownloadDirectory());
      targetErrorTitle = "Application Target Error";
      targetErrorMessage = "items could not be sent to the application.";
    } 
    // Any other target type throws here, before the document is saved or a task is queued.
    if (outputProcessor == null) {
      throw new IllegalArgumentException("Could not create an output processor for the given output target.");
    }
    saveDocument();
    MOLocalizer localizer = uiRealm().localizer();
    // The crop and rename flags are sampled now, so toggling them after clicking does not affect a
    // task that is already queued.
    outputTaskRunner().addTask(new _OutputRunner(outputProcessor, outputObjs, target, 
          isCropOnOutputEnabled(), isRenameOnOutputEnabled(), fnameAuthority, localizer
          .localize(this, targetErrorTitle), localizer
          .localize(this, targetErrorMessage)));
  }

  /**
   * With a last target named "Web", the item reads "Output to: Web" and, with none, "Output to:
   * (delivery drop)". The buffer capacity adds 2 for the ": " separator.
   */
  protected void updateOutputToLastMenuItem() {
    JMenuItem item = getOutputToLastMenuItem();
    if (item != null) {
      String targetName = "(delivery drop)";
      MOMCRemoteOutputTargetInterface lastTarget = getLastOutputTarget();
      if (lastTarget != null) {
        targetName = lastTarget.getName();
      }
      String prefix = uiRealm().localizer().localize(this, "Output to");
      StringBuffer buff = new StringBuffer(prefix.length() + targetName.length() + 2);
      buff.append(prefix);
      buff.append(": ");
      buff.append(targetName);
      item.setText(buff.toString());
      // The output menu is cast to MOJMenu, so it must be that type when it is present.
      MOJMenu opMenu = (MOJMenu)getOutputMenu();
      if (opMenu != null) {
        // Re-insert the item at the same position so the menu picks up the new text.
        int index = opMenu.getComponentIndex(item);
        if (index >= 0) {
          opMenu.remove(index);
          opMenu.add(item, index);
        } 
      } 
    } 
  }

  /**
   * Removes the services in the reverse order of registerOutputServices. The getters used here can
   * still build a manager or factory at this point if none was cached.
   */
  protected void unregisterOutputServices() {
    MOMCProductionServiceManager serviceMgr = getProductionServiceManager();
    if (serviceMgr != null) {
      serviceMgr.unregisterProductionTargets();
    }
    MOMCServiceRegistryInterface registry = getServiceRegistry();
    registry.unregisterServiceFactory(getSequentialOutputServiceFactory());
    MOMCServiceControllerFactoryInterface outputServiceFactory = getObjectOutputServiceControllerFactory();
    if (outputServiceFactory != null) {
      registry.unregisterServiceFactory(outputServiceFactory);
    }
  }

  private void _init() {
    // The runner comes first, and the listener must exist before createOutputTargetsController
    // runs: that call reaches applicationTargetPreferences and folderTargetPreferences, which
    // attach _filesystemTargetsListener.
    _outputTaskRunner = new MOTaskRunner("MOMCOutputUIController._outputTaskRunner: " + connection());
    _filesystemTargetsListener = new _FilesystemTargetPropertyListener();
    getFieldUseDescriptor().addDisplayedFieldNames(DISPLAYED_FIELDS);
    try {
      _profilesByExe = loadApplicationProfilesByExecutableName(getApplicationProfileInputStream());
    } catch (Exception e) {
      e.printStackTrace();
      MOUIRealm uiRealm = uiRealm();
      MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
    } 
    // The menu updater is configured before anything can call getOutputMenuUpdater, such as a
    // front-document notification or the deferred restore of the last target.
    configureOutputMenuUpdater();
    connectionDocWindow().getToolbar().add(getLaunchToolbarButton(), -4);
    // Publishing this controller on the window realm lets OutputControllerResources route output
    // requests to it.
    connectionDocWindow().uiRealm().setProperty("m5OutputController", this);
    connectionDocWindow().addResponder(this);
    _outputTargetsController = createOutputTargetsController();
    // The enhancement instance is kept in a field so terminate can remove the same object from the
    // window.
    _reservedThumbEnhancement = new MOMCReserveObjectThumbnailEnhancement(getReserveObjectController());
    connectionDocWindow().thumbnailEnhancementManager().addThumbnailEnhancement(_reservedThumbEnhancement);
    // Restore the saved target and view mode later on the event thread, unless the document has closed by then.
    SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            MOMCConnectionDocRealm docRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(MOMCOutputUIController.this
                .uiRealm());
            if (!docRealm.hasTerminated()) {
              MOMCOutputUIController.this
                .setLastOutputTarget(MOMCOutputUIController.this.outputPreferences().getLastServerTarget());
              MOMCOutputUIController.this.outputTargetsController().outputTargetsView()
                .setViewMode(MOMCOutputUIController.this
                  .outputPreferences().getOutputViewMode());
              // The same privilege test guards unregisterOutputServices in terminate.
              if (MOMCOutputUIController.this.canOutput()) {
                MOMCOutputUIController.this.registerOutputServices();
              }
            } 
          }
        });
  }

  public static final String[] DISPLAYED_FIELDS = new String[] { "lockdate" };

  public static final String SELECT_DOWNLOAD_LOCATION_TEXT = "Select a Download Location";

  private OutputControllerResources _uiResources;

  private MOMCApplicationTargetPreferences _appTargetPrefs;

  private MOMCFolderTargetPreferences _folderTargetPrefs;

  private MOMCOutputPreferences _prefs;

  private Map _profilesByExe;

  private MOIconButton _launchToolbarButton;

  /**
   * Null stands for the delivery drop, which is the default server output target.
   */
  private MOMCRemoteOutputTargetInterface _lastOutputTarget;

  private MOMCOutputMenuUpdater _opMenuUpdater;

  private JMenu _outputMenu;

  private JMenuItem _outputToLastMenuItem;

  /**
   * Returned by nextResponder to continue the responder chain; it is set from outside through
   * setNextResponder.
   */
  private Object _nextResponder;

  private MOMCOutputErrorSheetController _errorSheetController;

  private MOMCOutputTargetsController _outputTargetsController;

  private _FilesystemTargetPropertyListener _filesystemTargetsListener;

  private MOMCProductionServiceManager _productionServiceManager;

  private MOMCServiceControllerFactoryInterface _objectOutputServiceFactory;

  private MOMCReserveObjectController _reserveObjectController;

  private MOMCReserveObjectThumbnailEnhancement _reservedThumbEnhancement;

  /**
   * One instance per document realm, shared by every window on it. It builds the three target tree
   * models lazily and serves as their record outputter, forwarding each output request to the
   * controller of the document's main window.
   */
  protected static class OutputControllerResources extends MOUIRealmOwner implements MOMCOutputRecordsInterface {
    public OutputControllerResources(MOMCConnectionDocRealm docRealm, Map appProfilesByExe, MOMCApplicationTargetPreferences appTargetPrefs, MOMCFolderTargetPreferences folderTargetPrefs) {
      super(docRealm);
      _connection = docRealm.connection();
      // The tree models receive this object as their outputter, so a request made from any model
      // reaches the main window's controller.
      _outputter = this;
      _appProfilesByExe = appProfilesByExe;
      _appTargetPrefs = appTargetPrefs;
      _folderTargetPrefs = folderTargetPrefs;
    }

    private MOMCApplicationTargetPreferences _appTargetPrefs;

    private MOMCFolderTargetPreferences _folderTargetPrefs;

    private MOMCConnectionInterface _connection;

    private MOMCApplicationTargetTreeModel _appTargetsModel;

    private MOMCFolderTargetTreeModel _folderTargetsModel;

    private MOMCServerTargetTreeModel _serverTargetsModel;

    private Map _appProfilesByExe;

    private MOMCOutputRecordsInterface _outputter;

    public MOMCConnectionDocRealm connectionDocRealm() {
      return (MOMCConnectionDocRealm)uiRealm();
    }

    public MOMCApplicationTargetTreeModel getApplicationTargetsModel() {
      // The first call builds the model from the application target preferences and the profile
      // map, sets its leaf icon and styles it; later calls return the cached model.
      if (_appTargetsModel == null) {
        MOMCApplicationTargetTreeModel model = new MOMCApplicationTargetTreeModel(uiRealm(), 
            new MOMCApplicationTargetRootTreeNode(_appTargetPrefs), _outputter, _appProfilesByExe);
        model.setLeafIcon(new ImageIcon(getClass().getResource("/com/dalnefen/merlin/client/outputui/GenericAppIcon.png")));
        _addComponentToStyleAtPath(model, "treemodel.apptarget");
        _appTargetsModel = model;
      } 
      return _appTargetsModel;
    }

    public MOMCFolderTargetTreeModel getFolderTargetsModel() {
      if (_folderTargetsModel == null) {
        MOMCFolderTargetTreeModel model = new MOMCFolderTargetTreeModel(uiRealm(), 
            new MOMCFolderTargetRootTreeNode(_folderTargetPrefs), _outputter);
        model.setLeafIcon(new ImageIcon(getClass().getResource("/com/dalnefen/merlin/client/outputui/DarkSolidFolderTargetIcon.png")));
        _addComponentToStyleAtPath(model, "treemodel.foldertarget");
        _folderTargetsModel = model;
      } 
      return _folderTargetsModel;
    }

    public MOMCServerTargetTreeModel getServerTargetsModel() {
      if (_serverTargetsModel == null) {
        // The server model's root comes from the connection's output manager rather than from user
        // preferences.
        MOMCServerTargetTreeModel model = new MOMCServerTargetTreeModel(uiRealm(), 
            new MOMCServerTargetRootTreeNode(_connection
              .outputManager()), _outputter);
        model.setLeafIcon(new ImageIcon(getClass().getResource("/com/dalnefen/merlin/client/outputui/DarkSolidServerTargetIcon.png")));
        _addComponentToStyleAtPath(model, "treemodel.servertarget");
        _serverTargetsModel = model;
      } 
      return _serverTargetsModel;
    }

    /**
     * Forwards to the main window's controller, not necessarily the controller of the window where
     * the request began.
     */
    public void outputRecordsTo(Collection records, MOMCApplicationTarget target) {
      _getOutputController().outputRecordsTo(records, target);
    }

    public void outputRecordsTo(Collection records, MOMCFolderTarget target) {
      _getOutputController().outputRecordsTo(records, target);
    }

    public void outputRecordsTo(Collection records, MOMCRemoteOutputTargetInterface target) {
      _getOutputController().outputRecordsTo(records, target);
    }

    /**
     * A style lookup failure is logged, and the model is still used without that style.
     */
    private void _addComponentToStyleAtPath(Object comp, String path) {
      try {
        MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath(path);
        style.addComponent(comp);
      } catch (MOStyleException se) {
        se.printStackTrace();
      } 
    }

    /**
     * Throws AssertionError when the document has no main window. The controller is found through
     * the window realm property that _init sets and terminate clears.
     */
    private MOMCOutputUIController _getOutputController() {
      MOMCConnectionDocRealm docRealm = connectionDocRealm();
      MOMCConnectionDocWindow mainWindow = docRealm.mainWindow();
      if (mainWindow == null)
        throw new AssertionError("mainWindow cannot be null"); 
      return (MOMCOutputUIController)mainWindow.uiRealm()
        .getProperty("m5OutputController");
    }
  }

  /**
   * Builds a per-window output service controller that shares this controller's tree-model
   * resources and target preferences; winController must be a database view window controller.
   */
  private class _ObjectOutputServiceFactory implements MOMCServiceControllerFactoryInterface {
    public MOMCServiceControllerInterface createServiceController(MOUIRealm uiRealm, Object winController, MODocWindow docWindow, MOMCFieldUseDescriptorInterface fieldUseDescriptor) {
      return new MOMCOutputObjectsServiceController(uiRealm, (MOMCDatabaseViewWindowControllerInterface)winController, 
          MOMCOutputUIController.this.getOutputControllerResources(), MOMCOutputUIController.this
          .folderTargetPreferences(), MOMCOutputUIController.this
          .applicationTargetPreferences());
    }
  }

  private class _AcknowledgeErrorListener implements ActionListener {
    /**
     * Dismissing the error sheet only hides it, so the same cached sheet can be shown again for
     * later failures.
     */
    public void actionPerformed(ActionEvent e) {
      MOMCOutputUIController.this.getErrorSheetController().hideSheet();
    }
  }

  /**
   * Runs one queued output job. All inputs are captured when the job is built, and error UI is
   * posted to the Swing event thread through SwingUtilities.invokeLater.
   */
  private class _OutputRunner extends MORunnable {
    public _OutputRunner(MOMCOutputProcessor processor, Collection objectsToOutput, Object target, boolean cropOnOutputFlag, boolean renameOnOutputFlag, MOMCOutputTaskFilenameAuthorityInterface fnameAuthority, String errorTitle, String recordsCouldNotBeOutputMessage) {
      _cropOnOutputFlag = cropOnOutputFlag;
      _errorTitle = errorTitle;
      _filenameAuthority = fnameAuthority;
      _recordsCouldNotBeOutputMessage = recordsCouldNotBeOutputMessage;
      // Copies the records into a new list, so later changes to the selection collection do not
      // alter a queued job.
      _objectsToOutput = Arrays.asList(objectsToOutput.toArray());
      _target = target;
      _processor = processor;
      _renameOnOutputFlag = renameOnOutputFlag;
    }

    private MOMCOutputProcessor _processor;

    private Collection _objectsToOutput;

    private Object _target;

    private boolean _cropOnOutputFlag;

    private boolean _renameOnOutputFlag;

    private String _errorTitle;

    private String _recordsCouldNotBeOutputMessage;

    /**
     * Set on the runner's thread before the event-thread runnable reads it to build the message.
     */
    private MOMCFailedToOutputRecordsException _failedException;

    private MOMCOutputTaskFilenameAuthorityInterface _filenameAuthority;

    public MOMCConnectionInterface connection() {
      return _processor.connection();
    }

    public MOMCOutputManagerInterface outputManager() {
      return connection().outputManager();
    }

    public Collection outputObjects() {
      return _objectsToOutput;
    }

    public Object target() {
      return _target;
    }

    public MOMCOutputProcessor outputProcessor() {
      return _processor;
    }

    public boolean shouldCropOnOutput() {
      return _cropOnOutputFlag;
    }

    public boolean shouldRenameOnOutput() {
      return _renameOnOutputFlag;
    }

    public void run() {
      try {
        // Output is skipped when isRunning() reports false.
        if (isRunning())
          outputProcessor().outputRecordsToTarget(outputObjects(), target(), shouldCropOnOutput(), 
              shouldRenameOnOutput()); 
      } catch (MOMCFailedToOutputRecordsException fre) {
        _failedException = fre;
        SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                MOMCOutputErrorSheetController sheetController = MOMCOutputUIController.this.getErrorSheetController();
                sheetController.setTitleText(_OutputRunner.this._errorTitle);
                // Prefixes the failure count: 3 failures on a folder job read "3 items could not
                // be sent to the folder."
                sheetController.setMessageText(_OutputRunner.this._failedException.getFailedOutputCount() + " " + _OutputRunner.this._recordsCouldNotBeOutputMessage);
                try {
                  sheetController.presentSheet(MOMCOutputUIController.this.getRootPane());
                } catch (MOInvalidStateException ive) {
                  ive.printStackTrace();
                } 
              }
            });
      } catch (MOMCCanceledException e) {
      
      } catch (Exception e) {
        e.printStackTrace();
        // Errors other than output failures and cancellation are logged and posted as a general
        // error notification on the controller's realm.
        MOUIRealm uiRealm = MOMCOutputUIController.this.uiRealm();
        MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
      } 
    }
  }

  private class _FilesystemTargetPropertyListener implements PropertyChangeListener {
    /**
     * Only the "isLoaded" property is acted on, and only when its new value is true. Either
     * preferences object reaching that state reloads both the folder and the application tree
     * models.
     */
    public void propertyChange(PropertyChangeEvent pe) {
      String prop = pe.getPropertyName();
      if (prop.equals("isLoaded"))
        if (Boolean.TRUE.equals(pe.getNewValue())) {
          MOMCOutputTargetsController controller = MOMCOutputUIController.this.outputTargetsController();
          controller.folderTargetsModel().reload();
          controller.applicationTargetsModel().reload();
        }  
    }
  }
}
