/*
 * Runs reflective method calls through one shared task runner and blocks each caller until its
 * call has finished. A call by name is resolved to a Method and passed to the Method-based invoke,
 * which wraps it in an _InvocationTask, queues it on the runner created at construction, and then
 * waits for it. The task hands back the call's return value, or rethrows the exception it caught,
 * in the calling thread.
 */
package com.dalnefen.util;

import java.lang.reflect.Method;

/**
 * A utility class that serializes method invocation requests.  It is thread-safe and its use
 * should obviate the need for synchronization around a class's public API.<br/>
 */
public class MOInvocationSerializer
{
    ///////////////////////////
    // Instance Methods
    ///////////////////////////
    public MOInvocationSerializer()
    {
        _init();
    }

    public Object invoke(Object instance, String methodName, Class[] argTypes, Object[] argVals)
        throws Exception
    {
        Class c = instance.getClass();
        // getMethod finds only public methods, including inherited ones, and throws
        // NoSuchMethodException when none matches argTypes.
        Method method = c.getMethod(methodName, argTypes);
        return invoke(instance, method, argVals);
    }

    public Object invoke(Object instance, Method method, Object[] argVals)
        throws Exception
    {
        _InvocationTask task = new _InvocationTask(instance, method, argVals);
        MOTaskRunner runner = taskRunner();
        // The task is queued before awaitResult is called, so run may already have finished; the
        // isRunning check in the wait loop covers that case.
        runner.addTask(task);
        return task.awaitResult();
    }

    ///////////////////////////
    // Protected Methods
    ///////////////////////////
    protected MOTaskRunner taskRunner()
    {
        return _taskRunner;
    }

    ///////////////////////////
    // Inner Classes
    ///////////////////////////
    private static class _InvocationTask
        extends MORunnable
    {
        public _InvocationTask(Object instance, Method method, Object[] args)
        {
            _instance = instance;
            _method = method;
            _args = args;
        }

        public Object awaitResult()
            throws Exception
        {
            synchronized (_waitObject)
            {
                // The loop re-checks isRunning after each wake-up, so a spurious wake-up does not
                // return early. run stops the task under the same lock, so the stop cannot happen
                // between this check and wait().
                while (isRunning())    // wait until the task has been executed
                {
                    try
                    {
                        _waitObject.wait();
                    }
                    catch (InterruptedException ie)
                    {
                        // An interrupt ends the wait early; it is passed to the caller, since the
                        // result may then still be unset.
                        throw ie;
                    }
                }
            }

            synchronized(_resultLock)
            {
                // Method.invoke wraps an exception thrown by the target in
                // InvocationTargetException, so callers get that wrapper rather than the target's
                // own exception.
                if (_exception != null)
                    throw _exception;
                return _result;
            }
        }

        public void run()
        {
            synchronized (_waitObject)
            {
                // A task that is no longer running is not invoked, but it is still stopped and its
                // waiter is still notified.
                if (isRunning())
                {
                    synchronized (_resultLock)
                    {
                        try
                        {
                            boolean wasAccessible = _method.isAccessible();
                            // Accessibility is switched on only for this one call, so non-public
                            // Methods passed to the Method-based invoke can still be called.
                            _method.setAccessible(true);
                            _result = _method.invoke(_instance, _args);
                            _method.setAccessible(wasAccessible);
                        }
                        catch (Exception e)
                        {
                            _exception = e;
                        }
                    }
                }
                stop();
                // notify wakes a single thread, which is enough because each task is created and
                // awaited by exactly one invoke call.
                _waitObject.notify();
            }
        }

        private Object _instance;
        private Method _method;
        private Object[] _args;

        private Object _resultLock = new Object();
        private Exception _exception;
        private Object _result;

        private Object _waitObject = new Object();
    }

    ///////////////////////////
    // Private Methods
    ///////////////////////////
    private void _init()
    {
        _taskRunner = new MOTaskRunner();
    }

    private MOTaskRunner _taskRunner;
}
