/*
 * Turns download and remote-output requests for video edits into output requests that carry the
 * edit's bridged native edit, and runs each one as a task through executeOutputTask. The public
 * methods check their inputs first and return null without running a task when the clip, its
 * record or a derived filename is missing. Inside each task the request is built and passed on,
 * then the record's output date is updated. That update runs only when the output call returns
 * without throwing.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCDownloadStatusInterface;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;
import com.dalnefen.merlin.core.MOMCVideoEditInterface;
import com.dalnefen.merlin.core.MOMCVideoEditOutputManagerInterface;

import java.io.File;
import java.net.URL;
import java.util.Map;

public class MOMerVideoEditOutputManagerImpl extends MOMerOutputManagerImpl implements MOMCVideoEditOutputManagerInterface
{
    public MOMerVideoEditOutputManagerImpl ( MOMerConnection connection ) {
        super ( connection );
        _init ( );
    }

    public MOMCDownloadStatusInterface requestDownloadOfVideoEdit (
        MOMCVideoEditInterface clip, final File directory )
        throws MOMCConnectionException, MOMCCanceledException,
        MOMCInvalidFieldException {
        MOMCDownloadStatusInterface retVal = null;
        // A null name makes the record's type descriptor supply the file name, and no options are
        // passed.
        retVal = requestDownloadWithNameOfVideoEditTo ( null, clip,
            directory, null );
        return retVal;
    }

    public MOMCDownloadStatusInterface requestDownloadWithNameOfVideoEditTo (
        String downloadedFilename, final MOMCVideoEditInterface clip,
        File directory, final Map options ) throws MOMCConnectionException,
        MOMCCanceledException, MOMCInvalidFieldException {
        // retVal stays null; it is only the value returned by the early exits below.
        final MOMCDownloadStatusInterface retVal = null;
        if ( clip == null ) {
            return retVal;
        }
        final MOMCRecordInterface record = clip.record ( );
        if ( record == null ) {
            return retVal;
        }
        // An explicit name takes priority over the type descriptor's name. For example, directory
        // out with a descriptor name of clip.mov gives the target out/clip.mov.
        String filename = downloadedFilename;
        if ( filename == null ) {
            filename = record.getTypeDescriptor ( )
                .getFileName ( );
        }
        if ( filename == null ) {
            return retVal;
        }
        final File targetFile = new File ( directory, filename );

        // The task body runs when executeOutputTask runs it, not at this point. Its captured clip,
        // record, targetFile and options are final, and getState supplies no state.
        MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task ( ) {
            public MOMerRecordSetTaskProcessor.TaskStateInterface getState ( ) {
                return null;
            }

            public Object performTask ( ) throws Exception {
                MOMerOutputRequest req = MOMerVideoEditOutputManagerImpl.this.createVideoEditDownloadRequest ( clip, targetFile.toString ( ), options );
                // The status object is tied to targetFile, and its download idler is what the
                // bridged requestDownload call receives.
                MOMerDownloadStatus retVal = new MOMerDownloadStatus ( MOMerVideoEditOutputManagerImpl.this.connection ( ), targetFile );
                MOMerVideoEditOutputManagerImpl.this.bridgedOutputManager ( ).requestDownload ( req, retVal.downloadIdler ( ), null );

                // This is reached only after requestDownload returns normally, so a failed
                // download leaves the output date unchanged.
                MOMerVideoEditOutputManagerImpl.this.updateOutputDate ( record );

                return retVal;
            }

        };

        return ( MOMCDownloadStatusInterface ) executeOutputTask ( task );
    }

    public URL requestOutputForVideoEdit ( MOMCVideoEditInterface clip,
        MOMCRemoteOutputTargetInterface target ) throws MOMCConnectionException,
        MOMCCanceledException, MOMCInvalidFieldException {
        URL retVal = null;
        // Delegates with no filename and no options.
        retVal = requestOutputForVideoEditWithName ( clip, target, null, null );

        return retVal;
    }

    public URL requestOutputForVideoEditWithName ( final MOMCVideoEditInterface clip,
        final MOMCRemoteOutputTargetInterface target, final String filename, final Map options )
        throws MOMCConnectionException, MOMCCanceledException, MOMCInvalidFieldException {
        if ( clip == null ) {
            return null;
        }
        MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task ( ) {
            public MOMerRecordSetTaskProcessor.TaskStateInterface getState ( ) {
                return null;
            }

            public Object performTask ( ) throws Exception {
                URL retVal = null;
                MOMerOutputRequest req = MOMerVideoEditOutputManagerImpl.this.createVideoEditOutputRequest ( clip, target, filename, options );

                // The URL returned by requestOutputOperation becomes the task's result, which the
                // caller receives cast back to URL.
                retVal = MOMerVideoEditOutputManagerImpl.this.requestOutputOperation ( req );

                // The output date goes on the clip's record as fetched after the output call
                // succeeds.
                MOMerVideoEditOutputManagerImpl.this.updateOutputDate ( clip.record ( ) );

                return retVal;
            }
        };

        return ( URL ) executeOutputTask ( task );
    }

    /*end of public methods */
    protected MOMerOutputRequest createVideoEditDownloadRequest (
        MOMCVideoEditInterface clip, String filePath, Map options )
        throws MOMCInvalidFieldException {
        // Download requests carry no remote target or filename; the local file path set next marks
        // the request as a download.
        MOMerOutputRequest retVal = createVideoEditOutputRequest ( clip, null, null, options );
        retVal.setDownloadPath ( filePath );
        return retVal;
    }

    protected MOMerOutputRequest createVideoEditOutputRequest ( MOMCVideoEditInterface clip,
        MOMCRemoteOutputTargetInterface target, String filename, Map options )
        throws MOMCInvalidFieldException {
        // Only a MOMerVideoEdit carries a bridged native edit; any other implementation yields
        // null instead of a request.
        if ( ! ( clip instanceof MOMerVideoEdit ) ) {
            return null;
        }
        MOMerVideoEdit vEdit = ( MOMerVideoEdit ) clip;
        MOMCRecordInterface record = clip.record ( );
        MOMerOutputRequest retVal = createOutputRequest ( record, target, filename, options );
        retVal.setVideoEdit ( vEdit.getBridgedVideoEdit ( ) );

        // The flags word is set to 1, under the name KEYFRAME_FAVOR.
        final long KEYFRAME_FAVOR = 1L;
        retVal.setOutputRequestFlags ( KEYFRAME_FAVOR );

        return retVal;
    }

    /*end of protected methods */
    private void _init ( ) {
    }

    /*end of private methods */
}
