package com.dalnefen.merlin.client.views;

import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCPreferencesUtilities;
import com.dalnefen.util.event.MOEventListenerTracker;
import com.dalnefen.util.event.MOEventObject;

import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Keeps track of a field's autocomplete information, represented by a series of
 * strings associated with a particular field.  Strings are added
 * through addAutoCompleteItem and removed through removeAutoCompleteItem;
 * the registered items may be retrieved in the form of an array.
 * <p>
 * Changes made through addAutoCompleteItem and removeAutoCompleteItem are
 * saved to the appropriate Preferences object.
 */
public class MOMCFieldAutoCompleteInfo {


    /**
     * Forwarded to listeners if the particular item changes
     * in an interesting fashion (i.e. removed/added)
     */
    public static class FieldAutoCompleteInfoEvent extends MOEventObject {


        /**
         * Indicates that an item was added to the collection.
         *
         * @see MOMCFieldAutoCompleteInfo#addAutoCompleteItem
         */
        public static final String ITEM_WAS_ADDED = "itemWasAdded";


        /**
         * Indicates that an item was removed from the collection.
         *
         * @see MOMCFieldAutoCompleteInfo#removeAutoCompleteItem
         */
        public static final String ITEM_WAS_REMOVED = "itemWasRemoved";


        /**
         * Instantiates a new FieldAutoCompleteInfo event with the <i>source</i>
         * that produced the event, <i>eventID</i>, and <i>item</i> that changed
         * in interesting fashion.
         */
        public FieldAutoCompleteInfoEvent(Object source, String eventID, String item) {
                super(source, eventID);
                _item = item;
        }


        /**
          * The item that changed in an interesting fashion.
          */
        public String getItem() {
                return _item;
        }


        // item that changed in an interesting fashion
        private String _item;
    }


    /**
     * Defines an interface that can be adopted by clients
     * which wish to be notified when <i>items</i> within
     * the receiver change.
     */
    public interface FieldAutoCompleteInfoListener {

        public void itemWasAdded(FieldAutoCompleteInfoEvent event);


        public void itemWasRemoved(FieldAutoCompleteInfoEvent event);
    }


    /**
     * Orders strings ignoring case and puts null after any string. With this ordering the TreeSet
     * treats names differing only in case as the same entry.
     */
    private class _CaseInsensitiveComparator implements Comparator {

        @Override
        public int compare(Object first, Object second) {
                String firstStr;
                String secondStr;
                int retVal = 1;

                if (first != null) {
                        if (second != null) {
                                firstStr = ((String) first).toLowerCase();
                                secondStr = ((String) second).toLowerCase();
                                retVal = firstStr.compareTo(secondStr);
                        } else {
                                retVal = -1;
                        }
                } else {
                        if (second == null)
                                retVal = 0;
                }

                return retVal;
        }
    }


    public MOMCFieldAutoCompleteInfo(MOMCFieldSchemaInterface fieldSchema, Preferences prefsNode) {
        _init(fieldSchema, null, prefsNode);
    }


    public MOMCFieldAutoCompleteInfo(MOMCFieldSchemaInterface fieldSchema, String fieldName, Preferences prefsNode) {
        _init(fieldSchema, fieldName, prefsNode);
    }


    /**
     * The field definition corresponding to which the receiver manages
     * autocomplete items.
     */
    public MOMCFieldSchemaInterface getField() {
        return _fieldSchema;
    }


    /**
     * The preferences object which backs the receiver's autocomplete items
     */
    public Preferences getPreferences() {
        return _prefs;
    }


        /**
         * The name that identifies the receiver.  The field name is used
         * if it is provided; otherwise the name of the receiver's field
         * definition is used.
         */
        public String getName() {
                if (_fieldName != null)
                        return _fieldName;
                else
                        return getField().getName();
        }


    /**
     * The individual autocomplete items corresponding to a
     * field definition.
     */
    public String[] getAutoCompleteItems() {
        // The array is cached until the set changes and is returned directly, so callers that
        // modify it alter what later calls see.
        if (_cachedItemNames == null) {
            _cachedItemNames = (String[]) _itemNames.toArray(new String[_itemNames.size()]);
        }

        return _cachedItemNames;
    }


    /**
     * Checks to see if the particular <i>item</i> registered is a valid
     * autocomplete item, i.e. is present within the autocomplete list
     * and therefore is permissible as a value for the field.
     */
    public boolean isAutoCompleteItem(String item) {
        String[] items;
        boolean retVal = false;

        if (item != null) {
            items = getAutoCompleteItems();
            // Compares by lower-casing both sides, which matches the lower-cased keys used for
            // registration.
            item = item.toLowerCase();
            for (int i = 0; !retVal && i < items.length; i++) {
                if (item.equals(items[i].toLowerCase())) {
                    retVal = true;
                }
            }
        }

        return retVal;
    }


    /**
     * Adds <i>item</i> to the list of field values.
     */
    public void addAutoCompleteItem(String item) {
        // Each add or remove saves and flushes the whole list right away, even when the item was
        // already present or absent.
        registerAutoCompleteItem(item);
        updatePreferences();
    }


    /**
     * Removes <i>item</i>, if present, which was previously
     * added to the autocomplete values.
     */
    public void removeAutoCompleteItem(String item) {
        unregisterAutoCompleteItem(item);
        updatePreferences();
    }


