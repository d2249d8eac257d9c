// Stand-in (not project code): status codes of the stand-in archive server that replaces the one
// behind MOMerlinCoreJni; the values are those the Java wrappers in com.dalnefen.merlin.core.jni map.
package standin.archive;

/**
 * Status codes returned by the stand-in natives (0 = success).
 */
public final class Status
{
	private Status()
	{
	}

	public static final int OK = 0;
	/** Wrong password; the server wrapper maps it to MOMCAuthenticationException. */
	public static final int INVALID_PASSWORD = 86;
	public static final int UNHANDLED_EXCEPTION = 1001;
	/** The idler asked to stop; mapped to MOMCCanceledException. */
	public static final int USER_CANCELED = 1002;
	public static final int PARAM_ERROR = 1003;
	/** Unknown user name or password; mapped to MOMCAuthenticationException. */
	public static final int INVALID_USERNAME_OR_PASSWORD = 1326;
	public static final int NOT_LOGGED_IN = 2001;
	/** Unknown user name; mapped to MOMCAuthenticationException. */
	public static final int INVALID_USERNAME = 2221;
	/** The archive is missing or unreadable. */
	public static final int ARCHIVE_UNAVAILABLE = 3001;
	/** The server address or port cannot be served by the stand-in. */
	public static final int ADDRESS_UNAVAILABLE = 3002;
	/** The user lacks the privilege for the operation. */
	public static final int ACCESS_DENIED = 3003;
	/** A record, node or other object does not exist. */
	public static final int NOT_FOUND = 3004;
	/** A value does not fit its field. */
	public static final int INVALID_VALUE = 3005;
	/** Writing the archive failed. */
	public static final int WRITE_FAILED = 3006;
}
