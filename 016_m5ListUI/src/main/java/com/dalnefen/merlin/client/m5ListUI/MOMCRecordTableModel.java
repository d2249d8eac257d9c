/*
 * Serves table rows from a thumbnail model's fetched record cache and hands each cell to a column
 * object, looked up by column index in the column model. Until a row's record info is fetched, its
 * cells read as PENDING_VALUE. While active, the model listens for bulk scroll events from the
 * thumbnail model. A data source change fires a structure change. An update fires row updates over
 * the affected range, widened to the furthest row read since the last event, and keeps the archive
 * selection across the refresh. dispose releases the column model and detaches from the thumbnail
 * model.
 */
package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCThumbnailModel;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.views.MOBulkScrollListenerInterface;
import com.dalnefen.views.MOBulkScrollModelEvent;

import java.util.Arrays;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class MOMCRecordTableModel extends AbstractTableModel {

  public MOMCRecordTableModel(
      MOMCDatabaseViewWindowControllerInterface winController, 
      MOMCConnectionInterface connection, 
      MOMCThumbnailModel thumbModel, 
      MOMCRecordTableColumnModel colModel) {
    
    this._init( winController, connection, thumbModel, colModel);
  }

  public MOMCDatabaseViewWindowControllerInterface getWindowController() {
    return( this._winController);
  }

  public boolean isActive() { return( this._isActive); }

  /**
   * Adds or removes the bulk scroll listener only when the state really changes, so repeated calls
   * with the same value never register it twice.
   */
  public void setActive( boolean isActive) {
    if (isActive == this._isActive) { return; }

    this._isActive = isActive;
    if (isActive) {
      if (this._thumbModel != null) { this._thumbModel.addBulkScrollListener( this._thumbModelListener); }
    }

    else {
      if (this._thumbModel != null) { this._thumbModel.removeBulkScrollListener( this._thumbModelListener); }
    }

  }

  public void dispose() {
    this.getTableColumnModel().dispose();
    this.setThumbnailModel( null);
  }

  public MOUIRealm uiRealm() { return( this._realm); }

  public MOMCConnectionInterface connection() { return( this._connection); }

  public MOMCThumbnailModel getThumbnailModel() { return( this._thumbModel); }

  /**
   * Reads the cache through the current thumbnail model, so a thumbnail model must be set.
   */
  public MOMCFetchedRecordCache getFetchedRecordCache() { return( this.getThumbnailModel().fetchedRecordCache()); }

  public MOMCRecordTableColumnModel getTableColumnModel() { return( this._colModel); }

  /**
   * Forwards the visible row range and the paging sizes unchanged to the thumbnail model.
   */
  public void prepareItemsForDisplay(
      int startRow, 
      int endRow, 
      int pageSize, 
      int cacheSize) {
    
    this.getThumbnailModel().prepareItemsForDisplay( startRow, endRow, pageSize, cacheSize);
  }

  /**
   * A row whose record info has not been fetched yet is never editable.
   */
  public boolean isCellEditable(int row, int column) {
    boolean retVal = false;
    MOMCFetchedRecordInfo recInfo = this.getFetchedRecordCache().infoForIndex( row);
    if (recInfo != null) {
      MOMCRecordTableColumn columnObj = this.getColumnInstance( column);
      retVal = columnObj.isEditableForRecordInfo( recInfo);
    }

    return( retVal);
  }

  public int getColumnCount() { return( this.getTableColumnModel().getColumnCount()); }

  public int getRowCount() { 
    MOMCThumbnailModel model = this.getThumbnailModel();
    if (model != null) { return( model.getItemCount()); }

    else { return( 0); }
    
  }

  /**
   * Records the highest row asked for, so that the next bulk update repaints at least up to that
   * row. A row that has not been fetched returns the shared PENDING_VALUE marker.
   */
  public Object getValueAt(int row, int column) {
    if (row > this._lastRowDisplayed) { this._lastRowDisplayed = row; }

    Object retVal = PENDING_VALUE;
    MOMCFetchedRecordInfo recInfo = this.getFetchedRecordCache().infoForIndex( row);
    if (recInfo != null) {
      MOMCRecordTableColumn columnObj = this.getColumnInstance( column);
      retVal = columnObj.getColumnValueForRecordInfo( recInfo);
    }

    return( retVal);
  }

  /**
   * Writes to rows whose record info has not been fetched are dropped.
   */
  public void setValueAt(Object value, int row, int column) {
    MOMCFetchedRecordInfo recInfo = this.getFetchedRecordCache().infoForIndex( row);
    if (recInfo != null) {
      MOMCRecordTableColumn columnObj = this.getColumnInstance( column);
      columnObj.setColumnValueForRecordInfo( value, recInfo);
    }
  }

  protected void clearLastRowDisplayed() { this._lastRowDisplayed = -1; }

  /**
   * Columns are looked up by an Integer identifier equal to the model column index, so the column
   * model must register columns under those identifiers.
   */
  protected MOMCRecordTableColumn getColumnInstance(int column) {
    return( (MOMCRecordTableColumn)(this.getTableColumnModel().getColumnWithIdentifier( new Integer( column))));
  }

  protected int getLastRowDisplayed() { return( this._lastRowDisplayed); }

  /**
   * Only detaches the listener from the previous model. setActive(true) is what attaches it.
   */
  protected void setThumbnailModel( MOMCThumbnailModel thumbModel) {
    if (thumbModel != this._thumbModel) {
      if (this._thumbModel != null) { this._thumbModel.removeBulkScrollListener( this._thumbModelListener); }

      this._thumbModel = thumbModel;
    }

  }

  private class _BulkScrollListener implements MOBulkScrollListenerInterface {

    public _BulkScrollListener() { super(); }

    /**
     * A new data source can change both the row count and the content, so the whole structure is
     * refreshed and the row high-water mark is reset.
     */
    public void bulkScrollModelDataSourceDidChange( MOBulkScrollModelEvent e) {
      MOMCRecordTableModel.this.clearLastRowDisplayed();
      MOMCRecordTableModel.this.fireTableStructureChanged();
    }

    /**
     * Widens the repaint range to the furthest row read since the last event. For example, an
     * affected range of 10..20 with row 35 last read repaints 10..35. The selection is saved
     * before the rows are fired and re-added afterwards, with the last selected item re-added
     * last, so that the same items stay selected.
     */
    public void bulkScrollModelDidUpdate( MOBulkScrollModelEvent e) {
      
      int lastRow = MOMCRecordTableModel.this.getLastRowDisplayed();
      int firstIndex = e.affectedFirstItemIndex();
      int lastIndex = e.affectedLastItemIndex();
      
      if (lastRow > lastIndex) { lastIndex = lastRow; }

      MOMCRecordTableModel.this.clearLastRowDisplayed();
      
      MOMCArchiveSelectionManager selMgr = MOMCRecordTableModel.this.getWindowController().archiveSelectionManager();
      Set selectedItems = selMgr.selectedItems();
      Object[] savedItems = selectedItems.toArray();
      Object curSelection = selMgr.lastSelectedItem();
      
      MOMCRecordTableModel.this.fireTableRowsUpdated( firstIndex, lastIndex);
      
      selMgr.addSelectedItems( Arrays.asList( savedItems));
      selMgr.addSelectedItem( curSelection);
      
    }

  }

  private void _init(
      MOMCDatabaseViewWindowControllerInterface winController, 
      MOMCConnectionInterface connection, 
      MOMCThumbnailModel thumbModel, 
      MOMCRecordTableColumnModel colModel) {
    
    // The listener is created before setThumbnailModel runs. The realm is taken from the window
    // controller, so winController is needed here.
    this._thumbModelListener = new _BulkScrollListener();
    this._winController = winController;
    this._realm = winController.uiRealm();
    
    this._connection = connection;
    this._colModel = colModel;
    this.setThumbnailModel( thumbModel);
  }

  private MOUIRealm _realm;
  private MOMCDatabaseViewWindowControllerInterface _winController;
  private MOMCRecordTableColumnModel _colModel;
  private MOMCConnectionInterface _connection;
  private MOMCThumbnailModel _thumbModel;
  private _BulkScrollListener _thumbModelListener;
  private boolean _isActive;
  /**
   * -1 means no row has been read since the last reset.
   */
  private int _lastRowDisplayed = -1;

  public static final int DEFAULT_CACHE_SIZE = 256;
  /**
   * A plain Object used as a marker, so callers identify it with == against this instance.
   */
  public static final Object PENDING_VALUE = new Object();
}
