// Stand-in (not project code): a query (MOMerQuery's native object) of the stand-in archive that replaces
// the archive server behind MOMerlinCoreJni: its parameters, its text form and the search over the records.
package standin.archive;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Query parameters and the search they describe. All parameters must hold for a record to be a hit:
 * <ul>
 * <li>text search: words and "quoted phrases" that must all occur in the record's text fields (a word
 * matches the start of a word; {@code OR} between two terms accepts either; a leading {@code -} excludes;
 * {@code field has value} looks for the value in that field only, as the --traxid query of the client does);</li>
 * <li>field parameters: the same text match on one field (numbers compare equal, dates by prefix);</li>
 * <li>keywords: each must be an entry (separated by , ; or line breaks) of a keyword field (ckeyN);</li>
 * <li>three-state (1 yes, 0 no, 2 either, as MOMerThreeStateFieldQuerySpecifier sends them), numeric range (op 0 =, 1 between, 2 &lt;, 3 &lt;=, 4 &gt;=, 5 &gt;),
 * taxonomy and date conditions per field;</li>
 * <li>object type filters (qualifier 0 include, 1 exclude; "*" is every type), id list, trash flag,
 * subject date (3 =, 4 &lt;, 5 &gt;, 6 range on subjyear/subjmonth/subjday; 00 parts match anything),
 * production search (records with a production schedule entry that, with the record's values, meets the
 * conditions; with an output-days filter, also output within the last N days), more like this
 * (records sharing keyword entries or at least two long words with the given record).</li>
 * </ul>
 * Hits are ordered by the sort field (cimageid when none; relevance: see orderByRelevance), ascending for
 * sort direction 0.
 */
public final class QuerySpec
{
	/**
	 * Include (qualifier 0) or exclude (1) one object type by name.
	 */
	public static final class TypeFilter
	{
		public TypeFilter(String name, int qualifier)
		{
			this.name = name;
			this.qualifier = qualifier;
		}

		public String name;
		public int qualifier;
	}

	public String textSearch = "";
	public int subjectDateInterp;
	public String subjectDate1 = "";
	public String subjectDate2 = "";
	public String sortField;
	public int sortDirection;
	public boolean useThesaurus;
	public boolean rootSearch;
	public boolean trashSearch;
	public boolean productionSearch;
	public boolean outputDaysFilter;
	public int outputDays;
	public long moreLikeThisId;
	public final List<Long> searchIds = new ArrayList<Long>();
	public final List<TypeFilter> typeFilters = new ArrayList<TypeFilter>();
	public final Map<String, String> fieldParams = new LinkedHashMap<String, String>();
	public final List<String> keywords = new ArrayList<String>();
	public final Map<String, Integer> threeState = new LinkedHashMap<String, Integer>();
	public final Map<String, int[]> numericRanges = new LinkedHashMap<String, int[]>();
	public final Map<String, String> taxonomy = new LinkedHashMap<String, String>();
	public final Map<String, DateCondition> dates = new LinkedHashMap<String, DateCondition>();

	/**
	 * The words and phrases of the text search (for highlighting), without operators.
	 */
	public String[] matchTerms()
	{
		List<String> retVal = new ArrayList<String>();
		for (Term term : parseTerms(textSearch))
		{
			if (!term.negate)
			{
				retVal.add(term.text);
			}
		}
		for (String value : fieldParams.values())
		{
			for (Term term : parseTerms(value))
			{
				if (!term.negate)
				{
					retVal.add(term.text);
				}
			}
		}
		retVal.addAll(keywords);
		return retVal.toArray(new String[retVal.size()]);
	}

	// ------------------------------------------------------------------------------------------
	// text form (saved queries, subjects)

