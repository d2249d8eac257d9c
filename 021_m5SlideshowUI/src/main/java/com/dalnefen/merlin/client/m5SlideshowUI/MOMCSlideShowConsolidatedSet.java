package com.dalnefen.merlin.client.m5SlideshowUI;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Read-only view that presents two sets as one, head elements first, then tail elements. Either
 * set may be null and is then treated as empty. The backing sets are held, not copied, so later
 * changes to them show through this view.
 */
public class MOMCSlideShowConsolidatedSet
extends AbstractSet
{

    public MOMCSlideShowConsolidatedSet(Set head, Set tail) throws Exception
    {
        _init(head, tail);
    }

    /**
     * Returns the number of elements in this set (its cardinality). If this set contains more
     * than <tt>Integer.MAX_VALUE</tt> elements, returns <tt>Integer.MAX_VALUE</tt>.
     * 
     * @return the number of elements in this set (its cardinality).
     */
    public int size()
    {
        // A null head or tail counts as zero elements.
        int headSize = 0;
        int tailSize = 0;
        if (null != _head)
            headSize = _head.size();
        if (null != _tail)
            tailSize = _tail.size();

        // Two non-negative ints whose sum passes Integer.MAX_VALUE wrap to a negative value, so a
        // negative sum means overflow and the result is clamped. For example, MAX_VALUE + 1 wraps
        // to MIN_VALUE.
        if ((headSize + tailSize) < 0) {
            return Integer.MAX_VALUE;
        } else {
            return (headSize + tailSize);
        }
    }

    /**
     * Returns <tt>true</tt> if this set contains no elements.
     * 
     * @return <tt>true</tt> if this set contains no elements.
     */
    public boolean isEmpty()
    {
        // Empty only when both sets are null or empty; one non-empty side is enough to return
        // false.
        if (null != _head && !_head.isEmpty()) {
            return false;
        }
        if (null != _tail && !_tail.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Returns <tt>true</tt> if this set contains the specified object.
     * 
     * @param o Object to be checked for containment in this set.
     * @return <tt>true</tt> if this set contains the specified object.
     */
    public boolean contains(Object o)
    {
        // Checks the head first, then the tail. An element present in both is found once, but
        // size() still counts it twice.
        if (null != _head && _head.contains(o)) {
            return true;
        }
        if (null != _tail && _tail.contains(o)) {
            return true;
        }
        return false;
    }

    /**
     * Returns an iterator over the elements in this set. The head elements are returned
     * before the tail elements.
     * 
     * @return an iterator over the elements in this set.
     */
    public Iterator iterator()
    {
        return new _Iterator();
    }

    /**
     * This method is not supported by MOMCSlideShowConsolidatedSet
     */
    public Object[] toArray()
    {
        return null;
    }

    /**
     * This method is not supported by MOMCSlideShowConsolidatedSet
     */
    public Object[] toArray(Object[] a)
    {
        return null;
    }

    /**
     * This method is not supported by MOMCSlideShowConsolidatedSet
     * 
     * @throws java.lang.UnsupportedOperationException
     */
    public boolean add(Object o)
    {
        throw new UnsupportedOperationException("The add method is not supported by this set.");
    }

    /**
     * This method is not supported by MOMCSlideShowConsolidatedSet
     * 
     * @throws java.lang.UnsupportedOperationException
     */
    public boolean remove(Object o)
    {
        throw new UnsupportedOperationException("The remove method is not supported by this set.");
    }

    /**
     * Returns <tt>true</tt> if this set contains every element of the specified collection.
     */
    public boolean containsAll(Collection c)
    {
        return super.containsAll(c);
    }

    /**
     * This method is not supported by MOMCSlideShowConsolidatedSet
     * 
     * @throws java.lang.UnsupportedOperationException
     */
    public boolean addAll(Collection c)
    {
        throw new UnsupportedOperationException("The addAll method is not supported by this set.");
    }

    /**
     * This method is not supported by MOMCSlideShowConsolidatedSet
     * 
     * @throws java.lang.UnsupportedOperationException
     */
    public boolean retainAll(Collection c)
    {
        throw new UnsupportedOperationException(
                "The retainAll method is not supported by this set.");
    }

    /**
     * This method is not supported by MOMCSlideShowConsolidatedSet
     * 
     * @throws java.lang.UnsupportedOperationException
     */
    public boolean removeAll(Collection c)
    {
        throw new UnsupportedOperationException(
                "The removeAll method is not supported by this set.");
    }

    /**
     * This method is not supported by MOMCSlideShowConsolidatedSet
     * 
     * @throws java.lang.UnsupportedOperationException
     */
    public void clear()
    {
        throw new UnsupportedOperationException("The clear method is not supported by this set.");
    }

    public boolean equals(Object o)
    {
        return super.equals(o);
    }

    /**
     * Sum of the backing sets' hash codes, with a null side adding nothing.
     */
    public int hashCode()
    {
        int hash = 0;
        if (null != _head) {
            hash += _head.hashCode();
        }
        if (null != _tail) {
            hash += _tail.hashCode();
        }
        return hash;
    }

    /**
     * Walks the head to its end, then the tail. Once it has switched to the tail it never returns
     * to the head.
     */
    private class _Iterator
    implements Iterator
    {
        private Iterator _headIterator;
        private Iterator _tailIterator;
        private boolean _currentSetIsHead;

        public _Iterator()
        {
            // With a null head, iteration starts directly in the tail.
            if (null != _head) {
                _currentSetIsHead = true;
                _headIterator = _head.iterator();
            } else {
                _currentSetIsHead = false;
                _headIterator = null;
            }
            if (null != _tail) {
                _tailIterator = _tail.iterator();
            } else {
                _tailIterator = null;
            }
        }

        /**
         * Returns <tt>true</tt> if the iteration has more elements. (In other words, returns
         * <tt>true</tt> if <tt>next</tt> would return an element rather than throwing an
         * exception.)
         * 
         * @return <tt>true</tt> if the iterator has more elements.
         */
        public boolean hasNext()
        {
            if (_currentSetIsHead) {
                // When the head is exhausted, only a non-null tail with elements left can still
                // report more.
                if (_headIterator.hasNext()) {
                    return true;
                } else if (null != _tailIterator) {
                    if (_tailIterator.hasNext()) {
                        return true;
                    }
                }
            } else { // _currentSetIsHead == false
                if (null != _tailIterator) {
                    if (_tailIterator.hasNext()) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Returns the next element in the Set.
         * 
         * @return the next element in the iteration.
         * @exception java.util.NoSuchElementException iteration has no more elements.
         */
        public Object next()
        {
            if (_currentSetIsHead) {
                if (_headIterator.hasNext()) {
                    return _headIterator.next();
                } else { // _head is exhausted. Move on to the tail elements.
                    // This flag is flipped only here, the first time next() finds the head
                    // exhausted.
                    _currentSetIsHead = false;
                    // and fall to end, which performs the next() on tail.
                }
            }
            // If you're here either you were at end of Set or you switched sets
            if (!_currentSetIsHead && _tailIterator.hasNext()) {
                return _tailIterator.next();
            }
            // If you're here either you just switched to empty tail Set or you were at tail end.
            throw new NoSuchElementException("End of set reached.");
        }

        /**
         * This method is not supported by MOMCSlideShowConsolidatedSet
         * 
         * @throws java.lang.UnsupportedOperationException
         */
        public void remove()
        {
            throw new UnsupportedOperationException(
                    "The remove method is not supported by this iterator.");
        }
    }

    private Set _head;
    private Set _tail;

    private void _init(Set head, Set tail)
    {
        _head = head;
        _tail = tail;
    }
}
