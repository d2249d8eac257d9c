package com.dalnefen.merlin.client.views;

/**
 * Describes an interface for the editability authority
 * which decides which parts of the Merlin client interface
 * can be edited.
 *
 * @see MOMCEditabilityAuthorityOwnerInterface
 */
public interface MOMCEditabilityAuthorityInterface {


    /**
     * True if <i>object</i> can be edited; the object is
     * represented by its corresponding primary key object.
     */
    public boolean hasEditPrivilegesForObject(Object object);


    /**
     * True if the user can toggle edit mode.
     */
    public boolean canAccessEditMode();


    /**
     * True if the user can actually be in edit mode for <i>object</i>.
     * In order to answer yes to this question, the user must
     * be able to access edit mode AND have edit privileges for the
     * passed-in object.
     */
    public boolean isEditingPermittedForObject(Object object);

    /**
     * True if the context in which the authority works is in edit mode.
     */
    public boolean isEditingEnabled();


    /**
     * Returns a list of MOMCEditabilityAuthorityListenerInterface objects
     */
    public MOMCEditabilityAuthorityListenerInterface[] editabiltyListeners();


    /**
     * Adds <i>listener</i> to the receiver's list of MOMCEditabilityAuthorityListenerInterface
     * objects.
     */
    public void addEditabilityListener(MOMCEditabilityAuthorityListenerInterface listener);


    /**
     * Removes <i>listener</i> from the receiver's list of MOMCEditabilityAuthorityListenerInterface
     * objects.
     */
    public void removeEditabilityListener(MOMCEditabilityAuthorityListenerInterface listener);

}
