/*
 * Links or unlinks a set of records as a group and returns a record set for a given record; each
 * call can be cancelled or fail.
 */
package com.dalnefen.merlin.core;

import java.util.Set;

public interface MOMCLinkManagerInterface 
        extends MOMCCancelOperationInterface {

    public MOMCRecordSetInterface getRecordSetForRecord(
            MOMCRecordInterface someRecord)
        throws MOMCCanceledException, MOMCException;

    public void linkRecords(Set setOfRecords)
            throws MOMCCanceledException, MOMCException;
    public void unlinkRecords(Set setOfRecords)
            throws MOMCCanceledException, MOMCException;
}
