/*
 * Builds a tree of undoable changes: each state holds its target object, an optional parent and
 * ordered children, and subclasses define how to apply or revert their own part. setState applies
 * the children first, in the order they were created, and then itself. resetState reverts the
 * children in reverse order and then itself, so nested changes unwind opposite to how they were
 * applied. A string-keyed property map can travel with each state for callers.
 */
package com.dalnefen.util.state;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public abstract class MOObjectState {
// Ivars
private MOObjectState _parent;
private Object _object;
private List _children;
private HashMap _properties;
/**
 * A shared zero-length array is safe here because it only tells toArray the element type, so
 * childStates returns MOObjectState[] rather than Object[].
 */
private static final MOObjectState[] _EMPTY_CHILDREN_ARRAY = new MOObjectState[0];

public MOObjectState(Object object) {
    super();
    _init(null, object);
}

public MOObjectState(MOObjectState parent, Object object) {
    super();
    _init(parent, object);
}

public MOObjectState parent() {
    return _parent;
}

public Object object() {
    return _object;
}

public void setState() {
    MOObjectState[] childStates = childStates();
    
    for(int i = 0; i < childStates.length; i++) {
        childStates[i].setState();
    }
    setThisState();
}

public void resetState() {
    MOObjectState[] childStates = childStates();
    
    for(int i = childStates.length - 1; i >= 0; i--) {
        childStates[i].resetState();
    }
    resetThisState();
}

public MOObjectState[] childStates() {
    // Returns a fresh array, so children added or removed while setState or resetState loop over
    // it do not disturb the iteration.
    return (MOObjectState[])_children().toArray(_EMPTY_CHILDREN_ARRAY);
}

/**
 * Creates and retains for future state changes a field based change.
 *
 * @param   object          Instance for which this state is created.
 * @param   field           The Field changed by this state.
 * @return  MOObjectFieldState instance created and retained for future state changes.
 * @see MOObjectFieldState
 */
public MOObjectFieldState createChildFieldState(Object object, Field field) {
    MOObjectFieldState retVal = new MOObjectFieldState(this, object, field);
    
    _children().add(retVal);
    return retVal;
}

public MOObjectTaskState createChildTaskState(Object object) {
    MOObjectTaskState retVal = new MOObjectTaskState(this, object);
    
    _children().add(retVal);
    return retVal;
}

/**
 * Only the first equal child is removed, and null is ignored.
 */
public void removeChildState(MOObjectState childState) {
    if(childState != null) {
        _children().remove(childState);
    }
}

public Object getProperty(String key) {
    synchronized(this) {
        if(_properties != null)
            return _properties.get(key);
        return null;
    }
}

public void setProperty(String key, Object value) {
    synchronized(this) {
        // The map is created lazily, only when a non-null value is first stored; a null value
        // removes the key, so getProperty returns null both for missing and for removed keys.
        if(_properties == null && value != null) {
            _properties = new HashMap();
        }
        if(_properties != null) {
            if(value != null) {
                _properties.put(key, value);
            } else {
                _properties.remove(key);
            }
        }
    }
}

protected abstract void resetThisState();
protected abstract void setThisState();

private void _init(MOObjectState parent, Object object) {
    _parent = parent;
    _object = object;
}

private List _children() {
    if(_children == null) {
        _children = new LinkedList();
    }
    return _children;
}

}