	/**
	 * The query as text: URL-encoded name=value pairs joined with '&amp;'.
	 */
	public String toText()
	{
		StringBuilder buff = new StringBuilder(128);
		append(buff, "text", textSearch);
		if (subjectDateInterp != 0)
		{
			append(buff, "subjectdate", subjectDateInterp + "|" + subjectDate1 + "|" + subjectDate2);
		}
		append(buff, "sort", sortField);
		if (sortDirection != 0)
		{
			append(buff, "sortdir", Integer.toString(sortDirection));
		}
		appendFlag(buff, "thesaurus", useThesaurus);
		appendFlag(buff, "root", rootSearch);
		appendFlag(buff, "trash", trashSearch);
		appendFlag(buff, "production", productionSearch);
		if (outputDaysFilter)
		{
			append(buff, "outputdays", Integer.toString(outputDays));
		}
		if (moreLikeThisId != 0)
		{
			append(buff, "morelike", Long.toString(moreLikeThisId));
		}
		if (!searchIds.isEmpty())
		{
			List<String> ids = new ArrayList<String>();
			for (Long id : searchIds)
			{
				ids.add(id.toString());
			}
			append(buff, "ids", String.join(",", ids));
		}
		for (TypeFilter filter : typeFilters)
		{
			append(buff, "type", filter.qualifier + ":" + filter.name);
		}
		for (Map.Entry<String, String> e : fieldParams.entrySet())
		{
			append(buff, "field." + e.getKey(), e.getValue());
		}
		for (String keyword : keywords)
		{
			append(buff, "keyword", keyword);
		}
		for (Map.Entry<String, Integer> e : threeState.entrySet())
		{
			append(buff, "threestate." + e.getKey(), e.getValue().toString());
		}
		for (Map.Entry<String, int[]> e : numericRanges.entrySet())
		{
			int[] r = e.getValue();
			append(buff, "range." + e.getKey(), r[0] + "," + r[1] + "," + r[2]);
		}
		for (Map.Entry<String, String> e : taxonomy.entrySet())
		{
			append(buff, "taxonomy." + e.getKey(), e.getValue());
		}
		for (Map.Entry<String, DateCondition> e : dates.entrySet())
		{
			append(buff, "date." + e.getKey(), e.getValue().toText());
		}
		return buff.toString();
	}

