/*
 * Loads field configurations from a preferences store, binding each to a field schema looked up by
 * name in the connection's "arch1" table. createMetadataConfig returns null for names without a
 * schema, and loadFieldConfigs turns the parent's loaded collection into a typed array. The
 * commit-immediately and editor-class keys are registered as excluded properties at construction.
 */
package com.dalnefen.merlin.client.metadata;

import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCTableSchemaInterface;
import com.dalnefen.util.MOPropertyNode;

import java.util.Collection;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

class MOMCMetadataFieldConfigPreferences extends MOMCMetadataConfigListPreferences {

  // Instance Variables
  ///////////////////////////////////////////////////////////////////////////

  private MOMCConnectionInterface _connection;

  ///////////////////////////////////////////////////////////////////////////

  public MOMCMetadataFieldConfigPreferences(MOMCConnectionInterface connection, 
					    Preferences backingStore,
                       Preferences systemConfigBackingStore) {
    super(backingStore, systemConfigBackingStore);
    _init(connection);
  }

  ///////////////////////////////////////////////////////////////////////////

  public MOMCConnectionInterface connection() {
    return _connection;
  }

  ///////////////////////////////////////////////////////////////////////////

  public MOMCMetadataConfig createMetadataConfig(String nodeName) {
    // The new node is named after the field; the field config constructor uses it as its backing
    // storage.
    MOPropertyNode configStorage = new MOPropertyNode(nodeName);

    // A name with no matching schema yields null, not an exception.
    MOMCFieldSchemaInterface schema = this.getSchemaForField(nodeName);
    if (schema != null) {
      return new MOMCMetadataFieldConfig(schema, configStorage);
    }

    return null;
  }

  public MOMCMetadataFieldConfig[] loadFieldConfigs()
    throws BackingStoreException {
    Collection list = this.loadConfigList();
    // The elements of the collection must all be MOMCMetadataFieldConfig instances, or toArray
    // throws ArrayStoreException.
    return (MOMCMetadataFieldConfig[])list.toArray(new MOMCMetadataFieldConfig[list.size()]);
  }

  // Protected Methods
  ///////////////////////////////////////////////////////////////////////////

  protected MOMCFieldSchemaInterface getSchemaForField(String fieldName) {
      // The table name is fixed; the schema manager must return a table for it, or the next line
      // throws NullPointerException.
      MOMCTableSchemaInterface table =
      this.connection().schemaManager().getSchemaForTableWithName("arch1");
    return table.getSchemaForFieldWithName(fieldName);
  }

  // Private Methods
  ///////////////////////////////////////////////////////////////////////////

  private void _init(MOMCConnectionInterface connection) {
    _connection = connection;

    // Registered during construction, so the exclusions are in place before the first load.
    this.addPropertyToExclude(MOMCMetadataFieldConfig.COMMIT_VALUE_IMMEDIATELY_PROP);
    this.addPropertyToExclude(MOMCMetadataFieldConfig.EDITOR_CLASS_PROP);
  }
}
