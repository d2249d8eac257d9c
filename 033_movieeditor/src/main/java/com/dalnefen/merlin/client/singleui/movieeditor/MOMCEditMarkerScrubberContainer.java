/*
 * Draws one marker on the scrubber as a vertical stem in its category colour, ending in an icon at
 * the bottom. Only the icon strip counts for hit testing. The container lazily builds a selected
 * counterpart, which shows the time as well, and keeps that counterpart's origin and edit time in
 * step through setBounds and setEditTime.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.merlin.core.MOMCTimeCodeInterface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;

public class MOMCEditMarkerScrubberContainer extends MOMCEditVideoScrubberContainer {
    
    public MOMCEditMarkerScrubberContainer(MOMCEditItemElement marker)
    {
        super(marker);
        
        _init();
    }

    public MOMCEditItemElement getMarker()
    {
        return getVideoEdit();
    }
    
    /**
     * Built once through the overridable createMarkerIcon, so the selected subclass gets its own
     * white icon instance.
     */
    public MOMCEditItemIcon getMarkerIcon()
    {
        if (_markerIcon == null) {
            _markerIcon = createMarkerIcon();
        }
        return (_markerIcon);
    }
    
    /**
     * Narrows the bounds, in parent coordinates, to a bottom strip as tall as the icon. For
     * example, y=0 and height 25 with an icon 10 high give y=15 and height 10.
     */
    public Rectangle getInteriorHotZone()
    {
        Rectangle retVal = getBounds();
        
        Icon icon = getMarkerIcon();
        if (icon != null) {
            retVal.y += retVal.height-icon.getIconHeight();
            retVal.height = icon.getIconHeight();
        }
        return (retVal);
    }

    public MOMCEditVideoScrubberContainer getSelectedCounterpart()
    {
        if (_selectedCounterpart == null) {
            // Re-applying this container's own bounds runs the setBounds override below, which
            // moves the new counterpart to this origin at its own preferred size.
            _selectedCounterpart = new MOMCEditMarkerSelectedScrubberContainer(getMarker());
            _selectedCounterpart.setEditTime(getEditTime());
            setBounds(getBounds());
 
            // Layout runs after the bounds are set, so the time display is placed within the
            // counterpart's final size.
            _selectedCounterpart.doLayout();
            _selectedCounterpart.invalidate();
       }
        return(_selectedCounterpart);
    }

    public Dimension getPreferredSize()
    {
        // The base height of 15 leaves room for the stem above the icon, and the width is the
        // icon's width. An icon 9 by 10 gives 9 by 25.
        Dimension retVal = new Dimension(1,15);

        Icon icon = getMarkerIcon();
        retVal.width = icon.getIconWidth();
        retVal.height += icon.getIconHeight();

        return(retVal);
    }
 
    public void setBounds(int x, int y, int w, int h)
    {
        super.setBounds(x, y, w, h);
        
        // The counterpart follows this origin but keeps its own preferred size, which is wider
        // because of its time display.
        if (_selectedCounterpart != null && _selectedCounterpart != this) {
            JComponent sc = _selectedCounterpart;
            Dimension size = sc.getPreferredSize();
            sc.setBounds(x, y, size.width, size.height);
            sc.repaint();
        }
    }
        
    public void setEditTime(MOMCTimeCodeInterface time)
    {
        super.setEditTime(time);

        if (_selectedCounterpart != null && _selectedCounterpart != this)
            _selectedCounterpart.setEditTime(getEditTime());
    }

    protected MOMCEditItemIcon createMarkerIcon()
    {
        return(new MOMCEditMarkerIcon());
    }
    
    protected Rectangle getIconBounds()
    {
        Rectangle b = getInteriorBounds();

        MOMCEditItemIcon marker = getMarkerIcon();
        int iconWidth = marker.getIconWidth();
        int iconHeight = marker.getIconHeight();
        
        // Adding and then subtracting half the icon width leaves x at b.x. The icon's bottom sits
        // 2 pixels above the interior bottom.
        int midX = b.x+(iconWidth/2);
        Rectangle mb = new Rectangle(midX - (iconWidth/2),b.y+b.height-iconHeight-2,iconWidth,iconHeight);
    
        return (mb);
    }

    protected void paintComponent(Graphics g)
    {
        Rectangle b = getInteriorBounds();
        Rectangle mb = getIconBounds();
        
        // The stem runs down the icon's centre to 3 pixels above the interior bottom, so it ends
        // behind the icon painted next.
        int midX = b.x+(mb.width/2);
        Color catColor = getCategoryColor();
        g.setColor(catColor);
        g.drawLine(midX, b.y, midX, b.y + b.height-3);

        MOMCEditItemIcon marker = getMarkerIcon();        
        // The icon is recoloured on every paint, so changes to the category colour show up at
        // once.
        marker.setColor(catColor);
        marker.paintIcon(this, g, mb.x, mb.y);
    }

    private void _init()
    {
        return;
    }
    
    private MOMCEditItemIcon _markerIcon;
    /**
     * Created only on demand by getSelectedCounterpart; while null, setBounds and setEditTime skip
     * propagation.
     */
    private MOMCEditMarkerScrubberContainer _selectedCounterpart;
}
