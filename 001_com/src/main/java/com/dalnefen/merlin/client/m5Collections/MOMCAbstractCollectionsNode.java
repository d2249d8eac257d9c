/*
 * Presents a backing collections node as a Swing MutableTreeNode and keeps the two in step: tree
 * edits update the local tree at once and queue matching changes to the backing node on a shared
 * background task runner. Children are held in a sorted list that is created and filled by the
 * subclass's loadChildren the first time it is needed, ordered by a comparator taken from the root
 * node. Each queued BackgroundTask marks an operation kind as in progress when it is built and
 * clears the mark on the Swing event thread when it ends. Errors are reported back to the node and
 * posted as general notifications. Renames reported by the backing node come back through an inner
 * listener, which re-sorts the tree node among its siblings on the event thread.
 */
package com.dalnefen.merlin.client.m5Collections;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOSortedList;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.util.event.MOEventListenerTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Subclasses decide whether the node may hold children and supply loadChildren to fill the list.
 * Every parent and child in the tree is assumed to be of this type, since setParent, children
 * lookups and getTaskRunner cast to it.
 */
public abstract class  MOMCAbstractCollectionsNode extends MOUIRealmOwner 
                                                    implements MutableTreeNode 
{
    /**
     * Operation markers compared by identity in the in-progress list; a BackgroundTask passes one
     * to its constructor, which marks it before the task runs.
     */
    public static final Object                             ADDING_OP = new Object(),
                                                          LOADING_OP = new Object(),
                                                         REMOVING_OP = new Object(),
                                                            RENAME_OP = new Object();
    private MOEventListenerTracker                      _eventListenerTracker;
    private MOMCCollectionsNodeInterface                _collectionsNode;
    /**
     * Holds a name set by setUserObject before a backing node exists; setCollectionsNode applies
     * it once a node arrives and then clears it.
     */
    private String                                                _name; // for temp use if _collectionsNode is null
    private MOMCAbstractCollectionsNode                       _parent;
    /**
     * The master listener; it is also attached to every child added through addChildTreeNode and
     * detached from children removed through removeChildTreeNodeAtIndex.
     */
    private MOMCCollectionsNodeListenerInterface       _initialListener;
    /**
     * Registered on whichever backing node is current so that backing renames reach this tree
     * node.
     */
    private _CollectionsListener                          _collectionsListener;
    /**
     * Only the root normally creates one; descendants reuse the root's runner through
     * getTaskRunner.
     */
    private MOTaskRunner                                      _taskRunner;
    /**
     * The children list is null until first requested; the progress list is null until the first
     * operation is marked.
     */
    private List                                              _childrenList, _opProgressList;
    private SortComparatorProvider                _sortComparatorProvider;
    
    public MOMCAbstractCollectionsNode(MOUIRealm uiRealm, MOMCCollectionsNodeInterface node, MOMCCollectionsNodeListenerInterface masterListener) {
        super(uiRealm);
        _init(node, masterListener);
    }
    
    abstract public boolean getAllowsChildren();
    abstract public boolean isLeaf();
    
    abstract public void loadChildren();
    
    abstract public void errorOccurredDuringProcessing(Exception ex);

    synchronized public MOMCCollectionsNodeInterface getCollectionsNode() {
        return _collectionsNode;
    }

    /**
     * Swaps the backing-node listener from the old node to the new one. If a name was stored while
     * no node was set, that name is queued as a rename when it differs from the node's own name,
     * and the stored name is then dropped.
     */
    synchronized public void setCollectionsNode(MOMCCollectionsNodeInterface node) {
        if (node != _collectionsNode) {
            if (_collectionsNode != null) {
                _collectionsNode.removeListener(_collectionsListener);
            }
            _collectionsNode = node;
            if (node != null) {
                node.addListener(_collectionsListener);
                if (_name != null) {
                    if (!node.getName().equals(_name)) {
                        renameCollectionsNodeTo(_name);
                    }
                    _name = null;
                }
            }
        }
    }
    
    public SortComparatorProvider getSortComparatorProvider() {
        return _sortComparatorProvider;
    }
    
    /**
     * Read only from the root, and only when a children list is first created, so a new provider
     * affects only lists built after it is set.
     */
    public void setSortComparatorProvider(SortComparatorProvider provider) {
        _sortComparatorProvider = provider;
    }

    /**
     * If the children have not been loaded yet, this first creates the list and runs loadChildren,
     * then empties it.
     */
    public void clearChildren() {
        getChildrenList().clear();
    }

    /**
     * Queues the backing add on the task runner and inserts the tree node right away, so the tree
     * shows the child before the background work has finished.
     */
    public void addChild(final MOMCAbstractCollectionsNode node) {
        addChildCollectionsNode(node.getCollectionsNode());
        addChildTreeNode(node);
    }
    
    /**
     * The tree node is removed only when removeChildCollectionsNode accepts the removal; it
     * returns false when this node's backing node is not a group, and the tree is then left
     * unchanged.
     */
    public void removeChildAtIndex(final MOMCAbstractCollectionsNode child, int index) {
        if (removeChildCollectionsNode(child.getCollectionsNode())) {
            removeChildTreeNodeAtIndex(child, index);
        }
    }
    
    /**
     * Detaches this node from its current tree parent without queuing a backing delete, moves it
     * onto the new parent's master listener when that listener differs, then inserts it there. The
     * insert queues a backing add unless the backing node is already under the new group. The
     * index 0 is ignored, since the sorted list decides the position.
     */
    public void moveChildToParent(final MOMCAbstractCollectionsGroupNode newParent) {
        if (newParent == null) {
            return;
        }
        final MOMCAbstractCollectionsGroupNode curParent = (MOMCAbstractCollectionsGroupNode)getParent();
        if (newParent.equals(curParent)) {
            return;
        }
        if (curParent != null) {
            curParent.removeChildTreeNodeAtIndex(this, curParent.getIndex(this));
        }
        final Object curListener  = getMasterListener();
        final MOMCCollectionsNodeListenerInterface otherListener = newParent.getMasterListener();
        if (curListener != otherListener && otherListener != null && !otherListener.equals(curListener)) {
            setMasterListener(otherListener);
        }
        newParent.insert(this, 0);
    }
    
    /**
     * Depth-first search of the subtree. Going through children() makes every node that allows
     * children create and load its list, so the search can load the whole subtree.
     */
    public MOMCAbstractCollectionsNode findNodeForCollectionsNode(MOMCCollectionsNodeInterface collectionsNode) {
        if (collectionsNode == null) {
            return null;
        }
        if (collectionsNode.equals(getCollectionsNode())) {
            return this;
        }
        MOMCAbstractCollectionsNode retVal = null;
        Enumeration childEnum = children();
        while (childEnum.hasMoreElements()) {
            MOMCAbstractCollectionsNode child = (MOMCAbstractCollectionsNode)childEnum.nextElement();
            retVal = child.findNodeForCollectionsNode(collectionsNode);
            if (retVal != null) {
                break;
            }
        }
        return retVal;
    }
    
    /**
     * Unlike findNodeForCollectionsNode, this never triggers loading: a node whose children are
     * not loaded ends the search on that branch. At each level it checks all direct children
     * before descending into any of them.
     */
    public MOMCAbstractCollectionsNode findDescendantWithIdentifier(long nodeID) {
        MOMCCollectionsNodeInterface cNode = getCollectionsNode();
        if (cNode == null) {
            return null;
        }
        if (cNode.getIdentifier() == nodeID) {
            return this;
        }
        if (getAllowsChildren()) {
            if (!areChildrenLoaded()) {
                return null;
            }
            List children = getChildrenList();
            if (children == null) {
                return null;
            }
            // check if the children are the ones were looking for...
            Iterator childIter = children.iterator();
            MOMCAbstractCollectionsNode treeNode;
            while (childIter.hasNext()) {
                treeNode = (MOMCAbstractCollectionsNode)childIter.next();
                cNode = treeNode.getCollectionsNode();
                if (cNode != null && cNode.getIdentifier() == nodeID) {
                    return treeNode;
                }
            }
            // lets check the descendants...
            MOMCAbstractCollectionsNode retVal;
            childIter = children.iterator();
            while (childIter.hasNext()) {
                treeNode = (MOMCAbstractCollectionsNode)childIter.next();
                if (treeNode.getAllowsChildren()) {
                    retVal = treeNode.findDescendantWithIdentifier(nodeID);
                    if (retVal != null) {
                        return retVal;
                    }
                }
            }
        }
        return null;
    }
    
    // TreeNode related
    
    public MOMCAbstractCollectionsNode getRoot() {
        // Climbs parent links until none is left; the topmost node is returned when it is of this
        // type, otherwise null.
        TreeNode prevNode, curNode;
        prevNode = curNode = this;
        while (curNode != null) {
            prevNode = curNode;
            curNode = curNode.getParent();
        }
        if (prevNode instanceof MOMCAbstractCollectionsNode) {
            return (MOMCAbstractCollectionsNode)prevNode;
        }
        return null;
    }
    
    /**
     * Adds " 2", " 3" and so on to the original text until no sibling has the same name ignoring
     * case; nodeToName itself is skipped so it does not clash with its own name. Example: text
     * "Foo" with siblings "Foo" and "foo 2" tries "Foo 2", which clashes with "foo 2", then
     * returns "Foo 3". A node that allows children checks its own children, otherwise its
     * parent's; without a parent the text comes back unchanged.
     */
    public String getUniqueVersionOfString(TreeNode nodeToName, String text) {
        String orgText = text;
        int count = 1;
        boolean isUnique;
        Enumeration childEnum;
        do {
            isUnique = true;
            // gather children
            if (getAllowsChildren()) {
                childEnum = children();
            } else {
                TreeNode parent = getParent();
                if (parent != null) {
                    childEnum = parent.children();
                } else {
                    return text;
                }
            }
            // check to see if the text is unique for each child
            MOMCAbstractCollectionsNode childNode;
            String childName;
            while (childEnum.hasMoreElements()) {
                childNode = (MOMCAbstractCollectionsNode)childEnum.nextElement();
                childName = childNode.toString();
                if (childName.equalsIgnoreCase(text) && !childNode.equals(nodeToName)) {
                    isUnique = false;
                    break;
                }
            }
            if (!isUnique) {
                // setup a new potential name and try again
                text = orgText + " " + (++count);
            }
        } while (!isUnique);
        return text;
    }
    
    /**
     * Loads the children on first use through getChildrenList; a node that cannot have children
     * returns an empty enumeration.
     */
    public Enumeration children() {
        if (getAllowsChildren()) {
            return new EnumerationFromIterator(getChildrenList().iterator());
        } else {
            return new EnumerationFromIterator();
        }
    }
    
    public TreeNode getChildAt(int index) {
        if (getAllowsChildren()) {
            return (TreeNode)getChildrenList().get(index);
        } else {
            return null;
        }
    }
    
    public int getChildCount() {
        if (getAllowsChildren()) {
            return getChildrenList().size();
        } else {
            return 0;
        }
    }
    
    public int getIndex(TreeNode child) {
        if (getAllowsChildren()) {
            return getChildrenList().indexOf(child);
        } else {
            return -1;
        }
    }
    
    public TreeNode getParent() {
        return _parent;
    }

    /**
     * The index is ignored because the sorted children list places the node itself; the insert
     * also queues a backing add through addChild.
     */
    public void insert(MutableTreeNode node, int index) {
        if (getAllowsChildren()) {
            addChild((MOMCAbstractCollectionsNode)node);
        }
    }
    
    public void remove(int index) {
        if (getAllowsChildren()) {
            final MOMCAbstractCollectionsNode child = (MOMCAbstractCollectionsNode)getChildrenList().get(index);
            removeChildAtIndex(child, index);
        }
    }
    
    public void remove(MutableTreeNode child) {
        if (getAllowsChildren()) {
            int index = getChildrenList().indexOf(child);
            removeChildAtIndex((MOMCAbstractCollectionsNode)child, index);
        }
    }
    
    public void removeFromParent() {
        MutableTreeNode parent = (MutableTreeNode)getParent();
        if (parent != null) {
            parent.remove(this);
        }
    }
    
    public void setParent(MutableTreeNode parent) {
        _parent = (MOMCAbstractCollectionsNode)parent;
    }
    
    /**
     * Only String values are handled. The name is first made unique among the siblings, and
     * nothing happens when it equals the current name. With a backing node a rename task is
     * queued, so toString shows the old name until the backing node changes; without one the name
     * is stored for setCollectionsNode to apply.
     */
    public void setUserObject(Object obj) {
        if (obj instanceof String) {
            String oldName = toString(), newName = (String)obj;
            TreeNode parent = getParent();
            if (parent instanceof MOMCAbstractCollectionsNode) {
                newName = ((MOMCAbstractCollectionsNode)parent).getUniqueVersionOfString(this, (String)obj);
            }
            if (!newName.equals(oldName)) {
                MOMCCollectionsNodeInterface cNode = getCollectionsNode();
                if (cNode != null) {
                    renameCollectionsNodeTo(newName);
                } else {
                    _name = newName;
                }
            }
        }
    }
    
    /**
     * Shows the backing node's name, else the stored temporary name, else Object's default text.
     */
    public String toString() {
        MOMCCollectionsNodeInterface node = getCollectionsNode();
        String text;
        if (node != null) {
            text = node.getName();
        } else {
            text = _name;
        }
        if (text != null) {
            return text;
        } else {
            return super.toString();
        }
    }
    
    // support for MOMCCollectionsNodeListenerInterface 

    public MOMCCollectionsNodeListenerInterface getMasterListener() {
        return _initialListener;
    }
    
    /**
     * Moves the registration from the old master listener to the new one. Children already
     * attached keep the listener they were given.
     */
    public void setMasterListener(MOMCCollectionsNodeListenerInterface listener) {
        if (listener != _initialListener) {
            if (_initialListener != null) {
                removeNodeListener(_initialListener);
            }
            _initialListener = listener;
            if (listener != null) {
                addNodeListener(listener);
            }
        }
    }    
    
    public void addNodeListener(MOMCCollectionsNodeListenerInterface l) {
        // Removing first means that repeated calls leave a single registration of the same
        // listener.
        getEventListenerTracker().removeListener(l); // first remove, then add...
        getEventListenerTracker().addListener(l);
    }
    
    public void removeNodeListener(MOMCCollectionsNodeListenerInterface l) {
        getEventListenerTracker().removeListener(l);
    }
    
    // fire message section...
    
    public void fireChildrenWereLoaded(TreeNode[] originalChildren) {
        // Dispatched through the tracker to the listeners registered on this node; the
        // renamed-node event uses the child, not this node, as its source.
        getEventListenerTracker().dispatchEvent(new MOMCCollectionsNodeEvent(this, "childrenWereLoaded", originalChildren));
    }
    
    public void fireChildWasAdded(MOMCAbstractCollectionsNode child, int index) {
        getEventListenerTracker().dispatchEvent(new MOMCCollectionsNodeEvent(this, "childWasAdded", child, index));
    }
    
    public void fireChildWasRemoved(MOMCAbstractCollectionsNode child, int index) {
        getEventListenerTracker().dispatchEvent(new MOMCCollectionsNodeEvent(this, "childWasRemoved", child, index));
    }
    
    public void fireNodeWasRenamed(MOMCAbstractCollectionsNode child, String originalName, int originalIndex, int curIndex) {
        getEventListenerTracker().dispatchEvent(new MOMCCollectionsNodeEvent(child, "nodeWasRenamed", originalName, originalIndex, curIndex));
    }
    
    public void clearOperationInProgress(Object opObj) {
        if (_opProgressList != null) {
            _opProgressList.remove(opObj);
        }
    }
    
    /**
     * When this node has no runner of its own it climbs to the root and uses the root's runner,
     * creating it there if needed, so all nodes in one tree share a single runner. Only a node
     * with no parent builds its own runner, named after its current display text.
     */
    public MOTaskRunner getTaskRunner() {
        MOTaskRunner retVal = _taskRunner;
        if (retVal == null) {
            MOMCAbstractCollectionsNode node = this, parentNode;
            do {
                parentNode = (MOMCAbstractCollectionsNode)node.getParent();
                if (parentNode == null) {
                    if (node != this) { // if it isn't us it must be the root and therefore has a task runner
                        retVal = node.getTaskRunner();
                    }
                    break;
                }
                node = parentNode;
            } while (node != null && retVal == null);
            if (retVal == null) {
                _taskRunner = new MOTaskRunner(toString());
                retVal = _taskRunner;
            }
        }
        return retVal;
    }
    
    public boolean isOperationInProgress(Object opObj) {
        boolean retVal = false;
        if (_opProgressList != null) {
            retVal = _opProgressList.indexOf(opObj) >= 0;
        }
        return retVal;
    }
    
    /**
     * Each marker is stored once however many tasks of that kind are queued, so the first of them
     * to finish clears the mark for that kind.
     */
    public void markOperationInProgress(Object opObj) {
        if (_opProgressList == null) {
            _opProgressList = new ArrayList(8);
        }
        if (_opProgressList.indexOf(opObj) < 0) {
            _opProgressList.add(opObj);
        }
    }
    
    public int hasCode() {
        return toString().hashCode();
    }

    /**
     * Matches equals: nodes with equal backing nodes share a hash; a node with no backing node
     * uses its identity hash.
     */
    public int hashCode() {
        MOMCCollectionsNodeInterface cNode = getCollectionsNode();
        return cNode != null ? cNode.hashCode() : System.identityHashCode(this);
    }

    /**
     * A node with no backing node is equal only to itself; otherwise two nodes are equal when
     * their backing nodes are equal, which hashCode matches.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        MOMCCollectionsNodeInterface cNode = getCollectionsNode();
        if (cNode != null && other instanceof MOMCAbstractCollectionsNode) {
            MOMCCollectionsNodeInterface cNodeOther = ((MOMCAbstractCollectionsNode)other).getCollectionsNode();
            return cNode.equals(cNodeOther);
        } else {
            return false;
        }
    }

    /// ----------------------- internals ----------------------
    
    protected void addChildCollectionsNode(final MOMCCollectionsNodeInterface cNode) {
        // Nothing is queued when the backing node is already a child of this node's backing group,
        // so adding a tree node for an existing backing child does not add it again.
        if (cNode == null) {
            return;
        }
        final MOMCCollectionsGroupInterface cNodeParent = (MOMCCollectionsGroupInterface)cNode.getParent();
        if (cNodeParent != null && cNodeParent.equals(getCollectionsNode())) {
            return;
        }
        getTaskRunner().addTask(new _AddTask(cNode));
    }
    
    protected void addChildTreeNode(final MOMCAbstractCollectionsNode node) {
        // The parent is set before the node goes into the sorted list, and the index is read after
        // insertion because the comparator, not the caller, decides the position.
        node.setParent(this);
        List list = getChildrenList();
        list.add(node);
        node.addNodeListener(getMasterListener());
        fireChildWasAdded(node, list.indexOf(node));
    }

    protected boolean areChildrenLoaded() {
        return _childrenList != null;
    }
    
    protected List createChildrenList() {
        // The comparator is fixed when the list is created; a later provider change leaves
        // existing lists in their old order.
        final List retVal = new MOSortedList(getChildrenListComparator());
        return retVal;
    }
    
    /**
     * Uses the root's provider, so the whole tree shares one ordering; the backing-node comparator
     * is used when no provider exists or it supplies no comparator.
     */
    protected Comparator getChildrenListComparator() {
        Comparator comparator = null;
        SortComparatorProvider provider = getRoot().getSortComparatorProvider();
        if (provider != null) {
            comparator = provider.getSortComparator();
        }
        if (comparator == null) {
            comparator = new MOMCCollectionsComparator();
        }
        return comparator;
    }
    
    protected List getChildrenList() {
        // The list is stored before loadChildren runs, so any call made from loadChildren that
        // reaches getChildrenList finds this list instead of starting another load.
        if (_childrenList == null) {
            _childrenList = createChildrenList();
            loadChildren();
        }
        return _childrenList;
    }
    
    protected MOEventListenerTracker getEventListenerTracker() {
        if (_eventListenerTracker == null) {
            _eventListenerTracker = new MOEventListenerTracker(MOMCCollectionsNodeListenerInterface.class);
        }
        return _eventListenerTracker;
    }
    
    protected boolean removeChildCollectionsNode(MOMCCollectionsNodeInterface childToRemove) {
        // A child with no backing node needs no backing change, so its tree removal may go ahead.
        if (childToRemove == null) {
            return true;
        }
        final MOMCCollectionsNodeInterface parent = getCollectionsNode();
        if (parent instanceof MOMCCollectionsGroupInterface) {
            getTaskRunner().addTask(new _DeleteTask(childToRemove));
            return true;
        } else {
            return false;
        }
    }
    
    protected void removeChildTreeNodeAtIndex(final MOMCAbstractCollectionsNode child, int index) {
        // The event is fired before the list changes, so listeners see the child still at the
        // given index; the child then loses its parent and the master listener.
        fireChildWasRemoved(child, index);
        getChildrenList().remove(index);
        child.setParent(null);
        child.removeNodeListener(getMasterListener());
    }
    
    protected void renameCollectionsNodeTo(String newName) {
        getTaskRunner().addTask(new _RenameTask(newName));
    }
    
    private void _init(MOMCCollectionsNodeInterface node, MOMCCollectionsNodeListenerInterface nodeListener) {
        // The inner listener must exist before setCollectionsNode, which registers it on the
        // backing node.
        _collectionsListener = new _CollectionsListener();
        setCollectionsNode(node);
        // The field is set directly rather than through setMasterListener, which would first try
        // to remove a previous listener.
        _initialListener = nodeListener;
        addNodeListener(nodeListener);
    }
    
    /**
     * A unit of backing work for the shared task runner; doWork runs on the runner's thread, while
     * the success task, error callbacks and clearing of the progress mark are posted to the Swing
     * event thread.
     */
    public abstract class BackgroundTask extends MORunnable {
        private Object            _opTypeObj;
        private Runnable          _successTask;
        
        public BackgroundTask(Object opTypeObj) {
            _opTypeObj = opTypeObj;
            // Marking happens in the constructor, on the thread that queues the task, so the
            // operation reads as in progress before the runner picks the task up.
            markOperationInProgress(opTypeObj);
        }
        
        abstract public ErrorNotification getErrorNotificationObject();
        
        synchronized public Runnable getSuccesssfulCompletionTask() {
            return _successTask;
        }
        
        synchronized public void setSuccessfulCompletionTask(Runnable task) {
            _successTask = task;
        }

        abstract public void doWork() throws MOMCException, MOMCCanceledException;

        public void run() {
            ErrorNotification notObj;
            try {
                // doWork runs only while isRunning() reports true; otherwise the task finishes
                // with no work and no success task.
                if (isRunning()) {
                    doWork();
                    final Runnable successTask = getSuccesssfulCompletionTask();
                    if (successTask != null) {
                        SwingUtilities.invokeLater(successTask);
                    }
                }
            } catch (final MOMCCanceledException canceled) {
                canceled.printStackTrace();
                return; // we just ignore this exception
            } catch (final MOMCException ce) {
                ce.printStackTrace();
                notObj = getErrorNotificationObject();
                if (notObj != null) {
                    SwingUtilities.invokeLater(new Runnable() {public void run() {notObj.errorOccurredDuringProcessing(ce);}});
                }
                MOUIRealm uiRealm = uiRealm();
                MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, ce.getMessage());
            } catch (final Throwable t) {
                t.printStackTrace();
            } finally {
                // Runs for every outcome, including cancellation and other throwables, so the mark
                // does not stay set after a failure.
                SwingUtilities.invokeLater(new Runnable() {public void run() {clearOperationInProgress(_opTypeObj);}});
            }
        }
    }    

    private class _AddTask extends BackgroundTask {
        private MOMCCollectionsNodeInterface _childNode;

        public _AddTask(MOMCCollectionsNodeInterface child) {
            super(ADDING_OP);
            _childNode = child;
        }

        public ErrorNotification getErrorNotificationObject() {return new ErrorNotification() {public void errorOccurredDuringProcessing(Exception ex) {MOMCAbstractCollectionsNode.this.errorOccurredDuringProcessing(ex);}};}
        public void doWork() throws MOMCCanceledException, MOMCException {
            // Assumes this node's backing node is a group; the cast fails otherwise, and that
            // failure is caught by run as a Throwable and only printed.
            MOMCCollectionsGroupInterface groupNode = (MOMCCollectionsGroupInterface)getCollectionsNode();
            groupNode.addChild(_childNode);
        }

    }

    private class _RenameTask extends BackgroundTask {
        private String _name;

        public _RenameTask(String newName) {
            super(RENAME_OP);
            _name = newName;
        }

        public ErrorNotification getErrorNotificationObject() {return new ErrorNotification() {public void errorOccurredDuringProcessing(Exception ex) {MOMCAbstractCollectionsNode.this.errorOccurredDuringProcessing(ex);}};}
        /**
         * Runs on the runner thread; the tree moves to the new name only when the backing node
         * reports nameDidChange.
         */
        public void doWork() throws MOMCCanceledException, MOMCException {
            getCollectionsNode().setName(_name);
        }

    }
    private class _DeleteTask extends BackgroundTask {
        private MOMCCollectionsNodeInterface _childNode;

        public _DeleteTask(MOMCCollectionsNodeInterface child) {
            super(REMOVING_OP);
            _childNode = child;
        }

        public ErrorNotification getErrorNotificationObject() {return new ErrorNotification() {public void errorOccurredDuringProcessing(Exception ex) {MOMCAbstractCollectionsNode.this.errorOccurredDuringProcessing(ex);}};}
        public void doWork() throws MOMCCanceledException, MOMCException {
            // Same group assumption as the add task; removeChildCollectionsNode queues this only
            // after checking that the backing node is a group.
            MOMCCollectionsGroupInterface groupNode = (MOMCCollectionsGroupInterface)getCollectionsNode();
            groupNode.removeChild(_childNode);
        }

    }
    
    private class _CollectionsListener implements com.dalnefen.merlin.core.event.MOMCCollectionsNodeListenerInterface {
        private class _RenameTreeNodeTask implements Runnable {
            private int _curIndex;
            
            public _RenameTreeNodeTask(int currentIndex) {
                _curIndex = currentIndex;
            }
            
            /**
             * Removing and re-adding the node makes the sorted list place it by its new name, and
             * fires removed and added events at its old and new positions.
             */
            public void run() {
                final MOMCAbstractCollectionsNode parent = (MOMCAbstractCollectionsNode)getParent();
                if (parent != null) {
                    int orgIndex = parent.getIndex(MOMCAbstractCollectionsNode.this);
                    parent.removeChildTreeNodeAtIndex(MOMCAbstractCollectionsNode.this, orgIndex);
                    parent.addChildTreeNode(MOMCAbstractCollectionsNode.this);
                }
            }
        }
        
        
        public void             childrenDidLoad(com.dalnefen.merlin.core.event.MOMCCollectionsNodeEvent event)                 {}
        public void             childWasAdded(com.dalnefen.merlin.core.event.MOMCCollectionsNodeEvent event)                   {}
        public void             childWasRemoved(com.dalnefen.merlin.core.event.MOMCCollectionsNodeEvent event)                 {}
        
        /**
         * Reads the renamed node's position among its backing parent's children and hands the
         * re-sort to the event thread. A connection failure is also posted as a general error; any
         * other exception, including one from a backing node without a parent, is only printed and
         * the tree is not re-sorted.
         */
        public void             nameDidChange(com.dalnefen.merlin.core.event.MOMCCollectionsNodeEvent event) {
            MOMCCollectionsNodeInterface cNode = event.getCollectionsNode();
            try {
                final int curIndex = Arrays.asList(((MOMCCollectionsGroupInterface)cNode.getParent()).getChildren()).indexOf(cNode);
                SwingUtilities.invokeLater(new _RenameTreeNodeTask(curIndex));
            } catch (MOMCConnectionException ce) {
                ce.printStackTrace();
                final MOUIRealm uiRealm = uiRealm();
                MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, ce.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Adapts an Iterator to the Enumeration that TreeNode.children requires; without an iterator
     * it is empty, and nextElement then returns null instead of throwing.
     */
    protected static class EnumerationFromIterator
                                implements Enumeration
    {
        private Iterator _iter;
        
        public EnumerationFromIterator() {
            this(null);
        }
        
        public EnumerationFromIterator(Iterator iter) {
            _iter = iter;
        }
        
        public boolean hasMoreElements() {
            if (_iter != null) {
                return _iter.hasNext();
            }
            return false;
        }
        
        public Object nextElement() {
            if (_iter != null) {
                return _iter.next();
            }
            return null;        
        }
    } 
    
    public static interface ErrorNotification {
        public void errorOccurredDuringProcessing(Exception ex);
    }

    
    /**
     * Set only on the root and read whenever a children list is created anywhere in the tree.
     */
    public static interface SortComparatorProvider {
        Comparator getSortComparator();
    }
}
