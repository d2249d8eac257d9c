package com.dalnefen.merlin.core.jni;

import com.dalnefen.util.MOTaskRunner;

/**
 * <p>Description: Provides a context for executing tasks for multiple record set objects
 * that share the same task processor.  Tasks are run on a single task runner thread,
 * with each task's state activated before and restored after its work.</p>
 */
class MOMerRecordSetTaskProcessor {

    /*======================================================================
      NESTED INTERFACES & CLASSES
      ======================================================================*/

    public interface TaskStateInterface {

        /**
         * Method called to activate the state required for completing the specified task.
         */
        public abstract void activateState();

        /**
         * Method called to restore the previous state after completing the specified task.
         */
        public abstract void restoreState();
    }



    /**
     * <p>Description: Abstract task base class from which all tasks for the same record set should extend.</p> 
     */
    abstract public static class Task 
        implements Runnable
        {

	public Task() {
                _creationThread = Thread.currentThread();
            }



        /*======================================================================
	  ABSTRACT INTERFACE IMPLEMENTED BY SUBCLASSES
	  ======================================================================*/

        /**
         * Method to be implemented by subclasses.
         * It represents the actual work to be done by the task.
         * 
         * @return The result of the task.
         */
        public abstract Object performTask() throws Exception;

        /**
         * Returns the state object associated with this specific task.
         */
        public abstract TaskStateInterface getState();



        /*======================================================================
	  PUBLIC METHODS
	  ======================================================================*/

        /**
         * Method to return the result data from the task, waiting
         * for the task to finish if it is still running.
         * Rethrows any exception thrown while running the task.
         * 
         * @return The result of the task.
         */
        public Object getResult() 
            throws InterruptedException, Throwable
        {
            synchronized(this) {
                // The if, not a while, is safe only because run sets _isRunning to false before
                // notifyAll. This still blocks forever if the task is never run.
                if (_isRunning)
                    wait();
            }
            if (_exception != null)
                throw _exception;
            return _result;
        }

        /**
         * Activates the task's state, if it has one.
         */
        public void activateState() {
            TaskStateInterface state = getState();
            if (state == null)
                return;

            state.activateState();
        }

        /**
         * Restores the task's state, if it has one.
         */
        public void restoreState() {
            TaskStateInterface state = getState();
            if (state == null)
                return;

            state.restoreState();
        }



        /*======================================================================
	  PUBLIC INTERFACE Runnable interface
	  ======================================================================*/

        /**
         * Performs the task, storing its result or exception,
         * and wakes any threads waiting for the result.
         */
        @Override
        public void run() {
            try {
                // restoreState runs once the state is activated, whether or not performTask
                // succeeds.
                activateState();
                try {
                    _result = performTask();
                } finally {
                    restoreState();
                }
            } catch(Throwable t) {
                // The throwable is kept so that getResult rethrows it on the waiting thread.
                _exception = t;
                t.printStackTrace();                
            }

            synchronized(this) {
                // The flag is cleared under the same lock that getResult waits on, so a waiter
                // cannot miss the notification.
                _isRunning = false;
                notifyAll();
            }
        }



        /*======================================================================
	  DATA MEMBERS 
	  ======================================================================*/

        private Thread _creationThread;
        private Throwable _exception = null;
        private boolean _isRunning = true;
        private Object _result = null;
    }





    /*======================================================================
      CONSTRUCTORS
      ======================================================================*/

    /**
     * Creates a new MOMerRecordSetTaskProcessor instance.
     */
    public MOMerRecordSetTaskProcessor() {
        _init();
    }



    /*======================================================================
      GETTER/SETTERS & ACCESS VALUES
      ======================================================================*/

    /**
     * Executes the specified task on the task runner's thread
     * and waits for its result.
     * 
     * @return The result of the task.
     */
    public Object performTask(Task task) 
        throws Throwable
        {
        if (task == null)
            throw new IllegalArgumentException("'task' cannot be null.");

        // The task is queued and then waited on. Calling this from the runner's own thread would
        // block forever, because the task could never run.
        getTaskRunner().addTask(task);

        return task.getResult();
    }

    /**
     * Submits a task to the task runner without waiting for its result.
     */
    public void performTaskLater(Task task) {
        // A null task is ignored here, while performTask rejects it with an exception.
        if (task == null)
            return;
        getTaskRunner().addTask(task);
    }


    protected MOTaskRunner getTaskRunner() {
        // The runner is created lazily on first use and named after this processor. The
        // unsynchronized check means concurrent first calls could create two runners.
        if (_taskRunner == null)
            _taskRunner = new MOTaskRunner(toString());
        return _taskRunner;
    }



    /*======================================================================
      PRIVATE INTERFACE 
      ======================================================================*/

    /**
     * Used to perform initialization from within constructor method.
     */
    private void _init() {
    }


    /*======================================================================
      DATA MEMBERS 
      ======================================================================*/

    private MOTaskRunner _taskRunner;


}
