package com.dalnefen.merlin.client.m5InputUI;

import com.dalnefen.app.MOFileChooserInterface;
import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.views.MOMCAbstractDropRecordsAdapter;
import com.dalnefen.merlin.client.views.MOMCDropRecordsCapableInterface;
import com.dalnefen.merlin.client.views.MOMCSelectionOwnerInterface;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCInputManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRemoteInputTargetInterface;
import com.dalnefen.merlin.core.MOMCUploadStatusInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JComponent;

/**
 * The Controller for the m5InputUI plugin.
 * It adds response methods for the m5InputUI menu
 */

public class m5InputUIController
  extends MOMCWindowBasedController
  implements MOResponderInterface, MOMessageValidationInterface, MOMCInputResponderMessageConstants
{

  // PUBLIC CONSTANTS
  public static final String REPLACE_DIRECTORY_TEXT = "Choose the replacement folder";
  public static final String REPLACE_FILE_TEXT      = "Choose the replacement file";
  public static final String SELECT_DIRECTORY_TEXT  = "Choose a folder to send";
  public static final String SELECT_FILE_TEXT       = "Choose a file to send";


  public m5InputUIController(MOMCConnectionDocWindow window)
    throws Exception
  {
    // The drop augmenters are created in _init after the superclass constructor, so nothing in
    // super may call back into the drop methods.
    super(window);
    _init();
  }


  public MOMCFetchedRecordInfo getCurrentSelection()
  {
    MOMCSelectionOwnerInterface selectionOwner = getSelectionOwner();
    if(selectionOwner != null)
    {
      return selectionOwner.getSelectedRecordInfo();
    }

    return null;
  }

  public MOMCSendToMerlinOptionsController getSendOptionsController()
  {
    if(_optionsController == null)
    {
        // Created lazily and reused, so options entered in one send are held by the same
        // controller for the next.
        _optionsController = new MOMCSendToMerlinOptionsController(getWindowController());
    }
    return _optionsController;
  }

  public MOFileChooserInterface getFileChooser()
  {
    if(_fileChooser == null)
    {
      _fileChooser = uiRealm().hostContext().createFileChooser();
    }
    return _fileChooser;
  }

  public void replaceFileForRecord(File replacementFile, MOMCRecordInterface rec)
  {
    // The result is discarded; only a connection failure raised here would interrupt the replace.
    connection().inputManager();
    HashMap replaceOptions = new HashMap();
    // The record identifier rides in the options map under "replaceid"; the send options sheet is
    // bypassed, so no other options are set.
    replaceOptions.put("replaceid",
                         new Long(rec.identifier()));

    //SendToMerlinOptions are not relevant
    this.startUploadToQueue(new File[]{replacementFile}, this.getReplaceObjectQueue(), replaceOptions);
  }

  public void startUploadToQueue(File[] files, MOMCRemoteInputTargetInterface queue, Map options)
  {
    // A null or empty array schedules nothing and reports nothing.
    if(files != null && files.length > 0)
    {
      // Preferences are captured now, on the calling thread, and handed to the background task.
      this.getTaskRunner().addTask(new _UploadTask(files, queue, options,
              this.uiRealm().preferencesManager().userPreferences()));
    }
  }


  public MOMCDropRecordsCapableInterface[] getDropEnabledObjects()
  {
    return connectionDocWindow().getDnDRegistrar().getDropRecordsCapableObjects();
  }


  // ///////////////////////////////////////////////////////////////////////////
  // MOMessageValidationInterface METHODS //
  // ///////////////////////////////////////////////////////////////////////////
  // public boolean validateMessage(String messageName)

  public boolean validateMessage(String messageName)
  {
    boolean retVal = true;
    //the replace messages need a replace queue and a selected record
    if(("replaceFile".equals(messageName)) ||
       ("replaceFolder".equals(messageName)) )
    {
      // Both conditions are checked every time the menu is validated; the queue lookup is cached
      // after the first call, the selection is not.
      retVal = ((getReplaceObjectQueue() != null) && (getCurrentSelection() != null));
    }
    return retVal;
  }


  // ///////////////////////////////////////////////////////////////////////////
  // MENU RESPONSE METHODS //
  // ///////////////////////////////////////////////////////////////////////////
  // public void replaceFile(Object sender)
  // public void replaceFolder(Object sender)
  // public void sendFileToMerlin(Object sender)
  // public void sendFolderToMerlin(Object sender)

  public void replaceFile(Object sender)
  {
    MOMCFetchedRecordInfo recInfo = getCurrentSelection();
    if(recInfo != null)
    {
      //use MOFileChooserInterface
      String title = uiRealm().localizer().localize(this, REPLACE_FILE_TEXT);
      MOFileChooserInterface chooser = getFileChooser();
      chooser.setDirectorySelectionEnabled(false);
      chooser.setFileSelectionEnabled(true);

      // The shared chooser is reconfigured before each use because file and folder modes are left
      // set by the previous call.
      int action = chooser.showOpenFileChooserWithTitle(this.connectionDocWindow()
                                                        .getRootPane(), title);

      if(action == MOFileChooserInterface.APPROVE_OPTION)
      {
        File uploadFile = chooser.getSelectedFile();
        this.replaceFileForRecord(uploadFile, recInfo.record());
      }
    }
  }

  public void replaceFolder(Object sender)
  {
    MOMCFetchedRecordInfo recInfo = getCurrentSelection();
    if(recInfo != null)
    {
      //use MOFileChooserInterface
      String title = uiRealm().localizer().localize(this, REPLACE_DIRECTORY_TEXT);
      MOFileChooserInterface chooser = getFileChooser();
      chooser.setDirectorySelectionEnabled(true);
      chooser.setFileSelectionEnabled(false);

      int action = chooser.showOpenFileChooserWithTitle(this.connectionDocWindow()
                                                        .getRootPane(), title);

      if(action == MOFileChooserInterface.APPROVE_OPTION)
      {
        File uploadFolder = chooser.getSelectedFile();
        // A folder is sent through the same single-file replace path as a file.
        this.replaceFileForRecord(uploadFolder, recInfo.record());
      }
    }
  }


  public void sendFileToMerlin(Object sender)
  {
    //use MOFileChooserInterface
    String title = uiRealm().localizer().localize(this, SELECT_FILE_TEXT);
    MOFileChooserInterface chooser = getFileChooser();
    chooser.setDirectorySelectionEnabled(false);
    chooser.setFileSelectionEnabled(true);

    int action = chooser.showOpenFileChooserWithTitle(this.connectionDocWindow()
                                                      .getRootPane(), title);

    if(action == MOFileChooserInterface.APPROVE_OPTION)
    {
      File uploadFile = chooser.getSelectedFile();
      this.presentSendToMerlinOptionsForFiles(new File[] {uploadFile});
    }
  }


  public void sendFolderToMerlin(Object sender)
  {
    //use MOFileChooserInterface
    String title = uiRealm().localizer().localize(this, SELECT_DIRECTORY_TEXT);
    MOFileChooserInterface chooser = getFileChooser();
    chooser.setDirectorySelectionEnabled(true);
    chooser.setFileSelectionEnabled(false);

    int action = chooser.showOpenFileChooserWithTitle(this.connectionDocWindow()
                                                      .getRootPane(), title);

    if(action == MOFileChooserInterface.APPROVE_OPTION)
    {
      File uploadFolder = chooser.getSelectedFile();
      this.presentSendToMerlinOptionsForFiles(new File[] {uploadFolder});
    }
  }

  /**
   *  A convenient way to hook up the DropRecordsCapable objects.
   *
   *  @param notification (MONotification) : window was presented
   */
  public void newDocumentWindowWasPresented(MONotification notification)
  {
    MOMCConnectionDocWindow window = (MOMCConnectionDocWindow)notification
        .info().get("target");
    // The notification is posted for every window, so only this controller's own window gets the
    // drop handlers.
    if(window == connectionDocWindow())
    {
      addDropAugmentationToObjects(getDropEnabledObjects());
    }
  }

  /**
   * Points to the next object in the responder chain.
   * @return the next object in the responder chain.
   */
  public Object nextResponder()
  {
    return _nextResponder;
  }

  /**
   * Sets the next object in the responder chain.
   * param responder the object to add to the responder chain.
   */
  public void setNextResponder(Object responder)
  {
    _nextResponder = responder;
  }

  /**
   *  Terminates this MOMCWindowBasedController object.
   */
  public void terminate()
  {
    // Must run before removeResponder and super.terminate, while the window and its registrar are
    // still reachable.
    removeDropAugmentationFromObjects(getDropEnabledObjects());

    connectionDocWindow().removeResponder(this);
    super.terminate();
  }

  // ///////////////////////////////////////////////////////////////////////////
  // DROP AUGMENTATION METHODS //
  // ///////////////////////////////////////////////////////////////////////////
  // protected void addDropAugmentationToObject(MOMCDropRecordsCapableInterface obj)
  // protected void addDropAugmentationToObjects(MOMCDropRecordsCapableInterface[] objs)
  // protected DataFlavor getDataFlavor()
  // protected void removeDropAugmentationFromObject(MOMCDropRecordsCapableInterface obj)
  // protected void removeDropAugmentationFromObjects(MOMCDropRecordsCapableInterface[] objs)

  /**
   *  installs the drop records capable handlers on the target object.
   *
   *  @param obj (MOMCDropRecordsCapableInterface) : object to add drop stuff to.
   */
  protected void addDropAugmentationToObject(MOMCDropRecordsCapableInterface obj)
  {
    MOMCAbstractDropRecordsAdapter dropAdapter = obj
        .getDropRecordsAdapter();

    //add our flavor (all other handlers are implemented, only add appropriate data flavors)
    DataFlavor[] flavors = dropAdapter.getDataFlavors();
    // Capacity is one more than the current flavors because exactly one flavor is appended.
    ArrayList list = new ArrayList(flavors.length + 1);       //assume we add only one!
    list.addAll(Arrays.asList(flavors));
    // Adding without a presence check means a second call for the same object leaves a duplicate
    // flavor entry.
    list.add(getDataFlavor());
    dropAdapter
      .setDataFlavors((DataFlavor[])list.toArray(new DataFlavor[list.size()]));

    //add the augmenters
    dropAdapter.addDropAugmenter(_displayInsertionMarker);
    dropAdapter.addDropAugmenter(_dropActionsAugmenter);
    dropAdapter.addDropAugmenter(_isReadyAugmenter);
    dropAdapter.addDropAugmenter(_thumbAugmenter);
  }


  protected void addDropAugmentationToObjects(MOMCDropRecordsCapableInterface[] objs)
  {
    for(int i = 0; i < objs.length; i++)
    {
      addDropAugmentationToObject(objs[i]);
    }
  }


  protected DataFlavor getDataFlavor()
  {
    return DataFlavor.javaFileListFlavor;
  }

  protected MOTaskRunner getTaskRunner()
  {
    if (_taskRunner == null)
    {
      // One runner per controller, named after the class; uploads queued here run one after
      // another.
      _taskRunner = new MOTaskRunner(this.getClass().getName());
    }
    return _taskRunner;
  }

  protected void presentSendToMerlinOptionsForFiles(File[] files)
  {
    if(files != null && files.length > 0)
    {
      try
      {
        // Any failure presenting the sheet is only logged; the files are then not sent.
        this.getSendOptionsController().
            presentSheetForFilesToSend(files, new MOMCSendToMerlinOptionsController.SendOptionsCallback()
        {
          public void sendFilesToMerlinInputQueueWithOptions(File[] files,
                  MOMCRemoteInputTargetInterface queue,
                  Map options)
          {
            // Upload begins only when the options sheet reports a chosen queue and options.
            startUploadToQueue(files, queue, options);
          }
        });
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   *  removes the drop records capable handlers from the target object.
   *
   *  @param obj (MOMCDropRecordsCapableInterface) : object to remove drop stuff from.
   */
  protected void removeDropAugmentationFromObject(MOMCDropRecordsCapableInterface obj)
  {
    MOMCAbstractDropRecordsAdapter dropAdapter = obj
        .getDropRecordsAdapter();

    //remove our flavor
    DataFlavor[] flavors = dropAdapter.getDataFlavors();
    ArrayList list = new ArrayList(flavors.length);
    list.addAll(Arrays.asList(flavors));
    // List.remove drops only the first equal flavor, undoing exactly one add.
    list.remove(getDataFlavor());
    dropAdapter
      .setDataFlavors((DataFlavor[])list.toArray(new DataFlavor[list.size()]));

    //remove the augmenters
    dropAdapter.removeDropAugmenter(_displayInsertionMarker);
    dropAdapter.removeDropAugmenter(_dropActionsAugmenter);
    dropAdapter.removeDropAugmenter(_isReadyAugmenter);
    dropAdapter.removeDropAugmenter(_thumbAugmenter);
  }


  protected void removeDropAugmentationFromObjects(MOMCDropRecordsCapableInterface[] objs)
  {
    for(int i = 0; i < objs.length; i++)
    {
      removeDropAugmentationFromObject(objs[i]);
    }
  }

 /**
   * Returns the appropriate input target to which replacement values of the object should be fed.
   * Returns null to signify no such input target.
   */
  protected MOMCRemoteInputTargetInterface getReplaceObjectQueue()
  {
    if(_replaceQueue == null) {
      // NO_QUEUE marks a looked-up-but-absent queue so the input manager is asked only once; a
      // null field means not yet asked.
      _replaceQueue = connection().inputManager().getReplaceObjectInputTarget();
      if(_replaceQueue == null) {
        _replaceQueue = NO_QUEUE;
      }
    }
    // Callers never see the sentinel; it is turned back into null.
    return (_replaceQueue == NO_QUEUE ? null : (MOMCRemoteInputTargetInterface)_replaceQueue);
  }

  // ///////////////////////////////////////////////////////////////////////////
  // PRIVATE INNER CLASSES
  // ///////////////////////////////////////////////////////////////////////////

  private class _DisplayInsertionMarkerAugmentation
    implements
      MOMCAbstractDropRecordsAdapter.DisplayInsertionMarkerAugmentationInterface
  {

    public Boolean shouldDisplayInsertionMarker(JComponent dropComponent, DropTargetDragEvent dtde)
    {
      Boolean retVal = null;
      // Returning null leaves the decision to other augmenters; FALSE suppresses the marker only
      // for file-list drags.
      if(dtde.getTransferable().isDataFlavorSupported(getDataFlavor()))
      {
        retVal = Boolean.FALSE;
      }
      return retVal;
    }
  }

  private class _DropActionsAugmentation
    implements
      MOMCAbstractDropRecordsAdapter.DropActionsAugmentationInterface
  {

    public Integer getDropActionsForTransferable(JComponent dropComponent, Transferable transferable)
    {
      Integer retVal = null;
      if(transferable.isDataFlavorSupported(getDataFlavor()))
      {
        // File-list drags are offered only a copy action; other transferables are left to other
        // augmenters.
        retVal = DRAG_COPY_ACTION;
      }
      return retVal;
    }
  }


  private class _IsThumbnailViewReadyForDropAugmentation
    implements
      MOMCAbstractDropRecordsAdapter.IsDropDestinationReadyAugmentationInterface
  {
    public boolean isDropDestinationReady(Component dropComponent)
    {
      // Always ready, so file drops are never refused on readiness grounds.
      return true;
    }
  }

  private class _ProcessThumbnailDropAugmentation
    implements
      MOMCAbstractDropRecordsAdapter.ProcessDropAugmentationInterface
  {

    public _ProcessThumbnailDropAugmentation()
    {
    }



    public boolean processInsertionAt(Transferable transferable, Component c, Point e)
    {
      boolean retVal = false;
      try
      {
        // File-list transfer data is a List of File objects, converted to an array for the options
        // sheet.
        List fileList = (List)transferable.getTransferData(getDataFlavor());
        if(fileList == null)
        {
          return false;
        }
        presentSendToMerlinOptionsForFiles((File[]) fileList.toArray(new File[fileList.size()]));
        // True means the sheet was presented, not that any upload took place.
        retVal = true;
      }
      catch (UnsupportedFlavorException ufe)
      {
        //eat the exception : this transferable does not have the correct flavor
      }
      catch (Exception everything_else)
      {
        everything_else.printStackTrace();
      }
      return retVal;
    }

  }

  /*
   * a task queue class that will post connection errors to the UI when they happen
   */
  private class _UploadTask extends MORunnable
  {
    /**
     * create a task with the files, the queue, the options dictionary and the user Prefs
     *
     */
    public _UploadTask(File[] filesToSend, MOMCRemoteInputTargetInterface queue,
                       Map options, Preferences prefs)
    {
      _filesToSend = filesToSend;
      _options = options;
      _prefs = prefs;
      _queue = queue;
    }

   /*
    * send each file by creating the upload status object in the manager
    * and calling waitForUpload on that object
    */
    public void run()
    {
      try
      {
        // A task cancelled before it starts sends nothing.
        if(isRunning())
        {
          MOMCInputManagerInterface inpMgr = connection().inputManager();
          MOMCUploadStatusInterface uploadStatus;
          File file;
          for(int i = 0; i < _filesToSend.length; i++)
          {
            file = _filesToSend[i];
            uploadStatus = inpMgr.uploadFileTo(file, _queue, _options);
            // Files are uploaded strictly one at a time; each waits for completion before the next
            // begins.
            uploadStatus.waitForUpload();
            // Clearing the slot marks which files were sent if the loop stops early.
            _filesToSend[i] = null;
            if(!isRunning())
            {
              // Cancellation is checked only between files; a file already in flight finishes.
              break;
            }
          }
        }
      }
      catch (MOMCConnectionException ce)
      {
        ce.printStackTrace();
        MOUIRealm uiRealm = uiRealm();
        // Only connection errors reach the user; remaining files after the failing one are not
        // sent.
        MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, ce.getMessage());
      }
      catch (Throwable t)
      {
        //any other failure is only logged
        t.printStackTrace();
      }
    }
    private File[] _filesToSend;
    private Preferences _prefs;
    private MOMCRemoteInputTargetInterface _queue;
    private Map _options;
  }


  // ///////////////////////////////////////////////////////////////////////////
  // HELPER METHODS //
  // ///////////////////////////////////////////////////////////////////////////
  // private void _init()

  /**
   * Initialization code called from the constructor.
   */
  private void _init()
  {
    _displayInsertionMarker = new _DisplayInsertionMarkerAugmentation();
    _dropActionsAugmenter = new _DropActionsAugmentation();
    _isReadyAugmenter =  new _IsThumbnailViewReadyForDropAugmentation();
    _thumbAugmenter = new _ProcessThumbnailDropAugmentation();

    // Registering as responder lets the window route the menu messages above to this controller;
    // terminate removes it.
    connectionDocWindow().addResponder(this);
  }

  // PRIVATE CONSTANTS

  /** The drag drop action enabled for dropped files. */
  private static final Integer DRAG_COPY_ACTION = new Integer(DnDConstants.ACTION_COPY);
  /**
   * A unique object used purely by identity as the "no replace queue" marker.
   */
  private static final Object NO_QUEUE = new Object();
  
  // PRIVATE INSTANCE VARIABLES

  /**
   * Augmentation to determine whether an insertion marker should be displayed.
   */
  private _DisplayInsertionMarkerAugmentation _displayInsertionMarker;

  /**
   * Augmentation to determine what DnD actions are valid for a given transferable.
   */
  private _DropActionsAugmentation _dropActionsAugmenter;

  /**
   * Presents the send options before files are added to the input manager's queue
   */
  private MOMCSendToMerlinOptionsController _optionsController;

  /**
   * The file chooser created by the host context
   */
  private MOFileChooserInterface _fileChooser;

  /**
   * Augmentation to determine whether the drop destination is ready.
   */
  private _IsThumbnailViewReadyForDropAugmentation _isReadyAugmenter;

  /**
   * Augmentation to process the drop itself.
   */
  private _ProcessThumbnailDropAugmentation _thumbAugmenter;

  private MOTaskRunner _taskRunner;

  /**
   * A reference to queue we upload replacement content to
   */
  private Object _replaceQueue;

  /**
   * The reference to the next responder in the chain.
   * This is needed for the MOResponderInterface
   */
  private Object _nextResponder;
}
