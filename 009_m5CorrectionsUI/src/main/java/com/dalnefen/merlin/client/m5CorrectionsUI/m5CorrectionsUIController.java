/*
 * Window-level controller that offers the "editCorrections" action: it checks privileges and
 * selection, gathers the selected records and presents the corrections panel in a sheet. _init
 * registers a selection listener, a thumbnail enhancement, this object as a responder and the
 * "correction" and "corrected" display fields on the window; terminate removes the first three
 * again. The panel controller is shared across invocations and created lazily, with extra Apply
 * and Cancel listeners that hide the sheet.
 */
package com.dalnefen.merlin.client.m5CorrectionsUI;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCRecordInterfaceSet;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.views.MOMCSelectionOwnerInterface;
import com.dalnefen.merlin.core.MOMCPrivilegesInterface;
import com.dalnefen.views.MOInvalidStateException;
import com.dalnefen.views.MOSheetController;
import com.dalnefen.views.selection.MOSelectionEvent;
import com.dalnefen.views.selection.MOSelectionListenerInterface;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class m5CorrectionsUIController extends MOMCWindowBasedController
		implements MOResponderInterface, MOMessageValidationInterface,
		MOMCCorrectionsResponderMessageConstants, MOMCCorrectionsConstants {

	private class _ApplyActionListener extends _HideSheetListener {
	}

	private class _CancelActionListener extends _HideSheetListener {
	}

	/**
	 * Hides the sheet. The corrections panel controller registers its own Apply and Cancel
	 * listeners for storing and clearing the data.
	 */
	private class _HideSheetListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			getSheetController().hideSheet();
		}
	}

	/**
	 * Keeps _currentRecInfo in step with the selection manager on both select and deselect.
	 */
	private class _SelectionListener implements MOSelectionListenerInterface {
		public void componentSelectionDidUpdate(MOSelectionEvent se) {
		}

		public void componentWasDeselected(MOSelectionEvent se) {
			_updateCurrentlySelectedItem(se);
		}

		public void componentWasSelected(MOSelectionEvent se) {
			_updateCurrentlySelectedItem(se);
		}

		private void _updateCurrentlySelectedItem(MOSelectionEvent se) {
			setCurrentSelection(selectionManager().selectedRecordInfo());
		}
	}

	public m5CorrectionsUIController(MOMCConnectionDocWindow window)
			throws Exception {
		super(window);
		_init();
	}

	public MOMCFetchedRecordInfo getCurrentSelection() {
		MOMCSelectionOwnerInterface selectionOwner = getSelectionOwner();
		if (selectionOwner != null) {
			return selectionOwner.getSelectedRecordInfo();
		}
		return null;
	}

	public MOMCCorrectionsPanelController getCorrectionsPanelController() {
		if (_panelController == null) {
			_panelController =
					new MOMCCorrectionsPanelController(getWindowController());
			MOMCCorrectionsPanel panel =
					_panelController.getCorrectionsPanel();
			panel.getApplyButton().addActionListener(new _ApplyActionListener());
			panel.getCancelButton().addActionListener(new _CancelActionListener());
		}
		return _panelController;
	}

	/**
	 * && binds tighter than ||, so full edit rights are enough on their own. Text-object rights
	 * also need a current selection whose record type is text data.
	 */
	public boolean canEditCorrections() {
		MOMCPrivilegesInterface privs = connection().privileges();
		MOMCFetchedRecordInfo curRecordInfo = getCurrentSelection();
		return privs.canEdit()
				|| privs.canEditTextObjects()
				&& curRecordInfo != null
				&& curRecordInfo.record().getTypeDescriptor().isTextData();
	}

	/**
	 * Works on a copy of the selection. Users who may edit only text objects have non-text records
	 * removed from it.
	 */
	public Set getInfoForSelectedRecords() {
		MOMCPrivilegesInterface privs = connection().privileges();
		Set selectedItems = getSelectedItemsToProcess();
		if (!privs.canEdit() && privs.canEditTextObjects()) {
			deselectNonTextObjects(selectedItems);
		}
		return selectedItems;
	}

	public MOMCRecordInterfaceSet getSelectedRecords() {	
		return new MOMCRecordInterfaceSet(getInfoForSelectedRecords());
	}

	/**
	 * Only "editCorrections" is checked. It is enabled when editing is allowed and at least one
	 * item is selected, and every other message is reported valid.
	 */
	public boolean validateMessage(String message) {
		boolean retVal = true;
		if (EDIT_CORRECTIONS_MESSAGE.equals(message)) {
			retVal = canEditCorrections() && getSelectedItems().size() > 0;
		}
		return retVal;
	}

	/**
	 * Loads the records into the panel before presenting it, so the sheet opens with the prompt
	 * and text already set. An invalid sheet state is printed and answered with a beep.
	 */
	public void editCorrections(Object sender) {
		Collection recs = getSelectedRecords();
		if (recs != null && recs.size() > 0) {
			try {
				MOMCCorrectionsPanelController panelController =
						getCorrectionsPanelController();
				panelController.startCollectingCorrectionsDataForRecords(recs);
				MOSheetController sController = getSheetController();
				sController.setRootPane(getRootPane());
				sController.presentSheet(panelController.getCorrectionsPanel());
			} catch (MOInvalidStateException ivse) {
				ivse.printStackTrace();
				Toolkit.getDefaultToolkit().beep();
			}			
		}
	}

	public Object nextResponder() {
		return _nextResponder;
	}

	public void setNextResponder(Object responder) {
		_nextResponder = responder;
	}

	public void terminate() {
		selectionManager().removeSelectionListener(_selectionListener);
		MOMCConnectionDocWindow window = connectionDocWindow();
		if (window != null) {
			window.thumbnailEnhancementManager()
					.removeThumbnailEnhancement(_thumbnailEnhancement);
		}
		connectionDocWindow().removeResponder(this);
		super.terminate();
	}

	protected void deselectNonTextObjects(Set selected) {
		Iterator iter = selected.iterator();
		MOMCFetchedRecordInfo recInfo;
		while (iter.hasNext()) {
			recInfo = (MOMCFetchedRecordInfo) iter.next();
			if (!recInfo.record().getTypeDescriptor().isTextData()) {
				iter.remove();
			}
		}
	}

	protected Set getSelectedItems() {
		MOMCSelectionOwnerInterface selectionOwner = getSelectionOwner();
		if (selectionOwner != null) {
			return selectionOwner.getAllSelectedRecordInfos();
		}
		return new HashSet(0);
	}

	/**
	 * Returns a new set so callers can remove entries without altering the owner's selection. With
	 * no selection owner it returns an empty set.
	 */
	protected Set getSelectedItemsToProcess() {
		MOMCSelectionOwnerInterface selectionOwner = getSelectionOwner();
		if (selectionOwner != null) {
			Set items = selectionOwner.getAllSelectedRecordInfos();
			Set retVal = new HashSet(items.size());
			retVal.addAll(items);
			return retVal;
		}
		return new HashSet(0);
	}

	/**
	 * Lazily bound to the window's root pane. editCorrections sets the root pane again before each
	 * presentation.
	 */
	protected MOSheetController getSheetController() {
		if (_sheetController == null) {
			_sheetController =
					new MOSheetController(uiRealm(), connectionDocWindow()
							.getRootPane());
		}
		return _sheetController;
	}

	protected void setCurrentSelection(MOMCFetchedRecordInfo recInfo) {
		_currentRecInfo = recInfo;
	}

	private MOMCFetchedRecordInfo _currentRecInfo;

	private Object _nextResponder;

	private MOMCCorrectionsPanelController _panelController;

	private MOSelectionListenerInterface _selectionListener;

	private MOSheetController _sheetController;

	private MOMCCorrectionThumbnailEnhancement _thumbnailEnhancement;

	private void _init() {
		_selectionListener = new _SelectionListener();
		_thumbnailEnhancement = new MOMCCorrectionThumbnailEnhancement();
		selectionManager().addSelectionListener(_selectionListener);
		connectionDocWindow().thumbnailEnhancementManager()
				.addThumbnailEnhancement(_thumbnailEnhancement);
		connectionDocWindow().addResponder(this);
		getFieldUseDescriptor().addDisplayedFieldName("correction");
		getFieldUseDescriptor().addDisplayedFieldName("corrected");
	}
}
