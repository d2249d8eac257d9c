/*
 * Shows each fetched record's thumbnail image in a table column, rendered in the color space of
 * the window that holds the renderer. The column width follows the thumbnail cell size plus
 * padding until a preferred width is set. Changing the cell size resets that width and resizes the
 * image component. A single renderer, built on first use, puts an upscaling image component inside
 * a panel, colors it for selection and adds a drop shadow sized by the table's row height. At
 * construction the header is localized and the column is styled through the shared style manager.
 */
package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.osnative.MOWindowConfigurationFactory;
import com.dalnefen.app.osnative.MOWindowConfigurationInterface;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.views.MODropShadowBorder;
import com.dalnefen.views.MOImageComponent;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/*
 * Represents a column displaying thumbnails of the archive's fetched records.
 */
public class MOMCRecordTableThumbnailColumn extends MOMCRecordTableColumn {

  public MOMCRecordTableThumbnailColumn(
      MOUIRealm uiRealm, 
      MOMCConnectionInterface connection, 
      int columnId, 
      MOMCRecordTableColumnConfig config) 
  {
    super( uiRealm, connection, columnId, config);
    this._init();
  }

  /**
   * The color space is looked up on every call through the renderer's panel and is null when no
   * window properties are found for it.
   */
  public Object getColumnValueForRecordInfo(MOMCFetchedRecordInfo recInfo) {
    if (recInfo != null) { 
      return( recInfo.getRenderable().thumbnail( this.getColorSpace())); 
    }

    else { 
      return( null); 
    }

  }

  /**
   * Defaults to 16x16 on first read, so with no preferred width set the column width is 16 + 32 =
   * 48.
   */
  public Dimension getThumbnailCellSize() {
    if (this._cellSize == null) { 
      this._cellSize = new Dimension( 16, 16); 
    }

    return( this._cellSize);
  }

  /**
   * Acts only when no size is stored yet or the new size differs. The preferred width is set to -1
   * before the new size is stored. When no preferred width counts as set, getPreferredWidth
   * follows the cell size, so a 64x64 cell gives 64 + 32 = 96. The size is copied, so later
   * changes to the caller's Dimension do not reach this column.
   */
  public void setThumbnailCellSize( Dimension cellSize) {
    if ((this._cellSize == null) || !this._cellSize.equals( cellSize)) {
      this.setPreferredWidth( -1);
      
      if (cellSize != null) { this._cellSize = new Dimension( cellSize); }
      else { this._cellSize = null; }

      ((_TableCellRenderer)this.getCellRenderer()).getImageComponent().setPreferredSize( cellSize);
    }

  }

  public int getPreferredWidth() {
    if (!this.isPreferredWidthSet()) {
      return( this.getThumbnailCellSize().width + MOMCRecordTableThumbnailColumn.PADDING); 
    } 
    
    else { 
      return( super.getPreferredWidth()); 
    }
    
  }

  public TableCellRenderer getCellRenderer() {
    if (this._cellRenderer == null) { this._cellRenderer = new _TableCellRenderer(); }
    
    return( this._cellRenderer);
  }

  public String toString() { return( this.uiRealm().localizer().localize( this, THUMB_COLUMN_DISPLAY_NAME)); }

  /**
   * Registers the column with the style at path columnheader.thumbnail. If the style lookup fails,
   * the error is printed and the column keeps its default look.
   */
  protected void configureStyle() {
    try {
      MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath( "columnheader.thumbnail");
      style.addComponent( this);
    }

    catch( MOStyleException se) { se.printStackTrace(); }
    
  }

  private class _TableCellRenderer implements TableCellRenderer {

    public _TableCellRenderer() {
      super();
      
      this._renderComp = new MOImageComponent();
      this._renderComp.setShouldUpscale( true);
      this._enclosingPanel = new JPanel();
      this._enclosingPanel.setLayout( new BorderLayout());
      this._enclosingPanel.setOpaque( true);
      this._enclosingPanel.add( this._renderComp);
    }

    public MOImageComponent getImageComponent() { return( this._renderComp); }

    public Component getTableCellRendererComponent(
        JTable table, 
        Object value, 
        boolean isSelected, 
        boolean hasFocus, 
        int row, 
        int column) 
    {
      
      // getColorSpace passes a null table to get the panel, so the method returns early before it
      // reads any table colors.
      if (table == null) { return( this._enclosingPanel); }

      JPanel retVal = this._enclosingPanel;
      if (isSelected) {
        retVal.setBackground( table.getSelectionBackground());
        retVal.setForeground( table.getSelectionForeground());
      }

      else {
        retVal.setBackground( table.getBackground());
        retVal.setForeground( table.getForeground());
      }
      
      // Any value that is not an image, including null or PENDING_VALUE, clears the image.
      if (BufferedImage.class.isInstance( value)) {
        this._renderComp.setImage( (BufferedImage)value);
      }

      else { this._renderComp.setImage( null); }
      
      this._adjustDropShadow( table, this._renderComp);
      return( retVal);
    }

    /**
     * Rows shorter than 32 pixels get no shadow, rows from 32 to 48 get a 4-pixel shadow, and
     * taller rows get a 6-pixel shadow. The border is replaced only when its type or shadow height
     * differs, so repeated renders keep the same border object.
     */
    private void _adjustDropShadow( JTable table, MOImageComponent renderComp) {
      int rowHeight = table.getRowHeight();
      if (rowHeight < 32) { renderComp.setBorder( null); }

      else {
        Border border = renderComp.getBorder();
        int shadowSize = 4;
        if (rowHeight > 48) { shadowSize = 6; }

        if (!MODropShadowBorder.class.isInstance( border) || (((MODropShadowBorder)border).dropShadowHeight() != shadowSize)) {
          renderComp.setBorder( new MODropShadowBorder( shadowSize));
        }

      }

    }

    private JPanel _enclosingPanel;
    private MOImageComponent _renderComp;
  }

  private void _init() {
    this.setHeaderValue( this.uiRealm().localizer().localize( this, THUMB_COLUMN_DISPLAY_NAME));
    this.configureStyle();
  }

  /**
   * Asks the shared window configuration for the properties of the renderer's panel, which is the
   * one component reused for every cell.
   */
  private ColorSpace getColorSpace() {

    TableCellRenderer rend = getCellRenderer();
    Component c = rend.getTableCellRendererComponent(null, null, false, false, 0, 0);

    MOWindowConfigurationInterface.WindowProperties wp = MOWindowConfigurationFactory.sharedWindowConfiguration().getWindowPropertiesForComponent(c);

    return wp != null ? wp.getColorSpace() : null;
  }

  private Dimension _cellSize;
  private _TableCellRenderer _cellRenderer;

  /**
   * Pixels added to the thumbnail cell width to give the default column width.
   */
  public static final int PADDING = 32;
  public static final String THUMB_COLUMN_NAME = "_thumbnail";
  public static final String THUMB_COLUMN_DISPLAY_NAME = "Thumbnail";
}
