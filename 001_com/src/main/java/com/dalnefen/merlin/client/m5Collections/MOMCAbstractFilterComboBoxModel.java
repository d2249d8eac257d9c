/*
 * Holds the combo box entries in a fixed order: the this-user and shared buttons, then, only when
 * other users' roots exist, one separator followed by those roots. The roots can be replaced at
 * any time, and the model fires removal and addition events for the changed tail so the list stays
 * in step. The selection is stored apart from the entries and may be any object.
 */
package com.dalnefen.merlin.client.m5Collections;

import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;

import javax.swing.AbstractButton;
import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JSeparator;

public class MOMCAbstractFilterComboBoxModel
        extends AbstractListModel
        implements ComboBoxModel
{
    private AbstractButton _filterForShared;
    private AbstractButton _filterForThisUser;
    private MOMCCollectionsGroupInterface[] _rootNodes;
    private Object _selectedItem;
    private Object[] _staticItems;
    private JSeparator[] _separators;

    public MOMCAbstractFilterComboBoxModel(AbstractButton filterForThisUser,
        AbstractButton filterForShared) {

        _init(filterForThisUser, filterForShared);
    }

    public MOMCCollectionsGroupInterface[] getOtherUserRootNodes() {
        if (_rootNodes != null) {
            return _rootNodes;
        }
        return new MOMCCollectionsGroupInterface[0];
    }

    public void setOtherUserRootNodes(
            MOMCCollectionsGroupInterface[] rootNodes) {
        // On replacement, the old tail (roots plus its separator) is reported removed and the new
        // tail added, both starting just after the two static items; for example, three old roots
        // remove indices 2 to 5, and two new roots add indices 2 to 4.
        if ((rootNodes != _rootNodes)) {
            if (_rootNodes != null) {
                int removeCount = _rootNodes.length;
                if (_separators != null) {
                    removeCount += _separators.length;
                }
                int start = 0;
                if (_staticItems != null) {
                    start = _staticItems.length;
                }
                _rootNodes = null;
                if (removeCount > 0) {
                    fireIntervalRemoved(this, start, start + removeCount - 1);
                }
            }
            _rootNodes = rootNodes;
            // The separator cache is cleared so getSeparators recomputes from the new roots: one
            // separator when any exist, none for an empty array.
            _separators = null;
            if (rootNodes != null) {
                Object[] staticItems = getStaticItems();
                int start = staticItems.length;
                Object[] separators = getSeparators();
                // at most one separator precedes the other users' root nodes
                int numToAdd = separators.length;
                numToAdd += rootNodes.length;
                if (numToAdd > 0) {
                    fireIntervalAdded(this, start, start + numToAdd - 1);
                }
            }
        }
    }
    
    public AbstractButton getFilterForThisUserButton() {
        return _filterForThisUser;
    }
    
    public AbstractButton getFilterForSharedButton() {
        return _filterForShared;
    }
    
    /**
     * Index 2 is the separator and the roots follow from index 3; with three roots, index 4 gives
     * roots[1], and indices past the end give null.
     */
    public Object getElementAt(int index) {
        int offset = 0;
        Object[] staticItems = getStaticItems();
        if (index < getStaticItems().length) {
            return staticItems[index];
        }

        Object[] userRoots = getOtherUserRootNodes();

        offset += staticItems.length;
        if (index == offset) {
            return getSeparators()[0];
        }

        offset++;
        if (index >= offset && index < (offset + userRoots.length)) {
            return userRoots[index - offset];
        }
        return null;
    }

    /**
     * Size is 2, plus the root count, plus one separator when roots exist, so three roots give 6
     * and none give 2.
     */
    public int getSize() {
        int retVal = getStaticItems().length;
        retVal += getOtherUserRootNodes().length;
        retVal += getSeparators().length;
        return retVal;
    }

    public Object getSelectedItem() {
        return _selectedItem;
    }
    
    /**
     * Any object is accepted; listeners are told the contents changed, as a combo box model must.
     */
    public void setSelectedItem(Object item) {
        // The range -1 to -1 marks a selection change rather than a change to any element.
        _selectedItem = item;
        fireContentsChanged(this, -1, -1);
    }

    protected JSeparator[] getSeparators() {
        if (_separators == null) {
            Object[] otherUsers = getOtherUserRootNodes();
            if (otherUsers != null && otherUsers.length > 0) {
                _separators = new JSeparator[] { new JSeparator() };
            } else {
                _separators = new JSeparator[0];
            }
        }
        return _separators;
    }

    public Object[] getStaticItems() {
        if (_staticItems == null) {
            _staticItems = new Object[] {
                    getFilterForThisUserButton(),
                    getFilterForSharedButton() };
        }
        return _staticItems;
    }
    
    private void _init(AbstractButton filterForThisUser,
            AbstractButton filterForShared) {
        
        _filterForThisUser = filterForThisUser;
        _filterForShared = filterForShared;
    }
}
