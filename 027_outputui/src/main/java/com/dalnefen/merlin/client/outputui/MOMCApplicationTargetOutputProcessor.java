/*
 * Builds output tasks for application targets and gives each one the download directory fixed when
 * this processor was built. The constructor passes the resources, root pane and filename authority
 * to the superclass and keeps the directory. createOutputTask hands that directory to every task
 * it creates, and the task falls back on it whenever the target itself reports no directory.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;

import java.io.File;
import java.util.Map;

import javax.swing.JRootPane;

public class MOMCApplicationTargetOutputProcessor extends MOMCOutputProcessor {

    public MOMCApplicationTargetOutputProcessor(MOMCOutputResourcesInterface outputResources,
						JRootPane rootPane,
                                                MOMCOutputTaskFilenameAuthorityInterface fnameAuthority,
                                                File downloadDirectory)
    {
	super(outputResources, rootPane, fnameAuthority);
	_init(downloadDirectory);
    }
    
    public File getDownloadDirectory() {
        return _downloadDirectory;
    }
    
    /**
     * @see com.dalnefen.merlin.client.outputui.MOMCOutputProcessor#createOutputTask(MOMCOutputResourcesInterface, MOMCFetchedRecordInfo, boolean, Object, MOMCOutputTaskFilenameAuthorityInterface, Map)
     * since we don't need an existing directory context or any dependant stuff for an MOMCApplicationTarget,
     * simply return a new MOMCApplicationTargetOutputTask.
     */
    public MOMCOutputTask createOutputTask(MOMCOutputResourcesInterface outputResources,
					   MOMCFetchedRecordInfo recInfo,
                                           boolean cropOnOutputFlag,
					   Object outputTarget,
					   MOMCOutputTaskFilenameAuthorityInterface fnameAuthority,
					   Map options)
    {
        // The target is cast to MOMCApplicationTarget, so any other target type throws
        // ClassCastException here. Options and the filename authority are passed through
        // unchanged.
        return new MOMCApplicationTargetOutputTask(outputResources, recInfo, cropOnOutputFlag, (MOMCApplicationTarget) outputTarget, fnameAuthority, options, getDownloadDirectory());
    }

    private void _init(File downloadDirectory) {
        _downloadDirectory = downloadDirectory;
    }
    
    /**
     * It may be null, since the constructor stores whatever it is given without checking.
     */
    private File _downloadDirectory;
    
}
