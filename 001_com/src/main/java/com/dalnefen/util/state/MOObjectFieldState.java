package com.dalnefen.util.state;

import java.lang.reflect.Field;

/**
 * Records one field change; setState writes the new value and resetState writes back the old
 * value.
 */
public class MOObjectFieldState extends MOObjectState {
// Ivars
private Field _field;
private Object _oldValue;
private Object _newValue;

/**
 * Default constructor which creates a "root" change state
 * record.
 *
 * @param  object		The object being changed.
 * @param  field		The Field being set.
 */
public MOObjectFieldState(Object object, Field field) {
    super(object);
    _init(field);
}

/**
 * Contstructor to be used for creating nested change records.
 * Child change records are records which preserve the local state of
 * the object within a certain scope. Usually, child change records
 * contain "transient" changes to the object.
 *
 * @param  parent		The parent change record. For root changes (generally
 *				non-cummulatative changes), this parameter should
 *				be null.
 * @param  object		The object which contains the Field.
 * @param  field		The Field to be set to a new value.
 */
public MOObjectFieldState(MOObjectState parent, Object object, Field field) {
    super(parent, object);
    _init(field);    
}

/**
 * Answers the Field to be set on the target object.
 *
 * @return  The Field to be set on the target object. This result is not checked for proper scope.
 */
public Field field() {
    return _field;
}

/**
 * Answers the new value to assign to the field.
 *
 * @return  The new value to assign to the field. This value is not checked for proper scope.
 */
public Object newValue() {
    return _newValue;
}

/**
 * Sets the new value of the field. This value is not checked for proper scope.
 *
 * @param  newValue		The new value of the field. This value is not checked for proper scope.
 */
public void setNewValue(Object newValue) {
    _newValue = newValue;
}

/**
 * Answers the original value to which the field is to be reverted.
 *
 * @return  The original value to assign to the field. This value is not checked for proper scope.
 */
public Object oldValue() {
    return _oldValue;
}

/**
 * Sets the original value which is reassigned to the field. This value is not checked for proper scope.
 *
 * @param  oldValue		The original value. This value is not checked for proper scope.
 */
public void setOldValue(Object oldValue) {
    _oldValue = oldValue;
}

/** 
 * This override updates the field to <code>oldValue</code> from <code>field</code>.
 */
protected void resetThisState() {
    try {
        // Reflection failures are printed and swallowed, so an undo or redo that fails leaves the
        // field as it was without telling the caller.
        setFieldValue(oldValue());
    } catch (IllegalAccessException iae) {
        iae.printStackTrace();
    } catch (IllegalArgumentException iarge) {
        iarge.printStackTrace();
    } catch (SecurityException se) {
        se.printStackTrace();
    }
}

/** 
 * This override updates the field to <code>newValue</code> from <code>field</code>.
 */
protected void setThisState() {
    try {
        setFieldValue(newValue());
    } catch (IllegalAccessException iae) {
        iae.printStackTrace();
    } catch (IllegalArgumentException iarge) {
        iarge.printStackTrace();
    } catch (SecurityException se) {
        se.printStackTrace();
    }
}

/**
 * This method actually sets the field on the target object to the given
 * value, making the field accessible for the duration of the call.
 */
protected void setFieldValue(Object value) throws SecurityException, IllegalArgumentException, IllegalAccessException {
    Field field = field();
    
    if(field != null) {
        // The current accessibility flag is saved so it can be restored after the write.
        boolean accessibleFlag = field.isAccessible();
    
        // Needed so private fields can be written; if set throws, the flag stays true because the
        // restore below is skipped.
        field.setAccessible(true);
        field.set(object(), value);
        field.setAccessible(accessibleFlag);
    } else {
        // A null field comes from a failed lookup in beginFieldChange; the change is then only
        // logged.
        System.err.println("MOObjectFieldState.setFieldValue(): could not set field value to " + value + " because the field is null.");
    }
}

private void _init(Field field)  {
    _field = field;
}

}
