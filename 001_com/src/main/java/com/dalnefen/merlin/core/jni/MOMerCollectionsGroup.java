package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCCollectionsException;
import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCTableSchemaInterface;
import com.dalnefen.merlin.core.event.MOMCCollectionsNodeEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * Abstract wrapper for a folder-like collections node whose children are fetched from the bridged
 * collections object and kept in the collections cache under CHILDREN_KEY. Subclasses decide which
 * wrapper type each child becomes through createCollectionsNode().
 */
abstract class MOMerCollectionsGroup extends MOMerCollectionsNodeImpl
    implements MOMCCollectionsGroupInterface, MOMerConstants
{
    /** Key that can be used to retrieve the children of this group from the collections cache. */
    public static final String CHILDREN_KEY = "children";
    
    /**
     * Constructs a group-type collections node that is a wrapper for the specified bridged
     * collections node.
     *
     * @param connection the connection that owns this collections node
     * @param parent the parent node of this collections node in the hierarchical tree,
     *        or <code>null</code> if this is a root-level collections node
     * @param bridgedNode the bridged collections node that this wrapper accesses
     * @param isRenameable a boolean value that indicates whether the node can be renamed
     *        directly by the user through the interface
     */
    public MOMerCollectionsGroup(MOMerConnection connection, MOMerCollectionsNodeImpl parent,
        MOMerCollectionsNode bridgedNode, boolean isRenameable)
    {
        super(connection, parent, bridgedNode, isRenameable);
        
        _init();
    }

    /**
     * Creates a collections node wrapper for the specified bridged node.
     *
     * @param bridgedNode the bridged collections node that is to be wrapped
     * @return the new collections node wrapper
     */
    public abstract MOMCCollectionsNodeInterface createCollectionsNode(
        MOMerCollectionsNode bridgedNode);


    /* Implementation of MOMCCollectionsGroupInterface methods */
    public synchronized MOMCCollectionsGroupInterface createGroup(String name)
        throws MOMCCanceledException, MOMCException
    {
        // Returns null when createBridgedNode() yields no node. The cast assumes the subclass
        // wraps a folder-type bridged node as a group.
        MOMCCollectionsGroupInterface retVal = null;
        MOMerCollectionsNode bridgeNode = createBridgedNode(
            name, MOMerCollectionsNode.kNodeTypeFolder, "");
        
        if (bridgeNode != null) {
            retVal = (MOMCCollectionsGroupInterface)createCollectionsNode(bridgeNode);
        }
        
        return retVal;
    }

    /**
     * A node ID of -1 marks a node with no backing collections row, so it never has children and
     * returns the shared empty array. Results are cached until invalidateCache() is called on this
     * group.
     */
    public synchronized MOMCCollectionsNodeInterface[] getChildren()
        throws MOMCException, MOMCCanceledException
    {
        MOMCCollectionsNodeInterface[] retVal = _EMPTY_NODE_ARRAY;
        
        if (nodeID() == -1) {
            return retVal;
        }
        
        MOMCCollectionsNodeInterface[] cached = (MOMCCollectionsNodeInterface[])
            collectionsCache().getCachedObjectForNode(this, CHILDREN_KEY);
        
        if (cached == null) {
            MOMerCollectionsNode[] bridgeNodes;
            MOMerCancelIdler idler = cancelIdler();
            
            try {
                idler.setIsPerformingOperation(true);
                // The depth argument of 1 asks for the immediate children only. The idler lets the
                // user cancel the fetch.
                bridgeNodes = bridgedCollections().fetchNodes(nodeID(), 1, idler, null);
                
                if (bridgeNodes.length > 0) {
                    // The array has the runtime type MOMerCollectionsNodeImpl[], so every wrapper
                    // returned by createCollectionsNode() must be a MOMerCollectionsNodeImpl, or
                    // the store throws ArrayStoreException.
                    retVal = new MOMerCollectionsNodeImpl[bridgeNodes.length];
                    
                    for (int i = 0; i < bridgeNodes.length; i++) {
                        retVal[i] = createCollectionsNode(bridgeNodes[i]);
                    }
                }
                
                // Validate the hierarchy, and throw an exception if it is not valid. This
                // is critically important, because an invalid hierarchy could cause
                // code to enter into an infinite loop.
                validateHierarchy(retVal);
                // Caching happens only after validation passes, so a hierarchy that fails the
                // cycle check is never cached and is refetched on the next call.
                collectionsCache().storeObjectForNode(this, CHILDREN_KEY, retVal);
            } finally {
                // Clearing the operation flag in finally keeps the idler from staying busy after a
                // fetch fails or is canceled.
                idler.setIsPerformingOperation(false);
            }
            
            // Even if we did not find any children, we should fire an event to
            // the listener to indicate that the children were loaded.
            fireChildrenDidLoad(new MOMCCollectionsNodeInterface[0], retVal);
        } else {
            // A cache hit fires no childrenDidLoad event. Only a real fetch notifies listeners.
            retVal = cached;
        }
        
        return retVal;
    }
    
    /**
     * A group can take a node unless that node is this group or one of its ancestors. Moving a
     * folder into its own subtree would create a cycle.
     */
    public boolean isAddable(MOMCCollectionsNodeInterface addNode) {
        if (addNode == null || nodeID() == -1) {
            return false;
        }
        
        // Make sure that this node is not a descendent of the specified node.
        // It doesn't make sense to move a node into a subfolder of a node,
        // so test for this and return false.
        boolean retVal = true;
        MOMCCollectionsNodeInterface curNode;
        
        // The walk uses equals(), which compares ID, name and owner, so an ancestor wrapper with a
        // stale name or owner may not match.
        for (curNode = this; curNode != null; curNode = curNode.getParent()) {
            if (curNode.equals(addNode)) {
                retVal = false;
                break;
            }
        }
        
        return retVal;
    }

    public synchronized void addChild(MOMCCollectionsNodeInterface child)
        throws MOMCException, MOMCCanceledException
    {
        // Nodes that are not MOMerCollectionsNodeImpl are ignored without an error or an event,
        // because the bridged move needs their node ID.
        if (MOMerCollectionsNodeImpl.class.isInstance(child)) {
            if (isAddable(child) == false) {
                throw new MOMCCollectionsException(
                    "The specified node cannot be added to this group: " + child);
            }
            
            MOMCCollectionsNodeInterface parent = child.getParent();
            MOMerCancelIdler idler = cancelIdler();

            // The old parent is invalidated before the move, so its cached child list cannot keep
            // showing the moved node.
            if (parent != null) {
                parent.invalidateCache();
            }
            
            try {
                idler.setIsPerformingOperation(true);
                bridgedCollections().moveNode(
                    ((MOMerCollectionsNodeImpl) child).nodeID(), nodeID(), idler, null);
                ((MOMerCollectionsNodeImpl) child).setParent(this);
                // This group's cached children no longer include the moved node, so they must be
                // refetched.
                invalidateCache();
            } finally {
                idler.setIsPerformingOperation(false);
            }
            
            fireChildWasAdded(child);
        }
    }
    
    /**
     * Each child is moved and its event fired one at a time. If one fails, the earlier moves are
     * already done and the rest are skipped.
     */
    public void addChildren(MOMCCollectionsNodeInterface[] children)
        throws MOMCException, MOMCCanceledException
    {
        for (int i = 0; i < children.length; i++) {
            addChild(children[i]);
        }
    }
    
    /**
     * Deletes the child's node through the bridged collections, not just its link to this group.
     * Children that are not MOMerCollectionsNodeImpl are ignored.
     */
    public synchronized void removeChild(MOMCCollectionsNodeInterface child)
        throws MOMCException, MOMCCanceledException
    {
        if (nodeID() == -1) {
            return;
        }
        
        if (MOMerCollectionsNodeImpl.class.isInstance(child)) {
            MOMCCollectionsNodeInterface parent = child.getParent();
            MOMerCancelIdler idler = cancelIdler();

            if (parent != null) {
                parent.invalidateCache();
            }
            
            try {
                idler.setIsPerformingOperation(true);
                bridgedCollections().deleteNode(
                    ((MOMerCollectionsNodeImpl)child).nodeID(), idler, null);
                ((MOMerCollectionsNodeImpl)child).setParent(null);
                invalidateCache();
            } finally {
                idler.setIsPerformingOperation(false);
            }
            
            fireChildWasRemoved(child);
        }
    }
    
    /**
     * Children are removed one by one, so a failure partway through leaves the earlier deletions
     * in place.
     */
    public void removeChildren(MOMCCollectionsNodeInterface[] children)
        throws MOMCException, MOMCCanceledException
    {
        for (int i = 0; i < children.length; i++) {
            removeChild(children[i]);
        }
    }
    
    /* MOMerCollectionsGroup methods */
    /**
     * Returns the bridged collections node with the specified ID immediately under this group.
     *
     * @param bridgedNodeID the ID of the collections node to retrieve
     * @return the bridged collections node with the specified ID, or <code>null</code>
     *         if no such child node exists
     * @exception MOMCException if an error occurs while getting the bridged node
     * @exception MOMCCanceledException if an error occurs while getting the bridged node
     */
    public MOMerCollectionsNode getBridgedNodeWithID(int bridgedNodeID)
        throws MOMCException, MOMCCanceledException
    {
        // Finds the node by scanning this group's freshly fetched children. A node that is not a
        // direct child yields null.
        MOMerCollectionsNode retVal = null;
        
        // Invalidate the cache so that getChildren() will force the wrappers for all
        // children to be recreated. Otherwise, it is possible that the bridged node of
        // a wrapper would not contain the newest values for that node.
        // For example, the owner of a node could have been set on the bridged side while this
        // Java collections node object is holding the old owner.
        invalidateCache();
        
        MOMCCollectionsNodeInterface[] children = getChildren();
        
        for (int i = 0; retVal == null && i < children.length; i++) {
            // This cast relies on every child wrapper being a MOMerCollectionsNodeImpl, the same
            // assumption getChildren() makes when it builds its array.
            MOMerCollectionsNodeImpl node = (MOMerCollectionsNodeImpl)children[i];
            
            if (node.nodeID() == bridgedNodeID) {
                retVal = node.bridgedNode();
            }
        }
        
        return retVal;
    }

    /**
     * This method fires a <code>MOMCCollectionsNodeEvent</code> to this group's listeners
     * to indicate that it has just finished loading its children.
     * 
     * @param orgChildren the set of children that the group had before loading
     * @param curChildren the set of children that were just loaded
     */
    public void fireChildrenDidLoad(
        MOMCCollectionsNodeInterface[] orgChildren, MOMCCollectionsNodeInterface[] curChildren)
    {
        // CHILDREN_DID_LOAD is the childrenDidLoad case in dispatchEvent().
        dispatchEvent(new MOMCCollectionsNodeEvent(this, MOMCCollectionsNodeEvent.CHILDREN_DID_LOAD, orgChildren, curChildren));
    }
    
    /**
     * This method fires a <code>MOMCCollectionsNodeEvent</code> to this group's listeners
     * to indicate that it <code>child</code> node has been added to this node's children.
     * 
     * @param child the node that was added to this group
     */
    public void fireChildWasAdded(MOMCCollectionsNodeInterface child)
    {
        // CHILD_WAS_ADDED is the childWasAdded case in dispatchEvent().
        dispatchEvent(new MOMCCollectionsNodeEvent(this, MOMCCollectionsNodeEvent.CHILD_WAS_ADDED, child));
    }
    
    /**
     * This method fires a <code>MOMCCollectionsNodeEvent</code> to this group's listeners
     * to indicate that it <code>child</code> node has been removed from this node's children.
     * 
     * @param child the node that was removed to this group
     */
    public void fireChildWasRemoved(MOMCCollectionsNodeInterface child) {
        // CHILD_WAS_REMOVED is the childWasRemoved case in dispatchEvent().
        dispatchEvent(new MOMCCollectionsNodeEvent(this, MOMCCollectionsNodeEvent.CHILD_WAS_REMOVED, child));
    }

    /**
     * This method notifies this collections group that its cache is no longer valid.
     * The group invalidates the cache for all of its collections nodes and
     * deletes the group's "children" object from the collections cache.
     */
    public synchronized void invalidateCache() {
        // Notify each of our children that their cache has been invalidated, that way
        // they will delete themselves from the collections cache. Afterwards we may
        // safely delete their entry from the cache directly if we want, since they will
        // not be re-added unless they are retrieved again.
        MOMCCollectionsNodeInterface[] children = (MOMCCollectionsNodeInterface[])
            collectionsCache().getCachedObjectForNode(this, CHILDREN_KEY);
        
        // Reads the cache directly instead of calling getChildren(), so invalidating never
        // triggers a fetch. Only children that were actually loaded are notified.
        if (children != null && children.length > 0) {
            for (int i = 0; i < children.length; i++) {
                children[i].invalidateCache();
            }
        }
        
        // Storing null clears the entry, so the next getChildren() call misses the cache and
        // refetches.
        collectionsCache().storeObjectForNode(this, CHILDREN_KEY, (Object)null);
        
        super.invalidateCache();
    }

    /**
     * Creates a new bridged collections node with the specified name as a child of this
     * collections node.
     *
     * @param name the name of the new collections node
     * @param nodeType the type of collections node to create
     * @param nodeText the node text for the new collections node, if it is a query node;
     *        this is not used for other types of collections nodes
     * @return the bridged collections node that was created, or <code>null</code> if
     *         <code>name</code> is <code>null</code> or the new node could not be found
     * @exception MOMCCanceledException if the user cancels the operation
     * @exception MOMCException if an error occurs while creating the new collections node
     */
    protected MOMerCollectionsNode createBridgedNode(
        String name, int nodeType, String nodeText)
            throws MOMCCanceledException, MOMCException
    {
        // A group with ID -1 has no backing node to hold the new child, so this is an error rather
        // than a null return.
        if (nodeID() == -1) {
            throw new MOMCException("Cannot create a child of a node with ID -1.");
        }
        
        MOMerCollectionsNode retVal = null;
        
        if (name != null) {
            MOMerCancelIdler idler = cancelIdler();
            
            try {
                idler.setIsPerformingOperation(true);
                int nodeId = bridgedCollections().addNode(
                    name, nodeID(), nodeType, nodeText, idler, null);
                // The flag is cleared before the lookup because getBridgedNodeWithID() calls
                // getChildren(), which sets and clears the same idler itself.
                idler.setIsPerformingOperation(false);
                // The lookup invalidates and refetches this group's children, so the new node
                // shows up in the cache.
                retVal = getBridgedNodeWithID(nodeId);
            } finally {
                idler.setIsPerformingOperation(false);
            }
        }
        
        return retVal;
    }
    
    /**
     * Returns the table schema for the "collections" table in the current dictionary.
     *
     * @return the table schema for the "collections" table in the current dictionary
     */
    protected MOMCTableSchemaInterface getCollectionsTableSchema() {
        // Returns null when the schema manager has no table with this name. Callers check for
        // null.
        return connection().schemaManager().getSchemaForTableWithName("collections");
    }
    
    /**
     * Returns the field schema for the field in the collections table that stores the
     * name of each collections node.
     * 
     * @return the field schema for the field that stores each collections node's name
     */
    protected MOMCFieldSchemaInterface getCollectionsNodeNameField() {
        MOMCTableSchemaInterface collectionsSchema = getCollectionsTableSchema();
        
        if (collectionsSchema == null) {
            return null;
        }
        
        // The node name is stored in the "path" field of the collections table.
        return collectionsSchema.getSchemaForFieldWithName("path");
    }
    
    /**
     * Validates the specified hierarchy of collections nodes. This method
     * ensures that no node in the hierarchy contains the ID of any of its
     * ancestors, which prevents infinite recursion during node enumeration.
     * 
     * @param nodes the set of children for this group to test
     * @exception MOMCException if the hierarchy is not valid
     */
    protected void validateHierarchy(MOMCCollectionsNodeInterface[] nodes) throws MOMCException {
        String msg =
            "Could not acquire items stored in this group because " +
                "another user has made changes to the folder structure.";
        // The ancestor IDs are collected first. A repeated ID while walking up means the parent
        // chain is already cyclic.
        Set ancestorIds = new HashSet();
        MOMCCollectionsNodeInterface curNode;
        
        for (curNode = this; curNode != null; curNode = curNode.getParent()) {
            // IDs are boxed as Long so that Set lookups compare by value.
            Long idObj = new Long(curNode.getIdentifier());
            
            if (ancestorIds.contains(idObj)) {
                throw new MOMCCollectionsException(msg);
            }
            
            ancestorIds.add(idObj);
        }
        
        for (int i = 0; i < nodes.length; i++) {
            curNode = nodes[i];
            
            // A fetched child that shares an ID with this group or any of its ancestors would make
            // the tree cyclic.
            if (ancestorIds.contains(new Long(curNode.getIdentifier()))) {
                throw new MOMCCollectionsException(msg);
            }
        }
    }
    
    /**
     * Returns a string value that identifies a unique name for a new child of this group,
     * based on the specified name. The returned name is guaranteed to not be a duplicate
     * of any existing child of this group.
     * 
     * @param nodeName the desired node name to check for uniqueness
     * @return a unique name for a new child group of this group
     * @exception MOMCCanceledException if the user cancels the operation
     * @exception MOMCException if a uniquified name cannot be generated for
     *            any reason
     */
    protected String validateNodeName(String nodeName)
        throws MOMCException, MOMCCanceledException
    {
        MOMCCollectionsNodeInterface[] nodes = getChildren();
        int attempt = 0;
        // If the schema does not provide a size, names fall back to 255 characters.
        int maxNameLen = 255;
        MOMCFieldSchemaInterface fieldSchema = getCollectionsNodeNameField();
        boolean found;
        String retVal;
        
        if (fieldSchema != null) {
            maxNameLen = fieldSchema.getDataSize();
        }
        
        // First tries the name as given, then "name 1", "name 2" and so on, until no child matches
        // without regard to case. For example, if "Photos" and "Photos 1" exist, the result is
        // "Photos 2".
        do {
            found = false;
            int nodeNameLen = nodeName.length();
            
            if (attempt > 0) {
                String attemptStr = " " + attempt;
                int attemptLen = attemptStr.length();
                
                // The base name is shortened to make room for the suffix, so the result never
                // exceeds maxNameLen. With a limit of 10, "Photographs" plus " 3" becomes "Photogr
                // 3". The shortened base is kept for later attempts.
                if (nodeNameLen + attemptLen > maxNameLen) {
                    nodeNameLen = maxNameLen - attemptLen;
                    nodeName = nodeName.substring(0, nodeNameLen);
                }
                
                retVal = nodeName + attemptStr;
            } else {
                if (nodeNameLen > maxNameLen) {
                    nodeName = nodeName.substring(0, maxNameLen);
                }
                
                retVal = nodeName;
            }
            
            // The match ignores case, so "photos" and "Photos" count as the same name.
            for (int i = 0; found == false && i < nodes.length; i++) {
                MOMCCollectionsNodeInterface node = nodes[i];
                
                if (retVal.equalsIgnoreCase(node.getName())) {
                    found = true;
                }
            }
            
            ++attempt;
        } while (found == true);
        
        return retVal;
    }

    
    /* ****************************************** Private Methods ****************************************** */
    private void _init() {
    }
    

    /* ****************************************** Private Variables ****************************************** */
    private static final MOMerCollectionsNodeImpl[] _EMPTY_NODE_ARRAY = new MOMerCollectionsNodeImpl[0];
}
