/*
 * Holds the selection listeners and sends each event to the one listener method that matches its
 * ID. Listeners are kept in registration order and called newest first.
 */
package com.dalnefen.views.selection;

import com.dalnefen.util.MOTimeProfiler;

import java.util.LinkedList;
import java.util.List;

public class MOSelectionEventProcessor {
    public MOSelectionEventProcessor() {
        _init();
    }

    public MOSelectionListenerInterface[] listeners() {
        // Returns a new array each time, so changes to the list during a dispatch do not affect a
        // loop already running.
        return (MOSelectionListenerInterface[])_listeners.toArray(EMPTY_ARRAY);
    }

    public void addListener(MOSelectionListenerInterface listener) {
        if (listener!=null) {
            // Null is ignored, but duplicates are kept, and a listener added twice is called twice
            // per event.
            _listeners.add(listener);
        }
    }

    public void removeListener(MOSelectionListenerInterface listener) {
        // Removes only the first matching entry.
        _listeners.remove(listener);
    }

    public void dispatchEvent(MOSelectionEvent event) {
        performEventDispatch(event);
    }

    protected void performEventDispatch(MOSelectionEvent event) {
        // Works on a snapshot, so a listener can be removed during its own callback, as the
        // manager does for a deselected item.
        MOSelectionListenerInterface[] listeners=listeners();
        int eventID=event.getID();
        MOTimeProfiler profiler=MOTimeProfiler.sharedTimeProfiler();
        MOTimeProfiler.ProfileToken token;
        MOTimeProfiler.ProfileToken outterToken=null;

        // iterate in reverse order of registration
        for(int i=listeners.length-1;i>=0;i--) {
            token=null;
            MOSelectionListenerInterface listener=listeners[i];
            // If the ID matches none of the three constants, nothing is called.
            if (eventID==MOSelectionEvent.COMPONENT_WAS_SELECTED) {
                listener.componentWasSelected(event);
            } else if (eventID==MOSelectionEvent.COMPONENT_WAS_DESELECTED) {
                listener.componentWasDeselected(event);
            } else if (eventID==MOSelectionEvent.COMPONENT_SELECTION_DID_UPDATE) {
                listener.componentSelectionDidUpdate(event);
            }
            if (token!=null) {
                profiler.stopTimer(token);
            }
        }

        if (outterToken!=null) {
            profiler.stopTimer(outterToken);
        }
    }

    private void _init() {
    }

    private List _listeners=new LinkedList();

    protected static final MOSelectionListenerInterface[] EMPTY_ARRAY=new MOSelectionListenerInterface[] { };
}
