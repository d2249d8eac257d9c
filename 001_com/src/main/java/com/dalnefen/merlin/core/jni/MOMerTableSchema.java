package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCDefaultSchema;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCSchemaInterface;
import com.dalnefen.merlin.core.MOMCTableSchemaInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table schema whose field schemas are fetched from the bridged MOMerSchema and cached by
 * upper-cased logical name.
 */
class MOMerTableSchema extends MOMCDefaultSchema implements MOMCTableSchemaInterface {

	/**
	 * The table schema for no columns.
	 */
	private static final MOMCFieldSchemaInterface[] _EMPTY_SCHEMA_LIST = new MOMCFieldSchemaInterface[0];

	/**
	 * A constant string array for no strings.
	 */
	private static final String[] _EMPTY_STRING_ARRAY = new String[0];

	/**
	 * Creates a new MOMerTableSchema instance.
	 * 
	 * @param connection
	 *            The <CODE>MOMCCollectionsConnectionInterface</CODE> which
	 *            created the table schema.
	 * @param name
	 *            The logical table name for the table schema.
	 * @param parent
	 *            The parent schema for the table schema.
	 * @param bridgedSchema
	 *            The Merlin table which this schema represents.
	 */
	public MOMerTableSchema(MOMerConnection connection, String name, MOMCSchemaInterface parent, MOMerSchema bridgedSchema) {
		super(name, parent);
		_init(connection, bridgedSchema);
	}

	/**
	 * Returns the Merlin connection
	 */
	public MOMerConnection connection() {
		return _connection;
	}

	/**
	 * Returns the schema in the 1.x implementation
	 */
	public MOMerSchema bridgedSchema() {
		return _bridgedSchema;
	}

	/**
	 * Gets the field schema for all the columns in the table represented by the
	 * table schema.
	 * 
	 * @return A list of field schemas for all the columns in the table
	 *         represented by the table schema. Returns an empty array (never
	 *         <B>null</B>) if there are no columns in the table.
	 */
	public synchronized MOMCFieldSchemaInterface[] getSchemasForFields() {
		// This is the only list looked up by this table's own name. The other field lists depend
		// on which table this is.
		return schemasForNames(bridgedSchema().getFieldList(this.getName()));
	}

	/**
	 * Gets the field schema for the displayable columns in the table
	 * represented by the schema. Displayable columns are those which shouldn't
	 * be hidden to any user of the item.
	 * 
	 * @return A list of field schemas for the displayable columns in the table
	 *         represented by the table schema. Returns an empty array (never
	 *         <B>null</B>) if there are no columns marked as displayable in the
	 *         table.
	 */
	public synchronized MOMCFieldSchemaInterface[] getSchemasForDisplayableFields() {
		MOMCFieldSchemaInterface[] retVal = _EMPTY_SCHEMA_LIST;

		// Only the "arch1" table, compared without regard to case, has displayable fields. Every
		// other table gets the shared empty array.
		if ("arch1".equalsIgnoreCase(this.getName())) {
			retVal = schemasForNames(bridgedSchema().getDisplayFieldList());
		}

		return retVal;
	}

	/**
	 * Gets the field schema for the editable columns in the table represented
	 * by the schema.
	 * 
	 * @return A list of field schemas for the editable columns in the table
	 *         represented by the table schema. Returns an empty array (never
	 *         <B>null</B>) if there are no editable columns in the table.
	 */
	public synchronized MOMCFieldSchemaInterface[] getSchemasForEditableFields() {
		MOMCFieldSchemaInterface[] retVal = _EMPTY_SCHEMA_LIST;

		// As with displayable fields, only "arch1" has editable fields.
		if ("arch1".equalsIgnoreCase(this.getName())) {
			retVal = schemasForNames(bridgedSchema().getEditFieldList());
		}

		return retVal;
	}

