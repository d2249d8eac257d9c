/*
 * A bean descriptor for MOIconToggleButton, read through the java.beans Introspector. It declares
 * no properties of its own and returns JToggleButton's BeanInfo as additional info, so tools see
 * the inherited properties and events. It also supplies 16 and 32 pixel colour icons from PNG
 * resources. Class objects are looked up by name through loadClass and cached in static fields on
 * first use.
 */
package com.dalnefen.views;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import javax.swing.ImageIcon;

//########################################################################

public class MOIconToggleButtonBeanInfo extends SimpleBeanInfo
{

//#########################################################################

	public MOIconToggleButtonBeanInfo ()
	{
		super ();

		_init ();
	}

//########################################################################

	public PropertyDescriptor[] getPropertyDescriptors ()
	{
		// No properties of our own; let those properties be interrogated
		// on our behalf.
		return (super.getPropertyDescriptors ());
	}

//=========================================================================

	/**
	* Hook the JToggleButton bean info in as additional bean info, so all the
	* JToggleButton properties and events work as they do for a JToggleButton.
	*/
	public BeanInfo[] getAdditionalBeanInfo ()
	{
		try
		{
			BeanInfo[] infos = new BeanInfo[1];

			// The conditional assignment fills jToggleButtonClass on the first call, and later
			// calls reuse the cached class.
			infos[0] = Introspector.getBeanInfo (jToggleButtonClass != null ? jToggleButtonClass : (jToggleButtonClass = loadClass("javax.swing.JToggleButton")));

			return (infos);
		}
		catch (IntrospectionException ie)
		{
			ie.printStackTrace();
		}

		// Reached only when introspection throws; null then tells the introspector there is no
		// additional info.
		return (null);
	}

//=========================================================================

	/**
	* Provide this bean's icon at the requested image size.
	*/
	public Image getIcon (int iconKind)
	{
		if (iconKind == ICON_COLOR_16x16)
		{
			// getResource resolves the bare file name against the package of the bean info class.
			return (new ImageIcon ((beanInfoClass != null ? beanInfoClass : (beanInfoClass = loadClass("com.dalnefen.views.MOIconToggleButtonBeanInfo"))).getResource ("moIconToggleButtonBeanInfoIcon16.png")).getImage ());
		}
		else
		{
			if (iconKind == ICON_COLOR_32x32)
			{
				return (new ImageIcon ((beanInfoClass != null ? beanInfoClass : (beanInfoClass = loadClass("com.dalnefen.views.MOIconToggleButtonBeanInfo"))).getResource ("moIconToggleButtonBeanInfoIcon32.png")).getImage ());
			}
		}
	
		// Every other kind, such as the monochrome icons, falls to SimpleBeanInfo's default.
		return (super.getIcon (iconKind));
	}

//#########################################################################

	private void _init ()
	{}

//########################################################################
	static Class jToggleButtonClass;
	static Class beanInfoClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Turns the checked ClassNotFoundException into an unchecked error with the cause
			// kept, so the inline ternary lookups need no try block.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
