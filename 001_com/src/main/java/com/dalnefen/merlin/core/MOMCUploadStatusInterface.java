package com.dalnefen.merlin.core;

/**
 * Monitors the progress of a Merlin upload.
 *
 */

public interface MOMCUploadStatusInterface
  extends MOMCCancelOperationInterface {

  /**
   * Completion codes returned by getCompletionCode and waitForUpload.
   */
  public static final int	kNoError = 0;

  /**
   * The upload was cancelled.  Code 1003.
   */
  public static final int	kErrCancelled = 1003;

  /**
   * The zip file for the upload could not be created.  Code 4006.
   */
  public static final int	kErrCreateZip = 4006;

  /**
   * "Errors on Put operations".  Code 4005.
   */
  public static final int	kErrPutFailed = 4005;


  /**
   * The state of this upload object.  If the upload is complete, you can use
   * other methods to determine whether the upload was successful.
   *
   * @return true if the upload is complete
   */
  public boolean isComplete();

  /**
   * Returns the completion code of the upload; kNoError if no error occurred.
   */
  public int	getCompletionCode();

  /**
   * Returns the progress of the upload.
   *
   * @return the upload progress
   */
  public float getProgress();

  /**
   * Places the calling thread to sleep until the upload is completed or
   * cancelled.  Returns the value returned by getCompletionCode().
   *
   * @return the completion code
   */
  public int waitForUpload()
    throws MOMCConnectionException, MOMCCanceledException;

}
