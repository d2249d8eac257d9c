package com.dalnefen.merlin.client.m5Service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
* Simple implementation of the ServiceRegistryInterface.  See that
* file for method descriptions.
* TODO: Add support for listeners for when a registration occurs.
**/

public class MOMCServiceRegistry implements MOMCServiceRegistryInterface {

	/**
	 * One registry entry. The same factory may appear in several entries, each under a different
	 * service key.
	 */
	protected static class FactoryInfo {
		public String service;
		public MOMCServiceControllerFactoryInterface factory;

		public FactoryInfo (String inServiceKey,
				MOMCServiceControllerFactoryInterface inFactory) {
			super ();
			service = inServiceKey;
			factory = inFactory;
		}
/** This needs to be included when overriding the equals(Object) method. **/
		public int hashCode () {
			// Hashes only the factory, so the hash stays consistent with equals, which ignores the
			// service key.
			return factory.hashCode();
		}
/**
* @result true if the factories are equal; the service is not compared.
**/
		public boolean equals (Object other) {
			if (other == this) {
				return true;
			}
			if (other instanceof FactoryInfo) {
				// Two entries for the same factory under different keys count as equal.
				return (factory.equals (((FactoryInfo) other).factory));
			} else {
				return false;
			}
		}
	}

/** The information about registered factories and their associated
* services. **/
	private List _factoryInfoList;

/**
* Constructor
**/
	public MOMCServiceRegistry () {
		super();
		_init();
	}

/**
* @result The keys registered.
**/
	public String[] getServiceKeys () {
		List infoList = getFactoryInfoList();
		// The set collapses keys that several factories share. The order of the returned array is
		// unspecified.
		Set keySet = new HashSet (infoList.size());
		FactoryInfo info;
		Iterator iter = infoList.iterator();
		while (iter.hasNext()) {
			info = (FactoryInfo) iter.next();
			keySet.add (info.service);
		}
		return (String[]) keySet.toArray (new String[keySet.size()]);
	}

/**
* @result The factories registered for this service.
**/
	public MOMCServiceControllerFactoryInterface[] getFactoriesForServiceKey
			(String serviceKey) {
		if (serviceKey == null) {
			// A null key returns null, but an unknown key returns an empty array.
			return null;
		}
		// This matches the lowercasing done in registerServiceFactory, so lookup ignores case.
		serviceKey = serviceKey.toLowerCase();
		List infoList = getFactoryInfoList();
		List factoryList = new ArrayList (infoList.size());
		Iterator iter = infoList.iterator();
		while (iter.hasNext()) {
			FactoryInfo info = (FactoryInfo) iter.next();
			if (serviceKey.equals (info.service)) {
				// Factories are returned in registration order, and a factory registered twice for
				// one key appears twice.
				factoryList.add (info.factory);
			}
		}
		return (MOMCServiceControllerFactoryInterface[]) factoryList.toArray
				(new MOMCServiceControllerFactoryInterface[
				factoryList.size()]);
	}

	public void registerServiceFactory (String serviceKey,
			MOMCServiceControllerFactoryInterface serviceFactory) {
		if (serviceKey == null) {
			// A null key is silently ignored. No duplicate check is made, so repeated registration
			// adds another entry.
			return;
		}
		serviceKey = serviceKey.toLowerCase();
		List infoList = getFactoryInfoList();
		infoList.add (new FactoryInfo (serviceKey, serviceFactory));
	}

/**
* Removes the first registry entry whose factory equals the given one.
**/
	public void unregisterServiceFactory (
			MOMCServiceControllerFactoryInterface serviceFactory) {
		List infoList = getFactoryInfoList();
		Iterator iter = infoList.iterator();
		MOMCServiceControllerFactoryInterface factory;
		while (iter.hasNext()) {
			factory = ((FactoryInfo) iter.next()).factory;
			// Only the first matching entry is removed. A factory registered under several keys
			// stays registered under the others.
			if (factory.equals (serviceFactory)) {
				iter.remove ();
				break;
			}
		}
	}

/**
* Get the registry entries.
*
* @result Our entry table.  You get the actual data - no copies.
**/
	protected List getFactoryInfoList () {
		if (_factoryInfoList == null) {
			// Created lazily on first access, so every caller must use this accessor rather than
			// the field.
			_factoryInfoList = new ArrayList(8);
		}
		return _factoryInfoList;
	}

/**
* Do what should be done at init-type time.
* None so far.
**/
	private void _init () {
	}
}
