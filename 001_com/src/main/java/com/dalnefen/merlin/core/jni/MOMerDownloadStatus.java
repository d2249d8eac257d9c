/*
 * Tracks one file download for a waiting caller. An idler, made on first request, receives
 * progress callbacks and, holding _idlerLock, records waiting state, progress, result code and
 * completion; the getters read these fields under the same lock. waitForDownload blocks on a
 * separate monitor until setComplete(true) wakes it, then turns the result code into an exception
 * or a zero return. The idler also cancels a download whose progress stalls longer than a timeout
 * read from preferences.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCDownloadStatusInterface;
import com.dalnefen.merlin.core.MOMCPreferencesCategoryInterface;

import java.io.File;
import java.util.prefs.Preferences;

class MOMerDownloadStatus
    extends MOMerCancelableObject
    implements MOMCDownloadStatusInterface, MOMerConstants
{
    public MOMerDownloadStatus(MOMerConnection connection,
        File downloadedFile)
    {
        super(connection);
        _init(downloadedFile);
    }
    
    
    /**
     * Created on first call and reused; its constructor starts the stall clock, so the timeout is
     * measured from that first call until progress first changes.
     */
    public MOIDownloadIdler downloadIdler()
    {
        if (_downloadIdler == null)
        {
            _downloadIdler = new _DownloadIdler(this, connection());
        }
        return _downloadIdler;
    }
    

    /**
     * Read on each call from the core node of the CFG preferences; the default of 300 seconds
     * gives 300000 milliseconds.
     */
    public int getTimeoutInterval()
    {
        MOMCPreferencesCategoryInterface prefsCat =
            connection().preferencesManager().categoryWithName(
                "CFG");
        Preferences cfgPrefs = prefsCat.preferences();
        Preferences corePrefs = cfgPrefs.node("core");
        return corePrefs.getInt("downloadTimeoutSeconds", 
                300) * 1000;
    }
    
    
    /**
     * Returns 0 on success. kErrCancelled becomes a cancellation; kErrorTimeout, which the idler
     * sets on timeout, and any other nonzero code become connection exceptions. An interrupt ends
     * the wait early, keeps the thread's interrupt status and becomes a cancellation.
     */
    public int waitForDownload()
    throws MOMCConnectionException, MOMCCanceledException
    {
        try
        {
            // Checked under the wait lock so a completion cannot slip in before wait()
            synchronized (_waitObj)
            {
                if (_complete == false)
                {
                    _waitObj.wait();
                }
            }
        }
        catch (InterruptedException ie)
        {
            ie.printStackTrace();
            Thread.currentThread().interrupt();
            throw new MOMCCanceledException(
                "The wait for the download of file, " + getFile() + ", was interrupted");
        }
        
        int result = getCompletionCode();
        if (result == kErrCancelled)
        {
            throw new MOMCCanceledException(
                "The user canceled the download of file, " + getFile());
        }
        else if (result == kErrorTimeout)
        {
            throw new MOMCConnectionException(
                "The server failed to output the file: " + getFile());
        }
        else if (result != 0)
        {
        	throw new MOMCConnectionException(
        			"The download of file, " + getFile() + 
        			", failed with error " + result);
        }
        return result;
    }
    
    
    public boolean isComplete()
    {
        boolean complete;
        synchronized(_idlerLock)
        {
            complete = _complete;
        }
        
        return complete;
    }
    

    public boolean isWaitingForOutput()
    {
        boolean waiting;
        synchronized(_idlerLock)
        {
            waiting = _isWaiting;
        }
        
        return waiting;
    }

    
    public int getCompletionCode()
    {
        int code;
        synchronized(_idlerLock)
        {
            code = _result;
        }
        
        return code;
    }
    

    public float getProgress()
    {
        float progress;
        synchronized(_idlerLock)
        {
            progress = _progress;
        }
        
        return progress;
    }

    
    public File getFile()
    {
        return _file;
    }
    

    
    /**
     * Only a change from false to true wakes a waiter; setting false again is allowed and wakes no
     * one. The idler calls this with _idlerLock held, the lock isComplete reads _complete under.
     */
    protected void setComplete(boolean complete)
    {
        if (complete != _complete)
        {
            _complete = complete;
            if (_complete)
            {
                synchronized (_waitObj)
                {
                    _waitObj.notify();
                }
            }
        }
    }
    
    
    /**
     * These setters write without locking; the idler calls them while holding _idlerLock, which
     * the getters take for their reads.
     */
    protected void setProgress(float progress)
    {
        _progress = progress;
    }
    
    
    protected void setResult(int code)
    {
        _result = code;
    }
    
    
    protected void setWaitingForOutput(boolean waiting)
    {
        _isWaiting = waiting;
    }

    

    
