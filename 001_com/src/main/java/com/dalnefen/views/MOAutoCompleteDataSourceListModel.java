/*
 * Wraps a ListModel as a list selection model that also acts as an auto-complete data source.
 * ListModel calls are passed to the wrapped model. Selection calls are filtered so JSeparator
 * elements are never selected: requested ranges are split around them, and anchor or lead requests
 * on them are ignored. retrieveBestMatchAndNotify selects the first eligible element whose text
 * starts with the typed text, ignoring case, and reports the result later on the event thread.
 * Classes used for instance checks are loaded by name once and cached in static fields.
 */
package com.dalnefen.views;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataListener;

public class MOAutoCompleteDataSourceListModel
	extends DefaultListSelectionModel
	implements ListModel, MOAutoCompleteDataSourceInterface
{
	public MOAutoCompleteDataSourceListModel()
	{_init(null);}

	public MOAutoCompleteDataSourceListModel(ListModel model)
	{_init(model);}

	/**
	 * An index is selectable unless its element is a JSeparator. A null element is selectable.
	 */
	public boolean isSelectable(int index)
	{
		Object value = getElementAt(index);
		return !(_separatorClass == null ? _separatorClass = loadClass("javax.swing.JSeparator") : _separatorClass).isInstance(value);
	}

	//Begin ListModel
	public Object getElementAt(int index)
	{return getModel().getElementAt(index);}

	public int getSize()
	{return getModel().getSize();}

	public void addListDataListener(ListDataListener listener)
	{getModel().addListDataListener(listener);}

	public void removeListDataListener(ListDataListener listener)
	{getModel().removeListDataListener(listener);}

	//End ListModel

	//Begin ListSelectionModel
	public void addSelectionInterval(int index0, int index1)
	{
		// Each selectable piece is applied in order. In single-selection mode each piece replaces
		// the previous one, so the last piece wins.
		Iterator iter = _findIntervalsInRange(index0, index1).iterator();

		while (iter.hasNext())
		{
			int[] range = (int[]) iter.next();
			if (getSelectionMode() == SINGLE_SELECTION)
				super.setSelectionInterval(range[0], range[1]);
			else
				super.addSelectionInterval(range[0], range[1]);
		}
	}

	public void setSelectionInterval(int index0, int index1)
	{
		// The selection is cleared first, so a set replaces the old selection instead of adding to
		// it.
		clearSelection();
		addSelectionInterval(index0, index1);
	}

	public void setAnchorSelectionIndex(int anchorIndex)
	{
		// Requests on an unselectable index are silently dropped, and the previous anchor stays in
		// place.
		if (isSelectable(anchorIndex))
			super.setAnchorSelectionIndex(anchorIndex);
	}

	public void setLeadSelectionIndex(int index)
	{
		if (isSelectable(index))
			super.setLeadSelectionIndex(index);
	}

	//End ListSelectionModel

	public ListModel getModel()
	{return _model;}

	/**
	 * Listeners added earlier stay registered on the previous model.
	 */
	public void setModel(ListModel model)
	{_model = model;}

	/**
	 * Returns a new array, or an empty one when nothing is marked ineligible.
	 */
	public Object[] getIneligibleItems()
	{
		if (_ineliglibleItems != null)
			return _ineliglibleItems.toArray();
		else
			return new Object[0];
	}

	/**
	 * Null means no ineligible items. The values are copied into a new list, so later changes to
	 * the array have no effect.
	 */
	public void setIneligibleItems(Object[] ineligibleItems)
	{
		if (ineligibleItems == null)
			ineligibleItems = new Object[0];
		_ineliglibleItems = new ArrayList(ineligibleItems.length);
		_ineliglibleItems.addAll(Arrays.asList(ineligibleItems));
	}

	//Begin MOAutoCompleteDataSourceInterface
	public void retrieveBestMatchAndNotify(String partialText,
		MOAutoCompleteDataSourceInterface.BestMatchCallback notifyObj)
	{
		// With empty text or no callback, nothing happens at all and no answer is ever sent.
		if (partialText.length() > 0 && notifyObj != null)
		{
			ListModel model = getModel();
			int size = model.getSize();
			String match = null;
			List ineligible = _ineliglibleItems;

			int index;
			for (index = 0; index < size; index++)
			{
				Object element = model.getElementAt(index);

				if (ineligible.contains(element))
					continue;
				// Component elements such as separators can never be offered as matches.
				if ((_componentClass == null ? (_componentClass = loadClass("java.awt.Component")) : _componentClass).isInstance(element))
					continue;
				match = getElementStringIfMatches(element, partialText);
				if (match != null)
					break;
			}

			// Only a real prefix match is selected. For example, "ap" against "Apple" at index 3
			// selects 3..3, while an exact "apple" selects nothing. The loop's break keeps index
			// on the found element.
			if (match != null)
			{
				if (!match.equalsIgnoreCase(partialText))
				{
					setSelectionInterval(index, index);
				}
			}
			// The callback always fires for non-empty text, even with a null match, so the
			// caller's no-match handling runs.
			SwingUtilities.invokeLater(new _NotifyBestMatchRunnable(notifyObj, match, partialText));
		}
	}
	//End MOAutoCompleteDataSourceInterface

//
// Protected methods
//
	protected void fireContentsChanged(int start, int end)
	{
		ListModel model = getModel();

		try
		{
			// Looks up a public fireContentsChanged(Object, int, int) on the wrapped model and
			// calls it with the model as the source. If no such method exists, nothing happens.
			// Other failures are only printed.
			Method m = model.getClass().getMethod("fireContentsChanged",
				_objectClass == null ? (_objectClass = loadClass("java.lang.Object")) : _objectClass
				, int.class, int.class);
			m.setAccessible(true);
			m.invoke(model, model, new Integer(start), new Integer(end));
			m.setAccessible(false);
		}
		catch (NoSuchMethodException nsme)
		{} catch (Exception e)
		{e.printStackTrace();}
	}

	protected DefaultListModel getDefaultListModel()
	{
		ListModel model = getModel();

		// Returns the wrapped model only when it is a DefaultListModel, and null otherwise.
		if ((_defaultListModelClass == null ? (_defaultListModelClass = loadClass("javax.swing.DefaultListModel")) : _defaultListModelClass).isInstance(model))
			return (DefaultListModel) model;
		return null;
	}

	/**
	 * Returns the element's text in its original case when it starts with the partial text,
	 * ignoring case. Otherwise, or for a null element, it returns null.
	 */
	protected String getElementStringIfMatches(Object element, String partial)
	{
		String retVal = null;

		if (element != null)
		{
			String elementStr = element.toString();
			String lowerElementStr = elementStr.toLowerCase();

			partial = partial.toLowerCase();

			if (lowerElementStr.startsWith(partial))
				retVal = elementStr;
		}
		return retVal;
	}

//
// Private internal methods
//
	private void _init(ListModel model)
	{setModel(model);}

	/**
	 * Orders the two indexes and splits the range at unselectable ones. For example, 4..0 with a
	 * separator at 2 gives [0,1] and [3,4]. With the separator at 4 it gives only [0,3].
	 */
	private List _findIntervalsInRange(int index0, int index1)
	{
		LinkedList retVal = new LinkedList();
		int first = index0;
		int last = index1;
		int rangeLow;
		int i;

		if (first > last)
		{
			first = index1;
			last = index0;
		}

		rangeLow = first;
		for (i = first; i <= last; i++)
		{
			// Negative indexes are not looked up in the model but stay part of the range.
			if (i >= 0 && !isSelectable(i))
			{
				// split the range around the unselectable index and keep scanning
				int rangeEnd = i - 1;
				if (rangeEnd >= first)
					retVal.add(new int[]
							   {first, rangeEnd});
				first = i + 1;
			}
		}

		// After the loop i is last + 1, so this adds the tail piece after the final separator, if
		// any.
		if (i > first)
			retVal.add(new int[]
					   {first, i - 1});

		return retVal;
	}

//
// Private internal classes
//
	private class _NotifyBestMatchRunnable
		implements Runnable
	{
		public _NotifyBestMatchRunnable(MOAutoCompleteDataSourceInterface.BestMatchCallback callback,
										String match, String partialText)
		{
			_notifyObj = callback;
			_match = match;
			_partialText = partialText;
		}

		public void run()
		{_notifyObj.foundBestMatchFor(_match, _partialText);}

		private MOAutoCompleteDataSourceInterface.BestMatchCallback _notifyObj;
		private String _partialText;
		private String _match;
	}

	private ListModel _model;
	/**
	 * Starts as an empty list so the contains check works before setIneligibleItems is ever
	 * called.
	 */
	private List _ineliglibleItems = new ArrayList(0);
	static Class _separatorClass;
	static Class _objectClass;
	static Class _componentClass;
	static Class _defaultListModelClass;

	/**
	 * A missing class is rethrown as NoClassDefFoundError with the original exception as its
	 * cause.
	 */
	static Class loadClass(String className)
	{
		try
		{return Class.forName(className);}
		catch (ClassNotFoundException e)
		{throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);}
	}
}
