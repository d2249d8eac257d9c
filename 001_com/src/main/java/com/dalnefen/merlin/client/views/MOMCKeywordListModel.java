package com.dalnefen.merlin.client.views;

import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCKeywordManagerInterface;
import com.dalnefen.views.MOAutoCompleteDataSourceInterface;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JSeparator;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A list model and a selection model in one. Keywords come from prefix fetchers, separators cannot
 * be selected, and best-match requests for auto completion are answered once fetching is idle.
 */
public class MOMCKeywordListModel
        extends DefaultListSelectionModel
        implements ListModel, MOAutoCompleteDataSourceInterface
{
    //  ===========================================================================
    //  METHODS:

    //  ACCESSING:

    //	Returns the connection this keyword list model is using.
    public MOMCConnectionInterface connection()
    {
        return _connection;
    }

    //	Returns the connection keyword manager, which is a convenience.
    public MOMCKeywordManagerInterface getKeywordManager()
    {
        return connection().keywordManager();
    }

    //	True if the model currently requires an exact match when performing auto completions.
    public boolean shouldRequireExactMatch()
    {
        return _requiresExactMatch;
    }

    //	Sets whether the model should require a match.
    public void setShouldRequireExactMatch(boolean flag)
    {
        _requiresExactMatch = flag;
    }

    //	ACTIONS:

    //	Clears out any cached keyword prefix values.
    public void clearCache()
    {
        setMatchPrefix(null);
    }

    //	SELECTION:

    public boolean isSelectable(int index)
    {
        Object value = getElementAt(index);
        return !JSeparator.class.isInstance(value);
    }

    //	MATCHING:

    //	Finds the closest keyword matching the given prefix, returns NULL if none.
    public String findClosestKeywordForPrefix(String prefix)
    {
        String retVal = null;
        if (prefix.length() > 0) {
            // Keywords should be sorted, but keywords shouldn't be case sensitive.
            prefix = prefix.toLowerCase();
            MOMCKeywordFetcherList list = getKeywordList();
            boolean wasFiltered = list.isFilterEnabled();
            // The filter would hide non-matching keywords, so it is disabled here and the previous
            // setting restored below.
            list.setFilterEnabled(false);
            Iterator iter = list.iterator();
            int prefixLen = prefix.length();
            char prefixFirstChar = prefix.charAt(0);
            int matchCount = 0;
            while (iter.hasNext() && matchCount < prefixLen) {
                String kw = (String) iter.next();
                String kwLower = kw.toLowerCase();
                char kwFirstChar = 0;
                int kwLen = kw.length();
                if (kwLen > 0) kwFirstChar = kwLower.charAt(0);
                // With keywords sorted, a larger first character means no later keyword can match.
                if (kwFirstChar > prefixFirstChar) {
                    break;
                }
                else if (kwFirstChar == prefixFirstChar) {
                    // Starting with the longest string, see if we have the same starting string
                    for (int i = prefixLen; i > matchCount; i--) {
                        if (kwLower.startsWith(prefix.substring(0, i))) {
                            matchCount = i;
                            retVal = kw;
                            break;
                        }
                    }
                }
            }
            list.setFilterEnabled(wasFiltered);
        }
        return retVal;
    }

    //	Finds the keyword matching the given prefix, returns NULL if none found.
    public String findKeywordForPrefix(String prefix)
    {
        String retVal = null;
        if (prefix.length() > 0) {
            Iterator iter = getKeywordList().iterator();
            prefix = prefix.toLowerCase();
            while (iter.hasNext() && retVal == null) {
                String kw = (String) iter.next();
                String kwLower = kw.toLowerCase();
                if (kwLower.startsWith(prefix)) {
                    retVal = kw;
                }
                else if (prefix.compareTo(kw) < 0) {
                    break;
                }
            }
        }
        return retVal;
    }

    //	Reloads the model with the given prefix.
    public void reloadWithPrefix(String prefix)
    {
        if (prefix == null) prefix = "";
        // Setting null first always clears the list, so the new prefix starts a fresh fetch
        // instead of reusing cached results.
        setMatchPrefix(null);
        setMatchPrefix(prefix);
    }

    //	PROTOCOL:  MOAutoCompleteDataSourceInterface

    public void retrieveBestMatchAndNotify(String partialText, BestMatchCallback notifyObj)
    {
        // Repeating the text of the last answered match does nothing.
        if (!partialText.equals(getLastMatch())) {
            // The stored callback is dropped first so an earlier pending request is not answered
            // later with this text.
            setBestMatchCallback(null);
            String match = findKeywordForPrefix(partialText);
            if (match != null) {
                // A match already in the list is delivered later on the event thread. Otherwise
                // the callback is kept and answered from fullfillBestMatchRequest after the fetch
                // finishes.
                SwingUtilities.invokeLater(new _MatchCallbackTask(notifyObj, partialText, match));
            }
            else {
                setBestMatchCallback(notifyObj);
            }
            setMatchPrefix(partialText);
        }
    }

    //	PROTOCOL:  ListModel

    public void addListDataListener(ListDataListener l)
    {
        if (l != null) _listenerList.add(ListDataListener.class, l);
    }

    public void removeListDataListener(ListDataListener l)
    {
        if (l != null) _listenerList.remove(ListDataListener.class, l);
    }

    public Object getElementAt(int index)
    {
        Object retVal = null;
        MOMCKeywordFetcherList kwList = getKeywordList();
        retVal = kwList.get(index);
        return retVal;
    }

    public int getSize()
    {
        // The first size query starts the initial fetch of all keywords.
        if (getMatchPrefix() == null) setMatchPrefix("");
        return getKeywordList().size();
    }

    //	ACTIONS:

    //	Fires a list data changed notification.
    public void fireContentsChanged(int startIndex, int endIndex)
    {
        dispatchEvent(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED,
                startIndex, endIndex));
    }

    //	Fires a list data add interval notification.
    public void fireIntervalAdded(int startIndex, int endIndex)
    {
        dispatchEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED,
                startIndex, endIndex));
    }

    //	Fires a list data remove interval notification.
    public void fireIntervalRemoved(int startIndex, int endIndex)
    {
        dispatchEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED,
                startIndex, endIndex));
    }

    //	PROTOCOL:  DefaultListSelectionModel

    public void addSelectionInterval(int index0, int index1)
    {
        // The range is split around separator rows, so only selectable rows are added.
        Iterator iter = _findIntervalsInRange(index0, index1).iterator();
        while (iter.hasNext()) {
            int[] range = (int[]) iter.next();
            super.addSelectionInterval(range[0], range[1]);
        }
    }

    public void setSelectionInterval(int index0, int index1)
    {
        // Replacing the selection goes through addSelectionInterval so separators are skipped here
        // as well.
        clearSelection();
        addSelectionInterval(index0, index1);
    }

    public void setAnchorSelectionIndex(int anchorIndex)
    {
        if (isSelectable(anchorIndex)) super.setAnchorSelectionIndex(anchorIndex);
    }

    public void setLeadSelectionIndex(int index)
    {
        if (isSelectable(index)) super.setLeadSelectionIndex(index);
    }

    //	HELPERS:

    //	True if the user can edit keywords.
    protected boolean canEditKeywords()
    {
        return connection().privileges().canMaintainKeywordList();
    }

    //  Dispatches list data listener events.
    protected void dispatchEvent(ListDataEvent e)
    {
        // EventListenerList stores class and listener pairs, so the loop steps by 2 and calls the
        // most recently added listener first.
        Object[] listeners = _listenerList.getListenerList();
        int eventID = e.getType();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ListDataListener.class) {
                if (eventID == ListDataEvent.CONTENTS_CHANGED) {
                    ((ListDataListener) listeners[i + 1]).contentsChanged(e);
                }
                else if (eventID == ListDataEvent.INTERVAL_ADDED) {
                    ((ListDataListener) listeners[i + 1]).intervalAdded(e);
                }
                else if (eventID == ListDataEvent.INTERVAL_REMOVED) {
                    ((ListDataListener) listeners[i + 1]).intervalRemoved(e);
                }
            }
        }
    }

    //	Fulfills any current keyword match requests.
    protected void fullfillBestMatchRequest()
    {
        String prefix = getMatchPrefix();
        BestMatchCallback cb = getBestMatchCallback();
        // Answers only a waiting request. When exact match is required and nothing starts with the
        // prefix, the closest partial match is offered.
        if (prefix != null && cb != null) {
            String match = findKeywordForPrefix(prefix);
            if (match == null && shouldRequireExactMatch()) match = findClosestKeywordForPrefix(prefix);
            SwingUtilities.invokeLater(new _MatchCallbackTask(cb, prefix, match));
            setBestMatchCallback(null);
        }
    }

    //	ATTRIBUTE ACCESS:

    //	Returns the callback object we use to provide best match notifications.
    protected BestMatchCallback getBestMatchCallback()
    {
        return _callback;
    }

    //	Returns the first keyword index, only useful for list of lists models
    //	Always returns zero in this model.
    protected int getFirstKeywordIndex()
    {
        return 0;
    }

    protected int getKeywordLimit()
    {
        // Keyword limit passed to each fetcher. setMatchPrefix treats a list at or above it as
        // possibly incomplete and fetches again.
        return 1000;
    }

    //	Returns our keyword list fetcher.
    protected MOMCKeywordFetcherList getKeywordList()
    {
        if (_keywordList == null) {
            _keywordList = new MOMCKeywordFetcherList(new _KeywordListCallback());
        }
        return _keywordList;
    }

    //	Returns the last match string.
    protected String getLastMatch()
    {
        return _lastMatch;
    }

    //	Returns the last prefix the user was looking up,
    //  or NULL if the model keywordList has not been peeked at yet.
    protected String getMatchPrefix()
    {
        return _matchPrefix;
    }

    //	Invoked whenever the keyword list changes.
    protected void keywordsDidChange()
    {
        MOMCKeywordFetcherList list = getKeywordList();
        int firstKeywordIndex = getFirstKeywordIndex();
        int curSize = list.size();
        if (curSize < _lastSize) {
            int delta = _lastSize - curSize;
            this.fireIntervalRemoved(firstKeywordIndex + curSize,
                    firstKeywordIndex + _lastSize - 1);
        }
        fireContentsChanged(firstKeywordIndex, firstKeywordIndex + curSize - 1);
        if (curSize > _lastSize) {
            this.fireIntervalAdded(firstKeywordIndex + _lastSize, firstKeywordIndex + curSize - 1);
        }
        _lastSize = curSize;
        // A best match is only given once no fetcher is busy and at least one exists, so the
        // answer is based on complete results.
        if (!list.isFetching() && list.getKeywordFetcherCount() > 0)
            fullfillBestMatchRequest();
    }

    //	Sets the object to call when we have a best match.
    protected void setBestMatchCallback(BestMatchCallback cb)
    {
        _callback = cb;
    }

    //	Sets the last match string we gave out.
    protected void setLastMatch(String match)
    {
        _lastMatch = match;
    }

    //	Sets the prefix to use when matching keywords.
    protected void setMatchPrefix(String prefix)
    {
        _matchPrefix = prefix;
        MOMCKeywordFetcherList list = getKeywordList();
        // A longer prefix that still starts with the fetched prefix is filtered locally, but only
        // when the list is below the limit, because a full list may be missing matches.
        if (prefix != null && _listPrefix != null &&
                list.size() < getKeywordLimit() &&
                prefix.length() > 0 &&
                prefix.toLowerCase().startsWith(_listPrefix)) {
            // The same prefix, ignoring case, re-announces the current contents instead of setting
            // the filter again.
            if (!prefix.equalsIgnoreCase(list.getFilter()))
                list.setFilter(prefix);
            else
                keywordsDidChange();
        }
        else {
            // Otherwise everything cached is dropped and a new fetch is started for this prefix. A
            // null prefix leaves the list empty.
            list.clear();
            list.setFilter(null);
            _listPrefix = null;
            if (prefix != null) {
                // Add a new fetcher
                boolean requirePrefix = true;
                if (prefix.length() > 0) {
                    _listPrefix = prefix.toLowerCase();
                    list.setFilter(prefix);
                }
                else {
                    // Request all keywords to populate a new filter
                    prefix = "0";
                    requirePrefix = false;
                }
                list.addKeywordFetcher(
                        new MOMCKeywordsWithPrefixFetcher(
                                getKeywordManager(),
                                prefix,
                                getKeywordLimit(),
                                requirePrefix
                        )
                );
            }
        }
    }

    //  ===========================================================================
    //  INSTANCE CLASSES:

    //	Our callback implementation.
    private class _KeywordListCallback
            implements MOMCKeywordFetcherList.KeywordListNotificationCallback
    {
        public void listContentsChanged(MOMCKeywordFetcherList list)
        {
            keywordsDidChange();
        }
    }

    //	Invokes our callback in a task.
    private class _MatchCallbackTask
            implements Runnable
    {
        //	CONSTRUCTORS:

        public _MatchCallbackTask(BestMatchCallback notifyObj, String partial, String match)
        {
            _notifyObj = notifyObj;
            _partial = partial;
            _match = match;
        }

        //	PROTOCOL:  Runnable

        public void run()
        {
            // Records the answer given, so retrieveBestMatchAndNotify can skip repeat requests for
            // that text.
            setLastMatch(_match);
            _notifyObj.foundBestMatchFor(_match, _partial);
        }

        //	ATTRIBUTES:

        private BestMatchCallback _notifyObj;
        private String _partial;
        private String _match;
    }

    //  ===========================================================================
    //  INITIALIZERS:

    private void _init(MOMCConnectionInterface connection)
    {
        _connection = connection;
        // Exact matching is required for users who cannot maintain the keyword list, so they are
        // steered to existing keywords.
        setShouldRequireExactMatch(!canEditKeywords());
    }

    //  ===========================================================================
    //  HELPERS:

    //	Splits the given range into sub-ranges that skip unselectable rows.
    private List _findIntervalsInRange(int index0, int index1)
    {
        LinkedList retVal = new LinkedList();
        int first = index0;
        int last = index1;
        if (first > last) {
            first = index1;
            last = index0;
        }
        int rangeLow = first;
        int i;
        for (i = first; i <= last; i++) {
            if (i >= 0 && !isSelectable(i)) {
                int rangeEnd = i - 1;
                if (rangeEnd >= first) retVal.add(new int[]{first, rangeEnd});
                first = i + 1;
            }
        }
        // After the loop i is last + 1, so this adds the run after the last separator, if any.
        if (i > first) retVal.add(new int[]{first, i - 1});
        return retVal;
    }

    //  ===========================================================================
    //  ATTRIBUTES:

    private MOMCConnectionInterface _connection;
    private BestMatchCallback _callback;
    private boolean _requiresExactMatch;
    private int _lastSize = 0;
    private EventListenerList _listenerList = new EventListenerList();
    private String _lastMatch;
    private String _matchPrefix;
    private String _listPrefix;
    private MOMCKeywordFetcherList _keywordList;

    //	CONSTRUCTORS:

    public MOMCKeywordListModel(MOMCConnectionInterface connection)
    {
        _init(connection);
    }
}
