// Stand-in (not project code): the natives of MOMerCollections from the missing library MOMerlinCoreJni:
// the projects and saved-queries tree of the stand-in archive (collections.properties).
package com.dalnefen.merlin.core.jni;

import java.util.ArrayList;
import java.util.List;

import standin.archive.Archive;
import standin.archive.ArchiveException;
import standin.archive.CollectionsStore;
import standin.archive.QuerySpec;
import standin.archive.Session;
import standin.archive.Status;

/**
 * Stand-in natives of {@link MOMerCollections}. Node results are new MOMerCollectionsNode objects
 * filled from the store; member record sets hold a project's records in member order, or the hits of
 * a saved query.
 */
final class MOMerCollectionsStandIn
{
	private MOMerCollectionsStandIn()
	{
	}

	/**
	 * The native collections object of a session.
	 */
	static final class CollectionsState
	{
		CollectionsState(Session session, long serverRef)
		{
			this.session = session;
			this.serverRef = serverRef;
		}

		CollectionsStore store()
		{
			return session.getArchive().getCollections();
		}

		final Session session;
		final long serverRef;
	}

	private static CollectionsState state(long nativeRef)
	{
		return StandInHandles.get(nativeRef, CollectionsState.class);
	}

	static MOMerCollectionsNode newNode(CollectionsStore.Node data)
	{
		MOMerCollectionsNode retVal = new MOMerCollectionsNode();
		StandInHandles.get(retVal.nativeReference(), MOMerCollectionsNodeStandIn.NodeState.class).set(data);
		return retVal;
	}

	private static MOMerCollectionsNode[] newNodes(List<CollectionsStore.Node> nodes)
	{
		MOMerCollectionsNode[] retVal = new MOMerCollectionsNode[nodes.size()];
		for (int i = 0; i < retVal.length; i++)
		{
			retVal[i] = newNode(nodes.get(i));
		}
		return retVal;
	}

	static int nativeProjectsRootNode(MOMerCollections self, long nativeRef)
	{
		return state(nativeRef).store().projectsRoot();
	}

	static int nativeProjectsSharedNode(MOMerCollections self, long nativeRef)
	{
		return state(nativeRef).store().projectsShared();
	}

	static int nativeProjectsUserNode(MOMerCollections self, long nativeRef)
	{
		CollectionsState collections = state(nativeRef);
		try
		{
			return collections.store().userFolder(collections.session.getUser(), true);
		}
		catch (ArchiveException e)
		{
			System.err.println("[standin] " + e.getMessage());
			return -1;
		}
	}

	static int nativeQueriesRootNode(MOMerCollections self, long nativeRef)
	{
		return state(nativeRef).store().queriesRoot();
	}

	static int nativeQueriesSharedNode(MOMerCollections self, long nativeRef)
	{
		return state(nativeRef).store().queriesShared();
	}

	static int nativeQueriesUserNode(MOMerCollections self, long nativeRef)
	{
		CollectionsState collections = state(nativeRef);
		try
		{
			return collections.store().userFolder(collections.session.getUser(), false);
		}
		catch (ArchiveException e)
		{
			System.err.println("[standin] " + e.getMessage());
			return -1;
		}
	}

