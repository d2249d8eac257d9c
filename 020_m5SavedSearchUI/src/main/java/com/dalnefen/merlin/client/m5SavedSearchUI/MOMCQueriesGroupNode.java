/*
 * Represents a saved-search folder in the collections tree and creates new, untitled folders and
 * queries under it. addNewUnitledGroup and addNewUnitledQuery insert a placeholder tree node at
 * once, then queue a _BackgroundCreateQuery on the task runner. The task's doWork asks the parent
 * query group to store a group or query under the placeholder's text. It then hands the stored
 * object to the Swing event thread through __SetQueryNode, which attaches it to the placeholder.
 * If the task reports an error, the placeholder is removed again, so the node returned by the add
 * methods is visible before anything is stored.
 */
package com.dalnefen.merlin.client.m5SavedSearchUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsGroupNode;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsItemNode;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsNode;
import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsNodeListenerInterface;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCQueryGroupInterface;
import com.dalnefen.merlin.core.MOMCQueryInterface;

import javax.swing.SwingUtilities;

public class MOMCQueriesGroupNode extends MOMCAbstractCollectionsGroupNode {
    public final static String QUERY_KEY = "query";
    
    /**
     * Passed to the localizer to obtain the placeholder name for a new query or a new folder.
     */
    public final static String UNTITLED_ITEM_TEXT = "untitled Query";
    public final static String UNTITLED_GROUP_TEXT = "untitled folder";

    public MOMCQueriesGroupNode(MOUIRealm uiRealm, MOMCCollectionsGroupInterface collectionsGroup,
                                 MOMCCollectionsNodeListenerInterface masterListener, boolean shouldLoadChildren
                )
    {
        super(uiRealm, collectionsGroup, masterListener, shouldLoadChildren);
        _init();
    }

    public MOMCQueriesGroupNode(MOUIRealm uiRealm, String groupName,
                                 MOMCCollectionsNodeListenerInterface masterListener)
    {
        super(uiRealm, groupName, masterListener);
        _init();
    }

    /**
     * Called first by the background task's error handler; it does nothing here, so the visible
     * effect of a failure is the removal of the placeholder node.
     */
    public void errorOccurredDuringProcessing(Exception ex) {
    }
    
    /**
     * Factory hook: wraps a stored item in a MOMCQueriesItemNode that reports to the same master
     * listener as this node.
     */
    public MOMCAbstractCollectionsItemNode createChildItem(MOMCCollectionsNodeInterface collectionsNode) {
        return new MOMCQueriesItemNode(uiRealm(), collectionsNode, getMasterListener());
    }

    /**
     * Child folders are created with shouldLoadChildren set to true, so each nested folder
     * requests loading of its own children.
     */
    public MOMCAbstractCollectionsGroupNode createChildGroup(MOMCCollectionsGroupInterface collectionsGroup) {
        return new MOMCQueriesGroupNode(uiRealm(), collectionsGroup, getMasterListener(), true);
    }
    
  
    
    /**
     * This node's collections node must be a MOMCQueryGroupInterface, or the cast below throws
     * ClassCastException; the task stores a group because the placeholder is not a
     * MOMCQueriesItemNode.
     */
    public MOMCQueriesGroupNode addNewUnitledGroup()
    {
        String untitledText = uiRealm().localizer().localize(this, UNTITLED_GROUP_TEXT);
        // The localized text goes through getUniqueVersionOfString before it names the
        // placeholder, and the task later stores the text the placeholder reports when the task is
        // built.
        untitledText = getUniqueVersionOfString(null, untitledText);
        MOMCQueriesGroupNode treeNode = new MOMCQueriesGroupNode(uiRealm(), untitledText, getMasterListener());
        // The child is added before the task is queued, so the tree shows the folder immediately
        // and the error handler can find it by index.
        addChild(treeNode);
        getTaskRunner().addTask(new _BackgroundCreateQuery(
                                                                (MOMCQueryGroupInterface)getCollectionsNode(),
                                                                treeNode, null));
        return treeNode;
    }

