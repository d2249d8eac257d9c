package com.dalnefen.merlin.client.singleui.movieeditor;

import java.util.EventListener;

/**
 * Callbacks for edit item model changes; each method pairs with one of the event ID constants in
 * MOMCEditItemModelEvent.
 */
public interface MOMCEditItemModelListenerInterface extends EventListener {
    /** The edit item was removed. */
    public void editItemWasDeleted(MOMCEditItemModelEvent e);

    /** 
     * The edit item is about to be added.
     */
    public void editItemWillBeCreated(MOMCEditItemModelEvent e);

    /** The edit item was successfully added. */
    public void editItemWasCreated(MOMCEditItemModelEvent e);

    /**
     * The edit item was updated in place.
     */
    public void editItemDidUpdate(MOMCEditItemModelEvent e);

    /** Many edits did change. */
    public void editItemsDidChange(MOMCEditItemModelEvent e);
}
