/*
 * Models a folder of saved queries in the collections tree, backed by bridged nodes. createChild
 * turns a generic query into a MerQuery, exports it as text, stores it in a new bridged node under
 * a validated name, then wraps that node. createCollectionsNode picks the wrapper class from the
 * bridged node's type. isAddable accepts only query nodes and query groups as children.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCQueryGroupInterface;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCQueryNodeInterface;

/**
 *	Implements the MOMCQueryGroup interface.
 */

class MOMerQueryGroup extends MOMerCollectionsGroup 
	implements MOMCQueryGroupInterface
{
	// ............................................................................
	//	Construction
	//
	public  MOMerQueryGroup(MOMerConnection connection, MOMerCollectionsNodeImpl parent, MOMerCollectionsNode bridgedNode, boolean isRenameable)
	{
		super(connection, parent, bridgedNode, isRenameable);
		_init();
	}

	// ----------------------------------------------------------------------------
	//	 --------==========>>> MOCollectionNodeInterface <<<==========--------
	// ...................................................................
	//
	public synchronized MOMCQueryNodeInterface 
	createChild(String name, MOMCQueryInterface query) 
		throws MOMCCanceledException, MOMCException
	{
		// The node to return
		MOMCQueryNodeInterface retVal = null;

		// Get an MOMerQuery for this query
		MOMerQuery merQuery = MOMerQueryDefinition.createMerQueryForQuery(query);

		// Get a valid node name, then create a bridged query node (type 2)
		name = validateNodeName(name);
		// The MerQuery is stored as text produced with the bridged server; if no bridged node
		// comes back, the method returns null rather than throwing.
		MOMerCollectionsNode bridgeNode = createBridgedNode(name, 2, merQuery.exportAsText(connection().getBridgedServer()));

		// Check for success, and create
		if (bridgeNode != null)
		{
			// Get the node for this bridge node
			retVal = (MOMCQueryNodeInterface) createCollectionsNode(bridgeNode);
		}

		return retVal;
	}

	// ...................................................................
	//
	public boolean
	isAddable(MOMCCollectionsNodeInterface node)
	{
		// Both the type test and the superclass check must pass, so a query node the superclass
		// refuses is still refused here.
		return (MOMCQueryNodeInterface.class.isInstance(node) || MOMCQueryGroupInterface.class.isInstance(node)) && super.isAddable(node);
	}

	// ----------------------------------------------------------------------------
	//	 --------==========>>> MOMerCollectionsGroup <<<==========--------
	// ...................................................................
	//
	public MOMCCollectionsNodeInterface
	createCollectionsNode(MOMerCollectionsNode bridgeNode)
	{
		// kNodeTypeFolder is a group; anything else is a query node
		if (bridgeNode.Type() == MOMerCollectionsNode.kNodeTypeFolder)
		{
			// Wrappers made here take this group as their parent and are always renameable.
			return new MOMerQueryGroup(connection(), this, bridgeNode, true);
		}
		else 
		{
			return new MOMerQueryNode(connection(), this, bridgeNode, true);
		}
	}

	// ----------------------------------------------------------------------------
	// ++++++++++++++++++++==========  Private  ==========++++++++++++++++++++
	//
	private void
	_init()
	{
	}
}
