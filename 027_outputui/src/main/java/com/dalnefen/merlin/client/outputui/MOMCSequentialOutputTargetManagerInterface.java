/*
 * Holds a sequential output target that can be read and set, and maps a tree node to a target; the
 * controller takes the first non-null target among its managers.
 */
package com.dalnefen.merlin.client.outputui;

import javax.swing.tree.TreeNode;

public interface MOMCSequentialOutputTargetManagerInterface
{
    public Object getOutputTargetForTreeNode(TreeNode node);

    public Object getSequentialOutputTarget();

    public void setSequentialOutputTarget(Object target);
}
