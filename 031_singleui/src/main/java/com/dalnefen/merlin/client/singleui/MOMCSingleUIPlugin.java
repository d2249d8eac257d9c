/*
 * Host plugin for the single-record UI. It loads its menus during construction and keeps a set of
 * MOMCObjectEditorPlugin instances, which register and unregister themselves. For each connection
 * document window it creates a MOMCSingleController and hands it to every registered editor
 * plugin, so each one can install its editor factory. The set is created on first use and emptied
 * in terminate.
 */
package com.dalnefen.merlin.client.singleui;

import com.dalnefen.app.MOMenuManager;
import com.dalnefen.app.MOMenuManagerException;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCAbstractDocWindowPlugin;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.util.MOPropertyParseException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Support for the Single Record UI.
 */
public class MOMCSingleUIPlugin extends MOMCAbstractDocWindowPlugin {
	
	public MOMCSingleUIPlugin(MOUIRealm realm) throws Exception {
		super(realm);
		_init();
	}
	
	////
	//// Accessors
	////

	public MOMCObjectEditorPlugin[] getSingleViewPlugins() {
		// The array is a snapshot of the set. Because the set is a HashSet, the order is not
		// fixed, and registering the same plugin instance twice keeps only one entry.
		Set plugins = plugins();
		return (MOMCObjectEditorPlugin[])plugins.toArray(
			new MOMCObjectEditorPlugin[plugins.size()]);
	}

	public void registerSingleViewPlugin(MOMCObjectEditorPlugin singleViewPlugin) {
		plugins().add(singleViewPlugin);
	}

	public void unregisterSingleViewPlugin(MOMCObjectEditorPlugin singleViewPlugin) {
		plugins().remove(singleViewPlugin);
	}

	////
	//// Overrides
	////

	public MOMCWindowBasedController createControllerForWindowInDocument(
		MOMCConnectionDocWindow window, MOMCConnectionDocRealm document)
		throws Exception {
            // Every registered plugin is told about the new controller before it is returned, so
            // all editor factories are in place by the time the caller uses it.
            final MOMCSingleController retVal =
                new MOMCSingleController(window);
		MOMCObjectEditorPlugin[] plugins = getSingleViewPlugins();
		for ( int i = 0; i < plugins.length; i++ ) {
			plugins[i].pluginControllerWasCreatedForDocument(retVal, document);
		}
		return retVal;
	}

	public void loadPluginMenu()
		throws
			MOMenuManagerException,
			MOPropertyParseException,
			IOException {
		
		MOMenuManager mMgr = uiRealm().menuManager();
		// The begin and end calls bracket the loading of "singleMenus.properties", which is
		// resolved for this object.
		mMgr.beginLoadMenuProperties();
		mMgr.loadMenuPropertiesForObject(this, "singleMenus.properties");
		mMgr.endLoadMenuProperties();
	}

	public void terminate() {
		// Clearing drops the references to the editor plugins. A later plugins() call reuses the
		// same empty set.
		if ( _plugins != null )
			_plugins.clear();
		
		super.terminate();
	}

	////
	//// Support methods
	////

	protected Set plugins() {
		// The set is created on first access, so a registration works whenever an editor plugin
		// makes it.
		if ( _plugins == null )
			_plugins = new HashSet();
		return _plugins;
	}

	////
	//// Init/cleanup
	////

	private void _init() throws Exception {
		// Menus are loaded during construction, so any menu, parse or IO exception is thrown out
		// of the constructor.
		loadPluginMenu();
	}
	
	////
	//// Ivars
	////
	
	private Set _plugins;
}
