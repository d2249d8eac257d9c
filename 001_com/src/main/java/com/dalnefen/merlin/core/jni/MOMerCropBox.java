/*
 * Java handle to a native crop box that holds an image crop's position, size, rotation, resampling
 * settings and lock flags. It also offers proxy-space mapping and a hex crop-spec string. Each
 * instance allocates its native object from the measurement prefs' native handle, forwards every
 * call with that handle, and frees the object in finalize. Measurement getters allocate a new
 * MOMerMeasurement and let native code fill it through its handle, so callers get an independent
 * object on each call.
 */
package com.dalnefen.merlin.core.jni;

/**
 *  Wraps a native MOMerCropBox object.
 */
class MOMerCropBox
{
    public MOMerCropBox(MOMerMeasurementPrefs measurementPrefs)
    {
        _init(measurementPrefs);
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
     * The high-resolution pixel dimensions come straight from native code as longs.
     */
    public long getHiresWidth()
    {
        return nativeGetHiresWidth(nativeReference());
    }
    
    public long getHiresHeight()
    {
        return nativeGetHiresHeight(nativeReference());
    }
    
    public void setLeft(MOMerMeasurement inLeft)
    {
        nativeSetLeft(nativeReference(), inLeft.nativeReference());
    }
    
    /**
     * Each position or size getter makes two native reads: it fetches the crop resolution first to
     * build the output measurement, then fills that measurement with the value.
     */
    public MOMerMeasurement getLeft()
    {
        MOMerMeasurement retVal = new MOMerMeasurement(measurementPrefs(),
                getCropResolution());
        
        nativeGetLeft(nativeReference(), retVal.nativeReference());
        return retVal;
    }
    
    public void setTop(MOMerMeasurement inTop)
    {
        nativeSetTop(nativeReference(), inTop.nativeReference());
    }
    
    public MOMerMeasurement getTop()
    {
        MOMerMeasurement retVal = new MOMerMeasurement(measurementPrefs(),
                getCropResolution());
        
        nativeGetTop(nativeReference(), retVal.nativeReference());
        return retVal;
    }
    
    public void setWidth(MOMerMeasurement inWidth)
    {
        nativeSetWidth(nativeReference(), inWidth.nativeReference());
    }
    
    public MOMerMeasurement getWidth()
    {
        MOMerMeasurement retVal = new MOMerMeasurement(measurementPrefs(),
                getCropResolution());
        
        nativeGetWidth(nativeReference(), retVal.nativeReference());
        return retVal;
    }
    
    /**
     * The width and height lock flags are plain native booleans read and written separately.
     */
    public boolean getLockWidth()
    {
        return nativeGetLockWidth(nativeReference());
    }
    
    public void setLockWidth(boolean isLocked)
    {
        nativeSetLockWidth(nativeReference(), isLocked);
    }
    
    public void setHeight(MOMerMeasurement inWidth)
    {
        nativeSetHeight(nativeReference(), inWidth.nativeReference());
    }
    
    public MOMerMeasurement getHeight()
    {
        MOMerMeasurement retVal = new MOMerMeasurement(measurementPrefs(),
                getCropResolution());
        
        nativeGetHeight(nativeReference(), retVal.nativeReference());
        return retVal;
    }
    
    public boolean getLockHeight()
    {
        return nativeGetLockHeight(nativeReference());
    }
    
    public void setLockHeight(boolean isLocked)
    {
        nativeSetLockHeight(nativeReference(), isLocked);
    }
    
    /**
     * The angle is passed through unchanged; the Java side does no range or unit check.
     */
    public void setRotation(double inAngle)
    {
        nativeSetRotation(nativeReference(), inAngle);
    }
    
    public double rotation()
    {
        return nativeRotation(nativeReference());
    }
    
    public void setResample(boolean flag)
    {
        nativeSetResample(nativeReference(), flag);
    }
    
    public boolean resample()
    {
        return nativeResample(nativeReference());
    }
    
    /**
     * Resample and crop resolutions are built with a null resolution, unlike the position and size
     * getters, which use the crop resolution.
     */
    public MOMerMeasurement getResampleResolution()
    {
        MOMerMeasurement retVal = new MOMerMeasurement(measurementPrefs(),
                null);
        
        nativeGetResampleResolution(nativeReference(), retVal.nativeReference());
        return retVal;
    }
    
    public void setResampleResolution(MOMerMeasurement inResolution)
    {
        nativeSetResampleResolution(nativeReference(), inResolution.nativeReference());
    }
    
    public MOMerMeasurement getCropResolution()
    {
        MOMerMeasurement retVal = new MOMerMeasurement(measurementPrefs(),
                null);
        
        nativeGetCropResolution(nativeReference(), retVal.nativeReference());
        return retVal;
    }
    
    public void setCropResolution(MOMerMeasurement res)
    {
        nativeSetCropResolution(nativeReference(), res.nativeReference());
    }
    
    /**
     * Horizontal and vertical use of resampled pixels are separate native flags.
     */
    public boolean useResampledHorizPixels()
    {
        return nativeUseResampledHorizPixels(nativeReference());
    }
    
    public void setUseResampledHorizPixels(boolean inUseResampledPix)
    {
        nativeSetUseResampledHorizPixels(nativeReference(), inUseResampledPix);
    }
    
    public boolean useResampledVertPixels()
    {
        return nativeUseResampledVertPixels(nativeReference());
    }
    
    public void setUseResampledVertPixels(boolean inUseResampledPix)
    {
        nativeSetUseResampledVertPixels(nativeReference(), inUseResampledPix);
    }
    
    public void setProxyDimensions(long inProxyWidth, long inProxyHeight)
    {
        nativeSetProxyDimensions(nativeReference(), inProxyWidth, inProxyHeight);
    }
    
    /**
     * Changes bounds in place through its native handle and returns nothing; the result depends on
     * the native crop box's current state.
     */
    public void mapToProxySpace(MOMerFloatRotatableRect bounds)
    {
        nativeMapToProxySpace(nativeReference(), bounds.nativeReference());
    }
    
    /**
     * The hex string is produced entirely by native code from the current settings.
     */
    public String generateHexCropSpec()
    {
        return nativeGenerateHexCropSpec(nativeReference());
    }
    
    /**
     * Frees the native object when this wrapper is collected; nothing clears _nativeRef afterward.
     */
    protected void finalize()
    throws Throwable
    {
        deleteNativeReference(_nativeRef);
        
        super.finalize();
    }
    
    /**
     * Native get methods that take a measurementRef write their result into that measurement
     * rather than returning it.
     */
    private native long newNativeReference(long measurementPrefsRef);
    private native void deleteNativeReference(long ref);
    private native long nativeGetHiresWidth(long ref);
    private native long nativeGetHiresHeight(long ref);
    private native void nativeSetLeft(long ref, long leftRef);
    private native void nativeGetLeft(long ref, long measurementRef);
    private native void nativeSetTop(long ref, long topRef);
    private native void nativeGetTop(long ref, long measurementRef);
    private native void nativeSetWidth(long ref, long widthRef);
    private native void nativeGetWidth(long ref, long measurementRef);
    private native boolean nativeGetLockWidth(long ref);
    private native void nativeSetLockWidth(long ref, boolean isLocked);
    private native void nativeSetHeight(long ref, long heightRef);
    private native void nativeGetHeight(long ref, long measurementRef);
    private native boolean nativeGetLockHeight(long ref);
    private native void nativeSetLockHeight(long ref, boolean isLocked);
    private native void nativeSetRotation(long ref, double angle);
    private native double nativeRotation(long ref);
    private native void nativeSetResample(long ref, boolean flag);
    private native boolean nativeResample(long ref);
    private native void nativeGetResampleResolution(long ref, long measurementRef);
    private native void nativeSetResampleResolution(long ref, long resolutionRef);
    private native void nativeGetCropResolution(long ref, long measurementRef);
    private native void nativeSetCropResolution(long ref, long resolutionRef);
    private native boolean nativeUseResampledHorizPixels(long ref);
    private native void nativeSetUseResampledHorizPixels(long ref, boolean useResampledPixels);
    private native boolean nativeUseResampledVertPixels(long ref);
    private native void nativeSetUseResampledVertPixels(long ref, boolean useResampledPixels);
    private native void nativeSetProxyDimensions(long ref, long proxyWidth, long proxyHeight);
    private native void nativeMapToProxySpace(long ref, long boundsRef);
    private native String nativeGenerateHexCropSpec(long ref);
    
    /**
     * prefs must be non-null because its native handle is read here.
     */
    private void _init(MOMerMeasurementPrefs prefs)
    {
        _measurementPrefs = prefs;
        _nativeRef = newNativeReference(prefs.nativeReference());
    }
    
    private long                    _nativeRef;
    private MOMerMeasurementPrefs   _measurementPrefs;
    
    /**
     * The library loads once, when the class initializes, and it must be present before any
     * instance can be created.
     */
    static
    {
        System.loadLibrary("MOMerlinCoreJni");
    }
}
