/*
 * Service type keys used to register and look up controller factories; the registry lowercases
 * keys on both registration and lookup, so these uppercase values still match.
 */
package com.dalnefen.merlin.client.m5Service;

/**
* Service string constants.
**/

public interface MOMCServiceKeyConstants {

	public static final String COMPARE_RECORDS_SERVICE_KEY =
			"COMPARE_RECORDS";

	public static final String SEQUENTIAL_NAMING_OUTPUT_SERVICE_KEY =
			"SEQUENTIAL_NAMING_OUTPUT";

	public static final String OBJECT_OUTPUT_SERVICE_KEY =
			"OBJECT_OUTPUT";

	public static final String
			PRODUCTION_OUTPUT_UI_SERVICE_KEY =
			"PRODUCTION_OUTPUT_UI";

	public static final String
			NYT_CCI_OUTPUT_UI_SERVICE_KEY =
			"NYT_CCI_OUTPUT_UI";
}
