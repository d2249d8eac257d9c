package com.dalnefen.util.state;

/**
 * A change undone and redone by running caller-supplied tasks; either task may be null.
 */
public class MOObjectTaskState extends MOObjectState {
// Ivars
private Runnable _oldStateTask;
private Runnable _newStateTask;

/**
 * A root change with no parent.
 */
public MOObjectTaskState(Object object) {
    super(object);
    _init();
}

public MOObjectTaskState(MOObjectState parent, Object object) {
    super(parent, object);
    _init();
}

public Runnable oldStateTask() {
    return _oldStateTask;
}

public void setOldStateTask(Runnable task) {
    _oldStateTask = task;
}

public Runnable newStateTask() {
    return _newStateTask;
}

public void setNewStateTask(Runnable task) {
    _newStateTask = task;
}

/** 
 * This override restores the state by running <code>oldStateTask</code>, if any.
 */
protected void resetThisState() {
    Runnable task = oldStateTask();

    if(task != null) {
        // The task runs on the calling thread, and an exception from it stops the rest of the
        // reset.
        task.run();
    }
}

/** 
 * This override applies the state by running <code>newStateTask</code>, if any.
 */
protected void setThisState() {
    Runnable task = newStateTask();
    
    if(task != null) {
        task.run();
    }
}

private void _init()  {
}

}
