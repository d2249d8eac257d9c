package com.dalnefen.merlin.client.m5CustomMenusUI;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/***************************************************************************
 * <p>Default implementation for class which mutably implements the
 * <code>MOMCMutableCustomMenuDefinitionInterface</code>.</p>
 *
 **************************************************************************/
public class MOMCDefaultMutableCustomMenuDefinition
	implements MOMCMutableCustomMenuDefinitionInterface
{
	/*======================================================================
		C l a s s   M e m b e r s
	======================================================================*/
	/** Property name for modifications to the menu text for this menu. */
	public static final String MENU_TEXT_PROP = "menuText";
	/** Property name for modifications to whether this menu is enabled. */
	public static final String ENABLED_PROP = "enabled";
	/** Property name for modifications to this menu's "active mode". */
	public static final String ACTIVE_PROP = "activeMode";
	/** Property name for modifications to this menu's parent menu path. */
	public static final String PARENT_MENU_PATH_PROP = "parentMenuPath";
	/** Property name for modifications to this menu's URL format string. */
	public static final String URL_FORMAT_STRING_PROP = "urlFormatString";
	/** Property name for modifications to this menu's shortcut. */
	public static final String MENU_SHORTCUT_PROP = "menuShortcut";

	
	/*======================================================================
		I n s t a n c e   M e m b e r s
	======================================================================*/
	private EventListenerList _eventListenerList = new EventListenerList();
	/**
	 * Holds an immutable snapshot that is replaced whole on every change. Volatile makes a newly
	 * published snapshot visible to reader threads without locking, and readers never see a
	 * half-updated set of properties.
	 */
	private volatile MOMCCustomMenuDefinitionInterface _menuDef;
	
	
	/*======================================================================
		C o n s t r u c t o r s
	======================================================================*/
	/***********************************************************************
	 * Creates a new <code>MOMCDefaultMutableCustomMenuDefinition</code>
	 * using the specified properties.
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
	public MOMCDefaultMutableCustomMenuDefinition(String parentMenuPath, 
			boolean isEnabled, MOMCCustomMenuDefinitionInterface.ActiveMode activeMode, 
			String menuText, String urlFormat, KeyStroke menuShortcut)
	{
		// Builds a temporary immutable definition only to reuse the copy constructor; that
		// constructor also applies the null-mode default.
		this(new MOMCDefaultCustomMenuDefinition(
				parentMenuPath, isEnabled, activeMode, menuText, 
				urlFormat, menuShortcut));
	}
	
	/***********************************************************************
	 * Creates a new <code>MOMCDefaultMutableCustomMenuDefinition</code>
	 * whose properties match those of the specified menu definition.
	 * 
	 * @param menuDef the menu definition to initialize to.
	 **********************************************************************/
	public MOMCDefaultMutableCustomMenuDefinition(
		MOMCCustomMenuDefinitionInterface menuDef)
	{
		// Takes a private copy so later changes to the caller's object cannot alter this
		// definition, and the stored snapshot is always the immutable class.
		_menuDef = new MOMCDefaultCustomMenuDefinition(menuDef);
	}
	
	/***********************************************************************
	 * Returns the path to this menu's parent menu (or <code>null</code> if
	 * this is a top-level menu).
	 * 
	 * @return this menu's parent menu path, or <code>null</code> if this
	 * 		is a top-level menu.
	 **********************************************************************/
	public String getParentMenuPath()
	{	return _menuDef.getParentMenuPath();
	}
	
	/***********************************************************************
	 * Returns a flag indicating whether this menu is enabled.
	 * 
	 * @return <code>true</code> if this menu is enabled, <code>
	 * 		false</code> if not.
	 **********************************************************************/
	public boolean isEnabled()
	{	return _menuDef.isEnabled();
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
	{	return _menuDef.getActiveMode();
	}
	
	/***********************************************************************
	 * Returns the menu text this menu's <code>JMenuItem</code> should
	 * display.
	 * 
	 * @return the text this menu's <code>JMenuItem</code> should display.
	 **********************************************************************/
	public String getMenuText()
	{	return _menuDef.getMenuText();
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
	{	return _menuDef.getUrlFormatString();
	}
	
	/***********************************************************************
	 * Returns the shortcut for this menu.
	 * 
	 * @return the shortcut for this menu.
	 **********************************************************************/
	public KeyStroke getMenuShortcut()
	{	return _menuDef.getMenuShortcut();
	}
	
	/***********************************************************************
	 * Adds the specified listener to the list of listeners which receive
	 * notification of changes to any menu definition property.  Note
	 * that these property change events are fired on the AWT event-dispatch
	 * thread.
	 * 
	 * @param listener the listener to add.
	 **********************************************************************/
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		// EventListenerList is locked here, and the same lock is taken when the list is read in
		// firePropertyChange, so adding or removing listeners from another thread stays consistent
		// with firing.
		synchronized(_eventListenerList)
		{
			_eventListenerList.add(PropertyChangeListener.class, listener);
		}
	}
	
	/***********************************************************************
	 * Removes the specified listener from the list of listeners which
	 * receive notification of changes to any menu definition property.
	 * If the listener specified has not already been added to this object,
	 * this method has no effect.
	 * 
	 * @param listener the listener to remove.
	 **********************************************************************/
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		synchronized(_eventListenerList)
		{
			_eventListenerList.remove(PropertyChangeListener.class, listener);
		}
	}
	
	/***********************************************************************
	 * Sets the path of this definition's parent menu.  If the specified
	 * path is <code>null</code>, this menu is set to be a top-level menu.
	 * 
	 * @param parentMenuPath the path to this menu's parent, or <code>null
	 * 		</code> if this is to be a top-level menu.
	 **********************************************************************/
	public void setParentMenuPath(String parentMenuPath)
	{	changeValue(PARENT_MENU_PATH_PROP, parentMenuPath);
	}
	
	/***********************************************************************
	 * Sets the enabled flag for this menu.
	 * 
	 * @param isEnabled <code>true</code> if this menu is to be enabled.
	 **********************************************************************/
	public void setEnabled(boolean isEnabled)
	{	changeValue(ENABLED_PROP, (isEnabled) ? Boolean.TRUE : Boolean.FALSE);
	}
	
	/***********************************************************************
	 * Sets the "active mode" for this menu.  If the mode specified is <code>
	 * null</code>, this menu will be active for all records regardless of
	 * type.  Otherwise, the menu will be active only for the record types
	 * specified in the mode.
	 * 
	 * @param mode the "active mode" information for this menu.
	 **********************************************************************/
	public void setActiveMode(MOMCCustomMenuDefinitionInterface.ActiveMode mode)
	{	changeValue(ACTIVE_PROP, mode);
	}
	
	/***********************************************************************
	 * Sets the menu text for this definition.
	 * 
	 * @param menuText the menu text to set.
	 **********************************************************************/
	public void setMenuText(String menuText)
	{	changeValue(MENU_TEXT_PROP, menuText);
	}
	
	/***********************************************************************
	 * Sets the format string for this menu's URL.
	 * 
	 * @param urlFormat the format string for this menu's URL.
	 **********************************************************************/
	public void setUrlFormatString(String urlFormat)
	{	changeValue(URL_FORMAT_STRING_PROP, urlFormat);
	}
	
	/***********************************************************************
	 * Sets the shortcut for this menu.
	 * 
	 * @param menuShortcut the shortcut for this menu.
	 **********************************************************************/
	public void setMenuShortcut(KeyStroke menuShortcut)
	{	changeValue(MENU_SHORTCUT_PROP, menuShortcut);
	}
	
	/***********************************************************************
	 * Returns the hash code for this definition instance.
	 **********************************************************************/
	public int hashCode()
	{	return _menuDef.hashCode();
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
	{	return _menuDef.equals(other);
	}
	
	/*======================================================================
		S e r v i c e   M e t h o d s
	======================================================================*/
	// used to change a property value.
	private void changeValue(String propName, Object value)
	{
		// Reads the volatile field once into a local so that every property and oldVal come from
		// the same snapshot even if another thread swaps _menuDef meanwhile. Two setters running
		// at the same time on different properties can still lose one of the changes, because the
		// read and the later write are not atomic.
		MOMCCustomMenuDefinitionInterface mDef = _menuDef;
		
		boolean isEnabled = mDef.isEnabled();
		MOMCCustomMenuDefinitionInterface.ActiveMode activeMode = mDef.getActiveMode();
		String menuText = mDef.getMenuText();
		String parentMenuPath = mDef.getParentMenuPath();
		javax.swing.KeyStroke menuShortcut = mDef.getMenuShortcut();
		String urlFormat = mDef.getUrlFormatString();
		
		Object oldVal = null;
		
		// An unknown property name matches no branch. The snapshot is then rebuilt unchanged and
		// an event is still fired, with a null old value.
		if (propName.equals(MENU_TEXT_PROP))
		{
			oldVal = mDef.getMenuText();
			menuText = (String) value;
		}
		else if (propName.equals(ENABLED_PROP))
		{
			oldVal = (mDef.isEnabled()) ? Boolean.TRUE : Boolean.FALSE;
			// Throws NullPointerException if the value is null, and ClassCastException if it is
			// not a Boolean. setEnabled always passes a Boolean.
			isEnabled = ((Boolean) value).booleanValue();
		}
		else if (propName.equals(ACTIVE_PROP))
		{
			oldVal = mDef.getActiveMode();
			// A null mode becomes ACTIVE_FOR_ALL_MODE in the new snapshot, but the event still
			// reports null as the new value.
			activeMode = (MOMCCustomMenuDefinitionInterface.ActiveMode) value;
		}
		else if (propName.equals(PARENT_MENU_PATH_PROP))
		{
			oldVal = mDef.getParentMenuPath();
			parentMenuPath = (String) value;
		}
		else if (propName.equals(URL_FORMAT_STRING_PROP))
		{
			oldVal = mDef.getUrlFormatString();
			urlFormat = (String) value;
		}
		else if (propName.equals(MENU_SHORTCUT_PROP))
		{
			oldVal = mDef.getMenuShortcut();
			menuShortcut = (javax.swing.KeyStroke) value;
		}
		
		// The new snapshot is published before the event is fired, so listeners that read the
		// getters see the new value.
		_menuDef = new MOMCDefaultCustomMenuDefinition(
			parentMenuPath, isEnabled, activeMode, menuText, 
			urlFormat, menuShortcut);
		
		// Fired even when the new value equals the old one. PropertyChangeSupport would have
		// suppressed that event.
		firePropertyChangeOnEventThread(propName, oldVal, value);		
	}
	
	private void firePropertyChangeOnEventThread(final String propName, 
		final Object oldVal, final Object newVal)
	{
		// On the event thread, listeners run synchronously before the setter returns. From any
		// other thread they run later, and by then the getters may already reflect a newer change.
		if (SwingUtilities.isEventDispatchThread())
		{
			firePropertyChange(propName, oldVal, newVal);
		}
		else
			SwingUtilities.invokeLater(new Runnable()
				{ public void run()
					{ firePropertyChange(propName, oldVal, newVal);
					}
				});
	}
	
	private void firePropertyChange(String propName, Object oldVal, Object newVal)
	{
		Object [] listeners = null;
		
		synchronized(_eventListenerList)
		{
			// getListenerList returns the backing array, which EventListenerList replaces rather
			// than mutates, so iterating it outside the lock is unaffected by concurrent add or
			// remove.
			listeners = _eventListenerList.getListenerList();
		}
		
		PropertyChangeEvent event = null;
		
		// The array holds pairs of (class, listener). Iterating backwards by two visits the most
		// recently added listeners first. For example, with length 4 the loop visits indices 2 and
		// then 0.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == PropertyChangeListener.class)
			{
				// The event is created lazily, only once a matching listener is found, and the
				// same instance is shared by all listeners.
				if (event == null)
					event = new PropertyChangeEvent(this,
							propName, oldVal, newVal);
					
				((PropertyChangeListener) listeners[i+1]).propertyChange(event);
			}
		}
	}
}
