/*
 * Describes MOMenuButton to bean tools: properties come from default introspection, the
 * JToggleButton bean info is chained as additional info, and 16 and 32 pixel color icons are
 * loaded from resources beside this class.
 */
package com.dalnefen.views;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

  public class MOMenuButtonBeanInfo extends SimpleBeanInfo {
    public MOMenuButtonBeanInfo() {
        super();
        _init();
    }
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        // SimpleBeanInfo returns null here, which tells the Introspector to find properties by
        // reflection.
        return(super.getPropertyDescriptors());
    }
    
    public BeanInfo[] getAdditionalBeanInfo() {
        try {
            BeanInfo[] infos = new BeanInfo[1];
            
            infos[0] =
                Introspector.getBeanInfo(
                    JToggleButton.class);
            
            return infos;
        } catch (IntrospectionException ie) {
            ie.printStackTrace();
            
            return null;
        }
    }
    
    public Image getIcon(int iconKind) {
        if (iconKind == BeanInfo.ICON_COLOR_16x16) {
            return new ImageIcon(
                MOMenuButtonBeanInfo.class.getResource(
                    "moMenuButtonBeanInfoIcon16.png")).getImage();
        } else if (iconKind == BeanInfo.ICON_COLOR_32x32) {
            return new ImageIcon(
                MOMenuButtonBeanInfo.class.getResource(
                    "moMenuButtonBeanInfoIcon32.png")).getImage();
        } else {
            // Other icon kinds, such as monochrome, get the superclass result, which is null.
            return super.getIcon(iconKind);
        }
    }
    
      // private methods and vars
    
    private void _init() {
    }
}
