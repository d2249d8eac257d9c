/*
 * Describes the combo box to bean tools. The default property introspection is kept, the full
 * JComboBox bean info is added as additional info, and color icons at 16 and 32 pixels are loaded
 * from resources beside the class.
 */
package com.dalnefen.views;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import javax.swing.ImageIcon;

public class MOComboBoxBeanInfo extends SimpleBeanInfo {

	public MOComboBoxBeanInfo() {
		super();
		_init();
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		return super.getPropertyDescriptors();
	}

	public BeanInfo[] getAdditionalBeanInfo() {
		try {
			BeanInfo[] retVal = new BeanInfo[1];
			// If introspection fails, the trace is printed and null is returned, meaning no
			// additional bean info.
			retVal[0] = Introspector.getBeanInfo(javax.swing.JComboBox.class);

			return retVal;
		}
		catch (IntrospectionException ie) {
			ie.printStackTrace();
		}

		return null;
	}

	/**
	 * Icon kinds other than the two color sizes fall back to the superclass, which returns null.
	 */
	public Image getIcon(int iconKind) {
		if (iconKind == BeanInfo.ICON_COLOR_16x16) {
			ImageIcon icon =  new ImageIcon(MOComboBoxBeanInfo.class.getResource(
					"moComboxBoxBeanInfoIcon16.png"));      
			return icon.getImage();
		}
		else if (iconKind == BeanInfo.ICON_COLOR_32x32) {
			ImageIcon icon =  new ImageIcon(MOComboBoxBeanInfo.class.getResource(
					"moComboBoxBeanInfoIcon32.png"));      
			return icon.getImage();
		}

		return super.getIcon(iconKind);
	}

	private void _init() {
	}
}
