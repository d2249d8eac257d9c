package com.dalnefen.merlin.client.m5Service;

/**
* Centralized constants for the client services packages.
**/

public interface MOMCServicePrefsConstants {

/** The property key to use when getting (or setting?) the output
* UI type requested for use.  If set, should be one of the service
* keys defined in the MOMCServiceKeyConstants interface. **/
	public static final String PRODUCTION_OUTPUT_UI_TYPE_PROP =
			"productionUiType";

/** The path to the output services node in our standard services node. **/
	public static final String OUTPUT_SERVICES_NODE_PATH =
			"services/output";
}
