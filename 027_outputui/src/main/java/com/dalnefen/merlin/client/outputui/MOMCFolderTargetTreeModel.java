package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.tree.TreeNode;

/**
 * A tree model that represents a filesystem target root with one or more
 * output folder sub-targets.  Selected records dropped on a folder target
 * are output to that folder.
 **/

public class MOMCFolderTargetTreeModel
  extends MOMCFilesystemTargetTreeModel
  implements MOMCSequentialOutputTargetManagerInterface
{

  /* Constructors */

  public MOMCFolderTargetTreeModel( MOUIRealm uiRealm,
                                    MOMCFolderTargetRootTreeNode root,
                                    MOMCOutputRecordsInterface outputter )
  {
    super( uiRealm, root, outputter );
    _init();
  }

  /* MOMCFilesystemTargetTreeModel overrides */

  public MOMCFilesystemTarget createFilesystemTarget( File path )
    throws MOMCFilesystemTarget.InvalidFileException
  {
    return( new MOMCFolderTarget( uiRealm(), path ) );
  }

  /**
   * Processes an import into the specified target for the specified
   * transferable data.  Any exception is reported as a general error
   * notification.
   * <br>
   * In this implementation, we override this method so that we can treat
   * the selected records differently -- for folders, we export them as a
   * set by directly outputting the selected records all at once.
   *
   * @param t the transferable data.
   * @param target the target to which the data should be transferred.
   * @return <b>true</b> if the transfer was performed successfully, otherwise
   *         <b>false</b>.
   */
  public boolean processImportToTarget( Transferable t,
                                        Object target )
  {
    boolean retVal = false;

    try
    {
      DataFlavor selFlavor = getSelectedRecordsDataFlavor();

      // Records in the selected-records flavor are output as one set in a single call, so the
      // target must be a MOMCFolderTarget or the cast throws and the failure is reported below.
      if ( t.isDataFlavorSupported( selFlavor ) )
      {
        // Grab the data. //
        MOMCArchiveSelectionManager selMgr = (MOMCArchiveSelectionManager)
          t.getTransferData( selFlavor );

        // Export this set. //
        outputter().outputRecordsTo( selMgr.selectedItems(),
                                     (MOMCFolderTarget)target );
        retVal = true;
      }
      else
      {
        // If not this flavor, then possibly it is
        // one of the others (for example, if this is some custom/pseudo record).  //
        retVal = super.processImportToTarget( t, target );
      }
    }
    catch ( Exception e )
    {
      // Every failure, including a wrong target type or unsupported data, becomes a general error
      // notification and the method returns false.
      e.printStackTrace();
      MOUIRealm uiRealm = uiRealm();
      MONotificationManager.postGeneralErrorNotification( uiRealm,
                                                          uiRealm,
                                                          e.getMessage() );
    }
    return( retVal );
  }

  /**
   * Only filesystem target nodes map to an output target; the root and any other node yield null.
   */
  public Object getOutputTargetForTreeNode( TreeNode node )
  {
    MOMCFilesystemTarget retVal = null;

    if ( node instanceof MOMCFilesystemTargetRootTreeNode.FilesystemTargetTreeNode )
    {
      MOMCFilesystemTargetRootTreeNode.FilesystemTargetTreeNode fsNode =
        (MOMCFilesystemTargetRootTreeNode.FilesystemTargetTreeNode)node;
      retVal = fsNode.filesystemTarget();
    }

    return( retVal );
  }

  public Object getSequentialOutputTarget()
  {
    // Only a stored target of type "folder" is looked up; a name saved for another type leaves
    // this null.
    String targetName = getSequentialOutputTargetNameForType( "folder" );
    if ( targetName != null )
    {
      MOMCFilesystemTargetRootTreeNode root =
        (MOMCFilesystemTargetRootTreeNode)getRoot();
      MOMCFilesystemTarget[] targets = root.getFilesystemTargets();

      for ( int i=0; i<targets.length; ++i )
      {
        MOMCFilesystemTarget target = targets[ i ];
        // Matching ignores case, so a stored name matches a folder whose path differs only in
        // letter case, and the first such folder wins.
        if ( target.path().toString().equalsIgnoreCase( targetName ) )
        {
          return( target );
        }
      }
    }
    // Null when nothing is stored or the stored folder is no longer among the root's targets.
    return( null );
  }

  public void setSequentialOutputTarget( Object target )
  {
    if ( target != null )
    {
      // Null is allowed and clears the stored target; any other non-filesystem object is rejected
      // before preferences are touched.
      if ( !(target instanceof MOMCFilesystemTarget) )
      {
        throw( new IllegalArgumentException( "The specified output target must be a folder target." ) );
      }
    }
    MOMCFilesystemTarget filesystemTarget = (MOMCFilesystemTarget)target;

    String targetName = null;
    if ( filesystemTarget != null )
    {
      targetName = filesystemTarget.path().toString();
    }
    Preferences prefs = getSequentialOutputPreferences();
    // TARGET and TYPE are written or removed together, so getSequentialOutputTarget never sees a
    // name without its type.
    if ( targetName != null )
    {
      prefs.put( "TARGET",  targetName );
      prefs.put( "TYPE", "folder" );
    }
    else
    {
      prefs.remove( "TARGET" );
      prefs.remove( "TYPE" );
    }
  }

  /* Private methods */

  private void _init()
  {
  }

}
