package com.dalnefen.merlin.client.metadata.custom;

import com.dalnefen.merlin.client.metadata.MOMCMetadataConfig;

import java.util.Enumeration;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Base node wrapping one metadata config; as a leaf it ignores insert and remove, and parent nodes
 * override the child methods.
 */
public class MOMCCustomMetadataNode implements MutableTreeNode
  {
    //	Attributes
    /////////////////////
    
    /** Metadata configuration. */
    private MOMCMetadataConfig _metadataConfig;
    
    /** Parent node. */
    private MutableTreeNode _parent;

  
    //	Construction
    /////////////////////
    
    /**
     * Creates new MOMCCustomMetadataNode.
     * 
     * @param config Metadata configuration.
     */
    public MOMCCustomMetadataNode(MOMCMetadataConfig config)
      {
        _init(config);
      } // -- MOMCCustomMetadataNode
  
  
    //	Query
    /////////////////////
    
    /**
     * Returns metadata configuration for node.
     * 
     * @return Metadata configuration for node; may be <b>null</b>.
     */
    public MOMCMetadataConfig getConfiguration()
      {
        return _metadataConfig;
      } // --  getConfiguration
  
    
    /**
     * Returns custom display name. This is the same than
     * <code>getConfiguration().displayName()</code>.
     * 
     * @return Name.
     */
    public String getCustomName()
      {
        String retVal = null;
        final MOMCMetadataConfig config = this.getConfiguration();
        
        if (config != null)
          {
            retVal = this.getConfiguration().displayName();
          } // Fi
        
        return retVal;
      } // -- getCustomName
    
    
    /**
     * Sets custom display name. Sets
     * <code>getConfiguration().setDisplayName(String)</code> to <code>name</code>.
     * 
     * @param name Name to be set.
     */
    public void setCustomName(String name)
      {
        // Throws NullPointerException when the node has no configuration, unlike getCustomName,
        // which returns null.
        this.getConfiguration().setDisplayName(name);
      } // -- setCustomName
    
    
    //    TreeNode Interface    ///////////////////////
    
    
    /* (non-Javadoc)
     * @see javax.swing.tree.TreeNode#children()
     */
    public Enumeration children()
      {
        // Returns null, not an empty enumeration; callers must check isLeaf() or getChildCount()
        // first.
        return null;
      } // -- children


    /* (non-Javadoc)
     * @see javax.swing.tree.TreeNode#getAllowsChildren()
     */
    public boolean getAllowsChildren()
      {
        return false;
      } // -- getAllowsChildren


    /* (non-Javadoc)
     * @see javax.swing.tree.TreeNode#getChildAt(int)
     */
    public TreeNode getChildAt(int index)
      {
        return null;
      } // -- getChildAt


    /* (non-Javadoc)
     * @see javax.swing.tree.TreeNode#getChildCount()
     */
    public int getChildCount()
      {
        return 0;
      } // -- getChildCount


    /* (non-Javadoc)
     * @see javax.swing.tree.TreeNode#getIndex(javax.swing.tree.TreeNode)
     */
    public int getIndex(TreeNode child)
      {
        return -1;
      } // -- getIndex


    /* (non-Javadoc)
     * @see javax.swing.tree.TreeNode#getParent()
     */
    public TreeNode getParent()
      {
        return _parent;
      } // -- getParent


    /* (non-Javadoc)
     * @see javax.swing.tree.TreeNode#isLeaf()
     */
    public boolean isLeaf()
      {
        return true;
      } // -- isLeaf


    
    
    //    MutableTreeNode    ////////////////////
    
    
    /* (non-Javadoc)
     * @see javax.swing.tree.MutableTreeNode#insert(javax.swing.tree.MutableTreeNode, int)
     */
    public void insert(MutableTreeNode child, int index)
      {
      } // -- insert

    /* (non-Javadoc)
     * @see javax.swing.tree.MutableTreeNode#remove(int)
     */
    public void remove(int index)
      {
      } // -- remove


    /* (non-Javadoc)
     * @see javax.swing.tree.MutableTreeNode#remove(javax.swing.tree.MutableTreeNode)
     */
    public void remove(MutableTreeNode node)
      {
      } // -- remove


    /**
     * {@inheritDoc}<p>
     * 
     * This implementation can handle this request by itself.
     */
    public void removeFromParent()
      {
        // The parent's remove(this) is what clears this node's parent reference; with a base-class
        // parent it does nothing.
        final MutableTreeNode parent = (MutableTreeNode) this.getParent();

        if (parent != null)
          {
            parent.remove(this);
          } // Fi
      } // -- removeFromParent


    /* (non-Javadoc)
     * @see javax.swing.tree.MutableTreeNode#setParent(javax.swing.tree.MutableTreeNode)
     */
    public void setParent(MutableTreeNode parent)
      {
        this._parent = parent;
      } // -- setParent


    /**
     * {@inheritDoc}<p>
     * 
     * Set the custom name to the <code>userObj</code> string representation.
     */
    public void setUserObject(Object userObj)
      {
        // A null user object clears the display name instead of becoming the text "null".
        if (userObj != null)
          {
            this.setCustomName(userObj.toString());
          }
        else
          {
            this.setCustomName(null);
          } // Esle
        
      } // -- setUserObject


    //    Object    /////////////////////
    
    /**
     * {@inheritDoc}<p>
     * 
     * This implementation returns the metadata configuration's display name
     * if the configuration is not <b>null</b>. 
     */
    public String toString()
      {
        if (this.getConfiguration() != null)
          {
            // May still return null when the configuration's display name is null.
            return this.getCustomName();
          } // Fi
        else
          {
            return super.toString();
          } // End Else
      } // -- toString


    //	-----------------------
    
    private void _init(final MOMCMetadataConfig config)
      {
        this._metadataConfig = config;
      } // -- _init
  
  }
