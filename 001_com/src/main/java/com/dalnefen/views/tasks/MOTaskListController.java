/*
 * Keeps a Swing list of a thread pool's active tasks in step with the pool. Pool start and end
 * events, and switching pools in setThreadPool, call addTask and removeTask, which only queue
 * operations. A one-second Swing timer runs while the queue is non-empty, drains it and applies
 * each operation to the list model. A removal whose matching addition is still queued cancels
 * both, so a task that ends within one tick never shows.
 */
package com.dalnefen.views.tasks;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.util.MOThreadPool;
import com.dalnefen.util.event.MOThreadPoolEvent;
import com.dalnefen.util.event.MOThreadPoolListenerInterface;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class MOTaskListController extends MOUIRealmOwner {

  public MOTaskListController(MOUIRealm uiRealm, MOThreadPool pool) {
    super(uiRealm);
    _init(pool);
  }

  public MOThreadPool threadPool() {
    synchronized (_threadPoolLock) {
      return _threadPool;
    }
  }

  public MOTaskListModel getTaskListModel() {
    if (_taskListModel == null) {
      _taskListModel = new MOTaskListModel();
    }
    return _taskListModel;
  }

  public Container getTaskList() {
    if (_taskList == null) {
      _taskList = new MOTaskList(getTaskListModel());
    }
    return _taskList;
  }

  /**
   * Can be called from any thread; the model itself is changed later, when the timer fires on the
   * Swing event thread.
   */
  public void addTask(Runnable task) {
    _queueOperation(new _Operation(_Operation.ADD_TASK_OPCODE, task));
  }

  public void removeTask(Runnable task) {
    _queueOperation(new _Operation(_Operation.REMOVE_TASK_OPCODE, task));
  }

  /**
   * Detaches from the pool and queues a removal for each task the pool reports active, so the list
   * empties on the next tick.
   */
  public void terminate() {
    setThreadPool(null);
  }

  /**
   * Records the new entry under its task in a weak map, so the entry is dropped once nothing else
   * holds the task.
   */
  protected MOTaskEntryComponent createTaskEntryForTask(Runnable task) {
    MOTaskEntryComponent retVal = new MOTaskEntryComponent(uiRealm(), task);
    synchronized (_entriesByTask) {
      _entriesByTask.put(task, retVal);
    }
    return retVal;
  }

  protected MOTaskEntryComponent getTaskEntryForTask(Runnable task) {
    MOTaskEntryComponent retVal;
    synchronized (_entriesByTask) {
      retVal = (MOTaskEntryComponent) _entriesByTask.get(task);
    }
    return retVal;
  }

  protected void performAddTask(Runnable task) {
    MOTaskListModel model = getTaskListModel();
    model.addTask(task);
  }

  protected void performRemoveTask(Runnable task) {
    MOTaskListModel model = getTaskListModel();
    model.removeTask(task);
  }

  protected void removeTaskEntryForTask(Runnable task) {
    synchronized (_entriesByTask) {
      _entriesByTask.remove(task);
    }
  }

  /**
   * Under the pool lock, the old pool's listener is removed before its active tasks are queued for
   * removal. The new pool's active tasks are queued for addition before its listener is added.
   * Passing the current pool does nothing.
   */
  protected void setThreadPool(MOThreadPool pool) {
    synchronized (_threadPoolLock) {
      if (pool != _threadPool) {
        if (_threadPool != null) {
          _threadPool.removeListener(_threadPoolListener);
          Runnable[] activeTasks = _threadPool.getActiveTasks();
          for (int i = 0; i < activeTasks.length; i++) {
            removeTask(activeTasks[i]);
          }
        }
        _threadPool = pool;
        if (pool != null) {
          Runnable[] activeTasks = pool.getActiveTasks();
          for (int i = 0; i < activeTasks.length; i++) {
            addTask(activeTasks[i]);
          }
          _threadPool.addListener(_threadPoolListener);
        }
      }
    }
  }

  /**
   * One pending change to the list: an opcode, add or remove, and the task it applies to.
   */
  private static class _Operation {
    public static final int ADD_TASK_OPCODE = 1;
    public static final int REMOVE_TASK_OPCODE = 2;

    public _Operation(int opcode, Object operand) {
      _opcode = opcode;
      _operand = operand;
    }

    public int opcode() {
      return _opcode;
    }

    public boolean isAddOperation() {
      return opcode() == ADD_TASK_OPCODE;
    }

    public boolean isRemoveOperation() {
      return opcode() == REMOVE_TASK_OPCODE;
    }

    /**
     * True only when both operands are equal and the opcodes are one add and one remove; e.g.
     * add(T) against remove(T) is true, add(T) against add(T) is false.
     */
    public boolean isCorrespondingOperation(_Operation op) {
      boolean retVal = false;
      int opcode = opcode();
      if (op.operand().equals(operand())) {
        if (opcode == ADD_TASK_OPCODE) {
          retVal = (op.opcode() == REMOVE_TASK_OPCODE);
        } else if (opcode == REMOVE_TASK_OPCODE) {
          retVal = (op.opcode() == ADD_TASK_OPCODE);
        }
      }
      return retVal;
    }

    public Object operand() {
      return _operand;
    }

    private int _opcode;
    private Object _operand;
  }

  private class _ThreadPoolListener implements MOThreadPoolListenerInterface {
    public void taskDidStart(MOThreadPoolEvent e) {
      MOTaskListController.this.addTask(e.getTask());
    }
    public void taskDidTerminate(MOThreadPoolEvent e) {
      MOTaskListController.this.removeTask(e.getTask());
    }
  }

  private class _TimerManager implements ActionListener {
    public _TimerManager() {
      // Fires every 1000 ms while started; its events reach actionPerformed on the Swing event
      // thread.
      _timer = new Timer(1000, this);
      _timer.stop();
      _timer.setRepeats(true);
      _deferTimerStart = new Runnable() {
        public void run() {
          _timer.start();
        }
      };
      _deferTimerStop = new Runnable() {
        public void run() {
          _timer.stop();
        }
      };
    }
    /**
     * _isRunning records the requested state under this object's lock, so repeated calls queue at
     * most one start until a stop. The timer itself is started or stopped later on the event
     * thread.
     */
    public synchronized void start() {
      if (!_isRunning) {
        _isRunning = true;
        SwingUtilities.invokeLater(_deferTimerStart);
      }
    }
    public synchronized void stop() {
      if (_isRunning) {
        _isRunning = false;
        SwingUtilities.invokeLater(_deferTimerStop);
      }
    }
    public void actionPerformed(ActionEvent e) {
      _processQueuedOperations();
    }
    private Timer _timer;
    private boolean _isRunning;
    private Runnable _deferTimerStart;
    private Runnable _deferTimerStop;
  }

  private void _init(MOThreadPool pool) {
    _timerManager = new _TimerManager();
    _threadPoolListener = new _ThreadPoolListener();
    setThreadPool(pool);
  }

  /**
   * Removes the first queued operation that pairs with op and stops the timer if the queue is then
   * empty; returns whether one was found.
   */
  private boolean _dequeueCorrespondingOperation(_Operation op) {
    boolean retVal = false;
    synchronized (_operationQueue) {
      Iterator iter = _operationQueue.iterator();
      while (iter.hasNext() && !retVal) {
        _Operation other = (_Operation) iter.next();
        if (other.isCorrespondingOperation(op)) {
          iter.remove();
          retVal = true;
          _stopTimerIfQueueIsEmpty();
        }
      }
    }
    return retVal;
  }

  /**
   * Takes the head of the queue, or null when it is empty; taking the last one requests a timer
   * stop, and a later _queueOperation starts the timer again.
   */
  private _Operation _dequeueNextOperation() {
    _Operation retVal = null;
    synchronized (_operationQueue) {
      Iterator iter = _operationQueue.iterator();
      if (iter.hasNext()) {
        retVal = (_Operation) iter.next();
        iter.remove();
        _stopTimerIfQueueIsEmpty();
      }
    }
    return retVal;
  }

  private _TimerManager _getTimerManager() {
    return _timerManager;
  }

  /**
   * Runs on each timer tick and drains the whole queue, including operations added while it runs;
   * an unknown opcode is discarded.
   */
  private void _processQueuedOperations() {
    while (true) {
      _Operation op = _dequeueNextOperation();
      if (op == null) {
        break;
      } else {
        int opcode = op.opcode();
        if (opcode == _Operation.ADD_TASK_OPCODE) {
          performAddTask((Runnable) op.operand());
        } else if (opcode == _Operation.REMOVE_TASK_OPCODE) {
          performRemoveTask((Runnable) op.operand());
        }
      }
    }
  }

  /**
   * Only removals look for a queued partner, so for add(T) then remove(T) before a tick, the add
   * is dropped and the remove is never queued.
   */
  private void _queueOperation(_Operation op) {
    boolean shouldQueue = true;
    if (op.isRemoveOperation()) {
      shouldQueue = !_dequeueCorrespondingOperation(op);
    }
    if (shouldQueue) {
      synchronized (_operationQueue) {
        _operationQueue.add(op);
        // Started under the queue lock, the same lock _stopTimerIfQueueIsEmpty holds, so this
        // start cannot interleave with a stop from a dequeue that just emptied the queue.
        _getTimerManager().start();
      }
    }
  }

  private void _stopTimerIfQueueIsEmpty() {
    synchronized (_operationQueue) {
      if (_operationQueue.size() == 0) {
        _getTimerManager().stop();
      }
    }
  }

  private Container _taskList;
  private MOTaskListModel _taskListModel;
  private MOThreadPool _threadPool;
  private Object _threadPoolLock = new Object();
  private _ThreadPoolListener _threadPoolListener;
  private Map _entriesByTask = new WeakHashMap(10);
  private _TimerManager _timerManager;
  private List _operationQueue = new LinkedList();

}
