/*
 * Windows host context that builds file choosers with the application look and feel switched off,
 * then restores the previous setting. It also reports whether a non-default theme was requested
 * through a system property.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOFileChooserInterface;
import com.dalnefen.app.host.MOWindowsHostContext;
import com.dalnefen.views.laf.MOShinyLafIntegration;

class MOMCWindowsHostContext extends MOWindowsHostContext {
    public MOMCWindowsHostContext() {
	super();
	_init();
    }
    public MOFileChooserInterface createFileChooser()  {
	useDefaultLaf();
	MOFileChooserInterface retVal = super.createFileChooser();
	useApplicationLaf();
	return retVal;
    }

    /**
     * Returns true when the property is unset, empty or "default" in any letter case; "Dark" gives
     * false.
     */
    protected boolean isDefaultTheme()  {
	boolean retVal = true;

	String themeName = System.getProperty("com.dalnefen.merlin.client.DefaultTheme");

	if (themeName!=null && themeName.length() != 0 && !themeName.equalsIgnoreCase("default"))  {
	    retVal = false;
	}
	else {
	    retVal = true;
	}

	return retVal;
    } // end isDefaultTheme

    protected void useApplicationLaf()  {
	MOShinyLafIntegration.setLafEnabled(_wasLafEnabled);
    } // end useApplicationLaf

    protected void useDefaultLaf() {
	// Records the prior state so useApplicationLaf can restore it, which means this must run
	// before useApplicationLaf.
	_wasLafEnabled = MOShinyLafIntegration.isLafEnabled();
	MOShinyLafIntegration.setLafEnabled(false);
    } // end useDefaultLaf

    private void _init()  {
    }

    private boolean _wasLafEnabled = false;
}
