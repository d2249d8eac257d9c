/*
 * Declares the component operations that thumbnail enhancements use while painting: the shown
 * record, geometry, graphics configuration and background colour. Badge enhancements read getSize
 * to place their icon and cast the instance to Component to paint it.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;

public interface MOMCThumbnailComponentInterface {
    public GraphicsConfiguration getGraphicsConfiguration();

    public MOMCRenderableRecord renderableRecord();
    public MOMCRecordInterface record();
    public Rectangle getBounds();
    public Point getLocation();
    public Dimension getSize();
    public int getWidth();
    public int getHeight();
    public Color getBackground();
    public void setBackground(Color color);
}
