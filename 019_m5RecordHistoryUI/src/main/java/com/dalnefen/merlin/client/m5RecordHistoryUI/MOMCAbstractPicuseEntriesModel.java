/*
 * Backs a Swing list with the PICUSE history entries of one record, sorted by date, and batches
 * edits, additions and deletions until flush hands them to a background save task. The element
 * list is created lazily: the first call that needs it queues a load task on the task runner, and
 * the loaded entries are merged into the list on the event dispatch thread. Each element registers
 * a weakly referenced listener on its entry, so a property change marks the element as edited and
 * repaints its row. Deletions and new elements are tracked in two sets that are consulted only
 * when the save task runs.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MOTaskRunner;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;

/**
 * List model whose rows are ElementInterface objects; the data source does all loading, submitting
 * and deleting, so this class only orders rows, fires list events and records pending work.
 */
public class MOMCAbstractPicuseEntriesModel extends AbstractListModel
{
	/**
	 * The data source interface that should be implemented by any class that
	 * reads/persists PICUSE entries.
	 */
	public interface PicuseDataSourceInterface
	{
		/**
		 * Loads array of PICUSE entries (MOMCRecordHistoryInterface objects) for the given record.
		 * 
		 * @param record the MOMCRecordInterface object for which to load PICUSE entries.
		 * @throws com.dalnefen.merlin.core.MOMCCanceledException
		 * @throws com.dalnefen.merlin.core.MOMCConnectionException 
		 */
		public MOMCRecordHistoryInterface[] loadPicuseEntries( MOMCRecordInterface record ) throws MOMCCanceledException, MOMCConnectionException;
		
		/**
		 * Requests the data source to submit the changes on the given 
		 * MOMCRecordHistoryInterface object.
		 * 
		 * @param picuseEntry 
		 * @throws com.dalnefen.merlin.core.MOMCCanceledException
		 * @throws com.dalnefen.merlin.core.MOMCConnectionException
		 */
		public void submit( MOMCRecordHistoryInterface picuseEntry ) throws MOMCCanceledException, MOMCConnectionException;
		
		/**
		 * Requests the data source to delete the given MOMCRecordHistoryInterface object.
		 * 
		 * @param picuseEntry 
		 * @throws com.dalnefen.merlin.core.MOMCCanceledException 
		 * @throws com.dalnefen.merlin.core.MOMCConnectionException 
		 */
		public void delete( MOMCRecordHistoryInterface picuseEntry ) throws MOMCCanceledException, MOMCConnectionException;
		
		/**
		 * Returns the date for the given picuse entry.
		 * 
		 * @return date for the given PICUSE entry - or null if the
		 * PICUSE entry has no date.
		 */
		Calendar getDateForEntry(MOMCRecordHistoryInterface picuseEntry);
	}
	
	// List elements should implement the following interface:
	public interface ElementInterface
	{
		/**
		 * Callers read row values through these accessors, and the save task uses getPicuseEntry
		 * and hasEdits to decide what to submit.
		 */
		public MOMCRecordHistoryInterface getPicuseEntry();
		public boolean hasEdits();
		
		public Calendar getDate();
		public Calendar getOutputDate();
		public boolean isCropped();
		public boolean isPublished();
		public boolean isScheduled();
		public String getPage();
		public String getSlug();
	}
	
	/**
	 * Wraps one entry; equality and hashing go through the wrapped entry, so two wrappers of the
	 * same entry count as one element in sets and in indexOf lookups.
	 */
	protected static class ListElement implements ElementInterface
	{
		/**
		 * Holds the model and the element through weak references, so the entry's listener list
		 * does not keep either of them alive.
		 */
		private static class _PropertyChangeListener implements PropertyChangeListener
		{
			private WeakReference _modelRef;
			private WeakReference _elementRef;
			
			public _PropertyChangeListener( MOMCAbstractPicuseEntriesModel model, ListElement element )
			{
				_modelRef = new WeakReference(model);
				_elementRef = new WeakReference(element);
			}
			
