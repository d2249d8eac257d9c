/*
 * Wraps a query database view so that its description comes from a parameter translator. The
 * nested Factory finds a parameter set controller in the window controller's UI realm under
 * "searchParamSetController", or builds one for that realm's connection document, and passes it to
 * the constructor. The constructor runs the superclass setup before _init because the translator
 * is built from connection() and getQuery(), which the superclass supplies.
 */
package com.dalnefen.merlin.client.m5QuerySupport;

import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCQueryDatabaseView;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.views.parameter.MOParameterSetController;

/**
 *  MOMCEnhancedQueryDatabaseView
 */
public class MOMCEnhancedQueryDatabaseView extends MOMCQueryDatabaseView {
	
	private MOMCQueryParametersTranslator _paramTranslator;

	public static class Factory implements MOMCQueryDatabaseView.FactoryInterface {
		public MOMCQueryDatabaseView createQueryDatabaseView(MOMCDatabaseViewWindowControllerInterface winController, 
				boolean isSearchingTrash, MOMCQueryInterface query, MOMCRecordSetInterface queryRecordSet) {
			// Any value stored under this key must be a MOMCQueryParameterSetController, or the
			// cast throws ClassCastException.
			MOMCQueryParameterSetController pSetController = (MOMCQueryParameterSetController)winController.uiRealm().getProperty("searchParamSetController");
			//  If one doesn't already exist in the uiRealm, we need to create a default one
			if(pSetController == null) {
				// getInstanceForRealm returns null if the properties resource cannot be parsed or
				// read, and that null is passed on to the view.
				pSetController = MOMCQueryParameterSetController.getInstanceForRealm(
						MOMCConnectionDocRealm.connectionDocRealmForRealm(winController.uiRealm()));
			}
			return new MOMCEnhancedQueryDatabaseView(winController, isSearchingTrash, query, queryRecordSet, pSetController);
		}
	}

	public MOMCEnhancedQueryDatabaseView(MOMCDatabaseViewWindowControllerInterface winController, 
											boolean isSearchingTrash, MOMCQueryInterface query,
												MOMCRecordSetInterface queryRecordSet,MOParameterSetController paramSetController) {
		super(winController, isSearchingTrash, query, queryRecordSet);
		_init(paramSetController);
    }
	
    public MOMCQueryParametersTranslator getQueryParametersTranslator() {
        return _paramTranslator;
    }
    
    /**
     * Returns a human-readable description of the query, translated through the QueryParametersTranslator.
     */
    public String getDescription() {
    		// _paramTranslator is assigned once in _init during construction, so it is set before
    		// this can be called on a built view.
    		return getQueryParametersTranslator().getHumanReadableRepresentation();
    }

	private void _init(MOParameterSetController paramSetController) {
		_paramTranslator = new MOMCQueryParametersTranslator(connection(),paramSetController,getQuery());
    }
}
