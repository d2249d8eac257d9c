package com.dalnefen.merlin.client.views;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.views.selection.MOSelectionEvent;
import com.dalnefen.views.selection.MOSelectionListenerInterface;
import com.dalnefen.views.selection.MOSelectionManager;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Set;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Adapts an archive selection manager to Swing's ListSelectionModel, so the selection itself lives
 * in the manager and this class keeps only the anchor, lead and adjusting flag and fans out
 * ListSelectionEvents.
 */
public class MOMCThumbnailListSelectionModel implements ListSelectionModel
{
    private int						_anchorIndex = -1;
	private MOMCArchiveSelectionManager _selectionManager;
	private MOMCFetchedRecordCache	_recordCache;
	private ArchiveSelectionListener _archiveSelectionListener;
    private int						_leadIndex = -1;
	private EventListenerList		_eventListenerList = new EventListenerList();
	private boolean					_valueIsAdjusting;
    
    // MOMCThumbnailListSelectionModel interface

	protected static class ArchiveSelectionListener implements
													MOSelectionListenerInterface
	{
		/**
		 * Held weakly so the selection manager's listener list does not keep this model alive;
		 * once it is collected, the listener unregisters itself on the next event.
		 */
		private WeakReference _listModel;
		public ArchiveSelectionListener(MOMCThumbnailListSelectionModel
									listModel)
		{
			_listModel = new WeakReference(listModel);
		}
		

		public void componentSelectionDidUpdate(MOSelectionEvent se)
		{
			MOMCThumbnailListSelectionModel listModel;
			if ((listModel = validateListModel(se)) == null)
			{
				return;
			}
			fireListSelectionEventForEvent(
										listModel, 
										se,
										listModel.getSelectionManager().
													getSelectedItemsIncludingPending());
		}

		public void componentWasDeselected(MOSelectionEvent se)
		{
			MOMCThumbnailListSelectionModel listModel;
			if ((listModel = validateListModel(se)) == null)
			{
				return;
			}
			fireListSelectionEventForEvent(
										listModel, se,
										se.getTarget());
		}

		public void componentWasSelected(MOSelectionEvent se)
		{
			MOMCThumbnailListSelectionModel listModel;
			if ((listModel = validateListModel(se)) == null)
			{
				return;
			}

			// Adjust the selection model's anchor and lead index

			int index = -1;

			MOMCArchiveSelectionManager selMgr = (MOMCArchiveSelectionManager)
					se.getSource();

			MOMCFetchedRecordInfo selectedInfo = 
					selMgr.selectedRecordInfo();
			if (selectedInfo != null)
			{
				index = selectedInfo.index();
			}

			int leadSelection = listModel.getLeadSelectionIndex();

			// The lead is only moved when it differs from the selected record's index or has never
			// been set.
			if ((index != leadSelection) || (leadSelection == -1))
			{
				try
				{
					// A negative index on the fetched info means its position is unknown, so it is
					// looked up in the record set instead.
					if ((index < 0) && (selectedInfo != null))
					{
						MOMCRecordSetInterface rs =	listModel.getRecordSet();
						index = (int)rs.determineIndexOf(selectedInfo.record());
					}

					if (index >= 0)
					{
						listModel.setLeadSelectionIndex(index);
						// The anchor is set only the first time, so later single selections keep
						// extending from the original anchor.
						if (listModel.getAnchorSelectionIndex() == -1)
						{
							listModel.setAnchorSelectionIndex(index);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			fireListSelectionEventForEvent(
										listModel, se,
										listModel.getSelectionManager().
													getSelectedItemsIncludingPending());
		}

		private void fireListSelectionEventForEvent(
										MOMCThumbnailListSelectionModel listModel,
													MOSelectionEvent se,
										Object target
													)
		{
			if (target instanceof java.util.Collection)
			{
				int[] extremes = listModel.findIndexExtremes(
												(java.util.Collection)target);
				int min = extremes[0], max = extremes[1];

				// Both extremes are -1 only when no selected item has a known index, for example
				// an empty selection.
				if ((min < 0) && (max < 0))
				{
					// If the index extremes weren't found, that means
					// we just need to redraw the whole damn list.  Do that
					// by explicitly passing a size range.
					MOMCArchiveSelectionManager selMgr = 
									listModel.getSelectionManager();
					MOMCRecordSetInterface rs = selMgr.recordSet();

					if (rs != null)
					{
						min = 0;
						// An empty record set gives the range 0 to -1.
						max = rs.size() - 1;
					}
				}

				listModel.fireListSelectionEvent(min, max);
			}
			else if (target instanceof MOMCFetchedRecordInfo)
			{
				MOMCFetchedRecordInfo info = (MOMCFetchedRecordInfo)target;
				int index = info.index();

				listModel.fireListSelectionEvent(index, index);
			}
		}
		
		private MOMCThumbnailListSelectionModel validateListModel(
													MOSelectionEvent se)
		{
			// Throws an AssertionError rather than relying on assert, so the check holds even when
			// assertions are disabled.
			if (!SwingUtilities.isEventDispatchThread())
			{
				throw new java.lang.AssertionError("The selection listener must execute on the Event Dispatch Thread.");
			}
			
			MOMCThumbnailListSelectionModel listModel = (MOMCThumbnailListSelectionModel)_listModel.get();
			
			// The list model has been garbage collected, so stop
			// listening to the selection manager.

			if (listModel == null)
			{
				((MOSelectionManager)se.getSource()).removeSelectionListener(this);
			}
			
			return listModel;
		}
	}

    /**
     * Registers with the manager before reading its current selection, so the lead and anchor
     * start on any record already selected.
     */
    public MOMCThumbnailListSelectionModel(MOMCArchiveSelectionManager selMgr)
    {
        super();
        
		_recordCache = selMgr.fetchedRecordCache();
        
        _selectionManager = selMgr;
        _selectionManager.addSelectionListener(getArchiveSelectionListener());
        
        MOMCFetchedRecordInfo info = selMgr.selectedRecordInfo();
        if (info != null)
        {
            int index = info.index();
            if (index >= 0)
            {
                setLeadSelectionIndex(index);
                setAnchorSelectionIndex(index);
            }
        }
    }
    
	public MOMCArchiveSelectionManager getSelectionManager()
	{
		return _selectionManager;
	}

    // ListSelectionModel interface
    
	public void addListSelectionListener(ListSelectionListener l)
	{
		_eventListenerList.add(ListSelectionListener.class, l);
	}

	public void addSelectionInterval(int index0, int index1)
	{
		int[] range = validateIndexRange(index0, index1);
		index0 = range[0];
		index1 = range[1];
        setAnchorSelectionIndex(index0);
        setLeadSelectionIndex(index1);
		int firstIndex, lastIndex;

		// The range is ordered here because validateIndexRange returns the indices in their given
		// order, not sorted.
		if (index0 <= index1)
		{
			firstIndex = index0;
			lastIndex = index1;
		}
		else
		{
			firstIndex = index1;
			lastIndex = index0;
		}

		// Select every index in the requested range.
		
		selectItemsInRange(firstIndex, lastIndex);

		// Select the lead index.
		
		getSelectionManager().addSelectedItem(
										new MOMCArchiveSelectionManager.PendingItem(
																getRecordSet(), index1)
																);
	}

	public void clearSelection()
	{
		// Only the confirmed items are removed, not the pending ones.
		getSelectionManager().removeSelectedItems(
										getSelectionManager().selectedItems());
	}

	public int getAnchorSelectionIndex()
	{
		return _anchorIndex;
	}

	public int getLeadSelectionIndex()
	{
		return _leadIndex;
	}

	public int getMaxSelectionIndex()
	{
		// Returns -1 when nothing selected has a known index.
		return findIndexExtremes(getSelectionManager().
										getSelectedItemsIncludingPending())[1];
	}

	public int getMinSelectionIndex()
	{
		return findIndexExtremes(getSelectionManager().
										getSelectedItemsIncludingPending())[0];
	}

	public int getSelectionMode()
	{
		int maxNumSelections = getSelectionManager().
										maximumNumberOfSelections();
		if (maxNumSelections == 1)
		{
			return SINGLE_SELECTION;
		}
		else
		{
			// Any limit other than 1, including -1 for no limit, is reported as multiple interval
			// selection.
			return MULTIPLE_INTERVAL_SELECTION;
		}
	}

	public boolean getValueIsAdjusting()
	{
		return _valueIsAdjusting;
	}
	
	// For the way things currently work, this does nothing.  There are no shifts like
	// this
	
	public void insertIndexInterval(int index0, 
					int index1,
					boolean before)
	{
		// XXX insertIndexInterval needs to be made more robust.  It doesn't actually
		//	   do anything to indices after the insertion.
	}
	
	public boolean isSelectedIndex(int index)
	{
		// Get the selection set and look for the object that should 
		// correspond to the selection at the index that is being
		// requested.  Once we find it, compute the index and compare
		// to the index in question.
		
		Set selectionSet = getSelectionManager().getSelectedItemsIncludingPending();
		Iterator iter = selectionSet.iterator();

		
		while (iter.hasNext())
		{
			Object selection = iter.next();

			// Items that are neither fetched infos nor pending items map to -1, so a query for -1
			// can match them.
			int curIndex = getIndexForSelection(selection);

			if (curIndex == index)
			{
				return true;
			}
		}
		
		return false;
	}

	public boolean isSelectionEmpty()
	{
		// Get the selection set from the selection manager
		
		return (getSelectionManager().
					hasSelectedRecordsIncludingPending() == false);
	}

	public void removeIndexInterval(int index0, int index1)
	{
	}

	public void removeListSelectionListener(
											javax.swing.event.ListSelectionListener l)
	{
		_eventListenerList.remove(ListSelectionListener.class, l);
	}

	/**
	 * Unlike the add and set methods, the range is not clipped to the selection limit here.
	 */
	public void removeSelectionInterval(int index0, int index1)
	{
		setAnchorSelectionIndex(index0);
        setLeadSelectionIndex(index1);
		int firstIndex, lastIndex;

		if (index0 <= index1)
		{
			firstIndex = index0;
			lastIndex = index1;
		}
		else
		{
			firstIndex = index1;
			lastIndex = index0;
		}
		
		
		int count = lastIndex - firstIndex + 1;

		java.util.HashSet selected = new java.util.HashSet(count);
		MOMCRecordSetInterface rs = getRecordSet();

		for (int i = 0; i < count; i++)
		{
			selected.add(new MOMCArchiveSelectionManager.PendingItem(rs, firstIndex + i));
		}

		getSelectionManager().removeSelectedItems(selected);
	}

	public void setAnchorSelectionIndex(int index)
	{
        _anchorIndex = index;
	}
    
	public void setLeadSelectionIndex(int index)
	{
        _leadIndex = index;
	}

	public void setSelectionInterval(int index0, int index1)
	{
		int[] range = validateIndexRange(index0, index1);
		index0 = range[0];
		index1 = range[1];
        setAnchorSelectionIndex(index0);
        setLeadSelectionIndex(index1);
		MOMCArchiveSelectionManager selMgr = getSelectionManager();
		// The old selection is cleared before anything is added, so the result holds only the new
		// range.
		selMgr.removeSelectedItems(selMgr.selectedItems());

		// When both indices are equal, only the lead item below is added.
		if (index0 != index1)
		{
			int firstIndex, lastIndex;

			if (index0 <= index1)
			{
				firstIndex = index0;
				lastIndex = index1;
			}
			else
			{
				firstIndex = index1;
				lastIndex = index0;
			}

			// Select every index in the requested range.
		
			selectItemsInRange(firstIndex, lastIndex);
		}

		// Select the lead index.
		
		selMgr.addSelectedItem(new MOMCArchiveSelectionManager.PendingItem(getRecordSet(), index1));
	}

	public void setSelectionMode(int mode)
	{
		if (mode == SINGLE_SELECTION)
		{
			getSelectionManager().setMaximumNumberOfSelections(1);
		}
		else
		{
			// -1 stands for no limit on the number of selections.
			getSelectionManager().setMaximumNumberOfSelections(-1);
		}
	}

	public void setValueIsAdjusting(boolean b)
	{
		boolean wasAdjusting = _valueIsAdjusting;
		_valueIsAdjusting = b;
		if (wasAdjusting && !b)
		{
			fireListSelectionEvent(getMinSelectionIndex(), getMaxSelectionIndex());
		}
	}
	
    
    // Protected Methods
    
	protected static final int MIN_CODE = 0;
	protected static final int MAX_CODE = 1;
	protected static final int INDEX_DEFAULT = -1;


	protected int[] findIndexExtremes(java.util.Collection selectionSet)
	{
		// Slot 0 is the minimum and slot 1 the maximum; both stay -1 if no item has a known index.
		int[] extremes = new int[] { INDEX_DEFAULT, INDEX_DEFAULT };
		Iterator iter = selectionSet.iterator();
        

		while (iter.hasNext())
		{
			Object selection = iter.next();

			int curIndex = getIndexForSelection(selection);
			if (curIndex == INDEX_DEFAULT)
			{
				continue;
			}


			
			// The mins and maxes will have been initialized to the default
			// index.  If either index is still set to default, initialize it,
			// otherwise update it when the current index goes beyond it.

			if (extremes[MIN_CODE] == INDEX_DEFAULT ||
                    curIndex < extremes[MIN_CODE])
			{
                extremes[MIN_CODE] = curIndex;
			}
            
			if (extremes[MAX_CODE] == INDEX_DEFAULT ||
                    curIndex > extremes[MAX_CODE])
            {
                extremes[MAX_CODE] = curIndex;
            }
		}
        
		return extremes;
	}

	protected ArchiveSelectionListener getArchiveSelectionListener()
	{
		if (_archiveSelectionListener == null)
		{
			_archiveSelectionListener = new ArchiveSelectionListener(this);
		}
		return _archiveSelectionListener;
	}
    
	protected int getIndexForSelection(Object selection)
	{
		int curIndex = INDEX_DEFAULT;

		if (selection instanceof MOMCFetchedRecordInfo)
		{
			// If the object is a fetched record info, then
			// retrieve the index from that.
			
			MOMCFetchedRecordInfo info = (MOMCFetchedRecordInfo)selection;

			curIndex = info.index();
		}
		else if (selection instanceof MOMCArchiveSelectionManager.PendingItem)
		{
			// If the object is a pending item, retrieve the index
			// of the pending item.
			MOMCArchiveSelectionManager.PendingItem pending = (MOMCArchiveSelectionManager.PendingItem)selection;

			curIndex = pending.getIndex();

		}

		return curIndex;
	}

	protected MOMCRecordSetInterface getRecordSet()
	{
		return _recordCache.getRecordSet();
	}

	protected void fireListSelectionEvent(int firstIndex, int lastIndex)
	{
		// Verify we even have any listeners.
		
		Object[] listeners = _eventListenerList.getListenerList();
		if (listeners.length == 0)
		{
			return;
		}

		ListSelectionEvent event = new ListSelectionEvent(
														this, 
														firstIndex, 
														lastIndex, 
														getValueIsAdjusting());
		
		// EventListenerList stores class and listener pairs, so the loop steps by two from the end
		// and notifies the most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == ListSelectionListener.class)
			{
				((ListSelectionListener)listeners[i + 1]).valueChanged(event);
			}
		}
	}


	/**
	 * Both bounds are inclusive: 3 to 5 adds items 3, 4 and 5. Callers must pass firstIndex <=
	 * lastIndex, or count is zero or negative and the HashSet constructor rejects a negative
	 * capacity.
	 */
	protected void selectItemsInRange(int firstIndex, int lastIndex)
	{
		int count = lastIndex - firstIndex + 1;
		
		java.util.HashSet selected = new java.util.HashSet(count);
		MOMCRecordSetInterface rs = getRecordSet();

		for (int i = 0; i < count; i++)
		{
			selected.add(new MOMCArchiveSelectionManager.PendingItem(rs, firstIndex + i));
		}

		getSelectionManager().addSelectedItems(selected);
	}


	/**
	 * Clips the span to the manager's maximum selected record count. index0 stays fixed and only
	 * index1 moves, and the pair keeps its order rather than being sorted.
	 */
	protected int[] validateIndexRange(int index0, int index1)
	{
		// Order the indices, then verify that they fall within the
		// selection limit.
		
		int first, last;
		if (index0 < index1)
		{
			first = index0;
			last = index1;
		}
		else
		{
			first = index1;
			last = index0;
		}
		
		// Default is just to return the indices we were given...
		
		int[] retVal = new int[] { index0, index1 };
		
		// A negative limit means that there is no limit to the number
		// of items that can be selected at a given time.
		
		int count = last - first + 1;
        
		int limit = _selectionManager.getMaximumSelectedRecords();
		
		if (limit >= 0)
		{
			if (count > limit)
			{
				// We have a maximum limit, and we exceeded it.  Figure out what to do
				// with the indexes as best we can.
				
				if (limit > 0)
				{
					// If the first index is less than last, try to add to it.
					// Otherwise, substract and verify we don't go negative.
					
					if (index0 < index1)
					{
						// For example, with limit 3, (10, 20) becomes (10, 12).
						index1 = index0 + limit - 1;
					}
					else
					{
						// For example, with limit 3, (10, 2) becomes (10, 8); a result below zero
						// is clamped to 0.
						index1 = index0 - limit + 1;
						if (index1 < 0)
						{
							index1 = 0;
						}
					}
				}
				else
				{
					// If the limit is zero, then the index1 should
					// correspond to the same as index0.
					
					index1 = index0;
				}
				
				retVal[0] = index0;
				retVal[1] = index1;
			}
		}
		
		return retVal;
	}
}
