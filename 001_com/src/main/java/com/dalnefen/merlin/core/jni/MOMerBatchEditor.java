/*
 * Runs a native batch edit over a native record selection. performBatchEdit passes the selection's
 * handle and the edit op's handle to the native code, together with the idler and its parameters.
 * The native code returns an error code and may write a message into a buffer. The handle always
 * comes from the caller and is never released here.
 */
package com.dalnefen.merlin.core.jni;

public class MOMerBatchEditor {
    public MOMerBatchEditor(long existingNativeRef) {
        _init(existingNativeRef);
    }
	
    public long nativeReference() {
        return _nativeRef;
    }
 
    public void performBatchEdit(MOMerSelectSet inRecords,
                                 MOMerBatchEditOp inEdits,
                                 MOIIdler idler,
                                 Object idlerParams) throws com.dalnefen.merlin.core.MOMCException, com.dalnefen.merlin.core.MOMCCanceledException {
        StringBuffer errMsg = new StringBuffer();

        int err = nativePerformBatchEdit(nativeReference(),
                                         inRecords.nativeReference(), inEdits.nativeReference(),
                                         idler, idlerParams, errMsg);

        // Zero means success. The cancel code gives MOMCCanceledException, so callers can tell a
        // user cancel apart from a failure.
        if (err != 0) {
            // MOMerConstants.kUserCanceled means the operation was canceled. Any other nonzero code
            // becomes a general error that includes the native message.
            if (err == MOMerConstants.kUserCanceled) {
                throw new com.dalnefen.merlin.core.MOMCCanceledException("The operation was canceled.");
            } else {
                throw new com.dalnefen.merlin.core.MOMCException("Batch edit error: " + errMsg.toString());
            }
        }
    }

    private native int nativePerformBatchEdit(long ref, long enumRef, long editRef,
                                              MOIIdler idler, Object idlerParams, StringBuffer errMsg);

    private void _init(long existingNativeRef) {
        _nativeRef = existingNativeRef;
    }

    private long _nativeRef = 0;

    // load the native library
    static {
        // Loads the same native library as MOMerBatchEditOp when this class is initialized.
        System.loadLibrary("MOMerlinCoreJni");
    }
}
