package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCResponderMessageConstants;

import javax.swing.JList;

/**
 * MVC controller for a list of scheduled usage entries.
 */
public class MOMCScheduleEntriesListController extends MOMCAbstractPicuseEntriesListController
	implements MOMessageValidationInterface, MOMCResponderMessageConstants
{
	/**
	 * Constructor.
	 */
	public MOMCScheduleEntriesListController(	MOUIRealm							realm,
												MOMCDatabaseViewWindowControllerInterface		winController,
												MOMCHistoryPrefsManager				prefsMgr,
												MOMCAbstractPicuseEditorPanel		editorPanel,
												MOMCCroppedThumbnail				thumbnailView)
	{
		super(realm, winController, prefsMgr, editorPanel, thumbnailView);
		_init();
	}
	public void suspendEditing()
	{
		// Assumes the detail controller is the schedule one from createDetailController; the cast
		// fails otherwise.
		MOMCScheduleDetailController detailController = (MOMCScheduleDetailController)getDetailController();
		
		detailController.getScheduleInfoController().suspendEditing();
	}
	
	// <MOMCAbstractPicuseEntryListController overrides>
	public MOMCAbstractPicuseDetailController createDetailController()
	{
		return new MOMCScheduleDetailController(	uiRealm(),
													getWindowController(),
													getHistoryPrefsManager(),
													(MOMCScheduleDetailPanel)getEditorPanel().getDetailPanel());
	}
	protected void configureEntriesList(JList list)
	{
		/* Nothing. just a place holder. Nothing needed in
		 * this subclass.
		 */
	}
	protected void unconfigureEntriesList(JList list)
	{
		/* Nothing. just a place holder. Nothing needed in
		 * this subclass.
		 */
	}

	private void _init()
	{
        /* allow entries to be added and removed
         */
        setCanAddOrRemoveItems(true);
	}
}
