package com.dalnefen.views;

/**
 * Implemented by components that can report selections to a popup container.
 */
public interface MOPopupSelectionEventSourceInterface 
{
    /*M*	MOPopupSelectionEventSourceInterface
     *
     * Adds a selection listener to the event source
     *
     *P**/

    public void addPopupSelectionListener(MOPopupSelectionListenerInterface listener);

    /*M*	MOPopupSelectionEventSourceInterface
     *
     * Removes a selection listener from the event source
     *
     *P**/

    public void removePopupSelectionListener(MOPopupSelectionListenerInterface listener);
}
