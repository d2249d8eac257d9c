/*
 * A MouseEvent that also carries routedFrom and routedBy references, which callers can read
 * through MORoutedEventInterface and later replace with the setters.
 */
package com.dalnefen.views;

import java.awt.Component;
import java.awt.event.MouseEvent;

public class MORoutedMouseEvent extends MouseEvent implements
        MORoutedEventInterface {

    /**
     * Use this constructor when the event's mouse button is known; all standard fields go to
     * MouseEvent unchanged.
     */
    public MORoutedMouseEvent(Component source, int id, long when,
            int modifiers, int x, int y, int clickCount, boolean popupTrigger,
            int button, Object routedFrom, Object routedBy) {
        super(source, id, when, modifiers, x, y, clickCount, popupTrigger,
                button);
        _init(routedFrom, routedBy);
    }

    /**
     * This form leaves the button to MouseEvent's shorter constructor.
     */
    public MORoutedMouseEvent(Component source, int id, long when,
            int modifiers, int x, int y, int clickCount, boolean popupTrigger,
            Object routedFrom, Object routedBy) {
        super(source, id, when, modifiers, x, y, clickCount, popupTrigger);
        _init(routedFrom, routedBy);
    }
    
    public Object getRoutedFrom() {
        return _routedFrom;
    }
    
    /**
     * These setters let the same event object be given new references without building a new
     * event.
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
    
    private void _init(Object routedFrom, Object routedBy) {
        _routedFrom = routedFrom;
        _routedBy = routedBy;
    }
    
    private Object _routedBy;
    private Object _routedFrom;

}
