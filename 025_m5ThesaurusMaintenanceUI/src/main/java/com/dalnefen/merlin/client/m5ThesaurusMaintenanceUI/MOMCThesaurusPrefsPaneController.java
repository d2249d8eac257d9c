/*
 * Adapts the thesaurus panel to the preferences pane interface by supplying its name, icon, panel,
 * focus target and state. The panel comes from a container controller that is created on first
 * use. The icon is loaded once from an image resource, and the name is localized through the
 * realm. The state is a placeholder with no keys, so this pane holds no values for a preferences
 * dialog to read or commit.
 */
package com.dalnefen.merlin.client.m5ThesaurusMaintenanceUI;

import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCPreferencesPaneInterface;
import com.dalnefen.merlin.client.kernel.MOMCPreferencesStateInterface;

import java.awt.Component;
import java.util.prefs.BackingStoreException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class MOMCThesaurusPrefsPaneController extends MOUIRealmOwner
		implements MOMCPreferencesPaneInterface
{
	public static final String THESAURUS_MAINTENANCE_NAME = "Thesaurus";

	
//////////////////////////////////////////////////////////////////
// Constructors
//////////////////////////////////////////////////////////////////
public MOMCThesaurusPrefsPaneController(MOMCConnectionDocRealm docRealm)
{
	super(docRealm);
	_init();
}

/////////////////////
// Instance Variables
/////////////////////
private MOMCThesaurusPrefsContainerController _containerController;
private Icon _icon;

//////////////////////////////////////////////////////
// MOMCThesaurusPrefsPaneController Methods
//////////////////////////////////////////////////////
public MOMCConnectionDocRealm connectionDocRealm()
{
	return (MOMCConnectionDocRealm)uiRealm();
}

public MOMCThesaurusPrefsContainerController getPrefsContainerController()
{
	if (_containerController == null)
		_containerController = new MOMCThesaurusPrefsContainerController(connectionDocRealm()); 
	return _containerController;
} 


////////////////////////////////////////////////
// MOMCPreferencesPaneInterface Implementation
////////////////////////////////////////////////
public MOMCPreferencesStateInterface getState()
{
	// _state is assigned by its field initializer, before _init runs.
	return _state;
}

/**
 * There is nothing to copy in or out, because the state holds no keys.
 */
public void synchronizeState()
{
	// do nothing
}

public Icon getIcon()
{
	if (_icon == null)
		_icon = createIcon();
	return _icon;
}

public String getName()
{
	return uiRealm().localizer().localize(this, THESAURUS_MAINTENANCE_NAME);
}

public Component getPanel()
{
	// The first call builds the container controller and, through it, the panel. Later calls
	// return the same panel.
	return getPrefsContainerController().getPrefsContainer();
}

public int getPreferredPosition()
{
	return -2;
}

public Component getInitialFocusComponent()
{
	// When focus is requested on this panel, the panel hands focus on to the word list tree.
	return getPanel();
}

public boolean isResizable()
{
	return true;
}


////////////////////////////////
// Protected Method(s) on Helpers
////////////////////////////////
/**
 * Creates the icon for this thesaurus maintenance
 * preference pane.  Subclasses may override this method to use a custom icon. 
 * @return The newly-instantiated ImageIcon to use.
 */
protected Icon createIcon()
{
	// getClass() is the runtime class, so for a subclass the image name is resolved against the
	// subclass's package instead of this one.
	Icon retVal = new ImageIcon(getClass().getResource("ThesaurusMaintenanceIcon.png"));
	return retVal;
}

private class _DummyState implements MOMCPreferencesStateInterface
{

	/////////////////////////////////////////////////////
	// MOMCPreferencesStateInterface Implementation
	/////////////////////////////////////////////////////
	public String getStateIdentifier()
	{
		// The state is identified by the pane's localized name.
		return MOMCThesaurusPrefsPaneController.this.getName();
	}

	public Object[] getKeys()
	{
		// The array is empty, so the state exposes no values: the getters return null and the
		// setters ignore their input.
		return _keys;
	}

	public Object getInitialValueForKey(Object key)
	{
		return null;
	}

	public void setInitialValueForKey(Object key, Object value)
	{
		// no-op		
	}

	public Object getCurrentValueForKey(Object key)
	{
		return null;
	}

	public void setCurrentValueForKey(Object key, Object value)
	{
		// no-op		
	}

	public boolean commitCurrentValues()
			throws BackingStoreException
	{
		// Reports success without writing anything.
		return true;
	}

	private Object[] _keys = new Object[0];
}

////////////////////////////////
// Private Method(s) on _init
////////////////////////////////
private void _init()
{
	
}


private _DummyState _state = new _DummyState();
}
