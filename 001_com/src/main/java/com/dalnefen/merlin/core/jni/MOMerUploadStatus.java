package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCUploadStatusInterface;

import java.io.File;

/**
 * The MOMerUploadStatus object is used to determine the
 *	status of an initiated upload.
 * 
 */
class MOMerUploadStatus extends MOMerCancelableObject implements MOMCUploadStatusInterface {
	public MOMerUploadStatus(MOMerConnection connection, File uploadFile) {
		super(connection) ;
		_init(uploadFile) ;
	}
	
	/**
	 * Returns an MOIUploadIdler for use during an upload.
	 * The returned idler can be used for canceling an upload.
	 */
	public MOIUploadIdler uploadIdler() {
		if(_uploadIdler == null) {
			// The idler is created lazily and reused, so every caller shares one cancel state for
			// this upload.
			_uploadIdler = this.new _UploadIdler(this, connection()) ;
		}
		
		return _uploadIdler ;
	}
	
	/**
	 * Waits for the upload associated with this object to complete.
	 * An upload completes normally, cancels, or generated an error (actually more of an
	 *	exception).
	 */
	public int waitForUpload() throws MOMCConnectionException, MOMCCanceledException {
		try {
			// The completion flag is checked again under the wait lock, so a completion signalled
			// after the first check is not missed.
			if(!isComplete()) {
				synchronized(_waitObj) {
					// Every waiting thread is woken per completion, because setComplete calls
					// notifyAll.
					while(!_complete) {
						_waitObj.wait() ;
					}
				}
			}
		}
		catch(InterruptedException ie) {
			// An interrupt ends the wait early; the upload may still be running, so it is
			// reported as a cancellation.
			ie.printStackTrace() ;
			Thread.currentThread().interrupt() ;
			throw new MOMCCanceledException("The wait for the upload of file, " + getFile() + ", was interrupted") ;
		}
		
		int result = getCompletionCode() ;
		// kErrCancelled marks a user cancel here, unlike the kUserCanceled used by the Trax
		// fetch calls.
		if(result == kErrCancelled) {
			throw new MOMCCanceledException("The user canceled the upload of file, " + getFile()) ;
		}
		else if (result != 0) {
			throw new MOMCConnectionException("The upload of file, " + getFile() + ", failed with error " + result) ;
		}
		
		return result ;		
	}
	
	/**
	 * Returns true if the upload is no longer in progress.
	 */
	public boolean isComplete() {
		synchronized(_idlerLock) {
			return _complete ;
		}
	}
	
	/**
	 * Returns the nonzero error code if the upload has terminated
	 * due to an error or canceling. Returns 0 otherwise.
	 */
	public int getCompletionCode() {
		synchronized(_idlerLock) {
			return _result ;
		}
	}
	
	/**
	 * Returns the upload progress of the associated upload.
	 * 0.0 indicates no progress has been made.
	 * 1.0 indicates completion of the upload
	 */
	public float getProgress() {
		synchronized(_idlerLock) {
			return _progress ;
		}
	}
	
	public File getFile() {
		return _file ;
	}
	
	///////////////////////////////
	// PRIVATE
	
	///////////////////////////////
	// UploadIdler
	private class _UploadIdler extends MOMerCancelIdler implements MOIUploadIdler {
		public _UploadIdler(MOMerCancelableObject owner, MOMerConnection connection) {
			super(owner, connection) ;
			// The idler is marked busy from creation, so cancel requests count before the first
			// idle callback arrives.
			setIsPerformingOperation(true) ;
		}
	
	    public boolean doUploadIdle(
	    		MOMerInputRequest inRequest,
	    		final int inWorkCompleted,
	    		final int inWorkPending,
	    		final boolean inDoneFlag,
	    		final int inResultCode,
	    		final Object inUserData ) {
	    		
	    	synchronized(_idlerLock) {
	    		// The upload is treated as waiting for output only while both counters are still
	    		// zero.
	    		setWaitingForOutput(inWorkPending == 0 && inWorkCompleted == 0) ;
	    		if(inWorkPending != 0) {
		    		// Progress is the completed/pending ratio, e.g. 250 of 1000 gives 0.25;
		    		// pending zero gives 0 so there is no division by zero.
		    		setProgress((float)inWorkCompleted/(float)inWorkPending) ;
		    	}
		    	else {
		    		setProgress(0.0f) ;
		    	}
		    	setResult(inResultCode) ;
		    	// The result is set before completion, so a woken waiter reads the final code.
		    	setComplete(inDoneFlag) ;
		    	if(inDoneFlag) {
		    		setIsPerformingOperation(false) ;
		    	}
	    	}
	    	
	    	// Returning true tells native code to stop the upload.
	    	return shouldCancel() ;
		}
	}
	
	/**
	 * Set during upload idling
	 */
	protected void setComplete(boolean complete) {
		// Only a change to complete wakes waiters; repeated done callbacks do not notify again.
		if(complete != _complete) {
			_complete = complete ;
			if(_complete) {
			// Awaken threads that called waitForUpload()...
				synchronized(_waitObj) {
					_waitObj.notifyAll() ;
				}
			}
		}
	}
	
	/**
	 * Set during upload idling
	 */
	protected void setProgress(float progress) {
		_progress = progress ;
	}
	
	/**
	 * Set during upload idling
	 */
	protected void setResult(int code) {
		_result = code ;
	}
	
	/**
	 * Set during upload idling
	 */
	protected void setWaitingForOutput(boolean waiting) {
		_isWaiting = waiting ;
	}
	
	private void _init(File uploadFile) {
		_file = uploadFile ;
	}

	private Object _idlerLock = new Object() ;
	private boolean _isWaiting = true ;
	private boolean _complete ;
	private float _progress ;
	private int _result ;
	private Object _waitObj = new Object() ;
	
	private File _file ;
	
	private MOIUploadIdler _uploadIdler ;
}
