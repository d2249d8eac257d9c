/*
 * Presents the output manager's remote output targets as a two-level Swing tree: one root whose
 * children are leaf ServerTargetTreeNode objects, one per target. Nothing is cached. Every child
 * query fetches the target array again from the output manager and builds fresh leaf nodes through
 * createServerTargetTreeNode, so the tree follows the current server list. Leaf nodes therefore
 * compare and hash by their server target, which lets separately created nodes for the same target
 * match.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.merlin.core.MOMCOutputManagerInterface;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 *Root tree node with server output targets as children.
 *
 */
public class MOMCServerTargetRootTreeNode implements TreeNode
{
	/**
	 * A leaf wrapping one remote target; its parent is the root that created it.
	 */
	public static class ServerTargetTreeNode implements TreeNode
	{
		public ServerTargetTreeNode( MOMCServerTargetRootTreeNode root,
										MOMCRemoteOutputTargetInterface serverTarget )
		{
			_rootNode = root;
			_serverTarget = serverTarget;
		}
		
		
		public MOMCServerTargetRootTreeNode rootNode()
		{
			return _rootNode;
		}
		
		
		public MOMCRemoteOutputTargetInterface serverTarget()
		{
			return _serverTarget;
		}
		
		
		/* Imp. TreeNode interface */
		
		
		public Enumeration children()
		{
			// Leaves never have children, so every child query answers empty: an enumeration with
			// no elements, a null child, a count of zero and index -1.
			return _emptyEnumeration;
		}
		
		
		public boolean getAllowsChildren()
		{
			return false;
		}
		
		
		public TreeNode getChildAt( int index )
		{
			return null;
		}
		
		
		public int getChildCount()
		{
			return 0;
		}
		
		
		public int getIndex(TreeNode child)
		{
			return -1;
		}
		
		
		public TreeNode getParent()
		{
			return rootNode();
		}
		
		
		public boolean isLeaf()
		{
			return true;
		}
		
		
		//***********************************************************
		// PRIVATE CLASSES
		//***********************************************************

		
		private static class _EmptyEnumeration implements Enumeration
		{
			public boolean hasMoreElements()
			{
				return false;
			}
			
			
			public Object nextElement()
			{
				return null;
			}
			
		}
		
		
		public int hashCode()
		{
			return serverTarget().hashCode();
		}
		
		
		/**
		 * Equal when it is the same object, or when the other is a ServerTargetTreeNode whose
		 * server target equals this one's. hashCode follows the same target, so the two stay
		 * consistent.
		 */
		public boolean equals( Object o )
		{
			boolean retVal = (this == o );
			if (! retVal)
			{
				if (ServerTargetTreeNode.class.isInstance( o ))
				{
					retVal = serverTarget().equals( ((ServerTargetTreeNode)o).serverTarget() );
				}
			}
			
			return retVal;
		}
		

		public String toString()
		{
			return serverTarget().toString();
		}
		
		
		//*****************************************************
		// PRIVATE INSTVARS
		//*****************************************************

		private MOMCServerTargetRootTreeNode _rootNode;
		private Enumeration _emptyEnumeration = new _EmptyEnumeration();
		private MOMCRemoteOutputTargetInterface _serverTarget;
	}
	
	
	//***************************************************************
	// METHODS
	//***************************************************************

	public MOMCServerTargetRootTreeNode( MOMCOutputManagerInterface outMgr )
	{
		_init( outMgr );
	}
	
	
	public MOMCOutputManagerInterface outputManager()
	{
		return _outputManager;
	}
	
	
	public MOMCRemoteOutputTargetInterface[] getServerTargets()
	{
		// Fetched anew on each call, so counts, indices and children all follow the current server
		// list.
		return outputManager().getRemoteOutputTargets();
	}
	
	
	/* Imp. TreeNode interface */
	
	
	public Enumeration children()
	{
		// The enumeration works on the array fetched now; later changes on the server are not seen
		// by it.
		return new _ServerTargetEnumeration( this, getServerTargets() );
	}
	
	
	public boolean getAllowsChildren()
	{
		return true;
	}
	
	
	public TreeNode getChildAt( int index )
	{
		TreeNode retVal = null;
		MOMCRemoteOutputTargetInterface[] targets = getServerTargets();
		
		// Out-of-range indices give null instead of an exception; with three targets, index 3 or
		// -1 returns null.
		if ((index >= 0) && (index < targets.length))
		{
			retVal = createServerTargetTreeNode( targets[ index ] );
		}
		
		return retVal;
	}
	
	
	public int getChildCount()
	{
		return getServerTargets().length;
	}
	
	
	public int getIndex(TreeNode child)
	{
		if (ServerTargetTreeNode.class.isInstance( child ))
		{ 
			List list = Arrays.asList( getServerTargets() );
			// Matches by the target's own equals against the freshly fetched list. A node built in
			// an earlier call still finds its position, or gets -1 if its target is gone.
			return list.indexOf( ((ServerTargetTreeNode)child).serverTarget() );
		}
		else
		{
			return -1;
		}
	}
	
	
	public TreeNode getParent()
	{
		// Having no parent marks this node as the tree's root.
		return null;
	}
	
	
	public boolean isLeaf()
	{
		return false;
	}
	
	
	//****************************************************************
	// PROTECTED METHODS
	//****************************************************************

	
	protected TreeNode createServerTargetTreeNode( MOMCRemoteOutputTargetInterface target )
	{
		// Subclasses can override this to supply their own leaf node type; both getChildAt and the
		// enumeration build children through it.
		return new ServerTargetTreeNode( this, target );
	}

	
	//****************************************************************
	// PRIVATE CLASSES
	//****************************************************************
	
	private static class _ServerTargetEnumeration implements Enumeration
	{
		public _ServerTargetEnumeration( MOMCServerTargetRootTreeNode rootNode,
											MOMCRemoteOutputTargetInterface[] targets )
		{
			_rootNode = rootNode;
			_targets = targets;
		}
		
		
		public MOMCServerTargetRootTreeNode rootNode()
		{
			return _rootNode;
		}
		
		
		public boolean hasMoreElements()
		{
			// _index starts at -1 and points at the last element returned; with three targets it
			// moves to 0, 1 and 2, after which this gives false.
			return ((_index + 1) < _targets.length);
		}
		
		
		public Object nextElement()
		{
			Object retVal = null;
			// Past the end, null is returned and _index does not move.
			if ((_index + 1) < _targets.length)
			{
				_index++;
				retVal = rootNode().createServerTargetTreeNode( _targets[ _index ] );
			}
			
			return retVal;
		}
		
		
		//***********************************************************
		// INSTVARS
		//***********************************************************

		private int _index = -1;
		private MOMCServerTargetRootTreeNode _rootNode;
		private MOMCRemoteOutputTargetInterface[] _targets;
	}
	
	
	//******************************************************************
	// PRIVATE METHODS
	//******************************************************************

	
	private void _init( MOMCOutputManagerInterface outMgr )
	{
		_outputManager = outMgr;
	}
	
	
	//******************************************************************
	// INSTVARS
	//******************************************************************

	private MOMCOutputManagerInterface _outputManager;
}
