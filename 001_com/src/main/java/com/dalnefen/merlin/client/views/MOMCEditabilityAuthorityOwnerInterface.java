package com.dalnefen.merlin.client.views;

/**
 * Describes an interface for classes which can be assigned and
 * retrieve the editability authority which determines which parts
 * of the Merlin client interface can be edited.
 */
public interface MOMCEditabilityAuthorityOwnerInterface {


    /**
     * The controller's editability authority.  Used to
     * manage edit mode.
     */
    public MOMCEditabilityAuthorityInterface getEditabilityAuthority();


    /**
     * Sets the editability authority to <i>authority</i>.
     * @see MOMCEditabilityAuthorityInterface
     */
    public void setEditabilityAuthority(MOMCEditabilityAuthorityInterface authority);


}
