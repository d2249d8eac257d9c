// Stand-in (not project code): the natives of MOMerSelectSet from the missing library MOMerlinCoreJni
// (an ordered set of record ids).
package com.dalnefen.merlin.core.jni;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in natives of {@link MOMerSelectSet}; the set keeps insertion order. The delimited form is the
 * ids joined with the delimiter; reading it adds to the set.
 */
final class MOMerSelectSetStandIn
{
	private MOMerSelectSetStandIn()
	{
	}

	/**
	 * The native set.
	 */
	static final class SelectSetState
	{
		final Set<Long> ids = new LinkedHashSet<Long>();
	}

	static SelectSetState state(long nativeRef)
	{
		return StandInHandles.get(nativeRef, SelectSetState.class);
	}

	static long newNativeReference(MOMerSelectSet self)
	{
		return StandInHandles.add(new SelectSetState());
	}

	static void deleteNativeReference(MOMerSelectSet self, long nativeRef)
	{
		StandInHandles.remove(nativeRef);
	}

	static long nativeSize(MOMerSelectSet self, long nativeRef)
	{
		SelectSetState set = state(nativeRef);
		synchronized (set)
		{
			return set.ids.size();
		}
	}

	static void nativeAdd(MOMerSelectSet self, long nativeRef, long identifier)
	{
		SelectSetState set = state(nativeRef);
		synchronized (set)
		{
			set.ids.add(identifier);
		}
	}

	static boolean nativeRemove(MOMerSelectSet self, long nativeRef, long identifier)
	{
		SelectSetState set = state(nativeRef);
		synchronized (set)
		{
			return set.ids.remove(identifier);
		}
	}

	static boolean nativeContains(MOMerSelectSet self, long nativeRef, long identifier)
	{
		SelectSetState set = state(nativeRef);
		synchronized (set)
		{
			return set.ids.contains(identifier);
		}
	}

	static void nativeClear(MOMerSelectSet self, long nativeRef)
	{
		SelectSetState set = state(nativeRef);
		synchronized (set)
		{
			set.ids.clear();
		}
	}

	@SuppressWarnings("unchecked")
	static void nativeFillSet(MOMerSelectSet self, long nativeRef, HashSet set)
	{
		SelectSetState state = state(nativeRef);
		synchronized (state)
		{
			set.addAll(state.ids);
		}
	}
}
