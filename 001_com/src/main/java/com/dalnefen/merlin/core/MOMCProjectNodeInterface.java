/*
 * A collections node that holds records. It exposes a record set and a private flag, and adds,
 * removes or reorders records one at a time, as an array or as a Collection. Each change may throw
 * cancellation or general exceptions.
 */
package com.dalnefen.merlin.core;

import java.util.Collection;

public interface MOMCProjectNodeInterface extends MOMCCollectionsNodeInterface {


    public boolean isPrivate();


    public MOMCRecordSetInterface getRecordSet() throws
        MOMCCanceledException, MOMCException;


    public void addRecord(MOMCRecordInterface record) throws
        MOMCCanceledException, MOMCException;


    public void addRecords(MOMCRecordInterface[] records) throws
        MOMCCanceledException, MOMCException;


    /**
     * The Collection overloads take a raw Collection, so element types are not checked at compile
     * time.
     */
    public void addRecords(Collection records) throws MOMCCanceledException,
        MOMCException;


    public void removeRecord(MOMCRecordInterface record) throws
        MOMCCanceledException, MOMCException;


    public void removeRecords(MOMCRecordInterface[] records) throws
        MOMCCanceledException, MOMCException;


    public void removeRecords(Collection records) throws MOMCCanceledException,
        MOMCException;


    /**
     * Reordering takes the records to move and a single destination record, in array and
     * Collection forms.
     */
    public void reorderRecordsFrom(MOMCRecordInterface[] records,
                                   MOMCRecordInterface destination) throws
        MOMCCanceledException, MOMCException;


    public void reorderRecordsFrom(Collection records,
                                   MOMCRecordInterface destination) throws
        MOMCCanceledException, MOMCException;


}
