package com.dalnefen.views;

import java.util.EventObject;

/**
 * Event object passed by a model whenever the state
 * of the bulk scrolling data becomes invalid.
 * <p>
 * Two types of modifications can occur to the model.
 * The first type of modification is one in which the
 * backing data store the model represents still exists,
 * but the data has changed.  The type of change that
 * can occur is:
 *
 * <ol>
 *    <li> The data appearing at an item location may have changed.
 * </ol>
 *
 * The second type of modification to the model is one
 * in which the backing data store has been exchanged
 * for a different one, resulting in an entirely
 * different set of data being presented something like:
 *
 * <ol>
 *    <li> The backing datastore has changed and this will
 *         result in an entirely new item count.  Any previously
 *         cached item data now holds invalid items.
 * </ol>
 *
 * The first type of update is indicated by an event with ID of
 * BULK_SCROLL_MODEL_DID_UPDATE; this tells the listeners that
 * the backing datastore is also still valid.
 *
 * The second type of update is indicated by an event with ID of
 * BULK_SCROLL_MODEL_DATA_SOURCE_DID_CHANGE.
 *
 * The event object indicates what range of items was affected
 * by the update.  If model is re-using its backing data store,
 * only its model data was updated for some limited range of items.
 * If model got a new backing data store, then the model's entire
 * range of items were changed in some way.
 *
 * Additionally, a process doing a large change to an item or items in a
 * model may want to suggest what item to scroll to after completing the
 * change.  The model may set this scroll destination in the event object
 * that the change triggers so that the view know what one of the affected
 * items is meant to be scrolled to.  If the scrollToItemIndex methods return
 * null, then there is no recommendation for scrolling to any particular
 * one of the changed items.
 */

public class MOBulkScrollModelEvent extends EventObject {

    public static final int BULK_SCROLL_MODEL_DID_UPDATE = 1;

    /**
     * Always one more than BULK_SCROLL_MODEL_DID_UPDATE, so the two event IDs stay distinct;
     * listeners compare getID() against these constants.
     */
    public static final int BULK_SCROLL_MODEL_DATA_SOURCE_DID_CHANGE = BULK_SCROLL_MODEL_DID_UPDATE + 1;

    /**
     * Designated constructor.
     *
     * @param model is the source model for the update
     * @param eventID is the ID (code) of the event
     * @param affectedItemNumber is the smallest index of a changed model item
     * @param scrollToItemIndex the recommended for which item to scroll to (may be null)
     */
    public MOBulkScrollModelEvent(MOBulkScrollModelInterface model, int eventID, int affectedItemNumber, Number scrollToItemIndex) {
        super(model);
        // Passing affectedItemNumber twice makes affectedFirstItemIndex() equal
        // affectedLastItemIndex().
        _init(eventID, affectedItemNumber, affectedItemNumber, scrollToItemIndex);
    }

    /**
     * Designated constructor, FULL.
     *
     * @param model is the source model for the update
     * @param eventID is the ID (code) of the event
     * @param firstAffectedItemNumber is the smallest index of a changed model item
     * @param lastAffectedItemNumber is the largest index of a changed model item
     * @param scrollToItemIndex the recommended for which item to scroll to (may be null)
     */
    public MOBulkScrollModelEvent(MOBulkScrollModelInterface model, int eventID, int firstAffectedItemNumber, int lastAffectedItemNumber, Number scrollToItemIndex) {
        super(model);
        // No ordering check is made; callers must pass first <= last, because
        // MOCachingBulkScrollView treats last < first as "nothing cached is affected" and drops
        // its whole cache.
        _init(eventID, firstAffectedItemNumber, lastAffectedItemNumber, scrollToItemIndex);
    }

    /**
     * Gets the ID of the event.
     *
     * @return the ID of the event
     */
    public int getID() {
        return _eventID;
    }

    /**
     * Gets the smallest index of a changed item in the model.
     * This is an inclusive index (the described item was changed.)
     *
     * @return the lowest indexed item changed in the model.
     */
    public int affectedFirstItemIndex() {
        return _first;
    }

    /**
     * Gets the largest index of a changed item in the model.
     * This is an inclusive index (the described item was changed.)
     *
     * @return the highest indexed item changed in the model.
     */
    public int affectedLastItemIndex() {
        return _last;
    }

    /**
     * Gets the object identifying the item to scroll to as recommended by the model.
     *
     * @return the recommended item to scroll to as suggested by the model
     */
    public Number scrollToItemIndex() {
        // May be null, which means there is no scroll recommendation; callers must test for null
        // before unboxing it.
        return _scrollToItemIndex;
    }

    /**
     * Stringifies this instance.
     *
     * @return a string describing this debug instance
     */
    public String toString() {
        // Only the affected range is printed; the event ID and the scroll target are left out.
        return new StringBuffer().append("MOBulkScrollModelEvent: update from ").append(_first).append(" to ").append(_last).toString();
    }

    /**
     * Shared by both constructors so every field is set in one place; the source model itself is
     * kept by EventObject.
     */
    private void _init(int eventID, int firstAffectedItemNumber, int lastAffectedItemNumber, Number scrollToItemNumber) {
        _eventID = eventID;
        _first = firstAffectedItemNumber;
        _last = lastAffectedItemNumber;
        _scrollToItemIndex = scrollToItemNumber;
    }

    private int _eventID;
    private int _first;
    private int _last;
    private Number _scrollToItemIndex;

}
