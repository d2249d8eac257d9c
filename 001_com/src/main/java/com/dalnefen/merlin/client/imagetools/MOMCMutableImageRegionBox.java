package com.dalnefen.merlin.client.imagetools;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

/***********************************************************************
 *
 * @class MOMCMutableImageRegionBox
 *
 ***********************************************************************
 * An extension of MOMCImageRegionBox that defines handles for adjusting the
 * region box position and size.  The MOMCMutableImageRegionBox introduces
 * two new fundamental concepts into the subclass hierarchy: the concept of
 * an image region box handle, and the concept of an aspect ratio.
 * <p>
 * A handle comprises a contiguous portion of the region box's "visual bounds"
 * for which mouse cursor keyevents are interpreted to adjust the region box's
 * bounds in a certain way.  For example, the MOMCMutableImageRegionBox defines eight
 * handles, one in each of its corners and one default handle at each of the
 * mid-points along the "west", "east", "south", and "north" edges.
 * <p>
 * The aspect ratio, accessed using the getBoxAspectRatio method, constrains
 * the relationship between the width and height of the region box whenever
 * the box is resized using a handle that could otherwise alter the aspect
 * ratio.  The MOMCMutableImageRegionBox interprets the aspect ration according
 * to details discussed in the description of the MOMCImageRegionBoxController
 * class; the mutable region box does nothing to modify the base image
 * region box class definition of the aspect ratio.
 * <p>
 *
 ***********************************************************************/
public class MOMCMutableImageRegionBox extends MOMCImageRegionBox {

    /***********************************************************************
     * Mask constants for indicating the states corresponding to individual
     * handle IDs. A handle ID is an integer with bitwise significance used
     * to encode the handle for modal operations on the handle.
     **/
    public static final int NORTH_BITMASK = (1 << 4);
    public static final int SOUTH_BITMASK = (1 << 5);
    public static final int EAST_BITMASK = (1 << 6);
    public static final int WEST_BITMASK = (1 << 7);

    /***********************************************************************
     * Standard handle identifiers available to use on the MOMCMutableImageRegionBox.
     **/
    public static final int NO_HANDLE = 0;
    /**
     * A single direction bit means an edge handle, and a vertical plus a horizontal bit means a
     * corner; handle 0 carries no bits and so never matches a mask test.
     */
    public static final int NORTH_HANDLE = NORTH_BITMASK;
    public static final int NORTHWEST_HANDLE = WEST_BITMASK | NORTH_BITMASK;
    public static final int NORTHEAST_HANDLE = EAST_BITMASK | NORTH_BITMASK;
    public static final int WEST_HANDLE = WEST_BITMASK | 0x0;
    public static final int EAST_HANDLE = EAST_BITMASK | 0x0;
    public static final int SOUTH_HANDLE = SOUTH_BITMASK | 0x0;
    public static final int SOUTHWEST_HANDLE = WEST_BITMASK | SOUTH_BITMASK;
    public static final int SOUTHEAST_HANDLE = EAST_BITMASK | SOUTH_BITMASK;

    /**
     * A fresh Dimension is returned on every call, so callers may change it freely; handle
     * placement and hit testing both derive from this size.
     */
    public Dimension getHandleSize() {
        return new Dimension(6, 6);
    }

    public MOMCMutableImageRegionBox() {
        super();
        _init();
    }

    /***********************************************************************
     * @function getAllHandlesVisible
     *
     * Returns true if all handles are visible; false if any handles are not
     * visible.
     */
    public boolean getAllHandlesVisible() {
        // The scan stops at the first hidden handle; an empty handle set would report true.
        boolean retVal = true;
        HandleInfo[] allHandleInfo = getAllHandleInfo();
        int i=0;
        while (retVal && (i < allHandleInfo.length)) {
            retVal = allHandleInfo[i].isVisible();
            i++;
        }
        return retVal;
    }

    /***********************************************************************
     * @function setAllHandlesVisible
     *
     *      Sets the visibility of all handles.
     */
    public void setAllHandlesVisible(boolean isVisible) {
        HandleInfo[] allHandleInfo = getAllHandleInfo();
        for (int i=0; i < allHandleInfo.length; i++) {
            setHandleVisible(allHandleInfo[i].handleId(), 
                             isVisible);
        }
    }

    /***********************************************************************
     * @function getVisibleHandles
     *      Returns an integer array comprising the IDs of all of the
     *      visible handles on this region box.
     */
    public int[] getVisibleHandles() {
        // Eight slots are enough because the handle map only ever holds the eight standard
        // handles.
        int[] ids = new int[8];
        HandleInfo[] hInfo = getAllHandleInfo();
        int count=0;
        for (int i=0; i < hInfo.length; i++) {
            HandleInfo inf = hInfo[i];
            if (inf.isVisible()) {
                ids[count++] = inf.handleId();
            }
        }

        // Only the visible IDs are copied, and their order follows HashMap iteration, so callers
        // must not assume any compass order.
        if (count > 0) {
            int[] retVal = new int[count];
            for (int i=0; i < count; i++) {
                retVal[i] = ids[i];
            }
            return retVal;
        }

        return new int[0];
    }

