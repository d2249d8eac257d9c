// Stand-in (not project code): the natives of MOMerFieldSchema from the missing library MOMerlinCoreJni
// (one field definition of the stand-in archive's schema).
package com.dalnefen.merlin.core.jni;

import standin.archive.Schema;

/**
 * Stand-in natives of {@link MOMerFieldSchema}. A new field schema is empty (no name, unknown type)
 * until MOMerSchema.nativeGetFieldSchema fills it.
 */
final class MOMerFieldSchemaStandIn
{
	private MOMerFieldSchemaStandIn()
	{
	}

	/**
	 * The native field schema object.
	 */
	static final class FieldSchemaState
	{
		volatile Schema.Field field;
	}

	private static Schema.Field field(long reference)
	{
		return StandInHandles.get(reference, FieldSchemaState.class).field;
	}

	static long newNativeReference(MOMerFieldSchema self)
	{
		return StandInHandles.add(new FieldSchemaState());
	}

	static void deleteNativeReference(MOMerFieldSchema self, long reference)
	{
		StandInHandles.remove(reference);
	}

	static String nativeGetName(MOMerFieldSchema self, long reference)
	{
		Schema.Field f = field(reference);
		return (f == null) ? null : f.getName();
	}

	static String nativeGetUiLabel(MOMerFieldSchema self, long reference)
	{
		Schema.Field f = field(reference);
		return (f == null) ? null : f.getLabel();
	}

	static int nativeDataType(MOMerFieldSchema self, long reference)
	{
		Schema.Field f = field(reference);
		return (f == null) ? Schema.TYPE_UNKNOWN : f.getType();
	}

	static int nativeMaxLength(MOMerFieldSchema self, long reference)
	{
		Schema.Field f = field(reference);
		return (f == null) ? 0 : f.getMaxLength();
	}

	static boolean nativeCanEditPhotos(MOMerFieldSchema self, long reference)
	{
		Schema.Field f = field(reference);
		return f != null && f.canEditPhotos();
	}

	static boolean nativeCanEditText(MOMerFieldSchema self, long reference)
	{
		Schema.Field f = field(reference);
		return f != null && f.canEditText();
	}

	static boolean nativeCanEditOther(MOMerFieldSchema self, long reference)
	{
		Schema.Field f = field(reference);
		return f != null && f.canEditOther();
	}

	static boolean nativeCanView(MOMerFieldSchema self, long reference)
	{
		Schema.Field f = field(reference);
		return f != null && f.canView();
	}

	static boolean nativeCanSortOn(MOMerFieldSchema self, long reference)
	{
		Schema.Field f = field(reference);
		return f != null && f.canSort();
	}

	static int nativeSearchType(MOMerFieldSchema self, long reference)
	{
		Schema.Field f = field(reference);
		return (f == null) ? Schema.SEARCH_NONE : f.getSearchType();
	}
}
