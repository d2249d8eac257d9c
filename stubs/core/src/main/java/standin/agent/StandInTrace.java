// Stand-in (not project code): optional tracing (agent option "trace") of the calls the stand-in agent
// routes away from the missing native libraries.
package standin.agent;

import java.util.Optional;

/**
 * Prints each former native call with its thread and first caller outside the wrapper class.
 */
public final class StandInTrace
{
	private StandInTrace()
	{
	}

	static void setEnabled(boolean flag)
	{
		_enabled = flag;
	}

	public static boolean isEnabled()
	{
		return _enabled;
	}

	public static void nativeCalled(String nativeName)
	{
		if (!_enabled)
		{
			return;
		}
		final String owner = nativeName.substring(0, nativeName.lastIndexOf('.', nativeName.indexOf('(')));
		Optional<StackWalker.StackFrame> caller = StackWalker.getInstance().walk(frames -> frames
				.filter(f -> !f.getClassName().equals(StandInTrace.class.getName())
						&& !f.getClassName().equals(owner))
				.findFirst());
		System.err.println("[standin] " + nativeName + " <- "
				+ caller.map(f -> f.getClassName() + "." + f.getMethodName() + ":" + f.getLineNumber()).orElse("?")
				+ " [" + Thread.currentThread().getName() + "]");
	}

	static void libraryReplaced(String libname)
	{
		if (_enabled)
		{
			System.err.println("[standin] library not loaded, natives served by stand-ins: " + libname);
		}
	}

	private static volatile boolean _enabled;
}
