/*
 * Exposes a model's edit items, a membership test, and registration of listeners for its change
 * events.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

public interface MOMCEditItemModelInterface {

    public MOMCEditItemElement[] getEditItems();
    public boolean isEditItem(MOMCEditItemElement item);

    public void addModelListener(MOMCEditItemModelListenerInterface l);
    public void removeModelListener(MOMCEditItemModelListenerInterface l);
}
