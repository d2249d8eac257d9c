/*
 * Callbacks for the model's five event IDs, one each; the model's dispatch calls them on its
 * calling thread, last-added listener first.
 */
package com.dalnefen.merlin.client.views.reorderableitem;

public interface MOMCReorderableItemModelListenerInterface{
    public void reorderableItemDidUpdate(MOMCReorderableItemModelEvent me);
    public void reorderableItemsDidChange(MOMCReorderableItemModelEvent me);
    public void reorderableItemWasCreated(MOMCReorderableItemModelEvent me);
    public void reorderableItemWasDeleted(MOMCReorderableItemModelEvent me);
    public void reorderableItemWillBeCreated(MOMCReorderableItemModelEvent me);
}
