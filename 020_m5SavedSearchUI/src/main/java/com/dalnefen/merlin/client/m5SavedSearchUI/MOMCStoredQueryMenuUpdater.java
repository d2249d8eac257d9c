/*
 * Keeps a Swing menu in step with a tree model of stored queries. populateMenu fills the menu from
 * the root's children, and addMenuItem recurses so that each non-leaf node becomes a submenu
 * holding its children. A listener on the model turns every change event into updateMenuForNode.
 * That method queues one rebuild per node on the event thread, and the rebuild clears and refills
 * only the affected menu. The constructor creates the listener before attaching the model, so the
 * model's listener is registered from the start.
 */
package com.dalnefen.merlin.client.m5SavedSearchUI;

import com.dalnefen.app.MOSharedJMenu;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5QuerySupport.MOMCQueryMenuUpdater;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

public class MOMCStoredQueryMenuUpdater extends MOMCQueryMenuUpdater {

    private TreeModelListener _treeModelListener;
    private TreeModel _model;
    /**
     * Nodes whose rebuild is queued but has not run yet, so repeated events for the same node
     * cause only one rebuild.
     */
    private HashSet _pendingUpdatesSet = new HashSet();

    /**
     * Designated initializer.
     */
    public MOMCStoredQueryMenuUpdater(MOUIRealm uiRealm, JMenu menu,
                                      String firstResponderMessage,
                                      TreeModel model) {

        super(uiRealm, firstResponderMessage);
        _init(menu, model);
    }

    public TreeModel queryModel() {
        return _model;
    }

    public void populateMenu() {

        TreeNode root = (TreeNode)queryModel().getRoot();
        if ( root != null ) {
            populateWithItems(getChildrenOfNode(root));
        }
    }

    protected TreeNode[] getChildrenOfNode(TreeNode node) {

        int             count = node.getChildCount(),
                        i = 0;
        ArrayList       retVal = new ArrayList(count);
        Enumeration     childEnum = node.children();

        while ( i < count && childEnum.hasMoreElements() ) {
            TreeNode    child = (TreeNode)childEnum.nextElement();

            retVal.add(child);
        }
        // Children are returned in enumeration order, and a node with no children yields an empty
        // array.
        return (TreeNode [ ])retVal.toArray(new TreeNode [retVal.size()]);
    }

    protected void setQueryModel(TreeModel model) {

        // Passing the current model again does nothing, so the listener is never registered twice
        // on one model.
        if ( model != _model ) {
            if ( _model != null ) {
                _model.removeTreeModelListener(_treeModelListener);
            }
            _model = model;
            if ( model != null ) {
                _model.addTreeModelListener(_treeModelListener);
            }
        }
    }

    protected void updateMenuForNode(final TreeNode node) {

        // For example, three insert events for the same folder before the event thread runs
        // schedule a single rebuild.
        if ( !_pendingUpdatesSet.contains(node) ) {
            _pendingUpdatesSet.add(node);
            SwingUtilities.invokeLater( new Runnable() { 
                public void run() { updateMenuForNodeImpl(node); }
            } );
        }
    }

    protected void updateMenuForNodeImpl(TreeNode node) {

        // The node is removed before rebuilding, so an event that arrives during or after the
        // rebuild queues a fresh one.
        _pendingUpdatesSet.remove(node);
        JMenuItem menuItem = menuItemForQueryObject(node);
        // A node with no menu item of its own, such as the root, maps to the top-level menu.
        if ( menuItem == null ) {
            menuItem = getMenu();
        }
        // A leaf's item is a plain JMenuItem, so a leaf has no submenu to rebuild.
        if (JMenu.class.isInstance(menuItem)) {
            JMenu   menu = (JMenu)menuItem;

            removePopulatedMenuItemsForMenu(menu);
            // Only the top-level menu gets a separator ahead of the populated items.
            if ( menu == getMenu() ) {
                addMenuSeparatorIfNeeded(menu);
            }
            populateWithItemsForMenu(getChildrenOfNode(node), menu);
        }
    }

    protected void addMenuItem(JMenu menu, JMenuItem item, Object queryObj) {

        if ( item == null ) return;
        // Null text is replaced with an empty string before the item is added.
        if ( item.getText() == null ) {
            item.setText("");
        }

        TreeNode    node = (TreeNode)queryObj;

        super.addMenuItem(menu, item, queryObj);
        // createMenuItemForObject makes a MOSharedJMenu for every non-leaf node, so this cast
        // holds, and the recursion builds the whole subtree depth-first.
        if ( !node.isLeaf() ) {
            populateWithItemsForMenu(getChildrenOfNode(node), (JMenu)item);
        }
    }


    protected JMenuItem createMenuItemForObject(Object queryObj, JMenu menu) {
        JMenuItem retVal = null;
        TreeNode    node = (TreeNode)queryObj;
        if ( ! node.isLeaf() ) {
            String  title = queryObj.toString();

            if ( title == null ) title = "";
            retVal = new MOSharedJMenu();
          retVal.setText(title);
        } else {
            retVal = super.createMenuItemForObject(queryObj, menu);
        }
        return retVal;
    }

    //
    // Private section
    //

    private void _init(JMenu menu, TreeModel model) {

        // The listener must exist before setQueryModel runs, because setQueryModel registers it on
        // the model.
        _treeModelListener = new _TreeModelListener();
        setQueryModel(model);
        setMenu(menu);
    }

    private class _TreeModelListener implements TreeModelListener {

        public void treeNodesChanged(TreeModelEvent e) {

            // For changed, inserted and removed events, Swing's event path ends at the parent, so
            // the parent's menu is rebuilt; for a structure change, it ends at the changed node
            // itself.
            updateMenuForNode((TreeNode)e.getTreePath().getLastPathComponent());
        }

        public void treeNodesInserted(TreeModelEvent e) {

            updateMenuForNode((TreeNode)e.getTreePath().getLastPathComponent());
        }

        public void treeNodesRemoved(final TreeModelEvent e) {

            // Unlike the other callbacks, this one defers the updateMenuForNode call itself to a
            // later event-queue pass, so the pending-set check and the scheduling both happen
            // then.
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    updateMenuForNode((TreeNode)e.getTreePath().getLastPathComponent());
                }
            } );
        }

        public void treeStructureChanged(TreeModelEvent e) {

            updateMenuForNode((TreeNode)e.getTreePath().getLastPathComponent());
        }
    }
}
