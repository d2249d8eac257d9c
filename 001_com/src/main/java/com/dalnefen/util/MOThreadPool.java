package com.dalnefen.util;

import com.dalnefen.util.event.MOThreadPoolEvent;
import com.dalnefen.util.event.MOThreadPoolListenerInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

// ----------------------------------------------------------------------------

public class MOThreadPool
{
    public static final int MAX_PRIORITY     = 10;
    
    public static final int MIN_PRIORITY     = 1;
    public static final int NORM_PRIORITY    = 5;

    // Convenience storage access methods.

    /**
    * Returns a shared thread pool for use in handling operations using
    * 5 threads executing at a NORM_PRIORITY of 5.
    */
    public static synchronized MOThreadPool sharedThreadPool() {
        // The first call creates the pool with 5 threads. Later calls return the existing pool
        // unchanged.
        if (_sharedPool == null)
            return sharedThreadPool(5);
        else
            return _sharedPool;
    }


    /**
    * Returns a shared thread pool for use in handling operations using
    * the specified number of threads configured with a NORM_PRIORITY
    * of 5.
    */
    public static synchronized MOThreadPool sharedThreadPool
								(int poolSize)
    {
        if (_sharedPool == null) {
            _sharedPool = new MOThreadPool(poolSize, NORM_PRIORITY);
        } else {
            // The shared pool only grows. A smaller request never shrinks a pool that other
            // callers share.
            if (poolSize > _sharedPool.idealPoolSize())
                _sharedPool.setIdealPoolSize(poolSize);
        }

        return _sharedPool;
    }


    // Constructing thread pools

    /**
    * Creates a thread pool designed to handle tasks using the specified
    * number of threads, and executing at the specified priority.
    *
    * @param idealPoolSize The number of threads that the pool should initialize and attempt to maintain (excess threads will be removed once spawned and no longer used based on average usage statistics).
    * @param priority The priority threads will be started with.
    */
    public MOThreadPool (int idealPoolSize, int priority) {
        _init(idealPoolSize, priority);
    }

    // Core thread operations

    /**
    * Returns the priority of threads in this thread pool.
    */
    public int priorityOfThreads() {
        return _priority;
    }


    /**
    * Returns the number of threads the receiver will attempt to pre-spawn
    * and maintain.
    */
    public int idealPoolSize() {
        int retVal;
        synchronized (_idealPoolSizeLock) {
            retVal = _idealPoolSize;
        }
        return retVal;
    }


    /**
    * Specifies the number of threads the receiver will attempt to pre-spawn
    * and maintain.  When the size is lowered, this method will terminate
    * unused threads until the number of unused threads maintained by the
    * receiver equals the ideal pool size.
    */
    public void setIdealPoolSize (int size) {
        synchronized (_idealPoolSizeLock) {
            if (size != _idealPoolSize) {
                // Only the unused list is trimmed or expanded; threads running tasks are not
                // affected.
                if (size < _idealPoolSize)
                    trimUnusedThreadsToCount(size);
                else if (size > _idealPoolSize)
                    expandUnusedThreadsToCount(size);

                _idealPoolSize = size;
            }
        }
    }



    /**
    * Runs the specified task on a pooled thread and returns that thread.
    */
    public Thread start (Runnable task) {
        // A null task starts nothing and fires no event; the caller gets null back.
        Thread retVal = null;
        if (task != null) {
            ThreadWrapper wrapper = getThreadWrapper();
            // Assigning the task wakes the wrapper's thread if it is waiting. A freshly started
            // thread picks up the task on its first loop pass.
            wrapper.setTask(task);
            retVal = wrapper.thread();

            // Notify listeners that the task was started
            fireTaskDidStart(task);
        }

        return retVal;
    }


    /**
    * Returns the number of running threads managed by this pool.
    */
    public int getActiveThreadCount() {
        int retVal;
        synchronized (_activeThreads) {
            retVal = _activeThreads.size();
        }
        return retVal;
    }

