// Stand-in (not project code): the natives of MOMerSearchDatatype from the missing library
// MOMerlinCoreJni (an object type of the stand-in archive's datatypes.properties).
package com.dalnefen.merlin.core.jni;

import standin.archive.Datatype;

/**
 * Stand-in natives of {@link MOMerSearchDatatype}.
 */
final class MOMerSearchDatatypeStandIn
{
	private MOMerSearchDatatypeStandIn()
	{
	}

	private static Datatype type(long ref)
	{
		return StandInHandles.get(ref, Datatype.class);
	}

	static void deleteNativeReference(MOMerSearchDatatype self, long nativeReference)
	{
		StandInHandles.remove(nativeReference);
	}

	static String nativeGetName(MOMerSearchDatatype self, long nativeReference)
	{
		return type(nativeReference).getName();
	}

	static int nativeGetDisplayOrder(MOMerSearchDatatype self, long nativeReference)
	{
		return type(nativeReference).getDisplayOrder();
	}

	static String nativeGetComment(MOMerSearchDatatype self, long nativeReference)
	{
		return type(nativeReference).getComment();
	}

	static String nativeGetCode(MOMerSearchDatatype self, long nativeReference)
	{
		return type(nativeReference).getCode();
	}
}
