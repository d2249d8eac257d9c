package com.dalnefen.merlin.client.m5ColorCodeUI;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.EventListenerList;

/**
 * An abstract reorderable item model.
 *
 **/
public class MOMCAbstractReorderableItemConfig {

    //************************  Instance Variables  **************************

    /**
     * The list of listeners for this model's various events.
     **/
    private EventListenerList _listenerList = new EventListenerList();


    //*****************************  Constructors  ***************************

    /**
     * Constructs an instance of MOMCAbstractReorderableItemConfig.
     **/
    public MOMCAbstractReorderableItemConfig() {
        super();
        this._init();
    }

    //******************************  Methods  *******************************

    /**
     * Adds a bound listener for this model.
     * 
     * @param l a listener.
     * @see #removePropertyChangeListener(java.beans.PropertyChangeListener)
     **/
    public void addPropertyChangeListener(PropertyChangeListener l) {
        // The listener class object is the type key in EventListenerList and is resolved once,
        // then cached in a static field.
        this._listenerList.add(
            (_propertyChangeListenerClass == null)
                ? (_propertyChangeListenerClass = classForName("java.beans.PropertyChangeListener"))
                : _propertyChangeListenerClass,
            l);
    }

    /**
     * Removes a bound listener for this model.
     * 
     * @param l a listener.
     * @see #addPropertyChangeListener(java.beans.PropertyChangeListener)
     **/
    public void removePropertyChangeListener(PropertyChangeListener l) {
         this._listenerList.remove(
             (_propertyChangeListenerClass == null)
                 ? (_propertyChangeListenerClass = classForName("java.beans.PropertyChangeListener"))
                 : _propertyChangeListenerClass,
             l);
    }

    /**
     * Notifies model listeners of a specified property change.
     * @param propertyName a property name. May not be null.
     * @param oldValue the value of <var>propertyName</var> prior to the change.
     * @param newValue the value of <var>propertyName</var> following the change.
     * @see #addPropertyChangeListener(java.beans.PropertyChangeListener)
     * @see #removePropertyChangeListener(java.beans.PropertyChangeListener)
     **/
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // The array holds type and listener pairs, so even indexes are class keys and odd indexes
        // are listeners.
        final Object[] listeners = this._listenerList.getListenerList();
        PropertyChangeEvent pe = null;

        // Listeners are walked from last to first in steps of 2. For example, with 3 pairs the
        // length is 6, so i takes the values 4, 2 and 0.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ((_propertyChangeListenerClass == null)
                                     ? (_propertyChangeListenerClass = classForName("java.beans.PropertyChangeListener"))
                                     : _propertyChangeListenerClass)
            ) {
                // The event is created only when at least one property listener is present, and
                // one instance is shared by all of them.
                if (pe == null) {
                    pe = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
                }
                ((PropertyChangeListener) listeners[i + 1]).propertyChange(pe);
            }
        }
    }

    private void _init() {

    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }


    private static Class _propertyChangeListenerClass;

}
