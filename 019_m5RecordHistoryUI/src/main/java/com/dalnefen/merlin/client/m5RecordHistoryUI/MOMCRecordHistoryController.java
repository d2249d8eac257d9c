/*
 * Adapts the generic picuse controller to a record's publication history: entries are loaded,
 * created, submitted and deleted through the record's history manager and the entries themselves.
 * The constructor installs a column header and a row renderer, both built from
 * MOMCRecordHistoryEntryComponent, so the header titles sit in the same grid columns as each row's
 * dates. createListController ties the entries list to the panel's editor and thumbnail views, and
 * createPicuseEntriesModel feeds the shared entries model through an anonymous data source.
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

public class MOMCRecordHistoryController extends MOMCAbstractPicuseController {

    public static final String PUBLISHED_TEXT = "published";
    public static final String OUTPUT_TEXT = "output";


    public MOMCRecordHistoryController(MOTaskRunner taskRunner,
                                      MOMCDatabaseViewWindowControllerInterface winController,
                                      MOMCHistoryPrefsManager prefsMgr,
                                      MOMCRecordHistoryPanel panel) {
        super(taskRunner, winController, prefsMgr, panel);

        // Set up the UI with views that are more appropriate for the domain
        MOMCAbstractPicuseEntriesPanel entriesPanel = getListController().getEditorPanel().getEntriesPanel();
        entriesPanel.setHeaderPanel(createEntriesHeaderPanel());

        JList list = entriesPanel.getList();
        // This one component instance renders every row of the list; the header is a separate
        // instance built by createEntriesHeaderPanel.
        MOMCRecordHistoryEntryComponent cmp = new MOMCRecordHistoryEntryComponent(uiRealm());
        list.setCellRenderer(createListCellRendererWithComponent(cmp));
    }


    /*--------------------------------------------------------------------*
    
                p i c u s e    O p e r a t i o n s
            
     *--------------------------------------------------------------------*/
    public MOMCRecordHistoryInterface[] getPicuseEntriesForRecord(MOMCRecordInterface record)
                                                                throws MOMCCanceledException, MOMCConnectionException {
        return record.getHistoryManager().getHistoryEntries();
    }


    public MOMCRecordHistoryInterface createPicuseEntryForRecord(MOMCRecordInterface record)
                                                                throws MOMCCanceledException, MOMCConnectionException {
        MOMCRecordHistoryManagerInterface histMgr = record.getHistoryManager();
        MOMCRecordHistoryInterface entry = histMgr.createHistoryEntry();
        // The new entry is submitted before it is returned, while still empty; later edits to it
        // are sent through submitPicuseEntryForRecord.
        entry.submitAsHistoryEntry();   // submit the empty entry
        return entry;
    }


    public void submitPicuseEntryForRecord(MOMCRecordHistoryInterface entry, MOMCRecordInterface record)
                                            throws MOMCCanceledException, MOMCConnectionException {
        entry.submitAsHistoryEntry();
    }



    /*--------------------------------------------------------------------*
    
                o v e r r i d d e n    M e t h o d s
            
     *--------------------------------------------------------------------*/
    public MOMCAbstractPicuseEntriesListController createListController() {
        // The casts require the panel given to the constructor to be a MOMCRecordHistoryPanel
        // whose editor view is a picuse editor panel and whose thumbnail view is a
        // MOMCCroppedThumbnail; anything else throws ClassCastException.
        return new MOMCRecordHistoryEntriesListController(uiRealm(), getWindowController(), 
                                        getHistoryPrefsManager(),
                                        (MOMCAbstractPicuseEditorPanel)((MOMCRecordHistoryPanel)getPanel()).getAncillaryDataEditorView(),
                                        (MOMCCroppedThumbnail)getPanel().getThumbnailView());
    }


    /**
     * @see MOMCAbstractPicuseController#createPicuseEntriesModel(MOMCFetchedRecordInfo)
     */
    protected MOMCAbstractPicuseEntriesModel createPicuseEntriesModel(MOMCFetchedRecordInfo recInfo) {
        // Loading, submitting and deleting go straight to the record's history manager or to the
        // entry itself, matching the picuse operations above.
        MOMCAbstractPicuseEntriesModel.PicuseDataSourceInterface dataSource = new MOMCAbstractPicuseEntriesModel.PicuseDataSourceInterface() {
            public MOMCRecordHistoryInterface[] loadPicuseEntries(MOMCRecordInterface rec)
                                                        throws MOMCCanceledException, MOMCConnectionException {
                MOMCRecordHistoryManagerInterface histMgr = rec.getHistoryManager();
                return histMgr.getHistoryEntries();
            }
                
            public void submit(MOMCRecordHistoryInterface picuseEntry) throws MOMCCanceledException, MOMCConnectionException {
                picuseEntry.submitAsHistoryEntry();
            }
    
            public void delete(MOMCRecordHistoryInterface picuseEntry) throws MOMCCanceledException, MOMCConnectionException {
                picuseEntry.delete();
            }
    
            public Calendar getDateForEntry(MOMCRecordHistoryInterface picuseEntry) {
                // An entry's date is its publish date column, the same "printwhen" key the
                // publication controller fills; the value is cast to Calendar, and a missing value
                // yields null.
                return (Calendar)picuseEntry.getValueForColumn("printwhen");
            }
        };

        // The model is bound to the record held by the fetched info and does its work through this
        // controller's task runner.
        return new MOMCAbstractPicuseEntriesModel(getTaskRunner(), dataSource, uiRealm(), connection(), recInfo.record());
    }


    /**
     * Return a new panel configured with labels that should be used in the list header.
     */
    protected JComponent createEntriesHeaderPanel() {
        // The header is a row component whose two date labels carry localized column titles
        // instead of dates, so the titles line up with the dates in the rows below.
        MOMCRecordHistoryEntryComponent retVal = new MOMCRecordHistoryEntryComponent(uiRealm());
        retVal.setOpaque(false);
        MOLocalizer l = uiRealm().localizer();
        retVal.getPublishedDateLabel().setText(l.localize(this, PUBLISHED_TEXT));
        retVal.getOutputDateLabel().setText(l.localize(this, OUTPUT_TEXT));

        // Disable the labels, so they appear in the proper color.
        retVal.getPublishedDateLabel().setEnabled(false);
        retVal.getOutputDateLabel().setEnabled(false);

        retVal.setBorder(new MODiscreteLineBorder(null, 1.0f, 2));

        return retVal;
    }

}
