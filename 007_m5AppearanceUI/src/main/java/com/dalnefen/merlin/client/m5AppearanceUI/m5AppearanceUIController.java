/*
 * Controls the appearance preferences for one document window. It creates the preferences state
 * and the preferences controller lazily, with the state always built first because the controller
 * needs it. Construction attaches the preferences controller to the document realm's preferences
 * window controller, and terminate detaches it before the base class shuts down.
 */
package com.dalnefen.merlin.client.m5AppearanceUI;

import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

public class m5AppearanceUIController
	extends MOMCWindowBasedController
{

	public m5AppearanceUIController(MOMCConnectionDocWindow targetDocWindow)
		throws Exception
	{
		// The window's realm is resolved to its connection document realm, which
		// connectionDocRealm later obtains by casting uiRealm.
		super(MOMCConnectionDocRealm.connectionDocRealmForRealm(targetDocWindow.uiRealm()));
		_init();
	}
	
	public MOMCConnectionInterface connection()
	{
		return connectionDocRealm().connection();
	}

	public MOMCAppearancePrefsState getAppearancePrefsState()
	{
		if (_state == null)
		{
			_state = new MOMCAppearancePrefsState(connectionDocRealm());
		}
		return _state;
	}

	public MOMCAppearancePrefsController getAppearancePrefsController()
	{
		if (_prefsController == null)
		{
			_prefsController = new MOMCAppearancePrefsController(uiRealm(), connection(), getAppearancePrefsState());
		}
		return _prefsController;
	}
	

	public void terminate()
	{
		// The controller is detached before super.terminate, so it no longer refers to the
		// preferences window once this controller ends.
		getAppearancePrefsController().setPreferencesWindowController(null);
		super.terminate();
	}
	
	protected MOMCConnectionDocRealm connectionDocRealm()
	{
		return (MOMCConnectionDocRealm)uiRealm();
	}
	
	private void _init()
	{
		getAppearancePrefsController().setPreferencesWindowController(connectionDocRealm().preferencesWindowController());
	}

	private MOMCAppearancePrefsController _prefsController;
	private MOMCAppearancePrefsState _state;
}
