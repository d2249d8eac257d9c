/*
 * Configures the shared video-edit list controller for markers. It passes the "Markers" title to
 * the base constructor and overrides the factory methods to supply a marker icon, a marker list
 * model for a record, a marker controller adapter, and the field editors for the columns.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MOTaskRunner;

import javax.swing.Icon;

public class MOMCEditItemMarkerListController extends MOMCEditItemBaseVideoEditListController
{
    //
    // public static members
    //
    public static final String TITLE = "Markers";
    
    //
    // public methods
    //
    public MOMCEditItemMarkerListController(MOUIRealm uiRealm, MOMCDatabaseViewWindowControllerInterface winController, MOTaskRunner taskRunner, MOMCEditItemCategoryListController catListController)
    {
        super(uiRealm, winController, taskRunner, catListController, TITLE);
        
        _init();
    }
    
    /**
     * Returns three editors in column order: the category popup, a time editor and a text editor.
     * The last two share the controller's realm and callback object, and each call builds new
     * instances.
     */
    public MOMCEditItemFieldEditorInterface[] createEditItemFieldEditors()
    {
        Object callback = getCallbackObject();
        MOUIRealm uiRealm = uiRealm();
        
        return new MOMCEditItemFieldEditorInterface[] {createVideoEditCategoryFieldEditorPopup(), new MOMCEditItemFieldEditorTime(uiRealm, "EDITTIME", 70, callback), new MOMCEditItemFieldEditorText(uiRealm, "TITLE", -1, callback)};
    }
    
    //
    // protected methods
    //
    protected Icon createIcon()
    {
        return new MOMCEditMarkerIcon();
    }
    
    protected MOMCEditItemListModelInterface createModel(MOMCRecordInterface record)
    {
        // Each call creates a new model for the given record that shares this controller's realm
        // and task runner.
        return new MOMCEditItemMarkerListModel(uiRealm(), getTaskRunner(), record);
    }
    
    protected MOMCEditVideoControllerAdapter createVideoControllerAdapter()
    {
        return new MOMCEditMarkerControllerAdapter(this);
    }
    
    //
    // private methods
    //
    private void _init()
    {
    }
}
