package com.dalnefen.merlin.client.fetchers;

import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCMutableRecordSetInterface;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCQueryManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOThreadPool;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;

/**
 * Provides an implementation of an ordered set of records which also
 * implements lazy loading.
 * 
 * <P>An instance of this class is constructed with
 * an instance of {@link MOMCConnectionInterface} for a connection to the server
 * along with an instance of {@link MOMCFetchedRecordCache} to cache fetched
 * records.</P>
 * 
 * @see java.util.Set
 */
public class MOMCFetchRecordsSet implements Set {

	/**
	 * Constructs an instance with the given connection and record cache.
	 * 
	 * <P>The backing storage object for records will be of type
	 * {@link java.util.TreeSet}.</P>
	 * 
	 * @param connection - A valid connection to the server.
	 *   Cannot be <CODE>null</CODE>.
	 * @param recordCache - An object responsible for pairing existing
	 *   records with any renderable or cached information that may
	 *   be available for them.
	 */
	public MOMCFetchRecordsSet(MOMCConnectionInterface connection,
							   MOMCFetchedRecordCache recordCache) {
		super();
		
		_init(connection, recordCache, null);
	}

	/**
	 * Constructs an instance with the given connection, record cache,
	 * and backing storage set of records.
	 * 
	 * @param connection - A valid connection to the server.
	 *   Cannot be <CODE>null</CODE>.
	 * @param recordCache - An object responsible for pairing existing
	 *   records with any renderable or cached information that may
	 *   be available for them.
	 * @param backingSet - Backing storage for records. If <CODE>null</CODE>,
	 *   then an instance of {@link java.util.TreeSet} will be used.
	 */
	public MOMCFetchRecordsSet(MOMCConnectionInterface connection,
							   MOMCFetchedRecordCache recordCache,
							   Set backingSet) {
		_init(connection, recordCache, backingSet);
	}
	
	/**
	 * Returns the connection that was used when constructing this instance.
	 * 
	 * @return A {@link MOMCConnectionInterface} instance.
	 */
	public MOMCConnectionInterface connection() {
		return _connection;
	}
	
	/**
	 * Returns the record cache that was provided to this object during
	 * construction.
	 */
	public MOMCFetchedRecordCache fetchedRecordCache() {
		return _recordCache;
	}
	
	//========================================================================
	// INTERFACE: java.util.Set
	//========================================================================
	/**
	 * Adds the given object to storage in this instance.
	 * 
	 * <P>Typically, the object stored will be an instance
	 * of {@link com.dalnefen.merlin.core.MOMCRecordInterface}, but the
	 * set will simply store whatever object is given. Use
	 * of this method is not discouraged, but developers
	 * should take care and ensure that what is being added to
	 * the set is meaningful for their operations.</P>
	 * 
	 * <P>If the backing set provided during construction did
	 * actually add the given object, then an invalidation event
	 * will be triggered.</P>
	 * 
	 * @param o Object to add. This method will add a <CODE>null</CODE>
	 *   value.
	 * 
	 * @return <CODE>true</CODE> if the given object was added to
	 *   the backing set.
	 */
	public boolean add(Object o) {
		boolean didAdd =  getRecordStorage().add(o);
		
		if(didAdd) {
			// Let's have all our iterators invalidate themselves
			contentsDidChange();
		}
		
		return didAdd;
	}

	/**
	 * Adds all of the objects in the given collection to the
	 * set.
	 * 
	 * <P>If this method ends up adding any objects to the set,
	 * then an invalidation event will be fired on the instance.</P>
	 * 
	 * @param collection Collection to add. Cannot be <CODE>null</CODE>.
	 * 
	 * @return <CODE>true</CODE> if any objects from the given collection
	 *   were added to the set. Otherwise, this method returns <CODE>false</CODE>.
	 */
	public boolean addAll(Collection collection) {
		boolean didAdd = getRecordStorage().addAll(collection);
		
		if(didAdd) {
			// Let's have all our iterators invalidate themselves
			contentsDidChange();
		}
		
		return didAdd;
	}

