package com.dalnefen.merlin.client.fetchers;

import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.util.AbstractList;
import java.util.List;

/**
*  Convenience class that wraps any {@link List} containing either
*  {@link MOMCFetchedRecordInfo} or {@link MOMCRecordInterface} instances
*  and presents instances of the later, as one might expect of a list
*  filled with <code>MOMCRecordInterface</code> instances.
*/
public class MOMCRecordInterfaceList extends AbstractList
{
    public MOMCRecordInterfaceList(List srcList)
    {
        super();
        _init(srcList);
    }

    public List wrappedList()
    {
        return _srcList;
    }

    public int size()
    {
        return wrappedList().size();
    }

    /**
     * Items that are neither records nor fetched-record infos come back as null.
     */
    public Object get(int index)
    {
        Object retVal;

        retVal = coerceObjectToRecord(wrappedList().get(index));

        return (retVal);
    }

    /**
     * Writes go straight to the wrapped list unconverted, so a stored MOMCFetchedRecordInfo is
     * still returned by get() as its record.
     */
    public Object set(int index, Object obj)
    {
        return wrappedList().set(index, obj);
    }

    public void add(int index, Object obj)
    {
        wrappedList().add(index, obj);
    }

    /**
     * Returns the raw wrapped element, not the coerced record.
     */
    public Object remove(int index)
    {
        return wrappedList().remove(index);
    }

    protected MOMCRecordInterface coerceObjectToRecord(Object src)
    {
        MOMCRecordInterface retVal = null;

        if (src instanceof MOMCRecordInterface)
            retVal = (MOMCRecordInterface) src;
        else if (src instanceof MOMCFetchedRecordInfo)
            retVal = ((MOMCFetchedRecordInfo) src).record();

        return (retVal);
    }

    private void _init(List srcList)
    {
        _srcList = srcList;
    }

    private List _srcList;
}
