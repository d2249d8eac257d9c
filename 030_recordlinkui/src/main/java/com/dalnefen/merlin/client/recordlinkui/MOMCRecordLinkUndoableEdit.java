package com.dalnefen.merlin.client.recordlinkui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCRecordInterfaceSet;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCLinkManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * This is one of the undoable edits responsible for interacting with
 * the undo manager during a record link session. This is the superclass
 * for the record link undoable edits.
 * 
 */
public class MOMCRecordLinkUndoableEdit
  extends AbstractUndoableEdit
  implements MOMCDatabaseConstants
{
  
  private Set _affectedRecords;
  private MOMCLinkRestorer[] _linkRestorers;
  private MOTaskRunner _taskRunner;
  private MOMCDatabaseViewWindowControllerInterface _winController;

  
  
  /**
   * Designated constructor.
   */
  public MOMCRecordLinkUndoableEdit(
    MOMCDatabaseViewWindowControllerInterface winController,
    MOTaskRunner taskRunner,
    Set affectedRecords
    )
  { super();
    _init(winController,taskRunner,affectedRecords);
  }
  
  
  
  public MOUIRealm uiRealm()
  { return getWindowController().uiRealm();
  }
  
  
  public MOMCDatabaseViewWindowControllerInterface getWindowController()
  { return _winController;
  }
  
  
  public MOTaskRunner taskRunner()
  { return _taskRunner;
  }
  
  
  /**
   * The returned set is this edit's own copy, not the caller's selection set.
   */
  public Set affectedRecords()
  { return _affectedRecords;
  }
  
  
  public MOMCLinkRestorer[] getLinkRestorers()
  { return _linkRestorers;
  }
  
  
  /**
   * Restores the original link state for all records affected by the
   * undoable edit.
   */
  public void restoreOriginalLinkState()
  {
    MOMCLinkRestorer[] restorers = getLinkRestorers();
    
    // Each restorer puts back the links its record had when the edit was created.
    for (int i = 0; i < restorers.length; i++) {
      restorers[i].restoreLinks();
    }
  }
  
  
  /**
   * Both always return true, so the undo manager never greys out these edits on their own.
   */
  public boolean canRedo()
  { return true;
  }
  

  public boolean canUndo()
  { return true;
  }
  
  
  /**
   * Abstract superclass for a record-link-specific MORunnable subclass.
   */
  protected static abstract class RecordLinkTask extends MORunnable
  {
    
    private MOMCConnectionInterface _connection;
    private Set _recordSet;
    private MOMCDatabaseViewWindowControllerInterface _winController;
    
    
    public RecordLinkTask(
      MOMCDatabaseViewWindowControllerInterface winController,
      Set recordSet
      )
    {
      _winController = winController;
      _recordSet = recordSet;
    }
    
    
    public MOMCDatabaseViewWindowControllerInterface getWindowController()
    { return _winController;
    }
    
    
    public MOUIRealm uiRealm()
    { return getWindowController().uiRealm();
    }
    
    
    public MOMCConnectionInterface connection()
    { return getWindowController().connection();
    }
    
    
    public Set recordSet()
    { return _recordSet;
    }
    
    
    public MOMCLinkManagerInterface linkManager()
    { return connection().linkManager();
    }
    
    
    /**
     * Revalidates the database cache behind the window controller's
     * fetched record cache.
     */
    public void updateRecordSet()
    {
      // Linking changes records on the server, so the cached database view is revalidated to show
      // the new links.
      getWindowController().fetchedRecordCache()
        .databaseCache().revalidate();
    }
  }
  
  
  /**
   * Returns an array of MOMCLinkRestorer objects for the provided
   * set of records.
   */
  protected MOMCLinkRestorer[] createRestorersForRecordsInSet(
    Set records
    )
  {
    // The array is sized from the set before iteration; the loop also stops at the array length if
    // the set yields fewer items.
    MOMCLinkRestorer[] retVal = 
      new MOMCLinkRestorer[records.size()];
    Iterator iter = records.iterator();
    MOTaskRunner taskRunner = taskRunner();
    
    for (int i = 0; 
      iter.hasNext() && i < retVal.length; i++) {
      
      MOMCRecordInterface record = (MOMCRecordInterface) iter.next();
      // The identifiers of linked records are captured now, before any link change runs, so undo
      // can restore them.
      Long[] linksToRestore = record.getLinkDescriptor()
        .getIdentifiersOfLinkedRecords();
      
      retVal[i] = 
        new MOMCLinkRestorer(
          getWindowController(),
          record,
          linksToRestore,
          taskRunner
        );
    }
    
    return retVal;
  }
  

  private void _init(
    MOMCDatabaseViewWindowControllerInterface winController,
    MOTaskRunner taskRunner,
    Set affectedRecords
    )
  {
    _winController = winController;
    // Copying keeps later selection changes from altering which records this edit affects.
    _affectedRecords = new HashSet(affectedRecords.size());
    
    //
    // Copy the affected records through a MOMCRecordInterfaceSet
    // so this set is disassociated from the source set.
    //
    _affectedRecords.addAll(new MOMCRecordInterfaceSet(affectedRecords));
    
    _taskRunner = taskRunner;
    // Restorers are created after the copy, so they describe the same records that redo will
    // change.
    _linkRestorers = createRestorersForRecordsInSet(affectedRecords());
  }
}
