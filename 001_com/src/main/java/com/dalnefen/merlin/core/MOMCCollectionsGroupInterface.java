package com.dalnefen.merlin.core;

/**
 * <code>MOMCCollectionsGroupInterface</code> provides a standard interface for collection
 * nodes that contain other nodes.
 *
 */
public interface MOMCCollectionsGroupInterface extends MOMCCollectionsNodeInterface {

    /**
     * <code>createGroup</code> instantiates a new <code>MOMCCollectionsGroupInterface</code>
     * object with the given <code>name</code> and adds to the current group as a child.
     *
     * @param name a <code>String</code> value
     * @return a <code>MOMCCollectionsGroupInterface</code> value
     * @exception MOMCCanceledException if an error occurs
     * @exception MOMCException if an error occurs
     */
    MOMCCollectionsGroupInterface createGroup(String name) throws MOMCCanceledException, 
            MOMCException;

    /**
     * <code>getChildren</code> returns the array of child nodes for this group.
     *
     * @return a <code>MOMCCollectionsNodeInterface[]</code> value
     * @exception MOMCException if an error occurs
     * @exception MOMCCanceledException if an error occurs
     */
    MOMCCollectionsNodeInterface[] getChildren()
            throws MOMCException,
            MOMCCanceledException;

    /**
     * <code>isAddable</code> returns true if the given object can be added to
     * this group.
     *
     * @param child a <code>MOMCCollectionsNodeInterface</code> value
     * @return a <code>boolean</code> value
     */
    boolean isAddable(MOMCCollectionsNodeInterface child);

    /**
     * <code>addChild</code> adds the given object to the group.
     *
     * @param child a <code>MOMCCollectionsNodeInterface</code> object to add.
     * @exception MOMCException if an error occurs
     * @exception MOMCCanceledException if the user cancels the operation
     */
    void addChild(MOMCCollectionsNodeInterface child)
            throws MOMCException,
            MOMCCanceledException;
    /**
     * <code>addChildren</code> adds each of the given nodes to the group.
     *
     * @param children a <code>MOMCCollectionsNodeInterface[]</code> to add.
     * @exception MOMCException if an error occurs
     * @exception MOMCCanceledException if the user cancels the operation
     */
    void addChildren(MOMCCollectionsNodeInterface[] children)
            throws MOMCException,
            MOMCCanceledException;

    /**
     * <code>removeChild</code> removes the given object from the group.
     *
     * @param child a <code>MOMCCollectionsNodeInterface</code> object to remove.
     * @exception MOMCException if an error occurs
     * @exception MOMCCanceledException if the user cancels the operation
     */
    void removeChild(MOMCCollectionsNodeInterface child)
            throws MOMCException,
            MOMCCanceledException;
    /**
     * <code>removeChildren</code> removes each of the given nodes from the group.
     *
     * @param children a <code>MOMCCollectionsNodeInterface[]</code> to remove
     * @exception MOMCException if an error occurs
     * @exception MOMCCanceledException if the user cancels the operation
     */
    void removeChildren(MOMCCollectionsNodeInterface[] children)
            throws MOMCException,
            MOMCCanceledException;
}
