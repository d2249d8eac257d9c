/*
 * Builds and runs a table view of the current record set for one connection window. The table
 * model, its preference-backed column model config, the table and its header and add-column
 * controllers are created lazily, but the constructor forces them all into existence through
 * _init. Drag and drop adapters, key bindings and a double-click listener are installed on that
 * table. Sorting is tracked as a single field column flagged as the sort column, and it is reset
 * to match each new record set's sort field. Detail requests post a "detailRequestedForObject"
 * notification carrying the record info at the lead selection.
 */
package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorImpl;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewInterface;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.client.views.MOMCAbstractDragRecordsAdapter;
import com.dalnefen.merlin.client.views.MOMCAbstractDropRecordsAdapter;
import com.dalnefen.merlin.client.views.MOMCAbstractDropRecordsToProjectAdapter;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCDragRecordsCapableInterface;
import com.dalnefen.merlin.client.views.MOMCDropRecordsCapableInterface;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityEvent;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityListenerInterface;
import com.dalnefen.merlin.client.views.MOMCThumbnailListSelectionModel;
import com.dalnefen.merlin.client.views.MOMCThumbnailModel;
import com.dalnefen.merlin.client.views.MOMCViewNotificationConstants;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCProjectNodeInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.views.MOAutoScrollMouseListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Serves as both drag source and drop target for records by handing out the inner adapters that
 * _init creates. Its other state hangs off the window controller reached through the connection
 * doc window.
 */
