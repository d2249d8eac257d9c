package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.views.MOPropertyOwner;

import java.awt.Dimension;
import java.util.prefs.Preferences;

/**
 * List field configuration metadata, stored in a preferences node.
 */
public class MOMCRecordTableColumnConfig
      extends MOPropertyOwner {

    // Instance Variables
    private Preferences _prefsNode;

//==== Constants
    public static final String CELL_SIZE_PROP = "cellSize";
    public static final String COLUMN_HEIGHT_PROP = "colHeight";
    public static final String COLUMN_WIDTH_PROP = "colWidth";
    public static final String IS_VISIBLE_PROP = MOMCRecordTableColumn.VISIBLE_PROP;
    public static final String ORDER_WEIGHT_PROP = "orderWeight";

//==== Instantiation
    /**
     * Init the receiver backed by the given preferences node.
     */
    public MOMCRecordTableColumnConfig(Preferences prefsNode) {
        _init(prefsNode);
    }

//==== Accessing Properties
    /**
     * Get the related field's preferences node.
     */
    public Preferences getPreferencesNode() {
        return _prefsNode;
    }

    /**
     * Get the related field's name.
     */
    public String getFieldName() {
        return getPreferencesNode().name();
    }

//==== Column Meta Data
    /**
     * Return the order-weight of this column relative to the other
     * columns;  a  negative  value  indicates  an  unspecified  order
     * weight.
     *
     * @see #setOrderWeight
     */
    public int getOrderWeight() {
        // Without a stored weight, -1 is returned, meaning unspecified.
        return getPreferencesNode().getInt(ORDER_WEIGHT_PROP, -1);
    }

    /**
     * Set the order-weight of this column relative to the other
     * columns.
     *
     * @see #getOrderWeight
     */
    public void setOrderWeight(int weight) {
        int oldWeight = getOrderWeight();
        if ( weight != oldWeight ) {
            // Writes go straight to the preferences node, and events fire only when the value
            // actually changes.
            getPreferencesNode().putInt(ORDER_WEIGHT_PROP, weight);
            firePropertyChange(ORDER_WEIGHT_PROP,
                               new Integer(oldWeight),
                               new Integer(weight));
        }
    }

    /**
     * Get the width of the column related to the receiver; return -1
     * to indicate no explicit column-width.
     *
     * @see #setColumnWidth
     */
    public int getColumnWidth() {
        return getPreferencesNode().getInt(COLUMN_WIDTH_PROP,
                                           -1);
    }

    /**
     * Set the width of the column related to the receiver.
     *
     * @see #getColumnWidth
     */
    public void setColumnWidth(int width) {
        int oldWidth = getColumnWidth();
        if ( width != oldWidth ) {
            getPreferencesNode().putInt(COLUMN_WIDTH_PROP, width);
            firePropertyChange(COLUMN_WIDTH_PROP,
                               new Integer(oldWidth),
                               new Integer(width));
        }
    }

    /**
     * Return a flag to indicate whether the related column is
     * publicly visible or not.
     *
     * @see #setVisible
     */
    public boolean isVisible() {
        // Default to true
        return getPreferencesNode().getBoolean(IS_VISIBLE_PROP,
                                               true);
    }

    /**
     * Store whether the related column is publicly visible or not,
     * and fire a property change if the value changed.
     *
     * @see #isVisible
     */
    public void setVisible(boolean flag) {
        boolean wasVisible = isVisible();
        if (flag != wasVisible) {
            getPreferencesNode().putBoolean(IS_VISIBLE_PROP, flag);
            firePropertyChange(IS_VISIBLE_PROP,
                               new Boolean(wasVisible),
                               new Boolean(flag));
        }
    }

//==== Cell Size Meta Data
    /**
     * Return the cell size related to the receiver, as
     * comprised of its column width and height; return null
     * for unspecified cell sizes.
     *
     * @see #setCellSize
     */
    public Dimension getCellSize() {
        int w=  getColumnWidth();
        // Height has no accessor of its own; it is read only here, as part of the cell size.
        int h = getPreferencesNode().getInt(COLUMN_HEIGHT_PROP, -1);

        // Both parts must be non-negative; for example a width of 120 with no stored height yields
        // null.
        return (w >= 0 && h >= 0) ? new Dimension(w, h) : null;
    }

    /**
     * Set the column width and height of the related field from
     * the given dimension.
     *
     * @see #getCellSize
     */
    public void setCellSize(Dimension cellSize) {
        Dimension oldSize = getCellSize();
        // When the old size is null, the values are written and the event fires even if the new
        // size is also null.
        if ( oldSize == null ||
             ! oldSize.equals(cellSize) ) {
            if ( cellSize != null ) {
                getPreferencesNode().putInt(COLUMN_HEIGHT_PROP,
                                             cellSize.height);
                setColumnWidth(cellSize.width);
            }
            else {
                // Clearing removes the height key and resets width to -1, so getCellSize then
                // returns null.
                getPreferencesNode().remove(COLUMN_HEIGHT_PROP);
                setColumnWidth(-1);
            }
            // Setting the width also fires its own width event before this cell-size event.
            firePropertyChange(CELL_SIZE_PROP, oldSize, cellSize);
        }
    }

//==== Initing
    /**
     * Private method used to init the receiver.
     */
    private void _init(Preferences prefsNode) {
        _prefsNode = prefsNode;
    }
}