	/**
	 * Removes all objects from the set.
	 */
	public void clear() {
		// clear() does not invalidate existing iterators, and neither does retainAll.
		getRecordStorage().clear();
	}

	/**
	 * Returns <CODE>true</CODE> if the given object is contained
	 * in this instance.
	 * 
	 * @param o
	 * 
	 * @return <CODE>true</CODE> if the given object is contained, or
	 *   <CODE>false</CODE> otherwise.
	 */
	public boolean contains(Object o) {
		return getRecordStorage().contains(o);
	}

	/**
	 * Returns <CODE>true</CODE> if this set contains each of the
	 * objects from the given collection.
	 * 
	 * @param collection A collection of objects. Cannot be <CODE>null</CODE>.
	 */
	public boolean containsAll(Collection collection) {
		return getRecordStorage().containsAll(collection);
	}

	/**
	 * Returns <CODE>true</CODE> if this set is empty.
	 */
	public boolean isEmpty() {
		return getRecordStorage().isEmpty();
	}

	/**
	 * Returns an iterator which will step through all the objects
	 * of the current set.
	 * 
	 * <P>Each iterator returned by this method will depend upon
	 * the current state of the records set. For example, if the
	 * state of this set changes (i.e., objects are added or
	 * removed), then any iterators produced before the state change
	 * will appear to no longer be valid.</P>
	 * 
	 * <P>It is important to note that the iterators returned by
	 * this method will <b>not</b> fetch uncached objects until
	 * the actual elements are requested via {@link Iterator#hasNext}
	 * or {@link Iterator#next}. At this point, the iterator will
	 * load the next batch of uncached records. If none need to be
	 * loaded, then the method will not incur a performance hit as
	 * it will immediately return.</P>
	 */
	public Iterator iterator() {
		try {
			Iterator newIter = new FetchIterator(connection(), fetchedRecordCache(), getRecordStorage());
			
			synchronized(_iteratorStorage) {
				// The WeakHashMap only holds weak references, so iterators that are no longer used
				// can still be collected and finalized.
				_iteratorStorage.put(newIter, Boolean.TRUE);
			}
			
			return newIter;
		}
		catch(Exception e) {
			e.printStackTrace();
			
			throw new RuntimeException(e);
		}
	}

	/**
	 * Removes the given object from the backing set (if it is
	 * present).
	 * 
	 * <P>If the backing set actually <I>does</I> remove the given
	 * object, then an invalidation event will be fired.</P>
	 * 
	 * @param o Instance to remove. This method will remove <CODE>null</CODE>
	 *   if required.
	 */
	public boolean remove(Object o) {
		boolean didRemove = getRecordStorage().remove(o);
		
		if(didRemove) {
			// Let's have all our iterators invalidate themselves
			contentsDidChange();
		}
		
		return didRemove;
	}

	/**
	 * Ensures that the records in this instance do not include
	 * those which are in the given collection.
	 * 
	 * <P>If any objects are actually removed by this operation,
	 * then an invalidation event will be fired.</P>
	 * 
	 * @param collection Collection to use when cleaning
	 *   this set. Cannot be <CODE>null</CODE>.
	 */
	public boolean removeAll(Collection collection) {
		boolean didRemove = getRecordStorage().removeAll(collection);
		
		if(didRemove) {
			// Let's have all our iterators invalidate themselves
			contentsDidChange();
		}
		
		return didRemove;
	}

