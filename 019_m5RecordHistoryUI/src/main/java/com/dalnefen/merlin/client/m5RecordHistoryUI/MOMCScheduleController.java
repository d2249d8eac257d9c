/*
 * Specializes the picuse controller for scheduled entries. It reads a record's entries through the
 * history manager's schedule entries, creates new ones marked scheduled and unpublished with the
 * current username, and submits them as schedule entries. The constructor reaches into
 * getListController() right after super, so that controller and its editor panel must already
 * exist by then; it installs a schedule header and a row renderer on the entries list. The entries
 * model gets an anonymous data source that routes loading, submitting, deleting and dating back to
 * the history entry calls.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOLocalizer;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;
import com.dalnefen.merlin.core.MOMCRecordHistoryManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MODiscreteLineBorder;

import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.JList;

/**
 * MVC controller for the schedule panel contained in the publish panel.
 */
public class MOMCScheduleController extends MOMCAbstractPicuseController
{
	public static final String	DATE_TEXT =
		"date";
	public static final String	PAGE_TEXT =
		"page";
	public static final String	SLUG_TEXT =
		"slug";
		
	/**
	 * Constructor.
	 */
	public MOMCScheduleController(	MOTaskRunner								taskRunner,
									MOMCDatabaseViewWindowControllerInterface	winController,
									MOMCHistoryPrefsManager						prefsMgr,
									MOMCSchedulePanel							panel)
	{
		super(taskRunner, winController, prefsMgr, panel);
		
		MOMCAbstractPicuseEntriesPanel	entriesPanel = getListController().
																	getEditorPanel().getEntriesPanel();
		
		// The header is built from the same component class as the rows, so its labels sit in the
		// same columns.
		entriesPanel.setHeaderPanel(createEntriesHeaderPanel());
		
		JList				list = entriesPanel.getList();
		
		// A single entry component instance backs the renderer for every row, so it must be fully
		// reset for each element it draws.
		list.setCellRenderer(createListCellRendererWithComponent(new MOMCScheduleEntryComponent(uiRealm())));
	}
	public MOMCRecordHistoryInterface[] getPicuseEntriesForRecord(MOMCRecordInterface record)
		throws MOMCCanceledException, MOMCConnectionException
	{
		return record.getHistoryManager().getScheduleEntries();
	}
	public MOMCRecordHistoryInterface createPicuseEntryForRecord(MOMCRecordInterface record)
		throws MOMCCanceledException, MOMCConnectionException
	{
		MOMCRecordHistoryInterface		entry = null;
				
		/* get the record's history manager
		 */
		MOMCRecordHistoryManagerInterface	histMgr = record.getHistoryManager();

		/* create an empty history entry
		 */
		entry = histMgr.createHistoryEntry();

		/* mark the entry as scheduled
		 */
        entry.setScheduled(true);
        
        /* Make sure that the entry is not marked as published, so that it
         * is treated as a schedule entry rather than a history entry.
         */
        entry.setPublished(false);
        
		/* add the user to the scheduser column
		 */
		String name = connection().serverInfo().username();
		// Records the connection's server username in the scheduser column before the first
		// submit, so the creator is stored with the entry.
		entry.setValueForColumn("scheduser", name);
		
		/* now submit it as a schedule entry
		 */
		entry.submitAsScheduleEntry();
		
		return entry;
	}
	public void	submitPicuseEntryForRecord(	MOMCRecordHistoryInterface	entry,
											MOMCRecordInterface			record)
		throws MOMCCanceledException, MOMCConnectionException
	{
		// The record argument is not used; the entry submits itself as a schedule entry.
		entry.submitAsScheduleEntry();
	}
	public MOMCAbstractPicuseEntriesListController createListController()
	{
		// The casts require the panel to be a MOMCSchedulePanel whose ancillary view is a picuse
		// editor panel and whose thumbnail view is a MOMCCroppedThumbnail; any other type throws
		// ClassCastException.
		return new MOMCScheduleEntriesListController(	uiRealm(), 
														getWindowController(), 
														getHistoryPrefsManager(),
														(MOMCAbstractPicuseEditorPanel)
														((MOMCSchedulePanel)getPanel()).getAncillaryDataEditorView(),
														(MOMCCroppedThumbnail)getPanel().getThumbnailView());
	}
	protected MOMCAbstractPicuseEntriesModel createPicuseEntriesModel(MOMCFetchedRecordInfo recInfo)
	{
		MOMCAbstractPicuseEntriesModel.PicuseDataSourceInterface	dataSource = 
		new MOMCAbstractPicuseEntriesModel.PicuseDataSourceInterface()
		{
			public MOMCRecordHistoryInterface[] loadPicuseEntries(MOMCRecordInterface rec)
				throws MOMCCanceledException, MOMCConnectionException
			{
				MOMCRecordHistoryManagerInterface	histMgr = rec.getHistoryManager();
				
				return histMgr.getScheduleEntries();
			}
			public void submit(MOMCRecordHistoryInterface picuseEntry)
				throws MOMCCanceledException, MOMCConnectionException
			{
				picuseEntry.submitAsScheduleEntry();
			}
			public void delete(MOMCRecordHistoryInterface picuseEntry)
				throws MOMCCanceledException, MOMCConnectionException
			{
				picuseEntry.delete();
			}
			public Calendar getDateForEntry(MOMCRecordHistoryInterface picuseEntry)
			{
				// The printwhen column is cast to Calendar; a null value passes through as null,
				// and a value of any other type throws ClassCastException.
				return (Calendar)picuseEntry.getValueForColumn("printwhen");
			}
		};
		
		return new MOMCAbstractPicuseEntriesModel(	getTaskRunner(),
													dataSource,
													uiRealm(),
													connection(),
													recInfo.record());
	}
	protected JComponent createEntriesHeaderPanel()
	{
		// Non-opaque so the list background shows through; its labels carry localized column names
		// and are disabled so they read as headings, not data.
		MOMCScheduleEntryComponent		retVal = new MOMCScheduleEntryComponent(uiRealm());
		
		retVal.setOpaque(false);
		
		MOLocalizer		l = uiRealm().localizer();
		
		retVal.getScheduledDateLabel().setText(l.localize(this, DATE_TEXT));
		retVal.getPageLabel().setText(l.localize(this, PAGE_TEXT));
		retVal.getSlugLabel().setText(l.localize(this, SLUG_TEXT));
		
		retVal.getScheduledDateLabel().setEnabled(false);
		retVal.getPageLabel().setEnabled(false);
		retVal.getSlugLabel().setEnabled(false);
		
		retVal.setBorder(new MODiscreteLineBorder(null, 1.0f, 2));
		
		return retVal;
	}
}
