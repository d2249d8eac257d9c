package com.dalnefen.merlin.client.m5KeywordMaintenance;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Concrete model class that the client uses when managing the list of keywords stored on a
 * Merlin server.
 */
public class MOMCKeywordTreeModel extends DefaultTreeModel {

    /**
     * Callback container object invoked by this model when some properties of this model 
     * change. 
     */
    public static interface KeywordTreeModelCallback {

        /**
         * Replace the keyword named `keyword`, with the value of `replaceWith`.
         */
        void replaceKeywordWith(String keyword, String replaceWith);
    }

    /**
     * Construct an instance of this class using the keyword `manager` object to query the
     * Merlin server for the list or keywords.
     */
    public MOMCKeywordTreeModel(MOMCKeywordListManager manager) {
        this(manager, null);
    }

    /**
     * Construct an instance of this class using the keyword `manager` object to query the
     * Merlin server for the list or keywords and the `callback` object to tell the external
     * world about operations performed on the model.
     */
    public MOMCKeywordTreeModel(MOMCKeywordListManager manager,
        KeywordTreeModelCallback callback) {
        // The superclass requires a root at construction time, so a throwaway node wrapping the
        // manager is passed here; _init replaces it with the real KeywordRootNode straight after.
        super(new DefaultMutableTreeNode(manager));
        // Must run after super so that setRoot can install the KeywordRootNode, which every
        // accessor below casts getRoot() to.
        _init(manager, callback);
    }

    /**
     * Return the application realm object used to create the application UI.
     */
    public MOUIRealm uiRealm() {
        // Delegates through the root node, so this only works once _init has installed a
        // KeywordRootNode as root.
        return getKeywordRootNode().uiRealm();
    }

    /**
     * Return the `KeywordTreeModelCallback` that was registered with this model when it
     * got created.
     */
    public MOMCKeywordTreeModel.KeywordTreeModelCallback getKeywordTreeModelCallback() {
        return _callback;
    }

    /**
     * Return the connection object associated with this model.
     */
    public MOMCConnectionInterface connection() {
        return getKeywordRootNode().connection();
    }

    /**
     * Return the keyword list manager object that was used when this keyword model got created.
     */
    public MOMCKeywordListManager getKeywordListManager() {
        return getKeywordRootNode().getKeywordListManager();
    }

    /**
     * Convenience function that adds the `keyword` to the managed list of keywords.
     * If the operation succeeds return `true`, otherwise `false`.
     */
    public boolean addKeyword(String keyword) {
        return _addKeyword(keyword, false);
    }

    /**
     * Convenience function that adds the proxy `keyword` to the managed list of keywords.
     * If the operation succeeds return `true`, otherwise `false`.
     */
    public boolean addProxyKeyword(String keyword) {
        return _addKeyword(keyword, true);
    }

    /**
     * Answer if the `keyword` is a proxy type keyword. Proxy-hood for the `keyword`
     * is answered by the `MOMCKeywordListManager` object used during the creation of
     * this object.
     */
    public boolean isProxyKeyword(String keyword) {
        return getKeywordListManager().isProxyKeyword(keyword);
    }

    /**
     * Convenience function that will remove the keywords `namedKeywords` from the
     * managed list of keywords. Always returns `false`.
     */
    public boolean removeKeywords(String[] namedKeywords) {
        // Stays false on every path; callers cannot use the result to tell whether anything was
        // removed.
        boolean retVal = false;

        // A null or empty array changes nothing and fires no event.
        if ((namedKeywords != null) && (namedKeywords.length > 0)) {
            MOMCKeywordListManager listMgr = getKeywordListManager();
            // The previous flag is saved and restored so a nested batch update does not clear the
            // flag of an outer one.
            boolean wasModifying = isModifyingKeywordList();

            // Suppresses the whole-tree structure event that the manager's keywordCount change
            // would trigger, so listeners get only the precise removal event below.
            setModifyingKeywordList(true);
            int [] indices = listMgr.removeKeywords(namedKeywords);
            // Assumes the manager returns one index per name, in the same order as namedKeywords.
            fireKeywordsRemovedAtIndices(namedKeywords, indices);
            setModifyingKeywordList(wasModifying);
        }
        return retVal;
    }

