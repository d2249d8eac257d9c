package com.dalnefen.merlin.client.m5Collections;

import com.dalnefen.util.event.MOEventObject;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * Event object fired by a collections node when something located
 * beneath it changes or when the node itself changes.
 */
public class MOMCCollectionsNodeEvent extends MOEventObject {
    
    /**
     * Event type - child was added
     */
    public static final String CHILD_WAS_ADDED = "childWasAdded";
    
    /**
     * Event type - child was removed
     */
    public static final String CHILD_WAS_REMOVED = "childWasRemoved";
    
    /**
     * Event type - node was renamed
     */
    public static final String NODE_WAS_RENAMED = "nodeWasRenamed";

    /**
     * Event type - all children just received from server
     */
    public static final String CHILDREN_WERE_LOADED = "childrenWereLoaded";
    /**
     * Constructs an empty MOMCCollectionsNodeEvent.
     */
    public MOMCCollectionsNodeEvent(
            MOMCAbstractCollectionsNode source,
            String                  event
    ) {
        // Index -1 means no child index applies.
        this(source, event, null, -1);
    }

    /**
     * Constructs a collections node event on a node which has a whole bunch 
     * of new children.
     */
    public MOMCCollectionsNodeEvent(
            MOMCAbstractCollectionsNode source,
            String                  event,
            TreeNode[]              originalChildren
    ) {
        // Child and index stay at null and -1; only the prior children are recorded.
        this(source, event, null, -1);
        _originalChildren = originalChildren;
    }
    
    /**
     * Constructs an MOMCCollectionsNodeEvent.
     * @param source the source object which is firing the event.
     * @param event the type of event
     * @param childNode the child who was the target of the event
     * @param index the index in the parent node at which the target was 
     * added/removed/moved-from
     */
    public MOMCCollectionsNodeEvent(
            MOMCAbstractCollectionsNode source, 
            String                  event,
            MOMCAbstractCollectionsNode     childNode,
            int                     index
    ) {
        super(source, event);
        _node = childNode;
        _index = index;
    }
    
    /**
     * Constructs an MOMCCollectionsNodeEvent for a node rename or move.
     * @param source the source object which is firing the event.
     * @param event the type of event
     * @param originalName the name the node had before it was renamed
     * @param originalIndex the index the node had in its original parent
     * @param index the current index in the current parent
     */
    public MOMCCollectionsNodeEvent(
            MOMCAbstractCollectionsNode source, 
            String                  event,
            String                  originalName,
            int                     originalIndex,
            int                     index
    ) {
        // No child node is set by this constructor, so getChildNode returns null for rename or
        // move events.
        super(source, event);
        _originalName = originalName;
        _originalIndex = originalIndex;
        _index = index;
    }
    private MOMCAbstractCollectionsNode _node;
    private int _index;
    private TreeNode[] _originalChildren;
    
    /**
     * Returns the source node (the node which actually fired the event).
     * @return the source node
     */
    public MOMCAbstractCollectionsNode getSourceNode() {
        return (MOMCAbstractCollectionsNode) getSource();
    }
    
    /**
     * Returns the Node which was the target of the event.
     * @return the child node
     */
    public MOMCAbstractCollectionsNode getChildNode() {
        return _node;
    }
    
    /**
     * Returns the set of all children of the source node.
     */
    public MOMCAbstractCollectionsNode[] getChildren() {
        // Builds a fresh array from the node's current children each call, not from the state when
        // the event was fired.
        MOMCAbstractCollectionsNode node = getSourceNode();
        if (node.getAllowsChildren()) {
            MOMCAbstractCollectionsNode[] retVal
                    = new MOMCAbstractCollectionsNode[node.getChildCount()];
            Enumeration childEnum = node.children();
            // The array is sized from getChildCount; the enumeration must yield no more children
            // than that or the store overflows.
            for (int i = 0; childEnum.hasMoreElements(); ++i) {
                MOMCAbstractCollectionsNode childNode =
                        (MOMCAbstractCollectionsNode) childEnum.nextElement();
                retVal[i] = childNode;
            }
            return retVal;
        }
        return new MOMCAbstractCollectionsNode[0];
    }
    
    /**
     * Only for CHILDREN_WERE_LOADED events, this method
     * returns the array of TreeNode objects
     * which were the children of the parent before the
     * newly loaded children were delivered.
     */
    public TreeNode[] getChildrenPriorToLoad() {
        // Returns an empty array, never null, when no prior children were given.
        if (_originalChildren != null) {
            return _originalChildren;
        }
        return new TreeNode[0];
    }
    
    /**
     * Returns the index of the target node in the source node.
     * @return the index of the child node
     */
    public int getIndex() {
        return _index;
    }
    
    /**
     * When there was an original parent, return the original index. If there was
     * no original parent, return -1;
     */
    public int getOriginalIndex() {
        return _originalIndex;
    }
    
    /**
     * Returns the original name of the node. Only has meaning for named node types.
     * For other node types the method returns null.
     */
    public String getOriginalName() {
        return _originalName;
    }
    
    private String _originalName = null; // will be valid if the node is one with a name
    private int _originalIndex = -1; // if no previous parent, this is -1
}
