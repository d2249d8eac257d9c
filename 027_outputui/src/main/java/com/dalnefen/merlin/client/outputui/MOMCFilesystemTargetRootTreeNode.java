package com.dalnefen.merlin.client.outputui;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
  * A TreeNode subclass that represents the root node of an output target
  * browser that displays a list of filesystem-based output targets.
  * <p>
  * It provides a trivial implementation of TreeNode that is suitable for
  * the root of a tree that requires a programmatically specified dynamically
  * updated set of children nodes.
  */
public class MOMCFilesystemTargetRootTreeNode implements TreeNode {

  //-------------------------------------------------------------------------
  // Creation

  public MOMCFilesystemTargetRootTreeNode(
    MOMCFilesystemTargetPreferences rootPrefs
    ) {
    super();
    _init(rootPrefs);
  }

  //-------------------------------------------------------------------------
  // Accessing

  public MOMCFilesystemTargetPreferences filesystemTargetPrefs() {
    return _rootPrefs;
  }

  /**
   * Returns whatever array the preferences give back, cast to the filesystem target type; every
   * child accessor below reads it fresh on each call.
   */
  public MOMCFilesystemTarget[] getFilesystemTargets() {
    return (MOMCFilesystemTarget[])filesystemTargetPrefs().
      getFilesystemTargets();
  }


  //-------------------------------------------------------------------------
  // FilesystemTargetTreeNode class

  /**
    * A TreeNode implementation suitable for use as a child node of a
    * MOMCFilesystemTargetRootTreeNode instance that contains a
    * filesystem-based output target object.
    */
  public static class FilesystemTargetTreeNode 
    implements MutableTreeNode {

    //-----------------------------------------------------------------------
    // Creation

    public FilesystemTargetTreeNode(MOMCFilesystemTargetRootTreeNode root, 
      MOMCFilesystemTarget fsTarget) {
      super();
      _rootNode = root;
      _target = fsTarget;
    }

    //-----------------------------------------------------------------------
    // Accessing

    public MOMCFilesystemTargetRootTreeNode rootNode() {
      return _rootNode;
    }

    public MOMCFilesystemTarget filesystemTarget() {
      return _target;
    }

    //-----------------------------------------------------------------------
    // TreeNode implementation

    public Enumeration children() {
      return _emptyEnumeration;
    }

    public boolean getAllowsChildren() {
      return false;
    }

    public TreeNode getChildAt(int index) {
      return null;
    }

    public int getChildCount() {
      return 0;
    }

    public int getIndex(TreeNode child) {
      return -1;
    }

    /**
     * The parent is fixed when the node is built, which is why setParent() below can ignore its
     * argument.
     */
    public TreeNode getParent() {
      // This node is a direct child of the containing root node
      return rootNode();
    }

    public boolean isLeaf() {
      return true;
    }

    //-----------------------------------------------------------------------
    // Overridden Object methods

    public int hashCode() {
      // hashCode() and equals() go only by the wrapped target, so two node instances built for the
      // same target are treated as the same node.
      return filesystemTarget().hashCode();
    }

    public boolean equals(Object o) {
      boolean retVal = (this == o);

      // An instance of any subclass passes this test, so a FolderTargetTreeNode can equal a plain
      // FilesystemTargetTreeNode when both wrap equal targets.
      if (!retVal && FilesystemTargetTreeNode.class.isInstance(o)) {
        retVal = filesystemTarget().equals(
          ((FilesystemTargetTreeNode)o).filesystemTarget());
      }

      return retVal;
    }

    public String toString() {
      return filesystemTarget().toString();
    }

    //-----------------------------------------------------------------------
    // MutableTreeNode methods.

    // Nodes of this type cannot themselves have children.
    public void insert(MutableTreeNode node, int childIndex) {
    }

    public void remove(int index) {
    }

    public void remove(MutableTreeNode node) {
    }

    public void removeFromParent() {
    }

    // The parent is an implicit assignment.
    public void setParent(MutableTreeNode node) {
    }

    /**
     * Renaming a node, for example by editing it in the tree, sets the target's alias to the text
     * of the new value; a null value sets a null alias.
     */
    public void setUserObject(Object obj) {
      String alias = null;

      if (obj != null) {
        alias = obj.toString();
      }

      filesystemTarget().setTargetAlias(alias);
    }

    //-----------------------------------------------------------------------
    // Private

    private Enumeration _emptyEnumeration = new _EmptyEnumeration();

    private MOMCFilesystemTargetRootTreeNode _rootNode;
    private MOMCFilesystemTarget _target;


    //-----------------------------------------------------------------------
    // _EmptyEnumeration class

    private static class _EmptyEnumeration
      implements Enumeration {

      public boolean hasMoreElements() {
        return false;
      }

      public Object nextElement() {
        return null;
      }

    }	// _EmptyEnumeration class

  }	// FilesystemTargetTreeNode class


