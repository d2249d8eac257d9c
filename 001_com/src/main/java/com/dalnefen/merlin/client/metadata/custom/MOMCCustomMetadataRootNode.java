/*
 * Builds the root of a custom-metadata tree whose children are group nodes made from group
 * configurations. The constructor gives the superclass the config manager's group parent API and
 * then keeps the manager for later lookups. createTreeNodeForMetadataConfig turns each
 * configuration into a group node that shares the root's user-configurable flag. insert drops any
 * child that is not a group node, and the parent and user-object setters do nothing, so the root
 * cannot be re-parented.
 */
package com.dalnefen.merlin.client.metadata.custom;

import com.dalnefen.merlin.client.metadata.MOMCMetadataConfig;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.metadata.MOMCMetadataGroupConfig;

import javax.swing.tree.MutableTreeNode;

public class MOMCCustomMetadataRootNode extends MOMCCustomMetadataParentNode implements MutableTreeNode
{
    //  Ivars
    private MOMCMetadataConfigManager   _configMgr;
    private MOMCCustomMetadataGroupNode _unassignedGroup;

    /*=====
    Constructor methods
    ======*/
    public MOMCCustomMetadataRootNode(MOMCMetadataConfigManager configMgr, boolean isUserConfigurable)
    {
        super(configMgr.getGroupParentApi(), isUserConfigurable);

        _init(configMgr);
    }

    /*=====
    Getter methods
    ======*/
    public MOMCMetadataConfigManager metadataConfigManager()
    {
        return(_configMgr);
    }

    /*=====
    MOMCCustomMetadataNode methods
    ======*/
    public MOMCCustomMetadataNode createTreeNodeForMetadataConfig(MOMCMetadataConfig config)
    {
        // The cast requires a MOMCMetadataGroupConfig; any other configuration type throws
        // ClassCastException here.
        return(new MOMCCustomMetadataGroupNode((MOMCMetadataGroupConfig)config, isUserConfigurable()));
    }

    /*=====
    Useful methods
    ======*/
    public MOMCCustomMetadataGroupNode getUnassignedFieldGroupNode()
    {
        if (_unassignedGroup == null)
        {
            // The "other" group is looked up once and cached; if the lookup yields null, the cache
            // stays empty and the lookup repeats on the next call.
            _unassignedGroup = (MOMCCustomMetadataGroupNode)getTreeNodeForMetadataConfig(metadataConfigManager().configurationForGroup("other"));
        }

        return(_unassignedGroup);
    }

    //  MutableTreeNode interface
    public void insert(MutableTreeNode child, int index)
    {
        // Children that are not group nodes are ignored without any error.
        if ( !MOMCCustomMetadataGroupNode.class.isInstance(child))
            return;

        super.insert(child, index);
    }

    //  MutableTreeNode interface
    public void setUserObject(Object userObj) {}
    public void removeFromParent() {}
    public void setParent(MutableTreeNode parent) {}

    private void _init(MOMCMetadataConfigManager configMgr)
    {
        _configMgr = configMgr;
    }

}
