package com.dalnefen.merlin.client.views;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;

public interface MOMCRecordNavigationProviderInterface {

    /**
     * This flag indicates that any previously selected rows should remain
     * selected when navigating with the provider.
     */
    public static final int RETAIN_SELECTED_ITEMS_BIT = 0x0001;
    
    /**
     * Returns whether navigation took place; flags is a bit set such as RETAIN_SELECTED_ITEMS_BIT.
     */
    public boolean presentNextRecord(final int flags);
    public boolean presentPreviousRecord(final int flags);
    public MOMCFetchedRecordInfo getCurrentRecord();
}
