package com.dalnefen.merlin.client.singleui.movieeditor;

import java.awt.Toolkit;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractListModel;

// List model that delegates storage to backing elements managed by subclasses.
public abstract class MOMCEditItemAbstractListModel 
                        extends AbstractListModel 
                        implements MOMCEditItemListModelInterface {

    public Object createNewElement(Map initialValuesOrNull) {
        Object retVal = createBackingElement(initialValuesOrNull);
        addBackingElement(retVal);
        int index = getIndexOfBackingElement(retVal);
        if (index >= 0) {
            fireIntervalAdded(this, index, index);
        }
        return retVal;
    }

    public void removeElements(Object[] elementsToRemove) {
        // Indices are collected before any removal, since removing shifts the positions of later
        // elements.
        Set indices = new TreeSet();
        for (int i = 0; i < elementsToRemove.length; i++) {
            Object element = elementsToRemove[i];
            if (canDeleteBackingElement(element)) {
                int index = getIndexOfBackingElement(element);
                if (index >= 0) {
                    // Kept in ascending order by the sorted set.
                    indices.add(new Integer(index));
                }
            }
        }
        // Now remove the elements, beeping for those that can't be deleted.
        for (int i = 0; i < elementsToRemove.length; i++) {
            Object element = elementsToRemove[i];
            if (canDeleteBackingElement(element)) {
                removeBackingElement(elementsToRemove[i]);
            } else {
                // Undeletable elements beep once each and stay in the list.
                Toolkit.getDefaultToolkit().beep();
            }
        }
        // Now report the runs of adjacent indices as removed intervals.
        Iterator iter = indices.iterator();
        int first = -1;
        int last = -1;
        int removed = 0;  // rows already reported, which shifts the later indices down
        // The loop runs one extra pass after the last index (cur = -1) to report the final run.
        while (iter.hasNext() || first >= 0) {
            int cur = -1;  // stays -1 after the last index, closing the final run
            if (iter.hasNext()) {
                Number curIdx = (Number) iter.next();
                cur = curIdx.intValue();
            }
            if (first < 0) { first = cur; }
            // Example: indices 2,3,4,7 fire removed(2,4), then removed(4,4).
            if (last >= 0 && cur != last + 1) {
                // The run is broken: report it.
                if (last >= 0) {
                    fireIntervalRemoved(this, first - removed, last - removed);
                    removed += last - first + 1;
                    first = -1;
                    last = -1;
                }
            } else {
                // adjacent value, or the start of a run
                last = cur;
            }
            // After a run is reported, the index that broke it starts the next run; on the closing
            // pass that is -1, which ends the loop.
            if (first < 0) {
                // start the next run at the current index
                first = cur;
                last = cur;
            }
        }
    }

    public void commitElement(Object element, Map valueMap) {
        saveBackingElement(element, valueMap);
    }

    public void updateElements() {
        // A non-negative size marks an update in progress; repeated calls are ignored until
        // completeUpdate runs.
        if (getSizeBeforeUpdate() >= 0) {
            // We are already updating.
            return;
        }
        // The size is recorded before refreshing so completeUpdate can report the rows added or
        // removed.
        setSizeBeforeUpdate(getSize());

        refreshBackingElements();
    }

    public Object getElementAt(int index) {
        return getBackingElementAtIndex(index);
    }

    public int getSize() {
        return getCountOfBackingElements();
    }
 
    // ------------------------------------------------------------------------
    // Abstract methods
    // ------------------------------------------------------------------------
    protected abstract void addBackingElement(Object element);

    protected abstract Object createBackingElement(Map initialValues);

    protected abstract int getCountOfBackingElements();

    protected abstract Object getBackingElementAtIndex(int index);

    protected abstract int getIndexOfBackingElement(Object elem);

    protected abstract void refreshBackingElements();

    protected abstract void removeBackingElement(Object element);

    // Optional methods.
    protected boolean canDeleteBackingElement(Object element) {
        return true;
    }

    protected abstract void saveBackingElement(Object element, Map valueMap);

    // Ends an update started by updateElements() and fires the change events.
    protected void completeUpdate() {
        // Called without a running update, sizeBefore is -1 and any non-empty list is reported as
        // added from index -1.
        int sizeBefore = getSizeBeforeUpdate();
        setSizeBeforeUpdate(-1);
        int sizeAfter = getSize();
        // All current rows are marked changed first, then the size difference is reported, e.g. 5
        // to 8 rows fires added(5,7).
        if (sizeAfter > 0) {
            fireContentsChanged(this, 0, sizeAfter - 1);
        }
        if (sizeAfter > sizeBefore) {
            fireIntervalAdded(this, sizeBefore, sizeAfter - 1);
        } else if (sizeAfter < sizeBefore) {
            // E.g. 8 rows down to 5 fires removed(5,7).
            fireIntervalRemoved(this, sizeAfter, sizeBefore - 1);
        }
    }

    // ------------------------------------------------------------------------
    // Private/Protected accessors
    // ------------------------------------------------------------------------
    // The size before the running update; negative when no update is running.
    private int getSizeBeforeUpdate() {
        return _sizeBeforeUpdate;
    }

    private void setSizeBeforeUpdate(int size) {
        _sizeBeforeUpdate = size;
    }

    private int _sizeBeforeUpdate = -1;
}
