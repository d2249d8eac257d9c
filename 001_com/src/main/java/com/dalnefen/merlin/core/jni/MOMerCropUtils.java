package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;

/**
 * Wraps the server's native crop utilities: builds crop boxes for an image and reads, stores and
 * removes the crop kept for a record. Crop boxes are made on the Java side with the server's
 * measurement prefs and filled in natively through their reference.
 */
class MOMerCropUtils implements MOMerConstants
{
    /**
     * The native reference is only stored, never allocated or released here; it belongs to the
     * server that handed it out. The prefs must not be null, since every crop box is made with
     * them.
     */
    public MOMerCropUtils(long nativeRef, MOMerMeasurementPrefs measurementPrefs)
    {
        _init(nativeRef, measurementPrefs);
    }

    public long nativeReference()
    {
        return _nativeRef;
    }

    public MOMerMeasurementPrefs measurementPrefs()
    {
        return _measurementPrefs;
    }

    /**
     * Makes an uncropped box covering a whole image of pixels320 by lines330 pixels, as the
     * record's pixels320, lines330 and bitflags field values describe it.
     */
    public MOMerCropBox createCropBox(long pixels320, long lines330, long bitFlags)
    {
        // The box gets its own native reference from its constructor, made with the server's
        // prefs; the native call below only fills that box in, it does not create one.
        MOMerCropBox retVal = new MOMerCropBox(measurementPrefs());

        // This call returns no error code, so a box is always returned here, filled in or not.
        nativeInitCropBox(nativeReference(), retVal.nativeReference(), pixels320, lines330, bitFlags);
        return retVal;
    }

    /**
     * Rebuilds a box from a hex crop spec, as made by MOMerCropBox.generateHexCropSpec, for an
     * image of the given size and flags. Returns null when the spec cannot be read.
     */
    public MOMerCropBox regenerateCropBox(String cropHex, long pixels320, long lines330, long bitFlags)
    {
        MOMerCropBox retVal = new MOMerCropBox(measurementPrefs());

        if (!nativeRegenerateCropBox(nativeReference(), retVal.nativeReference(), cropHex,
                                     pixels320, lines330, bitFlags))
        {
            // A spec the native side cannot read yields no box at all rather than a partly filled
            // one.
            retVal = null;
        }
        return retVal;
    }

    /**
     * Loads the crop stored for the record from the server. Returns null when the record has no
     * stored crop.
     */
    public MOMerCropBox loadRecordCrop(long recordId, MOIIdler idler, Object idlerParam)
        throws MOMCConnectionException, MOMCCanceledException
    {
        MOMerCropBox retVal = new MOMerCropBox(measurementPrefs());
        // The native side writes its message into this buffer; 80 is only the starting capacity,
        // and the buffer grows if the message is longer.
        StringBuffer outErrMsg = new StringBuffer(80);
        // A one-element array serves as an out parameter: the native call sets element 0 to say
        // whether the record has a stored crop.
        boolean[] outIndirectFound = new boolean[1];
        int err = nativeLoadRecordCrop(nativeReference(), recordId, retVal.nativeReference(),
                                       idler, idlerParam, outErrMsg, outIndirectFound);

        // The error is checked before the found flag, so a failed or cancelled load throws instead
        // of returning null as if no crop were stored.
        _checkError(err, outErrMsg, "load the crop of record " + recordId);
        if (!outIndirectFound[0])
        {
            retVal = null;
        }
        return retVal;
    }

    /**
     * Stores the box on the server as the record's crop, replacing any crop it had.
     */
    public void storeRecordCrop(long recordId, MOMerCropBox cropBox, MOIIdler idler, Object idlerParam)
        throws MOMCConnectionException, MOMCCanceledException
    {
        StringBuffer outErrMsg = new StringBuffer(80);
        // cropBox must not be null; its reference is read before anything is sent to the server.
        int err = nativeStoreRecordCrop(nativeReference(), recordId, cropBox.nativeReference(),
                                        idler, idlerParam, outErrMsg);

        _checkError(err, outErrMsg, "store the crop of record " + recordId);
    }

    /**
     * Removes the record's stored crop; a record without one is left as it is.
     */
    public void removeRecordCrop(long recordId, MOIIdler idler, Object idlerParam)
        throws MOMCConnectionException, MOMCCanceledException
    {
        StringBuffer outErrMsg = new StringBuffer(80);
        int err = nativeRemoveRecordCrop(nativeReference(), recordId, idler, idlerParam, outErrMsg);

        _checkError(err, outErrMsg, "remove the crop of record " + recordId);
    }

    private native void nativeInitCropBox(long nativeRef, long cropBoxRef, long pixels320, long lines330, long bitFlags);
    private native boolean nativeRegenerateCropBox(long nativeRef, long cropBoxRef, String cropHex, long pixels320, long lines330, long bitFlags);
    private native int nativeLoadRecordCrop(long nativeRef, long recordId, long cropBoxRef, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg, boolean[] outIndirectFound);
    private native int nativeStoreRecordCrop(long nativeRef, long recordId, long cropBoxRef, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg);
    private native int nativeRemoveRecordCrop(long nativeRef, long recordId, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg);

    /**
     * Code 1002 (kUserCanceled) means the idler cancelled the operation; it is tested before the
     * generic nonzero check so cancellation is not reported as a connection error.
     */
    private void _checkError(int err, StringBuffer outErrMsg, String operation)
        throws MOMCConnectionException, MOMCCanceledException
    {
        if (err == kUserCanceled)
        {
            throw new MOMCCanceledException("User cancelled operation.");
        }
        if (err != kNoError)
        {
            throw new MOMCConnectionException("Could not " + operation + " (error " + err + "): " + outErrMsg.toString());
        }
    }

    private void _init(long nativeRef, MOMerMeasurementPrefs measurementPrefs)
    {
        _nativeRef = nativeRef;
        _measurementPrefs = measurementPrefs;
    }

    private long                    _nativeRef;
    private MOMerMeasurementPrefs   _measurementPrefs;

    /**
     * Loads the shared native library once, when the class is initialized, before any native call.
     */
    static
    {
        System.loadLibrary("MOMerlinCoreJni");
    }
}
