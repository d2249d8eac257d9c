/*
 * Adds every item of the bulk scroll view that intersects the finished drag rectangle to the
 * current selection without clearing it. Intermediate drag updates do nothing. A drag counts only
 * with mouse button 1 and the menu accelerator both held. The mouse selection interpreter is
 * stored and exposed, nothing more.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOBulkScrollView;
import com.dalnefen.views.selection.MOAbstractMouseDragSelectionInterpreter;
import com.dalnefen.views.selection.MOSelectionManagementInterface;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.util.Set;

public class MOMCThumbnailViewMouseDragInterpreter extends

	MOAbstractMouseDragSelectionInterpreter 
{

	public MOMCThumbnailViewMouseDragInterpreter(
			MOUIRealm uiRealm,
			MOSelectionManagementInterface selManager,
			MOBulkScrollView selComponent,
			MOMCThumbnailViewMouseSelectionInterpreter mouseInterpreter)
	{
		super(uiRealm, selManager, selComponent);
		_init(mouseInterpreter);
	}

	// --------------------------------------------------------------------------
	// Accessors
	// --------------------------------------------------------------------------

	public MOBulkScrollView bulkScrollView()
	{
		return (MOBulkScrollView)selectionComponent();
	}

	public MOMCThumbnailViewMouseSelectionInterpreter mouseSelectionInterpreter()
	{
		return _mouseInterpreter;
	}

	// --------------------------------------------------------------------------
	// Overrides
	// --------------------------------------------------------------------------

	public void mouseDragCompletedInBounds(Rectangle bounds)
	{
		final MOBulkScrollView view = bulkScrollView();
		final Set items = view.getItemsIntersectingBounds(bounds);

		selectionManager().addSelectedItems(items);
	}

	/**
	 * Left empty, so there is no live selection feedback while dragging.
	 */
	public void mouseDraggedInBounds(Rectangle bounds)
	{
	}

	public int getDragModifierMask()
	{
		// Both masks are combined, so a plain button-1 drag does not match this mask.
		return InputEvent.BUTTON1_DOWN_MASK |
				uiRealm().hostContext().defaultAcceleratorKeyMask();
	}

	// --------------------------------------------------------------------------
	// Implementation
	// --------------------------------------------------------------------------

	private void _init(MOMCThumbnailViewMouseSelectionInterpreter mi)
	{
		_mouseInterpreter = mi;
	}

	private MOMCThumbnailViewMouseSelectionInterpreter _mouseInterpreter;
}
