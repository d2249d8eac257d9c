/*
 * Turns key presses in the thumbnail view into selection changes on an archive selection manager.
 * Enter posts a detail request for the selected record, and navigation keys replace or extend the
 * selection. Home and End are resolved through the fetched record cache, and a PendingItem stands
 * in for any row whose info is not loaded. Extend gestures hand the range to a lazily created
 * support object that applies the selection later. Page Up and Page Down pressed with the menu
 * accelerator are left alone.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.views.selection.MOKeyboardSelectableInterface;
import com.dalnefen.views.selection.MOKeyboardSelectionInterpreter;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

public class MOMCThumbnailViewKeyboardSelectionInterpreter extends

	MOKeyboardSelectionInterpreter implements
	
	MOMCViewNotificationConstants
{

	public MOMCThumbnailViewKeyboardSelectionInterpreter(MOUIRealm uiRealm,
			MOMCArchiveSelectionManager selManager,
			MOKeyboardSelectableInterface keySelectable)
	{
		super(uiRealm, selManager, keySelectable);
		_init();
	}

	// --------------------------------------------------------------------------
	// Accessors
	// --------------------------------------------------------------------------

	public MOMCArchiveSelectionManager archiveSelectionManager()
	{
		// Casts the manager given to the constructor, so that manager must be an archive selection
		// manager.
		return (MOMCArchiveSelectionManager)selectionManager();
	}

	public MOMCFetchedRecordCache fetchedRecordCache()
	{
		return archiveSelectionManager().fetchedRecordCache();
	}

	// --------------------------------------------------------------------------
	// Overrides
	// --------------------------------------------------------------------------

	public void processDetailGesture(KeyEvent ke)
	{
		// The event is consumed only when a record is selected, so an Enter with no selection
		// passes on to other handlers.
		if (!ke.isConsumed()) {
			MOMCFetchedRecordInfo selection = archiveSelectionManager().selectedRecordInfo();
			
			if (selection != null) {
				ke.consume();
				notifyDetailRequest(selection);
			}
		}
	}

	public void processExtendSelectionGesture(KeyEvent ke)
	{
		extendSelection(ke);
	}

	/**
	 * A target from the base class wins; only Home and End are resolved here. Home gives index 0,
	 * and End with 10 records gives index 9. An empty record set gives End index -1, which leaves
	 * no target.
	 */
	public Object getTargetedObject(KeyEvent ke)
	{
		Object targetObj = super.getTargetedObject(ke);
		
		if (targetObj != null) {
			return targetObj;
		}
		
		if (isNavigationPress(ke)) {
			int code = ke.getKeyCode();
			int index = -1;

			if (code == KeyEvent.VK_HOME) {
				index = 0;
				targetObj = fetchedRecordCache().infoForIndex(0);
			}
			else if (code == KeyEvent.VK_END) {
				MOMCRecordSetInterface rs = fetchedRecordCache().getRecordSet();

				index = rs.size() - 1;
			}
			
			if (index >= 0) {
				targetObj = fetchedRecordCache().infoForIndex(index);
				// Missing info, or info with a negative index, means the row is not loaded, so a
				// PendingItem for that index is used.
				if ((targetObj == null) || (((MOMCFetchedRecordInfo)targetObj).index() < 0)) {
					targetObj = new MOMCArchiveSelectionManager.PendingItem(
							archiveSelectionManager().recordSet(),
							index);
				}
			}
		}
		
		return targetObj;
	}

	public void keyPressed(KeyEvent ke)
	{
		// If the menu accelerator key is held with page up/page down,
		// don't attempt to handle the press here.
		final int code = ke.getKeyCode();
		final int menuKeyMod = uiRealm().hostContext().defaultAcceleratorKeyMask();
		
		// Page Up and Page Down with the accelerator held return before anything else is handled.
		if (((getModifierDownMask(ke) & menuKeyMod) != 0) &&
				((code == KeyEvent.VK_PAGE_UP) || (code == KeyEvent.VK_PAGE_DOWN))) {
			return;
		}
		
		// Enter is checked before allowsSelections, so detail requests work even when selections
		// are not allowed.
		if (code == KeyEvent.VK_ENTER) {
			processDetailGesture(ke);
		}
		else if (allowsSelections()) {
			if (isExtendSelectionGesture(ke)) {
				processExtendSelectionGesture(ke);
			}
			else {
				processUnknownGesture(ke);
			}
		}
	}

	public void processSelectionGesture(KeyEvent ke)
	{
		final int code = ke.getKeyCode();
	
		if (isNavigationPress(ke)) {
			final MOMCArchiveSelectionManager selMgr = archiveSelectionManager();
			Object leadSelection = selMgr.lastSelectedItem();
			Object target = getTargetedObject(ke);
			
			if (target == null) {
				return;
			}
			
			// The target is normalized to the manager's fetched record info when the manager knows
			// it.
			final MOMCFetchedRecordInfo targetInfo = selMgr.getInfoForObject(target);
						
			if (targetInfo != null) {
				target = targetInfo;
			}
			
			final int modMask = ke.getModifiersEx();
			final int menuKeyMod = uiRealm().hostContext().defaultAcceleratorKeyMask();
			
			// Unless the 'special' key is pressed, reset the selection to
			// the target.
			if ((modMask & menuKeyMod) == 0) {
				
				// Special case: if another item is selected, an arrow press will
				// just deselect that item.  This is done by deselecting just that
				// item.  In subsequent requests, the selected item and the targeted
				// item will be identical, so this case will only be hit one time.
				if ((leadSelection != null) && !leadSelection.equals(target)) {
					selMgr.removeSelectedItem(leadSelection);
				}
				else {
					selMgr.removeSelectedItems(selMgr.selectedItems());
				}
			}
		
			if (target != null) {
				selectItem(target);
			}
		}
	}

	// --------------------------------------------------------------------------
	// Implementation
	// --------------------------------------------------------------------------

	protected void extendSelection(KeyEvent ke)
	{
		final MOMCArchiveSelectionManager selMgr = archiveSelectionManager();
		final MOMCFetchedRecordInfo firstItemInfo = selMgr.selectedRecordInfo();
		final MOMCFetchedRecordCache cache = selMgr.fetchedRecordCache();
		Object lastItem = getTargetedObject(ke);
				
		if (lastItem instanceof MOMCArchiveSelectionManager.PendingItem) {
			lastItem = selMgr.getInfoForObject(lastItem);
		}
		else if (!(MOMCFetchedRecordInfo.class.isInstance(lastItem))) {
			if ((lastItem != null) && !(MOMCRecordInterface.class.isInstance(lastItem))) {
				lastItem = ((MOMCRenderableRecord)lastItem).record();
			}
			
			lastItem = cache.infoForRecord((MOMCRecordInterface)lastItem);
		}
		
		getInterpreterSupport().selectRecordsFromRecordToRecordLater(
				firstItemInfo,
				(MOMCFetchedRecordInfo)lastItem,
				(MOMCFetchedRecordInfo)lastItem);
	}

	/**
	 * Created on first use and bound to the archive selection manager present at that time.
	 */
	protected MOMCSelectionInterpreterSupport getInterpreterSupport() {
		if (_interpreterSupport == null) {
			_interpreterSupport = new MOMCSelectionInterpreterSupport(
					archiveSelectionManager());
		}
		return _interpreterSupport;
	}

	protected void notifyDetailRequest(MOMCFetchedRecordInfo recInfo)
	{
		// The "target" and "object" keys match those read by the controller's realm check and
		// reveal handler.
		Map info = new HashMap();
		MOUIRealm realm = uiRealm();

		info.put("target", realm);
		info.put("object", recInfo);
		realm.notificationManager().postNotification(new MONotification(
				this,
				"detailRequestedForObject",
				info));
	}

	private void _init()
	{
	}

	private MOMCSelectionInterpreterSupport _interpreterSupport;
}
