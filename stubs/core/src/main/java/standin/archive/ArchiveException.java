// Stand-in (not project code): error of the stand-in archive server that replaces the one behind
// MOMerlinCoreJni; carries the status code the natives return.
package standin.archive;

/**
 * An archive operation failed with a status code (see {@link Status}) and a message for the user.
 */
public class ArchiveException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ArchiveException(int status, String message)
	{
		super(message);
		_status = status;
	}

	public ArchiveException(int status, String message, Throwable cause)
	{
		super(message, cause);
		_status = status;
	}

	public int getStatus()
	{
		return _status;
	}

	private final int _status;
}
