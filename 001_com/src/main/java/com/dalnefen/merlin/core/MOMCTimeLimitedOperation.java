package com.dalnefen.merlin.core;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Helper class for canceling MOMCCancelOperationInterface objects if a time
 * limit is exceeded.  Each instance watches one operation; a shared daemon
 * thread calls cancelOperation() on the cancelable object once the time limit
 * has passed, unless the operation has been aborted before.
 */

public class MOMCTimeLimitedOperation {

  /**
   * Returns the time limited operation object.
   *
   * @return the time limited operation object
   */
  public MOMCCancelOperationInterface cancelableObject() {
    return _cancelable;
  }

  /**
   * Returns the operation's time limit in seconds.
   *
   * @return time limit in seconds
   */
  public float timeLimit() {
    // Example: a limit of 2.5 seconds is stored as 2500 ms and returned as 2.5.
    return _timeLimitMs / 1000f;
  }


  /**
   * Returns the amount of time this operation has run. When this value reaches
   * timeLimit, cancelOperation is sent to cancelableObject.
   *
   * @return elapsed time in seconds
   */
  public float elapsedTime() {
    long timeMs = System.currentTimeMillis();
    return (timeMs - _startTimeMs) / 1000f;
  }

  /**
   * Returns true if the timer has not yet fired or been aborted.
   *
   * @return true if the timer is active.
   */
  public boolean isRunning() {
    synchronized ( _runLock ) {
      return _isRunning;
    }
  }
  
  /**
   * Stops the timer before it has a chance to cancel the operation.
   */
  public void abort() {
    synchronized( _runLock ) {
      _isRunning = false;
    }
  }

  /**
   * Calls cancelableObject().cancelOperation() and stops the timer.
   */
  public void performCancel() {
    // Cancels first and stops the timer afterwards; the wait thread removes the operation from its
    // list right after this call.
    cancelableObject().cancelOperation();
    abort();
  }

  private void _init(MOMCCancelOperationInterface cancelable, float timeLimitSeconds) {
    _cancelable = cancelable;
    // Fractions of a millisecond are truncated by the int cast.
    _timeLimitMs = (int)(timeLimitSeconds * 1000);
    _startTimeMs = System.currentTimeMillis();
    _isRunning = true;
    // Registers the operation last, so the wait thread never sees it before its start time and
    // running flag are set.
    _WaitThread.sharedThread().addOperation(this);
  }

  public MOMCTimeLimitedOperation(MOMCCancelOperationInterface cancelable, float timeLimitSeconds) {
    _init(cancelable, timeLimitSeconds);
  }

  /**
   * A single daemon thread polls every registered operation, so the JVM can exit while operations
   * are still being timed.
   */
  private static class _WaitThread extends Thread {

    // A singleton instance.
    public static synchronized _WaitThread sharedThread() {
      if ( _waitThread == null ) {
	_waitThread = new _WaitThread();
	_waitThread.setPriority( Thread.MIN_PRIORITY );
	_waitThread.setDaemon( true );
	_waitThread.start();
      }
      return _waitThread;
    }

    private static _WaitThread _waitThread;

    /**
     * Wakes the thread if it was waiting on an empty list; a null operation is ignored.
     */
    public void addOperation( MOMCTimeLimitedOperation op ) {
      if ( op != null ) {
	synchronized ( _opList ) {
	  _opList.add( op );
	  _opList.notify();
	}
      }
    }

    /**
     * Holds the list lock while scanning, so addOperation blocks until the scan ends; wait
     * releases the lock between scans.
     */
    public void run() {
      while ( true ) {
	synchronized( _opList ) {
	  try {
	    if ( _opList.size() == 0 )
	      _opList.wait();
	    else {
	      // Loop over all ops in the list. Cancel ops that have expired.
	      // Remove inactive ops, i.e., those ops that have finished or
	      // been canceled.
	      Iterator iter = _opList.iterator();
	      while ( iter.hasNext() ) {
		MOMCTimeLimitedOperation op = (MOMCTimeLimitedOperation)iter.next();
		if ( op.isRunning() ) {
		  // Expiry is checked every 50 ms, so a cancel can fire up to about 50 ms after the limit.
		  if ( op.elapsedTime() >= op.timeLimit() ) {
		    op.performCancel();
		    iter.remove();
		  } // end if expired
		} else {
		  // Remove inactive ops (canceled and finished)
		  iter.remove();
		}

	      }

	      // At least one op still exists. Wait a little while and loop again.
	      if ( _opList.size() > 0 )
		_opList.wait( 50 );
	    } // else a list exists.
	  } catch ( InterruptedException e ) {
	    //ignore
	  }
	} // end synchronized list
      }
    } // end public void run

    public _WaitThread() {
      super( _WaitThread.class.getName() );
    }

    /**
     * Accessed only while synchronized on the list itself.
     */
    private List _opList = new LinkedList();
  }
  
  private MOMCCancelOperationInterface _cancelable;
  private boolean _isRunning;
  /**
   * Guards _isRunning, which is read by the wait thread and written by abort from other threads.
   */
  private Object _runLock = new Object();
  private long _startTimeMs;
  private long _timeLimitMs;
}
