package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.media.MOAbstractMovieManager;
import com.dalnefen.media.MOMediaException;
import com.dalnefen.media.MOMovieManagerInterface;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.singleui.MOMCObjectEditorControllerFactoryInterface;
import com.dalnefen.merlin.client.singleui.MOMCObjectEditorPlugin;

/**
 * Object-editor plugin for movies; constructing it also starts the shared movie manager, so a
 * failure there aborts plugin creation.
 */
public class MOMCMovieEditorSinglePlugin extends MOMCObjectEditorPlugin {

////////////////////////////////////////////////////////////////////////////////
////  Constructor / Setup
////////////////////////////////////////////////////////////////////////////////
    public MOMCMovieEditorSinglePlugin(MOUIRealm appRealm) throws Exception {
        super(appRealm);

        // initialize the plugin...
        _init();
    }


////////////////////////////////////////////////////////////////////////////////
////  Overloadable method defs - for sub-class use only
////  - (MOMCObjectEditorControllerFactoryInterface)createObjectEditorControllerFactory:(MOMCDatabaseViewWindowControllerInterface)winController
////////////////////////////////////////////////////////////////////////////////
    public MOMCObjectEditorControllerFactoryInterface createObjectEditorControllerFactory(MOMCDatabaseViewWindowControllerInterface winController) {
        // A new factory is returned on every call; the window controller argument is not used.
        return new MOMCMovieObjectEditorControllerFactory();
    }


////////////////////////////////////////////////////////////////////////////////
////  _init
////////////////////////////////////////////////////////////////////////////////
    private void _init() throws MOMediaException {
        // starts up the shared movie manager
        MOMovieManagerInterface movieMgr = null;
        // Any Throwable, including errors, is swallowed here and turned into the null check below,
        // so callers see a single MOMediaException type.
        try {
            movieMgr = MOAbstractMovieManager.sharedMovieManager();
        } catch (Throwable t) {
            // this really should not happen, but it if does, there's nothing we can do about it 
            // from here, other than let the caller know, which we are...
            t.printStackTrace();
        }
        // Also covers sharedMovieManager() returning null without throwing.
        if (movieMgr == null) {
            throw new MOMediaException("Could not create the shared movie manager.");
        }
    }
}
