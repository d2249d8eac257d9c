/*
 * Acts as a responder tied to one workspace controller: activateWorkspace makes the container of
 * that controller's window show the controller's workspace, and the next-responder link is held as
 * a plain object set by the caller.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOResponderInterface;

public class MOMCWorkspaceDocumentResponder implements MOResponderInterface {
	
	public MOMCWorkspaceDocumentResponder(MOMCWorkspaceWindowBasedController controller) {
		super();
		_init(controller);
	}
	
	public MOMCWorkspaceWindowBasedController workspaceController() {
		return _workspaceController;
	}
	
	/**
	 * Reads the controller through the accessor on each call, so the workspace and container are
	 * whatever the controller reports at that moment.
	 */
	public void activateWorkspace() {
		MOMCWorkspaceWindowBasedController controller = workspaceController();
		controller.getWorkspaceContainer().setActiveWorkspace(controller.getWorkspace());
	}
	
	public Object nextResponder() {
		return _nextResponder;
	}
	
	public void setNextResponder(Object responder) {
		_nextResponder = responder;
	}
	
	private void _init(MOMCWorkspaceWindowBasedController controller) {
		_workspaceController = controller;
	}
	
	private MOMCWorkspaceWindowBasedController _workspaceController; 
	private Object _nextResponder;
}
