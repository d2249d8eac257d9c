/*
 * Keeps an uppercase, comparator-ordered copy of a connection's keywords in memory and mirrors
 * each edit to the server through a background task runner. A public edit changes the local list
 * at once and fires a keywordCount property change. It then queues a _KeywordTask subclass, which
 * calls the connection's keyword manager and then, for removals and replacements, refreshes the
 * database caches of open windows. The list is built lazily on first access and can be released to
 * a weak reference and later revived. Proxy keywords exist only locally. Task results and failures
 * come back to the Swing event thread through invokeLater, as property changes or a notification.
 */
package com.dalnefen.merlin.client.m5KeywordMaintenance;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.app.MOWindow;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCKeywordManagerInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOSortedList;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.util.MOThreadPool;

import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.SwingPropertyChangeSupport;

public class MOMCKeywordListManager
  extends MOUIRealmOwner implements MOMCKeywordNotificationConstants {

// Constants
  public static final String KEYWORD_COUNT_PROP = "keywordCount";
  public static final String LOADING_KEYWORDS_PROP = "loadingKeywords";
  /**
   * Upper bound on the number of keywords the load task requests from the server.
   */
  public static final int MAX_KEYWORDS = 250000;
  public static final String PERFORMING_KEYWORD_OPERATIONS_PROP = "performingKeywordOperations";
  
// Member variables
  private volatile Runnable       _cancelTask;
  private MOMCConnectionInterface _connection;
  private boolean                 _isLoadingKeywords;
  private int                     _keywordCount;
  /**
   * Strong reference to the keyword list; null until first access, and null again after
   * releaseKeywords, when _keywordListRef may still reach it.
   */
  private List                    _keywordList;
  private WeakReference           _keywordListRef;
  private SwingPropertyChangeSupport _propertyChangeSupport;
  private MOTaskRunner            _taskRunner;
  /**
   * Uppercase keywords added with addProxyKeyword that exist only in the local list; removing one
   * never reaches the server.
   */
  private Set                     _proxyKeywords = new HashSet();
  
// Constructors
  public MOMCKeywordListManager(MOMCConnectionDocRealm docRealm) {
    super(docRealm);
    _init();
  }
  
// Accessing
  public MOMCConnectionDocRealm connectionDocRealm() {
    return (MOMCConnectionDocRealm)uiRealm();
  }
  
  public MOMCConnectionInterface connection() {
    return _connection;
  }
  
  /**
   * True while the task runner reports pending tasks, a queued load included.
   */
  public boolean isPerformingKeywordOperations() {
    return getTaskRunner().pendingTaskCount() > 0;
  }
  
  /**
   * Only one cancel runs at a time: a call made while _cancelTask is set does nothing. The cancel
   * runs on the shared pool rather than the calling thread because purgeTasksAndWait blocks until
   * the running task ends.
   */
  public void cancelKeywordOperations() {
    if ( _cancelTask == null ) {
      _cancelTask = new Runnable() {
        public void run() {
          // Queued tasks are dropped first so that none starts after the server cancel. The server
          // operation in progress is then stopped, and the last step waits for the running task to
          // return.
          getTaskRunner().purgeTasks();
          connection().keywordManager().cancelOperation();
          getTaskRunner().purgeTasksAndWait();
          setPerformingKeywordOperations(false);
          _cancelTask = null;
        }
      };
      MOThreadPool.sharedThreadPool().start(_cancelTask);
    }
  }
  
  public void releaseKeywords() {
    if ( _keywordList != null ) {
      // The list is only weakly held so it can be reclaimed; getKeywordList revives it if it still
      // exists, otherwise it reloads from the server. The count drops to 0 here without a property
      // change.
      _keywordListRef = new WeakReference(_keywordList);
      _keywordList = null;
      _keywordCount = 0;
    }
  }
  
  /**
   * Forces the lazy path in getKeywordList; a needed load is only queued, so the list can still be
   * empty when this returns.
   */
  public void loadKeywordsIfNeeded() {
    getKeywordList();
  }
  
  public boolean isLoadingKeywords() {
    return _isLoadingKeywords;
  }
  
  public int getKeywordCount() {
    return _keywordCount;
  }
  
  public String getKeywordAtIndex(int index) {
    return (String)getKeywordList().get(index);
  }
  
  /**
   * Keywords are stored uppercase, so the lookup ignores case; returns -1 when absent.
   */
  public int getIndexOfKeyword(String keyword) {
    return getKeywordList().indexOf(keyword.toUpperCase());
  }
  
  public boolean isProxyKeyword(String keyword) {
    return _proxyKeywords.contains(keyword.toUpperCase());
  }

// Modifying
  public int addProxyKeyword(String proxyKeyword) {
    int retVal = -1;
    
    if ( proxyKeyword != null ) {
      proxyKeyword = proxyKeyword.toUpperCase();
      List kwList = getKeywordList();
      if ( kwList.indexOf(proxyKeyword) < 0 ) {
        kwList.add(proxyKeyword);
        retVal = kwList.indexOf(proxyKeyword);
        if ( retVal >= 0 ) {
          _proxyKeywords.add(proxyKeyword);
          updateKeywordCount();
        }
      }
    }
    
    return retVal;
  }
  
  /**
   * Adds locally and queues a server add. Returns the new index, or -1 for null or an existing
   * keyword. A keyword added here stops being a proxy, so a later removal goes to the server.
   */
  public int addKeyword(String keyword) {
    if ( keyword == null ) return -1;
    
    int index = -1;
    keyword = keyword.toUpperCase();
    List kwList = getKeywordList();
    if ( (index = kwList.indexOf(keyword)) == -1 ) {
      kwList.add(keyword);
      _proxyKeywords.remove(keyword);
      index = kwList.indexOf(keyword);
      if ( index >= 0 ) {
        updateKeywordCount();
        getTaskRunner().addTask(new _AddKeywordTask(connectionDocRealm(),
                                                    keyword));
      }
      return index;
    }
    
    return -1;
  }
  
  /**
   * Removes locally; a non-proxy keyword also gets a queued server removal, while a proxy is just
   * forgotten. Returns the index the keyword had before removal, or -1 if absent.
   */
  public int removeKeyword(String keyword) {
    if ( keyword == null ) return -1;
    
    int index = -1;
    keyword = keyword.toUpperCase();
    List kwList = getKeywordList();
    if ( (index = kwList.indexOf(keyword)) >= 0 ) {
      kwList.remove(keyword);
      updateKeywordCount();
      if ( !_proxyKeywords.contains(keyword) ) {
        getTaskRunner().addTask(
          new _RemoveKeywordsTask(connectionDocRealm(),
                                  new String[] {keyword}));
      } else {
        _proxyKeywords.remove(keyword);
      }
      
      return index;
    }
    
    return -1;
  }
  
  /**
   * Returns one index per input keyword, with -1 for keywords not found. The indices are looked up
   * before anything is removed, e.g. list [A, B, C] and input [b, x, c] give [1, -1, 2].
   */
  public int[] removeKeywords(String[] keywords) {
    if ( keywords == null ) return new int[0];
    
    int i;
    int numValidKeywords = 0;
    int[] kwIndices = new int[keywords.length];
    for ( i = 0; i < keywords.length; i ++ ) {
      int index = getIndexOfKeyword(keywords[i]);
      if ( index >= 0 ) numValidKeywords ++;
      kwIndices[i] = index;
    }
    
    String[] validKeywords = keywords;
    int[] validIndices = kwIndices;
    // When some inputs are missing, only the found keywords and their indices are copied, in input
    // order.
    if ( numValidKeywords < kwIndices.length ) {
      validKeywords = new String[numValidKeywords];
      validIndices = new int[numValidKeywords];
      int index = 0;
      for ( i = 0; i < keywords.length; i ++ ) {
        if ( kwIndices[i] >= 0 ) {
          validKeywords[index] = keywords[i];
          validIndices[index] = kwIndices[i];
          index ++;
        }
      }
    }
    keywords = null;
    List kwList = getKeywordList();
    List serverKeywords = new ArrayList();
    for ( i = 0; i < validKeywords.length; i ++ ) {
      // Stored keywords are all uppercase, as in the lookup above.
      String kw = validKeywords[i].toUpperCase();
      kwList.remove(kw);
      // Proxies are dropped locally only; the rest are collected for the server in their input
      // spelling.
      if ( !_proxyKeywords.remove(kw) ) serverKeywords.add(validKeywords[i]);
    }
    updateKeywordCount();
    // One task removes the batch's non-proxy keywords; it is queued even when none are left.
    getTaskRunner().addTask(
      new _RemoveKeywordsTask(connectionDocRealm(),
                              (String[])serverKeywords.toArray(new String[serverKeywords.size()])));
    
    return kwIndices;
  }
  
  /**
   * Returns false for null, for a pair equal ignoring case, for an empty replacement, or when the
   * keyword is absent. If the replacement already exists, the two merge into one entry. A proxy
   * turns into a server add of the replacement, skipped if that already existed; any other keyword
   * turns into one server replace. Afterwards neither word is a proxy.
   */
  public boolean replaceKeywordWith(String keyword, String replaceWith) {
    if ( keyword == null || replaceWith == null ||
         keyword.equalsIgnoreCase(replaceWith)) return false;
    
    boolean retVal = false;
    keyword = keyword.toUpperCase();
    replaceWith = replaceWith.toUpperCase();
    List kwList = getKeywordList();
    if ( kwList.indexOf(keyword) >= 0 &&
         replaceWith.length() > 0 ) {
      kwList.remove(keyword);
      // The count is updated after each list change, so listeners can see it drop by one and then
      // return.
      updateKeywordCount();
      boolean replacementWasInList = kwList.indexOf(replaceWith) >= 0;
      if ( !replacementWasInList ) {
        kwList.add(replaceWith);
        updateKeywordCount();
      }
      if ( _proxyKeywords.contains(keyword) ) {
        if ( !replacementWasInList )
          getTaskRunner().addTask(new _AddKeywordTask(connectionDocRealm(),
                                                      replaceWith));
      } else {
        getTaskRunner().addTask(
          new _ReplaceKeywordTask(connectionDocRealm(), keyword,
                                  replaceWith));
      }
      _proxyKeywords.remove(keyword);
      _proxyKeywords.remove(replaceWith);
      retVal = true;
    }
    
    return retVal;
  }

// Adding/Removing
  public PropertyChangeListener[] getPropertyChangeListeners() {
    return _propertyChangeSupport.getPropertyChangeListeners();
  }
  
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    _propertyChangeSupport.addPropertyChangeListener(listener);
  }
  
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    _propertyChangeSupport.removePropertyChangeListener(listener);
  }
  
  public void firePropertyChange(String propName, Object oldValue, Object newValue) {
    _propertyChangeSupport.firePropertyChange(propName, oldValue, newValue);
  }

