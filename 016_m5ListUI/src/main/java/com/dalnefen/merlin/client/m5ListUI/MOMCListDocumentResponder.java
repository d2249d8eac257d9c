/*
 * Document responder for the list workspace; getListUIController casts the workspace controller to
 * m5ListUIController, and goToListView activates the workspace before focusing the list's root
 * container.
 */
package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.merlin.client.kernel.MOMCWorkspaceDocumentResponder;

public class MOMCListDocumentResponder 
	extends MOMCWorkspaceDocumentResponder {
		
	public MOMCListDocumentResponder(m5ListUIController controller) { 
	
		super(controller);
	}

	public m5ListUIController getListUIController() {
	
		return (m5ListUIController)workspaceController();
	}
	
	public void goToListView(Object sender) {
	
		activateWorkspace();
		getListUIController().getListRootContainer().requestFocus();
	}
	
// Private Methods
	
	private void _init() {
	
	}
}
