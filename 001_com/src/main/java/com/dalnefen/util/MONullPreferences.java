/*
 * Keeps a preferences tree entirely in in-memory maps, with flush and sync doing nothing, so
 * values vanish with the object. The AbstractPreferences base class calls these SPI methods, and
 * each node holds its own child and value maps.
 */
package com.dalnefen.util;

import java.util.HashMap;
import java.util.prefs.AbstractPreferences;

/**
 * A preferences implementation that keeps its nodes and values in memory
 * and never persists them.
 */
public class MONullPreferences
	extends AbstractPreferences
{
	public MONullPreferences()
	{ super(null, ""); }
    
	public MONullPreferences(AbstractPreferences parent, String name)
	{ super(parent, name); }

	/*************
	 * Overridden Methods
	 * ************/

	public String[] childrenNamesSpi()
	{ return((String[])_childrenByName.keySet().toArray(new String[_childrenByName.size()])); }

	/**
	 * Returns the existing child for a name or creates and records one, so repeated lookups give
	 * the same node.
	 */
	public AbstractPreferences childSpi(String name)
	{
		AbstractPreferences retVal = (AbstractPreferences)_childrenByName.get(name);
	
		if(retVal == null) {
			retVal = new MONullPreferences(this, name);
			_childrenByName.put(name, retVal);
		}
		
		return(retVal);
	} // childSpi()
	
	public void flushSpi()
	{}
	
	public String getSpi(String key)
	{ return((String)_valuesByName.get(key)); }
	
	public String[] keysSpi()
	{ return((String[])_valuesByName.keySet().toArray(new String[_valuesByName.size()])); }
	
	public void putSpi(String key, String value)
	{
		// A null value deletes the key instead of being stored.
		if(value != null) {
			_valuesByName.put(key, value);
		} else {
			_valuesByName.remove(key);
		}
	} // putSpi()
	
	public void removeNodeSpi()
	{
		// Assumes the parent is also this class, since it reaches into the parent's child map to
		// detach this node.
		MONullPreferences parent = (MONullPreferences)parent();
		
		parent._childrenByName.remove(name());
	} // removeNodeSpi()
	
	public void removeSpi(String key)
	{ _valuesByName.remove(key); }
	
	public void syncSpi()
	{}
	
	/***************
	 * Private Members
	 * ***************/
	
	private HashMap _childrenByName = new HashMap();
	private HashMap _valuesByName = new HashMap();
} // class MONullPreferences
