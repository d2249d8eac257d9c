// Stand-in (not project code): the natives of MOMerSubjectMgr from the missing library MOMerlinCoreJni:
// the subject tree of the stand-in archive (subjects.properties).
package com.dalnefen.merlin.core.jni;

import java.util.ArrayList;
import java.util.List;

import standin.archive.Session;
import standin.archive.Status;
import standin.archive.Subject;

/**
 * Stand-in natives of {@link MOMerSubjectMgr}.
 */
final class MOMerSubjectMgrStandIn
{
	private MOMerSubjectMgrStandIn()
	{
	}

	/**
	 * The native subject manager of a session.
	 */
	static final class SubjectMgrState
	{
		SubjectMgrState(Session session)
		{
			this.session = session;
		}

		final Session session;
	}

	private static Session session(long nativeRef)
	{
		return StandInHandles.get(nativeRef, SubjectMgrState.class).session;
	}

	/**
	 * The children of a subject (0: the top level) as new MOMerSubject objects.
	 */
	static int nativeFetchSubjectList(MOMerSubjectMgr self, long nativeRef, int parentId, MOIIdler idler,
			Object callerData, StringBuffer errMsg, Object[] indirBridgedSubjectList)
	{
		if (StandInSupport.shouldCancel(idler, callerData))
		{
			return StandInSupport.canceled(errMsg);
		}
		Session session = session(nativeRef);
		if (!session.isOpen())
		{
			return StandInSupport.fail(errMsg, Status.NOT_LOGGED_IN, "You must be logged in.");
		}
		List<MOMerSubject> children = new ArrayList<MOMerSubject>();
		for (Subject subject : session.getArchive().getSubjects())
		{
			if (subject.getParentId() == parentId && subject.getId() != parentId)
			{
				children.add(new MOMerSubject(StandInHandles.add(new MOMerSubjectStandIn.SubjectState(subject)), true));
			}
		}
		indirBridgedSubjectList[0] = children.toArray(new MOMerSubject[children.size()]);
		return Status.OK;
	}
}
