/*
 * Contract for getting record data out, either as a download into a local file or as a request to
 * a remote output target. Targets come as fixed FTP, NLE and stream getters or as the full array.
 * A target's production class name can be looked up, and then that class's parameter names.
 * Staging requests return a String. Every request can fail with connection, cancellation or
 * invalid-field exceptions, and the interface also extends the cancel-operation contract.
 */
package com.dalnefen.merlin.core;

import java.io.File;
import java.net.URL;
import java.util.Map;

public interface MOMCOutputManagerInterface extends MOMCCancelOperationInterface {

    /**
     * These are constant key strings. Nothing in this interface reads them, so their effect lies
     * wholly in implementations.
     */
    public static final String APPLY_CROP_OPTION =
        "applyCrop";
    public static final String PRODUCTION_PARAMETERS_OPTION =
        "productionParameters";
    public static final String OUTPUT_UNMODIFIED_OPTION =
        "outputUnmodified";
    public static final String TIMEOUT_QUICKLY_FOR_REPEATED_FAILED_DOWNLOADS = "timeoutQuicklyForRepeatedFailedDownloads";


    /**
     * Downloads into the given destination file and returns a status object for that download.
     */
    public MOMCDownloadStatusInterface requestDownloadOfRecordTo(MOMCRecordInterface record,
                                                                 File destinationFile) throws
        MOMCConnectionException,
        MOMCCanceledException, MOMCInvalidFieldException;


    /**
     * Same as the plain download, but with a name and an options map added.
     */
    public MOMCDownloadStatusInterface requestDownloadWithNameOfRecordTo(String name,
                                                                         MOMCRecordInterface record,
                                                                         File destinationFile,
                                                                         Map options) throws
        MOMCConnectionException,
        MOMCCanceledException, MOMCInvalidFieldException;


    public MOMCRemoteOutputTargetInterface getFtpOutputTarget();


    public MOMCRemoteOutputTargetInterface getNleOutputTarget();


    public MOMCRemoteOutputTargetInterface getStreamOutputTarget();


    /**
     * Array form of the targets, alongside the fixed getters above.
     */
    public MOMCRemoteOutputTargetInterface[] getRemoteOutputTargets();


    /**
     * Its String result has the type that getParametersForProductionClass takes, so the two calls
     * chain.
     */
    public String getProductionTargetClass(MOMCRemoteOutputTargetInterface target) throws
        MOMCConnectionException;


    public String[] getParametersForProductionClass(String targetClass) throws
        MOMCConnectionException;


    /**
     * Returns a URL for the output rather than a local file.
     */
    public URL requestOutputForRecord(MOMCRecordInterface record,
                                      MOMCRemoteOutputTargetInterface target) throws
        MOMCConnectionException,
        MOMCCanceledException, MOMCInvalidFieldException;


    /**
     * Unlike the other named variants, the options here are a String and the Map is called
     * override criteria.
     */
    public URL requestOutputForRecordWithName(MOMCRecordInterface record,
                                              MOMCRemoteOutputTargetInterface target,
                                              String options,
                                              Map overrideCriteria) throws
        MOMCConnectionException,
        MOMCCanceledException, MOMCInvalidFieldException;


    public String requestStagingOfRecordData(MOMCRecordInterface record,
                                             MOMCRemoteOutputTargetInterface target) throws
        MOMCConnectionException,
        MOMCCanceledException, MOMCInvalidFieldException;


    /**
     * Named form of staging; it takes a Map of options like the named download.
     */
    public String requestStagingOfRecordDataWithName(MOMCRecordInterface record,
                                                     MOMCRemoteOutputTargetInterface target,
                                                     String name,
                                                     Map options) throws
        MOMCConnectionException,
        MOMCCanceledException, MOMCInvalidFieldException;





}
