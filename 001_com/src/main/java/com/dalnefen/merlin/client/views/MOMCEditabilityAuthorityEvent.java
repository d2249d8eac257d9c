package com.dalnefen.merlin.client.views;

import java.util.EventObject;

/**
 * Encapsulates information regarding occurrences originating from an
 * editability authority.
 */
public class MOMCEditabilityAuthorityEvent extends EventObject {


    /**
     * Specifies the editability status of the editability authority
     * being observed has changed.  Interested observers should check for
     * possible changes in editing state and act accordingly.
     *
     * @see MOMCEditabilityAuthorityEvent
     */
    public static final int EDITABILITY_DID_CHANGE_EVENT = 1;


    /**
     * Initializes the event with <i>sender</i>, which produced the
     * event, as well as <i>eventID</i>, which identifies the
     * type of event.
     */
    public MOMCEditabilityAuthorityEvent(MOMCEditabilityAuthorityInterface sender, int eventID) {
        // The sender becomes the event source; getEditabilityAuthority casts it back to the
        // authority type.
        super(sender);
        _init(eventID);
    }


    /**
     * The authority which originated the event.
     */
    public MOMCEditabilityAuthorityInterface getEditabilityAuthority() {
        return (MOMCEditabilityAuthorityInterface) getSource();
    }


    /**
     * The particular event described by the event, specified by
     * one of the constants defined by this class.
     *
     * @see MOMCEditabilityAuthorityEvent#EDITABILITY_DID_CHANGE_EVENT
     */
    public int getID() {
        // Any int is accepted; the only value this class defines is EDITABILITY_DID_CHANGE_EVENT.
        return _eventID;
    }


    // initializes the editability authority event
    private void _init(int eventID) {
        _eventID = eventID;
    }


    private int _eventID;
}