	/**
	 * Get the field schema for the searchable columns in the table represented
	 * by the schema.
	 * 
	 * @return A list of field schemas for the searchable columns in the table
	 *         represented by the table schema. Returns an empty array (never
	 *         <B>null</B>) if there are no searchable columns in the table.
	 */
	public synchronized MOMCFieldSchemaInterface[] getSchemasForSearchableFields() {
		MOMCFieldSchemaInterface[] retVal = _EMPTY_SCHEMA_LIST;

		// "arch1" uses the search field list and "picuse" uses the production search list. Any
		// other table has no searchable fields.
		if ("arch1".equalsIgnoreCase(this.getName())) {
			retVal = schemasForNames(bridgedSchema().getSearchFieldList());
		} else if ("picuse".equalsIgnoreCase(this.getName())) {
			retVal = schemasForNames(bridgedSchema().getProductionSearchFieldList());
		}

		return retVal;
	}

	/**
	 * Gets the field schema for the column with the specified name in the table
	 * represented by the table schema. The parameter is the <I>logical</I> name
	 * of the column. This method will return <B>null</B> if no column with the
	 * specified name exists in the table.
	 * 
	 * @param name
	 *            The logical name of the column for which to return the schema.
	 * 
	 * @return The field schema for the specified column, or <B>null</B> if the
	 *         column cannot be found.
	 */
	public synchronized MOMCFieldSchemaInterface getSchemaForFieldWithName(String name) {
		return this.schemaForName(name);
	}

	/**
	 * Gets the field schema for the column of the specified name, caching it
	 * for later lookups.
	 * 
	 * @param name
	 *            The column's logical name.
	 */
	protected MOMCFieldSchemaInterface schemaForName(String name) {
		MOMCFieldSchemaInterface retVal = null;
		if (name != null) {
			// Upper-casing makes lookups case-insensitive, so "caption" and "Caption" share one
			// cache entry.
			name = name.toUpperCase();

			// Check the cache...
			retVal = (MOMCFieldSchemaInterface) _schemasByName.get(name);

			if (retVal == null) {
				// Get the field schema from the 1.x manager...
				MOMerFieldSchema bridgedFieldSchema = bridgedSchema().getFieldSchema(this.getName(), name);
				// A name the bridged schema doesn't know is not cached. Each later lookup asks the
				// bridged schema again and gets null.
				if (bridgedFieldSchema != null) {
					// Create the bridged schema...
					retVal = new MOMerFieldSchemaImpl(connection(), this, bridgedFieldSchema);

					// Save in map for later...
					_schemasByName.put(name, retVal);
				}
			}
		}
		return retVal;
	}

	/**
	 * Returns field schemas for the specified list of column names.
	 * 
	 * @param names
	 *            The list of logical names for columns in the table.
	 */
	protected MOMCFieldSchemaInterface[] schemasForNames(String[] names) {
		MOMCFieldSchemaInterface[] retVal = _EMPTY_SCHEMA_LIST;

		if (names != null) {
			final List schemaList = new ArrayList(names.length);
			for (int i = 0; i < names.length; i++) {
				MOMCFieldSchemaInterface schema = this.schemaForName(names[i]);
				// Unknown names are dropped, so the result can be shorter than the input list but
				// never contains null.
				if (schema != null) {
					schemaList.add(schema);
				}
			}
			// The zero-length constant is passed only as a type template. toArray creates a new
			// array whenever the list is non-empty.
			retVal = (MOMCFieldSchemaInterface[]) schemaList.toArray(_EMPTY_SCHEMA_LIST);
		}
		return retVal;
	}

	private void _init(MOMerConnection connection, MOMerSchema bridgedSchema) {
		// Other setup...
		_connection = connection;
		_bridgedSchema = bridgedSchema;
	}

	private MOMerSchema _bridgedSchema;
	private MOMerConnection _connection;
	/**
	 * The cache is guarded by the synchronized public getters. Every public getter
	 * that reaches it is synchronized.
	 */
	private Map _schemasByName = new HashMap();
}
