package com.dalnefen.merlin.core.event;

import com.dalnefen.merlin.core.MOMCTaxonomyTagInterface;

import java.util.EventObject;

/**
 * This class represents parent node/child nodes in a
 * MOMCTaxonomyTagInterface hierarchy tree.
 */
public class MOMCTaxonomyHierarchyEvent extends EventObject {
    /** This event identifies the beginning of taxonomy tags loading.
     * @see MOMCTaxonomyHierarchyListenerInterface#beginTaxonomyTagsLoaded
     */
    public static final int BEGIN_TAXONOMY_TAGS_LOADED_EVENT = 1;
//------
    /** This event notifies the observer of parent and their subtree children
     *  that were loaded from a server query operation.
     * @see MOMCTaxonomyHierarchyListenerInterface#taxonomyTagsWereLoaded
     * @see #BEGIN_TAXONOMY_TAGS_LOADED_EVENT
     */
    public static final int TAXONOMY_TAGS_WERE_LOADED_EVENT = 2;
//------
    /** This event identifies the end of taxonomy tags loading.
     * @see MOMCTaxonomyHierarchyListenerInterface#endTaxonomyTagsLoaded
     * @see #BEGIN_TAXONOMY_TAGS_LOADED_EVENT
     */
    public static final int END_TAXONOMY_TAGS_LOADED_EVENT = 3;
//------
    /** This event notifies the observer that some taxonomy tags under
     * the parent node were removed.
     * @see MOMCTaxonomyHierarchyListenerInterface#taxonomyTagsWereRemoved
     */
    public static final int TAXONOMY_TAGS_WERE_REMOVED_EVENT = 4;
//------
    /** This event notifies the observer that some taxonomy tags under
     * the parent node have changed.
     * @see MOMCTaxonomyHierarchyListenerInterface#taxonomyTagsChanged
     */
    public static final int TAXONOMY_TAGS_CHANGED_EVENT = 5;
//======================================================
private int _eventCode;
/**
 * Its meaning depends on the event code; callers should check getID before using it.
 */
private MOMCTaxonomyTagInterface _parent;
/**
 * The array is stored and returned as given, with no copy, so changes made by one listener are
 * visible to the rest.
 */
private MOMCTaxonomyTagInterface _children[];
//------------------------------------------------------
/* Constructor
 * @param source Receiver of event
 * @param eventCode Identifier for the event "type"
 * @param parent This variable is shared by some event types. Processing depends on
 * the type of event.
 * @param children MOMCTaxonomyTagInterface array of taxonomy tags that define
 * the taxonomy hierarchy branch destinations.
 */
public MOMCTaxonomyHierarchyEvent(
    Object source,
    int eventCode,
    MOMCTaxonomyTagInterface parent,
    MOMCTaxonomyTagInterface children[]) {

    // The source must be non-null, as EventObject requires.
    super(source);
    _eventCode = eventCode;
    _parent = parent;
    // May be null, for example on begin and end loading events, where callers should not rely on
    // children.
    _children = children;
}
//------------------------------------------------------
/* Returns the event ID.
 * @see MOMCTaxonomyHierarchyEvent 
 * @see BEGIN_TAXONOMY_TAGS_LOADED_EVENT
 * @see END_TAXONOMY_TAGS_LOADED_EVENT 
 * @see TAXONOMY_TAGS_WERE_LOADED_EVENT
 * @return int the event ID.
 */
public int getID(){
    return _eventCode;
};
//------------------------------------------------------
/* Gets the parent taxonomy tag
 * @return the parent taxonomy tag
 */
public MOMCTaxonomyTagInterface getParentTaxonomyTag(){
    return _parent;
}
//------------------------------------------------------
/* Gets the child taxonomy tags
 * @return the child taxonomy tags
 */
public MOMCTaxonomyTagInterface[] getChildTaxonomyTags(){
    // Returns the same array instance the event was built with.
    return _children;
}

}
