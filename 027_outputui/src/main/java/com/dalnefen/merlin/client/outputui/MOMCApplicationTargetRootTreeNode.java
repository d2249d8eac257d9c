package com.dalnefen.merlin.client.outputui;

import javax.swing.tree.TreeNode;

/**
 * MOMCApplicationTargetRootTreeNode provides an essentially trivial subclass of
 * root node for trees that display applications targets.
 * @see com.dalnefen.merlin.client.outputui.MOMCFilesystemTargetRootTreeNode
 */
public class MOMCApplicationTargetRootTreeNode extends MOMCFilesystemTargetRootTreeNode
{

    /**
     * ApplicationTargetTreeNode provides a convenience subclass
     * for nodes that hold an MOMCApplicationTarget.
     */
    public static class ApplicationTargetTreeNode extends MOMCFilesystemTargetRootTreeNode.FilesystemTargetTreeNode
    {
	public ApplicationTargetTreeNode(MOMCApplicationTargetRootTreeNode root, MOMCApplicationTarget appTarget)
	{
	    super(root, appTarget);
	}
	
	public MOMCApplicationTarget applicationTarget()
	{
	    // Always holds the MOMCApplicationTarget given to the constructor.
	    return (MOMCApplicationTarget) filesystemTarget();
	}
    }

    
    public MOMCApplicationTargetRootTreeNode(MOMCApplicationTargetPreferences rootPrefs)
    {
	super(rootPrefs);
	_init();
    }
    
    public MOMCApplicationTargetPreferences applicationTargetPrefs()
    {
	return (MOMCApplicationTargetPreferences) filesystemTargetPrefs();
    }
    
    public MOMCApplicationTarget[] getApplicationTargets()
    {
	// Relies on the preferences creating an array of MOMCApplicationTarget; otherwise the cast
	// fails at runtime.
	return (MOMCApplicationTarget[]) getFilesystemTargets();
    }
    
    /**
     * Creates and returns a new ApplicationTargetTreeNode instance for the given
     * <code>target</code>.
     */
    protected TreeNode createFilesystemTargetTreeNode(MOMCFilesystemTarget target)
    {
	// Only application targets are expected in this tree; any other target type throws
	// ClassCastException here.
	return new ApplicationTargetTreeNode(this, (MOMCApplicationTarget) target);
    }
    
    private void _init()
    {
    }
    
}
