/*
 * Keeps a case-insensitive, reference-counted set of field names to display, plus a separate map
 * of hint maps per field. Every name is lowercased before it is looked up, so "Title" and "title"
 * are the same entry. Each add raises a field's count and each remove lowers it, and the field
 * disappears only when its count reaches zero. The name array handed out is rebuilt lazily after
 * any change, and hints can only be attached to a field that is currently counted. All public
 * methods synchronize on the instance.
 */
package com.dalnefen.merlin.client.fetchers;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
*  Implementation of {@link MOMCFieldUseDescriptorInterface}
*/
public class MOMCFieldUseDescriptorImpl implements MOMCFieldUseDescriptorInterface
{
    public MOMCFieldUseDescriptorImpl()
    {
        super();
        _init();
    }

    public MOMCFieldUseDescriptorImpl( String[] names )
    {
        super();
        _init();
        addDisplayedFieldNames(names);
    }

    public MOMCFieldUseDescriptorImpl( Collection names )
    {
        super();
        _init();
        addDisplayedFieldNames(names);
    }

    /**
     * Goes through addDisplayedFieldName for each element, so duplicates in the collection raise
     * that field's count more than once; a non-String element fails the cast.
     */
    public synchronized void addDisplayedFieldNames(Collection names)
    {
        for (Iterator iter = names.iterator(); iter.hasNext(); )
        {
            String name = (String) iter.next();

            addDisplayedFieldName(name);
        }
    }

    /** Implementation of superclass abstract method. */
    public synchronized void addDisplayedFieldNames(String[] names)
    {
        addDisplayedFieldNames(Arrays.asList(names));
    }

    /** Implementation of superclass abstract method. */
    public synchronized void addDisplayedFieldNames(MOMCFieldUseDescriptorInterface descriptor)
    {
        if (descriptor == null)
            return;

        // Names are added before hints are copied, because setFieldUseHints rejects a field that
        // is not yet counted.
        String[] names = descriptor.getDisplayedFieldNames();
        
        addDisplayedFieldNames(names);
        
        // Copy use hints too.
        for (int i = 0; i < names.length; i++)
        {
            String name = names[i];
            
            setFieldUseHints(name, descriptor.getFieldUseHints(name));
        }
    }

    /** Implementation of superclass abstract method. */
    public synchronized void addDisplayedFieldName(String fieldName)
    {
        // Adding "Title" twice and then removing "title" once leaves the field present with a
        // count of 1.
        fieldName = fieldName.toLowerCase();

        _ReferenceCount refCount = (_ReferenceCount) _refCountByField.get(fieldName);

        if (refCount != null)
            refCount.count++;
        else
            _refCountByField.put(fieldName, new _ReferenceCount());

        // Drops the cached array so the next getDisplayedFieldNames call sees the new key set.
        _displayedFieldsCached = null;
    }

    public synchronized void removeDisplayedFieldNames(String[] names)
    {
        for (int i = 0; i < names.length; i++)
            removeDisplayedFieldName(names[i]);
    }

    public synchronized void removeDisplayedFieldNames(MOMCFieldUseDescriptorInterface descriptor)
    {
        if (descriptor == null)
            return;

        removeDisplayedFieldNames(descriptor.getDisplayedFieldNames());
    }

    /** Implementation of superclass abstract method. */
    public synchronized void removeDisplayedFieldName(String fieldName)
    {
        // An unknown name is ignored and leaves the cached array in place.
        fieldName = fieldName.toLowerCase();

        _ReferenceCount refCount = (_ReferenceCount) _refCountByField.get(fieldName);

        if (refCount != null)
        {
            refCount.count--;

            // The entry is removed at zero so that the key set, and with it the displayed names,
            // stays limited to fields with a positive count.
            if (refCount.count == 0)
                _refCountByField.remove(fieldName);

            _displayedFieldsCached = null;
        }
    }

    /** Implementation of superclass abstract method. */
    public synchronized String[] getDisplayedFieldNames()
    {
        // Callers get the same array instance until the next add or remove that changes a count,
        // and its order follows the HashMap key set.
        String[] retVal = _displayedFieldsCached;

        if (retVal == null)
        {
            retVal = (String[]) _refCountByField.keySet().toArray(new String[_refCountByField.size()]);

            _displayedFieldsCached = retVal;
        }

        return retVal;
    }

    /** Implementation of superclass abstract method. */
    public synchronized Map getFieldUseHints(String fieldName)
    {
        fieldName = fieldName.toLowerCase();

        // Returns null for a field that has no hints, including a field that was never added.
        return (Map) getHintsByField().get(fieldName);
    }

    /** Implementation of superclass abstract method. */
    public synchronized void setFieldUseHints(String fieldName, Map hints)
    {
        fieldName = fieldName.toLowerCase();

        // A null map returns before the presence check, so it is accepted even for a missing
        // field.
        if (hints == null)
            return;

        _ReferenceCount refCount = (_ReferenceCount) _refCountByField.get(fieldName);

        if (refCount == null)
            throw new IllegalArgumentException("Attempting to set field use hints for missing field: " + fieldName);

        Map hintsMap = (Map) getHintsByField().get(fieldName);

        // New hints are merged into the field's existing map with putAll; keys that are not in the
        // new map survive.
        if (hintsMap != null)
        {
            hintsMap.putAll(hints);
        }
        else
        {
            hintsMap = new HashMap(hints.size());
            hintsMap.putAll(hints);

            getHintsByField().put(fieldName, hintsMap);
        }
    }

    /**
     * Creates the hint map on first use, so descriptors that never receive hints do not allocate
     * it.
     */
    protected Map getHintsByField()
    {
        if (_hintsByField == null)
            _hintsByField = new HashMap(16);

        return _hintsByField;
    }

    /**
     * A mutable holder lets a count be changed in place without putting a new map entry; a new
     * holder starts at 1 for its first add.
     */
    private class _ReferenceCount
    {
        public int count = 1;
    }

    private void _init()
    {}

    /**
     * Keys are lowercased field names and values are _ReferenceCount holders; this map is the only
     * source of the displayed names.
     */
    private Map _refCountByField = new HashMap();
    private String[] _displayedFieldsCached;
    /**
     * Keys are lowercased field names and values are HashMaps of hints, created lazily by
     * getHintsByField.
     */
    private Map _hintsByField;
}
