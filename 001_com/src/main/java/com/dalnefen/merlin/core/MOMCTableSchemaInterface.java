package com.dalnefen.merlin.core;

/**
 * Provides access to information about tables.
 *
 */
public interface MOMCTableSchemaInterface extends MOMCSchemaInterface {
  /**
   * An array of all object schemas for fields defined by the table.
   *
   * @return field schemas for table fields
   */
  public MOMCFieldSchemaInterface[]	getSchemasForFields();

  /**
   * An array of all object schemas for displayable fields defined by the table.
   */
  public MOMCFieldSchemaInterface[]	getSchemasForDisplayableFields();

  /**
   * An array of all object schemas for editable fields defined by the table.
   */
  public MOMCFieldSchemaInterface[]	getSchemasForEditableFields();

  /**
   * An array of all object schemas for searchable fields defined by the table.
   */
  public MOMCFieldSchemaInterface[]	getSchemasForSearchableFields();

  /**
   * Returns the schema for the field with the given name.
   *
   * @param  name search argument
   * @return a field object matching the name or null
   */
  public MOMCFieldSchemaInterface getSchemaForFieldWithName(String name);

}