			public ListElement getElement()
			{
				return (ListElement)_elementRef.get();
			}
			
			public void propertyChange( PropertyChangeEvent pe )
			{
				final ListElement element = getElement();
				// The element has been garbage-collected, so the listener unregisters itself from
				// the entry that fired and does nothing more.
				if ( element == null )
				{
					((MOMCRecordHistoryInterface)pe.getSource()).removePropertyChangeListener(this);
					
					return;
				}
				
				final MOMCAbstractPicuseEntriesModel model = (MOMCAbstractPicuseEntriesModel)_modelRef.get();
				if ( model == null )
				{
					return;
				}
				
				// The flag is set before the row is refreshed, so a flush that runs afterwards
				// sees the element as edited and submits its entry.
				element.setHasEdits(true);
				// List events must be fired on the event dispatch thread, so a change reported
				// from another thread is handed over with invokeLater.
				if ( SwingUtilities.isEventDispatchThread() )
				{
					model.elementDidUpdate(element);
				}
				else
				{
					SwingUtilities.invokeLater(new Runnable() {
							public void run()
							{
								model.elementDidUpdate(element);
							}
						});
				}
			}
		} // _PropertyChangeListener
		
		private PicuseDataSourceInterface _dataSource;
		private MOMCRecordHistoryInterface _picuseEntry;
		private boolean _hasEdits;
		
		public ListElement( MOMCAbstractPicuseEntriesModel model, PicuseDataSourceInterface dataSource, MOMCRecordHistoryInterface picuseEntry )
		{
			_dataSource = dataSource;
			_picuseEntry = picuseEntry;
			// Every wrapper adds its own listener, so wrapping the same entry twice leaves two
			// listeners that both mark their wrappers as edited.
			_picuseEntry.addPropertyChangeListener(new _PropertyChangeListener(model, this));
		}
		
		public synchronized boolean hasEdits()
		{
			return _hasEdits;
		}
		
		private synchronized void setHasEdits( boolean hasEdits )
		{
			_hasEdits = hasEdits;
		}
		
		
		public MOMCRecordHistoryInterface getPicuseEntry()
		{
			return _picuseEntry;
		}
		
		/**
		 * The date comes from the data source rather than from a column, and it is the value the
		 * model's comparator sorts on.
		 */
		public Calendar getDate()
		{
			return _dataSource.getDateForEntry(getPicuseEntry());
		}
		
		public Calendar getOutputDate()
		{
			return (Calendar)getPicuseEntry().getValueForColumn("exportdate");
		}
		
		public boolean isCropped()
		{
			return getPicuseEntry().isCropped();
		}
		
		public boolean isPublished()
		{
			return getPicuseEntry().isPublished();
		}
		
		public boolean isScheduled()
		{
			return getPicuseEntry().isScheduled();
		}
		
		public String getPage()
		{
			return (String)getPicuseEntry().getValueForColumn("page");
		}
		
		public String getSlug()
		{
			return (String)getPicuseEntry().getValueForColumn("slug");
		}
		
		public int hashCode()
		{
			return getPicuseEntry().hashCode();
		}
		
		public boolean equals( Object other )
		{
			if ( other == this )
			{
				return true;
			}
			if ( !(other instanceof ListElement) )
			{
				return false;
			}
			
			return getPicuseEntry().equals(((ListElement)other).getPicuseEntry());
		}
	} // ListElement
	