	/**
	 * Ensures the set will only contain objects found in
	 * both itself and the given collection.
	 * 
	 * <P><B>WARNING:</B> {@link java.util.Set#retainAll} can have
	 * profound performance degradations when dealing with set objects
	 * of large sizes, especially when making calls to contains() methods.
	 * Callers should somehow optimize their data so there are smaller
	 * numbers of objects for retention.</P>
	 * 
	 * @param collection Collection of objects to retain. Cannot be <CODE>null</CODE>.
	 * 
	 * @return <CODE>true</CODE> if any objects were removed from this set.
	 *   Otherwise, <CODE>false</CODE>.
	 */
	public boolean retainAll(Collection collection) {
		return getRecordStorage().retainAll(collection);
	}

	/**
	 * Returns the current size of the records set.
	 * 
	 * @return A non-negative integer describing the size of the
	 *   records set.
	 */
	public int size() {
		return getRecordStorage().size();
	}

	/**
	 * Returns an array containing all of the elements in this set.
	 * 
	 * <P>The set's underlying iterator is used to complete this
	 * operation, so uncached records may be loaded.</P>
	 *
	 * @return an array of objects that were enumerated by the set.
	 */
	public Object[] toArray() {
		return toArray(new Object[0]);
	}

	/**
	 * Returns an array containing all of the elements in this set. 
	 * 
	 * <P>The set's underlying iterator is used to complete this
	 * operation, so uncached records may be loaded.</P>
	 * 
	 * <P>If the given array is large enough to contain all the
	 * elements from this set, then the given array is simply filled
	 * in order of appearance of elements in the set and returned to
	 * the caller. No special consideration is given to mark the end
	 * of elements.</P>
	 * 
	 * <P>If the given array is not large enough, then a new array
	 * will be created, with the same runtime type, which is large enough
	 * to store all the elements from this set.</P>
	 */
	public Object[] toArray(Object[] array) {
		int sz = size();
		
		// A null array or one that is too short is replaced by a new array of exactly size()
		// elements, of the same component type.
		if(array == null || array.length < sz) {
			Class classObj = (array == null) ? Object.class : array.getClass().getComponentType();
			
			array = null;
			
			try {
				array = (Object[])Array.newInstance(classObj, sz);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// Elements are read through a fetching iterator, so this call can block while batches
		// load, and it may return wrapped record infos rather than the stored objects.
		Iterator iter = iterator();
		int i = 0;
		
		while(iter.hasNext()) {
			array[i] = iter.next();
			i++;
		}
		
		return array;
	}
	
	//========================================================================
	// PRIVATE
	//========================================================================
	
	/**
	 * An iterator custom-built for the fetch records set.
	 * 
	 * <P>The iterator performs fetching using a separate thread
	 * for performance. Whenever it is required, the iterator
	 * loads up the set of objects locally as "pending records"
	 * which it returns to the client in the order found in the
	 * set. When it runs out, it tells the background task to
	 * go get more records. Repeat until there are no more 
	 * records to be fetched (i.e., we have reached the end of the
	 * original backing set).</P>
	 */
	protected static class FetchIterator
	implements Iterator {
		public FetchIterator(MOMCConnectionInterface connection,
						     MOMCFetchedRecordCache recordCache,
						     Set setOfRecords) throws MOMCException {
			super();
			
			
			// We're going to pull ourselves off the records in the incoming set. We
			// need to do this not just to pull them out of the existing backing store
			// set, but also to ensure that we fetch ALL OF THEM.
			setOfRecords = new MOMCRecordInterfaceSet(setOfRecords);
			
			MOMCQueryInterface setOfRecordsQuery = _createQueryForRecords(connection, setOfRecords);
			
			// The task shares _pendingRecords as its output queue, so every access to that list on
			// either thread locks on the list itself.
			_fetchTask = new _FetchBackgroundTask(connection, recordCache, setOfRecords, setOfRecordsQuery, _pendingRecords);
			
			// When every record was already served from the cache, the task is never started and
			// the iterator just drains the preloaded queue.
			if(_fetchTask.isRunning()) {
				MOThreadPool.sharedThreadPool().start(_fetchTask);
			}
		}
		
		public void invalidate() {
			_invalidException = new IllegalStateException("This iterator is invalid because the underlying set of records was changed from outside the iterator instance. (" + toString() + ")");
			_fetchTask.stop();
		}
		
		//========================================================================
		// INTERFACE: java.util.Iterator
		//========================================================================
		/**
		 * Returns <CODE>true</CODE> if there are more objects to
		 * enumerate.
		 *
		 * @return <CODE>true</CODE> if there are more objects to
		 *  get, or <CODE>false</CODE> otherwise.
		 * 
		 * @throws RuntimeException If this instance has become invalidated.
		 *  Whenever possible, messages in the exception instance will suggest
		 *  possible causes.
		 */
		public boolean hasNext() {
			if(_invalidException != null) {
				// After invalidation, every call throws the same stored exception.
				throw _invalidException;
			}
			
			// Load up records as needed--typically, at this point, the background
			// thread will not be working on anything as the transition states
			// between fetch events are signalled and queues flushed at the same
			// time.
			try {
				_performRecordFetching();
			}
			catch(InterruptedException ie) {
				ie.printStackTrace();
			}
			
			// We need to decide whether the background thread fetched any data
			boolean hasPending;
			
			synchronized(_pendingRecords) {
				hasPending = _pendingRecords.size() > 0;
			}
			
			return hasPending;
		}
		
		/**
		 * Returns the next object stored in the enumeration. The exact type of
		 * the object returned will depend upon its receiver--in most cases, a
		 * {@link com.dalnefen.merlin.core.MOMCRecordInterface} will be the
		 * returned object.
		 * 
		 * @return An object stored within the set of this instance.
		 * 
		 * @throws NoSuchElementException If no objects remain to be enumerated.
		 * 
		 * @throws RuntimeException If this instance has become invalidated.
		 *  Whenever possible, messages in the exception instance will suggest
		 *  possible causes.
		 */
		public Object next() {
			if(_invalidException != null) {
				throw _invalidException;
			}
			
			Object retVal;
			
			synchronized(_pendingRecords) {
				if(_pendingRecords.size() > 0) {
					retVal = _pendingRecords.get(0);
					// Elements are handed out in queue order: the cached records first, then the
					// fetched batches in arrival order.
					_pendingRecords.remove(0);
				}
				else {
					throw new NoSuchElementException();
				}
			}
			
			return retVal;
		}
		
		/**
		 * Iterators cannot modify the constituents of an underlying
		 * {@link java.util.Set} instance.
		 * 
		 * @throws RuntimeException If this instance has become invalidated.
		 *  Whenever possible, messages in the exception instance will suggest
		 *  possible causes.
		 */
		public void remove() {
			if(_invalidException != null) {
				throw _invalidException;
			}
			
			
		}

		//========================================================================
		// BASIC OBJECT
		//========================================================================
		protected void finalize()
		throws Throwable {
			if(_fetchTask != null) {
				// Stops the background thread once the iterator has been collected, so it does not
				// wait forever.
				_fetchTask.stop();
			}
			
			super.finalize();
		}
		
		
		
		//========================================================================
		// PRIVATE
		//========================================================================
		/**
		 * Probably a bit verbose, but implements the requisite functionality we need
		 * for fetching records. More importantly, though, this class encapsulates
		 * the synchronization semantics of this class so we can perform steps one at
		 * a time.
		 */
		private static class _FetchBackgroundTask
		extends MORunnable {
			/**
			 * Number of records to fetch at one time. This takes up
			 * network capacity in the client-server communication link,
			 * so the size needs to be somewhat optimized (i.e., not too
			 * low or high).
			 */
			private static final int BATCH_SIZE = 20;
			
			/**
			 * Initializes an instance. Even though the so-called
			 * "setOfRecords" is really backed by a {@link java.util.Set},
			 * the concurrency semantics of these set instances (where
			 * applicable) are to fetch ALL objects while locking the entire
			 * set's enumeration. This doesn't affect the identity of the
			 * object, but it <i>does</i> mean callers can just iterate over
			 * their constituent instances.
			 * 
			 * @param connection
			 * @param recordCache
			 * @param setOfRecords
			 * @param fetchQuery
			 * @param fetchedRecordQueue
			 */
			public _FetchBackgroundTask(MOMCConnectionInterface connection,
									    MOMCFetchedRecordCache recordCache,
									    Set setOfRecords,
									    MOMCQueryInterface fetchQuery,
									    List fetchedRecordQueue) {
				super();
				
				_connection = connection;
				_recordCache = recordCache;
				
				_fetchQuery = fetchQuery;
				
				_fetchedRecordQueue = fetchedRecordQueue;
				_loadedIds = new HashSet();
				
				_numRecordsToLoad = setOfRecords.size();
				
				synchronized(_fetchedRecordQueue) {
					// The queue lock is held while cached records are preloaded, so no reader can
					// see a partly filled queue.
					_lastFetchedId = _loadCachedRecords(_recordCache, setOfRecords, _fetchedRecordQueue);

					// If the cache supplied every record there is nothing left to fetch, and
					// isRunning() reports false.
					_shouldRun = _fetchedRecordQueue.size() < setOfRecords.size();
				}
			}
			
			public boolean isRunning() {
				boolean running;
				
				synchronized(this) {
					running = _shouldRun;
				}
				
				return running;
			}
			
			public void fetchNextBatch()
			throws InterruptedException {
				synchronized(this) {
					if(_shouldRun) {
						// Wakes run() for the next batch; the caller then blocks until run()
						// signals that the batch is queued or that fetching ended.
						notifyAll(); // Go go go!!!
						// This wait can hang if run() has not started yet, because nothing would
						// then notify it; run() waits only after it queues a batch.
						wait(); // Woken again by run() once the batch is queued
					}
				}
			}
			
			public void stop() {
				synchronized(this) {
					_shouldRun = false;
					// Releases a run() loop that is waiting, so its thread can leave the loop and
					// finish.
					notifyAll(); // Go go go!!!
				}
			}
			
			//========================================================================
			// INTERFACE
			//========================================================================
			public void run() {
				// Skips the worker entirely when the constructor found every record in the cache.
				if(!_shouldRun) {
					return;
				}
				
				try {
					synchronized(this) {
						System.err.println("MOMCFetchRecordsSet.FetchIterator._FetchBackgroundTask.run(): STARTING with intent to load " + _numRecordsToLoad);
						
						// Each pass queues one batch, notifies the waiting iterator, and then
						// waits to be asked for the next batch.
						do {
							// From this point, things run concurrently because of the way we're doing
							// loading in batches, and subject to the queries manager.

							// It would be awesome to do the following work in another background thread so we
							// can keep waiting around for the next notification from the fetch iterator class.
							if(_fetchRecordSet == null) {
								MOMCQueryManagerInterface qMgr = _connection.queryManager();
								_fetchRecordSet = qMgr.submitQuery(_fetchQuery);
								
								if(_fetchRecordSet == null) {
									throw new MOMCException("_fetchRecordSet cannot be null.");
								}
								else if(_fetchRecordSet instanceof MOMCMutableRecordSetInterface) {
									MOMCMutableRecordSetInterface mutableSet = ((MOMCMutableRecordSetInterface)_fetchRecordSet);
									
									// No need to execute this on the set before calls to obtain fetches have
									// been made
									mutableSet.setFetchDirection(MOMCRecordSetInterface.FROM_BOTTOM);
								}
							}
							
							List fetchList;
							
							// An id of 0 means nothing has been queued yet, either because no
							// cached prefix was used or because it was discarded.
							if(_lastFetchedId == 0) {
								// Do a query from the top
								fetchList = _fetchRecordSet.fetchFromBeginning(BATCH_SIZE);
							}
							else {
								// Continue fetching after the last record that was fetched.
								fetchList = _fetchRecordSet.fetchRelativeToRecordInDirection(_lastFetchedId, 0, BATCH_SIZE, 0);
								
								// Drop records from the fetched list which were already loaded,
								// so duplicates are not queued.
								
								List copyList = new ArrayList(fetchList.size());
								copyList.addAll(fetchList);
								fetchList = copyList;

								Iterator fetchListIter = fetchList.iterator();
								
								while(fetchListIter.hasNext()) {
									MOMCRecordInterface rec = (MOMCRecordInterface) fetchListIter.next();
									Long recId = new Long(rec.identifier());
									
									if(_loadedIds.contains(recId)) {
										fetchListIter.remove();
									}
								}
							}
							
							if(fetchList.size() > 0) {
								Iterator fetchListIter = fetchList.iterator();
								MOMCRecordInterface rec;
								
								// We're going to make an effort to lock the set for
								// as short as time as possible.
								synchronized(_fetchedRecordQueue) {
									while(fetchListIter.hasNext()) {
										rec = (MOMCRecordInterface) fetchListIter.next();
										_fetchedRecordQueue.add(new MOMCFetchedRecordInfo(_recordCache, rec));
										_loadedIds.add(new Long(rec.identifier()));
										
										// This check is done here to use rec.
										if(fetchListIter.hasNext() == false) {
											// Keeps the last id of this batch, so the next
											// relative fetch continues after it.
											_lastFetchedId = rec.identifier();
										}
									}
								}
								
								// Nothing referencing fetchList after this, so set it to null
								// to save memory.
								fetchList = null;
								
								// Stops once the number of distinct ids loaded reaches the size
								// the set had at construction. For example, 45 records take
								// batches of 20, 20 and 5.
								_shouldRun = _loadedIds.size() < _numRecordsToLoad;
							}
							else {
								// An empty batch ends fetching even if fewer records arrived than
								// expected, so the loop cannot spin forever.
								_shouldRun = false;
							}

							if(_shouldRun) {
								notifyAll(); // Go go go
								wait(); // Wait for some caller to start us again
							}
						} while(_shouldRun);
					}
				}
				catch(Throwable t) {
					// Any failure, including the null record set check, only prints a trace; the
					// block below still wakes waiting callers, so hasNext() returns false rather
					// than hanging.
					t.printStackTrace();
				}
				
				System.err.println("MOMCFetchRecordsSet.FetchIterator._FetchBackgroundTask.run(): STOPPING after loading " + _loadedIds.size() + " of " + _numRecordsToLoad);
				
				// We're now finished, which means we shut down and wake
				// any waiting callers.
				
				synchronized(this) {
					// Runs on every exit path so that no caller stays blocked in fetchNextBatch().
					_shouldRun = false;
					notifyAll();
				}
			}
			
			//========================================================================
			// PRIVATE
			//========================================================================
			private long _loadCachedRecords(MOMCFetchedRecordCache recordCache, Set setOfRecords, List fetchedQueue) {
				long retVal = 0;
				
				// Records can only be taken from the cache when they have values
				// in cobject205.
				String requiredFields[] = { "cobject205" };
				Iterator recIter = setOfRecords.iterator();
				MOMCRecordInterface rec;
				
				while(recIter.hasNext()) {
					rec = (MOMCRecordInterface) recIter.next();
					
					// The cached prefix ends at the first record that lacks this field or has no
					// cache entry.
					if(rec.hasValuesForFields(requiredFields) == false) {
						break;
					}

					MOMCFetchedRecordInfo recInfo = recordCache.infoForRecord(rec);
					
					if(recInfo == null) {
						break;
					}
					
					fetchedQueue.add(recInfo);
					retVal = rec.identifier();
				}
				
				// The cache is used only if it covers the whole set. For example, 9 cached records
				// out of 10 are all thrown away, and the fetch starts from the beginning.
				if(fetchedQueue.size() != setOfRecords.size()) {
					fetchedQueue.clear(); // Need the whole damn thing
					retVal = 0;
				}
			
				return retVal;
			}

			// Cache the identifier of the last fetched record so we can continue
			// shoving stuff in as we run out of entries. This information is not
			// needed to determine whether fetching is still turned on.
			private long _lastFetchedId = 0L;
			private Set _loadedIds;
			private int _numRecordsToLoad;
			private MOMCConnectionInterface _connection;
			private MOMCFetchedRecordCache _recordCache;
			private MOMCQueryInterface _fetchQuery;
			private MOMCRecordSetInterface _fetchRecordSet;
			private List _fetchedRecordQueue;
			
			private volatile boolean _shouldRun = true;
		}
	
		private MOMCQueryInterface _createQueryForRecords(MOMCConnectionInterface connection, Set setOfRecords) throws MOMCException {
			MOMCQueryManagerInterface queryMgr = connection.queryManager();
			
			return queryMgr.createSearchIDQuery(setOfRecords);
		}
		
		private void _performRecordFetching() throws InterruptedException {
			// See if we have to ask the background thread to start
			// chugging along.
			boolean needFetch = false;
			
			synchronized(_pendingRecords) {
				// The cheap check runs first; the task monitor is taken only when the queue is
				// empty.
				if(_pendingRecords.size() == 0) {
					needFetch = true;
				}
			}
				
			if(needFetch) {
				synchronized(_fetchTask) {
					// Just another check to ensure no one's fetched in the
					// past while we were waiting for the fetchTask instance's
					// monitor to be available for locking.
					synchronized(_pendingRecords) {
						// A second check under the task monitor keeps two callers from each
						// requesting a batch for the same empty queue.
						needFetch = _pendingRecords.size() == 0;
					}
					
					if(needFetch) {
						_fetchTask.fetchNextBatch();
					}
				} // synchronized(_fetchTask)
			} // if(needFetch)
		}
		
		private List _pendingRecords = new LinkedList();
		private volatile RuntimeException _invalidException;
		private _FetchBackgroundTask _fetchTask;
	}
	
	/**
	 * Invalidates any previously-returned iterators.
	 * 
	 * <P>This method will be called during invalidation
	 * actions, in other words, when the operations
	 * {@link #add(Object)}, {@link #addAll(Collection)},
	 * {@link #remove(Object)} and {@link #removeAll(Collection)}
	 * have modified the set contents.
	 */
	protected void contentsDidChange() {
		// So we can tell our outstanding iterators to stop working
		synchronized(_iteratorStorage) {
			Iterator keyIter = _iteratorStorage.keySet().iterator();
			
			while(keyIter.hasNext()) {
				FetchIterator fetchIter = (FetchIterator) keyIter.next();
				
				fetchIter.invalidate();
			}
		}
	}
	
	/**
	 * Subclasses and instance implementers should override this
	 * method and return a form of storage which suits their particular
	 * application needs.
	 * 
	 * <P>The storage is an instance of {@link java.util.Set}.</P>
	 */
	protected synchronized Set getRecordStorage() {
		// The storage is created lazily on first use; synchronized access makes sure only one
		// TreeSet is ever created.
		if(_recordStorage == null) {
			// Without a backing set, a tree set is used.
			
			_recordStorage = new TreeSet();
		}
		
		return _recordStorage;
	}
	
	private void _init(MOMCConnectionInterface connection,
	   		           MOMCFetchedRecordCache recordCache,
			           Set backingSet) {
		_connection = connection;
		_recordCache = recordCache;
		_recordStorage = backingSet;
	}
	

	private MOMCConnectionInterface _connection;
	private MOMCFetchedRecordCache _recordCache;
	
	private Set _recordStorage;
	
	private WeakHashMap _iteratorStorage = new WeakHashMap();
}
