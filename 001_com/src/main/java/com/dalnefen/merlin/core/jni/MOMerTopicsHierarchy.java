/*
 * Builds and edits a tree of taxonomy tags from topics supplied by a MOMerTopics bridge. Fetch and
 * search calls return flat MOMerTopicInfo records that hold up to 10 level values. loadTopicInfo
 * turns each record into a path of tags, reusing a child tag with the same text and recording only
 * newly created tags, per parent, in a caller-supplied map. Edit calls wrap tags in MOMerTopicInfo
 * objects and forward them to the bridge with the cancel idler. Administrators see topics of
 * either accepted state; other users see accepted topics only.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCTaxonomyTagInterface;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Hierarchical view/editor for Topics.
 * </p>
 * 
 * @hide
 */
public class MOMerTopicsHierarchy extends MOMerAbstractTaxonomyHierarchy
	{
	/**
	 * The superclass constructor runs before the bridge is stored, so a superclass constructor
	 * that calls the overridden fetch methods would see a null bridge; those methods return early
	 * in that case.
	 */
	public MOMerTopicsHierarchy(MOMerConnection connection, MOMerTopics bridgedTopics, String dbFieldName) throws Exception
		{
		super(connection, dbFieldName);
		_init(bridgedTopics);
		}

	public MOMerTopics getBridgedTopics() { return _bridgedTopics; }
	
	/**
	 * Ten levels, the same limit createTopicInfoFilter applies to filter values.
	 */
	public int getMaxHierarchyDepth() { return 10; }



/*------------------------------------------------------------
				Protected
------------------------------------------------------------*/
	
	
	protected void changeEntry(MOMCTaxonomyTagInterface oldTag, MOMCTaxonomyTagInterface newTag, boolean isAccepted) throws MOMCException, MOMCCanceledException 
		{
		// Only the new topic carries the accepted flag; the old topic info is built straight from
		// the old tag to identify the entry to change.
		MOMerTopics			bridgedTopics = getBridgedTopics();
		MOMerTopicInfo 	newTopicInfo;
		
		newTopicInfo =  new MOMerTopicInfo(newTag);
		newTopicInfo.setAccepted(isAccepted);

		MOMerTopicInfo oldTopicInfo =  new MOMerTopicInfo(oldTag);
		bridgedTopics.changeTopic(oldTopicInfo, newTopicInfo, cancelIdler(), null);
		}

		
	protected void createNewEntry(MOMCTaxonomyTagInterface parent, String tagText, boolean isAccepted) throws MOMCException, MOMCCanceledException 
		{
		MOMerTopics			bridgedTopics = getBridgedTopics();
		// The parent tag and the new text together give the full topic path for the native create.
		MOMerTopicInfo	topicInfo = new MOMerTopicInfo(parent, tagText);
		
		topicInfo.setAccepted(isAccepted);

		bridgedTopics.createTopic(topicInfo, cancelIdler(), null);
		}

	
	/**
	 * Every tag starts unaccepted, and loadTopicInfo then overwrites that with the topic's own
	 * flag. The '-' separator applies to the tag's path text.
	 */
	protected MOMCTaxonomyTagInterface createTaxonomyTag(String levelVal, MOMCTaxonomyTagInterface parent, boolean allowsChildren)
		{
		MOMerTaxonomyTag tag = new MOMerTaxonomyTag(this, levelVal, parent, allowsChildren);
		tag.setPathSeparatorChar('-');
		setTagAccepted(tag, false);
		return tag;
		}

	
	protected void deleteEntry(MOMCTaxonomyTagInterface tag) throws MOMCException, MOMCCanceledException 
		{
		MOMerTopics			bridgedTopics = getBridgedTopics();
		MOMerTopicInfo	topicInfo = new MOMerTopicInfo(tag);
		
		bridgedTopics.deleteTopic(topicInfo, cancelIdler(), null);
		}

	
	/**
	 * Returns without a native call when there is no bridge or the search text is null or empty.
	 * Otherwise each result is loaded from the root starting at level 1, and any MOMCException is
	 * rethrown as MOMCConnectionException with the same message.
	 */
	protected void doSearchTaxonomySearch(String searchText, int searchMode, Map outChildrenAddedByParentMap) throws MOMCCanceledException, MOMCConnectionException
		{
		MOMerTopics			topicsRef = getBridgedTopics();
		MOMerTopicInfo	infos[];
		
		if (topicsRef == null || searchText == null || searchText.length() == 0)
			return;
			
		try
			{
			infos = topicsRef.searchTopics(searchText, searchMode, getAcceptedMode(), cancelIdler(), null);

			MOMCTaxonomyTagInterface 	root = getTaxonomyRoot();

			for (int i = 0; i < infos.length; i++)
				{
				MOMerTopicInfo	info = infos[i];
				
				loadTopicInfo(root, info, 1, outChildrenAddedByParentMap);
				}
			} catch (MOMCException me) { throw new MOMCConnectionException(me.getMessage()); }
		}

	
	/**
	 * With a null parent, a fresh root tag is created and every topic is fetched without a filter
	 * from level 1. Otherwise the fetch is filtered by the parent's path and prefix, and loading
	 * starts one level below the parent. The tag that received the children is returned.
	 */
	protected MOMCTaxonomyTagInterface fetchEntriesForParent(
						MOMCTaxonomyTagInterface parentOrNull, 
						int acceptedMode, 
						String prefix, 
						LinkedHashMap childrenAddedByParentMap) 
			throws MOMCCanceledException, MOMCConnectionException
		{
		MOMerTopics			topicsRef = getBridgedTopics();
		MOMerTopicInfo	infos[];
		
		if (topicsRef == null) return null;
		
		MOMCTaxonomyTagInterface retVal  = parentOrNull;
		int level = 1;
		try
			{
			List filter = null;
			
			if (retVal == null) // grab 'em all...
				{
				retVal = createTaxonomyTag(null, null, true);
				infos = topicsRef.fetchTopics(filter, acceptedMode, cancelIdler(), null);
				}
			else
				{
				filter = createFilterCollection(retVal, prefix);
				infos = topicsRef.fetchTopics(filter, acceptedMode, cancelIdler(), null);

				//
				// Find the level for our filter and start there...
				//
				MOMCTaxonomyTagInterface tagItem = retVal.getParent();

				// Counts the parent's ancestors. A parent whose chain is parent → A → root gives
				// level 1 + 2 = 3, the level just below the parent.
				while (tagItem != null)
					{
					++level;
					tagItem = tagItem.getParent();
					}
				}

			for (int i = 0; i < infos.length; i++)
				{
				MOMerTopicInfo	info = infos[i];
				
				loadTopicInfo(retVal, info, level, childrenAddedByParentMap);
				}
			} catch (MOMCException me) { throw new MOMCConnectionException(me.getMessage()); }
		return retVal;
		}

	
	/**
	 * The choice is made again on each call, so it follows the connection's current privileges.
	 */
	protected int getAcceptedMode()
		{
		// administrators see accepted and unaccepted topics, everyone else only accepted ones...
		if (connection().privileges().isAdministrator() )
			return MOMerTopics.acceptedEither;
		else
			return MOMerTopics.acceptedTrue;
		}

	
	/**
	 * Walks one topic record down the tree recursively, one level value per call, and stops at the
	 * first null or empty level value. For values "Sports", "Soccer" starting at level 1 from the
	 * root, it finds or creates "Sports" under the root, then "Soccer" under it, then stops at
	 * empty level 3.
	 */
	protected void loadTopicInfo(MOMCTaxonomyTagInterface from, MOMerTopicInfo info, int level, Map childrenAddedByParentMap)
		{
		String levelVal = info.getLevelValue(level);
		
		if (levelVal == null || levelVal.length() == 0)
			return;
			
		MOMCTaxonomyTagInterface childTag = from.getChildTagForString(levelVal);
		
		if (childTag == null)
			{
			// A tag at level 10 is created without permission for children. An existing tag keeps
			// its current accepted state, because setTagAccepted runs only on creation.
			childTag = createTaxonomyTag(levelVal, from, (level < getMaxHierarchyDepth()));
			setTagAccepted(childTag, info.isAccepted());

			from.addChildTag(childTag);
			// Groups new children by parent in creation order; a parent appears in the map only
			// once it has at least one new child.
			List addedToParent = (List)childrenAddedByParentMap.get(from);

			if (addedToParent == null)
				{
				addedToParent = new LinkedList();
				childrenAddedByParentMap.put(from, addedToParent);
				}

			addedToParent.add(childTag);
			}

		// Recurses even when the child already existed, so deeper levels of a shared path are
		// still filled in.
		loadTopicInfo(childTag, info, level + 1, childrenAddedByParentMap);
		}

	
	
//
//////////////////////////////////////////////////////////////////// 
// private...
//////////////////////////////////////////////////////////////////// 
//

	
	private void _init(MOMerTopics bridgedTopics) throws Exception
		{
		// Stores the bridge used by every fetch, search and edit call.
		_bridgedTopics = bridgedTopics;
		}

	
	
//
//////////////////////////////////////////////////////////////////// 
// data...
//////////////////////////////////////////////////////////////////// 
//

	private MOMerTopics			_bridgedTopics;
	
	
	
	
	
	
	
	
	};
