/*
 * Creates image object editor controllers for a database view window and decides which records
 * they handle: any record whose type is not text data can be shown, and records holding image data
 * prefer this editor. On construction it registers one lazily created crop thumbnail enhancement
 * with the connection doc window's enhancement manager, and terminate removes that same instance,
 * so both calls need the same connection doc window.
 */
package com.dalnefen.merlin.client.singleui.imageeditor;

import com.dalnefen.app.MODocWindow;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.singleui.MOMCObjectEditorControllerFactoryInterface;
import com.dalnefen.merlin.client.views.MOMCObjectDetailControllerInterface;

/**
 *  Factory for creating image-related controllers.
 */
public class MOMCImageObjectEditorControllerFactory 
    extends       MOUIRealmOwner
    implements    MOMCObjectEditorControllerFactoryInterface {
    ////////
    //
    //  Constructor
    //
    ////////
    public MOMCImageObjectEditorControllerFactory(
                    MOMCDatabaseViewWindowControllerInterface  winController) {
        // The realm comes from the window controller, and _init registers the enhancement at once,
        // so the window controller must already have a connection doc window.
        super(winController.uiRealm());
        _init(winController);
    }


    ////////
    //
    //  Accessing
    //
    ////////
    public MOMCDatabaseViewWindowControllerInterface  getWindowController() {
        return _winController;
    }
    
    public MOMCConnectionDocWindow connectionDocWindow() {
        return getWindowController().getConnectionDocWindow();
    }
    
    public MOMCCropThumbnailEnhancement getCropThumbnailEnhancement() {
        // Created once and reused, so registration and removal refer to the same object.
        if (_thumbnailEnhancement == null) {
            _thumbnailEnhancement = new MOMCCropThumbnailEnhancement();
        }
        return _thumbnailEnhancement;
    }
    
    public MOMCObjectDetailControllerInterface createObjectDetailController(
                    MOUIRealm                 uiRealm,
                    Object                    winController,
                    MODocWindow               docWindow,
                    MOMCFieldUseDescriptorInterface  fieldUseDescriptor) {
        // winController is cast to the database view interface, so another type fails with
        // ClassCastException; each call creates a new controller.
        MOMCImageObjectEditorController controller = new MOMCImageObjectEditorController(uiRealm, (MOMCDatabaseViewWindowControllerInterface)winController, docWindow, fieldUseDescriptor);
        return controller;
    }
    
    public boolean canDisplayRecordInfo(
                    MOMCFetchedRecordInfo recInfo) {
        // Every non-text record qualifies, not only images; a null recInfo or record fails with a
        // NullPointerException.
        return !recInfo.record().getTypeDescriptor().isTextData();
    }
    
    /**
     *  Returns whether the record holds image data.
     */
    public boolean isPreferredEditorForRecordInfo(
                    MOMCFetchedRecordInfo     recInfo) {
        return recInfo.record().getTypeDescriptor().isImageData();
    }
    
    
    public void terminate() {
        MOMCConnectionDocWindow window = this.connectionDocWindow();
        // Unlike registration, removal skips quietly when there is no connection doc window.
        if (window != null) {
            window.thumbnailEnhancementManager().removeThumbnailEnhancement(_thumbnailEnhancement);
        }
    }
    
    
    ////////
    //
    //  Subclass overrides
    //
    ////////    
    protected void registerThumbnailEnhancement() {
        MOMCCropThumbnailEnhancement cropEnhancement = getCropThumbnailEnhancement();
        connectionDocWindow().thumbnailEnhancementManager().addThumbnailEnhancement(cropEnhancement);
    }
    
    
    ////////
    //
    //  Instance variables
    //
    ////////
    private MOMCCropThumbnailEnhancement _thumbnailEnhancement;
    private MOMCDatabaseViewWindowControllerInterface _winController;
    
    
    
    ////////
    //
    //  Implementation
    //
    ////////
    private void _init(
                    MOMCDatabaseViewWindowControllerInterface  winController) {
        _winController = winController;
        // Runs from the constructor, so a subclass overriding registerThumbnailEnhancement runs
        // before its own fields are initialized.
        registerThumbnailEnhancement();
    }
}
