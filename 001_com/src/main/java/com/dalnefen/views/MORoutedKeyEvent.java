/*
 * A KeyEvent that also carries two object references, routedFrom and routedBy, passed in at
 * construction and readable through MORoutedEventInterface. Unlike the mouse versions, it has no
 * setters, so both references stay fixed.
 */
package com.dalnefen.views;

import java.awt.Component;
import java.awt.event.KeyEvent;

public class MORoutedKeyEvent extends KeyEvent implements MORoutedEventInterface {

    // Instance methods - Initialization:
    
    public MORoutedKeyEvent(Component source, int id, long when, int modifiers,
            int keyCode, char keyChar, int keyLocation, Object routedFrom,
            Object routedBy) {
        // All standard key fields go to KeyEvent unchanged; only the two extra references are
        // stored here.
        super(source, id, when, modifiers, keyCode, keyChar, keyLocation);
        _init(routedFrom, routedBy);
    }

    // Instance methods - Public API:
    
    public Object getRoutedFrom() {
        return _routedFrom;
    }

    public Object getRoutedBy() {
        return _routedBy;
    }
    
    // Instance methods - Private:
    
    private void _init(Object routedFrom, Object routedBy) {
        _routedBy = routedBy;
        _routedFrom = routedFrom;
    }
    
    // Instance variables:
    
    private Object _routedBy;
    private Object _routedFrom;

}
