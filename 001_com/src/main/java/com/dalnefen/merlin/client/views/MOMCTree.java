/*
 * Extends the tree so that it keeps a usable selection while its model changes. A selection
 * listener records the row of each new lead path. When nodes are removed, changed or restructured,
 * a deferred task selects that row again, clamped to the last existing row; removing several rows
 * first shifts the remembered row back. Installing a model or a selection model moves the
 * listeners and selects row 0 if the root has children, and gaining focus with no lead row does
 * the same. Its mouse listener selects the closest row on a single click and starts editing on a
 * double-click; the tree also rejects add, remove and delete messages and forwards delete to the
 * root responder context.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOMessageRejectionInterface;
import com.dalnefen.app.MOUIRealm;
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
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class
    MOMCTree
    extends MOTree
    implements MOMessageRejectionInterface,
               MOMCViewResponderMessageConstants
{
    public MOMCTree(MOUIRealm uiRealm)
    {
        super(uiRealm);
        _init();
    }


    public MOMCTree(MOUIRealm uiRealm, TreeModel treeModel)
    {
        super(uiRealm, treeModel);
        _init();
    }


    public boolean isRejectedMessage(Object initiator, String message)
    {
        // These are the literal strings, and they include the values of ADD_ITEM_MESSAGE and
        // REMOVE_ITEM_MESSAGE.
        return(   "addItem".equals(message)
               || "removeItem".equals(message)
               || "delete".equals(message) );
    }


    public void delete(Object sender)
    {
        uiRealm()
            .responderContext()
            .rootContext()
            .passMessageFrom("delete", sender);
    }

    ////////////////////////////////// Update ////////////////////////////////

    public void setModel(TreeModel newModel)
    {
        TreeModel oldModel = getModel();
        super.setModel(newModel);
        // Listeners move only when the model instance actually changes; setting the same model
        // again leaves both listeners and selection alone.
        if(newModel != oldModel)
        {
            if(oldModel != null)
            {
                oldModel.removeTreeModelListener(getTreeModelListener());
            }
            if(newModel != null)
            {
                newModel.addTreeModelListener(getTreeModelListener());
                selectFirstItem();
            }
        }
    }


    public void setSelectionModel(TreeSelectionModel newSelModel)
    {
        TreeSelectionModel oldSelModel = getSelectionModel();
        super.setSelectionModel(newSelModel);
        if(oldSelModel != newSelModel)
        {
            if(oldSelModel != null)
            {
                oldSelModel.removeTreeSelectionListener(getTreeSelectionListener());
            }
            if(newSelModel != null)
            {
                newSelModel.addTreeSelectionListener(getTreeSelectionListener());
                selectFirstItem();
            }
        }
    }


    public void requestFocus()
    {
        super.requestFocus();
        // A negative lead row means nothing is selected, so gaining focus puts the selection on
        // the first row.
        if(getLeadSelectionRow() < 0)
        {
            selectFirstItem();
        }
    }

    ///////////////////////////////// Protected //////////////////////////////

    protected int getLastValidSelectionRow()
    {
        return(_lastValidSelectionRow);
    }


    protected int getMaxRows()
    {
        return(getRowCount());
    }


    protected TreeModelListener getTreeModelListener()
    {
        if(_treeModelListener == null)
        {
            _treeModelListener = new _TreeModelListener();
        }
        return(_treeModelListener);
    }


    protected TreeSelectionListener getTreeSelectionListener()
    {
        if(_treeSelectionListener == null)
        {
            _treeSelectionListener = new _TreeSelectionListener();
        }
        return(_treeSelectionListener);
    }


    protected void selectFirstItem()
    {
        TreeModel model = getModel();
        // Row 0 is selected only when the root has at least one child; with an empty root the
        // selection is left as it is.
        if(model.getChildCount(model.getRoot()) > 0)
        {
            setSelectionInterval(0, 0);
        }
    }


    protected void selectLastValidRow()
    {
        int row = getLastValidSelectionRow();

        int maxRow = getMaxRows() - 1;
        // Example: remembered row 7 with 5 rows left gives maxRow 4, so row 4 is selected; with no
        // rows maxRow is -1 and nothing is selected.
        if(row > maxRow)
        {
            row = maxRow;
        }

        if(row >= 0)
        {
            TreePath path = getPathForRow(row);
            if(path != null)
            {
                // The row is added to the existing selection and made the lead, so callers that
                // want it alone must clear the selection first.
                getSelectionModel().addSelectionPath(path);
                setLeadSelectionPath(path);
            }
        }
    }


    protected void setLastValidSelectionRow(int newVal)
    {
        _lastValidSelectionRow = newVal;
    }


    ///////////////////////////////// Private //////////////////////////////


    private void _init()
    {
        TreeSelectionModel tsMdl = getSelectionModel();

        // Swap the selection model out and back so our selection listener gets attached
        setSelectionModel(new DefaultTreeSelectionModel());
        setSelectionModel(tsMdl);
        addMouseListener(new _MouseListener());
    }


    private class _MouseListener extends MouseAdapter
    {
        public void mouseClicked(MouseEvent ev)
        {
            if(ev.getButton() == ev.BUTTON1)
            {
                Point point = ev.getPoint();
                // The closest path is used, so a click beside or below the rows still targets the
                // nearest row.
                TreePath lastSelPath = getClosestPathForLocation(point.x, point.y);

                if(ev.getClickCount() == 1)
                {
                    if(    (lastSelPath != null)
                        && !getSelectionModel().isPathSelected(lastSelPath) )
                    {
                        clearSelection();
                        selectPath(lastSelPath);
                    }
                }
                else if(ev.getClickCount() == 2)
                {
                    if(!isEditing())
                    {
                        // Editing starts at the closest path only when no edit is already running.
                        startEditingAtPath(lastSelPath);
                    }
                }
            }
        }
    }


    private class _TreeModelListener implements TreeModelListener
    {
        public void treeNodesChanged(TreeModelEvent ev)
        {
            // Deferred to the event queue, so the old selection is dropped and the remembered row
            // chosen again only after this model event has been fully dispatched.
            SwingUtilities.invokeLater(new Runnable(){
                public void run()
                {
                    clearSelection();
                    selectLastValidRow();
                }});
        }


        public void treeNodesInserted(TreeModelEvent ev)
        {
        }


        public void treeNodesRemoved(TreeModelEvent ev)
        {
            // Example: remembered row 5 with three children removed gives 5 - 2 = 3; a single
            // removal leaves the row unchanged, and a negative result is clamped to 0.
            int nCells = ev.getChildIndices().length;

            if(nCells > 1)
            {
                int newRow = getLastValidSelectionRow();
                newRow -= (nCells - 1);
                if(newRow < 0)
                {
                    newRow = 0;
                }
                setLastValidSelectionRow(newRow);
            }
            // Unlike the changed and structure handlers, removal keeps the existing selection and
            // adds the remembered row to it.
            _selectLastValidRow();
        }


        public void treeStructureChanged(TreeModelEvent ev)
        {
            SwingUtilities.invokeLater(new Runnable(){
                public void run()
                {
                    clearSelection();
                    selectLastValidRow();
                }});
        }


        private void _selectLastValidRow()
        {
            SwingUtilities.invokeLater(new Runnable(){
                public void run()
                {
                    selectLastValidRow();
                }});
        }
    }


    private class _TreeSelectionListener implements TreeSelectionListener
    {
        public void valueChanged(TreeSelectionEvent ev)
        {
            JTree tree = MOMCTree.this;
            TreePath leadPath = ev.getNewLeadSelectionPath();
            if(leadPath != null)
            {
                // Paths that are not currently displayed give -1 and leave the remembered row
                // unchanged.
                int row = tree.getRowForPath(leadPath);
                if(row >= 0)
                {
                    setLastValidSelectionRow(row);
                }
            }
        }
    }

    /**
     * Stays -1 until the first selection, and selectLastValidRow ignores negative rows.
     */
    private int _lastValidSelectionRow = -1;
    private TreeModelListener _treeModelListener;
    private TreeSelectionListener _treeSelectionListener;
}
