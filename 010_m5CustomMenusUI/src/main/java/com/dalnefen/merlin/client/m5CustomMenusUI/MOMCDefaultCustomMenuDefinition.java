package com.dalnefen.merlin.client.m5CustomMenusUI;

import javax.swing.KeyStroke;

/**
 * Immutable value holder for one custom menu definition; every field is set once in the
 * constructor and never reassigned, so instances can be shared across threads and used as map
 * keys.
 */
public class MOMCDefaultCustomMenuDefinition implements MOMCCustomMenuDefinitionInterface
{
	private String _parentMenuPath;
	private boolean _isEnabled;
	private MOMCCustomMenuDefinitionInterface.ActiveMode _activeMode;
	private String _menuText, _urlFormat;
	private KeyStroke _menuShortcut;
	
	/***********************************************************************
	 * Creates a new <code>MOMCDefaultCustomMenuDefinition</code> whose
	 * properties have the same values as those of the specified menu
	 * definition.
	 * 
	 * @param copyFrom the "template" definition.
	 **********************************************************************/
	public MOMCDefaultCustomMenuDefinition(
		MOMCCustomMenuDefinitionInterface copyFrom)
	{
		// Copies only the six properties through the interface getters, so any extra state the
		// source object carries is dropped.
		this(
				copyFrom.getParentMenuPath(), copyFrom.isEnabled(), 
				copyFrom.getActiveMode(), copyFrom.getMenuText(), 
				copyFrom.getUrlFormatString(), copyFrom.getMenuShortcut());
	}
	
	/***********************************************************************
	 * Creates a new <code>MOMCDefaultCustomMenuDefinition</code> using
	 * the specified properties.
	 * 
	 * @param parentMenuPath the path to this menu's parent (or <code>null
	 * 		</code> for a top-level menu.
	 * @param isEnabled flag indicating whether this menu is to be enabled.
	 * @param activeMode indicates the "active mode" for this menu.  In the
	 * 		case of <code>null</code>, that the menu is available for all
	 * 		records, and not just specified record types.
	 * @param menuText the text this menu's <code>JMenuItem</code> should
	 * 		display.
	 * @param urlFormat the format String for this menu's URL.
	 * @param menuShortcut the shortcut for this menu.
	 **********************************************************************/
	public MOMCDefaultCustomMenuDefinition(String parentMenuPath, 
			boolean isEnabled, MOMCCustomMenuDefinitionInterface.ActiveMode activeMode, 
			String menuText, String urlFormat, KeyStroke menuShortcut)
	{
		_parentMenuPath = parentMenuPath;
		_isEnabled = isEnabled;
		// A null mode is replaced by ACTIVE_FOR_ALL_MODE, so getActiveMode never returns null for
		// instances of this class and a null mode compares equal to an explicit all-records mode.
		_activeMode = (activeMode == null) ? MOMCCustomMenuDefinitionInterface.ACTIVE_FOR_ALL_MODE : activeMode;
		_menuText = menuText;
		_urlFormat = urlFormat;
		_menuShortcut = menuShortcut;
	}
	
	/***********************************************************************
	 * Returns the path to this menu's parent menu (or <code>null</code> if
	 * this is a top-level menu).
	 * 
	 * @return this menu's parent menu path, or <code>null</code> if this
	 * 		is a top-level menu.
	 **********************************************************************/
	public String getParentMenuPath()
	{
		return _parentMenuPath;
	}
	
	/***********************************************************************
	 * Returns a flag indicating whether this menu is enabled.
	 * 
	 * @return <code>true</code> if this menu is enabled, <code>
	 * 		false</code> if not.
	 **********************************************************************/
	public boolean isEnabled()
	{
		return _isEnabled;
	}
	
	/***********************************************************************
	 * Returns the "active mode" for this menu.  If the mode returned is the
	 * "null mode," this menu is available for display for all records,
	 * regardless of record type.  Otherwise, this menu is only available
	 * for display for the types specified by the returned mode.
	 * 
	 * @return the "active mode" for this menu.
	 **********************************************************************/
	public MOMCCustomMenuDefinitionInterface.ActiveMode getActiveMode()
	{
		return _activeMode;
	}
	
	/***********************************************************************
	 * Returns the menu text this menu's <code>JMenuItem</code> should
	 * display.
	 * 
	 * @return the text this menu's <code>JMenuItem</code> should display.
	 **********************************************************************/
	public String getMenuText()
	{
		return _menuText;
	}
	
	/***********************************************************************
	 * Returns the format string for this menu's URL.  Note that this String
	 * can definitely include argument placeholders for characteristics
	 * of the currently-selected record, and it is the responsibility of
	 * the menu control code to actually process the placeholders.  This
	 * class just stores the String.
	 * 
	 * @return the format string for this menu's URL.
	 **********************************************************************/
	public String getUrlFormatString()
	{
		return _urlFormat;
	}
	
	/***********************************************************************
	 * Returns the shortcut for this menu.
	 * 
	 * @return the shortcut for this menu.
	 **********************************************************************/
	public KeyStroke getMenuShortcut()
	{
		return _menuShortcut;
	}
	
	// xor the int values of the fields together
	/***********************************************************************
	 * Returns the hash code for this definition instance.
	 **********************************************************************/
	public int hashCode()
	{
		// XOR of the field hashes, with null fields contributing 0; it must use exactly the fields
		// that equals compares. The enabled flag only flips the lowest bit, so two definitions
		// differing only in that flag hash to neighbouring values.
		return 
			((_isEnabled) ? 1 : 0) ^
			((_activeMode != null) ? _activeMode.hashCode() : 0) ^
			((_menuShortcut != null) ? _menuShortcut.hashCode() : 0) ^
			((_menuText != null) ? _menuText.hashCode() : 0) ^
			((_parentMenuPath != null) ? _parentMenuPath.hashCode() : 0) ^
			((_urlFormat != null) ? _urlFormat.hashCode() : 0);
	}
	
	/***********************************************************************
	 * Compares the specified object with this definition.  If the object
	 * is an instance of <code>MOMCCustomMenuDefinitionInterface</code> and
	 * the properties match, the two are considered equal and this method
	 * returns <code>true</code>.  Otherwise, returns <code>false</code>.
	 * 
	 * @param other an object which is expected to be this definition.
	 **********************************************************************/
	public boolean equals(Object other)
	{
		if (other == this) return true;

		// Accepts any implementation of the interface, not just this class, so a mutable
		// definition with the same properties compares equal to this one. The comparison is only
		// symmetric if the other class compares the same way.
		if (!(other instanceof MOMCCustomMenuDefinitionInterface)) return false;
		
		MOMCCustomMenuDefinitionInterface otherDef =
			(MOMCCustomMenuDefinitionInterface) other;
			
		if (_isEnabled != otherDef.isEnabled()) return false;
		
		if (!areObjectsEqual(_activeMode, otherDef.getActiveMode())) return false;
		
		if (!areObjectsEqual(_menuShortcut, otherDef.getMenuShortcut())) return false;
			
		if (!areObjectsEqual(_menuText, otherDef.getMenuText())) return false;
			
		if (!areObjectsEqual(_parentMenuPath, otherDef.getParentMenuPath()))
			return false;

		if (!areObjectsEqual(_urlFormat, otherDef.getUrlFormatString()))
			return false;
		
		return true;
	}
	
	// service method for equals
	private static boolean areObjectsEqual(Object first, Object second)
	{
		// Null-tolerant equality: two nulls are equal, and a null never equals a non-null value.
		if (first != null)
			return first.equals(second);
		else
			return (second == null);
	}
}
