package com.dalnefen.merlin.client.m5Service;

import java.util.Collection;
import java.util.Map;

/**
* This is meant to refer to a component that outputs to some unnamed
* output location that needs to provide the following information:
* <ul>
* <li> an ordered list of inputs to be sent to the output
* (typically either object IDs or record IDs)
* <li> an appropriate encoding and format (consistent with either
*		the objects, or the caller)
* <li> any other properties required (perhaps a user interface will
*		be required - that's the idea of being a component).
*		For services that need this kind of option, there will likely
*		be a getPropertiesKey method.
* </ul>
*
* @todo complete
*/

public interface MOMCSequentialExportServiceControllerInterface extends MOMCServiceControllerInterface {
/**
* Once an object is obtained from
* this method, it is assumed that that's the output destination
* component to give to the object implementing this interface.
* When implementing this method, be sure to look for an existing
* destination and open it as well as to generate a new one.
*<br>
* @result null if not available (e.g. explicit choice not yet
*		made by user), a component "handle" if available.
**/
	public Object getSequentialOutputTarget ();

/**
* Output the provided data to the provided target using the provided
* options. Target must be returned by a call to getSequentialOutputTarget()
* on the same service controller.
* @param sequenceRecords A collection of records/IDs (probably) to act upon.
*		May not be null or blank!
* @result Whether the request was accepted (a true result does not
*		necessarily indicate that all the data will be OK.)
**/
	public boolean outputRecordSequence (Collection sequenceRecords, Map options);
}
