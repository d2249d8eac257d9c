// Stand-in (not project code): the natives of MOMerHistoryList from the missing library MOMerlinCoreJni:
// the history entries (table picuse) of a set of records, read first / next.
package com.dalnefen.merlin.core.jni;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.archive.Session;

/**
 * Stand-in natives of {@link MOMerHistoryList}, served by the session archive's
 * {@link standin.archive.History}. Reading an entry fills a {@link MOMerHistoryRecord}'s native
 * entry with a copy of it.
 */
final class MOMerHistoryListStandIn
{
	private MOMerHistoryListStandIn()
	{
	}

	/**
	 * The native history list: the loaded entries and the read position.
	 */
	static final class HistoryListState
	{
		HistoryListState(Session session)
		{
			this.session = session;
		}

		final Session session;
		List<Map<String, String>> entries = Collections.emptyList();
		int position = -1;
	}

	private static HistoryListState state(long ref)
	{
		return StandInHandles.get(ref, HistoryListState.class);
	}

	static long newNativeReference(MOMerHistoryList self, long svrRef)
	{
		MOMerServerStandIn.ServerState server = StandInHandles.find(svrRef, MOMerServerStandIn.ServerState.class);
		return StandInHandles.add(new HistoryListState((server == null) ? null : server.session));
	}

	static void deleteNativeReference(MOMerHistoryList self, long nativeRef)
	{
		StandInHandles.remove(nativeRef);
	}

	static int nativeLoadHistoryForRecords(MOMerHistoryList self, long nativeRef, long recSetNativeRef, MOIIdler idler,
			Object idlerParam, StringBuffer errMsg)
	{
		return StandInSupport.run(idler, idlerParam, errMsg, () ->
		{
			HistoryListState list = state(nativeRef);
			Session session = StandInSupport.checkOpen(list.session);
			List<Long> ids;
			MOMerSelectSetStandIn.SelectSetState set = MOMerSelectSetStandIn.state(recSetNativeRef);
			synchronized (set)
			{
				ids = new ArrayList<Long>(set.ids);
			}
			List<Map<String, String>> entries = session.getArchive().getHistory().entriesForRecords(ids);
			synchronized (list)
			{
				list.entries = entries;
				list.position = -1;
			}
		});
	}

	static boolean nativeGetFirst(MOMerHistoryList self, long nativeRef, long recNativeRef)
	{
		HistoryListState list = state(nativeRef);
		synchronized (list)
		{
			list.position = 0;
			return read(list, recNativeRef);
		}
	}

	static boolean nativeGetNext(MOMerHistoryList self, long nativeRef, long recNativeRef)
	{
		HistoryListState list = state(nativeRef);
		synchronized (list)
		{
			list.position++;
			return read(list, recNativeRef);
		}
	}

	private static boolean read(HistoryListState list, long recNativeRef)
	{
		if (list.position < 0 || list.position >= list.entries.size())
		{
			return false;
		}
		MOMerHistoryRecordStandIn.state(recNativeRef).load(list.entries.get(list.position));
		return true;
	}

	static int nativeCount(MOMerHistoryList self, long nativeRef)
	{
		HistoryListState list = state(nativeRef);
		synchronized (list)
		{
			return list.entries.size();
		}
	}
}
