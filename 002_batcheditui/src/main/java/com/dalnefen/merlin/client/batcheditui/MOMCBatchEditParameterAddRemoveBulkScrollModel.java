/*
 * Extends the bulk add/remove scroll model so keyword fields accept values outside their
 * predefined list. shouldAllowCustomValues looks up the parameter's name in the realm's metadata
 * configuration and answers true for keyword fields; otherwise it defers to the base rule. The
 * configuration manager is fetched on first use and cached for the life of the model.
 */
package com.dalnefen.merlin.client.batcheditui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.views.parameter.MOParameterAddRemoveBulkScrollModel;
import com.dalnefen.views.parameter.MOParameterInterface;
import com.dalnefen.views.parameter.MOParameterSetController;

public class MOMCBatchEditParameterAddRemoveBulkScrollModel extends MOParameterAddRemoveBulkScrollModel
{
    private MOMCMetadataConfigManager _mdConfigMgr;

    public MOMCBatchEditParameterAddRemoveBulkScrollModel(MOUIRealm uiRealm, MOParameterSetController pSet)
    {
        super(uiRealm, pSet);
        _init();
    }
    
    public MOMCMetadataConfigManager getMetadataConfigManager()
    {
        if (_mdConfigMgr == null) {
            _mdConfigMgr = MOMCMetadataConfigManager.getMetadataConfigManagerForRealm(uiRealm());
        }
        return _mdConfigMgr;
    }
    
    /**
     * Returns true if the parameter is defined as a keyword field;
     * otherwise falls back to the default implementation.
     */
    public boolean shouldAllowCustomValues(MOParameterInterface param)
    {
        String fieldName = param.getName();
        MOMCMetadataConfigManager cfgMgr = getMetadataConfigManager();
        // A name with no field configuration gets null here and falls through to the inherited
        // answer.
        MOMCMetadataFieldConfig fieldConfig = cfgMgr.configurationForField(fieldName);
        if (fieldConfig != null && fieldConfig.isKeyword()) {
        	return true;
        }
    	return super.shouldAllowCustomValues(param);
    }
    
    private void _init()
    {
    }
}
