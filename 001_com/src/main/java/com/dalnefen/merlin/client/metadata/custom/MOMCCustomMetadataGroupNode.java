package com.dalnefen.merlin.client.metadata.custom;

import com.dalnefen.merlin.client.metadata.MOMCMetadataConfig;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.client.metadata.MOMCMetadataGroupConfig;

import javax.swing.tree.MutableTreeNode;

/**
 * Node that represents a group of <i>MetaData Field Nodes</i>.
 * 
 */
public class MOMCCustomMetadataGroupNode extends MOMCCustomMetadataParentNode
  implements MutableTreeNode
  {
    //	Construction
    //////////////////////
    
    /**
     * Creates new MOMCCustomMetadataGroupNode.
     * 
     * @param config The group config configuration.
     * @param isUserConfigurable Is <code>true</code> if only user configurable
     * 	configuration items should be loaded, otherwise <code>false</code>.
     */
    public MOMCCustomMetadataGroupNode(MOMCMetadataGroupConfig config, boolean isUserConfigurable)
      {
        // The group's own config supplies the parent API for its children, so its field configs
        // are read from and added to this group.
        super(config, config.getFieldParentApi(), isUserConfigurable);
        _init();
      } // -- MOMCCustomMetadataGroupNode
      
  
    //	Query
    //////////////////////
    
    /**
     * Returns metadata group configuration.
     * 
     * @return Group config configuration.
     */
    public MOMCMetadataGroupConfig getGroupConfiguration()
      {
        return (MOMCMetadataGroupConfig) this.getConfiguration();
      } // -- getGroupConfiguration
      
    
    /**
     * Creates field node for Metadata field configuration.
     * 
     * @param config Metadata field configuration.
     * 
     * @return Tree node for custom metadata field configuration.
     */
    public MOMCCustomMetadataNode createTreeNodeForMetadataConfig(MOMCMetadataConfig config)
      {
        return new MOMCCustomMetadataFieldNode((MOMCMetadataFieldConfig)config);
      } // -- createTreeNodeForMetadataConfig


    //	Initialization
    //////////////////////
    
    private void _init()
      {
        //	Currently nothing to do here.
      } // -- _init


    /**
     * Inserts <code>child</code> only if it is a field node; other nodes are ignored.
     */
    public void insert(final MutableTreeNode child, final int index)
      {
        // Any child that is not a field node is silently dropped, so groups never contain nested
        // groups.
        if (MOMCCustomMetadataFieldNode.class.isInstance(child))
          {
            super.insert(child, index);
          } // Fi
      } // -- insert
    
  }