	/**
	 * Pending edits and deletions are handed to the save task when the model is finalized, as if
	 * flush had been called.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		flush();
		
		super.finalize();
	}
	
	public MOMCAbstractPicuseEntriesModel(
					MOTaskRunner taskRunner, PicuseDataSourceInterface dataSource,
					MOUIRealm uiRealm, MOMCConnectionInterface connection, MOMCRecordInterface record )
	{
		_dataSource = dataSource;
		_realm = uiRealm;
		_connection = connection;
		_record = record;
		_taskRunner = taskRunner;
	}
	
	public MOUIRealm uiRealm()
	{
		return _realm;
	}
	
	public MOMCConnectionInterface connection()
	{
		return _connection;
	}
	
	public MOMCRecordInterface getRecord()
	{
		return _record;
	}
	
	/**
	 * Empties the model and queues one save task with everything that is pending; afterwards the
	 * next size or element request starts a fresh load from the data source.
	 */
	public void flush()
	{
		ElementInterface[] elements;
		ElementInterface[] delete;
		ElementInterface[] newest;
		
		// Snapshots are taken and the collections cleared under the model lock, so the save task
		// works on arrays that later model changes cannot alter.
		synchronized(this)
		{
			// Retrieve the list elements (if any) - otherwise return
			// an empty array.
			
			if ( _listElements != null )
			{
				elements = (ElementInterface[])_listElements.toArray(new ElementInterface[_listElements.size()]);
			}
			else
			{
				elements = new ElementInterface[0];
			}
			
			// Retrieve the current set of elements to delete - if any.
			
			if ( _deleteElements != null )
			{
				delete = (ElementInterface[])_deleteElements.toArray(new ElementInterface[_deleteElements.size()]);
			}
			else
			{
				delete = new ElementInterface[0];
			}
			
			// Retrieve the current set of new elements - if any.
			
			if ( _newElements != null )
			{
				newest = (ElementInterface[])_newElements.toArray(new ElementInterface[_newElements.size()]);
			}
			else
			{
				newest = new ElementInterface[0];
			}
			
			// Now clear the tables:
			
			if ( _listElements != null )
			{
				_listElements.clear();
			}
			
			if ( _deleteElements != null )
			{
				_deleteElements.clear();
			}
			
			if ( _newElements != null )
			{
				_newElements.clear();
			}
		}
		
		int orgSize = elements.length;
		
		// With no rows and no deletions nothing is fired or scheduled, and the cleared collections
		// are left in place rather than set to null.
		if ( orgSize == 0 && delete.length == 0 )
		{
			return;
		}
		
		// Tell the list that it is now empty, start a task to persist the
		// element changes, and then clear out the in-memory tables ("list
		// elements" list, "elements to delete" list and "new elements" list).
		
		if ( orgSize > 0 )
		{
			// Example: with three rows the list is told that indexes 0 to 2 were removed.
			fireIntervalRemoved(this, 0, orgSize - 1);
		}
		
		getTaskRunner().addTask(new _SaveElementsTask(uiRealm(), _dataSource, elements, newest, delete));
		
		// Setting the fields to null makes getElementsList build a new list and queue a new load
		// the next time it is called.
		synchronized(this)
		{
			_listElements = null;
			_deleteElements = null;
			_newElements = null;
		}
	}
	
	/**
	 * Linear scan comparing wrapped entries; note that getSize may itself trigger the lazy load.
	 */
	public ElementInterface getElementForPicuseEntry( MOMCRecordHistoryInterface picuseEntry )
	{
		int sz = getSize();
		for ( int i = 0; i < sz; ++i )
		{
			Object curElement = getElementAt(i);
			if ( curElement != null && isElementForPicuseEntry(curElement, picuseEntry) )
			{
				return (ElementInterface)curElement;
			}
		}
		
		return null;
	}
	
	
	/**
	 * The entry comes from the record's history manager and is recorded in the new-elements set,
	 * so that if it is deleted before it is ever saved the save task does not ask the data source
	 * to delete it.
	 */
	public ElementInterface createElement()
	{
		// Create a new PICUSE entry - and wrap it in a list element.
		
		MOMCRecordHistoryInterface entry = _record.getHistoryManager().createHistoryEntry();
		
		ElementInterface element = createElementForPicuseEntry(entry);
		
		getNewElementsCollection().add(element);
		
		addElementToList(createElementForPicuseEntry(entry));
		
		return element;
	}
	
