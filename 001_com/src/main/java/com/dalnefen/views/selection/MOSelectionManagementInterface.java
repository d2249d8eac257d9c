/*
 * Contract that the mouse interpreter uses to read and change a selection.
 */
package com.dalnefen.views.selection;

import java.util.Collection;
import java.util.Set;

public interface MOSelectionManagementInterface {
    /**
     * Limit value meaning no cap; other limits are counts.
     */
    public static final int SELECT_MANY=-1;

    int maximumNumberOfSelections();

    Set selectedItems();

    Object lastSelectedItem();

    boolean isSelectableItem(Object item);
    void addSelectedItem(Object item);
    void addSelectedItems(Collection items);
    void removeSelectedItem(Object item);
    void removeSelectedItems(Collection items);
}
