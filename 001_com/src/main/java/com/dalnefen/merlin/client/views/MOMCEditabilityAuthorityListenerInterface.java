package com.dalnefen.merlin.client.views;

/**
 * Adopted by clients which wish to be notified when observing
 * an editability authority (MOMCEditabilityAuthorityInterface).
 */
public interface MOMCEditabilityAuthorityListenerInterface {


    /**
     * Indicates that a perceived change in the behavior of the
     * editability authority has occurred and that associated
     * components need to update themselves.
     */
    public void editabilityDidChange(MOMCEditabilityAuthorityEvent event);


}
