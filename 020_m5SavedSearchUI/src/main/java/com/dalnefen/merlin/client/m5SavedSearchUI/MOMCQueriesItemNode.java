/*
 * Tree node for one saved search; it passes its realm, its stored node or placeholder name, and
 * its master listener on to MOMCAbstractCollectionsItemNode. MOMCQueriesGroupNode uses the
 * name-only constructor for placeholders.
 */
package com.dalnefen.merlin.client.m5SavedSearchUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsItemNode;
import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsNodeListenerInterface;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;

public class MOMCQueriesItemNode extends MOMCAbstractCollectionsItemNode {
    public MOMCQueriesItemNode(MOUIRealm uiRealm, MOMCCollectionsNodeInterface node,
                                MOMCCollectionsNodeListenerInterface masterListener
                )
    {
        super(uiRealm, node, masterListener);
        _init();
    }

    public MOMCQueriesItemNode(MOUIRealm uiRealm, String name,
                                MOMCCollectionsNodeListenerInterface masterListener
                )
    {
        super(uiRealm, name, masterListener);
        _init();
    }
    
    /**
     * Does nothing with the exception.
     */
    public void errorOccurredDuringProcessing(Exception ex) {
    }
    
    private void _init() {
    }
}
