package com.dalnefen.util;

import java.util.LinkedList;
import java.util.List;

/**
 * This class is responsible for managing the execution queue of a group
 * of tasks.  This queue can dynamically grow and shrink as needed, with
 * a consumer thread executing tasks within this queue.  When no tasks need
 * to be executed, no task queue watcher exists ... only when tasks are
* placed within the queue does the consumer get executed.
 *
 * <P>This task runner can be paused; when paused, any tasks in the queue
 * will not be run.  When unpaused, the tasks will be run.
 *
 * <P>As well, an optional task runner verification delegate may be specified.
 * As the task runner processes tasks in its queue, it will consult the 
 * task runner verification delegate each time a task is slated to be run.
* If this delegate responds positively, the task will be run.  If this delegate
 * responds negatively, the task will be discarded.
 */
public class MOTaskRunner
{
  // Static

  /**
   * Simple runnable task executor.
   */
  static private class _MOTRRunThread implements Runnable
  {
    /**
     * A false value means this consumer has decided to exit, and the runner must then start a new
     * one.
     */
    public boolean isRunning()
    {
      boolean retVal;

      synchronized (_isRunningLock)
      {
        retVal = _isRunningFlag;
      }
      return retVal;
    }

    /**
     * Runs this task.
     */
    public void run()
    {
      try
      {
        boolean mustContinue = true;

        do
        {
	  Runnable task = null;
	  boolean shouldProcessDelay = true;
	  
	  // Process its "paused" state by taking a "nap" until unpaused.
	  {
	    Object pauseLock = _taskRunner.getPauseLock();
	    
	    synchronized (pauseLock)
	    {
	      // This is a single wait with no loop, so a spurious wakeup lets one pass through the
	      // loop run while the runner is still paused.
	      if (_taskRunner.isPaused())
	        pauseLock.wait();
	    }
	  }
	  synchronized (_taskList)
	  {
	    // Process the first task in the task list, keeping the first
	    // task object in a local reference.
            // A runner paused since the pause check above takes no task, so setPaused does not
            // return while a task is about to start.
            if (_taskList.size() > 0 && !_taskRunner.isPaused())
            {
              task = (Runnable)_taskList.get(0);
              _taskList.remove(task);
	      // A task that is already stopped, such as one purged while queued, skips the inter-task
	      // delay that would follow it.
	      if (task instanceof MORunnable && !((MORunnable)task).isRunning())
	        shouldProcessDelay = false;
            }
            // The current task is set inside the same lock as the removal, so waitForIdle never
            // sees an empty list with no current task while one is in hand.
            _taskRunner.setCurrentTask(task);
          }
	  if (task != null)
	  {
	    boolean runFlag = true;
	    MOTaskVerificationInterface verifier = _taskRunner.taskVerifier();
	    
	    // The verifier is called on this thread, outside any lock, so a slow verifier delays every
	    // task behind it.
	    if (verifier != null)
	      runFlag = verifier.shouldRunTask(task);
	    
	    if (runFlag)
	    {
	      try
	      {
                task.run();
	      }
	      catch (RuntimeException re)
	      {
	        re.printStackTrace();
	      }
	    }
	    task = null;
	  }
	  synchronized (_taskList)
          {
            int listSize = _taskList.size();
            
	    synchronized (_isRunningLock)
	    {
	      mustContinue = _isRunningFlag;
	    }
	    // The finished task is no longer current, so a waitForIdle of a paused runner sees it idle.
	    _taskRunner.setCurrentTask(null);
	    if (listSize == 0)
	    {
	      // A short wait gives addTask a chance to add work before this thread gives up and exits.
	      if (mustContinue)
                _taskList.wait(10);
	    }
	    else if (shouldProcessDelay)
	    {
	      int intertaskDelay = _taskRunner.getInterTaskDelay();
	      
	      if (intertaskDelay > 0)
	        _taskList.wait(intertaskDelay);
	    }
	    
            // Keep running only while tasks remain in the queue.
	    synchronized (_isRunningLock)
	    {
	      // Clearing the flag and checking the list happen under the list lock, which addTask also
	      // holds. Either a new task is seen here, or startTaskRunner sees isRunning false and
	      // starts a fresh consumer.
	      mustContinue = _isRunningFlag = _taskList.size() > 0;
	    }
	  }
        } while (mustContinue);
	// Waiting threads are woken only once the thread references have been cleared, so
	// hasTaskRunner reports false to them.
	_taskRunner.endTaskRunner();
      }
      catch (InterruptedException ie)
      {
        ie.printStackTrace();
      }
    }

    /**
     * Returns a human-readable String object for this task.
     *
     * @return a human-readable String object for this task.
     */
    public String toString()
    {
      String retVal = _taskRunner.getName();

      if (retVal == null)
        retVal = super.toString();
      return retVal;
    }

    
    // Constructors
    public _MOTRRunThread(MOTaskRunner taskRunner,List taskList)
    {
      _taskRunner = taskRunner;
      _taskList = taskList;
    }


