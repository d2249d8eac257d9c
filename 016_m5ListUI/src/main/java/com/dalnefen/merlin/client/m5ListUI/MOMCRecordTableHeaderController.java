/*
 * Manages a record table's header: its right-click menu and the sheet that configures its columns.
 * The constructor hooks a mouse listener and a contextual menu kit onto the table's header. A
 * contextual-menu press over a column stores that column as the target, and the hide and insert
 * actions act on it. "Configure Columns..." fills a view model with one config per column and
 * shows it in a reused editor panel inside a sheet. OK then applies the edited configs by
 * reordering the columns first and setting their visibility second.
 */
package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.app.MOContextualMenuKit;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.views.MOMCSheetController;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class MOMCRecordTableHeaderController extends  MOUIRealmOwner
{
  public static final String HIDE_COLUMN_TEXT="Hide Column";
  public static final String CONFIGURE_COLUMNS_TEXT="Configure Columns...";

  /**
   * Created once in _init and kept, so setTableHeader can detach the same instance from an old
   * header.
   */
  private _MouseListener _mouseListener;
  private MOContextualMenuKit _contextKit;
  private JTableHeader _header;
  /**
   * Null until the first contextual press over a column, and it keeps the last such column after
   * the menu closes.
   */
  private TableColumn _targetedColumn;
  private MOMCRecordTable _table;
  private MOMCSheetController _sheetController;
  /**
   * Built lazily and reused for every sheet shown.
   */
  private MOMCRecordTableHeaderPanel _editorPanel;

  private class _ContextualMenuAugmentation implements MOContextualMenuKit.ContextualMenuAugmentation {
    
    public MOContextualMenuKit.CustomContextualMenuInfo getCustomContextualMenuInfo() {
      return _createMenuInfo();
    }

    /**
     * The item list is rebuilt on every request, with the hide item first and the configure item
     * added only when one is returned.
     */
    private MOContextualMenuKit.CustomContextualMenuInfo _createMenuInfo() {
      ArrayList comps = new ArrayList(2);
      comps.add(new JMenuItem(new _CloseColumnAction()));
      JMenuItem colMenu = getConfigureColumnsMenu();
      if(colMenu != null){
        comps.add(colMenu);
      }
      return new MOContextualMenuKit.CustomContextualMenuInfo((Component[])comps.toArray(new Component[comps.size()]), -1);
    }
  }
    
  private abstract class _ColumnAction extends AbstractAction
  {
    public _ColumnAction()
    {
      setEnabled(true);
    }
  }
  
  private class _CloseColumnAction extends _ColumnAction
  {
    public _CloseColumnAction()
    {      
      putValue(Action.NAME, uiRealm().localizer().localize(this, HIDE_COLUMN_TEXT));
    }
    
    /**
     * The target is cast to MOMCRecordTableColumn, so the column model must hold only that type.
     */
    public void actionPerformed(ActionEvent ae)
    {
      TableColumn col = getTargetedColumn();

      if(col != null)
      {
        closeColumn((MOMCRecordTableColumn)col);
      }
    }
  }
  
  private class _InsertColumnAction extends _ColumnAction
  {    
    private MOMCRecordTableColumn _column;
    
    public _InsertColumnAction(MOMCRecordTableColumn col)
    {      
      _column = col;
      putValue(Action.NAME, col.toString());
    }
    
    public MOMCRecordTableColumn getColumn()
    {
      return _column;
    }
    
    /**
     * Places the column given at construction directly after the targeted one.
     */
    public void actionPerformed(ActionEvent ae)
    {
      TableColumn col = getTargetedColumn();
      MOMCRecordTableColumn selected = getColumn();

      if(col != null && selected != null)
      {
        insertColumnAfterColumn(selected, col);
      }
    }
  }
  
  public MOMCRecordTableHeaderController(MOUIRealm realm, MOMCRecordTable table)
  {
    super(realm);
    _init(table);
  }
  public MOMCRecordTable getTable()
  {
    return _table;
  }
  
  public MOMCRecordTableColumnModel getColumnModel()
  {
    return (MOMCRecordTableColumnModel)getTable().getColumnModel();
  }  
  
  public JTableHeader getTableHeader()
  {
    return _header;
  }
  
  /**
   * Only changes the column's visibility flag and does not remove it from the model here.
   */
  public void closeColumn(MOMCRecordTableColumn col)
  {
    col.setVisible(false);
  }
  
  public void insertColumnAfterColumn(MOMCRecordTableColumn insertCol,
                                      TableColumn afterCol)
  {
    if(afterCol != null && insertCol != null)
    {
      MOMCRecordTableColumnModel model = getColumnModel();

      // Visibility is restored before any index is read.
      if(model.isInvisibleColumn(insertCol))
      {
        insertCol.setVisible(true);
      }

      int afterIndex = model.getColumnIndex(afterCol.getIdentifier());
      int moveFromIndex = model.getColumnIndex(insertCol.getIdentifier());

      // The move happens only when both columns report a non-negative index.
      if(afterIndex >= 0 && moveFromIndex >= 0)
      {
        // moveColumn removes the column before inserting it, so the target is adjusted only when
        // moving leftward. With the insert column at 5 and the after column at 2, the target
        // becomes 3. With the insert column at 1 and the after column at 4, the after column
        // shifts to 3, so target 4 is already right of it.
        if(moveFromIndex > afterIndex){
          afterIndex++;
        }

        model.moveColumn(moveFromIndex, afterIndex);
      }
    }
  }

  public void presentInsertColumnDialog(){
    MOMCRecordTableHeaderViewModel viewModel = new MOMCRecordTableHeaderViewModel(uiRealm());
    MOMCRecordTableColumnModel model = getColumnModel();
    // Every column from getAllColumns gets a config, not only the visible ones.
    MOMCRecordTableColumn[] cols = model.getAllColumns();
    ArrayList configs = new ArrayList(cols.length);
    for(int i=0;i<cols.length;i++) {
      configs.add(new MOMCRecordTableHeaderConfig(cols[i]));
    }
    viewModel.setHeaderColumns(configs);
    MOMCRecordTableHeaderPanel editorPanel = getColumnEditorPanel();
    MOMCSheetController sheetController = getSheetController();

    try {
      JRootPane rootPane = getTable().getRootPane();

      Dimension panelSize = rootPane.getSize();
      // The sheet is trimmed by 256 pixels across and 64 down. A 1000x700 root pane gives a
      // 744x636 panel. A side smaller than its trim keeps its full size.
      Insets insets = new Insets(0,128,64,128);
      
      if(panelSize.width >= (insets.left+insets.right)){
        panelSize.width -= (insets.left+insets.right);
      }
      if(panelSize.height >= (insets.top+insets.bottom)){
        panelSize.height -= (insets.top+insets.bottom);
      }
      editorPanel.setPreferredSize(panelSize);
      sheetController.setSheetPanel(editorPanel);
      editorPanel.getColumnList().setModel(viewModel);
      sheetController.presentSheet(rootPane);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Walks the model's current columns in step with the configs, and targetCol counts the slots
   * already settled. When a config's column differs from the existing one, that column is re-added
   * and moved into slot targetCol. The inner loop then breaks so the next existing column is
   * compared.
   */
  public void configureHeaderColumnsWithConfigs(MOMCRecordTableHeaderConfig[] configs){
    //reorders columns and then sets visibility
    MOMCRecordTableColumnModel model = getColumnModel();
    Enumeration allColsEnumeration = model.getColumns();
    int configIndex=0;
    int targetCol = 0;
    while(allColsEnumeration.hasMoreElements() && configIndex<configs.length)
    {
      TableColumn existingCol = (TableColumn)allColsEnumeration.nextElement();
      MOMCRecordTableHeaderConfig curConfig;
      do {
        curConfig = configs[configIndex];
        MOMCRecordTableColumn curCol = curConfig.getColumn();
        if(existingCol.equals(curCol)){
          configIndex++; //config comps match, skip reorder
          targetCol++;
        }else{
          // The column is made visible so it takes part in the move. The final loop sets its real
          // visibility.
          curCol.setVisible(true);
          model.removeColumn(curCol);
          model.addColumn(curCol);
          model.moveColumn(model.getColumnIndex(curCol.getIdentifier()),targetCol);
          configIndex++;
          targetCol++;
          break;
        }
      } while(!existingCol.equals(curConfig) && configIndex<configs.length);
    }
    for(int i=0;i<configs.length;i++) {
      MOMCRecordTableHeaderConfig curConfig = configs[i];
      MOMCRecordTableColumn curCol = curConfig.getColumn();
      // Each config's "isVisible" property must hold a Boolean, or the cast or unboxing fails.
      boolean shouldBeVisible = ((Boolean)(curConfig.getConfigProperty("isVisible"))).booleanValue();
      curCol.setVisible(shouldBeVisible);
    }
  }

  /**
   * Binds Escape, and Enter with the platform menu-shortcut modifier, to clicks on Cancel and OK.
   * Both work while focus is anywhere inside the panel.
   */
  protected void configureKeyBindings(final MOMCRecordTableHeaderPanel editorPanel){
    String cancel = "cancel";
    editorPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), cancel);

    editorPanel.getActionMap().put(cancel, new AbstractAction()
    {
      public void actionPerformed(ActionEvent ae)
      {
        editorPanel.getCancelButton().doClick();
      }
    });

    String ok = "ok";
    int modifier = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    editorPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, modifier, false), ok);
    editorPanel.getActionMap().put(ok, new AbstractAction()
    {
      public void actionPerformed(ActionEvent ae)
      {
        editorPanel.getOkButton().doClick();
      }
    });
  }

  /**
   * The button listeners are attached only on first creation, so repeated calls don't stack
   * handlers.
   */
  protected MOMCRecordTableHeaderPanel getColumnEditorPanel(){
    if(_editorPanel == null) {
      _editorPanel = new MOMCRecordTableHeaderPanel(uiRealm());
      _editorPanel.getCancelButton().addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          getSheetController().hideSheet();
        }
      });

      _editorPanel.getOkButton().addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          // The sheet is hidden before the configs are applied. The list model is the view model
          // set in presentInsertColumnDialog.
          getSheetController().hideSheet();
          Collection cols = ((MOMCRecordTableHeaderViewModel)_editorPanel.getColumnList().getModel()).getHeaderColumns();
          configureHeaderColumnsWithConfigs((MOMCRecordTableHeaderConfig[])cols.toArray(new MOMCRecordTableHeaderConfig[cols.size()]));
        }
      });
      configureKeyBindings(_editorPanel);
    }
    return _editorPanel;
  }

  /**
   * Returns a new item on every call, and its action opens the configure sheet.
   */
  protected JMenuItem getConfigureColumnsMenu(){
    Action menuAction = new AbstractAction(uiRealm().localizer().localize(this, CONFIGURE_COLUMNS_TEXT)) {
      public void actionPerformed(ActionEvent ae)
      {
        presentInsertColumnDialog();
      }
    };
    JMenuItem retVal = new JMenuItem(menuAction);
    return retVal;
  }

  private void _init(MOMCRecordTable table)
  {
    // The listener has to exist before setTableHeader, which attaches it.
    _mouseListener = new _MouseListener();
    _table = table;
    setTableHeader(_table.getTableHeader());
  }

  /**
   * Created on first use and shared by presenting, hiding and the panel's buttons.
   */
  protected MOMCSheetController getSheetController(){
    if(_sheetController == null){
      _sheetController = new MOMCSheetController(uiRealm());
    }
    return _sheetController;
  }
  
  private class _MouseListener extends MouseAdapter implements MouseMotionListener
  {   
    public void mousePressed(MouseEvent me)
    {
      // Only contextual-menu triggers update the target. A press outside any column returns -1 and
      // leaves the previous target unchanged.
      if(MOContextualMenuKit.isContextualMenuTrigger(me))
      {             
        JTableHeader header = (JTableHeader)me.getSource();
        int colIndex = header.columnAtPoint(me.getPoint());

        if(colIndex >= 0)
        {
          TableColumn col = header.getColumnModel().getColumn(colIndex);
          setTargetedColumn(col);
        }
      } 
    } 
    
    public void mouseDragged(MouseEvent me){}
    public void mouseMoved(MouseEvent me){}
  }
  
  /**
   * Passing the same header does nothing. Otherwise the old header loses the listener and its menu
   * kit is disposed before the new header gets fresh ones. Passing null leaves no header attached.
   */
  private void setTableHeader(JTableHeader header)
  {
    if(_header != header)
    {
      if(_header != null)
      {
        _header.removeMouseListener(_mouseListener);
        _contextKit.dispose();
      }
      
      _header = header;
      
      if(header != null)
      {
        _contextKit = new MOContextualMenuKit(uiRealm(), header, "recordview", new _ContextualMenuAugmentation());
        header.addMouseListener(_mouseListener);
      }
    }
  }
  
  protected TableColumn getTargetedColumn()
  {
    return _targetedColumn;
  }
  
  protected void setTargetedColumn(TableColumn col)
  {
    _targetedColumn = col;
  }
}
