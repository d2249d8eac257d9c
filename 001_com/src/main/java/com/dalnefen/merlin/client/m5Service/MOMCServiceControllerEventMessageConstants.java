package com.dalnefen.merlin.client.m5Service;

/**
* Interface solely for the definition of constants relevant to
* messageIDs, as well as the keys that may be used in messageInfos.
**/

public interface MOMCServiceControllerEventMessageConstants {

/** A sent message ID.  Pertains to productionOutput, such as
* the production output service. **/
	public static final String PRODUCTION_OUTPUT_PERFORMED_ID =
			"productionOutputPerformed";
/**
* For use within productionOutputPerformed messageInfo map.
*
* Note: an affectedRecords key was previously considered,
* but I think only ONE record may be affected by any one
* output operation (and it is even suspected that events may
* be guaranteed to be cancelled by another part of the app from
* generating undue events are anyway).
**/
	public static final String AFFECTED_RECORD_KEY =
			"affectedRecord";
}
