package com.dalnefen.merlin.core.jni;

import java.awt.geom.Point2D;

/**
 * This class represents any arbitrary float polygon, such as polygons and rects.
 */
class MOMerFloatPolygon
	{
	public MOMerFloatPolygon()
		{
		super();
		_init(0,0L);
		}
	public MOMerFloatPolygon(int numVertices)
		{
		super();
		_init(numVertices,0L);
		}
	
	/**
	 * Returns the object's platform dependent native object as a long. 
	 */
	public long nativeReference()
		{ return _nativeRef; }
		
	/**
	 * Returns the number of vertices
	 */
	public int numVertices()
		{ return nativeNumVertices(nativeReference()); }
	public void setNumVertices(int numVertices)
		{ nativeSetNumVertices(nativeReference(),numVertices); }
	
	/**
	 * Sets the vertices.
	 */
	public void setVertices(Point2D[] vertices)
		{
		// Vertices are flattened into x,y pairs, so the array holds twice the vertex count.
		double[] vertexPairs = new double[vertices.length * 2];
		int pairIndex = 0;
		for (int i = 0; i < vertices.length; i++)
			{
			Point2D vertex = vertices[i];
			vertexPairs[pairIndex] = vertex.getX();
			vertexPairs[pairIndex+1] = vertex.getY();
			pairIndex += 2;
			}
		nativeSetVertices(nativeReference(),vertexPairs,vertices.length);
		}
	
	/**
	 * Sets the vertex at the specified index.
	 */
	public void setVertex(Point2D vertex, int vertexNum)
		{
		nativeSetVertex(nativeReference(),vertex.getX(),vertex.getY(),vertexNum);
		}

	/**
	 * Returns the vertex at the specified index.
	 */
	public Point2D getVertex(int vertexNum)
		{
		// The native call fills xy as x then y; its boolean result is ignored.
		double[] xy = new double[2];
		nativeGetVertex(nativeReference(),xy,vertexNum);
		return new Point2D.Double(xy[0],xy[1]);
		}

	/**
	 * Transforms the polygon
	 */
	public void transform(MOMerMatrix2D matrix)
		{
		nativeTransform(nativeReference(),matrix.nativeReference());
		}

	protected MOMerFloatPolygon(int numVertices, long nativeRef)
		{
		super();
		_init(numVertices,nativeRef);
		}
	/**
	 * The native object is freed only on finalization; every instance owns its native reference,
	 * including one passed in by a subclass.
	 */
	protected void finalize() throws Throwable
		{
		deleteNativeReference(_nativeRef);
		super.finalize();
		}

	private native long newNativeReference(int numVertices);
	private native void deleteNativeReference(long nativeRef);
	private native int nativeNumVertices(long nativeRef);
	private native void nativeSetNumVertices(long nativeRef, int numVertices);
	private native void nativeSetVertices(long nativeRef, double[] vertexPairs, int numVertices);
	private native void nativeSetVertex(long nativeRef, double x, double y, int vertexNum);
	private native boolean nativeGetVertex(long nativeRef, double[] xy, int vertexNum);
	private native void nativeTransform(long nativeRef, long matrixRef);

	/**
	 * Creates a new native object unless an existing native reference (non-zero) is given.
	 */
	private void _init(int numVertices, long nativeRef)
		{
		// Zero means "no existing native object", so a new one is created with the given vertex
		// count.
		if (nativeRef == 0L)
			{ _nativeRef = newNativeReference(numVertices); }
		else
			{ _nativeRef = nativeRef; }
		}
	
	private long _nativeRef;
	static {
		System.loadLibrary("MOMerlinCoreJni");
		}
	}
