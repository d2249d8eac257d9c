/*
 * Shows each record's object type as an icon in a fixed-width table column. The icons come from an
 * object type thumbnail enhancement, created on first use, that maps a record to its icon. A
 * single shared label renderer centers that icon, or shows the value's text when the value is not
 * an Icon. The header is localized from an empty string, while toString gives the localized
 * display name.
 */
package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.views.MOMCObjectTypeThumbnailEnhancement;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class MOMCRecordTableObjectTypeColumn extends MOMCRecordTableColumn {

  public MOMCRecordTableObjectTypeColumn(
      MOUIRealm uiRealm, 
      MOMCConnectionInterface connection, 
      int columnId, 
      MOMCRecordTableColumnConfig config) 
  {
    super( uiRealm, connection, columnId, config);
    this._init();
  }

  /**
   * Expects a non-null recInfo; the table model calls this only after a row's record info has been
   * fetched.
   */
  public Object getColumnValueForRecordInfo(MOMCFetchedRecordInfo recInfo) {
    return( this.getObjectTypeThumbEnhancement().getObjectTypeIconForRecord( recInfo.record()));
  }

  /**
   * The preferred and maximum widths are both 24 pixels, so the column cannot grow wider than the
   * icon cell.
   */
  public int getPreferredWidth() { return( 24); }

  public int getMaxWidth() { return( this.getPreferredWidth()); }

  public TableCellRenderer getCellRenderer() {
    if (this._cellRenderer == null) {
      this._cellRenderer = new _TableCellRenderer();
    }

    return( this._cellRenderer);
  }

  public String toString() { return( this.uiRealm().localizer().localize( this, "Object Type")); }

  protected MOMCObjectTypeThumbnailEnhancement getObjectTypeThumbEnhancement() {
    if (this._objectTypeEnhancement == null) {
      this._objectTypeEnhancement = new MOMCObjectTypeThumbnailEnhancement();
    }

    return( this._objectTypeEnhancement);
  }

  private class _TableCellRenderer implements TableCellRenderer {

    public _TableCellRenderer() {
      super();
      this._renderComp = new JLabel();
      this._renderComp.setOpaque( true);
      this._renderComp.setHorizontalAlignment( JLabel.CENTER);
    }

    /**
     * One label is reused for every cell, so its colors, font, icon and text are reset on each
     * call to keep state from the previous cell from carrying over.
     */
    public Component getTableCellRendererComponent(
        JTable table, 
        Object value, 
        boolean isSelected, 
        boolean hasFocus, 
        int row, 
        int column) {
      
      JLabel retVal = this._renderComp;
      if (isSelected) {
        retVal.setBackground( table.getSelectionBackground());
        retVal.setForeground( table.getSelectionForeground());
      }

      else {
        retVal.setBackground( table.getBackground());
        retVal.setForeground( table.getForeground());
      }

      retVal.setFont( table.getFont());

      // An Icon is shown with no text; any other value is shown by its toString with no icon.
      if (Icon.class.isInstance( value)) {
        retVal.setIcon( (Icon)value);
        retVal.setText( null);
      }

      else {
        retVal.setIcon( null);
        retVal.setText( value.toString());
      }

      return( retVal);
    }

    private JLabel _renderComp;
  }

  /**
   * The header is localized from an empty string, unlike toString, which uses the display name.
   */
  private void _init() { this.setHeaderValue( this.uiRealm().localizer().localize( this, "")); }

  private _TableCellRenderer _cellRenderer;
  private MOMCObjectTypeThumbnailEnhancement _objectTypeEnhancement;

  public static final String TYPE_COLUMN_NAME = "_objectType";
  public static final String TYPE_COLUMN_DISPLAY_NAME = "Object Type";
}
