/*
 * Wraps the app realm's UI theme manager, listing its themes and reading or setting the preferred
 * theme. A null theme is ignored.
 */
package com.dalnefen.merlin.client.m5AppearanceUI;

import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCAppRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCUITheme;
import com.dalnefen.merlin.client.kernel.MOMCUIThemeManager;

public class MOMCThemeSettingsController
	extends MOUIRealmOwner
{

	public MOMCThemeSettingsController(MOMCConnectionDocRealm docRealm)
	{
		super(docRealm);
		_init();
	}
	
	public MOMCAppRealm getAppRealm()
	{
		// The realm root must be an MOMCAppRealm, or the cast throws.
		return (MOMCAppRealm)uiRealm().root();
	}

	public MOMCUIThemeManager getThemeManager()
	{
		return getAppRealm().uiThemeManager();
	}

	public MOMCUITheme[] getThemes()
	{
		return getThemeManager().getThemes();
	}
	
	public MOMCUITheme getDefaultTheme()
	{
		return getThemeManager().getPreferredTheme();
	}
	
	public void setDefaultTheme(MOMCUITheme theme)
	{
		if (theme == null)
		{
			return;
		}
		getThemeManager().setPreferredTheme(theme);
	}
	
	private void _init()
	{
	}
}
