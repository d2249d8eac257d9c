/*
 * Specialises the drop adapter for a project target. A set project makes the destination ready
 * without consulting augmenters. Import requests are posted as a "recordImportRequested"
 * notification through the UI realm, carrying the records, the reference record and the project.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCProjectNodeInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

public abstract class MOMCAbstractDropRecordsToProjectAdapter extends MOMCAbstractDropRecordsAdapter {
    private MOMCProjectNodeInterface _project;

    public MOMCAbstractDropRecordsToProjectAdapter(MOUIRealm uiRealm, MOMCConnectionInterface connection, MOMCArchiveSelectionManager selMgr, JComponent dropComponent) {
        super(uiRealm, connection, selMgr, dropComponent);
        this._init();
    }

    public MOMCAbstractDropRecordsToProjectAdapter(MOUIRealm uiRealm, MOMCConnectionInterface connection, MOMCArchiveSelectionManager selMgr, JComponent dropComponent, int dropOptions) {
        super(uiRealm, connection, selMgr, dropComponent, dropOptions);
        this._init();
    }

    /**
     * Without a project, readiness falls back to the augmenter check in the superclass.
     */
    public boolean isDropDestinationReady() {
        return this.getProject() != null || super.isDropDestinationReady();
    }

    public MOMCProjectNodeInterface getProject() {
        return this._project;
    }

    public void setProject(MOMCProjectNodeInterface proj) {
        this._project = proj;
    }

    /**
     * from is null when there is no reference record, and containerObject is null when no project
     * is set.
     */
    public void notifyRecordImportRequested(Collection records, MOMCRecordInterface from) {
        Map<String, Object> info = new HashMap<>();
        info.put("target", this.uiRealm());
        info.put("object", records);
        info.put("referenceObject", from);
        info.put("containerObject", this.getProject());
        this.uiRealm().notificationManager().postNotification(new MONotification(this, "recordImportRequested", info));
    }

    private void _init() {
    }
}
