package com.dalnefen.merlin.client.m5CustomMenusUI;

import java.beans.PropertyChangeListener;

import javax.swing.KeyStroke;

/***************************************************************************
 * <p>Interface for mutable custom menu definitions.</p>
 *
 **************************************************************************/
public interface MOMCMutableCustomMenuDefinitionInterface extends MOMCCustomMenuDefinitionInterface
{	
	/***********************************************************************
	 * Sets the path of this definition's parent menu.  If the specified
	 * path is <code>null</code>, this menu is set to be a top-level menu.
	 * 
	 * @param parentMenuPath the path to this menu's parent, or <code>null
	 * 		</code> if this is to be a top-level menu.
	 **********************************************************************/
	public void setParentMenuPath(String parentMenuPath);
	
	/***********************************************************************
	 * Sets the enabled flag for this menu.
	 * 
	 * @param isEnabled <code>true</code> if this menu is to be enabled.
	 **********************************************************************/
	public void setEnabled(boolean isEnabled);
	
	/***********************************************************************
	 * Sets the "active mode" for this menu.  If the mode specified is <code>
	 * null</code>, this menu will be active for all records regardless of
	 * type.  Otherwise, the menu will be active only for the record types
	 * specified in the mode.
	 * 
	 * @param mode the "active mode" information for this menu.
	 **********************************************************************/
	public void setActiveMode(MOMCCustomMenuDefinitionInterface.ActiveMode mode);
	
	/***********************************************************************
	 * Sets the menu text for this definition.
	 * 
	 * @param menuText the menu text to set.
	 **********************************************************************/
	public void setMenuText(String menuText);
	
	/***********************************************************************
	 * Sets the format string for this menu's URL.
	 * 
	 * @param urlFormat the format string for this menu's URL.
	 **********************************************************************/
	public void setUrlFormatString(String urlFormat);
	
	/***********************************************************************
	 * Sets the shortcut for this menu.
	 * 
	 * @param menuShortcut the shortcut for this menu.
	 **********************************************************************/
	public void setMenuShortcut(KeyStroke menuShortcut);
	
	/***********************************************************************
	 * Adds the specified listener to the list of listeners which receive
	 * notification of changes to any menu definition property.  Note
	 * that these property change events are fired on the AWT event-dispatch
	 * thread.
	 * 
	 * @param listener the listener to add.
	 **********************************************************************/
	public void addPropertyChangeListener(PropertyChangeListener listener);
	
	/***********************************************************************
	 * Removes the specified listener from the list of listeners which
	 * receive notification of changes to any menu definition property.
	 * If the listener specified has not already been added to this object,
	 * this method has no effect.
	 * 
	 * @param listener the listener to remove.
	 **********************************************************************/
	public void removePropertyChangeListener(PropertyChangeListener listener);
}
