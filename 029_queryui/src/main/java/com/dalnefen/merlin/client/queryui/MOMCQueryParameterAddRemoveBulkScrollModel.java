/*
 * A bulk add/remove scroll model for query parameters: it always lets the "KeywordSearch"
 * parameter accept free text and leaves every other parameter to the base class. It also caches
 * the realm's metadata configuration manager, which is looked up on first request.
 */
package com.dalnefen.merlin.client.queryui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.views.parameter.MOParameterAddRemoveBulkScrollModel;
import com.dalnefen.views.parameter.MOParameterInterface;
import com.dalnefen.views.parameter.MOParameterSetController;

/**
	Parameter add remove bulk scroll model specialized for managing queries.
 */
public class MOMCQueryParameterAddRemoveBulkScrollModel extends MOParameterAddRemoveBulkScrollModel {
	
	/**
	 * Set on the first getMetadataConfigManager call and reused after that.
	 */
	private MOMCMetadataConfigManager _mdConfigMgr;
	
	public MOMCQueryParameterAddRemoveBulkScrollModel(MOUIRealm uiRealm, MOParameterSetController pSet) {
		super(uiRealm, pSet);
		_init();
	}
	
	public MOMCMetadataConfigManager getMetadataConfigManager() {
		if (_mdConfigMgr == null) {
			_mdConfigMgr = MOMCMetadataConfigManager.getMetadataConfigManagerForRealm(uiRealm());
		}
		return _mdConfigMgr;
	}
	
	/**
	 * The name match ignores case, so "keywordsearch" is also let through.
	 */
	public boolean shouldAllowCustomValues(MOParameterInterface param) {
		String fieldName = param.getName();
		if ("KeywordSearch".equalsIgnoreCase(fieldName)) {
			// The keyword search field always accepts free text
			return true;
		}
		return super.shouldAllowCustomValues(param);
	}
	
	private void _init() {
	}
}
