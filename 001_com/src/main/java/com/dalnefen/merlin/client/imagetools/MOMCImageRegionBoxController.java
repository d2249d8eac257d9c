/*
 * Lets the user define, move and clear a rectangular selection on an image region box with the
 * mouse and arrow keys, storing it as proportions of the overlayed image. The key and mouse
 * listeners attached to the box turn raw events into calls in a fixed order:
 * mouseStartedDraggingFrom, then mouseDraggedFromTo for each drag event, then
 * mouseFinishedDraggingFromTo on release. Screen rectangles are clipped to the image, optionally
 * held to an aspect ratio by getConstrainedBounds, then turned into proportions by
 * setBoxFromBounds. The current drag type and the box bounds saved at drag start are shared state
 * between these calls, and the drag type also drives the box's "changing" flag.
 */
package com.dalnefen.merlin.client.imagetools;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class MOMCImageRegionBoxController {
    /**
     * Drag types held in _dragOp; the default field value 0 means no drag is in progress.
     */
    public static final int
        NO_DRAG = 0,
        DEFINE_BOX_DRAG = 1,
        MOVE_BOX_DRAG = 2;

    public MOMCImageRegionBoxController(MOMCImageRegionBox regionBox) {
        _init(regionBox);
    }

    public MOMCImageRegionBox getImageRegionBox() {
        return _regionBox;
    }

    public Rectangle2D getImageRegionBoxBounds() {
        return getImageRegionBox().getBoxBounds();
    }

    public boolean isEnabled() {
        return _isEnabled;
    }

    /**
     * Disabling detaches every listener and saves the box cursor in _enabledCursor before clearing
     * it; enabling reattaches the listeners and puts that cursor back, so the two branches must
     * stay paired.
     */
    public void setEnabled(boolean flag) {
        if (flag != _isEnabled) {
            _isEnabled = flag;
            MOMCImageRegionBox box = getImageRegionBox();
            if (flag) {
                activateRegionBox(box);
                box.setCursor(_enabledCursor);
                _enabledCursor = null;
            } else {
                _enabledCursor = box.getCursor();
                box.setCursor(null);
                deactivateRegionBox(box);
            }
        }
    }

    public boolean isDragToDefineBoxEnabled() {
        return _isDragToDefineEnabled;
    }

    public void setDragToDefineBoxEnabled(boolean flag) {
        _isDragToDefineEnabled = flag;
    }

    public boolean isDragToMoveBoxEnabled() {
        return _isDragToMoveEnabled;
    }

    public void setDragToMoveBoxEnabled(boolean flag) {
        _isDragToMoveEnabled = flag;
    }

    /**
     * Zeroes all four proportions inside one changing bracket; the flag is left false afterwards
     * whatever it was before.
     */
    public void clearBox() {
        MOMCImageRegionBox box = getImageRegionBox();
        box.setBoxChanging(true);
        box.setLeftMarginProportion(0);
        box.setTopMarginProportion(0);
        box.setWidthProportion(0);
        box.setHeightProportion(0);
        box.setBoxChanging(false);
    }

    /**
     * A box with zero width or zero height counts as unset, so a press anywhere on the image
     * starts a new box rather than a move.
     */
    public boolean isBoxSet() {
        boolean retVal = false;
        MOMCImageRegionBox box = getImageRegionBox();
        if ((box.getWidthProportion() > 0)
            &&
            (box.getHeightProportion() > 0))
        {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Null means free proportions; otherwise the ratio is width divided by height, as the width =
     * height * ratio step below shows.
     */
    public Number getBoxAspectRatio() {
        return _aspectRatio;
    }

    public void setBoxAspectRatio(Number aspectRatio) {
        _aspectRatio = aspectRatio;
    }

    /**
     * Returns a positive-size copy of inBounds clipped to the overlayed image bounds. For example,
     * x=100 with width=-40 becomes x=60, width=40.
     */
    public Rectangle2D getConstrainedBounds(Rectangle2D inBounds) {
        Rectangle2D.Double bounds = createRectangle2DDouble(inBounds);
        MOMCImageRegionBox box = getImageRegionBox();
        Rectangle2D
            imgBounds = box.getOverlayedImageBounds();
        Rectangle2D
            boxBounds = getImageRegionBoxBounds();
        double
            orgWidth = bounds.getWidth(),
            orgHeight = bounds.getHeight();

        // Negative sizes come from dragging up or left; flipping them first lets the clipping
        // below assume x and y are the top-left corner.
        if (bounds.width < 0) {
            bounds.x = (bounds.x + bounds.width);
            bounds.width = Math.abs(bounds.width);
        }
        if (bounds.height < 0) {
            bounds.y = (bounds.y + bounds.height);
            bounds.height = Math.abs(bounds.height);
        }

        if (bounds.x < imgBounds.getX()) {
            bounds.width -= (imgBounds.getX() - bounds.x);
            if (bounds.width < 0) {
                bounds.width = 0;
            }
            bounds.x = imgBounds.getX();
        }

        if (bounds.getMaxX() > imgBounds.getMaxX()) {
            bounds.width = imgBounds.getMaxX() - bounds.getX();
            if (bounds.width < 0) {
                bounds.width = 0;
            }
        }

        if (bounds.y < imgBounds.getY()) {
            bounds.height -= (imgBounds.getY() - bounds.y);
            if (bounds.height < 0) {
                bounds.height = 0;
            }
            bounds.y = imgBounds.getY();
        }

        if (bounds.getMaxY() > imgBounds.getMaxY()) {
            bounds.height = imgBounds.getMaxY() - bounds.getY();
            if (bounds.height < 0) {
                bounds.height = 0;
            }
        }

        // The ratio is applied only when clipping changed the size. The dimension that shrank less
        // is recomputed from the one that shrank more. With ratio 2, 300x100 at x=-50 over an
        // image starting at 0 clips to width 250, so height becomes round(250/2)=125.
        Number ratio = getBoxAspectRatio();
        if (ratio != null) {
            if (
                (orgWidth != bounds.width)
                ||
                (orgHeight != bounds.height))
            {
                double
                    wDelta = Math.abs(bounds.width - orgWidth),
                    hDelta = Math.abs(bounds.height - orgHeight);

                if (wDelta > hDelta) {
                    float aRatio = ratio.floatValue();
                    bounds.height = Math.round((float)bounds.width / aRatio);
                } else {
                    float aRatio = ratio.floatValue();
                    bounds.width = Math.round((float)bounds.height * aRatio);
                }
            }
        }

        return bounds;
    }

    /**
     * Only the components that differ from the box's current bounds are converted to proportions
     * of the normal image bounds; the rest keep their stored proportions. With image x=10 and
     * width 200, bounds.x=60 gives (60-10)/200=0.25.
     */
    public void setBoxFromBounds(Rectangle2D inBounds) {
        Rectangle2D.Double bounds = createRectangle2DDouble(inBounds);
        MOMCImageRegionBox box = getImageRegionBox();
        Rectangle2D normalImgBounds = box.getOverlayedImageNormalBounds();
        Rectangle2D.Double
            boxBounds = createRectangle2DDouble(box.getBoxBounds());
        double
            x = box.getLeftMarginProportion(),
            y = box.getTopMarginProportion(),
            width = box.getWidthProportion(),
            height = box.getHeightProportion();

        if (bounds.x != boxBounds.x) {
            x = ((bounds.getX() - normalImgBounds.getX()) / normalImgBounds.getWidth());
        }
        if (bounds.y != boxBounds.y) {
            y = ((bounds.getY() - normalImgBounds.getY()) / normalImgBounds.getHeight());
        }
        if (bounds.width != boxBounds.width) {
            width = (bounds.getWidth() / normalImgBounds.getWidth());
        }
        if (bounds.height != boxBounds.height) {
            height = (bounds.getHeight() / normalImgBounds.getHeight());
        }

        setBoxProportions(x, y, width, height);
    }

    /**
     * Sets the four proportions without touching the changing flag; callers that need one update
     * bracket this call themselves.
     */
    public void setBoxProportions(
        double leftMarginProportion,
        double topMarginProportion,
        double widthProportion,
        double heightProportion)
    {
        MOMCImageRegionBox box = getImageRegionBox();
        box.setLeftMarginProportion(leftMarginProportion);
        box.setTopMarginProportion(topMarginProportion);
        box.setWidthProportion(widthProportion);
        box.setHeightProportion(heightProportion);
    }

    /**
     * Moves boxBounds by the distance from "from" to "to" and pushes it back inside the normal
     * image bounds while keeping its size. With image x 0..200, a box at x=150 and width 80 moved
     * by +10 reaches x=160, then shifts back by 40 to x=120.
     */
    public void moveBoxBoundsFromTo(
        Rectangle2D boxBounds,
        Point2D from,
        Point2D to)
    {
        MOMCImageRegionBox box = getImageRegionBox();
        // The previous changing flag is restored at the end instead of forced false, so a move
        // inside an ongoing drag keeps the flag true.
        boolean wasChanging = box.isBoxChanging();
        box.setBoxChanging(true);
        Rectangle2D.Double newBounds = createRectangle2DDouble(boxBounds);
        newBounds.x += (to.getX() - from.getX());
        newBounds.y += (to.getY() - from.getY());
        Rectangle2D.Double normalImgBounds =
            createRectangle2DDouble(getImageRegionBox().getOverlayedImageNormalBounds());
        if (newBounds.x < normalImgBounds.x) {
            newBounds.x = normalImgBounds.x;
        } else if (newBounds.getMaxX() > normalImgBounds.getMaxX()) {
            newBounds.x -= (newBounds.getMaxX() - normalImgBounds.getMaxX());
        }
        if (newBounds.y < normalImgBounds.y) {
            newBounds.y = normalImgBounds.y;
        } else if (newBounds.getMaxY() > normalImgBounds.getMaxY()) {
            newBounds.y -= (newBounds.getMaxY() - normalImgBounds.getMaxY());
        }
        setBoxFromBounds(getConstrainedBounds(newBounds));
        box.setBoxChanging(wasChanging);
    }

    /**
     * A null or zero delta does nothing. Otherwise the box's top-left corner is the "from" point,
     * so the move has the same clamping as a mouse move.
     */
    public void moveBoxByDelta(Dimension2D delta) {
        if (
            (delta != null)
            &&
            ((delta.getWidth() != 0) || (delta.getHeight() != 0)))
        {
            Rectangle2D
                bounds = getImageRegionBoxBounds();
            Point2D.Double
                origin = new Point2D.Double(bounds.getX(), bounds.getY()),
                dest =
                    new Point2D.Double(
                        origin.getX() + delta.getWidth(),
                        origin.getY() + delta.getHeight());
            moveBoxBoundsFromTo(bounds, origin, dest);
        }
    }

    /**
     * Builds a positive-size rectangle spanning two drag points. Only "to" is clamped into the
     * normal image bounds; the max edges are truncated to whole numbers.
     */
    public Rectangle2D getBoundsForPoints(Point2D inFrom, Point2D inTo) {
        MOMCImageRegionBox box = getImageRegionBox();
        Rectangle2D.Double
            normalImgBounds =
                createRectangle2DDouble(box.getOverlayedImageNormalBounds());
        Point2D.Double
            from = createPoint2DDouble(inFrom),
            to = createPoint2DDouble(inTo);
        Rectangle2D retVal = null;

        if (to.x < normalImgBounds.x) {
            to.x = normalImgBounds.x;
        } else if (to.x > normalImgBounds.getMaxX()) {
            to.x = (int)normalImgBounds.getMaxX();
        }

        if (to.y < normalImgBounds.y) {
            to.y = normalImgBounds.y;
        } else if (to.y > normalImgBounds.getMaxY()) {
            to.y = (int)normalImgBounds.getMaxY();
        }

        // With a ratio below 1 the width follows from the dragged height, and otherwise the height
        // follows from the width. With from (10,10), to.x=50 and ratio 2, the width is 40 and to.y
        // becomes 10+20=30.
        Number aspectRatio = getBoxAspectRatio();
        if (aspectRatio != null) {
            double ratio  = aspectRatio.doubleValue();
            double
                height,
                width;

            if (ratio < 1.0) {
                height = to.y - from.y;
                to.x = from.x + (int)(height * ratio);
            } else {
                width = to.x - from.x;
                to.y = from.y + (int)(width / ratio);
            }
        }

        // Ordering each axis lets a drag in any direction produce a non-negative width and height.
        double
            x1, x2,
            y1, y2;

        if (from.x < to.x) {
            x1 = from.x;
            x2 = to.x;
        } else {
            x1 = to.x;
            x2 = from.x;
        }
        if (from.y < to.y) {
            y1 = from.y;
            y2 = to.y;
        } else {
            y1 = to.y;
            y2 = from.y;
        }
        retVal =
            new Rectangle2D.Double(
                x1,
                y1,
                (x2 - x1),
                (y2 - y1));
        return retVal;
    }

    public int getTypeOfDragOperation() {
        return _dragOp;
    }

    /**
     * Both branches work from the drag start: a define drag spans start to current point, and a
     * move drag shifts the bounds saved at start by the total displacement, so repeated events do
     * not add up.
     */
    public void mouseDraggedFromTo(
        Point2D from,
        Point2D to)
    {
        int dragOp = getTypeOfDragOperation();
        if (dragOp == DEFINE_BOX_DRAG) {
            setBoxFromBounds(getConstrainedBounds(getBoundsForPoints(from, to)));
        } else if (dragOp == MOVE_BOX_DRAG) {
            moveBoxBoundsFromTo(getOriginalBoxBounds(), from, to);
        }
    }

    /**
     * Applies the final position like a drag step, then resets the drag type, which clears the
     * changing flag, and drops the saved bounds.
     */
    public void mouseFinishedDraggingFromTo(
        Point2D from,
        Point2D to)
    {
        int dragOp = getTypeOfDragOperation();
        if (dragOp == DEFINE_BOX_DRAG) {
            setBoxFromBounds(getConstrainedBounds(getBoundsForPoints(from, to)));
        } else if (dragOp == MOVE_BOX_DRAG) {
            moveBoxBoundsFromTo(getOriginalBoxBounds(), from, to);
        }
        setTypeOfDragOperation(NO_DRAG);
        setOriginalBoxBounds(null);
    }

    /**
     * Inside the box the move cursor is shown. Outside, the parent's cursor is restored only if
     * the move cursor is showing; the identity check relies on getMoveCursor returning one cached
     * instance.
     */
    public void mouseMovedToPoint(Point2D to) {
        if (isDragToMoveBoxEnabled()) {
            Rectangle2D boxBounds = getImageRegionBoxBounds();
            MOMCImageRegionBox box = getImageRegionBox();
            if (boxBounds.contains(to)) {
                Cursor moveCursor = getMoveCursor();
                if (box.getCursor() != moveCursor) {
                    _orgDragCursor = box.getCursor();
                    box.setCursor(moveCursor);
                }
            } else if (box.getCursor() == getMoveCursor()) {
                box.setCursor(getParentCursor());
                _orgDragCursor = null;
            }
        }
    }

    /**
     * Saves the starting bounds for move drags, then picks the drag type. A press inside a set box
     * with moving disabled leaves NO_DRAG, so it does not fall back to defining a new box.
     */
    public void mouseStartedDraggingFrom(
        Point2D from)
    {
        Rectangle2D boxBounds = getImageRegionBox().getBoxBounds();
        setOriginalBoxBounds(boxBounds);
        if (isBoxSet() && boxBounds.contains(from)) {
            if (isDragToMoveBoxEnabled()) {
                setTypeOfDragOperation(MOVE_BOX_DRAG);
            }
        } else if (isDragToDefineBoxEnabled()) {
            setTypeOfDragOperation(DEFINE_BOX_DRAG);
        }
    }

    public void primaryMouseClickAtPoint(
        int clickCount,
        Point2D clickPoint)
    {
    }

    /**
     * An option click outside a set box clears it; clicks inside keep it.
     */
    public void optionMouseClickAtPoint(
        int clickCount,
        Point2D clickPoint)
    {
        if (isBoxSet()) {
            MOMCImageRegionBox box = getImageRegionBox();
            Rectangle2D boxBounds = box.getBoxBounds();
            if (! boxBounds.contains(clickPoint)) {
                clearBox();
            }
        }
    }

    /**
     * Arrow keys move the box by one unit and return true, so the key listener consumes the event.
     * Other keys, or any key while moving is disabled, return false; modifiers are not consulted.
     */
    public boolean respondToKeyPressed(
        int keyCode,
        int modifiers)
    {
        boolean retVal = false;
        if (isDragToMoveBoxEnabled()) {
            retVal = true;
            if (keyCode == KeyEvent.VK_LEFT) {

                moveBoxByDelta(new Dimension(-1, 0));

            } else if (keyCode == KeyEvent.VK_RIGHT) {

                moveBoxByDelta(new Dimension(1, 0));

            } else if (keyCode == KeyEvent.VK_UP) {

                moveBoxByDelta(new Dimension(0, -1));

            } else if (keyCode == KeyEvent.VK_DOWN) {

                moveBoxByDelta(new Dimension(0, 1));

            } else {

                retVal = false;
            }
        }

        return retVal;
    }

    /**
     * One _MouseListener instance serves as both mouse and motion listener; deactivateRegionBox
     * removes it from both lists.
     */
    protected void activateRegionBox(MOMCImageRegionBox regionBox) {
        regionBox.addKeyListener(_keyListener);
        regionBox.addMouseListener(_mouseListener);
        regionBox.addMouseMotionListener(_mouseListener);
    }
    protected Point2D.Double createPoint2DDouble(Point2D p) {
        return new Point2D.Double(p.getX(), p.getY());
    }
    protected Rectangle2D.Double createRectangle2DDouble(Rectangle2D inRect) {
        return new Rectangle2D.Double(inRect.getX(), inRect.getY(), inRect.getWidth(), inRect.getHeight());
    }
    protected void deactivateRegionBox(MOMCImageRegionBox regionBox) {
        regionBox.removeKeyListener(_keyListener);
        regionBox.removeMouseMotionListener(_mouseListener);
        regionBox.removeMouseListener(_mouseListener);
    }
    /**
     * Created on first use and then reused, so cursor identity comparisons in mouseMovedToPoint
     * hold.
     */
    protected Cursor getMoveCursor() {
        if (_moveCursor == null) {
            _moveCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
        }
        return _moveCursor;
    }
    protected Rectangle2D getOriginalBoxBounds() {
        return _orgBoxBounds;
    }
    protected Cursor getParentCursor() {
        Cursor retVal = null;
        Component parent = getImageRegionBox().getParent();
        if (parent != null) {
            retVal = parent.getCursor();

        }
        return retVal;
    }

    /**
     * Detaches from the old box before attaching to the new one, so listeners are never left on
     * two boxes. Passing the current box does nothing, which avoids adding the listeners twice.
     */
    protected void setImageRegionBox(MOMCImageRegionBox regionBox) {
        if (_regionBox != regionBox) {
            if (_regionBox != null) {
                deactivateRegionBox(_regionBox);
            }
            _regionBox = regionBox;
            if (regionBox != null) {
                activateRegionBox(regionBox);
            }
        }
    }

    protected void setOriginalBoxBounds(Rectangle2D boxBounds) {
        _orgBoxBounds = boxBounds;
    }

    /**
     * Changing flag follows the drag type: true for either drag, false for NO_DRAG. Setting the
     * same type again is ignored.
     */
    protected void setTypeOfDragOperation(int dragType) {
        if (dragType != _dragOp) {
            _dragOp = dragType;
            if (dragType == NO_DRAG) {
                getImageRegionBox().setBoxChanging(false);
            } else {
                getImageRegionBox().setBoxChanging(true);
            }
        }
    }

    private class _KeyListener extends KeyAdapter {
        /**
         * Events are consumed only while enabled and when respondToKeyPressed handles the key, so
         * other keys still reach other listeners.
         */
        public void keyPressed(KeyEvent ke) {
            if (
                isEnabled()
                &&
                (respondToKeyPressed(ke.getKeyCode(), ke.getModifiers())))
            {
                ke.consume();
            }
        }
    }

    private class _MouseListener extends MouseAdapter
                                 implements MouseMotionListener
    {
        /**
         * If no press recorded a start point, the first drag event records it. Otherwise the first
         * drag event announces the drag start once, guarded by _didDrag, before each drag step.
         */
        public void mouseDragged(MouseEvent me) {
            if (
                isEnabled()
                &&
                _isDragGesture(me))
            {
                if (_dragStartPoint == null) {
                    _dragStartPoint = me.getPoint();
                } else {
                    if (! _didDrag) {
                        _didDrag = true;
                        mouseStartedDraggingFrom(_dragStartPoint);
                    }
                    mouseDraggedFromTo(_dragStartPoint, me.getPoint());
                }
            }
        }
        public void mouseMoved(MouseEvent me) {
            if (isEnabled()) {
                mouseMovedToPoint(me.getPoint());
            }
        }
        /**
         * Focus is requested so the key listener on the component receives arrow keys after a
         * click. An Alt plus button 1 press sets both the option flag and the primary flag.
         */
        public void mousePressed(MouseEvent me) {
            if (isEnabled()) {
                me.getComponent().requestFocus();
                if (_isOptionClickGesture(me)) {
                    _isOptionClick = true;
                }
                if (_isDragGesture(me)) {
                    _dragStartPoint = me.getPoint();
                }
                if (_isClickGesture(me)) {
                    _isPrimaryClick = true;
                }
            }
        }
        public void mouseReleased(MouseEvent me) {
            if (isEnabled()) {
                // A release at the start point with no drag before it is not treated as a drag end,
                // so a plain click does not redefine or move the box. Note that in that case the
                // start point is not cleared here.
                if (
                    _isDragGesture(me)
                    &&
                    (_dragStartPoint != null)
                    &&
                    (_didDrag || (! _dragStartPoint.equals(me.getPoint()))))
                {
                    Point endPoint = me.getPoint();
                    mouseFinishedDraggingFromTo(_dragStartPoint, endPoint);
                    _didDrag = false;
                    _dragStartPoint = null;
                }
                // Click callbacks run after any drag end, on each release that follows a flagged
                // press, whether or not a drag happened.
                if (_isOptionClick) {
                    optionMouseClickAtPoint(me.getClickCount(), me.getPoint());
                    _isOptionClick = false;
                }
                if (_isPrimaryClick) {
                    primaryMouseClickAtPoint(me.getClickCount(), me.getPoint());
                    _isPrimaryClick = false;
                }
            }
        }
        private boolean _isClickGesture(MouseEvent me) {
            return (me.getButton() == MouseEvent.BUTTON1);
        }
        /**
         * Button 1 with Alt held, read from the extended modifier mask.
         */
        private boolean _isOptionClickGesture(MouseEvent me) {
            return (
                (me.getButton() == MouseEvent.BUTTON1)
                &&
                ((me.getModifiersEx() & InputEvent.ALT_DOWN_MASK) != 0));
        }
        /**
         * Returns true for every event, so any button starts and ends drags.
         */
        private boolean _isDragGesture(MouseEvent me) {
            return true;
        }
        private boolean _didDrag;
        private Point _dragStartPoint;
        private boolean
            _isPrimaryClick,
            _isOptionClick;
    }

    private void _init(MOMCImageRegionBox regionBox) {
        _keyListener = new _KeyListener();
        _mouseListener = new _MouseListener();
        setImageRegionBox(regionBox);
    }

    private boolean
        _isDragToDefineEnabled = true,
        _isDragToMoveEnabled = true;
    private Cursor
        _moveCursor,
        _orgDragCursor;
    /**
     * Null means no aspect constraint.
     */
    private Number
        _aspectRatio;
    private int
        _dragOp;
    private MOMCImageRegionBox
        _regionBox;
    private boolean
        _isEnabled = true;
    private _KeyListener
        _keyListener;
    private _MouseListener
        _mouseListener;
    private Rectangle2D
        _orgBoxBounds;
    private Point
        _dragFrom;
    /**
     * Cursor saved while the controller is disabled; it is null while enabled.
     */
    private Cursor
        _enabledCursor;
}
