// Stand-in (not project code): writes the MerML record lists that the archive server behind
// MOMerlinCoreJni returned for record-set fetches, as MOMerRecordList/MOMerMLMarkupReader parse them.
package standin.archive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MerML for a page of records:
 * <pre>
 * &lt;merml&gt;&lt;recordset&gt;&lt;tally&gt;first/size/count&lt;/tally&gt;
 * &lt;row&gt;&lt;cimageid&gt;7&lt;/cimageid&gt;&lt;datatype&gt;TEXT&lt;/datatype&gt;&lt;mhead2105&gt;escaped value&lt;/mhead2105&gt;&lt;text&gt;first block&lt;/text&gt;...
 *   &lt;_fieldmeta&gt;&lt;field id="text"&gt;&lt;length&gt;5120&lt;/length&gt;&lt;/field&gt;&lt;/_fieldmeta&gt;
 *   &lt;_blocks&gt;&lt;block id="text" offset="0" length="5120"&gt;escaped part&lt;/block&gt;&lt;/_blocks&gt;
 *   &lt;_matchhits&gt;&lt;_matchranges field="capt2120"&gt;&lt;range&gt;&lt;offset&gt;4&lt;/offset&gt;&lt;length&gt;7&lt;/length&gt;&lt;/range&gt;...
 *   &lt;/_matchranges&gt;&lt;/_matchhits&gt;&lt;/row&gt;
 * ...&lt;/recordset&gt;&lt;/merml&gt;
 * </pre>
 * cimageid and datatype come first in each row (the client reads text fields by datatype). Fields with
 * a block request are sent as blocks (lengths in characters); when the field metadata is asked for (the
 * first block) also as a value holding the block's text; field metadata only on request;
 * match hits only for queries with words to match.
 */
public final class MerMLWriter
{
	/**
	 * A block request: characters [offset, offset + length) of a field.
	 */
	public static final class Block
	{
		public Block(int offset, int length)
		{
			this.offset = offset;
			this.length = length;
		}

		public final int offset;
		public final int length;
	}

