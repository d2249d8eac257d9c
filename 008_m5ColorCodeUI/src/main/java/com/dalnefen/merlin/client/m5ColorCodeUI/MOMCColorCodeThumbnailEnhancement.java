/*
 * Paints small colored shape markers on a record thumbnail, one for each configured color-code
 * field whose value matches one of that field's match rules. On each top-layer paint it reads the
 * field configs from the config context and turns each into a colored shape icon. The first half
 * of the fields go to the left of the thumbnail's date label and the rest go to its right, and a
 * left-half field moves to the right when the left has no room. Shape icons are built once and
 * shared by name, so each lookup recolors the shared instance just before it is painted.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.views.MOMCThumbnailComponent;
import com.dalnefen.merlin.client.views.MOMCThumbnailComponentInterface;
import com.dalnefen.merlin.client.views.MOMCThumbnailEnhancementInterface;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MOStringUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyListener;
import java.util.HashMap;

import javax.swing.JComponent;

public class MOMCColorCodeThumbnailEnhancement implements MOMCThumbnailEnhancementInterface {
	
	public MOMCColorCodeThumbnailEnhancement() {
        super();
        _init();
    }
    
    public MOMCColorCodeConfigContext getConfigContext() {
        return _context;
    }
	
	/**
	 * The context must be set before painting; while it is null, nothing is drawn.
	 */
	public void setConfigContext(MOMCColorCodeConfigContext context) {
        _context = context;
    }
    
	// interface MOMCThumbnailEnhancementInterface
	
	public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
        return null;
    }
    
    public KeyListener getKeyEventHandler() {
        return null;
    }
    
    public Object getMouseEventHandler() {
        return null;
    }
    
    /**
     * Reserves no insets; the markers are drawn into the free strip beside the date label.
     */
    public Insets getRequiredContentInsets() {
        return ZERO_INSETS;
    }
	
	public void paintEnhancementBehindComponent(MOMCThumbnailComponentInterface comp, Graphics g) {
	}
	
	/**
	 * Each config gets a 14-pixel slot whether or not its field matched, so unmatched fields leave
	 * gaps and do not shift the others.
	 */
	public void paintEnhancementOnTopOfComponent(MOMCThumbnailComponentInterface comp, Graphics g) {
    	Rectangle[] freeSpace = null;
    	MOMCColorCodeConfigContext context = getConfigContext();
    	if (context != null) {
    		MOMCColorCodeFieldConfig[] fieldConfigs = context.getColorCodeFields();
    		MOMCRecordInterface record = comp.record();
			// Example: 5 configs give ceil(2.5) = 3, so indices 0 to 2 try the left side and
			// indices 3 and 4 go to the right.
			int halfOfConfigs = (int)Math.ceil(((double)fieldConfigs.length) / 2.0);
			for (int i = 0; i < fieldConfigs.length; i++) {
				MOMCShapeIcon shape = getIconForField(record, fieldConfigs[i]);
				// The free-space rectangles are measured once per paint, on the first config, and
				// are then narrowed as slots are used.
				if (freeSpace == null) {
					JComponent label = null;
					if (comp instanceof MOMCThumbnailComponent) {
						label = ((MOMCThumbnailComponent)comp).dateLabel();
					}
					freeSpace = getLeadingAndTrailingBoundsForLabel(comp, label);
				}
				Rectangle bounds = freeSpace[LEADING];
				// A slot is the 12-pixel icon plus 2 pixels of padding, which is 14 pixels.
				int shapeWidth = ICON_SIZE.width + PADDING;
				if (i < halfOfConfigs && (shapeWidth <= bounds.width)) {
					if (shape != null) {
						paintShapeInBounds(g, comp, shape, LEADING, bounds);
					}
					// The left rectangle is narrowed even when shape is null, which keeps each
					// field's slot position fixed.
					bounds.x += shapeWidth;
					bounds.width -= shapeWidth;
				} else {
					// Reached by right-half configs and by left-half configs that no longer fit on
					// the left. Right-side shapes fill inward from the right edge by shrinking
					// only the width. When neither side has 14 pixels left, the config is skipped.
					bounds = freeSpace[TRAILING];
					if (shapeWidth <= bounds.width) {
						if (shape != null) {
							paintShapeInBounds(g, comp, shape, TRAILING, bounds);
						}
						bounds.width -= shapeWidth;
					}
				}
			}
    	}
	}
	
	protected MOMCShapeIcon configureShape(MOMCShapeIcon icon) {
		// Every shared icon is 12x12 with a near-black foreground; the background is set later,
		// for each match.
		icon.setSize(ICON_SIZE);
		icon.setForeground(new Color(0x10, 0x10, 0x10));
		return icon;
	}
	
	/**
	 * Builds one icon of each of the four shapes; their shape names become the lookup keys in
	 * getIconForName.
	 */
	protected MOMCShapeIcon[] createShapeIcons() {
		MOMCShapeIcon[] retVal = new MOMCShapeIcon[4];
		int i = 0;
		retVal[i++] = configureShape(new MOMCCircleIcon());
		retVal[i++] = configureShape(new MOMCSquareIcon());
		retVal[i++] = configureShape(new MOMCTriangleIcon());
		retVal[i++] = configureShape(new MOMCDiamondIcon());
		return retVal;
	}
	
	/**
	 * Returns null when the record has no matching value. Otherwise it returns the shared icon
	 * named by the config's shape, recolored with the color of the first matching rule.
	 */
	protected MOMCShapeIcon getIconForField(MOMCRecordInterface record, MOMCColorCodeFieldConfig fieldConfig) {
		MOMCShapeIcon retVal = null;
		Color color = getValueMatchColorForField(record, fieldConfig);
		if (color != null) {
			MOMCShapeIcon fieldIcon = fieldConfig.getShape();
			// The config's own icon only supplies the name; the icon that is drawn is the shared
			// instance, so its background is overwritten on every lookup.
			retVal = getIconForName(fieldIcon.shapeName());
			retVal.setBackground(getRenderColorForColor(color));
		}
		return retVal;
	}
	
	/**
	 * The map is filled on the first call and reused afterwards; an unknown name yields null.
	 */
	protected MOMCShapeIcon getIconForName(String shapeName) {
		// lazily build the shared icons, keyed by shape name
		if (_iconsByName == null) {
			_iconsByName = new HashMap(4);
			MOMCShapeIcon[] icons = createShapeIcons();
			for (int i = 0; i < icons.length; i++) {
				MOMCShapeIcon shape = icons[i];
				_iconsByName.put(shape.shapeName(), shape);
			}
		}
		return (MOMCShapeIcon)_iconsByName.get(shapeName);
	}
	
	/**
	 * Returns the left and right free strips at the label's height. Example: a thumbnail 200 wide
	 * with a label at x=60, width 80 gives a left strip (20, y, 40, h) and a right strip (140, y,
	 * 40, h); each strip fits two 14-pixel slots.
	 */
	protected Rectangle[] getLeadingAndTrailingBoundsForLabel(MOMCThumbnailComponentInterface thumb, Component label) {
		Rectangle labelBounds;
		if (label != null) {
			labelBounds = label.getBounds();
		} else {
			Rectangle tBounds = thumb.getBounds();
			// With no label, a zero-width, 16-pixel-high placeholder at the bottom center splits
			// the thumbnail into two equal halves.
			labelBounds = new Rectangle(tBounds.width / 2, tBounds.height - 16, 0, 16);
		}
		int leadingOffset = getLeadingOffset();
		Rectangle leading = new Rectangle(leadingOffset, labelBounds.y, labelBounds.x - leadingOffset, labelBounds.height);
		int trailingOffset = getTrailingOffset();
		int maxX = labelBounds.x + labelBounds.width;
		Rectangle trailing = new Rectangle(maxX, labelBounds.y, thumb.getWidth() - trailingOffset - maxX, labelBounds.height);
		return new Rectangle[] { leading, trailing };
	}
	
	protected int getLeadingOffset() {
		return 20;
	}
	
	/**
	 * Overridable hook that maps a match color to the painted color; here it returns the color
	 * unchanged.
	 */
	protected Color getRenderColorForColor(Color color) {
		return color;
	}
	
	protected String getStringValueForObject(Object value) {
        if (value != null) {
            return value.toString();
        }
        return null;
    }
	
	protected int getTrailingOffset() {
		return 20;
	}
	
	/**
	 * Returns the color of the first rule, in array order, that matches the record's value for the
	 * field, or null when there is no record, no value or no match. A MOMCInvalidFieldException is
	 * printed and also gives null.
	 */
	protected Color getValueMatchColorForField(MOMCRecordInterface record, MOMCColorCodeFieldConfig fieldConfig) {
		if (record == null) return null;
		Color retVal = null;
		try {
			// get the field named for the field config
			String fieldName = fieldConfig.getFieldConfig().fieldName();
			if (!(record.hasValuesForFields(new String[]{fieldName}))) {
				return null;
			}
			String fieldValue = getStringValueForObject(record.valueForField(fieldName));
			if (fieldValue != null) {
				// Only the field value is upper-cased; the condition text is compared as given.
				fieldValue = fieldValue.toUpperCase();
				// get the value matches for the field config
				MOMCValueMatchConfig[] valueMatches = fieldConfig.getValueMatchCriteria();
				// see if any match
				for (int i = 0; retVal == null && i < valueMatches.length; i++) {
					MOMCValueMatchConfig config = valueMatches[i];
					// The loop condition stops at the first match, so the order of the rules sets
					// their priority.
					if (isValueMatchForFieldValue(config, fieldValue)) {
						retVal = config.getColor();
					}
				}
			}
			// return the color for the first matching value match if there is one
		} catch (MOMCInvalidFieldException ife) {
			// the field isn't in the record
			ife.printStackTrace();
		}
		return retVal;
	}
	
	/**
	 * Without the whole-word option, any substring occurrence matches. With it, the match must be
	 * bounded by whitespace or the ends of the value. Examples: "RED" matches in "RED CAR" but not
	 * in "REDS".
	 */
	protected boolean isValueMatchForFieldValue(MOMCValueMatchConfig valueMatch, String fieldValue) {
		boolean retVal = false;
		String conditionText = valueMatch.getConditionText();
		if (conditionText != null) {
			// Only the first occurrence is tested. "RED" in "TIRED RED" is found at index 2, and
			// the preceding 'I' rejects it.
			int foundAtIndex = fieldValue.indexOf(conditionText);
			if (foundAtIndex >= 0) {
				// if we are to match only whole words, then require word boundaries
				if (valueMatch.getMatchWholeWords()) {
					// test for a space after match or end of field
					int indexAfter = foundAtIndex + conditionText.length();
					// Rejects the match when the next character exists and is not whitespace; past
					// the end of the value counts as a boundary.
					if (indexAfter < fieldValue.length() && !(MOStringUtilities.isWhitespaceChar(fieldValue.charAt(indexAfter)))) {
						// there are chars after the value match, but they're not whitespace, so reject
						retVal = false;
					} else {
						// test for a space before or beginning of field
						retVal = (foundAtIndex == 0 || MOStringUtilities.isWhitespaceChar(fieldValue.charAt(foundAtIndex - 1)));
					}
				} else {
					retVal = true;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Centers the shape vertically in the bounds and returns the horizontal space it takes.
	 * Example: a 16-high strip at y=100 with a 12-high icon draws at y = 100 + 8 - 6 = 102. The
	 * thumb must be an AWT Component for the cast.
	 */
	protected int paintShapeInBounds(Graphics g, MOMCThumbnailComponentInterface thumb, MOMCShapeIcon shape, int leadingOrTrailing, Rectangle bounds) {
		Dimension shapeSize = shape.getSize();
		int y =  bounds.y + (bounds.height / 2) - (shapeSize.height / 2);
		if (leadingOrTrailing == LEADING) {
			shape.paintIcon((Component)thumb, g, bounds.x + PADDING, y);
		} else {
			// On the trailing side the icon is drawn against the right edge of the remaining
			// width, inset by the padding.
			shape.paintIcon((Component)thumb, g, bounds.x + bounds.width - (shapeSize.width + PADDING), y);
		}
		return shapeSize.width + PADDING;
	}
	
	private void _init() {
	}
	
	protected static final Dimension ICON_SIZE = new Dimension(12, 12);
	
	protected static final int PADDING = 2;
	
	/**
	 * Indexes into the two-element array returned by getLeadingAndTrailingBoundsForLabel.
	 */
	protected static final int LEADING = 0;
	protected static final int TRAILING = 1;
   
    private static final Insets ZERO_INSETS = new Insets(0,0,0,0);
	
	private MOMCColorCodeConfigContext _context;
	
	/**
	 * Shared icons keyed by shapeName, built lazily by getIconForName.
	 */
	private HashMap _iconsByName;
	
}
