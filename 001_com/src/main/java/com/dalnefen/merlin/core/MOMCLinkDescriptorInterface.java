/*
 * Says whether a record has links and gives the identifiers of its linked records.
 */
package com.dalnefen.merlin.core;

public interface MOMCLinkDescriptorInterface {

    public MOMCRecordInterface record();

    public boolean hasLinks();
    public Long[] getIdentifiersOfLinkedRecords();
}
