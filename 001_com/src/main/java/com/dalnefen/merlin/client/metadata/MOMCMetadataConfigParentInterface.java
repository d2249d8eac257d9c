package com.dalnefen.merlin.client.metadata;

/**
 * A listener/delegate-target of sorts for handling additions and
 * removals of MOMCMetadataConfig to the MOMCMetadataConfigManager.
 **/

public interface MOMCMetadataConfigParentInterface {
    /**
     * Get all of the MOMCMetadataConfig objects tracked by parent.
     */
    public MOMCMetadataConfig[] orderedConfigs();

    /**
     * Fetches an array of MOMCMetadataConfigs of this parent object which
     * are tracked by parent and are displayable.
     */
    public MOMCMetadataConfig[] displayableConfigs();

    /**
     * Fetches an array of MOMCMetadataConfigs for tracked MOMCMetadataConfig
     * objects.
     */
    public MOMCMetadataConfig[] userAccessibleConfigs();

    /**
     * Should be called by configList's parent for any new 'configObj'
     * being added to 'configList'.
     **/
    public void addConfig(MOMCMetadataConfig configObj);

    /**
     * Should be called by configList's parent for any 'configObj'
     * being removed from 'configList'.
     **/
    public void removeConfig(MOMCMetadataConfig configObj);
}
