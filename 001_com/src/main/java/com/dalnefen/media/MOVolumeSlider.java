/*
 * Draws a low-volume icon and a high-volume icon at the two ends of the slider's track: low at the
 * left or bottom, high at the right or top. adjustComputedSizes runs the superclass's version,
 * keeps the resulting preferred size as the bare track size, then grows the minimum and preferred
 * sizes to fit both icons and the spacing. getInteriorBounds shrinks the superclass's area to the
 * gap between the icons and centres it across the track to that stored size. paintVolumeIcons
 * places the icons within the full superclass area.
 */
package com.dalnefen.media;

import com.dalnefen.views.MOTranslucentPaletteSlider;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
	MOVolumeSlider is a subclass of MOTranslucentPaletteSlider whose graphics
	reflect the current semantics of the slider.

 		@see MOTranslucentPaletteSlider
**/

public class MOVolumeSlider extends MOTranslucentPaletteSlider {

	public MOVolumeSlider() {
		_init();
	}
	
	public MOVolumeSlider(int orientation) {
		super(orientation);
		_init();
	}
	
	public MOVolumeSlider(int orientation, int min, int max, int value) {
		super(orientation, min, max, value);
		_init();
	}
	
	public Icon highVolumeIcon() {
		// Loaded once from image resources named relative to this class, then reused.
		if (_highVolumeIcon == null)
			_highVolumeIcon = createIcon("HighSpeaker.png");
		return _highVolumeIcon;
	}

	public Icon lowVolumeIcon() {
		if (_lowVolumeIcon == null)
			_lowVolumeIcon = createIcon("LowSpeaker.png");
		return _lowVolumeIcon;
	}
	
///	Size/Shape Methods  --  MOVolumeSlider  --  public-in-subclass///////////
	
	protected Dimension adjustSizeForIcons(Dimension size) {
		Dimension retVal = new Dimension(size);
		// When horizontal, the width grows by both icon widths plus two 4-pixel gaps, and the
		// height rises to an icon taller than the input; a 100 x 10 size with 16 x 16 icons
		// becomes 140 x 16. Vertical swaps the axes.
		Icon lo = lowVolumeIcon(), hi = highVolumeIcon();

		if (getOrientation() == HORIZONTAL) {
			int loHeight = lo.getIconHeight(), hiHeight = hi.getIconHeight();
			retVal.width += 2 * _ICON_SPACING + lo.getIconWidth() + hi.getIconWidth();
			if (loHeight > size.height) retVal.height = loHeight;
			if (hiHeight > size.height) retVal.height = hiHeight;
		} else {
			int loWidth = lo.getIconWidth(), hiWidth = hi.getIconWidth();
			retVal.height += 2 * _ICON_SPACING + lo.getIconHeight() + hi.getIconHeight();
			if (loWidth > size.width) retVal.width = loWidth;
			if (hiWidth > size.width) retVal.width = hiWidth;
		}
		
		return retVal;
	}
	
	protected Icon createIcon(String resource) {
		ImageIcon retVal = new ImageIcon(
			MOVolumeSlider.class.getResource(resource));
		return retVal;
	}
	
	protected Rectangle highVolumeIconBoundsForBounds(Rectangle bounds) {
		// Pinned to the right edge when horizontal or the top edge when vertical; across the other
		// axis it is centred if the icon is smaller, otherwise it takes the icon's size.
		Rectangle retVal = new Rectangle(bounds);
		Icon icon = highVolumeIcon();
		Dimension iconSize = new Dimension(icon.getIconWidth(), icon.getIconHeight());
		
		if (getOrientation() == HORIZONTAL) {
			int width = iconSize.width;
			retVal.x = retVal.x + retVal.width - width;
			retVal.width = width;	// center:
			if (iconSize.height < retVal.height) {
				int diff = iconSize.height / 2;	
				retVal.y += (retVal.height / 2) - diff;
			} else
				retVal.height = iconSize.height;
		} else {
			retVal.height = iconSize.height;
			if (iconSize.width < retVal.width) {
				retVal.x += retVal.width / 2 - iconSize.width / 2;
			} else
				retVal.width = iconSize.width;
		
		}
		
		return retVal;
	}
	
