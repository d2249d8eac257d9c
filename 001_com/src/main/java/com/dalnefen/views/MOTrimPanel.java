package com.dalnefen.views;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * <code>MOTrimPanel</code> serves as the window "trim" component.
 * It is a subclass of <code>MOGradientPanel</code> whose colors are taken from
 * the UIManager defaults and the "panel.trim" style.
 *        
 * @see MOGradientPanel
 */
public class MOTrimPanel extends MOGradientPanel
{
	// =======================================================================
	// Constants
	// ========================================================================
	public static final Color DEFAULT_TRIM_BG_COLOR = new Color(235, 235, 235);
	/**
	 * Default for the trim foreground when UIManager has no accent colour.
	 */
	public static final Color DEFAULT_TRIM_FG_COLOR = Color.white;

	// =======================================================================
	// Constructors
	// ========================================================================
    public MOTrimPanel()
    {
    	super();
    	_init();
    }
    
    /**
     * Overridden to never let the preferred size fall below the minimum size
     * @return the current preferred size for the receiver's size hints.
     */
	
    public Dimension getPreferredSize()
    {
    	// Copied, so that raising it to the minimum does not alter the Dimension returned by
    	// super.
    	Dimension retVal = new Dimension(super.getPreferredSize());
    	Dimension minSize = getMinimumSize();
    	if (retVal.width < minSize.width)
    	{
    		retVal.width = minSize.width;
    	}
    	if (retVal.height < minSize.height)
    	{
    		retVal.height = minSize.height;
    	}
    	return retVal;
    }
    
	//------------------------------------------------------------------------

    /**
     * Sets the background and foreground colors based on
     * current UIManager defaults and registers with the trim style.
     */
    
    protected void configureColors()
    {
		UIDefaults defaults = UIManager.getDefaults();
		// Each colour comes from UIManager first and falls back to the class constant when the key
		// is absent.
		Color color =  defaults.getColor("com.dalnefen.app.alternateBackgroundColor");
		if (color == null)
		{
			color = DEFAULT_TRIM_BG_COLOR;
		}
    	
		setBackground(color);
		color =  defaults.getColor("com.dalnefen.app.alternateAccentBackgroundColor");
		if (color == null)
		{
			color = DEFAULT_TRIM_FG_COLOR;
		}
		setForeground(color);
		
		// Style customization
		try
		{
			MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel.trim");
			// Registers with the shared "panel.trim" style. A style lookup failure is only
			// printed, and the UIManager colours set above stay in effect.
			style.addComponent(this);
		}
		catch (MOStyleException se)
		{
			se.printStackTrace();
		}
    }
    
	// =======================================================================
	// Private Methods
	// ========================================================================
    private void _init()
    {
    	configureColors();
    	setFocusable(false);
    	// Opaque so that the gradient paints the whole area and nothing shows through.
    	setOpaque (true);
    }
}
