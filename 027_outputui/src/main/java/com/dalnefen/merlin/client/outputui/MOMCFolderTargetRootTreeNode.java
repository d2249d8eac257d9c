package com.dalnefen.merlin.client.outputui;

import javax.swing.tree.TreeNode;

/**
  * A TreeNode subclass that represents the root node of an output target
  * browser that displays a list of folder output targets, where _folder_
  * means a directory or folder on a filesystem without regard to
  * how that folder is physically connected to a filesystem (i.e.,
  * <em>attached</em>, e.g., local, network, removable, etc.).
  * <p>
  * The name of this class mainly exists to provide clarity that it is for
  * folder targets only, and not for general filesystem targets.
  *
  */

public class MOMCFolderTargetRootTreeNode
  extends MOMCFilesystemTargetRootTreeNode {

  //-------------------------------------------------------------------------
  // Creation

  public MOMCFolderTargetRootTreeNode(MOMCFolderTargetPreferences rootPrefs) {
    super(rootPrefs);
    _init();
  }

  //-------------------------------------------------------------------------
  // Accessing
  
  public MOMCFolderTargetPreferences folderTargetPrefs() {
    return (MOMCFolderTargetPreferences)filesystemTargetPrefs();
  }
  
  public MOMCFolderTarget[] getFolderTargets() {
    // Same array-type rule as getFolderTargets() in the preferences class: the cast needs an array
    // created with the folder target type.
    return (MOMCFolderTarget[])getFilesystemTargets();
  }
  
  //-----------------------------------------------------------------------
  // MOMCFilesystemTargetRootTreeNode overrides

  protected TreeNode createFilesystemTargetTreeNode(
    MOMCFilesystemTarget target) {
    // Every target under this root must be a MOMCFolderTarget, or this cast throws while the tree
    // is being built or enumerated.
    return new FolderTargetTreeNode(this, (MOMCFolderTarget)target);
  }

  //-------------------------------------------------------------------------
  // Private

  private void _init() {
  }


  //-------------------------------------------------------------------------
  // FolderTargetTreeNode class

  /**
    * A TreeNode implementation suitable for use as a child node of a
    * MOMCFolderTargetRootTreeNode instance that contains a
    * MOMCFolderTarget instance.
    */
  public static class FolderTargetTreeNode
    extends MOMCFilesystemTargetRootTreeNode.FilesystemTargetTreeNode {

    //-----------------------------------------------------------------------
    // Creation

    public FolderTargetTreeNode(MOMCFolderTargetRootTreeNode root,
      MOMCFolderTarget folderTarget) {
      super(root, folderTarget);
    }

    public MOMCFolderTarget folderTarget() {
      // Safe to cast because the constructor accepts only a MOMCFolderTarget.
      return (MOMCFolderTarget)filesystemTarget();
    }

  }	// FolderTargetTreeNode class

}	// MOMCFolderTargetRootTreeNode class
