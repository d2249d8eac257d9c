// Stand-in (not project code): the natives of MOMerQuery from the missing library MOMerlinCoreJni: query
// parameters, and the search over the stand-in archive's records on submit/count.
package com.dalnefen.merlin.core.jni;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.archive.ArchiveException;
import standin.archive.DateCondition;
import standin.archive.QuerySpec;
import standin.archive.Session;
import standin.archive.Status;

/**
 * Stand-in natives of {@link MOMerQuery}. The parameters are kept in a standin.archive.QuerySpec, which
 * also does the search (see there for the matching rules) and gives the text form used by saved
 * queries and subjects.
 */
final class MOMerQueryStandIn
{
	private MOMerQueryStandIn()
	{
	}

	/**
	 * The native query object.
	 */
	static final class QueryState
	{
		QuerySpec spec = new QuerySpec();
	}

	private static QueryState state(long nativeRef)
	{
		return StandInHandles.get(nativeRef, QueryState.class);
	}

	private static QuerySpec spec(long nativeRef)
	{
		return state(nativeRef).spec;
	}

	static long newNativeReference(MOMerQuery self)
	{
		return StandInHandles.add(new QueryState());
	}

	static void deleteNativeReference(MOMerQuery self, long nativeRef)
	{
		StandInHandles.remove(nativeRef);
	}

	// --------------------------------------------------------------------------------------------
	// object types

	static void nativeAddObjectTypeFilter(MOMerQuery self, long nativeRef, long filterRef)
	{
		QuerySpec.TypeFilter filter = MOMerSearchTypeFilterStandIn.filter(filterRef);
		QuerySpec spec = spec(nativeRef);
		synchronized (spec)
		{
			spec.typeFilters.add(new QuerySpec.TypeFilter(filter.name, filter.qualifier));
		}
	}

	static void nativeRemoveObjectTypeFilter(MOMerQuery self, long nativeRef, long filterRef)
	{
		QuerySpec.TypeFilter filter = MOMerSearchTypeFilterStandIn.filter(filterRef);
		QuerySpec spec = spec(nativeRef);
		synchronized (spec)
		{
			spec.typeFilters.removeIf(f -> f.qualifier == filter.qualifier && f.name != null
					&& f.name.equalsIgnoreCase(filter.name));
		}
	}

	static MOMerSearchTypeFilter[] nativeGetObjectTypeFilters(MOMerQuery self, long nativeRef)
	{
		QuerySpec spec = spec(nativeRef);
		synchronized (spec)
		{
			MOMerSearchTypeFilter[] retVal = new MOMerSearchTypeFilter[spec.typeFilters.size()];
			for (int i = 0; i < retVal.length; i++)
			{
				QuerySpec.TypeFilter f = spec.typeFilters.get(i);
				retVal[i] = new MOMerSearchTypeFilter(StandInHandles.add(new QuerySpec.TypeFilter(f.name, f.qualifier)), true);
			}
			return retVal;
		}
	}

	// --------------------------------------------------------------------------------------------
	// simple parameters

	static void nativeSetTextSearch(MOMerQuery self, long nativeRef, String search)
	{
		spec(nativeRef).textSearch = (search == null) ? "" : search;
	}

	static String nativeGetTextSearch(MOMerQuery self, long nativeRef)
	{
		return spec(nativeRef).textSearch;
	}

	static void nativeSetSubjectDate(MOMerQuery self, long nativeRef, int dateInterp, String date1, String date2)
	{
		QuerySpec spec = spec(nativeRef);
		synchronized (spec)
		{
			spec.subjectDateInterp = dateInterp;
			spec.subjectDate1 = (date1 == null) ? "" : date1;
			spec.subjectDate2 = (date2 == null) ? "" : date2;
		}
	}

	static boolean nativeGetSubjectDate(MOMerQuery self, long nativeRef, Object[] outSubDateElements)
	{
		QuerySpec spec = spec(nativeRef);
		synchronized (spec)
		{
			if (spec.subjectDateInterp == 0)
			{
				return false;
			}
			outSubDateElements[0] = Integer.valueOf(spec.subjectDateInterp);
			outSubDateElements[1] = spec.subjectDate1;
			outSubDateElements[2] = spec.subjectDate2;
			return true;
		}
	}

	static String nativeGetSortField(MOMerQuery self, long nativeRef)
	{
		return spec(nativeRef).sortField;
	}

	static void nativeSetSortField(MOMerQuery self, long nativeRef, String field)
	{
		spec(nativeRef).sortField = field;
	}

	static int nativeGetSortDirection(MOMerQuery self, long nativeRef)
	{
		return spec(nativeRef).sortDirection;
	}