    /**
    * Returns a snapshot of the set of all Runnable objects currently being
    * run by the thread pool.
    *
    * The returned array will not be kept up to date as tasks terminate, so it
    * is recommended that clients re-request it as necessary.
    */
    public Runnable[] getActiveTasks() {
        ThreadWrapper[] wrappers;
        synchronized (_activeThreads) {
            wrappers = (ThreadWrapper[])_activeThreads.toArray(new ThreadWrapper[_activeThreads.size()]);
        }

        List taskList = new ArrayList(wrappers.length);
        for (int i = 0; i < wrappers.length; i++) {
            Runnable task = wrappers[i].getTask();
            if (task != null)
                taskList.add(task);
        }

        return (Runnable[])taskList.toArray(new Runnable[taskList.size()]);
    }

    /**
    * Tells all threads managed by the receiver to stop once their current
    * task has finished, and removes all registered listeners.  The
    * referenced tasks receive no notification from this call.
    */
    public void terminate() {
        // Stop both active and unused threads
        stopAllThreadsInList(_activeThreads);
        // Active wrappers finish their current task before their loop checks isActive and exits;
        // threads are not interrupted.
        stopAllThreadsInList(_unusedThreads);

        synchronized (_listeners) {
            _listeners.clear();
        }
    }


    // Accessing and mantaining thread pool listeners

    /**
    * Returns an array of all thread pool listeners currently registered with
    * the thread pool.
    */
    public MOThreadPoolListenerInterface[] listeners() {
        MOThreadPoolListenerInterface[] motplis;
        synchronized (_listeners) {
            motplis = (MOThreadPoolListenerInterface[])_listeners.toArray(new MOThreadPoolListenerInterface[_listeners.size()]);
        }
        return motplis;
    }

    /**
    * Registers the specified listener object to receive
    * thread pool events.  The thread pool will not allow registration
    * of a listener more than once.
    *
    * @param listener The listener to register.
    * @see #removeListener(MOThreadPoolListenerInterface)
    */
    public void addListener (MOThreadPoolListenerInterface listener) {
        if (listener != null) {
            synchronized (_listeners) {
                // Removing the listener first prevents duplicates and moves a re-added listener to
                // the end of the dispatch order.
                _listeners.remove(listener);
                _listeners.add(listener);
            }
        }
    }

    /**
    * Unregisters the specified listener object from receiving
    * thread pool events.
    *
    * @param listener The listener to unregister.
    * @see #addListener(MOThreadPoolListenerInterface)
    */
    public void removeListener (MOThreadPoolListenerInterface listener) {
        if (listener != null)
            synchronized (_listeners) {
                _listeners.remove(listener);
            }
    }

    /**
    * Primarily for internal use - dispatches a thread pool event to all
    * registered listeners to notify them that a task was started on this
    * thread pool.
    */
    public void fireTaskDidStart (Runnable task) {
        if (hasListeners()) {
            dispatchEvent(new MOThreadPoolEvent(this, MOThreadPoolEvent.TASK_DID_START_EVENT, task));
        }
    }

    /**
    * Primarily for internal use - dispatches a thread pool event to all
    * registered listeners to notify them that a task just ended on this
    * thread pool.
    */
    public void fireTaskDidTerminate (Runnable task) {
        if (hasListeners())
            dispatchEvent(new MOThreadPoolEvent(this, MOThreadPoolEvent.TASK_DID_TERMINATE_EVENT, task));
    }


    // ****************************************************************
    // ************************* Private **************************************
    // ****************************************************************

    // ----------------------------------------------------------------
    protected class ThreadWrapper implements Runnable
    {
        public ThreadWrapper() {
        }

        public Thread thread() {
            return _thread;
        }

        public void setThread (Thread thread) {
            if (! isActive()) _thread = thread;
        }

        public Runnable getTask() {
            Runnable runnable;
            synchronized (_currentTaskLock) {
                runnable = _currentTask;
            }
            return runnable;
        }

        public void setTask (Runnable task) {
            boolean available;
            synchronized (_waitLock) {
                synchronized (_currentTaskLock) {
                    // Clearing a task that was set returns the wrapper to the pool. This runs
                    // after _waitLock and _currentTaskLock are released, and it then takes the
                    // pool's list locks.
                    available = (_currentTask != null) && (task == null);
                    _currentTask = task;
                }
                _waitLock.notify();
            }
            if (available)
                wrapperIsAvailable(this);
        }

        public boolean isActive() {
            boolean retVal;
            synchronized (_shouldRunLock) {
                retVal = _shouldRunFlag;
            }
            return retVal;
        }

        public void stop() {
            synchronized (_shouldRunLock) {
                _shouldRunFlag = false;
                synchronized (_waitLock) {
                    _waitLock.notify();
                }
            }
        }

