// Stand-in (not project code): the natives of MOMerByteBuffer from the missing library MOMerlinCoreJni
// (the buffer record-set fetches write their MerML into).
package com.dalnefen.merlin.core.jni;

/**
 * Stand-in natives of {@link MOMerByteBuffer}.
 */
final class MOMerByteBufferStandIn
{
	private MOMerByteBufferStandIn()
	{
	}

	/**
	 * The native byte buffer.
	 */
	static final class ByteBufferState
	{
		volatile byte[] bytes = new byte[0];
	}

	static ByteBufferState state(long nativeRef)
	{
		return StandInHandles.get(nativeRef, ByteBufferState.class);
	}

	static long createNativeReference(MOMerByteBuffer self)
	{
		return StandInHandles.add(new ByteBufferState());
	}

	static void deleteNativeReference(MOMerByteBuffer self, long nativeRef)
	{
		StandInHandles.remove(nativeRef);
	}

	static int nativeGetSize(MOMerByteBuffer self, long nativeRef)
	{
		return state(nativeRef).bytes.length;
	}

	static void nativeCopyBytesTo(MOMerByteBuffer self, long nativeRef, byte[] bytes)
	{
		byte[] src = state(nativeRef).bytes;
		System.arraycopy(src, 0, bytes, 0, Math.min(src.length, bytes.length));
	}
}
