package com.dalnefen.merlin.client.fetchers;

import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

/**
*  Interface describing the services of an object that can render
*  thumbnails for records.
*/
public interface MOMCThumbnailRendererInterface
{
    /** Returns the descriptor of the fields this renderer uses, or <code>null</code> if none. */
    public MOMCFieldUseDescriptorInterface getFieldUseDescriptor();

    /** Returns <code>true</code> if the renderer can generate a tumbnail image for the given record. */
    public boolean canRenderThumbnailForRecord(MOMCRecordInterface record);

    /** Renders the image. Implementations will throw an <code>IllegalArgumentException</code> if <code>canRenderThumbnailForRecord()</code> returns <code>false</code> for the given record, or if the record is <code>null</code>. If <code>desiredSize</code> is null, the renderer should try to decide the size itself. */
    public BufferedImage renderThumbnailOfSizeForRecord(Dimension desiredSize, MOMCRecordInterface record) throws IllegalArgumentException;
}