        public void run() {
            // The flag is set before the thread is started, so a stop() issued before this
            // point is kept.
            do {
                try {
                    Runnable task = getTask();
                    if (task != null) {
                        Thread thread = thread();
                        if (thread != null) {
                            // The thread is renamed after its task while running it, and renamed
                            // back to UNASSIGNED in wrapperIsAvailable.
                            thread.setName(task.toString());
                        }

                        // If the task throws, the exception is logged and the wrapper carries on
                        // as if the task had returned.
                        try {
                            task.run();
                        } catch (Throwable ex) {
                            logger().log(Level.WARNING, "MOThreadPool: task threw an exception", ex);
                        }

                        fireTaskDidTerminate(task);
                        setTask(null);
                    }
                    task = null;

                    synchronized (_waitLock) {
                        // Rechecking under _waitLock avoids missing a setTask or stop notify that
                        // arrives between the loop check and the wait.
                        if (isActive() && (getTask() == null)) {
                            // Wait for another Runnable to assign.
                            _waitLock.wait();
                        }
                    }
                } catch (InterruptedException e) {
                }
            } while (isActive());
        }


        // Private data ---------------------------------------------------
        private Runnable  _currentTask;
        private Object    _currentTaskLock = new Object();
        private Object    _shouldRunLock = new Object();
        private boolean   _shouldRunFlag;
        private Object    _waitLock = new Object();
        private Thread    _thread;
    }



    // ----------------------------------------------------------------
    // Calculates the average number of threads used over a 5 minute
    // period, which serves as a moving average of thread usage.
    private static class _AverageThreadCountManager
    {
        public _AverageThreadCountManager() {
        }

        public synchronized long elapsed() {
            return System.currentTimeMillis() - _firstSampleTime;
        }

        public synchronized int getAverageThreadsPerSecond() {
            long elapsed = elapsed();
            // This is thread-milliseconds divided by elapsed milliseconds, i.e. the mean number of
            // active threads. For example, 2 threads for 3000 ms over 6000 ms gives 6000/6000 = 1.
            if ((_firstSampleTime == 0) || (elapsed == 0)) return 0;
            else
                return (int)(_totalThreads / elapsed);
        }

        public synchronized void recordSample (int numThreads) {
            long curTime = System.currentTimeMillis();

            // Update to limit the sampe period
            _limitSamplePeriod(curTime);

            if (_firstSampleTime == 0) {
                _firstSampleTime = curTime;
                _totalThreads = 0;
            } else {
                long sinceLast = curTime - _lastSampleTime;
                // Each sample weights the new count by the time since the previous sample, not the
                // count that held during that interval.
                _totalThreads += (sinceLast * numThreads);
            }

            _lastSampleTime = curTime;
        }

        private void _limitSamplePeriod (long curTime)
        {
            // After 5 minutes the window restarts at the last sample time, so averages cover at
            // most roughly one period.
            if ((curTime - _firstSampleTime) >= _SAMPLE_PERIOD) {
                _firstSampleTime = _lastSampleTime;
                _totalThreads = 0;
            }
        }

        private long _firstSampleTime;
        private long _lastSampleTime;
        private long _totalThreads;
        private static final int _SAMPLE_PERIOD = 5 * 60 * 1000; // 5 mins
    }

    // ---------------------------------------------------------------------

    protected void dispatchEvent(MOThreadPoolEvent e) {
        MOThreadPoolListenerInterface[]   listeners = listeners();

        int                 eventID = e.getID();
        for (int i = 0; i < listeners.length; i++) {
            if (eventID == MOThreadPoolEvent.TASK_DID_START_EVENT)
                listeners[i].taskDidStart(e);
            else if (eventID == MOThreadPoolEvent.TASK_DID_TERMINATE_EVENT)
                listeners[i].taskDidTerminate(e);
        }
    }

    protected void expandUnusedThreadsToCount (int count) {
        synchronized (_unusedThreads) {
            while (_unusedThreads.size() < count) {
                ThreadWrapper wrapper = new ThreadWrapper();
                _unusedThreads.add(wrapper);
                startThreadForWrapper(wrapper);
            }
        }
    }

    protected int getAverageThreadsPerSecond() {
        int retVal = _avgThreadCounter.getAverageThreadsPerSecond();
        return retVal;
    }