	/**
	 * Reads the text form; unknown names are ignored. Returns null when the text is not a query.
	 */
	public static QuerySpec fromText(String text)
	{
		QuerySpec retVal = new QuerySpec();
		if (text == null || text.trim().length() == 0)
		{
			return retVal;
		}
		for (String pair : text.trim().split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq <= 0)
			{
				return null;
			}
			String name = decode(pair.substring(0, eq));
			String value = decode(pair.substring(eq + 1));
			try
			{
				if (name.equals("text"))
				{
					retVal.textSearch = value;
				}
				else if (name.equals("subjectdate"))
				{
					String[] parts = value.split("\\|", -1);
					retVal.subjectDateInterp = Integer.parseInt(parts[0]);
					retVal.subjectDate1 = (parts.length > 1) ? parts[1] : "";
					retVal.subjectDate2 = (parts.length > 2) ? parts[2] : "";
				}
				else if (name.equals("sort"))
				{
					retVal.sortField = value;
				}
				else if (name.equals("sortdir"))
				{
					retVal.sortDirection = Integer.parseInt(value);
				}
				else if (name.equals("thesaurus"))
				{
					retVal.useThesaurus = Boolean.parseBoolean(value);
				}
				else if (name.equals("root"))
				{
					retVal.rootSearch = Boolean.parseBoolean(value);
				}
				else if (name.equals("trash"))
				{
					retVal.trashSearch = Boolean.parseBoolean(value);
				}
				else if (name.equals("production"))
				{
					retVal.productionSearch = Boolean.parseBoolean(value);
				}
				else if (name.equals("outputdays"))
				{
					retVal.outputDaysFilter = true;
					retVal.outputDays = Integer.parseInt(value);
				}
				else if (name.equals("morelike"))
				{
					retVal.moreLikeThisId = Long.parseLong(value);
				}
				else if (name.equals("ids"))
				{
					for (String id : Schema.splitList(value))
					{
						retVal.searchIds.add(Long.valueOf(id));
					}
				}
				else if (name.equals("type"))
				{
					int colon = value.indexOf(':');
					retVal.typeFilters.add(new TypeFilter(value.substring(colon + 1),
							Integer.parseInt(value.substring(0, colon))));
				}
				else if (name.startsWith("field."))
				{
					retVal.fieldParams.put(name.substring(6), value);
				}
				else if (name.equals("keyword"))
				{
					retVal.keywords.add(value);
				}
				else if (name.startsWith("threestate."))
				{
					retVal.threeState.put(name.substring(11), Integer.valueOf(value));
				}
				else if (name.startsWith("range."))
				{
					String[] parts = value.split(",");
					retVal.numericRanges.put(name.substring(6), new int[]
						{ Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]) });
				}
				else if (name.startsWith("taxonomy."))
				{
					retVal.taxonomy.put(name.substring(9), value);
				}
				else if (name.startsWith("date."))
				{
					retVal.dates.put(name.substring(5), DateCondition.fromText(value));
				}
			}
			catch (RuntimeException e)
			{
				return null;
			}
		}
		return retVal;
	}

	private static void append(StringBuilder buff, String name, String value)
	{
		if (value == null || value.length() == 0)
		{
			return;
		}
		if (buff.length() > 0)
		{
			buff.append('&');
		}
		buff.append(encode(name)).append('=').append(encode(value));
	}

	private static void appendFlag(StringBuilder buff, String name, boolean flag)
	{
		if (flag)
		{
			append(buff, name, "true");
		}
	}

	private static String encode(String text)
	{
		try
		{
			return URLEncoder.encode(text, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String text)
	{
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	// ------------------------------------------------------------------------------------------
	// search

	/**
	 * Runs the query over the archive for the user; returns the ordered record ids.
	 */
	public List<Long> run(Archive archive)
	{
		Schema.Table table = archive.getSchema().getRecordTable();
		LocalDateTime now = LocalDateTime.now();
		List<Term> textTerms = parseTerms(textSearch);
		Set<Long> idFilter = searchIds.isEmpty() ? null : new HashSet<Long>(searchIds);
		Map<String, String> likeValues = (moreLikeThisId != 0) ? archive.recordValues(moreLikeThisId) : null;
		final Map<Long, Map<String, String>> hits = new LinkedHashMap<Long, Map<String, String>>();
		for (Long id : archive.recordIds())
		{
			if (idFilter != null && !idFilter.contains(id))
			{
				continue;
			}
			if (archive.isTrashed(id) != trashSearch)
			{
				continue;
			}
			Map<String, String> values = archive.recordValues(id);
			if (values == null)
			{
				continue;
			}
			if (productionSearch ? matchesScheduled(archive, table, values, textTerms, now, likeValues, id)
					: matches(archive, table, values, textTerms, now, likeValues, id))
			{
				hits.put(id, values);
			}
		}
		List<Long> retVal = new ArrayList<Long>(hits.keySet());
		final Schema.Field sortBy = table.getField((sortField == null || sortField.length() == 0) ? "cimageid" : sortField);
		if (sortBy != null)
		{
			Comparator<Long> order = new Comparator<Long>()
			{
				@Override
				public int compare(Long a, Long b)
				{
					int retVal = compareValues(sortBy, hits.get(a).get(sortBy.getName()), hits.get(b).get(sortBy.getName()));
					return (retVal != 0) ? retVal : Long.compare(a, b);
				}
			};
			Collections.sort(retVal, order);
		}
		else if ("relevance".equalsIgnoreCase(sortField))
		{
			retVal = orderByRelevance(archive, retVal);
		}
		if (sortDirection == 1)
		{
			Collections.reverse(retVal);
		}
		return retVal;
	}

	/**
	 * A production search looks at the record's production schedule (table picuse): one of its scheduled
	 * entries, with the record's own values, must meet the conditions.
	 */
	private boolean matchesScheduled(Archive archive, Schema.Table table, Map<String, String> values, List<Term> textTerms,
			LocalDateTime now, Map<String, String> likeValues, long id)
	{
		try
		{
			for (Map<String, String> entry : archive.getHistory().entriesForRecords(Collections.singletonList(id)))
			{
				Map<String, String> entryValues = new LinkedHashMap<String, String>(values);
				entryValues.putAll(entry);
				if (History.isScheduled(entry) && matches(archive, table, entryValues, textTerms, now, likeValues, id))
				{
					return true;
				}
			}
			return false;
		}
		catch (ArchiveException e)
		{
			System.err.println("[standin] " + e.getMessage());
			return false;
		}
	}

	private boolean matches(Archive archive, Schema.Table table, Map<String, String> values, List<Term> textTerms,
			LocalDateTime now, Map<String, String> likeValues, long id)
	{
		if (!matchesType(archive, values.get("datatype")))
		{
			return false;
		}
		if (!textTerms.isEmpty())
		{
			StringBuilder allText = new StringBuilder(1024);
			for (Schema.Field field : table.getFields())
			{
				if (field.isTextual() && field.getSearchType() != Schema.SEARCH_NONE)
				{
					String value = values.get(field.getName());
					if (value != null && value.length() > 0)
					{
						allText.append(value).append('\n');
					}
				}
			}
			if (!matchTerms(textTerms, allText.toString(), table, values))
			{
				return false;
			}
		}
		for (Map.Entry<String, String> e : fieldParams.entrySet())
		{
			Schema.Field field = table.getField(e.getKey());
			String value = values.get(e.getKey().toLowerCase(Locale.ROOT));
			if (!matchesFieldValue(field, value, e.getValue()))
			{
				return false;
			}
		}
		for (String keyword : keywords)
		{
			if (!hasKeyword(table, values, keyword))
			{
				return false;
			}
		}
		for (Map.Entry<String, Integer> e : threeState.entrySet())
		{
			boolean isSet = isTrue(values.get(e.getKey().toLowerCase(Locale.ROOT)));
			if ((e.getValue() == 1 && !isSet) || (e.getValue() == 0 && isSet))
			{
				return false;
			}
		}
		for (Map.Entry<String, int[]> e : numericRanges.entrySet())
		{
			if (!matchesRange(values.get(e.getKey().toLowerCase(Locale.ROOT)), e.getValue()))
			{
				return false;
			}
		}
		for (Map.Entry<String, String> e : taxonomy.entrySet())
		{
			String value = values.get(e.getKey().toLowerCase(Locale.ROOT));
			if (value == null || !value.toLowerCase(Locale.ROOT).contains(e.getValue().toLowerCase(Locale.ROOT).trim()))
			{
				return false;
			}
		}
		for (Map.Entry<String, DateCondition> e : dates.entrySet())
		{
			if (!e.getValue().matches(values.get(e.getKey().toLowerCase(Locale.ROOT)), now))
			{
				return false;
			}
		}
		if (subjectDateInterp >= 3 && subjectDateInterp <= 6 && !matchesSubjectDate(values))
		{
			return false;
		}
		if (productionSearch && outputDaysFilter)
		{
			LocalDateTime out = DateCondition.parse(values.get("outdate"));
			if (out == null || (outputDaysFilter && out.isBefore(now.minusDays(outputDays))))
			{
				return false;
			}
		}
		if (likeValues != null && (id == moreLikeThisId || !isLike(table, likeValues, values)))
		{
			return false;
		}
		return true;
	}

	private boolean matchesType(Archive archive, String recordCode)
	{
		boolean hasIncludes = false;
		boolean included = false;
		for (TypeFilter filter : typeFilters)
		{
			boolean isAll = "*".equals(filter.name);
			Datatype type = isAll ? null : archive.getDatatype(filter.name);
			boolean isOfType = isAll || (type != null && type.matchesCode(recordCode));
			if (filter.qualifier == 0)
			{
				hasIncludes = true;
				included |= isOfType;
			}
			else if (isOfType)
			{
				return false;
			}
		}
		return !hasIncludes || included;
	}

	private static boolean matchesFieldValue(Schema.Field field, String value, String wanted)
	{
		if (wanted == null || wanted.trim().length() == 0)
		{
			return true;
		}
		String v = (value == null) ? "" : value;
		if (field != null && field.isNumeric())
		{
			try
			{
				return v.trim().length() > 0 && Double.parseDouble(v.trim()) == Double.parseDouble(wanted.trim());
			}
			catch (NumberFormatException nfe)
			{
				return false;
			}
		}
		if (field != null && (field.getType() == Schema.TYPE_DATE || field.getType() == Schema.TYPE_DATETIME))
		{
			return v.startsWith(wanted.trim());
		}
		return matchTerms(parseTerms(wanted), v);
	}

	private static boolean hasKeyword(Schema.Table table, Map<String, String> values, String keyword)
	{
		String wanted = keyword.trim().toLowerCase(Locale.ROOT);
		boolean prefix = wanted.endsWith("*");
		if (prefix)
		{
			wanted = wanted.substring(0, wanted.length() - 1);
		}
		for (Schema.Field field : table.getFields())
		{
			if (!isKeywordField(field.getName()))
			{
				continue;
			}
			for (String entry : keywordEntries(values.get(field.getName())))
			{
				if (prefix ? entry.startsWith(wanted) : entry.equals(wanted))
				{
					return true;
				}
			}
		}
		return false;
	}

	static boolean isKeywordField(String name)
	{
		return name.startsWith("ckey") && name.length() >= 5 && Character.isDigit(name.charAt(4));
	}

	private static List<String> keywordEntries(String value)
	{
		List<String> retVal = new ArrayList<String>();
		if (value != null)
		{
			for (String entry : value.split("[,;\\r\\n]+"))
			{
				entry = entry.trim().toLowerCase(Locale.ROOT);
				if (entry.length() > 0)
				{
					retVal.add(entry);
				}
			}
		}
		return retVal;
	}

	private static boolean isTrue(String value)
	{
		if (value == null)
		{
			return false;
		}
		String v = value.trim().toLowerCase(Locale.ROOT);
		return v.equals("true") || v.equals("1") || v.equals("yes") || v.equals("y") || v.equals("t") || v.equals("x");
	}

	private static boolean matchesRange(String value, int[] range)
	{
		double v;
		try
		{
			if (value == null || value.trim().length() == 0)
			{
				return false;
			}
			v = Double.parseDouble(value.trim());
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}
		int v1 = range[0];
		int v2 = range[1];
		switch (range[2])
		{
			case 0:
				return v == v1;
			case 1:
				return v >= Math.min(v1, v2) && v <= Math.max(v1, v2);
			case 2:
				return v < v1;
			case 3:
				return v <= v1;
			case 4:
				return v >= v1;
			case 5:
				return v > v1;
			default:
				return false;
		}
	}

	private boolean matchesSubjectDate(Map<String, String> values)
	{
		int[] rec = new int[]
			{
				Schema.parseInt(values.get("subjyear"), 0), Schema.parseInt(values.get("subjmonth"), 0),
				Schema.parseInt(values.get("subjday"), 0)
			};
		if (rec[0] == 0)
		{
			return false;
		}
		int[] d1 = dateParts(subjectDate1);
		switch (subjectDateInterp)
		{
			case 3:
				for (int i = 0; i < 3; i++)
				{
					if (d1[i] != 0 && d1[i] != rec[i])
					{
						return false;
					}
				}
				return true;
			case 4:
				return compareDateParts(rec, d1) < 0;
			case 5:
				return compareDateParts(rec, d1) > 0;
			default:
			{
				int[] d2 = dateParts(subjectDate2);
				return compareDateParts(rec, d1) >= 0 && compareDateParts(rec, d2) <= 0;
			}
		}
	}

	private static int[] dateParts(String text)
	{
		int[] retVal = new int[3];
		if (text != null)
		{
			String[] parts = text.trim().split("[-/.]");
			for (int i = 0; i < 3 && i < parts.length; i++)
			{
				retVal[i] = Schema.parseInt(parts[i], 0);
			}
		}
		return retVal;
	}

	/** Compares only the parts the query gives (non-zero). */
	private static int compareDateParts(int[] rec, int[] query)
	{
		for (int i = 0; i < 3; i++)
		{
			if (query[i] == 0)
			{
				return 0;
			}
			if (rec[i] != query[i])
			{
				return Integer.compare(rec[i], query[i]);
			}
		}
		return 0;
	}

	/**
	 * The hits ordered by relevance, least relevant first (ties by id): how often the search words
	 * occur in the record's text fields, plus (more like this) the keyword entries and long words the
	 * record shares with the given record.
	 */
	public List<Long> orderByRelevance(Archive archive, List<Long> ids)
	{
		Schema.Table table = archive.getSchema().getRecordTable();
		String[] terms = matchTerms();
		Map<String, String> likeValues = (moreLikeThisId != 0) ? archive.recordValues(moreLikeThisId) : null;
		final Map<Long, Integer> scores = new HashMap<Long, Integer>();
		for (Long id : ids)
		{
			Map<String, String> values = archive.recordValues(id);
			int score = 0;
			if (values != null)
			{
				StringBuilder allText = new StringBuilder(1024);
				for (Schema.Field field : table.getFields())
				{
					if (field.isTextual() && field.getSearchType() != Schema.SEARCH_NONE && values.get(field.getName()) != null)
					{
						allText.append(values.get(field.getName())).append('\n');
					}
				}
				score = termRanges(terms, allText.toString()).size();
				if (likeValues != null)
				{
					int[] shared = shared(table, likeValues, values);
					score += shared[0] + shared[1];
				}
			}
			scores.put(id, score);
		}
		List<Long> retVal = new ArrayList<Long>(ids);
		retVal.sort((a, b) -> (scores.get(a).intValue() != scores.get(b).intValue())
				? Integer.compare(scores.get(a), scores.get(b)) : Long.compare(a, b));
		return retVal;
	}

	private static boolean isLike(Schema.Table table, Map<String, String> like, Map<String, String> values)
	{
		int[] shared = shared(table, like, values);
		return shared[0] > 0 || shared[1] >= 2;
	}

	/** How many keyword entries and long words the record shares with the given one. */
	private static int[] shared(Schema.Table table, Map<String, String> like, Map<String, String> values)
	{
		Set<String> likeKeywords = new HashSet<String>();
		Set<String> likeWords = new HashSet<String>();
		Set<String> keywordsOfRecord = new HashSet<String>();
		Set<String> wordsOfRecord = new HashSet<String>();
		for (Schema.Field field : table.getFields())
		{
			if (isKeywordField(field.getName()))
			{
				likeKeywords.addAll(keywordEntries(like.get(field.getName())));
				keywordsOfRecord.addAll(keywordEntries(values.get(field.getName())));
			}
			else if (field.isTextual() && !field.isLarge() && field.getSearchType() == Schema.SEARCH_CHAR
					&& !field.getName().equals("datatype"))
			{
				likeWords.addAll(longWords(like.get(field.getName())));
				wordsOfRecord.addAll(longWords(values.get(field.getName())));
			}
		}
		keywordsOfRecord.retainAll(likeKeywords);
		wordsOfRecord.retainAll(likeWords);
		return new int[] { keywordsOfRecord.size(), wordsOfRecord.size() };
	}

	private static Set<String> longWords(String text)
	{
		Set<String> retVal = new HashSet<String>();
		if (text != null)
		{
			for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"))
			{
				if (word.length() >= 5)
				{
					retVal.add(word);
				}
			}
		}
		return retVal;
	}

	static int compareValues(Schema.Field field, String a, String b)
	{
		String va = (a == null) ? "" : a.trim();
		String vb = (b == null) ? "" : b.trim();
		if (field.isNumeric())
		{
			return Double.compare(toNumber(va), toNumber(vb));
		}
		return va.compareToIgnoreCase(vb);
	}

	private static double toNumber(String text)
	{
		try
		{
			return text.length() == 0 ? Double.NEGATIVE_INFINITY : Double.parseDouble(text);
		}
		catch (NumberFormatException nfe)
		{
			return Double.NEGATIVE_INFINITY;
		}
	}

	// ------------------------------------------------------------------------------------------
	// text terms

	private static final class Term
	{
		String text;
		/** The field of a "field has value" term, else null. */
		String field;
		boolean phrase;
		boolean negate;
		boolean orWithPrevious;
	}

	private static List<Term> parseTerms(String text)
	{
		List<Term> retVal = new ArrayList<Term>();
		if (text == null)
		{
			return retVal;
		}
		boolean pendingOr = false;
		Term pendingField = null;
		int i = 0;
		int len = text.length();
		while (i < len)
		{
			char c = text.charAt(i);
			if (Character.isWhitespace(c))
			{
				i++;
				continue;
			}
			boolean negate = false;
			if (c == '-' && i + 1 < len && !Character.isWhitespace(text.charAt(i + 1)))
			{
				negate = true;
				i++;
				c = text.charAt(i);
			}
			String word;
			boolean phrase = false;
			if (c == '"')
			{
				int end = text.indexOf('"', i + 1);
				if (end < 0)
				{
					end = len;
				}
				word = text.substring(i + 1, end);
				phrase = true;
				i = end + 1;
			}
			else
			{
				int end = i;
				while (end < len && !Character.isWhitespace(text.charAt(end)))
				{
					end++;
				}
				word = text.substring(i, end);
				i = end;
			}
			if (!phrase && word.equals("OR"))
			{
				pendingOr = !retVal.isEmpty();
				continue;
			}
			if (!phrase && (word.equals("AND")))
			{
				continue;
			}
			if (!phrase && word.equals("NOT"))
			{
				continue;
			}
			if (!phrase && word.equals("has") && !retVal.isEmpty() && !retVal.get(retVal.size() - 1).phrase
					&& retVal.get(retVal.size() - 1).field == null)
			{
				pendingField = retVal.remove(retVal.size() - 1);
				continue;
			}
			word = word.trim();
			if (word.length() == 0)
			{
				continue;
			}
			Term term = new Term();
			term.text = word;
			term.phrase = phrase;
			term.negate = negate;
			term.orWithPrevious = pendingOr;
			pendingOr = false;
			if (pendingField != null)
			{
				term.field = pendingField.text;
				term.negate = pendingField.negate;
				term.orWithPrevious = pendingField.orWithPrevious;
				pendingField = null;
			}
			retVal.add(term);
		}
		return retVal;
	}

	/**
	 * All groups of OR-ed terms must hold.
	 */
	private static boolean matchTerms(List<Term> terms, String text)
	{
		return matchTerms(terms, text, null, null);
	}

	/**
	 * A "field has value" term is matched on that field of the record when the table has the field,
	 * else as the three words in the text.
	 */
	private static boolean matchTerms(List<Term> terms, String text, Schema.Table table, Map<String, String> values)
	{
		String lower = text.toLowerCase(Locale.ROOT);
		boolean groupResult = true;
		boolean first = true;
		for (Term term : terms)
		{
			boolean found;
			if (term.field != null && table != null && table.getField(term.field) != null)
			{
				String value = values.get(table.getField(term.field).getName());
				found = (value != null) && termOccurs(term, value.toLowerCase(Locale.ROOT));
			}
			else if (term.field != null)
			{
				Term fieldWord = new Term();
				fieldWord.text = term.field;
				Term hasWord = new Term();
				hasWord.text = "has";
				found = termOccurs(fieldWord, lower) && termOccurs(hasWord, lower) && termOccurs(term, lower);
			}
			else
			{
				found = termOccurs(term, lower);
			}
			boolean ok = term.negate ? !found : found;
			if (term.orWithPrevious && !first)
			{
				groupResult = groupResult || ok;
			}
			else
			{
				if (!first && !groupResult)
				{
					return false;
				}
				groupResult = ok;
			}
			first = false;
		}
		return groupResult;
	}

	private static boolean termOccurs(Term term, String lowerText)
	{
		String t = term.text.toLowerCase(Locale.ROOT);
		if (term.phrase)
		{
			return normalizeSpace(lowerText).contains(normalizeSpace(t));
		}
		if (t.endsWith("*"))
		{
			t = t.substring(0, t.length() - 1);
		}
		if (t.length() == 0)
		{
			return true;
		}
		int from = 0;
		while (true)
		{
			int at = lowerText.indexOf(t, from);
			if (at < 0)
			{
				return false;
			}
			if (at == 0 || !Character.isLetterOrDigit(lowerText.charAt(at - 1)))
			{
				return true;
			}
			from = at + 1;
		}
	}

	/**
	 * Where the terms occur in the text (character offset and length pairs, ordered by offset): words
	 * at the start of a word (to the word's end), phrases anywhere.
	 */
	public static List<int[]> termRanges(String[] terms, String text)
	{
		List<int[]> retVal = new ArrayList<int[]>();
		if (text == null || text.length() == 0 || terms == null)
		{
			return retVal;
		}
		String lower = text.toLowerCase(Locale.ROOT);
		for (String term : terms)
		{
			String t = term.toLowerCase(Locale.ROOT).trim();
			boolean isPhrase = t.indexOf(' ') >= 0;
			if (t.endsWith("*"))
			{
				t = t.substring(0, t.length() - 1);
			}
			if (t.length() == 0)
			{
				continue;
			}
			int from = 0;
			int at;
			while ((at = lower.indexOf(t, from)) >= 0)
			{
				from = at + 1;
				if (at > 0 && Character.isLetterOrDigit(lower.charAt(at - 1)))
				{
					continue;
				}
				int end = at + t.length();
				if (!isPhrase)
				{
					while (end < lower.length() && Character.isLetterOrDigit(lower.charAt(end)))
					{
						end++;
					}
				}
				boolean known = false;
				for (int[] r : retVal)
				{
					known |= (r[0] == at);
				}
				if (!known)
				{
					retVal.add(new int[] { at, end - at });
				}
			}
		}
		retVal.sort((a, b) -> Integer.compare(a[0], b[0]));
		return retVal;
	}

	private static String normalizeSpace(String text)
	{
		return text.replaceAll("\\s+", " ").trim();
	}
}
