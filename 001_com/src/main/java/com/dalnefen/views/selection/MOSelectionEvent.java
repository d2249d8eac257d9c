/*
 * Immutable selection notification: it records which item changed, which of the three kinds of
 * change it was, whether the item is now selected, and the colors to draw it with. The manager
 * builds one per add, remove or update and hands it to every registered listener.
 */
package com.dalnefen.views.selection;

import java.awt.Color;
import java.util.EventObject;

public class MOSelectionEvent extends EventObject {
    /**
     * These three values are the only IDs the processor routes; an event with any other ID reaches
     * no listener method.
     */
    public static final int COMPONENT_SELECTION_DID_UPDATE=1;
    public static final int COMPONENT_WAS_DESELECTED=2;
    public static final int COMPONENT_WAS_SELECTED=3;

    public MOSelectionEvent(Object source,
                            int eventID,
                            Object target,
                            boolean selectedFlag,
                            Color background,
                            Color foreground,
                            Color selectionBackground,
                            Color selectionForeground) {
        super(source);
        // All fields are set once here and have no setters, so a listener sees the same values the
        // manager had when it built the event.
        _init(eventID,target,selectedFlag,background,foreground,selectionBackground,selectionForeground);
    }

    public int getID() {
        return _eventID;
    }
    public Object getTarget() {
        return _target;
    }
    public boolean isSelected() {
        return _isSelected;
    }

    /**
     * Any of the four colors may be null; the manager always passes null for background and
     * foreground.
     */
    public Color getBackground() {
        return _bg;
    }
    public Color getForeground() {
        return _fg;
    }
    public Color getSelectionBackground() {
        return _selectedBg;
    }
    public Color getSelectionForeground() {
        return _selectedFg;
    }

    private void _init(int eventID,
                       Object target,
                       boolean selectedFlag,
                       Color background,
                       Color foreground,
                       Color selectionBackground,
                       Color selectionForeground) {
        _eventID=eventID;
        _target=target;
        _bg=background;
        _fg=foreground;
        _isSelected=selectedFlag;
        _selectedBg=selectionBackground;
        _selectedFg=selectionForeground;
    }

    private int _eventID;
    private Object _target;
    private boolean _isSelected;
    private Color _bg;
    private Color _fg;
    private Color _selectedBg;
    private Color _selectedFg;
}
