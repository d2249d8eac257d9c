// Stand-in (not project code): the natives of MOMerRecordset from the missing library MOMerlinCoreJni:
// a server-side hit list of the stand-in archive and its fetches, answered as MerML in a MOMerByteBuffer.
package com.dalnefen.merlin.core.jni;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import standin.archive.Archive;
import standin.archive.ArchiveException;
import standin.archive.MerMLWriter;
import standin.archive.Schema;
import standin.archive.Status;

/**
 * Stand-in natives of {@link MOMerRecordset}. The hit list has a top (index 0) and a bottom; order
 * code / sort direction 1 counts from the top, 0 from the bottom (index 0 is then the last hit), and
 * fetched rows come in that order. Fetches write MerML (see standin.archive.MerMLWriter) with the
 * record set's fetch fields and fetch qualifiers (block requests, _FIELDMETA option).
 */
final class MOMerRecordsetStandIn
{
	private MOMerRecordsetStandIn()
	{
	}

	/**
	 * The native record set.
	 */
	static final class RecordsetState
	{
		RecordsetState(long serverRef)
		{
			this.serverRef = serverRef;
		}

		synchronized void setHits(List<Long> ids, String[] terms)
		{
			hits = new ArrayList<Long>(ids);
			matchTerms = (terms == null) ? new String[0] : terms.clone();
			dropped = false;
		}

		/** The hits in the order the code gives (1 top first, else bottom first). */
		synchronized List<Long> ordered(int orderCode)
		{
			List<Long> retVal = new ArrayList<Long>(hits);
			if (orderCode != 1)
			{
				Collections.reverse(retVal);
			}
			return retVal;
		}

		final long serverRef;
		final int id = _nextId.incrementAndGet();
		List<Long> hits = new ArrayList<Long>();
		/** The hits of the query in relevance order (see QuerySpec.orderByRelevance), or null. */
		List<Long> relevanceOrder;
		String[] matchTerms = new String[0];
		String sortField = "CIMAGEID";
		int sortDirection = 1;
		String[] fetchFields;
		boolean stripTags;
		boolean useExtendedHitInfo;
		boolean dropped;
		final MOMerRecordsetFetchQualifierStandIn.QualifierState qualifiers =
				new MOMerRecordsetFetchQualifierStandIn.QualifierState();
	}

	private static final AtomicInteger _nextId = new AtomicInteger();

	private static RecordsetState state(long nativeRef)
	{
		return StandInHandles.get(nativeRef, RecordsetState.class);
	}

	static long newNativeReference(MOMerRecordset self, long serverRef)
	{
		return StandInHandles.add(new RecordsetState(serverRef));
	}

	static void deleteNativeReference(MOMerRecordset self, long nativeRef)
	{
		StandInHandles.remove(nativeRef);
	}

	static int nativeRecordsetId(MOMerRecordset self, long nativeRef)
	{
		return state(nativeRef).id;
	}

	static int nativeHitCount(MOMerRecordset self, long nativeRef)
	{
		RecordsetState rs = state(nativeRef);
		synchronized (rs)
		{
			return rs.hits.size();
		}
	}

	static void nativeGetMatchTerms(MOMerRecordset self, long nativeRef, Object[] outIndirectStringArray)
	{
		RecordsetState rs = state(nativeRef);
		synchronized (rs)
		{
			outIndirectStringArray[0] = rs.matchTerms.clone();
		}
	}

	static void nativeSetFetchFieldList(MOMerRecordset self, long nativeRef, String[] fieldNames)
	{
		RecordsetState rs = state(nativeRef);
		synchronized (rs)
		{
			rs.fetchFields = (fieldNames == null) ? null : fieldNames.clone();
		}
	}

	static void nativeResetFetchFieldList(MOMerRecordset self, long nativeRef)
	{
		RecordsetState rs = state(nativeRef);
		synchronized (rs)
		{
			rs.fetchFields = null;
		}
	}

	static String nativeGetSortField(MOMerRecordset self, long nativeRef)
	{
		return state(nativeRef).sortField;
	}

