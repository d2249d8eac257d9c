/*
 * Supplies JavaBeans introspection data for a bulk scroll view. JPanel's bean info is returned as
 * additional info, so inspectors show the panel's properties and events, and 16- and 32-pixel
 * color icons are loaded as class resources. Class objects are looked up by name once and cached
 * in static fields.
 */
package com.dalnefen.views;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import javax.swing.ImageIcon;

public class MOBulkScrollViewBeanInfo extends SimpleBeanInfo {

    public MOBulkScrollViewBeanInfo() {
        _init();
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return super.getPropertyDescriptors();
    }

    /**
     * Adds the BeanInfo of JPanel so that normal bean inspectors
     * can make use of its hints for setting properties and naming events.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        BeanInfo[] retVal;

        try {
            retVal = new BeanInfo[1];
            retVal[0] = Introspector.getBeanInfo( jPanelClass != null ? jPanelClass : (jPanelClass = classForName("javax.swing.JPanel")));
            return retVal;
        } catch (IntrospectionException ie) {
            ie.printStackTrace();
        }

        // Reached only when introspection fails, so callers get null instead of an array.
        return null;
    }

    public Image getIcon(int iconKind) {
        if( iconKind == BeanInfo.ICON_COLOR_16x16) {
            // The resource path is resolved relative to this class's package.
            return new ImageIcon( (beanInfoClass != null ? beanInfoClass : (beanInfoClass = classForName("com.dalnefen.views.MOBulkScrollViewBeanInfo"))).getResource("moBulkScrollViewBeanInfoIcon16.png")).getImage();
        } else if (iconKind == BeanInfo.ICON_COLOR_32x32) {
            return new ImageIcon( (beanInfoClass != null ? beanInfoClass : (beanInfoClass = classForName("com.dalnefen.views.MOBulkScrollViewBeanInfo"))).getResource("moBulkScrollViewBeanInfoIcon32.png")).getImage();
        } else {
            // Other icon kinds fall back to SimpleBeanInfo, which returns null.
            return super.getIcon(iconKind);
        }
    }

    private void _init() {
    }

    static Class jPanelClass;
    static Class beanInfoClass;

    static Class classForName( String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            // A missing class becomes an unchecked error that carries the lookup failure as its
            // cause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(cnfe);
        }
    }

}
