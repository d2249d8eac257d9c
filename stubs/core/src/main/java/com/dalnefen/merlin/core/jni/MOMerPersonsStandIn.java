// Stand-in (not project code): the natives of MOMerPersons from the missing library MOMerlinCoreJni:
// the persons table of the stand-in archive's taxonomy (taxonomy.properties).
package com.dalnefen.merlin.core.jni;

import java.util.List;

import standin.archive.ArchiveException;
import standin.archive.Session;
import standin.archive.Taxonomy;

/**
 * Stand-in natives of {@link MOMerPersons}. Persons are named by person and modifier (the ids the
 * client leaves unset); fetching takes the prefix of the person the client passes as filter. See
 * {@link Taxonomy} for the rules.
 */
final class MOMerPersonsStandIn
{
	private MOMerPersonsStandIn()
	{
	}

	/**
	 * The native persons table of a session.
	 */
	static final class PersonsState
	{
		PersonsState(Session session)
		{
			this.session = session;
		}

		final Session session;
	}

	private static Session session(long nativeRef) throws ArchiveException
	{
		return StandInSupport.checkOpen(StandInHandles.get(nativeRef, PersonsState.class).session);
	}

	private static MOMerPersonInfo[] infos(List<Taxonomy.Person> persons)
	{
		MOMerPersonInfo[] retVal = new MOMerPersonInfo[persons.size()];
		for (int i = 0; i < retVal.length; i++)
		{
			retVal[i] = new MOMerPersonInfo(StandInHandles.add(new MOMerPersonInfoStandIn.PersonInfoState(persons.get(i))), true);
		}
		return retVal;
	}

	static int nativeSearchPersons(MOMerPersons self, long nativeRef, String searchText, int searchMode, int acceptedMode,
			MOIIdler idler, Object idlerParam, StringBuffer outErrMsg, Object[] outIndirectInfoList)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			Taxonomy taxonomy = session(nativeRef).getArchive().getTaxonomy();
			outIndirectInfoList[0] = infos(taxonomy.searchPersons(searchText, searchMode, acceptedMode));
		});
	}

	static int nativeFetchPersons(MOMerPersons self, long nativeRef, String filterStr, int acceptedMode, MOIIdler idler,
			Object idlerParam, StringBuffer outErrMsg, Object[] outIndirectInfoList)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			Taxonomy taxonomy = session(nativeRef).getArchive().getTaxonomy();
			outIndirectInfoList[0] = infos(taxonomy.fetchPersons(filterStr, acceptedMode));
		});
	}

	static int nativeCreatePerson(MOMerPersons self, long nativeRef, long newPersonInfoRef, MOIIdler idler,
			Object idlerParam, StringBuffer outErrMsg)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			Session session = session(nativeRef);
			MOMerPersonInfoStandIn.PersonInfoState info = MOMerPersonInfoStandIn.state(newPersonInfoRef);
			info.id = session.getArchive().getTaxonomy().createPerson(session.getUser(), info.person, info.modifier,
					info.accepted).id;
		});
	}

	static int nativeDeletePerson(MOMerPersons self, long nativeRef, long personInfoRef, MOIIdler idler,
			Object idlerParam, StringBuffer outErrMsg)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			Session session = session(nativeRef);
			MOMerPersonInfoStandIn.PersonInfoState info = MOMerPersonInfoStandIn.state(personInfoRef);
			session.getArchive().getTaxonomy().deletePerson(session.getUser(), info.person, info.modifier);
		});
	}

	static int nativeChangePerson(MOMerPersons self, long nativeRef, long existingPersonInfoRef, long newPersonInfoRef,
			MOIIdler idler, Object idlerParam, StringBuffer outErrMsg)
	{
		return StandInSupport.run(idler, idlerParam, outErrMsg, () ->
		{
			Session session = session(nativeRef);
			MOMerPersonInfoStandIn.PersonInfoState old = MOMerPersonInfoStandIn.state(existingPersonInfoRef);
			MOMerPersonInfoStandIn.PersonInfoState info = MOMerPersonInfoStandIn.state(newPersonInfoRef);
			session.getArchive().getTaxonomy().changePerson(session.getUser(), old.person, old.modifier, info.person,
					info.modifier, info.accepted);
		});
	}
}