    /***********************************************************************
     * @function isHandleVisible
     *
     *      Returns true if a visual handle is displayed at the
     *      specified handle for the mutable region box.
     */
    public boolean isHandleVisible(int handleId) {
        // Any ID that is not one of the eight standard handles, including NO_HANDLE, throws rather
        // than returning false.
        HandleInfo info = getHandleInfoForHandleId(handleId);
        if (info != null) {
            return info.isVisible();
        }
        throw new IllegalArgumentException("The specified handle identifier"+
                               " is not valid: "+handleId);
    }

    /***********************************************************************
     * @function setHandleVisible
     *
     *      Set whether or not the handle at the specified position
     *      should be visible.
     */

    public void setHandleVisible(int handleId, boolean isVisible) {
        HandleInfo info = getHandleInfoForHandleId(handleId);
        if (info != null) {
            // A repaint is requested only when the visibility really changes.
            if (info.isVisible() != isVisible) {
                info.setVisible(isVisible);
                repaint();
            }
        } else {
            throw new IllegalArgumentException("The specified handle identifier"+
                               " is not valid: "+handleId);
        }
    }
       
    /***********************************************************************
     * @function getHandleBounds
     *
     * Returns the bounds of the box handle for the specified "handleId".
     */
    public Rectangle2D getHandleBounds(int handleId) {
        return _computeHandleBounds(handleId);
    }

    /***********************************************************************
     * @function getHandleBoundsIfVisible
     *
     * Returns the bounds of the box handle for the specified "handleId", but
     * only if the handle is visible.
     */
    public Rectangle2D getHandleBoundsIfVisible(int handleId) {
        // This throws IllegalArgumentException for an unknown ID before it can return null.
        if (isHandleVisible(handleId)) {
            return _computeHandleBounds(handleId);
        } else {
            return null;
        }
    }

    /***********************************************************************
     * @function getCursorForHandle
     *
     * Returns the type of mouse cursor that should be presented when the
     * mouse cursor pauses on the specified "handleId" on the MOMCMutableImageRegionBox.
     */
    public Cursor getCursorForHandle(int handleId) {
        Cursor retVal = null;
        // A box with zero width or height proportion offers no resize cursor, which matches the
        // hit testing in the controller.
        if ((getWidthProportion() != 0.0) &&
            (getHeightProportion() != 0.0)) {

            HandleInfo info = getHandleInfoForHandleId(handleId);
            if (info != null) {
                retVal = info.getCursor();
            }
        }
        return retVal;
    }

 //--------------------------------------------------------------------
 // @section Private Methods
 //--------------------------------------------------------------------
    private void _init() {
    }

    /**
     * The handle is placed inside the box bounds. A south bit pins it to the bottom edge, and a
     * pure east or west handle is centred vertically. North handles and unknown IDs keep the top
     * edge. For example, a box 100 high with 6-pixel handles gives an east handle a y offset of
     * round(50-3)=47.
     */
    private Rectangle2D _computeHandleBounds(int handleId) {
        Rectangle2D boxBounds = getBoxBounds();
        Rectangle2D.Double retVal = new Rectangle2D.Double(
                        boxBounds.getX(), boxBounds.getY(), 
                        boxBounds.getWidth(), boxBounds.getHeight());
        Dimension handleSize = getHandleSize();
        if ((handleId & SOUTH_BITMASK) != 0) {
            retVal.y += retVal.height - handleSize.height;
        } else if (((handleId & (EAST_BITMASK | WEST_BITMASK)) != 0) &&
                   ((handleId & NORTH_BITMASK) == 0)) {
            retVal.y += (int)Math.round(retVal.getHeight()/2.0 -
                                      handleSize.getHeight()/2.0);
        }
        retVal.height = handleSize.height;
        // The x axis follows the same rule: east goes to the right edge, pure north or south is
        // centred, and west stays on the left edge.
        if ((handleId & EAST_BITMASK) != 0) {
            retVal.x += retVal.width - handleSize.width;
        } else if (((handleId & (NORTH_BITMASK | SOUTH_BITMASK)) != 0) &&
                   ((handleId & WEST_BITMASK) == 0)) {
            retVal.x += (int)Math.round(retVal.getWidth()/2.0 -
                                      handleSize.getWidth()/2.0);
        }
        retVal.width = handleSize.width;
        return retVal;
    }


 //--------------------------------------------------------------------
 // @section Handle Info & Caching
 //--------------------------------------------------------------------

