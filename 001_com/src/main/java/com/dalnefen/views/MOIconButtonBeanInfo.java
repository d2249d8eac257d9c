/*
 * Describes MOIconButton to JavaBeans introspection. It adds JButton's full BeanInfo as additional
 * info and leaves property descriptors to default introspection. It supplies 16x16 and 32x32 color
 * icons loaded as resources relative to this class. Class objects are resolved by name once and
 * cached in static fields.
 */
package com.dalnefen.views;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import javax.swing.ImageIcon;

public class MOIconButtonBeanInfo extends SimpleBeanInfo {

	static Class jButtonClass;

	public MOIconButtonBeanInfo() {
		super();
		_init();
	}
	
	public PropertyDescriptor[] getPropertyDescriptors() {
        // SimpleBeanInfo returns null here, which tells the Introspector to discover properties by
        // reflection.
        return super.getPropertyDescriptors();
    }

    public BeanInfo[] getAdditionalBeanInfo() {
        BeanInfo jButtonBI = null;
        try {
            // If JButton cannot be introspected, the stack trace is printed and null is returned,
            // so no additional info is supplied.
            jButtonBI = Introspector.getBeanInfo( jButtonClass != null ? jButtonClass : (jButtonClass = classForName("javax.swing.JButton")) );
        } catch (IntrospectionException ie) {
            ie.printStackTrace();
            return null;
        }
        BeanInfo[] result;
        result = new BeanInfo[1];
        result[0] = jButtonBI;
        return result;
    }

    public Image getIcon( int iconKind ) {
        if (iconKind == BeanInfo.ICON_COLOR_16x16) {
           return new ImageIcon( beanInfoClass != null ? beanInfoClass.getResource("moIconButtonBeanInfoIcon16.png") : (beanInfoClass = classForName("com.dalnefen.views.MOIconButtonBeanInfo")).getResource("moIconButtonBeanInfoIcon16.png") ).getImage();
        }
        if (iconKind == BeanInfo.ICON_COLOR_32x32) {
           return new ImageIcon( beanInfoClass != null ? beanInfoClass.getResource("moIconButtonBeanInfoIcon32.png") : (beanInfoClass = classForName("com.dalnefen.views.MOIconButtonBeanInfo")).getResource("moIconButtonBeanInfoIcon32.png")).getImage();
        }
        // Every other icon kind, including the monochrome ones, goes to SimpleBeanInfo, which
        // returns null.
        return super.getIcon( iconKind );
    }
	
	private void _init() { }

    static Class beanInfoClass;
    static Class classForName( String name ) {
            Class theClass;
            try {
                    theClass = Class.forName( name );
            } catch (ClassNotFoundException e) {
                    Throwable t = new NoClassDefFoundError();
                    t.initCause(e);
                    throw (NoClassDefFoundError)t;
            }
            return theClass;
    }
	
}