// Internal use
  protected void clearKeywordStorage() {
    // Goes through getKeywordList, so if no list is held this first creates one and queues a load.
    getKeywordList().clear();
    updateKeywordCount();
  }
  
  /**
   * Lazily supplies the list. If releaseKeywords left a weakly held list that was not collected,
   * it is revived and the count recomputed. Otherwise an empty sorted list is created and an
   * asynchronous load is queued to fill it later on the event thread.
   */
  protected List getKeywordList() {
    if ( _keywordList == null ) {
      if ( _keywordListRef != null ) {
        _keywordList = (MOSortedList)_keywordListRef.get();
        // The reference is dropped either way, so a later release makes a fresh one.
        _keywordListRef = null;
      }
      if ( _keywordList == null ) {
        _keywordList =
          new MOSortedList(128, new _KeywordComparator());
        loadKeywords();
      } else {
        updateKeywordCount();
      }
    }
    
    return _keywordList;
  }
  
  protected MOTaskRunner getTaskRunner() {
    // Created on first use and named after the runtime class.
    if ( _taskRunner == null )
      _taskRunner = new MOTaskRunner(getClass().getName());
    return _taskRunner;
  }
  
  protected void loadKeywords() {
    // The loading flag is raised before queueing; _LoadKeywordsTask lowers it on the event thread
    // after setKeywords.
    setLoadingKeywords(true);
    getTaskRunner().addTask(new _LoadKeywordsTask(connectionDocRealm()));
  }
  
  /**
   * When switching from one connection to another, this waits for the task runner to drain and
   * then empties the list; the first assignment from null skips both.
   */
  protected void setConnection(MOMCConnectionInterface connection) {
    if ( connection != _connection ) {
      if ( _connection != null ) {
        getTaskRunner().purgeTasksAndWait();
        clearKeywordStorage();
      }
      _connection = connection;
    }
  }
  
  /**
   * Replaces the whole list and fires one count change for the clear and another for the fill.
   */
  protected void setKeywords(String[] keywords) {
    List kwList = getKeywordList();
    kwList.clear();
    updateKeywordCount();
    if ( MOSortedList.class.isInstance(kwList) ) {
      // optimization for MOSortedList instances: the keywords
      // are added as presorted items
      ((MOSortedList)kwList).addPresortedItems(Arrays.asList(keywords));
    } else {
      kwList.addAll(Arrays.asList(keywords));
    }
    updateKeywordCount();
  }
  
  protected void setLoadingKeywords(boolean flag) {
    // Fires only on a real change, passing the old and new flag as Boolean values.
    if ( flag != _isLoadingKeywords ) {
      _isLoadingKeywords = flag;
      firePropertyChange(LOADING_KEYWORDS_PROP,
                         new Boolean(!flag), new Boolean(flag));
    }
  }
  
  /**
   * Fires on every call: old is always the opposite of new, so listeners see each call even when
   * the state was already the same.
   */
  protected void setPerformingKeywordOperations(boolean flag) {
      firePropertyChange(PERFORMING_KEYWORD_OPERATIONS_PROP,
                         new Boolean(!flag), new Boolean(flag));
  }
  
  /**
   * Recomputes from the list size; because this goes through getKeywordList, it can queue a load
   * if the list was released and collected.
   */
  protected void updateKeywordCount() {
    int oldValue = _keywordCount;
    _keywordCount = getKeywordList().size();
    if ( oldValue != _keywordCount ) {
      firePropertyChange(KEYWORD_COUNT_PROP,
                         new Integer(oldValue),
                         new Integer(_keywordCount));
    }
  }

