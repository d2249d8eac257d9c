// Stand-in (not project code): the natives of MOMerSchema from the missing library MOMerlinCoreJni,
// answered from the stand-in archive's schema.properties.
package com.dalnefen.merlin.core.jni;

import standin.archive.Archive;
import standin.archive.Schema;

/**
 * Stand-in natives of {@link MOMerSchema}: table names by index, field lists, field definitions.
 */
final class MOMerSchemaStandIn
{
	private MOMerSchemaStandIn()
	{
	}

	/**
	 * The native schema object of a logged-in server.
	 */
	static final class SchemaState
	{
		SchemaState(Archive archive)
		{
			this.archive = archive;
		}

		Schema schema()
		{
			return archive.getSchema();
		}

		final Archive archive;
	}

	private static Schema schema(long nativeSchema)
	{
		return StandInHandles.get(nativeSchema, SchemaState.class).schema();
	}

	static String nativeGetTableName(MOMerSchema self, long nativeSchema, int whichTable)
	{
		return schema(nativeSchema).getTableName(whichTable);
	}

	/**
	 * Fills the field schema object with the field's definition; false for unknown tables or fields.
	 */
	static boolean nativeGetFieldSchema(MOMerSchema self, long nativeSchema, String table, String field,
			long outFieldSchema)
	{
		Schema.Table t = schema(nativeSchema).getTable(table);
		Schema.Field f = (t == null) ? null : t.getField(field);
		if (f == null)
		{
			return false;
		}
		StandInHandles.get(outFieldSchema, MOMerFieldSchemaStandIn.FieldSchemaState.class).field = f;
		return true;
	}

	static String[] nativeGetSearchFieldList(MOMerSchema self, long nativeSchema)
	{
		return schema(nativeSchema).getSearchFieldList();
	}

	static String[] nativeGetDisplayFieldList(MOMerSchema self, long nativeSchema)
	{
		return schema(nativeSchema).getDisplayFieldList();
	}

	static String[] nativeGetEditFieldList(MOMerSchema self, long nativeSchema)
	{
		return schema(nativeSchema).getEditFieldList();
	}

	/**
	 * All fields of the table in schema order; null for unknown tables.
	 */
	static String[] nativeGetFieldList(MOMerSchema self, long nativeSchema, String tableName)
	{
		Schema.Table t = schema(nativeSchema).getTable(tableName);
		return (t == null) ? null : t.getFieldNames();
	}

	static String[] nativeGetProductionSearchFieldList(MOMerSchema self, long nativeSchema)
	{
		return schema(nativeSchema).getProductionSearchFieldList();
	}
}
