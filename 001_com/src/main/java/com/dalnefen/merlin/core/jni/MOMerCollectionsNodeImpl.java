package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCCollectionsException;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.event.MOMCCollectionsNodeEvent;
import com.dalnefen.merlin.core.event.MOMCCollectionsNodeListenerInterface;

import javax.swing.event.EventListenerList;

/**
 * Java wrapper around one bridged collections node. It caches the node's name and dispatches node
 * events to registered listeners.
 */
class MOMerCollectionsNodeImpl extends MOMerCancelableObject
    implements MOMCCollectionsNodeInterface
{
    /** Key that can be used to retrieve the name of this node from the collections cache. */
    public static final String NAME_KEY = "name";
    
    
    /**
     * Constructs a collections node that is a wrapper for the specified bridged
     * collections node.
     *
     * @param connection the connection that owns this collections node
     * @param parent the parent node of this collections node in the hierarchical tree,
     *        or <code>null</code> if this is a root-level collections node
     * @param bridgedNode the bridged collections node that this wrapper accesses
     * @param isRenameable a boolean value that indicates whether the node can be renamed
     *        directly by the user through the interface
     */
    public MOMerCollectionsNodeImpl(MOMerConnection connection, MOMerCollectionsNodeImpl parent,
        MOMerCollectionsNode bridgedNode, boolean isRenameable)
    {
        super(connection);
        
        _init(connection, parent, bridgedNode, isRenameable);
    }
    
    public MOMerConnection connection() {
        return _connection;
    }
    
    public MOMerServer bridgedServer() {
        return connection().getBridgedServer();
    }
    
    public MOMerCollectionsNode bridgedNode() {
        return _bridgedNode;
    }
    
    public MOMerCollections bridgedCollections() {
        MOMerCollections retVal = null;
        
        try {
            // A connection failure is only printed, and the method returns null, so callers then
            // fail with a NullPointerException.
            retVal = bridgedServer().getCollectionsRef();
        } catch (MOMCConnectionException e) {
            e.printStackTrace();
        }
        
        return retVal;
    }
    
    /**
     * Returns the ID of this collections node, which may be used for querying additional
     * information about the node from its collections object.
     *
     * @return the ID of this collections node
     */
    public int nodeID() {
        return _nodeID;
    }
    
    /**
     * Returns the collections cache that is used for collections nodes created by the
     * current connection.
     *
     * @return the collections cache for the current connection
     */
    public MOMerCollectionsCache collectionsCache() {
        return connection().getCollectionsCache();
    }

    /* Implementation of MOMCCollectionsNodeInterface methods */
    public long getIdentifier() {
        return nodeID();
    }

    public MOMCCollectionsNodeInterface getParent() {
        return _parent;
    }
    
    public boolean isRenameable() {
        return _isRenameable;
    }

    public String getName() {
        synchronized (_nameLock) {
            if (_name == null) {
                // The name is read once from the bridged node and then kept in the lock-guarded
                // field until setName() changes it.
                _name = bridgedNode().GetName();
            }
            
            return _name;
        }
    }
    
    public void setName(String name)
        throws MOMCCanceledException, MOMCCollectionsException, MOMCException
    {
        // The rename goes to the collections first, then the local bridged copy and the caches.
        // The event fires outside the name lock.
        if (isRenameable()) {
            synchronized (_nameLock) {
                MOMerCancelIdler idler = cancelIdler();
                
                try {
                    idler.setIsPerformingOperation(true);
                    MOMerCollections collections = bridgedCollections();
                    
                    if (collections == null) {
                        throw new MOMCCollectionsException(
                            "The collections could not be reached, so the name could not be changed to: " + name);
                    }
                    
                    collections.renameNode(nodeID(), name, idler, null);
                    bridgedNode().SetName(name);
                    MOMCCollectionsNodeInterface parent = getParent();

                    if (parent != null) {
                        // The parent is invalidated first, following the rule in
                        // invalidateCache(), so the parent's cached child list does not keep
                        // returning this stale wrapper.
                        parent.invalidateCache();
                    }
                    
                    invalidateCache();
                    _name = name;
                } finally {
                    idler.setIsPerformingOperation(false);
                }
            }
            
            fireNameDidChange();
        } else {
            throw new MOMCCollectionsException(
                "This node is not renameable, so its name could not be changed to: " + name);
        }
    }
    
    public String getOwner() {
        String retVal = bridgedNode().GetOwner();
        
        return retVal;
    }

    public void setOwner(String username)
        throws MOMCCanceledException, MOMCCollectionsException, MOMCException
    {
        MOMerCancelIdler idler = cancelIdler();
        
        try {
            idler.setIsPerformingOperation(true);
            // Only the local bridged node is updated. There is no renameNode-style call to the
            // collections here.
            bridgedNode().SetOwner(username);
            MOMCCollectionsNodeInterface parent = getParent();
            
            if (parent != null) {
                parent.invalidateCache();
            }
            
            invalidateCache();
        } finally {
            idler.setIsPerformingOperation(false);
        }
    }
    
    /**
     * You shouldn't invalidate the cache for this collections node without having first
     * invalidated the cache in its parent collections object. If you do not do this,
     * the parent object will not be notified, and will continue to return the stale,
     * invalidated object that was cached.
     */
    public void invalidateCache() {
    }

    public void addListener(MOMCCollectionsNodeListenerInterface l) {
        synchronized (_eventListenerList) {
            _eventListenerList.add(MOMCCollectionsNodeListenerInterface.class, l);
        }
    }

    public void removeListener(MOMCCollectionsNodeListenerInterface l) {
        synchronized (_eventListenerList) {
            _eventListenerList.remove(MOMCCollectionsNodeListenerInterface.class, l);
        }
    }
    
    /**
     * This method fires a <code>MOMCCollectionsNodeEvent</code> to this node's listeners
     * to indicate that its name has been changed.
     */
    public void fireNameDidChange() {
        dispatchEvent(new MOMCCollectionsNodeEvent(this, MOMCCollectionsNodeEvent.NAME_DID_CHANGE));
    }

    /**
     * Mixes in the name because equals() compares names as well as IDs. The owner is left out,
     * which is allowed because equal nodes still get equal hashes.
     */
    public int hashCode() {
        String name = getName();
        
        if (name == null) {
            name = "";
        }
        
        return nodeID() ^ name.hashCode();
    }
    
    public boolean equals(Object other) {
        boolean retVal = (other == this);
        
        if ((retVal == false) && MOMerCollectionsNodeImpl.class.isInstance(other)) {
            MOMerCollectionsNodeImpl otherNode = (MOMerCollectionsNodeImpl)other;
            String name = getName();
            
            if (name == null) {
                name = "";
            }
            
            String owner = getOwner();
            
            if (owner == null) {
                owner = "";
            }
            
            // The name comparison is case-sensitive while the owner comparison ignores case.
            retVal = ((nodeID() == otherNode.nodeID()) && name.equals(otherNode.getName()) &&
                owner.equalsIgnoreCase(otherNode.getOwner()));
        }
        
        return retVal;
    }

    
    /**
     * Dispatches the specified event to all of this node's listeners that are registered
     * for it. Listeners may be registered by calling the method
     * <code>addListener()</code>.
     *
     * @param evt the event to dispatch to this object's listeners
     * @see #addListener
     * @see #removeListener
     */
    protected void dispatchEvent(MOMCCollectionsNodeEvent evt) {
        Object[] listeners;
        
        synchronized (_eventListenerList) {
            listeners = _eventListenerList.getListenerList();
        }
        
        int evtID = evt.getID();
        
        // Listeners are notified in reverse order of registration.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == MOMCCollectionsNodeListenerInterface.class) {
                MOMCCollectionsNodeListenerInterface l = (MOMCCollectionsNodeListenerInterface)
                    listeners[i + 1];
                
                switch (evtID) {
                    case MOMCCollectionsNodeEvent.CHILD_WAS_ADDED:
                        l.childWasAdded(evt);
                        break;
                    case MOMCCollectionsNodeEvent.CHILD_WAS_REMOVED:
                        l.childWasRemoved(evt);
                        break;
                    case MOMCCollectionsNodeEvent.CHILDREN_DID_LOAD:
                        l.childrenDidLoad(evt);
                        break;
                    case MOMCCollectionsNodeEvent.NAME_DID_CHANGE:
                        l.nameDidChange(evt);
                        break;
                }
            }
        }
    }

    /**
     * Sets the parent of this collections node.
     *
     * @param parent the new parent of this collections node, or <code>null</code>
     *        if it has none
     */
    protected synchronized void setParent(MOMerCollectionsNodeImpl parent) {
        _parent = parent;
    }

    
    /* ****************************************** Private Methods ****************************************** */
    private void _init(MOMerConnection connection, MOMerCollectionsNodeImpl parent,
        MOMerCollectionsNode bridgedNode, boolean isRenameable)
    {
        _bridgedNode = bridgedNode;
        _connection = connection;
        _isRenameable = isRenameable;
        setParent(parent);
        // The bridged ID is a long and is narrowed to int. IDs beyond the int range would wrap
        // around.
        _nodeID = (int)bridgedNode.Id();
    }
    

    /* ****************************************** Private Variables ****************************************** */
    private EventListenerList _eventListenerList = new EventListenerList();
    private MOMerConnection _connection;
    private MOMerCollectionsNode _bridgedNode;
    private boolean _isRenameable;
    private String _name;
    private Object _nameLock = new Object();
    private int _nodeID;
    private MOMerCollectionsNodeImpl _parent;
}
