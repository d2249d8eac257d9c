package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table column for record values, configured by a
 * MOMCRecordTableColumnConfig.
 */
public abstract class MOMCRecordTableColumn
      extends TableColumn
      implements Comparable {

    public static final String VISIBLE_PROP = "visible";

    // Class Variables
    private static _TableHeaderRenderer _sharedHeaderRenderer;

    // Instance Variables
    private MOMCRecordTableColumnConfig _config;
    private boolean _isPrefWidthSet;
    private boolean _isSortedCol;
    private _TableHeaderRenderer _headerRenderer;
    private MOUIRealm _realm;
    private MOMCConnectionInterface _connection;

    /**
     * Primary implementation of a column-header renderer for
     * table columns.
     */
    private static class _TableHeaderRenderer
          implements TableCellRenderer {

        // Instance Variables
        private MOMCColumnHeaderComponent _renderComp =
              new MOMCColumnHeaderComponent();

        /**
         * Create a renderer with its own column-header component.
         */
        public _TableHeaderRenderer() { ; }

        /**
         * Return the column-header component used to render the
         * receiver.
         */
        public MOMCColumnHeaderComponent getColumnHeader() {
            return _renderComp;
        }

    // Delegate Implementation
        /**
         * Implementation of the TableCellRenderer delegate method,
         * to render headers; if value is an Icon, set it on the
         * render component.
         */
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            MOMCColumnHeaderComponent retVal = _renderComp;

            if ( Icon.class.isInstance(value) ) {
                retVal.setIcon((Icon) value);
                retVal.setText("");
            }
            else {
                retVal.setIcon(null);
                // Non-icon headers are shown lowercase; a null header value throws here.
                retVal.setText(value.toString().toLowerCase());
            }

            return retVal;
        }
    }

    /**
     * Return a lazily-instantied shared table-header renderer.
     */
    private static _TableHeaderRenderer _getSharedHeaderRenderer() {
        // Lazy creation without locking assumes calls come only from the Swing event thread.
        if ( _sharedHeaderRenderer == null ) {
            _sharedHeaderRenderer = new _TableHeaderRenderer();
        }
        return _sharedHeaderRenderer;
    }

//==== Instantiation/Initialization
    /**
     * Init the receiver with the given UI realm, connection,
     * columnId and column configuration.
     *
     * @see #_init
     */
    public MOMCRecordTableColumn(MOUIRealm uiRealm,
                                 MOMCConnectionInterface connection,
                                 int columnId,
                                 MOMCRecordTableColumnConfig config) {
        // Init with given column id
        super(columnId);
        _init(uiRealm, connection, columnId, config);
    }

    /**
     * Clean-up hook; the default implementation does nothing.
     */
    public void dispose() {
        ;
    }

//==== Accessing Values
    /**
     * Return the value of the column from the given record info.
     */
    public abstract Object getColumnValueForRecordInfo(
          MOMCFetchedRecordInfo recInfo);

    /**
     * Set the value in the column for the given record info as
     * the value passed in as the first parameter; the default
     * implementation does nothing.
     */
    public void setColumnValueForRecordInfo(Object value,
                                            MOMCFetchedRecordInfo recInfo) {
    }

//==== Accessing Properties
    /**
     * Return the UI realm used by the receiver.
     */
    public MOUIRealm uiRealm() {
        return _realm;
    }

    /**
     * Return the connection used by the receiver.
     */
    public MOMCConnectionInterface connection() {
        return _connection;
    }

    /**
     * Return the column configuration of the receiver.
     */
    public MOMCRecordTableColumnConfig getColumnConfig() {
        return _config;
    }

//==== Flags/Situation
    /**
     * Return a flag to indicate if the receiver is editable for
     * the given record info; the default implementation returns
     * false.
     */
    public boolean isEditableForRecordInfo(MOMCFetchedRecordInfo recInfo) {
// sub-class responsibility
        return false;
    }

    /**
     * Return a flag to indicate if  the receiver has a non-negative
     * preferred width.
     */
    public boolean isPreferredWidthSet() {
        return _isPrefWidthSet;
    }

    /**
     * Return the receiver's header as an Icon if its value is a subclass
     * of Icon; return null otherwise.
     */
    public Icon getHeaderIcon() {
        Icon retVal = null;
        Object value = getHeaderValue();
        if ( Icon.class.isInstance(value) ) {
            retVal = (Icon) value;
        }
        return retVal;
    }

    /**
     * Set the value of the receiver's header cell
     * to be the given icon object.
     */
    public void setHeaderIcon(Icon icon) {
        setHeaderValue(icon);
    }

    /**
     * Return a flag to indicate whether the column is visible
     * for public consumption or not.
     *
     * @see #setVisible
     */
    public boolean isVisible() {
        return getColumnConfig().isVisible();
    }

    /**
     * Set whether the column is visible for public consumption
     * or not in the column configuration, and fire a property
     * change if the value changed.
     *
     * @see #isVisible
     */
    public void setVisible(boolean flag) {
        boolean wasVisible = isVisible();
        if (flag != wasVisible) {
            getColumnConfig().setVisible(flag);
            // The visible flag lives in the column configuration, so this column fires its own
            // event in addition to the one fired by the configuration.
            firePropertyChange(VISIBLE_PROP, new Boolean(wasVisible), new Boolean(flag));
        }
    }

