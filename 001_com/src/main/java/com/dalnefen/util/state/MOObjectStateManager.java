package com.dalnefen.util.state;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Track object state and allow undo and redo of those changes.
 * <P>
 * Changes are recorded per thread as <CODE>MOObjectState</CODE> instances
 * between a begin and an end call. When a top-level change ends, its state
 * is pushed onto the stack of previous states. A client restores the
 * previous state by calling <CODE>resetState()</CODE> on the state and
 * reapplies the change by calling <CODE>setState()</CODE>.
 */
public class MOObjectStateManager {

// Class constants
public static final int DEFAULT_TRACKS_NUMBER_OF_STATES = -1;

/**
 * Typed empty arrays let toArray return the right array type; these instance fields are not
 * changed after creation.
 */
private MOObjectStateManagerListenerInterface[]   _EMPTY_LISTENERS_ARRAY = new MOObjectStateManagerListenerInterface[0];
private MOObjectState[]   _EMPTY_STATE_ARRAY = new MOObjectState[0];
/**
 * A negative value, which is the default, means the undo stack has no size limit.
 */
private int _maxStateCount = DEFAULT_TRACKS_NUMBER_OF_STATES;
/**
 * Finished top-level changes, newest on top; it also serves as the lock for the limit.
 */
private Stack _previousStateStack = new Stack();
private List _stateManagerListeners = new LinkedList();
/**
 * Each thread has its own stack of open changes; a thread's entry is removed once its stack
 * empties.
 */
private Map _statesByThreadMap = new HashMap();

/**
 * Holds only threads whose tracking is suspended; a missing entry means tracking is on.
 */
private Map _threadSuspendMap    = new HashMap();


public MOObjectStateManager() {
    super();
    _init();
}


/**
 * Return whether changes in state are being tracked.
 *
 * @return	boolean indicating whether changes in state are being tracked.
 *			A return value of true indicates that state changes are NOT
 *			being tracked.
 */
public boolean isTrackingSuspended() {
    boolean retVal = false;
    Boolean flagObj;

    synchronized(_threadSuspendMap) {
        flagObj = (Boolean)_threadSuspendMap.get(Thread.currentThread());
    }
    if(flagObj != null) {
        retVal = flagObj.booleanValue();
    }
    return retVal;
}

/**
 * Set whether to track state changes. By default, when
 * this object is created, all state changes are tracked. Setting
 * this flag to <STRONG>true</STRONG> will prevent state changes
 * from being tracked for the current thread, after waiting for
 * other threads' pending changes to end.
 *
 * @param  flag	true to stop tracking state changes for the current thread, false to resume tracking.
 */
public void setTrackingSuspended(boolean flag) {
    if(flag != isTrackingSuspended()) {
        if( flag ) {
            // Blocks until no other thread has an open change; the current thread's own open
            // changes are not waited for. It can wait forever if another thread never ends its change.
            awaitPendingStateChanges();
            synchronized(_threadSuspendMap) {
                _threadSuspendMap.put(Thread.currentThread(), new Boolean(true));
            }
        } else {
            synchronized(_threadSuspendMap) {
                _threadSuspendMap.remove(Thread.currentThread());
            }
        }
    }
}

/**
 * Return the number of states the object tracks.
 *
 * @return	the maximum number of states to track the object.
 */
public int tracksNumberOfStates() {
    int retVal;
    // Reads under the stack lock so the value matches what limitStackSize last used.
    synchronized(_previousStateStack) {
        retVal = _maxStateCount;
    }
    return retVal;
}

/**
 * Set the number of states the object tracks.
 *
 * @param  maxStates	The total number of states to track. Set to <CODE>DEFAULT_TRACKS_NUMBER_OF_STATES</CODE>
 *				for an unlimited undo/redo.
 */
public void setTracksNumberOfStates(int maxStates) {
    synchronized(_previousStateStack) {
        if(maxStates != _maxStateCount) {
            _maxStateCount = maxStates;
            // Lowering the limit drops the oldest states at once; with 0 the stack is cleared.
            limitStackSize(_previousStateStack, maxStates);
        }
    }
}

/**
 * Pop the most recent previous state off the stack or return <STRONG>null</STRONG>.
 * If there is a previous state, registered undo listeners are notifed via
 * <CODE>objectStateWasPopped(MOObjectStateManagerEvent)</CODE>.
 *
 * @return	An instance of <CODE>MOObjectState</CODE> that was popped off the
 * 		top of the previous state stack.
 */
public MOObjectState popPreviousState() {
    MOObjectState retVal = null;
    
    synchronized(_previousStateStack) {
        if(!_previousStateStack.empty()) {
            retVal = (MOObjectState) _previousStateStack.pop();
        }
    }
    if(retVal != null) {
        fireObjectStateWasPopped(retVal);
    }
    return retVal;
}

/**
 * Pop the all previous states off of the stack.
 *
 * @return	An array of all previous states that were popped off the stack.
 * @see MOObjectState
 */
public MOObjectState[] popAllPreviousStates() {
    MOObjectState[] retVal;
    synchronized(_previousStateStack) {
        // The copy is taken first, so it holds all states, oldest first; each pop below still
        // notifies listeners.
        retVal = (MOObjectState[])_previousStateStack.toArray(_EMPTY_STATE_ARRAY);
        while(popPreviousState() != null);
    }
    return retVal;
}

/**
 * Push a "previous" state ahead of the current state. This method
 * notifies registered listeners via <CODE>objectStateWasPushed(MOObjectStateManagerEvent)</CODE>.
 * Overriding classes may use this method as a means of recording a known
 * previous state without actually "changing" the state. Like those that
 * change the object state, these classes should cause
 * <CODE>pushPreviousState(MOObjectState)</CODE> method to be called on
 * those occasions which the state is changed.
 *
 * @param  objectState	The MOObjectState that represents a
 *				previous state of the object. If null,
 *				listeners are not notified.
 */
public void pushPreviousState(MOObjectState objectState) {
    synchronized(_previousStateStack) {
        // This makes sure that the state stack is flushed when
        // tracksNumberOfStates is zero or gets reduced to zero
        _previousStateStack.push(objectState);
        // Trimming after the push means a limit of 0 empties the stack straight away.
        limitStackSize(_previousStateStack, tracksNumberOfStates());
    }
    if(objectState != null) {
        fireObjectStateWasPushed(objectState);
    }
}

/**
 * Begin an object-based change -- this really is just a convienence method
 * for <CODE>beginTaskChange(instance, (Runnable)null)</CODE>.
 *
 * @param  instance		Instance for which this state change is being managed.
 * @return  MOObjectTaskState instance created and retained for future state changes.
 * @see MOObjectTaskState
 */
public MOObjectState beginChange(Object instance) {
    return beginTaskChange(instance, null);
}

/**
 * End an object-based change -- this really is just a convienence method
 * for <CODE>endTaskChange((Runnable)null)</CODE>.
 */
public void endChange() {
    endTaskChange(null);
}

public MOObjectFieldState beginFieldChange(Object instance, Class fieldDeclaredInClass, String fieldName, Object originalValue) {
    MOObjectFieldState retVal = null;
    
    if(!isTrackingSuspended()) {
        Field field = null;
        Thread thisThread = Thread.currentThread();
        MOObjectState currentChange = activeStateForThread(thisThread);
        
        try {
            // The field must be declared on this exact class; inherited fields are not found, and
            // a failed lookup leaves the field null.
            field = fieldDeclaredInClass.getDeclaredField(fieldName);
        } catch (NoSuchFieldException nsfe) {
            nsfe.printStackTrace();
        } catch (SecurityException se) {
            se.printStackTrace();
        }
        
        MOObjectFieldState newChange;
            if(currentChange != null) {
                newChange = currentChange.createChildFieldState(instance, field);
            } else {
                newChange = new MOObjectFieldState(instance, field);
            }
            newChange.setOldValue(originalValue);
            // This pushes our new state on the stack
            retVal = newChange;
        // The new state becomes the thread's active change until the matching endFieldChange.
        pushStateForThread(newChange, thisThread);
    }
    return retVal;
}

public void endFieldChange(Object newValue) {
    if(!isTrackingSuspended()) {
        Thread thisThread = Thread.currentThread();
        // Pairs with the last begin on this thread; the cast fails if the innermost open change is
        // a task change, and a call with no open change fails on null.
        MOObjectFieldState currentChange = (MOObjectFieldState)popStateForThread(thisThread);
        
        currentChange.setNewValue(newValue);
        // Only the outermost change reaches the undo stack; nested ones live inside it as
        // children.
        if(activeStateForThread(thisThread) == null) {
            // If this is a top-level change, then notify the change was made
            pushPreviousState(currentChange);
        }
    }
}

/**
 * Begin a task-based change
 *
 * @param  instance		Instance for which this state change is being managed.
 * @param  resetStateTask		Task to be invoked to reset the state of a change. May be null
 * @return  MOObjectTaskState instance created and retained for future state changes.
 * @see MOObjectTaskState
 */
public MOObjectTaskState beginTaskChange(Object instance, Runnable resetStateTask) {
    MOObjectTaskState retVal = null;
    if(!isTrackingSuspended()) {
        Thread thisThread = Thread.currentThread();
        MOObjectState currentChange = activeStateForThread(thisThread);
        
        MOObjectTaskState newChange;
            if(currentChange != null) {
                newChange = currentChange.createChildTaskState(instance);
            } else {
                newChange = new MOObjectTaskState(instance);
            }
            newChange.setOldStateTask(resetStateTask);
        // This pushes our new state on the stack
        pushStateForThread(newChange, thisThread);
        retVal = newChange;
    }
    return retVal;
}

/**
 * Notify the state manager that the object was changed and the previous
 * state can be pushed to the stack (assuming that the change is top-level
 * and not nested).
 */
public void endTaskChange(Runnable setStateTask) {
    if(!isTrackingSuspended()) {
        Thread thisThread = Thread.currentThread();
        // Tracking must not be suspended between begin and end, or the end is skipped and the
        // change stays open.
        MOObjectTaskState currentChange = (MOObjectTaskState)popStateForThread(thisThread);
        
        currentChange.setNewStateTask(setStateTask);
        if(activeStateForThread(thisThread) == null) {
            // If this is a top-level change, then notify the change was made
            pushPreviousState(currentChange);
        }
    }
}



/**
 * Returns a list containing the state manager listeners registered
 * with this object for notification on undoable changes.
 *
 * @return Array of objects of type <CODE>MOObjectStateManagerListenerInterface</CODE>.
 * @see MOObjectStateManagerListenerInterface
 */
public MOObjectStateManagerListenerInterface[] objectStateManagerListeners() {
    MOObjectStateManagerListenerInterface moosmlis[];
    synchronized(_stateManagerListeners) {
        moosmlis = (MOObjectStateManagerListenerInterface[]) _stateManagerListeners.toArray(_EMPTY_LISTENERS_ARRAY);
    }
    return moosmlis;
}

/**
 * Adds a state manager listener -- whether it already exists in the
 * list of listeners or not. Listeners are NOT ensured to receive event
 * notification for the same change only once. Rather, these listeners
 * will receive multiple notices of the cannged state information
 * of the manager.
 *
 * @param  listener		An instance of a <CODE>MOObjectStateManagerListenerInterface</CODE>
 *				to register as a change listener of the state manager.
 */
public void addObjectStateManagerListener(MOObjectStateManagerListenerInterface listener) {
    if(listener != null) {
        synchronized(_stateManagerListeners) {
            _stateManagerListeners.add(listener);
        }
    }
}

/**
 * Removes a state manager listener from the list of listeners. If the specified
 * listerer is not in the list, the listener is ignored and not marked as an
 * error condition.
 *
 * @param  listener		An instance of <CODE>MOObjectStateManagerListenerInterface</CODE>
 *				to remove as a change listener of the state manager.
 */
public void removeObjectStateManagerListener(MOObjectStateManagerListenerInterface listener) {
    if(listener != null) {
        synchronized(_stateManagerListeners) {
            _stateManagerListeners.remove(listener);
        }
    }
}

/**
 * Dispatch an event to all registered state manager
 * listeners to notify them that a previous state was popped from the stack.
 */
public void fireObjectStateWasPopped(MOObjectState state) {
    dispatchObjectStateManagerEvent(new MOObjectStateManagerEvent(this, MOObjectStateManagerEvent.OBJECT_STATE_WAS_POPPED, Thread.currentThread(), state));
}

/**
 * Dispatch an event to all registered state manager
 * listeners to notify them that a previous state was pushed on the stack.
 */
public void fireObjectStateWasPushed(MOObjectState state) {
    dispatchObjectStateManagerEvent(new MOObjectStateManagerEvent(this, MOObjectStateManagerEvent.OBJECT_STATE_WAS_PUSHED, Thread.currentThread(), state));
}


/**
 * Removes the oldest states until the stack holds no more than
 * <CODE>maxSize</CODE> states. A negative size means no limit.
 */
protected void limitStackSize(Stack stack, int maxSize) {
    if(maxSize >= 0) {
        while(stack.size() > maxSize) {
            // Index 0 is the bottom of the stack, so the oldest states are removed first.
            stack.remove(stack.get(0));
        }
    }
}

protected MOObjectState activeStateForThread(Thread thread) {
    MOObjectState retVal = null;
    Stack stack;

    synchronized(_statesByThreadMap) {
        stack = (Stack)_statesByThreadMap.get(thread);
        if(stack != null) {
            // A stack in the map is never empty, because popStateForThread removes it when it
            // empties, so peek does not throw here.
            retVal = (MOObjectState)stack.peek();
        }
    }
    return retVal;
}

protected void pushStateForThread(MOObjectState state, Thread thread) {
    if(state != null) {
        synchronized(_statesByThreadMap) {
            Stack stack;
            
            stack = (Stack)_statesByThreadMap.get(thread);
            if(stack == null) {
                stack = new Stack();
                _statesByThreadMap.put(thread, stack);
            }
            stack.push(state);
        }
    }
}

protected MOObjectState popStateForThread(Thread thread) {
    MOObjectState retVal = null;
    synchronized(_statesByThreadMap) {
        Stack stack;

        stack = (Stack)_statesByThreadMap.get(thread);
        if(stack != null) {
            retVal = (MOObjectState)stack.pop();
            if(stack.empty()) {
                // Removing the empty entry lets awaitPendingStateChanges see that the thread is
                // done.
                _statesByThreadMap.remove(thread);
                stack = null;
            }
        }
        if(stack == null) {
            // Wakes all waiters after a thread's last open change ends.
            _statesByThreadMap.notifyAll();
        }
    }
    return retVal;
}

protected void awaitPendingStateChanges() {
    int activeThreadCount;
    
    do {
        synchronized(_statesByThreadMap) {
            // Counting and waiting happen in the same locked block; the loop checks again after
            // each wake-up.
            // The current thread's own open changes cannot end while it waits here, so they are not counted.
            activeThreadCount = _statesByThreadMap.size() - (_statesByThreadMap.containsKey(Thread.currentThread()) ? 1 : 0);
            if(activeThreadCount > 0) {
                try {
                    // Interruption is ignored and the loop simply checks again.
                    _statesByThreadMap.wait();
                } catch (InterruptedException ie) {
                }
            }
        }
    } while(activeThreadCount > 0);
}

protected void dispatchObjectStateManagerEvent(MOObjectStateManagerEvent event) {
    int eventID = event.getID();
    // Listeners are called on a copy taken outside the lock, so they may add or remove listeners
    // while being notified.
    MOObjectStateManagerListenerInterface[] listeners = objectStateManagerListeners();

    for(int i = 0; i < listeners.length; i++) {
        if(eventID == MOObjectStateManagerEvent.OBJECT_STATE_WAS_POPPED) {
            listeners[i].objectStateWasPopped(event);
        } else if(eventID == MOObjectStateManagerEvent.OBJECT_STATE_WAS_PUSHED) {
            listeners[i].objectStateWasPushed(event);
        }
    }
}


private void _init() {
}
}
