/*
 * Draws a scheduled badge in the north-east corner of a thumbnail when the record's publication
 * date lies in the future. The icon is loaded lazily from a bundled image, and the component joins
 * a shared style during construction. Painting defers to the badge superclass only after the date
 * test passes. The enhancement offers no field descriptor and no input handlers.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord;
import com.dalnefen.merlin.client.views.MOMCThumbnailBadgeEnhancement;
import com.dalnefen.merlin.client.views.MOMCThumbnailComponentInterface;
import com.dalnefen.merlin.core.MOMCDate;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Graphics;
import java.awt.event.KeyListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class MOMCScheduledThumbnailEnhancement
        extends MOMCThumbnailBadgeEnhancement {

    //**** Constants ***********************************************************
    public static final int ICON_POSITION = 5;

    //**** Instance Variables **************************************************
    private Icon _scheduledIcon;

    //**** Accessors ***********************************************************
    public Icon getScheduledIcon() {
        // Loaded on first use from the image resource beside this class, then kept until
        // setScheduledIcon replaces it.
        if (_scheduledIcon == null) {
            _scheduledIcon = new ImageIcon(MOMCScheduledThumbnailEnhancement.class.getResource("DarkScheduledThumbIcon.png"));
        }
        return _scheduledIcon;
    }

    public void setScheduledIcon(Icon icon) {
        _scheduledIcon = icon;
    }

    public boolean shouldDrawIconForRenderable(
            MOMCRenderableRecord renderable) {
        // Stays false for a null renderable, a missing pubdate, a field the record rejects, or a
        // date that is now or earlier.
        boolean retVal = false;
        if (renderable != null) {
            MOMCRecordInterface rec = renderable.record();
            try {
                MOMCDate date;
                // The pubdate value is cast to MOMCDate, so the field must hold that type or be
                // null.
                date = (MOMCDate) rec.valueForField("pubdate");
                if (date != null) {
                    Date now = Calendar.getInstance().getTime();
                    // Example: with pubdate tomorrow, now is earlier and compareTo is negative, so
                    // the badge shows. With pubdate yesterday the result is positive and nothing
                    // is drawn.
                    if (now.compareTo(date.getTime()) < 0) {
                        // Then a "future scheduled" date: actually, the date in
                        // question is after the date right now
                        retVal = true;
                    }
                }
            } catch (MOMCInvalidFieldException e) {
            }
        }
        return retVal;
    }

    //**** Constructors ********************************************************
    public MOMCScheduledThumbnailEnhancement() {
        super(NORTH_EAST, ICON_POSITION);
        _init();
    }

    private void _init() {
        _configureStyle();
        // Clearing the field makes getScheduledIcon load the bundled image, which is then handed
        // to the badge superclass.
        _scheduledIcon = null;
        this.setIcon(this.getScheduledIcon());
    }

    private void _configureStyle() {
        try {
            MOStyleManager manager = MOStyleManager.sharedStyleManager();
            MOStyleInterface style;
            style = manager.getStyleForPath("thumbnail.enhancement.scheduled");
            // Registering with the shared thumbnail.enhancement.scheduled style lets that style
            // configure this enhancement. A style failure is only printed, and construction
            // continues.
            style.addComponent(this);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }

    public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
        return null;
    }

    public KeyListener getKeyEventHandler() {
        return null;
    }

    public Object getMouseEventHandler() {
        return null;
    }

    public void paintEnhancementOnTopOfComponent(MOMCThumbnailComponentInterface comp, Graphics g) {
        MOMCRenderableRecord renderable = null;
        if (comp != null) {
            renderable = comp.renderableRecord();
        }
        if (renderable != null) {
            if (shouldDrawIconForRenderable(renderable)) {
                super.paintEnhancementOnTopOfComponent(comp, g);
            }
        }
    }
}
