/*
 * Java handle to a native 2D transformation matrix kept in the MOMerlinCoreJni library. Each
 * constructor creates the native object and stores its handle in _nativeRef; every other method
 * passes that handle to a matching native method, and finalize releases the native object when
 * this wrapper is collected.
 */
package com.dalnefen.merlin.core.jni;

import java.awt.geom.Point2D;

class MOMerMatrix2D {

	static {
		// Loads the native library when the class is initialized, before any native method can be
		// called.
		System.loadLibrary("MOMerlinCoreJni");
	}

	/**
	 * Handle to the native matrix, assigned once by _init and passed to every native call.
	 */
	private long _nativeRef;

	public MOMerMatrix2D () {
		super();
		_init(1.0,0.0,0.0,1.0,1.0,1.0);
	}

	public MOMerMatrix2D (double inA,double inB,double inC,double inD,double inH,double inV) {
		super();
		_init(inA,inB,inC,inD,inH,inV);
	}

	public long nativeReference () {
		return _nativeRef;
	}

	public void calc () {
		nativeCalc (nativeReference());
	}

	public void setRotation (double inAngle,boolean inPost) {
		nativeSetRotation (nativeReference(),inAngle,inPost);
	}

	public void setScale (double inX,double inY,boolean inPost) {
		nativeSetScale (nativeReference(),inX,inY,inPost);
	}

	public void setTranslate (double inX,double inY,boolean inPost) {
		nativeSetTranslate (nativeReference(),inX,inY,inPost);
	}

	public void rotate (double inAngle,boolean inPost) {
		nativeRotate (nativeReference(),inAngle,inPost);
	}

	public void scale (double inX,double inY,boolean inPost) {
		nativeScale (nativeReference(),inX,inY,inPost);
	}

	public void translate (double inX,double inY,boolean inPost) {
		nativeTranslate (nativeReference(),inX,inY,inPost);
	}

	/**
	 * Passes x and y as a two-element array and builds the result point from the first two
	 * returned values.
	 */
	public Point2D transformPoint (Point2D inPoint) {
		double[] coords = {inPoint.getX(),inPoint.getY()};
		double[] retVal = nativeTransformPoint(nativeReference(),coords);
		return new Point2D.Double (retVal[0],retVal[1]);
	}

	/**
	 * Packs the points as interleaved x,y values, so (1,2),(3,4) become [1,2,3,4], passes the
	 * point count to the native call, and reads the returned array back in the same pairwise
	 * layout.
	 */
	public Point2D[] transformPoints (Point2D[] inPoints) {
		double[] ptsArray = new double[inPoints.length * 2];
		int ptsIndex = 0;
		Point2D pt;
		for (int i = 0; i < inPoints.length; i++) {
			pt = inPoints[i];
			ptsArray[ptsIndex] = pt.getX();
			ptsArray[ptsIndex + 1] = pt.getY();
			ptsIndex += 2;	
		}
		ptsArray = nativeTransformPoints(nativeReference(),ptsArray,inPoints.length);
		Point2D[] retVal = new Point2D[inPoints.length];
		ptsIndex = 0;
		for (int i = 0; i < inPoints.length; i++) {
			retVal[i] = new Point2D.Double(ptsArray[ptsIndex],ptsArray[ptsIndex + 1]);
			ptsIndex += 2;
		}
		return retVal;
	}

	/**
	 * Releases the native matrix when the garbage collector finalizes this wrapper.
	 */
	protected void finalize () throws Throwable {
		deleteNativeReference(_nativeRef);
		super.finalize();
	}

	private native long newNativeReference(double inA,double inB,double inC,double inD,
		double inH,double inV);

	private native void deleteNativeReference(long inNativeRef);

	private native void nativeCalc(long inNativeRef);

	private native void nativeSetRotation(long inNativeRef,double inAngle,boolean inPost);

	private native void nativeSetScale(long inNativeRef,double inX,double inY,boolean inPost);

	private native void nativeSetTranslate(long inNativeRef,double inX,double inY,boolean inPost);

	private native void nativeRotate(long inNativeRef,double inAngle,boolean inPost);

	private native void nativeScale(long inNativeRef,double inX,double inY,boolean inPost);

	private native void nativeTranslate(long inNativeRef,double inX,double inY,boolean inPost);

	private native double[] nativeTransformPoint(long inNativeRef,double[] inCoords);

	private native double[] nativeTransformPoints(long inNativeRef,double[] inPtsArray,int inPtCount);

	private void _init (double inA,double inB,double inC,double inD,double inH,double inV) {
		_nativeRef = newNativeReference(inA,inB,inC,inD,inH,inV);
	}
}
