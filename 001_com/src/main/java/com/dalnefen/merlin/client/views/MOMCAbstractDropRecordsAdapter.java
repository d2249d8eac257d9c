/*
 * Makes a Swing component a drop target for records. A private DropTarget listener handles
 * drag-over and drop events. It checks readiness and accepted data flavors, and tracks the item
 * under the pointer along with an insertion-marker image. On drop it turns the Transferable into a
 * collection of records plus a reference record, then calls the abstract
 * notifyRecordImportRequested later on the event thread. Subclasses supply item lookup, geometry
 * and marker choice. Optional augmenters, consulted in the order they were added, can decide
 * readiness, drop actions, marker display or the whole drop.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.views.MOAutoScrollMouseListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public abstract class MOMCAbstractDropRecordsAdapter extends MOUIRealmOwner implements MOMCViewNotificationConstants {
    /**
     * The four-argument constructor always uses this value.
     */
    public static final int DEFAULT_DROP_ACTIONS = DnDConstants.ACTION_MOVE;
    /**
     * Lazily created by _getAugementersList and null until the first add, so every reader checks
     * for null before iterating.
     */
    private ArrayList _augmenters;
    private MOAutoScrollMouseListener _autoScrollMouseListener;
    private Image _bottomInsertionMarker;
    private MOMCConnectionInterface _connection;
    private DataFlavor[] _dataFlavors;
    /**
     * DnDConstants action mask given to the DropTarget and reported by getDropActions while drop
     * is enabled.
     */
    private int _dropActions;
    private JComponent _dropComponent;
    /**
     * Current marker image, or null when none is shown; getInsertionMarkerBounds and
     * getRecordInsertionInfo compare it by identity with the four cached arrow images.
     */
    private Image _insertionMarker;
    /**
     * Item found under the pointer by the last processPotentialInsertionPoint call; it can be
     * non-null while the marker is null, when that item is part of the current selection.
     */
    private Object _insertAtObject;

    /**
     * Records to import and the record they should follow; atRecord is null when inserting at the
     * start or when the pointer is not over a recognised record item.
     */
    public static class RecordInsertionInfo {
        public Collection records;
        public MOMCRecordInterface atRecord;

        public RecordInsertionInfo(Collection theRecords, MOMCRecordInterface atRecord) {
            this.records = theRecords;
            this.atRecord = atRecord;
        }
    }

    /**
     * setDropComponent runs inside this constructor and calls createDropTarget, so an override of
     * createDropTarget runs before any subclass field is initialised.
     */
    public MOMCAbstractDropRecordsAdapter(MOUIRealm uiRealm, MOMCConnectionInterface connection, MOMCArchiveSelectionManager selMgr, JComponent dropComponent) {
        super(uiRealm);
        this._init(connection, selMgr, dropComponent, DEFAULT_DROP_ACTIONS);
    }

    /**
     * dropOptions is a DnDConstants action mask such as ACTION_COPY or ACTION_MOVE.
     */
    public MOMCAbstractDropRecordsAdapter(MOUIRealm uiRealm, MOMCConnectionInterface connection, MOMCArchiveSelectionManager selMgr, JComponent dropComponent, int dropOptions) {
        super(uiRealm);
        this._init(connection, selMgr, dropComponent, dropOptions);
    }

    /**
     * getInsertionMarkerBounds overwrites the returned Rectangle in place, so return a new
     * instance; null means no marker is drawn for the item.
     */
    public abstract Rectangle getBoundsForItem(Object item);

    /**
     * Returning null means the point is over no item, which clears the insertion marker.
     */
    public abstract Object getItemAtPoint(Point point);

    /**
     * Used with getIndexForItem to step back one position when the marker indicates insertion
     * before an item.
     */
    public abstract Object getItemForIndex(int index);

    public abstract int getIndexForItem(Object item);

    /**
     * The marker is positioned on the item only when the returned image is one of the four cached
     * arrows from the get...InsertionMarker methods; any other image keeps the item's own top-left
     * corner.
     */
    public abstract Image getInsertionMarkerForInsertionAt(Point loc, Object item);

    /**
     * Returns null when the transferable yields no items. Example: a left or top marker on the
     * item at index 3 makes the item at index 2 the reference, and on index 0 the reference
     * becomes null. A right or bottom marker keeps the item itself.
     */
    public RecordInsertionInfo getRecordInsertionInfo(Transferable transferable, Point loc) {
        RecordInsertionInfo retVal = null;
        MOMCRecordInterface atRecord = null;
        // Recomputes the marker and insert-at item for the drop location, because the drag-over
        // updates are queued and may lag behind.
        this.processPotentialInsertionPoint(loc);
        Collection records = this.getImportItemsForTransferable(transferable);
        // getImportItemsForTransferable never returns null, so an empty collection is the only
        // case that gives null here.
        if (records != null && records.size() > 0) {
            Object atItem = this.getInsertAtItem();
            Image marker = this.getInsertionMarker();
            // A left or top marker means insertion before the item, so the reference is the preceding item.
            if (marker == this.getLeftInsertionMarker() || marker == this.getTopInsertionMarker()) {
                int atItemIndex = this.getIndexForItem(atItem);
                if (atItemIndex > 0) {
                    atItem = this.getItemForIndex(atItemIndex - 1);
                } else {
                    atItem = null;
                }
            }
            // Items of any other type leave atRecord null.
            if (MOMCRenderableRecord.class.isInstance(atItem)) {
                atRecord = ((MOMCRenderableRecord)atItem).record();
            } else if (MOMCFetchedRecordInfo.class.isInstance(atItem)) {
                atRecord = ((MOMCFetchedRecordInfo)atItem).record();
            } else if (MOMCRecordInterface.class.isInstance(atItem)) {
                atRecord = (MOMCRecordInterface)atItem;
            }
            retVal = new RecordInsertionInfo(records, atRecord);
        }
        return retVal;
    }

    /**
     * True when no augmenters exist. Otherwise it is true only if some
     * IsDropDestinationReadyAugmentationInterface augmenter returns true. A list holding only
     * other augmenter kinds therefore makes the destination not ready.
     */
    public boolean isDropDestinationReady() {
        boolean retVal = true;
        if (this._augmenters != null && !this._augmenters.isEmpty()) {
            retVal = false;
            int count = this._augmenters.size();
            for (int i = 0; i < count; ++i) {
                Object aug = this._augmenters.get(i);
                if (!(aug instanceof IsDropDestinationReadyAugmentationInterface) || !((IsDropDestinationReadyAugmentationInterface)aug).isDropDestinationReady(this.getDropComponent())) continue;
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    /**
     * Called on the event thread from the task queued by processInsertionAt, after the records
     * have already been extracted.
     */
    public abstract void notifyRecordImportRequested(Collection records, MOMCRecordInterface atRecord);

    public MOAutoScrollMouseListener autoScrollMouseListener() {
        return this._autoScrollMouseListener;
    }

    public void setAutoScrollMouseListener(MOAutoScrollMouseListener l) {
        this._autoScrollMouseListener = l;
    }

    public MOMCConnectionInterface getConnection() {
        return this._connection;
    }

    public void setConnection(MOMCConnectionInterface connection) {
        this._connection = connection;
    }

    public MOMCArchiveSelectionManager archiveSelectionManager() {
        return this._selMgr;
    }

    public JComponent getDropComponent() {
        return this._dropComponent;
    }

    /**
     * Returns 0 while drop is disabled, whatever mask was configured.
     */
    public int getDropActions() {
        if (this.isDropEnabled()) {
            return this._dropActions;
        }
        return 0;
    }

    public boolean isDropEnabled() {
        return this._isDropEnabled;
    }

    public void setDropEnabled(boolean flag) {
        this._isDropEnabled = flag;
    }

    public boolean shouldDisplayInsertionMarker() {
        return this._showInsertionMarker;
    }

    public void setDisplayInsertionMarker(boolean flag) {
        this._showInsertionMarker = flag;
    }

    public DataFlavor getPrimaryDataFlavor() {
        return MOMCAbstractDragRecordsAdapter.createPrimaryDataFlavor();
    }

    /**
     * When no flavors were set, or null was set, the default is a one-element array holding the
     * primary flavor.
     */
    public DataFlavor[] getDataFlavors() {
        DataFlavor[] retVal = this._dataFlavors;
        if (retVal != null) {
            return retVal;
        }
        return new DataFlavor[]{this.getPrimaryDataFlavor()};
    }

    public void setDataFlavors(DataFlavor[] flavors) {
        this._dataFlavors = flavors;
    }

    /**
     * Scans the offered flavors in the order given and returns the first one acceptsDataFlavor
     * approves, or null when none match; flavors must not be null.
     */
    public DataFlavor getAppropriateDataFlavor(DataFlavor[] flavors) {
        DataFlavor retVal = null;
        for (int i = 0; retVal == null && i < flavors.length; ++i) {
            if (!this.acceptsDataFlavor(flavors[i])) continue;
            retVal = flavors[i];
        }
        return retVal;
    }

    /**
     * Accepts the flavor if it is compatible with any entry of getDataFlavors.
     */
    public boolean acceptsDataFlavor(DataFlavor flavor) {
        int i;
        boolean retVal = false;
        DataFlavor[] validFlavors = this.getDataFlavors();
        for (i = 0; !retVal && i < validFlavors.length; ++i) {
            if (!this.isFlavorCompatibleWithFlavor(flavor, validFlavors[i])) continue;
            retVal = true;
        }
        return retVal;
    }

    /**
     * A Collection is used as it is. A selection manager contributes its selected records only
     * when both connections reach the same server. Any other object is wrapped in a one-element
     * HashSet. Exceptions are printed and yield an empty set, so the result is never null.
     */
    public Collection getImportItemsForTransferable(Transferable transferable) {
        Collection retVal = null;
        DataFlavor flavor = this.getAppropriateDataFlavor(transferable.getTransferDataFlavors());
        if (flavor != null) {
            try {
                Object obj = transferable.getTransferData(flavor);
                if (Collection.class.isInstance(obj)) {
                    retVal = (Collection)obj;
                } else if (MOMCArchiveSelectionManager.class.isInstance(obj)) {
                    MOMCArchiveSelectionManager selMgr = (MOMCArchiveSelectionManager)obj;
                    MOMCConnectionInterface connection = this.getConnection();
                    // A selection from another server, or a null connection here, leaves retVal
                    // null and the result empty, so getRecordInsertionInfo returns null.
                    if (connection != null && selMgr.connection().isConnectedToSameServer(connection)) {
                        retVal = selMgr.selectedRecords();
                    }
                } else {
                    retVal = new HashSet();
                    retVal.add(obj);
                }
            }
            catch (UnsupportedFlavorException ufe) {
                ufe.printStackTrace();
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        if (retVal == null) {
            retVal = new HashSet();
        }
        return retVal;
    }

    public Image getInsertionMarker() {
        return this._insertionMarker;
    }

    public void setInsertionMarker(Image marker) {
        this._insertionMarker = marker;
    }

    /**
     * Draws nothing when no marker is set or its bounds cannot be computed.
     */
    public void paintInsertionMarker(Graphics g) {
        Image marker = this.getInsertionMarker();
        if (marker != null) {
            Rectangle b = this.getInsertionMarkerBounds();
            if (b == null) {
                return;
            }
            g.drawImage(marker, b.x, b.y, null);
        }
    }

    /**
     * Cached on first use; the same instance must be returned each time, because markers are
     * recognised by identity in getInsertionMarkerBounds and getRecordInsertionInfo.
     */
    public Image getBottomInsertionMarker() {
        if (this._bottomInsertionMarker == null) {
            this._bottomInsertionMarker = this.uiRealm().resourceManager().getImageResourceWithName(MOMCAbstractDropRecordsAdapter.class, "BottomInsertionArrow");
        }
        return this._bottomInsertionMarker;
    }

    public Image getLeftInsertionMarker() {
        if (this._leftInsertionMarker == null) {
            this._leftInsertionMarker = this.uiRealm().resourceManager().getImageResourceWithName(MOMCAbstractDropRecordsAdapter.class, "LeftInsertionArrow");
        }
        return this._leftInsertionMarker;
    }

    public Image getRightInsertionMarker() {
        if (this._rightInsertionMarker == null) {
            this._rightInsertionMarker = this.uiRealm().resourceManager().getImageResourceWithName(MOMCAbstractDropRecordsAdapter.class, "RightInsertionArrow");
        }
        return this._rightInsertionMarker;
    }

    public Image getTopInsertionMarker() {
        if (this._topInsertionMarker == null) {
            this._topInsertionMarker = this.uiRealm().resourceManager().getImageResourceWithName(MOMCAbstractDropRecordsAdapter.class, "TopInsertionArrow");
        }
        return this._topInsertionMarker;
    }

    /**
     * Feeds a synthetic drag event to the auto-scroll listener so the component scrolls while a
     * DnD drag hovers; does nothing if no listener is set.
     */
    public void processAutoScrollInDnDContext(Point loc) {
        MOAutoScrollMouseListener listener = this.autoScrollMouseListener();
        if (listener != null) {
            JComponent dropComp = this.getDropComponent();
            dropComp.setAutoscrolls(true);
            // Synthetic event: with MOUSE_DRAGGED and BUTTON1_DOWN_MASK the listener treats the
            // drag like a button-1 mouse drag.
            listener.mouseDragged(new MouseEvent(dropComp, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, loc.x, loc.y, 0, false));
        }
    }

    /**
     * Hook called from dragExit after the marker is cleared; empty by default.
     */
    public void dragOverCanceled(DropTargetEvent e) {
    }

    /**
     * Subclass veto for drag-over; returning false rejects the drag.
     */
    public boolean draggedSupportedItemsOver(DropTargetDragEvent e) {
        return true;
    }

    /**
     * Subclass veto for drop; returning false rejects the drop before any data is read.
     */
    public boolean droppedSupportedItems(DropTargetDropEvent e) {
        return true;
    }

    /**
     * Ends the auto-scroll started by processAutoScrollInDnDContext and turns autoscrolls off
     * again.
     */
    public void terminateAutoScrollInDnDContext(Point loc) {
        MOAutoScrollMouseListener listener = this.autoScrollMouseListener();
        if (listener != null) {
            JComponent dropComp = this.getDropComponent();
            // MOUSE_RELEASED with no modifiers ends the listener's drag-driven scrolling.
            listener.mouseReleased(new MouseEvent(dropComp, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, loc.x, loc.y, 0, false));
            dropComp.setAutoscrolls(false);
        }
    }

    /**
     * Returns a new array, which is empty when no augmenter was ever added.
     */
    public DropAugmentationInterface[] getDropAugmenters() {
        if (this._augmenters != null) {
            return (DropAugmentationInterface[])this._augmenters.toArray(new DropAugmentationInterface[this._augmenters.size()]);
        }
        return new DropAugmentationInterface[]{};
    }

    /**
     * Null is ignored. Duplicates are kept and each copy is consulted, and remove takes out only
     * the first occurrence.
     */
    public void addDropAugmenter(DropAugmentationInterface augmenter) {
        if (augmenter != null) {
            this._getAugementersList().add(augmenter);
        }
    }

    public void removeDropAugmenter(DropAugmentationInterface augmenter) {
        if (augmenter != null) {
            this._getAugementersList().remove(augmenter);
        }
    }

    /**
     * Uses the raw _dropActions rather than getDropActions, so disabling drop later does not
     * change this mask; acceptance is decided per event by the listener.
     */
    protected DropTarget createDropTarget(JComponent comp) {
        return new DropTarget(comp, this._dropActions, new ThumbnailDropTargetListener(), true);
    }

    /**
     * The first DropActionsAugmentationInterface returning non-null decides the mask; otherwise
     * getDropActions is used, and 0 is returned while disabled.
     */
    protected int getDropActionsForTransferable(Transferable trans) {
        if (this.isDropEnabled()) {
            if (this._augmenters != null) {
                int count = this._augmenters.size();
                for (int i = 0; i < count; ++i) {
                    Object aug = this._augmenters.get(i);
                    if (!(aug instanceof DropActionsAugmentationInterface)) continue;
                    Integer value = ((DropActionsAugmentationInterface)aug).getDropActionsForTransferable(this.getDropComponent(), trans);
                    if (value == null) continue;
                    return value;
                }
            }
            return this.getDropActions();
        }
        return 0;
    }

    /**
     * Sizes the rectangle to the marker image (Image reports -1 while its size is unknown) and
     * aligns it with an edge of the item. Example: item at (10,20) sized 100x80 with a 16x8 bottom
     * arrow gives x=10+(50-8)=52 and y=20+(80-8)=92.
     */
    protected Rectangle getInsertionMarkerBounds() {
        Rectangle bounds = null;
        Image marker = this.getInsertionMarker();
        Object item = this.getInsertAtItem();
        if (marker != null && item != null) {
            bounds = this.getBoundsForItem(item);
            if (bounds == null) {
                return null;
            }
            Point itemLoc = bounds.getLocation();
            Dimension itemSize = bounds.getSize();
            bounds.width = marker.getWidth(null);
            bounds.height = marker.getHeight(null);
            if (marker == this.getRightInsertionMarker()) {
                bounds.x = itemLoc.x + (itemSize.width - bounds.width);
                bounds.y = itemLoc.y + (itemSize.height / 2 - bounds.height / 2);
            } else if (marker == this.getBottomInsertionMarker()) {
                bounds.x = itemLoc.x + (itemSize.width / 2 - bounds.width / 2);
                bounds.y = itemLoc.y + (itemSize.height - bounds.height);
            } else if (marker == this.getLeftInsertionMarker()) {
                bounds.x = itemLoc.x;
                bounds.y = itemLoc.y + (itemSize.height / 2 - bounds.height / 2);
            } else if (marker == this.getTopInsertionMarker()) {
                bounds.x = itemLoc.x + (itemSize.width / 2 - bounds.width / 2);
                bounds.y = itemLoc.y;
            }
        }
        return bounds;
    }

    protected Object getInsertAtItem() {
        return this._insertAtObject;
    }

    /**
     * Compatible when MIME types match and the reference's representation class is the target's
     * class or a supertype, e.g. a Collection reference accepts an ArrayList-represented target.
     */
    protected boolean isFlavorCompatibleWithFlavor(DataFlavor target, DataFlavor reference) {
        boolean retVal = false;
        if (reference.isMimeTypeEqual(target)) {
            Class testClass = target.getRepresentationClass();
            Class refClass = reference.getRepresentationClass();
            if (refClass.isAssignableFrom(testClass)) {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * A ProcessDropAugmentationInterface augmenter returning true consumes the drop and the
     * built-in import is skipped. Otherwise the records are extracted now, so the deferred task
     * only uses the extracted collection. True means the import was scheduled, not that it has
     * already run.
     */
    protected boolean processInsertionAt(Transferable transferable, Point loc) {
        boolean retVal = false;
        if (this.isDropDestinationReady()) {
            int count;
            JComponent dropComponent = this.getDropComponent();
            if (this._augmenters != null) {
                count = this._augmenters.size();
                for (int i = 0; i < count; ++i) {
                    Object aug = this._augmenters.get(i);
                    if (!(aug instanceof ProcessDropAugmentationInterface) || !((ProcessDropAugmentationInterface)aug).processInsertionAt(transferable, dropComponent, loc)) continue;
                    retVal = true;
                    break;
                }
            }
            if (!retVal) {
                final RecordInsertionInfo info = this.getRecordInsertionInfo(transferable, loc);
                if (info != null) {
                    SwingUtilities.invokeLater(new Runnable(){

                        public void run() {
                            MOMCAbstractDropRecordsAdapter.this.notifyRecordImportRequested(info.records, info.atRecord);
                            JComponent dropComp = MOMCAbstractDropRecordsAdapter.this.getDropComponent();
                            // Relayout and repaint so items added by the import become visible.
                            dropComp.invalidate();
                            dropComp.revalidate();
                            dropComp.repaint();
                        }
                    });
                    retVal = true;
                }
            }
        }
        return retVal;
    }

    /**
     * A null loc, or a point over no item, clears the marker and the insert-at item. A point over
     * an item that is in the current selection records the item but shows no marker.
     */
    protected void processPotentialInsertionPoint(Point loc) {
        JComponent dropComp = this.getDropComponent();
        Object obj = null;
        // The old bounds must be taken before the marker is cleared, since
        // getInsertionMarkerBounds returns null without a marker.
        if (this.getInsertionMarker() != null) {
            Rectangle b = this.getInsertionMarkerBounds();
            if (b != null) {
                dropComp.repaint(b.x, b.y, b.width, b.height);
            }
        }
        this.setInsertionMarker(null);
        if (loc != null && (obj = this.getItemAtPoint(loc)) != null && !this.archiveSelectionManager().selectedItems().contains(obj)) {
            this.setInsertionMarker(this.getInsertionMarkerForInsertionAt(loc, obj));
            // The item must be stored before the bounds are computed, because
            // getInsertionMarkerBounds reads it.
            this.setInsertAtItem(obj);
            Rectangle b = this.getInsertionMarkerBounds();
            if (b != null) {
                dropComp.repaint(b.x, b.y, b.width, b.height);
            }
            return;
        }
        this.setInsertAtItem(obj);
    }

    protected void setInsertAtItem(Object obj) {
        this._insertAtObject = obj;
    }

    /**
     * Setting the same component does nothing; otherwise the old component loses its DropTarget
     * and the new one gets a fresh DropTarget.
     */
    protected void setDropComponent(JComponent comp) {
        if (this._dropComponent != comp) {
            if (this._dropComponent != null) {
                this._dropComponent.setDropTarget(null);
            }
            this._dropComponent = comp;
            if (comp != null) {
                comp.setDropTarget(this.createDropTarget(comp));
            }
        }
    }

    /**
     * The first DisplayInsertionMarkerAugmentationInterface giving a non-null answer decides;
     * otherwise the adapter's own flag is used.
     */
    protected boolean shouldDisplayInsertionMarker(DropTargetDragEvent e) {
        if (this._augmenters != null) {
            int count = this._augmenters.size();
            for (int i = 0; i < count; ++i) {
                Object aug = this._augmenters.get(i);
                if (!(aug instanceof DisplayInsertionMarkerAugmentationInterface)) continue;
                Boolean value = ((DisplayInsertionMarkerAugmentationInterface)aug).shouldDisplayInsertionMarker(this.getDropComponent(), e);
                if (value == null) continue;
                return value;
            }
        }
        return this.shouldDisplayInsertionMarker();
    }

    /**
     * _dropActions must be set before setDropComponent, because createDropTarget reads it.
     */
    private void _init(MOMCConnectionInterface connection, MOMCArchiveSelectionManager selMgr, JComponent dropComponent, int dropOptions) {
        this._selMgr = selMgr;
        this._dropActions = dropOptions;
        this.setConnection(connection);
        this.setDropComponent(dropComponent);
    }

    private ArrayList _getAugementersList() {
        if (this._augmenters == null) {
            this._augmenters = new ArrayList(4);
        }
        return this._augmenters;
    }
    /**
     * Drop handling and marker display both start enabled.
     */
    private boolean _isDropEnabled = true;
    private Image _leftInsertionMarker;
    private MOMCArchiveSelectionManager _selMgr;
    private boolean _showInsertionMarker = true;
    private Image _rightInsertionMarker;
    private Image _topInsertionMarker;

    /**
     * Routes AWT drag events into the adapter; dragEnter is left to DropTargetAdapter's default.
     */
    private class ThumbnailDropTargetListener extends DropTargetAdapter {
        private ThumbnailDropTargetListener() {
        }

        public void dragExit(DropTargetEvent e) {
            MOMCAbstractDropRecordsAdapter.this.processPotentialInsertionPoint(null);
            MOMCAbstractDropRecordsAdapter.this.dragOverCanceled(e);
        }

        /**
         * Tasks queued with invokeLater run in order, so the clearing task runs before the
         * placement task queued below. When the drag is rejected, no placement is queued and the
         * marker stays cleared.
         */
        public void dragOver(DropTargetDragEvent e) {
            boolean didAccept = false;
            final Point loc = e.getLocation();
            SwingUtilities.invokeLater(new Runnable(){

                public void run() {
                    MOMCAbstractDropRecordsAdapter.this.processAutoScrollInDnDContext(loc);
                    MOMCAbstractDropRecordsAdapter.this.processPotentialInsertionPoint(null);
                }
            });
            // Accepted only if the destination is ready, an offered flavor is accepted and the
            // subclass hook agrees.
            if (MOMCAbstractDropRecordsAdapter.this.isDropDestinationReady() && MOMCAbstractDropRecordsAdapter.this.getAppropriateDataFlavor(e.getCurrentDataFlavors()) != null && MOMCAbstractDropRecordsAdapter.this.draggedSupportedItemsOver(e)) {
                didAccept = true;
                e.acceptDrag(MOMCAbstractDropRecordsAdapter.this.getDropActionsForTransferable(e.getTransferable()));
                if (MOMCAbstractDropRecordsAdapter.this.shouldDisplayInsertionMarker(e)) {
                    SwingUtilities.invokeLater(new Runnable(){

                        public void run() {
                            MOMCAbstractDropRecordsAdapter.this.processPotentialInsertionPoint(loc);
                        }
                    });
                }
            }
            if (!didAccept) {
                e.rejectDrag();
            }
        }

        /**
         * Not ready means rejected. Otherwise, with an accepted flavor and the subclass hook
         * agreeing, the drop is accepted with the computed action mask and handed to
         * processInsertionAt.
         */
        public void drop(DropTargetDropEvent e) {
            Point loc = e.getLocation();
            try {
                if (!MOMCAbstractDropRecordsAdapter.this.isDropDestinationReady()) {
                    e.rejectDrop();
                } else if (MOMCAbstractDropRecordsAdapter.this.getAppropriateDataFlavor(e.getCurrentDataFlavors()) != null) {
                    if (MOMCAbstractDropRecordsAdapter.this.droppedSupportedItems(e)) {
                        e.acceptDrop(MOMCAbstractDropRecordsAdapter.this.getDropActionsForTransferable(e.getTransferable()));
                        if (MOMCAbstractDropRecordsAdapter.this.processInsertionAt(e.getTransferable(), loc)) {
                            e.dropComplete(true);
                        } else {
                            e.rejectDrop();
                        }
                    } else {
                        e.rejectDrop();
                    }
                }
            }
            catch (InvalidDnDOperationException ioe) {
                ioe.printStackTrace();
            }
            // Runs after every drop outcome, directly on this thread, to clear the marker and stop
            // auto-scrolling.
            MOMCAbstractDropRecordsAdapter.this.processPotentialInsertionPoint(null);
            MOMCAbstractDropRecordsAdapter.this.terminateAutoScrollInDnDContext(loc);
        }
    }

    /**
     * Common supertype for augmenters; an augmenter may implement any subset of the sub-interfaces
     * below.
     */
    public static interface DropAugmentationInterface {
    }

    public static interface DisplayInsertionMarkerAugmentationInterface
    extends DropAugmentationInterface {
        /**
         * Null means no opinion, and the next augmenter or the adapter's flag is consulted.
         */
        public Boolean shouldDisplayInsertionMarker(JComponent dropComponent, DropTargetDragEvent event);
    }

    public static interface DropActionsAugmentationInterface
    extends DropAugmentationInterface {
        /**
         * Null means no opinion; otherwise a DnDConstants mask used for acceptDrag and acceptDrop.
         */
        public Integer getDropActionsForTransferable(JComponent dropComponent, Transferable transferable);
    }

    public static interface IsDropDestinationReadyAugmentationInterface
    extends DropAugmentationInterface {
        /**
         * One augmenter returning true is enough to make the destination ready.
         */
        public boolean isDropDestinationReady(Component dropComponent);
    }

    public static interface ProcessDropAugmentationInterface
    extends DropAugmentationInterface {
        /**
         * Returning true consumes the drop and skips the adapter's own record import.
         */
        public boolean processInsertionAt(Transferable transferable, Component dropComponent, Point loc);
    }
}
