/*
 * Supplies bean metadata for MOTranslucentPaletteButton to visual builders. Properties are left to
 * the Introspector, the inherited JButton metadata is attached as additional bean info, and the
 * 16x16 and 32x32 colour icons are loaded from PNG resources beside this class. Every other icon
 * request falls back to SimpleBeanInfo.
 */
package com.dalnefen.views;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * This class is a BeanInfo object for the MOTranslucentPaletteButton component. The icons are loaded
 *   from the class resource paths directly.
 *
 */
public class MOTranslucentPaletteButtonBeanInfo extends SimpleBeanInfo {

    //
    //  ************* PUBLIC API *********************
    //

    /**
     * (Overridden)
     */
    public PropertyDescriptor[] getPropertyDescriptors ()
    {
        PropertyDescriptor[]    descrips;
        
        // SimpleBeanInfo answers null here, which tells the Introspector to discover the
        // properties by reflection.
        descrips = super.getPropertyDescriptors();
        return descrips;
    }

    /**
     * (Overridden)
     */
    public BeanInfo[] getAdditionalBeanInfo ()
    {
        BeanInfo[]              infos;
        
        try {
            
            infos = new BeanInfo[1];
            
            if (jButtonClass == null)
                jButtonClass = JButton.class;
                        
            // Introspects JButton so that its properties and events also apply to this bean; an
            // IntrospectionException prints its stack trace and yields null, meaning no additional
            // info.
            infos[0] = Introspector.getBeanInfo(jButtonClass);
        }
        catch (IntrospectionException ie) {
            
            ie.printStackTrace();
            
            infos = null;
        }
        
        return infos;
    }

    /**
     * (Overridden)
     */
    public Image getIcon (int iconId)
    {
        // Only the colour 16x16 and 32x32 ids are handled; mono and any other ids fall through to
        // SimpleBeanInfo, which returns null.
        if (iconId == ICON_COLOR_16x16) {
            
            if (beanInfoClass == null)
                beanInfoClass = MOTranslucentPaletteButtonBeanInfo.class;
                
            // Class.getResource resolves the bare file name relative to this class's package.
            return (new ImageIcon(beanInfoClass.getResource("moTranslucentButtonBeanInfo16.png"))).getImage();
        } else if (iconId == ICON_COLOR_32x32) {
            
            if (beanInfoClass == null)
                beanInfoClass = MOTranslucentPaletteButtonBeanInfo.class;
                
            return (new ImageIcon(beanInfoClass.getResource("moTranslucentButtonBeanInfo32.png"))).getImage();
        }

        return super.getIcon(iconId);
    }

    //
    //  ************* INITIALIZATION METHODS *******************
    //

    /**
     * Create a new bean info object.
     */	
    public MOTranslucentPaletteButtonBeanInfo ()
    {
        super();

        _init();
    }

    private void _init ()
    {
    }

    //
    //  ************* DATA MEMBERS *******************
    //
    static Class                jButtonClass;
    static Class                beanInfoClass;
    
}
