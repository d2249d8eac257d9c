/*
 * Callbacks for the three kinds of selection event, one per event ID.
 */
package com.dalnefen.views.selection;

public interface MOSelectionListenerInterface {
    void componentSelectionDidUpdate(MOSelectionEvent event);
    void componentWasDeselected(MOSelectionEvent event);
    void componentWasSelected(MOSelectionEvent event);
}