    protected int getMaxIdleThreads() {
        int retVal = getAverageThreadsPerSecond();
        int idealPoolSize = idealPoolSize();
        // The idle thread cap never drops below the ideal pool size, but it can rise above it
        // during heavy average use.
        if (retVal < idealPoolSize)
            retVal = idealPoolSize;
        return retVal;
    }

    protected ThreadWrapper getThreadWrapper() {
        ThreadWrapper retVal = null;

        recordThreadCountSample();


        // Reuse an unused ThreadWrapper or start a new one
        synchronized (_unusedThreads) {
            if (_unusedThreads.size() > 0) {
                retVal = (ThreadWrapper)_unusedThreads.get(0);
                // Idle wrappers are reused oldest-first from the front. Trimming removes them from
                // the back.
                _unusedThreads.remove(0);
            } else {
                retVal = new ThreadWrapper();
                startThreadForWrapper(retVal);
            }
        }

        synchronized (_activeThreads) {
            _activeThreads.add(retVal);
        }

        logStats();

        return retVal;
    }

    protected boolean hasListeners() {
        boolean retVal;
        synchronized (_listeners) {
            retVal = (_listeners.size() > 0);
        }

        return retVal;
    }

    protected Logger logger() {
        return MOLogger.sharedLogger();
    }

    protected void logStats() {
        int active = 0;
        int unused = 0;

        synchronized (_activeThreads) {
            active = _activeThreads.size();
        }

        synchronized (_unusedThreads) {
            unused = _unusedThreads.size();
        }

        logger().fine("MOThreadPool: size=" + (active + unused)
                          + ", active=" + active
                          + ", available=" + unused
                          + ", maxIdle=" + getMaxIdleThreads());
    }


    protected void recordThreadCountSample() {
        _avgThreadCounter.recordSample(getActiveThreadCount());
    }

    protected void startThreadForWrapper (ThreadWrapper wrapper) {
        // The thread is named from the wrapper until its first task renames it.
        Thread thread
	    = new Thread(wrapper, wrapper.toString());
        thread.setPriority(priorityOfThreads());
        wrapper.setThread(thread);
        synchronized (wrapper._shouldRunLock) {
            wrapper._shouldRunFlag = true;
        }
        thread.start();
    }

    protected void stopAllThreadsInList (List list) {
        synchronized (list) {
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                ((ThreadWrapper)iter.next()).stop();
            }
        }
    }

    protected void trimUnusedThreadsToCount (int count) {
        synchronized (_unusedThreads) {
            while (_unusedThreads.size() > count) {
                int index = _unusedThreads.size() - 1;
                ThreadWrapper wrapper
                        = (ThreadWrapper)_unusedThreads.get(index);
                wrapper.stop();
                _unusedThreads.remove(index);
            }
        }
        logStats();
    }

    protected void wrapperIsAvailable (ThreadWrapper wrapper) {
        recordThreadCountSample();

        // Move the wrapper from the active list back onto the unused list
        // unless enough idle threads are already kept.
        synchronized (_activeThreads) {
            _activeThreads.remove(wrapper);
        }

        int maxIdle = getMaxIdleThreads();
        synchronized (_unusedThreads) {
            // Beyond the idle cap, the wrapper is stopped rather than kept. Its thread then exits
            // after the current wait loop.
            if (_unusedThreads.size() < maxIdle) {
                Thread t = wrapper.thread();
                t.setName("MOThreadPool: UNASSIGNED " + t.hashCode());
                
                _unusedThreads.add(wrapper);
            } else {
                wrapper.stop();
            }
        }
        logStats();
    }

    // Private initializer
    private void _init (int idealPoolSize, int priority) {
        _avgThreadCounter = new _AverageThreadCountManager();

        _priority = priority;
        setIdealPoolSize(idealPoolSize);
    }

    // ----------------------------------------------------------------
    // Instance data
    private int                 _idealPoolSize;
    private int                 _priority;
    private Object              _idealPoolSizeLock = new Object();

    private List                _unusedThreads = new LinkedList();
    private List                _activeThreads = new LinkedList();

    private _AverageThreadCountManager _avgThreadCounter;

    private List                _listeners = new LinkedList();

    // Static data
    private static MOThreadPool _sharedPool;

}

// ----------------------------------------------------------------------------
