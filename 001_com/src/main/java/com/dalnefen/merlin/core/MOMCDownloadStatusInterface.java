/*
 * Describes a file download that a caller can block on or poll for progress, completion and the
 * resulting file, and can cancel through the inherited cancel-operation contract.
 */
package com.dalnefen.merlin.core;

import java.io.File;

public interface MOMCDownloadStatusInterface 
        extends MOMCCancelOperationInterface {

    /**
     * Completion codes: zero is success, 404 matches the HTTP not-found status, and 1001 to 1004
     * are local failures.
     */
    public static final int kNoError = 0;
    public static final int kHttpNotFound = 404;
    public static final int kErrCreateTempFile = 1001;
    public static final int kErrDecodeMacBinary = 1002;
    public static final int kErrCancelled = 1003;
    public static final int kErrGetFailed = 1004;
    
    public int waitForDownload() 
            throws MOMCConnectionException, MOMCCanceledException;
    
    public boolean isComplete();
    public boolean isWaitingForOutput();
    public int getCompletionCode();
    public float getProgress();
    public File getFile();
}
