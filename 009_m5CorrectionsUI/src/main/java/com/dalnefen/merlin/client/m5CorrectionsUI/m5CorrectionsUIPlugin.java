/*
 * Plugin entry point that loads its menu definitions when constructed and creates one
 * m5CorrectionsUIController for each document window it is asked about.
 */
package com.dalnefen.merlin.client.m5CorrectionsUI;

import com.dalnefen.app.MOMenuManager;
import com.dalnefen.app.MOMenuManagerException;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCAbstractDocWindowPlugin;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCInvalidPluginException;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.util.MOPropertyParseException;

import java.io.IOException;

public class m5CorrectionsUIPlugin extends MOMCAbstractDocWindowPlugin {

	public m5CorrectionsUIPlugin(MOUIRealm realm) throws Exception {
		super(realm);
		_init();
	}

	public MOMCWindowBasedController createControllerForWindowInDocument(
			MOMCConnectionDocWindow window, MOMCConnectionDocRealm document)
			throws Exception {
		return new m5CorrectionsUIController(window);
	}

	/**
	 * Menu properties are loaded between begin and end calls on the realm's menu manager, from
	 * "m5CorrectionsUI_menu.properties" located relative to this object.
	 */
	public void loadPluginMenu() throws MOMenuManagerException,
			MOPropertyParseException, IOException {
		MOMenuManager mMgr = uiRealm().menuManager();
		mMgr.beginLoadMenuProperties();
		mMgr.loadMenuPropertiesForObject(this,
				"m5CorrectionsUI_menu.properties");
		mMgr.endLoadMenuProperties();
	}

	private void _init() throws MOMCInvalidPluginException,
			MOMenuManagerException, MOPropertyParseException, IOException {
		// set up menu
		loadPluginMenu();
	}
}