	/**
	 * Returns the existing row for the entry if there is one, so the same entry is never listed
	 * twice through this method.
	 */
	public ElementInterface createElement( MOMCRecordHistoryInterface picuseEntry )
	{
		ElementInterface element = getElementForPicuseEntry(picuseEntry);
		if ( element != null )
		{
			return element;
		}
		
		// Wrap the given PICUSE entry - and add the list element to our list
		// of elements.
		
		element = createElementForPicuseEntry(picuseEntry);
		
		addElementToList(element);
		
		return element;
	}
	
	/**
	 * Deletion is deferred: the element goes into the delete set and leaves the visible list, and
	 * the data source sees it only when flush runs.
	 */
	public void deleteElement( ElementInterface element )
	{
		if ( element == null )
		{
			return;
		}
		
		// Flag the PICUSE entry for the given list element as to-be-deleted
		// and remove the element from our list.
		
		deletePicuseEntryForElement(element);
		
		removeElementFromList(element);
	}
	
	/**
	 * getSize and getElementAt go through getElementsList, so the first call from a list view
	 * starts loading.
	 */
	public int getSize()
	{
		return getElementsList().size();
	}
	
	public Object getElementAt( int index )
	{
		return getElementsList().get(index);
	}
	
	protected void addElementToList( ElementInterface element )
	{
		if ( element == null )
		{
			return;
		}
		
		List elements = getElementsList();
		// Inserting at the computed index keeps the list ordered, so only a single-row interval
		// needs to be reported.
		int idx = determineInsertIndexOfElement(getElementComparator(), elements, element);
		
		elements.add(idx, element);
		fireIntervalAdded(this, idx, idx);
	}
	
	protected ListElement createElementForPicuseEntry( MOMCRecordHistoryInterface entry )
	{
		return new ListElement(this, _dataSource, entry);
	}
	
	protected void deletePicuseEntryForElement( ElementInterface element )
	{
		Set deleteSet = getDeleteElementsCollection();
		
		deleteSet.add(element);
	}
	
	/**
	 * Returns the index of the first row the comparator ranks at or below the new element, or the
	 * list size if there is none; ties go before the existing equal row.
	 */
	protected int determineInsertIndexOfElement( Comparator comparator, List list, ElementInterface element )
	{
		int idx = 0;
		for ( Iterator iter = list.iterator(); iter.hasNext(); )
		{
			ElementInterface curElem = (ElementInterface)iter.next();
			// Example with rows [no date, March, January] and a February element: the comparator
			// ranks February after the undated row and after March, then stops at January, so the
			// index is 2 and the order stays newest first.
			if ( comparator.compare(element, curElem) >= 0 )
			{
				break;
			}
			
			++idx;
		}
		
		return idx;
	}
	
	protected void elementDidUpdate( ElementInterface element )
	{
		List elements = getElementsList();
		int idx = elements.indexOf(element);
		fireContentsChanged(this, idx, idx);
	}
	
	/**
	 * Built once and cached; it orders by getDate, and an element without a date compares as
	 * greater than any other.
	 */
	protected Comparator getElementComparator()
	{
		if ( _comparator == null )
		{
			_comparator = new Comparator() {
					public int compare( Object first, Object second )
					{
						ElementInterface elem1 = (ElementInterface)first;
						ElementInterface elem2 = (ElementInterface)second;

						if ( elem1 == null && elem2 == null )
						{
							return 0;
						}

						Calendar date1 = null;
						if (elem1 != null) {
							date1 = elem1.getDate();
						}
						Calendar date2 = null;
						date2 = elem2.getDate();

						// Returning 1 for a missing first date makes undated elements go to the
						// top of the list, because the insert loop stops at the first row they are
						// compared with.
						if ( date1 == null )
						{
							return 1;
						}
						if ( date2 == null )
						{
							return -1;
						}

						date1.toString();
						date2.toString();
						return date1.compareTo(date2);
					} // compare
				};
		}
		
		return _comparator;
	}
	
