/*
 * Presents a chosen subset of the per-user root groups from a project root index as the children
 * of one read-only group, and stores the chosen user identifiers in a Preferences node.
 * getChildren fetches all user roots. When the returned array reference differs from the cached
 * one, it recomputes the filtered array and fires a children-did-load event to registered
 * listeners. Filter edits change the shared identifier set, drop the all-users cache so the next
 * load refilters, and write the set back to preferences. With no saved set the group starts
 * unfiltered, and its first load adds every user to the filter. Structural edits throw, and
 * progress and cancel calls go to the root index.
 */
package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCCollectionsException;
import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCProjectGroupInterface;
import com.dalnefen.merlin.core.MOMCProjectNodeInterface;
import com.dalnefen.merlin.core.MOMCProjectRootInterface;
import com.dalnefen.merlin.core.event.MOMCCollectionsNodeEvent;
import com.dalnefen.merlin.core.event.MOMCCollectionsNodeListenerInterface;
import com.dalnefen.util.MOStringUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.event.EventListenerList;

/**
 * Object to provide a subset (filtered list) of an actual User Collections tree.
 * By default this is a live collapsable group with all of the user folders of
 * the collections tree.
 */
public class MOMCSubsetOfUserCollectionsNodesGroup
                        implements MOMCProjectGroupInterface {

    /**
     * Preference key whose value is the string form of the included identifier set, written by
     * updatePrefs and read at construction.
     */
    public static final String SHOW_IDS_PROP = "showIds";
    /**
     * Long identifiers of the user groups to show; every read and write of it locks on the set
     * itself, not on this.
     */
    private Set _includeNodeIdSet;
    /**
     * Last array fetched from the root index, guarded by this; null before the first load and
     * after clearCache.
     */
    private MOMCCollectionsGroupInterface[] _lastAllUsersArray;
    private MOMCCollectionsGroupInterface[] _lastFilteredUsersArray; // derived from last all users array
    private Preferences _prefsNode;
    private MOMCProjectRootInterface _rootIndex;
    /**
     * True only when construction found no saved set; any later updatePrefs call sets it back to
     * false.
     */
    private boolean _unfiltered;
    
    private EventListenerList _eventListenerList = new EventListenerList();


    public MOMCSubsetOfUserCollectionsNodesGroup(MOMCProjectRootInterface rootIndex, Preferences prefsNode) {
        super();
        _init(rootIndex, prefsNode);
    }

    /** get the root tree Preferences to put everything under */
    public Preferences getPreferences() {
        return _prefsNode;
    }

    public MOMCCollectionsGroupInterface[] getAllUsers() {
        // The load is a getChildren call made only when either cache is null; if it failed, the
        // caller gets an empty array rather than null.
        loadUsersIfNeeded();
        synchronized (this) {
            if (_lastAllUsersArray != null) {
                return _lastAllUsersArray;
            }
            return new MOMCCollectionsGroupInterface[0];
        }
    }

    public MOMCCollectionsGroupInterface[] getFilteredUsers() {
        loadUsersIfNeeded();
        synchronized (this) {
            if (_lastFilteredUsersArray != null) {
                return _lastFilteredUsersArray;
            }
            return new MOMCCollectionsGroupInterface[0];
        }
    }

    /**
     * Membership is decided by identifier, so a different node object carrying the same identifier
     * counts as a member.
     */
    public boolean isMemberOfFilter(MOMCCollectionsGroupInterface userNode) {
        boolean res;
        synchronized (_includeNodeIdSet) {
            res = _includeNodeIdSet.contains(new Long(userNode.getIdentifier()));
        }
        return res;
    }

    public void clearFilter() {
        synchronized (_includeNodeIdSet) {
            _includeNodeIdSet.clear();
        }
        // Dropping the all-users cache makes the next getChildren treat the fetched array as new,
        // so it refilters and fires an event even if the root index hands back the same array.
        clearCache();
        updatePrefs();
    }

    public void addUserNodeToFilter(MOMCCollectionsGroupInterface userNode) {
        boolean didAdd;
        synchronized (_includeNodeIdSet) {
            didAdd = _includeNodeIdSet.add(new Long(userNode.getIdentifier()));
        }
        // Adding an identifier that is already present leaves the set unchanged, so the cache and
        // preferences are not touched.
        if (didAdd) {
            clearCache();
            updatePrefs();
        }
    }
    
    /**
     * Unlike the single add, this always clears the cache and rewrites preferences, even when none
     * of the identifiers was new.
     */
    public void addUserNodesToFilter(MOMCCollectionsGroupInterface[] userNodes) {
        synchronized (_includeNodeIdSet) {
            for (int i=0; i<userNodes.length; i++) {
                _includeNodeIdSet.add(new Long(userNodes[i].getIdentifier()));
            }
        }
        clearCache();
        updatePrefs();
    }
    
    public void removeUserNodeFromFilter(MOMCCollectionsGroupInterface userNode) {
        boolean didRemove;
        synchronized (_includeNodeIdSet) {
            didRemove = _includeNodeIdSet.remove(new Long(userNode.getIdentifier()));
        }
        if (didRemove) {
            clearCache();
            updatePrefs();
        }
    }
    


    //-- MOMCProjectNodeInterface ------------------------------------------------------------

    // not creatable
    public MOMCProjectNodeInterface createChild(String name)
            throws MOMCCanceledException, MOMCException {
        String errMsg = getName()+" cannot create child items.";
        throw new MOMCException(errMsg);
    }

    /** ID value not defined for this item. */
    public long getIdentifier() {
        // A fixed -1 that does not come from the collections tree.
        return -1;
    }

    public MOMCCollectionsNodeInterface getParent() {
        return null;
    }

    /** This group cannot be renamed. */
    public boolean isRenameable() {
        return false;
    }

    public String getName() {
        return getClass().getName();
    }

    /**
     * Renaming and changing owner are silently ignored rather than rejected.
     */
    public void setName(String name)
            throws MOMCCanceledException, MOMCCollectionsException, MOMCException {}

    public String getOwner() {
        return "";
    }

    public void setOwner(String username)
            throws MOMCCanceledException, MOMCCollectionsException, MOMCException {}

    public void invalidateCache() {}

    public void addListener(MOMCCollectionsNodeListenerInterface l) {
        _eventListenerList.add(MOMCCollectionsNodeListenerInterface.class, l);
    }

    public void removeListener(MOMCCollectionsNodeListenerInterface l) {
        _eventListenerList.remove(MOMCCollectionsNodeListenerInterface.class, l);
    }

    //-- MOMCCollectionsGroupInterface ------------------------------------------------------------

    // nested groups not allowed
    public MOMCCollectionsGroupInterface createGroup(String name)
            throws MOMCCanceledException, MOMCException {
        String errMsg = getClass().getName()+" cannot create new child groups.";
        throw new MOMCException(errMsg);
    }

    /**
     * Example: unfiltered on first call with users A and B. The cache is null, so both identifiers
     * are added and saved. updatePrefs clears the unfiltered flag, the filtered array becomes the
     * full array, and listeners get a load event with null as the old children.
     */
    public MOMCCollectionsNodeInterface[] getChildren() throws MOMCException, MOMCCanceledException {
        MOMCCollectionsGroupInterface[] allUsersNodes = getRootsForAllUsers();
        boolean shouldFire = false;
        MOMCCollectionsGroupInterface[] filteredUsers;
        MOMCCollectionsGroupInterface[] oldChildren;
        synchronized (this) {
            // save copy of array before changing it
            oldChildren = _lastFilteredUsersArray;

            // When the root index returns the very same array, the filter is not reapplied and no
            // event fires; clearCache forces the refilter.
            if (allUsersNodes != _lastAllUsersArray) { // pointer comparison is OK.
                shouldFire = true;
                if (_unfiltered) {
                    if (_lastAllUsersArray == null) { // populate list, if needed
                        // Called while holding this, and it also takes the set lock. Its
                        // clearCache and updatePrefs calls null the cache and end unfiltered mode,
                        // and the assignment below then restores the cache.
                        addUserNodesToFilter(allUsersNodes);
                    }
                    _lastFilteredUsersArray = allUsersNodes;

                } else { // compute only filtered children
                    _lastFilteredUsersArray = filterUsers(allUsersNodes);
                }

                // remember most recent request
                _lastAllUsersArray = allUsersNodes;
            }
            filteredUsers = _lastFilteredUsersArray;
        }
        // Listeners therefore run without this lock held, so they can call back into
        // getFilteredUsers or the filter methods.
        if (shouldFire) { // outside of synchronized
            fireChildrenDidLoad(oldChildren, filteredUsers);
        }

        return filteredUsers;
    }


    // nothing can be added to this group
    public boolean isAddable(MOMCCollectionsNodeInterface node) { return false; }
    public void addChild(MOMCCollectionsNodeInterface child) throws MOMCException, MOMCCanceledException {
        String errMsg = getName()+" cannot add child items.";
        throw new MOMCException(errMsg);
    }
    /**
     * A null array is a no-op; any non-empty array throws on its first element, because addChild
     * always throws.
     */
    public void addChildren(MOMCCollectionsNodeInterface[] children) throws MOMCException, MOMCCanceledException {
        if (children == null) { return; }
        for (int i=0; i<children.length; i++) {
            addChild(children[i]);
        }
    }
    
    public void removeChild(MOMCCollectionsNodeInterface child)
            throws MOMCException, MOMCCanceledException {
        String errMsg = getName()+" cannot remove child items.";
        throw new MOMCException(errMsg);
    }
    
    public void removeChildren(MOMCCollectionsNodeInterface[] children)
            throws MOMCException, MOMCCanceledException {
        // Same as addChildren: null does nothing, and the first element of a non-empty array
        // throws.
        if (children == null) { return; }
         for (int i=0; i<children.length; i++) {
               removeChild(children[i]);
        }
    }

    //-- progress / cancel, delegated to the root index ------------------------------------

    public boolean isPerformingOperation() {
        // This group has no operations of its own; progress and cancellation belong to the shared
        // root index.
        return getRootIndex().isPerformingOperation();
    }

    public boolean shouldCancel() {
        return getRootIndex().shouldCancel();
    }

    public void cancelOperation() {
        getRootIndex().cancelOperation();
    }


    //-- protected methods -------------------------------------------------------------------------

    /** clear array of all user root project collections nodes */
    protected void clearCache() {
        synchronized (this) {
            // Only the all-users reference is cleared. The filtered array stays in place until the
            // next load replaces it, and that load happens on the next getAllUsers,
            // getFilteredUsers or getChildren call.
            _lastAllUsersArray = null;
        }
    }

    /** fire off event to listeners. */
    protected void dispatchEvent(MOMCCollectionsNodeEvent evt) {
        // The list alternates class and listener entries, so stepping back by two from length-2
        // reaches each listener after its class entry, newest registration first.
        Object[] listeners = _eventListenerList.getListenerList();
        int evtID = evt.getID();

        // Process the listeners last to first, notifying those
        // that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i] == MOMCCollectionsNodeListenerInterface.class) {
                MOMCCollectionsNodeListenerInterface l =
                    (MOMCCollectionsNodeListenerInterface) listeners[i+1];

                // Any other id is ignored.
                switch (evtID) {
                    case MOMCCollectionsNodeEvent.CHILD_WAS_ADDED:
                        l.childWasAdded(evt);
                        break;
                    case MOMCCollectionsNodeEvent.CHILD_WAS_REMOVED:
                        l.childWasRemoved(evt);
                        break;
                    case MOMCCollectionsNodeEvent.CHILDREN_DID_LOAD:
                        l.childrenDidLoad(evt);
                        break;
                    case MOMCCollectionsNodeEvent.NAME_DID_CHANGE:
                        l.nameDidChange(evt);
                        break;
                }
            }
        }
    }

    /**
     * Keeps the input order and drops users whose identifier is not in the set. Example: set {7}
     * over users with ids 5, 7 and 9 yields only the user with id 7.
     */
    protected MOMCCollectionsGroupInterface[] filterUsers(MOMCCollectionsGroupInterface[] allUsers) {
        ArrayList filtered = new ArrayList(allUsers.length);
        synchronized (_includeNodeIdSet) {
            for (int i=0; i<allUsers.length; i++) {
                MOMCCollectionsGroupInterface userNode = allUsers[i];
                Long id = new Long(userNode.getIdentifier());
                if (_includeNodeIdSet.contains(id)) {
                    filtered.add(userNode);
                }
            }
        }
        return (MOMCCollectionsGroupInterface[]) filtered.toArray(new MOMCCollectionsGroupInterface[filtered.size()]);
    }

    protected void fireChildrenDidLoad(MOMCCollectionsNodeInterface[] orgChildren,
                                       MOMCCollectionsNodeInterface[] curChildren) {
        dispatchEvent(new MOMCCollectionsNodeEvent(
                                    this,
                                    MOMCCollectionsNodeEvent.CHILDREN_DID_LOAD,
                                    orgChildren,
                                    curChildren));
    }

    protected void fireChildWasAdded(MOMCCollectionsNodeInterface child) {
        dispatchEvent(new MOMCCollectionsNodeEvent(
                                    this,
                                    MOMCCollectionsNodeEvent.CHILD_WAS_ADDED,
                                    child));
    }

    protected void fireChildWasRemoved(MOMCCollectionsNodeInterface child) {
        dispatchEvent(new MOMCCollectionsNodeEvent(
                                    this,
                                    MOMCCollectionsNodeEvent.CHILD_WAS_REMOVED,
                                    child));
    }

    protected MOMCProjectRootInterface getRootIndex() {
        return _rootIndex;
    }

    /** @return an array of all the user-groups/roots that this project has. */
    protected MOMCCollectionsGroupInterface[] getRootsForAllUsers() throws MOMCException, MOMCCanceledException {
        MOMCProjectRootInterface index = getRootIndex();
        // Exceptions from the root index pass straight through to getChildren and its callers.
        return index.getProjectRootsForAllUsers();
    }

    protected Set loadFilteredUsers(Preferences prefs) {
        String setStr = prefs.get(SHOW_IDS_PROP, null);
        // A saved empty string is treated like a missing key, so the group starts unfiltered in
        // both cases.
        if (setStr!=null && setStr.length() == 0) { setStr = null; }

        Set result;
        if (setStr!=null) {
            // The stored string is parsed by the shared string utility into the set that becomes
            // the filter.
            result = MOStringUtilities.createIntegerSetFromString(setStr);
        } else {
            result = null;
        }
        return result;
    }

    protected void loadUsersIfNeeded() {
        boolean shouldLoad;
        synchronized (this) {
            shouldLoad = ((_lastAllUsersArray == null) || (_lastFilteredUsersArray == null));
        }
        if (shouldLoad) {
            try {
                // Any exception is printed and swallowed; the caches then stay null and the public
                // getters return empty arrays.
                getChildren();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void updatePrefs() {
        String setStr = null;
        synchronized (_includeNodeIdSet) {
            setStr = _includeNodeIdSet.toString();
        }
        // Every filter edit lands here, so after any edit later loads apply the saved set instead
        // of showing everyone.
        getPreferences().put(SHOW_IDS_PROP, setStr);
        _unfiltered = false;
    }

    //-- private methods -------------------------------------------------------------------------

    private void _init(MOMCProjectRootInterface rootIndex, Preferences prefsNode) {
        _prefsNode = prefsNode;
        _rootIndex = rootIndex;

        // load _includeNodeIdSet with preference set
        _includeNodeIdSet = loadFilteredUsers(prefsNode);
        // A null result means nothing usable was saved. The group then starts unfiltered with an
        // empty set, and the first getChildren call fills that set with every user.
        if (_includeNodeIdSet == null) {
            _unfiltered = true;
            _includeNodeIdSet = new HashSet(32);
        }
    }



} /* END PUBLIC CLASS MOMCSubsetOfUserCollectionsNodesGroup */
