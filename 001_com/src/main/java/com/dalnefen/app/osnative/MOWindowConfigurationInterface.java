package com.dalnefen.app.osnative;

import java.awt.Component;
import java.awt.Window;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.beans.PropertyChangeListener;

public interface MOWindowConfigurationInterface
{
	/** Specifies the key under which we'll add this object to the UIManager defaults
	 * hashtable by default. If so, this interface can be retrieved via:
	 * <code><pre>
	 * // Get a reference to the MOWindowConfigurationInterface:
	 * MOWindowConfigurationInterface winConfig = (MOWindowConfigurationInterface)UIManager.get(MOWindowConfigurationInterface.WINDOW_CONFIGURATION_UIMANAGER_PROP);
	 * </pre></code>
	 */
	public static final String WINDOW_CONFIGURATION_UIMANAGER_PROP = "com.dalnefen.app.native.MOWindowConfiguration";
	
	/**
	 * Property name fired when a window's ICC profile changes.
	 */
	public static final String COLOR_PROFILE_PROP = "colorProfile";
	    
	public interface WindowProperties
	{
		public Window getWindow();
		
		public ColorSpace getColorSpace();
		public ICC_Profile getColorProfile();
		
		public void addPropertyChangeListener(PropertyChangeListener l);
		public void removePropertyChangeListener(PropertyChangeListener l);
	}
	
	/** Gets an object whose properties hold information about the window
	 * corresponding to the component <code>comp</code>. Use this to find out about
	 * the color-capabilities of the window containing the component.
	 * 
	 * @param comp  the component contained somewhere within the window 
	 * 		        for which properties are being queried.
	 * @return      an object describing the window containing the component.
	 */
	public WindowProperties getWindowPropertiesForComponent(Component comp);
}
