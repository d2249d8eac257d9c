/*
 * Builds the leaf nodes of the subjects tree from either a collections node or a plain name, and
 * ignores processing errors.
 */
package com.dalnefen.merlin.client.m5SubjectsUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsItemNode;
import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsNodeListenerInterface;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;

public class MOMCSubjectsItemNode extends MOMCAbstractCollectionsItemNode
{
    public MOMCSubjectsItemNode( MOUIRealm uiRealm, MOMCCollectionsNodeInterface node, MOMCCollectionsNodeListenerInterface masterListener )
    {
        super( uiRealm, node, masterListener );

        _init();
    }

    /**
     * Builds a node from a name alone, with no collections node behind it.
     */
    public MOMCSubjectsItemNode( MOUIRealm uiRealm, String name, MOMCCollectionsNodeListenerInterface masterListener )
    {
        super( uiRealm, name, masterListener );

        _init();
    }

    /**
     * Errors reported during processing are dropped without any message or state change.
     */
    public void errorOccurredDuringProcessing( Exception ex )
    { }

    private void _init()
    {

    }
}
