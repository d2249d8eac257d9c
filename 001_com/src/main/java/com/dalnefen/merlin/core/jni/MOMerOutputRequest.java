package com.dalnefen.merlin.core.jni;

import java.awt.Dimension;
import java.util.Map;

class MOMerOutputRequest {
	/*
	* Define directives that are OR'd together.
	*/
	/**
	* There will be NO MacBinary encoding.
	*/
	public static final long reqFlagNoMacBinary=0x0001;
	
	static {
		// Load C++ library that implements class.
		System.loadLibrary("MOMerlinCoreJni");
	}
	

	public MOMerOutputRequest() {
		// A zero reference makes _init allocate a new native object, which this instance owns and
		// releases when finalized.
		_init(0,true);
	}
	/**
	 * Passing shouldRelease false leaves ownership of the native object with the caller; finalize
	 * will not delete it.
	 */
	public MOMerOutputRequest(long nativeRef, boolean shouldRelease) {
		_init(nativeRef,shouldRelease);
	}
	public long nativeReference() {
		return _nativeRef;
	}
	public long outputRequestFlags() {
		return nativeOutputRequestFlags(nativeReference());
	}
	public void setOutputRequestFlags(long flags) {
		nativeSetOutputRequestFlags(nativeReference(),flags);
	}
	public long imageID() {
		return nativeImageId(nativeReference());
	}
	/**
	 * Set the imageID of the request.
	 */
	public void setImageID(long imageID) {
		nativeSetImageId(nativeReference(),imageID);
	}
	/**
	 * Get the name that the resulting file will have.
	 */
	public String getName() {
		return nativeGetName(nativeReference());
	}
	
	/**
	 * Set the name that the output file should have.
	 */
	public void setName(String outputName) {
		nativeSetName(nativeReference(),outputName);
	}
	
