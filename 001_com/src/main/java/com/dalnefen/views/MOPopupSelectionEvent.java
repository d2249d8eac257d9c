package com.dalnefen.views;

import java.util.EventObject;

/**
 * Carries the source, an event id and the selected item. ITEM_WAS_SELECTED is the only id defined.
 */
public class MOPopupSelectionEvent extends EventObject
{
    //
    //	INSTANCE DATA
    //
    private int     _eventID;
    private Object  _selection;
    
    
    /*M**
     *
     * Constructs a prototype MOPopupSelectionEvent object
     *
     *P**/

    public MOPopupSelectionEvent(Object source, int eventID, Object selection) 
    {
        super(source);
        this._init(eventID, selection);
    }
    
    /**
     * The only id that dispatch acts on.
     */
    public static final int ITEM_WAS_SELECTED = 1;


    /*M**
     *
     * Answers with this event id
     *
     *P**/
    
    public int getID() 
    {
        return(_eventID);
    }

    /*M**
     *
     * Answers with the selection
     *
     *P**/

    public Object getSelection() 
    {
        return(_selection);
    }

    /*M**
     *
     * Inits the receiver
     *
     *P**/

     private void _init(int eventID, Object selection)
     {
        _eventID = eventID;
        _selection = selection;
     }
}
