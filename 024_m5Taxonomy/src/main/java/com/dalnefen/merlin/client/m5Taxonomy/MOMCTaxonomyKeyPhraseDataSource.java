/*
 * Mirrors a taxonomy hierarchy as a tree of key-phrase nodes, and loads or searches more of it in
 * the background. On construction, the tags already in the hierarchy are copied into nodes. A
 * listener is then registered so that later load, remove and accept-change events from the
 * hierarchy add, drop or update nodes. Typed prefixes are debounced by a one-shot Swing timer,
 * whose task resolves the prefix against existing tags and queues a child load on a task runner;
 * searches are queued on the same runner. Nodes are matched to tags by the tag's toString() text,
 * so that text must stay stable for a given tag.
 */
package com.dalnefen.merlin.client.m5Taxonomy;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCPersonTaxonomyTagInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyHierarchyInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyTagAcceptedPayloadInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyTagInterface;
import com.dalnefen.merlin.core.event.MOMCTaxonomyHierarchyEvent;
import com.dalnefen.merlin.core.event.MOMCTaxonomyHierarchyListenerInterface;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.keyphrase.hierarchy.MOKeyPhraseHierarchyDataSource;
import com.dalnefen.views.keyphrase.hierarchy.MOKeyPhraseHierarchyNodeInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class MOMCTaxonomyKeyPhraseDataSource extends MOKeyPhraseHierarchyDataSource {

    /**
     * Search modes are passed through to searchTaxonomy; after each queued search finishes, the
     * pending mode is reset to SEARCH_LEFT_TO_RIGHT_MODE.
     */
    public static final int SEARCH_LEFT_TO_RIGHT_MODE = 0;
    public static final int SEARCH_ANY_MODE = 1;

    /**
     * Copies the hierarchy's current tags into nodes and then listens for its changes; a null
     * hierarchy leaves the data source empty and with no listener registered.
     */
    public MOMCTaxonomyKeyPhraseDataSource(MOUIRealm uiRealm, MOMCTaxonomyHierarchyInterface taxonomyHierarchy) {
        super();
        _init(uiRealm, taxonomyHierarchy);
    }



    public MOUIRealm uiRealm() {
        return _realm;
    }



    public MOMCTaxonomyHierarchyInterface getTaxonomyHierarchy() {
        return _taxonomyHierarchy;
    }



    /**
     * Null or empty prefixes are ignored. Each call replaces the pending prefix and starts or
     * restarts the 250 ms timer, so typing "a", "ab" and "abc" less than 250 ms apart loads only
     * "abc".
     */
    public void loadItemsWithPrefix(String prefix) {
        if (prefix == null || prefix.length() == 0) {
            return;
        }

        _LoadDelayTask loadDelayTask = _loadDelayTask;
        loadDelayTask.setLoadPrefix(prefix);

        // Restart the delay so that only the last prefix typed gets loaded
        Timer timer = getLoadDelayTimer();
        if (!timer.isRunning()) {
            timer.start();
        }
        else {
            timer.restart();
        }
    }



    public void searchForItems(String searchText, int searchMode) {
        startSearchingInBackground(searchText, searchMode);
    }



    /**
     * Besides clearing the nodes, this also resets the taxonomy hierarchy itself.
     */
    @Override
    public synchronized void clearAllKeyPhraseData() {
        super.clearAllKeyPhraseData();
        getTaxonomyHierarchy().reset();
    }

    protected MOMCTaxonomyKeyPhraseHierarchyNode createKeyPhraseHierarchyNode
        (MOKeyPhraseHierarchyNodeInterface parentHierarchyNode, MOMCTaxonomyTagInterface taxonomyTag) {

        // Person tags show their full toString() text, while other tags show only getTag() through
        // the two-argument constructor.
        if (taxonomyTag instanceof MOMCPersonTaxonomyTagInterface) {
            return new MOMCTaxonomyKeyPhraseHierarchyNode(
                parentHierarchyNode,
                taxonomyTag,
                taxonomyTag.toString()
            );
        }
        else {
            return new MOMCTaxonomyKeyPhraseHierarchyNode(parentHierarchyNode, taxonomyTag);
        }
    }

    /**
     * Looks up the node by the tag's toString() text, the same key loadTaxonomyHierarchyBranch
     * checks before creating a node; a null tag or null text gives null.
     */
    protected MOKeyPhraseHierarchyNodeInterface findKeyPhraseHierarchyNodeForTag(MOMCTaxonomyTagInterface tag) {
        if (tag == null) {
            return null;
        }
        String tagStr = tag.toString();
        if (tagStr == null) {
            return null;
        }

        return getKeyPhraseHierarchyNode(tagStr);
    }




    private Timer _loadDelayTimer;

    /**
     * Built lazily around _loadDelayTask, so _init must create that task before any prefix is
     * loaded; with repeats off, it fires once, 250 ms after the last start or restart.
     */
    protected Timer getLoadDelayTimer() {
        if (_loadDelayTimer == null) {
            _loadDelayTimer = new Timer(250, _loadDelayTask);
            _loadDelayTimer.setRepeats(false);
        }
        return _loadDelayTimer;
    }



    /**
     * Called by the timer on the Swing event thread. It resolves as much of the prefix as existing
     * tags allow, then queues a load of the deepest matched tag's children, filtered by the
     * leftover text.
     */
    protected void loadItemsWithPrefixImpl(String prefix) {

        MOMCTaxonomyHierarchyInterface hierarchy = getTaxonomyHierarchy();
        MOMCTaxonomyTagInterface rootTag = hierarchy.getTaxonomyRoot();
        MOMCTaxonomyTagInterface foundTag = rootTag.getChildTagForString(prefix);
        // A prefix that already names a tag lying below the root's direct children loads nothing.
        if (foundTag != null && !foundTag.getParent().equals(rootTag)) {
           return;
        }

        // Walk down the path segments of the prefix as far as existing tags go
        MOMCTaxonomyTagInterface parent = rootTag;
        char separator = rootTag.getPathSeparatorChar();

        int len = prefix.length();
        StringBuffer buff = new StringBuffer();

        int i;
        // The extra pass at i == len acts as a trailing separator, so the last segment is tested
        // too. With '/' as the separator, "a/b" where both tags exist ends with parent b and an
        // empty buffer. For "a/x/y" where a has no child x, the loop stops at x and loads under a
        // with the text "x", dropping "/y".
        for (i = 0; i <= len; i++) {
            char thisChar;
            if (i < len)
                thisChar = prefix.charAt(i);
            else
                thisChar = separator;

            if (thisChar == separator) {
                String key = buff.toString();
                MOMCTaxonomyTagInterface child = parent.getChildTagForString(key);
                if (child == null)
                    break;

                parent = child;
                buff.delete(0, buff.length());
            }
            else {
                buff.append(thisChar);
            }
        }

        // When no first segment matched and the hierarchy is deeper than one level, nothing is
        // loaded; a flat hierarchy instead loads under the root with the unmatched first segment.
        if (hierarchy.getMaxHierarchyDepth() > 1 && parent.equals(rootTag)) {
            return;
        }

        startLoadingInBackground(parent, buff.toString());
    }



    /**
     * A null hierarchy is ignored; otherwise the whole tree is mirrored, starting from the root
     * with no parent node.
     */
    protected void loadTaxonomyHierarchy(MOMCTaxonomyHierarchyInterface taxonomyHierarchy) {

        if (taxonomyHierarchy == null) {
            return;
        }

        MOMCTaxonomyTagInterface rootTag = taxonomyHierarchy.getTaxonomyRoot();

        loadTaxonomyHierarchyBranch(null, rootTag);
    }



    /**
     * Recursively mirrors a tag and all of its descendants. An existing node with the same
     * toString() text is reused rather than duplicated, and its children are still visited, so
     * reloading a branch adds only the tags that are new.
     */
    protected void loadTaxonomyHierarchyBranch
    (MOKeyPhraseHierarchyNodeInterface parentHierarchyNode, MOMCTaxonomyTagInterface taxonomyTag) {

        if (taxonomyTag == null) {
            return;
        }

        // Stays null for a tag whose getTag() is null, so that tag's children are added with a
        // null parent node.
        MOKeyPhraseHierarchyNodeInterface hierarchyNode = null;

        // Root pseudo tag has null tag
        if (taxonomyTag.getTag() != null) {

            String tagStr = taxonomyTag.toString();

            if (tagStr != null) {
                hierarchyNode = getKeyPhraseHierarchyNode(tagStr);
            }
            if (hierarchyNode == null) {
                hierarchyNode = createKeyPhraseHierarchyNode(parentHierarchyNode, taxonomyTag);

                addKeyPhraseData(hierarchyNode);
            }
        }

        MOMCTaxonomyTagInterface[] childTags = taxonomyTag.getChildTags();
        for (int i = 0; i < childTags.length; i++) {
            MOMCTaxonomyTagInterface child = childTags[i];
            loadTaxonomyHierarchyBranch(hierarchyNode, child);
        }
    }



    private MOTaskRunner _taskRunner;

    /**
     * Created lazily and named after this data source; both background loads and searches are
     * queued on it.
     */
    protected MOTaskRunner getTaskRunner() {
        if (_taskRunner == null) {
            _taskRunner = new MOTaskRunner(this.toString());
        }
        return _taskRunner;
    }


    private MOMCTaxonomyHierarchyListenerInterface _taxonomyListener;

    /**
     * A single listener instance is kept, so setTaxonomyHierarchy removes the same object it
     * added.
     */
    protected MOMCTaxonomyHierarchyListenerInterface getTaxonomyListener() {
        if (_taxonomyListener == null) {
            _taxonomyListener = new _TaxonomyHierarchyListener();
        }
        return _taxonomyListener;
    }

    /**
     * Removes the node of each child tag, found by its text; child tags that have no node are
     * skipped.
     */
    protected void removeTaxonomyTags(MOKeyPhraseHierarchyNodeInterface parentHierarchyNode, MOMCTaxonomyTagInterface parentTag, MOMCTaxonomyTagInterface[] childTags) {
        for (int i = 0; i < childTags.length; i++) {
            MOKeyPhraseHierarchyNodeInterface node = findKeyPhraseHierarchyNodeForTag(childTags[i]);
            if (node != null) {
                removeKeyPhraseData(node);
            }
        }
    }



    private int _searchMode;
    private String _searchText;
    private MOMCTaxonomyHierarchyInterface _taxonomyHierarchy;

    /**
     * Moves the listener from the old hierarchy to the new one; passing the current hierarchy
     * again does nothing.
     */
    protected void setTaxonomyHierarchy(MOMCTaxonomyHierarchyInterface hierarchy) {
        if (hierarchy != _taxonomyHierarchy) {
            if (_taxonomyHierarchy != null) {
                _taxonomyHierarchy.removeTaxonomyHierarchyListener(getTaxonomyListener());
            }
            _taxonomyHierarchy = hierarchy;
            if (hierarchy != null) {
                hierarchy.addTaxonomyHierarchyListener(getTaxonomyListener());
            }
        }
    }


    /**
     * Holds the latest prefix from loadItemsWithPrefix until the timer fires.
     */
    private class _LoadDelayTask implements ActionListener {

        public _LoadDelayTask() {
        }

        public synchronized String getLoadPrefix() {
            return _loadPrefix;
        }

        public synchronized void setLoadPrefix(String prefix) {
            _loadPrefix = prefix;
        }

         public void actionPerformed(ActionEvent ae) {

            String prefix;
            // Reading and clearing under one lock means each stored prefix is taken at most once;
            // a null prefix means nothing is pending.
            synchronized (this) {
                prefix = getLoadPrefix();
                if (prefix == null) {
                    return;
                }
                setLoadPrefix(null);
            }

            MOMCTaxonomyKeyPhraseDataSource.this.loadItemsWithPrefixImpl(prefix);
         }

        private String _loadPrefix;
    }
    private _LoadDelayTask _loadDelayTask;

    /**
     * Turns hierarchy events into node changes, bracketing load and remove work with
     * beginChangeKeyPhraseData and endChangeKeyPhraseData.
     */
    private class _TaxonomyHierarchyListener implements MOMCTaxonomyHierarchyListenerInterface {

        public void beginTaxonomyTagsLoaded(MOMCTaxonomyHierarchyEvent event) {
            beginChangeKeyPhraseData();
        }
        public void endTaxonomyTagsLoaded(MOMCTaxonomyHierarchyEvent event) {
            endChangeKeyPhraseData();
        }
        public void taxonomyTagsWereLoaded(MOMCTaxonomyHierarchyEvent event) {

            // Reloads the whole branch under the event's parent tag; because existing nodes are
            // reused, only the newly loaded tags gain nodes.
            MOMCTaxonomyTagInterface parent = event.getParentTaxonomyTag();
            MOMCTaxonomyKeyPhraseHierarchyNode keyPhraseBranch =
                (MOMCTaxonomyKeyPhraseHierarchyNode)
                findKeyPhraseHierarchyNodeForTag(parent);

            beginChangeKeyPhraseData();
            loadTaxonomyHierarchyBranch(keyPhraseBranch, parent);
            endChangeKeyPhraseData();
        }
        public void taxonomyTagsWereRemoved(MOMCTaxonomyHierarchyEvent event) {
            MOMCTaxonomyTagInterface parent = event.getParentTaxonomyTag();
            MOMCTaxonomyKeyPhraseHierarchyNode keyPhraseBranch =
                (MOMCTaxonomyKeyPhraseHierarchyNode)
                findKeyPhraseHierarchyNodeForTag(parent);

            beginChangeKeyPhraseData();
            removeTaxonomyTags(keyPhraseBranch, parent, event.getChildTaxonomyTags());
            endChangeKeyPhraseData();
        }
        public void taxonomyTagsChanged(MOMCTaxonomyHierarchyEvent event) {
            // A child whose payload carries no accepted flag is marked not accepted, and children
            // without a node are skipped; one state change is fired after all children are
            // updated.
            MOMCTaxonomyTagInterface[] tags = event.getChildTaxonomyTags();
            for (int i = 0; i < tags.length; i++) {
                MOMCTaxonomyTagInterface child = tags[i];
                boolean isAccepted = false;
                Object payload = child.getPayload();
                if (payload instanceof MOMCTaxonomyTagAcceptedPayloadInterface) {
                    isAccepted = ((MOMCTaxonomyTagAcceptedPayloadInterface)payload).isAccepted();
                }
                MOMCTaxonomyKeyPhraseHierarchyNode node =
                    (MOMCTaxonomyKeyPhraseHierarchyNode) findKeyPhraseHierarchyNodeForTag(child);
                if (node != null) {
                    node.changeAccepted(isAccepted);
                }
            }
            fireStateChangedOnDispatchThreadIfReady();
        }
    }

    /**
     * The load runs on the task runner; any exception is printed and posted as a general error
     * notification rather than thrown to the caller.
     */
    protected void startLoadingInBackground(MOMCTaxonomyTagInterface fromParent, String loadPrefix) {

        final MOMCTaxonomyTagInterface fParent = fromParent;
        final String fLoadPrefix = loadPrefix;

        Runnable loadTask = new Runnable() {
            public void run() {
                try {
                    MOMCTaxonomyKeyPhraseDataSource.this.getTaxonomyHierarchy().loadChildTaxonomyTags(fParent, fLoadPrefix);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    MOUIRealm uiRealm = MOMCTaxonomyKeyPhraseDataSource.this.uiRealm();
                    MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
                }
            }
        };

        getTaskRunner().addTask(loadTask);
    }



    protected void startSearchingInBackground(String searchText, int searchMode) {

        // Skip a search identical to the one still pending
        if (_searchText != null) {
            if (_searchText.equalsIgnoreCase(searchText) && _searchMode == searchMode) {
                return;
            }
        }

        // These fields are cleared only when the queued search finishes, so until then a request
        // matching them, ignoring case, is dropped: "Foo" after "foo" in the same mode does not
        // run.
        _searchMode = searchMode;
        _searchText = searchText;

        Runnable searchTask = new Runnable() {
            public void run() {
                try {
                    MOMCTaxonomyKeyPhraseDataSource.this.getTaxonomyHierarchy().searchTaxonomy(searchText, searchMode);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    MOUIRealm uiRealm = MOMCTaxonomyKeyPhraseDataSource.this.uiRealm();
                    MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
                }
                finally {
                    // Clearing in finally, even after a failure, lets the same search run again
                    // later.
                    _searchText = null;
                    _searchMode = SEARCH_LEFT_TO_RIGHT_MODE;
                }
            }
        };

        getTaskRunner().addTask(searchTask);
    }

    /**
     * The separator comes from the root tag, the same character loadItemsWithPrefixImpl splits
     * prefixes on.
     */
    protected char getPathSeparatorChar() {
        return getTaxonomyHierarchy().getTaxonomyRoot().getPathSeparatorChar();
    }

    private MOUIRealm _realm;




    /**
     * _loadDelayTask must exist before the timer is built. Existing tags are copied before the
     * listener is registered, so later changes arrive only as events.
     */
    private void _init(MOUIRealm uiRealm, MOMCTaxonomyHierarchyInterface taxonomyHierarchy) {
        _realm = uiRealm;
        _loadDelayTask = new _LoadDelayTask();
        loadTaxonomyHierarchy(taxonomyHierarchy);
        setTaxonomyHierarchy(taxonomyHierarchy);
    }
}
