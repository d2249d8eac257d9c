/*
 * List model holding task display names, each the task's toString, in the order added; each change
 * fires a single-row interval event.
 */
package com.dalnefen.views.tasks;

import java.util.LinkedList;

import javax.swing.AbstractListModel;

public class MOTaskListModel extends AbstractListModel {

  public MOTaskListModel() {
    _init();
  }

  public void addTask(Runnable task) {
    String taskName = getNameForTask(task);
    /* The list is not sorted; entries are kept in the order in which the tasks were added. */
    _taskList.add(taskName);
    // indexOf finds the first equal name, which is the new row unless an equal name was already
    // listed.
    int index = _taskList.indexOf(taskName);
    if (index >= 0) {
      fireIntervalAdded(this, index, index);
    }
  }

  public void removeTask(Runnable task) {
    // Removes only the first row with an equal name; a name that is not present changes nothing
    // and fires nothing.
    int index = _taskList.indexOf(getNameForTask(task));
    if (index >= 0) {
      _taskList.remove(index);
      fireIntervalRemoved(this, index, index);
    }
  }

  public void removeAll() {
    int size = _taskList.size();
    if (size > 0) {
      _taskList.clear();
      // One event covers all rows; e.g. with 3 rows it reports 0 to 2.
      fireIntervalRemoved(this, 0, size - 1);
    }
  }

  public int getSize() {
    return _taskList.size();
  }

  public Object getElementAt(int index) {
    return _taskList.get(index);
  }

  protected String getNameForTask(Runnable task) {
    if (task != null) {
      return task.toString();
    } else {
      return null;
    }
  }

  private void _init() {

  }

  private LinkedList _taskList = new LinkedList();

}
