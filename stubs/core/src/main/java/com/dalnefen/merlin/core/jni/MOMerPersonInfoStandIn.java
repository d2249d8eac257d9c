// Stand-in (not project code): the natives of MOMerPersonInfo from the missing library MOMerlinCoreJni
// (a person record: id, accepted flag, person, modifier).
package com.dalnefen.merlin.core.jni;

import standin.archive.Taxonomy;

/**
 * Stand-in natives of {@link MOMerPersonInfo}: a plain person record; unset texts read as "".
 */
final class MOMerPersonInfoStandIn
{
	private MOMerPersonInfoStandIn()
	{
	}

	/**
	 * The native person record.
	 */
	static final class PersonInfoState
	{
		int id;
		boolean accepted;
		String person = "";
		String modifier = "";

		PersonInfoState()
		{
		}

		PersonInfoState(Taxonomy.Person p)
		{
			id = p.id;
			accepted = p.accepted;
			person = p.person;
			modifier = p.modifier;
		}
	}

	static PersonInfoState state(long nativeRef)
	{
		return StandInHandles.get(nativeRef, PersonInfoState.class);
	}

	static long newNativeReference(MOMerPersonInfo self)
	{
		return StandInHandles.add(new PersonInfoState());
	}

	static void deleteNativeReference(MOMerPersonInfo self, long nativeRef)
	{
		StandInHandles.remove(nativeRef);
	}

	static boolean nativeIsAccepted(MOMerPersonInfo self, long nativeRef)
	{
		return state(nativeRef).accepted;
	}

	static void nativeSetAccepted(MOMerPersonInfo self, long nativeRef, boolean isAccepted)
	{
		state(nativeRef).accepted = isAccepted;
	}

	static String nativeGetPerson(MOMerPersonInfo self, long nativeRef)
	{
		return state(nativeRef).person;
	}

	static void nativeSetPerson(MOMerPersonInfo self, long nativeRef, String person)
	{
		state(nativeRef).person = (person == null) ? "" : person;
	}

	static String nativeGetModifier(MOMerPersonInfo self, long nativeRef)
	{
		return state(nativeRef).modifier;
	}

	static void nativeSetModifier(MOMerPersonInfo self, long nativeRef, String modifier)
	{
		state(nativeRef).modifier = (modifier == null) ? "" : modifier;
	}
}
