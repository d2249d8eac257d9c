/*
 * Indexes rectangles so that queries can find the ones that overlap, or lie wholly inside, a
 * search rectangle. Each stored rectangle sits in four lists, kept sorted by its minimum x,
 * maximum x, minimum y and maximum y edge. A query searches each axis's pair of lists for edge
 * ranges, then intersects the x and y results. A rectangle whose bounds equal a stored one goes
 * only into a map of duplicate lists keyed by those bounds, and results expand each hit with its
 * duplicates. The sort orders and map keys depend on each rectangle's bounds at insertion, so a
 * held rectangle must keep its bounds.
 */
package com.dalnefen.util;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MOQuadrantFinder {

  /**
   * ArrayList kept in the order of the comparator it is given: every add goes to the position
   * found by binary search, ahead of any elements that compare equal, and the caller's index is
   * ignored. Lookups take any object the comparator accepts, so a Point2D key can be searched
   * among Rectangle2D elements.
   */
  protected class MOQFSortedList extends ArrayList {
    /**
     * Bit flags combined with | to pick which side of the key to collect; LESS_THAN takes
     * precedence when GREATER_THAN is also set.
     */
    public static final int EQUAL_TO = 1;
    public static final int GREATER_THAN = 2;
    public static final int LESS_THAN = 4;

    public MOQFSortedList(Comparator comparator) {
      _comparator = comparator;
    }

    public void add(int index, Object element) {
      // We'll ignore the index coming in and just add the element
      add(element);
    }

    public boolean add(Object element) {
      // An empty list gives -1, so the first element is appended.
      int index = indexOfClosestElement(element);
      if (index >= 0)
        super.add(index, element);
      else
        super.add(element);
      return true;
    }

    public Set getSetOfElementsRelativeTo(
      Object findElement,
      int comparisonFlags
    ) {
      return getLimitedSetOfElementsRelativeTo(
        findElement,
        comparisonFlags,
        null
      );
    }

    /**
     * Collects the elements equal to findElement (when EQUAL_TO is set), then walks one way from
     * them, downward for LESS_THAN or upward for GREATER_THAN, keeping only members of limitSet
     * when it is not null. The walk stops at either end of the list, or once the count collected
     * reaches the size of limitSet (or of the list). Example, keys [1,3,3,5], key 3,
     * EQUAL_TO|LESS_THAN, no limit: indices 1 and 2 are taken as equal, then the walk starts at
     * index 0 and adds key 1.
     */
    public Set getLimitedSetOfElementsRelativeTo(
        Object findElement,
      int comparisonFlags,
        Set limitSet
    ) {
      Object testElement;
      Set retVal = createSetForQuads();
      int index, size, i, inc, result, limitSetSize;
      int count = 0;

      // Index of the first equal element, or else of the first greater one; it is size() when all
      // are smaller, and -1 for an empty list, which yields an empty set.
      index = indexOfClosestElement(findElement);
      if (index >= 0) {
        size = size();
        // First find all equals
        if ((comparisonFlags & LESS_THAN) != 0)
          inc = -1;
        else if ((comparisonFlags & GREATER_THAN) != 0)
          inc = 1;
        else
          inc = 0;
        // Equal elements are contiguous from index, so this loop steps over all of them; i ends
        // one past the last equal one, or stays at index when none is equal.
        i = index;
        if (index < size) {
          do {
            testElement = get(i);
            result = _comparator.compare(testElement, findElement);
            if (result == 0) {
              if (
                ((comparisonFlags & EQUAL_TO) != 0) &&
                  ((limitSet == null) || limitSet.contains(testElement))
              ) {
                retVal.add(testElement);
                count++;
              }
              i++;
            }
          } while (result == 0 && i < size);
        }
        if (inc != 0) {
          // Fix up the index and size and increment parameters
          limitSetSize = size;
          // Moving up, the walk starts past the equal run so it is not collected again; moving
          // down, it starts just below index, whose element is the first equal or first greater
          // one.
          if ((i > index) && (i < size) && (inc > 0))
            index = i;
          if (inc < 0)
            index--;
          // With a limit set, once every member has been collected no further element can qualify,
          // so the count cap ends the walk early.
          if (limitSet != null)
            limitSetSize = limitSet.size();
          // Start iterating at the index and transverse the array either
          //  backward or forward as appropriate
          for (; count < limitSetSize; index += inc) {
            if ((index < 0) || (index >= size))
              break;
            // Got the next element, let's see if it's allowed in the set
            testElement = get(index);
            if ((limitSet == null) || limitSet.contains(testElement)) {
              retVal.add(testElement);
              count++;
            }
          }
        }
      }

      return retVal;
    }

    /**
     * Returns the index of the first element equal to findElement, else the index at which
     * inserting it keeps the order, or -1 for an empty list.
     */
    public int indexOfClosestElement(Object findElement) {
      return _binarySearchForClosestElement(findElement, 0, size() - 1);
    }

    /**
     * Searches the inclusive range [startIndex, endIndex], splitting at the upper middle; a child
     * search that returns -1 falls back to the split index. A one-element range picks index or
     * index + 1 by checking its neighbours. Example, keys [1,3,5] and key 4: split at 1 (3 < 4),
     * then range [1,2] splits at 2 (5 > 4), then range [1,1] sees 3 < 4 < 5 and returns 2.
     */
    private int _binarySearchForClosestElement(
      Object findElement,
      int startIndex,
      int endIndex
    ) {
      int retVal = -1;
      int index, result, prevIndex;
      Object leftElement, rightElement, testElement;
      boolean isExact = false;

      if (endIndex > startIndex) {
        index = startIndex + (((endIndex + 1) - startIndex) / 2);
        testElement = get(index);
        result = _comparator.compare(findElement, testElement);
        if (result > 0) {
          retVal = _binarySearchForClosestElement(
            findElement,
            index,
            endIndex
          );
          if (retVal < 0)
            retVal = index;
        }
        else if (result < 0) {
          retVal = _binarySearchForClosestElement(
            findElement,
            startIndex,
            index - 1
          );
          if (retVal < 0)
            retVal = index;
        }
        else {
          isExact = true;
          retVal = index;
        }
      }
      else if (endIndex >= 0) {
        index = startIndex;
          testElement = get(index);
          result = _comparator.compare(findElement, testElement);
          if (result < 0) {
            leftElement = null;
            if ((index - 1) >= 0)
              leftElement = get(index - 1);
            if (
              (leftElement == null) ||
              _comparator.compare(findElement, leftElement) > 0
            )
              retVal = index;
          }
          else if (result > 0) {
            rightElement = null;
            if ((index + 1) < size())
              rightElement = get(index + 1);
            if (
              (rightElement == null) ||
              (_comparator.compare(findElement, rightElement) < 0)
            )
              retVal = index + 1;
          }
          else {
            isExact = true;
            retVal = index;
          }
      }

      // The single-slot probe at retVal - 1 returns that index only when its element is also
      // equal, since a smaller element has an equal right neighbour and so yields -1; repeating
      // walks back to the first equal element.
      if (isExact && (retVal > 0)) {
        prevIndex = _binarySearchForClosestElement(
          findElement,
          retVal - 1,
          retVal - 1
        );
        if (prevIndex >= 0)
          retVal = prevIndex;
      }
      return retVal;
    }

    private Comparator _comparator;
  }

  /**
   * Orders locations by one coordinate: for a Rectangle2D its minimum or maximum edge on the
   * chosen axis, for anything else that coordinate read as a Point2D (other types throw
   * ClassCastException). Null sorts before any non-null value and two nulls compare equal.
   */
  public static class QuadComparator implements Comparator {
    public static final int X_AXIS = 0;
    public static final int Y_AXIS = 1;
    public static final int MIN_LIMIT = 0;
    public static final int MAX_LIMIT = 1;

    public QuadComparator(int compareAxis, int limitType) {
      _compareAxis = compareAxis;
      _limitType = limitType;
    }

    public int compare(Object first, Object second) {
      int retVal = 0;

      if ((first != null) || (second != null)) {
        if (first == null)
          retVal = -1;
        else if (second == null)
          retVal = 1;
        else {
          double value1 = _offsetForObject(first);
          double value2 = _offsetForObject(second);
          if (value1 < value2)
            retVal = -1;
          else if (value1 > value2)
            retVal = 1;
        }
      }

      return retVal;
    }

    /**
     * Example, a rectangle at x 10 with width 5: MIN_LIMIT on X_AXIS gives 10 and MAX_LIMIT gives
     * 15, while a point (12, 7) gives 12 on X_AXIS whatever the limit. The Rectangle2D class is
     * loaded on first use and cached in rectangle2DClass.
     */
    private double _offsetForObject(Object locationObj) {
      double retVal;

      // The compare value can by the minimum-y/x of the location
      // object, the maximum-y/x, or the point value itself
      // Rectangles use their min or max border, anything else is a point
      if ((rectangle2DClass == null
              ? (rectangle2DClass = loadClass("java.awt.geom.Rectangle2D"))
              : rectangle2DClass).isInstance(locationObj)) {
        if (_limitType == MIN_LIMIT) {
          if (_compareAxis == Y_AXIS)
            retVal = ((Rectangle2D) locationObj).getY();
          else
            retVal = ((Rectangle2D) locationObj).getX();
        }
        else {  // (MAX_LIMIT)
          if (_compareAxis == Y_AXIS) {
            retVal = ((Rectangle2D) locationObj).getY() +
              ((Rectangle2D) locationObj).getHeight();
          }
          else {
            retVal = ((Rectangle2D) locationObj).getX() +
              ((Rectangle2D) locationObj).getWidth();
          }
        }
      }
      else {
          if (_compareAxis == Y_AXIS)
            retVal = ((Point2D) locationObj).getY();
          else
            retVal = ((Point2D) locationObj).getX();
      }

      return retVal;
    }

    private int _compareAxis;
    private int _limitType;
  }

  public MOQuadrantFinder() {
    _init();
  }

  /**
   * Every stored rectangle in order of minimum x, each followed at once by the rectangles held as
   * its duplicates.
   */
  public Rectangle2D[] quadrants() {
    Iterator iter = _xMinQuads.iterator();
    Rectangle2D quad;
    List dupeList;
    List list = new ArrayList();

    while (iter.hasNext()) {
        quad = (Rectangle2D) iter.next();
      dupeList = duplicatesForQuad(quad);
      list.add(quad);
      if (dupeList != null)
        list.addAll(dupeList);
    }
    return (Rectangle2D[]) list.toArray(emptyQuadrantArray());
  }

  // Add the quadrant to the four sorted lists. If this quadrant is the same
  //   as an already existing quadrant, we will only add it to the duplicate
  //   quadrant list.
  public void addQuadrant(Rectangle2D quad) {
    if (quad != null) {
      // indexOf uses equals, which for Rectangle2D compares bounds, so a different object with the
      // same bounds as a stored rectangle is treated as a duplicate.
      if (_xMinQuads.indexOf(quad) < 0) {
          _xMinQuads.add(quad);
          _printCollection(_xMinQuads, "_xMinQuads");
          _xMaxQuads.add(quad);
          _printCollection(_xMaxQuads, "_xMaxQuads");
          _yMinQuads.add(quad);
          _printCollection(_yMinQuads, "_yMinQuads");
          _yMaxQuads.add(quad);
          _printCollection(_yMaxQuads, "_yMaxQuads");
      }
      else
          addDuplicate(quad);
    }
  }

  // Remove the quadrant from the four sorted lists. If there are any quadrants
  //   in the same location, we will use the first one of these as a replacement
  //   for the one being removed.
  public void removeQuadrant(Rectangle2D quad) {
    // removeDuplicate matches by identity, so when the given object is one of the held duplicates
    // only that entry goes; otherwise the rectangle with these bounds leaves the four lists.
    if (
      (quad != null) &&
        (_xMinQuads.indexOf(quad) >= 0) &&
        !removeDuplicate(quad)) {
      // ArrayList.remove(Object) uses equals, taking out the one stored rectangle with these
      // bounds.
      _xMinQuads.remove(quad);
      _xMaxQuads.remove(quad);
      _yMinQuads.remove(quad);
      _yMaxQuads.remove(quad);
      // Add any duplicates back in to the lists and delete from dup table
      List list = duplicatesForQuad(quad);
      if (list != null) {
        Rectangle2D addQuad = (Rectangle2D) list.get(0);
        addQuadrant(addQuad);
        removeDuplicate(addQuad);
      }
    }
  }

  // Remove all of the quadrants from the four sorted lists and the duplicates
  //  table.
  public void removeAllQuadrants() {
    _dupListHash.clear();
    _xMaxQuads.clear();
    _xMinQuads.clear();
    _yMaxQuads.clear();
    _yMinQuads.clear();
  }

  /**
   * Stored rectangles lying wholly inside rect, with touching edges counted as inside, plus their
   * duplicates; a null rect yields an empty array.
   */
  public Rectangle2D[] quadrantsEnclosedByRectangle(Rectangle2D rect) {
    Set xSet, ySet;

    if (rect != null) {
      xSet = findEnclosedHitsForRectangle(rect, _xMinQuads, _xMaxQuads);
      ySet = findEnclosedHitsForRectangle(rect, _yMinQuads, _yMaxQuads);
      // Keeps rectangles found on both axes; HashSet matches by bounds, which is unambiguous
      // because the four lists hold one rectangle per set of bounds.
      xSet.retainAll(ySet);
      return getQuadrantArrayForSetIncludingDuplicates(xSet);
    }
    else
        return emptyQuadrantArray();
  }

  /**
   * A rectangle counts when it overlaps rect on both axes; one that only shares an edge, such as a
   * left edge lying on rect's right edge, does not.
   */
  public Rectangle2D[] quadrantsIntersectingRectangle(Rectangle2D rect) {
    Set xSet, ySet;

    if (rect != null) {
      xSet = findQuadHitsForRectangle(rect, _xMinQuads, _xMaxQuads);
      ySet = findQuadHitsForRectangle(rect, _yMinQuads, _yMaxQuads);
      xSet.retainAll(ySet);
      return getQuadrantArrayForSetIncludingDuplicates(xSet);
    }
    else
        return emptyQuadrantArray();
  }

  /**
   * HashSet matches by equals and hashCode, which for Rectangle2D means by bounds.
   */
  protected Set createSetForQuads() {
    return new HashSet();
  }

  protected List duplicatesForQuad(Rectangle2D quad) {
    return (List) _dupListHash.get(quad);
  }

  protected Rectangle2D[] emptyQuadrantArray() {
    return _EMPTY_ARRAY;
  }

  /**
   * With no duplicates anywhere the set is copied straight into an array; otherwise each hit is
   * followed by its duplicates. An empty set returns the shared zero-length array.
   */
  protected Rectangle2D[] getQuadrantArrayForSetIncludingDuplicates(Set quadSet) {
    Rectangle2D[] retVal;

    retVal = emptyQuadrantArray();
    if (quadSet.size() > 0) {
      if (hasDuplicates()) {
        List list = new LinkedList();
        Iterator iter = quadSet.iterator();
        Rectangle2D quad;
        List quadList;
        while (iter.hasNext()) {
            quad = (Rectangle2D) iter.next();
          quadList = duplicatesForQuad(quad);
          list.add(quad);
          if (quadList != null)
            list.addAll(quadList);
        }
        retVal = (Rectangle2D[]) list.toArray(emptyQuadrantArray());
      }
      else
          retVal = (Rectangle2D[]) quadSet.toArray(emptyQuadrantArray());
    }
    return retVal;
  }

  protected boolean hasDuplicates() {
    return _dupListHash.size() > 0;
  }

  /**
   * One list per set of bounds; a lookup by any rectangle with the same bounds finds it.
   */
  protected void addDuplicate(Rectangle2D quad) {
    List quadList;

    quadList = (List) _dupListHash.get(quad);
    if (quadList == null) {
      // Create a new list
      quadList = new LinkedList();
      _dupListHash.put(quad, quadList);
    }
    quadList.add(quad);
  }

  /**
   * True only when this exact object was in a duplicate list; a different object with equal bounds
   * leaves the list untouched.
   */
  protected boolean removeDuplicate(Rectangle2D quad) {
    boolean retVal = false;

    List quadList = (List) _dupListHash.get(quad);
    if (quadList != null) {
      Iterator iter = quadList.iterator();
      Object element;

      while (iter.hasNext() && !retVal) {
        element = iter.next();
        if (element == quad) {
          iter.remove();
          retVal = true;
        }
      }
      if (quadList.size() == 0)
        _dupListHash.remove(quad);
    }

    return retVal;
  }

  /**
   * Rectangles overlapping the search rectangle on one axis, as the union of three groups:
   * starting at or before its start and ending after it, starting before its end and ending after
   * it, and starting within [start, end). Example, search 10 to 20: 5 to 12 is in the first group,
   * 0 to 30 in the first two, 12 to 18 and 15 to 25 in the third, while 5 to 10 and 20 to 25 only
   * touch and are left out.
   */
  protected Set findQuadHitsForRectangle(
      Rectangle2D searchRect,
    MOQFSortedList axisMinList,
    MOQFSortedList axisMaxList
    ) {
    Set retVal, hitSet, intersectionSet;
    Point2D fMin, fMax;

    retVal = createSetForQuads();
    // We're searching through the min and max lists simultaneously
    // Start with two points representing the two corners on of search rect
    fMin = new Point2D.Double(searchRect.getX(), searchRect.getY());
    fMax = new Point2D.Double(
      searchRect.getX() + searchRect.getWidth(),
      searchRect.getY() + searchRect.getHeight()
    );

    // Find all the quads that fall on this side of the search's min border
    hitSet = axisMinList.getSetOfElementsRelativeTo(
      fMin,
      MOQFSortedList.EQUAL_TO | MOQFSortedList.LESS_THAN
    );
    // Now keep only the quads in this set whose max border lies
    // past the search's min.
    intersectionSet = axisMaxList.getLimitedSetOfElementsRelativeTo(
        fMin,
      MOQFSortedList.GREATER_THAN,
      hitSet
    );
    hitSet.retainAll(intersectionSet);
    _printCollection(hitSet, "set1");
    retVal.addAll(hitSet);

    // ---------------------------------------------------------------------

    // Now find the quads that straddle the search's max border,
    //  doing the same culling.
    hitSet = axisMinList.getSetOfElementsRelativeTo(
      fMax,
      MOQFSortedList.LESS_THAN
    );
    intersectionSet = axisMaxList.getLimitedSetOfElementsRelativeTo(
        fMax,
      MOQFSortedList.GREATER_THAN,
      hitSet
    );
    hitSet.retainAll(intersectionSet);
    _printCollection(hitSet, "set2");
    retVal.addAll(hitSet);

    // ---------------------------------------------------------------------

    // Now find the quads whose min border lies within the search range
    hitSet = axisMinList.getSetOfElementsRelativeTo(
      fMin,
      MOQFSortedList.EQUAL_TO | MOQFSortedList.GREATER_THAN
    );
    intersectionSet = axisMinList.getLimitedSetOfElementsRelativeTo(
        fMax,
      MOQFSortedList.LESS_THAN,
      hitSet
    );
    hitSet.retainAll(intersectionSet);
    _printCollection(hitSet, "set3");
    retVal.addAll(hitSet);

    return retVal;
  }

  /**
   * Keeps rectangles whose minimum edge is at or after the search start and whose maximum edge is
   * at or before the search end on this axis. Example, search 10 to 20: 10 to 20 and 12 to 18
   * qualify, 9 to 15 and 12 to 21 do not.
   */
  protected Set findEnclosedHitsForRectangle(
      Rectangle2D searchRect,
    MOQFSortedList axisMinList,
    MOQFSortedList axisMaxList
  ) {
    Set retVal = null, hitSet, enclosedSet;
    Point2D fMin, fMax;

    // Start with two points representing the two corners on of search rect
    fMin = new Point2D.Double(searchRect.getX(), searchRect.getY());
    fMax = new Point2D.Double(
      searchRect.getX() + searchRect.getWidth(),
      searchRect.getY() + searchRect.getHeight()
    );

    // Do an itersection between points that are on the positive side
    //   of the minimum corner with points that are on the negative side
    //   of the maximum corner
    hitSet = axisMinList.getSetOfElementsRelativeTo(
        fMin,
      MOQFSortedList.EQUAL_TO | MOQFSortedList.GREATER_THAN
    );
    enclosedSet = axisMaxList.getLimitedSetOfElementsRelativeTo(
        fMax,
      MOQFSortedList.EQUAL_TO | MOQFSortedList.LESS_THAN,
      hitSet
    );
    hitSet.retainAll(enclosedSet);
    _printCollection(hitSet, "enclosed set");
    retVal = hitSet;

    return retVal;
  }

  private void _init() {
  }

  private void _printCollection(Collection collection, String name) {
  }

  /**
   * Maps a set of bounds to the extra rectangles sharing it; the rectangle held in the sorted
   * lists is not in that list.
   */
  private Map _dupListHash = new HashMap();
  /**
   * The four lists hold the same rectangles, each in order of one edge, and are changed together
   * by addQuadrant, removeQuadrant and removeAllQuadrants.
   */
  private MOQFSortedList _xMaxQuads = new MOQFSortedList(
    new QuadComparator(QuadComparator.X_AXIS,
    QuadComparator.MAX_LIMIT)
  );
  private MOQFSortedList _xMinQuads = new MOQFSortedList(
    new QuadComparator(QuadComparator.X_AXIS,
    QuadComparator.MIN_LIMIT)
  );
  private MOQFSortedList _yMaxQuads = new MOQFSortedList(
    new QuadComparator(QuadComparator.Y_AXIS,
    QuadComparator.MAX_LIMIT)
  );
  private MOQFSortedList _yMinQuads = new MOQFSortedList(
    new QuadComparator(QuadComparator.Y_AXIS,
    QuadComparator.MIN_LIMIT)
  );
  /**
   * Zero-length, so one instance serves every empty result and also as the type argument to
   * toArray.
   */
  private static final Rectangle2D[] _EMPTY_ARRAY = new Rectangle2D[0];
  private static final boolean _DEBUG = false;
  static Class rectangle2DClass;

  /**
   * ClassNotFoundException becomes a NoClassDefFoundError carrying it as cause; any other
   * Throwable is rethrown as is.
   */
  static Class loadClass(String className)
  {
    try{
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * The unchecked cast to T lets any Throwable, checked ones included, leave without being
   * declared; the RuntimeException return type only lets callers write throw rethrow(e).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T)thrown;
  }

}
