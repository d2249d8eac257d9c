package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCProjectGroupInterface;
import com.dalnefen.merlin.core.MOMCProjectNodeInterface;

/**
 * MOMerlin Project collection group - i.e., a sub-folder of the projects root
 * folder.
 *  
 * A MOMCProjectGroupInterface wraps a project folder and is used to contain a list of
 * MOMCProjectNodeInterface objects and possibly other MOMCProjectGroupInteface objects 
 * (i.e., own or be owned by a parent or child of same type). 
 */
/* package */ class MOMerProjectGroup extends MOMerCollectionsGroup implements MOMCProjectGroupInterface
{
	// The constructor calls an empty _init() placeholder.
	public MOMerProjectGroup(MOMerConnection connection, MOMerCollectionsNodeImpl parent, MOMerCollectionsNode bridgedNode,
	                        boolean isRenameable)
	{
		super(connection, parent, bridgedNode, isRenameable);
		_init();
	}
	
	// -----------------------------------------------------------------------------------
	// MOMCProjectGroupInterface (child creation) interface.
	// -----------------------------------------------------------------------------------
	
	/**
	 * @see MOMCProjectGroupInterface#createChild(String)
	 */
	public synchronized MOMCProjectNodeInterface createChild(String name)
	    throws MOMCCanceledException, MOMCException
	{
		MOMCProjectNodeInterface retVal = null;
		// Create a new bridged project node and wrap it.
		name = validateNodeName(name);
		// The 1 and "" arguments are passed through as given; a null result from the bridge makes
		// this method return null.
		MOMerCollectionsNode bridgeNode = createBridgedNode(name, 1, "");
		if(bridgeNode != null)
			retVal = (MOMCProjectNodeInterface)createCollectionsNode(bridgeNode);
		
		return retVal;
	}

	// -----------------------------------------------------------------------------------
	// MOMCProjectGroupInterface (node validation) interface.
	// -----------------------------------------------------------------------------------
	
	/**
	 * @see MOMCProjectGroupInterface#isAddable(MOMCCollectionsNodeInterface)
	 */
	public boolean isAddable(MOMCCollectionsNodeInterface node)
	{
		// Only project nodes and project groups may be added, and the superclass rules must also
		// accept the node.
		return ((MOMCProjectNodeInterface.class.isInstance(node) || MOMCProjectGroupInterface.class.isInstance(node))
		         && super.isAddable(node));
	}
	
	// -----------------------------------------------------------------------------------
	// MOMerProjectGroup (extension) interface.
	// -----------------------------------------------------------------------------------
	
	/**
	 * Creates a new MOMCCollectionsNodeInterface of a suitable class for the given bridged
	 * node.
	 * 
	 * @param bridgeNode - MOMerCollectionsNode node to wrap.
	 * @return an MOMCCollectionsNodeInterface wrapping the given node.
	 */
	public MOMCCollectionsNodeInterface createCollectionsNode(MOMerCollectionsNode bridgeNode)
	{
		// We need to see if this is a project node or project group and create a type specific
		// object.
		if(bridgeNode.Type() == MOMerCollectionsNode.kNodeTypeFolder)
			return new MOMerProjectGroup(connection(), this, bridgeNode, true);
		// Bridged nodes of type kNodeTypeFolder become nested groups; every other type becomes a
		// project node, and both get this group as parent and can be renamed.
		return new MOMerProjectNode(connection(), this, bridgeNode, true);
	}
	
	private void _init()
	{
	}

}