	/**
	 * Get the included clip or marker, if any.
	 */
	public MOIMerVideoEdit getVideoEdit() {
		return (MOIMerVideoEdit)nativeGetVideoEdit(nativeReference());
	}
	/**
	 * Set the clip or marker to be included with the request. Anything
	 * other than a clip or marker clears it.
	 */
	public void setVideoEdit(MOIMerVideoEdit clipOrMarker) {
		// Anything that is not a clip or a marker, including null, sends 0, which clears the edit.
		long clipOrMarkerRef=0;
		
		if (clipOrMarker instanceof MOMerVideoClip) {
			clipOrMarkerRef=((MOMerVideoClip)clipOrMarker).nativeReference();
		} else if (clipOrMarker instanceof MOMerVideoMarker) {
			clipOrMarkerRef=((MOMerVideoMarker)clipOrMarker).nativeReference();
		}
		
		nativeSetVideoEdit(nativeReference(),clipOrMarkerRef);
	}	
	/**
	* Retrieve the production parameters stored in this output request.
	* @param outUniqueID Receives the unique ID of the production system.
	* @param outParams Receives the production parameters.
	* @return true if there are production parameters set for the request.
	* @see #setProductionParameters
	*/
	public boolean getProductionParameters(
		String[] outUniqueID,
		Map outParams) {
		boolean retVal=
			nativeGetProductionParameters(
				nativeReference(),
				outUniqueID,
				outParams
			);
		return retVal;
	}
	/**
	* Fill the request with the appropriate production parameter
	* data.
	* @param inUniqueID The unique ID of the production system.
	* @param inParams The production parameters in name value pairs.
	* @see #getProductionParameters
	*/
	public void setProductionParameters(String inUniqueID, Map inParams) {
		nativeSetProductionParameters(nativeReference(), inUniqueID, inParams);
	}
	/**
	 * Get the path of the hires source file for the request.
	 */
	public String getHiresPath() {
		return nativeGetHiresPath(nativeReference());
	}
	/**
	 * Set the path to the hires file that should be used to create the output
	 * file.
	 */
	public void setHiresPath(String hiResPath) {
		nativeSetHiresPath(nativeReference(),hiResPath);
	}
	/**
	 * Return the name of the optical disc that contains the source media
	 * for the request.
	 */
	public String getCDName() {
		return nativeGetCDName(nativeReference());
	}
	/**
	 * Set the name of the optical disc that contains the source media
	 * for the request. A null name is stored as an empty string.
	 */
	public void setCDName(String cdName) {
		// Null is turned into an empty string before the native call.
		if (cdName==null) {
			cdName="";
		}
		nativeSetCDName(nativeReference(),cdName);
	}
	/**
	 * Get the name of the remote target for the request.
	 */
	public String getRemoteTarget() {
		return nativeGetRemoteTarget(nativeReference());
	}
	/**
	 * Set the name of the remote target for the request.
	 */
	public void setRemoteTarget(String target) {
		nativeSetRemoteTarget(nativeReference(),target);
	}
	/**
	 * Get the string representation of the crop that is applied to the
	 * request.
	 */
	public String getCrop() {
		return nativeGetCrop(nativeReference());
	}
	/**
	 * Set the string representation of the crop that is applied to the
	 * request.
	 */
	public void setCrop(String cropHex) {
		nativeSetCrop(nativeReference(),cropHex);
	}
	/**
	* Set the crop box that is applied to the request.
	*/
	public void setCrop(MOMerCropBox box) {
		// A null box throws NullPointerException here.
		nativeSetCropBox(nativeReference(),box.nativeReference());
	}
	/**
	 * Get the size of the hires. If this does not exist, then null is
	 * returned.
	 */
	public Dimension getHiresSize() {
		Dimension retVal=null;
		int[] dimensions=nativeHiresDimensions(nativeReference());
		if (dimensions!=null) {
			// The native array holds width then height.
			retVal=new Dimension(dimensions[0],dimensions[1]);
		}
		return retVal;
	}
	/**
	 * Set the size of the hires, in pixels.
	 */
	public void setHiresSize(Dimension size) {
		// A null size throws NullPointerException here.
		nativeSetHiresDimensions(nativeReference(),size.width,size.height);
	}
	/**
	 * Get the bit flags for the request.
	 */
	public int getBitFlags() {
		return nativeBitFlags(nativeReference());
	}
	/**
	 * Set the bit flags for the request.
	 */
	public void setBitFlags(int flags) {
		nativeSetBitFlags(nativeReference(),flags);
	}
	/**
	* Return the local download path if the request is a local file
	* request. 
	*/
	public String getDownloadPath() {
		return nativeGetDownloadPath(nativeReference());
	}
	/**
	* Set the local download path that the file will be copied to if the
	* request is a local file request.
	*/
	public void setDownloadPath(String path) {
		nativeSetDownloadPath(nativeReference(),path);
	}
	protected void finalize() throws Throwable {
		// Only owned native objects are deleted; the reference is zeroed either way.
		if (_shouldRelease) {
			deleteNativeReference(_nativeRef);
		}
		_nativeRef=0;
		
		super.finalize();
	}
	private native long newNativeReference();
	private native void deleteNativeReference(long nativeRef);
	private native long nativeOutputRequestFlags(long nativeRef);
	private native void nativeSetOutputRequestFlags(
		long nativeRef,
		long flags
	);
	private native long nativeImageId(long nativeRef);
	private native void nativeSetImageId(long nativeRef, long imageID);
	private native String nativeGetName(long nativeRef);
	private native void nativeSetName(long nativeRef, String outputName);
	private native Object nativeGetVideoEdit(long nativeRef);
	private native void nativeSetVideoEdit(long nativeRef, long clipOrMarkerRef);
	private native boolean nativeGetProductionParameters(
		long nativeRef,
		Object[] outUniqueID,
		Map outParams);
	private native void nativeSetProductionParameters(
		long nativeRef,
		String inUniqueID,
		Map inParams);
	private native String nativeGetHiresPath(long nativeRef);
	private native void nativeSetHiresPath(
		long nativeRef,
		String hiResPath
	);
	private native String nativeGetCDName(long nativeRef);
	private native void nativeSetCDName(
		long nativeRef,
		String cdName
	);
	private native String nativeGetRemoteTarget(long nativeRef);
	private native void nativeSetRemoteTarget(
		long nativeRef,
		String target
	);
	private native String nativeGetCrop(long nativeRef);
	private native void nativeSetCrop(
		long nativeRef,
		String cropHex
	);	
	private native void nativeSetCropBox(
		long nativeRef,
		long boxRef
	);
	private native int[] nativeHiresDimensions(long nativeRef);
	private native void nativeSetHiresDimensions(
		long nativeRef,
		int  width,
		int height
	);
	private native int nativeBitFlags(long nativeRef);
	private native void nativeSetBitFlags(
		long nativeRef,
		int flags
	);
	private native String nativeGetDownloadPath(long nativeRef);
	private native void nativeSetDownloadPath(
		long nativeRef,
		String path
	);
	private void _init(long nativeRef, boolean shouldRelease) {
		// Zero means "no existing object", so a new native one is allocated.
		if (nativeRef==0) {
			nativeRef=newNativeReference();
		}
		_nativeRef=nativeRef;
		_shouldRelease=shouldRelease;
	}
	private long _nativeRef=0;
	private boolean _shouldRelease;
}
