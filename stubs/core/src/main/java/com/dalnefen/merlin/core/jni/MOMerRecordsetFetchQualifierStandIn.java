// Stand-in (not project code): the natives of MOMerRecordsetFetchQualifier from the missing library
// MOMerlinCoreJni (fetch options and per-field block requests of record-set fetches).
package com.dalnefen.merlin.core.jni;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import standin.archive.MerMLWriter;

/**
 * Stand-in natives of {@link MOMerRecordsetFetchQualifier}: options (e.g. _FIELDMETA INCLUDE=TRUE) and
 * block requests (field, offset, length) by upper-case id.
 */
final class MOMerRecordsetFetchQualifierStandIn
{
	private MOMerRecordsetFetchQualifierStandIn()
	{
	}

	/**
	 * The native qualifier object.
	 */
	static final class QualifierState
	{
		synchronized void copyFrom(QualifierState other)
		{
			Map<String, MerMLWriter.Block> otherBlocks;
			Map<String, Map<String, String>> otherOptions;
			synchronized (other)
			{
				otherBlocks = new LinkedHashMap<String, MerMLWriter.Block>(other.blocks);
				otherOptions = new LinkedHashMap<String, Map<String, String>>(other.options);
			}
			blocks.clear();
			blocks.putAll(otherBlocks);
			options.clear();
			options.putAll(otherOptions);
		}

		final Map<String, MerMLWriter.Block> blocks = new LinkedHashMap<String, MerMLWriter.Block>();
		final Map<String, Map<String, String>> options = new LinkedHashMap<String, Map<String, String>>();
	}

	static QualifierState state(long ref)
	{
		return StandInHandles.get(ref, QualifierState.class);
	}

	private static String id(String text)
	{
		return (text == null) ? "" : text.toUpperCase(Locale.ROOT);
	}

	static long newNativeReference(MOMerRecordsetFetchQualifier self)
	{
		return StandInHandles.add(new QualifierState());
	}

	static void deleteNativeReference(MOMerRecordsetFetchQualifier self, long ref)
	{
		StandInHandles.remove(ref);
	}

	static void nativePutOption(MOMerRecordsetFetchQualifier self, long ref, String optionId, Map settings)
	{
		Map<String, String> copy = new LinkedHashMap<String, String>();
		if (settings != null)
		{
			for (Object entry : settings.entrySet())
			{
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
				copy.put(String.valueOf(e.getKey()).toUpperCase(Locale.ROOT), String.valueOf(e.getValue()));
			}
		}
		QualifierState q = state(ref);
		synchronized (q)
		{
			q.options.put(id(optionId), copy);
		}
	}

	static void nativePutBlock(MOMerRecordsetFetchQualifier self, long ref, String blockId, int offset, int length)
	{
		QualifierState q = state(ref);
		synchronized (q)
		{
			q.blocks.put(id(blockId), new MerMLWriter.Block(offset, length));
		}
	}
}
