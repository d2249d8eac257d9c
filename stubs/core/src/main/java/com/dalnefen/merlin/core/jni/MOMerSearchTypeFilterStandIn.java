// Stand-in (not project code): the natives of MOMerSearchTypeFilter from the missing library
// MOMerlinCoreJni (include or exclude one object type in a query).
package com.dalnefen.merlin.core.jni;

import standin.archive.QuerySpec;

/**
 * Stand-in natives of {@link MOMerSearchTypeFilter}.
 */
final class MOMerSearchTypeFilterStandIn
{
	private MOMerSearchTypeFilterStandIn()
	{
	}

	static QuerySpec.TypeFilter filter(long nativeRef)
	{
		return StandInHandles.get(nativeRef, QuerySpec.TypeFilter.class);
	}

	static long newNativeReference(MOMerSearchTypeFilter self, String gentype, int qualifierCode)
	{
		return StandInHandles.add(new QuerySpec.TypeFilter(gentype, qualifierCode));
	}

	static void deleteNativeReference(MOMerSearchTypeFilter self, long nativeRef)
	{
		StandInHandles.remove(nativeRef);
	}

	static String nativeGetName(MOMerSearchTypeFilter self, long nativeRef)
	{
		return filter(nativeRef).name;
	}

	static int nativeGetQualifier(MOMerSearchTypeFilter self, long nativeRef)
	{
		return filter(nativeRef).qualifier;
	}
}