	/**
	 * A runner passed to the constructor is used as is; otherwise one is created on first use and
	 * named after this model.
	 */
	protected MOTaskRunner getTaskRunner()
	{
		if ( _taskRunner == null )
		{
			_taskRunner = new MOTaskRunner("PICUSE entries model task runner: " + this.toString());
		}
		
		return _taskRunner;
	}
	
	protected Set getDeleteElementsCollection()
	{
		synchronized(this)
			{
				if ( _deleteElements == null )
				{
					_deleteElements = new HashSet();
				}
				
				return _deleteElements;
			}
	}
	
	/**
	 * The lock covers only the lazy creation, so only one load task is queued for each newly
	 * created list.
	 */
	protected java.util.List getElementsList()
	{
		synchronized(this)
			{
				if ( _listElements == null )
				{
					_listElements = new ArrayList(8);
					
					getTaskRunner().addTask(new _LoadElementsTask(_dataSource, getRecord()));
				}
				
				return _listElements;
			}
	}
	
	protected Set getNewElementsCollection()
	{
		synchronized(this)
			{
				if ( _newElements == null )
				{
					_newElements = new HashSet();
				}
				
				return _newElements;
			}
	}
	
	/**
	 * Assumes every row is a ListElement, which holds for rows created by
	 * createElementForPicuseEntry.
	 */
	protected boolean isElementForPicuseEntry( Object element, MOMCRecordHistoryInterface picuseEntry )
	{
		MOMCRecordHistoryInterface eEntry = ((ListElement)element).getPicuseEntry();
		return eEntry.equals(picuseEntry);
	}
	
	/**
	 * Runs on the event dispatch thread after a load and merges the loaded entries into rows that
	 * already exist, such as ones created before the load finished.
	 */
	protected void picuseEntriesDidLoad( MOMCRecordHistoryInterface[] entries )
	{
		List elements = getElementsList();
		
		int orgSize = elements.size();
		int minIdx = 0;
		int maxIdx = 0;
		for ( int i = 0; i < entries.length; ++i )
		{
			MOMCRecordHistoryInterface entry = entries[i];
			
			// Entries that are already wrapped are skipped, so a row created before the load
			// finished is not duplicated.
			if ( getElementForPicuseEntry(entry) == null )
			{
				// Wrap the PICUSE entry in an element - and add it to our list
				// of elements.
				
				ElementInterface newElem = createElementForPicuseEntry(entry);
				
				int idx = determineInsertIndexOfElement(getElementComparator(), elements, newElem);
				if ( idx < minIdx )
				{
					minIdx = idx;
				}
				if ( idx > maxIdx )
				{
					maxIdx = idx;
				}
				
				elements.add(idx, newElem);
			}
		}
		
		// Tell the list that the contents have changed..
		
		int curSize = elements.size();
		
		// Existing rows are reported as changed and the list's tail as added. Example: with 2
		// existing rows and 3 new ones, rows 0 to 1 are changed and rows 2 to 4 are added.
		if ( curSize > 0 )
		{
			if ( orgSize > 0 )
			{
				fireContentsChanged(this, 0, orgSize - 1);
			}
			fireIntervalAdded(this, orgSize, curSize - 1);
		}
		else if ( orgSize > 0 )
		{
			fireIntervalRemoved(this, 0, orgSize - 1);
		 }
	}
	
	/**
	 * An element that is not in the list is ignored, and no event is fired for it.
	 */
	protected void removeElementFromList( ElementInterface element )
	{
		List elements = getElementsList();
		
		int idx = elements.indexOf(element);
		
		if ( idx < 0 )
		{
			return;
		}
		
		elements.remove(idx);
		
		fireIntervalRemoved(this, idx, idx);
	}

