/*
 * Wraps one native history entry of a record. Accessors read and write its id, record id,
 * published flag, crop box and named boolean or text columns through the native reference.
 * submitSchedule, submit, batchPublish and delete send the entry to the server under an idler that
 * can cancel the work. A record built from a server creates and owns its native object, while a
 * record built from an existing reference only wraps it. Each server operation turns the native
 * return code into a cancel exception or a connection exception.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;

class MOMerHistoryRecord implements MOMerConstants {

  static {
    System.loadLibrary("MOMerlinCoreJni");
  }

  /**
   * Creates and owns a new native record bound to svr; finalize releases it.
   */
  public MOMerHistoryRecord(MOMerServer svr) {
    _init(0, svr);
  }

  /**
   * Wraps an existing native record without taking ownership, so finalize leaves it alone; no
   * server is recorded.
   */
  public MOMerHistoryRecord(long nativeRef) {
    _init(nativeRef, null);
  }

  public long nativeReference() {
    return _nativeReference;
  }

  public long getHistoryEntryId() {
    return nativeUniqueId(nativeReference());
  }

  public long getRecordId() {
    return nativeImageId(nativeReference());
  }

  public boolean isPublished() {
    return nativePublished(nativeReference());
  }

  public void setPublished(boolean isPublished) {
    nativeSetPublished(nativeReference(), isPublished);
  }

  public boolean isCropped() {
    return nativeIsCropped(nativeReference());
  }

  /**
   * Fills the caller's box in place and returns that same instance. pixels, lines and flags are
   * passed unchanged to the native call. A false native result becomes a connection exception
   * rather than a null return.
   */
  public MOMerCropBox getCropBox(MOMerCropBox cropBox, long pixels, long lines, long flags)
  throws MOMCConnectionException {
    MOMerCropBox boxToReturn = cropBox;
    if (!nativeGetCropBox(nativeReference(), boxToReturn.nativeReference(), pixels, lines, flags)) {
      throw new MOMCConnectionException("Could not acquire the crop information for the history record.");
    }
    return boxToReturn;
  }

  public void setCropBox(MOMerCropBox cropBox) {
    nativeSetCropBox(nativeReference(), cropBox.nativeReference());
  }

  public void submitSchedule(MOIIdler idler, Object idlerObject)
  throws MOMCConnectionException, MOMCCanceledException {
    StringBuffer errMsg = new StringBuffer(256);
    int err = nativeSubmitSchedule(nativeReference(), idler, idlerObject, errMsg);
    // Each native operation returns kUserCanceled on cancel through the idler and another nonzero
    // code on failure, with details appended to errMsg.
    if (err == kUserCanceled) {
      throw new MOMCCanceledException("User cancelled operation.");
    } else if (err != 0) {
      throw new MOMCConnectionException("Submitting schedule failed (" + err + "). " + errMsg.toString());
    }
  }

  public void submit(MOIIdler idler, Object idlerObject)
  throws MOMCConnectionException, MOMCCanceledException {
    StringBuffer errMsg = new StringBuffer(256);
    int err = nativeSubmit(nativeReference(), idler, idlerObject, errMsg);
    if (err == kUserCanceled) {
      throw new MOMCCanceledException("User cancelled operation.");
    } else if (err != 0) {
      throw new MOMCConnectionException("Submitting record history failed (" + err + "). " + errMsg.toString());
    }
  }

  /**
   * Passes this entry together with the native select set; return codes map as in submitSchedule.
   */
  public void batchPublish(MOMerSelectSet recSet, MOIIdler idler, Object idlerObject)
  throws MOMCConnectionException, MOMCCanceledException {
    StringBuffer errMsg = new StringBuffer(256);
    int err = nativeBatchPublish(nativeReference(), recSet.nativeReference(), idler, idlerObject, errMsg);
    if (err == kUserCanceled) {
      throw new MOMCCanceledException("User cancelled operation.");
    } else if (err != 0) {
      throw new MOMCConnectionException("Batch publishing of record history failed (" + err + "). " + errMsg.toString());
    }
  }

  public void delete(MOIIdler idler, Object idlerObject)
  throws MOMCConnectionException, MOMCCanceledException {
    StringBuffer errMsg = new StringBuffer(256);
    int err = nativeDelete(nativeReference(), idler, idlerObject, errMsg);
    if (err == kUserCanceled) {
      throw new MOMCCanceledException("User cancelled operation.");
    } else if (err != 0) {
      throw new MOMCConnectionException("Deleting record history failed (" + err + "). " + errMsg.toString());
    }
  }

  public boolean getBooleanColumn(String colName) {
    return nativeGetBooleanColumn(nativeReference(), colName);
  }

  public void setBooleanColumn(String colName, boolean value) {
    nativeSetBooleanColumn(nativeReference(), colName, value);
  }

  /**
   * The native side writes the value into the buffer. A false result yields null, which tells an
   * unreadable column apart from an empty string.
   */
  public String getCharColumn(String colName) {
    String retVal = null;
    StringBuffer returnBuffer = new StringBuffer(256);
    if (nativeGetCharColumn(nativeReference(), colName, returnBuffer)) {
      retVal = returnBuffer.toString();
    }
    return retVal;
  }

  public void setCharColumn(String colName, String value) {
    nativeSetCharColumn(nativeReference(), colName, value);
  }

  @Override
  protected void finalize()
  throws Throwable {
    // Only the owning wrapper releases the native object; the reference is zeroed either way.
    if (_shouldReleaseNativeRef) {
      deleteNativeReference(_nativeReference);
    }
    _nativeReference = 0;
    super.finalize();
  }

  private native long newNativeReference(long svrRef);
  private native void deleteNativeReference(long nativeRef);

  private native long nativeUniqueId(long nativeRef);
  private native long nativeImageId(long nativeRef);
  private native boolean nativePublished(long nativeRef);
  private native void nativeSetPublished(long nativeRef, boolean isPublished);
  private native boolean nativeGetCropBox(long nativeRef, long nativeCropRef, long pixels, long lines, long flags);
  private native boolean nativeIsCropped(long nativeRef);
  private native void nativeSetCropBox(long nativeRef, long nativeCropRef);
  private native int nativeSubmitSchedule(long nativeRef, MOIIdler idler, Object idlerParam, StringBuffer errMsg);
  private native int nativeSubmit(long nativeRef, MOIIdler idler, Object idlerParam, StringBuffer errMsg);
  private native int nativeDelete(long nativeRef, MOIIdler idler, Object idlerParam, StringBuffer errMsg);
  private native int nativeBatchPublish(long nativeRef, long nativeRecSetRef, MOIIdler idler, Object idlerParam, StringBuffer errMsg);
  private native boolean nativeGetBooleanColumn(long nativeRef, String colName);
  private native void nativeSetBooleanColumn(long nativeRef, String colName, boolean value);
  private native boolean nativeGetCharColumn (long nativeRef, String colName, StringBuffer returnBuffer);
  private native boolean nativeSetCharColumn(long nativeRef, String colName, String value);

  /**
   * A zero nativeRef creates a new native record from the server's reference and marks it owned;
   * otherwise the reference is stored as is and server is not used.
   */
  private void _init(long nativeRef, MOMerServer server) {
    if (nativeRef == 0) {
      _nativeReference = newNativeReference(server.nativeReference());
      _shouldReleaseNativeRef = true;
    } else {
      _nativeReference = nativeRef;
    }
  }

  private long _nativeReference;
  private boolean _shouldReleaseNativeRef;
};