  //-------------------------------------------------------------------------
  // TreeNode implementation

  public Enumeration children() {
    // Each call takes a fresh snapshot of the targets array, so an enumeration already handed out
    // keeps walking the list as it was, even if targets are added or removed later.
    return new _FsTargetEnumeration(this, getFilesystemTargets());
  }

  public boolean getAllowsChildren() {
    return true;
  }

  public TreeNode getChildAt(int index) {
    TreeNode retVal = null;
    MOMCFilesystemTarget[] targets = getFilesystemTargets();

    // An out-of-range index, negative or past the end, returns null rather than throwing.
    if (index >= 0 && index < targets.length) {
      // A new child node is built on every call, so two calls for the same index give different
      // objects; they still compare equal because equals() and hashCode() go by the wrapped
      // target.
      retVal = createFilesystemTargetTreeNode(targets[index]);
    }

    return retVal;
  }

  public int getChildCount() {
    return getFilesystemTargets().length;
  }

  public int getIndex(TreeNode child) {
    if (FilesystemTargetTreeNode.class.isInstance(child)) {
      // indexOf() matches with the target's equals(), so any node wrapping an equal target gets
      // the same index, whether or not this root built it. A target that is no longer present
      // gives -1.
      List list = Arrays.asList(getFilesystemTargets());

      return list.indexOf(((FilesystemTargetTreeNode)child).
        filesystemTarget());
    }

    return -1;
  }

  public TreeNode getParent() {
    // This is the root node and has no parent
    return null;
  }

  public boolean isLeaf() {
    return false;
  }

  //-------------------------------------------------------------------------
  // Subclass responsibility

  protected TreeNode createFilesystemTargetTreeNode(
    MOMCFilesystemTarget target) {
    // Subclasses override this to return a more specific node type; children(), getChildAt() and
    // the enumeration all create nodes only through this method.
    return new FilesystemTargetTreeNode(this, target);
  }

  //-------------------------------------------------------------------------
  // Private

  private void _init(MOMCFilesystemTargetPreferences rootPrefs) {
    _rootPrefs = rootPrefs;
  }

  private MOMCFilesystemTargetPreferences _rootPrefs;

  //-------------------------------------------------------------------------
  // _FsTargetEnumeration class

  private static class _FsTargetEnumeration
    implements Enumeration {

    //-----------------------------------------------------------------------
    // Creation

    public _FsTargetEnumeration(MOMCFilesystemTargetRootTreeNode rootNode,
      MOMCFilesystemTarget[] targets) {
      _rootNode = rootNode;
      _targets = targets;
    }

    //-----------------------------------------------------------------------
    // Accessing

    public MOMCFilesystemTargetRootTreeNode rootNode() {
      return _rootNode;
    }

    //-----------------------------------------------------------------------
    // Enumeration methods

    public boolean hasMoreElements() {
      // _index starts at -1 and points at the last element returned, so with 3 targets it yields
      // indices 0, 1 and 2 and then reports no more.
      return (_index + 1) < _targets.length;
    }

    public Object nextElement() {
      Object retVal = null;

      // Once the array is used up this returns null instead of throwing NoSuchElementException.
      if ((_index + 1) < _targets.length) {
        _index++;
        retVal = rootNode().
          createFilesystemTargetTreeNode(_targets[_index]);
      }

      return retVal;
    }

    //-----------------------------------------------------------------------
    // Private

    private int _index = -1;
    private MOMCFilesystemTargetRootTreeNode _rootNode;
    private MOMCFilesystemTarget[] _targets;

  }	// _FsTargetEnumeration class

}	// MOMCFilesystemTargetRootTreeNode class
