package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCResponderMessageConstants;

import javax.swing.JList;

/**
 * Controller for the list of Record history entries.
 */
public class MOMCRecordHistoryEntriesListController extends MOMCAbstractPicuseEntriesListController
                                                    implements MOMessageValidationInterface, MOMCResponderMessageConstants {


    /*--------------------------------------------------------------------*
                
                C o n s t r u c t o r s
            
     *--------------------------------------------------------------------*/            
    public MOMCRecordHistoryEntriesListController(MOUIRealm uiRealm, 
                                    MOMCDatabaseViewWindowControllerInterface winController,
                                    MOMCHistoryPrefsManager prefsMgr,
                                    MOMCAbstractPicuseEditorPanel editorPanel, 
                                    MOMCCroppedThumbnail thumbnailView) {
        super(uiRealm, winController, prefsMgr, editorPanel, thumbnailView);
        _init();
    }
    
    /*--------------------------------------------------------------------*
    
                u n s u p p o r t e d    M e t h o d s
            
     *--------------------------------------------------------------------*/            
    /**
     * @param list  unused
     * 
     * @see MOMCAbstractPicuseEntriesListController#configureEntriesList(JList)
     */
    protected void configureEntriesList(JList list) {
        //nothing to do
    }

    
    /**
     * @param list  unused
     * 
     * @see MOMCAbstractPicuseEntriesListController#unconfigureEntriesList(JList)
     */
    protected void unconfigureEntriesList(JList list) {
        //nothing to do
    }
    
    
    /*--------------------------------------------------------------------*
    
                o v e r r i d d e n    M e t h o d s
            
     *--------------------------------------------------------------------*/            
    public void suspendEditing() {
        // Assumes the detail controller built by createDetailController; editing is suspended in
        // both the publication and output sub-controllers.
        MOMCHistoryDetailController controller = (MOMCHistoryDetailController)getDetailController();
        controller.getPublicationInfoController().suspendEditing();
        controller.getOutputInfoController().suspendEditing();
    }
    

    public MOMCAbstractPicuseDetailController createDetailController() {
        return new MOMCHistoryDetailController(uiRealm(), getWindowController(), getHistoryPrefsManager(), 
                        (MOMCHistoryDetailPanel)(getEditorPanel().getDetailPanel()));
    }
    
    
    /*--------------------------------------------------------------------*
    
                I n i t i a l i z a t i o n
            
     *--------------------------------------------------------------------*/            
    private void _init() {
        // Adding and removing entries is allowed only with the publication history edit privilege,
        // checked once at construction.
        setCanAddOrRemoveItems(connection().privileges().canEditPublicationHistory());
    }
    

}
