/*
 * Supplies JavaBeans metadata for MOColorWell to builder tools. Properties fall back to
 * SimpleBeanInfo defaults, and JButton's bean info is added so that inherited button properties
 * appear as well. The 16x16 and 32x32 color icons are read from PNG files stored next to this
 * class. Class objects for JButton and for this class are looked up by name once and kept in
 * static fields.
 */
package com.dalnefen.views;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import javax.swing.ImageIcon;

//------------------------------------------------------------------------------
public class MOColorWellBeanInfo extends SimpleBeanInfo
{

    public MOColorWellBeanInfo ()
    {
        _init();
    }

    public PropertyDescriptor[] getPropertyDescriptors ()
    {
        // A null result from SimpleBeanInfo tells the Introspector to find properties through
        // reflection.
        return super.getPropertyDescriptors();
    }

    public BeanInfo[] getAdditionalBeanInfo ()
    {
        // If introspecting JButton fails, the trace is printed and null is returned in place of
        // the array.
        try {return new BeanInfo[] { Introspector.getBeanInfo(
                            jButtonClass != null ? jButtonClass : (jButtonClass = loadClass("javax.swing.JButton")))}; }
        catch ( IntrospectionException ie )
        {
            ie.printStackTrace();
            return null;
        }
    }

    public Image getIcon (int iconKind)
    {
        if ( iconKind == BeanInfo.ICON_COLOR_16x16 )
        {
            // The PNG name is relative, so it is looked up in this class's own package.
            return new ImageIcon(
                    (ownClass != null ? ownClass : (ownClass = loadClass("com.dalnefen.views.MOColorWellBeanInfo"))).
                    getResource("moColorWellBeanInfoIcon16.png")).getImage();
        }
        else if ( iconKind == BeanInfo.ICON_COLOR_32x32 )
        {
            return new ImageIcon(
                    (ownClass != null ? ownClass : (ownClass = loadClass("com.dalnefen.views.MOColorWellBeanInfo"))).
                    getResource("moColorWellBeanInfoIcon32.png")).getImage();
        }
        else
        {
            // Other icon kinds get SimpleBeanInfo's null, meaning no icon.
            return super.getIcon(iconKind);
        }
    }

    private void _init ()
    {
    }

    /**
     * Filled lazily by the ternary expressions in the methods above.
     */
    static Class jButtonClass;
    static Class ownClass;

    static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);

		} catch (ClassNotFoundException ex)
		{
			// Wrapping in NoClassDefFoundError keeps the ClassNotFoundException as the cause while
			// removing the need to declare it.
			throw (NoClassDefFoundError) new NoClassDefFoundError()
					.initCause(ex);
		}
	}
}
