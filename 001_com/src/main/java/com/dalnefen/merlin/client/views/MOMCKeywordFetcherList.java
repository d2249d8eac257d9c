/*
 * Presents the keyword arrays of a sorted set of MOMCKeywordsWithPrefixFetcher objects as one
 * concatenated list, in the set's order. Each fetcher contributes either its filtered or its full
 * keyword array, depending on the list-wide filter flag. size() reads that flag live, while each
 * FetcherListIterator captures it when built. setFilter pushes one trimmed filter string into
 * every fetcher, and addKeywordFetcher aligns a newly added fetcher with it. Every added fetcher
 * gets the shared _KeywordFetchListener, so fetch results and failures reach the single
 * KeywordListNotificationCallback through fireContentsChanged, which MOMCKeywordListModel turns
 * into Swing list events.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.util.MOStringUtilities;

import java.util.AbstractSequentialList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.TreeSet;

/**
 * Positional calls such as get(i) go through AbstractSequentialList, which builds listIterator(i),
 * so every lookup walks the fetchers again.
 */
class MOMCKeywordFetcherList extends AbstractSequentialList
{
    //  ===========================================================================
    //  METHODS:

    //  ACCESSING:

    //
    // Returns the notification callback for this list.
    //
    public KeywordListNotificationCallback getNotificationCallback()
    {
        return _callback;
    }

    /**
     * Stops at the first fetcher reporting an active fetch; an empty set yields false.
     */
    public boolean isFetching()
    {
        boolean retVal = false;
        Iterator iter = _fetcherSet.iterator();
        while (retVal == false && iter.hasNext()) retVal = ((MOMCKeywordsWithPrefixFetcher) iter.next()).isFetching();
        return retVal;
    }

    public int getKeywordFetcherCount()
    {
        return _fetcherSet.size();
    }

    public MOMCKeywordsWithPrefixFetcher[] getKeywordFetchers()
    {
        return (MOMCKeywordsWithPrefixFetcher[]) _fetcherSet.toArray(new MOMCKeywordsWithPrefixFetcher[_fetcherSet.size()]);
    }

    public void addKeywordFetcher(MOMCKeywordsWithPrefixFetcher fetcher)
    {
        if (fetcher != null) {
            // The TreeSet uses natural ordering, so fetchers must be Comparable; removing first
            // lets the new instance replace one that compares equal, since add alone would keep
            // the old element.
            _fetcherSet.remove(fetcher);
            _fetcherSet.add(fetcher);
            fetcher.addFetchNotificationListener(_fetchListener);
            String filter = getFilter();
            String fetchFilter = fetcher.getFetchedKeywordsFilter();
            System.err.println(
                "MOMCKeywordFetcherList.addKeywordFetcher(): list " +
                    "filter=" + filter + " fetcherFilter=" + fetchFilter
            );
            // When the fetcher's filter already matches the list filter (both null or equal
            // strings), listeners are told directly; otherwise the fetcher is given the list
            // filter.
            if ((filter == null && filter != fetchFilter) ||
                (filter != null && !filter.equals(fetchFilter))) {
                fetcher.setFetchedKeywordsFilter(filter);
            }
            else {
                fireContentsChanged();
            }
        }
    }

    public void removeKeywordFetcher(MOMCKeywordsWithPrefixFetcher fetcher)
    {
        // Only a fetcher still in the set is detached, so removing an unknown or already removed
        // fetcher fires nothing.
        if (_fetcherSet.contains(fetcher)) {
            fetcher.removeFetchNotificationListener(_fetchListener);
            _fetcherSet.remove(fetcher);
            fireContentsChanged();
        }
    }

    //	Get the list-wide filter set.
    public String getFilter()
    {
        return _filter;
    }

    //	Set the list-wide filter, used to limit the output of all fetchers.
    public void setFilter(String filter)
    {
        // Trimming first makes values that differ only in surrounding whitespace compare equal;
        // while no filter is stored the new one is always pushed, even null.
        filter = MOStringUtilities.trim(filter);
        if (_filter == null || !_filter.equals(filter)) {
            _filter = filter;
            System.err.println(
                    "MOMCKeywordFetcherList.setFilter(): filter=" + filter);
            Iterator iter = _fetcherSet.iterator();
            while (iter.hasNext()) {
                ((MOMCKeywordsWithPrefixFetcher) iter.next()).setFetchedKeywordsFilter(filter);
            }
        }
    }

    //	Returns YES if the list should filter results.
    public boolean isFilterEnabled()
    {
        return _filterEnabled;
    }

    //	Sets whether the list should filter results.
    public void setFilterEnabled(boolean flag)
    {
        // Only read by size() and when an iterator is built; no change notification is fired here.
        _filterEnabled = flag;
    }

    //	PROTOCOL:  AbstractSequentialList

