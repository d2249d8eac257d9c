package com.dalnefen.media.impl;

import java.util.LinkedList;
import java.util.List;

/**
 * The MONativeTaskDispatcher is responsible for timing calls into native QuickTime. 
 * It also allows tasks to be enqueued for execution at a later time.  It runs the
 * idle tasks which render the QuickTime movies when necessary.
 */
public class MONativeTaskDispatcher {
    
    /**
     * @return a new shared task dispatcher for direct usage.  The returned instance
     * should be released with {@link #releaseTaskDispatcher(MONativeTaskDispatcher)}.
     */
    public static synchronized MONativeTaskDispatcher createTaskDispatcher() {
        // One dispatcher and one daemon thread are shared by every caller. Each create call must
        // be matched by exactly one releaseTaskDispatcher.
        if (__sharedDispatcher != null) {
            __sharedDispatcher.retain();
        } else {
            // A new dispatcher starts with a reference count of one, so creating it is the first
            // retain.
            __sharedDispatcher = new MONativeTaskDispatcher();
        }
        
        return __sharedDispatcher;
    }
    
    /**
     * Releases a task dispatcher that was
     * created by {@link #createTaskDispatcher()}.
     * 
     * @param dispatcher the dispatcher to release.
     */
    public static synchronized void releaseTaskDispatcher(MONativeTaskDispatcher dispatcher) {
        // A null argument is ignored. Releasing more times than created drives the count below
        // zero, and stop is then never reached again.
        if (dispatcher == null) return;
        dispatcher.release();
    }

    /**
     * @return an array of currently registered idle tasks.
     */
    public Runnable[] getIdleTasks() {
        // Returns a copy, so callers can iterate over it while tasks are added or removed.
        return _threadTask.getIdleTasks();
    }
    
    /**
     * register an idle task with the dispatcher.
     * 
     * @param idleTask the task.
     */
    public void registerIdleTask(Runnable idleTask) {
        _threadTask.addIdleTask(idleTask);
    }
    
     /**
     * unregister an idle task with the dispatcher.
     * 
     * @param idleTask the task.
     */
    public void unregisterIdleTask(Runnable idleTask) {
        // Once this returns, the task is not running and will not run again.
        _threadTask.removeIdleTask(idleTask);
    }
    
    /**
     * Queue a task to be executed at some point in the future.
     * 
     * @param task the task.
     */
    public void queueTask(Runnable task) {
        // Null tasks are ignored. Tasks run one at a time on the dispatcher thread, in the order
        // they were queued.
        _threadTask.queueTask(task);
    }
    
    /**
     * Queue a task and block until the dispatcher has executed it.
     * 
     * @param task the task.
     * @see #queueTask(Runnable)
     */
    public void queueTaskAndWait(Runnable task) {
        // Calling this from the dispatcher thread itself would deadlock, because the wrapper could
        // never run while the caller waits.
        _WaitForTaskWrapper wrapper = new _WaitForTaskWrapper(task);
        _threadTask.queueTask(wrapper);
        // Returns early if the waiting thread is interrupted, possibly before the task has run.
        wrapper.waitForTask();
    }
    
    /**
     * @return the minimum amount of time the dispatcher will sleep for before "ticking" again.
     */
    public int getMinTimeToSleepMillis() {
        // Waits shorter than this are replaced by a yield, to avoid lock and wait overhead.
        return _minTimeToSleep;
    }
    
    /**
     * Sets the mimimum amount of time the dispatcher will sleep for before
     * "ticking" again.
     * 
     * @param minTimeMs time in milliseconds.
     */
    public void setMinTimeToSleepMillis(int minTimeMs) {
        // The running loop reads both sleep values only once, when it starts, so later changes do
        // not affect a loop already running.
        _minTimeToSleep = minTimeMs;
    }
    
    /**
     * @return the maximum amount of time the dispatcher will sleep for before "ticking" again.
     */
    public int getMaxTimeToSleepMillis() {
        return _maxTimeToSleep;
    }
    
    /**
     * Sets the maximum amount of time the dispatcher will sleep for before
     * "ticking" again.
     * 
     * @param maxTimeMs time in milliseconds.
     */
    public void setMaxTimeToSleepMillis(int maxTimeMs) {
        // Must be greater than zero: the loop divides by it, and a zero value would throw
        // ArithmeticException.
        _maxTimeToSleep = maxTimeMs;
    }
    