    /**
     * Convenience function that will replace keyword `keyword` with `replaceWith`.
     */
    public boolean replaceKeywordWith(String keyword, String replaceWith) {

        // Replacing a keyword with itself, ignoring case, is a no-op, because nodes hold
        // upper-cased keywords and would compare as the same entry.
        if ((keyword != null) && keyword.equalsIgnoreCase(replaceWith)) {
            return false;
        }

        boolean retVal = false;
        MOMCKeywordListManager listMgr = getKeywordListManager();

        if ((keyword == null) || (keyword.length() <= 0)) {
            return retVal;
        }
        // Looked up before the replacement happens, because the old keyword's position is needed
        // afterwards for the change range.
        int orgKwIndex = listMgr.getIndexOfKeyword(keyword);

        if ((replaceWith == null) || (replaceWith.length() <= 0) || (orgKwIndex < 0)) {
            return retVal;
        }
        retVal = true;
        boolean wasModifying = isModifyingKeywordList();

        setModifyingKeywordList(true);
        // Decided before replacing: if replaceWith is already listed, the replacement merges into
        // it and the old entry simply disappears.
        boolean shouldAdd = (listMgr.getIndexOfKeyword(replaceWith) < 0);

        retVal = listMgr.replaceKeywordWith(keyword, replaceWith);
        if (retVal) {

            if (shouldAdd) {
                int replacedIndex = listMgr.getIndexOfKeyword(replaceWith);

                // The new keyword may land at a different sorted position, so every row between
                // the old and new index is reported as changed; for example, old index 2 and new
                // index 5 report rows 2 to 5.
                fireKeywordsChangedInRange(replacedIndex, orgKwIndex);
            }
            else {
                // When merging into an existing keyword, only the original row vanishes, so it is
                // reported as a single removal.
                fireKeywordsRemovedAtIndices(new String[] {keyword}, new int[] {orgKwIndex});
            }
        }
        // Reached on both success and failure, so the modifying flag is always restored.
        setModifyingKeywordList(wasModifying);
        return retVal;
    }

    /**
     * Simple wrapper class used for each node in the tree representing a keyword.
     */
    protected class KeywordNode extends DefaultMutableTreeNode {

        /**
         * Construct an instance of this class using `keyword` as the name of the keyword
         * the node represents and `parent` as the parent node.
         */
        public KeywordNode(TreeNode parent, String keyword) {
            // Keywords are stored upper-cased, so a null keyword fails here; this also leaves the
            // node with no children.
            super(keyword.toUpperCase(), false);
            // The parent is kept in a separate field that getParent returns; the superclass parent
            // link is never set.
            _parent = parent;
        }

        /**
         * Return the parent of this keyword node in the hierarchy that we observe.
         */
        public TreeNode getParent() {
            return _parent;
        }

        /**
         * Return the keyword string this keyword node represents.
         */
        public String getKeyword() {
            return (String)getUserObject();
        }

