package com.dalnefen.merlin.client.m5Collections;

/**
 * Listener interface which observes changes to the contents of a node or 
 * to the node itself.
 */

public interface MOMCCollectionsNodeListenerInterface {
    /**
     * Alerts the listener that a new child was added to a parent node. 
     * @param event the supplied event MOMCCollectionsNodeEvent will return the parent and
     * new child nodes as well as the index
     */
    public void childWasAdded(MOMCCollectionsNodeEvent event);
    
    /**
     * Alerts the listener that a child was removed from a parent node. 
     * @param event the supplied event MOMCCollectionsNodeEvent will return the parent and
     * child nodes as well as the original index
     */
    public void childWasRemoved(MOMCCollectionsNodeEvent event);
    
    /**
     * Alerts the listener that the children of a node were loaded.
     * @param event the supplied event MOMCCollectionsNodeEvent will return the parent
     * and the children it had before the load
     */
    public void childrenWereLoaded(MOMCCollectionsNodeEvent event);
    
    
    /**
     * Alerts the listener that a node was renamed.
     * @param event the supplied event MOMCCollectionsNodeEvent will return the renamed node and
     * any name change indicators.
     */
    public void nodeWasRenamed(MOMCCollectionsNodeEvent event);
}
