/*
 * Shows keywords in a tree and tries to keep a row selected while the model changes. A selection
 * listener records the lead row of each new selection. A model listener, attached through the
 * overridden setModel, reselects that row after removals, changes and structure changes, clamped
 * to the last row. Single clicks select only the clicked row and double clicks start editing. The
 * add, remove and delete messages are refused, and delete is passed to the root responder context.
 */
package com.dalnefen.merlin.client.m5KeywordMaintenance;

import com.dalnefen.app.MOMessageRejectionInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCResponderMessageConstants;
import com.dalnefen.views.MOTree;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class MOMCKeywordListTree extends MOTree
  implements MOMessageRejectionInterface, MOMCResponderMessageConstants {

// Member variables
  private int _lastValidSelectionRow = -1;
  private TreeModelListener _treeModelListener;
  private TreeSelectionListener _treeSelectionListener;
  
// Constructors
  public MOMCKeywordListTree(MOUIRealm uiRealm) {
    super(uiRealm);
    _init();
  }
  
  public MOMCKeywordListTree(MOUIRealm uiRealm, TreeModel model) {
    super(uiRealm, model);
    _init();
  }
  
// Accessing
  public boolean isRejectedMessage(Object sender, String message) {
    return ( "addItem".equals(message) ||
             "removeItem".equals(message) ||
             "delete".equals(message) );
  }
  
//Modifying
  public void delete(Object sender) {
    uiRealm().responderContext().rootContext().passMessageFrom("delete", sender);
  }
  
  /**
   * Moves the one shared model listener from the old model to the new, so it never listens to two
   * models at once.
   */
  public void setModel(TreeModel model) {
    TreeModel oldModel = getModel();
    super.setModel(model);
    if ( model != oldModel ) {
      if ( oldModel != null )
        oldModel.removeTreeModelListener(getTreeModelListener());
      if ( model != null )
        model.addTreeModelListener(getTreeModelListener());
    }
  }
  
  public void setSelectionModel(TreeSelectionModel selModel) {
    TreeSelectionModel oldSelModel = getSelectionModel();
    super.setSelectionModel(selModel);
    if ( oldSelModel != selModel ) {
      if ( oldSelModel != null )
        oldSelModel.removeTreeSelectionListener(getTreeSelectionListener());
      if ( selModel != null )
        selModel.addTreeSelectionListener(getTreeSelectionListener());
    }
  }
  
  protected void configureCellRendererIcons(TreeCellRenderer renderer) {
    if ( DefaultTreeCellRenderer.class.isInstance(renderer) ) {
      DefaultTreeCellRenderer dr = (DefaultTreeCellRenderer)renderer;
      // Leaf rows get no icon; renderers of other types are left unchanged.
      dr.setLeafIcon(null);
    }
  }
  
  protected int getLastValidSelectionRow() {
    return _lastValidSelectionRow;
  }
  
  /**
   * With a keyword tree model, the manager's keyword count bounds the rows; other models fall back
   * to the visible row count.
   */
  protected int getMaxRows() {
    TreeModel model = getModel();
    if ( model instanceof MOMCKeywordTreeModel ) {
      return ((MOMCKeywordTreeModel)model).getKeywordListManager().getKeywordCount();
    }
    return getRowCount();
  }
  
  protected TreeModelListener getTreeModelListener() {
    if ( _treeModelListener == null ) {
      _treeModelListener = new _TreeModelListener();
    }
    return _treeModelListener;
  }
  
  protected TreeSelectionListener getTreeSelectionListener() {
    if ( _treeSelectionListener == null ) {
      _treeSelectionListener = new _TreeSelectionListener();
    }
    return _treeSelectionListener;
  }
  
  protected void selectLastValidRow() {
    int row = getLastValidSelectionRow();
    int maxRow = getMaxRows() - 1;
    // Clamps to the last row: a remembered row 10 with 8 rows selects row 7, and with no rows
    // maxRow is -1, so nothing is selected. The path is added to the selection, so callers that
    // replace it clear first.
    if ( row > maxRow ) {
      row = maxRow;
    }
    if ( row >= 0 ) {
      TreePath path = getPathForRow(row);
      if ( path != null ) {
        getSelectionModel().addSelectionPath(path);
        setLeadSelectionPath(path);
      }
    }
  }
  
  protected void setLastValidSelectionRow(int row) {
    _lastValidSelectionRow = row;
  }

//Private
  private void _init() {
    // Setting a fresh model and then the original again makes the overridden setSelectionModel see
    // a change and attach the selection listener to the original model.
    TreeSelectionModel selModel = getSelectionModel();
    setSelectionModel(new DefaultTreeSelectionModel());
    setSelectionModel(selModel);
    
    addMouseListener(new _MouseListener());
    
    configureCellRendererIcons(getCellRenderer());
  }

//Inner classes
  private class _MouseListener extends MouseAdapter {
    public void mouseClicked(MouseEvent me) {
      if ( me.getButton() == MouseEvent.BUTTON1 ) {
        Point p = me.getPoint();
        TreePath path = getClosestPathForLocation(p.x, p.y);
        
        // A single click on an unselected row replaces the selection, while a click on a selected
        // row keeps a multi-selection. Taking the closest path means a click below the last row
        // picks that row.
        if ( me.getClickCount() == 1 ) {
          if ( path != null &&
               !(getSelectionModel().isPathSelected(path)) ) {
            clearSelection();
            selectPath(path);
          }
        } else if ( me.getClickCount() == 2 && !(isEditing()) ) {
          startEditingAtPath(path);
        }
      }
    }
    
  }
  
  private class _TreeModelListener implements TreeModelListener {
    public void treeNodesChanged(TreeModelEvent te) {
      // Deferred so the tree has processed the change before rows are looked up.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          clearSelection();
          selectLastValidRow();
        }
      });
    }
    
    public void treeNodesInserted(TreeModelEvent te) {
    }
    
    public void treeNodesRemoved(TreeModelEvent te) {
      int numRemoved = te.getChildIndices().length;
      // Removing n rows moves the remembered row back by n-1, floored at 0, e.g. row 5 with 3
      // removed becomes 3. After a single removal the row stays, so the next row takes its place.
      if ( numRemoved > 1 ) {
        int lastValidRow = getLastValidSelectionRow();
        lastValidRow -= (numRemoved - 1);
        if ( lastValidRow < 0 ) lastValidRow = 0;
        setLastValidSelectionRow(lastValidRow);
      }
      _selectLastValidRow();
    }
    
    public void treeStructureChanged(TreeModelEvent te) {
      clearSelection();
      selectLastValidRow();
    }
    
    private void _selectLastValidRow() {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() { selectLastValidRow(); }
      });
    }
    
  }
  
  private class _TreeSelectionListener implements TreeSelectionListener {
    public void valueChanged(TreeSelectionEvent te) {
      JTree tree = MOMCKeywordListTree.this;
      TreePath path = te.getNewLeadSelectionPath();
      // A cleared selection has no lead path and is ignored, so the remembered row survives the
      // clearSelection calls in the model listener.
      if ( path != null ) {
        int leadIndex = tree.getRowForPath(path);
        if ( leadIndex >= 0 )
          setLastValidSelectionRow(leadIndex);
      }
    }
    
  }

}
