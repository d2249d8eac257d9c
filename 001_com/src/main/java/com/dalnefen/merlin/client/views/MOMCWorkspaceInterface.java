/*
 * Describes what a workspace exposes to whatever hosts it: its identity and display details, its
 * root view, a navigation menu, field-use information and its preferred position among workspaces.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOMenuPropertyNode;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface MOMCWorkspaceInterface {

    public Icon getWorkspaceIcon();

    public Object getWorkspaceIdentifier();

    public String getWorkspaceName();

    public JComponent getWorkspaceView();

    public MOMenuPropertyNode getWorkspaceNavigationMenu();

    public int getPreferredWorkspaceOrder();

	public MOMCFieldUseDescriptorInterface getFieldUseDescriptor();
}
