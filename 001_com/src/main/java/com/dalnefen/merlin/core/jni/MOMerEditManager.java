/*
 * Manages the video clips and markers attached to one record: it loads them through the bridged
 * video manager, wraps each in a clip or marker object, and answers queries filtered by type and
 * category from a per-class cache. The edit list and the map of filtered results are both held in
 * an object cache built with CACHE_TIMEOUT_MILLIS. Whenever that cache stops returning the same
 * object, the list is reloaded from the database or the map is emptied. A new edit gets a negative
 * temporary id, is registered locally and then stored in the database. Its database id is then
 * mapped back to the temporary id, so later reloads reuse the same wrapper. Locks nest as _edits,
 * then _editsByIdLock, then _proxyIdByEditId.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCEditCategoryInterface;
import com.dalnefen.merlin.core.MOMCEditCategoryManagerInterface;
import com.dalnefen.merlin.core.MOMCEditInterface;
import com.dalnefen.merlin.core.MOMCEditManagerInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCUserInfo;
import com.dalnefen.merlin.core.MOMCVideoClipInterface;
import com.dalnefen.merlin.core.MOMCVideoMarkerInterface;
import com.dalnefen.util.MORunnable;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class MOMerEditManager extends MOMerCancelableObject implements MOMCEditManagerInterface 
{	
	public static final int CACHE_TIMEOUT_MILLIS = 30000;
	
	protected static final String CACHED_EDITS_BY_CLASS_KEY = "cachedbyclass";
	protected static final String EDITS_KEY = "edits";
	
	// public methods
	public MOMerEditManager(MOMerConnection connection, MOMerRecord record)	{
		super(connection);
		_init(record);
	}

	/**
	 * Returns null when the bridged server cannot be reached; _storeEditInDatabase dereferences the
	 * result without a check.
	 */
	public MOMerVideoMgr getBridgedVideoManager() {
		MOMerVideoMgr retVal = null;
		try {
			retVal = connection().getBridgedServer().getVideoMgrRef();
		} catch (MOMCException e) {
			e.printStackTrace();
		}
		return retVal;
	}
	
	/**
	 * Returns the first registered class, in registration order, that editInterface is assignable
	 * from, or null when none matches; when several classes match, the earliest registered one
	 * wins.
	 */
	public Class getRegisteredEditClassForServices(Class editInterface) {
		Class retVal = null;
		synchronized(_editClasses) {
			Iterator iter = _editClasses.iterator();
			while (iter.hasNext() && retVal == null) {
				Class regClass = (Class)iter.next();
				if (editInterface.isAssignableFrom(regClass)) {
					retVal = regClass;
				}
			}
		}
		return retVal;
	}
	
	public void registerEditClass(Class classObj) {
		synchronized(_editClasses) {
			_editClasses.add(classObj);
		}
	}
	
	public void unregisterEditClass(Class classObj) {
		synchronized(_editClasses) {
			_editClasses.remove(classObj);
		}
	}
	
	/**
	 * The cache is keyed by registered class, so the interface is resolved first; for an
	 * unregistered interface the lookup yields null, and the null key is removed.
	 */
	public void clearCachedEditsOfType(Class editInterface) {
		Class classObj = getRegisteredEditClassForServices(editInterface);
		Map editsByClassMap = getCachedEditsByClassMap();
		synchronized(editsByClassMap) {
			editsByClassMap.remove(classObj);
		}
	}
	
	// ----------- edit manager interface ----------
	public MOMCRecordInterface record() {
		return _record;
	}
	
	public MOMCEditCategoryManagerInterface getEditCategoryManager()  {
		return connection().getEditCategoryManager();
	}
	
	/**
	 * A null category means no category filter.
	 */
	public MOMCEditInterface[] getEditsOfType(Class editsClass) 
		throws MOMCConnectionException, MOMCCanceledException {
		return getEditsOfTypeForCategory(editsClass, null);
	}
	
	/**
	 * Returns null when editsClass is null; otherwise the result may come from the cache or from a
	 * fresh search of the edit list.
	 */
	public MOMCEditInterface[] getEditsOfTypeForCategory(Class editsClass, MOMCEditCategoryInterface category) 
		throws MOMCConnectionException, MOMCCanceledException {
		MOMCEditInterface[] retVal = null;
		
		if (editsClass != null) {
			Class classObj = getRegisteredEditClassForServices(editsClass);
			// Holding _getEditsLock across the check and the refill stops two callers from
			// interleaving the cache read, the search and the store.
			synchronized (_getEditsLock) {
				retVal = getCachedEditsForClassAndCategory(classObj, category);
				if (retVal != null && retVal.getClass().getComponentType() != editsClass) {
					retVal = null;
				}
				if (retVal == null) {
					try {
						// The search uses the requested interface and the result is cached under
						// the registered class; an entry cached for another interface has another
						// array type and is not reused.
						retVal = findConformingEditsForCategory(editsClass, category);
						if (retVal != null) {
							// This overwrites the class's single cache entry, so alternating
							// queries for two categories rebuild the array on every call.
							cacheEditsForClassAndCategory(retVal, classObj, category);
						}
					}
					catch (NegativeArraySizeException nase) {nase.printStackTrace();}
				}
			}
		}
		
		return retVal;
	}
	
	/**
	 * Returns null without error when editClass is null, has no registered class, or category is
	 * null; any failure during creation, including the database store, is printed and rethrown as
	 * a MOMCConnectionException.
	 */
	public MOMCEditInterface createEditOfType(Class editClass, MOMCEditCategoryInterface category) 
		throws MOMCConnectionException, MOMCCanceledException {
		MOMCEditInterface retVal = null;
		if (editClass != null) {
			Class classObj = getRegisteredEditClassForServices(editClass);
			if (classObj != null && category != null) {
				try {
					retVal = createEditInDatabase(classObj, category, new MOMCUserInfo(connection().serverInfo().username()));
				}
				catch (Exception e) {
					e.printStackTrace();
					throw new MOMCConnectionException("Could not create an new edit of type: " + editClass);
				}
			}
		}
		
		return retVal;
	}
	
	public void deleteEdit(MOMCEditInterface edit) throws MOMCConnectionException, MOMCCanceledException {
		deleteEditInDatabase(edit);
	}
	
	// -------------------- new edit info ---------------------
	
	protected class NewEditInfo {
		private Class _editClass;
		/**
		 * Bridged edit that carries the negative temporary id; that id is the identity used by
		 * hashCode and equals.
		 */
		private MOIMerVideoEdit _bridgedProxyEdit;
		private MOMerVideoEdit _proxyEditWrapper;
		/**
		 * Stays null until setDatabaseEdit receives the stored edit.
		 */
		private MOIMerVideoEdit _dbEdit;
		
		public NewEditInfo(Class editClass, MOIMerVideoEdit proxyEdit, MOMerVideoEdit proxyEditWrapper) {
			_editClass = editClass;
			_bridgedProxyEdit = proxyEdit;
			_proxyEditWrapper = proxyEditWrapper;
		}
		
		public Class getEditClass() {
			return _editClass;
		}
		
		public MOMerVideoEdit getProxyEdit() {
			return _proxyEditWrapper;
		}
		
		public MOIMerVideoEdit getBridgedProxyEdit() {
			return _bridgedProxyEdit;
		}
		
		public synchronized MOIMerVideoEdit getDatabaseEdit() {
			return _dbEdit;
		}
		
		/**
		 * Passing the edit already held does nothing. A new non-null edit is attached to the
		 * wrapper and flushed once. Null only clears the field and leaves the wrapper untouched.
		 */
		public synchronized void setDatabaseEdit(MOIMerVideoEdit edit) throws MOMCException {
			if (edit != _dbEdit) {
				_dbEdit = edit;
				if (edit != null) {
					_copyEditInfoFromProxyTo(edit);
				}
			}
		}
		
		/**
		 * Equality compares the temporary ids, so hashCode returns that id to stay consistent with
		 * equals.
		 */
		public int hashCode() {
			return getBridgedProxyEdit().id();
		}
		
		public boolean equals(Object other) {
			boolean retVal = (other == this);
			
			if (!retVal) {
				if (NewEditInfo.class.isInstance(other)) {
					retVal = (getBridgedProxyEdit().id() == ((NewEditInfo)other).getBridgedProxyEdit().id());
				}
			}
			
			return retVal;
		}
		
		private void _copyEditInfoFromProxyTo(MOIMerVideoEdit edit) throws MOMCException {
			// attach the database edit to the proxy wrapper and write the proxy's info through
			MOMerVideoEdit ve = getProxyEdit();
			ve.setBridgedVideoEdit(edit);
			ve.flush();
		}
	}
	
	/**
	 * Expects the registered class as the key, not an interface.
	 */
	protected void clearCachedEditsForClass(Class classObj) {
		Map editsByClassMap = getCachedEditsByClassMap();
		synchronized(editsByClassMap) {
			editsByClassMap.remove(classObj);
		}
	}
	
	/**
	 * Replaces any earlier entry for the class, so only the most recently queried category is
	 * cached per class.
	 */
	protected void cacheEditsForClassAndCategory(MOMCEditInterface[] edits, Class editsClass, MOMCEditCategoryInterface category) {
		Map editsByClassMap = getCachedEditsByClassMap();
		synchronized(editsByClassMap) {
			_CachedEdits cacheNode = new _CachedEdits(category, edits);
			editsByClassMap.put(editsClass, cacheNode);
		}
	}
	
	protected MOMCEditInterface createEditInDatabase(Class editClass, MOMCEditCategoryInterface category, MOMCUserInfo user) 
		throws MOMCException {
		MOMerVideoEdit retVal = null;
		long proxyId;
		
		// The counter is shared by all creations and changes only under its own lock: the first
		// call yields -1, the next -2, and so on.
		synchronized(_lastCreatedEditTempIdLock) {
			_lastCreatedEditTempId--;
			// Decrementing Long.MIN_VALUE wraps to Long.MAX_VALUE; resetting to -1 keeps every
			// temporary id negative.
			if (_lastCreatedEditTempId > 0) {
				_lastCreatedEditTempId = -1;
			}
			proxyId = _lastCreatedEditTempId;
		}
		
		// This bridged edit keeps the temporary id and travels in NewEditInfo as the proxy; the
		// database task builds a separate edit to store.
		MOIMerVideoEdit bridgedEdit = createBridgedEditForClass(editClass, category, user);
		// Holding _edits while registering and storing keeps getEditsList from rebuilding the list
		// mid-creation; the task's own lock on _edits is reentrant.
		synchronized(_edits) {
			if (MOMCVideoClipInterface.class.isAssignableFrom(editClass)) {
				((MOMerVideoClip)bridgedEdit).setId(new Long(proxyId));
				retVal = new MOMerVideoClipImpl(this, proxyId);
			} else if (MOMCVideoMarkerInterface.class.isAssignableFrom(editClass)) {
				((MOMerVideoMarker)bridgedEdit).setId(new Long(proxyId));
				retVal = new MOMerVideoMarkerImpl(this, proxyId);
			}
			
			// retVal stays null for a class that is neither a clip nor a marker, and then nothing
			// is registered or stored.
			if (retVal != null) {
				// store off the new edit, run task to create it in database
				retVal.setBridgedVideoEdit(bridgedEdit);
				synchronized(_editsByIdLock) {
					_editsById.put(new Long(proxyId), retVal);
				}
				_edits.add(retVal);
				// create the new edit in the database
				NewEditInfo editInfo = new NewEditInfo(editClass, bridgedEdit, retVal);
				// performTask runs here on the calling thread, so its exceptions leave this
				// method; by then the wrapper is already in _edits and _editsById.
				new _CreateEditInDatabaseTask(editInfo, category, user).performTask();
			}
		}
		// Dropping the class's cached array makes the next query rebuild it with the new edit
		// included.
		clearCachedEditsForClass(editClass);
		
		return retVal;
	}
	
	/**
	 * Fills in the record id, the category id and the user name, casting both ids to int; category
	 * must be non-null, and classes that are neither clips nor markers yield null.
	 */
	protected MOIMerVideoEdit createBridgedEditForClass(Class editClass, MOMCEditCategoryInterface category, MOMCUserInfo user) {
		MOIMerVideoEdit retVal = null;
		
		if (MOMCVideoClipInterface.class.isAssignableFrom(editClass)) {
			MOMerVideoClip clip = new MOMerVideoClip();
			clip.setImageId((int)record().identifier());
			clip.setCategoryId((int)category.getIdentifier());
			clip.setUser(user.getName());
			retVal = clip;
		} else if (MOMCVideoMarkerInterface.class.isAssignableFrom(editClass)) {
			MOMerVideoMarker marker = new MOMerVideoMarker();
			marker.setImageId((int)record().identifier());
			marker.setCategoryId((int)category.getIdentifier());
			marker.setUser(user.getName());
			retVal = marker;
		}
		
		return retVal;
	}
	
	protected void deleteEditInDatabase(MOMCEditInterface edit) throws MOMCConnectionException {
		MOMerVideoMgr vMgr = getBridgedVideoManager();
		if (vMgr == null) {
			throw new MOMCConnectionException("Could not reach the video manager");
		}
		MOMerCancelIdler idler = cancelIdler();
		// Casts edit to MOMerVideoEdit; the server call uses the id of the wrapper's current
		// bridged edit.
		MOIMerVideoEdit bridgedEdit = ((MOMerVideoEdit)edit).getBridgedVideoEdit();
		
		try {
			// The idler is marked busy only around the server call, and the finally block resets
			// it even when the delete fails.
			idler.setIsPerformingOperation(true);
			if (MOMCVideoClipInterface.class.isInstance(edit)) {
				vMgr.deleteClip(bridgedEdit.id(), idler, null);
			} else if (MOMCVideoMarkerInterface.class.isInstance(edit)) {
				vMgr.deleteMarker(bridgedEdit.id(), idler, null);
			}
		} catch (MOMCException me) {
			me.printStackTrace();
			throw new MOMCConnectionException(me.getMessage());
		} finally {
			idler.setIsPerformingOperation(false);
		}
		
		// remove the edit from the caches
		synchronized(_edits) {
			Class classObj = getRegisteredEditClassForServices(edit.getClass());
			clearCachedEditsForClass(classObj);
			_edits.remove(edit);
			synchronized(_editsByIdLock) {
				_editsById.remove(new Long(bridgedEdit.id()));
			}
		}
	}
	
	/**
	 * Walks the full edit list, which may first be reloaded from the database, and keeps each edit
	 * whose class implements editsClass, filtered by category unless it is null.
	 */
	protected MOMCEditInterface[] findConformingEditsForCategory(Class editsClass, MOMCEditCategoryInterface category) 
		throws MOMCConnectionException, MOMCCanceledException, NegativeArraySizeException {
		LinkedList matches = new LinkedList();
		List edits = getEditsList();
		
		synchronized (edits) {
			Iterator iter = edits.iterator();
			while (iter.hasNext()) {
				MOMCEditInterface edit = (MOMCEditInterface)iter.next();
				if (editsClass.isAssignableFrom(edit.getClass())) {
					if (category == null || category.equals(edit.getEditCategory())) {
						matches.add(edit);
					}
				}
			}
		}
		
		// The array's component type is editsClass, so callers can cast it to that interface's
		// array type; with no matches it is empty, not null.
		Object[] fillArray = (Object[])Array.newInstance(editsClass, matches.size());
		
		return (MOMCEditInterface[])matches.toArray(fillArray);
	}
	
	protected Map getCachedEditsByClassMap() {
		synchronized(_cachedEditsByClass) {
			// this might be an old map - check to see if it was updated in the hash table
			Map cachedMap = (Map)_objectCache.getCachedObjectForObject(this, CACHED_EDITS_BY_CLASS_KEY);
			// If the object cache returns a different object or none, the map is emptied and
			// stored again, so every cached array is dropped at once.
			if (cachedMap != _cachedEditsByClass) {
				_cachedEditsByClass.clear();
				// store brand-new, non-dirty cached object
				_objectCache.storeObjectForObject(this, CACHED_EDITS_BY_CLASS_KEY, _cachedEditsByClass);
			}
		}
		return _cachedEditsByClass;
	}
	
	protected MOMCEditInterface[] getCachedEditsForClassAndCategory(Class editsClass, MOMCEditCategoryInterface category) {
		MOMCEditInterface[] retVal = null;
		Map editsByClassMap = getCachedEditsByClassMap();

		synchronized(editsByClassMap) {
			_CachedEdits cacheNode = (_CachedEdits)editsByClassMap.get(editsClass);
			if (cacheNode != null) {
				// An entry matches only the exact category it was built for, and null matches only
				// null; an entry built for category A and queried with null is removed, and the
				// call returns null.
				if ((category == null && cacheNode.category == null) || 
					(category != null && category.equals(cacheNode.category))) {
					retVal = cacheNode.edits;
				}
				else {
					// invalidate the cache if the categories don't match
					clearCachedEditsForClass(editsClass);
				}
			}
		}
		
		return retVal;
	}
	
	protected List getEditsList() throws MOMCConnectionException {
		synchronized(_edits) {
			// this might be a an old list - check to see if it was updated in the hash table
			List cachedEdits = (List)_objectCache.getCachedObjectForObject(this, EDITS_KEY);
			// Reloads whenever the object cache no longer returns this list; the same list object
			// is refilled in place, so references handed out earlier see the new contents.
			if (cachedEdits != _edits) {
				_edits.clear();
				synchronized(_editsByIdLock) {
					// The fresh map collects only edits still present in the database; wrappers
					// for edits gone from it are dropped when it replaces _editsById.
					HashMap updatedEditsById = new HashMap(_editsById.size());
					
					// load the edits list from the database
					List bridgedEditList = loadBridgedEditsFromDatabase();
					Iterator iter = bridgedEditList.iterator();
					while (iter.hasNext()) {
						MOIMerVideoEdit bridgedEdit = (MOIMerVideoEdit)iter.next();
						Number editId = new Long(bridgedEdit.id());
						Number proxyId;
						synchronized(_proxyIdByEditId) {
							proxyId = (Number)_proxyIdByEditId.get(editId);
						}
						// Edits created in this session are keyed by their negative temporary id,
						// so the database id is translated back to find the wrapper the caller
						// already holds.
						if (proxyId != null) {
							editId = proxyId;
						}
						MOMerVideoEdit editObj = (MOMerVideoEdit)_editsById.get(editId);
						// Anything that is not a MOMerVideoClip is wrapped as a marker.
						if (editObj == null) {
							// brand-new edit object
							if (MOMerVideoClip.class.isInstance(bridgedEdit)) {
								editObj = new MOMerVideoClipImpl(this, bridgedEdit.id());
							} else {
								editObj = new MOMerVideoMarkerImpl(this, bridgedEdit.id());
							}
						}
						// The bridged edit is re-attached only when it differs, so a wrapper that
						// already holds it is left alone.
						if (bridgedEdit != editObj.getBridgedVideoEdit()) {
							editObj.setBridgedVideoEdit(bridgedEdit);
						}
						updatedEditsById.put(editId, editObj);
						_edits.add(editObj);
					}
					
					_editsById.clear();
					_editsById = updatedEditsById;	// swap in the up to date mapping
				}
				// Storing the list after the rebuild lets later calls within the cache's lifetime
				// skip the database.
				_objectCache.storeObjectForObject(this, EDITS_KEY, _edits);
			}
		}
		
		return _edits;
	}
	
	protected List loadBridgedEditsFromDatabase() throws MOMCConnectionException {
		LinkedList retVal = new LinkedList();
		MOMerCancelIdler idler = cancelIdler();
		try {
			long identifier = record().identifier();
			idler.setIsPerformingOperation(true);
			
			MOMerVideoMgr vMgr = getBridgedVideoManager();
			if (vMgr == null) {
				throw new MOMCConnectionException("Could not reach the video manager");
			}
			// Clips are added before markers, each in the order the video manager returns them.
			MOMerVideoClip[] clips = vMgr.getRecordClips(identifier, idler, null);
			MOMerVideoMarker[] markers = vMgr.getRecordMarkers(identifier, idler, null);
			
			// Cleared as soon as both server calls return; the finally block clears it again on
			// every path.
			idler.setIsPerformingOperation(false);
			for (int i=0; i<clips.length; i++) {
				retVal.add(clips[i]);
			}			
			for (int i=0; i<markers.length; i++) {
				retVal.add(markers[i]);
			}		
						
		} catch (MOMCException me) {me.printStackTrace();
			throw new MOMCConnectionException(me.getMessage());
		} finally {
			idler.setIsPerformingOperation(false);
		}
		return retVal;
	}
	
	/**
	 * Clips are registered before markers, so an interface that both classes implement resolves to
	 * the clip class.
	 */
	protected void registerDefaultEditClasses() {
		registerEditClass(MOMerVideoClipImpl.class);
		registerEditClass(MOMerVideoMarkerImpl.class);
	}
	
	/**
	 * One cache entry: the array built for a class plus the category it was filtered by, where
	 * null means all categories.
	 */
	private static class _CachedEdits {
		public MOMCEditCategoryInterface category;
		public MOMCEditInterface[] edits;
		
		public _CachedEdits(MOMCEditCategoryInterface cat, MOMCEditInterface[] editsArray) {
			category = cat;
			edits = editsArray;
		}
	}
	
	private class _CreateEditInDatabaseTask extends MORunnable {
		private NewEditInfo _editInfo;
		private MOMCEditCategoryInterface _category;
		private MOMCUserInfo _user;
		
		public _CreateEditInDatabaseTask(NewEditInfo editInfo, MOMCEditCategoryInterface cat, MOMCUserInfo user) {
			_editInfo = editInfo;
			_category = cat;
			_user = user;
		}
		
		public NewEditInfo getNewEditInfo() {
			return _editInfo;
		}
		
		public Class getEditClass() {
			return _editInfo.getEditClass();
		}
		
		public MOMCEditCategoryInterface getEditCategory() {
			return _category;
		}
		
		public MOMCUserInfo getUser() {
			return _user;
		}
		
		public void performTask() throws MOMCException {
			Class editClass = getEditClass();
			MOMCEditCategoryInterface category = getEditCategory();
			MOMCUserInfo user = getUser();
			NewEditInfo newEditInfo = getNewEditInfo();
			
			// create new bridged objects for insertion
			MOIMerVideoEdit bridgedEdit = createBridgedEditForClass(editClass, category, user);
			// store it in the database
			_storeEditInDatabase(editClass, bridgedEdit);
			
			// remember the proxy edit id for future retrieval, then update the edit object with the new one
			long proxyId = newEditInfo.getBridgedProxyEdit().id();
			// Attaching the stored edit flushes the proxy wrapper's fields to it, so the database
			// copy matches what the caller set.
			newEditInfo.setDatabaseEdit(bridgedEdit);
			synchronized(_edits) {
				// Keyed by database id so that getEditsList maps the reloaded edit back to the
				// wrapper created with the temporary id.
				Number editId = new Long(bridgedEdit.id());
				synchronized(_proxyIdByEditId) {
					_proxyIdByEditId.put(editId, new Long(proxyId));
				}
			}
		}
			
		/**
		 * Calls performTask only while isRunning() is true; a failure drops the class's cached
		 * array so the next query rebuilds it, and the exception is printed, not rethrown.
		 */
		public void run() {
			try {
				if (isRunning()) {
					performTask();
				}
			} catch (Exception e) {
				clearCachedEditsForClass(getEditClass());
				e.printStackTrace();
			}
		}
		
		private void _storeEditInDatabase(Class editClass, MOIMerVideoEdit bridgedEdit) throws MOMCConnectionException {
			MOMerVideoMgr vMgr = getBridgedVideoManager();
			MOMerCancelIdler idler = cancelIdler();
			
			try {
				// The store call is chosen from editClass, not from the object; a class that is
				// neither a clip nor a marker leaves the edit unstored.
				idler.setIsPerformingOperation(true);
				if (MOMCVideoClipInterface.class.isAssignableFrom(editClass)) {
					vMgr.storeClip((MOMerVideoClip)bridgedEdit, idler, null);
				} else if (MOMCVideoMarkerInterface.class.isAssignableFrom(editClass)) {
					vMgr.storeMarker((MOMerVideoMarker)bridgedEdit, idler, null);
				}
				
			} catch (MOMCException me) {
				me.printStackTrace();
				throw new MOMCConnectionException(me.getMessage());
			} finally {
				idler.setIsPerformingOperation(false);
			}
		}
	}
	
	private void _init(MOMerRecord record) {
		_record = record;
		// The object cache is created before the default classes are registered; it backs both
		// getEditsList and getCachedEditsByClassMap.
		_objectCache = new MOMerObjectCache(connection(), CACHE_TIMEOUT_MILLIS);
		registerDefaultEditClasses();
	}
	
	/**
	 * One map object reused across cache lifetimes; it also serves as its own lock in the cache
	 * methods.
	 */
	private HashMap _cachedEditsByClass = new HashMap();
	private long _lastCreatedEditTempId = 0;	// we create the proxy ids with this -- starts at zero and dec.s
	private Object _lastCreatedEditTempIdLock = new Object();
	/**
	 * Guarded by synchronizing on itself; its order decides which class
	 * getRegisteredEditClassForServices returns.
	 */
	private LinkedList _editClasses = new LinkedList();
	private HashMap _proxyIdByEditId = new HashMap();	// map of edit id->proxy id
	/**
	 * Also the lock around list rebuilds and around creating or deleting edits; it is taken before
	 * _editsByIdLock and _proxyIdByEditId.
	 */
	private LinkedList _edits = new LinkedList();
	private HashMap _editsById = new HashMap();	// map of ids->MOMerVideoEdit objects
	/**
	 * A separate lock object is needed because _editsById is replaced, not mutated, during a
	 * reload.
	 */
	private Object _editsByIdLock = new Object();
	/**
	 * Serializes the check-then-fill of the per-class cache in getEditsOfTypeForCategory.
	 */
	private Object _getEditsLock = new Object();
	private MOMerObjectCache _objectCache;
	private MOMerRecord _record;
}
