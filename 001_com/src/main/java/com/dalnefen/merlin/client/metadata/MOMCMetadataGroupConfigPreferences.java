/*
 * Builds `MOMCMetadataGroupConfig` objects for the inherited preferences-list loader and returns
 * the loaded groups as a typed array. `createMetadataConfig` makes an empty group whose property
 * node takes the given node name. `loadGroupConfigs` converts the collection returned by the
 * inherited `loadConfigList`.
 */
package com.dalnefen.merlin.client.metadata;

import com.dalnefen.util.MOPropertyNode;

import java.util.Collection;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

//
// MOMCMetadataGroupConfigPreferences
// ----------------------------------
// MOMCMetadataGroupConfigPreferences reads MOMCMetadataGroupConfig
// objects from a preferences tree into MOMCMetadataGroupConfig
// objects.
//
//

class MOMCMetadataGroupConfigPreferences extends MOMCMetadataConfigListPreferences {

    public MOMCMetadataGroupConfigPreferences(Preferences backingStore, Preferences systemConfigBackingStore) {
        super(backingStore, systemConfigBackingStore);
        _init();
    }


    public MOMCMetadataConfig createMetadataConfig(String nodeName) {
        MOPropertyNode configStorage = new MOPropertyNode(nodeName);
        return new MOMCMetadataGroupConfig(configStorage);
    }

    /**
     * `toArray` with a typed array throws `ArrayStoreException` if any loaded element is not a
     * `MOMCMetadataGroupConfig`.
     */
    public MOMCMetadataGroupConfig[] loadGroupConfigs() throws BackingStoreException {
        Collection list = loadConfigList();
        return (MOMCMetadataGroupConfig[])list.toArray(new MOMCMetadataGroupConfig[list.size()]);
    }




    private void _init() {
    }


}
