/*
 * Defines a launch task whose output goes to a filesystem target and whose "print" command is sent
 * to printWithTarget with the command arguments. Any other command goes through the inherited
 * application launch. Both constructors pass false as the crop-on-output argument.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;

import java.io.File;
import java.util.Map;

/**
 * Launch Task that will ship bytes to a {@link MOMCFilesystemTarget}.
 * <p>
 */
public class MOMCPDFLaunchOutputTask extends MOMCLaunchOutputTask { 
    
    /**
     * Convenience super constructor.
     */
    public MOMCPDFLaunchOutputTask(MOMCOutputResourcesInterface outputResources,
                                MOMCFetchedRecordInfo recordInfo,
                                MOMCFilesystemTarget target,
                                File downloadDirectory, 
                                MOMCApplicationTarget appTarget,
                                String command, 
                                Map commandArgs) {
        // The crop flag is fixed to false here rather than taken from the caller.
        super(outputResources, recordInfo, false, target, downloadDirectory, appTarget, command, commandArgs);

        this._init();
    }
    
    /**
     * Convenience super constructor.
     */
    public MOMCPDFLaunchOutputTask(MOMCOutputResourcesInterface outputResources,
                                MOMCFetchedRecordInfo recordInfo,
                                MOMCFilesystemTarget target,
                                MOMCOutputTaskFilenameAuthorityInterface fnameAuthority,
                                Map options,
                                File downloadDirectory, 
                                MOMCApplicationTarget appTarget,
                                String command, 
                                Map commandArgs )
    {
        // This does the same setup as the other constructor, and also hands a filename authority
        // and task options to the superclass.
        super( outputResources, recordInfo, false, target, fnameAuthority, options, downloadDirectory, appTarget, command, commandArgs);
        this._init();
    }
    
    /**
     * Override of LaunchOutputTask method to handle the "print" command.
     */
    @Override
    public void launchApplicationForFile(File file) {
        String cmd = this.getCommand();
        // The literal is compared against cmd, so a null command does not throw and falls through
        // to the superclass launch. The match is case-sensitive, so "Print" also launches
        // normally.
        if ("print".equals(cmd))
            this.printWithTarget(file, this.getCommandArguments());
        else
            super.launchApplicationForFile(file);
    }

    private void _init() {
    }
}
