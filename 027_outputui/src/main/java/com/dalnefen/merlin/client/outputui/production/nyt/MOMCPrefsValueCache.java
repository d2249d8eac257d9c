/*
 * Holds field values backed by a java.util.prefs node. The constructor reads each listed key as a
 * string, get and put work on the in-memory map under the instance lock, and flush writes every
 * listed key back and then flushes the node.
 */
package com.dalnefen.merlin.client.outputui.production.nyt;

import java.util.HashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

class MOMCPrefsValueCache implements MOMCValueCacheInterface {

    private String[] _fields;

    private Preferences _prefs;

    /**
     * Map< String fieldName, Object value >
     */
    private Map _valueCache;

    public MOMCPrefsValueCache(Preferences prefs, String[] prefFieldsToLoad) {

        _fields = prefFieldsToLoad;
        _prefs = prefs;
        _valueCache = createCache(prefs, prefFieldsToLoad);
    }

    public synchronized Object get(String key) {

        if (key == null) {
            return null;
        }

        if (_valueCache.containsKey(key)) {
            return _valueCache.get(key);
        } else {
            return null;
        }
    }

    public synchronized void put(String key, Object value) {

        if (key == null) {
            return;
        }

        if (value == null) {
            _valueCache.remove(key);

        } else {
            _valueCache.put(key, value);
        }
    }

    /**
     * Only keys in _fields are written. A listed key with no cached value is removed from the
     * preferences, and any other listed key is stored as the toString of its value. Keys put
     * outside _fields stay in memory only.
     */
    public synchronized void flush() throws Exception {
        storeFromCache(_valueCache, _prefs, _fields);
    }

    private static Map createCache(Preferences prefs, String[] fields) {

        HashMap cache = new HashMap();

        for (int i = 0; i < fields.length; i++) {
            String field = fields[i];
            // Keys that are absent are not added, so get returns null for them.
            Object val = prefs.get(field, null);
            if (val != null) {
                cache.put(field, val);
            }
        }

        return cache;
    }

    private static void storeFromCache(Map cache, Preferences prefs,
            String[] fields) throws BackingStoreException {

        for (int i = 0; i < fields.length; i++) {

            String field = fields[i];
            Object val = cache.get(field);
            if (val == null) {
                prefs.remove(field);
            } else {
                prefs.put(field, val.toString());
            }
        }

        // Pushes the changes to the backing store, and a BackingStoreException passes out of
        // flush.
        prefs.flush();
    }

}