    /**
     * The _ThreadTask class is a task that is run on the service thread.
     */
    private class _ThreadTask implements Runnable {
        /**
         * Must not be called from the processor thread, because that thread would then spin
         * forever waiting for itself to clear _processorThread.
         */
        public void stop() {
            // stopping the processor means making it so we don't go through the
            // processing loop again
            _isRunning = false;
            
            // wake up the processor thread if it is waiting on the queue
            synchronized(_taskQueue) { _taskQueue.notify(); }
            
            // wait for it to die.... we need to guarantee that we don't start a new thread
            // if we get a create request followed by a dispose request
            Thread pThread = _processorThread;
            // Null if the thread has not started yet or has already finished.
            if (pThread != null) {
                pThread.interrupt();
                // Busy-waits until run() clears the field, so the old thread is gone before any
                // new dispatcher can start.
                while (_processorThread != null) {
                    Thread.yield();
                }
            }
        }
        
        public void queueTask(Runnable task) {
            if (task == null) return;
            synchronized(_taskQueue) {
                _taskQueue.add(task);
                _taskQueue.notify(); // awaken processor if it is waiting
            }
        }
        
        public Runnable[] getIdleTasks() {
            Runnable[] retVal;
            synchronized(_idleTasks) {
                retVal = (Runnable[])_idleTasks.toArray(new Runnable[_idleTasks.size()]);
            }
            
            return retVal;
        }
        
        public void addIdleTask(Runnable task) {
            if (task == null) return;
            synchronized(_idleTasks) {
                // Removing first moves an existing entry to the end, so each task is registered at
                // most once.
                _idleTasks.remove(task); // so we never have more than one of the same task
                _idleTasks.add(task);
            }
        }
        
        public void removeIdleTask(Runnable task) {
            if (task == null) return;
            // ensure that the idle task is never running when we return from unregistering it
            synchronized(_idleLock) {
                synchronized(_idleTasks) {
                    _idleTasks.remove(task);
                }
            }
        }
        