	static void nativeSetSortDirection(MOMerQuery self, long nativeRef, int dirCode)
	{
		spec(nativeRef).sortDirection = dirCode;
	}

	static boolean nativeUseThesaurus(MOMerQuery self, long nativeRef)
	{
		return spec(nativeRef).useThesaurus;
	}

	static void nativeSetUseThesaurus(MOMerQuery self, long nativeRef, boolean shouldUseFlag)
	{
		spec(nativeRef).useThesaurus = shouldUseFlag;
	}

	static boolean nativeRootSearch(MOMerQuery self, long nativeRef)
	{
		return spec(nativeRef).rootSearch;
	}

	static void nativeSetRootSearch(MOMerQuery self, long nativeRef, boolean shouldUseFlag)
	{
		spec(nativeRef).rootSearch = shouldUseFlag;
	}

	static void nativeSetTrashSearch(MOMerQuery self, long nativeRef, boolean trashFlag)
	{
		spec(nativeRef).trashSearch = trashFlag;
	}

	static void nativeSetMoreLikeThisId(MOMerQuery self, long nativeRef, long cimageid)
	{
		spec(nativeRef).moreLikeThisId = cimageid;
	}

	static long nativeMoreLikeThisId(MOMerQuery self, long nativeRef)
	{
		return spec(nativeRef).moreLikeThisId;
	}

	static void nativeSetSearchIdList(MOMerQuery self, long nativeRef, long idSetRef)
	{
		MOMerSelectSetStandIn.SelectSetState set = MOMerSelectSetStandIn.state(idSetRef);
		QuerySpec spec = spec(nativeRef);
		synchronized (spec)
		{
			spec.searchIds.clear();
			synchronized (set)
			{
				spec.searchIds.addAll(set.ids);
			}
		}
	}

	static void nativeSetProductionSearch(MOMerQuery self, long nativeRef, boolean productionSearchFlag)
	{
		spec(nativeRef).productionSearch = productionSearchFlag;
	}

	static void nativeSetProductionOutputDaysFilter(MOMerQuery self, long nativeRef, boolean shouldFilterFlag, int inDays)
	{
		QuerySpec spec = spec(nativeRef);
		synchronized (spec)
		{
			spec.outputDaysFilter = shouldFilterFlag;
			spec.outputDays = inDays;
		}
	}

	/** The days of the output filter, 0 when there is none. */
	static int nativeGetProductionOutputDaysFilter(MOMerQuery self, long nativeRef)
	{
		QuerySpec spec = spec(nativeRef);
		synchronized (spec)
		{
			return spec.outputDaysFilter ? spec.outputDays : 0;
		}
	}

	// --------------------------------------------------------------------------------------------
	// field parameters

	private static String key(String field)
	{
		return (field == null) ? "" : field.toLowerCase(Locale.ROOT);
	}

	static void nativeAddFieldParameter(MOMerQuery self, long nativeRef, String field, String val)
	{
		QuerySpec spec = spec(nativeRef);
		synchronized (spec)
		{
			spec.fieldParams.put(key(field), (val == null) ? "" : val);
		}
	}

	static void nativeAddKeywordParameter(MOMerQuery self, long nativeRef, String keyword)
	{
		QuerySpec spec = spec(nativeRef);
		synchronized (spec)
		{
			if (keyword != null && keyword.trim().length() > 0 && !spec.keywords.contains(keyword))
			{
				spec.keywords.add(keyword);
			}
		}
	}

	static void nativeAddThreeStateFieldParameter(MOMerQuery self, long nativeRef, String field, int threeState)
	{
		QuerySpec spec = spec(nativeRef);
		synchronized (spec)
		{
			spec.threeState.put(key(field), threeState);
		}
	}

	static void nativeAddDateFieldParameter(MOMerQuery self, long nativeRef, String field, long queryDateRef)
	{
		DateCondition date = MOMerQueryDateStandIn.date(queryDateRef).copy();
		QuerySpec spec = spec(nativeRef);
		synchronized (spec)
		{
			spec.dates.put(key(field), date);
		}
	}

	static void nativeAddNumericRangeFieldParameter(MOMerQuery self, long nativeRef, String field, int inVal1, int inVal2,
			int inOp)
	{
		QuerySpec spec = spec(nativeRef);
		synchronized (spec)
		{
			spec.numericRanges.put(key(field), new int[] { inVal1, inVal2, inOp });
		}
	}

	static void nativeAddTaxonomyFieldParameter(MOMerQuery self, long nativeRef, String field, String val)
	{
		QuerySpec spec = spec(nativeRef);
		synchronized (spec)
		{
			spec.taxonomy.put(key(field), (val == null) ? "" : val);
		}
	}

