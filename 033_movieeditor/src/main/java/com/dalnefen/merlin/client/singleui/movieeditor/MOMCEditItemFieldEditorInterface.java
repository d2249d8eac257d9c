/*
 * The contract for one column editor in an edit-item row: a key into the row Map, an editing flag,
 * the value, the width (negative is flexible), mouse and focus hints, and the component.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public interface MOMCEditItemFieldEditorInterface
{
    public Object getEditorId();

    public boolean isEditing();
    public void setEditing(boolean isEditing);

    public Object getValue();
    public void setValue(Object value);

    public int getColumnWidth();

    public boolean shouldBeginEditingFromMouseEvent(MouseEvent me);

    public boolean isEligibleForFirstFocus();

    public JComponent getEditorComponent();
}
