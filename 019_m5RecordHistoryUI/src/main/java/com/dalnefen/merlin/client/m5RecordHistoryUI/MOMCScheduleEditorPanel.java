package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;

import javax.swing.JComponent;

/**
 * An editor panel specifically configured for editing schedule entries.
 */
public class MOMCScheduleEditorPanel extends MOMCAbstractPicuseEditorPanel
{
	/**
	 * Constructor.
	 */
	public MOMCScheduleEditorPanel(MOUIRealm uiRealm)
	{
		super(uiRealm);
		_init();
	}
	/**
	 * Creates and initially configures a schedule detail panel.
	 */
	public JComponent createDetailPanel()
	{
		// A new detail panel is returned on each call; whoever calls this is responsible for
		// keeping the one that is used.
		return new MOMCScheduleDetailPanel();
	}
	/**
	 * Creates the ancillary data add/remove panel as the superclass does.
	 */
	public JComponent createAncillaryDataAddRemovePanel()
	{
		// This override only hands back what the superclass creates.
		return super.createAncillaryDataAddRemovePanel();
	}

	
	private void _init()
	{
	}
}