    /***********************************************************************
     * @class MOMCMutableImageRegionBox.HandleInfo
     *
     */
    static protected class HandleInfo {
        public HandleInfo(int handleId, Cursor cursor) {
            _cursor = cursor;
            _handleId = handleId;
        }

        public int handleId() {
            return _handleId;
        }

        public Cursor getCursor() {
            return _cursor;
        }

        public boolean isVisible() {
            return _isVisible;
        }

        public void setVisible(boolean isVisible) {
            _isVisible = isVisible;
        }
            
        private Cursor _cursor;
        private int _handleId;
        private boolean _isVisible = true;
    }

    private void _createHandleInfoForId(Map handleInfoDb, int handleId, Cursor cursor) {
        handleInfoDb.put(new Integer(handleId), new HandleInfo(handleId, cursor));
    }

    /**
     * The initial capacity of 8 matches the eight handles stored here; the map is keyed by boxed
     * handle ID.
     */
    private HashMap _createHandleInfoMap() {
        HashMap retVal = new HashMap(8);

        _createHandleInfoForId(retVal, NORTH_HANDLE,
                                Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
        _createHandleInfoForId(retVal, NORTHWEST_HANDLE,
                                Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
        _createHandleInfoForId(retVal, NORTHEAST_HANDLE,
                                Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
        _createHandleInfoForId(retVal, WEST_HANDLE,
                                Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
        _createHandleInfoForId(retVal, EAST_HANDLE,
                                Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
        _createHandleInfoForId(retVal, SOUTH_HANDLE,
                                Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
        _createHandleInfoForId(retVal, SOUTHWEST_HANDLE,
                                Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
        _createHandleInfoForId(retVal, SOUTHEAST_HANDLE,
                                Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));

        return retVal;
    }

    private HashMap _handleInfoById;
    /**
     * A new array is returned on each call, so callers may index it without touching the map.
     */
    protected HandleInfo[] getAllHandleInfo() {
        HashMap map = _getHandleInfoByIdMap();
        return (HandleInfo[])map.values().toArray(new HandleInfo[map.size()]);
    }

    protected HandleInfo getHandleInfoForHandleId(int handleId) {
        return (HandleInfo)_getHandleInfoByIdMap().get(new Integer(handleId));
    }

    /**
     * The map is created lazily on first use, so the constructor does not build it.
     */
    private HashMap _getHandleInfoByIdMap() {
        if (_handleInfoById == null) {
            _handleInfoById = _createHandleInfoMap();
        }
        return _handleInfoById;
    }

 //--------------------------------------------------------------------
 // @section Drawing
 //--------------------------------------------------------------------

    protected Stroke getHandleStroke() {
        return getRegionBoxStroke();
    }

    protected void paintHandle(Graphics2D g, int handleId, int lineWidth) {
        Rectangle2D bounds = _computeHandleBounds(handleId);
        g.setColor(getDarkLineColor());
        g.draw(bounds);
        // The fill is inset by the line width from the top and left, but the size shrinks by only
        // one line width, so the fill runs to the outline's far edge.
        bounds = new Rectangle2D.Double(
            bounds.getX()+lineWidth, bounds.getY()+lineWidth,
            bounds.getWidth()-(1*lineWidth), bounds.getHeight()-(1*lineWidth));
        g.setColor(getLightLineColor());
        g.fill(bounds);
    }

    private Composite _handleComposite;
    protected Composite getHandleComposite() {
        if (_handleComposite == null) {
            // A 70% opaque SRC_OVER composite is created once and then reused for every handle
            // paint.
            _handleComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f);
        }
        return _handleComposite;
    }

    protected void paintHandles(Graphics2D g) {
        Stroke stroke = getHandleStroke();
        int lineWidth = 1;
        // Only a BasicStroke reports its width; any other stroke type falls back to a 1-pixel
        // inset.
        if (stroke instanceof BasicStroke) {
            lineWidth = (int)((BasicStroke)stroke).getLineWidth();
        }
        // The caller's stroke, colour and composite are saved here and restored after the loop, so
        // later painting on the same Graphics is unaffected.
        Stroke gStroke = g.getStroke();
        Color gColor = g.getColor();
        Composite gComposite = g.getComposite();
        g.setStroke(stroke);
        g.setComposite(getHandleComposite());
        HandleInfo[] handles = getAllHandleInfo();
        for (int i=0; i < handles.length; i++) {
            HandleInfo info = handles[i];
            if (info.isVisible()) {
                paintHandle(g, info.handleId(), lineWidth);
            }
        }
        g.setStroke(gStroke);
        g.setColor(gColor);
        g.setComposite(gComposite);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Handles are drawn only after the box itself, so they appear on top of it, and only while
        // the box is visible.
        if (isBoxVisible()) {
            paintHandles((Graphics2D)g);
        }
    }

}
