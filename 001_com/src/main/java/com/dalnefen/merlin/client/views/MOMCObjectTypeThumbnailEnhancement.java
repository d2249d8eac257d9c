/*
 * Paints a badge in the south-east corner of a thumbnail, with an icon that shows the kind of
 * document being rendered. The constructor only attaches the "thumbnail.enhancement.objecttype"
 * style. On each paint, the record's type descriptor chooses one of five lazily loaded icons. That
 * icon is stored with setIcon and then drawn by the badge superclass. Every icon can be replaced
 * through its setter.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordTypeDescriptor;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Graphics;
import java.awt.event.KeyListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
	MOMCObjectTypeThumbnailEnhancement is an MOMCThumbnailEnhancement
	that draws an icon on a thumbnail, the presence of which describes
	the general type of object being rendered by the thumbnail.
*/
public class MOMCObjectTypeThumbnailEnhancement 
	extends MOMCThumbnailBadgeEnhancement
{
	public static final int ICON_POSITION = 0;
	
	public MOMCObjectTypeThumbnailEnhancement()
	{
		// Uses the SOUTH_EAST corner, with slot 0 given by ICON_POSITION.
		super(SOUTH_EAST, ICON_POSITION);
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
		// Returns no descriptor. Icon choice reads only the record's type descriptor, not any
		// fetched field.
		return null;
	}
	
	public Icon getFileIcon()
	{
		// Each icon getter loads its bundled image on first call and caches it. A setter replaces
		// the cached icon.
		if (_fileIcon == null)
		{
			_fileIcon = new ImageIcon(MOMCObjectTypeThumbnailEnhancement.class
				.getResource("DarkFileDocType.png"));
		}
		return _fileIcon;
	}
	
	public void setFileIcon(Icon icon)
	{
		_fileIcon = icon;
	}
	
	public Icon getImageIcon()
	{
		if (_imageIcon == null)
		{
			_imageIcon = new ImageIcon(MOMCObjectTypeThumbnailEnhancement.class
				.getResource("DarkImageDocType.png"));
		}
		return _imageIcon;
	}
	
	public void setImageIcon(Icon icon)
	{
		_imageIcon = icon;
	}

	public Icon getMovieIcon()
	{
		if (_movieIcon == null)
		{
			_movieIcon = new ImageIcon(MOMCObjectTypeThumbnailEnhancement.class
				.getResource("DarkMovieDocType.png"));
		}
		return _movieIcon;
	}
	
	public void setMovieIcon(Icon icon)
	{
		_movieIcon = icon;
	}

	public Icon getPdfIcon()
	{
		if (_pdfIcon == null)
		{
			_pdfIcon = new ImageIcon(MOMCObjectTypeThumbnailEnhancement.class
				.getResource("DarkPDFDocType.png"));
		}
		return _pdfIcon;
	}
	
	public void setPdfIcon(Icon icon)
	{
		_pdfIcon = icon;
	}
	
	public Icon getTextIcon()
	{
		if (_textIcon == null)
		{
			_textIcon = new ImageIcon(MOMCObjectTypeThumbnailEnhancement.class
				.getResource("DarkTextDocType.png"));
		}
		return _textIcon;
	}
	
	public void setTextIcon(Icon icon)
	{
		_textIcon = icon;
	}

	public boolean shouldDrawIconForRenderable(MOMCRenderableRecord renderable)
	{
		// Always true, so every renderable is badged. A null renderable is still skipped in
		// paintEnhancementOnTopOfComponent.
		return true;
	}
	
	public Icon getObjectTypeIconForRecord(MOMCRecordInterface record)
	{
		Icon icon = null;
		if (record != null)
		{
			MOMCRecordTypeDescriptor type = record.getTypeDescriptor();
			// Tests run in order and the first match wins. For example, a type that is none of
			// image, movie, pdf or text falls through to the file icon. A null record yields a
			// null icon.
			if (type.isImageData())
				icon = getImageIcon();
			else if (type.isMovieData())
				icon = getMovieIcon();
			else if (type.isPdfData())
				icon = getPdfIcon();
			else if (type.isTextData())
				icon = getTextIcon();
			else
				icon = getFileIcon();
		}
		return icon;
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
		if (renderable != null)
		{
			Icon icon = getObjectTypeIconForRecord(renderable.record());
			// The single icon slot is reset before every paint, so each thumbnail shows the icon
			// for its own record rather than the last one painted.
			setIcon(icon);
			super.paintEnhancementOnTopOfComponent(comp, g);
		}
	}
	
	private void _init()
	{
		_configureStyle();
	}
	
	private void _configureStyle()
	{
		try
		{
			MOStyleInterface style = MOStyleManager
				.sharedStyleManager().getStyleForPath("thumbnail.enhancement.objecttype");
			style.addComponent(this);
		}
		catch (MOStyleException se)
		{
			se.printStackTrace();
		}
	}
	
	private Icon _fileIcon;
	private Icon _imageIcon;
	private Icon _movieIcon;
	private Icon _pdfIcon;
	private Icon _textIcon;
}
