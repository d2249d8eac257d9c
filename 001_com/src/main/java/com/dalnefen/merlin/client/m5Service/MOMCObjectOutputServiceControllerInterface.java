package com.dalnefen.merlin.client.m5Service;

import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Map;

/**
* Meant for components that want to output data to some form of an object
* creation location that user can perhaps be presented options for.
*
* @design Perhaps make it possible to send data objects like records,
*		slices, etc?
* @todo Add mechanism for async notification of updates to available
*		outputTypes/destinations?
* @todo Add capabilities such as QUERY_DESTINATION_DATA?
**/

public interface MOMCObjectOutputServiceControllerInterface extends MOMCServiceControllerInterface {
/** The key for the optional service constant.  Should usually refer to id
* of an output type.**/
	public static final String OUTPUT_TYPE_KEY = "outputType";
/** The key for the optional service constant.  Should usually refer to a
* long name (id) of the output destination.  It is expected (but possibly
* not enforced) that the destination should be one of the ones indicated
* on the outputServices tree, below an indicated outputType.**/
	public static final String OUTPUT_DESTINATION_KEY =
			"outputDestination";

/** A bit hacky at the moment.  This key is for putting into a map
* (the value of one of the keys, above) - it uniquely gives an id (long name)
* of the corresponding displayName, which is intended for display purposes.
* Hopefully, someday, these will be intelligently wrapped, but for now,
* this is an OK hack. **/
	public static final String DISPLAY_NAME_METADATA_KEY =
			"displayName";

