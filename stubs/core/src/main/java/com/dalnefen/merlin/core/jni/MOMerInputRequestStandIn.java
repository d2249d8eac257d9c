// Stand-in (not project code): the natives of MOMerInputRequest from the missing library MOMerlinCoreJni:
// an upload request (local file, input queue, metadata, record to replace).
package com.dalnefen.merlin.core.jni;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in natives of {@link MOMerInputRequest}; the request is sent by
 * {@link MOMerInputMgrStandIn#nativeRequestUpload}.
 */
final class MOMerInputRequestStandIn
{
	private MOMerInputRequestStandIn()
	{
	}

	/**
	 * The native upload request.
	 */
	static final class InputRequestState
	{
		String localFilePath = "";
		String queueName = "";
		final Map<String, String> metadata = new LinkedHashMap<String, String>();
		long replaceId;
	}

	static InputRequestState state(long ref)
	{
		return StandInHandles.get(ref, InputRequestState.class);
	}

	static long newNativeReference(MOMerInputRequest self, long svrRef)
	{
		return StandInHandles.add(new InputRequestState());
	}

	static void deleteNativeReference(MOMerInputRequest self, long nativeRef)
	{
		StandInHandles.remove(nativeRef);
	}

	static synchronized void nativeSetLocalFilePath(MOMerInputRequest self, long inputRequestRef, String filePath)
	{
		state(inputRequestRef).localFilePath = filePath;
	}

	static synchronized void nativeSetInputQueueName(MOMerInputRequest self, long inputRequestRef, String queueName)
	{
		state(inputRequestRef).queueName = queueName;
	}

	/**
	 * Keeps the metadata as field name = text of the value (entries without a value are left out).
	 */
	static synchronized void nativeSetMetadata(MOMerInputRequest self, long inputRequestRef, Map metadata)
	{
		InputRequestState req = state(inputRequestRef);
		req.metadata.clear();
		if (metadata != null)
		{
			for (Object o : metadata.entrySet())
			{
				Map.Entry<?, ?> e = (Map.Entry<?, ?>)o;
				if (e.getKey() != null && e.getValue() != null)
				{
					req.metadata.put(e.getKey().toString(), e.getValue().toString());
				}
			}
		}
	}

	static synchronized void nativeSetReplaceId(MOMerInputRequest self, long inputRequestRef, long replaceId)
	{
		state(inputRequestRef).replaceId = replaceId;
	}
}
