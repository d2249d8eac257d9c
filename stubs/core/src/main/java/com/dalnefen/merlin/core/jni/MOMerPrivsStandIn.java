// Stand-in (not project code): the natives of MOMerPrivs from the missing library MOMerlinCoreJni: the
// privileges of the logged-in user, from users.properties of the stand-in archive.
package com.dalnefen.merlin.core.jni;

import standin.archive.Session;

/**
 * Stand-in natives of {@link MOMerPrivs}; each answers whether the session's user has the privilege of
 * the same name (see standin.archive.User.PRIVILEGES).
 */
final class MOMerPrivsStandIn
{
	private MOMerPrivsStandIn()
	{
	}

	/**
	 * The native privileges object of a session.
	 */
	static final class PrivsState
	{
		PrivsState(Session session)
		{
			this.session = session;
		}

		final Session session;
	}

	private static boolean has(long nativeRef, String privilege)
	{
		return StandInHandles.get(nativeRef, PrivsState.class).session.getUser().hasPrivilege(privilege);
	}

	static boolean nativeIsAdministrator(MOMerPrivs self, long nativeRef)
	{
		return has(nativeRef, "administrator");
	}

	static boolean nativeCanProtect(MOMerPrivs self, long nativeRef)
	{
		return has(nativeRef, "protect");
	}

	static boolean nativeCanUnprotect(MOMerPrivs self, long nativeRef)
	{
		return has(nativeRef, "unprotect");
	}

	static boolean nativeCanLibrarianCheck(MOMerPrivs self, long nativeRef)
	{
		return has(nativeRef, "librarianCheck");
	}

	static boolean nativeCanEdit(MOMerPrivs self, long nativeRef)
	{
		return has(nativeRef, "edit");
	}

	static boolean nativeCanMaintainKeywordList(MOMerPrivs self, long nativeRef)
	{
		return has(nativeRef, "maintainKeywordList");
	}

	static boolean nativeCanEditPublicationHistory(MOMerPrivs self, long nativeRef)
	{
		return has(nativeRef, "editPublicationHistory");
	}

	static boolean nativeCanEditTextObjects(MOMerPrivs self, long nativeRef)
	{
		return has(nativeRef, "editTextObjects");
	}

	static boolean nativeCanDeleteObjects(MOMerPrivs self, long nativeRef)
	{
		return has(nativeRef, "deleteObjects");
	}

	static boolean nativeCanDeleteCheckedObjects(MOMerPrivs self, long nativeRef)
	{
		return has(nativeRef, "deleteCheckedObjects");
	}

	static boolean nativeCanCrop(MOMerPrivs self, long nativeRef)
	{
		return has(nativeRef, "crop");
	}

	static boolean nativeCanEditSharedProjects(MOMerPrivs self, long nativeRef)
	{
		return has(nativeRef, "editSharedProjects");
	}

	static boolean nativeCanDeleteSharedProjects(MOMerPrivs self, long nativeRef)
	{
		return has(nativeRef, "deleteSharedProjects");
	}

	static boolean nativeCanMoveSharedProjects(MOMerPrivs self, long nativeRef)
	{
		return has(nativeRef, "moveSharedProjects");
	}

	static boolean nativeCanOutput(MOMerPrivs self, long nativeRef)
	{
		return has(nativeRef, "output");
	}

	static boolean nativeCanSaveQueries(MOMerPrivs self, long nativeRef)
	{
		return has(nativeRef, "saveQueries");
	}

	static boolean nativeCanEditLinks(MOMerPrivs self, long nativeRef)
	{
		return has(nativeRef, "editLinks");
	}

	static boolean nativeCanConfigureViews(MOMerPrivs self, long nativeRef)
	{
		return has(nativeRef, "configureViews");
	}

	static boolean nativeCanChangePassword(MOMerPrivs self, long nativeRef)
	{
		return has(nativeRef, "changePassword");
	}

	static boolean nativeCanUpload(MOMerPrivs self, long nativeRef)
	{
		return has(nativeRef, "upload");
	}

	static boolean nativeCanEditSpecialInstructions(MOMerPrivs self, long nativeRef)
	{
		return has(nativeRef, "editSpecialInstructions");
	}
}
