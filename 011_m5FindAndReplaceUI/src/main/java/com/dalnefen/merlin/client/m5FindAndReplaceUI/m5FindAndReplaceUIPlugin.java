/*
 * Plugin that gives each connection document window its own find-and-replace controller and loads
 * its menu definitions while it is being constructed.
 */
package com.dalnefen.merlin.client.m5FindAndReplaceUI;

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

public class m5FindAndReplaceUIPlugin extends MOMCAbstractDocWindowPlugin
{
	public m5FindAndReplaceUIPlugin( MOUIRealm realm ) throws Exception {
		super(realm);
		_init();
	}

	/**
	 * A new controller for every window; that controller's constructor registers it with the
	 * window.
	 */
	public MOMCWindowBasedController createControllerForWindowInDocument(
			MOMCConnectionDocWindow window, MOMCConnectionDocRealm document )
			throws Exception {
		return new m5FindAndReplaceUIController( window );
	}

	/**
	 * Properties are loaded between begin and end calls on the realm's menu manager. A menu, parse
	 * or I/O failure propagates out, and through _init out of the constructor.
	 */
	public void loadPluginMenu() throws MOMenuManagerException, MOPropertyParseException, IOException {
		MOMenuManager mMgr = uiRealm().menuManager();

		mMgr.beginLoadMenuProperties();
		mMgr.loadMenuPropertiesForObject(this,"m5FindAndReplaceUI_menu.properties");
		mMgr.endLoadMenuProperties();
	}


	private void _init() throws MOMCInvalidPluginException, MOMenuManagerException, MOPropertyParseException, IOException {
		loadPluginMenu();
	}

}
