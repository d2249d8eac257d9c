/*
 * Tree model for application targets. createFilesystemTarget pairs each path with the profile
 * registered for its lower-cased name. processImportToTarget sends dragged archive records to the
 * chosen target through the outputter, and passes any other drop to the superclass.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.Map;

/**
 * MOMCApplicationTargetTreeModel provides a tree model for application
 * output targets, creating targets with the application profile registered
 * for their executable name and outputting dropped records to them.
 * @see com.dalnefen.merlin.client.outputui.MOMCFilesystemTargetTreeModel
 */
public class MOMCApplicationTargetTreeModel extends MOMCFilesystemTargetTreeModel
{

    
    public MOMCApplicationTargetTreeModel(MOUIRealm uiRealm,
					  MOMCApplicationTargetRootTreeNode root,
					  MOMCOutputRecordsInterface outputter,
					  Map profilesByExeMap)
    {
	super(uiRealm, root, outputter);
	_init(profilesByExeMap);
    }
    
    public Map getApplicationProfilesByExecutable()
    {
	return _profilesByExe;
    }
    
    public MOMCFilesystemTarget createFilesystemTarget(File path)
	throws MOMCFilesystemTarget.InvalidFileException
    {
        // For example, "Word.exe" becomes the key "word.exe". A missing key, or no map at all,
        // gives a null profile, so the target falls back to its platform default.
        String appName = path.getName().toLowerCase();
	Map appByExe = getApplicationProfilesByExecutable();
	if (appByExe != null) {
            return new MOMCApplicationTarget(
		uiRealm(),
		(MOMCApplicationProfile) appByExe.get(appName),
		path);
	}
	else {
	    return new MOMCApplicationTarget(uiRealm(), null, path);
	}
    }

    // DnD support:
    public boolean processImportToTarget(Transferable t, Object target)
    {
	boolean retVal = false;
	try {
	    DataFlavor selFlavor = getSelectedRecordsDataFlavor();
	    // The selected-records flavor is checked first. A transfer without it goes to the
	    // superclass handler instead.
	    if (t.isDataFlavorSupported(selFlavor)) {
		MOMCArchiveSelectionManager selMgr = (MOMCArchiveSelectionManager) t.getTransferData(selFlavor);
		// The drop target must be an MOMCApplicationTarget. A failed cast, transfer or output is
		// caught below.
		outputter().outputRecordsTo(selMgr.selectedItems(),
							 (MOMCApplicationTarget) target);
		retVal = true;
	    }
	    else {
		retVal = super.processImportToTarget(t,target);
	    }
	}
	catch (Exception e) {
	    // Any failure is reported through a general error notification, and false is returned.
	    e.printStackTrace();
	    MOUIRealm uiRealm = uiRealm();
	    MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
	}
	return retVal;
    }
    
    private void _init(Map profilesByExeMap)
    {
	_profilesByExe = profilesByExeMap;
    }
    
    private Map _profilesByExe;

}
