/*
 * A thumbnail bulk-scroll view that can act as the source of drag gestures, handing the drag work
 * to an inner adapter built once by every constructor through _init. The view's drag getters
 * simply forward to that adapter. The adapter and createDragImage share one flag, the
 * paint-only-selections state: while it is set, shouldPaintVisibleItem admits only selected items
 * and the background and render delegates are skipped. This lets the view paint just its selection
 * for the drag image, and restore normal painting once the flag is cleared.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord;
import com.dalnefen.views.MOBulkScrollModelInterface;
import com.dalnefen.views.MOComponentFactoryInterface;
import com.dalnefen.views.MORenderableInterface;
import com.dalnefen.views.selection.MOSelectionManager;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Set;

import javax.swing.border.Border;

/**
 * An extension of MOMCThumbnailBulkScrollView that supports drag gestures.
 */

class MOMCDragThumbnailBulkScrollView
		extends MOMCThumbnailBulkScrollView
		implements MOMCDragRecordsCapableInterface {

	/**
	 * Used by the two constructors that take no dragActions argument, so those views allow both
	 * copy and move.
	 */
	public static final int DEFAULT_DRAG_ACTIONS = DnDConstants.ACTION_COPY_OR_MOVE;

		/**
		 * Inner adapter that handles the drag-out behavior of this view.
		 */
	protected class DragRecordsAdapter extends MOMCAbstractDragRecordsAdapter {
		private Border _borderSaved;

		public DragRecordsAdapter(MOUIRealm uiRealm,
															MOMCArchiveSelectionManager selMgr,
															MOMCDragThumbnailBulkScrollView dragFrom,
															int dragActions) {
			super(uiRealm, selMgr, dragFrom, dragActions);
		}

		/**
		 * The cast holds because createDragRecordsAdapter always passes this view as the drag-from
		 * component.
		 */
		public MOMCDragThumbnailBulkScrollView getThumbnailView() {
			return((MOMCDragThumbnailBulkScrollView)getDragFromComponent());
		}

		/**
		 * Setting the flag makes the view render only the selected items until
		 * endDragSelectionPaint clears it.
		 */
		public void beginDragSelectionPaint() {
			getThumbnailView().setPaintOnlySelections(true);
		}
		public void endDragSelectionPaint() {
			getThumbnailView().setPaintOnlySelections(false);
		}

		/**
		 * Decides whether a drag may start and fixes the selection first. With A and B selected,
		 * pressing on C drops A and B and selects only C; pressing on B keeps A and B selected.
		 * Non-mouse events and presses that hit no item return false.
		 */
		public boolean confirmDraggableItem(InputEvent ie) {
			boolean retVal = false;

			if (MouseEvent.class.isInstance(ie)) {
				MouseEvent me = (MouseEvent)ie;
				MOSelectionManager sMgr = MOMCDragThumbnailBulkScrollView.this.selectionManager();
				Set selSet = sMgr.selectedItems();
				Object item = MOMCDragThumbnailBulkScrollView.this.mouseSelectionInterpreter().getTargetedObject(me);

					// 'item' is the item that is being selected.
				if (item != null) {
					if (!(selSet.contains(item)))
						sMgr.removeSelectedItems(selSet);

					sMgr.addSelectedItem(item);
					retVal = true;
				}
			}

			return(retVal);
		}

		/**
		 * Builds a stand-alone thumbnail for the single selected record, sized and placed at the
		 * record's bounds in this view, and adds it as a child of the view. With no selected
		 * record nothing is built, and null is still handed to setDraggingComponent.
		 */
		public Component acquireDragComponent() {
			MOMCThumbnailComponent retVal = null;
			MOMCFetchedRecordInfo recInfo = archiveSelectionManager().selectedRecordInfo();

			if (recInfo != null) {
				MOMCRenderableRecord renderable = recInfo.getRenderable();

				retVal = MOMCDragThumbnailBulkScrollView.this.createThumbnailComponent(archiveSelectionManager(), null);
				retVal.setRenderableRecord(renderable);
				retVal.setBounds(renderable.getBounds(MOMCDragThumbnailBulkScrollView.this));
				getDragFromComponent().add(retVal);
			}

			setDraggingComponent(retVal);

			return(retVal);
		}
		/**
		 * Removes the child added by acquireDragComponent before the superclass finishes the
		 * release.
		 */
		public void releaseDragComponent(Component comp) {
			getDragFromComponent().remove(comp);
			super.releaseDragComponent(comp);
		}
		/**
		 * The caller's dragOffset Point is changed in place before it is passed to the drag
		 * source.
		 */
		public void startDrag(DragGestureEvent trigger, Cursor dragCursor, Image dragImage,
													Point dragOffset, Transferable transferable, DragSourceListener dsl)
				throws InvalidDnDOperationException {
			MOMCFetchedRecordInfo selectedRec = ((MOMCArchiveSelectionManager)MOMCDragThumbnailBulkScrollView.this.selectionManager()).
					selectedRecordInfo();

			if (selectedRec != null) {
				MORenderableInterface renderable = selectedRec.getRenderable();

					// Adjust the drag-offset to account for us drawing the image in the center of the
					// representative image.
				if (renderable != null) {
					// Example: dragOffset (-30,-20) and bounds at (10,5) give a center offset of
					// (20,15), so the new offset is (-30+20+16, -20+15+16) = (6,11).
					Rectangle b = renderable.getBounds(MOMCDragThumbnailBulkScrollView.this);
					Dimension centerOffset = new Dimension((Math.abs(dragOffset.x) - b.x),
																								 (Math.abs(dragOffset.y) - b.y));
					final int cursorOffset = 16;

						// We also want to account for the difference between the center offset and the offset cursor.
					dragOffset.x += centerOffset.width + cursorOffset;
					dragOffset.y += centerOffset.height + cursorOffset;
				}
			}

				// Hand off to the drag source.
			getDragSource().startDrag(trigger, dragCursor, dragImage,
																dragOffset, transferable, dsl);
		}
	}


	/* State variables */
	private int _dragActions;
		/** Records DnD adapter for this view. */
	private DragRecordsAdapter _dragAdapter;
		/** Flag indicating whether only the selections are rendered. */
	private boolean _paintOnlySelections;

	/**
	 * Create a DnD-enabled view.
	 */

	public MOMCDragThumbnailBulkScrollView(MOUIRealm uiRealm, MOBulkScrollModelInterface model,
																				 MOMCArchiveSelectionManager selMgr) {
		super(uiRealm, model, selMgr);
		_init(DEFAULT_DRAG_ACTIONS);
	}

	public MOMCDragThumbnailBulkScrollView(MOUIRealm uiRealm, MOBulkScrollModelInterface model,
																				 MOComponentFactoryInterface factory,
																				 MOMCArchiveSelectionManager selMgr) {
		super(uiRealm, model, factory, selMgr);
		_init(DEFAULT_DRAG_ACTIONS);
	}

	/**
	 * Create a view with support for multiple drag actions as defined by DnDConstants.
	 */
	public MOMCDragThumbnailBulkScrollView(MOUIRealm uiRealm, MOBulkScrollModelInterface model,
																				 MOMCArchiveSelectionManager selMgr, int dragActions) {
		super(uiRealm, model, selMgr);
		_init(dragActions);
	}

	public MOMCDragThumbnailBulkScrollView(MOUIRealm uiRealm, MOBulkScrollModelInterface model,
																				 MOComponentFactoryInterface factory,
																				 MOMCArchiveSelectionManager selMgr, int dragActions) {
		super(uiRealm, model, factory, selMgr);
		_init(dragActions);
	}

	// Drag & drop related methods.
	//
	public MOMCAbstractDragRecordsAdapter getDragRecordsAdapter() {
		// Every forwarding getter below reads _dragAdapter, which _init assigns right after the
		// superclass constructor returns.
		return(_dragAdapter);
	}
	public DragSource getDragSource() {
		return(_dragAdapter.getDragSource());
	}
	public DragGestureRecognizer getDragGestureRecognizer() {
		return(_dragAdapter.getDragGestureRecognizer());
	}
	public int getDragActions() {
		return(_dragAdapter.getDragActions());
	}
	public DataFlavor getPrimaryDataFlavor() {
		return(_dragAdapter.getPrimaryDataFlavor());
	}
	public DataFlavor[] getDataFlavors() {
		return(_dragAdapter.getDataFlavors());
	}
	public Transferable getTransferableForSelection() {
		return(_dragAdapter.getTransferableForSelection());
	}
	public boolean getPaintOnlySelections() {
		return(_paintOnlySelections);
	}
	public void setPaintOnlySelections(boolean flag) {
		_paintOnlySelections = flag;
	}

	/**
	 * Paints the whole view into a translucent image of the view's size at 33% opacity. The flag
	 * is set only around paint, so that image shows just the selected items and later painting is
	 * unaffected.
	 */
	protected Image createDragImage() {
		BufferedImage retVal = null;
		GraphicsConfiguration gc = getGraphicsConfiguration();
		Dimension size = getSize();

		retVal = gc.createCompatibleImage(size.width, size.height,
																			Transparency.TRANSLUCENT);

		Graphics2D g2d = (Graphics2D)(retVal.getGraphics());

		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
																								0.33f));
		setPaintOnlySelections(true);
		paint(g2d);
		setPaintOnlySelections(false);

		return(retVal);
	}

	/**
	 * Protected so a subclass can return its own adapter; it is called exactly once, from _init.
	 */
	protected DragRecordsAdapter createDragRecordsAdapter(int dragActions) {
		return(new DragRecordsAdapter(uiRealm(), archiveSelectionManager(),
																	this, dragActions));
	}

	/**
	 * With the flag set, an item is painted only if the selection manager currently holds it;
	 * otherwise the superclass decides.
	 */
	protected boolean shouldPaintVisibleItem(Object item) {
		boolean retVal = false;

		if (getPaintOnlySelections()) {
			MOSelectionManager sMgr = selectionManager();

			if (sMgr.selectedItems().contains(item))
				retVal = true;
		} else
			retVal = super.shouldPaintVisibleItem(item);

		return(retVal);
	}

	/**
	 * Skipping the background while only selections are painted leaves the rest of the drag image
	 * transparent.
	 */
	protected void paintComponent(Graphics g) {
		if (!(getPaintOnlySelections()))
			super.paintComponent(g);
	}

	protected void paintRenderDelegates(Graphics g) {
			// Render delegates are skipped when only painting selections.
		if (!(getPaintOnlySelections()))
			super.paintRenderDelegates(g);
	}

	// Initialization code.
	private void _init(int dragActions) {
		// Runs after the superclass constructor, so the adapter sees a fully built view and
		// selection manager.
		_dragAdapter = createDragRecordsAdapter(dragActions);
	}
}
