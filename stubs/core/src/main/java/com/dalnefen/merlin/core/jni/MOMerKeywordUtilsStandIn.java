// Stand-in (not project code): the natives of MOMerKeywordUtils from the missing library MOMerlinCoreJni:
// the archive's keyword list (count, a page from a word, add, delete, replace).
package com.dalnefen.merlin.core.jni;

import java.util.List;

import standin.archive.ArchiveException;
import standin.archive.KeywordList;
import standin.archive.Session;

/**
 * Stand-in natives of {@link MOMerKeywordUtils}, served by the session archive's
 * {@link KeywordList}.
 */
final class MOMerKeywordUtilsStandIn
{
	private MOMerKeywordUtilsStandIn()
	{
	}

	/**
	 * The native keyword utilities of a session.
	 */
	static final class KeywordUtilsState
	{
		KeywordUtilsState(Session session)
		{
			this.session = session;
		}

		final Session session;
	}

	private static Session session(long nativeRef) throws ArchiveException
	{
		return StandInSupport.checkOpen(StandInHandles.get(nativeRef, KeywordUtilsState.class).session);
	}

	static int nativeFetchKeywordListAt(MOMerKeywordUtils self, long nativeRef, String keywordStart, int keywordLimit,
			MOIIdler idler, Object idlerParam, StringBuffer outErrMsg, Object[] outIndirectKeywordList)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			List<String> page = session(nativeRef).getArchive().getKeywordList().listAt(keywordStart, keywordLimit);
			outIndirectKeywordList[0] = page.toArray(new String[page.size()]);
		});
	}

	static int nativeAddKeyword(MOMerKeywordUtils self, long nativeRef, String keyword, MOIIdler idler, Object idlerParam,
			StringBuffer outErrMsg)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			Session session = session(nativeRef);
			session.getArchive().getKeywordList().add(session.getUser(), keyword);
		});
	}

	static int nativeDeleteKeyword(MOMerKeywordUtils self, long nativeRef, String keyword, MOIIdler idler,
			Object idlerParam, StringBuffer outErrMsg)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			Session session = session(nativeRef);
			session.getArchive().getKeywordList().remove(session.getUser(), keyword);
		});
	}

	static int nativeReplaceKeyword(MOMerKeywordUtils self, long nativeRef, String keyword, String replaceWith,
			MOIIdler idler, Object idlerParam, StringBuffer outErrMsg)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			Session session = session(nativeRef);
			session.getArchive().getKeywordList().replace(session.getUser(), keyword, replaceWith);
		});
	}
}
