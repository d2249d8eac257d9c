/*
 * Wraps a native history list behind a read-only java.util.List. The constructor creates and owns
 * a native list bound to the server, and loadHistoryRecords fills it for a select set. size() and
 * get() then read the list through the native count and a forward cursor. get() walks that cursor
 * with getFirst/getNext and remembers the last index and record, so reading in ascending order
 * costs one native step per element. Loading clears that memory, and finalize frees the native
 * list only when this object created it.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;

import java.util.AbstractList;

class MOMerHistoryList extends AbstractList implements MOMerConstants {

  static {
    System.loadLibrary("MOMerlinCoreJni");
  }

  public MOMerHistoryList(MOMerServer svr) {
    _init(0, svr);
  }

  public long nativeReference() {
    return _nativeReference;
  }

  public MOMerServer getServer() {
    return _server;
  }

  public void loadHistoryRecords(MOMerSelectSet recSet, MOIIdler idler, Object idlerParam)
  throws MOMCConnectionException, MOMCCanceledException {
    StringBuffer errMsg = new StringBuffer(256);
    // Invalidate the last cached value for get() method.
    _lastIndex = -1;
    _lastValue = null;
    int err = nativeLoadHistoryForRecords(nativeReference(), recSet.nativeReference(), idler, idlerParam, errMsg);
    // kUserCanceled is the native cancel code; any other nonzero code is a load failure carrying
    // the message the native side wrote into errMsg.
    if (err == kUserCanceled) {
      throw new MOMCCanceledException("User cancelled operation.");
    } else if (err != 0) {
      throw new MOMCConnectionException("Load history records failed (" + err + "). " + errMsg.toString());
    }
  }

  /**
   * Each call allocates a new record wrapper bound to the same server and lets the native side
   * fill it. It returns null when the native side reports no first record. get() relies on getNext
   * continuing from the record this returns.
   */
  public MOMerHistoryRecord getFirst() {
    MOMerHistoryRecord retVal = null;
    MOMerHistoryRecord hRec = new MOMerHistoryRecord(getServer());
    if (nativeGetFirst(nativeReference(), hRec.nativeReference())) {
      retVal = hRec;
    }
    return retVal;
  }

  /**
   * Returns null when the native side reports no further record.
   */
  public MOMerHistoryRecord getNext() {
    MOMerHistoryRecord retVal = null;
    MOMerHistoryRecord hRec = new MOMerHistoryRecord(getServer());
    if (nativeGetNext(nativeReference(), hRec.nativeReference())) {
      retVal = hRec;
    }
    return retVal;
  }

  public int count() {
    return nativeCount(nativeReference());
  }

  public void clearAll() {
    nativeClearAll(nativeReference());
  }

  public int size() {
    return count();
  }

  /**
   * Returns null for an index outside 0..size()-1 and leaves the cache untouched. Example: with
   * index 3 cached, get(5) sets i to 3 and calls getNext twice. get(2) restarts with getFirst and
   * calls getNext twice. get(3) returns the cached record with no native call.
   */
  public Object get(int index) {
    Object retVal = null;
    if (index >= 0 && index < size()) {
      if (_lastIndex >= 0 && index == _lastIndex) {
        retVal = _lastValue;
      } else {
        int i; // the offset from _lastIndex or 0.
        // If it's before the last index or last index is not cached,
        // get is forced to start from 0
        if (_lastIndex >= 0 && index > _lastIndex) {
          i = _lastIndex;
        } else {
          i = 0;
          retVal = getFirst();
        }
        // Advances from i to index. When i starts at 0, the record from getFirst is element 0, so
        // get(0) takes no step.
        for (; i < index; i++) {
          retVal = getNext();
        }
      }
      // The cache matches the native cursor only while no other getFirst/getNext call moves that
      // cursor.
      _lastIndex = index;
      _lastValue = retVal;
    }
    return retVal;
  }

  @Override
  protected void finalize()
  throws Throwable {
    // Only a list created by _init with a zero reference is released here.
    if (_shouldReleaseNativeRef) {
      deleteNativeReference(_nativeReference);
    }
    _nativeReference = 0;
    _lastValue = null;
    super.finalize();
  }

  private native long newNativeReference(long svrRef);
  private native void deleteNativeReference(long nativeRef);

  private native int nativeLoadHistoryForRecords(long nativeRef, long recSetNativeRef, MOIIdler idler, Object idlerParam, StringBuffer errMsg);
  private native boolean nativeGetFirst(long nativeRef, long recNativeRef);
  private native boolean nativeGetNext(long nativeRef, long recNativeRef);
  private native int nativeCount(long nativeRef);
  private native void nativeClearAll(long nativeRef);

  /**
   * A zero nativeRef creates and owns a new native list for the server; a nonzero one is wrapped
   * without ownership.
   */
  private void _init(long nativeRef, MOMerServer server) {
    _server = server;
    if (nativeRef == 0) {
      _nativeReference = newNativeReference(server.nativeReference());
      _shouldReleaseNativeRef = true;
    } else {
      _nativeReference = nativeRef;
    }
  }

  private MOMerServer _server;
  private long _nativeReference;
  private boolean _shouldReleaseNativeRef;
  /**
   * -1 means no cached position; loadHistoryRecords resets it before each load.
   */
  private int _lastIndex = -1;
  private Object _lastValue;
};
