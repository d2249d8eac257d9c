/*
 * The arrow tool lets the user select, open and drag the single record shown in an image editor.
 * activateTool attaches a mouse listener, a contextual menu kit and a drag adapter to the image
 * component, and deactivateTool detaches them again, so the two calls are meant to come in pairs.
 * The record given to setRecordInfo is mirrored into a private selection manager that allows one
 * selection, and the drag adapter reads from that manager. A single left click pushes the record
 * into the window's selection; a double click posts a detail request through the realm's
 * notification manager.
 */
package com.dalnefen.merlin.client.singleui.imageeditor;

import com.dalnefen.app.MOContextualMenuKit;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.imagetools.MOMCImageEditorView;
import com.dalnefen.merlin.client.imagetools.MOMCImageTool;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCAbstractDragRecordsAdapter;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCMutableSelectionOwnerInterface;
import com.dalnefen.merlin.client.views.MOMCSelectionOwnerInterface;
import com.dalnefen.merlin.client.views.MOMCViewNotificationConstants;
import com.dalnefen.views.MOIconToggleButton;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.dnd.DnDConstants;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class MOMCArrowTool extends MOMCImageTool implements MOMCViewNotificationConstants {
	public static final String ARROW_BUTTON_TIP = "Arrow Tool [V]";
	private MOUIRealm _uiRealm;
	private MOMCDatabaseViewWindowControllerInterface _winController;
	private MOMCFetchedRecordInfo _recordInfo;
	private MOContextualMenuKit _contextMenuKit;
	private MouseListener _mouseListener;
	private MOMCAbstractDragRecordsAdapter _dragAdapter;
	private MOMCArchiveSelectionManager _selectionManager;
	
	/**
	 * imageEditorView is of the image-editing content window
	 * imageEditorView.getImageView() is of the scrollpane
	 * 
	 * @param uiRealm
	 * @param winController
	 * @param imageEditorView
	 */
	public MOMCArrowTool(MOUIRealm uiRealm, MOMCDatabaseViewWindowControllerInterface winController,
			MOMCImageEditorView imageEditorView) {
		// The cast requires getImageView to return a JScrollPane; any other component makes
		// construction fail with a ClassCastException.
		super((JScrollPane) imageEditorView.getImageView());
		_init(uiRealm, winController);

	}
	
	public MOUIRealm uiRealm() {
		return _uiRealm;
	}
	public MOMCDatabaseViewWindowControllerInterface getWindowController() {
		return _winController;
	}
	
	public MOMCSelectionOwnerInterface getSelectionOwner() {
		// getTopLevelAncestor is null while the component sits in no window, so this returns null
		// then, or when the window does not implement the selection owner interface; callers must
		// check for null.
		Container win = ((JComponent)this.getImageComponent()).getTopLevelAncestor(); //of the content window
		if (win instanceof MOMCSelectionOwnerInterface) return (MOMCSelectionOwnerInterface) win;
		else return null;
	}
	
	public void activateTool() {
		getImageComponent().setCursor(getMouseOverCursor());
		Component imageComp = this.getImageComponent();
		// getMouseListener hands back one cached instance, so the removeMouseListener call in
		// deactivateTool finds the same object that was added here.
		imageComp.addMouseListener(this.getMouseListener());
		this._contextMenuKit = new MOContextualMenuKit(this.uiRealm(), imageComp, "record"); // temporarily added in activateTool & removed in deactivateTool
		// The null check stops a repeated activation from building a second adapter; the adapter
		// drags from the one-record selection manager built by getSelectionManagerForThisTool.
		if (_dragAdapter == null) _dragAdapter = this.createDragAdapter(); //removed during deactivateTool
	}
	
	public void deactivateTool() { // revert activations
		// deleteDragAdapter disposes the adapter and returns null, clearing the field in one step
		// so the next activateTool builds a fresh adapter.
		_dragAdapter = deleteDragAdapter(_dragAdapter);
		Component imageComp = this.getImageComponent(); //of imageEditorView
		imageComp.removeMouseListener(this.getMouseListener());
		getImageComponent().setCursor(null); //inheritedCursor
		// Guards a deactivation that had no matching activation.
		if (_contextMenuKit != null) {
			_contextMenuKit.dispose();
			_contextMenuKit = null;
		}
	}
	
	public AbstractButton createButton() {
		MOIconToggleButton retVal = new MOIconToggleButton();
		retVal.loadIconsForResourcePrefixAndType("/com/dalnefen/merlin/client/imagetools/DarkArrow", "png", getClass());		
		try {
			MOStyleInterface style = 
				MOStyleManager.sharedStyleManager().getStyleForPath("button.iconbutton.imagearrow");
			style.addComponent(retVal);
		}
		catch (MOStyleException se) {
			// A missing style only prints the stack trace; the button is still returned, just
			// without that style.
			se.printStackTrace();
		}
		retVal.setToolTipText(uiRealm().localizer().localize(this, ARROW_BUTTON_TIP));
		return retVal;
	}
	
	public MOMCFetchedRecordInfo getRecordInfo() {
		return _recordInfo;
	}
	public void setRecordInfo(MOMCFetchedRecordInfo recordInfo) {
		// The comparison is by identity, so passing the same object does nothing, while an equal
		// but distinct object still swaps the selection entry.
		if (recordInfo != _recordInfo) {
			// Removing before adding keeps the manager within its one-selection limit: switching
			// from record A to record B removes A, then adds B.
			if (_recordInfo != null) this.getSelectionManagerForThisTool().removeSelectedItem(_recordInfo);
			_recordInfo = recordInfo;
			if (_recordInfo != null) this.getSelectionManagerForThisTool().addSelectedItem(_recordInfo);
		}
	}

	public KeyStroke getActivationKeystroke() {
		// The last argument makes V fire on key release, with no modifier keys.
		return KeyStroke.getKeyStroke(KeyEvent.VK_V, 0, true);
	}

	public int getToolbarButtonPosition() {
		return 0;
	}
	public String getDefaultCursorResourceForTool() {
		return null;
	}

	public String getMacCursorResourceForTool() {
		return null;
	}
	
	//MARK: - Mouse events
	
	protected class ArrowMouseListener extends MouseAdapter {
		public void mouseClicked(MouseEvent me) {
			// Only the left button is handled here; other buttons are ignored by this listener.
			if (me.getButton() == MouseEvent.BUTTON1) { //left-click
				// Only a click count of exactly 2 opens details; the first click of a double click
				// (count 1) selects first, and a triple click (count 3) falls through to selection
				// again.
				if (me.getClickCount() == 2)
					notifyDetailRequest(getRecordInfo());
				else {
					selectThisRecordIfNeeded();
					getImageComponent().requestFocus();
				}
			}
		}
	}
	
	protected class DragRecordsAdapter extends MOMCAbstractDragRecordsAdapter {
		public DragRecordsAdapter(MOUIRealm uiRealm, MOMCArchiveSelectionManager selMgr, 
				JComponent dragFrom, int dragActions) {
			super(uiRealm, selMgr, dragFrom, dragActions);
		}
		
		/**
		 * Every press may start a drag; no position or modifier check is made.
		 */
		public boolean confirmDraggableItem(InputEvent ie) {
			return true;
		}
	}
	//MARK: - Accessory Methods
	
	protected MOMCAbstractDragRecordsAdapter createDragAdapter() {
		MOMCArchiveSelectionManager selMgr = getSelectionManagerForThisTool();
		// The drag offers both copy and move actions.
		return new DragRecordsAdapter(this.uiRealm(), selMgr, 
				(JComponent)this.getImageComponent(), DnDConstants.ACTION_COPY_OR_MOVE);
	}
	
	protected MOMCAbstractDragRecordsAdapter deleteDragAdapter(MOMCAbstractDragRecordsAdapter dragAdapter) {
		// Accepting null lets deactivateTool run safely before any activation.
		if (dragAdapter == null) return null;
		dragAdapter.dispose();
		return null;
	}
	
	protected MOMCArchiveSelectionManager getSelectionManagerForThisTool() {
		if (_selectionManager == null) {
			// Built once per tool on first use, over the window controller's fetched-record cache,
			// so a window controller must be set by then.
			_selectionManager = 
				new MOMCArchiveSelectionManager(this.uiRealm(), getWindowController().fetchedRecordCache());
			_selectionManager.setMaximumNumberOfSelections(1);
		}
		return _selectionManager;
	}
	
	protected MouseListener getMouseListener() {
		if (_mouseListener == null) {
			// Created lazily and cached so that adding and removing the listener use one instance.
			_mouseListener = new ArrowMouseListener();
		}
		return _mouseListener;
	}
	
	protected void notifyDetailRequest(MOMCFetchedRecordInfo recInfo) {
		// A double click with no record set posts nothing.
		if (recInfo == null) return;
		Map info = new HashMap();
	    // Send notification
	    MOUIRealm realm = this.uiRealm();
	    // The notification is named detailRequestedForObject, sent by this tool, and carries the
	    // realm under "target" and the record under "object".
	    info.put("target", realm);
	    info.put("object", recInfo);

	    realm.notificationManager().postNotification(
	        new MONotification(
	          this,
	          "detailRequestedForObject",
	          info));
	}
	
	protected void selectThisRecordIfNeeded() {
		MOMCFetchedRecordInfo recInfo = getRecordInfo();
		if (recInfo != null) {
			MOMCSelectionOwnerInterface selOwner = getSelectionOwner();
			// The record is added only when the window is a mutable owner whose current selection
			// differs; if the window already shows this record as selected, nothing is sent.
			if (selOwner != null && selOwner instanceof MOMCMutableSelectionOwnerInterface
				&& !recInfo.equals(selOwner.getSelectedRecordInfo()))
				((MOMCMutableSelectionOwnerInterface)selOwner).addSelectedRecordInfos(Arrays.asList(new Object[] { recInfo }));
		}
	}
	//MARK: - Init
		
	private void _init(MOUIRealm uiRealm, MOMCDatabaseViewWindowControllerInterface winController) {
		_uiRealm = uiRealm;
		_winController = winController;
	}

}