	static int nativeAddNode(MOMerCollections self, long nativeRef, String nodeName, int parentNodeId, int nodeType,
			String members, int[] outIndirectNodeId, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			CollectionsState collections = state(nativeRef);
			StandInSupport.checkOpen(collections.session);
			outIndirectNodeId[0] = collections.store().add(collections.session.getUser(), nodeName, parentNodeId, nodeType,
					members);
		});
	}

	static int nativeDeleteNode(MOMerCollections self, long nativeRef, int nodeId, MOIIdler idler, Object idlerParam,
			StringBuffer outErrMsg)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			CollectionsState collections = state(nativeRef);
			StandInSupport.checkOpen(collections.session);
			collections.store().delete(collections.session.getUser(), nodeId);
		});
	}

	static int nativeMove(MOMerCollections self, long nativeRef, int nodeId, int parentNodeId, MOIIdler idler,
			Object idlerParam, StringBuffer outErrMsg)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			CollectionsState collections = state(nativeRef);
			StandInSupport.checkOpen(collections.session);
			collections.store().move(collections.session.getUser(), nodeId, parentNodeId);
		});
	}

	static int nativeRename(MOMerCollections self, long nativeRef, int nodeId, String name, MOIIdler idler,
			Object idlerParam, StringBuffer outErrMsg)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			CollectionsState collections = state(nativeRef);
			StandInSupport.checkOpen(collections.session);
			collections.store().rename(collections.session.getUser(), nodeId, name);
		});
	}

	static int nativeFetchSpecificNode(MOMerCollections self, long nativeRef, int inNodeId,
			Object[] outIndirectCollectionsNode, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			CollectionsState collections = state(nativeRef);
			StandInSupport.checkOpen(collections.session);
			outIndirectCollectionsNode[0] = newNode(collections.store().get(collections.session.getUser(), inNodeId));
		});
	}

	static int nativeFetchNodes(MOMerCollections self, long nativeRef, int parentNodeId, int fetchDepth,
			Object[] outIndirectCollectionsArray, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			CollectionsState collections = state(nativeRef);
			StandInSupport.checkOpen(collections.session);
			outIndirectCollectionsArray[0] = newNodes(collections.store().fetch(collections.session.getUser(), parentNodeId,
					fetchDepth));
		});
	}

	static int nativeFetchProjectNodesStoringItem(MOMerCollections self, long nativeRef, long inItemId,
			Object[] outIndirectCollectionsArray, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			CollectionsState collections = state(nativeRef);
			StandInSupport.checkOpen(collections.session);
			outIndirectCollectionsArray[0] = newNodes(collections.store().projectsContaining(collections.session.getUser(),
					inItemId));
		});
	}

	static int nativeReorderItems(MOMerCollections self, long nativeRef, int nodeId, int recordsetId, int afterId,
			String members, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			CollectionsState collections = state(nativeRef);
			StandInSupport.checkOpen(collections.session);
			collections.store().reorder(collections.session.getUser(), nodeId, afterId, members);
		});
	}

	static int nativeAddMemberList(MOMerCollections self, long nativeRef, int nodeId, String members, MOIIdler idler,
			Object idlerParam, StringBuffer outErrMsg)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			CollectionsState collections = state(nativeRef);
			StandInSupport.checkOpen(collections.session);
			collections.store().addMembers(collections.session.getUser(), nodeId, members);
		});
	}

	static int nativeDeleteMemberList(MOMerCollections self, long nativeRef, int nodeId, String members, MOIIdler idler,
			Object idlerParam, StringBuffer outErrMsg)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			CollectionsState collections = state(nativeRef);
			StandInSupport.checkOpen(collections.session);
			collections.store().deleteMembers(collections.session.getUser(), nodeId, members);
		});
	}

	/**
	 * Fills the record set with a project's records (member order) or a saved query's hits.
	 */
	static int nativeGetMemberRecordset(MOMerCollections self, long nativeRef, int nodeId, long recordsetNativeRef,
			MOIIdler idler, Object idlerParam, StringBuffer outErrMsg)
	{
		if (StandInSupport.shouldCancel(idler, idlerParam))
		{
			return StandInSupport.canceled(outErrMsg);
		}
		CollectionsState collections = state(nativeRef);
		try
		{
			StandInSupport.checkOpen(collections.session);
			CollectionsStore.Node node = collections.store().get(collections.session.getUser(), nodeId);
			Archive archive = collections.session.getArchive();
			List<Long> ids = new ArrayList<Long>();
			String[] terms = new String[0];
			if (node.type == CollectionsStore.TYPE_QUERY)
			{
				QuerySpec query = QuerySpec.fromText(node.members);
				if (query == null)
				{
					return StandInSupport.fail(outErrMsg, Status.INVALID_VALUE, "The saved query '" + node.name
							+ "' cannot be read.");
				}
				ids = query.run(archive);
				terms = query.matchTerms();
			}
			else
			{
				for (String member : CollectionsStore.memberSet(node.members))
				{
					try
					{
						long id = Long.parseLong(member);
						if (archive.hasRecord(id) && !archive.isTrashed(id))
						{
							ids.add(id);
						}
					}
					catch (NumberFormatException nfe)
					{
						// not a record id: skipped
					}
				}
			}
			StandInHandles.get(recordsetNativeRef, MOMerRecordsetStandIn.RecordsetState.class).setHits(ids, terms);
			return Status.OK;
		}
		catch (ArchiveException e)
		{
			return StandInSupport.fail(outErrMsg, e);
		}
	}

	static int nativeGetMemberText(MOMerCollections self, long nativeRef, int nodeId, StringBuffer outMembers,
			MOIIdler idler, Object idlerParam, StringBuffer outErrMsg)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			CollectionsState collections = state(nativeRef);
			StandInSupport.checkOpen(collections.session);
			outMembers.append(collections.store().members(collections.session.getUser(), nodeId));
		});
	}
}