	/**
	 * @param archive the archive
	 * @param ids the records of the page, in page order
	 * @param fetchFields the fields asked for, or null for the default list (every record field that is
	 *        not large, plus large fields with a block request)
	 * @param blocks block requests by upper-case field name
	 * @param includeFieldMeta whether to send the field metadata of block-loaded fields
	 * @param firstIndex index of the first record of the page in the hit list (for the tally)
	 * @param hitCount size of the hit list
	 * @param matchTerms the words and phrases of the query, for the rows' match hits (_matchhits:
	 *        character ranges per field, as MOMerMatchHits reads them); none when empty
	 * @param extendedHitInfo whether rows with match hits also carry their query hits (see
	 *        {@link #appendQueryHits})
	 */
	public static byte[] write(Archive archive, List<Long> ids, String[] fetchFields, Map<String, Block> blocks,
			boolean includeFieldMeta, long firstIndex, int hitCount, String[] matchTerms, boolean extendedHitInfo)
	{
		Schema.Table table = archive.getSchema().getRecordTable();
		List<String> fields = fieldsToSend(table, fetchFields, blocks);
		StringBuilder buff = new StringBuilder(4096);
		buff.append("<merml><recordset>");
		buff.append("<tally>").append(firstIndex).append('/').append(hitCount).append('/').append(ids.size())
				.append("</tally>");
		for (Long id : ids)
		{
			Map<String, String> values = archive.recordValues(id);
			if (values == null)
			{
				continue;
			}
			buff.append("<row>");
			List<String> blockFields = new ArrayList<String>();
			for (String field : fields)
			{
				Schema.Field def = table.getField(field);
				if (blocks.containsKey(field.toUpperCase(Locale.ROOT)) && def != null && !field.equals("cimageid")
						&& !field.equals("datatype"))
				{
					blockFields.add(field);
					if (includeFieldMeta)
					{
						// with fresh metadata the field also comes as a value holding the block's text:
						// the client starts the field's document from it and then loads the blocks (a
						// value on later block fetches would make it drop the block state)
						buff.append('<').append(field).append('>');
						appendEscaped(buff, blockText(values.get(field), blocks.get(field.toUpperCase(Locale.ROOT))));
						buff.append("</").append(field).append('>');
					}
					continue;
				}
				String value = values.get(field);
				buff.append('<').append(field).append('>');
				appendEscaped(buff, (value == null) ? "" : value);
				buff.append("</").append(field).append('>');
			}
			if (matchTerms != null && matchTerms.length > 0)
			{
				appendMatchHits(buff, table, fields, values, matchTerms);
				if (extendedHitInfo)
				{
					appendQueryHits(buff, table, values, matchTerms);
				}
			}
			if (includeFieldMeta && !blockFields.isEmpty())
			{
				buff.append("<_fieldmeta>");
				for (String field : blockFields)
				{
					String value = values.get(field);
					buff.append("<field id=\"").append(field).append("\"><length>")
							.append((value == null) ? 0 : value.length()).append("</length></field>");
				}
				buff.append("</_fieldmeta>");
			}
			if (!blockFields.isEmpty())
			{
				buff.append("<_blocks>");
				for (String field : blockFields)
				{
					Block block = blocks.get(field.toUpperCase(Locale.ROOT));
					String text = blockText(values.get(field), block);
					buff.append("<block id=\"").append(field).append("\" offset=\"")
							.append(blockStart(values.get(field), block)).append("\" length=\"").append(text.length())
							.append("\">");
					appendEscaped(buff, text);
					buff.append("</block>");
				}
				buff.append("</_blocks>");
			}
			buff.append("</row>");
		}
		buff.append("</recordset></merml>");
		return buff.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static int blockStart(String value, Block block)
	{
		int len = (value == null) ? 0 : value.length();
		return Math.max(0, Math.min(block.offset, len));
	}

	/** The characters of the value the block asks for. */
	private static String blockText(String value, Block block)
	{
		String v = (value == null) ? "" : value;
		int from = blockStart(v, block);
		int to = Math.max(from, Math.min(v.length(), from + Math.max(0, block.length)));
		return v.substring(from, to);
	}

	private static void appendMatchHits(StringBuilder buff, Schema.Table table, List<String> fields,
			Map<String, String> values, String[] matchTerms)
	{
		StringBuilder hits = new StringBuilder();
		for (String field : fields)
		{
			Schema.Field def = table.getField(field);
			if (def == null || !def.isTextual() || def.getSearchType() == Schema.SEARCH_NONE)
			{
				continue;
			}
			List<int[]> ranges = QuerySpec.termRanges(matchTerms, values.get(field));
			if (ranges.isEmpty())
			{
				continue;
			}
			hits.append("<_matchranges field=\"").append(field).append("\">");
			for (int[] range : ranges)
			{
				hits.append("<range><offset>").append(range[0]).append("</offset><length>").append(range[1])
						.append("</length></range>");
			}
			hits.append("</_matchranges>");
		}
		if (hits.length() > 0)
		{
			buff.append("<_matchhits>").append(hits).append("</_matchhits>");
		}
	}

	/**
	 * The query hits of a row, as MOMerQueryHitCollection reads them: &lt;hits&gt;&lt;hit&gt;&lt;text&gt;the words
	 * found&lt;/text&gt;&lt;column&gt;field&lt;/column&gt;&lt;offset&gt;n&lt;/offset&gt;&lt;numchars&gt;n&lt;/numchars&gt;
	 * &lt;timecode&gt;seconds&lt;/timecode&gt;&lt;/hit&gt;...&lt;/hits&gt;, over all searchable text fields. A hit in a
	 * transcript (a text with time marks such as [0:15] or [1:02:15] before its passages) has the time of
	 * the last mark before it.
	 */
	private static void appendQueryHits(StringBuilder buff, Schema.Table table, Map<String, String> values, String[] matchTerms)
	{
		StringBuilder hits = new StringBuilder();
		for (Schema.Field def : table.getFields())
		{
			String text = values.get(def.getName());
			if (!def.isTextual() || def.getSearchType() == Schema.SEARCH_NONE || text == null)
			{
				continue;
			}
			for (int[] range : QuerySpec.termRanges(matchTerms, text))
			{
				hits.append("<hit><text>");
				appendEscaped(hits, text.substring(range[0], range[0] + range[1]));
				hits.append("</text><column>").append(def.getName()).append("</column><offset>").append(range[0])
						.append("</offset><numchars>").append(range[1]).append("</numchars>");
				Double time = transcriptTime(text, range[0]);
				if (time != null)
				{
					hits.append("<timecode>").append(time).append("</timecode>");
				}
				hits.append("</hit>");
			}
		}
		if (hits.length() > 0)
		{
			buff.append("<hits>").append(hits).append("</hits>");
		}
	}

	private static final Pattern TIME_MARK =
			Pattern.compile("\\[(?:(\\d+):)?(\\d{1,2}):(\\d{2}(?:\\.\\d+)?)\\]");

	/** Seconds of the last time mark before the offset, or null. */
	static Double transcriptTime(String text, int offset)
	{
		Double retVal = null;
		Matcher mark = TIME_MARK.matcher(text);
		while (mark.find() && mark.start() <= offset)
		{
			double hours = (mark.group(1) == null) ? 0 : Integer.parseInt(mark.group(1));
			retVal = hours * 3600 + Integer.parseInt(mark.group(2)) * 60 + Double.parseDouble(mark.group(3));
		}
		return retVal;
	}

	private static List<String> fieldsToSend(Schema.Table table, String[] fetchFields, Map<String, Block> blocks)
	{
		Set<String> retVal = new LinkedHashSet<String>();
		retVal.add("cimageid");
		retVal.add("datatype");
		if (fetchFields != null && fetchFields.length > 0)
		{
			for (String name : fetchFields)
			{
				String lower = name.toLowerCase(Locale.ROOT);
				// unknown names are left out, except the values the server derives from images
				if (table.getField(lower) != null || DERIVED.contains(lower))
				{
					retVal.add(lower);
				}
			}
		}
		else
		{
			for (Schema.Field field : table.getFields())
			{
				if (!field.isLarge() || blocks.containsKey(field.getName().toUpperCase(Locale.ROOT)))
				{
					retVal.add(field.getName());
				}
			}
		}
		// the archive keeps the subject date as its parts: the client builds _subjdate from them
		retVal.remove("_subjdate");
		return new ArrayList<String>(retVal);
	}

	private static final List<String> DERIVED = java.util.Arrays.asList("pixels320", "lines330", "thumbweb", "thumb512");

	static void appendEscaped(StringBuilder buff, String value)
	{
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&':
					buff.append("&amp;");
					break;
				case '<':
					buff.append("&lt;");
					break;
				case '>':
					buff.append("&gt;");
					break;
				case '"':
					buff.append("&quot;");
					break;
				default:
					buff.append(c);
			}
		}
	}

	private MerMLWriter()
	{
	}
}
