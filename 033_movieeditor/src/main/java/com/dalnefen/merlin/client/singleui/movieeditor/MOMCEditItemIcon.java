package com.dalnefen.merlin.client.singleui.movieeditor;

import java.awt.Color;
import java.io.Serializable;

import javax.swing.Icon;

/**
 * Base class for the icons of edit items (categories, markers, clips): a shape painted in
 * NEUTRAL_COLOR with the item color inside it. Subclasses paint the shape; the default size is
 * 16x16, which subclasses with other shapes override.
 */
@SuppressWarnings("serial")
public abstract class MOMCEditItemIcon implements Icon, Serializable
{
    /**
     * Color of the outline around the item color, the same for every item.
     */
    public static final Color NEUTRAL_COLOR = Color.lightGray;

    /**
     * Default width and height of an icon.
     */
    private static final int DEFAULT_ICON_SIZE = 16;

    /**
     * Color of an item with no category: black, as the scrubber containers draw such an item
     * (MOMCEditVideoScrubberContainer.getCategoryColor).
     */
    private static final Color DEFAULT_COLOR = Color.black;

    /**
     * Icon in DEFAULT_COLOR, until an item color is set.
     */
    public MOMCEditItemIcon()
    {
        // Black is the color of an item with no category.
        this(DEFAULT_COLOR);
    }

    public MOMCEditItemIcon(Color color)
    {
        _init(color);
    }

    /**
     * The item color painted inside the neutral outline.
     */
    public Color getColor()
    {
        return _color;
    }

    /**
     * Changes the item color; it shows the next time the icon is painted.
     */
    public void setColor(Color color)
    {
        // A null color is stored as given; nothing checks it.
        _color = color;
    }

    public int getIconWidth()
    {
        // Fixed size whatever the color; subclasses with other shapes override both getters.
        return DEFAULT_ICON_SIZE;
    }

    public int getIconHeight()
    {
        return DEFAULT_ICON_SIZE;
    }

    private void _init(Color color)
    {
        _color = color;
    }

    private Color _color;
}
