package com.dalnefen.merlin.client.views;

import com.dalnefen.merlin.core.MOMCKeywordManagerInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOThreadPool;
import com.dalnefen.util.event.MOEventListenerTracker;
import com.dalnefen.util.event.MOEventObject;

import java.util.LinkedList;

import javax.swing.SwingUtilities;

/**
	MOMCKeywordsWithPrefixFetcher is a class that uses the
	MOMCKeywordManagerInterface getKeywordsStartingWith method
	to fetch a set of keywords with the specified prefix.
	The idea of this class is to allow users to start a fetch
	in the background then provide a specified keyword filter
	a little later.
*/
class MOMCKeywordsWithPrefixFetcher implements Comparable
{
	/**
		MOMCKeywordsWithPrefixFetcher.FetchNotificationListener is an interface
		to which classes can conform to receive notifications when keywords are fetched or
		when a keyword fetch fails.
	*/
	public static interface FetchNotificationListener 
	{
		public void keywordsWereFetched(FetchNotificationEvent event);
		public void keywordFetchFailed(FetchNotificationEvent event);
	}

	/**
		MOMCKeywordsWithPrefixFetcher.FetchNotificationEvent is an instance of
		MOEventObject that contains information related to keyword fetching
		notifications.
	*/
	public static class FetchNotificationEvent extends MOEventObject
	{
		public static final String KEYWORDS_WERE_FETCHED = "keywordsWereFetched";
		public static final String KEYWORD_FETCH_FAILED = "keywordFetchFailed";
		public FetchNotificationEvent(MOMCKeywordsWithPrefixFetcher source,
			String eventName)
		{
			super(source, eventName);
		}
		public MOMCKeywordsWithPrefixFetcher getKeywordFetcher()
		{
			return (MOMCKeywordsWithPrefixFetcher)getSource();
		}
		/** 
			getKeywords returns the current set of fetched keywords
			stored in the keyword fetcher.
		*/
		public String[] getKeywords()
		{
			return getKeywordFetcher().getFetchedKeywords();
		}
	}

	/**
		Create an MOMCKeywordsWithPrefixFetcher with a handle to an MOMCKeywordManagerInterface
		instance from which to fetch keywords; the prefix for keyword fetching
		and the limit to place on the number of keywords to fetch.
		The fetching process starts automatically.
	*/
	public MOMCKeywordsWithPrefixFetcher(MOMCKeywordManagerInterface kwMgr, String prefix, int limit)
	{
		// This form always turns on the prefix double-check on fetched keywords.
		_init(kwMgr, prefix, limit, true);
	}

	/**
		Create an MOMCKeywordsWithPrefixFetcher with a handle to an MOMCKeywordManagerInterface
		instance, from which to fetch keywords; the prefix for keyword fetching,
		the limit to place on the number of keywords to fetch.
		This version allows one to specify whether the _requireKeywordsWithPrefix flag
		should be set or not. When this flag is set, keywords will have a double-check
		performed to ensure that they begin with the keyword prefix specified.
		The fetching process starts automatically.
	*/
	public MOMCKeywordsWithPrefixFetcher(MOMCKeywordManagerInterface kwMgr, String prefix, 
		int limit, boolean limitToKeywordsWithPrefix)
	{
		_init(kwMgr, prefix, limit, limitToKeywordsWithPrefix);
	}

	/** 
		getKeywordManager returns the MOMCKeywordsManagerInterface used by the receiver
		to fetch keywords.
		@return MOMCKeywordManagerInterface The current keyword manager in use.
	*/
	public MOMCKeywordManagerInterface getKeywordManager()
	{
		return _keywordManager;
	}

	/**
		Returns whether this keyword fetcher is currently fetching keywords.
		@return boolean Status of keyword fetch process.
	*/
	public boolean isFetching()
	{
		synchronized(_isFetchingLock)
		{
			return _isFetching;
		}
	}
	
	/**
		Adds a listener to be notified of keyword fetch results.
	*/
	public void addFetchNotificationListener(FetchNotificationListener listener)
	{
		_listenerTracker.addListener(listener);
	}

	/**
		Removes a previously added fetch notification listener.
	*/
	public void removeFetchNotificationListener(FetchNotificationListener listener)
	{
		_listenerTracker.removeListener(listener);
	}