    public void clear()
    {
        // Listeners are detached before the set is emptied so that later notifications from
        // dropped fetchers no longer reach the callback.
        Iterator iter = _fetcherSet.iterator();
        while (iter.hasNext())
            ((MOMCKeywordsWithPrefixFetcher) iter.next()).removeFetchNotificationListener(_fetchListener);
        _fetcherSet.clear();
        fireContentsChanged();
    }

    public ListIterator listIterator(int index)
    {
        // The iterator walks a snapshot array of the fetchers but re-reads each keyword array at
        // every step, so new fetch results show up while later set membership changes do not.
        return new FetcherListIterator(
                (MOMCKeywordsWithPrefixFetcher[]) _fetcherSet.toArray(new MOMCKeywordsWithPrefixFetcher[0]), index, isFilterEnabled());
    }

    //	Returns the number of entries represented by this list.
    public int size()
    {
        // Example: fetchers currently holding 3 and 2 keywords give a size of 5.
        int retVal = 0;
        Iterator iter = _fetcherSet.iterator();
        while (iter.hasNext()) {
            MOMCKeywordsWithPrefixFetcher fetcher = (MOMCKeywordsWithPrefixFetcher) iter.next();
            retVal += getKeywordsForFetcher(fetcher).length;
        }
        return retVal;
    }

    //  ===========================================================================
    //  INSTANCE CLASSES:

    protected class FetcherListIterator implements ListIterator
    {
        //	CONSTRUCTORS:

        public FetcherListIterator(MOMCKeywordsWithPrefixFetcher[] fetchers, int startIndex)
        {
            this(fetchers, startIndex, false);
        }

        public FetcherListIterator(MOMCKeywordsWithPrefixFetcher[] fetchers,
                                   int startIndex, boolean enableFilter)
        {
            _enableFilter = enableFilter;
            _fetchers = fetchers;
            // _index is the overall position of the element at the cursor, so nextIndex() equals
            // startIndex right after construction.
            _index = startIndex - 1;
            // A start at the end leaves the cursor after the last fetcher's last keyword.
            if (fetchers.length > 0) {
                _fetcherNum = fetchers.length - 1;
                _itemNum = _getKeywordsForFetcher(fetchers[_fetcherNum]).length - 1;
            }
            // Walks cumulative counts to find the fetcher holding startIndex, leaving _itemNum one
            // before it for next(). Example: with counts 3 and 2 and startIndex 4, the first
            // fetcher is skipped (4 is not below 3, fetcherIndex becomes 3); then 4 < 5 picks
            // fetcher 1 with _itemNum 4 - 3 - 1 = 0, and next() returns its keyword 1.
            int fetcherIndex = 0;
            for (int i = 0; i < fetchers.length; i++) {
                MOMCKeywordsWithPrefixFetcher fetcher = fetchers[i];
                int kwCount = _getKeywordsForFetcher(fetcher).length;
                if (startIndex < (fetcherIndex + kwCount)) {
                    _fetcherNum = i;
                    _itemNum = startIndex - fetcherIndex - 1;
                    break;
                }
                fetcherIndex += kwCount;
            }
        }

        //	PROTOCOL:  ListIterator

        public void add(Object obj) {}

        public boolean hasNext()
        {
            // Looks ahead without moving the cursor, skipping fetchers whose arrays are empty.
            return _hasNextKeyword(_fetcherNum, _itemNum + 1);
        }

        public boolean hasPrevious()
        {
            return _index >= 0;
        }

        public Object next()
        {
            _index++;
            return _getNextKeyword();
        }

        public int nextIndex()
        {
            return _index + 1;
        }

        public Object previous()
        {
            // _itemNum is raised so that _getPreviousKeyword's decrement lands on the cursor
            // element, the same one the preceding next() gave; the cursor then steps back only
            // when an element was found. Example: after next() returned keyword 1 (_itemNum 1),
            // previous() returns keyword 1 and leaves _itemNum 0.
            _index--;
            _itemNum++;
            Object retVal = _getPreviousKeyword();
            if (retVal != null) _itemNum--;
            return retVal;
        }

        public int previousIndex()
        {
            return _index - 1;
        }

        public void remove() {}

        public void set(Object obj) {}

        //	HELPERS:

        private MOMCKeywordsWithPrefixFetcher _getCurrentFetcher()
        {
            MOMCKeywordsWithPrefixFetcher retVal = null;
            if (_fetcherNum < _fetchers.length && _fetcherNum >= 0) retVal = _fetchers[_fetcherNum];
            return retVal;
        }

        private String[] _getKeywordsForFetcher(MOMCKeywordsWithPrefixFetcher fetcher)
        {
            // Uses the flag captured at construction, so a later setFilterEnabled does not affect
            // an iterator already in use.
            if (_enableFilter) return fetcher.getFetchedKeywords();
            else return fetcher.getAllFetchedKeywords();
        }

