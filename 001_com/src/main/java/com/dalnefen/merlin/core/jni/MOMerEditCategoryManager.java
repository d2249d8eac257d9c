package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCEditCategoryInterface;
import com.dalnefen.merlin.core.MOMCEditCategoryManagerInterface;
import com.dalnefen.merlin.core.MOMCException;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/* Manages the edit categories backed by the bridged video manager */

class MOMerEditCategoryManager 
	extends MOMerCancelableObject
	implements MOMCEditCategoryManagerInterface {

	/* public: constants */

	public static final int CACHE_TIMEOUT_MILLIS = 30000;
	public static final int INDEX_SPACING = 10;

	/* public: interface */

	public MOMerEditCategoryManager(MOMerConnection conn) {
		super(conn);

		_init();
	}

	/* public: MOMerEditCategoryManager */

	public MOMerVideoMgr getBridgedVideoManager() {
		MOMerVideoMgr retVal = null;
		try {
			retVal = connection().getBridgedServer().getVideoMgrRef();
		}
		catch (MOMCException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Only finds categories already in the local list; this call never triggers a reload.
	 */
	public MOMerEditCategory getCategoryForIdentifier(long identifier) {
		synchronized (_orderedCategories) {
			return (MOMerEditCategory)_categoriesById.get(new Long(identifier));
		}
	}

	public void clearCache() {
		_objectCache.storeObjectForObject(this, CATEGORIES_KEY, null);
	}
	
	public boolean isCategoryName(String name) {
		synchronized (_categoryNames) {
			return _categoryNames.contains(name);
		}
	}
	
	/**
	 * Appends " 2", " 3", ... until the name is unused, e.g. "Draft" becomes "Draft 2" if "Draft"
	 * exists. The check reads only the local name set, which may be empty if the categories have
	 * not been loaded yet.
	 */
	public String getUniqueVariantOf(String name) {
		String retVal = name;

		int count = 2;
		while (true == isCategoryName(retVal)) {
			retVal = name + " " + count;
			count += 1;
		}

		return retVal;
	}

	/**
	 * Lazily creates and keeps an empty map per identifier, so the caller gets a live map and
	 * edits to it persist until the category is deleted.
	 */
	public Map getPropertiesForCategoryWithIdentifier(long catId) {
		Map retVal = null;

		Long idObj = new Long(catId);
		synchronized (_propertiesByCatId) {
			retVal = (Map)_propertiesByCatId.get(idObj);
			if (null == retVal) {
				retVal = new HashMap();
				_propertiesByCatId.put(idObj, retVal);
			}
		}
		
		return retVal;
	}

	/* public: MOMCEditCategoryManagerInterface */

	public MOMCEditCategoryInterface getDefaultCategory() {

		MOMCEditCategoryInterface retVal = null;
		
		synchronized (_defaultCategoryLock) {
			retVal = _defaultCategory;
			if (null == retVal) {
				// assume we want the first category if there isn't a default set
				try {
					// This can trigger a database reload through getCategoriesSet. The first
					// category found becomes the stored default; with no categories, null is
					// stored and the lookup repeats on the next call.
					MOMCEditCategoryInterface[] cats = getCategories();
					if (cats.length > 0) {
						retVal = cats[0];
					}
					setDefaultCategory(retVal);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return retVal;
	}

	public void setDefaultCategory(MOMCEditCategoryInterface cat) {
		synchronized (_defaultCategoryLock) {
			_defaultCategory = cat;
		}
	}

	public MOMCEditCategoryInterface[] getCategories()
		throws MOMCConnectionException, MOMCCanceledException {

		MOMCEditCategoryInterface[] categories = null;
		Set catSet = getCategoriesSet();
		synchronized (catSet) {
			categories = (MOMCEditCategoryInterface[])catSet.toArray(new MOMCEditCategoryInterface[catSet.size()]);
		}
		
		return categories;
	}

	public MOMCEditCategoryInterface createCategory(String name)
		throws MOMCConnectionException, MOMCCanceledException {

		// The bridged category is stored before it joins the local list, so a store failure leaves
		// the list unchanged.
		MOMerEditCategory retVal = newCategory(getUniqueVariantOf(name), getNewCategoryIndex());
		addCategoryToList(retVal);

		// store the modified category list
		synchronized (_orderedCategories) {
			// Re-storing refreshes the cache entry so the next getCategoriesSet does not discard
			// the new category by reloading.
			_objectCache.storeObjectForObject(this, CATEGORIES_KEY, _orderedCategories);
		}

		return retVal;
	}

	public void deleteCategory(MOMCEditCategoryInterface category)
		throws MOMCConnectionException, MOMCCanceledException {

		if (null != category) {		

			// we either have to set the default category to null or the first remaining
			// category when we delete the old one
			// for now, we'll just assume null
			if (category.equals(getDefaultCategory())) {
				setDefaultCategory(null);
			}

			// get rid of the properties
			synchronized (_propertiesByCatId) {
				_propertiesByCatId.remove(new Long(category.getIdentifier()));
			}

			// kill off the bridged category
			deleteBridgedVideoCategory(((MOMerEditCategory)category).getBridgedVideoCategory());

			// get rid of the category
			removeCategoryFromList(category);
		}
	}

	public int getIndexOfCategory(MOMCEditCategoryInterface category) {
		int retVal = -1;

		CategoryListPosition pos = findPositionOf(category);
		if (null != pos) {
			retVal = pos.index;
		}

		return retVal;
	}

	/**
	 * Indexes here are positions in the sorted list, not the sparse sort values stored on each
	 * category. The category must already be in the list or the removal below is a no-op, and it
	 * must be a MOMerEditCategory because of the casts.
	 */
	public void setIndexOfCategory(int index, MOMCEditCategoryInterface category)
		throws MOMCConnectionException, MOMCCanceledException {

		// in order to move this cat to its new position, we need to remove it
		// and find a new home for it
		removeCategoryFromList(category);

		// find the category that's currently sitting in the spot we want to place
		// this new category into
		CategoryListPosition targetCatPos = findCategoryAt(index);
		if (null != targetCatPos) {
			// we've got a previous position. if there's a previous category in the list,
			// start with that category's index. otherwise, start with 0
			int prevPos = 0;
			if (null != targetCatPos.previous) {
				prevPos = ((MOMerEditCategory)targetCatPos.previous).getIndex();
			}

			// now get the insertion point's index. see if there's enough space between
			// previous and the insertion index to insert the category. if so, this will leave
			// the target category in the same place in the list (since one of its properties
			// is the category's index) and our category will get spliced in between its
			// neighbors
			int targetPos = ((MOMerEditCategory)targetCatPos.category).getIndex();
			// With spacing 10, prev 10 and target 20 give delta 10, so the moved category gets 15.
			// Prev 15 and target 16 give delta 1, which falls to the reflow branch.
			int delta = targetPos - prevPos;
			MOMerEditCategory cat = (MOMerEditCategory)category;

			// delta needs to be at least 2 to leave a free index between the
			// previous category and the target
			if (delta >= 2) {
				// we've got enough room. halve the distance between the insertion point
				// and the previous position to get the new point
				cat.setIndex(prevPos + (delta / 2));
				addCategoryToList(category);
			}
			else {
				// if not, we need to reflow. start with the category and reflow up
				cat.setIndex(prevPos + 1);

				// if the prev+1 and the target are the same, move the target, too
				if (prevPos + 1 == targetPos) {
					// When prev+1 collides with the target, the target is pulled out and
					// reinserted one position later by recursion. This can cascade down the list
					// until a gap of at least 2 is found or the end is reached, where it gets a
					// fresh end index.
					removeCategoryFromList(targetCatPos.category);
					addCategoryToList(category);
					setIndexOfCategory(index + 1, targetCatPos.category);
				}
				else {
					addCategoryToList(category);
				}
			}
		}
		else {
			// if there's no category at that spot, put the cat at the end of the list
			((MOMerEditCategory)category).setIndex(getNewCategoryIndex());
			addCategoryToList(category);
		}
	}

	/* protected types */

	protected static class CategoryListPosition {
		public MOMCEditCategoryInterface category;
		public int index;
		public MOMCEditCategoryInterface previous;
		public MOMCEditCategoryInterface next;

		public CategoryListPosition(MOMCEditCategoryInterface cat, int pos, MOMCEditCategoryInterface prev,
			MOMCEditCategoryInterface nxt) {
			
			category = cat;
			index = pos;
			previous = prev;
			next = nxt;
		}
	}

	/* protected */

	protected static final String CATEGORIES_KEY = "categories";

	/**
	 * Both the id map and the ordered set are guarded by the _orderedCategories lock, while names
	 * use their own lock. The sort order of the TreeSet depends on the category's comparison, so
	 * its index must be set before adding.
	 */
	protected void addCategoryToList(MOMCEditCategoryInterface cat) {
		String catName = cat.getName();

		synchronized (_orderedCategories) {
			_categoriesById.put(new Long(cat.getIdentifier()), cat);
			_orderedCategories.add(cat);
		}

		synchronized (_categoryNames) {
			_categoryNames.add(catName);
		}
	}

	protected void deleteBridgedVideoCategory(MOMerVideoCategory videoCat)
		throws MOMCConnectionException, MOMCCanceledException {
		// The idler is marked busy only around the bridged call, and the finally block resets it
		// even if the call throws or is canceled.
		MOMerCancelIdler idler = cancelIdler();
		try {
			idler.setIsPerformingOperation(true);
			_bridgedVideoManager().deleteCategory(videoCat.Id(), idler, null);
			idler.setIsPerformingOperation(false);
		}
		catch (MOMCException me) {
			me.printStackTrace();
			throw new MOMCConnectionException(me.getMessage());
		}
		finally {
			idler.setIsPerformingOperation(false);
		}
	}

	/**
	 * Walks the ordered set counting positions; returns the entry at position index (or the first
	 * one if index is negative) with its neighbours, or null when index is at or past the end.
	 */
	protected CategoryListPosition findCategoryAt(int index) {
		CategoryListPosition retVal = null;
		Set catSet = getCategoriesSet();
		synchronized (catSet) {
			Iterator iter = catSet.iterator();
			MOMCEditCategoryInterface prev = null;

			int i = 0;
			while (true == iter.hasNext() && null == retVal) {
				MOMCEditCategoryInterface cat = (MOMCEditCategoryInterface)iter.next();
				if (i >= index) {
					MOMCEditCategoryInterface next = null;
					if (true == iter.hasNext()) {
						next = (MOMCEditCategoryInterface)iter.next();
					}

					retVal = new CategoryListPosition(cat, index, prev, next);
				}
				else {
					prev = cat;
					i = i + 1;
				}
			}
		} //end synchronized
	
		return retVal;
	}

	protected CategoryListPosition findPositionOf(MOMCEditCategoryInterface cat) {
		CategoryListPosition retVal = null;
		Set catSet = getCategoriesSet();
		synchronized (catSet) {
			int index = 0;
			Iterator iter = catSet.iterator();
			MOMCEditCategoryInterface prev = null;
		
			while (true == iter.hasNext() && null == retVal) {
				MOMCEditCategoryInterface cur = (MOMCEditCategoryInterface)iter.next();
				if (true == cat.equals(cur)) {
					MOMCEditCategoryInterface next = null;
					if (true == iter.hasNext()) {
						next = (MOMCEditCategoryInterface)iter.next();
					}
					
					retVal = new CategoryListPosition(cur, index, prev, next);
				}
				else {
					prev = cur;
					index = index + 1;
				}
			}
		} //end synchronized

		return retVal;
	}

	/**
	 * The cache holds the list itself under CATEGORIES_KEY, so an identity comparison detects
	 * expiry or clearCache. On a reload failure the error is printed and an empty list is
	 * returned, and the cache is not repopulated, so the next call tries again.
	 */
	protected Set getCategoriesSet() {
		synchronized (_orderedCategories) {
			// if the cached object isn't our ordered categories list (expired or cleared),
			// reload the categories from the database
			if (_objectCache.getCachedObjectForObject(this, CATEGORIES_KEY) !=
				_orderedCategories) {

				removeAllCategoriesFromList();
		
				// make a category list from the categories in the database
				try {
					MOMerEditCategory[] loadedCats = loadCategoriesFromDatabase();
					for (int i = 0; i < loadedCats.length; i++) {
						addCategoryToList(loadedCats[i]);
					}
					// Storing the same set marks it fresh for another CACHE_TIMEOUT_MILLIS.
					_objectCache.storeObjectForObject(this, CATEGORIES_KEY, _orderedCategories);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return _orderedCategories;
	}

	protected Color getColorForNewCategory() {
		return new Color(128, 128, 128);
	}

	protected MOMCEditCategoryInterface getLastCategory() {
		MOMCEditCategoryInterface retVal = null;

		TreeSet catSet = (TreeSet)getCategoriesSet();
		synchronized (catSet) {
			if (catSet.size() > 0) {
				retVal = (MOMCEditCategoryInterface)catSet.last();
			}
		}
		return retVal;
	}

	/**
	 * New categories sort after the last one with a gap of INDEX_SPACING, leaving room for
	 * setIndexOfCategory to splice categories in between without reflowing; an empty list starts
	 * at INDEX_SPACING, i.e. 10.
	 */
	protected int getNewCategoryIndex() {
		MOMerEditCategory cat = (MOMerEditCategory)getLastCategory();
		if (null != cat) {
			return cat.getIndex() + INDEX_SPACING;
		}
		else {
			// if there are no categories, just return a new index for the first cat
			return INDEX_SPACING;
		}
	}

	protected MOMerEditCategory[] loadCategoriesFromDatabase()
		throws MOMCException {

		MOMerEditCategory[] retVal = null;

		MOMerCancelIdler idler = cancelIdler();
		try {
			idler.setIsPerformingOperation(true);
			// Rethrows any MOMCException to the caller; getCategoriesSet catches it.
			MOMerVideoCategory[] cats = _bridgedVideoManager().getCategories(idler, null);
			idler.setIsPerformingOperation(false);
			retVal = new MOMerEditCategory[cats.length];

			for (int i = 0; i < cats.length; i++) {
				MOMerEditCategory newCat = new MOMerEditCategory(this, cats[i]);
				retVal[i] = newCat;
			}
		}
		finally {
			//we want to be sure we reset the idle condition
			idler.setIsPerformingOperation(false);
		}

		return retVal;
	} //end loadCategoriesFromDatabase

	protected MOMerEditCategory newCategory(String name, int index)
		throws MOMCConnectionException, MOMCCanceledException {

		MOMerCancelIdler idler = cancelIdler();
		MOMerEditCategory retVal = null;
		try {
			// new category. set the appropriate properties and store
			MOMerVideoCategory videoCat = new MOMerVideoCategory();
			videoCat.setColor(getColorForNewCategory());
			videoCat.setName(name);
			videoCat.setSortPos(index);

			idler.setIsPerformingOperation(true);
			_bridgedVideoManager().storeCategory(videoCat, idler, null);
			idler.setIsPerformingOperation(false);

			retVal = new MOMerEditCategory(this, videoCat);
		}
		catch (MOMCException me) {
			me.printStackTrace();
			throw new MOMCConnectionException(me.getMessage());
		}
		finally {
			//we want to be sure we reset the idle condition
			idler.setIsPerformingOperation(false);
		}

		return retVal;
	}

	protected void removeAllCategoriesFromList() {
		synchronized (_orderedCategories) {
			_categoriesById.clear();
			_orderedCategories.clear();
		}
		synchronized (_categoryNames) {
			_categoryNames.clear();
		}
	}

	/**
	 * The name is read before removal, so a category renamed since it was added leaves its old
	 * name behind in the name set.
	 */
	protected void removeCategoryFromList(MOMCEditCategoryInterface cat) {
		String catName = cat.getName();
		
		synchronized (_orderedCategories) {
			_categoriesById.remove(new Long(cat.getIdentifier()));
			_orderedCategories.remove(cat);
		}
	
		synchronized (_categoryNames) {
			_categoryNames.remove(catName);
		}
	}

	/* private */

	private void _init() {
		_objectCache = new MOMerObjectCache(connection(), CACHE_TIMEOUT_MILLIS);
	}

	private MOMerVideoMgr _bridgedVideoManager() throws MOMCException {
		return connection().getBridgedServer().getVideoMgrRef();
	}

	private void _addTestCategories() {
		try {
			createCategory("Evaluation").setColor(new Color(72, 51, 255));
			createCategory("Approval").setColor(new Color(255, 244, 51));
			createCategory("Production").setColor(new Color(72, 255, 51));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private long _catIdentifier;
	private HashMap _categoriesById = new HashMap();
	private HashSet _categoryNames = new HashSet();
	private MOMCEditCategoryInterface _defaultCategory;
	private Object _defaultCategoryLock = new Object();
	private MOMerObjectCache _objectCache;
	private TreeSet _orderedCategories = new TreeSet();
	private HashMap _propertiesByCatId = new HashMap();
} //end class MOMerEditCategoryManager
