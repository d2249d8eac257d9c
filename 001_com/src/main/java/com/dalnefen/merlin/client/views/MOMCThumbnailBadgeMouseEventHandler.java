/*
 * Sends mouse clicks, presses and releases on a thumbnail view to subclass hooks, but only when
 * the pointer lies inside one enhancement's badge. Each event first finds the renderable record
 * under the pointer, using either a bulk scroll view's item hit-test or a JList cell lookup. It
 * then reads that record's bounds in the source component and shifts the event point into cell
 * coordinates. Finally it tests that point against the badge rectangle the enhancement computes
 * for the cell size. The enhancement given to the constructor is the only state and supplies all
 * badge geometry.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord;
import com.dalnefen.views.MOBulkScrollView;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JList;

/*
 *
 * Abstract mouse adapter that 'listens' for mouse clicks over the badge of
 * some enhancement. Concrete subclasses are expected to provide reasonable
 * implementations for the abstract mouseXXXInBadge() methods.<P>
 *
 */
public abstract class MOMCThumbnailBadgeMouseEventHandler
    extends
        MouseAdapter {
/*---------------------------------------------------------------------*
 *
 * Constructors
 *
 *---------------------------------------------------------------------*/

public MOMCThumbnailBadgeMouseEventHandler(MOMCThumbnailBadgeEnhancement enhancement) {
    super();
    _init(enhancement);
}
/*---------------------------------------------------------------------*
 *
 * Getters/Setters
 *
 *---------------------------------------------------------------------*/

public MOMCThumbnailBadgeEnhancement thumbnailBadgeEnhancement() {
    return _thumbEnhancement;
}
/*---------------------------------------------------------------------*
 *
 * Public Instance Methods
 *
 *---------------------------------------------------------------------*/

public MOMCRenderableRecord getRenderableForMouseEvent(MouseEvent me) {
    
    MOMCRenderableRecord retVal = null;
    Component comp = me.getComponent();

    // A bulk scroll view is hit-tested with a 1x1 rectangle at the pointer, and only the first
    // item its iterator yields is used.
    if (MOBulkScrollView.class.isInstance(comp)) {
        MOBulkScrollView bsv = (MOBulkScrollView)comp;
        Rectangle mePoint = new Rectangle(me.getX(), me.getY(), 1, 1);
        Set itemSet = bsv.getItemsIntersectingBounds(mePoint);
        Iterator iter = itemSet.iterator();

        if (iter.hasNext()) {
            Object item = iter.next();

            if (MOMCRenderableRecord.class.isInstance(item)) {
                retVal = (MOMCRenderableRecord)item;
            }
        }
    } else if (comp instanceof JList) {
        // For a JList, locationToIndex gives a cell index, or -1 when there is none; the cell's
        // bounds are handed to the record so it carries its place within this list.
        JList list = (JList)comp;
        int index = list.locationToIndex(me.getPoint());

        if (index >= 0) {
            Object item = list.getModel().getElementAt(index);

            if (item instanceof MOMCFetchedRecordInfo) {
                retVal = ((MOMCFetchedRecordInfo)item).getRenderable();
                Rectangle bounds = list.getCellBounds(index, index);
                retVal.setBounds(list, bounds);
            }
        }
    }
    // Null when nothing renderable is under the pointer or the component is neither kind; the
    // mouse handlers then do nothing.
    return retVal;
}


public boolean isMouseEventInBadge(MouseEvent me, Rectangle rBounds) {
    boolean retVal = false;
    // Badge bounds depend only on the cell size and are relative to the cell's origin, so the
    // event point is shifted by that origin below. Example: a cell at (100,40) clicked at (105,45)
    // is tested at (5,5).
    Rectangle badgeBounds = (rBounds != null) ? thumbnailBadgeEnhancement().getIconBoundsForComponentSize(rBounds.getSize()) : null;
    
    // A null rBounds always gives false.
    if (rBounds != null && badgeBounds != null) {
        Point meLoc = me.getPoint();
        meLoc.x -= rBounds.x;
        meLoc.y -= rBounds.y;
        
        if (badgeBounds.contains(meLoc.x,meLoc.y)) {
            retVal = true;
        }
    }
    return retVal;
}

/**
 * Hooks for subclasses, called only after a record was found and the event fell within its badge.
 */
abstract public void mouseClickedInBadge(MouseEvent me, MOMCRenderableRecord thumbComp);
abstract public void mousePressedInBadge(MouseEvent me, MOMCRenderableRecord thumbComp);
abstract public void mouseReleasedInBadge(MouseEvent me, MOMCRenderableRecord thumbComp);
/*---------------------------------------------------------------------*
 *
 * MouseAdapter
 *
 *---------------------------------------------------------------------*/

/*
 * Each handler dispatches to the matching mouseXXXInBadge() method when the
 * event falls within the badge of the renderable under the mouse.
 */
public void mouseClicked(MouseEvent me) {
    MOMCRenderableRecord renderable = getRenderableForMouseEvent(me);
    
    if (renderable != null) {
        // Events outside the badge fall through with no action, so the list's own click handling
        // is not replaced here.
        if (isMouseEventInBadge(me,renderable.getBounds(me.getComponent()))) {
            mouseClickedInBadge(me,renderable);
        }
    }
}


public void mousePressed(MouseEvent me) {
    MOMCRenderableRecord renderable = getRenderableForMouseEvent(me);
    
    if (renderable != null) {
        if (isMouseEventInBadge(me,renderable.getBounds(me.getComponent()))) {
            mousePressedInBadge(me,renderable);
        }
    }
}

public void mouseReleased(MouseEvent me) {
    MOMCRenderableRecord renderable = getRenderableForMouseEvent(me);
    
    if (renderable != null) {
        if (isMouseEventInBadge(me,renderable.getBounds(me.getComponent()))) {
            mouseReleasedInBadge(me,renderable);
        }
    }
}
/*---------------------------------------------------------------------*
 *
 * Private Instance Methods
 *
 *---------------------------------------------------------------------*/
/**
 * Designated initializer.
 */
private void _init(MOMCThumbnailBadgeEnhancement enhancement)
{
    // Every badge test calls back into this enhancement, so it must be set before any event
    // arrives.
    _thumbEnhancement = enhancement;
}
/*---------------------------------------------------------------------*
 *
 * Instance Variables
 *
 *---------------------------------------------------------------------*/
private MOMCThumbnailBadgeEnhancement _thumbEnhancement;
}
