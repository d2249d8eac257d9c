/*
 * Maps the nine default tables to table schema objects, taking native table names from the schema
 * of the connection's bridged server. A public name is turned into a position in a fixed list,
 * that position into a native name through MOMerSchema.getTableName, and the native name keys a
 * cache of MOMerTableSchema objects built on first request. When the bridged schema cannot be
 * obtained, every native name is null and the lookups return null instead of a schema.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCDefaultSchema;
import com.dalnefen.merlin.core.MOMCSchemaManagerInterface;
import com.dalnefen.merlin.core.MOMCTableSchemaInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MOMerSchemaManager extends MOMCDefaultSchema implements MOMCSchemaManagerInterface {

	/**
	 * Handed to the superclass constructor as the database name.
	 */
	public static final String DEFAULT_DATABASE_NAME = "dbo";

	public MOMerSchemaManager(MOMerConnection connection) {
		super(DEFAULT_DATABASE_NAME);
		_init(connection);
	}
	
	public MOMerConnection connection() {
		return _connection;
	}
	
	/**
	 * Returns null if the connection throws; callers in this class then treat every native table
	 * name as null.
	 */
	public MOMerSchema bridgedSchema() {
		MOMerSchema retVal = null;
		
		try {
			retVal = connection().getBridgedServer().getSchemaRef();
		} catch (MOMCConnectionException ce) {
			ce.printStackTrace();
		}
		return retVal;
	}
	
	/****************/
	/* SCHEMA METHODS */
	/****************/
	
	@Override
	public MOMCTableSchemaInterface [] getSchemasForAllTables() {
		// Sized for the nine default tables, which the loop below fills in position order.
		List tableList = new ArrayList(MOMerSchema.kNumDefaultTables);
		
		MOMerSchema merSchema = bridgedSchema();
		for (int i = 0; i < MOMerSchema.kNumDefaultTables; i++) {
			// Without a bridged schema each slot gets null, so the array still has
			// kNumDefaultTables entries, all null.
			tableList.add(schemaForName(merSchema != null ? merSchema.getTableName(i) : null));
		}
		
		// Given an empty array, toArray allocates a new array typed as the table schema interface
		// with one slot per list entry.
		return (MOMCTableSchemaInterface []) tableList.toArray(_EMPTY_SCHEMA_ARRAY);
	}

	@Override
	public MOMCTableSchemaInterface getSchemaForTableWithName(String tableName) {
		// Two lookups: public name to native name through the bridged schema, then native name to
		// the cached or newly built schema.
		return schemaForName(schemaNameForPublicName(tableName));
	}

	
	protected int indexForPublicName(String publicTableName) {
		// Gives -1 for any name not in the list, for example "ARCH1", since matching is
		// case-sensitive; that -1 is passed on to getTableName unchanged.
		return orderedTableNames().indexOf(publicTableName);
	}

	protected List orderedTableNames() {
		// Built once on first use; positions match the kMerTable constants, so "picuse" sits at 1
		// like kMerTablePicuse.
		if (_orderedTableNames == null) {
			_orderedTableNames = new ArrayList(MOMerSchema.kNumDefaultTables);
			_orderedTableNames.add("arch1");
			_orderedTableNames.add("picuse");
			_orderedTableNames.add("collections");
			_orderedTableNames.add("mprefs");
			_orderedTableNames.add("uiterms");
			_orderedTableNames.add("subjects");
			_orderedTableNames.add("jb");
			_orderedTableNames.add("projmembers");
			_orderedTableNames.add("thes");
		}
		return _orderedTableNames;
	}

	protected MOMCTableSchemaInterface schemaForName(String tableName) {
		MOMCTableSchemaInterface retVal = null;
		
		if (tableName != null) {
			// Cache keyed by native table name: the first request builds a MOMerTableSchema and
			// later requests for that name return the same object.
			retVal = (MOMCTableSchemaInterface) _schemasByName.get(tableName);
			if (retVal == null) {
				// bridgedSchema is fetched again here, so the new table schema may get null if the
				// connection throws at this point.
				retVal = new MOMerTableSchema(connection(), tableName, this, bridgedSchema());
				_schemasByName.put(tableName, retVal);
			}
			
		}
		return retVal;
	}
	
	protected String schemaNameForPublicName(String publicTableName) {
		MOMerSchema merSchema = bridgedSchema();
		return merSchema != null ? merSchema.getTableName(indexForPublicName(publicTableName)) : null;
	}

	/******************************************************************************************************************************************************************************************/
	/*                                                                                                                                                                                                      */
	/*         PRIVATE MEMBERS                                                                                                                                                                        */
	/*                                                                                                                                                                                                      */
	/******************************************************************************************************************************************************************************************/
	
	private void _init(MOMerConnection connection) {
		_connection = connection;
	}
	
	private static final MOMCTableSchemaInterface [] _EMPTY_SCHEMA_ARRAY = new MOMCTableSchemaInterface [] { };

	private MOMerConnection _connection;
	private List _orderedTableNames = null;
	/**
	 * Native table name to schema object; entries are added in schemaForName and never removed in
	 * this class.
	 */
	private Map _schemasByName = new HashMap();

}
