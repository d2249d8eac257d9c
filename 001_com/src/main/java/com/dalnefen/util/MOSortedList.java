package com.dalnefen.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/** A sorted list that searches for the insert index every
 *    time that an object is added to the list. It is optimized
 *    for random queries. It is recommended to add your objects
 *    in bulk using addPresortedItems() if possible to
 *    increase the speed of the add operation. */
public class MOSortedList extends AbstractList {
  public int getSortOrder() {
    return _sortOrder;
  }

  public Comparator getComparator() {
    return _comparator;
  }

  /**
   * Appends directly only when the list is empty, relying on the caller's order matching the
   * comparator and sort order. Otherwise every item is inserted one by one.
   */
  public void addPresortedItems(Collection preSortedItems) {
    if (size() == 0) {
      // This is a speedy O(n) operation since it assumes that
      //   the items are presorted.
      _storage.addAll(preSortedItems);
    }
    else
        addAll(preSortedItems);
  }

  public MOSortedList() {
    this(0, null, ORDER_ASCENDING);
  }

  public MOSortedList(int initialCapcity) {
    this(initialCapcity, null, ORDER_ASCENDING);
  }

  public MOSortedList(Comparator comparator) {
    this(0, comparator, ORDER_ASCENDING);
  }

  public MOSortedList(int initialCapcity, Comparator comparator) {
    this(initialCapcity, comparator, ORDER_ASCENDING);
  }

  public MOSortedList(int initialCapcity, Comparator comparator, int sortOrder) {
    _init(initialCapcity, comparator, sortOrder);
  }

  /**
   * The index argument is ignored and the position comes from the sort order. Elements need a
   * comparator or must be Comparable, which is checked before any search.
   */
  public void add(int index, Object element)
      throws UnsupportedOperationException {
    // Ignore the index coming in as an add, we're the same as a sorted set
    if (getComparator() == null && !(comparableClass == null
                ? (comparableClass = loadClass("java.lang.Comparable")) : comparableClass)
                .isInstance(element))
      throw new UnsupportedOperationException(
        "This sorted list must either have an associated " +
        "java.util.Comparator instance, or its elements must conform to the " +
        "java.lang.Comparable interface.");
    index = findInsertionIndexFor(element);
    _lastAddedIndex = index;
    _lastAdded = element;
    _storage.add(index, element);
  }

  public Object get(int index) {
    return _storage.get(index);
  }

  public int size() {
    return _storage.size();
  }

  public Object remove(int index) {
    // The add cache is dropped because removal shifts indices. set() leaves it as is.
    _lastAdded = null;
    return _storage.remove(index);
  }

  public int indexOf(Object item) {
    // This is a fast path for the element just added, matched by identity. It assumes no removal
    // happened since, because remove clears the cache.
    if (item == _lastAdded)
      return _lastAddedIndex;
    return super.indexOf(item);
  }

  public Object set(int index, Object element) {
    return _storage.set(index, element);
  }

  protected int compareObjects(Object first, Object second) {
    int retVal;
    Comparator comparator;

    // Nulls sort after non-null elements in ascending order.
    if (first != null) {
      if (second != null) {
        comparator = getComparator();
        if (comparator != null )
          retVal = comparator.compare(first, second);
        else
            retVal = ((Comparable) first).compareTo(second);
      }
      else
          retVal = -1;
    }
    else if (second != null)
      retVal = 1;
    else
        retVal = 0;
    // Descending order is produced by flipping the sign of every non-zero comparison.
    if (retVal != 0 && getSortOrder() != ORDER_ASCENDING ) {
      // Invert the comparison if they request a descending comparison
      if (retVal < 0)
        retVal = 1;
      else
          retVal = -1;
    }
    return retVal;
  }

  protected int findInsertionIndexFor(Object element) {
    // Each time we add an element we'll search for where it should
    //   go, making this very slow to build lists bit by bit. Try
    //   and use addPresortedItems() if possible, it's much faster.
    return _binarySearchForIndexOfElementAfter(element, 0, _storage.size());
  }

  private void _init(int initialSize, Comparator comparator, int sortOrder) {
    _sortOrder = sortOrder;
    if (initialSize <= 0)
      _storage = new ArrayList(10);
    else
      _storage = new ArrayList(initialSize);
    _comparator = comparator;
  }

  /**
   * Searches the window [startIndex, startIndex + length) and returns the slot at or after an
   * equal element. For example, on [1, 3, 5] adding 4 probes 3, then 5, and returns 2.
   */
  private int _binarySearchForIndexOfElementAfter(
    Object element,
    int startIndex,
    int length
  ) {
    int midLowIndex;
    Object lowObj;
    Object hiObj;
    int compare;
    int retVal = 0;
    int midHiIndex;

    if (length > 0) {
      midLowIndex = startIndex + ((length) / 2);
      lowObj = _storage.get(midLowIndex);
      compare = compareObjects(element, lowObj);
      if (compare < 0) {
        if (length > 1)
          retVal = _binarySearchForIndexOfElementAfter(
            element,
            startIndex,
            midLowIndex - startIndex
          );
        else
          retVal = startIndex;
      }
      else if (compare > 0) {
        midHiIndex = midLowIndex + 1;
        if (midHiIndex < startIndex + length) {
          hiObj = null;
          hiObj = _storage.get(midHiIndex);
          // We need the equals case for this comparison, otherwise we check
          //   it in both the low and hi search cases
          compare = compareObjects(element, hiObj);
          if (compare <= 0)
            retVal = midHiIndex;
          else if (compare > 0) {
            // else it's after, but we still have to search the hi end
            if (length > 1)
              retVal = _binarySearchForIndexOfElementAfter(
                element,
                midLowIndex,
                ((startIndex + length) - midLowIndex)
              );
            else
              retVal = midHiIndex + 1;
          }
        }
        else
          retVal = midHiIndex;
      }
      else
          retVal = midLowIndex;
    }
    return retVal;
  }

  public static final int ORDER_ASCENDING = 0;
  public static final int ORDER_DESCENDING = 1;
  private Comparator _comparator;
  private ArrayList _storage;
  private int _sortOrder;
  private Object _lastAdded;
  private int _lastAddedIndex;
  static Class comparableClass;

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

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T)thrown;
  }

}
