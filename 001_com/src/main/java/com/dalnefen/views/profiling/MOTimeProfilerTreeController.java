/*
 * Mirrors a time profiler's tokens as nodes of a JTree and keeps the view current while timers
 * run. A listener on the profiler maps each started or stopped token to a tree node, creating it
 * and any missing parent or child nodes on first sight, and sets the node's text to a padded
 * elapsed time plus description. Nodes are changed directly. Helper runnables then move insert
 * notifications, expand, collapse and auto-scroll work onto the Swing event thread, batching calls
 * made before each runs into one pass. The token-to-node map and the root node are shared by all
 * of these steps.
 */
package com.dalnefen.views.profiling;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.util.MOTimeProfiler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class MOTimeProfilerTreeController extends MOUIRealmOwner {
    public MOTimeProfilerTreeController(MOUIRealm uiRealm,
                                        MOTimeProfiler profiler,
                                        JTree treeView) {
        super(uiRealm);
        _init(profiler, treeView);
    }

    public MOTimeProfiler getTimeProfiler() {
        return _profiler;
    }

    public JTree getTreeView() {
        return _treeView;
    }

    /**
     * Pads the elapsed milliseconds to six characters with leading underscores: 42 gives "____42
     * ms - " followed by the description, a negative time gives "______ ms - ", and seven or more
     * digits get no padding.
     */
    protected String getStringForToken(MOTimeProfiler.ProfileToken token) {
        if (token == null) {
            return "";
        }
        String desc = token.getDescription();
        StringBuffer buffer = new StringBuffer(desc.length() + 40);
        // The long elapsed time is narrowed to int before formatting.
        int elapsed = (int)token.getElapsedTime();
        if (elapsed >= 0) {
            String msStr = Integer.toString(elapsed);
            int len = msStr.length();
            for (int i = 0; i < ((6) - len); i++) {
                buffer.append('_');
            }
            buffer.append(msStr);
            buffer.append(" ms - ");
        } else {
            buffer.append("______ ms - ");
        }
        buffer.append(desc);
        return buffer.toString();
    }

    /**
     * Widens fireTreeNodesInserted to public; the body only delegates.
     */
    protected static class ProfilerTreeModel extends DefaultTreeModel {
        public ProfilerTreeModel(TreeNode root) {
            super(root);
        }

        public void fireTreeNodesInserted(Object source, Object[] parentPath, int[] childIndices, Object[] childNodes) {
            super.fireTreeNodesInserted(source, parentPath, childIndices, childNodes);
        }
    }

    protected void addNodeToExpand(TreeNode node) {
        _expander.addNode(node);
    }

    protected void addNodeToCollapse(TreeNode node) {
        _collapser.addNode(node);
    }

    protected void addNodeToReveal(TreeNode node) {
        _revealer.addNode(node);
    }

    /**
     * Links the new node under its parent token's node, or under the root for a token with no
     * parent, then links its child tokens' nodes under it. Nodes are only attached here; the view
     * learns of them later, when the revealer fires insert events.
     */
    protected MutableTreeNode createTreeNodeForToken(MOTimeProfiler.ProfileToken token) {
        DefaultMutableTreeNode retVal = new DefaultMutableTreeNode();
        // Registering before any recursion lets the parent and child lookups below find this node
        // in the map instead of creating it again. This also stops the parent's own child loop
        // from recursing back here.
        _treeNodesByProfileToken.put(token, retVal);

        MOTimeProfiler.ProfileToken parentToken = token.getParentToken();
        if (parentToken != null) {
            MutableTreeNode parentTreeNode = getTreeNodeForToken(parentToken);
            // Creating a missing parent already inserts this node through the parent's child loop,
            // so the index check keeps it from being added twice.
            if (parentTreeNode.getIndex(retVal) < 0) {
                parentTreeNode.insert(retVal, parentTreeNode.getChildCount());
            }
        } else {
            MutableTreeNode rootNode = getRootNode();
            int orgChildCount = rootNode.getChildCount();
            rootNode.insert(retVal, rootNode.getChildCount());
            // When the first top-level node arrives the root goes from empty to non-empty, so a
            // full reload of the model from the root is scheduled on the event thread.
            if (orgChildCount == 0) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        ((DefaultTreeModel) getTreeView().getModel()).reload(getRootNode());
                    }
                });
            }
        }

        MOTimeProfiler.ProfileToken[] children = token.getChildTokens();
        // Children created by the lookup attach themselves to this node as they are created, so
        // only those not yet present are inserted, at their index in token order.
        for (int i = 0; i < children.length; i++) {
            MutableTreeNode childTreeNode = getTreeNodeForToken(children[i]);
            if (retVal.getIndex(childTreeNode) < 0) {
                retVal.insert(childTreeNode, i);
            }
        }
        // Both are only queued; the tree sees the node once the revealer's scheduled run fires its
        // insert event.
        addNodeToReveal(retVal);
        addNodeToExpand(retVal);

        return retVal;
    }

    protected MutableTreeNode getRootNode() {
        // Created lazily and shared by the model installed in setTreeView and by every top-level
        // token node.
        if (_rootNode == null) {
            _rootNode = new DefaultMutableTreeNode();
        }
        return _rootNode;
    }

    protected MutableTreeNode getTreeNodeForToken(MOTimeProfiler.ProfileToken token) {
        MutableTreeNode retVal = (MutableTreeNode)_treeNodesByProfileToken.get(token);
        // A token not yet in the map falls through to createTreeNodeForToken, which registers it.
        if (retVal == null) {
            retVal = createTreeNodeForToken(token);
        }
        return retVal;
    }

    protected void setTimeProfiler(MOTimeProfiler profiler) {
        // Setting the same profiler again does nothing. Otherwise the listener moves from the old
        // profiler to the new one, and null leaves none registered.
        if (_profiler != profiler) {
            if (_profiler != null) {
                _profiler.removeListener(_profilerListener);
            }
            _profiler = profiler;
            if (profiler != null) {
                _profiler.addListener(_profilerListener);
            }
        }
    }

    protected void setTreeView(JTree tree) {
        // The helpers are rebuilt for each tree because each one holds its tree; installing the
        // model makes the tree show the shared root node.
        if (tree != _treeView) {
            if (_treeView != null) {
                _collapser = null;
                _expander = null;
                _revealer = null;
            }
            _treeView = tree;
            if (tree != null) {
                _collapser = new _TreeNodeCollapser(tree);
                _expander = new _TreeNodeExpander(tree);
                _revealer = new _TreeNodeRevealer(tree);
                tree.setModel(new ProfilerTreeModel(getRootNode()));
            }
        }
    }

    /**
     * Both callbacks look up or create the token's node and set its text; a stop also queues the
     * node for collapse.
     */
    private class _ProfilerListener implements MOTimeProfiler.Listener {
        public void timerDidStart(MOTimeProfiler.Event profilerEvent) {
            MOTimeProfiler.ProfileToken token = profilerEvent.getTimeProfilerToken();
            MutableTreeNode node = getTreeNodeForToken(token);
            _updateTreeNodeForToken(node, token);
        }

        public void timerDidStop(MOTimeProfiler.Event profilerEvent) {
            MOTimeProfiler.ProfileToken token = profilerEvent.getTimeProfilerToken();
            MutableTreeNode node = getTreeNodeForToken(token);
            _updateTreeNodeForToken(node, token);
            addNodeToCollapse(node);
        }

        private void _updateTreeNodeForToken(MutableTreeNode treeNode,
                                             MOTimeProfiler.ProfileToken token) {
            treeNode.setUserObject(getStringForToken(token));
        }
    }

    /**
     * Collects nodes and expands or collapses their paths in one event-thread pass. The flag keeps
     * a single run scheduled while nodes pile up.
     */
    private class _TreeNodeDisclosureController implements Runnable {
        public static final int EXPAND_OP = 1;
        public static final int COLLAPSE_OP = 2;
        private boolean _isScheduledToRun;

        public _TreeNodeDisclosureController(JTree treeView, int opCode) {
            _treeView = treeView;
            _operation = opCode;
        }

        public void addNode(TreeNode node) {
            _nodes.add(node);

            if (!_isScheduledToRun) {
                _isScheduledToRun = true;
                SwingUtilities.invokeLater(this);
            }
        }

        public void changeNodeAtPath(TreePath path) {
            if (_operation == EXPAND_OP) {
                _treeView.expandPath(path);
            } else if (_operation == COLLAPSE_OP) {
                _treeView.collapsePath(path);
            }
        }

        public void run() {
            // Cleared before processing so the next addNode schedules a fresh run.
            _isScheduledToRun = false;

            DefaultTreeModel model = (DefaultTreeModel)_treeView.getModel();
            for (Iterator iter = _nodes.iterator(); iter.hasNext(); ) {
                TreeNode node = (TreeNode)iter.next();
                // The path runs from the model's root down to the node, since expandPath and
                // collapsePath need the full TreePath.
                TreePath path = new TreePath(model.getPathToRoot(node));
                changeNodeAtPath(path);
            }
            _nodes.clear();
        }

        private LinkedList _nodes = new LinkedList();
        private int _operation;
        private JTree _treeView;
    }

    private class _TreeNodeCollapser extends _TreeNodeDisclosureController {
        public _TreeNodeCollapser(JTree treeView) {
            super(treeView, COLLAPSE_OP);
        }
    }

    private class _TreeNodeExpander extends _TreeNodeDisclosureController {
        public _TreeNodeExpander(JTree treeView) {
            super(treeView, EXPAND_OP);
        }
    }

    /**
     * Groups newly attached nodes by parent and, on the event thread, fires one insert event per
     * parent, then keeps the view pinned to the bottom if it was already there. It assumes the
     * tree sits in a viewport inside a JScrollPane, as MOTimeProfilerPanel.createScrollPane
     * arranges.
     */
    private class _TreeNodeRevealer implements Runnable {
        private Runnable _autoScroll;
        private boolean _isScheduledToRun;

        public _TreeNodeRevealer(JTree treeView) {
            _treeView = treeView;
            _autoScroll = new Runnable() {
                public void run() {
                    // The tree's parent is the viewport, and the viewport's parent is the scroll
                    // pane.
                    JScrollPane sp = (JScrollPane)_treeView.getParent().getParent();
                    JScrollBar sbar = sp.getVerticalScrollBar();
                    // Runs as a separate queued task so the scroll bar maximum already includes
                    // the rows added by the insert events.
                    sbar.setValue(sbar.getMaximum());
                }
            };
        }

        public void addNode(TreeNode node) {
            TreeNode parentNode = node.getParent();
            List childList = (List)_listsByParent.get(parentNode);
            if (childList == null) {
                childList = new LinkedList();
                _listsByParent.put(parentNode, childList);
            }
            childList.add(node);

            if (!_isScheduledToRun) {
                _isScheduledToRun = true;
                SwingUtilities.invokeLater(this);
            }
        }

        public void run() {
            _isScheduledToRun = false;

            JScrollPane sp = (JScrollPane)_treeView.getParent().getParent();
            JScrollBar sbar = sp.getVerticalScrollBar();
            int extent = sbar.getVisibleAmount(); // TODO: Could use getExtent()
            // Checked before the insert events grow the maximum. With value 600, extent 400 and
            // maximum 1000 the view is at the bottom and will follow new rows; with value 500 it
            // stays where it is.
            boolean shouldAutoScroll = sbar.getValue() + extent >= sbar.getMaximum();

            ProfilerTreeModel model = (ProfilerTreeModel)_treeView.getModel();
            for (Iterator iter = _listsByParent.keySet().iterator(); iter.hasNext(); ) {
                TreeNode parentNode = (TreeNode)iter.next();
                List childList = (List)_listsByParent.get(parentNode);
                // Indices are read now, after all insertions, so each one is the child's current
                // position under its parent.
                int[] indices = new int[childList.size()];
                Iterator childIter = childList.iterator();
                for (int i = 0; i < indices.length; i++) {
                    indices[i] = parentNode.getIndex((TreeNode)childIter.next());
                }
                // Events are fired here because the nodes were inserted without going through the
                // model.
                model.nodesWereInserted(parentNode, indices);
            }

            if (shouldAutoScroll) {
                SwingUtilities.invokeLater(_autoScroll);
            }

            // Emptied so the next batch starts with no pending parents.
            _listsByParent.clear();
        }

        private HashMap _listsByParent = new HashMap();
        private JTree _treeView;
    }

    private void _init(MOTimeProfiler profiler, JTree treeView) {
        // The listener must exist before setTimeProfiler registers it.
        _profilerListener = new _ProfilerListener();
        setTimeProfiler(profiler);
        setTreeView(treeView);
    }

    private MutableTreeNode _rootNode;
    private MOTimeProfilerTreeController._TreeNodeCollapser _collapser;
    private MOTimeProfilerTreeController._TreeNodeExpander _expander;
    private MOTimeProfiler _profiler;
    private MOTimeProfilerTreeController._TreeNodeRevealer _revealer;
    private JTree _treeView;
    /**
     * Weak keys let the map drop entries for tokens no longer referenced elsewhere; the initial
     * capacity is 32.
     */
    private Map _treeNodesByProfileToken = new WeakHashMap(32);
    private _ProfilerListener _profilerListener;

}
