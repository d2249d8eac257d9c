/*
 * Saves and restores the per-component preferences of a view rack. Each pass over the rack's
 * current children wraps every child in a new MOViewRackablePreferences tied to this manager and
 * delegates to it. The rack's own node is found lazily by preferences(), which creates a child of
 * the root node named after the rack the first time it is needed.
 */
package com.dalnefen.views;

import com.dalnefen.app.MOComponentPreferences;

import java.awt.Component;
import java.util.prefs.Preferences;

/**
 * MOViewRackPreferencesManager
 * ... subclass of MOComponentPreferences that supports view rack preferences.
 */
class MOViewRackPreferencesManager extends MOComponentPreferences
{
	// =======================================================================
	// Constructors
	// ========================================================================
    public MOViewRackPreferencesManager(MOViewRack viewRack, Preferences viewRackPrefs)
    {
    	_init(viewRack, viewRackPrefs);
    }
    
	//------------------------------------------------------------------------

    public MOViewRack viewRack()
    {
    	return _viewRack;
    }
    
	//------------------------------------------------------------------------

    public Preferences rootPreferences()
    {
    	return _rootPrefs;
    }
    
	//------------------------------------------------------------------------

    MOViewRackablePreferences getPreferencesForComponent(Component comp)
    {
    	// A new wrapper is made on every call; nothing is kept between passes.
    	MOViewRackablePreferences retVal = new MOViewRackablePreferences(comp, this);
    	return retVal;
    }
    
	//------------------------------------------------------------------------

    /**
     * Retrieves all component preferences for the view rack and applies them, if it appears to be appropriate.
     */
    
    public void restoreState()
    {
    	// Only the direct children present at call time are visited; an empty rack makes this do
    	// nothing.
    	Component[] comps = viewRack().getComponents();
    	for (int i = 0; i < comps.length; i++)
    	{
    		MOViewRackablePreferences viewPrefs = getPreferencesForComponent(comps[i]);
    		viewPrefs.restoreState();
    	}
    }
    
	//------------------------------------------------------------------------

    public void saveState()
    {
    	Component[] comps = viewRack().getComponents();
    	for (int i = 0; i < comps.length; i++)
    	{
    		MOViewRackablePreferences viewPrefs = getPreferencesForComponent(comps[i]);
    		viewPrefs.saveState();
    	}
    }
    
	//------------------------------------------------------------------------

    public Preferences preferences()
    {
    	Preferences retVal = super.preferences();
    	if (retVal == null)
    	{
    		// An unnamed rack gets no node and null is returned; the lookup is retried on the next
    		// call, so a name set later still works.
    		String name = viewRack().getName();
    		if (name != null)
    		{
    			// node creates the child if it does not exist, and storing it through
    			// setPreferences makes later calls return it from super.preferences().
    			retVal = rootPreferences().node(name);
    			setPreferences(retVal);
    		}
    	}
    	return retVal;
    }
    
    // =======================================================================
	// Private Methods
	// ========================================================================
	private void _init(MOViewRack viewRack, Preferences viewRackPrefs)
	{
		_rootPrefs = viewRackPrefs;
		_viewRack = viewRack;
	}
	
	// =======================================================================
	// Fields
	// ========================================================================
	private MOViewRack _viewRack;
	private Preferences _rootPrefs;
}
