package com.dalnefen.merlin.client.connectionui;

import com.dalnefen.app.MOMutableDelegateInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCAppRealm;
import com.dalnefen.merlin.client.kernel.MOMCPlugin;

/** Plugin
for managing the ui of the connection.

This class manages the connection controller.

<i>See Also: MOMCConnectionControllerInterface</i>
*/


public class MOMCConnectionUIPlugin extends MOMCPlugin implements MOMutableDelegateInterface {


	/** Holds a reference to the controller for the connection between
the client and the server.<i>See Also: connectionController(), terminate(), presentConnectionWindow()</i>*/
	private MOMCConnectionControllerInterface _connectionController;

	/**
	 * Stored and returned only; nothing in this class reads it.
	 */
	private Object _delegate;

	/**
	 * Creates an MOMCConnectionUIPlugin for the given realm and registers it
	 * as a realm delegate.
	 */
	public MOMCConnectionUIPlugin(MOUIRealm realm) throws Exception {
		super(realm);

		_init(realm);
	}

	/** Helper method that returns <i>uiRealm()</i> cast into the type MOMCAppRealm, or null if it is not one.<i>See Also: connectionController(), terminate()</i>*/
	public MOMCAppRealm appRealm() {
		MOMCAppRealm retVal = null;
		MOUIRealm realm = uiRealm();

		if (MOMCAppRealm.class.isInstance(realm)) {
			retVal = (MOMCAppRealm) realm;
		}

		return retVal;
	}

	/** Lazily returns the current connection controller.  This method creates
a connection controller first, if _connectionController is nil.
<i>See Also: createConnectionController(), presentConnectionWindow(), terminate()</i>*/
	public MOMCConnectionControllerInterface connectionController() {
		// Created on first use only. After terminate() clears the field, the next call creates a
		// new controller.
		if (_connectionController == null) {
			_connectionController = createConnectionController();
		}

		return _connectionController;
	}

	/** Overrides super's implementation, and terminates the connection controller()
and all of the controller's associated state.<i>See Also: unregisterRealmDelegate(), super, <b>Overridden Methods</b></i>*/
	public void terminate() {
		// Unregistered first, so the plugin receives no realm delegate calls while it and its
		// controller are shutting down.
		unregisterRealmDelegate(this);

		super.terminate();

		if (_connectionController != null) {
			// The controller is terminated after super.terminate(); subclasses overriding
			// terminate() should keep this order.
			_connectionController.terminate();
			_connectionController = null;
		}
	}

	/** Presents the connection window.<i>See Also: connectionController(), presentConnectionWindow()</i>*/
	public void newConnection(Object sender) {
		connectionController().presentConnectionWindow();
	}

	/////////////////////////////////////////////////////////
	// Methods that implement the MOMutableDelegateInterface
	/////////////////////////////////////////////////////////
	public Object delegate() {
		return _delegate;
	}

	public void setDelegate(Object delegate) {
		_delegate = delegate;
	}

	/** Returns a new connection controller.  Subclasses should override this in
order to obtain more specific connection behaviors.
<i>See Also: connectionController(), presentConnectionWindow()</i>*/
	protected MOMCConnectionControllerInterface createConnectionController() {
		// appRealm() returns null for a realm that is not an MOMCAppRealm, and the next line would
		// then throw NullPointerException.
		MOMCAppRealm realm = appRealm();

		// Use the realm's connection manager by default.
		return new MOMCNewConnectionController(realm, realm.connectionManager());
	}

	private void _init(MOUIRealm realm) {
		// Called from the constructor, so the plugin is registered before subclass construction
		// finishes. terminate() removes this registration.
		registerRealmDelegate(this);
	}
}
