/*
 * Wraps the bridged server's native input manager through a reference it does not own, so nothing
 * here releases it. It lists the upload queue names and starts an upload for an input request.
 * Progress and cancellation go through an upload idler, and the native result code is mapped to
 * exceptions.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;

class MOMerInputMgr implements MOMerConstants {

  static {
    System.loadLibrary("MOMerlinCoreJni");
  }

  public MOMerInputMgr(long inputMgrRef) {
    _init(inputMgrRef);
  }

  public long nativeReference() {
    return _nativeRef;
  }

  /**
   * May return null or an empty array; getRemoteInputTargets treats both as no queues.
   */
  public String[] getUploadQueueNames() {
    return nativeGetUploadQueueNames(nativeReference());
  }

  public void requestUpload(MOMerInputRequest req,
                            MOIUploadIdler uploadIdler,
                            Object idlerParam)
  throws MOMCConnectionException, MOMCCanceledException {
    new StringBuffer();
    // The request is passed both as a Java object and as its native reference; a zero result means
    // the upload succeeded.
    int err = nativeRequestUpload( nativeReference(),
                                   req,
                                   req.nativeReference(),
                                   uploadIdler,
                                   idlerParam);
    // Maps native upload codes: kUserCanceled cancel, kErrPutFailed the server refused the file,
    // kErrorCreateZip ZIP creation failed, any other nonzero a generic failure.
    if (err == kUserCanceled) {
      throw new MOMCCanceledException("User cancelled operation.");
    } else if (err == kErrPutFailed) {
      throw new MOMCConnectionException("The server refused to accept the file.");
    } else if (err == kErrorCreateZip) {
      throw new MOMCConnectionException("Could not create the ZIP file.");
    } else if (err != 0) {
      throw new MOMCConnectionException("Upload failed with error " + err);
    }
  }

  private native String[] nativeGetUploadQueueNames(long nativeRef);
  private native int nativeRequestUpload( long nativeRef,
                                          MOMerInputRequest req,
                                          long nativeRequestRef,
                                          MOIUploadIdler uploadIdler,
                                          Object idlerParam);

  private void _init(long inputMgrRef) {
    _nativeRef = inputMgrRef;
  }

  private long _nativeRef;

}
