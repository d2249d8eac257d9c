/*
 * Paints a "reserved" badge in the north-west corner (slot 1) of thumbnails whose record the
 * reserve controller reports as reserved. The badge image is loaded on first use from
 * LightReservedThumbIcon.png and handed to the superclass once, during construction. At paint time
 * this class does only the filtering: it resolves the thumbnail's renderable record, asks the
 * controller, and lets the superclass draw only when the answer is yes. The enhancement supplies
 * no field-use descriptor, key handler or mouse handler.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord;
import com.dalnefen.merlin.client.views.MOMCThumbnailBadgeEnhancement;
import com.dalnefen.merlin.client.views.MOMCThumbnailComponentInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Graphics;
import java.awt.event.KeyListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class MOMCReserveObjectThumbnailEnhancement extends MOMCThumbnailBadgeEnhancement
{
    // CONSTANTS
    public static final int ICON_POSITION = 1;


    // INSTANCE VARIABLES
    private MOMCReserveObjectController _reserveController;
    private Icon _reservedIcon;


    // CONSTRUCTORS
    public MOMCReserveObjectThumbnailEnhancement(MOMCReserveObjectController reserveController)
    {
        // ICON_POSITION picks the badge slot.
        super(NORTH_WEST, ICON_POSITION);
        _init(reserveController);
    }


    // ACCESSORS
    public MOMCReserveObjectController getReserveObjectController()
    {
        return _reserveController;
    }


    public Icon getReservedIcon()
    {
        // Lazily loaded from the resource next to this class; setIcon in _init calls this once, so
        // later calls return the same icon unless setReservedIcon replaced it.
        if (_reservedIcon == null)
        {
            _reservedIcon = new ImageIcon(MOMCReserveObjectThumbnailEnhancement.class.
                                          getResource("LightReservedThumbIcon.png"));
        }

        return _reservedIcon;
    }


    // MUTATORS
    public void setReservedIcon(Icon icon)
    {
        // Changes only what getReservedIcon returns; the superclass icon was already set in _init,
        // and this method does not pass the new icon on.
        _reservedIcon = icon;
    }


    public boolean shouldDrawIconForRenderable(MOMCRenderableRecord renderable)
    {
        boolean retVal = false;

        // A null renderable yields false. Otherwise the controller decides, so a controller must
        // have been supplied at construction.
        if (renderable != null)
        {
            MOMCRecordInterface rec = renderable.record();
            retVal = getReserveObjectController().isReserved(rec);
        }

        return retVal;
    }


    public MOMCFieldUseDescriptorInterface getFieldUseDescriptor()
    {
        // Returns null: this badge needs no field-use descriptor.
        return null;
    }


    public KeyListener getKeyEventHandler()
    {
        // Returns null: the badge handles no key events.
        return null;
    }


    public Object getMouseEventHandler()
    {
        // Returns null: the badge handles no mouse events.
        return null;
    }


    // PAINTING
    public void paintEnhancementOnTopOfComponent(MOMCThumbnailComponentInterface comp, Graphics g)
    {
        MOMCRenderableRecord renderable = null;
        if (comp != null)
        {
            renderable = comp.renderableRecord();
        }
        // The superclass draws the badge only for a non-null thumbnail whose record is reserved;
        // every other thumbnail is left unpainted.
        if (renderable != null && this.shouldDrawIconForRenderable(renderable) == true)
        {
            super.paintEnhancementOnTopOfComponent(comp, g);
        }
        return;
    }


    // SUPPORT
    private void _init(MOMCReserveObjectController rController)
    {
        // The controller is stored before the style and icon are set, so
        // shouldDrawIconForRenderable can use it as soon as painting starts.
        _reserveController = rController;
        _configureStyle();
        this.setIcon(getReservedIcon());
    }


    private void _configureStyle()
    {
        // A MOStyleException only prints its stack trace; the enhancement is still created, just
        // without this style.
        try
        {
            MOStyleInterface style = MOStyleManager.
                sharedStyleManager().
                getStyleForPath(
                                "thumbnail.enhancement.reservedobject");
            style.addComponent(this);
        }
        catch (MOStyleException se)
        {
            se.printStackTrace();
        }

        return;
    }
}
