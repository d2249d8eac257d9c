/*
 * Builds movie object editor controllers and both accepts and prefers exactly those records whose
 * type descriptor reports movie data.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MODocWindow;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.singleui.MOMCObjectEditorControllerFactoryInterface;
import com.dalnefen.merlin.client.views.MOMCObjectDetailControllerInterface;

public class MOMCMovieObjectEditorControllerFactory
    implements MOMCObjectEditorControllerFactoryInterface
{
    public MOMCMovieObjectEditorControllerFactory()
    {
	_init();
    }

    public MOMCObjectDetailControllerInterface createObjectDetailController(MOUIRealm app, Object winController, MODocWindow window, MOMCFieldUseDescriptorInterface fieldUseDescriptor)
    {
	// The window controller argument is cast without a check, so anything that is not a
	// MOMCDatabaseViewWindowControllerInterface throws ClassCastException here.
	return new MOMCMovieObjectEditorController((MOMCDatabaseViewWindowControllerInterface)winController, window, fieldUseDescriptor);
    }


    public boolean canDisplayRecordInfo(MOMCFetchedRecordInfo info)
    {
	return info.record().getTypeDescriptor().isMovieData();
    } 


    /**
     * Uses the same test as canDisplayRecordInfo, so this factory is the preferred editor for
     * every record it can display.
     */
    public boolean isPreferredEditorForRecordInfo(MOMCFetchedRecordInfo info)
    {
	return info.record().getTypeDescriptor().isMovieData();
    }

    /**
     * The factory holds no resources, so there is nothing to release.
     */
    public void terminate()
    {
    }

    private void _init()
    {
    }
}
