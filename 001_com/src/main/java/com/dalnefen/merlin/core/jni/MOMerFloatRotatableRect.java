package com.dalnefen.merlin.core.jni;

/**
 * This class represents any arbitrary float rotatable rectangle, not guaranteed to be axis aligned.
 */
class MOMerFloatRotatableRect extends MOMerFloatPolygon
	{
	public MOMerFloatRotatableRect()
		{
		// The native rectangle is created before the superclass init, which then adopts it instead
		// of allocating a polygon.
		super(4,newNativeReference());
		_init();
		}
	
	private static native long newNativeReference();
	
	private void _init()
		{
		}
	
	static {
		System.loadLibrary("MOMerlinCoreJni");
		}
	}
