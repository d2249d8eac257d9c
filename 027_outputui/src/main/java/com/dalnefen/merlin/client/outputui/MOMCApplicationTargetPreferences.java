/*
 * Keeps the list of application targets under a Preferences node and turns each stored path into a
 * target. The superclass is given the target class and the node names PREFS_NODE and
 * TARGETS_LIST_NODE. createFilesystemTarget looks up the target's profile in the map supplied at
 * construction.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MOUIRealm;

import java.io.File;
import java.util.Map;
import java.util.prefs.Preferences;

/**
 * MOMCApplicationTargetPreferences stores and accesses the application output
 * targets through the Java Preferences API.  Targets are created with the
 * application profile registered for their lower-cased executable name.
 * @see java.util.prefs.Preferences
 */
public class MOMCApplicationTargetPreferences extends MOMCFilesystemTargetPreferences
{

    public static final String PREFS_NODE = "outputui_AppTargets";
    public static final String TARGETS_LIST_NODE = "apps";
    
    public MOMCApplicationTargetPreferences(MOUIRealm uiRealm,
					    Preferences rootPrefs,
					    Map appProfilesByExe)
    {
	super(uiRealm,
	      MOMCApplicationTarget.class,
	      rootPrefs,
	      PREFS_NODE,
	      TARGETS_LIST_NODE);
	_init(appProfilesByExe);
    }
    
    public Map getApplicationProfilesByExecutable()
    {
	return _profilesByExe;
    }
    
    public MOMCApplicationTarget[] getApplicationTargets()
    {
	return (MOMCApplicationTarget[]) getFilesystemTargets();
    }


    protected MOMCFilesystemTarget createFilesystemTarget(MOUIRealm uiRealm, File path)
        throws MOMCFilesystemTarget.InvalidFileException
    {
	// Keys are lower-cased file names, so "Preview.app" is looked up as "preview.app". The map
	// must not be null here.
	String exeName = path.getName().toLowerCase();
	MOMCApplicationProfile profile = (MOMCApplicationProfile) getApplicationProfilesByExecutable().get(exeName);
        // A missing key gives a null profile, and the target then falls back to its platform
        // default for opening and printing.
        return new MOMCApplicationTarget(uiRealm, profile, path);
    }
    
    private void _init(Map profilesByExe) {
	_profilesByExe = profilesByExe;
    }

    private Map _profilesByExe;

}
