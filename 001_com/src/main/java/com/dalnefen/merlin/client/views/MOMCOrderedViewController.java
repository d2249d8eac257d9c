package com.dalnefen.merlin.client.views;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
  Controller for a Container that maintains ordering of its child views
*/
public class MOMCOrderedViewController
{
  /**
    @param container The container whose views we will be ordering.
  */
  public MOMCOrderedViewController(Container container)
  {
    _init(container);
  }

  /**
    @return The Container whose views we are ordering.
  */
  public Container container()
  {
    return _container;
  }

  /**
    Adds the given view to the container at the specified position. Also passes the
    constraints parameter in calling Container.add(Component, Object).
  */
  public void addOrderedView(Component view, Object constraints, int position)
  {
    if (view != null) {
      Container c = container();
      // negative positions are counted back from the end of the ordering
      if (position < 0) {
        // Shifts a negative position to near Integer.MAX_VALUE; for example -1 becomes 2147483646,
        // placing the view after ordinary positions.
        position += Integer.MAX_VALUE;
      }
      addChildViewInOrder(c, view, position, constraints);
    }
  }

  /**
    Removes the given view from the container.
  */
  public void removeOrderedView(Component view)
  {
    if (view != null) {
      removeChildView(container(), view);
    }
  }

  protected void addChildViewInOrder(Container c, Component view, int position,
                                     Object constraints)
  {
    storeInfoForView(position, view, constraints);
    // The container is rebuilt from the sorted map on every add, so child order always follows
    // ascending position.
    c.removeAll();
    Component[] views = getOrderedViews();
    for (int i = 0; i < views.length; ++i) {
      Component addView = views[i];
      c.add(addView, getConstraintsForView(addView));
    }
    c.invalidate();
  }

  protected Object getConstraintsForView(Component view)
  {
    return _constraintsByView.get(view);
  }

  protected Component[] getOrderedViews()
  {
    return (Component[]) _viewsByPosition.values().toArray(new Component[_viewsByPosition.size()]);
  }

  protected void removeInfoForView(Component view)
  {
    if (view != null) {
      // need to clear the ordering info for this view
      Number pos = (Number) _positionsByView.get(view);
      if (pos != null) {
        _positionsByView.remove(view);
        // All three maps are cleared together; a view not found in the position map is left
        // untouched.
        _viewsByPosition.remove(pos);
        _constraintsByView.remove(view);
      }
    }
  }

  protected void removeChildView(Container c, Component view)
  {
    c.remove(view);
    removeInfoForView(view);
  }

  protected void storeInfoForView(int position, Component view, Object constraints)
  {
    if (view != null) {
      removeInfoForView(view);
      Integer pos = new Integer(position);
      // If the position is taken, the next higher position is tried recursively; overflow past
      // Integer.MAX_VALUE wraps to 0.
      if (_viewsByPosition.get(pos) == null) {
        _positionsByView.put(view, pos);
        _viewsByPosition.put(pos, view);
        _constraintsByView.put(view, constraints);
      } else {
        if (++position < 0) { // wrap around condition
          position = 0;
        }
        storeInfoForView(position, view, constraints);
      }
    }
  }

  private void _init(Container c)
  {
    _container = c;
  }

  private Map _constraintsByView = new HashMap(5);
  private Container _container;
  private Map _positionsByView = new HashMap(5);
  /**
   * TreeMap keeps views sorted by position, which getOrderedViews relies on.
   */
  private SortedMap _viewsByPosition = new TreeMap();
}
