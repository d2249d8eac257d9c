// Stand-in (not project code): the natives of MOMerThesaurusAdmin from the missing library
// MOMerlinCoreJni: the thesaurus of the stand-in archive (thesaurus.properties).
package com.dalnefen.merlin.core.jni;

import java.util.List;

import standin.archive.ArchiveException;
import standin.archive.Session;
import standin.archive.Thesaurus;

/**
 * Stand-in natives of {@link MOMerThesaurusAdmin}; see {@link Thesaurus} for the rules.
 */
final class MOMerThesaurusAdminStandIn
{
	private MOMerThesaurusAdminStandIn()
	{
	}

	/**
	 * The native thesaurus administration object of a session.
	 */
	static final class ThesaurusAdminState
	{
		ThesaurusAdminState(Session session)
		{
			this.session = session;
		}

		final Session session;
	}

	private static Session session(long nativeRef) throws ArchiveException
	{
		return StandInSupport.checkOpen(StandInHandles.get(nativeRef, ThesaurusAdminState.class).session);
	}

	private static Thesaurus thesaurus(long nativeRef) throws ArchiveException
	{
		return session(nativeRef).getArchive().getThesaurus();
	}

	static int nativeGetParentWordList(MOMerThesaurusAdmin self, long nativeRef, MOIIdler idler, Object userDat,
			Object[] outStringArray, StringBuffer errMsg)
	{
		return StandInSupport.run(idler, userDat, errMsg, () ->
		{
			List<String> words = thesaurus(nativeRef).parentWords();
			outStringArray[0] = words.toArray(new String[words.size()]);
		});
	}

	static int nativeDeleteParentWord(MOMerThesaurusAdmin self, long nativeRef, String parentWord, MOIIdler idler,
			Object userDat, StringBuffer errMsg)
	{
		return StandInSupport.run(idler, userDat, errMsg, () ->
		{
			thesaurus(nativeRef).deleteParentWord(session(nativeRef).getUser(), parentWord);
		});
	}

	static int nativeGetChildWordsForParent(MOMerThesaurusAdmin self, long nativeRef, String parentWord, MOIIdler idler,
			Object userDat, Object[] outStringArray, StringBuffer errMsg)
	{
		return StandInSupport.run(idler, userDat, errMsg, () ->
		{
			List<String> words = thesaurus(nativeRef).childWords(parentWord);
			outStringArray[0] = words.toArray(new String[words.size()]);
		});
	}

	static int nativeAddChildWordForParent(MOMerThesaurusAdmin self, long nativeRef, String parentWord, String childWord,
			MOIIdler idler, Object userDat, StringBuffer errMsg)
	{
		return StandInSupport.run(idler, userDat, errMsg, () ->
		{
			thesaurus(nativeRef).addChildWord(session(nativeRef).getUser(), parentWord, childWord);
		});
	}

	static int nativeRemoveChildWordForParent(MOMerThesaurusAdmin self, long nativeRef, String parentWord,
			String childWord, MOIIdler idler, Object userDat, StringBuffer errMsg)
	{
		return StandInSupport.run(idler, userDat, errMsg, () ->
		{
			thesaurus(nativeRef).removeChildWord(session(nativeRef).getUser(), parentWord, childWord);
		});
	}

	static int nativeReplaceChildWordForParent(MOMerThesaurusAdmin self, long nativeRef, String parentWord,
			String oldChildWord, String newChildWord, MOIIdler idler, Object userDat, StringBuffer errMsg)
	{
		return StandInSupport.run(idler, userDat, errMsg, () ->
		{
			thesaurus(nativeRef).replaceChildWord(session(nativeRef).getUser(), parentWord, oldChildWord, newChildWord);
		});
	}
}
