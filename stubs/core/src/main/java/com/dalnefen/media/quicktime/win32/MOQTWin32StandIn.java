// Stand-in (not project code): the natives of MOQTWin32 from the missing library momediaimpl-win32
// (QuickTime start-up and shut-down), and the handle table of the stand-in movies and movie views.
package com.dalnefen.media.quicktime.win32;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in natives of {@link MOQTWin32}: a plain player with no decoder behind it. Dispose drops every
 * movie and view handle. Handle 0 is never used (0 means "no movie" or "no component" to the wrappers).
 */
final class MOQTWin32StandIn
{
	private MOQTWin32StandIn()
	{
	}

	static synchronized boolean _nativeInitQuickTime(Map<?, ?> httpProxySettings, Map<?, ?> httpsProxySettings)
	{
		_isInitialized = true;
		return true;
	}

	static synchronized void _nativeDisposeQuickTime()
	{
		_isInitialized = false;
		_objects.clear();
	}

	static synchronized boolean isInitialized()
	{
		return _isInitialized;
	}

	/**
	 * Adds a movie or view and returns its new handle.
	 */
	static long addHandle(Object obj)
	{
		long handle = _next.getAndAdd(16);
		_objects.put(handle, obj);
		return handle;
	}

	/**
	 * The object of the handle, or null when the handle is 0, unknown, deleted or of another type.
	 */
	static <T> T findHandle(long handle, Class<T> type)
	{
		Object obj = _objects.get(handle);
		return type.isInstance(obj) ? type.cast(obj) : null;
	}

	static void removeHandle(long handle)
	{
		_objects.remove(handle);
	}

	private static boolean _isInitialized;
	private static final AtomicLong _next = new AtomicLong(0x10000);
	private static final Map<Long, Object> _objects = new ConcurrentHashMap<Long, Object>();
}
