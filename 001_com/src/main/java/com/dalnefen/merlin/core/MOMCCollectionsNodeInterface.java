package com.dalnefen.merlin.core;

import com.dalnefen.merlin.core.event.MOMCCollectionsNodeListenerInterface;

/**
 * <p>
 * Define the interface to any node in the database, e.g., any row.
 * </p>
 */
public interface MOMCCollectionsNodeInterface
    extends MOMCCancelOperationInterface {

    /**
     * <code>getIdentifier</code> returns the unique 64-bit identifier
     * for the node.
     *
     * @return a <code>long</code> value
     */
    long getIdentifier();

    /**
     * <code>getParent</code> returns the parent collection containing this object.
     *
     * @return a <code>MOMCCollectionsNodeInterface</code> value
     */
    MOMCCollectionsNodeInterface getParent();

    /**
     * <code>isRenameable</code> returns true whether the data object can be renamed
     * by the user.
     *
     * @return a <code>boolean</code> value
     */
    public boolean isRenameable();

    /**
     * <code>getName</code> returns the name (unique within the collection) of this
     * collection.
     *
     * @return a <code>String</code> value
     */
    String getName();

    /**
     * <code>setName</code> sets the name (unique within the collection) for this
     * collection.
     *
     * @param newName a <code>String</code> value
     * @exception MOMCCanceledException if an error occurs
     * @exception MOMCCollectionsException if an error occurs
     * @exception MOMCException if an error occurs
     */
    void setName(String newName)
        throws MOMCCanceledException,
               MOMCCollectionsException,
               MOMCException;

    /**
     * <code>getOwner</code> returns the user name of the person who created
     * this collection.
     *
     * @return a <code>String</code> value
     */
    String getOwner();

    /**
     * <code>setOwner</code> sets the owner of this collection.
     *
     * @param newOwner a <code>String</code> value
     * @exception MOMCCanceledException if an error occurs
     * @exception MOMCCollectionsException if an error occurs
     * @exception MOMCException if an error occurs
     */
    void setOwner(String newOwner)
        throws MOMCCanceledException,
               MOMCCollectionsException,
               MOMCException;

    /**
     * Drops cached data so that the next read fetches fresh values. The cache lifetime is set on
     * the connection.
     */
    void invalidateCache();

    /**
     * Listeners registered here are told about changes to this node.
     */
    void addListener(MOMCCollectionsNodeListenerInterface listener);
    void removeListener(MOMCCollectionsNodeListenerInterface listener);
}
