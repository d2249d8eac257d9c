package com.dalnefen.merlin.client.views;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyListener;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/*
 *
 * Encapsulates the behaviour for an "enhancement" to the instance thumbnail
 * cell renderer component.  An enhancement may include both static and dynamic
 * graphics as well as active behaviour provided by a mouse adapter and/or
 * key listener. <P>
 *
 * This enhancement overlays a partially transparent icon or "badge" at one
 * corner of the thumbnail.<P>
 *
 */
public abstract class MOMCThumbnailBadgeEnhancement
    implements
        SwingConstants,
        MOMCThumbnailEnhancementInterface {
/*---------------------------------------------------------------------*
 *
 * Constructors
 *
 *---------------------------------------------------------------------*/

public MOMCThumbnailBadgeEnhancement(int cornerCode,int position) {
    super();
    _init(cornerCode,position);
}
/*---------------------------------------------------------------------*
 *
 * Getters/Setters
 *
 *---------------------------------------------------------------------*/

public Icon getIcon() {
    return _icon;
}

public void setIcon(Icon icon) {
    _icon = icon;
}

public int getCorner() {
    return _cornerCode;
}

public int getPosition() {
    return _position;
}

public Dimension getMaximumIconSize() {
    return MAX_ICON_SIZE;
}

public boolean isVisible() {
    return _isVisible;
}

public void setVisible(boolean value) {
    _isVisible = value;
}

public Rectangle getIconBoundsForComponentSize(Dimension compSize) {
    // Bounds are recomputed only when the size differs from the last one seen; repeated calls for
    // the same size reuse the cached rectangle.
    if (_lastCompSize == null || !_lastCompSize.equals(compSize)) {
        _lastCompSize = new Dimension(compSize);
        _cachedBadgeBounds = _computeIconBoundsForComponentSize(compSize);
    }
    // A copy is returned because callers shift x and y in place; handing out the cached rectangle
    // would corrupt the cache.
    return new Rectangle(_cachedBadgeBounds);
}

public float getAlpha() {
    return _alpha;
}

public void setAlpha(float alpha) {
    _alpha = alpha;
}
/*---------------------------------------------------------------------*
 *
 * MOMCThumbnailEnhancementInterface
 *
 *---------------------------------------------------------------------*/

/*
 * NOTE: The concrete subclasses of this class must override these methods
 *       to provide the appropriate mouse/key event handler instance.
 */
abstract public KeyListener getKeyEventHandler();
abstract public Object getMouseEventHandler();

/**
 * Allows the implementation to perscribe what additional (margin or padding) Insets
 * are required around the thumbnail component.
 * <br>
 */
public Insets getRequiredContentInsets() {
    // Insets are computed once and kept, so a subclass offset that changes later is not picked up;
    // the same Insets object is returned to every caller.
    if (_insets == null) {

        _insets = new Insets(0,0,0,0);

        computeHorizontalInsets(_insets);
        computeVerticalInsets(_insets);

    }
    return _insets;
}

/**
 * Invoked to paint additional stuff behind the thumbnail.  Not used.
 * <br>
 */
public void paintEnhancementBehindComponent(MOMCThumbnailComponentInterface comp, 
                                            Graphics g) {
}

/**
 * Invoked to paint additional stuff on top of the thumbnail.  For this local
 * implementation, we paint a partially transparent Icon or 'Badge' while
 * the enhancement is visible.
 * <br>
 */
public void paintEnhancementOnTopOfComponent(MOMCThumbnailComponentInterface comp, 
                                             Graphics g) {
    if (_isVisible) {
        Icon icon = getIcon();
        Dimension size = comp.getSize();
        // This is null until the first paint fills it. With a null icon, the getIconWidth call
        // below throws, so setIcon must be called before a visible badge is painted.
        Rectangle b = _cachedBounds;

        // The centered position is kept per component size. It is not recomputed when only the
        // icon changes, so a new icon of a different size stays centered on the old one.
        if (_lastSize == null || !_lastSize.equals(size)) {
            _lastSize = new Dimension(size);

            b = getIconBoundsForComponentSize(comp.getSize());

            int iWidth = icon.getIconWidth();
            int iHeight = icon.getIconHeight();

            /* Center the badge... */
            b.x += (b.width/2 - iWidth/2);
            // This centers the icon within its maximum-size slot. For example, a 10x10 icon in the
            // 16x16 slot is shifted by 8-5 = 3 pixels on each axis.
            b.y += (b.height/2 - iHeight/2);
            _cachedBounds = b;
        }
        Graphics2D g2d = (Graphics2D)g;
        // The original composite is saved so the alpha applied here does not leak into painting
        // that comes later on the same Graphics.
        Composite orgComp = g2d.getComposite();

        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlpha()));
        // This assumes the thumbnail component is an AWT Component; otherwise the cast throws
        // ClassCastException.
        icon.paintIcon((Component)comp, g, b.x, b.y);
        g2d.setComposite(orgComp);
    }
}
/*---------------------------------------------------------------------*
 *
 * Protected Instance Methods
 *
 *---------------------------------------------------------------------*/

/**
 * Computes the horizontal insets.
 */
