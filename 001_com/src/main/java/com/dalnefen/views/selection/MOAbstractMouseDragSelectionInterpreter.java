package com.dalnefen.views.selection;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

/**
 * An implementation of the dragged selection interpreter.
 * 
 */
public abstract class MOAbstractMouseDragSelectionInterpreter extends MOUIRealmOwner  implements MouseListener, MouseMotionListener {

    /**
     * The component whose coordinate system the drag bounds are converted to for the subclass
     * callbacks.
     */
    private Component _component;
    private Component _dragBox;
    /**
     * Resolved lazily on first use and then kept, so moving the selection component to another
     * window after the first drag leaves this pointing at the old pane.
     */
    private JLayeredPane _dragContainer;
    private boolean _didPerformDrag;
    private Point _pressedPoint;
    private MOSelectionManagementInterface _selectionManager;
    

    public MOAbstractMouseDragSelectionInterpreter (MOUIRealm uiRealm, MOSelectionManagementInterface selManager, Component selComponent) {
        super(uiRealm);
        _init(selManager, selComponent);       
    }
    
    /**
     * Returns true if a drag has been performed since the last valid press.
     * @return 
     */
    public boolean isPerformingDrag() {
        return _didPerformDrag;
    }
    
    /**
     * If this module performs a drag, the modifiers associated with it must match
     * the return value of this method. By default this returns 0, so no
     * modifiers are required for a drag.
     * @return 
     */
    public int getDragModifierMask() {
        return 0;
    }

    /**
     * Returns TRUE if the mouse event given can perform a drag action, that is
     * if all modifiers in getDragModifierMask() are down.
     * @param me
     * @return 
     */
    public boolean isValidDragEvent (MouseEvent me) {
         int modMask = getDragModifierMask();
         return (me.getModifiersEx() & modMask) == modMask;
    }

    /**
     * Returns the component on which a drag can be performed. This is
     * provided in the initialization routine.
     * @return 
     */
    public Component selectionComponent() {
        return _component;
    }
    
    /**
     * Returns the selection manager associated with this drag processor.
     * @return 
     */
    public MOSelectionManagementInterface selectionManager() {
        return _selectionManager;
    }

    /**
     * Returns the highlighting context to draw the selection box.
     * By default, this returns a default component which merely fills the 
     * bounding box with a configured color.
     *
     * @return The component responsible for the highlighting of the selection.
     */
    public Component selectionBoxComponent () {
        if (_dragBox == null) {
            _dragBox = new MOAMDSIDragBoxComponent();
        }
        return _dragBox;
    }

    /**
     * Once the drag operation has completed, this method is invoked. At the
     * time of sending this message, the given bounds have already been
     * transformed to the coordinate system of the selectionComponent.
     *
     * @param bounds The resultant bounds of the selection region.
     */
    public abstract void mouseDragCompletedInBounds(Rectangle bounds);

    /**
     * When a drag occurs, this method is invoked with the bounds of the
     * rectangle in the coordinate system of the selectionComponent.
     *
     * @param bounds The rectangle representing the current drag bounds.
     */
    public abstract void mouseDraggedInBounds(Rectangle bounds);

    public void mouseClicked(MouseEvent me) {}

    public void mouseDragged(MouseEvent me) {
        // Once a drag has started it keeps updating even if the modifiers are released mid-drag,
        // so the box does not freeze partway.
        if (isValidDragEvent(me) || _didPerformDrag) {
            Point p = me.getPoint();

            // Bounds are kept in layered-pane coordinates for drawing the box and converted only
            // for the subclass callback.
            Rectangle bounds = computeDragBoundsWithEndPoint(getDragContainerPointForPoint(p));
            mouseDraggedInBounds(convertBoundsToSelectionBounds(bounds));
            presentSelectionBoxInBounds(bounds);
            _didPerformDrag = true;
        }
    }

    public void mouseEntered(MouseEvent me) {}

    public void mouseExited(MouseEvent me) {}

    public void mouseMoved(MouseEvent me) {}

    public void mousePressed(MouseEvent me) {
        if (isValidDragEvent(me)) {
            // The press point is stored in layered-pane coordinates so later drag points,
            // converted the same way, can be compared directly.
            _pressedPoint = getDragContainerPointForPoint(me.getPoint());
            _didPerformDrag = false;
        }
    }

    public void mouseReleased(MouseEvent me) {
        // A press and release with no drag in between reports nothing and leaves the box
        // untouched.
        if (_didPerformDrag) {
            Point p = me.getPoint();
            Rectangle bounds = computeDragBoundsWithEndPoint(getDragContainerPointForPoint(p));
            // The box is removed before the subclass is told, so the callback sees the final
            // bounds with the overlay already gone.
            hideSelectionBox(bounds);
            mouseDragCompletedInBounds(convertBoundsToSelectionBounds(bounds));
        }
        // Clearing the press point makes a later drag without a fresh valid press yield zero-size
        // bounds at the pointer.
        _pressedPoint = null;
        _didPerformDrag = false;
    }

    /**
     * Normalises the press and end points into a rectangle with non-negative size, whichever
     * direction the drag went. For example, press (50,40) and end (10,70) give x 10, y 40, width
     * 40, height 30.
     */
    protected Rectangle computeDragBoundsWithEndPoint (Point toPoint) {
        if (_pressedPoint != null) {
            int maxX = toPoint.x, maxY = toPoint.y,
                    minX = _pressedPoint.x, minY = _pressedPoint.y;
            if (maxX < minX) {
                maxX = _pressedPoint.x;
                minX = toPoint.x;
            }
            if (maxY < minY) {
                maxY = _pressedPoint.y;
                minY = toPoint.y;
            }
            return new Rectangle(minX, minY, maxX - minX, maxY - minY);
        }
        // With no recorded press the result is an empty rectangle at the end point.
        return new Rectangle(toPoint.x, toPoint.y, 0, 0);
    }

