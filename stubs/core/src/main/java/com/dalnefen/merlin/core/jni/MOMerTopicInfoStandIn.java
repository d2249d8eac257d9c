// Stand-in (not project code): the natives of MOMerTopicInfo from the missing library MOMerlinCoreJni
// (a topic record: id, accepted flag, level values).
package com.dalnefen.merlin.core.jni;

import java.util.ArrayList;
import java.util.List;

import standin.archive.Taxonomy;

/**
 * Stand-in natives of {@link MOMerTopicInfo}: a plain topic record of up to 10 levels; an unset level
 * reads as "".
 */
final class MOMerTopicInfoStandIn
{
	private MOMerTopicInfoStandIn()
	{
	}

	/**
	 * The native topic record.
	 */
	static final class TopicInfoState
	{
		int id;
		boolean accepted;
		final String[] levels = new String[Taxonomy.MAX_LEVELS];

		TopicInfoState()
		{
		}

		TopicInfoState(Taxonomy.Topic topic)
		{
			id = topic.id;
			accepted = topic.accepted;
			for (int i = 0; i < topic.levels.size() && i < levels.length; i++)
			{
				levels[i] = topic.levels.get(i);
			}
		}

		/** The level values from level 1 to the first unset one. */
		synchronized List<String> path()
		{
			List<String> retVal = new ArrayList<String>();
			for (String level : levels)
			{
				if (level == null || level.length() == 0)
				{
					break;
				}
				retVal.add(level);
			}
			return retVal;
		}
	}

	static TopicInfoState state(long nativeRef)
	{
		return StandInHandles.get(nativeRef, TopicInfoState.class);
	}

	static long newNativeReference(MOMerTopicInfo self)
	{
		return StandInHandles.add(new TopicInfoState());
	}

	static void deleteNativeReference(MOMerTopicInfo self, long nativeRef)
	{
		StandInHandles.remove(nativeRef);
	}

	static boolean nativeIsAccepted(MOMerTopicInfo self, long nativeRef)
	{
		return state(nativeRef).accepted;
	}

	static void nativeSetAccepted(MOMerTopicInfo self, long nativeRef, boolean isAccepted)
	{
		state(nativeRef).accepted = isAccepted;
	}

	static String nativeGetLevelValue(MOMerTopicInfo self, long nativeRef, int oneBasedLevelNum)
	{
		TopicInfoState s = state(nativeRef);
		synchronized (s)
		{
			if (oneBasedLevelNum < 1 || oneBasedLevelNum > s.levels.length || s.levels[oneBasedLevelNum - 1] == null)
			{
				return "";
			}
			return s.levels[oneBasedLevelNum - 1];
		}
	}

	static void nativeSetLevelValue(MOMerTopicInfo self, long nativeRef, int oneBasedLevelNum, String value)
	{
		TopicInfoState s = state(nativeRef);
		synchronized (s)
		{
			if (oneBasedLevelNum >= 1 && oneBasedLevelNum <= s.levels.length)
			{
				s.levels[oneBasedLevelNum - 1] = value;
			}
		}
	}
}
