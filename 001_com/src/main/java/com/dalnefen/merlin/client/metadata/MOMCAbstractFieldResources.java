/*
 * Holds the configuration manager and field config for one metadata field. It derives the schema
 * from the field config and the auto-complete database from the manager. The field's editor
 * controller comes from the subclass factory, created on first request and cached, so later calls
 * return the same instance.
 */
package com.dalnefen.merlin.client.metadata;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.views.MOMCFieldAutoCompleteDatabase;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;

public abstract class  MOMCAbstractFieldResources
    extends MOUIRealmOwner
{
    private MOMCMetadataConfigManager            _configManager;
    private MOMCMetadataFieldConfig              _fieldConfig;
    private MOMCAbstractFieldEditorController    _fieldEditorController;


    public MOMCAbstractFieldResources(MOUIRealm uiRealm,
                                      MOMCMetadataConfigManager cfgMgr,
                                      MOMCMetadataFieldConfig fieldConfig)
    {
        super(uiRealm);
        _init(cfgMgr, fieldConfig);
    }

    public MOMCMetadataConfigManager  metadataConfigManager()
    {
        return  (_configManager);
    }

    public MOMCFieldAutoCompleteDatabase  fieldAutoCompleteDatabase()
    {
        // Requires a configuration manager, since it is dereferenced directly.
        return  (metadataConfigManager().fieldAutoCompleteDatabase());
    }

    public MOMCFieldSchemaInterface  fieldSchema()
    {
        return  (fieldConfig().fieldSchema());
    }

    public MOMCMetadataFieldConfig  fieldConfig()
    {
        return  (_fieldConfig);
    }

    public MOMCAbstractFieldEditorController  fieldEditorController()
    {
        // Not synchronized. If the factory returns null, the next call tries again.
        if (_fieldEditorController == null) _fieldEditorController = createFieldEditorController();

        return  (_fieldEditorController);
    }

    public abstract MOMCAbstractFieldEditorController  createFieldEditorController();


    //
    // Private interface
    //
    private void  _init(MOMCMetadataConfigManager cfgMgr,
                        MOMCMetadataFieldConfig fieldConfig)
    {
        _configManager = cfgMgr;
        _fieldConfig = fieldConfig;
    }
}
