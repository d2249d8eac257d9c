/*
 * Pairs a record with the fetched-record cache it came from, so the style system can treat the
 * record as a renderable thumbnail. Thumbnail images and their sizes are read through the cache's
 * thumbnail cache and not stored here. Equality and hashing follow the record alone, so two
 * wrappers for the same record count as one. At construction the object registers itself with the
 * shared "thumbnail.renderable" style.
 */
package com.dalnefen.merlin.client.fetchers;

import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.views.MORenderableObject;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;

/**
*  Renderable object that encapsulates the request, for the style manager, to provide
*  a thumbnail rendered for a record.
*/
public class MOMCRenderableRecord extends MORenderableObject
{
    public MOMCRenderableRecord(MOMCFetchedRecordCache cache, MOMCRecordInterface record)
    {
        super();
        _init(cache, record);
    }

    public MOMCRecordInterface record()
    {
        return _record;
    }

    public MOMCFetchedRecordCache getCache()
    {
        return _cache;
    }

    public MOMCThumbnailCache getThumbnailCache()
    {
        return getCache().thumbnailCache();
    }

    /**
     * Compares the record's data-type code with the text constant; it does not consult the type
     * descriptor used by the text renderer.
     */
    public boolean isTextThumbnail()
    {
        return (record().getTypeOfData() == MOMCRecordInterface.TEXT_DATATYPE);
    }

    public Dimension currentThumbnailSize()
    {
        // Asks for the thumbnail with a null color space; a null result, such as one not yet
        // available, gives a 0 by 0 size.
        BufferedImage thumb = thumbnail(null);

        if (thumb != null)
            return new Dimension(thumb.getWidth(null), thumb.getHeight(null));
        else
            return new Dimension(0, 0);
    }

    public BufferedImage thumbnail(ColorSpace colorSpace)
    {
        return getThumbnailCache().getThumbnailForRecord(record(), colorSpace);
    }

    public Dimension getMinimumSize()
    {
        return new Dimension(0, 0);
    }

    /**
     * Delegates to the record so that hashCode stays consistent with equals, which also compares
     * records.
     */
    public int hashCode()
    {
        return record().hashCode();
    }

    public boolean equals(Object other)
    {
        boolean retVal = (other == this);

        if (!retVal && other instanceof MOMCRenderableRecord)
            retVal = record().equals(((MOMCRenderableRecord) other).record());

        return (retVal);
    }

    private void _init(MOMCFetchedRecordCache cache, MOMCRecordInterface record)
    {
        _cache = cache;
        _record = record;

        // Runs after both fields are set, so the style sees a fully initialized object when this
        // instance is added as a component.
        _configureStyle();
    }

    private void _configureStyle()
    {
        MOStyleInterface style;

        try 
        {
            style = MOStyleManager.sharedStyleManager().getStyleForPath("thumbnail.renderable");
            style.addComponent(this);
        }
        catch (MOStyleException se)
        {
            // A missing or failing style is only printed and the object is still constructed
            // without it.
            se.printStackTrace();
        }
    }

    private MOMCRecordInterface _record;
    private MOMCFetchedRecordCache _cache;
}
