/*
 * Undoable edit that removes the links of the records captured by its superclass. redo queues a
 * task on the shared task runner that unlinks the whole set in one link-manager call and then
 * revalidates the database cache. undo replays the link restorers, which the superclass built from
 * each record's linked identifiers when the edit was created.
 */
package com.dalnefen.merlin.client.recordlinkui;

import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.util.MOTaskRunner;

import java.util.Set;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * This is the undoable edit (undo manager item) specific for removing links
 * between records in a Merlin document.
 * 
 */
public class MOMCUnlinkRecordsUndoableEdit
  extends MOMCRecordLinkUndoableEdit
{
  /**
   * Localized through the realm localizer to give the undo menu label.
   */
  public static final String UNLINK_RECORDS_PRESENTATION_NAME =
    "Record Unlink";
  
  
  /**
   * Designated constructor.
   */
  public MOMCUnlinkRecordsUndoableEdit(
    MOMCDatabaseViewWindowControllerInterface winController,
    MOTaskRunner taskRunner,
    Set recordsToLink
    )
  { 
    super(winController,taskRunner,recordsToLink);
    _init();
  }
  
  
  public String getPresentationName()
  { return uiRealm().localizer().localize(this,UNLINK_RECORDS_PRESENTATION_NAME);
  }
  
  
  public void undo()
    throws CannotUndoException
  { 
    // super.undo() updates AbstractUndoableEdit's done state before the restorers relink the
    // records.
    super.undo();      
    restoreOriginalLinkState();
  }
  
  
  public void redo()
    throws CannotRedoException
  {
    super.redo();

    // Only queues the work, so the unlink happens when the runner executes the task, not during
    // redo.
    taskRunner().addTask(
      new _UnlinkRecordsTask(
        getWindowController(),
        affectedRecords()
      )
    );
  }

  
  private static class _UnlinkRecordsTask
    extends MOMCRecordLinkUndoableEdit.RecordLinkTask
  {
    public _UnlinkRecordsTask(
      MOMCDatabaseViewWindowControllerInterface winController,
      Set recordSet
      )
    { super(winController,recordSet);
    }
    
    public void run()
    {
      Set rSet = recordSet();
      
      // An empty record set, or a task that is no longer running, does nothing.
      if (isRunning() && rSet.size() > 0) {
        try {
          
          linkManager().unlinkRecords(rSet);
          // Runs only when unlinkRecords succeeds; if it throws, the cache is not revalidated.
          updateRecordSet();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  } 
  
  private void _init()
  {
  
  }
  
  
}
