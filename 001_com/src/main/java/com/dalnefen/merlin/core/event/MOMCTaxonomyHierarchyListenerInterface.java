package com.dalnefen.merlin.core.event;

import java.util.EventListener;

/**
 * Listener for MOMCTaxonomyHierarchyEvent events, which describe
 * parent node/child nodes in a MOMCTaxonomyTagInterface hierarchy tree.
 */
public interface MOMCTaxonomyHierarchyListenerInterface extends EventListener {
    //----------------------------------------------------------------------------
    /**
     * Fires before taxonomy tags are loaded from the server. This gives the consumer an
     * opportunity to do something before tags are brought from the server.
     * @param e MOMCTaxonomyHierarchyEvent 
     */
    void beginTaxonomyTagsLoaded(MOMCTaxonomyHierarchyEvent e);
    //----------------------------------------------------------------------------
    /** Fires when taxonomy tags were loaded from the server.
     * @param e MOMCTaxonomyHierarchyEvent 
     */
    void taxonomyTagsWereLoaded(MOMCTaxonomyHierarchyEvent e);
    //----------------------------------------------------------------------------
    /**
     * Fires after taxonomy tags were loaded from the server. This gives the consumer an
     * opportunity to do something after tags are brought from the server.
     * @param e MOMCTaxonomyHierarchyEvent 
     */
    void endTaxonomyTagsLoaded(MOMCTaxonomyHierarchyEvent e);
    //----------------------------------------------------------------------------
    /**
     * Fires when taxonomy tags are removed.
     * @param e MOMCTaxonomyHierarchyEvent 
     */
    void taxonomyTagsWereRemoved(MOMCTaxonomyHierarchyEvent e);
    
    /**
     * Fires when taxonomy tags have changed.
     * @param e MOMCTaxonomyHierarchyEvent 
     */
    void taxonomyTagsChanged(MOMCTaxonomyHierarchyEvent e);
}
