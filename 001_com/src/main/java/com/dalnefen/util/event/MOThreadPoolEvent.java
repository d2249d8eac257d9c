/*
 * Carries a thread pool notification: the pool as event source, an integer ID telling task start
 * from task termination, and the Runnable task concerned.
 */
package com.dalnefen.util.event;

import com.dalnefen.util.MOThreadPool;

import java.util.EventObject;

public class MOThreadPoolEvent extends EventObject {

// Constant values identifying the general event type
public static final int TASK_DID_START_EVENT = 1;
public static final int TASK_DID_TERMINATE_EVENT = 2;

// Ivars
private int _eventID;
private Runnable _task;

    public MOThreadPoolEvent(MOThreadPool threadPool, int eventID, Runnable task) {
        super(threadPool);
        _init(eventID, task);
    }

    /**
     * The cast holds because the only constructor takes an MOThreadPool as the source.
     */
    public MOThreadPool getThreadPool() {
        return (MOThreadPool)getSource();
    }
    
    public int getID() {
        return _eventID;
    }

    public Runnable getTask() {
        return _task;
    }
    
    private void _init(int eventID, Runnable task) {
        _eventID = eventID;
        _task = task;
    }
}
