/*
 * Extends the draggable thumbnail view so that records can also be dropped onto it. Every
 * drop-interface method delegates to a `DropRecordsAdapter`. `_init` creates that adapter after
 * the superclass is constructed, and attaches the view's autoscroll mouse listener to it. The
 * adapter calls back into the view for item geometry, for hit testing and for the target project.
 * The drag adapter built here forwards mouse movement to the drop adapter's autoscroll, so
 * dragging near an edge scrolls the view.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCProjectNodeInterface;
import com.dalnefen.views.MOBulkScrollModelInterface;
import com.dalnefen.views.MOComponentFactoryInterface;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.util.Collection;
import java.util.Set;

import javax.swing.SwingUtilities;

class MOMCDnDThumbnailBulkScrollView extends MOMCDragThumbnailBulkScrollView
    implements MOMCDropRecordsCapableInterface
{
    /**
     * Move only. This is used by the two constructors that take no explicit drop actions.
     */
    public static final int DEFAULT_DROP_ACTIONS =      DnDConstants.ACTION_MOVE;

    private DropRecordsAdapter _dropAdapter;

    public MOMCDnDThumbnailBulkScrollView(MOUIRealm uiRealm, MOBulkScrollModelInterface model, MOMCArchiveSelectionManager selMgr)
    {
        super(uiRealm, model, selMgr);
        _init(DEFAULT_DROP_ACTIONS);
    }

    public MOMCDnDThumbnailBulkScrollView(MOUIRealm uiRealm, MOBulkScrollModelInterface model, MOComponentFactoryInterface factory, MOMCArchiveSelectionManager selMgr)
    {
        super(uiRealm, model, factory, selMgr);
        _init(DEFAULT_DROP_ACTIONS);
    }

    public MOMCDnDThumbnailBulkScrollView(MOUIRealm uiRealm, MOBulkScrollModelInterface model, MOMCArchiveSelectionManager selMgr, int dragActions, int dropActions)
    {
        super(uiRealm, model, selMgr, dragActions);
        _init(dropActions);
    }

    public MOMCDnDThumbnailBulkScrollView(MOUIRealm uiRealm, MOBulkScrollModelInterface model, MOComponentFactoryInterface factory, MOMCArchiveSelectionManager selMgr, int dragActions, int dropActions)
    {
        super(uiRealm, model, factory, selMgr, dragActions);
        _init(dropActions);
    }

    // methods needed by MOMCDropRecordsCapableInterface
    public MOMCAbstractDropRecordsAdapter getDropRecordsAdapter()
    {
        return _dropAdapter;
    }

    public boolean isDropEnabled()
    {
        return _dropAdapter.isDropEnabled();
    }

    public void setDropEnabled(boolean flag)
    {
        _dropAdapter.setDropEnabled(flag);
    }

    public boolean shouldDisplayInsertionMarker()
    {
        return _dropAdapter.shouldDisplayInsertionMarker();
    }

    public void setDisplayInsertionMarker(boolean flag)
    {
        _dropAdapter.setDisplayInsertionMarker(flag);
    }

    public int getDropActions()
    {
        return _dropAdapter.getDropActions();
    }

    public DataFlavor getAppropriateDataFlavor(DataFlavor[] flavors)
    {
        return _dropAdapter.getAppropriateDataFlavor(flavors);
    }

    public boolean acceptsDataFlavor(DataFlavor flavor)
    {
        return _dropAdapter.acceptsDataFlavor(flavor);
    }

    public Collection getImportItemsForTransferable(Transferable transferable)
    {
        return _dropAdapter.getImportItemsForTransferable(transferable);
    }

    /**
     * The marker is painted after the normal content, so it appears on top of the thumbnails.
     */
    public void paint(Graphics g)
    {
        super.paint(g);

        _dropAdapter.paintInsertionMarker(g);
    }

    /**
     * `_dropAdapter` is null until `_init` runs, so a call made before then only sets the model.
     * After that, a thumbnail model's connection is also passed to the adapter.
     */
    public void setModel(MOBulkScrollModelInterface model)
    {
        super.setModel(model);

        if (model instanceof MOMCThumbnailModel)
        {
            MOMCAbstractDropRecordsAdapter adapter  =  getDropRecordsAdapter();
            if  (   adapter  !=  null   )
            {
                adapter.setConnection(  ((MOMCThumbnailModel)model).connection()  );
            }
        }
    }

    protected class DropRecordsAdapter extends MOMCAbstractDropRecordsToProjectAdapter
    {
        public DropRecordsAdapter(MOUIRealm uiRealm, MOMCConnectionInterface connection, MOMCArchiveSelectionManager selMgr, MOMCDnDThumbnailBulkScrollView dropComp, int dropActions)
        {
            super(uiRealm, connection, selMgr, dropComp, dropActions);
        }

        public Rectangle getBoundsForItem(Object item)
        {
            Point itemLoc = MOMCDnDThumbnailBulkScrollView.this.getLocationOfItem(item);
            Dimension itemSize = MOMCDnDThumbnailBulkScrollView.this.getSizeOfItem(item);

            return new Rectangle(itemLoc.x, itemLoc.y, itemSize.width, itemSize.height);
        }

        public Object getItemAtPoint(Point loc)
        {
            return MOMCDnDThumbnailBulkScrollView.this.getItemAtPoint(loc);
        }

        public Object getItemForIndex(int index)
        {
            return MOMCDnDThumbnailBulkScrollView.this.getItemForIndex(index);
        }

        public int getIndexForItem(Object item)
        {
            return MOMCDnDThumbnailBulkScrollView.this.getIndexOfComponent(item);
        }

        /**
         * Uses left or right markers when `adjDir` is 1 with more than one item per line, or when
         * `adjDir` is 0 with one item per line. Every other case uses top or bottom markers.
         */
        public Image getInsertionMarkerForInsertionAt(Point loc, Object item)
        {
            Image retVal = null;
            Point itemLoc = MOMCDnDThumbnailBulkScrollView.this.getLocationOfItem(item);
            Dimension itemSize = MOMCDnDThumbnailBulkScrollView.this.getSizeOfItem(item);
            int adjDir = MOMCDnDThumbnailBulkScrollView.this.adjustmentDirection();
            int maxItems = MOMCDnDThumbnailBulkScrollView.this.maximumItemsPerLine();

            if
             (
              (
               (   adjDir ==  1   )
               &&
               (   maxItems > 1    )
              )
              || (
                  (   adjDir == 0  )
                  &&
                  (   maxItems ==  1  )
                 )
             )
            {
                // Example: an item at x = 100 and 80 wide splits at 140, using integer division. A
                // point at x = 130 gets the left marker, and one at x = 150 gets the right.
                if  (   loc.x < itemLoc.x  +  itemSize.width / 2   )  // left half
                {
                    retVal = getLeftInsertionMarker();
                }
                else    // right half
                {
                    retVal = getRightInsertionMarker();
                }
            }
            else
            {
                if  (   loc.y < itemLoc.y  +  itemSize.height / 2   )    // top half
                {
                    retVal = getTopInsertionMarker();
                }
                else    // bottom half
                {
                    retVal = getBottomInsertionMarker();
                }
            }
            return retVal;
        }

        public MOMCProjectNodeInterface getProject()
        {
            return MOMCDnDThumbnailBulkScrollView.this.getProject();
        }
    }

    protected DropRecordsAdapter createDropRecordsAdapter(int dropActions)
    {
        return new DropRecordsAdapter(uiRealm(), getConnection(), (MOMCArchiveSelectionManager)selectionManager(), this, dropActions);
    }

    /**
     * Searches a box two cells wide and two cells tall, centred on the point. It returns the item
     * that overlaps that box the most. For example, a 100×80 cell and the point (250, 200) give
     * the box (150, 120, 200, 160). Because the comparison is strict, items with equal overlap
     * keep the one met first in the set's iteration order. The result is null when nothing
     * overlaps with a positive area.
     */
    protected Object getItemAtPoint(Point loc)
    {
        Object retVal = null;

        Dimension cellSize = cellSize();
        Rectangle b = new Rectangle(loc.x - cellSize.width, loc.y - cellSize.height, 2  * cellSize.width, 2 * cellSize.height);
        Set objSet = getItemsIntersectingBounds(b);
        if (objSet.size() > 0)
        {
            int largestArea = 0;

            Object[] items = objSet.toArray();
            for (int i = 0; i < items.length; i ++)
            {
                Rectangle itemBounds = new Rectangle(getLocationOfItem(items[i]), getSizeOfItem(items[i]));
                Rectangle intersection = itemBounds.intersection(b);
                int intersectArea = intersection.width * intersection.height;
                if  (   intersectArea > largestArea   )
                {
                    largestArea = intersectArea;
                    retVal = items[i];
                }
            }
        }

        return retVal;
    }

    protected void processAutoScrollInDnDContext(Point loc)
    {
        _dropAdapter.processAutoScrollInDnDContext(loc);
    }

    protected void terminateAutoScrollInDnDContext(Point loc)
    {
        _dropAdapter.terminateAutoScrollInDnDContext(loc);
    }

    /**
     * Supplies the autoscrolling drag adapter below, so that drags started in this view drive the
     * drop adapter's autoscroll.
     */
    protected DragRecordsAdapter createDragRecordsAdpater(int dragActions)
    {
        return new AutoscrollDragRecordsAdapter(uiRealm(), archiveSelectionManager(), this, dragActions);
    }

    /**
     * The adapter comes from the overridable `createDropRecordsAdapter`, so subclasses can
     * substitute their own.
     */
    private void _init(int dropActions)
    {
        _dropAdapter = createDropRecordsAdapter(dropActions);
        _dropAdapter.setAutoScrollMouseListener(autoScrollMouseListener());
    }

    protected class AutoscrollDragRecordsAdapter extends DragRecordsAdapter
    {
        public  AutoscrollDragRecordsAdapter(MOUIRealm uiRealm, MOMCArchiveSelectionManager selMgr, MOMCDragThumbnailBulkScrollView dragFrom, int dragActions)
        {
            super(uiRealm, selMgr, dragFrom, dragActions);
        }

        /**
         * The incoming point is converted from screen coordinates into the drag source's
         * coordinates. It is copied first, so the caller's point is not modified.
         */
        public void dragMouseMoved(Point location)
        {
            super.dragMouseMoved(location);

            Point localLoc = new Point(location);
            SwingUtilities.convertPointFromScreen(localLoc, getDragFromComponent());

            MOMCDnDThumbnailBulkScrollView.this.processAutoScrollInDnDContext(localLoc);
        }

        /**
         * Autoscroll is stopped before the superclass releases the dragged component.
         */
        public void releaseDragComponent(Component comp)
        {
            MOMCDnDThumbnailBulkScrollView.this.terminateAutoScrollInDnDContext(new Point(0,0));
            super.releaseDragComponent(comp);
        }
    }
}