	/**
	 * Sorts the hit list by the field's values (ascending from the top), or by the query's relevance.
	 */
	static void nativeSetSortField(MOMerRecordset self, long nativeRef, String sortField)
	{
		RecordsetState rs = state(nativeRef);
		Archive archive;
		try
		{
			archive = MOMerServerStandIn.archiveOf(rs.serverRef);
		}
		catch (ArchiveException e)
		{
			rs.sortField = sortField;
			return;
		}
		final Schema.Field field = archive.getSchema().getRecordTable().getField(sortField);
		synchronized (rs)
		{
			rs.sortField = sortField;
			if (field == null)
			{
				if ("RELEVANCE".equalsIgnoreCase(sortField) && rs.relevanceOrder != null)
				{
					List<Long> ordered = new ArrayList<Long>(rs.relevanceOrder);
					ordered.retainAll(rs.hits);
					rs.hits = ordered;
				}
				return;
			}
			final Map<Long, String> values = new HashMap<Long, String>();
			for (Long id : rs.hits)
			{
				Map<String, String> recordValues = archive.recordValues(id);
				values.put(id, (recordValues == null) ? null : recordValues.get(field.getName()));
			}
			List<Long> sorted = new ArrayList<Long>(rs.hits);
			sorted.sort(new Comparator<Long>()
			{
				@Override
				public int compare(Long a, Long b)
				{
					int retVal = compareValues(field, values.get(a), values.get(b));
					return (retVal != 0) ? retVal : Long.compare(a, b);
				}
			});
			rs.hits = sorted;
		}
	}

	private static int compareValues(Schema.Field field, String a, String b)
	{
		String va = (a == null) ? "" : a.trim();
		String vb = (b == null) ? "" : b.trim();
		if (field.isNumeric())
		{
			try
			{
				return Double.compare(va.isEmpty() ? Double.NEGATIVE_INFINITY : Double.parseDouble(va),
						vb.isEmpty() ? Double.NEGATIVE_INFINITY : Double.parseDouble(vb));
			}
			catch (NumberFormatException nfe)
			{
				// fall through to text order
			}
		}
		return va.compareToIgnoreCase(vb);
	}

	static void nativeSetSortDirection(MOMerRecordset self, long nativeRef, int fromTopOrFromBottom)
	{
		state(nativeRef).sortDirection = fromTopOrFromBottom;
	}

	static int nativeSortDirection(MOMerRecordset self, long nativeRef)
	{
		return state(nativeRef).sortDirection;
	}

	static void nativeSetUseExtendedHitInfo(MOMerRecordset self, long nativeRef, boolean useHitInfo)
	{
		state(nativeRef).useExtendedHitInfo = useHitInfo;
	}

	static void nativeSetStripTags(MOMerRecordset self, long nativeRef, boolean flag)
	{
		state(nativeRef).stripTags = flag;
	}

	static void nativeDrop(MOMerRecordset self, long nativeRef)
	{
		RecordsetState rs = state(nativeRef);
		synchronized (rs)
		{
			rs.dropped = true;
			rs.hits = new ArrayList<Long>();
		}
	}

	/**
	 * The index of the record in the given order, -1 when it is not a hit.
	 */
	static int nativeIndexOf(MOMerRecordset self, long nativeRef, long identifier, int orderCode, MOIIdler idler,
			Object idlerParams, long[] outResultRef, StringBuffer outErrMsg)
	{
		if (StandInSupport.shouldCancel(idler, idlerParams))
		{
			return StandInSupport.canceled(outErrMsg);
		}
		outResultRef[0] = state(nativeRef).ordered(orderCode).indexOf(identifier);
		return Status.OK;
	}

	/**
	 * Adds the ids from the first to the last record (both included) in the given order.
	 */
	@SuppressWarnings("unchecked")
	static boolean nativeGetImageIdSetBetween(MOMerRecordset self, long nativeRef, long firstId, long lastId,
			int orderCode, MOIIdler idler, Object idlerParams, Set retVal, StringBuffer outErrMsg)
	{
		if (StandInSupport.shouldCancel(idler, idlerParams))
		{
			StandInSupport.canceled(outErrMsg);
			return false;
		}
		List<Long> ordered = state(nativeRef).ordered(orderCode);
		int from = ordered.indexOf(firstId);
		int to = ordered.indexOf(lastId);
		if (from < 0 || to < 0)
		{
			outErrMsg.append("Record ").append((from < 0) ? firstId : lastId).append(" is not in the record set.");
			return false;
		}
		if (from > to)
		{
			int tmp = from;
			from = to;
			to = tmp;
		}
		retVal.addAll(ordered.subList(from, to + 1));
		return true;
	}

	static void nativeSetFetchQualifiers(MOMerRecordset self, long nativeRef, long qualifiersRef)
	{
		state(nativeRef).qualifiers.copyFrom(MOMerRecordsetFetchQualifierStandIn.state(qualifiersRef));
	}

