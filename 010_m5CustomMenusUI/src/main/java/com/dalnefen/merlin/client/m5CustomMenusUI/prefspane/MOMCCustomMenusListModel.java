/*
 * Holds an ordered, changeable list of custom menu definitions for a Swing list and fires the
 * list's interval events on each insert and remove so that an attached JList updates. The
 * constructor adds the array's entries to its own LinkedList, so later changes to that array do
 * not change the model. The current entries are returned as a new typed array.
 */
package com.dalnefen.merlin.client.m5CustomMenusUI.prefspane;

import com.dalnefen.merlin.client.m5CustomMenusUI.MOMCMutableCustomMenuDefinitionInterface;
import com.dalnefen.views.MOMutableListModel;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * A trivial list model which contains MOMCMutableCustomMenuDefinitionInterface.
 */

class MOMCCustomMenusListModel extends AbstractListModel implements MOMutableListModel {
    private List _customMenuDefs = new LinkedList();

    public MOMCCustomMenusListModel(
            MOMCMutableCustomMenuDefinitionInterface mDefs[]) {
        _customMenuDefs.addAll(Arrays.asList(mDefs));
    }

    public MOMCMutableCustomMenuDefinitionInterface[] getCustomMenuDefinitions() {
        return (MOMCMutableCustomMenuDefinitionInterface[]) _customMenuDefs
                .toArray(new MOMCMutableCustomMenuDefinitionInterface[_customMenuDefs
                        .size()]);
    }

    /**
     * An index outside 0..size means append: with 3 entries, index -1 or 7 becomes 3. The index
     * actually used is returned.
     */
    public int addElementAt(Object mDef, int index) {
        if (index < 0 || index > _customMenuDefs.size()) {
            index = _customMenuDefs.size();
        }

        _customMenuDefs.add(index, mDef);
        this.fireIntervalAdded(this, index, index);
        return index;
    }

    /**
     * An out-of-range index, such as -1 when nothing is selected, is ignored and fires no event.
     */
    public void removeElementAt(int index) {
        if (index < 0 || index >= _customMenuDefs.size()) {
            return;
        }

        _customMenuDefs.remove(index);
        this.fireIntervalRemoved(this, index, index);
    }

    /**
     * Returns the entry's former index, or -1 when no entry equals mDef, in which case nothing
     * changes.
     */
    public int removeElement(Object mDef) {
        int index = _customMenuDefs.indexOf(mDef);
        if (index >= 0) {
            removeElementAt(index);
        }

        return index;
    }

    public int getSize() {
        return _customMenuDefs.size();
    }

    /**
     * There is no range check, so an invalid index throws from LinkedList.get.
     */
    public Object getElementAt(int index) {
        return _customMenuDefs.get(index);
    }

}
