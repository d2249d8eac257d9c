package com.dalnefen.merlin.core.event;

import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;

/**
 * Describes an event that occurred in a MOMCCollectionsNodeInterface object.
 */
public class MOMCCollectionsNodeEvent extends EventObject {
//Method Identifiers
    /** Describes an event when a child is added to the receiving collections node.
     * @see MOMCCollectionsNodeListenerInterface#childWasAdded
     */
    public static final int CHILD_WAS_ADDED = 1; 
    
    /** Describes an event when a child is removed from the receiving collections node.
     * @see MOMCCollectionsNodeListenerInterface#childWasRemoved
     */
    public static final int CHILD_WAS_REMOVED = 2; 
    
    /** Describes an event when the children of a collections node group did load.
     * @see MOMCCollectionsNodeListenerInterface#childrenDidLoad
     */
    public static final int CHILDREN_DID_LOAD = 3; 
    
    /** Describes an event when the name of the receiving collection node did change.
     * @see MOMCCollectionsNodeListenerInterface#nameDidChange
     */
    public static final int NAME_DID_CHANGE = 4; 
   
//Identifiers    
    private static final int ORIGINAL_CHILDREN_METHOD_ID = 1;
    /**
     * Selects which snapshot _manufactureChildren rebuilds when no array was supplied; only
     * compared against this value, the original-children value takes the other branch.
     */
    private static final int CURRENT_CHILDREN_METHOD_ID = 2;

//Instance variables    
    private int _eventID;
    /**
     * Set only by the child constructor; null for events built with the other constructors.
     */
    private MOMCCollectionsNodeInterface _child;
    /**
     * Null unless the four-argument constructor supplied it; the getter then rebuilds it from the
     * group's present children.
     */
    private MOMCCollectionsNodeInterface[] _originalChildren;
    private MOMCCollectionsNodeInterface[] _currentChildren;
    
/**
 * MOMCCollectionsNodeEvent constructor 
 * @param source receiver of event
 * @param eventID identifies the method from which this event was created
 */
public MOMCCollectionsNodeEvent(MOMCCollectionsNodeInterface source, int eventID) {
    // EventObject rejects a null source, so every event must name its node.
    super(source);
    _eventID = eventID;
}
/**
 * MOMCCollectionsNodeEvent constructor 
 * @param source receiver of event
 * @param eventID identifies the method from which this event was created
 * @param child the child node which was added or removed
 */
public MOMCCollectionsNodeEvent(MOMCCollectionsNodeInterface source, int eventID, MOMCCollectionsNodeInterface child) {
    // The child is stored without checking the event ID, so any ID may carry a child.
    this(source,eventID);
    _child = child;
}
/**
 * MOMCCollectionsNodeEvent constructor 
 * @param source receiver of event
 * @param eventID identifies the method from which this event was created
 * @param orgChildren the original children 
 * @param curChildren the current children 
 */
public MOMCCollectionsNodeEvent(MOMCCollectionsNodeInterface source, int eventID, MOMCCollectionsNodeInterface[] orgChildren, MOMCCollectionsNodeInterface[] curChildren) {
    this(source,eventID);
    // Either array may be null; a null array is rebuilt on demand rather than stored here.
    _currentChildren = curChildren;
    _originalChildren = orgChildren;
}
/**
 * Returns the id of the event type
 * @return int The identifier of the method from which this event originated.
 */
public int getID(){
    return _eventID;
};
/**
 * Returns the receiver of the event. Usually this will be a MOMCCollectionsGroup object but it could also be a MOMCCollectionsRecord object
 * @return MOMCCollectionsNodeInterface the receiver of the event.
 */
public MOMCCollectionsNodeInterface getCollectionsNode() {
    return (MOMCCollectionsNodeInterface)getSource();
}
/**
 * Returns the child node associated with this event.  This will only be applicable when the event ID is CHILD_WAS_ADDED or
 * CHILD_WAS_REMOVED for any other event ID the return value is undefined.
 * @return MOMCCollectionsNodeInterface The child involved in this event.
 */
public MOMCCollectionsNodeInterface getChildNode(){
    return _child;
}
/**
 * Returns the previous array of children for the source of the receiving event.
 * For the CHILD_WAS_ADDED event, this result array will not include the added child. For the CHILD_WAS_REMOVED event, this array will include the removed child.
 * Unlike MOMCCollectionsGroupInterface.getCachedChildren() etc. this method never returns null.
 * @return MOMCCollectionsNodeInterface[] a non-null list of children from the pre-state of the event
 */
public MOMCCollectionsNodeInterface[] getOriginalChildren() {
    // An explicitly supplied array is returned as is, even if empty; only null triggers
    // reconstruction.
    return _manufactureChildren(getID(),_originalChildren,ORIGINAL_CHILDREN_METHOD_ID);
}    
/**
 * Returns the current array of children for the source of the receiving event.
 * For the CHILD_WAS_ADDED event, this result array will include the added child. For the CHILD_WAS_REMOVED event this array will not include the removed child.
 * Unlike MOMCCollectionsGroupInterface.getCachedChildren() etc. this method never returns null.
 * @return MOMCCollectionsNodeInterface[] a non-null list of children from the post-state of the event
 */
public MOMCCollectionsNodeInterface[] getCurrentChildren() {
    return _manufactureChildren(getID(),_currentChildren,CURRENT_CHILDREN_METHOD_ID);
}    
//------------------- private methods
private MOMCCollectionsNodeInterface[] _manufactureChildren(int eventID, MOMCCollectionsNodeInterface[] children, int whichMethod){
    // A supplied array wins, so reconstruction never runs for events built with both snapshots.
    if (children != null) {
        return children;
    }
    MOMCCollectionsNodeInterface result[] = null;
    MOMCCollectionsNodeInterface node = getCollectionsNode();
    // A node that is not a group has no children, so both getters yield an empty array for it.
    if (!MOMCCollectionsGroupInterface.class.isInstance(node)){
        result = new MOMCCollectionsNodeInterface[0];
    }else{
        MOMCCollectionsGroupInterface group = (MOMCCollectionsGroupInterface)node;
        try{
            // Reconstruction reads the group's state at call time, not at event time, so later
            // changes to the group show up here.
            MOMCCollectionsNodeInterface[] cachedChildren = group.getChildren();
            if (whichMethod == CURRENT_CHILDREN_METHOD_ID){
                // The group's own array is returned directly; callers modifying it may affect what
                // the group returns later.
                result = cachedChildren;
            }else{
                // this is the original children
                ArrayList list = new ArrayList(cachedChildren.length);
                // Copied into a list so the added or removed child can be undone without touching
                // the group's array.
                list.addAll(Arrays.asList(cachedChildren));
                MOMCCollectionsNodeInterface child = getChildNode();
                if (child != null){
                    // Undoing a removal appends the child at the end, so its original position is
                    // not restored. Example: children [A,C] after removing B give [A,C,B].
                    if (eventID == MOMCCollectionsNodeEvent.CHILD_WAS_REMOVED){
                        list.add(child);
                    }else if (eventID == MOMCCollectionsNodeEvent.CHILD_WAS_ADDED){
                        // Undoing an addition removes only the first equal element; other event
                        // IDs leave the list unchanged.
                        list.remove(child);
                    }
                }
                result = new MOMCCollectionsNodeInterface[list.size()];
                result = (MOMCCollectionsNodeInterface[])list.toArray(result);
            }
        }catch(Exception e){
            // Any failure, including from getChildren, yields an empty array so the getters keep
            // their non-null contract.
            e.printStackTrace();
            // the exception cannot be passed on to the caller
            result = new MOMCCollectionsNodeInterface[0];
        }
    }
    return result;        
}

}