        /**
         * Tell our model that we should replace the current keyword with `anObject`. `anObject`
         * may be of any type, and we just capitalize its string representation and send
         * this capitalized string to the callback, or to the model replace function if there
         * is no callback.
         */
        public void setUserObject(Object anObject) {

            if (anObject != null) {
                // The edited value is upper-cased so that it matches the stored form of keywords.
                final String replaceWith = anObject.toString().toUpperCase();
                MOMCKeywordTreeModel.KeywordTreeModelCallback cb = getKeywordTreeModelCallback();

                if (cb != null) {
                    final String keyword = getKeyword();

                    // Deferred to a later event-queue turn, presumably so the callback runs after
                    // the tree's editing call has returned rather than re-entering the model
                    // during the edit.
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            // The callback is fetched again when the task runs, not captured at
                            // scheduling time.
                            getKeywordTreeModelCallback().replaceKeywordWith(keyword, replaceWith);
                        }
                    });
                }
                else {
                    replaceKeywordWith(getKeyword(), replaceWith);
                }
            }
        }

        /**
         * Return the hash code of the keyword this node represents.
         */
        public int hashCode() {
            // Hashing and equality use only the keyword text, so separately built nodes for the
            // same keyword are interchangeable in event payloads and lookups.
            return getKeyword().hashCode();
        }

        /**
         * Return `true` if `other` is equal to this node.
         */
        public boolean equals(Object other) {
            boolean retVal = (other == this);

            if (!retVal && (other instanceof KeywordNode)) {
                // Comparison is case-sensitive, which is consistent because both sides were
                // upper-cased on construction.
                retVal = getKeyword().equals(((KeywordNode)other).getKeyword());
            }
            return retVal;
        }

        /**
         * Return a string representation of this node, which is just the name of the keyword
         * it represents.
         */
        public String toString() {
            return getKeyword();
        }

        // The parent node instance we should return when `getParent()` is called.
        private TreeNode _parent = null;
    }

    /**
     * This class wraps the keyword list manager that we used to construct this model instance. 
     * As the name of this class indicates its primary purpose is to serve as a root node from 
     * which keyword nodes are retrieved.
     */
    protected class KeywordRootNode implements MutableTreeNode {

        public KeywordRootNode(MOMCKeywordListManager listMgr) {
            super();
            _listManager = listMgr;
        }

        /**
         * Return the application realm object used to create the application UI.
         */
        public MOUIRealm uiRealm() {
            return getKeywordListManager().uiRealm();
        }

        /**
         * Return the connection object associated with this root node.
         */
        public MOMCConnectionInterface connection() {
            return getKeywordListManager().connection();
        }

        /**
         * Return the keyword list manager we've been constructed with.
         */
        public MOMCKeywordListManager getKeywordListManager() {
            return _listManager;
        }

        /**
         * Return an enumeration of the keywords managed by the keyword list manager. The
         * objects returned by this enumeration are the keyword strings.
         */
        public Enumeration children() {
            // A new enumeration is created each time; it reads the manager live, so it reflects
            // changes made while iterating.
            return new _KeywordManagerEnumaration();
        }

        /**
         * Answer if this node allows children. This method always returns TRUE.
         */
        public boolean getAllowsChildren() {
            return true;
        }
        
        /**
         * Answer the child node at index `index`. This method delegates the actual retrieval
         * request to the `MOMCKeywordListManager` object used to construct this object.
         * All child nodes are instances of `MOMCKeywordTreeModel.KeywordNode`.
         */
        public TreeNode getChildAt(int index) {
            // A new node is built on every call, so callers must compare nodes with equals and not
            // by identity.
            return new KeywordNode(this, getKeywordListManager().getKeywordAtIndex(index));
        }

        /**
         * Return the number of child nodes, which is the number of keywords.
         */
        public int getChildCount() {
            return getKeywordListManager().getKeywordCount();
        }

        public int getIndex(TreeNode node) {
            // Looks the keyword up by node text; a -1 result means it is not in the list.
            return getKeywordListManager().getIndexOfKeyword(node.toString());
        }       

        public TreeNode getParent() {
            return null;
        }

        /**
         * The root node is never a leaf, so we always return `false`.
         */
        public boolean isLeaf() {
            return false;
        }

        /*
         * Dummy method that does nothing. This class just does not implement this contract
         * method.
         */
        public void insert(MutableTreeNode child, int index) {
        }

        /**
         * Tell the list manager to remove the keyword at index `index`.
         */
        public void remove(int index) {
            MOMCKeywordListManager lMgr = getKeywordListManager();

            lMgr.removeKeyword(lMgr.getKeywordAtIndex(index));
        }

        /**
         * Send the keyword named by the string representation of `node` to the keyword list
         * manager where it will be removed.
         */
        public void remove(MutableTreeNode node) {
            getKeywordListManager().removeKeyword(node.toString());
        }

        /**
         * Dummy function that does nothing.
         */
        public void removeFromParent() {
        }

        /**
         * Dummy function that does nothing.
         */
        public void setParent(MutableTreeNode newParent) {
        }

        /**
         * Dummy function that does nothing.
         */
        public void setUserObject(Object anObject) {
        }

        /**
         * Utility class that walks over each keyword the keyword manager contains.
         */
        private class _KeywordManagerEnumaration implements Enumeration {

            /**
             * Construct an instance of object that walks down the list of keywords.
             */
            public _KeywordManagerEnumaration() {
                _index = 0;
            }

            public boolean hasMoreElements() {
                // The count is read from the manager on every call, so the enumeration sees
                // keywords added or removed during the walk.
                return (_index < KeywordRootNode.this.getKeywordListManager().getKeywordCount());
            }

            public Object nextElement() {
                return KeywordRootNode.this.getKeywordListManager().getKeywordAtIndex(_index++);
            }

            private int _index = 0;
        }

        private MOMCKeywordListManager _listManager = null;
    }

    /**
     * Used internally to notify the tree that there's been some change in the list of keywords.
     */
    protected void fireKeywordAddedAtIndex(String keywordAdded, int index) {
        // The inserted node is built fresh from the keyword text, relying on KeywordNode equality
        // rather than identity.
        fireTreeNodesInserted(this, new Object [] { getRoot() }, new int [] { index }, 
                              new Object [] { new KeywordNode((TreeNode)getRoot(), keywordAdded) });
    }

    /**
     * Used internally to notify that the keywords at indices `startIndex` and `endIndex` 
     * including those in between have changed (the `startIndex` and `endIndex` 
     * play no role in establishing the range, the lowest value is the starting index and the 
     * highest one is the end index).
     */
    protected void fireKeywordsChangedInRange(int startIndex, int endIndex) {
        int lowerIndex = 0;
        int upperIndex = 0;

        // Orders the two bounds so callers can pass them either way round; equal indices give a
        // single row.
        if (startIndex < endIndex) {
            lowerIndex = startIndex;
            upperIndex = endIndex;
        }
        else {
            lowerIndex = endIndex;
            upperIndex = startIndex;
        }
        TreeNode rootNode = (TreeNode)getRoot();
        // The range is inclusive: indices 3 and 5 give 3 items.
        int numItems = ((upperIndex - lowerIndex) + 1);
        KeywordNode [] kwNodes = new KeywordNode[numItems];
        int [] indices = new int[numItems];
        MOMCKeywordListManager listMgr = getKeywordListManager();

        for (int i = 0; i < numItems; ++i) {
            indices[i] = lowerIndex + i;
            // Keywords are read after the change, so each node shows the current text at that row.
            kwNodes[i] = new KeywordNode(rootNode, listMgr.getKeywordAtIndex(indices[i]));
        }
        fireTreeNodesChanged(this, new Object [] { getRoot() }, indices, kwNodes);
    }

    /**
     * Used internally to notify that the keywords named after the strings in the `keyWords` 
     * list have gone missing at indices `indices`. Both arrays are assumed to be of the
     * same size, each index referring to the keyword at the same position.
     */
    protected void fireKeywordsRemovedAtIndices(String [] keyWords, int [] indices) {
        TreeNode rootNode = (TreeNode)getRoot();
        // Sized from keyWords; an indices array of a different length yields an inconsistent
        // event.
        KeywordNode [] kwNodes = new KeywordNode[keyWords.length];

        for (int i = 0; i < keyWords.length; ++i) {
            kwNodes[i] = new KeywordNode(rootNode, keyWords[i]);
        }
        fireTreeNodesRemoved(this, new Object [] { getRoot() }, indices, kwNodes);
    }

    /**
     * Convenience function that answers the root node as a specific keyword root node object
     * instead of a mere `TreeNode` object.
     */
    protected KeywordRootNode getKeywordRootNode() {
        return (KeywordRootNode)getRoot();
    }

    /**
     * Answer if this model is doing a batch update to the keyword list.
     */
    protected boolean isModifyingKeywordList() {
        return _isModifyingList;
    }

    /**
     * Invoked when the keyword count has changed. Unless this model is itself modifying
     * the list, observers are told that the whole structure of the tree changed.
     */
    protected void keywordCountChangedFromTo(int oldCount,int newCount) {

        if (!isModifyingKeywordList()) {
            // Any outside change to the count rebuilds the whole view, since no precise indices
            // are known here.
            fireTreeStructureChanged(this, new Object [] {getRoot()}, null, null);
        }
    }

    /**
     * Used to notify the model that we are in the process of modifying the managed list of
     * keywords performing internal updates. Structure change notifications are suppressed.
     */
    protected void setModifyingKeywordList(boolean flag) {
        _isModifyingList = flag;
    }

    private class _KeywordManagerPropertyChangeListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent pe) {
            String propName = pe.getPropertyName();

            if (propName.equals("keywordCount")) {
                // Assumes the manager publishes keywordCount with Integer old and new values;
                // other types would fail the cast.
                keywordCountChangedFromTo(((Integer)pe.getOldValue()).intValue(),
                    ((Integer)pe.getNewValue()).intValue());
            }
        }
    }

    private void _init(MOMCKeywordListManager manager, KeywordTreeModelCallback callback) {
        _callback = callback;
        // Replaces the placeholder root passed to super in the constructor.
        setRoot(new KeywordRootNode(manager));
        // The listener is registered only after the real root is in place, because it reaches the
        // manager through the root.
        getKeywordListManager().addPropertyChangeListener(
                new MOMCKeywordTreeModel._KeywordManagerPropertyChangeListener());
    }

    private boolean _addKeyword(String keyword, boolean isProxyKeyword) {
        boolean retVal = false;
        MOMCKeywordListManager listMgr = getKeywordListManager();
        boolean wasModifying = isModifyingKeywordList();

        // Internal adds fire a precise insertion event, so the broad structure event is suppressed
        // meanwhile.
        setModifyingKeywordList(true);
        int addIndex;

        if (isProxyKeyword) {
            addIndex = listMgr.addProxyKeyword(keyword);
        }
        else {
            addIndex = listMgr.addKeyword(keyword);
        }

        // A negative index from the manager means the add was refused, and no event is fired.
        if (addIndex >= 0) {
            fireKeywordAddedAtIndex(keyword, addIndex);
            retVal = true;
        }
        setModifyingKeywordList(wasModifying);
        return retVal;
    }

    private MOMCKeywordTreeModel.KeywordTreeModelCallback _callback = null;
    private boolean _isModifyingList = false;
}
