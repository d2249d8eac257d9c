/*
 * Builds the group nodes of the subjects tree. Each group creates its children as
 * MOMCSubjectsItemNode or MOMCSubjectsGroupNode with this node's realm and master listener, so
 * every descendant is a subject node type. Processing errors are ignored.
 */
package com.dalnefen.merlin.client.m5SubjectsUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsGroupNode;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsItemNode;
import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsNodeListenerInterface;
import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;

import java.util.ArrayList;
import java.util.List;

/**
 *  <code>MOMCSubjectsGroupNode</code> is the implementation class for
 *  group nodes.  It provides the default implementation for group
 *  processing.
 */
public class MOMCSubjectsGroupNode extends MOMCAbstractCollectionsGroupNode
{
    // Constants
    public static final String SUBJECTS_KEY = "subjects";

    public MOMCSubjectsGroupNode( final MOUIRealm uiRealm, final MOMCCollectionsGroupInterface collectionsGroup, final MOMCCollectionsNodeListenerInterface masterListener, boolean shouldLoadChildren )
    {
        super( uiRealm, collectionsGroup, masterListener, shouldLoadChildren );

        _init();
    }

    /**
     * Errors reported during processing are dropped without any message or state change.
     */
    public void errorOccurredDuringProcessing( Exception ex )
    { }

    public MOMCAbstractCollectionsItemNode createChildItem( final MOMCCollectionsNodeInterface collectionsNode )
    {
        return new MOMCSubjectsItemNode( uiRealm(), collectionsNode, getMasterListener() );
    }

    public MOMCAbstractCollectionsGroupNode createChildGroup( final MOMCCollectionsGroupInterface collectionsGroup )
    {
        // Child groups always load their own children, whatever flag this group was built with.
        return new MOMCSubjectsGroupNode( uiRealm(), collectionsGroup, getMasterListener(), true );
    }

    protected List createChildrenList()
    {
        // Starts each children list with room for 16 entries; the list still grows past that as
        // needed.
        return new ArrayList(16);
    }

    private void _init()
    {

    }
}
