/*
 * A video-edit list model specialized only in its storage class: it reports
 * MOMCVideoMarkerInterface as the type it stores and leaves all other behavior to the base model.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCVideoMarkerInterface;
import com.dalnefen.util.MOTaskRunner;

public class MOMCEditItemMarkerListModel extends MOMCEditItemBaseVideoEditListModel
{
    public MOMCEditItemMarkerListModel(MOUIRealm uiRealm, MOTaskRunner taskRunner, MOMCRecordInterface record)
    {
        super(uiRealm, taskRunner, record);
    }
    
    protected Class getStorageObjectClass()
    {
        return MOMCVideoMarkerInterface.class;
    }
}
