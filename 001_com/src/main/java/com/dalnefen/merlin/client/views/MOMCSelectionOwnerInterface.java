/*
 * Lets a view report its selection, both the single current record info and all selected ones.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;

import java.util.Set;

public interface MOMCSelectionOwnerInterface {
    public MOMCFetchedRecordInfo getSelectedRecordInfo();
    public Set getAllSelectedRecordInfos();
}
