package com.dalnefen.merlin.client.imagetools;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/*******************************************************************
 *
 * @class MOMCMutableImageRegionBoxController
 *
 ********************************************************************
 * An extension of MOMCImageRegionBoxController that responds to mouse
 * events to modify and move the controller's image region box.  This
 * controller class responds to mouse gestures on the associated region
 * box handles to adjust the size and location of the region box.  The
 * MOMCImageRegionBox class subtypes form the model that is modified by
 * the MOMCImageRegionBoxController class type.
 * 
 *******************************************************************/
public class MOMCMutableImageRegionBoxController extends MOMCImageRegionBoxController {


    /*******************************************************************
     * @function getMutableImageRegionBox
     *      Same as getImageRegionBox.  The coersion is just provided for
     *      convenience.
     */
    public MOMCMutableImageRegionBox getMutableImageRegionBox() {
        // This cast holds because the constructor accepts only a mutable region box.
        return (MOMCMutableImageRegionBox)getImageRegionBox();
    }
    
 //--------------------------------------------------------------------
 // @section Handle Manipulation
 //--------------------------------------------------------------------

    /*******************************************************************
     * @function isAdjustable
     *
     *      Returns true if the box is adjustable; false otherwise.
     *      The box is adjustable only if all of the handles it
     *      presents are actually visible.
     */
    public boolean isAdjustable() {
        // The box counts as adjustable only when every handle is shown, so hiding even one handle
        // makes this return false.
        return getMutableImageRegionBox().getAllHandlesVisible();
    }

    public void setAdjustable(boolean isAdjustable) {
        getMutableImageRegionBox().setAllHandlesVisible(isAdjustable);
    }

    /*******************************************************************
     * @function getAdjustedBoxBoundsForHandleMovement
     *      Returns the adjusted bounds of the image region box with
     *      the specified handle moved to the position implied by the
     *      change from "fromPoint" to "toPoint".
     */
    public Rectangle2D getAdjustedBoxBoundsForHandleMovement(int handle,
                                                   Rectangle2D boxBounds,
                                                   Point2D fromPoint, Point2D toPoint) {
        // North and west drags move the origin and shrink the size by the same delta, so the
        // opposite edge stays fixed. For example, dragging a north handle down by 10 gives y += 10
        // and height -= 10.
        Rectangle2D.Double adjustmentRect = createRectangle2DDouble(boxBounds);
        double wDelta = toPoint.getX() - fromPoint.getX();
        double hDelta = toPoint.getY() - fromPoint.getY();

        if ((handle & MOMCMutableImageRegionBox.NORTH_BITMASK) != 0) {
            adjustmentRect.y += hDelta;
            adjustmentRect.height -= hDelta;
        } else if ((handle & MOMCMutableImageRegionBox.SOUTH_BITMASK) != 0) {
            adjustmentRect.height += hDelta;
        }

        if ((handle & MOMCMutableImageRegionBox.WEST_BITMASK) != 0) {
            adjustmentRect.x += wDelta;
            adjustmentRect.width -= wDelta;
        } else if ((handle & MOMCMutableImageRegionBox.EAST_BITMASK) != 0) {
            adjustmentRect.width += wDelta;
        }

        Number aspectRatio = getBoxAspectRatio();
        // The aspect ratio is treated as width divided by height. For example, with a ratio of 1.5
        // and a new height of 100, the width is set to 150, and the rounded correction is added to
        // it.
        if (aspectRatio != null) {
            // We have to adjust the other edge of the box, depending
            // on which handle is being dragged.  If this is one of the
            // EAST or WEST handle, then the variant dimension of the
            // size of the rect is the height, exclusively.  If this
            // is the NORTH or SOUTH handle, then the variant dimension
            // is the width, exclusively.  Otherwise, the variant dimension
            // is the dimension metric that has been manipulated the most.
            if (((handle & (MOMCMutableImageRegionBox.NORTH_BITMASK |
                           MOMCMutableImageRegionBox.SOUTH_BITMASK)) != 0) &&
                (((handle & (MOMCMutableImageRegionBox.EAST_BITMASK |
                           MOMCMutableImageRegionBox.WEST_BITMASK)) == 0) ||
                 (Math.abs(hDelta) > Math.abs(wDelta)))) {
                // Vary the width.
                int wAdjust = (int)Math.round((aspectRatio.doubleValue() *
                              adjustmentRect.height) - adjustmentRect.width);
                adjustmentRect.width += wAdjust;
                // For a west handle, x moves back by the width correction so that the east edge
                // stays put.
                if ((handle & MOMCMutableImageRegionBox.WEST_BITMASK) != 0) {
                    adjustmentRect.x -= wAdjust;
                }
            } else {
                // Vary the height.
                int hAdjust = (int)Math.round((adjustmentRect.width /
                                  aspectRatio.doubleValue()) - adjustmentRect.height);
                adjustmentRect.height += hAdjust;
                // For a north handle, y moves back by the height correction so that the south edge
                // stays put.
                if ((handle & MOMCMutableImageRegionBox.NORTH_BITMASK) != 0) {
                    adjustmentRect.y -= hAdjust;
                }
            }
        }
        return adjustmentRect;
    }