	// Attributes
	
	private Comparator _comparator;
	private PicuseDataSourceInterface _dataSource;
	private MOUIRealm _realm;
	private MOMCConnectionInterface _connection;
	private MOMCRecordInterface _record;
	private List _listElements;
	private Set _deleteElements;
	private Set _newElements;
	private MOTaskRunner _taskRunner;
	
	/**
	 * Inner class, so it can reach the model's realm and pass its results back to the model.
	 */
	private class _LoadElementsTask implements Runnable
	{
		public _LoadElementsTask( PicuseDataSourceInterface dataSource, MOMCRecordInterface rec )
		{
			_dataSource = dataSource;
			_record = rec;
		}
		
		public void run()
		{
			try
			{
				final MOMCRecordHistoryInterface[] entries = _dataSource.loadPicuseEntries(_record);
				
				// The rows are merged on the event dispatch thread, and this background thread
				// never changes the list itself.
				SwingUtilities.invokeLater(new Runnable() {
						public void run()
						{
							picuseEntriesDidLoad(entries);
						}
					});
			}
			catch ( Throwable t )
			{
				// A failed load leaves the list as it was and shows the error message through the
				// model's UI realm.
				t.printStackTrace();
				final MOUIRealm uiRealm = uiRealm();
				MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, t.getMessage());
			}
		}
		
		private PicuseDataSourceInterface _dataSource;
		private MOMCRecordInterface _record;
	}
	
	/**
	 * Static and given its own arrays and sets, so it runs on the task runner without touching the
	 * model's collections.
	 */
	private static class _SaveElementsTask implements Runnable
	{
		private MOUIRealm _realm;
		private PicuseDataSourceInterface _dataSource;
		private ElementInterface[] _elements;
		private Set _deleteElements;
		private Set _newElements;
		
		public _SaveElementsTask( MOUIRealm realm, PicuseDataSourceInterface dataSource, ElementInterface[] saveElements, ElementInterface[] newElements, ElementInterface[] deleteElements )
		{
			_realm = realm;
			_dataSource = dataSource;
			_elements = saveElements;
			_deleteElements = new HashSet(deleteElements.length);
			_deleteElements.addAll(Arrays.asList(deleteElements));
			_newElements = new HashSet(newElements.length);
			_newElements.addAll(Arrays.asList(newElements));
		}
		
		public void run()
		{
			try
			{
				ElementInterface[] elements = _elements;
				
				for ( int i = 0; i < elements.length; ++i )
				{
					ElementInterface el = elements[i];
					
					// An element still listed at flush time is taken out of the delete set, so an
					// entry removed and then added back is submitted if edited instead of deleted.
					_deleteElements.remove(el);	// still in use...
					
					if ( el.hasEdits() )
					{
						MOMCRecordHistoryInterface picuseEntry = el.getPicuseEntry();
						
						_dataSource.submit(picuseEntry);
					}
				}
				
				// Whatever remains in the delete set was removed from the list; new-set membership
				// is matched through the entry, because ListElement equality delegates to it.
				elements = (ElementInterface[])_deleteElements.toArray(new ElementInterface[_deleteElements.size()]);
				for ( int i = 0; i < elements.length; ++i )
				{
					ElementInterface el = elements[i];
					MOMCRecordHistoryInterface picuseEntry = el.getPicuseEntry();
					
					if ( !_newElements.contains(el) )
					{
						// Only delete persisted elements...
						// In some cases, the same instance of an element may
						// be in both collections:
						
						_dataSource.delete(picuseEntry);
					}
				}
			}
			catch ( Throwable t )
			{
				// Any exception stops the rest of the batch; later submissions and deletions are
				// not attempted, and the message is posted to the realm.
				t.printStackTrace();
				final MOUIRealm realm = _realm;
				MONotificationManager.postGeneralErrorNotification(realm, realm, t.getMessage());
			}
		}
	}
}
