package com.dalnefen.merlin.client.metadata;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorImpl;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityEvent;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityListenerInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;

import java.awt.Container;

/**
 * Controller for editor controls in metadata viewers.
 **/

public class MOMCMetadataEditorController  {

public MOMCMetadataEditorController(MOMCConnectionDocWindow docWindow,
	MOMCMetadataConfigManager configMgr, MOMCMetadataContainer container)
{
    super();
    _init(docWindow, configMgr, container);
}
/** Fetches window that is handling this document. **/
public MOMCConnectionDocWindow connectionDocWindow() {
    return _connectionDocWindow;
}
/** Fetches window controller handling the UI for connectionDocWindow. **/
public MOMCDatabaseViewWindowControllerInterface getWindowController() {
    return connectionDocWindow().getWindowController();
}
/** Fetches MOMCConnection we keep informed. **/
public MOMCConnectionInterface connection() {
    return getWindowController().connection();
}
/**
 * Fetches a field use descriptor built from the names of the
 * displayable fields of the field manager.
 **/
public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
    return new MOMCFieldUseDescriptorImpl(metadataFieldManager().getNamesOfDisplayableFields());
}
/** Fetches MOMCRecordSet we are currently displaying. **/
public MOMCRecordSetInterface recordSet() {
    return getWindowController().recordSet();
}
/**
 * Fetches the preferences manager that should be in use
 * for this connection's metadata display.
 **/
public MOMCMetadataPrefsManager metadataPrefsManager() {
    MOMCMetadataPrefsManager prefsMgr;
    MOUIRealm realm = connectionDocWindow().document();
    // The prefs manager is shared per realm through the "metadataPrefsManager" property, so all
    // controllers in one document use one instance.
    prefsMgr = (MOMCMetadataPrefsManager)realm.getProperty("metadataPrefsManager");
    if ( prefsMgr == null ) {
	prefsMgr = new MOMCMetadataPrefsManager(realm, connection());
	realm.setProperty("metadataPrefsManager", prefsMgr);
    }
    return prefsMgr;
}
/** Fetches MOMCMetadataConfigManager supervising metadataContainerView display. **/
public MOMCMetadataConfigManager metadataConfigManager() {
    if ( _configManager == null ) {
	setMetadataConfigManager(metadataPrefsManager().getActiveMetadataConfigManager());
    }
    return _configManager;
}

public void setMetadataConfigManager(MOMCMetadataConfigManager cfgMgr) {
    // The current record is detached first so field controllers of the old manager let go of it,
    // then reattached to the new fields.
    MOMCFetchedRecordInfo curRecord = recordInfo();
    setRecordInfo(null);
    if ( _configManager != null ) {
	// Groups must be removed while the old field manager still exists; clearing it first would
	// make metadataFieldManager build a new one with different containers.
	removeGroupsFromEditorView(metadataFieldManager().getOrderedGroupResources(),
	    metadataEditor());
	// Cleared so the next metadataFieldManager call builds one against the new config manager.
	setMetadataFieldManager(null);
    }
    _configManager = cfgMgr;
    if ( cfgMgr != null ) {
	// metadataFieldManager() here builds a fresh manager from cfgMgr, since _configManager is
	// already set.
	addGroupsToEditorView(metadataFieldManager().getOrderedGroupResources(),
	    metadataEditor());
    }
    setRecordInfo(curRecord);
}
/** Fetches MOMCMetadataContainer whose display we are controlling. **/
public MOMCMetadataContainer metadataContainer() {
    return _metadataContainer;
}
/** Fetches MetadataEditor we are controlling. **/
public MOMCMetadataEditorView metadataEditor() {
    return metadataContainer().metadataEditor();
}
/**
 * Fetches the field manager that is used to handle the creation,
 * display, and deletion of metadata controllers.
 **/
public MOMCMetadataFieldManager metadataFieldManager() {
    if ( _metadataFieldManager == null ) {
	setMetadataFieldManager(new MOMCMetadataFieldManager(connectionDocWindow(),
	    metadataConfigManager()));
    }
    return _metadataFieldManager;
}
/** Fetches current record whose data is being presented in metadataContainer. **/
public MOMCFetchedRecordInfo recordInfo() {
    return _recordInfo;
}
/**
 * Updates metadataEditor to show information about record 'recordInfo'.
 **/
