// Stand-in (not project code): the natives of MOMerSubject from the missing library MOMerlinCoreJni
// (a read-only subject of the stand-in archive).
package com.dalnefen.merlin.core.jni;

import standin.archive.Subject;

/**
 * Stand-in natives of {@link MOMerSubject}. A new, unfilled subject has id 0 and no name.
 */
final class MOMerSubjectStandIn
{
	private MOMerSubjectStandIn()
	{
	}

	/**
	 * The native subject object.
	 */
	static final class SubjectState
	{
		SubjectState(Subject subject)
		{
			this.subject = subject;
		}

		final Subject subject;
	}

	private static Subject subject(long nativeRef)
	{
		return StandInHandles.get(nativeRef, SubjectState.class).subject;
	}

	static long newNativeReference(MOMerSubject self)
	{
		return StandInHandles.add(new SubjectState(null));
	}

	static void deleteNativeReference(MOMerSubject self, long nativeRef)
	{
		StandInHandles.remove(nativeRef);
	}

	static int nativeId(MOMerSubject self, long nativeRef)
	{
		Subject s = subject(nativeRef);
		return (s == null) ? 0 : s.getId();
	}

	static String nativeGetName(MOMerSubject self, long nativeRef)
	{
		Subject s = subject(nativeRef);
		return (s == null) ? "" : s.getName();
	}

	/** The subject's query (text form of standin.archive.QuerySpec). */
	static String nativeGetParams(MOMerSubject self, long nativeRef)
	{
		Subject s = subject(nativeRef);
		return (s == null) ? "" : s.getParams();
	}

	/** True for subjects without children. */
	static boolean nativeTerminate(MOMerSubject self, long nativeRef)
	{
		Subject s = subject(nativeRef);
		return s == null || s.isLeaf();
	}

	static int nativeSortOrder(MOMerSubject self, long nativeRef)
	{
		Subject s = subject(nativeRef);
		return (s == null) ? 0 : s.getSortOrder();
	}

	static String nativeGetDateKey(MOMerSubject self, long nativeRef)
	{
		Subject s = subject(nativeRef);
		return (s == null) ? "" : s.getDateKey();
	}
}
