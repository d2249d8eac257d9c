/*
 * A MouseWheelEvent that also carries routedFrom and routedBy references, readable through
 * MORoutedEventInterface and replaceable through setters.
 */
package com.dalnefen.views;

import java.awt.Component;
import java.awt.event.MouseWheelEvent;

public class MORoutedMouseWheelEvent extends MouseWheelEvent implements MORoutedEventInterface {

    // Instance methods - Initialization:
    
    public MORoutedMouseWheelEvent (Component source, int id, long when, int modifiers, int x,
            int y, int clickCount, boolean popupTrigger, int scrollType,
            int scrollAmount, int wheelRotation, Object routedFrom, Object routedBy) {
        // The scroll type, amount and wheel rotation go to MouseWheelEvent unchanged, alongside
        // the usual mouse fields.
        super(source, id, when, modifiers, x, y, clickCount, popupTrigger, scrollType,
                scrollAmount, wheelRotation);
        _init(routedFrom, routedBy);
    }

    // Instance methods - Public API:
    
    public Object getRoutedFrom() {
        return _routedFrom;
    }
    
    /**
     * The references can be replaced on the existing event without rebuilding it.
     */
    public void setRoutedFrom(Object from) {
        _routedFrom = from;
    }

    public Object getRoutedBy() {
        return _routedBy;
    }
    
    public void setRoutedBy(Object by) {
        _routedBy = by;
    }
    
    // Instance methods - Private:
    
    private void _init(Object routedFrom, Object routedBy) {
        _routedFrom = routedFrom;
        _routedBy = routedBy;
    }
    
    // Instance variables:
    
    private Object _routedBy;
    private Object _routedFrom;
}
