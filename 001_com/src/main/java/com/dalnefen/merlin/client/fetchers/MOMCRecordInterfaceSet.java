package com.dalnefen.merlin.client.fetchers;

import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
*  Convenience class that wraps any {@link Set} containing either
*  {@link MOMCFetchedRecordInfo} or {@link MOMCRecordInterface} instances
*  and presents instances of the later, as one might expect of a set
*  filled with <code>MOMCRecordInterface</code> instances.
*/
public class MOMCRecordInterfaceSet implements java.util.Set
{
    public MOMCRecordInterfaceSet(Set set)
    {
        super();
        _init(set);
    }

    public Set wrappedSet()
    {
        return _wrappedSet;
    }

    /**
    *  Adds an object to the set. Note that in contrast to other sets, this
    *  method will allow you to add a {@link MOMCFetchedRecordInfo} or a
    *  {@link MOMCRecordInterface}, but will always return <code>MOMCRecordInterface</code>
    *  objects.
    */
    public boolean add(Object o)
    {
        return wrappedSet().add(o);
    }

    public boolean addAll(Collection c)
    {
        return wrappedSet().addAll(c);
    }

    public void clear()
    {
        wrappedSet().clear();
    }

    public boolean contains(Object o)
    {
        // A record may be held in the set inside a MOMCFetchedRecordInfo, so it is matched by a
        // linear scan of the unwrapped values rather than a hash lookup.
        if (MOMCRecordInterface.class.isInstance(o))
        {
            boolean retVal = false;

            for (Iterator iter = iterator();; )
            {
                if (iter.hasNext())
                    retVal = o.equals(iter.next());

                // Stops at the first match, or after the last element. An empty set returns false.
                if (iter.hasNext() == false || retVal == true)
                    break;
            }

            return (retVal);
        }
        else
            return wrappedSet().contains(o);
    }

    public boolean containsAll(Collection c)
    {
        // A null collection counts as not contained. An empty collection counts as contained.
        if (c == null)
            return (false);

        boolean retVal = true;

        for (Iterator iter = c.iterator();; )
        {
            if (iter.hasNext())
                retVal = contains(iter.next());

            // Stops at the first missing element.
            if (iter.hasNext() == false || retVal == false)
                break;
        }

        return (retVal);
    }

    public boolean isEmpty()
    {
        return wrappedSet().isEmpty();
    }

    /** Returns an iterator over the returned <code>MOMCRecordInterface</code> objects. */
    public Iterator iterator()
    {
        return new MOMCRISIterator(wrappedSet().iterator());
    }

    /** Removes an object from the wrapped set. */
    public boolean remove(Object o)
    {
        // Removal uses the wrapped set's own equality, so passing a record does not remove the
        // MOMCFetchedRecordInfo that wraps it.
        return wrappedSet().remove(o);
    }

    public boolean removeAll(Collection c)
    {
        return wrappedSet().removeAll(c);
    }

    public boolean retainAll(Collection c)
    {
        return wrappedSet().retainAll(c);
    }

    public int size()
    {
        return wrappedSet().size();
    }

    public Object[] toArray()
    {
        return toArray(new Object[0]);
    }

    public Object[] toArray(Object[] a)
    {
        Object[] retVal = null;
        int size = size();

        try 
        {
            int index = 0;
            // The result array always has exactly size() slots of the component type of a; a
            // larger array passed in is never filled or returned.
            retVal = (Object[]) Array.newInstance(a.getClass().getComponentType(), size);

            for (Iterator iter = iterator(); iter.hasNext(); index++)
                retVal[index] = iter.next();
        }
        catch (NegativeArraySizeException nase)
        {
            nase.printStackTrace();
        }

        return (retVal);
    }

    protected class MOMCRISIterator implements Iterator
    {
        public MOMCRISIterator(Iterator wrappedIter)
        {
            super();
            _wrappedIter = wrappedIter;
        }

        public boolean hasNext()
        {
            return _wrappedIter.hasNext();
        }

        public Object next()
         {
            // Fetched-record infos are unwrapped to their record, and any other element passes
            // through unchanged.
            Object retVal = _wrappedIter.next();

            if (MOMCFetchedRecordInfo.class.isInstance(retVal))
                retVal = ((MOMCFetchedRecordInfo) retVal).record();

            return (retVal);
         }

        public void remove()
        {
            _wrappedIter.remove();
        }

        private Iterator _wrappedIter;
    }

    private void _init(Set set)
    {
        _wrappedSet = set;
    }

    private Set _wrappedSet;
}
