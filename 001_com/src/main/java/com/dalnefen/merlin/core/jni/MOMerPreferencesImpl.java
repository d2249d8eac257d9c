package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCPrefsException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * A {@link java.util.prefs.AbstractPreferences} node facade class
 * for use with the underlying low-level bridged prefs.
 * <p>
 * The bridged prefs hold flat keys per category; each key is parsed
 * into element names to populate a tree of nodes.
 */
class MOMerPreferencesImpl extends AbstractPreferences {
    /**
    * Constructor.
    ***/
    public MOMerPreferencesImpl(MOMerConnection connection,
                                MOMerPreferencesCategory category)
    {
        // This is the root node: empty name, absolute path "/".
        super(null, "");
        _init(connection, category, null);
    }

    /**
    * Constructor.
    ***/
    public MOMerPreferencesImpl(MOMerConnection connection,
                                MOMerPreferencesCategory category,
                                MOMerPreferencesImpl parent,
                                String name)
    {
        super(parent, name.toUpperCase());
        _init(connection, category, parent);
    }

    /**
    * Returns a reference to the superordinate group preferences.
    ***/
    public MOMerPreferencesCategory category()
    {
        return _category;
    }

    /**
    * As per the {@link Preferences} superclass's parent getter,
    * return the parent node.
    ***/
    @Override
    public Preferences parent()
    {
        return _parent;
    }

    /**
    * Convenience accessor for the bridged facade
    * preferences belonging to our category.
    ***/
    public MOMerPrefs bridgedPrefs()
    {
        return category().bridgedPrefs();
    }

    /**
    * Marks this node's keys, as well as those of all child nodes, for reparsing.
    ***/
    public void invalidateCache()
    {
        MOMerPreferencesImpl[] children;
        synchronized(_children) {
            children = (MOMerPreferencesImpl[])_children.values().toArray(new MOMerPreferencesImpl[_children.size()]);
        }
        for (int i = 0; i < children.length; i++) {
            children[i].invalidateCache();
        }
        // Children are flagged first. Only the parse flag resets; existing keys and children stay
        // and are added to on the next parse.
        _didParseKeys = false; // reparse on next key/child enumeration
    }

    /**
    * Adds the specified keyName to the local key set.
    ***/
    public void addKey(String keyName)
    {
        synchronized(_keyNames) {
            _keyNames.add(keyName.toUpperCase());
        }
    }

    /**
    * Removes the specified keyName from the local key set.
    ***/
    public void removeKey(String keyName)
    {
        synchronized(_keyNames) {
            _keyNames.remove(keyName.toUpperCase());
        }
    }

    /**
    * Helper method for converting from a node-relative key to an absolute dot-delimited category key
    * (i.e., "CHARTS" -> "<< node_absolute_path >>.CHARTS")
    ***/
    public String absolutePathToKey(String keyName)
    {
        // Example: the node "/NAV" with key "charts" gives "/NAV.CHARTS". The root gives
        // "/.CHARTS".
        return absolutePath() + '.' + keyName.toUpperCase();
    }

    /**
    * Creates (with no end-to-end parent linkup) and returns a child node.
    ***/
    public MOMerPreferencesImpl createChild(String name)
    {
        MOMerPreferencesImpl retVal =
            new MOMerPreferencesImpl(_connection, category(), this, name);
        _children.put(name, retVal);
        return retVal;
    }

    /**
    * Removes the specified child from our child map, if known.
    ***/
    public void removeChild(AbstractPreferences node)
    {
        if (node != null) {
            _children.remove(node.name());
        }
    }

    /**
    * Compute a hashcode (normative but weak -
    * just like {@link Preferences}).
    ***/
    @Override
    public int hashCode()
    {
        return absolutePath().hashCode();
    }

    /**
    * Compares two prefs tree nodes.
    ***/
    @Override
    public boolean equals(Object other)
    {
        boolean retVal = this == other;
        if (!retVal && MOMerPreferencesImpl.class.isInstance(other)) {
            MOMerPreferencesImpl otherPrefs = (MOMerPreferencesImpl)other;
            MOMerPreferencesCategory otherCat = otherPrefs.category();
            String otherPath = otherPrefs.absolutePath();
            if (otherPath != null && otherPath.equals(absolutePath())) {
                retVal = (otherCat != null && otherCat.equals(category()));
            }
        }
        return retVal;
    }

