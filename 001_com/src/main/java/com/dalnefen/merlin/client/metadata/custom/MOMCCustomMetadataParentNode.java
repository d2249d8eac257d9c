package com.dalnefen.merlin.client.metadata.custom;

import com.dalnefen.merlin.client.metadata.MOMCMetadataConfig;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigParentInterface;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Represents a parent node (group/parent) of other custom metadata nodes.
 * This node type handles traversing the parent's configuration nodes and generates
 * the necessary children requested while preventing duplicate children.<P>
 * 
 * Subclasses provide the child node type through
 * <code>createTreeNodeForMetadataConfig()</code>.
 * 
 */
public abstract class MOMCCustomMetadataParentNode extends MOMCCustomMetadataNode
  implements MutableTreeNode
  {
    //	Constants
    //////////////////////
    
    private static final int SPACING = 10;
    
    
    //	Attributes
    //////////////////////
    
    /** Metadata parent API. */
    private MOMCMetadataConfigParentInterface _parentApi;
    
    /** Is user configurable. */
    private boolean _isUserConfigurable;
    
    /** Cached children of this node */
    private Vector _children;
  
    
    // Construction
    //////////////////////
    
    /**
     * Creates new parent node.
     * 
     * @param parentApi Metadata parent API for children.
     * @param isUserConfigurable Is <code>true</code> if only user configurable
     * 	configuration items should be loaded, otherwise <code>false</code>.
     */
    public MOMCCustomMetadataParentNode(
      MOMCMetadataConfigParentInterface parentApi,
      boolean isUserConfigurable)
      {
        // No own configuration; getCustomName and toString then fall back to null and
        // Object.toString.
        this(null, parentApi, isUserConfigurable);
      } // -- MOMCCustomMetadataParentNode

  
    /**
     * Creates new MOMCCustomMetadataParentNode.
     * 
     * 
     * @param config Metadata group configuration used by parent node.
     * @param parentApi Metadata parent API for children.
     * @param isUserConfigurable Is true if only user configurable
     * 	configuration items should be loaded, otherwise false
     */
    public MOMCCustomMetadataParentNode(
      MOMCMetadataConfig config, 
      MOMCMetadataConfigParentInterface parentApi,
      boolean isUserConfigurable)
      {
        super(config);
        _init(parentApi, isUserConfigurable);
      } // -- MOMCCustomMetadataParentNode

  
    // Query
    //////////////////////
    
    /**
     * Returns parent API that owns child configurations.
     * 
     * @return Parent API. 
     */
    public MOMCMetadataConfigParentInterface parentApi()
      {
        return _parentApi;
      } // -- parentApi
    
    
    /**
     * Returns if parent is user configurable.
     * 
     * @return <code>true</code> if only user accessible child configuration
     * 	items are loaded, otherwise <code>false</code>. 
     */
    public boolean isUserConfigurable()
      {
        return _isUserConfigurable;
      }
    
    
    /**
     * Creates tree node for Metadata configuration object.
     * 
     * @param config Metadata configuration object.
     * 
     * @return Custom metadata node
     */
    public abstract MOMCCustomMetadataNode createTreeNodeForMetadataConfig(MOMCMetadataConfig config);
    
    
    /**
     * Gets the tree node for the Metadata configuration object.<p>
     * 
     * This method first checks for an existing node. If the node does
     * not already exist, it is created through
     * <code>createTreeNodeForMetadataConfig()</code>, its parent is set
     * to this node, and it is cached.
     * 
     * @param config Metadata configuration object.
     * 
     * @return Mutable tree node for Metadata configuration object.
     */
    public MutableTreeNode getTreeNodeForMetadataConfig(MOMCMetadataConfig config)
      {
        // Keyed by config object so repeated child rebuilds reuse the same node instances, keeping
        // JTree selection and expansion stable.
        MOMCCustomMetadataNode retVal = (MOMCCustomMetadataNode)_treeNodesByConfigNode.get(config);
        
        if (retVal == null)
          {
            retVal = createTreeNodeForMetadataConfig(config);
            retVal.setParent(this);
            _treeNodesByConfigNode.put(config, retVal);
          } // Fi
        
        return retVal;
      } // -- getTreeNodeForMetadataConfig
    
    
    /**
     * Gets the 1st occurence of a node using <code>name</code> as the lookup
     * value. This is a linear search across the children of this parent node.
     * If the display name is guaranteed to be unique, this method is <b>guaranteed</b>
     * to return the single uniuqe tree node instance. This method is not case
     * sensitive.
     * 
     * @param name Display name to look for.
     * 
     * @return Node with first display name found to match 
     * 	<code>name</code>, otherwise <b>null</b>.
     */
    public MOMCCustomMetadataNode getFirstNodeWithDisplayName(String name)
      {
        MOMCCustomMetadataNode retVal = null;
        final Enumeration childEnum = this.children();
        
        // Stops at the first match; a null name throws, and so does a child without a
        // configuration.
        while ((retVal == null) && (childEnum.hasMoreElements() == true))
          {
            final MOMCCustomMetadataNode node = (MOMCCustomMetadataNode)childEnum.nextElement();
            
            if (name.equalsIgnoreCase(node.getConfiguration().displayName()) == true)
              {
                retVal = node;
              } // Fi
          } // End while
          
        return retVal;
      } // -- getFirstNodeWithDisplayName
    
    
    //    TreeNode    ////////////////////
    
    /* (non-Javadoc)
     * @see javax.swing.tree.TreeNode#children()
     */
    public Enumeration children()
      {
        return this.cachedChildren().elements();
      } // -- children


    /* (non-Javadoc)
     * @see javax.swing.tree.TreeNode#getAllowsChildren()
     */
    public boolean getAllowsChildren()
      {
        return true;
      } // -- getAllowsChildren


    /* (non-Javadoc)
     * @see javax.swing.tree.TreeNode#getChildAt(int)
     */
    public TreeNode getChildAt(int index)
      {
        return (TreeNode)this.cachedChildren().get(index);
      } // -- getChildAt


    /* (non-Javadoc)
     * @see javax.swing.tree.TreeNode#getChildCount()
     */
    public int getChildCount()
      {
        return this.cachedChildren().size();
      } // -- getChildCount


    /* (non-Javadoc)
     * @see javax.swing.tree.TreeNode#getIndex(javax.swing.tree.TreeNode)
     */
    public int getIndex(TreeNode child)
      {
        return this.cachedChildren().indexOf(child);
      } // -- getIndex


    /* (non-Javadoc)
     * @see javax.swing.tree.TreeNode#isLeaf()
     */
    public boolean isLeaf()
      {
        return false;
      } // -- isLeaf

    
    //    MutableTreeNode    ////////////////
    
    /* (non-Javadoc)
     * @see javax.swing.tree.MutableTreeNode#insert(javax.swing.tree.MutableTreeNode, int)
     */
    public void insert(MutableTreeNode child, int index)
      {
        // Any node that is not a MOMCCustomMetadataNode fails here with ClassCastException.
        this.addChildAtIndex((MOMCCustomMetadataNode)child, index);
      } // -- insert


    /* (non-Javadoc)
     * @see javax.swing.tree.MutableTreeNode#remove(int)
     */
    public void remove(int index)
      {
        this.remove((MutableTreeNode)this.cachedChildren().get(index));
      } // -- remove


    /* (non-Javadoc)
     * @see javax.swing.tree.MutableTreeNode#remove(javax.swing.tree.MutableTreeNode)
     */
    public void remove(MutableTreeNode node)
      {
        // The parent reference is cleared before the config is removed, so the node is detached
        // even if removeConfig throws.
        node.setParent(null);
        this.removeChild((MOMCCustomMetadataNode)node);
      } // -- remove

    
    
    // Child Management
    //////////////////////
    
    /**
     * Returns a cached set of childen for this parent node.
     * 
     * @return Vector of children; never <b>null</b>.
     */
    protected Vector cachedChildren()
      {
        if (this._children == null)
          {
            // Built lazily from the config order and kept until clearCache(); edits to the parent
            // API made elsewhere are not seen until then.
            this._children = new Vector(Arrays.asList(this.createChildNodes()));
          } // Fi
          
        return this._children;
      } // -- cachedChildren
      
    
    /**
     * Clears the cached set of children forcing the children 
     * to be recreated on the next request.
     */
    protected void clearCache()
      {
        this._children = null;
      } // -- clearCache
    
    
    /**
     * Creates child nodes of parent node.
     * 
     * @return Array of tree nodes suitable as children of
     * 	custom metadata parent node.
     */
    protected MutableTreeNode[] createChildNodes()
      {
        final MOMCMetadataConfig[] configs = getOrderedConfigs();
        final MutableTreeNode[] retVal = new MutableTreeNode[configs.length];
        
        for (int i = 0; i < configs.length; ++i)
          {
            retVal[i] = getTreeNodeForMetadataConfig(configs[i]);
          } // For i
        
        return retVal;
      } // -- createChildNodes


    /**
     * Adds new child to metadata parent configuration at index.
     * 
     * @param newChild New child node.
     * @param index Index to add newChild.
     */
    protected void addChildAtIndex(MOMCCustomMetadataNode newChild, int index)
      {
        if (newChild != null)
          {
            final MOMCMetadataConfig childConfig = newChild.getConfiguration();
            final MOMCMetadataConfig[] orderedConfigs = getOrderedConfigs();
            
            
            // Out-of-range indexes, negative included, append at the end.
            if ((index > orderedConfigs.length) || (index < 0))
              {
                index = orderedConfigs.length;
              } // Fi
              
            
            
            //  Calculate new order weight.
            /////////////////////
            
            final int prevIndex = index - 1;
            int prevWeight = 0;
            
            if ((prevIndex >= 0) && (prevIndex < orderedConfigs.length))
              {
                prevWeight = orderedConfigs[prevIndex].orderWeight();
              } // Fi
            
            // At the end of the list the upper bound is prev + 20, so appending gives prev + 10.
            int nextWeight = prevWeight + 20;
            
            if (index < orderedConfigs.length)
              {
                nextWeight = orderedConfigs[index].orderWeight();
              } // Fi
            
            // Midpoint between neighbours, e.g. weights 10 and 20 give 15; neighbours 10 and 11
            // give 10, which triggers renumbering.
            int newWeight = prevWeight + ((nextWeight - prevWeight) / 2);
            
            if ((newWeight <= prevWeight) || (newWeight >= nextWeight))
              {
                //  Need to reorder items starting at index.
                //
                newWeight = prevWeight + SPACING;
                // From index on, each following config is pushed to at least 10 above the one
                // before, stopping at the first config already heavier than needed, e.g. new 20
                // then 30, 40, and so on.
                int curWeight = newWeight + SPACING;
              
                for (int i = index; 
                       (i < orderedConfigs.length) && (curWeight > orderedConfigs[i].orderWeight());
                         ++i, curWeight += SPACING)
                  {
                    orderedConfigs[i].setOrderWeight(curWeight);
                  } // End for
              } // Fi
            
            // The new weight is set before the child leaves its old parent, so the old parent sees
            // the changed weight during its removal.
            childConfig.setOrderWeight(newWeight);
            
            //  Remove the child from the previous parent.
            newChild.removeFromParent();
            
            //  Add the child configuration to the parent API.
            parentApi().addConfig(childConfig);
            newChild.setParent(this);
            _treeNodesByConfigNode.put(childConfig, newChild);
            
            // Children are rebuilt from the reordered configs on the next request; node objects
            // are reused through the map.
            this.clearCache();
          } // Fi
      } // -- addChildAtIndex


    /**
     * Returns the list of ordered metadata configuration objects.
     * 
     * @return List of ordered metadata configuration objects.
     */
    protected MOMCMetadataConfig[] getOrderedConfigs()
      {
        MOMCMetadataConfig[] retVal;
        
        if (this.isUserConfigurable() == true)
          {
            // The user-only list can be a subset, so indexes and weights are computed against that
            // subset, not every config.
            retVal = parentApi().userAccessibleConfigs();
          } // Fi
        else
          {
            retVal = parentApi().orderedConfigs();
          } // End Else
          
        return retVal;
      } // -- getOrderedConfigs


    /**
     * Removes the child node from parent.
     * 
     * @param child Child node to remove.
     */
    protected void removeChild(MOMCCustomMetadataNode child)
      {
        if (child != null)
          {
            final MOMCMetadataConfig config = child.getConfiguration();
            
            parentApi().removeConfig(config);
            // Dropping the mapping means a config added back later gets a fresh node.
            _treeNodesByConfigNode.remove(config);
            this.clearCache();
          } // Fi
      } // -- removeChild


    //    Initialization    ///////////////////
    
    private void _init(
      final MOMCMetadataConfigParentInterface parentApi,
      final boolean isUserConfigurable)
      {
        this._parentApi = parentApi;
        this._isUserConfigurable = isUserConfigurable;
      } // -- _init

  
    //  Attributes
    /////////////////////
    
    /** Hash map of configuration node to its custom tree node. */
    private HashMap _treeNodesByConfigNode = new HashMap(16);
    
  }
