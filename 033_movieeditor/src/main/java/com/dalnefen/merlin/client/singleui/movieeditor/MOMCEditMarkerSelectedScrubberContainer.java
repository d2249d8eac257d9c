/*
 * Draws a selected marker as its icon alone, with a time display to the icon's right that shows
 * the edit time. With a null layout, doLayout places the display by hand. The preferred size adds
 * the display's width and, where it is taller, its height.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.merlin.core.MOMCTimeCodeInterface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class MOMCEditMarkerSelectedScrubberContainer extends MOMCEditMarkerScrubberContainer {
    
    public MOMCEditMarkerSelectedScrubberContainer(MOMCEditItemElement marker)
    {
        super(marker);
        
        _init();
    }
    
    public MOMCEditTimeScrubberDisplay getTimeDisplay()
    {
        if (_timeDisplay == null) {
            _timeDisplay = new MOMCEditTimeScrubberDisplay();
        }
        return (_timeDisplay);
    }
    
    public void doLayout()
    {
        // The display fills the interior to the right of the icon and is bottom-aligned at its
        // preferred height when the interior is taller. For example, interior y=0 and height 25
        // with a display 14 high give y=11 and height 14.
        Rectangle b = getInteriorBounds();
        Rectangle mb = getIconBounds();
        
        Rectangle cb = new Rectangle(b);
        
        JComponent td = getTimeDisplay();
        Dimension tdSize = td.getPreferredSize();
        
        cb.x += mb.width;
        cb.width -= mb.width;
        
        if (cb.height > tdSize.height) {
            cb.y = (cb.y+cb.height)-tdSize.height;
            cb.height = tdSize.height;
        }
        
        td.setBounds(cb);
    }

    public Dimension getPreferredSize()
    {
        Dimension retVal = super.getPreferredSize();
        
        JComponent comp = getTimeDisplay();
        Dimension prefSize = comp.getPreferredSize();
        
        // Height is the larger of the marker's and the display's height; width is their sum.
        if (retVal.height < prefSize.height)
            retVal.height = prefSize.height;

        retVal.width += prefSize.width;
        
        return(retVal);
    }

    public MOMCEditVideoScrubberContainer getSelectedCounterpart()
    {
        // Returning itself means a selected marker never builds another counterpart.
        return(this);
    }

    public void setEditTime(MOMCTimeCodeInterface time)
    {
        super.setEditTime(time);

        // The display shows the time as passed in, after the superclass has stored it.
        getTimeDisplay().setTime(time);
    }
    
    protected MOMCEditItemIcon createMarkerIcon()
    {
        MOMCEditItemIcon retVal = super.createMarkerIcon();
        
        // White is set once at creation; this paintComponent never recolours, unlike the base
        // class.
        retVal.setColor(Color.white);
        
        return (retVal);
    }

    protected void paintComponent(Graphics g)
    {
        MOMCEditItemIcon marker = getMarkerIcon();
        
        Rectangle mb = getIconBounds();
        
        marker.paintIcon(this, g, mb.x, mb.y);
    }
    private void _init()
    {
        // With no layout manager, the overridden doLayout is the only thing positioning the time
        // display.
        setLayout(null);
        
        add(getTimeDisplay());
    }
    
    private MOMCEditTimeScrubberDisplay _timeDisplay;
}
