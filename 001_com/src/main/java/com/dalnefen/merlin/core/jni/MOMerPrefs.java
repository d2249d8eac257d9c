/*
 * Reads and writes preferences in a native store, addressed by category and key, through a native
 * handle given at construction. A connection is retained for the object's lifetime and released in
 * finalize. Getters pass a one-slot array or a buffer for the native call to fill, and treat a
 * false return as a missing preference: one overload of each getter throws MOMCPrefsException and
 * the other returns the caller's default. Setters and deletes go straight to native code, while
 * flush hands the object to a shared static background task that calls nativeFlush on a pooled
 * thread.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCPrefsException;
import com.dalnefen.util.MOThreadPool;

import java.util.LinkedList;
import java.util.List;

/**
 * MOMerPrefs user defaults, backed by the native preferences store of the jni bridging layer.
 * The preferred method of interaction is to include the <code>throws MOMCPrefsException</code> in the
 * method signature and deal with the exception that will be thrown if the requested preference cannot be found.
 */
class MOMerPrefs {

  /****************************************************************
   * @name Creating MOMerPrefs
   * @{
   */
  public MOMerPrefs (MOMerConnection connection, long nativeRef) {
    // _init stores the connection and the handle and retains the connection, and finalize releases
    // it, so every retain taken here has a matching release.
    this._init (connection, nativeRef);
  }
  public long nativeReference () { return this._nativeRef; }
    /* @} */

  /****************************************************************
   * @name Getters
   * @{
   */
  public String getPrefString (String category, String key) throws MOMCPrefsException {
    // The native call fills this buffer, and the buffer is read only when the call reports
    // success.
    StringBuffer outPref = new StringBuffer();

    if (!this.nativeGetPrefString (this.nativeReference(), category, key, outPref))
      throw new MOMCPrefsException();

    return outPref.toString();
  }

  public String getPrefString (String category, String key, String inDefault) {
    StringBuffer outPref = new StringBuffer();

    if (!this.nativeGetPrefString (this.nativeReference(), category, key, outPref))
      return inDefault;

    return outPref.toString();
  }

  /**
   * Get the preference value. If the key is not found, this method will return a <em>non-null</em>
   * String array of length 0.
   */
  public String[] getPrefStringArray (String category, String key) {
    String[] retVal = null;
    // The one-element array acts as an out parameter; the native call's boolean result is ignored,
    // and only this slot decides what is returned.
    Object[] outStrArray = { null };
    nativeGetPrefStringList (this.nativeReference(), category, key, outStrArray);
    retVal = (String[])outStrArray[0];
    // A slot left null becomes an empty array, so callers can iterate the result without a null
    // check.
    return retVal != null ? retVal : new String[0];
  }

  public String[] getPrefCategoryKeys (String category) throws MOMCPrefsException {
    String[] retVal = null;
    Object[] indirectKeys = new Object[1];

    // This method never throws MOMCPrefsException itself, because a failed native lookup yields an
    // empty array instead.
    if (nativeGetPrefCategoryKeys (nativeReference(), category, indirectKeys))
      retVal = (String[])indirectKeys[0];
    else // create string[] of size 0 (don't return null);
      retVal = new String[0];

    return retVal;
  }

  public int getPrefInt (String category, String key) throws MOMCPrefsException {
    // The int comes back through element 0, which is read only after a successful call, so a
    // failed lookup never returns the array's initial 0.
    int[] outPref = new int[1];

    if (!this.nativeGetPrefInt (this.nativeReference(), category, key, outPref))
      throw new MOMCPrefsException();

    return outPref[0];
  }

  public int getPrefInt (String category, String key, int inDefault) {
    int[] outPref = new int[1];

    if (!this.nativeGetPrefInt (this.nativeReference(), category, key, outPref))
      return inDefault;

    return outPref[0];
  }

  public boolean getPrefBoolean (String category, String key) throws MOMCPrefsException {
    boolean[] outPref = new boolean[1];

    if (!this.nativeGetPrefBoolean (this.nativeReference(), category, key, outPref))
      throw new MOMCPrefsException();

    return outPref[0];
  }

  public boolean getPrefBoolean (String category, String key, boolean inDefault) {
    boolean[] outPref = new boolean[1];

    if (!this.nativeGetPrefBoolean (this.nativeReference(), category, key, outPref))
      return inDefault;

    return outPref[0];
  }

    /* @} */

  /****************************************************************
   * @name Setters
   * @{
   */
  public void setPrefString (String category, String key, String pref) {
    this.nativeSetPrefString (this.nativeReference(), category, key, pref);
  }

  public void setPrefStringArray (String category, String key, String[] prefArray) {
    this.nativeSetPrefStringList (this.nativeReference(), category, key, prefArray);
  }

  public void setPrefInt (String category, String key, int pref) {
    this.nativeSetPrefInt (this.nativeReference(), category, key, pref);
  }

  public void setPrefBoolean (String category, String key, boolean pref) {
    this.nativeSetPrefBoolean (this.nativeReference(), category, key, pref);
  }
   
  public void deletePref (String category, String key) {
    this.nativeDeletePref (this.nativeReference(), category, key);
  }

  public void flush () {
    // Flushing is asynchronous: this returns as soon as the node is queued, possibly before
    // nativeFlush has run, so the store may not yet be written when flush returns.
    this.queueForBackgroundFlush (this);
  }
    /* @} */

