// Stand-in (not project code): the natives of MOMerTraxUserInfo from the missing library MOMerlinCoreJni:
// one user (contact) of the Trax assignment system, with its values by Trax field id.
package com.dalnefen.merlin.core.jni;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in natives of {@link MOMerTraxUserInfo}. Field ids are those of
 * {@link MOMerTraxUserInfo.TraxFieldID}; an unset field or an unknown id has no value (null).
 */
final class MOMerTraxUserInfoStandIn
{
	private MOMerTraxUserInfoStandIn()
	{
	}

	/**
	 * The native user info.
	 */
	static final class TraxUserInfoState
	{
		volatile int id;
		final Map<Integer, String> values = new ConcurrentHashMap<Integer, String>();

		/**
		 * Takes the values of a user of the Trax directory (by Trax field name).
		 */
		void fill(int userId, Map<String, String> fields)
		{
			id = userId;
			values.clear();
			for (Map.Entry<String, String> e : fields.entrySet())
			{
				int fieldId = MOMerTraxUserInfo.TraxFieldID.getFieldIdForName(e.getKey());
				if (fieldId >= 0 && e.getValue() != null)
				{
					values.put(fieldId, e.getValue());
				}
			}
		}
	}

	private static TraxUserInfoState state(long nativeRef)
	{
		return StandInHandles.get(nativeRef, TraxUserInfoState.class);
	}

	static long newNativeReference(MOMerTraxUserInfo self)
	{
		return StandInHandles.add(new TraxUserInfoState());
	}

	static void deleteNativeReference(MOMerTraxUserInfo self, long nativeRef)
	{
		StandInHandles.remove(nativeRef);
	}

	static int nativeGetId(MOMerTraxUserInfo self, long nativeRef)
	{
		return state(nativeRef).id;
	}

	static String nativeGetFieldValue(MOMerTraxUserInfo self, long nativeRef, int traxFieldId)
	{
		return state(nativeRef).values.get(traxFieldId);
	}
}
