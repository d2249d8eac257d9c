// Stand-in (not project code): the natives of MOMerCollectionsNode from the missing library
// MOMerlinCoreJni (a node record of the stand-in archive's collections tree, held in memory).
package com.dalnefen.merlin.core.jni;

import standin.archive.CollectionsStore;

/**
 * Stand-in natives of {@link MOMerCollectionsNode}: a plain node record; setters change this copy only
 * (the client stores changes through MOMerCollections).
 */
final class MOMerCollectionsNodeStandIn
{
	private MOMerCollectionsNodeStandIn()
	{
	}

	/**
	 * The native node record.
	 */
	static final class NodeState
	{
		synchronized void set(CollectionsStore.Node from)
		{
			node = from.copy();
		}

		synchronized CollectionsStore.Node copy()
		{
			return node.copy();
		}

		CollectionsStore.Node node = new CollectionsStore.Node();
	}

	private static CollectionsStore.Node node(long nativeRef)
	{
		return StandInHandles.get(nativeRef, NodeState.class).node;
	}

	static long newNativeReference(MOMerCollectionsNode self, long copyFromNativeRef)
	{
		NodeState state = new NodeState();
		NodeState from = (copyFromNativeRef != 0) ? StandInHandles.find(copyFromNativeRef, NodeState.class) : null;
		if (from != null)
		{
			state.set(from.copy());
		}
		return StandInHandles.add(state);
	}

	static void deleteNativeReference(MOMerCollectionsNode self, long nativeRef)
	{
		StandInHandles.remove(nativeRef);
	}

	static long nativeId(MOMerCollectionsNode self, long nativeRef)
	{
		return node(nativeRef).id;
	}

	static void nativeSetId(MOMerCollectionsNode self, long nativeRef, long id)
	{
		node(nativeRef).id = (int) id;
	}

	static String nativeGetName(MOMerCollectionsNode self, long nativeRef)
	{
		return node(nativeRef).name;
	}

	static void nativeSetName(MOMerCollectionsNode self, long nativeRef, String name)
	{
		node(nativeRef).name = (name == null) ? "" : name;
	}

	static String nativeGetOwner(MOMerCollectionsNode self, long nativeRef)
	{
		return node(nativeRef).owner;
	}

	static int nativeType(MOMerCollectionsNode self, long nativeRef)
	{
		return node(nativeRef).type;
	}
}
