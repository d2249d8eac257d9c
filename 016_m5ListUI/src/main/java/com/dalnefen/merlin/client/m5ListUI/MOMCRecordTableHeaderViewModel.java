/*
 * Holds the ordered list of column configs for a table header as a Swing list model, so list views
 * can show and reorder them. setHeaderColumns replaces the whole list, and insertItemsAtIndex
 * moves or inserts configs. Both fire interval events so that listeners stay in step. getSize and
 * getElementAt read the same list and report it as empty until columns are first set.
 */
package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.app.MOUIRealm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractListModel;

public class MOMCRecordTableHeaderViewModel extends AbstractListModel {

  public MOMCRecordTableHeaderViewModel(MOUIRealm uiRealm) {
    this._init( uiRealm);
  }

  public MOUIRealm uiRealm() { return( this._uiRealm); }

  public Collection getHeaderColumns() { return( this._cols); }

  /**
   * Copies the given collection so that later changes to it do not reach the model, and a null
   * collection becomes an empty list. The removal of the old range is fired before the addition of
   * the new one.
   */
  public void setHeaderColumns(Collection cols) {
    List oldCols = this._cols;
    List newCols = new ArrayList( (cols != null) ? cols.size() : 0);
    if (cols != null) { newCols.addAll( cols); }

    this._cols = newCols;
    if (oldCols != null) {
      int oldSize = oldCols.size();
      if (oldSize > 0) {
        this.fireIntervalRemoved( this, 0, oldSize-1);
      }

    }

    if (newCols.size() > 0) { this.fireIntervalAdded( this, 0, newCols.size()-1); }
  }

  /**
   * Returns the index where the first inserted config landed. Configs that are already present are
   * removed first, and each removal before the target moves the target down by one. For example,
   * inserting C at 3 into [A,B,C,D] removes C from 2, the target becomes 2, the list ends as
   * [A,B,D,C] and 2 is returned.
   */
  public int insertItemsAtIndex( MOMCRecordTableHeaderConfig[] colConfigs, int index) {
    List cols = this._cols;
    if ((colConfigs == null) || (colConfigs.length == 0)) { return( index); }

    for (int i=0; i<colConfigs.length; i++) {
      MOMCRecordTableHeaderConfig colConfig = colConfigs[ i];
      int curIndex = cols.indexOf( colConfig);
      if (curIndex >= 0) {
        if (curIndex < index) { index--; }
        cols.remove( colConfig);
        this.fireIntervalRemoved( this, curIndex, curIndex);
      }

    }

    // Clamps the target into 0..size, so an index below the range prepends and one past it
    // appends.
    if (index < 0) { index = 0; }
    if (index >= cols.size()) { index = cols.size(); }

    int startIndex = index;
    for (int i=0; i<colConfigs.length; i++) {
      cols.add( index, colConfigs[ i]);
      index++;
    }

    this.fireIntervalAdded( this, startIndex, index-1);
    return( startIndex);
  }

  public Object getElementAt(int index) {
    if ((this._cols != null) && (index < this._cols.size())) {
      return( this._cols.get( index));
    }

    else {
      return( null);
    }

  }

  public int getSize() { if (this._cols != null) { return( this._cols.size()); } else { return( 0); } }

  private void _init(MOUIRealm uiRealm) { this._uiRealm = uiRealm; }

  private MOUIRealm _uiRealm;
  private List _cols;
}
