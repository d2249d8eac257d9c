/*
 * Declares the operations that drive an edit video list: reaching its JList and item model, adding
 * items with optional start and end times, committing or removing items, and setting an item's
 * time, annotation and title.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.merlin.core.MOMCTimeCodeInterface;

import javax.swing.JList;

/**
 * A MOMCEditVideoController API allows for the modification of an "edit video"
 * list.
 */
public interface MOMCEditVideoControllerInterface
{
    public JList getList();
    
    public MOMCEditItemModelInterface getListModel();
    
    public MOMCEditItemElement addItem(boolean beginEditing);

    public MOMCEditItemElement addItem(boolean beginEditing, MOMCTimeCodeInterface initialTime, MOMCTimeCodeInterface endTime);

    public void commitItem(MOMCEditItemElement edit);

    public void removeItem(MOMCEditItemElement edit);

    public void setEditTime(MOMCEditItemElement edit, double editTime);

    public void setEditAnnotation(MOMCEditItemElement edit, String annotation);

    public void setEditTitle(MOMCEditItemElement edit, String title);
}