protected void computeHorizontalInsets(Insets insets) {
    int cornerCode = getCorner();
    int sideOffset = getHorizontalOffset();

    // A corner code outside the four diagonal constants leaves both sides at zero.
    if (cornerCode == SwingConstants.NORTH_WEST ||
        cornerCode == SwingConstants.SOUTH_WEST) {
        insets.left = sideOffset;
    } else if (cornerCode == SwingConstants.NORTH_EAST ||
               cornerCode == SwingConstants.SOUTH_EAST) {
        insets.right = sideOffset;
    }
}

/**
 * Computes the nominal vertical insets, using the offset supplied by
 * getVerticalOffset() on the top or bottom side of the badge's corner.
 */
protected void computeVerticalInsets(Insets insets) {
    int cornerCode = getCorner();
    int sideOffset = getVerticalOffset();

    if (cornerCode == SwingConstants.NORTH_WEST ||
        cornerCode == SwingConstants.NORTH_EAST) {
        insets.top = sideOffset;
    } else if (cornerCode == SwingConstants.SOUTH_WEST ||
               cornerCode == SwingConstants.SOUTH_EAST) {
        insets.bottom = sideOffset;
    }
}

/**
 * Allows subclasses to provide an alternate horizontal offset strategy (other than
 * half of the max width).
 */
protected int getHorizontalOffset() {
    // With the default 16x16 maximum this gives an 8 pixel inset on the badge's side.
    return getMaximumIconSize().width / 2;
}

/**
 * Vertical offset used for the insets; none by default.
 */
protected int getVerticalOffset() {
    return 0;
}
/*---------------------------------------------------------------------*
 *
 * Private Instance Methods
 *
 *---------------------------------------------------------------------*/
/**
 * Designated initializer.
 */
private void _init(int cornerCode,int position)
{
    _cornerCode = cornerCode;
    _position = position;
    // Set alpha to some reasonable default...
    setAlpha(0.70F);
}

private Rectangle _computeIconBoundsForComponentSize(Dimension compSize)
{
    Dimension maxIconSize = getMaximumIconSize();
    Rectangle retVal = new Rectangle(0, 0, maxIconSize.width, maxIconSize.height);
    int iconCorner = getCorner();
    int iconPosition = getPosition();
    // These are the shared margin insets of the thumbnail component, not the insets of this
    // enhancement.
    Insets compInsets = MOMCThumbnailComponent.getMarginInsets();
    /*
     * Compute the width/height minus the margins...
     * for bounds computations.
     */
    int numHorizSlots = (compSize.width - (compInsets.left+compInsets.right)) / 2 / maxIconSize.width;
    /*
     * Redo grid so that we can get the grid x/y location of this
     * icon from the desired position arg...
     */
    Point iconSlot = new Point(0, 0);
    // Slots fill only half of the usable width, e.g. (100 - 8) / 2 / 16 = 2 columns. A width under
    // two icons gives 0, which would break the division and modulo below.
    if (numHorizSlots == 0) {
        // No room for a full slot; use a single column...
        numHorizSlots = 1;
    }
    // Position is read in row-major order: with 2 columns, position 3 goes to row 1, column 1.
    iconSlot.y = iconPosition / numHorizSlots;
    iconSlot.x = iconPosition % numHorizSlots;
    /* Scale the index by the icons width/heighth */
    iconSlot.x *= maxIconSize.width;
    iconSlot.y *= maxIconSize.height;
    
    if (iconCorner == SwingConstants.NORTH_WEST ||
        iconCorner == SwingConstants.SOUTH_WEST) {
        /* Position x from left, adjusting for (potential) border */
        retVal.x = (compInsets.left+iconSlot.x);
    } else {
        /* Position x from right, adjusting for (potential) border */
        retVal.x = (compSize.width - compInsets.right - maxIconSize.width) - iconSlot.x;
    }
    if (iconCorner == SwingConstants.NORTH_WEST ||
        iconCorner == SwingConstants.NORTH_EAST) {
        /* Position y from top, adjusting for (potential) border */
        retVal.y = (compInsets.top+iconSlot.y);
    } else {
        /* Position y from bottom, adjusting for (potential) border */
        retVal.y = (compSize.height - compInsets.bottom - maxIconSize.height) - iconSlot.y;
    }
    return retVal;
}
/*---------------------------------------------------------------------*
 *
 * Public Class Variables
 *
 *---------------------------------------------------------------------*/
public static Dimension MAX_ICON_SIZE = new Dimension(16, 16);
/*---------------------------------------------------------------------*
 *
 * Instance Variables
 *
 *---------------------------------------------------------------------*/
private int _cornerCode;	// Expected to be one of {NORTH_WEST, NORTH_EAST, SOUTH_WEST, SOUTH_EAST}
/**
 * The slot index used by the grid layout in _computeIconBoundsForComponentSize.
 */
private int _position;	// Used to (kinda) determine the location relative to the other overlaid icons.
private float _alpha;	// The transparency rate of this icon/badge.
private Insets _insets;
private Icon _icon;
private boolean _isVisible = true;
// Used to cache derived bounds for the painting and hit-testing code.
private Rectangle _cachedBounds;
/**
 * Size used to compute _cachedBounds; it is separate from _lastCompSize because the painted bounds
 * are centered and the hit-test bounds are not.
 */
private Dimension _lastSize;
private Rectangle _cachedBadgeBounds;
private Dimension _lastCompSize;
}