	/**
		Returns the keyword prefix.
		@return String Keyword prefix for keyword fetching
	*/
	public String getKeywordPrefix()
	{
		return _prefix;
	}

	/**
		Returns the limit of keywords to fetch.
		@return int Limit for number of keywords to fetch
	*/
	public int getFetchLimit()
	{
		return _limit;
	}

	/**
		getAllFetchedKeywords returns all keywords fetched from the
		keyword manager instance in use, up to the limit specified
		during instantiation.
		@return String[] Array of keywords
	*/
	public String[] getAllFetchedKeywords()
	{
		synchronized(_keywordsLock)
		{
			if (_keywords == null)
				return new String[0];
			else
				return _keywords;
		}
	}

	/** 
		getFetchedKeywords returns the current array of fetched keywords.
		If the keywords have been filtered using a call to setFetchedKeywordsFilter(),
		then this method will return only those keywords that passed the filter.
		@return String[] Array of keywords
	*/
	public String[] getFetchedKeywords()
	{
		synchronized(_keywordsLock)
		{
			if (_filteredKeywords != null)
				return _filteredKeywords;
			else
				if (_keywords == null)
					return new String[0];
				else
					return _keywords;
		}
	}

	/** getFetchedKeywordsFilter returns the current filter being applied to
		the list of fetched keywords, by the receiver. This will return
		null if no filter is being applied.
		@see setFetchedKeywordsFilter
	*/
	public String getFetchedKeywordsFilter()
	{
		return _filter;
	}

	/** 
		setFetchedKeywordsFilter applies the specified filter to the list of
		fetched keywords contained by the receiver. When called with a non-null
		filter, only those keywords in the receiver's current list of fetched
		keywords that begin with the filter (in a case-insensitive way)
		will be returned in future calls to getFetchedKeywords(). Setting the
		filter to null will remove this filter (causing getFetchedKeywords() to
		once again return a full list of fetched keywords).
	*/
	public void setFetchedKeywordsFilter(String filter)
	{
		// Any change of filter refilters and fires, and so does a call made while no filter is
		// set. Setting the same non-null filter again does nothing.
		if (_filter == null || !_filter.equals(filter))
		{
			System.err.println("MOMCKeywordsWithPrefixFetcher.setFetchedKeywordsFilter(): "
				+"filter=" + filter);
			synchronized(_keywordsLock)
			{
				_filter = filter;
				_filteredKeywords = null;
				// A filter set before the first fetch completes is kept. It is applied when the
				// keywords arrive in fetchReturnedKeywords.
				if (_filter != null && _keywords != null)
				{
					_filteredKeywords = createFilteredKeywordsArray(_keywords, filter);
				}
			}
			// The event is fired after the lock is released.
			fireKeywordsWereFetched();
		}
	}
	
	/**
		Compare this keyword fetcher to another object. When both objects are instances of
		MOMCKeywordsWithPrefixFetcher, the comparison will be performed using the keywords
		prefixes of the objects only.
	*/
	public int compareTo(Object other)
	{
		// A non-fetcher always compares as -1, so equals returns false for it.
		int retVal = -1;
		if (MOMCKeywordsWithPrefixFetcher.class.isInstance(other))
		{
			retVal = getKeywordPrefix().compareTo(((MOMCKeywordsWithPrefixFetcher)other)
				.getKeywordPrefix());
		}
		return retVal;
	}
	
	/**
		The hash code is based on the keyword prefix only.
	*/
	public int hashCode()
	{
		// This matches equals: fetchers with equal prefixes hash the same whatever their keywords.
		return getKeywordPrefix().hashCode();
	}
	
	/**
		Equality is based on the keyword prefix only.
	*/
	public boolean equals(Object other)
	{
		boolean retVal = other == this;
		if (!retVal)
			retVal = compareTo(other) == 0;
		return retVal;
	}

	protected String[] createFilteredKeywordsArray(String[] keywords,
		String filter)
	{
		// Both sides are lower-cased, so the filter "Ab" keeps "abc" and "ABX" but not "xab".
		// Input order is kept.
		String lowerFilter = filter.toLowerCase();
		LinkedList list = new LinkedList();
		for (int i = 0; i < keywords.length; i++)
		{
			String kw = keywords[i];
			if (kw.toLowerCase().startsWith(lowerFilter))
				list.add(kw);
		}
		return (String[])list.toArray(new String[list.size()]);
	}
	