// Private
  private void _init() {
    // The property support is created before setConnection, which can clear storage and fire a
    // count change through it.
    _propertyChangeSupport = new SwingPropertyChangeSupport(this);
    setConnection(connectionDocRealm().connection());
  }

// Inner classes
  private class _AddKeywordTask extends _KeywordTask {
    private String _keyword;
    
    public _AddKeywordTask(MOMCConnectionDocRealm docRealm,
                           String keyword) {
      super(docRealm);
      _keyword = keyword;
    }
    
    /**
     * Server side only; the caller changed the local list before queueing this task.
     */
    public void doWork() throws Throwable {
      MOMCKeywordManagerInterface kwMgr =
        connection().keywordManager();
      kwMgr.addKeyword(_keyword);
    }
    
  }
  
  /**
   * Calls getKeywordsStartingWith with a fixed prefix and a MAX_KEYWORDS limit, then installs the
   * result on the event thread.
   */
  private class _LoadKeywordsTask extends _KeywordTask {
    private String[] _keywords;
    
    public _LoadKeywordsTask(MOMCConnectionDocRealm docRealm) {
      super(docRealm);
    }
    
    public void loadKeywords() {
    }
    
    public void doWork() throws Throwable {
      MOMCKeywordManagerInterface kwMgr =
        connection().keywordManager();
      _keywords = kwMgr.getKeywordsStartingWith("!", MAX_KEYWORDS);
      // Results are installed only while isRunning still holds; the Runnable reads _keywords
      // later, on the event thread.
      if ( isRunning() ) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            setKeywords(_keywords);
            setLoadingKeywords(false);
          }
        });
      }
    }
    
  }
  
  /**
   * Removes each keyword with its own server call, in array order, and then refreshes window
   * caches; an empty array only refreshes.
   */
  private class _RemoveKeywordsTask extends _KeywordTask {
    private String[] _keywords;
    
    public _RemoveKeywordsTask(MOMCConnectionDocRealm docRealm,
                               String[] keywords) {
      super(docRealm);
      _keywords = keywords;
    }
    
    public void doWork() throws Throwable {
      MOMCKeywordManagerInterface kwMgr =
        connection().keywordManager();
      for ( int i = 0; i < _keywords.length; i ++ ) {
        String kw = _keywords[i];
        kwMgr.removeKeyword(kw);
      }
      refreshCache();
    }
    
  }
  
  /**
   * One server replace call, followed by a cache refresh so open windows show the new keyword.
   */
  private class _ReplaceKeywordTask extends _KeywordTask {
    private String _keyword;
    private String _replaceWith;
    
    public _ReplaceKeywordTask(MOMCConnectionDocRealm docRealm,
                               String keyword, String withKeyword) {
      super(docRealm);
      _keyword = keyword;
      _replaceWith = withKeyword;
    }
    
    public void doWork() throws Throwable {
      MOMCKeywordManagerInterface kwMgr =
        connection().keywordManager();
      kwMgr.replaceKeywordWith(_keyword, _replaceWith);
      refreshCache();
    }
    
  }
  
  /**
   * Base for queued server work. The constructor raises the performing flag when the runner is
   * idle. run calls doWork while the task is still running and reports a MOMCException on the
   * event thread. It lowers the flag once the runner reports a single pending task.
   */
  private abstract class _KeywordTask extends MORunnable {
    private MOMCConnectionDocRealm _docRealm;
    
    public _KeywordTask(MOMCConnectionDocRealm docRealm) {
      _docRealm = docRealm;
      // The task is constructed before addTask, so a count of 0 means this is the first task of a
      // new batch.
      if ( getTaskRunner().pendingTaskCount() == 0 )
        setPerformingKeywordOperations(true);
    }
    
    public abstract void doWork() throws Throwable;
    
    public MOMCConnectionDocRealm connectionDocRealm() {
      return _docRealm;
    }
    
    /**
     * Resolved through the realm on each call rather than from the manager's _connection field.
     */
    public MOMCConnectionInterface connection() {
      return connectionDocRealm().connection();
    }
    
    public void loadKeywords() {
      MOMCKeywordListManager.this.loadKeywords();
    }
    
    /**
     * Refreshes the database cache of each open connection window that has a controller, so record
     * views reflect the server change.
     */
    public void refreshCache() {
      MOWindow[] docWins = connectionDocRealm().docWindows();
      for ( int i = 0; i < docWins.length; i ++ ) {
        MOWindow win = docWins[i];
        if ( win instanceof MOMCConnectionDocWindow ) {
          MOMCDatabaseViewWindowControllerInterface winController =
            ((MOMCConnectionDocWindow)win).getWindowController();
          if ( winController != null ) {
            winController.fetchedRecordCache().databaseCache().refresh();
          }
        }
      }
    }
    
    public void run() {
      try {
        if ( isRunning() ) doWork();
      } catch (final MOMCException e) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            // something has failed, re-load the keywords (not after a failed load:
            // _LoadKeywordsTask overrides loadKeywords, or it would load without end)
            loadKeywords();
            // The notification carries the realm under "target" and the exception under "object".
            MOUIRealm uiRealm = connectionDocRealm();
            Map info = new HashMap();
            info.put("target", uiRealm);
            info.put("object", e);
            uiRealm.notificationManager().postNotification(
              new MONotification(MOMCKeywordListManager.this,
                                 "keywordOperationFailed",
                                 info));
          }
        });
      } catch ( Throwable t ) {
        // Other failures are only printed; the keyword list is not reloaded for them.
        t.printStackTrace();
      }
      // A count of 1 is taken to mean this task alone, so the flag is cleared on the event thread
      // when nothing is queued after it.
      if ( getTaskRunner().pendingTaskCount() == 1 ) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            setPerformingKeywordOperations(false);
          }
        });
      }
    }
    
  }
  
  /**
   * Orders by toString using String.compareTo, so uppercase keywords sort by character code; null
   * sorts after any non-null value and equals another null.
   */
  private static class _KeywordComparator implements Comparator {
    public int compare(Object first, Object second) {
      int retVal = -1;
      if ( first != null ) {
        if ( second != null ) {
          retVal = first.toString().compareTo(second.toString());
        }
      } else {
        if ( second == null ) {
          retVal = 0;
        } else {
          retVal = 1;
        }
      }
      return retVal;
    }
    
  }

}
