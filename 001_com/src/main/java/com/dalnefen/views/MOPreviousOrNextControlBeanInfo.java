/*
 * Describes the previous/next control to bean tools. It adds the JPanel bean info as additional
 * info, so the panel's inherited properties are reported, and it supplies 16- and 32-pixel color
 * icons loaded as resources beside this class. The Class objects for JPanel and for this class are
 * looked up by name once and cached in static fields shared by all instances.
 */
package com.dalnefen.views;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import javax.swing.ImageIcon;

public class MOPreviousOrNextControlBeanInfo extends SimpleBeanInfo {
/**
 * Cached JPanel class, filled on the first call of getAdditionalBeanInfo and reused afterwards.
 */
static Class jPanelClass;

/**
 * Cached class of this bean info, filled on the first icon request; icon resource names resolve
 * relative to its package.
 */
static Class beanInfoClass;

public MOPreviousOrNextControlBeanInfo() {
    this._init();
}


/**
 * Loads a class by name. A ClassNotFoundException becomes a NoClassDefFoundError with the original
 * as its cause, and the outer catch rethrows any throwable unchecked, so callers declare nothing.
 */
static Class classForName(String className) {
    try {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    } catch (Throwable t) {
        throw sneakyThrow(t);
    }
}

/** Rethrows the given throwable without requiring it to be declared. */
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
}


public PropertyDescriptor[] getPropertyDescriptors() {
    return super.getPropertyDescriptors();
}

public BeanInfo[] getAdditionalBeanInfo() {
    try {
        BeanInfo[] infos = new BeanInfo[1];
        
        // On IntrospectionException the trace is printed and null is returned instead of the
        // array.
        infos[0] = Introspector.getBeanInfo(
            this.jPanelClass == null   
                ? (this.jPanelClass = this.classForName("javax.swing.JPanel")) 
                : this.jPanelClass
        );
        
        return infos;
        
    } catch (IntrospectionException ie) {
        ie.printStackTrace();  
    }
    
    return null;
}	

public Image getIcon(int iconKind) {
    if (iconKind == BeanInfo.ICON_COLOR_16x16) 
        return new ImageIcon(
            (this.beanInfoClass == null
                ? (this.beanInfoClass = classForName("com.dalnefen.views.MOPreviousOrNextControlBeanInfo"))
                : this.beanInfoClass
            ).getResource("MOPreviousOrNextControlBeanInfoIcon16.png")
        ).getImage();

    else if (iconKind == BeanInfo.ICON_COLOR_32x32)
        return new ImageIcon(
            (this.beanInfoClass == null
                ? (this.beanInfoClass = classForName("com.dalnefen.views.MOPreviousOrNextControlBeanInfo"))
                : this.beanInfoClass
            ).getResource("MOPreviousOrNextControlBeanInfoIcon32.png")
        ).getImage();
    
    else
        return super.getIcon(iconKind);
}

private void _init() {
}
}