	/**
	 * Fills the map with field name -> parameter text: plain values as given, dates in the
	 * MOMerQueryDate text form, numeric ranges as is:/lt:/le:/ge:/gt:/between:lo:hi, three-state as
	 * yes/no/either.
	 */
	@SuppressWarnings("unchecked")
	static int nativeGetFieldParams(MOMerQuery self, long nativeRef, Map fieldParams)
	{
		QuerySpec spec = spec(nativeRef);
		synchronized (spec)
		{
			fieldParams.putAll(spec.fieldParams);
			fieldParams.putAll(spec.taxonomy);
			for (Map.Entry<String, DateCondition> e : spec.dates.entrySet())
			{
				fieldParams.put(e.getKey(), e.getValue().toText());
			}
			for (Map.Entry<String, int[]> e : spec.numericRanges.entrySet())
			{
				int[] r = e.getValue();
				String text;
				switch (r[2])
				{
					case 1:
						text = "between:" + r[0] + ":" + r[1];
						break;
					case 2:
						text = "lt:" + r[0];
						break;
					case 3:
						text = "le:" + r[0];
						break;
					case 4:
						text = "ge:" + r[0];
						break;
					case 5:
						text = "gt:" + r[0];
						break;
					default:
						text = "is:" + r[0];
				}
				fieldParams.put(e.getKey(), text);
			}
			for (Map.Entry<String, Integer> e : spec.threeState.entrySet())
			{
				int v = e.getValue();
				fieldParams.put(e.getKey(), (v == 1) ? "yes" : (v == 0) ? "no" : "either");
			}
			return Status.OK;
		}
	}

	static int nativeGetKeywordParams(MOMerQuery self, long nativeRef, Object[] outIndirectKeywordArray)
	{
		QuerySpec spec = spec(nativeRef);
		synchronized (spec)
		{
			outIndirectKeywordArray[0] = spec.keywords.toArray(new String[spec.keywords.size()]);
			return Status.OK;
		}
	}

	// --------------------------------------------------------------------------------------------
	// running

	/**
	 * Runs the query and fills the record set with the hits.
	 */
	static int nativeSubmit(MOMerQuery self, long nativeRef, long serverRef, MOIIdler idler, Object idlerParams,
			long recordsetRef, StringBuffer outErrMsg)
	{
		if (StandInSupport.shouldCancel(idler, idlerParams))
		{
			return StandInSupport.canceled(outErrMsg);
		}
		try
		{
			Session session = StandInSupport.session(serverRef);
			QuerySpec spec = spec(nativeRef);
			List<Long> hits;
			List<Long> relevanceOrder;
			String[] terms;
			String sortField;
			synchronized (spec)
			{
				hits = spec.run(session.getArchive());
				relevanceOrder = spec.orderByRelevance(session.getArchive(), hits);
				terms = spec.matchTerms();
				// the hits come sorted by the query's sort field, by ID when it names none
				sortField = (spec.sortField == null || spec.sortField.length() == 0) ? "CIMAGEID" : spec.sortField.toUpperCase();
			}
			if (StandInSupport.shouldCancel(idler, idlerParams))
			{
				return StandInSupport.canceled(outErrMsg);
			}
			MOMerRecordsetStandIn.RecordsetState rs = StandInHandles.get(recordsetRef, MOMerRecordsetStandIn.RecordsetState.class);
			rs.setHits(hits, terms);
			rs.relevanceOrder = relevanceOrder;
			rs.sortField = sortField;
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

	static int nativeCount(MOMerQuery self, long nativeRef, long serverRef, MOIIdler idler, Object idlerParams,
			StringBuffer outErrMsg, int[] count)
	{
		if (StandInSupport.shouldCancel(idler, idlerParams))
		{
			return StandInSupport.canceled(outErrMsg);
		}
		try
		{
			Session session = StandInSupport.session(serverRef);
			QuerySpec spec = spec(nativeRef);
			synchronized (spec)
			{
				count[0] = spec.run(session.getArchive()).size();
			}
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

	/**
	 * Replaces the parameters with those of the text; false (parameters unchanged) when the text is
	 * not a query.
	 */
	static boolean nativeImportFromText(MOMerQuery self, long nativeRef, long serverRef, String queryText)
	{
		QuerySpec parsed = QuerySpec.fromText(queryText);
		if (parsed == null)
		{
			return false;
		}
		state(nativeRef).spec = parsed;
		return true;
	}

	static void nativeExportAsText(MOMerQuery self, long nativeRef, long serverRef, StringBuffer buff)
	{
		QuerySpec spec = spec(nativeRef);
		synchronized (spec)
		{
			buff.append(spec.toText());
		}
	}
}