        private String _getNextKeyword()
        {
            String retVal = null;
            MOMCKeywordsWithPrefixFetcher curFetcher = _getCurrentFetcher();
            if (curFetcher != null) {
                _itemNum++;
                String[] keywords = _getKeywordsForFetcher(curFetcher);
                if (_itemNum < keywords.length) {
                    retVal = keywords[_itemNum];
                }
                else {
                    // Move forward one fetcher to the beginning of the next list
                    _fetcherNum++;
                    // The recursion passes exhausted and empty fetchers; once _fetcherNum passes
                    // the last one, _getCurrentFetcher gives null and so does this method.
                    _itemNum = -1;
                    retVal = _getNextKeyword();
                }
            }
            return retVal;
        }

        private String _getPreviousKeyword()
        {
            String retVal = null;
            MOMCKeywordsWithPrefixFetcher curFetcher = _getCurrentFetcher();
            if (curFetcher != null) {
                _itemNum--;
                String[] keywords = _getKeywordsForFetcher(curFetcher);
                if (_itemNum >= 0) {
                    retVal = keywords[_itemNum];
                }
                else {
                    // Move back one fetcher to the end of the previous list
                    _fetcherNum--;
                    curFetcher = _getCurrentFetcher();
                    if (curFetcher != null) {
                        // Setting the array length lets the recursive decrement land on the last
                        // keyword, or keep moving back if that fetcher is empty.
                        _itemNum = _getKeywordsForFetcher(curFetcher).length;
                        retVal = _getPreviousKeyword();
                    }
                    else {
                        // With no earlier fetcher, the position is pinned to the first fetcher and
                        // null is returned.
                        _fetcherNum = 0;
                    }
                }
            }
            return retVal;
        }

        private boolean _hasNextKeyword(int fetcherNum, int itemNum)
        {
            boolean retVal = false;
            if (fetcherNum < _fetchers.length) {
                MOMCKeywordsWithPrefixFetcher curFetcher = _fetchers[fetcherNum];
                if (itemNum < _getKeywordsForFetcher(curFetcher).length) {
                    retVal = true;
                }
                else {
                    // Skip to the next fetcher
                    retVal = _hasNextKeyword(fetcherNum + 1, 0);
                }
            }
            return retVal;
        }

        //	ATTRIBUTES:

        private boolean _enableFilter;
        private MOMCKeywordsWithPrefixFetcher[] _fetchers;
        private int _fetcherNum = 0;
        private int _index;
        /**
         * Position within the current fetcher's array of the keyword at the cursor; -1 means
         * before its first keyword.
         */
        private int _itemNum;
    } // MOMCKeywordFetcherList.FetcherListIterator class

    //  ===========================================================================
    //  PROTOTYPES:

    //	Callback interface for getting notified when this list changes.
    public interface KeywordListNotificationCallback
    {
        //  Invoked whenever the keyword list contents have changed.
        public void listContentsChanged(MOMCKeywordFetcherList list);
    }

    //  ===========================================================================
    //  HELPERS:

    protected void fireContentsChanged()
    {
        KeywordListNotificationCallback callback = getNotificationCallback();
        if (callback != null) callback.listContentsChanged(this);
    }

    /**
     * Same choice as the iterator's helper but reads the live flag; size() depends on it.
     */
    protected String[] getKeywordsForFetcher(MOMCKeywordsWithPrefixFetcher fetcher)
    {
        if (isFilterEnabled()) return fetcher.getFetchedKeywords();
        else return fetcher.getAllFetchedKeywords();
    }

    //  ===========================================================================
    //  INSTANCE CLASSES:

    //  Our keyword fetching notification delegate implementation.
    private class _KeywordFetchListener
            implements MOMCKeywordsWithPrefixFetcher.FetchNotificationListener
    {
        public void keywordsWereFetched(MOMCKeywordsWithPrefixFetcher.FetchNotificationEvent event)
        {
            // Both outcomes notify, so MOMCKeywordListModel.keywordsDidChange recomputes sizes and
            // may answer a pending best match even after a failed fetch.
            fireContentsChanged();
        }

        public void keywordFetchFailed(MOMCKeywordsWithPrefixFetcher.FetchNotificationEvent event)
        {
            fireContentsChanged();
        }
    }

    //  ===========================================================================
    //  INITIALIZERS:

    private void _init(KeywordListNotificationCallback callback)
    {
        _callback = callback;
        // One listener instance is shared by all fetchers, so removal can detach it by the same
        // reference.
        _fetchListener = new _KeywordFetchListener();
    }

    //  ===========================================================================
    //  ATTRIBUTES:

    private KeywordListNotificationCallback _callback;
    private _KeywordFetchListener _fetchListener;
    /**
     * The fetchers' natural ordering here fixes the concatenation order of the list.
     */
    private TreeSet _fetcherSet = new TreeSet();
    private String _filter;
    private boolean _filterEnabled = true;

    //  ===========================================================================
    //  CONSTRUCTORS:

    public MOMCKeywordFetcherList(KeywordListNotificationCallback callback)
    {
        _init(callback);
    }
}
