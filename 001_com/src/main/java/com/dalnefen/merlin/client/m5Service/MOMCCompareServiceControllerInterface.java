package com.dalnefen.merlin.client.m5Service;

import java.util.Collection;
import java.util.Map;

/**
* This is meant to refer to a component that compares a selected group
* of records.
*
* @risk Not yet complete.
* @todo Possibly add more options (e.g. COMPARED_FIELDS).
*/

public interface MOMCCompareServiceControllerInterface extends MOMCServiceControllerInterface {
	/**
	* Compare the provided array of records/IDs using the provided options.<br>
	* 
	* NOTE: An options of null may cause an error.<br>
	* 
	* Processing takes place asynchronously - will generate events via
	* its svcListener.  To ascertain whether processing is complete,
	* it is necessary to check for the presence or absence of an error
	* on a thread request.
	* @todo Add mechanism of adding error/thrownMessage to a threadRequest.
	* 
	* @param recordIDs An object [e.g. Array/Collection] enumerating the
	*		records to act upon.  May not be null or blank!
	* @param options As a rule, this should be a Map containing options
	*		appropriate to the service type.
	* @result Whether the request was accepted.
	**/
	public boolean compareRecords (Collection recordIDs, Map options);
}
