package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCTaxonomyHierarchyInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyManagerInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides a registry for MOMCTaxonomyHierarchy objects
 */
public class MOMerTaxonomyManager extends MOMerCancelableObject implements MOMCTaxonomyManagerInterface {

	/**
	 * Creates the taxonomy manager with a connection.
	 * 
	 * @param connection
	 *            The connection opened between the client and Server from which
	 *            to obtain Taxonomy hierarchies.
	 */
	public MOMerTaxonomyManager(MOMerConnection connection) {
		super(connection);
		_init();
	}

	/*
	 * From MOMCTaxonomyManagerInterface (non-Javadoc) Gets all taxonomy types
	 * known.
	 */
	public Object[] getTaxonomyTypes() {
		// The keys are the fixed lower-case strings registered in _init: "person" and "taxonomy".
		return _hierarchiesByKey.keySet().toArray();
	}

	/*
	 * From MOMCTaxonomyManagerInterface (non-Javadoc) Gets the taxonomy
	 * hierarchy for a given taxonomy type.
	 */
	public MOMCTaxonomyHierarchyInterface getTaxonomyHierarchyForKey(Object key) {
		// Keys are lower-cased so that lookup ignores case. A null key throws a
		// NullPointerException here.
		key = key.toString().toLowerCase();
		return (MOMCTaxonomyHierarchyInterface) _hierarchiesByKey.get(key);
	}

	/**
	 * Gets the Person Server object.
	 * 
	 * @return The Person Server object.
	 */
	protected MOMerPersons getPersonsRef() {
		try {
			final MOMerServer bridged = connection().getBridgedServer();
			final MOMerPersons retVal = bridged.getPersonsRef();
			return retVal;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Gets the Topics Server object.
	 * 
	 * @return The Topics Server object.
	 */
	protected MOMerTopics getTopicsRef() {
		try {
			final MOMerServer bridged = connection().getBridgedServer();
			final MOMerTopics retVal = bridged.getTopicsRef();
			return retVal;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Initialization
	 */
	private void _init() {
		try {
			// If building the first hierarchy throws, the second is never registered. The manager
			// then reports fewer taxonomy types.
			_hierarchiesByKey.put("person", new MOMerPersonsHierarchy(this.connection(), getPersonsRef(), "person"));
			_hierarchiesByKey.put("taxonomy", new MOMerTopicsHierarchy(this.connection(), getTopicsRef(), "taxonomy"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Table of hierarchies
	 */
	private Map _hierarchiesByKey = new HashMap();
}