    public MOMCQueriesItemNode addNewUnitledQuery(MOMCQueryInterface query)
    {
        // A null query adds nothing and returns null, so callers must check the result.
        if (query == null) return null;
        String untitledText = uiRealm().localizer().localize(this, UNTITLED_ITEM_TEXT);
        untitledText = getUniqueVersionOfString(null, untitledText);
        MOMCQueriesItemNode treeNode = new MOMCQueriesItemNode(uiRealm(), untitledText, getMasterListener());
        addChild(treeNode);
        getTaskRunner().addTask(new _BackgroundCreateQuery(
                                                                (MOMCQueryGroupInterface)getCollectionsNode(),
                                                                treeNode, query));
        return treeNode;
    }
    
    private void _init() {
    }
    
    // Private classes...

    private class _BackgroundCreateQuery extends MOMCAbstractCollectionsNode.BackgroundTask {
        private MOMCAbstractCollectionsNode _treeNode;
        private String _name;
        private MOMCQueryGroupInterface _parentGroup;
        private MOMCQueryInterface _query;

        public _BackgroundCreateQuery (
                MOMCQueryGroupInterface parentGroup,
            MOMCAbstractCollectionsNode treeNode, MOMCQueryInterface query)
        {
            MOMCQueriesGroupNode.this.super(ADDING_OP);
            _parentGroup = parentGroup;
            _treeNode = treeNode;
            // The name is read from toString once, here, so the stored name is the text the node
            // had when the task was queued, not any later edit.
            _name = _treeNode.toString();
            _query = query;
        }

        public ErrorNotification getErrorNotificationObject() {
            return new ErrorNotification() {
                public void errorOccurredDuringProcessing(Exception ex) {
                    MOMCQueriesGroupNode.this.errorOccurredDuringProcessing(ex);
                    // Nothing was stored for the new node, so it leaves the tree again.
                    int index = getIndex(_treeNode);
                    // A negative index means the node is no longer a child of this folder, and
                    // then nothing is removed.
                    if (index >= 0) removeChildTreeNodeAtIndex(_treeNode, index);
                }
            };
        }
        
        ////////////////////////////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////////////////////////////
        public MOMCQueryGroupInterface getParentGroup() {
            return _parentGroup;
        }
        
        ////////////////////////////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////////////////////////////
        public MOMCAbstractCollectionsNode getTreeNode() {
            return _treeNode;
        }
        
        ////////////////////////////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////////////////////////////
        public void doWork()
            throws MOMCException, MOMCCanceledException
        {
            String name = _name;
            Object o;
            // The placeholder's type decides what is stored: an item node produces a query built
            // from _query, and any other node produces a folder.
            if (_treeNode instanceof MOMCQueriesItemNode){
             o= getParentGroup().createChild(name, _query);
            }
            else
            {
             o = getParentGroup().createGroup(name);
            }

            // A null result leaves the placeholder in the tree with no stored object attached and
            // no error reported.
            if (o == null) {
                    return;
            }

            // invokeLater makes setCollectionsNode run on the Swing event thread rather than on
            // the thread that ran doWork.
            SwingUtilities.invokeLater(new __SetQueryNode(_treeNode, (MOMCCollectionsNodeInterface)o));
        }
        
        ////////////////////////////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////////////////////////////
        private class __SetQueryNode implements Runnable {
            private MOMCAbstractCollectionsNode _item;
            private MOMCCollectionsNodeInterface _projNode;
            
            public __SetQueryNode(MOMCAbstractCollectionsNode item,
                                   MOMCCollectionsNodeInterface projNode)
            {
                _item = item;
                _projNode = projNode;
            }
            
            public void run() {
                _item.setCollectionsNode(_projNode);
            }
        }
    }
}
