package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOMutableDelegateInterface;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCRecordInterfaceSet;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCThumbnailManagerInterface;
import com.dalnefen.util.MOTaskRunner;

import java.util.HashSet;
import java.util.Set;

/**
 * The <i>MOMCThumbnailRotationDelegate</i> handles requests to rotate the
 * thumbnails of the selected records.<p>
 * 
 * Rotations are run as tasks on an <i>MOTaskRunner</i> instance.
 */

public class MOMCThumbnailRotationDelegate
  extends MOUIRealmOwner
  implements MOMutableDelegateInterface, MOMessageValidationInterface,
			   MOMCResponderMessageConstants, MOMCNotificationConstants,
			   MOResponderInterface
{

  /**
   * Constructor
   */
  public MOMCThumbnailRotationDelegate(MOMCDatabaseViewWindowControllerInterface winController)
  {
    super(winController.uiRealm());
    _init(winController);
  }

  /**
   * The window controller associated with this delegate. The window
   * controller monitors state and notifications for a given window.
   */
  public MOMCDatabaseViewWindowControllerInterface getWindowController()
  {
    return(_winController);
  }

  /**
   * Returns the connection of the associated window controller.
   */
  public MOMCConnectionInterface connection()
  {
    return(getWindowController().connection());
  }

  /**
   * Returns the <i>MOMCFetchedRecordCache</i> for the associated window
   * controller.
   */
  public MOMCFetchedRecordCache recordCache()
  {
    return(getWindowController().fetchedRecordCache());
  }

  /**
   * Returns the active selection manager of the associated window
   * controller.
   */
  public MOMCArchiveSelectionManager selectionManager()
  {
    return(getWindowController().getActiveSelectionManager());
  }

  /**
   * Rotates the thumbnails of the given records by <i>orientation</i>
   * degrees on a background task.
   */
  public void  rotateThumbnailsForRecords(Set records, int orientation)
  {
    if (records != null && records.size() > 0)
    {
      // Copy the input records into a new set of record interfaces
    
      HashSet copySet = new HashSet(records.size());
      // The copy detaches the task from the live selection, which may change while the background
      // task runs.
      copySet.addAll(new MOMCRecordInterfaceSet(records));
    
      // All rotations go through one lazily created runner owned by this delegate.
      getTaskRunner().addTask(new _ThumbnailRotationTask(uiRealm(), recordCache(), copySet, orientation));
    }
  }

  /**
   * Validates whether a message should be sent to the delegate. The user
   * interface validator uses inputs from this method to determine
   * validation states.
   */
  public boolean validateMessage(String message)
  {
    boolean retVal = true;

    if ("thumbRotate90".equals(message) ||
        "thumbRotate180".equals(message) ||
        "thumbRotate270".equals(message))
    {
      MOMCArchiveSelectionManager selMgr = selectionManager();
      // Rotation is enabled only when something is selected. With no selection manager it is
      // disabled.
      retVal = (selMgr != null && selMgr.getSelectedItemCount() > 0);
    }

    return(retVal);
  }

  /**
   * Rotates the thumbnails of the selected records by 90 degrees.
   */
  public void thumbRotate90(Object sender)
  {
    // selectionManager() is not null-checked here; validateMessage gates this action on a non-null
    // manager with a selection.
    rotateThumbnailsForRecords(selectionManager().selectedItems(), 90);
  }

  /**
   * Rotates the thumbnails of the selected records by 180 degrees.
   */
  public void thumbRotate180(Object sender)
  {
    rotateThumbnailsForRecords(selectionManager().selectedItems(), 180);
  }

  /**
   * Rotates the thumbnails of the selected records by 270 degrees.
   */
  public void thumbRotate270(Object sender)
  {
    rotateThumbnailsForRecords(selectionManager().selectedItems(), 270);
  }

  //
  // MOMutableDelegateInterface Implementation Requirement
  //

  /**
   * Returns the associated delegate.
   */
  public Object delegate()
    { return(_delegate); }

  /**
   * Allows an object to become associated with this delegate.
   */
  public void setDelegate(Object delegate)
    { _delegate = delegate; }

  //
  // MOResponderInterface Implementation Requirement
  //

  /**
   * Returns the next responder.
   */
  public Object nextResponder()
    { return(_nextResponder); }

  /**
   * Sets the next responder.
   */
  public void setNextResponder(Object responder)
    { _nextResponder = responder; }

  protected MOTaskRunner getTaskRunner()
  {
    if (_taskRunner == null)
      _taskRunner = new MOTaskRunner();

    return(_taskRunner);
  }

  /**
   * A private task class that rotates the thumbnails of its records and
   * then refreshes them.
   */

  private class _ThumbnailRotationTask
    extends MOMCThumbnailUpdateTask
  {

    public _ThumbnailRotationTask(MOUIRealm uiRealm, MOMCFetchedRecordCache recordCache, Set records, int orientation)
    {
      super(uiRealm, recordCache, records);
      _orientation = orientation;
    }

    public void doWork() throws Exception
    {
      MOMCThumbnailManagerInterface thumbMgr = connection().thumbnailManager();
      // The server-side rotation must finish before super.doWork() clears the cached thumbnails
      // and refetches them. In the reverse order, the old images would be fetched again.
      thumbMgr.rotateThumbnailsForRecords(getRecords(), _orientation);
      super.doWork();
    }

    //
    // Private instance methods
    //

    private int _orientation;

  }

  //
  // Private instance methods
  //

  private Object _delegate;
  private Object _nextResponder;
  private MOTaskRunner _taskRunner;
  private MOMCDatabaseViewWindowControllerInterface _winController;

  private void _init(MOMCDatabaseViewWindowControllerInterface winController)
    { _winController = winController; }

}