    // ivars
    private List _taskList;
    private MOTaskRunner _taskRunner;

    private boolean _isRunningFlag = true;
    private Object _isRunningLock = new Object();
  };

  
  // ivars
  private _MOTRRunThread _taskRunner = null;
  private Runnable _currentTask = null;
  private Thread _taskRunnerThread;
  private Object _taskRunnerLock = new Object();
  private MOTaskVerificationInterface _verifier;
  private List _taskList = new LinkedList();
  private int _interTaskDelay = 0;
  private Object _pauseLock = new Object();
  
  private String _name;
  private Object _nameLock = new Object();

  private boolean _isPaused;
  private Object _verifierLock = new Object();
  
  
  /**
   * Constructor.
   */
  public MOTaskRunner()
  {
    _init(null,null);
  }
  
  
  /**
   * Constructor.
   *
   * @param name the name of this task runner.
   */
  public MOTaskRunner(String name)
  {
    _init(null,name);
  }
  
  
  /**
   * Constructor.
   *
   * @param verifier the verification object for this task runner.
   */
  public MOTaskRunner(MOTaskVerificationInterface verifier)
  {
    _init(verifier,null);
  }
  
  
  /**
   * Constructor.
   *
   * @param verifier the verification object for this task runner.
   * @param name the name of this task runner.
   */
  public MOTaskRunner(String name,MOTaskVerificationInterface verifier)
  {
    _init(verifier,name);
  }
  
  
  /**
   * Answers whether this task runner is paused.
   *
   * @return whether this task runner is paused.
   */
  public boolean isPaused()
  {
    boolean retVal;
    
    synchronized (getPauseLock())
    {
      retVal = _isPaused;
    }
    return retVal;
  }
  
  /**
   * Specifies whether this task runner is paused.
   *
   * If this task runner is paused, any tasks in this task runner will stop
   * being executed.  If this task runner is unpaused, any tasks still in
   * the queue will be executed.
   *
   * @param isPaused whether to pause this task runner.
   */
  public void setPaused(boolean isPaused)
  {
    Object pauseLock = getPauseLock();
    
    synchronized (pauseLock)
    {
      _isPaused = isPaused;
      if (!isPaused)
        pauseLock.notifyAll();
    }
    // Wait until this task runner becomes idle, if we are performing this
    // operation in a freestanding thread.
    if (isPaused)
      waitForIdle();
  }
  
  
  /**
   * Returns the amount of time (in milliseconds) to delay between tasks.
   *
   * @return the amound of time (in milliseconds) to delay between tasks.
   */
  public int getInterTaskDelay()
  {
    int retVal;
    
    synchronized (_taskList)
    {
      retVal = _interTaskDelay;
    }
    return retVal;
  }
  
  
  /**
   * Sets the amount of time (in milliseconds) to delay between tasks.
   */
  public void setInterTaskDelay(int delayMs)
  {
    synchronized (_taskList)
    {
      _interTaskDelay = delayMs;
    }
  }
  
  
  /**
   * Adds the given task to this task runner.
   *
   * @param task the task to run.
   */
  public void addTask(Runnable task)
  {
    synchronized (_taskList)
    {
      _taskList.add(task);
      // The notify wakes a consumer that is idling or delaying between tasks, so the new task
      // starts sooner.
      _taskList.notify();
    }
    startTaskRunner();
  }


  /**
   * Returns the current task which is being executed, or null if
   * no task is currently being executed.
   *
   * @return the current task which is being executed.
   */
  public Runnable currentTask()
  {
    Runnable retVal;

    synchronized (_taskList)
    {
      retVal = _currentTask;
    }
    return retVal;
  }


  /**
   * Returns the number of pending tasks in this queue.
   */
  public int pendingTaskCount()
  {
    int retVal;
    
    synchronized (_taskList)
    {
      retVal = _taskList.size();
      // This counts the running task as pending. Its lock is reentrant because currentTask also
      // locks the list.
      if (currentTask() != null)
        retVal++;
    }
    return retVal;
  }
  
  
  /**
   * Purges all tasks in this task runner's queue.  This stops execution
   * of the current task, if such a task is being executed.
   * The method returns a non-null array of the purged tasks in the same
   * order they would have been executed.
   * 
   * @return an array of purged tasks, or a empty array if no such tasks
   * exist.
   */
  public Runnable[] purgeTasks()
  {
    Runnable[] retVal;
    Runnable curTask;
    
    synchronized (_taskList)
    {
      retVal = (Runnable[])_taskList.toArray(new Runnable[0]);
      _taskList.clear();
      curTask = currentTask();
     }
    for (int i = 0;i < retVal.length;i++)
    {
      Runnable task = retVal[i];
      
      // Tasks are stopped outside the list lock, so a stop call cannot deadlock against the
      // consumer thread.
      if (MORunnable.class.isInstance(task))
        ((MORunnable)task).stop();
    }
    if (MORunnable.class.isInstance(curTask))
      ((MORunnable)curTask).stop();
    return retVal;
  }