    protected Rectangle convertBoundsToSelectionBounds (Rectangle dragBounds) {
        return SwingUtilities.convertRectangle(dragBoxContainer(), dragBounds, selectionComponent());
    }

    protected JLayeredPane dragBoxContainer() {
        if (_dragContainer == null) {
            _dragContainer = getLayeredPaneForComponent(selectionComponent());
        }
        return _dragContainer;
    }

    /**
     * Converts a point from the selection component into the drag container's coordinates.
     */
    protected Point getDragContainerPointForPoint (Point point) {
        Container dragBoxContainer = dragBoxContainer();
        Component selComp = selectionComponent();
        return SwingUtilities.convertPoint(selComp, point, dragBoxContainer);
    }

    static private Class layeredPaneClass,  frameClass,  internalFrameClass,  dialogClass,  windowClass;

    /**
     * Walks up the parent chain and returns the first layered pane found, either the component
     * itself or the one owned by a frame, internal frame, dialog or window. Returns null when the
     * component is not in such a hierarchy, and callers that draw the box then fail.
     */
    protected JLayeredPane getLayeredPaneForComponent(Component comp) {
        JLayeredPane retVal = null;
        while (comp != null && retVal == null) {
            // Class objects are looked up by name once and cached in static fields.
            if ((layeredPaneClass != null ? layeredPaneClass : (layeredPaneClass = MOAbstractMouseDragSelectionInterpreter.classForName("javax.swing.JLayeredPane"))).isInstance(comp)) {
                retVal = (JLayeredPane) comp;
            } else if ((frameClass != null ? frameClass : (frameClass = MOAbstractMouseDragSelectionInterpreter.classForName("javax.swing.JFrame"))).isInstance(comp)) {
                retVal = ((JFrame) comp).getLayeredPane();
            } else if ((internalFrameClass != null ? internalFrameClass : (internalFrameClass = MOAbstractMouseDragSelectionInterpreter.classForName("javax.swing.JInternalFrame"))).isInstance(comp)) {
                retVal = ((JInternalFrame) comp).getLayeredPane();
            } else if ((dialogClass != null ? dialogClass : (dialogClass = MOAbstractMouseDragSelectionInterpreter.classForName("javax.swing.JDialog"))).isInstance(comp)) {
                retVal = ((JDialog) comp).getLayeredPane();
            } else if ((windowClass != null ? windowClass : (windowClass = MOAbstractMouseDragSelectionInterpreter.classForName("javax.swing.JWindow"))).isInstance(comp)) {
                retVal = ((JWindow) comp).getLayeredPane();
            }
            if (retVal == null) {
                // The loop stops either on a match or when the top of the hierarchy is passed.
                comp = comp.getParent();
            }
        }
        return retVal;
    }

    protected void hideSelectionBox(Rectangle bounds) {
        Container dragBoxContainer = dragBoxContainer();
        Component dragBox = selectionBoxComponent();
        // The old bounds are read before removal so that area can be repainted afterwards.
        Rectangle box = dragBox.getBounds();
        
        dragBoxContainer.remove(dragBox);
        dragBox.setVisible(false);

        // Both the last drawn area and the final bounds are repainted, so no part of the
        // translucent box is left on screen.
        dragBoxContainer.repaint(box.x, box.y, box.width, box.height);
        dragBoxContainer.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    protected void presentSelectionBoxInBounds(Rectangle bounds) {
        JLayeredPane dragBoxContainer = dragBoxContainer();
        Component dragBox = selectionBoxComponent();

        // The box is added on the drag layer only on the first update of a drag, and later updates
        // just move it.
        if (dragBox.getParent() != dragBoxContainer) {
            dragBoxContainer.add(dragBox, JLayeredPane.DRAG_LAYER);
            dragBox.setVisible(true);
        } else {
            Rectangle box = dragBox.getBounds();
            // The old area is repainted so the previous box position gets cleared when the box
            // shrinks or moves.
            dragBoxContainer.repaint(box.x, box.y, box.width, box.height);
        }
        dragBox.setBounds(bounds);
        dragBoxContainer.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    private void _init(MOSelectionManagementInterface selManager, Component component) {
        _component = component;
        _selectionManager = selManager;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing platform class is reported as an error, not a checked exception, with the
            // original cause attached.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    

    protected class MOAMDSIDragBoxComponent extends JComponent {

        private Color _lastBg,  _lastFill;

        public MOAMDSIDragBoxComponent() {
            // Half-transparent black background and half-transparent white foreground give a
            // two-line border that stays visible on both light and dark content.
            setBackground(new Color(0, 0, 0, 0x80));
            setForeground(new Color(0xff, 0xff, 0xff, 0x80));
            setBorder(new CompoundBorder(new LineBorder(getForeground()), new LineBorder(getBackground())));
        }

        /**
         * Fills only the area inside the border with a faint tint of the background colour.
         */
        protected void paintComponent(Graphics g) {
            final Dimension size = getSize();
            final Insets insets = getInsets();
            final Color bg = getBackground();
            // The fill colour is recomputed only when the background object changes, and reused
            // for every paint in between.
            if (bg != _lastBg) {
                _lastBg = bg;
                _lastFill = null;
            }
            if (_lastFill == null) {
                // Keeps the background's RGB but uses alpha 0x20, so the interior is much fainter
                // than the border.
                _lastFill = new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), 0x20);
            }
            g.setColor(_lastFill);
            g.fillRect(insets.left, insets.top, size.width - (insets.left + insets.right), size.height - (insets.top + insets.bottom));
        }
    }
}