	static void nativeGetFetchQualifiers(MOMerRecordset self, long nativeRef, long qualifiersRef)
	{
		MOMerRecordsetFetchQualifierStandIn.state(qualifiersRef).copyFrom(state(nativeRef).qualifiers);
	}

	// --------------------------------------------------------------------------------------------
	// fetches

	static int nativeFetchByIndex(MOMerRecordset self, long nativeRef, long start, long count, int orderCode,
			MOIIdler idler, Object idlerParams, long outBytesRef, StringBuffer outErrMsg)
	{
		return fetch(nativeRef, orderCode, null, start, count, idler, idlerParams, outBytesRef, outErrMsg);
	}

	static int nativeFetchById(MOMerRecordset self, long nativeRef, long imageId, long skip, long count, int orderCode,
			MOIIdler idler, Object idlerParams, long outBytesRef, StringBuffer outErrMsg)
	{
		return fetch(nativeRef, orderCode, imageId, skip, count, idler, idlerParams, outBytesRef, outErrMsg);
	}

	static int nativeFetchFromTop(MOMerRecordset self, long nativeRef, long count, MOIIdler idler, Object idlerParams,
			long outBytesRef, StringBuffer outErrMsg)
	{
		return fetch(nativeRef, 1, null, 0, count, idler, idlerParams, outBytesRef, outErrMsg);
	}

	static int nativeFetchFromBottom(MOMerRecordset self, long nativeRef, long count, MOIIdler idler, Object idlerParams,
			long outBytesRef, StringBuffer outErrMsg)
	{
		return fetch(nativeRef, 0, null, 0, count, idler, idlerParams, outBytesRef, outErrMsg);
	}

	/**
	 * Writes the MerML of count hits (in the order of orderCode) starting at index start, or at
	 * start places after the record relativeToId (nothing when that record is not a hit).
	 */
	private static int fetch(long nativeRef, int orderCode, Long relativeToId, long start, long count, MOIIdler idler,
			Object idlerParams, long outBytesRef, StringBuffer outErrMsg)
	{
		if (StandInSupport.shouldCancel(idler, idlerParams))
		{
			return StandInSupport.canceled(outErrMsg);
		}
		RecordsetState rs = state(nativeRef);
		MOMerByteBufferStandIn.ByteBufferState out = MOMerByteBufferStandIn.state(outBytesRef);
		try
		{
			Archive archive = MOMerServerStandIn.archiveOf(rs.serverRef);
			List<Long> ordered;
			String[] fetchFields;
			String[] matchTerms;
			Map<String, MerMLWriter.Block> blocks;
			boolean includeFieldMeta;
			synchronized (rs)
			{
				if (rs.dropped)
				{
					return StandInSupport.fail(outErrMsg, Status.NOT_FOUND, "The record set was dropped.");
				}
				ordered = rs.ordered(orderCode);
				fetchFields = rs.fetchFields;
				matchTerms = rs.matchTerms;
			}
			synchronized (rs.qualifiers)
			{
				blocks = new LinkedHashMap<String, MerMLWriter.Block>(rs.qualifiers.blocks);
				Map<String, String> fieldMeta = rs.qualifiers.options.get("_FIELDMETA");
				includeFieldMeta = fieldMeta != null && "TRUE".equalsIgnoreCase(fieldMeta.get("INCLUDE"));
			}
			long first = start;
			if (relativeToId != null)
			{
				int at = ordered.indexOf(relativeToId.longValue());
				first = (at < 0) ? ordered.size() : at + start;
			}
			first = Math.max(0, first);
			List<Long> page = new ArrayList<Long>();
			for (long i = first; i < ordered.size() && page.size() < count; i++)
			{
				page.add(ordered.get((int) i));
			}
			if (StandInSupport.shouldCancel(idler, idlerParams))
			{
				return StandInSupport.canceled(outErrMsg);
			}
			out.bytes = MerMLWriter.write(archive, page, fetchFields, blocks, includeFieldMeta, first, ordered.size(),
					matchTerms, rs.useExtendedHitInfo);
			return Status.OK;
		}
		catch (ArchiveException e)
		{
			return StandInSupport.fail(outErrMsg, e);
		}
		catch (RuntimeException e)
		{
			return StandInSupport.failUnexpected(outErrMsg, e);
		}
	}
}
