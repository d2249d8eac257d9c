package com.dalnefen.util;

/**
 * Provides a stop flag guarded by one lock object. Subclasses can wait on runLock() and are woken
 * by stop().
 */
public abstract class MORunnable implements Runnable {

  public MORunnable() {
    _init();
  }

  /**
   * Return the Object instance used in both a wait/notify and
   * a synchronized section for locking/notifying of the
   * runFlag.
   */
  public Object runLock() {
    return _runFlagLock;
  }

  /**
   * Return the runFlag value in a thread-safe way.
   */
  public boolean isRunning() {
    synchronized (runLock()) {
      return _runFlag;
    }
  }

  /**
   * Sets the runFlag to false in a thread-safe way. Calls a
   * notifyAll() to make sure any threads that are in a wait()
   * are taken out.
   */
  public void stop() {
    Object lock;

    lock = runLock();
    synchronized(lock) {
      _runFlag = false;
      // Wakes any thread waiting on the lock so it sees the cleared flag right away instead of
      // sleeping on.
      lock.notifyAll();
    }
  }

  public abstract void run();

  private void _init() {
  }

  private boolean _runFlag = true;
  private Object _runFlagLock = new Object();
}
