/*
 * Sits at the top of the saved-query collections tree for a connection. It lazily creates the
 * shared and current-user query groups, each once under its own lock, lists the query groups of
 * other users, and resolves any node by identifier. The last two results are cached in the
 * collections cache, keyed on this root. Its overrides of createCollectionsGroup and
 * createCollectionsLeaf make every node it builds a MOMerQueryGroup or MOMerQueryNode, which the
 * casts in the getters rely on.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCQueryGroupInterface;
import com.dalnefen.merlin.core.MOMCQueryRootInterface;

import java.util.ArrayList;

class MOMerQueryRoot extends MOMerCollectionsRoot
										implements MOMCQueryRootInterface
{
	public MOMerQueryRoot(MOMerConnection connection,
						  MOMerCollectionsNode bridgedNode)
	{
		super(connection, bridgedNode);
		
		_init();
	}
	
	public MOMCQueryGroupInterface getSharedQueries() {
		MOMerQueryGroup retVal;
	
		synchronized (_sharedLock) {
			if (_sharedGroup == null) {
				// A fresh bridge node carries only the shared node id; the group gets this root as
				// parent and is not renameable.
				MOMerCollectionsNode bridgeNode = new MOMerCollectionsNode();
				bridgeNode.SetId(bridgedCollections().queriesSharedNode());
				_sharedGroup = (MOMerQueryGroup) createCollectionsGroup(connection(), this, 
								  						 bridgeNode, false);
			}
			
			retVal = _sharedGroup;
		}
		
		return retVal;
	}
	
	public MOMCQueryGroupInterface getUserQueries() {
		MOMerQueryGroup retVal;
		
		synchronized (_userLock) {
			if (_userGroup == null) {
				MOMerCollectionsNode bridgeNode = new MOMerCollectionsNode();
				bridgeNode.SetId(bridgedCollections().queriesUserNode());
				_userGroup = (MOMerQueryGroup) createCollectionsGroup(connection(), this, 
								  						 bridgeNode, false);
			}
			
			retVal = _userGroup;
		}
		
		return retVal;
	}

	public MOMCQueryGroupInterface[] getQueryRootsForAllUsers()
											throws MOMCException,
											       MOMCCanceledException
	{
		MOMCQueryGroupInterface[] retVal;
		
		retVal = null;		
		// Cached under a fixed key, so the server is asked only until a result is stored; an empty
		// array is non-null and is cached too.
		retVal = (MOMCQueryGroupInterface[]) collectionsCache().getCachedObjectForNode(this,
													 QUERY_ROOTS_FOR_USERS_KEY);
		
		if (retVal == null) {
			MOMerCancelIdler idler;
			ArrayList allUsersList;
			
			allUsersList = new ArrayList(16);			
			idler = cancelIdler();
			
			try {
				idler.setIsPerformingOperation(true);

				MOMerCollections collections;
				MOMerCollectionsNode[] bridgeNodes;

				collections = bridgedCollections();
				bridgeNodes = collections.fetchNodes((int) bridgedNode().Id(),
													1, 
													idler, null);
				
				int shardId = collections.queriesSharedNode();
				int thisUserId = collections.queriesUserNode();
				for (int i = 0; i < bridgeNodes.length; i++) {
					MOMerCollectionsNode bridgeNode = bridgeNodes[i];
					int curId = (int) bridgeNode.Id();
					
					// The shared node and the current user's node are skipped, since
					// getSharedQueries and getUserQueries reach them; every other node becomes a
					// non-renameable group with this root as parent.
					if (curId != shardId && curId != thisUserId) {
						MOMerQueryGroup anotherUserNode = (MOMerQueryGroup) 
																	createCollectionsGroup(connection(), this, bridgeNode,
																			 			   false);
		
						allUsersList.add(anotherUserNode);
					}
				}
				
				retVal = (MOMCQueryGroupInterface[]) allUsersList.toArray(new MOMCQueryGroupInterface[allUsersList.size()]);
				collectionsCache().storeObjectForNode(this,
												   		QUERY_ROOTS_FOR_USERS_KEY,
												   		retVal);
			}
			finally {
				idler.setIsPerformingOperation(false);
			}
		}

		return retVal;
	}

	public MOMCCollectionsNodeInterface findNodeWithIdentifier(long identifier)
												   throws MOMCException,
												   		  MOMCCanceledException
	{
		MOMCCollectionsNodeInterface retVal;
		
		retVal = null;
		
		// Resolved nodes are cached per identifier, with the boxed id as key.
		Long idObj = new Long(identifier);
		
		retVal = (MOMCCollectionsNodeInterface) collectionsCache().getCachedObjectForNode(this,
												idObj);
		
		if (retVal == null) {
			MOMerCollectionsNode node;
			MOMerCancelIdler idler;
			
			idler = cancelIdler();
			
			try {
				idler.setIsPerformingOperation(true);
	
				MOMerCollections collections;
	
				collections = bridgedCollections();
				node = collections.fetchSpecificNode((int) identifier, idler, null);
				
				// kNodeTypeFolder is a group node
				if (node.Type() == MOMerCollectionsNode.kNodeTypeFolder) {
					retVal = createCollectionsGroup(connection(), null, 
													 		   node, true);
				}
				else {
					retVal = createCollectionsLeaf(connection(), null, 
													node, true);
				}
				
				collectionsCache().storeObjectForNode(this, idObj, retVal);
			}
			finally {
				idler.setIsPerformingOperation(false);
			}
		}
		
		return retVal;
	}

	protected MOMCCollectionsNodeInterface createCollectionsGroup(MOMerConnection connection,
															   MOMerCollectionsNodeImpl parent,
															   MOMerCollectionsNode bridgedNode,
															   boolean isRenameable)
	{
		// Overriding this factory makes every group in this tree a MOMerQueryGroup, which the
		// casts in getSharedQueries and getUserQueries depend on.
		MOMCCollectionsNodeInterface retVal = new MOMerQueryGroup(connection, parent, 
													  bridgedNode, isRenameable);
		
		return retVal;
	}

	protected MOMCCollectionsNodeInterface createCollectionsLeaf(MOMerConnection connection,
															  MOMerCollectionsNodeImpl parent,
															  MOMerCollectionsNode bridgedNode,
															  boolean isRenameable)
	{
		MOMCCollectionsNodeInterface retVal = new MOMerQueryNode(connection, parent, 
				 										   bridgedNode, isRenameable);
		
		return retVal;
	}

	private void _init() {
		// nothing to do
	}
	
	private Object _sharedLock = new Object();
	private MOMerQueryGroup _userGroup;
	private Object _userLock = new Object();
	private MOMerQueryGroup _sharedGroup;
	
	public static final String QUERY_ROOTS_FOR_USERS_KEY = "queryRootsForUsers";
}