        /**
         * @see Runnable#run()
         */
        public void run() {
            // Set so that stop() can interrupt this thread and wait for it to end.
            _processorThread = Thread.currentThread();
            try {
                // Both values are read once here, so later changes to the sleep settings do not
                // reach a loop that is already running.
                int taskQuantumMs    = getMaxTimeToSleepMillis();
                int minSleepTimeMs   = getMinTimeToSleepMillis();
                long elapsedTime     = 0L;
                long startTime       = System.currentTimeMillis();
                long lastTime        = startTime;
                while (_isRunning) {
                    // try and execute as many tasks as possible without re-visiting the wait()
                    while (_iterate());
                    
                    // waiting for lock comes at a cost, we don't want to introduce any unnecessary processing
                    // time here, we actually test for next task without synchronizing.. yes, this allows
                    // the element being tested to be null, but since the next caller in _iterate() is
                    // the only one who synchronizes around retrieving the next task, and here we're executing
                    // next-most, we know this element can *only* go from null to NOT null.
                    if (_isRunning && _nextTask == null) {
                        synchronized(_taskQueue) {
                            // Tasks arrived after _iterate ran; loop again rather than waiting.
                            if (_taskQueue.size() > 0) continue;
                        
                            // we'll be eligible for a timeslice we haven't had before at lastTime+taskQuantumMs
                            long nowTime = System.currentTimeMillis();
                            long nextWakeTime;
                            // TODO: fix this for the case where processor has a low granularity
                            // if last iteration wasn't so long ago...
                            if (nowTime == lastTime) {
                                // Same millisecond as the last pass: wait one full quantum.
                                nextWakeTime = nowTime + taskQuantumMs;
                            } else {
                                elapsedTime = (nowTime - startTime);
                                // Aligns wakeups to the grid of quantums since start. For example,
                                // with start 0, quantum 16 and now 37, elapsed/16 is 2, so the
                                // next wake is 48 and the wait is 11 ms.
                                nextWakeTime = startTime + ((elapsedTime / taskQuantumMs) + 1) * taskQuantumMs;
                            }
                            
                            lastTime = nowTime;
                            long durationToWait = (nextWakeTime - nowTime);
                            // be greedy, we're not going to go to sleep for minSleepTime or less,
                            // don't let synchronized(lock) overhead get in the way...
                            if (durationToWait >= minSleepTimeMs) {
                                // wait the time in between quantums or until a new task arrives
                                _taskQueue.wait(durationToWait);
                            } else {
                                // The remaining gap is below the minimum sleep, so yield instead
                                // of waiting.
                                Thread.yield();
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                // getting killed, no big deal.
            } catch (IllegalStateException e) {
                // Presumably thread group is dead because app/applet is unloading... allow killing the thread
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // Cleared whichever way the loop ends; stop() spins until this happens.
            _processorThread = null;
        }

        /**
         * Returns true while a queued task is ready, so the caller keeps looping without waiting.
         * Idle tasks run only when no queued task is ready.
         */
        private boolean _iterate() {
            synchronized(_taskQueue) {
                int qSize = _taskQueue.size();
                if (_task == null && qSize > 0) {
                    // pop the head
                    _task = (Runnable)_taskQueue.get(0);
                    _taskQueue.remove(0);
                    qSize--;
                }

                if (_nextTask == null && qSize > 0) {
                    // pop the head
                    _nextTask = (Runnable)_taskQueue.get(0);
                    _taskQueue.remove(0);
                }
            }
            
            if (_isRunning) {
                if (_task != null) {
                    // Runs outside the queue lock, so tasks can queue more tasks without deadlock.
                    try {
                        _task.run();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    _task = null;
                } else {
                    
                    // allow rendering if someone tries to unregister task, but before execution
                    // we won't run into problems here if an idle task is removed and later a client
                    // frees the data it's being executed on.
                    synchronized(_idleLock) {
                        Runnable[] idleTasks;
                        synchronized(_idleTasks) {
                            // The snapshot lets idle tasks be added during the loop without
                            // concurrent modification errors.
                            idleTasks = (Runnable[])_idleTasks.toArray(new Runnable[_idleTasks.size()]);
                        }
                        for (int i = 0; i < idleTasks.length; i++) {
                            try {
                                idleTasks[i].run();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                
                if (_nextTask != null) {
                    // we don't really have to worry about the race-case of queueing the same
                    // task twice because execution is never in two areas of this function
                    // at the same time (for example, clearing _task whilst being set to next task)
                    _task = _nextTask;
                    _nextTask = null;
                }
            }
            
            return _isRunning && _task != null;
        }

        // held while idle tasks run, so unregistering an idle task waits until they are done.
        private Object _idleLock = new Object();

        private List _idleTasks = new LinkedList();
        private List _taskQueue = new LinkedList();
        private Runnable _task;
        private Runnable _nextTask;
        private volatile boolean _isRunning = true;
        private volatile Thread _processorThread;
    }
    
    /**
     * This allows an application to block and wait for asynchronous operation to complete.
     */
    static private class _WaitForTaskWrapper implements Runnable {
        public _WaitForTaskWrapper(Runnable wrappedTask) {
            _wrappedTask = wrappedTask;
        }
        
        public void waitForTask() {
            synchronized (_lock) {
                // The task already ran before wait began; waiting now would block forever.
                if (_isComplete) return;
                try {
                    _lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        
        public void run() {
            synchronized (_lock) {
                // Runs under the lock, so a waiter cannot miss the notification. An exception
                // thrown here still wakes the waiter.
                try {
                    _wrappedTask.run();
                } finally {
                    _isComplete = true;
                    _lock.notify();
                }
            }
        }

        private Object _lock = new Object();
        private boolean _isComplete;
        private Runnable _wrappedTask;
    }
    
    private MONativeTaskDispatcher() {
        // Daemon, so this thread does not keep the JVM alive.
        _thread.setDaemon(true); // always this way...
        _thread.start();
    }
    
    private void retain() {
        // Reached only from the static synchronized create method, which guards the count.
        _refCount++;
    }

    private void release() {
        _refCount--;
        // The last release stops the thread and clears the shared instance.
        if (_refCount == 0) stop();
    }
    
    private void stop() {
        // Makes a repeated stop a no-op.
        if (_threadTask == null) return;
        synchronized(getClass()) {
            // Cleared before stopping, so the next create builds a fresh dispatcher.
            __sharedDispatcher = null;
        }
        _threadTask.stop();
        _threadTask = null;
        _thread = null;
    }

    private static MONativeTaskDispatcher __sharedDispatcher;
    
    /**
     * About 16 ms, roughly 60 ticks per second.
     */
    private volatile int _maxTimeToSleep = 1000 / 60;
    private volatile int _minTimeToSleep = 1;
    private int _refCount = 1;

    private _ThreadTask _threadTask = new _ThreadTask();
    private Thread _thread = new Thread(_threadTask, "DalneFen QuickTime Thread");
}