    /**
    * Writes the value synchronously through {@code putSpi} while keeping the
    * superclass' key validation and change-event enqueueing, using the
    * superclass' lock and event method reached by reflection.
    * If either is unavailable, falls back to the superclass' {@code put}.
    * Failures while enqueueing the event are logged and suppressed.
    ***/
    @Override
    public void put(String key, String value)
    {
        Object superclassPrefsLock = _getAbstractPreferencesLock();
        Method enqueuePreferenceChangeEventMethod =
            _getEnqueuePreferencesChangeEventMethod();
        if (superclassPrefsLock != null &&
            enqueuePreferenceChangeEventMethod != null)
        {
            // These checks mirror AbstractPreferences.put(). The 80-character limit equals
            // Preferences.MAX_KEY_LENGTH.
            if (key == null || value == null) {
                throw new NullPointerException();
            }
            if (key.length() > MAX_KEY_LENGTH) {
                throw new IllegalArgumentException("Key too long: " + key);
            }
            // Using the superclass lock makes the removed check and the write atomic with respect
            // to the superclass's own node operations.
            synchronized(superclassPrefsLock) {
                if (isRemoved()) {
                    throw new IllegalStateException("Node has been removed.");
                }
                putSpi(key, value);
                try {
                    // The event is queued after the write. If queueing fails, the value stays
                    // written.
                    enqueuePreferenceChangeEventMethod.invoke(this, key, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            super.put(key, value);
        }
    }

    /**
    * Helper method for determining whether or not a certain
    * character is valid for use as a preference path/key symbol.
    ***/
    protected boolean isValidSymbolChar(char aChar)
    {
        // Lowercasing first lets uppercase letters count as valid too.
        aChar = Character.toLowerCase(aChar);
        return ((aChar >= 'a') && (aChar <= 'z')) ||
               ((aChar >= '0') && (aChar <= '9')) ||
               (aChar == '_') || (aChar == '-') || (aChar == '+');
    }

    /**
    * Called by {@link #parsePrefKeysIfNeeded()} method to
    * parse out and add a single slash- or dot-terminated child node name
    * extracted from the selected prefKey, or a local node key
    * if the prefKey begins with a single-dot.
    ***/
    protected void parsePrefKey(String prefKey)
    {
        if (prefKey.length() > 0) {
            char firstChar = prefKey.charAt(0);
            // Example at node "/NAV": the remainder ".X" adds key "X", while "/CHARTS.X" or
            // "/CHARTS/Y" adds child "CHARTS". Searching from index 1 skips the leading separator.
            if (firstChar == '.') {
                // Key of this node (not in path)
                String keyName = prefKey.substring(1, prefKey.length());
                addKey(keyName);
            } else {
                int slashIndex = prefKey.indexOf('/', 1);
                int dotIndex = prefKey.indexOf('.', 1);
                int endIndex;
                if (slashIndex >= 0 && (dotIndex < 0 || slashIndex < dotIndex)) {
                    endIndex = slashIndex;
                } else if (dotIndex >= 0) {
                    endIndex = dotIndex;
                } else {
                    endIndex = prefKey.length();
                }
                String nodeName = prefKey.substring(1, endIndex);
                childSpi(nodeName);
            }
        }
    }

    /**
    * Builds or rebuilds the keys and children collections as necessary by scraping
    * the bridge.
    ***/
    protected void parsePrefKeysIfNeeded()
    {
        if (!_didParseKeys) {
            String thisPath = absolutePath();
            int thisPathLen = thisPath.length();
            // Get all keys belonging to this category:
            try {
                String[] allKeys = bridgedPrefs().getPrefCategoryKeys(category().categoryName());
                for (int i = 0; i < allKeys.length; i++) {
                    /* If this prefKey begins with the full path to this node,
                       and the next character is NOT a valid symbol character ([a-z][0-9]...),
                       pass the remaining substring to parsePrefKey() for filtering
                       and addition. At the root, child keys are passed whole. */
                    String key = allKeys[i];
                    // Except at the root, the next character must not be a symbol character, so a
                    // key under "/NAVX" is not mistaken for one under "/NAV".
                    if (key.startsWith(thisPath) && key.length() >= thisPathLen &&
                        (thisPathLen == 1 || !isValidSymbolChar(key.charAt(thisPathLen))))
                    {
                        int start = (thisPathLen == 1 && key.charAt(1) != '.') ? 0 : thisPathLen;
                        parsePrefKey(allKeys[i].substring(start, allKeys[i].length()));
                    }
                }
            } catch (MOMCPrefsException pe) {
                pe.printStackTrace();
            }
            // The flag is set even after a bridge failure, so the parse is not retried until
            // invalidateCache().
            _didParseKeys = true;
        }
    }

    /**
    * Returns the currently known list of children nodes,
    * updating (if needed) the list of keys before doing so to
    * ensure that if any new preferences have been recently created
    * they are used to refresh the available children nodes.
    ***/
    @Override
    protected String[] childrenNamesSpi()
        throws BackingStoreException
    {
        parsePrefKeysIfNeeded();
        return (String[])_children.keySet().toArray(new String[0]);
    }

    /**
    * Returns a child node for the specified name:
    * either a previously created node, or a new one.
    ***/
    @Override
    protected AbstractPreferences childSpi(String name)
    {
        AbstractPreferences retVal = (AbstractPreferences)_children.get(name);
        if (retVal == null) {
            retVal = createChild(name);
        }
        return retVal;
    }

    /**
    * Implementation for service provider interface's 'flush to storage' method.
    ***/
    @Override
    protected void flushSpi()
        throws BackingStoreException
    {
        category().bridgedPrefs().flush();
    }

    /**
    * Gets the value for the specified key, or null if empty or unavailable.
    ***/
    @Override
    protected String getSpi(String key)
    {
        String retVal = null;
        key = key.toUpperCase();
        String prefKey = absolutePathToKey(key);
        try {
            retVal = bridgedPrefs().getPrefString(category().categoryName(), prefKey);
            // An empty stored value is reported as absent, the same as a missing key.
            if (retVal != null && retVal.length() == 0) {
                retVal = null;
            }
        } catch (MOMCPrefsException pe) {
            // Value is null
        }
        return retVal;
    }

    /**
    * Returns the list of known keys, updating (if needed) the list of keys before
    * doing so to ensure that if any new preferences have been recently created
    * they are included in the returned list.
    ***/
    @Override
    protected String[] keysSpi()
        throws BackingStoreException
    {
        parsePrefKeysIfNeeded();
        synchronized(_keyNames) {
            return (String[])_keyNames.toArray(new String[_keyNames.size()]);
        }
    }
    /**
    * Sets the value for the specified key, and adds that key name into local key set.
    ***/
    @Override
    protected void putSpi(String key, String value)
    {
        // Keys are uppercased on both read and write, so "a" and "A" are the same key.
        key = key.toUpperCase();
        addKey(key);
        if (value != null) {
            String prefKey = absolutePathToKey(key);
            bridgedPrefs().setPrefString(category().categoryName(), prefKey, value);
        } else {
            removeSpi(key);
        }
    }

    /**
    * Deletes the specified key's value from the bridged prefs.
    ***/
    @Override
    protected void removeSpi(String key)
    {
        key = key.toUpperCase();
        String prefKey = absolutePathToKey(key);
        removeKey(key);
        category().bridgedPrefs().deletePref(category().categoryName(), prefKey);
    }

    /**
    * Removes this node from its parent's child map, deletes each of its keys
    * and flushes the bridged prefs.
    ***/
    @Override
    protected void removeNodeSpi()
        throws BackingStoreException
    {
        // The node is unlinked from its parent before its keys are deleted. The root has no parent
        // to unlink from.
        MOMerPreferencesImpl parent = (MOMerPreferencesImpl)parent();
        if (parent != null) {
            parent.removeChild(this);
        }
        String[] keys = keysSpi();
        for (int i = 0; i < keys.length; i++) {
            removeSpi(keys[i]);
        }
        flushSpi();
    }

    /**
    * No-op; updates are written straight to the bridged prefs.
    ***/
    @Override
    protected void syncSpi()
        throws BackingStoreException
    {
    }

    /**
    * Initializes the object.
    ***/
    private void _init(MOMerConnection connection,
                       MOMerPreferencesCategory category,
                       MOMerPreferencesImpl parent)
    {
        _connection = connection;
        _category = category;
        _parent = parent;
        _superclassLock = _acquireSuperclassLock();
    }

    /**
    * Acquires and returns the abstract prefs implementation's lock
    * that allows "put"'ting with forced value validation and
    * associated event enqueueing.
    ***/
    private Object _acquireSuperclassLock()
    {
        try {
            // The superclass's private lock is reached by reflection. If this fails it returns
            // null, and put() falls back to super.put().
            Field field = AbstractPreferences.class.getDeclaredField("lock");
            field.setAccessible(true);
            return field.get(this);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
    * Returns the superclass' lock (or null if unknown) that allows "put"'ting
    * single keys with forced value validation and event enqueueing.
    ***/
    private Object _getAbstractPreferencesLock()
    {
        return _superclassLock;
    }

    /**
    * Returns the reflected method for calling AbstractPreference's private method
    * for enqueueing preference change events during manualized key "put"'ting.
    ***/
    private static Method _getEnqueuePreferencesChangeEventMethod()
    {
        return _enqueueMethod;
    }

    /**
    * The superclass' event enqueueing method, reached by reflection
    * for use in {@code put}; null if unavailable.
    ***/
    private static Method _enqueueMethod;

    static {
        try {
            // This lookup runs once per class. If it fails, _enqueueMethod stays null and every
            // put() uses the superclass path.
            _enqueueMethod = AbstractPreferences.class.getDeclaredMethod("enqueuePreferenceChangeEvent",
                                              new Class[] {String.class, String.class});
            _enqueueMethod.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
    * Map of child nodes belonging to this prefs group.
    ***/
    private Map _children = new HashMap();
    /**
    * Set to {@code false} if {@code parsePrefKeysIfNeeded} needs to parse the keys.
    ***/
    private boolean _didParseKeys;
    private MOMerConnection _connection;
    private MOMerPreferencesCategory _category;
    /**
    * Set of names of keys belonging strictly to this node.
    ***/
    private Set _keyNames = new HashSet();
    private MOMerPreferencesImpl _parent;
    /**
    * The superclass' lock that allows "put"'ting single keys with
    * forced value validation and event enqueueing.
    ***/
    private Object _superclassLock;
    /**
    * Maximum size of any Java preferences key.
    ***/
    private final static int MAX_KEY_LENGTH = 80;
}
