/*
 * Paints a checkmark badge in the north-west corner of a thumbnail, but only when the displayed
 * record's librarian field is true. The constructor attaches the
 * "thumbnail.enhancement.librarianchecked" style and installs the checkmark icon. The field use
 * descriptor asks the hosting fetcher to load that field. Each paint reads the field through
 * shouldDrawIconForRenderable and hands drawing to the badge superclass only on true.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorImpl;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Graphics;
import java.awt.event.KeyListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
	MOMCLibrarianCheckedThumbnailBadgeEnhancement draws a checkmark icon on the receiving
	thumbnail when the record renderable by that thumbnail has a librarian value 
	checked.
	@see MOMCThumbnailBadgeEnhancement
 */
public class MOMCLibrarianCheckedThumbnailBadgeEnhancement 
	extends MOMCThumbnailBadgeEnhancement
{
	public static final int ICON_POSITION = 0;
	public static final String LIBRARIAN_FIELD = "librarian";
	
	public MOMCLibrarianCheckedThumbnailBadgeEnhancement()
	{
		// Places the badge at NORTH_WEST, with slot 0 given by ICON_POSITION.
		super(NORTH_WEST, ICON_POSITION);
		_init();
	}

	/**
		Returns the field use descriptor that allows a hosting fetcher to properly fetch
		data necessary for this enhancement to perform its rendering duties.
		@see MOMCFieldUseDescriptorInterface
		@return MOMCFieldUseDescriptorInterface The field use descriptor.
	*/
	public MOMCFieldUseDescriptorInterface getFieldUseDescriptor()
	{
		// Names the librarian field so the fetcher loads it, since shouldDrawIconForRenderable
		// reads it at paint time.
		return new MOMCFieldUseDescriptorImpl(new String[] { LIBRARIAN_FIELD });
	}

	public Icon getCheckmarkIcon()
	{
		// Loads the bundled image once, on first use. After setCheckmarkIcon, the supplied icon is
		// returned instead.
		if (_checkmarkIcon == null)
		{
			_checkmarkIcon = new ImageIcon(MOMCLibrarianCheckedThumbnailBadgeEnhancement.class
				.getResource("LibrarianCheckedIcon.png"));
		}
		return _checkmarkIcon;
	}

	public void setCheckmarkIcon(Icon icon)
	{
		_checkmarkIcon = icon;
	}

	public boolean shouldDrawIconForRenderable(MOMCRenderableRecord renderable)
	{
		boolean retVal = false;
		try
		{
			if (renderable != null)
			{
				MOMCRecordInterface rec = renderable.record();
				// The field value is cast to Boolean. A MOMCInvalidFieldException is printed and
				// leaves the result false.
				Boolean isChecked = (Boolean)rec.valueForField(LIBRARIAN_FIELD);
				retVal = isChecked.booleanValue();
			}
		}
		catch (MOMCInvalidFieldException ivfe)
		{
			ivfe.printStackTrace();
		}
		return retVal;
	}
	
	public KeyListener getKeyEventHandler()
	{
		return null;
	}
	
	public Object getMouseEventHandler()
	{
		return null;
	}
	
	public void paintEnhancementOnTopOfComponent(MOMCThumbnailComponentInterface comp, Graphics g)
	{
		MOMCRenderableRecord renderable = null;
		if (comp != null)
			renderable = comp.renderableRecord();
		// A null component, a null renderable or an unchecked record draws nothing. Only a checked
		// record reaches the superclass drawing.
		if (renderable != null && shouldDrawIconForRenderable(renderable))
			super.paintEnhancementOnTopOfComponent(comp, g);
	}
	
	private void _init()
	{
		_configureStyle();
		// The icon is set once here and never changed during painting.
		setIcon(getCheckmarkIcon());
	}
	
	private void _configureStyle()
	{
		try
		{
			MOStyleInterface style = MOStyleManager
				.sharedStyleManager().getStyleForPath("thumbnail.enhancement.librarianchecked");
			style.addComponent(this);
		}
		catch (MOStyleException se)
		{
			se.printStackTrace();
		}
	}
	
	private Icon _checkmarkIcon;
}