	protected Rectangle lowVolumeIconBoundsForBounds(Rectangle bounds) {
		// Mirrors the high icon: pinned to the left edge when horizontal, the bottom edge when
		// vertical.
		Rectangle retVal = new Rectangle(bounds);
		Icon icon = lowVolumeIcon();
		Dimension iconSize = new Dimension(icon.getIconWidth(), icon.getIconHeight());
		
		if (getOrientation() == HORIZONTAL) {
			retVal.width = iconSize.width;
			if (iconSize.height < retVal.height) {
				retVal.y += (retVal.height / 2) - (iconSize.height / 2);
			} else
				retVal.height = iconSize.height;
		} else {
			int height = iconSize.height;
			retVal.y = retVal.y + retVal.height - height;
			retVal.height = height;
			if (iconSize.width < retVal.width)
				retVal.x += retVal.width / 2 - iconSize.width / 2;
			else
				retVal.width = iconSize.width;
		}
	
		return retVal;
	}
	
	protected Rectangle getInteriorBounds() {
		// Horizontal example: an area at x 0, 100 wide, with 16-pixel icons. The low icon ends at
		// 16, so the track starts at 20; the high icon starts at 84, so the track ends at 80. The
		// result is x 20, width 60.
		Rectangle retVal = super.getInteriorBounds();	// normal = sensitive track rectangle
		Rectangle lo = lowVolumeIconBoundsForBounds(retVal), 
			hi = highVolumeIconBoundsForBounds(retVal);
		Dimension sliderPrefSize = getSliderPreferredSize();

		if (getOrientation() == HORIZONTAL) {
			int offset = lo.x + lo.width + _ICON_SPACING;	//  right of lo icon

			retVal.width -= offset - retVal.x;
			retVal.x = offset;

			offset = hi.x - _ICON_SPACING;	//  left of hi icon
			retVal.width -= (retVal.x + retVal.width - offset);
			retVal.width = offset - retVal.x;
			
			// The stored size is null until adjustComputedSizes runs, and centring is skipped
			// then.
			if (sliderPrefSize != null && sliderPrefSize.height < retVal.height) {
				retVal.y += Math.round(retVal.height / 2f - sliderPrefSize.height / 2f);
				retVal.height = sliderPrefSize.height;
			}
		} else {
			int offset = hi.y + hi.height + _ICON_SPACING;	//  hi icon bottom
			retVal.height -= offset - retVal.y;
			retVal.y = offset;

			offset = lo.y - _ICON_SPACING;	//  lo icon top
			retVal.height -= (retVal.y + retVal.height - offset);
			retVal.height = offset - retVal.y;
			
			if (sliderPrefSize != null && sliderPrefSize.width < retVal.width) {
				retVal.x += Math.round(retVal.width / 2f - sliderPrefSize.width / 2f);
				retVal.width = sliderPrefSize.width;
			}
		}
		
		return retVal;
	}
	
	protected Dimension getSliderPreferredSize() { return _sliderPreferredSize; }
	
	protected void paintVolumeIcons(Graphics g) {
		// Uses the superclass's full interior rather than this class's shrunk track area, so the
		// icons sit at the outer ends.
		Rectangle b = super.getInteriorBounds();
		Rectangle lo = lowVolumeIconBoundsForBounds(b), hi = highVolumeIconBoundsForBounds(b);
		lowVolumeIcon().paintIcon(this, g, lo.x, lo.y);
		highVolumeIcon().paintIcon(this, g, hi.x, hi.y);
	}

	protected void setSliderPreferredSize(Dimension size) { _sliderPreferredSize = size; }
	
//	  Mutation  --  public-in-subclass
	protected void adjustComputedSizes() {
		super.adjustComputedSizes();
		// Read after the superclass has sized the slider but before the icons are added, so it
		// records the bare track size that getInteriorBounds centres on.
		Dimension pref = getPreferredSize();

		setMinimumSize(adjustSizeForIcons(getMinimumSize()));
		setPreferredSize(adjustSizeForIcons(pref));
		setSliderPreferredSize(pref);	//  ...for bounds adjustment
	}

	protected void paintComponent(Graphics g) {
		// The icons are painted before the superclass paints, so the slider drawing lands on top
		// of them.
		paintVolumeIcons(g);
		super.paintComponent(g);
	}
	

	//  Ivars  --  MOVolumeSlider 
	private Dimension _sliderPreferredSize;
	
	//  Icons
	private Icon _lowVolumeIcon, _highVolumeIcon;
	
//---------------------------  PRIVATE METHODS  ----------------------------

	private void _init() {
	}


	
	//  Constants  --  MOVolumeSlider
	private static final int _ICON_SPACING = 4;

}
