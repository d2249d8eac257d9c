/*
 * Builds presenter buttons that paint no opaque background of their own and use white bold text
 * inside a 4-pixel empty border, by overriding createButtonWithNameAndIcon to return the nested
 * MOTRVPButton; everything else comes from MOResizingViewPresenter.
 */
package com.dalnefen.views;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

/**
 * <code>MOTranslucentResizingViewPresenter</code> is a concrete subclass of <code>MOResizingViewPresenter</code>
 * that provides a presentation using a semi-transparent button appearance.
 */
public class MOTranslucentResizingViewPresenter extends MOResizingViewPresenter
{
	protected class MOTRVPButton extends MORVPButton
	{
		public MOTRVPButton(String text, Icon icon)
		{
			super(text,  icon);
			setOpaque(false);
			setBorder(new EmptyBorder(4, 4, 4, 4));
			setForeground (Color.white);
			setFont(getFont().deriveFont(Font.BOLD));
		}
		
		/**
		 * Returns null for the selected border color, while the selected fill is a fixed mid-gray
		 * (128, 128, 128).
		 */
		public Color selectedBackgroundBorderColor()
		{
			return null;
		}
		
		public Color selectedBackgroundFillColor()
		{
			return _selectedBgFillColor;
		}
		
		private Color _selectedBgFillColor = new Color(128,128,128);
	}
	
    public MOTranslucentResizingViewPresenter()
    {
    	super();
    	_init();
    }
    
    public MOTranslucentResizingViewPresenter(Container resizeTarget)
    {
    	super(resizeTarget);
    	_init();
    }
    
    public AbstractButton createButtonWithNameAndIcon(String name, Icon icon)
    {
    	AbstractButton retVal = new MOTRVPButton(name, icon);
    	return retVal;
    }
    
    private void _init()
    {
    }
    
}
