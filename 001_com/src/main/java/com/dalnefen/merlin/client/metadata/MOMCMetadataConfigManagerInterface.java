package com.dalnefen.merlin.client.metadata;

/**
 * Lookups and filtered views over the field configs of a metadata configuration.
 */
public interface MOMCMetadataConfigManagerInterface {

/** Fetches relevant config for a given field name. **/
public MOMCMetadataFieldConfig configurationForField(String fieldName);
/** Fetches list of MOMCMetadataFieldConfig for all fields, regardless of their displayability or editability. **/
public MOMCMetadataFieldConfig[] configurationsForAllFields();
/** Fetches list of MOMCMetadataFieldConfig for fields that should be displayed in FieldEditor. **/
public MOMCMetadataFieldConfig[] configurationsForDisplayableFields();
/** Fetches list of MOMCMetadataFieldConfig for fields that user can edit in FieldEditor. **/
public MOMCMetadataFieldConfig[] configurationsForEditableFields();
/** Fetches list of MOMCMetadataFieldConfig for fields that user can search against. **/
public MOMCMetadataFieldConfig[] configurationsForSearchableFields();

}
