/*
 * Bean metadata for the stop icon button. It supplies color 16 and 32 pixel icons loaded next to
 * MOIconButtonBeanInfo. Any other icon kind falls back to the parent class.
 */
package com.dalnefen.views;

import java.awt.Image;
import java.beans.BeanInfo;

import javax.swing.ImageIcon;

public class MOStopIconButtonBeanInfo extends MOIconButtonBeanInfo
{
	public MOStopIconButtonBeanInfo()
	{
		super();
		_init();
	}
	
	public Image	getIcon(int iconKind)
	{
		if (iconKind == BeanInfo.ICON_COLOR_16x16)
		{
			return new ImageIcon(MOIconButtonBeanInfo.class.getResource("moStopIconButtonBeanInfoIcon16.png")).getImage();
		}
		else if (iconKind == BeanInfo.ICON_COLOR_32x32)
		{
			return new ImageIcon(MOIconButtonBeanInfo.class.getResource("moStopIconButtonBeanInfoIcon32.png")).getImage();
		}
		else
		{
			return super.getIcon(iconKind);
		}
	}

	private void _init()
	{
	}
}
