package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.merlin.core.MOMCEditCategoryInterface;
import com.dalnefen.merlin.core.MOMCTimeCodeInterface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JPanel;

/** 
 * Base class for an object that contains the other objects in a Scrubber
 * control.
 */
 
public abstract class MOMCEditVideoScrubberContainer extends JPanel
{
    /**
     * Constructor.
     *
     * @param   edit    the data that this scrubber represents.
     */
    public MOMCEditVideoScrubberContainer(MOMCEditItemElement edit)
    {
        super();
        _init(edit);
    }
    
    /**
     * Returns the video edit represented by the scrubber.
     *
     * @return  the video edit represented by the scrubber.
     */
    public MOMCEditItemElement getVideoEdit()
    {
        return _videoEdit;
    }
    
    /**
     * Sets the video edit represented by this scrubber.
     *
     * @param   videoEdit   the video edit represented by this scrubber.
     */
    public void setVideoEdit(MOMCEditItemElement videoEdit)
    {
        _videoEdit = videoEdit;
    }

    /**
     * Returns the current edit's time.
     *
     * @return  the current edit's time.
     */
    public MOMCTimeCodeInterface getEditTime()
    {
        // With no override set, the time is read live from the video edit, so a null edit here
        // throws.
        if (_editTime == null)
        {
            return getVideoEdit().getEditTime();
        }
        
        return _editTime;
    }
    
    /**
     * Sets the video edit's time if the edit time is not to be read
     * from the current video edit.
     */
    public void setEditTime(MOMCTimeCodeInterface time)
    {
        _editTime = time;
    }
    
    /**
     * Returns the color representative of the category represented by the
     * scrubber.
     *
     * @return  the color representative of the category represented by the
     *          scrubber.
     */
    public Color getCategoryColor()
    {
        // Black is used when the edit has no category.
        Color retVal = null;
        MOMCEditCategoryInterface cat = getVideoEdit().getEditCategory();
        if (cat != null)
        {
            retVal = cat.getColor();
        }
        else
        {
            retVal = Color.black;
            cat = getVideoEdit().getEditCategory();
        }
        
        return retVal;
    }

    /**
     * Returns the interior hot zone, by default the bounds of the
     * scrubber container.
     */
    public Rectangle getInteriorHotZone()
    {
        // Coordinates are in the parent's space, since getBounds is used.
        return getBounds();
    }
    
    
    /**
     * The matching scrubber in the selected state; subclasses define the pairing.
     */
    public abstract MOMCEditVideoScrubberContainer getSelectedCounterpart();

    /**
     * Drops any cached edit time and reports whether the time read from
     * the video edit differs from the previous one.
     */
    public boolean refresh()
    {
        boolean retVal = false;
        // Captures the override if one is set, otherwise the edit's own time.
        MOMCTimeCodeInterface oldTime = getEditTime();
        setEditTime(null);
        // A null previous time never counts as a change, even when the edit now has one.
        if (oldTime != null && !oldTime.equals(getEditTime()))
        {
            retVal = true;
        }
        
        return retVal;
    }
    
    protected Rectangle getInteriorBounds()
    {
        Dimension size = getSize();
        Insets insets = getInsets();
        // Width and height may be negative if the insets exceed the component size.
        return new Rectangle(insets.left,
                             insets.top,
                             size.width - (insets.left + insets.right),
                             size.height - (insets.top + insets.bottom));
    }

    protected void paintComponent(Graphics g)
    {
        Dimension size = getSize();
        g.setColor(getCategoryColor());
        // Fills the whole component, ignoring insets, even though it is marked non-opaque.
        g.fillRect(0, 0, size.width, size.height);
    }

    /**
     * Initializes and stores references for the object.
     *
     * @param   edit    the data that this scrubber represents.
     */
    private void _init(MOMCEditItemElement edit)
    {
        _videoEdit = edit;
        setOpaque(false);
        // Focusable so the scrubber can take keyboard input.
        setFocusable(true);
        setEnabled(true);
    }
    
    private MOMCTimeCodeInterface   _editTime;
    private MOMCEditItemElement          _videoEdit;
}
