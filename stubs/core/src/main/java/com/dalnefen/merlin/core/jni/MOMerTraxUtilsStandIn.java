// Stand-in (not project code): the natives of MOMerTraxUtils from the missing library MOMerlinCoreJni:
// the web password encoding that the archive's web pages use for the spassword value of merlin:// links,
// and the pages and users of the Trax assignment system the archive links to (standin.archive.TraxDirectory).
package com.dalnefen.merlin.core.jni;

import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.archive.ArchiveException;
import standin.archive.Session;
import standin.archive.Status;
import standin.archive.TraxDirectory;

/**
 * Stand-in natives of {@link MOMerTraxUtils}. The stand-in archive's web encoding of a password is the
 * hexadecimal form of its UTF-8 bytes (two digits a byte), which passes unchanged in a URL query; it
 * hides nothing. Decoding text that is not such a form gives null, as no password.
 */
final class MOMerTraxUtilsStandIn
{
	private MOMerTraxUtilsStandIn()
	{
	}

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	static String nativeWebMasterPasswordEncode(String password)
	{
		if (password == null)
		{
			return null;
		}
		byte[] bytes = password.getBytes(StandardCharsets.UTF_8);
		StringBuilder retVal = new StringBuilder(bytes.length * 2);
		for (byte b : bytes)
		{
			retVal.append(HEX_DIGITS[(b >> 4) & 0xf]).append(HEX_DIGITS[b & 0xf]);
		}
		return retVal.toString();
	}

	static String nativeWebMasterPasswordDecode(String encodedPw)
	{
		if (encodedPw == null || (encodedPw.length() % 2) != 0)
		{
			return null;
		}
		byte[] bytes = new byte[encodedPw.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			int high = Character.digit(encodedPw.charAt(2 * i), 16);
			int low = Character.digit(encodedPw.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0)
			{
				return null;
			}
			bytes[i] = (byte)((high << 4) | low);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * The native Trax utilities of a session: the archive's Trax settings.
	 */
	static final class TraxUtilsState
	{
		TraxUtilsState(Session session, TraxDirectory trax)
		{
			this.session = session;
			this.trax = trax;
		}

		final Session session;
		final TraxDirectory trax;
	}

	private static TraxUtilsState state(long nativeRef)
	{
		return StandInHandles.get(nativeRef, TraxUtilsState.class);
	}

	/** The assignment page of the Trax id; the code asks for id 0000 to learn the list address. */
	static String nativeGetTraxAssignmentUrl(MOMerTraxUtils self, long nativeRef, String traxID)
	{
		TraxUtilsState trax = state(nativeRef);
		return trax.trax.pageUrl("view", "assign", traxID, trax.session.getUser());
	}

	static String nativeGetTraxEditUserUrl(MOMerTraxUtils self, long nativeRef, String traxUserID)
	{
		TraxUtilsState trax = state(nativeRef);
		return trax.trax.pageUrl("edit", "user", traxUserID, trax.session.getUser());
	}

	static String nativeGetTraxContactSearchUrl(MOMerTraxUtils self, long nativeRef)
	{
		TraxUtilsState trax = state(nativeRef);
		return trax.trax.pageUrl("search", "contact", null, trax.session.getUser());
	}

	/**
	 * The users whose full name is (exact) or contains the name, case ignored; each element owns a new
	 * handle.
	 */
	static int nativeFetchTraxUsersByName(MOMerTraxUtils self, long nativeRef, String userName, boolean isExact,
			MOIIdler idler, Object idlerParam, StringBuffer outErrMsg, Object[] outIndirectUserInfoList)
	{
		if (StandInSupport.shouldCancel(idler, idlerParam))
		{
			return StandInSupport.canceled(outErrMsg);
		}
		try
		{
			TraxUtilsState trax = state(nativeRef);
			StandInSupport.checkOpen(trax.session);
			List<Integer> ids = trax.trax.usersWithName(userName, isExact);
			MOMerTraxUserInfo[] retVal = new MOMerTraxUserInfo[ids.size()];
			for (int i = 0; i < retVal.length; i++)
			{
				MOMerTraxUserInfoStandIn.TraxUserInfoState info = new MOMerTraxUserInfoStandIn.TraxUserInfoState();
				info.fill(ids.get(i), trax.trax.user(ids.get(i)));
				retVal[i] = new MOMerTraxUserInfo(StandInHandles.add(info), true);
			}
			outIndirectUserInfoList[0] = retVal;
			return Status.OK;
		}
		catch (ArchiveException e)
		{
			return StandInSupport.fail(outErrMsg, e);
		}
		catch (RuntimeException e)
		{
			return StandInSupport.failUnexpected(outErrMsg, e);
		}
	}
}
