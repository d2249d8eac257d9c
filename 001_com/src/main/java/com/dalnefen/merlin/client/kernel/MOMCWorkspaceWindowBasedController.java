/*
 * Base for window controllers that own one workspace placed in the connection document window's
 * workspace container. activate runs the superclass, then initialize, then adds the workspace;
 * terminate removes it before the superclass shuts down. Workspace notifications are filtered by
 * comparing the notification's "object" entry with getWorkspace(). On will-activate the
 * controller's displayed field names are merged into the window controller's descriptor, and on
 * did-activate the controller joins the window realm's responders. Will-deactivate undoes both.
 * Adding and removing the workspace share one private lock.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOMenuPropertyNode;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOWindowRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorImpl;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.views.MOMCWorkspaceContainer;
import com.dalnefen.merlin.client.views.MOMCWorkspaceInterface;

public abstract class MOMCWorkspaceWindowBasedController extends MOMCWindowBasedController {
	
	public MOMCWorkspaceWindowBasedController(MOMCConnectionDocWindow window) throws Exception {
		super(window);
		_init();
	}

	/* (non-Javadoc)
	 * @see com.dalnefen.merlin.client.kernel.MOMCWindowBasedController#getFieldUseDescriptor()
	 */
	public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
		// Created on first use and then cached, so the names merged by addDisplayedFields are the
		// same ones later removed by removeDisplayedFields.
		if (_fieldUseDescriptor == null)
			_fieldUseDescriptor = new MOMCFieldUseDescriptorImpl();
		return _fieldUseDescriptor;
	}
	
	public MOMCWorkspaceContainer getWorkspaceContainer() {
		return connectionDocWindow().getWorkspaceContainer();
	}
	
	public abstract MOMCWorkspaceInterface getWorkspace();
	
	/**
	 * Walks the plugin's controllers for this document's realm in array order. It returns the
	 * first non-null navigation menu found on a workspace-based controller, and null when there is
	 * no plugin or no such menu.
	 */
	public MOMenuPropertyNode getSharedWorkspaceNavigationMenu() {
		MOMenuPropertyNode retVal = null;
		MOMCAbstractDocWindowPlugin pluginOwner = getPlugin();
		if (pluginOwner != null) {
			MOMCWindowBasedController[] controllers = pluginOwner.getControllersForDocument(uiRealm());
			for (int i = 0; i < controllers.length; ++i) {
				MOMCWindowBasedController controller = controllers[i];
				if (controller instanceof MOMCWorkspaceWindowBasedController) {
					MOMCWorkspaceInterface workspace = ((MOMCWorkspaceWindowBasedController)controller).getWorkspace();
					retVal = workspace.getWorkspaceNavigationMenu();
					if (retVal != null)
						break;
				}
			}
		}
		return retVal;
	}
	
	public boolean isWorkspaceActive() {
		return _isWorkspaceActive;
	}
		
	public boolean isNotificationForWorkspace(MONotification notification) {
		// The match is by identity, not equals. A missing "object" entry yields null, which
		// matches only when getWorkspace() also returns null. An entry that is not a workspace
		// makes the cast throw.
		MOMCWorkspaceInterface object = (MOMCWorkspaceInterface) notification.info().get("object");
		return (object == getWorkspace());
	}
		
	public void addWorkspaceToWindow(MOMCConnectionDocWindow window) {
		synchronized (_workspaceLock) {
			MOMCWorkspaceContainer container = window.getWorkspaceContainer();
			container.addWorkspace(getWorkspace());
		}
	}
	
	public void removeWorkspaceFromWindow(MOMCConnectionDocWindow window) {
		synchronized (_workspaceLock) {
			window.getWorkspaceContainer().removeWorkspace(getWorkspace());
		}
	}

	public void workspaceDidActivate(MONotification notification) {
		if (isNotificationForWorkspace(notification))
			setWorkspaceIsActive(true);
	}
	
	public void workspaceDidDeactivate(MONotification notification) {
	}
	
	/**
	 * Fields are added before the did-activate notice sets the flag and are removed before the
	 * flag is cleared, so the descriptor and the active flag change together.
	 */
	public void workspaceWillActivate(MONotification notification) {
		if (isNotificationForWorkspace(notification))
			addDisplayedFields();
	}
	
	public void workspaceWillDeactivate(MONotification notification) {
		if (isNotificationForWorkspace(notification)) {
			removeDisplayedFields();
			setWorkspaceIsActive(false);
		}
	}
	
	public void databaseViewWasActivated(MONotification notification) {
		// this is here to transfer the focus of the focus owner to the workspace
		if (isNotificationForDocument(notification) && isWorkspaceActive()) {
			getWorkspace().getWorkspaceView().requestFocus();
		}
	}
	
	/**
	 * initialize runs after the superclass has activated but before addWorkspaceToWindow calls
	 * getWorkspace, so a subclass can prepare what its workspace needs there.
	 */
	public void activate() {
		super.activate();
		initialize();
		addWorkspaceToWindow(connectionDocWindow());
	}
	
	/**
	 * Reverses activate: the workspace leaves the container while the superclass state it relies
	 * on still exists.
	 */
	public void terminate() {
		removeWorkspaceFromWindow(connectionDocWindow());
		super.terminate();
	}
	
	protected void initialize() {
	}
	
	protected void addDisplayedFields() {
		getWindowController().getFieldUseDescriptor().addDisplayedFieldNames(getFieldUseDescriptor());
	}
	
	protected void removeDisplayedFields() {
		getWindowController().getFieldUseDescriptor().removeDisplayedFieldNames(getFieldUseDescriptor());
	}
	
	protected void setWorkspaceIsActive(boolean flag) {
		// Only a real change acts, so repeated calls with the same value never add this controller
		// to the realm's responders twice or remove it when absent.
		if (flag != _isWorkspaceActive) {
			_isWorkspaceActive = flag;
			// The realm of the window controller's document window is cast to MOWindowRealm; a
			// realm of another type makes this throw.
			MOWindowRealm winRealm = (MOWindowRealm) getWindowController().getConnectionDocWindow().uiRealm();
			if (flag) {
				winRealm.addResponder(this);
				getWorkspace().getWorkspaceView().requestFocus();
			} else
				winRealm.removeResponder(this);
		}
	}

	private class _MOMCWWBCLoadWorkspaceRunner implements Runnable {
		public _MOMCWWBCLoadWorkspaceRunner() {
			super();
		}
		
		public void run() {
			synchronized (_workspaceLock) {
				MOMCWorkspaceInterface ws = getWorkspace();
				ws.getWorkspaceView();
			}
		}
	}
	
	private void _init() {
	}
	
	private MOMCFieldUseDescriptorInterface _fieldUseDescriptor;
	/**
	 * Guards the container add and remove, and the workspace view load, so they do not interleave.
	 */
	private Object _workspaceLock = new Object();
	private boolean _isWorkspaceActive;
}
