/*
 * Builds the chain of wrapper nodes that leads from this collections root down to a node given by
 * its ID. A private helper walks upward through parent IDs with native fetches and collects the
 * nodes front-first, so the array reads top-down. getPathToCollectionsNode then wraps each fetched
 * node as a group or a leaf through two subclass factory methods, and each wrapper is parented to
 * the one before it. The cancel idler is marked busy only while the native fetches run.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCException;

import java.util.LinkedList;
import java.util.List;

abstract class MOMerCollectionsRoot extends MOMerCollectionsNodeImpl
{
    /**
     * The root passes null as its parent and false for the final flag, whereas every path node
     * below it is built with true.
     */
    public MOMerCollectionsRoot(MOMerConnection connection, MOMerCollectionsNode bridgedNode)
    {
        super(connection, null, bridgedNode, false);
    }
    
    /**
     * Element 0 is always this root, and element i+1 wraps the i-th fetched node. For example, a
     * node two levels below the root gives a three-element array [root, child, target]. If
     * inNodeID equals the root's own ID, the fetched path is empty and the result holds only this
     * root.
     */
    public MOMCCollectionsNodeInterface[] getPathToCollectionsNode(long inNodeID)
    throws MOMCException, MOMCCanceledException
    {
        MOMCCollectionsNodeInterface[] retVal;
        
        MOMerCollectionsNode[] path = loadCollectionsPathToId(inNodeID);
        retVal = new MOMCCollectionsNodeInterface[path.length + 1];
        retVal[0] = this;
        
        MOMerConnection connection = connection();
        // Each new wrapper becomes the parent of the next, so the subclass factories must return
        // MOMerCollectionsNodeImpl instances or the cast below throws ClassCastException.
        MOMCCollectionsNodeInterface parent = this;
        
        for (int ii = 0; ii < path.length; ii++)
        {
            MOMerCollectionsNode node = path[ii];
            MOMCCollectionsNodeInterface bridged = null;
            
            // kNodeTypeFolder is a group node, anything else is a leaf.
            if (node.Type() == MOMerCollectionsNode.kNodeTypeFolder)
            {    
                bridged = createCollectionsGroup(
                                    connection,
                                    (MOMerCollectionsNodeImpl)parent,
                                    node,
                                    true);
            }
            else
            {
                bridged = createCollectionsLeaf(
                                    connection,
                                    (MOMerCollectionsNodeImpl)parent,
                                    node,
                                    true);
            }
            
            retVal[ii + 1] = bridged;
            parent = bridged;
        }
        
        return retVal;
    }

    /**
     * Subclass hooks, called once for each fetched path node in top-down order, with the node
     * above already created and passed as inParent.
     */
    protected abstract MOMCCollectionsNodeInterface createCollectionsGroup(
                            MOMerConnection inCnx,
                            MOMerCollectionsNodeImpl inParent,
                            MOMerCollectionsNode inBridgedNode,
                            boolean isFaulting);
                            
    protected abstract MOMCCollectionsNodeInterface createCollectionsLeaf(
                            MOMerConnection inCnx,
                            MOMerCollectionsNodeImpl inParent,
                            MOMerCollectionsNode inBridgedNode,
                            boolean isFaulting);

    /**
     * Climbs from inNodeID through ParentId until it reaches the root's ID or 0, narrowing each ID
     * to int for the fetch. Example: ID 42 has parent 17, and 17's parent is the root; the loop
     * fetches 42, then 17, and the list ends as [17, 42]. An inNodeID of 0 skips the loop and
     * throws, unless the root's own ID is 0.
     */
    private MOMerCollectionsNode[] loadCollectionsPathToId(long inNodeID)
    throws MOMCException, MOMCCanceledException
    {
        long node = inNodeID;   // Copy so we can go up it.
        long origNodeID = inNodeID;

        MOMerCancelIdler idler = cancelIdler();
        
        try
        {
            // The flag is cleared in the finally block, so it drops back even when a fetch or the
            // path check throws.
            idler.setIsPerformingOperation(true);
            
            MOMerCollections collections = bridgedCollections();
            long rootID = nodeID();
            
            List nodes = new LinkedList();
    
            // Fetch each node by ID up to either the root, or the null ID.
            while ((node != rootID) && (node != 0))
            {
                MOMerCollectionsNode tmp =
                    collections.fetchSpecificNode((int)node, idler, null);
                
                // Add the node to the front of the list so we build down.
                nodes.add(0, tmp);
                
                node = tmp.ParentId();
            }
            
            // If we didn't get to the root, then something bad happened.
            if (node != rootID)
            {
                throw new MOMCException("Could not find a path to the root " +
                            "node for the collecitons node with ID " +
                            origNodeID);
            }
            
            return (MOMerCollectionsNode[])nodes.toArray(
                            new MOMerCollectionsNode[nodes.size()]);
        }
        finally
        {
            idler.setIsPerformingOperation(false);
        }
    }
}