        /**
         * Adds <i>listener</i>, which needs to adopt the interface
         * defined by FieldAutoCompleteInfoListener, to the receiver's
         * list of fieldAutoCompleteInfoListener objects.
         */
        public void addFieldAutoCompleteInfoListener(FieldAutoCompleteInfoListener listener) {
                _listenerTracker.addListener(listener);
        }


        /**
         * Removes <i>listener</i>, which needs to adopt the protocol
         * defined by FieldAutoCompleteInfoListener, from the receiver's
         * list of fieldAutoCompleteInfoListener objects.
         */
        public void removeFieldAutoCompleteInfoListener(FieldAutoCompleteInfoListener listener) {
                _listenerTracker.removeListener(listener);
        }


        /**
         * Forwards <i>item</i> to listeners to notify them that the
         * item has been added.
         */
        public void fireItemWasAdded(String item) {
                _listenerTracker.dispatchEvent(new FieldAutoCompleteInfoEvent(this, FieldAutoCompleteInfoEvent.ITEM_WAS_ADDED, item));
        }


        /**
         * Forwards <i>item</i> to listeners to notify them that the
         * item has been removed.
         */
        public void fireItemWasRemoved(String item) {
                _listenerTracker.dispatchEvent(new FieldAutoCompleteInfoEvent(this, FieldAutoCompleteInfoEvent.ITEM_WAS_REMOVED, item));
        }


    /**
     * Attempts to initially load any existing autocomplete items that
     * are already present for <i>fieldName</i>.
     */
    protected void loadAutoCompleteItems(String fieldName) {
        String[] items;
        String item;

        // Clears the cache and both collections before reloading, so stored items replace the
        // current ones rather than merging with them.
        _cachedItemNames = null;
        _itemNames.clear();
        _itemPrefsByLowerCaseName.clear();
        Preferences prefs = getPreferences();

        // A missing key loads as the empty string. Listeners already receive added events during
        // this load.
        items = MOMCPreferencesUtilities.buildStringArray(prefs.get(fieldName, ""));
        for (int i = 0; i < items.length; i++) {
            item = items[i];
            if (item != null) {
                registerAutoCompleteItem(item);
            }
        }

    }


    /**
     * Registers <i>name</i> to the receiver if it is not already
     * there as an autocomplete field value.
     * Upon successful registration, a forwarded ITEM_WAS_ADDED event is dispatched.
     */
    protected void registerAutoCompleteItem(String name) {
        if (name != null) {
            String key = name.toLowerCase();
            // Duplicates differing only in case are ignored, so the first spelling registered is
            // the one kept.
            if (!_itemPrefsByLowerCaseName.containsKey(key)) {
                _cachedItemNames = null;
                _itemNames.add(name);
                _itemPrefsByLowerCaseName.put(key, name);
                fireItemWasAdded(name);
            }
        }
    }


    /**
     * Unregisters <i>name</i> from the receiver if it is
     * currently a valid autocompletion value.
     * Upon successful unregistration, a forwarded ITEM_WAS_REMOVED event is dispatched.
     */
    protected void unregisterAutoCompleteItem(String name) {
        if (name != null) {
            String key = name.toLowerCase();
            // Replaces the caller's spelling with the stored one, so the TreeSet removal and the
            // event use the exact registered string.
            name = (String) _itemPrefsByLowerCaseName.get(key);
            if (name != null) {
                _cachedItemNames = null;
                _itemNames.remove(name);
                _itemPrefsByLowerCaseName.remove(key);
                fireItemWasRemoved(name);
            }
        }
    }


    /**
     * Updates the preferences database to reflect the changes
     * to the list of autocompletion items.
     */
    protected void updatePreferences() {
        String[] items;
        Preferences prefs = getPreferences();
        String field = getName();
        String str;

        items = getAutoCompleteItems();

        // An empty list removes the key instead of storing an empty value, so the next load finds
        // no entry.
        if (items.length > 0) {
            str = MOMCPreferencesUtilities.flattenStringArray(items);
            prefs.put(field, str);
        } else {
            prefs.remove(field);
        }

        try {
            prefs.flush();
        } catch (BackingStoreException bse) {
            bse.printStackTrace();
        }
    }


    // Common initialization tasks.
    private void _init(MOMCFieldSchemaInterface fieldSchema, String fieldName, Preferences prefsNode) {
        // The tracker has to exist before loadAutoCompleteItems, because registering items fires
        // events through it.
        _listenerTracker = new MOEventListenerTracker(FieldAutoCompleteInfoListener.class);
        _fieldName = fieldName;
        _fieldSchema = fieldSchema;
        _prefs = prefsNode;
        // getName() needs _fieldName and _fieldSchema, so they are assigned before loading. With a
        // null name and a null schema this throws.
        loadAutoCompleteItems(getName());
    }


    // keeps track of registered items
    private TreeSet _itemNames = new TreeSet(new _CaseInsensitiveComparator());

    // keeps track of the preferences equivalent of each contained item
    private HashMap _itemPrefsByLowerCaseName = new HashMap();

    // cached array of items
    private String[] _cachedItemNames;

    // field definition corresponding to autocompleting info
    private MOMCFieldSchemaInterface _fieldSchema;

    // preferences associated with the autocompletion info
    private Preferences _prefs;

        // tracks event dispatching
        private MOEventListenerTracker _listenerTracker;

    // optional name used to identify field autocomplete info
    private String _fieldName;


    // preferences node name for autocompletion items
    public static final String AUTO_COMPLETE_PREFS_NODE = "autoComp";
}
