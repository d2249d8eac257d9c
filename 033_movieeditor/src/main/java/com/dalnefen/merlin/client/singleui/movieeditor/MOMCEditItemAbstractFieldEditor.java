/*
 * Holds the identity, column width and callback that field editors share, and leaves editing
 * state, value and the Swing component to subclasses. A subclass calls commitEditsViaCallback to
 * hand itself to the callback object, which acts only when that object implements
 * CommitEditsCallback.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/* Abstract editor for a field of an edit item element. */
public abstract class MOMCEditItemAbstractFieldEditor implements MOMCEditItemFieldEditorInterface {

    // Callback objects receive this message
    public static interface CommitEditsCallback {
        /**
         * Receives the editor whose edits are to be committed, as passed by
         * commitEditsViaCallback.
         */
        public void commitEdits(MOMCEditItemFieldEditorInterface ed);
    }

    public MOMCEditItemAbstractFieldEditor(MOUIRealm uiRealm, Object idObj, int colWidth) {
        // Chains with a null callback, so commitEditsViaCallback does nothing until
        // setCallbackObject supplies one.
        this(uiRealm, idObj, colWidth, null);
    }

    public MOMCEditItemAbstractFieldEditor(MOUIRealm uiRealm, Object idObj, int colWidth, Object callback) {
        setEditorId(idObj);
        // Goes through setColumnWidth, so a negative colWidth such as -1 leaves the width
        // unassigned.
        setColumnWidth(colWidth);
        setCallbackObject(callback);
    }

    public Object getCallbackObject() {
        return _callback;
    }

    public void setCallbackObject(Object callback) {
        _callback = callback;
    }

    public abstract boolean isEditing();

    public abstract void setEditing(boolean isEditing);

    public abstract Object getValue();

    public abstract void setValue(Object valOrNil);

    public abstract JComponent getEditorComponent();

    /**
     * Mouse events never start editing unless a subclass overrides this.
     */
    public boolean shouldBeginEditingFromMouseEvent(MouseEvent me) { 
        return false; 
    }
    public boolean isEligibleForFirstFocus() { return true; }

    public Object getEditorId() {
        return _idObj;
    }

    public void setEditorId(Object id) {
        _idObj = id;
    }

    // Falls back to the preferred width of the editor component when no width was assigned.
    public int getColumnWidth() { 
        if (_colWidth != null) {
            return _colWidth.intValue();
        }
        // Read on each call, so the width follows the component's current preferred size;
        // getEditorComponent must not return null here.
        return getEditorComponent().getPreferredSize().width;
    }

    // A negative width means the preferred width of the editor component is used.
    public void setColumnWidth(int colWidth) {
        if (colWidth < 0) {
            _colWidth = null;
        } else {
            _colWidth = new Integer(colWidth);
        }
    }

    protected void commitEditsViaCallback() {
        Object cb = getCallbackObject();
        // Any other callback, including null, is ignored without error.
        if (cb instanceof CommitEditsCallback) {
            ((CommitEditsCallback) cb).commitEdits(this);
        }
    }

    /**
     * Null when no width was assigned, unlike getColumnWidth, which substitutes the preferred
     * width.
     */
    protected Number getAssignedColumnWidth() {
        return _colWidth;
    }

    private Object _callback;
    private Number _colWidth;
    private Object _idObj;
}