  /**
   * Purges all tasks in this task runner's queue.  This stops execution
   * of the current task, if such a task is being executed.
   * The method returns a non-null array of the purged tasks in the same
   * order they would have been executed.
   *
   * This method also causes the calling thread to wait until this task
   * runner is idle (e.g. no tasks in queue, nor current tasks).
   * 
   * @return an array of purged tasks, or a empty array if no such tasks
   * exist.
   */
  public Runnable[] purgeTasksAndWait()
  {
    Runnable[] retVal = purgeTasks();
    
    waitForIdle();
    
    return retVal;
  }
  
  
  /**
   * Causes the calling thread to wait until this task runner is idle.
   */
  public void waitForIdle()
  {
    Thread currentThread = Thread.currentThread();
    Thread runnerThread = getTaskRunnerThread();
    
    // Don't wait if we are waiting on the main run thread itself.
    if (currentThread == runnerThread)
      return;
    
    try
    {
      do
      {
        synchronized (_taskList)
        {
          int pendingCount = _taskList.size();

          // A paused runner is idle once no task is in hand, since its queue cannot empty.
          if (currentTask() == null && (pendingCount == 0 || isPaused()))
            return;
          // Wait until something "changes".
          _taskList.wait();
        }
      } while (hasTaskRunner());
    }
    catch (InterruptedException ie)
    {
      ie.printStackTrace();
    }
  }
  
  
  /**
   * Returns the task runner verification delegate object.
   *
   * @return the task runner verification delegate object.
   */
  public MOTaskVerificationInterface taskVerifier()
  {
    MOTaskVerificationInterface retVal;
    
    synchronized (_verifierLock)
    {
      retVal = _verifier;
    }
    return retVal;
  }
  
  
  /**
   * Specifies the task runner verification delegate object.
   *
   * @param verifier a task runner verification delegate object, or
   * null if no such object exists.
   */
  public void setTaskVerifier(MOTaskVerificationInterface verifier)
  {
    synchronized (_verifierLock)
    {
      _verifier = verifier;
    }
  }

  
  /**
   * Returns the name of this task runner object.
   * 
   * @return the name of this task runner object.
   */
  public String getName()
  {
    String retVal;
    
    synchronized (_nameLock)
    {
      retVal = _name;
    }
    return retVal;
  }


  /**
   * Sets the name of this task runner object.
   *
   * @param name the name
   */
  public void setName(String name)
  {
    synchronized (_nameLock)
    {
      _name = name;
    }
  }

  
  /**
   * Answers whether the task runner thread is active.
   *
   * @return whether a task runner thread is active.
   */
  protected boolean hasTaskRunner()
  {
    boolean retVal;
    
    synchronized (_taskRunnerLock)
    {
      retVal = _taskRunner != null;
    }
    return retVal;
  }
  

  /**
   * Ends a task runner thread.
   */
  protected void endTaskRunner()
  {
    synchronized (_taskRunnerLock)
    {
      _taskRunner = null;
      _taskRunnerThread = null;
    }
    synchronized (_taskList)
    {
      // Notify any threads waiting for this task runner to become idle
      _taskList.notifyAll();
    }
  }
  

  /**
   * Starts a task runner thread.
   */
  protected void startTaskRunner()
  {
    synchronized (_taskRunnerLock)
    {
      // A new consumer is started only when none exists or the old one has committed to stopping.
      // This keeps at most one active consumer per runner.
      if (_taskRunner == null ||
          !_taskRunner.isRunning())
      {
        _taskRunner = new _MOTRRunThread(this,_taskList);
        _taskRunnerThread = MOThreadPool.sharedThreadPool().start(_taskRunner);
      }
    }
  }
  
  
  /**
   * Returns the pause lock object.  The pause lock is an object
   * used to synchronize the paused/unpaused state of this task runner.
   *
   * @return the pause lock object.
   */
  protected Object getPauseLock()
  {
    return _pauseLock;
  }
  
  
  /**
   * Returns this task runner thread.
   *
   * @return this task runner thread.
   */
  protected Thread getTaskRunnerThread()
  {
    Thread retVal;
    
    synchronized (_taskRunnerLock)
    {
      retVal = _taskRunnerThread;
    }
    return retVal;
  }
  
  
  /**
   * Sets the current task to the given task object.  This should only
   * be called from the task runner object.
   *
   * @param task the new "current task" object.
   */
  protected void setCurrentTask(Runnable task)
  {
    synchronized (_taskList)
    {
      _currentTask = task;
      // The notify wakes threads in waitForIdle so they can check the idle state again.
      _taskList.notify();
    }
  }
  
  
  /**
   * Initializes this object.
   */
  private void _init(MOTaskVerificationInterface verifier,String name)
  {
    setTaskVerifier(verifier);
    setName(name);
  }
}
