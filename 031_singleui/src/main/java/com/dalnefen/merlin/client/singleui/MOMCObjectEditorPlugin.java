/*
 * Base class for plugins that supply object-editor controller factories to the single-record view.
 * Each instance registers itself with the MOMCSingleUIPlugin host while it is being constructed.
 * When the host creates a MOMCSingleController for a document window, it calls
 * pluginControllerWasCreatedForDocument, which asks the subclass for a factory bound to that
 * controller's window controller and adds it to the controller's object editor manager. terminate
 * removes the plugin from the host again.
 */
package com.dalnefen.merlin.client.singleui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCAppRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCPlugin;

/**
 * MOMCObjectEditorPlugin is the abstract class for plugins that create
 * editor controllers for the MOMCSingleView.
 */
public abstract class MOMCObjectEditorPlugin extends MOMCPlugin {
	public MOMCObjectEditorPlugin(MOUIRealm appRealm) throws Exception {
		super(appRealm);
		// Registration needs the host plugin to be loadable from the plugin manager already,
		// because _init calls a method on the looked-up host.
		_init();
	}

	public abstract MOMCObjectEditorControllerFactoryInterface
	createObjectEditorControllerFactory(MOMCDatabaseViewWindowControllerInterface windowController);

	public MOMCAppRealm appRealm() { return (MOMCAppRealm)super.uiRealm(); }

	/**
	 * The host is found by its class name through the app realm's plugin manager on first use and
	 * cached after that.
	 */
	public MOMCSingleUIPlugin hostPlugin() {
		if ( _hostPlugin == null )
			_hostPlugin = (MOMCSingleUIPlugin)appRealm().pluginManager().pluginWithName(
				MOMCSingleUIPlugin.class.getName());
		return _hostPlugin;
	}

	public void pluginControllerWasCreatedForDocument(MOMCSingleController singleController,
														MOMCConnectionDocRealm connnectionDocRealm) {
		MOMCObjectEditorManager manager = singleController.getObjectEditorManager();
		// A new factory is created for each controller, so every document window gets its own
		// factory tied to its own window controller.
		MOMCObjectEditorControllerFactoryInterface factory =
			createObjectEditorControllerFactory(singleController.getWindowController());
		manager.registerObjectEditorFactory(factory);
	}

	public void terminate() {
		hostPlugin().unregisterSingleViewPlugin(this);
		super.terminate();
		// The cached host is cleared only after unregistering, since the unregister step goes
		// through hostPlugin().
		_hostPlugin = null;
	}

	private void _init() {
		hostPlugin().registerSingleViewPlugin(this);
	}

	// private ivar
	private MOMCSingleUIPlugin _hostPlugin;
}