public class MOMCRecordTableController extends MOUIRealmOwner
    implements MOMCViewNotificationConstants, MOMCDragRecordsCapableInterface, MOMCDropRecordsCapableInterface {

  /**
   * Compared with the database view's type identifier to decide whether the drop insertion marker
   * is shown during a drag.
   */
  public static final String PROJECT_TYPE_IDENTIFIER = "project";
  /**
   * Localization key for the table tooltip shown while editing is disabled.
   */
  public static final String EDIT_MODE_IS_OFF = "Edit Mode is off";
  /**
   * Node path relative to the user preferences root, where the record table configuration is
   * stored.
   */
  public static final String RECORD_TABLE_PREFS_PATH = "listui/recordtable";

  /**
   * The super call must receive the doc window's realm because _init, run next, already uses
   * uiRealm() to build the table and adapters.
   */
  public MOMCRecordTableController(MOMCConnectionDocWindow docWindow, MOMCMetadataConfigManager mdConfigMgr) {
    super(docWindow.uiRealm());
    _init(docWindow, mdConfigMgr);
  }

  public MOMCConnectionDocWindow getConnectionDocWindow() {
    return _docWindow;
  }

  public MOMCDatabaseViewWindowControllerInterface getWindowController() {
    return getConnectionDocWindow().getWindowController();
  }
  
  public MOMCDatabaseViewInterface getDatabaseView() {
    return getWindowController().getDatabaseView();
  }
  
  /**
   * Enabled state is the table model's active flag, so toggling it here affects the model and not
   * the Swing component's enabled property.
   */
  public boolean isEnabled() {
    return getRecordTableModel().isActive();
  }
  
  public void setEnabled(boolean isEnabled) {
    getRecordTableModel().setActive(isEnabled);
  }
  
  public MOMCConnectionInterface connection() {
    return getWindowController().connection();
  }
  
  /**
   * Returns a new descriptor each call, listing the field name of every displayed column in column
   * model order.
   */
  public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
    MOMCFieldUseDescriptorImpl retVal = new MOMCFieldUseDescriptorImpl();
    MOMCMetadataFieldConfig[] fields = getRecordTableModel().getTableColumnModel().getFieldConfigsForColumns();
    for (int i = 0; i < fields.length; i++)
      retVal.addDisplayedFieldName(fields[i].fieldName());
    return retVal;
  }
  
  public MOMCThumbnailModel getThumbnailModel() {
    return getWindowController().thumbnailModel();
  }

  public MOMCFetchedRecordCache getFetchedRecordCache() {
    return getWindowController().fetchedRecordCache();
  }
  
  public MOMCMetadataConfigManager getMetadataConfigManager() {
    return _mdConfigMgr;
  }

  public MOMCRecordSetInterface getRecordSet() {
    return _recordSet;
  }
  
  /**
   * Does nothing when the same instance is passed. The old sort flag is cleared before the swap,
   * and the new set's sort field then picks the column to flag. The table is revalidated and
   * scrolled to the first row only for a non-null set, so passing null just clears sorting.
   */
  public void setRecordSet(MOMCRecordSetInterface rs) {
    if (rs != _recordSet) {
      if (_recordSet != null)
        setSortColumn(null);
      _recordSet = rs;
      if (rs != null) {
        String sortField = rs.getSortField();
        MOMCRecordTableColumnModel colModel = getRecordTableModel().getTableColumnModel();
        TableColumn col = colModel.getColumnForField(sortField);
        // The looked-up column is cast to a field column, so the sort field must map to a field
        // column or to null.
        setSortColumn((MOMCRecordTableFieldColumn) col);
        MOMCRecordTable table = getRecordTable();
        table.invalidate();
        table.validate();
        table.scrollToRow(0);
      }
    }
  }

  public MOMCAbstractDragRecordsAdapter getDragRecordsAdapter() {
    return _dragAdapter;
  }
  
  public MOMCAbstractDropRecordsAdapter getDropRecordsAdapter() {
    return _dropAdapter;
  }
  
  /**
   * Created once from the preferences node. getRecordTableModel also calls this to get the column
   * model config, so the first model access creates it too.
   */
  public MOMCRecordTableConfig getRecordTableConfig() {
    if (_tableConfig == null) {
      _tableConfig = new MOMCRecordTableConfig(
          getRecordTablePreferencesNode());
    }
    return _tableConfig;
  }
  
  /**
   * Creating the table also creates the model and the header and add-column controllers. For this
   * reason their getters call this method first.
   */
  public MOMCRecordTable getRecordTable() {
    if (_table == null) {
      MOUIRealm uiRealm = uiRealm();
      MOMCConnectionInterface connection = connection();
      _table = new MOMCRecordTable(getWindowController(), connection, getRecordTableModel());
      // Table selection is routed through the window's archive selection manager, so selection is
      // shared with whatever else uses that manager.
      _table.setSelectionModel(new MOMCThumbnailListSelectionModel(getWindowController().archiveSelectionManager()));
      _headerController = new MOMCRecordTableHeaderController(uiRealm(), _table);
      _addColumnController = new MOMCAddColumnController(uiRealm(), _table);
      // Platform menu shortcut modifier combined with Enter triggers a detail request.
      int menuModMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
      _table.getInputMap(
          JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(
          KeyEvent.VK_ENTER, menuModMask, false), REQUEST_DETAIL_ACTION);
      ActionMap aMap = _table.getActionMap();
      aMap.put(REQUEST_DETAIL_ACTION, new _RequestDetailAction());
      // The existing JTable actions are read from the map before being replaced, so each wrapper
      // can still delegate to the original behaviour.
      aMap.put("startEditing", new _StartEditingOrRequestDetailAction(aMap.get("startEditing")));
      aMap.put("scrollToHome", new _HomeAction(aMap.get("scrollToHome")));
      _table.addMouseListener(new _DrillDownMouseListener());
    }
    return _table;
  }
  
  /**
   * The column model is built from the metadata config manager, so _mdConfigMgr must be set before
   * the first call.
   */
  public MOMCRecordTableModel getRecordTableModel() {
    if (_tableModel == null) {
      MOUIRealm uiRealm = uiRealm();
      MOMCConnectionInterface connection = connection();
      MOMCDatabaseViewWindowControllerInterface winController = getWindowController();
      _tableModel = new MOMCRecordTableModel(winController, connection, getThumbnailModel(),
          new MOMCRecordTableColumnModel(winController, connection, getMetadataConfigManager(), 
              getRecordTableConfig().getColumnModelConfig()));
    }
    return _tableModel;
  }
  
  /**
   * Forces table creation because this controller is only assigned inside getRecordTable.
   */
  public MOMCAddColumnController getAddColumnController() {
    getRecordTable();
    return _addColumnController;
  }
  
  public MOMCRecordTableHeaderController getHeaderController() {
    getRecordTable();
    return _headerController;
  }
  
  /**
   * Unregisters the editability listener added in _init and disposes the model only if it was ever
   * created.
   */
  public void terminate() {
    getWindowController().removeEditabilityListener(_editabilityListener);
    if (_tableModel != null)
      _tableModel.dispose();
  }
  
  protected Preferences getRecordTablePreferencesNode() {
    return uiRealm().preferencesManager().userPreferences().node(RECORD_TABLE_PREFS_PATH);
  }
  
  protected MOMCRecordTableFieldColumn getSortColumn() {
    return _sortCol;
  }
  
  /**
   * Refreshes the database cache behind the thumbnail model's fetched record cache, not the record
   * set object itself.
   */
  protected void refreshRecordSet() {
    getThumbnailModel().fetchedRecordCache().databaseCache().refresh();
  }
  
  /**
   * No-op for the current column. Otherwise the flag moves from the old column to the new one and
   * the header is repainted so the sort indicator updates. This also creates the table if it does
   * not exist yet.
   */
  protected void setSortColumn(MOMCRecordTableFieldColumn col) {
    if (_sortCol != col) {
      if (_sortCol != null)
        _sortCol.setIsSortColumn(false);
      _sortCol = col;
      if (col != null)
        col.setIsSortColumn(true);
      JTableHeader header = getRecordTable().getTableHeader();
      header.repaint();
    }
  }
  
  /**
   * Editable clears the tooltip; read-only shows the localized "Edit Mode is off" text.
   */
  protected void setTableEditable(boolean flag) {
    if (flag)
      getRecordTable().setToolTipText(null);
    else
      getRecordTable().setToolTipText(uiRealm().localizer().localize(this, EDIT_MODE_IS_OFF));
  }
  
  /**
   * Drags records out of the table, using the table's enclosing viewport as the component that is
   * dragged and painted.
   */
  private class _DragRecordsAdapter extends MOMCAbstractDragRecordsAdapter {
    
    public _DragRecordsAdapter(MOUIRealm uiRealm, MOMCArchiveSelectionManager selMgr, MOMCRecordTable dragFrom) {
      super(uiRealm, selMgr, dragFrom);
    }
    
    public MOMCRecordTable getRecordTable() {
      return (MOMCRecordTable) getDragFromComponent();
    }
    
    /**
     * The marker is shown only for project views and is false when there is no database view.
     */
    public boolean shouldShowInsertionMarker() {
      MOMCDatabaseViewInterface dbView = getDatabaseView();
      if (dbView != null)
        return PROJECT_TYPE_IDENTIFIER.equals(dbView.getTypeIdentifier());
      return false;
    }
    
    /**
     * Only mouse events can start a drag, and only when the selection manager reports a current
     * record. If that record is not already in the selected set, the set is cleared first so the
     * drag carries just that record. Otherwise the existing multi-selection is kept.
     */
    public boolean confirmDraggableItem(InputEvent ie) {
      boolean retVal = false;
      if (MouseEvent.class.isInstance(ie)) {
        MouseEvent me = (MouseEvent) ie;
        MOMCArchiveSelectionManager sMgr = getWindowController().archiveSelectionManager();
        Object item = sMgr.selectedRecordInfo();
        if (item != null) {
          Set selSet = sMgr.selectedItems();
          if (!selSet.contains(item))
            sMgr.removeSelectedItems(selSet);
          sMgr.addSelectedItem(item);
          retVal = true;
        }
      }
      
      return retVal;
    }

    /**
     * Sets marker visibility at the start of each drag. The cast requires the table to sit
     * directly inside a JViewport.
     */
    public Component acquireDragComponent() {
      _dropAdapter.setMarkerVisible(shouldShowInsertionMarker());
      JViewport vp = (JViewport) getDragFromComponent().getParent();
      setDraggingComponent(vp);
      return vp;
    }
    
    /**
     * Hides the marker once the drag component is released.
     */
    public void releaseDragComponent(Component comp) {
      super.releaseDragComponent(comp);
      _dropAdapter.setMarkerVisible(false);
    }
    
    /**
     * Paints only the selected rows over a transparent viewport while the drag image is taken.
     * endDragSelectionPaint restores both settings.
     */
    public void beginDragSelectionPaint() {
      getRecordTable().setShouldPaintSelectedRowsOnly(true);
      ((JComponent) getDraggingComponent()).setOpaque(false);
    }

    public void endDragSelectionPaint() {
      getRecordTable().setShouldPaintSelectedRowsOnly(false);
      ((JComponent) getDraggingComponent()).setOpaque(true);
    }
  }
  
  /**
   * A left-button double click on an object-type or thumbnail column fires the table's
   * requestDetail action with a null event. Clicks on other columns are ignored here, leaving them
   * to normal table handling.
   */
  private static class _DrillDownMouseListener extends MouseAdapter {

    public void mouseClicked(MouseEvent me) {
      if (me.getButton() == MouseEvent.BUTTON1 && me.getClickCount() >= 2) {
        MOMCRecordTable table = (MOMCRecordTable) me.getSource();
        TableColumnModel colModel = table.getColumnModel();
        TableColumn col = colModel.getColumn(colModel.getColumnIndexAtX(me.getPoint().x));
        if (col instanceof MOMCRecordTableObjectTypeColumn ||
            col instanceof MOMCRecordTableThumbnailColumn) {
          Action requestDetailAction = table.getActionMap().get(REQUEST_DETAIL_ACTION);
          if (requestDetailAction != null)
            requestDetailAction.actionPerformed(null);
        }
      }
    }
  }
  
  /**
   * Accepts drops onto the table and adds a painter to it, so the insertion marker is drawn above
   * the table content whenever the marker is visible.
   */
  private class _DropRecordsAdapter extends MOMCAbstractDropRecordsToProjectAdapter {

    public _DropRecordsAdapter(MOUIRealm uiRealm, MOMCConnectionInterface connection, 
        MOMCArchiveSelectionManager selMgr, MOMCRecordTable table) {
      super(uiRealm, connection, selMgr, table);
      table.addPainter(new _Painter());
    }
    
    public boolean isMarkerVisible() {
      return _markerVisible;
    }
    
    public void setMarkerVisible(boolean isVisible) {
      _markerVisible = isVisible;
    }
    
    public MOMCRecordTable getTable() {
      return (MOMCRecordTable) getDropComponent();
    }
    
    /**
     * Maps the item to its row through the fetched record cache and returns null when the index is
     * negative. Example: zero insets, row height 20 and row 3 give y=60 and height=20, after which
     * the rectangle is clipped horizontally to the viewport.
     */
    public Rectangle getBoundsForItem(Object item) {
      Rectangle retVal = null;
      int rowNum = getIndexForItem(item);
      if (rowNum >= 0) {
        MOMCRecordTable table = getTable();
        Insets i = table.getInsets();
        retVal = new Rectangle(i.left, i.top, table.getWidth() - (i.left + i.right), 
            table.getHeight() - (i.top + i.bottom));
        int rowHeight = table.getRowHeight();
        retVal.y += (rowNum * rowHeight);
        retVal.height = rowHeight;
        retVal = _clipRowToViewport(table, retVal);
      }
      
      return retVal;
      
    }

    /**
     * rowAtPoint gives -1 outside any row, and that case yields null.
     */
    public Object getItemAtPoint(Point loc) {
      Object retVal = null;
      int rowAtPoint = getTable().rowAtPoint(loc);
      if (rowAtPoint >= 0)
        retVal = getItemForIndex(rowAtPoint);
      return retVal;
    }

    public Object getItemForIndex(int index) {
      return getFetchedRecordCache().infoForIndex(index);
    }

    public int getIndexForItem(Object item) {
      MOMCFetchedRecordInfo recInfo = (MOMCFetchedRecordInfo) item;
      return getFetchedRecordCache().indexForRecordInfo(recInfo);
    }

    /**
     * Picks the marker from the half of the row under the pointer. With y=60 and height=20 the
     * midpoint is 70, so loc.y 69 gives the top marker and 70 gives the bottom. Returns null when
     * the item has no row.
     */
    public Image getInsertionMarkerForInsertionAt(Point loc, Object item) {
      Image retVal = null;
      Rectangle itemBounds = getBoundsForItem(item);
      if (itemBounds == null)
        return null;
      if (loc.y < (itemBounds.y + (itemBounds.height / 2)))
        retVal = getTopInsertionMarker();
      else retVal = getBottomInsertionMarker();
      return retVal;
    }

    public MOAutoScrollMouseListener autoScrollMouseListener() {
      return getTable().getAutoScrollMouseListener();
    }

    public MOMCProjectNodeInterface getProject() {
      return getThumbnailModel().getProject();
    }
    
    /**
     * Paints nothing behind the table; above it, paints the marker only while isMarkerVisible is
     * true.
     */
    private class _Painter implements MOMCRecordTable.Painter {

      public void paintBehind(Graphics g) {
        ;
      }

      public void paintAbove(Graphics g) {
        if (isMarkerVisible()) {
          paintInsertionMarker(g);
        }
      }
      
    }
    
    /**
     * Mutates and returns the given rectangle. When the table is scrolled horizontally its x
     * position in the viewport is negative, so x is shifted right by that amount. Example: table
     * at x=-150 moves rect x from 0 to 150. Width becomes the viewport width, and without a
     * viewport parent the rectangle is returned as is.
     */
    private Rectangle _clipRowToViewport(MOMCRecordTable table, Rectangle rowBounds) {
      Rectangle retVal = rowBounds;
      Container parent = table.getParent();
      if (parent instanceof JViewport) {
        JViewport vp = (JViewport) parent;
        Point tableLoc = table.getLocation();
        if (tableLoc.x < 0) {
          int delta = -1 * tableLoc.x;
          retVal.x += delta;
        }
        int vpw = vp.getWidth();
        retVal.width = vpw;
      }
      
      return retVal;
    }
    
    /**
     * Starts true; the drag adapter sets it at each drag start and clears it on release.
     */
    private boolean _markerVisible = true;
  }
  
  /**
   * Keeps the tooltip in step with later editability changes; _init sets the initial state because
   * this listener only reports changes.
   */
  private class _EditabilityListener implements MOMCEditabilityAuthorityListenerInterface {
    
    public void editabilityDidChange(MOMCEditabilityAuthorityEvent e) {
      setTableEditable(e.getEditabilityAuthority().isEditingEnabled());
    }
  }
  
  /**
   * Wraps the table's scrollToHome. The original action runs first, then the view repopulation is
   * queued with invokeLater so it runs after the current event has finished.
   */
  private class _HomeAction extends AbstractAction {
    
    public _HomeAction(Action chainToAction) {
      _chainAction = chainToAction;
    }
    
    public void actionPerformed(ActionEvent ae) {
      if (_chainAction != null)
        _chainAction.actionPerformed(ae);
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          getWindowController().getDatabaseViewRepopulator().updateWithCompletionTask(null);
        }
      });
    }

    private Action _chainAction;
  }
  
  /**
   * Uses the lead selection index to get the record info from the fetched record cache. Nothing is
   * posted when the cache returns null. The notification names the realm as target and the record
   * info as object.
   */
  private class _RequestDetailAction extends AbstractAction {
 
    public void actionPerformed(ActionEvent ae) {
      int index = getRecordTable().getSelectionModel().getLeadSelectionIndex();
      _notifyDetailRequest(getFetchedRecordCache().infoForIndex(index));
    }
    
    private void _notifyDetailRequest(MOMCFetchedRecordInfo recInfo) {
      if (recInfo != null) {
        Map info = new HashMap();
        MOUIRealm realm = uiRealm();
        info.put("target", realm);
        info.put("object", recInfo);
        realm.notificationManager().postNotification(
            new MONotification(this, "detailRequestedForObject", info));
      }
    }
  }
  
  /**
   * Replaces startEditing. With no selected column, or on an object-type or thumbnail column, it
   * requests detail; otherwise it delegates to the original edit action. The event source must be
   * the record table.
   */
  private class _StartEditingOrRequestDetailAction extends _RequestDetailAction {

    public _StartEditingOrRequestDetailAction(Action startEditingAction) {
      super();
      _startEditingAction = startEditingAction;
    }
    
    public void actionPerformed(ActionEvent ae) {
      MOMCRecordTable table = (MOMCRecordTable) ae.getSource();
      TableColumn col = null;
      int colNum = table.getSelectedColumn();
      if (colNum >= 0)
        col = table.getColumnModel().getColumn(colNum);
      
      if (col == null || col instanceof MOMCRecordTableObjectTypeColumn || 
          col instanceof MOMCRecordTableThumbnailColumn)
        super.actionPerformed(ae);
      else _startEditingAction.actionPerformed(ae);
    }

    private Action _startEditingAction;
  }
  
  /**
   * Order matters here. _docWindow must be set before getWindowController, and _mdConfigMgr before
   * getRecordTable builds the column model. The table must exist before both adapters receive it.
   * The record set and tooltip are then initialized from the window controller's current state.
   */
  private void _init(MOMCConnectionDocWindow docWindow, MOMCMetadataConfigManager mdConfigMgr) {
    _docWindow = docWindow;
    _editabilityListener = new _EditabilityListener();
    _mdConfigMgr = mdConfigMgr;
    MOMCDatabaseViewWindowControllerInterface winController = getWindowController();
    MOMCRecordTable table = getRecordTable();
    _dragAdapter = new _DragRecordsAdapter(uiRealm(), winController.archiveSelectionManager(), table);
    _dropAdapter = new _DropRecordsAdapter(uiRealm(), connection(), winController.archiveSelectionManager(), table);
    getWindowController().addEditabilityListener(_editabilityListener);
    setRecordSet(winController.recordSet());
    setTableEditable(winController.isEditingEnabled());
  }
  
  private MOMCConnectionDocWindow _docWindow;
  private MOMCMetadataConfigManager _mdConfigMgr;
  private MOMCRecordTableModel _tableModel;
  private MOMCRecordTable _table;
  private MOMCRecordTableConfig _tableConfig;
  private MOMCRecordSetInterface _recordSet;
  private MOMCRecordTableFieldColumn _sortCol;
  private _DragRecordsAdapter _dragAdapter;
  private _DropRecordsAdapter _dropAdapter;
  private _EditabilityListener _editabilityListener;
  private MOMCRecordTableHeaderController _headerController;
  private MOMCAddColumnController _addColumnController;
  
  /**
   * Shared key linking the Enter input binding, the action map entry and the double-click
   * listener's lookup.
   */
  public static final String REQUEST_DETAIL_ACTION = "requestDetail";
}