	/**
	 * Values meant for the OUTPUT_TYPE_KEY entry of the options map passed to outputObjects.
	 */
	public static final String APPLICATION_OUTPUT_TYPE_VALUE =
			"application";
	public static final String FOLDER_OUTPUT_TYPE_VALUE =
			"folder";
	public static final String REMOTE_OUTPUT_TYPE_VALUE =
			"remote";

/**
* Outputs the provided array of data objects
* using the provided options.<br>
* 
* Returns true if request can guarantee success, false if it cannot
* even be started.  Typically processing takes place asynchronously - will
* generate events via service listener when completed.
* 
* @param dataObjects Some sort of collection containing items that respresent
*		a logical data entity (at least at the implementer's level)
*		such as record IDs, and slices.
* @param options Map of key-value pairs indicating the basic type
*		of output destination.  Makes sense for
*		this to be a map because there may be various URI parts to this,
*		and these need to be assembled in a predetermined REGISTERED
*		way, so that type+destination makes sense (in the sense that it
*		uniquely identifies a destination app's internal representation
*		of how to output the data).  Examples:
*		<ul>
*		<li> Desired folder (in DalneFen)
*		<li> App bundle ID (for booting, then communicating with an Applescript
*		receiver capable of handling our stuff)?
*		<li> something else?
*
* @result Whether the request was accepted. Note that a finding of
*		success is not sufficient to imply that there are subsequent
*		error messages - it is only local to the interface.
**/
	boolean outputObjects (Collection dataObjects, Map options);

/**
* Get a list of supported output types.
*
* @result a list of the strings denoting the types.  Should never be null,
*		but may be empty.
**/
	public Collection getOutputTypeKeys ();

/**
* Get a map of key-value pairs denoting each output type's metadata.
*
* Metadata should include info about each logical (and correspondingly
* physical) interface leading to the final destination.
*
* Map entries are:
* <dl>
*	<dt>&lt;end point (destination) ref&gt; +
*		&lt;following end point (dest) ref&gt; + ... =>
* <dd>&lt;some representation of an icon suitable for going with
*		the name&gt;
*	<dt><i>&lt;end point (destination) ref&gt;</i>
		<i>&lt;following end point (dest) ref&gt;</i> ... +
*		+ <tt>.</tt> +
*		<i>&lt;HIERARCHY_NODE_TYPE_KEY&gt;</i> =>
*	<dd><i>&lt;the key that produced a map of us for a higher level
*			end point&gt;<i>
*	<dt><i>&lt;end point (destination) ref&gt;</i>
*		<i>&lt;following end point (dest) ref&gt;</i> + ... +
*		<i>&lt;some key's value&gt;</i> +
*		<tt>.</tt> +
*		<i>&lt;HIERARCHY_NODE_TYPE_KEY&gt;</i> =>
*	<dd><i>&lt;key&gt;</i>
* <dt><i>&lt;end point (destination) ref&gt;</i>
*		<i>&lt;following end point (dest) ref&gt;</i> + ... +
*		<i>&lt;some key's value&gt;</i> +
*		<tt>.</tt> +
*		<i>&lt;PARENT_DESCRIPTION_KEY&gt;</i> =>
*	<dd>A version of an end point (destination) ref
*		as it should appear when displayed -
*		This is useful to enable us to more easily display the
*		destination - as well as to enable immediate retasking of
*		any value corresponding to one of the keys at a
*		higher level.<br>
*		NOTE: To be completely safe, include
*		DISPLAY_NAME_METADATA_KEY and appropriate value in every map.
*		This will be the safest way to
*		be sure everything will be displayed properly.
*	<dt>NOTE: none of the metadata stuff goes into a redistributing map.
*		E.g. empty means leaf. <tt>.</tt> + <i>&lt;any key&gt;</i> in a map
*		will overwrite others.  This is in favor of simplicity.
* </dl>
*
* The method is meant to enable enumeration of the possibilities,
* as well as the ability to know what gets selected at any given level
* in the hierarchy (by a preceding query).
*		
*
* May return null if the outputType is not valid.
* May return an empty map if no descriptors are currently
* possible.
*
* @param outputTypeKey One of the keys given us by getOutputTypeKeys()
* 		Will distribute for this (especially if outputDestinations
*		are desired at high levels of detail).
* @result a map of displayed output destinations accessible from
*		this view.  (each is a hierarchical item, e.g. a map,
*		and the leaf nodes are each either a string which allow
*		access to another level(if recognized by output controller), or
*		a value of null instead of another map.  Good general way of not
*		dictating the elements included in the map.
**/
	public Map getOutputTypeMetadata (String outputTypeKey);

/**
* Add an OutputServiceListener to listen for changes to the list of
* destinations.  Changes would include not only added destinations,
* but also removed ones.
**/
	public void addOutputServiceListener (OutputServiceListener outputListener);
/**
* Remove an OutputServiceListener previously added to listen for changes
* to the list of destinations.
**/
	public void removeOutputServiceListener (OutputServiceListener outputListener);

	/**
	 * Notified when the set of destinations under an output type changes, for both additions and
	 * removals.
	 */
	public static interface OutputServiceListener extends EventListener {
		public void outputDestinationsChanged (OutputServiceEvent evt);
	}

	/**
	 * Reports a destination change for one output type; the event ID is expected to be one of the
	 * constants declared here.
	 */
	public static class OutputServiceEvent extends EventObject {

		/**
		 * Currently the only event ID defined for this event.
		 */
		public static final int OUTPUT_DESTINATIONS_CHANGED = 1;

		private Collection _destinations;
		private int _eventID;
		private String _outputType;

		/**
		 * The source is typed as the output controller so that listeners can query it again, for
		 * example through getOutputTypeMetadata.
		 */
		public OutputServiceEvent (MOMCObjectOutputServiceControllerInterface source,
				int eventID, String outputType, Collection destinations) {
			super (source);
			_eventID = eventID;
			// Keeps the caller's collection reference as given, so later changes to that
			// collection are visible through getDestinations.
			_destinations = destinations;
			_outputType = outputType;
		}

		public int getID () {
			return _eventID;
		}

		public String getOutputType () {
			return _outputType;
		}

		public Collection getDestinations () {
			return _destinations;
		}
	}
}