  public boolean equals (Object other) {
    boolean retVal = other == this;

    // Two distinct wrappers around the same native handle value compare equal, even when they were
    // built with different connections.
    if (!retVal && MOMerPrefs.class.isInstance (other))
      retVal = ((MOMerPrefs)other).nativeReference() == this.nativeReference();

    return retVal;
  }

  protected void finalize () throws Throwable {
    // Releases the retain taken in _init once the object is collected.
    if (this._connection != null)
      this._connection.releaseConnection();
    super.finalize ();
  }

  /****************************************************************
   * @name Native Methods
   * @{
   */

  private native boolean nativeGetPrefString (long nativeRef, String category, String key, StringBuffer outPref);
  private native boolean nativeGetPrefStringList (long nativeRef, String category, String key, Object[] outStrArray);
  private native boolean nativeGetPrefCategoryKeys (long nativeRef, String category, Object[] outKeys);
  private native boolean nativeGetPrefInt (long nativeRef, String category, String key, int[] outPref);
  private native boolean nativeGetPrefBoolean (long nativeRef, String category, String key, boolean[] outPref);

  private native void nativeSetPrefString (long nativeRef, String category, String key, String pref);
  private native void nativeSetPrefStringList (long nativeRef, String category, String key, String[] prefArray);
  private native void nativeSetPrefInt (long nativeRef, String category, String key, int pref);
  private native void nativeSetPrefBoolean (long nativeRef, String category, String key, boolean pref);

  private native void nativeDeletePref (long nativeRef, String category, String key);

  private native void nativeFlush (long nativeRef);
    /* @} */

  /* Flushes queued prefs nodes one by one on a background thread until the queue is empty. */
  private static class _FlushTask implements Runnable {
    /**
     * Container to carry flush info.
     */
    private static class FlushInfo {
      public MOMerPrefs prefsNode;
      public FlushInfo (MOMerPrefs prefsNode) {
        this.prefsNode = prefsNode;
      }
    }

    /**
     * Makes each task submit itself to the thread pool at most once, however many nodes are queued
     * on it.
     */
    private boolean _didStartThread = false;
    /**
     * Holds pending FlushInfo entries in FIFO order; every access synchronizes on the list itself.
     */
    private List _flushList = new LinkedList();
    /**
     * The worker clears this flag once it finds the queue empty, and from then on queueForFlush
     * refuses nodes, so a task never restarts.
     */
    private volatile boolean _shouldRun = true;

    public _FlushTask (MOMerPrefs firstNodeToQueue) {
      // Queuing the first node here also starts the worker thread.
      this.queueForFlush (firstNodeToQueue);
    }

    public boolean queueForFlush (MOMerPrefs prefsNode) {
      boolean retVal = false;
      synchronized (this._flushList) {
        // A finished task returns false here, so queueForBackgroundFlush knows to build a new task
        // rather than drop the node.
        if (this._shouldRun) {
          this._flushList.add (new FlushInfo (prefsNode));
          this._flushList.notifyAll();
          if (!this._didStartThread) {
            this._didStartThread = true;
            MOThreadPool.sharedThreadPool().start (this);
          }
          retVal = true;
        }
      }

      return retVal;
    }

    public void run () {
      while (this._shouldRun) {
        FlushInfo flushInfo = null;

        synchronized (this._flushList) {
          // The head is removed under the lock. An empty list clears _shouldRun inside the same
          // lock, so a concurrent queueForFlush either lands before this check or sees the task as
          // finished.
          if (this._flushList.size() > 0) {
            flushInfo = (FlushInfo)this._flushList.get (0);
            this._flushList.remove (0);
          }
          else
            this._shouldRun = false;
        }

        // nativeFlush runs outside the lock, so callers that are queuing are not blocked while
        // native code writes; a node queued twice is flushed twice.
        if (flushInfo != null)
          flushInfo.prefsNode.nativeFlush (flushInfo.prefsNode.nativeReference());
      }
    }
  }

  /**
   * Holds the current task, which is replaced after the previous one has finished; it is read and
   * replaced only while holding _activeFlushTaskLock.
   */
  private static _FlushTask _activeFlushTask = null;
  private static Object _activeFlushTaskLock = new Object();

  /**
   * Queues the provided prefs node to be flushed asynchronously in a background thread.
   */
  private static void queueForBackgroundFlush (MOMerPrefs prefsNode) {
    synchronized (MOMerPrefs._activeFlushTaskLock) {
      // Example: the first flush creates a task and starts its thread. A flush that arrives while
      // that thread still has work is appended to its list. One that arrives after the list was
      // drained is refused, and a fresh task takes it.
      if (MOMerPrefs._activeFlushTask == null || !MOMerPrefs._activeFlushTask.queueForFlush (prefsNode))
        MOMerPrefs._activeFlushTask = new _FlushTask (prefsNode);
    }
  }

  static {
    System.loadLibrary ("MOMerlinCoreJni");
  }

  private void _init (MOMerConnection connection, long inNativeRef) {
    this._connection = connection;
    this._nativeRef = inNativeRef;
    this._connection.retainConnection();
  }

  private MOMerConnection _connection;
  private long _nativeRef = 0;

}
