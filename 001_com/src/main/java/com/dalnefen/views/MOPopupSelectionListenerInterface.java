/*
 * Callback through which a popup list reports the item a user selected.
 */
package com.dalnefen.views;

public interface MOPopupSelectionListenerInterface 
{
    public void itemWasSelected(MOPopupSelectionEvent e);
}
