/*
 * Bundles a connection window, a group config and the editor group built from that group's field
 * resources. The editor group is created once, in the constructor, through the overridable
 * `createEditorContainer`, and returned unchanged by `getEditorContainer`.
 */
package com.dalnefen.merlin.client.metadata;

import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;

//
// MOMCMetadataGroupResources - conveys UI resources for editing metadata-based objects
// -------------------------------------------------------------------------------------
// This class provides a convenient API for conveying the UI components needed to support
// view and edit actions over a collection of metadata-based fields sharing the same
// MOMCMetadataGroupConfig.
//
//

public class MOMCMetadataGroupResources {

    public MOMCMetadataGroupResources(MOMCConnectionDocWindow connectionWindow,
                                      MOMCMetadataGroupConfig groupConfig,
                                      MOMCMetadataFieldResources[] orderedFieldResources) {
        _init(connectionWindow, groupConfig, orderedFieldResources);                                       
    }

    public MOMCConnectionDocWindow connectionDocWindow() {
        return _connectionDocWindow;
    }

    public MOMCMetadataGroupConfig groupConfig() {
        return _groupConfig;
    }

    public MOMCMetadataEditorGroup getEditorContainer() {
        return _editorContainer;
    }


    /**
     * Called from `_init` during construction, so a subclass override runs before that subclass's
     * own fields are initialised. It reads `groupConfig()`, so `_groupConfig` must be assigned
     * before this call. The title is the group's display name, and the field column gets the fixed
     * preferred width.
     */
    protected MOMCMetadataEditorGroup createEditorContainer(MOMCMetadataFieldResources[] fieldResources) {
        MOMCMetadataEditorGroup retVal = new MOMCMetadataEditorGroup(groupConfig().displayName(), fieldResources);
        retVal.setPreferredWidthOfFieldColumn(new Integer(FIELD_COLUMN_PREF_WIDTH));
        return retVal;
    }
    
    private void _init(MOMCConnectionDocWindow connectionDocWindow,
                       MOMCMetadataGroupConfig groupConfig,
                       MOMCMetadataFieldResources[] orderedFieldResources) {
        // Assignment order matters: the editor container is built last because it depends on
        // `_groupConfig`.
        _connectionDocWindow = connectionDocWindow;
        _groupConfig = groupConfig;
        _editorContainer = createEditorContainer(orderedFieldResources);

    }

    /**
     * Passed boxed as an `Integer` to `setPreferredWidthOfFieldColumn`.
     */
    public static final int FIELD_COLUMN_PREF_WIDTH = 128;

    private MOMCConnectionDocWindow _connectionDocWindow;
    private MOMCMetadataGroupConfig _groupConfig;
    private MOMCMetadataEditorGroup _editorContainer;

    private MOMCMetadataFieldResources[] _orderedFieldResources;
}
