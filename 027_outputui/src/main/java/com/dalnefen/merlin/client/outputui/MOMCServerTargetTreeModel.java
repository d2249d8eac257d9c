/*
 * A tree model for the remote-target tree that handles drops of selected archive records onto a
 * target and remembers one target as the sequential output target. Drops go to the superclass
 * first, and only if it declines are the records sent through outputter(). The sequential target
 * is kept by name in the sequential-output preferences and is looked up again among the root's
 * current server targets whenever it is read.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.prefs.Preferences;

import javax.swing.tree.TreeNode;

/**
 *Implements the TreeModel interface for a tree hierarchy with server
 *output targets as leaf/child nodes of the tree.
 *
 */
public class MOMCServerTargetTreeModel extends MOMCOutputTargetTreeModel
											implements MOMCSequentialOutputTargetManagerInterface
{
	public MOMCServerTargetTreeModel(	MOUIRealm uiRealm,
											MOMCServerTargetRootTreeNode rootNode,
											MOMCOutputRecordsInterface outputter )
	{
		super( uiRealm, rootNode, outputter );
		_init();
	}
	


	/* Imp. MOMCOutputTargetTreeModel -> MOUITreeModel interface */


	/**
	 *Override to add server target support.
	 *
	 *Requires: <code> outputter() </code> return non-null instance
	 */
	public boolean processImportToTarget(Transferable t, Object target)
	{
		boolean retVal = super.processImportToTarget( t, target );
		if (retVal)
		{
			// The superclass handled the drop, so the selected-records path is skipped.
			return retVal;
		}
		
		// Selected merlin records...
		try
		{
			DataFlavor selFlavor = getSelectedRecordsDataFlavor();
			if (t.isDataFlavorSupported( selFlavor ))
			{
				MOMCArchiveSelectionManager selMgr = (MOMCArchiveSelectionManager)t.getTransferData( selFlavor );
				// Any failure here, including a target that is not a remote target, is caught
				// below and reported, and the result stays false.
				outputter().outputRecordsTo( selMgr.selectedItems(), (MOMCRemoteOutputTargetInterface)target );
				retVal = true;
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
            MOUIRealm uiRealm = uiRealm();
			MONotificationManager.postGeneralErrorNotification( uiRealm, uiRealm, e.getMessage() );
		}
	
		return retVal;
	}
	
	
	public Object getOutputTargetForTreeNode( TreeNode node )
	{
		MOMCRemoteOutputTargetInterface retVal = null;
		// Only leaf nodes map to a target; the root and foreign nodes give null.
		if (node instanceof MOMCServerTargetRootTreeNode.ServerTargetTreeNode)
		{
			retVal = ((MOMCServerTargetRootTreeNode.ServerTargetTreeNode)node).serverTarget();
		}
		
		return retVal;
	}
	
	
	public Object getSequentialOutputTarget()
	{
		String targetName = getSequentialOutputTargetNameForType( "remote" );
		if (targetName != null)
		{
			MOMCServerTargetRootTreeNode root = (MOMCServerTargetRootTreeNode)getRoot();
			MOMCRemoteOutputTargetInterface[] targets = root.getServerTargets();
			for( int i = 0; i < targets.length; i++ )
			{
				MOMCRemoteOutputTargetInterface target = targets[ i ];
				// Names are compared ignoring case, and the first match wins; if the stored target
				// no longer exists on the server, null is returned.
				if (target.getName().equalsIgnoreCase( targetName ))
				{
					return target;
				}
			}
		}
		
		return null;
	}
	

	public void setSequentialOutputTarget( Object target )
	{
		// Null is accepted and clears the stored choice; any non-remote target is rejected before
		// the preferences change.
		if ((target != null) &&
			(! (target instanceof MOMCRemoteOutputTargetInterface)))
		{
			throw new IllegalArgumentException( "The specified output target must be a server target." );
		}
		
		MOMCRemoteOutputTargetInterface remoteTarget = (MOMCRemoteOutputTargetInterface)target;
		String targetName = null;
		if (remoteTarget != null)
		{
			targetName = remoteTarget.getName();
		}
		
		Preferences prefs = getSequentialOutputPreferences();
		if (targetName != null)
		{
			// The type "remote" is stored with the name, matching the type that
			// getSequentialOutputTarget asks for.
			prefs.put( "TARGET", targetName );
			prefs.put( "TYPE", "remote" );
		}
		else
		{
			prefs.remove( "TARGET" );
			prefs.remove( "TYPE" );
		}
	}
	
	
	//****************************************************************
	// PRIVATE METHODS
	//****************************************************************
	
	
	private void _init()
	{
	}
	
	
	
	//***************************************************************
	// INSTVARS
	//***************************************************************
	
	private MOMCRemoteOutputTargetInterface _outputTarget;
}
