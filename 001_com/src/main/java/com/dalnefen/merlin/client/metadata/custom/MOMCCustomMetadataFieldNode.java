package com.dalnefen.merlin.client.metadata.custom;

import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;

import javax.swing.tree.MutableTreeNode;

/**
 * Represents a custom MetaData Field.
 * 
 */
public class MOMCCustomMetadataFieldNode extends MOMCCustomMetadataNode
  implements MutableTreeNode
  {
    //	Construction
    //////////////////////
    
    /**
     * Creates new MOMCCustomMetadataFieldNode.
     * 
     * @param fieldConfig Field Configuration, not <b>null</b>.
     */
    public MOMCCustomMetadataFieldNode(MOMCMetadataFieldConfig fieldConfig)
      {
        super(fieldConfig);
        _init();
      } // -- MOMCCustomMetadataFieldNode
      
  
    //	Query
    //////////////////////
    
    /**
     * Returns the field configuration.
     * 
     * @return Field configuration.
     */
    public MOMCMetadataFieldConfig getFieldConfiguration()
      {
        // The cast holds as long as the node was built with a MOMCMetadataFieldConfig, which the
        // constructor requires.
        return (MOMCMetadataFieldConfig)this.getConfiguration();
      } // -- getFieldConfiguration
    
    
    //	Helpers
    //////////////////////
    
    private void _init()
      {
        //	Currently nothing to do here.
      } // -- _init
    
  }