    /*******************************************************************
     *
     * @function getHitBoundsForHandle
     *      Returns the "hit" bounds for a particular handle, as opposed to
     *      the actual visual bounds (where the handle is drawn) returned
     *      by the MOMCMutableImageRegionBox getHandleBounds() method.
     *      The "hit" bounds is a rectangular area in component coordinate
     *      space which automatically includes the "hit" padding around the
     *      visual handle bounds.
     */
    public Rectangle2D getHitBoundsForHandle(int handleId) {
        // HIT_PADDING is added on every side. For example, a 6x6 handle becomes a 22x22 hit area.
        Rectangle2D retVal = getMutableImageRegionBox().getHandleBounds(handleId);
        if (retVal != null) {
            retVal = new Rectangle2D.Double(retVal.getX()-HIT_PADDING,
                                            retVal.getY()-HIT_PADDING,
                                            retVal.getWidth()+(HIT_PADDING * 2.0),
                                            retVal.getHeight()+(HIT_PADDING * 2.0));
        }
        return retVal;
    }

    /*******************************************************************
     * @function getHitBoundsForHandleIfVisible
     *      Returns the hit bounds for the specified handle, but only if
     *      the handle is actually visible; returns null otherwise.
     */
    public Rectangle2D getHitBoundsForHandleIfVisible(int handleId) {
        Rectangle2D retVal = null;
        if (getMutableImageRegionBox().isHandleVisible(handleId)) {
            retVal = getHitBoundsForHandle(handleId);
        }
        return retVal;
    }

    /*******************************************************************
     * @function getHandleForPoint
     *      Returns the MOMCMutableImageRegionBox handle ID corresponding to the handle
     *      occupying the specified point in the owner component's view
     *      coordinate space, or 0 if the point is unassociated with any
     *      of the box's handles.
     */
    public int getHandleForPoint(Point2D p) {
        int retVal = MOMCMutableImageRegionBox.NO_HANDLE;

        MOMCMutableImageRegionBox box = getMutableImageRegionBox();
        // A box with zero width or height proportion reports NO_HANDLE, so a degenerate box cannot
        // be resized through a handle.
        if ((box.getWidthProportion() != 0.0) &&
            (box.getHeightProportion() != 0.0)) {

            int[] ids = box.getVisibleHandles();
            // The first visible handle whose padded area holds the point wins. Where padded areas
            // overlap on a small box, the result depends on map order.
            for (int i=0; (retVal == MOMCMutableImageRegionBox.NO_HANDLE &&
                           i < ids.length); i++) {
                Rectangle2D bounds = getHitBoundsForHandleIfVisible(ids[i]);
                if (bounds.contains(p)) {
                    retVal = ids[i];
                }
            }
        }
        return retVal;
    }

