package com.dalnefen.merlin.client.metadata;

import com.dalnefen.util.MOPropertyNode;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Implementation for loading/storing MOMCMetadataConfigs to
 * Preferences storage.
 */

abstract class MOMCMetadataConfigListPreferences  {

public MOMCMetadataConfigListPreferences(Preferences backingStore, Preferences systemConfigBackingStore) {
    _init(backingStore, systemConfigBackingStore);
}
/** Fetches the primary backing store. **/
public Preferences getStorage() {
    return _prefsNode;
}
/** Fetches the systemwide backing store or null if none is given. **/
public Preferences getSystemwideStorage() {
    return _systemwidePrefsNode;
}
/**
 * Creates a MOMCMetadataConfig for the given field/group/etc name.
 * If null is returned, that config will not be included when using
 * loadConfigList().
 **/
public abstract MOMCMetadataConfig createMetadataConfig(String name);
/**
 * Fetches set of property keys that should NOT be stored/fetched from
 * the Preferences backing stores.
 **/
public Set getPropertiesToExclude() {
    if ( _exclude == null ) _exclude = new HashSet();
    return _exclude;
}
/**
 * Adds the 'propName' property key to the set of property keys
 * that should NOT be stored/fetched.
 **/
public void addPropertyToExclude(String propName) {
    if ( propName != null ) getPropertiesToExclude().add(propName);
}
/**
 * Adds the set of property keys in the 'propNames' array to the set of
 * property keys that should NOT be stored/fetched. <br>
 * Any values in the array that are null are safely ignored.
 **/
public void addPropertiesToExclude(String[] propNames) {
    if ( propNames != null ) {
        for(int i=0;i<propNames.length;i++) {
            addPropertyToExclude(propNames[i]);
        }
    }
}
/**
 * Removes the 'propName' property key from the set of property keys
 * that should NOT be stored/fetched.
 **/
public void removePropertyToExclude(String propName) {
    if ( propName != null ) getPropertiesToExclude().remove(propName);
}
/**
 * Removes the set of property keys in the 'propNames' array from the set of
 * property keys that should NOT be stored/fetched. <br>
 * Any values in the array that are null are safely ignored.
 **/
public void removePropertiesToExclude(String[] propNames) {
    if ( propNames != null ) {
        for(int i=0;i<propNames.length;i++) {
            removePropertyToExclude(propNames[i]);
        }
    }
}
/**
 * Fetches MOMCMetadataConfig objects from the previously set
 * Preferences backing stores.
 **/
public Collection loadConfigList() throws BackingStoreException {
    // The list holds only configs that createMetadataConfig accepted and that carried at least one
    // value, so it can be shorter than the set of child names.
    LinkedList retVal = new LinkedList();
    Preferences storage = getStorage();
    Preferences systemwideStorage = getSystemwideStorage();
    // Names are the union of both stores, so a config defined only systemwide still loads; when
    // both nodes are the same object, order follows the primary store.
    String[] children = getAllChildrenNames(storage, systemwideStorage);
    for(int i=0; i<children.length; i++) {
        String child = children[i];
        Preferences systemChildNode = null;
        if ( systemwideStorage != null ) {
            // node() creates the child if absent, so reading a name known only to one store also
            // creates it in the other.
            systemChildNode = systemwideStorage.node(child);
        }
        MOMCMetadataConfig config = loadChildFromNode(storage.node(child), systemChildNode);
        if ( config != null ) retVal.add(config);
    }
    return retVal;
}
/** Stores out the MOMCMetadataConfigs in the 'configs' array. **/
public void storeConfigs(MOMCMetadataConfig[] configs, boolean storeOnlyChanged) throws BackingStoreException
{
    MOMCMetadataConfig config;
    Preferences prefs = getStorage();
    Preferences systemwideStorage = getSystemwideStorage();

    // Identify children nodes to remove.
    String[] children = getAllChildrenNames(prefs, systemwideStorage);
    LinkedList childrenToRemove = new LinkedList();
    childrenToRemove.addAll(Arrays.asList(children));

    // Update config information into prefs nodes.
    for (int i = 0; i < configs.length; i++) {
        config = configs[i];
        // Node names are upper-cased, so two configs whose names differ only in case write into
        // the same child node.
        String nodeName = config.property().name().toUpperCase();
        // Keep the child since we'll update it.
        childrenToRemove.remove(nodeName);
        if ( prefs.nodeExists(nodeName) ) prefs.node(nodeName).remove("isValid");
        // storeOnlyChanged false forces every config to be written whether or not it is dirty.
        storeMetadataConfig(prefs, systemwideStorage, nodeName, config, !storeOnlyChanged);
    }
    // Child nodes that have nothing to do with this set of configs should be (effectively)
    // removed so they don't clutter up the preferences files.
    // If a systemwide storage is present, mark the child as invalid (ie. to override).
    // Otherwise, do a complete node removal.
    Preferences fallback = getSystemwideStorage();
    for(Iterator iter=childrenToRemove.iterator(); iter.hasNext(); ) {
        String nodeName = (String)iter.next();
        removeChildPrefsNode(prefs, fallback, nodeName);
    }
    // Flush the changes out to the backing store.
    prefs.flush();
}
/**
 * Compiles all the child node names for both the primary 'storage' and
 * systemwide 'fallbackStorage' Preferences nodes and returns a single
 * array of the names.
 * The reason we need this is because a child node may not exist in
 * the primary backing store but the child node may exist in the
 * systemwide backing store somehow.  If we didn't sync them up between
 * the two Preferences storages, we could get inconsistent behavior.
 **/
protected String[] getAllChildrenNames(Preferences storage, Preferences fallbackStorage) throws BackingStoreException {
    // With a null fallback, equals is false and the union step still runs, returning the primary
    // names alone.
    String[] childrenNames = storage.childrenNames();
    if ( !storage.equals(fallbackStorage) ) {
        // We must make sure to synchronize the list with the list of children in the
        //	fallback storage's node so that it matches _properly_.  If we didn't do
        //	this we would have an inconsistent list that may have children in one
        //	storage but not the other.
        HashSet namesSet = new HashSet();
        namesSet.addAll(Arrays.asList(childrenNames));
        if ( fallbackStorage != null ) {
            namesSet.addAll(Arrays.asList(fallbackStorage.childrenNames()));
        }
        return (String[]) namesSet.toArray(new String[namesSet.size()]);
    }
    return childrenNames;
}
/** Fetches MOMCMetadataConfig from the child prefs node. **/
protected MOMCMetadataConfig loadChildFromNode(Preferences childNode, Preferences fallbackNode) throws BackingStoreException {
    MOMCMetadataConfig retVal = null;
    // A missing flag counts as valid; only an explicit "false" written by removeChildPrefsNode
    // hides the node, along with any fallback data under it.
    boolean isValid = childNode.getBoolean("isValid", true); // An invalid child
            // node is skipped entirely.
    if ( isValid ) {
        retVal = createMetadataConfig(childNode.name());
        if ( retVal != null ) {
            if ( childNode.equals(fallbackNode) ) fallbackNode = null; // Don't use it if it's equal.
                // If it's not equal, we can now know that we can use the value
                //	returned from the fallback node as the default (or pre-override)
                //	value if the primary storage doesn't have an override value.

            MOPropertyNode configStorage = retVal.property();
            String[] keys = retVal.getValidPropertyKeys();
            boolean hasValues = false;
            // For each key the primary value wins; the fallback is read only when the primary has
            // no value, and a null result still clears the key in configStorage.
            for(int i=0; i<keys.length; i++) {
                String key = keys[i];
                String value = childNode.get(key, null);
		if ( value == null && fallbackNode != null ) {
		    value = fallbackNode.get(key, null);
		}
		configStorage.put(key, value);
		hasValues = hasValues || value != null;
            }
            if ( !hasValues ) {
                // If there wasn't anything stored, then just make sure
                // we don't waste any memory on an empty object as
                //	it adds no real value.
                retVal = null;
            }
        }
    }

    return retVal;
}
/** Removes 'nodeName' child prefs node from the primary 'storage' node. **/
protected void removeChildPrefsNode(Preferences storage, Preferences fallbackNode, String nodeName) throws BackingStoreException {
    // node() creates the child if absent, so it exists before either marking or removal.
    Preferences childNode = storage.node(nodeName);
    // A child is marked invalid instead of removed only when a distinct fallback holds the same
    // name and "isValid" itself may be stored; if "isValid" is excluded, the child is removed and
    // the fallback copy will load again.
    if ( ((fallbackNode != null) && (!storage.equals(fallbackNode))) &&
        (fallbackNode.nodeExists(nodeName)) && !(getPropertiesToExclude().contains("isValid")) ) {
	// If we have a fallback storage that has the nodeName node, then
	//	mark the child node as invalid so that it overrides the
	//	fallback node's child node.
	childNode.put("isValid",Boolean.FALSE.toString());
    } else {
	childNode.removeNode();
    }
}
/** Stores out the MOMCMetadataConfig to the 'storage' node. **/
protected void storeMetadataConfig(Preferences storage, Preferences fallbackNode, String nodeName, MOMCMetadataConfig config, boolean storeAllFlag) throws BackingStoreException
{
    // A config that is clean and not forced is left untouched, including its dirty flag.
    if ( storeAllFlag || config.isDirty() ) {
	// Comparing against itself would erase every value equal to its own stored copy, so an
	// identical fallback is dropped.
	if ( storage.equals(fallbackNode) ) fallbackNode = null; // Don't use it if it's equal.

	MOPropertyNode configStorage = config.property();
	Preferences childPrefs = storage.node(nodeName);
	Set exclude = getPropertiesToExclude();
	Preferences fallbackPrefs = null;
	if ( fallbackNode != null ) fallbackPrefs = fallbackNode.node(nodeName);
	String[] keys = config.getValidPropertyKeys();
	String key;
	for(int i=0; i<keys.length; i++) {
	    key = keys[i];
	    if ( !exclude.contains(key) ) {
		    // Get the fallbackValue.
		String fallbackValue = null;
		if ( fallbackPrefs != null ) {
		    fallbackValue = fallbackPrefs.get(key, null);
		}
		String value = configStorage.get(key);
		String curValue;
		if ( value != null ) {
		    // A value equal to the fallback is not kept in the primary store, which keeps the
		    // primary to overrides only; later changes to the fallback then show through.
		    if ( fallbackNode != null &&
			value.equals(fallbackValue) )
		    {
			curValue = childPrefs.get(key, null);
			if ( curValue != null ) {
			    // Remove it, it's no longer needed in the
			    //	primary storage as it is now the same
			    //	as the fallback storage's value.
			    childPrefs.remove(key);
			}
		    } else {
			if ( !value.equals(childPrefs.get(key,null)) ) {
			    childPrefs.put(key, value);
			}
		    }
		} else {
		    curValue = childPrefs.get(key, null);
		    if ( curValue != null ) {
			childPrefs.remove(key);
		    }
		}
	    }
	}
	// Update flag.
	config.setDirty(false);
    }
}

private void _init(Preferences backingStore, Preferences systemConfigBackingStore) {
    _prefsNode = backingStore;
    _systemwidePrefsNode = systemConfigBackingStore;
}
private Preferences _prefsNode;
private Preferences _systemwidePrefsNode;
private HashSet _exclude;
}
