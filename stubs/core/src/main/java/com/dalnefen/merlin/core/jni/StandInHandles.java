// Stand-in (not project code): the handle table of the stand-in for the native library MOMerlinCoreJni;
// the "native references" the Java wrappers keep in _nativeRef are keys of this table.
package com.dalnefen.merlin.core.jni;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One thread-safe table of the objects behind native references, shared by all <code>*StandIn</code>
 * classes (handles cross classes: a query fills a record set, a fetch fills a byte buffer, ...). Handle
 * 0 is never used (0 means "absent" to the wrappers). Deleting an unknown or already deleted handle is
 * ignored (finalizers may run late).
 */
final class StandInHandles
{
	private StandInHandles()
	{
	}

	/**
	 * Adds an object and returns its new handle.
	 */
	static long add(Object obj)
	{
		if (obj == null)
		{
			throw new IllegalArgumentException("null native object");
		}
		long handle = _next.getAndAdd(16);
		_objects.put(handle, obj);
		return handle;
	}

	/**
	 * The object of the handle, which must be of the type.
	 *
	 * @throws IllegalStateException for 0, unknown, deleted or mistyped handles
	 */
	static <T> T get(long handle, Class<T> type)
	{
		Object obj = _objects.get(handle);
		if (obj == null)
		{
			throw new IllegalStateException("Stand-in native reference " + handle + " is unknown or was deleted (expected "
					+ type.getSimpleName() + ").");
		}
		if (!type.isInstance(obj))
		{
			throw new IllegalStateException("Stand-in native reference " + handle + " is a " + obj.getClass().getSimpleName()
					+ ", not a " + type.getSimpleName() + ".");
		}
		return type.cast(obj);
	}

	/**
	 * The object of the handle, or null when the handle is unknown or of another type.
	 */
	static <T> T find(long handle, Class<T> type)
	{
		Object obj = _objects.get(handle);
		return type.isInstance(obj) ? type.cast(obj) : null;
	}

	/**
	 * Removes the handle; unknown handles are ignored.
	 */
	static void remove(long handle)
	{
		if (handle != 0)
		{
			_objects.remove(handle);
		}
	}

	/**
	 * All live objects of the type.
	 */
	static <T> java.util.List<T> all(Class<T> type)
	{
		java.util.List<T> retVal = new java.util.ArrayList<T>();
		for (Object obj : _objects.values())
		{
			if (type.isInstance(obj))
			{
				retVal.add(type.cast(obj));
			}
		}
		return retVal;
	}

	private static final AtomicLong _next = new AtomicLong(0x10000);
	private static final Map<Long, Object> _objects = new ConcurrentHashMap<Long, Object>();
}
