/*
 * A ListModel that also takes positioned inserts and removals by object.
 */
package com.dalnefen.views;

import javax.swing.ListModel;

public interface MOMutableListModel
    extends ListModel
{
    public int addElementAt(Object object,int position);
    public int removeElement(Object object);
}
