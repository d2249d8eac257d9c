/*
 * Writes a record's output through the folder-target task and then opens the written file in the
 * target's application. getTargetDirectory picks the directory this task reports: the target's own
 * download directory if it has one, otherwise the one given to the constructor.
 * requestOutputOperation runs the superclass operation first and treats its result as the output
 * file. It then passes that file to the target's openApplicationWithFile.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;

import java.io.File;
import java.util.Map;

public class MOMCApplicationTargetOutputTask extends MOMCFolderTargetOutputTask {

    public MOMCApplicationTargetOutputTask(MOMCOutputResourcesInterface outputResources,
                                           MOMCFetchedRecordInfo recordInfo,
                                           boolean cropOnOutputFlag,
                                           MOMCApplicationTarget target,
                                           File downloadDirectory) 
    {
	super(outputResources, recordInfo, cropOnOutputFlag, target);
        _init(downloadDirectory);
    }

    public MOMCApplicationTargetOutputTask(MOMCOutputResourcesInterface outputResources,
                                           MOMCFetchedRecordInfo recordInfo,
                                           boolean cropOnOutputFlag,
                                           Object target,
                                           MOMCOutputTaskFilenameAuthorityInterface fnameAuthority,
                                           Map options,
                                           File downloadDirectory)
    {
        super(outputResources, recordInfo, cropOnOutputFlag, target, fnameAuthority, options);
        _init(downloadDirectory);
    }

    /**
     * MOMCApplicationTarget.getDownloadDirectory returns null, so unless a subclass overrides it,
     * this returns the constructor's directory.
     */
    public File getTargetDirectory() {
        File retVal = ((MOMCApplicationTarget) target()).getDownloadDirectory();
        if (retVal == null) {
            retVal = _downloadDirectory;
        }
        return retVal;
    }

    public Object requestOutputOperation()
	throws MOMCConnectionException, MOMCCanceledException, MOMCInvalidFieldException
    {
	// The superclass result must be a File; anything else makes this cast throw.
	File retVal = (File) super.requestOutputOperation();
	MOMCApplicationTarget target = (MOMCApplicationTarget) target();
	
	boolean error = false;
	// Only a missing file leads to the exception below. The boolean returned by
	// openApplicationWithFile is not checked, so this method returns the file either way.
	if (retVal.exists()) {
	    target.openApplicationWithFile(retVal);
	}
	else error = true;
	
	if (error) {
	    // The failure is reported as a connection exception naming both the output file and the
	    // application path.
	    throw new MOMCConnectionException("Could sent the file ("
				+ retVal
				+ ") to the application ("
				+ target.path()
				+ ").");
	}
	
	return retVal;
    }
    
    private void _init(File downloadDirectory) {
        _downloadDirectory = downloadDirectory;
    }
    
    private File _downloadDirectory;
}
