package com.dalnefen.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.EventListenerList;

/**
 *
 * Springboard class that provides property change bookeeping and notification for any subclass implementations.
 * Any time a subclass changes a bean property such that it would notify the listeners, it fires off the notification
 * by calling the firePropertyChange() method.
 */

public class MOPropertyOwner extends MOUIRealmOwner {

    private EventListenerList _listenerList = new EventListenerList();


    public MOPropertyOwner() {
        super((MOUIRealm)null);
        _init();
    }

    
    public MOPropertyOwner(MOUIRealm uiRealm) {
        super(uiRealm);
        _init();
    }
    
    
    //**********************************************************************
    // Property change listener bookkeeping
    //**********************************************************************
    
    public void addPropertyChangeListener(PropertyChangeListener l) {
        _listenerList.add(PropertyChangeListener.class, l);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener l) {
        _listenerList.remove(PropertyChangeListener.class, l);
    }
    
    /**
     * Creates the event lazily, so no object is built when no property listener is registered.
     */
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Guaranteed to return a non-null array
        Object[] listeners = _listenerList.getListenerList();
        // Process the listeners last to first, notifying those
        // that are interested in this event
        
        PropertyChangeEvent pe = null; 
        
        // The listener array holds class/listener pairs, so it steps by two and reads the listener
        // at i + 1; walking backwards notifies the newest listeners first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == PropertyChangeListener.class) {
                if (pe == null) {
                    pe = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
                }

                ((PropertyChangeListener)listeners[i + 1]).propertyChange(pe);
            }
        }
    }


    //**********************************************************************
    // Private methods
    //**********************************************************************

    private void _init() {
    }

}
