/*
 * Maps a flat, one-level taxonomy of persons onto the native persons table through MOMerPersons.
 * Edits turn tags into MOMerPersonInfo records and send them as create, change or delete calls
 * with the cancel idler. Fetches and searches go the other way: each returned record becomes a
 * child tag under a parent and is logged in a per-parent map of added children. The accepted mode,
 * which follows the connection's administrator privilege, decides which records come back.
 * MOMCException failures from these calls are rethrown as connection exceptions.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCPersonTaxonomyTagInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyTagInterface;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class MOMerPersonsHierarchy extends MOMerAbstractTaxonomyHierarchy
{
	public MOMerPersonsHierarchy(MOMerConnection connection, MOMerPersons bridgedPersons, String dbFieldName) throws Exception
	{
		super(connection, dbFieldName);
		_init(bridgedPersons);
	}

	public MOMerPersons getBridgedPersons()
	{
		return _bridgedPersons;
	}

	@Override
	public int getMaxHierarchyDepth() {
		// With one level, every person is a direct child of the root.
		return 1;
	}

	@Override
	protected void changeEntry(MOMCTaxonomyTagInterface oldTag, MOMCTaxonomyTagInterface newTag, boolean isAccepted) throws MOMCException, MOMCCanceledException
	{
		MOMerPersons bridgedPersons = getBridgedPersons();
		
		// The accepted flag is set after construction, so it replaces any value taken from the
		// tag's payload.
		MOMerPersonInfo newPersonInfo = new MOMerPersonInfo(newTag);
		newPersonInfo.setAccepted(isAccepted);
		
		MOMerPersonInfo oldPersonInfo = new MOMerPersonInfo(oldTag);
		
		bridgedPersons.changePerson(oldPersonInfo, newPersonInfo, cancelIdler(), null);
	}
	
	@Override
	protected void createNewEntry(MOMCTaxonomyTagInterface parent, String tagText, boolean isAccepted) throws MOMCException, MOMCCanceledException
	{
		MOMerPersons bridgedPersons = getBridgedPersons();
		
		// tagText supplies person and modifier, for example "Smith-[Jr]". The parent only lends
		// its payload, whose accepted value the next line replaces.
		MOMerPersonInfo personInfo = new MOMerPersonInfo(parent, tagText);
		personInfo.setAccepted(isAccepted);
		
		bridgedPersons.createPerson(personInfo, cancelIdler(), null);
	}

    @Override
    protected MOMCTaxonomyTagInterface createTaxonomyTag(String person, MOMCTaxonomyTagInterface parent, boolean allowsChildren)
    {
    	MOMerPersonTaxonomyTag tag = new MOMerPersonTaxonomyTag(this, person, parent, allowsChildren);
		// New tags start as not accepted. loadPersonInfo then sets the flag from the fetched
		// record.
		setTagAccepted(tag, false);
		return tag;
	}

	@Override
	protected void deleteEntry(MOMCTaxonomyTagInterface tag) throws MOMCException, MOMCCanceledException
	{
		MOMerPersons bridgedPersons = getBridgedPersons();
		MOMerPersonInfo personInfo = new MOMerPersonInfo(tag);
		bridgedPersons.deletePerson(personInfo, cancelIdler(), null);
	}

	/**
	 * Fetch using the Persons.searchPersons method.
	 */
	@Override
	protected void doSearchTaxonomySearch(String searchText, int searchMode, Map outChildrenAddedByParentMap) throws MOMCCanceledException,
			MOMCConnectionException
	{
		MOMerPersons personsRef = getBridgedPersons();
		// With no bridged persons, or a null or empty search text, nothing is added.
		if ((personsRef != null) && (searchText != null) && (searchText.length() != 0)) {
			try {
				MOMerPersonInfo[] infos = personsRef.searchPersons(searchText, searchMode, getAcceptedMode(), cancelIdler(), null);
				// Search hits are placed under the root, not under a chosen parent.
				MOMCTaxonomyTagInterface root = getTaxonomyRoot();
				// A null result from the search adds nothing.
				for (int i = 0; infos != null && i < infos.length; i++) {
					MOMerPersonInfo info = infos[i];
					loadPersonInfo(root, info, outChildrenAddedByParentMap);
				}
			} catch (MOMCException me) {
				throw new MOMCConnectionException(me.getMessage());
			}
		}
	}

	/**
	 * fetch using the Persons.fetchPersons method.
	 */
	@Override
	protected MOMCTaxonomyTagInterface fetchEntriesForParent(MOMCTaxonomyTagInterface parentOrNull, int acceptedMode, String prefix, LinkedHashMap childrenAddedByParentMap)
		    throws MOMCCanceledException, MOMCConnectionException
	{
		MOMerPersons personsRef = getBridgedPersons();
		if (personsRef == null) {
			return null;
		}
		else {
			MOMCTaxonomyTagInterface retVal = parentOrNull;
			try {
				// With no parent, a nameless root tag that allows children is made and returned,
				// so the caller gets the tag the records were loaded into.
				if (retVal == null) {
					retVal = createTaxonomyTag(null, null, true);
				}
				// The prefix is passed on as the filter string for fetchPersons.
				MOMerPersonInfo[] infos = personsRef.fetchPersons(prefix, acceptedMode, cancelIdler(), null);
				for (int i = 0; infos != null && i < infos.length; i++) {
					MOMerPersonInfo info = infos[i];
					loadPersonInfo(retVal, info, childrenAddedByParentMap);
				}
				return retVal;
			} catch (MOMCException me) {
				throw new MOMCConnectionException(me.getMessage());
			}
		}
	}

	@Override
	protected int getAcceptedMode() {
		// Administrators see accepted and rejected persons; other users see only accepted ones.
		if (connection().privileges().isAdministrator()) {
			return MOMerPersons.acceptedEither;
		} else {
			return MOMerPersons.acceptedTrue;
		}
	}

	protected void loadPersonInfo(MOMCTaxonomyTagInterface from, MOMerPersonInfo info, Map childrenAddedByParentMap)
	{
		String personStr = info.getPerson();
		String modifierStr = info.getModifier();

		/*
		 * If the tag exists, but is actually for this modifier the existing tag is wrong. Note that a tag can match on
		 * person without having a modifier.
		 */
		boolean tagExists = false;
		MOMCPersonTaxonomyTagInterface tag = (MOMCPersonTaxonomyTagInterface) from.getChildTagForString(personStr);
		if (tag != null) {
			String tagMod = tag.getModifier();
			// A null modifier on the existing tag compares as "", so a tag without a modifier
			// matches a record whose modifier is "".
			if (tagMod == null) {
				tagMod = "";
			}
			tagExists = tagMod.equals(modifierStr);
		}

		// Otherwise a new child is added beside any existing one. An existing "Smith" with "[Jr]"
		// and a record "Smith" with "[Sr]" give a second "Smith" child.
		if (!tagExists) {
			tag = (MOMCPersonTaxonomyTagInterface) createTaxonomyTag(personStr, from, false);
			((MOMerPersonTaxonomyTag) tag).setModifier(modifierStr);
			setTagAccepted(tag, info.isAccepted());
			from.addChildTag(tag);
			// Each parent's list is made on first use and keeps its tags in the order they were
			// added.
			List addedToParent = (List) childrenAddedByParentMap.get(from);
			if (addedToParent == null) {
				addedToParent = new LinkedList();
				childrenAddedByParentMap.put(from, addedToParent);
			}
			addedToParent.add(tag);
		}		
	}

	private void _init(MOMerPersons bridgedPersons) throws Exception
    {
		_bridgedPersons  = bridgedPersons;
    }
	
	private MOMerPersons _bridgedPersons;

}
