package com.dalnefen.merlin.client.metadata;

/**
 * Both methods may return null when nothing is available.
 */
public interface MOMCMetadataConfigSourceInterface {

/** Fetches MOMCMetadataFieldConfigs to load into MOMCMetadataConfigManager. **/
public MOMCMetadataFieldConfig[] getFieldConfigs();
/** Fetches MOMCMetadataGroupConfigs to load into MOMCMetadataConfigManager. **/
public MOMCMetadataGroupConfig[] getGroupConfigs();
}
