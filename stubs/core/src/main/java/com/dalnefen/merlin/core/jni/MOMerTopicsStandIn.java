// Stand-in (not project code): the natives of MOMerTopics from the missing library MOMerlinCoreJni:
// the topics table of the stand-in archive's taxonomy (taxonomy.properties).
package com.dalnefen.merlin.core.jni;

import java.util.List;

import standin.archive.ArchiveException;
import standin.archive.Session;
import standin.archive.Taxonomy;

/**
 * Stand-in natives of {@link MOMerTopics}. Topics are named by their level values (the ids the client
 * leaves unset); see {@link Taxonomy} for the rules.
 */
final class MOMerTopicsStandIn
{
	private MOMerTopicsStandIn()
	{
	}

	/**
	 * The native topics table of a session.
	 */
	static final class TopicsState
	{
		TopicsState(Session session)
		{
			this.session = session;
		}

		final Session session;
	}

	private static Session session(long nativeRef) throws ArchiveException
	{
		return StandInSupport.checkOpen(StandInHandles.get(nativeRef, TopicsState.class).session);
	}

	private static MOMerTopicInfo[] infos(List<Taxonomy.Topic> topics)
	{
		MOMerTopicInfo[] retVal = new MOMerTopicInfo[topics.size()];
		for (int i = 0; i < retVal.length; i++)
		{
			retVal[i] = new MOMerTopicInfo(StandInHandles.add(new MOMerTopicInfoStandIn.TopicInfoState(topics.get(i))), true);
		}
		return retVal;
	}

	static int nativeSearchTopics(MOMerTopics self, long nativeRef, String searchText, int searchMode, int acceptedMode,
			MOIIdler idler, Object idlerParam, StringBuffer outErrMsg, Object[] outIndirectInfoList)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			Taxonomy taxonomy = session(nativeRef).getArchive().getTaxonomy();
			outIndirectInfoList[0] = infos(taxonomy.searchTopics(searchText, searchMode, acceptedMode));
		});
	}

	static int nativeFetchTopics(MOMerTopics self, long nativeRef, long filterRef, int acceptedMode, MOIIdler idler,
			Object idlerParam, StringBuffer outErrMsg, Object[] outIndirectInfoList)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			Taxonomy taxonomy = session(nativeRef).getArchive().getTaxonomy();
			outIndirectInfoList[0] = infos(taxonomy.fetchTopics(MOMerTopicInfoStandIn.state(filterRef).path(), acceptedMode));
		});
	}

	static int nativeCreateTopic(MOMerTopics self, long nativeRef, long topicInfoRef, MOIIdler idler, Object idlerParam,
			StringBuffer outErrMsg)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			Session session = session(nativeRef);
			MOMerTopicInfoStandIn.TopicInfoState info = MOMerTopicInfoStandIn.state(topicInfoRef);
			Taxonomy.Topic topic = session.getArchive().getTaxonomy().createTopic(session.getUser(), info.path(), info.accepted);
			info.id = topic.id;
		});
	}

	static int nativeDeleteTopic(MOMerTopics self, long nativeRef, long topicInfoRef, MOIIdler idler, Object idlerParam,
			StringBuffer outErrMsg)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			Session session = session(nativeRef);
			session.getArchive().getTaxonomy().deleteTopic(session.getUser(), MOMerTopicInfoStandIn.state(topicInfoRef).path());
		});
	}

	static int nativeChangeTopic(MOMerTopics self, long nativeRef, long topicInfoRef, long newTopicInfoRef, MOIIdler idler,
			Object idlerParam, StringBuffer outErrMsg)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			Session session = session(nativeRef);
			MOMerTopicInfoStandIn.TopicInfoState newInfo = MOMerTopicInfoStandIn.state(newTopicInfoRef);
			session.getArchive().getTaxonomy().changeTopic(session.getUser(), MOMerTopicInfoStandIn.state(topicInfoRef).path(),
					newInfo.path(), newInfo.accepted);
		});
	}
}
