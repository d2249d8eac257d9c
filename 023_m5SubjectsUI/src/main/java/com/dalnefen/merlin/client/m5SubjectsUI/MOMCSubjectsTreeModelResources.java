/*
 * Gives the collections tree model the subject groups of one connection. Both the private and the
 * shared group resolve to the connection's default subject group, so both tree model getters ask
 * for that group's model. New tree models are built with MOMCSubjectsGroupNode as the node class.
 */
package com.dalnefen.merlin.client.m5SubjectsUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsTreeModel;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsTreeModelResources;
import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCSubjectGroupInterface;
import com.dalnefen.merlin.core.MOMCSubjectRootInterface;

public class MOMCSubjectsTreeModelResources extends MOMCAbstractCollectionsTreeModelResources
{
    private MOMCConnectionInterface _connection;

    public MOMCSubjectsTreeModelResources( MOUIRealm uiRealm, MOMCConnectionInterface connection )
    {
        // The two nulls go to the superclass unchanged. The connection stays null until _init
        // runs, so connection() returns null during this constructor.
        super( uiRealm, null, null );

        _init( connection );
    }

    public MOMCConnectionInterface connection()
    { return _connection; }

    /**
     * Looks up the subject root through the connection on every call, so it always reflects what
     * the connection returns now.
     */
    MOMCSubjectGroupInterface getDefaultSubjectGroup()
    {
        final MOMCSubjectRootInterface root = connection().getSubjectCollectionsRoot();
        return root.getDefaultSubjects();
    }

    public MOMCCollectionsGroupInterface getPrivateCollectionsGroup()
    { return getDefaultSubjectGroup(); }

    /**
     * Returns the same group as getPrivateCollectionsGroup, so the private and shared tree models
     * are built for one group.
     */
    public MOMCCollectionsGroupInterface getSharedCollectionsGroup()
    { return getDefaultSubjectGroup(); }

    public MOMCAbstractCollectionsTreeModel getTreeModelForPrivateCollectionsGroup()
    { return getTreeModelForCollectionsGroup( getPrivateCollectionsGroup() ); }

    public MOMCAbstractCollectionsTreeModel getTreeModelForSharedCollectionsGroup()
    { return getTreeModelForCollectionsGroup( getSharedCollectionsGroup() ); }

    public MOMCAbstractCollectionsTreeModel createTreeModelForCollectionsGroup( final MOMCCollectionsGroupInterface collectionsGroup ) throws Exception
    {
        // MOMCSubjectsGroupNode is passed as the node class, so the tree's groups become subject
        // group nodes that create subject children.
        return new MOMCAbstractCollectionsTreeModel( uiRealm(), connection(), MOMCSubjectsGroupNode.class, collectionsGroup, null );
    }

    private void _init( MOMCConnectionInterface connection )
    {
        _connection = connection;
    }
}