 //--------------------------------------------------------------------
 // @section Mouse Operations
 //--------------------------------------------------------------------

    /*******************************************************************
     * @function mouseDraggedFromTo
     *
     *      Called when the mouse moves while the button is pressed.
     *      The specified mouse drag point coordinates are in the view
     *      space of the controller owner component.
     */
    public void mouseDraggedFromTo(Point2D from, Point2D to) {
        if (getTypeOfDragOperation() == RESIZE_BOX_DRAG) {
            // Each drag step is computed from the bounds saved when the drag began, not from the
            // current bounds, so small deltas never add up rounding errors.
            setBoxFromBounds(getConstrainedBounds(
                                getAdjustedBoxBoundsForHandleMovement(getActiveHandle(),
                                   getOriginalBoxBounds(), from, to)));
        }
        super.mouseDraggedFromTo(from, to);
    }

    /*******************************************************************
     * @function mouseFinishedDraggingFromTo
     *
     *      Called when the mouse button is released after a drag
     *      gesture.  The specified mouse drag point coordinates are
     *      in the view space of the controller owner component.
     */
    public void mouseFinishedDraggingFromTo(Point2D from, Point2D to) {
        if (getTypeOfDragOperation() == RESIZE_BOX_DRAG) {
            setBoxFromBounds(getConstrainedBounds(
                              getAdjustedBoxBoundsForHandleMovement(getActiveHandle(),
                                 getOriginalBoxBounds(), from, to)));
        }
        super.mouseFinishedDraggingFromTo(from, to);
    }

    /*******************************************************************
     * @function mouseMovedToPoint
     *
     * Notifies the controller that the mouse has moved to the specified
     * location.  The specified mouse location coordinates are in the
     * view space of the controller owner component.
     */
    public void mouseMovedToPoint(Point2D to) {
        int handle = getHandleForPoint(to);
        setActiveHandle(handle);
        // The base controller sees the move only when no handle is under the pointer, so its own
        // cursor does not override the handle cursor.
        if (handle == MOMCMutableImageRegionBox.NO_HANDLE) {
            super.mouseMovedToPoint(to);
        }
    }

    /*******************************************************************
     * @function mouseStartedDraggingFrom
     *
     *      Called when a new drag gesture is begun, which is associated
     *      with the start point provided by the "from" argument value,
     *      in view coordinates.
     */
    public void mouseStartedDraggingFrom(Point2D from) {
        if (getActiveHandle() == MOMCMutableImageRegionBox.NO_HANDLE) {
            super.mouseStartedDraggingFrom(from);
        } else {
            // The bounds are saved before the drag starts, because every later step is measured
            // from them.
            setOriginalBoxBounds(getImageRegionBoxBounds());
            setTypeOfDragOperation(RESIZE_BOX_DRAG);
        }
    }

 //--------------------------------------------------------------------
 // @section Instance Accessors
 //--------------------------------------------------------------------

    public MOMCMutableImageRegionBoxController(MOMCMutableImageRegionBox regionBox) {
        super(regionBox);
        _init();
    }

    protected int getActiveHandle() {
        return _activeHandle;
    }

    protected void setActiveHandle(int handle) {
        // The cursor is changed only when the active handle changes.
        if (_activeHandle != handle) {
            _activeHandle = handle;
            MOMCMutableImageRegionBox box = getMutableImageRegionBox();
            box.setCursor(box.getCursorForHandle(handle));
        }
    }
        

 //--------------------------------------------------------------------
 // @section Private
 //--------------------------------------------------------------------
    private void _init() {
    }

 //--------------------------------------------------------------------
 // @section Instance Fields
 //--------------------------------------------------------------------
    private int _activeHandle;

    public static final int HIT_PADDING = 8;
    public static final int RESIZE_BOX_DRAG = 3;
}