public void setRecordInfo(MOMCFetchedRecordInfo recordInfo) {
    // Setting the same record again does nothing; to force a refresh, set null first as the
    // editability listener does.
    if ( recordInfo != _recordInfo ) {
	_recordInfo = recordInfo;
	updateRecordInfoForFields(recordInfo);
    }
}
/**
 * Require all editing controls to stop editing immediately and lose
 * any edit text, etc.
 **/
public void suspendEditing() {
    MOMCMetadataFieldResources[] resources = metadataFieldManager().getResourcesForFields();
    for(int i=0; i<resources.length; i++) {
	MOMCAbstractFieldEditorController controller = resources[i].fieldEditorController();
	controller.suspendEditing();
    }
}
/**
 * Shuts controller down for retirement from service.
 **/
public void terminate() {
    getWindowController().removeEditabilityListener(_editabilityListener);
}
/**
 * Hook for automatically adding the actual editor resources to
 * editorView as the group sections.
 **/
protected void addGroupsToEditorView(MOMCMetadataGroupResources[] groups, MOMCMetadataEditorView editorView) {
    // Auto-scroll is turned off before bulk changes and is not turned back on here.
    setEditorViewAutoScrollEnabled(false);
    Container groupContainer = (Container)editorView.getViewport().getView();
    for(int i=0; i<groups.length; i++) {
	groupContainer.add(groups[i].getEditorContainer());
    }
}

protected void setEditorViewAutoScrollEnabled(boolean flag) {
    metadataEditor().setAutoScrollEnabled(flag);
}

protected void removeGroupsFromEditorView(MOMCMetadataGroupResources[] groups, MOMCMetadataEditorView editorView) {
    Container groupContainer = (Container)editorView.getViewport().getView();
    for(int i=0; i<groups.length; i++) {
	groupContainer.remove(groups[i].getEditorContainer());
    }
}

/**
 * Changes the current field management code for use in this
 * view/controller (and subclasses).
 **/
protected void setMetadataFieldManager(MOMCMetadataFieldManager fieldMgr) {
    if ( fieldMgr != _metadataFieldManager ) {
	if ( _metadataFieldManager != null ) {
	}
	_metadataFieldManager = fieldMgr;
    }
}
/**
 * Updates all of the field resource controller objects with
 * information about 'recInfo'.
 **/
protected void updateRecordInfoForFields(MOMCFetchedRecordInfo recInfo) {
    setEditorViewAutoScrollEnabled(false);
    MOMCMetadataFieldResources[] resources = metadataFieldManager().getResourcesForFields();
    for(int i=0; i<resources.length; i++) {
	// The cast assumes every field controller is a MOMCMetadataFieldEditorController; any other
	// kind throws ClassCastException.
	MOMCMetadataFieldEditorController controller = (MOMCMetadataFieldEditorController)resources[i].fieldEditorController();
	controller.setRecordInfo(recInfo);
    }
}
/** Listens for editability changes and updates the editor controller(s). **/
private class _EditabilityListener implements MOMCEditabilityAuthorityListenerInterface {
public void editabilityDidChange(MOMCEditabilityAuthorityEvent e) {
    // Cycling through null forces every field to reapply the record under the new editability
    // rules.
    MOMCFetchedRecordInfo recInfo = recordInfo();
    setRecordInfo(null);
    setRecordInfo(recInfo);
}
}

private void _init(MOMCConnectionDocWindow docWindow, MOMCMetadataConfigManager configMgr,
	MOMCMetadataContainer container)
{
    _connectionDocWindow = docWindow;
    _metadataContainer = container;
    _editabilityListener = new _EditabilityListener();
    // The listener must be removed by terminate, or the window controller keeps this controller
    // reachable.
    getWindowController().addEditabilityListener(_editabilityListener);
    // Runs last because it needs the window controller and container set above.
    setMetadataConfigManager(configMgr);
}
private MOMCConnectionDocWindow _connectionDocWindow;	// Owner
private MOMCMetadataConfigManager _configManager;
private MOMCEditabilityAuthorityListenerInterface _editabilityListener;
private MOMCMetadataContainer _metadataContainer;
private MOMCFetchedRecordInfo _recordInfo;
private MOMCMetadataFieldManager _metadataFieldManager;

} // MOMCMetadataEditorController
