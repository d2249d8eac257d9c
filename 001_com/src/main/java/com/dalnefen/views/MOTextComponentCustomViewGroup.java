/*
 * A labelled text-component group that can attach one custom view to each edit component. The view
 * is placed at the group's right edge and centered vertically on that component's row. Views are
 * kept in a list and in a map keyed by edit component. The widest view's preferred width is cached
 * as the custom view column width. That width is subtracted from the text column and reused as the
 * label column width. Removing a view clears the cached widest view, which getWidestCustomView
 * then recomputes lazily.
 */
package com.dalnefen.views;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class MOTextComponentCustomViewGroup extends MOTextComponentNarrowGroup
{
	public MOTextComponentCustomViewGroup()
	{
		super();
		_init();
	}
	
	public MOTextComponentCustomViewGroup(String name)
	{
		super(name);
		_init();
	}

	//	get/set custom view per component
	//	Use this method to set a custom view to provide special formatting
	//	around the underlying edit component in this group. The view will be
	//	right-aligned and centered vertically on its component's row.
	public Component getCustomViewForComponent(Component comp)
	{
		return (Component)_customViewsByComponent.get(comp);
	}
	
	public void setCustomViewForComponent(Component customView, Component comp)
	{
		if (customView != null)
		{
			// Any view already attached to comp is removed first, so a component holds at most one
			// view.
			setCustomViewForComponent(null, comp);
			_customViews.add(customView);
			_customViewsByComponent.put(comp, customView);

			//	now, first see if this view is the widest so far
			Component widest = getWidestCustomView();
			Dimension prefSize = customView.getPreferredSize();
			if (prefSize.width > widest.getPreferredSize().width)
			{
				_widestCustomView = customView;
				setWidthOfCustomViewColumn(new Integer(prefSize.width));
			}
			
			add(customView);
		}
		else
		{
			customView = (Component)_customViewsByComponent.get(comp);
			if (customView != null)
			{
				remove(customView);
				_customViews.remove(customView);
				_customViewsByComponent.remove(comp);
				// Only the cached widest view is cleared. The column width keeps its value until
				// the next getWidestCustomView call rescans.
				_widestCustomView = null;
			} 
		}
		// Marks the layout as stale so rows and columns are recomputed with the changed views.
		invalidate();
	}
		
	public int getWidthOfCustomViewColumn()
	{
		// Returns 0 while no width has been set.
		int retVal = 0;
		if (_customViewColWidth != null)
			retVal = _customViewColWidth.intValue();
			
		return retVal;
	}

	public void setWidthOfCustomViewColumn(Number width)
	{
		_customViewColWidth = width;
	}

	//	label column width is taken from the custom view column width
	public int getWidthOfLabelColumn()
	{
		return getWidthOfCustomViewColumn();
	}
	
	public void remove(int index)
	{
		// The child is looked up before super.remove, because afterwards the index no longer
		// points to it.
		Component child = getComponent(index);
		setCustomViewForComponent(null, child);
		super.remove(index);
	}

	protected Component getWidestCustomView()
	{
		if (_widestCustomView == null)
		{
			Iterator iter = _customViewsByComponent.values().iterator();
			int widest = 0;
			while (iter.hasNext())
			{
				Component custom = (Component)iter.next();
				Dimension prefSize = custom.getPreferredSize();
				// The null test picks the first view even when its width is 0. An empty map leaves
				// the widest view null and the column width 0.
				if (prefSize.width > widest || _widestCustomView == null)
				{
					_widestCustomView = custom;
					widest = prefSize.width;
				}
			}
			setWidthOfCustomViewColumn(Integer.valueOf(widest));
		}
		return _widestCustomView;
	}
	
	protected void positionCustomComponentRelativeToLabelComponentBounds(Component custom, int x, int y, int width, int height)
	{
		if (custom != null)
		{
			Dimension prefSize = custom.getPreferredSize();
			getWidthOfCustomViewColumn();
			Point loc = new Point(0, y);
			// The x argument is ignored and the view is pinned to the group's right edge. Example:
			// group 300 wide, view 50 by 20, row y 40 with height 30 gives bounds (250, 45, 50,
			// 20).
			loc.x = getWidth() - prefSize.width;
			loc.y += (height / 2 - prefSize.height / 2);
			custom.setBounds(loc.x, loc.y, prefSize.width, prefSize.height);
		}
	}

	//	subtracts the custom view column width from the text column
	protected int computeWidthOfTextColumm()
	{
		// Example: a parent width of 200 with a 60-wide custom column leaves 140 for text.
		int retVal = super.computeWidthOfTextColumm();
		int customViewCol = getWidthOfCustomViewColumn();
		retVal -= customViewCol;

		return retVal;
	}

	protected boolean isAncillaryView(Component comp)
	{
		// Matches by equals against the custom view list, so only registered views count.
		return _customViews.indexOf(comp) >= 0;
	}

	protected void setLabelComponentBounds(Component textComp, Component labelComp, int x, int y, int width, int height)
	{
		super.setLabelComponentBounds(textComp, labelComp, x, y, width, height);
		// The custom view is repositioned every time its row's label is laid out, so it follows
		// row height changes.
		positionCustomComponentRelativeToLabelComponentBounds(getCustomViewForComponent(textComp), x, y, computeWidthOfTextColumm(), height);
	}


	private void _init()
	{
	}


	private LinkedList _customViews = new LinkedList();
	private HashMap _customViewsByComponent = new HashMap();
	private Component _widestCustomView;
		
	private Number _customViewColWidth;
}
