/*
 * Holds a native upload request that names a local file, a target queue, optional metadata and an
 * optional id of a record to replace; each getter and setter forwards to that native object. The
 * constructor creates the native object from the server and sets the path and queue, and finalize
 * deletes it.
 */
package com.dalnefen.merlin.core.jni;

import java.util.Map;

class MOMerInputRequest {

  static {
    System.loadLibrary("MOMerlinCoreJni");
  }

  public MOMerInputRequest(MOMerServer svr, String localFile, String queueName) {
    _init(svr, localFile, queueName);
  }

  public long nativeReference() {
    return _nativeRef;
  }

  public String getLocalFilePath() {
    return nativeGetLocalFilePath(nativeReference());
  }

  public void setLocalFilePath(String s) {
    if (s == null) {
      // Replace null with an empty string.
      s = "";
    }
    nativeSetLocalFilePath(nativeReference(), s);
  }

  public String getInputQueueName() {
    return nativeGetInputQueueName(nativeReference());
  }

  public void setInputQueueName(String s) {
    if (s == null) {
      // Replace null with an empty string.
      s = "";
    }
    nativeSetInputQueueName(nativeReference(), s);
  }

  public String getMetadataSidecar() {
      return nativeGetMetadataSidecar(nativeReference());
  }

  public void setMetadata(Map md) {
      nativeSetMetadata(nativeReference(), md);
  }

  public long replaceId() {
      return nativeReplaceId(nativeReference());
  }
  
  public void setReplaceId(long replaceId) {
      nativeSetReplaceId(nativeReference(), replaceId);
  }
  
  @Override
  protected void finalize()
  throws Throwable {
    // Each instance creates its own native request in _init, so the request is released whenever
    // the reference is nonzero.
    if (_nativeRef != 0) {
      deleteNativeReference(_nativeRef);
    }
    super.finalize();
  }

  private native long newNativeReference(long svrRef);
  private native void deleteNativeReference(long nativeRef);

  private native void nativeSetLocalFilePath(long inputRequestRef, String filePath);
  private native String nativeGetLocalFilePath(long inputRequestRef);
  private native void nativeSetInputQueueName(long inputRequestRef, String queueName);
  private native String nativeGetInputQueueName(long inputRequestRef);
  private native void nativeSetMetadata(long inputRequestRef, Map metadata);
  private native String nativeGetMetadataSidecar(long inputRequestRef);
  private native void nativeSetReplaceId(long inputRequestRef, long replaceId);
  private native long nativeReplaceId(long inputRequestRef);

  /**
   * The native reference must exist before the setters run, because they forward to it. A null
   * path or queue name becomes an empty string.
   */
  private void _init(MOMerServer svr, String localFile, String queueName) {
    _nativeRef = newNativeReference(svr.nativeReference());
    setLocalFilePath(localFile);
    setInputQueueName(queueName);
  }

  private long _nativeRef;

}