//  PRIVATE CLASSES
    
    /**
    * A Download Idler is a special Internal Idler that handles idling during a 
    * file download to idle via the MOIDownloadIdler interface.
    */
    private class _DownloadIdler 
        extends MOMerCancelIdler implements MOIDownloadIdler
    {
        public _DownloadIdler(MOMerCancelableObject owner, 
            MOMerConnection connection)
        {
            super(owner, connection);
            // The idler stays marked busy from creation until a callback reports the download
            // done.
            setIsPerformingOperation(true);
            _downloadReferenceTime = System.currentTimeMillis();
        }
        
        /**
         * Called with the download's progress. When the completed count stays the same for the
         * whole timeout interval, the download is canceled with code kErrorTimeout and marked done.
         */
        public boolean doDownloadIdle(
            Object param, int result, 
            int inWorkCompleted, int inWorkPending, boolean inDoneFlag)
        {
            synchronized (MOMerDownloadStatus.this._idlerLock)
            {
                // Output counts as not yet started only when both counts are zero.
                MOMerDownloadStatus.this.setWaitingForOutput(inWorkPending == 0 && inWorkCompleted == 0);
                if (inWorkPending != 0)
                {
                    // Progress is completed divided by pending, so 30 completed with 120 pending
                    // gives 0.25; with no pending work it is set to 0 instead of dividing by zero.
                    MOMerDownloadStatus.this.setProgress((float)inWorkCompleted / 
                        (float)inWorkPending);
                }
                else
                {
                    MOMerDownloadStatus.this.setProgress(0);
                }

                // Stall check: with a 300 second timeout, if the count was 500 on the last call
                // and is still 500 at least 300000 ms after it last changed, the download is
                // canceled. Any change resets the reference time; the last count starts at 0, so a
                // download still reporting 0 is measured from idler creation.
                if (inWorkCompleted == _lastWorkCompleted)
                {
                    long elapsed =
                        System.currentTimeMillis() - _downloadReferenceTime;
                    long timeout = MOMerDownloadStatus.this.getTimeoutInterval();
                    if (elapsed >= timeout)
                    {
                    	setShouldCancel(true);
                        result = kErrorTimeout;
                        inDoneFlag = true;
                    }
                }
                else
                {
                    _downloadReferenceTime = System.currentTimeMillis();
                }
                _lastWorkCompleted = inWorkCompleted;
                
                // The result and done flag are stored on every call; the caller's result is
                // replaced by kErrorTimeout only when the stall check fires.
                MOMerDownloadStatus.this.setResult(result);
                MOMerDownloadStatus.this.setComplete(inDoneFlag);
                if (inDoneFlag)
                {
                    setIsPerformingOperation(false);
                }
            }
            
            // Returning true tells the caller to stop the download, as happens after a stall.
            return shouldCancel();
        }
        
        private int _lastWorkCompleted;
        private long _downloadReferenceTime;
    }
    
    private void _init(File downloadedFile)
    {
        _file = downloadedFile;
    }

    
//  PRIVATE DATA
    private Object _idlerLock = new Object();
    /**
     * Starts true, so a status read before the first callback reports waiting for output.
     */
    private boolean _isWaiting = true;
    private float _progress;
    /**
     * Stays 0, the success code, until a callback sets it.
     */
    private int _result;
    /**
     * A monitor apart from _idlerLock, used only to block and wake waitForDownload.
     */
    private Object _waitObj = new Object();
    private boolean _complete;
    private MOIDownloadIdler _downloadIdler;
    private File _file;
}
