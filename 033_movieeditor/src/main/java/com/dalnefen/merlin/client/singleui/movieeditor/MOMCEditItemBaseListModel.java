package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MOTaskRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.SwingUtilities;

/**
 * Base class for list models whose elements are bound to storage objects of a record.
 */
public abstract class MOMCEditItemBaseListModel
	extends MOMCEditItemAbstractListModel
{
	// The key including in a Map to be entered into this list to bind that entry to a storage object.
	public static final String STORAGE_OBJECT_FIELD = "_STORAGE_OBJECT";
	
	// The key including in a Map to be entered into this list to indicate that the object is being
	// created.
	protected static final String SERIAL_NUM_FIELD = "_SERIAL_NUM";
	
	// Private Instance Variables
	
	private List _elementsArray = new ArrayList();
	private MOMCConnectionInterface _connection;
	private MOMCRecordInterface _record;
	private MOUIRealm _realm;
	private int _serialNum;
	private List _taskList = new LinkedList();
	private MOTaskRunner _taskRunner;
	
	
	// Public Constructor
	
	/**
	 * Constructor that binds this new model to the given record.
	 */
	public MOMCEditItemBaseListModel(MOUIRealm uiRealm, MOTaskRunner taskRunner, MOMCRecordInterface record)
	{
		_realm = uiRealm;
		_record = record;
		_taskRunner = taskRunner;
		// The loader starts in the constructor, before any subclass constructor body runs. A
		// subclass's createLoaderTask() must not depend on fields the subclass has not yet set.
		refreshBackingElements();
	}
	
	
	// Public Instance Methods
	
	/**
	 * Returns the realm for which this list model was constructed.
	 */
	public MOUIRealm uiRealm()
	{
		return _realm;
	}
	
	/**
	 * The record to which this model is bound.
	 */
	public MOMCRecordInterface getRecord()
	{
		return _record;
	}
	
	/**
	 * Returns a connection suitable for use during this session.
	 */
	public MOMCConnectionInterface connection()
	{
		// The connection is looked up lazily and cached. If no doc realm exists, this returns null
		// and tries again on the next call.
		if(_connection == null)
		{
			MOMCConnectionDocRealm docRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
			if(docRealm != null)
				_connection = docRealm.connection();
		}
		return _connection;
	}
	
	/**
	 * Terminates this model, stopping any loader tasks it has started.
	 */
	public void terminate()
	{
		// tell the loader task to quit
		stopTasksOfType(LoaderTask.class);
	}
	
	
	// Semi-Public Inner Classes
	
	/**
	 * Superclass of all of the various StorageObjectTask classes.
	 */
	protected abstract class StorageObjectTask
		implements Runnable
	{
		// Private Instance Variables
		
		private boolean _isRunning = true;
		
		
		// Public Instance Methods
		
		/**
		 * Answers with whether or not this task is currently running.
		 */
		public synchronized boolean isRunning()
		{
			return _isRunning;
		}
		
		/**
		 * Tells this task to cease its operation.
		 */
		public synchronized void stop()
		{
			_isRunning = false;
		}
		
		
		// Implements Runnable Interface
		
		public void run()
		{
			try
			{
				// A task stopped before the runner reaches it skips doWork(). Once doWork() has
				// started, stopping it does not interrupt it.
				if(isRunning())
					doWork();
			}
			catch(Throwable t)
			{
				// Failures are reported to the user instead of being rethrown, so the task
				// runner's thread keeps running.
				t.printStackTrace();
				MOUIRealm uiRealm = uiRealm();
				MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, t.getMessage());
			}
			finally
			{
				// unregister the task on the Swing event thread
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						endTask(StorageObjectTask.this);
					}
				});
			}
		}
		
		
		// Semi-Public Abstract Methods
		
		/**
		 * Sub-classes must implement this method to 'do the work' required by a specific subclass
		 *
		 */
		protected abstract void doWork() throws Exception;
		
		/**
		 * Loads storage objects that are relevant to the given record. The storage objects should always have
		 * values or value sets that can be extracted for display to the user as well as some value to uniquely identify
		 * the object. The default implementation returns <b>null</b>.
		 */
		protected Collection loadStorageObjectsForRecord(MOMCRecordInterface record) throws Exception
		{
			return null;
		}
	}
	
	/**
	 * Superclass of the various Create task runnables. Creates the actual storage object bound to the item.
	 */
	protected abstract class CreateTask
		extends StorageObjectTask
	{
		// Private Instance Variables
		
		private Map _objectParameters;
		
		
		// Public Constructor
		
		public CreateTask(Map element)
		{
			// assign an integer that will identify this object as an element even if future elements
			// might model the same storage object
			Integer serialNum = new Integer(getNextSerialNumber());
			// The serial number goes into the caller's element, not just the copy. That lets
			// storageObjectWasCreated find the element later, and it stops
			// writeElementToNewStorageObject from starting a second create.
			element.put(SERIAL_NUM_FIELD, serialNum);
			// The task keeps a snapshot, so later edits to the element are not seen by this
			// create. Any difference is written afterwards by storageObjectWasCreated.
			_objectParameters = new HashMap(element.size());
			_objectParameters.putAll(element);
		}
		
		/**
		 * Creates a storage object for the record and notifies the model of its creation.
		 */
		protected void doWork() throws Exception
		{
			if(_objectParameters == null)
				return;
			final Object newStorageObj = createStorageObjectWithParametersForRecord(getRecord(), _objectParameters);
			final Number serialNum = (Number)_objectParameters.get(SERIAL_NUM_FIELD);
			// notify the model of the new object, binding it to its corresponding element
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					storageObjectWasCreated(newStorageObj, serialNum);
				}
			});
		}

		/**
		 * Subclasses must implement this method to create a new object in whatever storage
		 * mechanism it deems fit.
		 */
		protected abstract Object createStorageObjectWithParametersForRecord(MOMCRecordInterface record, Map parameters) throws Exception;
	}
	
	/**
	 * Superclass of the various Delete task runnables. Deletes the actual storage object bound to the item.
	 */
	protected abstract class DeleteTask
		extends StorageObjectTask
	{
		// Private Instance Variables
				
		private Object _storageObj;
		
		
		// Public Constructor
		
		public DeleteTask(Object storageObj)
		{
			_storageObj = storageObj;
		}
		
		/**
		 * Deletes a storage object from a record and notifies the model of its removal.
		 */
		protected void doWork() throws Exception
		{
			deleteStorageObjectForRecord(getRecord(), _storageObj);
			// notify the model of the deletion
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					storageObjectWasDeleted(_storageObj);
				}
			});
		}
		
		/**
		 * Subclasses must implement this method to delete this object from whatever storage
		 * mechanism it deems fit.
		 */
		protected abstract void deleteStorageObjectForRecord(MOMCRecordInterface record, Object storageObj) throws Exception;
	}
	
	/**
	 * Superclass of the various Loader task runnables. Loads the storage objects representing the bound values.
	 */
	protected abstract class LoaderTask
		extends StorageObjectTask
	{
		// Private Instance Variables
		
		private boolean _isRunning = true;
		
		public LoaderTask()
		{}

		/**
		 * Attempts to load storage objects for the record and notifies the model.
		 */
		protected void doWork() throws Exception
		{
			final Collection storageObjs = loadStorageObjectsForRecord(getRecord());
			
			// Notify the model of its objects
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					storageObjectsWereLoaded(storageObjs);
				}
			});
		}
		
		/**
		 * Loads storage objects from whatever underlying data source is appropriate to the
		 * task runnable.
		 */
		protected abstract Collection loadStorageObjectsForRecord(MOMCRecordInterface record) throws Exception;
	}
	
	/**
	 * Superclass of the various Write task runnables. Writes the values of the element into the bound storage object
	 */
	protected abstract class WriteTask
		extends StorageObjectTask
	{
		// Private Instance Variables
		
		private Map _objectParameters;
		private Object _storageObj;
		
		
		// Public Constructor
		
		public WriteTask(Map element, Object storageObj)
		{
			// This is a snapshot of the values, taken on the Swing thread, so the background write
			// does not read a map that is being edited.
			_objectParameters = new HashMap(element.size());
			_objectParameters.putAll(element);
			_storageObj = storageObj;
		}

		/**
		 * Writes values from the element to a storage object.
		 */
		protected void doWork() throws Exception
		{
			writeParametersToStorageObject(getRecord(), _objectParameters, _storageObj);
		}
		
		/**
		 * Writes values from the map to the storage object.
		 */
		protected abstract void writeParametersToStorageObject(MOMCRecordInterface record,
			Map parameters, Object storageObj) throws Exception;
	}
	
	
	// Semi-Public Instance Methods
	
	/**
	 * Adds the given backing element to front of list
	 */
	protected void addBackingElement(Object element)
	{
		_elementsArray.add(0, element);
	}
	
	/**
	 * Subclasses may override. This implementation returns <b>true</b> iff the element is
	 * bound to a storage object.
	 */
	protected boolean canDeleteBackingElement(Object element)
	{
		if(((Map)element).get(STORAGE_OBJECT_FIELD) != null)
			return true;
		return false;
	}
	
	/**
	 * Creates an object handling underlying data for a single list element
	 * @param initialValuesOrNull Initial data array entry (or <b>null</b> if none)
	 * @return New data array entry
	 */
	protected Object createBackingElement(Map initialValuesOrNull)
	{
		Map retVal = new HashMap() {
			// in this subclass, we defining equality based on identity
			// of the related backing objects
			public boolean equals(Object other)
			{
				if(other == this)
					return true;
					
				// Two elements are equal only when both have an equal, non-null storage object and
				// equal contents. An unbound element equals only itself, so indexOf and remove
				// match pending elements by identity.
				if(!(other instanceof HashMap))
					return false;
					
				Object storageObj = get(STORAGE_OBJECT_FIELD);
				Object otherStorageObj = ((Map)other).get(STORAGE_OBJECT_FIELD);
				if(((storageObj != null) && storageObj.equals(otherStorageObj)))
					return super.equals(other);
				return false;
			}
		};
		if(initialValuesOrNull != null)
			retVal.putAll(initialValuesOrNull);
		return retVal;
	}
	
	/**
	 * Returns the number of objects currently held by the interface
	 */
	protected int getCountOfBackingElements()
	{
		return _elementsArray.size();
	}
	
	/**
	 * Returns the data array entry at the given position
	 */
	protected Object getBackingElementAtIndex(int index)
	{
		// index past the end of the list
		if(index >= _elementsArray.size())
			return null;
		return _elementsArray.get(index);
	}
	
	/**
	 * List of elements for this model
	 */
	protected List getElementsList()
	{
		return _elementsArray;
	}
	
	/**
	 * @param element An element within the data array
	 * @return Index of element within the source data array, or -1
	 */
	protected int getIndexOfBackingElement(Object element)
	{
		int index = _elementsArray.indexOf(element);
		return index;
	}
	
	/**
	 * Refreshes the in-memory elements. This implementation tells any current loader tasks to quit then
	 * starts a new one as returned by {@link #createLoaderTask()}.
	 */
	protected void refreshBackingElements()
	{
		stopTasksOfType(LoaderTask.class);
		startTask(createLoaderTask());
	}
	
	/**
	 * Removes the given backing element from the list and deletes its storage object.
	 */
	protected void removeBackingElement(Object element)
	{
		_elementsArray.remove(element);
		
		// Delete the storage object bound to the element.
		deleteStorageObject(((Map)element).get(STORAGE_OBJECT_FIELD));
	}
	
	/**
	 * Accepts edits from within a renderer. Handles update duties for the the element.
	 * This implementation writes the new values
	 * to the storage object for the element iff that storage object exists, otherwise
	 * it creates a new storage object for the element.
	 */
	protected void saveBackingElement(Object listElement, Map valueMap)
	{
		Map element = (Map)listElement;
		element.putAll(valueMap);
		
		// if the element already has a storage object, update it
		Object storageObj = element.get(STORAGE_OBJECT_FIELD);
		// Saving an element whose create is still pending starts no new task. The values merged
		// here are caught up by storageObjectWasCreated's compare-and-write once the object
		// exists.
		if(storageObj != null)
			writeElementToStorageObject(element, storageObj);
		// else, we need to create a new storage object matching the user's given params
		else
			writeElementToNewStorageObject(element);
		
		// notify listeners
		int elementIdx = _elementsArray.indexOf(element);
		if(elementIdx >= 0)
			fireContentsChanged(this, elementIdx, elementIdx);
		// The change event fires at the old index, before the subclass moves the element.
		updatePositionOfElement(element);
	}
	
	/**
	 * Invoked when an element is committed. Subclasses must implement this to move the
	 * given element to its proper location after a change in its values.
	 */
	abstract protected void updatePositionOfElement(Object element);
	
	
	// Protected Abstract Methods
	
	/**
	 * Subclasses must implement this method to create a properly initialized element map
	 * for the given storage object.
	 */
	abstract protected Map createElementForStorageObject(Object storageObj);
	
	
	// Protected Instance Methods
	
	/**
	 * Compares the given value with the value of the given key in the given map. Takes care of
	 * comparing <b>null</b> values.
	 */
	protected boolean compareStorageParameterToElementValue(Object valueObj, Map element, String valueKey)
	{
		// handle "missing" values first
		Object elementValueObj = element.get(valueKey);
		// if they're both missing, they're the same
		if(elementValueObj == null)
			return (valueObj == null);
		// else if only one is missing, they're not the same
		else if(valueObj == null)
			return false;
		
		// the values are present, so compare them
		return valueObj.equals(elementValueObj);
	}
	
	/**
	 * Subclasses must implement this to compare values between a storage object and element.
	 * Returns <b>0</b> if they match.
	 */
	abstract protected int compareStorageObjectParametersToElement(Object storageObj, Map element);
	
	/**
	 * Deletes the storage object by starting a delete task.
	 */
	protected void deleteStorageObject(Object storageObj)
	{
		startTask(createDeleteTask(storageObj));
	}
	
	/**
	 * Returns the index at which to insert a new element.
	 */
	protected int getIndexForNewElement(Map element)
	{
		// Placed new entries to the end of the list.
		return getElementsList().size();
	}
	
	/**
	 * Convenience method for getting a numeric value unique to this model. The value is
	 * used to identify entries being created.
	 */
	protected int getNextSerialNumber()
	{
		_serialNum++;
		return _serialNum;
	}
	
	/**
	 * Answers with whether the given storage object is relevant to the given element.
	 */
	protected boolean isStorageObjectForElement(Object storageObj, Map element)
	{
		if((storageObj == null) || (element == null))
			return false;

		Object elementStorageObj = element.get(STORAGE_OBJECT_FIELD);
		return storageObj.equals(elementStorageObj);
	}
	
	/**
	 * Notifies the model that the storage object has been created for the element having the serial number.
	 */
	protected void storageObjectWasCreated(Object storageObj, Number serialNum)
	{
		// find the proper element and replace its serial num with a storage object
		Map updatedElement = null;
		Iterator iter = getElementsList().iterator();
		while(iter.hasNext())
		{
			Map element = (Map)iter.next();
			Number elementSerNum = (Number)element.get(SERIAL_NUM_FIELD);
			if(elementSerNum != null && elementSerNum.equals(serialNum))
			{
				updatedElement = element;
				element.put(STORAGE_OBJECT_FIELD, storageObj);
				element.remove(SERIAL_NUM_FIELD);
				// Edits made while the create was running are written through here. For example,
				// if the name was edited after the snapshot, the compare is non-zero and a write
				// task starts.
				if(compareStorageObjectParametersToElement(storageObj, element) != 0)
					writeElementToStorageObject(element, storageObj);
				break;
			}
		}
		
		// and if found, notify listeners
		if(updatedElement != null)
		{
			// The element may have moved or been removed while the create ran, so its index is
			// looked up again.
			int index = getElementsList().indexOf(updatedElement);
			if(index >= 0)
				fireContentsChanged(this, index, index);
		}
	}
	
	/**
	 * Notifies the model that the given storage object has been deleted. This implementation
	 * does nothing.
	 */
	protected void storageObjectWasDeleted(Object storageObj)
	{
		// nothing
	}
	
	/**
	 * Notifies the model that the given storage objects have been loaded. This implementation
	 * places any object which is not represented by an element into a new element, removes
	 * elements without a storage object, then notifies listeners of the update.
	 */
	protected void storageObjectsWereLoaded(Collection objs)
	{
		List elementsList = getElementsList();
		
		int firstUpdatedIndex = -1, lastUpdatedIndex = -1;
		
		List couldNotMatchObjToElementList = new LinkedList();
		List couldNotMatchElementToObjList = new LinkedList();
		// Elements start out as unmatched and are crossed off as objects match them. Whatever is
		// left at the end is removed from the model.
		couldNotMatchElementToObjList.addAll(elementsList);
		
		// Iterate over the objects we've found and look for "matching" elements.
		Iterator storageIter = objs.iterator();
		while(storageIter.hasNext())
		{
			boolean didFindElement = false;
			Object storageObj = storageIter.next();
			
			Iterator elementIter = elementsList.iterator();
			int elementIndex = 0;
			while(elementIter.hasNext())
			{
				Map element = (Map)elementIter.next();
				if(isStorageObjectForElement(storageObj, element))
				{
					didFindElement = true;
					couldNotMatchElementToObjList.remove(element);

					if((firstUpdatedIndex < 0) || (elementIndex < firstUpdatedIndex))
						firstUpdatedIndex = elementIndex;
					if((lastUpdatedIndex < 0) || (elementIndex > lastUpdatedIndex))
						lastUpdatedIndex = elementIndex;
					useStorageObjectToUpdateElement(storageObj, element);
					break;
				}
				elementIndex++;
			}
			if(!didFindElement)
				couldNotMatchObjToElementList.add(storageObj);
		}
		// Notify any listeners that contents have changed.
		if(firstUpdatedIndex >= 0)
		{
			if(lastUpdatedIndex < 0)
				lastUpdatedIndex = firstUpdatedIndex;
			fireContentsChanged(this, firstUpdatedIndex, lastUpdatedIndex);
		}
		
		// Now make a pass to see if any of the unmatched objects are the same as unmatched elements.
		if(couldNotMatchObjToElementList.size() > 0)
		{
			storageIter = couldNotMatchObjToElementList.iterator();
			while(storageIter.hasNext())
			{
				Object storageObj = storageIter.next();
				Iterator elementIter = elementsList.iterator();
				int elementIndex = 0;
				while(elementIter.hasNext())
				{
					Map element = (Map)elementIter.next();
					Object objForElement = element.get(STORAGE_OBJECT_FIELD);
					// The second pass binds a loaded object to an unbound element with the same
					// values. This stops a loaded copy of a just-created object from showing up as
					// a duplicate.
					if((objForElement == null) && (compareStorageObjectParametersToElement(storageObj, element) == 0))
					{
						element.put(STORAGE_OBJECT_FIELD, storageObj);
						couldNotMatchElementToObjList.remove(element);
						storageIter.remove();
						break;
					}
					elementIndex++;
				}
			}
		}
		
		// For the remaining unmatched objects, create new elements for them.
		storageIter = couldNotMatchObjToElementList.iterator();
		firstUpdatedIndex = -1;
		lastUpdatedIndex = -1;
		// New elements are announced as one interval from sizeBefore. This assumes
		// getIndexForNewElement appends at the end. An override that inserts earlier would make
		// these events wrong.
		int sizeBefore = elementsList.size();
		while(storageIter.hasNext())
		{
			Object storageObj = storageIter.next();
			Map newElement = createElementForStorageObject(storageObj);
			if(newElement != null)
			{
				int index = getIndexForNewElement(newElement);
				elementsList.add(index, newElement);
				if((firstUpdatedIndex < 0) || (index < firstUpdatedIndex))
				{
					firstUpdatedIndex = index;
					lastUpdatedIndex = elementsList.size() - 1;
				}
			}
		}
		
		// If we've added items, notify listeners.
		int sizeAfter = elementsList.size();
		if(sizeAfter > sizeBefore)
		{
			fireIntervalAdded(this, sizeBefore, sizeAfter - 1);
			// The content-change range is clipped to the rows that existed before, so added rows
			// are not reported both as added and as changed. Because first/last were reset, only
			// indices from this loop count here.
			if(lastUpdatedIndex >= sizeBefore)
				lastUpdatedIndex = sizeBefore - 1;
		}
		// Add also notify of any value changes in the existing elements.
		if(firstUpdatedIndex >= 0)
		{
			if(lastUpdatedIndex < 0)
				lastUpdatedIndex = firstUpdatedIndex;
			fireContentsChanged(this, firstUpdatedIndex, lastUpdatedIndex);
		}
		
		// lastly, if there are any elements for which there isn't a storage object, remove them from the model
		if(couldNotMatchElementToObjList.size() > 0)
		{
			// TreeSet keeps the indices sorted so consecutive runs can be found. They are indices
			// from before removal, shifted down by the rows of earlier runs when fired. For
			// example, removing 1, 4, 5 and 9 fires [1,1], [3,4] and [6,6].
			Set indicesToRemove = new TreeSet();
			
			Iterator elementIter = couldNotMatchElementToObjList.iterator();
			while(elementIter.hasNext())
			{
				int index = elementsList.indexOf(elementIter.next());
				if(index >= 0)
					indicesToRemove.add(new Integer(index));
			}
			
			// and remove the orphans from the model
			elementIter = couldNotMatchElementToObjList.iterator();
			while(elementIter.hasNext())
				elementsList.remove(elementIter.next());
				
			// also, walk through the list of indices, identifying those that
			// "straddle" missing items (i.e. 1, 4, 5, 9) then fire events for each
			// run of consecutive indices
			Iterator indexIter = indicesToRemove.iterator();
			int first = -1, last = -1;
			int removedCount = 0;
			// The loop runs one more time after the last index (cur = -1) so the final run is
			// still fired.
			while(indexIter.hasNext() || first >= 0)
			{
				int cur = -1;
				if(indexIter.hasNext())
				{
					Number curIdx = (Number)indexIter.next();
					cur = curIdx.intValue();
				}
				if(first < 0)
					first = cur;
				if(((last < 0) || (cur == (last + 1))))
					last = cur;
				else
				{
					if(last >= 0)
					{
						fireIntervalRemoved(this, first - removedCount, last - removedCount);
						removedCount += last - first + 1;
						first = -1;
						last = -1;
					}
				}
				if(first < 0)
				{
					first = cur;
					last = cur;
				}
			}
		}
	}
	
	/**
	 * Uses the given storage object to update the properties in the given element.
	 */
	abstract protected void useStorageObjectToUpdateElement(Object storageObj, Map element);
	
	/**
	 * Writes the values from the given element to a new storage object.
	 */
	protected void writeElementToNewStorageObject(Map element)
	{
		// If there isn't a serial num value in the element then we haven't already started
		// to create it. Enqueue a creation task. We don't enqueue more than one task to
		// prevent having multiple items being created for the record.
		if(element.get(SERIAL_NUM_FIELD) == null)
			startTask(createCreateTaskWithElement(element));
	}
	
	/**
	 * Writes values from the given element into a storage object on the indicated record.
	 */
	protected void writeElementToStorageObject(Map element, Object storageObject)
	{
		startTask(createWriteToStorageTask(element, storageObject));
	}
	
	// Protected Abstract Methods
	
	/**
	 * Subclasses must implement this method to create an appropriate type of (create) task runner.
	 */
	abstract protected CreateTask createCreateTaskWithElement(Map element);
	
	/**
	 * Subclasses must implement this method to create an appropriate type of (delete) task runner.
	 */
	abstract protected DeleteTask createDeleteTask(Object storageObj);
	
	/**
	 * Subclasses must implement this method to create an appropriate type of (loader) task runner.
	 */
	abstract protected LoaderTask createLoaderTask();
	
	/**
	 * Subclasses must implement this method to create an appropriate type of (write) task runner.
	 */
	abstract protected WriteTask createWriteToStorageTask(Map element, Object storageObject);
	
	/**
	 * Stopping a task that has finished is harmless. It is called so that a stop flag is set for
	 * any task removed from the list.
	 */
	protected void endTask(Runnable task)
	{
		// if the task is a storage object task, ask it to stop immediately
		if(task instanceof StorageObjectTask)
			((StorageObjectTask)task).stop();
			
		// and remove it from the list of tasks
		_taskList.remove(task);
	}
	
	protected MOTaskRunner getTaskRunner()
	{
		return _taskRunner;
	}
	
	/**
	 * The task is recorded before it is queued, so stopTasksOfType can reach it even before it
	 * starts.
	 */
	protected void startTask(Runnable task)
	{
		_taskList.add(task);
		getTaskRunner().addTask(task);
	}
	
	/**
	 * Tasks of this type are only flagged. They stay in _taskList until their own endTask runs on
	 * the Swing thread.
	 */
	protected void stopTasksOfType(Class taskClass)
	{
		Iterator iter = _taskList.iterator();
		while(iter.hasNext())
		{
			Object task = iter.next();
			// Every matching task is cast to StorageObjectTask, so taskClass must be a
			// StorageObjectTask type.
			if(taskClass.isInstance(task))
				((StorageObjectTask)task).stop();
		}
	}
}
