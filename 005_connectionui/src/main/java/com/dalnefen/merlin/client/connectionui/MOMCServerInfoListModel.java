/*
 * Keeps the server list's entries in an ArrayList behind a Swing list model. It accepts only
 * MOMCServerInfoInterface elements and fires list events after each add, replace or remove.
 * getServerInfos returns the entries as an array for saving, and getIndex finds the saved
 * selection while ignoring username and unique name.
 */
package com.dalnefen.merlin.client.connectionui;

import com.dalnefen.merlin.core.MOMCServerInfo;
import com.dalnefen.merlin.core.MOMCServerInfoInterface;
import com.dalnefen.views.MOMutableListModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;

/////////////////////////////////////////////
//
// MOMCServerInfoListModel
//
// A mutable list model holding the
// MOMCServerInfoInterface entries of the server list.
//
/////////////////////////////////////////////
class MOMCServerInfoListModel extends AbstractListModel
    implements MOMutableListModel
{
    /**
     * A null array gives an empty list. The entries are copied into the model's own list, so later
     * changes to the array do not affect it.
     */
    public MOMCServerInfoListModel(MOMCServerInfoInterface[] serverInfos) {
        if (serverInfos == null) {
            serverInfos = new MOMCServerInfoInterface[0];
        }
        _serverInfoList = new ArrayList(serverInfos.length);
        _serverInfoList.addAll(Arrays.asList(serverInfos));
    }

    public MOMCServerInfoInterface[] getServerInfos() {
        return (MOMCServerInfoInterface[])_serverInfoList.toArray(new MOMCServerInfoInterface[_serverInfoList.size()]);
    }

    /**
     * Rejects elements of other types with -1. A negative or too-large index appends. It fires an
     * add at the old last slot and then a change over the shifted range. For example, inserting at
     * 1 into three entries fires an add at 3 and a change for 1 to 2. Returns the index actually
     * used.
     */
    public int addElementAt(Object element, int index) {
        // invalid server info? Heck no.
        if (!(element instanceof MOMCServerInfoInterface)) {
            return-1;
        }

        // validate index
        int lastSize = _serverInfoList.size();
        if ((index < 0) || (index >= lastSize)) {
            index = lastSize;
        }

        _serverInfoList.add(index, element);
        this.fireIntervalAdded(this, lastSize, lastSize);
        if (lastSize > 0) {
            this.fireContentsChanged(this, index, lastSize - 1);
        }

        return index;
    }

    /**
     * Returns false, changing nothing, for a wrong type or an index outside 0 to size - 1.
     */
    public boolean replaceElementAt(Object element, int index) {
        if (!(element instanceof MOMCServerInfoInterface)) {
            return false;
        }

        int sz = _serverInfoList.size();
        if ((index >= 0) && (index < sz)) {
            _serverInfoList.remove(index);
            _serverInfoList.add(index, element);
            this.fireContentsChanged(this, index, index);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Finds the element with indexOf, which uses the element's equals, and removes the first
     * match. Returns its former index, or -1 if it is missing or the wrong type.
     */
    public int removeElement(Object element) {
        if (!(element instanceof MOMCServerInfoInterface)) {
            return -1;
        }

        MOMCServerInfoInterface info = (MOMCServerInfoInterface)element;
        int idx = _serverInfoList.indexOf(info);

        if (idx < 0) {
            return -1;
        }

        _serverInfoList.remove(idx);
        this.fireIntervalRemoved(this, idx, idx);
        return idx;
    }

    /**
     * Compares copies with username and unique name cleared, so entries that differ only in those
     * fields match. It returns the first matching position, or -1.
     */
    public int getIndex(Object element) {
        if (!(element instanceof MOMCServerInfoInterface)) {
            return -1;
        }

        MOMCServerInfo findInfo = new MOMCServerInfo((MOMCServerInfoInterface)element);
        findInfo.setUsername(null); // remove username for matching
        findInfo.setUniqueName(null);
        int i = 0;
        for(Iterator iter = _serverInfoList.iterator(); iter.hasNext(); ++i) {
            MOMCServerInfo curInfo = new MOMCServerInfo((MOMCServerInfoInterface)iter.next());
            curInfo.setUsername(null);
            curInfo.setUniqueName(null);
            if (curInfo.equals(findInfo)) {
                return i;
            }
        }
        return-1;
    }

    public Object getElementAt(int index) {
        return this.getServerInfoList().get(index);
    }

    public int getSize() {
        return this.getServerInfoList().size();
    }

    protected List getServerInfoList() {
        return _serverInfoList;
    }

    private List _serverInfoList;
}