	/**
	 * This runs on the Swing event thread, posted by the fetch task. The current filter is applied
	 * again so it also holds for the new results.
	 */
	protected void fetchReturnedKeywords(String[] keywords)
	{
		if (getRequiresKeywordsToBeginWithThePrefix())
			setFetchedKeywords(createFilteredKeywordsArray(keywords, getKeywordPrefix()));
		else
			setFetchedKeywords(keywords);
		String filter = getFetchedKeywordsFilter();
		if (filter != null)
			_filteredKeywords = createFilteredKeywordsArray(keywords, filter);
		fireKeywordsWereFetched();
	}

	/**
	 * This runs on the Swing event thread. No keywords are stored, so earlier results stay in
	 * place.
	 */
	protected void fetchFailed()
	{
		_listenerTracker.dispatchEvent(new FetchNotificationEvent(this,
			FetchNotificationEvent.KEYWORD_FETCH_FAILED));
	}
	
	protected void fireKeywordsWereFetched()
	{
		_listenerTracker.dispatchEvent(new FetchNotificationEvent(this,
			FetchNotificationEvent.KEYWORDS_WERE_FETCHED));
	}
	
	/**	
		getRequiresKeywordsToBeginWithThePrefix returns whether keywords
		are required to begin with the keyword prefix specified.
	*/
	protected boolean getRequiresKeywordsToBeginWithThePrefix()
	{
		return _requireKeywordsWithPrefix;
	}
	
	/**
		Sets whether the receiver is currently fetching keywords.
		Use this method as the flag is guarded by a lock.
		@param boolean Whether receiver is currently fetching.
	*/
	protected void setFetching(boolean flag)
	{
		synchronized(_isFetchingLock)
		{
			_isFetching = flag;
		}
	}
	
	protected void setFetchedKeywords(String[] keywords)
	{
		synchronized(_keywordsLock)
		{
			_keywords = keywords;
		}
	}

	protected void startFetching()
	{
		// The fetch runs on the shared thread pool, off the Swing thread.
		MOThreadPool.sharedThreadPool().start(new _FetchKeywordsTask());
	}
	
	private class _FetchKeywordsTask extends MORunnable
	{
		/**
		 * Holds the result so the posted Runnable can hand it to fetchReturnedKeywords.
		 */
		String[] _keywords;
		
		public _FetchKeywordsTask()
		{
			super();
		}

		public void run()
		{
			boolean success = false;
			// If the task is not running, no fetch happens and failure is reported.
			if (isRunning())
			{
				try
				{
					MOMCKeywordManagerInterface kwMgr = getKeywordManager();
					String prefix = getKeywordPrefix();
					int limit = getFetchLimit();
					
					setFetching(true);
					_keywords = kwMgr.getKeywordsStartingWith(prefix, limit);
					// Fetching is cleared here on success. The call below clears it again on
					// failure, so the flag is always reset.
					setFetching(false);
					
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							fetchReturnedKeywords(_keywords);
						}
					});
					// This is reached only when the manager call returns. Any Throwable leaves
					// success false, and failure is posted to the Swing thread.
					success = true;
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}
			}
			setFetching(false);
			if (!success)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						fetchFailed();
					}
				});
			}
		}
	}
	
	private void _init(MOMCKeywordManagerInterface kwMgr, String prefix,
		int limit, boolean limitToKeywordsWithPrefix)
	{
		_prefix = prefix;
		_limit = limit;
		_keywordManager = kwMgr;
		_requireKeywordsWithPrefix = limitToKeywordsWithPrefix;
		// The fetch starts last, so the task only sees fields that are already set. Results arrive
		// through invokeLater, so listeners added on the Swing thread right after construction
		// still get them.
		startFetching();
	}

	private Object _isFetchingLock = new Object();
	private boolean _isFetching;

	private MOMCKeywordManagerInterface _keywordManager;
	private String _filter;
	private String[] _filteredKeywords;
	private String[] _keywords;
	private Object _keywordsLock = new Object();
	private int _limit;
	private MOEventListenerTracker _listenerTracker = 
		new MOEventListenerTracker(FetchNotificationListener.class);
	private String _prefix;
	private boolean _requireKeywordsWithPrefix;
}