//==== Column Sorting
    /**
     * Return a  flag indicating  whether the  receiver is  the
     * sort column.
     *
     * @see #setIsSortColumn
     */
    public boolean isSortColumn() {
        return _isSortedCol;
    }

    /**
     * Set a flag indicating whether the sort column appearance for
     * the receiver (true) or not; this includes the configuring of
     * the header renderer for the column.
     *
     * @see #isSortColumn
     */
    public void setIsSortColumn(boolean flag) {
        if (flag != _isSortedCol) {
            _isSortedCol = flag;
            if (flag) {
                // The sort column gets its own renderer because the shared one serves every
                // unsorted column, and its selected appearance would show on all of them.
                _headerRenderer = new _TableHeaderRenderer();
                (_headerRenderer.getColumnHeader())
                      .setSelectedAppearance(flag);
            }
            else {
                // Unsorted columns go back to the single shared renderer.
                _headerRenderer = _getSharedHeaderRenderer();
            }
        }
    }

//==== Change handling
    /**
     * Send change notification to the receiver's property change
     * listeners.
     */
    public void firePropertyChange(String property,
                                   Object oldValue,
                                   Object newValue) {

        // Listeners are copied to an array first, so one that unregisters during notification does
        // not disturb the loop.
        PropertyChangeListener[] listeners = getPropertyChangeListeners();

        if ( listeners.length > 0 ) {
            // Propagate change
            PropertyChangeEvent e =
                  new PropertyChangeEvent(this,
                                          property,
                                          oldValue,
                                          newValue);

            for (int i = 0; i < listeners.length; i++) {
                listeners[i].propertyChange(e);
            }
        }
    }

//==== Comparing
    /**
     * Implementation of the Comparable interface;
     * <p>
     * Return a value less than zero to indicate that this
     * column has a lower order-weight than compare, zero to
     * indicate they have the same order-weight and greater
     * than zero to indicate it has a greater order-weight.
     *
     * @see MOMCRecordTableColumnConfig#getOrderWeight
     */
    public int compareTo(Object other) {
        // Anything that is not a record table column sorts after this column.
        int retVal = -1;

        if ( MOMCRecordTableColumn.class.isInstance(other) ) {
            MOMCRecordTableColumn otherRec =
                  (MOMCRecordTableColumn) other;
            int thisWeight = getColumnConfig().getOrderWeight();
            int otherWeight =
                  otherRec.getColumnConfig().getOrderWeight();

            if ( thisWeight != otherWeight ) {
                // A negative weight means unspecified and sorts last; when both weights are
                // negative but different, the result is -1 either way, so the order depends on
                // which column is compared first.
                if ( otherWeight < 0 ) {
                    retVal = -1;
                }
                else if ( thisWeight < 0 ) {
                    retVal = 1;
                }
                else {
                    // For example, weights 2 and 5 give -3, putting this column first.
                    retVal = thisWeight - otherWeight;
                }
            }
            else {
                retVal = 0;
            }
        }
        return retVal;
    }

//==== Table Ui/Display
    /**
     * Overridden to return the receiver's own header renderer.
     */
    public TableCellRenderer getHeaderRenderer() {
        return _headerRenderer;
    }

//==== Column Display
    /**
     * Overridden to record that the given width is preferred.
     */
    public void setPreferredWidth(int width) {
        // A negative width, such as the -1 stored for no explicit width, keeps the current Swing
        // width and clears the flag; it is still written to the configuration.
        if (width >= 0) {
            super.setPreferredWidth(width);
            _isPrefWidthSet = true;
        }
        else {
            _isPrefWidthSet = false;
        }
        getColumnConfig().setColumnWidth(width);
    }

//==== Utilities
    /**
     * Return a string representation of the receiver; use the
     * string-value of the header.
     */
    public String toString() {
        return getHeaderValue().toString();
    }

//==== Initing
    /**
     * Private method used to init the receiver.
     */
    private void _init(MOUIRealm uiRealm,
                       final
                       MOMCConnectionInterface connection,
                       int columnId,
                       MOMCRecordTableColumnConfig config) {

        _config = config;
        _realm = uiRealm;
        _connection = connection;

        // Every column starts with the shared renderer until it becomes the sort column.
        _headerRenderer = _getSharedHeaderRenderer();
        setIdentifier(new Integer(columnId));
        // This runs last because setPreferredWidth writes back to the configuration, which must
        // already be assigned.
        setPreferredWidth(config.getColumnWidth());
    }
}
