/*
 * Forwards the keyword count, prefix lookup, add, remove and replace to the bridged KeywordUtils
 * object, each under this manager's cancel idler. Reads go through a lazily created
 * MOMerObjectCache built with CACHE_TIMEOUT_MS and keyed by this manager plus either
 * KEYWORD_COUNT_KEY or the prefix. Each successful change clears this manager's entries so that
 * later reads fetch again. All public operations are synchronized on the manager, so only one runs
 * at a time.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCKeywordManagerInterface;

/**
 * Keyword manager that forwards to the bridged KeywordUtils object and caches
 * keyword counts and keyword lists for a short time.
 *
 */
class MOMerKeywordManager extends MOMerCancelableObject
                          implements MOMCKeywordManagerInterface {

  public static final int CACHE_TIMEOUT_MS = 15 * 1000; // 15 seconds
  public static final String KEYWORD_COUNT_KEY = "keywordCount";

  public MOMerKeywordManager( MOMerConnection conn) {
    super( conn);
    _init();
  }

  /**
   * Throws the connection exception on connection failure, so callers report a connection error.
   */
  public MOMerKeywordUtils bridgedKeywordUtils() throws MOMCConnectionException {
    return connection().getBridgedServer().getKeywordUtilsRef();
  }

  /**
   * On a cache miss the count is fetched and stored as an Integer; while it stays cached, the
   * native call is skipped.
   */
  public synchronized int getKeywordCount()
  throws MOMCCanceledException, MOMCException {
    int retVal = 0;
    MOMerObjectCache cache = getKeywordCache();
    Number cachedValue = (Number)cache.getCachedObjectForObject( this, KEYWORD_COUNT_KEY);
    if (cachedValue == null) {
      MOMerCancelIdler idler = cancelIdler();
      try {
        // The flag is reset in finally, so a canceled or failed call leaves the idler idle.
        // Nothing is cached when the fetch throws.
        idler.setIsPerformingOperation( true);
        retVal = bridgedKeywordUtils().getKeywordCount( idler, null); // bridge method
        cache.storeObjectForObject( this, KEYWORD_COUNT_KEY, new Integer( retVal));
      } finally {
        idler.setIsPerformingOperation( false);
      }
    } else {
      retVal = cachedValue.intValue();
    }
    return retVal;
  }

  public synchronized String[] getKeywordsStartingWith( String startsWith, int maxResults)
  throws MOMCCanceledException, MOMCException {
    MOMerObjectCache cache = getKeywordCache();
    // The cache key is the prefix alone, so a cached list is returned whatever maxResults the
    // current call passes.
    String[] retVal = (String[])cache.getCachedObjectForObject( this, startsWith);
    if (retVal == null) {
      MOMerCancelIdler idler = cancelIdler();
      try {
        idler.setIsPerformingOperation( true);
        retVal =
          bridgedKeywordUtils().fetchKeywordListAt( startsWith, maxResults, idler, null); // bridge method
        cache.storeObjectForObject( this, startsWith, retVal);
      } finally {
        idler.setIsPerformingOperation( false);
      }
    }
    return retVal;
  }

  public synchronized void addKeyword( String keyword)
  throws MOMCCanceledException, MOMCException {
    MOMerCancelIdler idler = cancelIdler();
    try {
      idler.setIsPerformingOperation( true);
      bridgedKeywordUtils().addKeyword( keyword, idler, null); // bridge method
      // Runs only after the bridge call returns, so a failed add leaves the cached values in
      // place.
      getKeywordCache().clearCacheForObject( this);
    } finally {
      idler.setIsPerformingOperation( false);
    }
  }

  public synchronized void removeKeyword( String keyword)
  throws MOMCCanceledException, MOMCException {
    MOMerCancelIdler idler = cancelIdler();
    try {
      idler.setIsPerformingOperation( true);
      bridgedKeywordUtils().removeKeyword( keyword, idler, null); // bridge method
      getKeywordCache().clearCacheForObject( this);
    } finally {
      idler.setIsPerformingOperation( false);
    }
  }

  public synchronized void replaceKeywordWith( String toReplace, String withReplacement)
  throws MOMCCanceledException, MOMCException {
    MOMerCancelIdler idler = cancelIdler();
    try {
      idler.setIsPerformingOperation( true);
      bridgedKeywordUtils().replaceKeyword( toReplace, withReplacement, idler, null); // bridge method
      getKeywordCache().clearCacheForObject( this);
    } finally {
      idler.setIsPerformingOperation( false);
    }
  }

  /**
   * Created on first use. Every caller here is synchronized, which keeps a single cache per
   * manager.
   */
  protected MOMerObjectCache getKeywordCache() {
    if (_keywordCache == null) {
      _keywordCache = new MOMerObjectCache( connection(), CACHE_TIMEOUT_MS);
    }
    return _keywordCache;
  }

  private void _init() { }

  private MOMerObjectCache _keywordCache;

}
