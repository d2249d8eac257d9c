package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;

/**
 * MVC controller for the schedule entries list detail panel.
 */
public class MOMCScheduleDetailController extends MOMCAbstractPicuseDetailController
{
	private MOMCScheduleDetailPanel	_detailPanel;
	private MOMCScheduleInfoController	_scheduleInfoController;
	
	/**
	 * Constructor.
	 */
	public MOMCScheduleDetailController(	MOUIRealm								uiRealm,
											MOMCDatabaseViewWindowControllerInterface		winController,
											MOMCHistoryPrefsManager					prefsMgr,
											MOMCScheduleDetailPanel					detailPanel)
	{
		super(uiRealm, winController, prefsMgr);
		_init(detailPanel);
	}
	/**
	 * Returns the detail panel that the controller builds and configures.
	 */
	public MOMCScheduleDetailPanel getDetailPanel()
	{
		return _detailPanel;
	}
	/**
	 * Returns the controller for the schedule type info panel vended by
	 * this controller.
	 */
	public MOMCScheduleInfoController getScheduleInfoController()
	{
		if (_scheduleInfoController == null)
		{
			// Created lazily on first use; setDetailPanel relies on this, since it can run before
			// anything else has built the info controller.
			_scheduleInfoController = new MOMCScheduleInfoController(	uiRealm(), 
																		getWindowController(),
																		getHistoryPrefsManager());
		}
		
		return _scheduleInfoController;
	}
	/**
	 * Returns the panel for the schedule type info vended by this controller.
	 */
	public MOMCScheduleInfoPanel getScheduleInfoPanel()
	{
		return getScheduleInfoController().getScheduleInfoPanel();
	}
	/**
	 * Extends the superclass to pass the config manager to sub controllers.
	 */
	public void setHistoryConfigManager(MOMCHistoryConfigManager cfgMgr)
	{
		super.setHistoryConfigManager(cfgMgr);
		getScheduleInfoController().setHistoryConfigManager(cfgMgr);
	}
	/**
	 * Shows the supplied entry.
	 */
	public void setHistoryEntry(MOMCRecordHistoryInterface entry)
	{
		MOMCRecordHistoryInterface		oldEntry = getHistoryEntry();
		
		super.setHistoryEntry(entry);
		
		// The detail panel and info controller are updated only when the entry object actually
		// changes; setting the same one again does nothing extra.
		if (entry != oldEntry)
		{
			// A null entry hides the contents, leaving the detail panel as a blank background.
			getDetailPanel().setShouldDisplayContents(entry != null);
			getScheduleInfoController().setHistoryEntry(entry);
		}
	}
	
	void setDetailPanel(MOMCScheduleDetailPanel panel)
	{
		// The old panel gives up the shared info panel before the new one takes it, so the info
		// panel never belongs to two parents.
		if (panel != _detailPanel)
		{
			if (_detailPanel != null)
			{
				_detailPanel.setScheduleInfoPanel(null);
			}
			
			_detailPanel = panel;
			
			if (panel != null)
			{
				panel.setScheduleInfoPanel(getScheduleInfoPanel());
				// A newly attached panel takes its visibility from whether an entry is currently
				// shown.
				panel.setShouldDisplayContents(
					getHistoryEntry() != null);
			}
		}
	}
	
	private void _init(MOMCScheduleDetailPanel panel)
	{
		setDetailPanel(panel);
	}
}
