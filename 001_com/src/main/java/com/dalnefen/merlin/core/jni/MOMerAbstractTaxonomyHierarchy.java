/*
 * Keeps an in-memory tree of taxonomy tags under a root tag that has no name, fills it lazily
 * through background tasks on the connection's record-set task processor, and reports every change
 * to listeners on the Swing event dispatch thread. Subclasses supply the storage side: creating,
 * changing, deleting, fetching and searching entries. The public mutators call that storage work
 * inside the cancel idler, then update the tree through addTagPath or removeTag and rewrite
 * matching tag text in cached records. A child load first passes a time-limited log of finished
 * loads, then a per-parent map of loads in progress, before a LoadChildrenTask is queued. When
 * that task finishes, it logs the load and drops itself from the pending list.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCTaxonomyHierarchyInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyTagAcceptedPayloadInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyTagInterface;
import com.dalnefen.merlin.core.event.MOMCTaxonomyHierarchyEvent;
import com.dalnefen.merlin.core.event.MOMCTaxonomyHierarchyListenerInterface;
import com.dalnefen.util.MOLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * An abstract implementation of a taxonomy hierarchy that does nothing but traffic in the
 * MOMCTaxonomyTagInterface component types. Provides basic functionality for initialization.
 */
public abstract class MOMerAbstractTaxonomyHierarchy extends MOMerCancelableObject
        implements MOMCTaxonomyHierarchyInterface {


    /*****************************************************************
     * Interface implementation
     *****************************************************************/

    public MOMerAbstractTaxonomyHierarchy( final MOMerConnection connection,
                                           final String dbFieldName ) throws Exception {
        // _init calls the abstract createTaxonomyTag from inside this constructor, so a subclass's
        // implementation runs before that subclass's own field initializers and constructor body.
        super( connection );
        _init( dbFieldName );
    }
    
    
    /**
     * Field name given at construction. changeTaxonomyTag and deleteTaxonomyTag use it to find the
     * tag text to rewrite in cached records.
     */
    public String getDatabaseField() {
        return _fieldName;
    }


    /**
     * Read by canChildOfTagHaveChildren: a newly created tag may hold children only while its
     * level below the root is less than this value.
     */
    @Override
    public abstract int getMaxHierarchyDepth();


    @Override
    public MOMCTaxonomyTagInterface getTaxonomyRoot() {
        // The first call queues a background load of the root's children and returns at once, so
        // callers get a root whose children arrive later through loaded events. startLoadRootTask
        // sets _didLoadRoot before queuing.
        if ( !_didLoadRoot ) {
            startLoadRootTask();
        }
        return _root;
    }


    @Override
    public synchronized void reset() {
        // Clearing the flag before fetching the root means the getTaxonomyRoot call below also
        // goes through startLoadRootTask.
        _didLoadRoot = false;

        // The cast relies on the subclass's createTaxonomyTag returning MOMerTaxonomyTag
        // instances, because clearChildren is only on that type.
        MOMerTaxonomyTag root = (MOMerTaxonomyTag)getTaxonomyRoot();
        if ( root != null ) {
            root.clearChildren();
        }

        // Each shared collection is locked on its own monitor, as everywhere else it is touched.
        // Emptying the load log and the progress map stops earlier loads from suppressing new
        // loadChildTaxonomyTags requests.
        synchronized ( _loadLog ) {
            _loadLog.clear();
        }

        synchronized ( _loadingProgressMap ) {
            _loadingProgressMap.clear();
        }

        synchronized ( _pendingLoads ) {
            _pendingLoads.clear();
        }

        // Queues a load of the root's children with a null prefix through loadEntries,
        // repopulating the tree that was just cleared.
        startLoadRootTask();
    }

    /**
     * The result list is filled on the calling thread, while listener events are fired inside
     * notifyTask. When called off the event dispatch thread, those events only arrive later.
     */
    @Override
    public synchronized MOMCTaxonomyTagInterface[] searchTaxonomy(final String searchText,
                                                                  final int searchMode)
            throws MOMCCanceledException, MOMCConnectionException {
        // Flattened result: every child in the map, taken parent by parent in the order the
        // subclass inserted the parents.
        List retVal = new ArrayList( 32 );

        MOMerCancelIdler idler = cancelIdler();
        try {
            idler.setIsPerformingOperation( true );

            // A LinkedHashMap keeps the parents in insertion order, so the returned array and the
            // loaded events both follow the order in which doSearchTaxonomySearch added them.
            LinkedHashMap childrenAddedByParentMap = new LinkedHashMap();

            // The subclass fills the map with parent tag to List of child tags it added to the
            // tree for this search. Only List values are read back below.
            doSearchTaxonomySearch( searchText, searchMode, childrenAddedByParentMap );

            if ( childrenAddedByParentMap.size() > 0 ) {
                Iterator resultIter = childrenAddedByParentMap.values().iterator();
                while ( resultIter.hasNext() ) {
                    List resultChildren = (List)resultIter.next();
                    if ( resultChildren != null ) {
                        retVal.addAll( resultChildren );
                    }
                }
                // Brackets one loaded event per parent between a begin event and an end event, so
                // listeners can batch their updates.
                Runnable notifyTask = new Runnable() {
                    @Override
                    public void run() {
                        // When this task already runs on the dispatch thread, each fire method
                        // calls the listeners directly, so begin, the per-parent loads and end
                        // reach them in sequence.
                        fireBeginTaxonomyTagsLoadedOnDispatchThread();

                        Iterator parentIter = childrenAddedByParentMap.keySet().iterator();
                        while ( parentIter.hasNext() ) {
                            MOMCTaxonomyTagInterface parent = (MOMCTaxonomyTagInterface)parentIter.next();
                            List childrenList = (List)childrenAddedByParentMap.get( parent );
                            if ( childrenList != null ) {
                                MOMCTaxonomyTagInterface[] childTags = (MOMCTaxonomyTagInterface[])childrenList.toArray( new MOMCTaxonomyTagInterface[childrenList.size()] );
                                fireTaxonomyTagsWereLoadedOnDispatchThread( parent,
                                                                            childTags );
                            }
                        }

                        fireEndTaxonomyTagsLoadedOnDispatchThread();
                    }
                };
                if ( SwingUtilities.isEventDispatchThread() ) {
                    notifyTask.run();
                } else {
                    SwingUtilities.invokeLater( notifyTask );
                }
            }
        } catch ( MOMCException me ) {
            // Any MOMCException is rethrown as a MOMCConnectionException that carries only the
            // original message.
            throw new MOMCConnectionException( me.getMessage() );
        }
        finally {
            // The idler's operation flag is cleared whether the search returns or throws.
            idler.setIsPerformingOperation( false );
        }
        // An empty array, not null, when the search added nothing.
        return (MOMCTaxonomyTagInterface[])retVal.toArray( new MOMCTaxonomyTagInterface[retVal.size()] );
    }


    @Override
    public synchronized MOMCTaxonomyTagInterface defineTaxonomyTag( final MOMCTaxonomyTagInterface parent,
                                                                    final String tagText,
                                                                    final boolean isAccepted )
            throws MOMCException, MOMCCanceledException {
        // Null arguments fail with an unchecked IllegalArgumentException instead of a
        // MOMCException.
        if ( parent == null ||
             tagText == null ) {
            throw new IllegalArgumentException( "'parent' and 'tagText' parameters cannot be null." );
        }

        // Tag text is upper-cased before both the lookup and the storage call, so "fruit" and
        // "FRUIT" name the same child.
        String finalTagText = tagText.toUpperCase();

        // An existing child is returned as it is, without a storage call and without events. Its
        // accepted state is left unchanged even if isAccepted differs.
        MOMCTaxonomyTagInterface child = parent.getChildTagForString( finalTagText );
        if ( child != null ) {
            return child;
        }

        MOMCTaxonomyTagInterface retVal = null;

        MOMerCancelIdler idler = cancelIdler();
        try {
            idler.setIsPerformingOperation( true );
            // The storage entry is created first. If it throws, the in-memory tree is not touched.
            createNewEntry( parent, finalTagText, isAccepted );

            String parentPath = parent.toString();
            String pathText;
            // An empty parent path is treated as the top level, so the path is the text alone.
            // Otherwise, with a separator of '/', parent "FOOD" and text "FRUIT" give
            // "FOOD/FRUIT".
            if ( parentPath.length() > 0 ) {
                pathText = parent.toString() + getSeparatorChar() + finalTagText;
            } else {
                pathText = finalTagText;
            }

            // addTagPath resolves the full path from the root, reuses existing tags, creates the
            // new one with the accepted payload and fires its loaded event.
            retVal = addTagPath( pathText,
                                 isAccepted );
        } catch ( MOMCException me ) {
            throw new MOMCConnectionException( me.getMessage() );
        }
        finally {
            idler.setIsPerformingOperation( false );
        }

        return retVal;
    }


    @Override
    public synchronized MOMCTaxonomyTagInterface changeTaxonomyTag( final MOMCTaxonomyTagInterface oldTag,
                                                                    final String newPathOrNull,
                                                                    final boolean isAccepted )
            throws MOMCException, MOMCCanceledException {
        // A null tag yields null with no storage call and no events.
        if ( oldTag == null ) {
            return null;
        }

        MOMCTaxonomyTagInterface retVal = oldTag;

        MOMerCancelIdler idler = cancelIdler();
        try {
            MOMCTaxonomyTagInterface newTag;
            try {
                idler.setIsPerformingOperation( true );

                newTag = oldTag;
                // With no new path, only the accepted state changes and the tag keeps its place.
                if ( newPathOrNull != null ) {
                    // The new path is upper-cased like defineTaxonomyTag's text and added from the
                    // root, creating any missing ancestors.
                    newTag = addTagPath( newPathOrNull.toUpperCase(),
                                         isAccepted );
                }

                // Storage is updated before the tree, so a storage failure leaves the tree and
                // cached records as they were.
                changeEntry( oldTag,
                             newTag,
                             isAccepted );

                // Paths are compared through toString. A different path means a move or rename:
                // cached records are rewritten to the new path, then the old tag is removed, which
                // may also remove ancestors it leaves empty.
                if ( !oldTag.toString().equals( newTag.toString() ) ) {
                    replaceTagInCachedRecords( oldTag,
                                               newTag,
                                               getDatabaseField() );
                    removeTag( oldTag );
                } else {
                    // Same path: the tag's payload is replaced in place, and a changed event under
                    // its parent lets listeners redraw it.
                    setTagAccepted( newTag,
                                    isAccepted );
                    fireTaxonomyTagsChangedOnDispatchThread( newTag.getParent(),
                                                             new MOMCTaxonomyTagInterface[] { newTag } );
                }
            } catch ( MOMCException me ) {
                throw new MOMCConnectionException( me.getMessage() );
            }
            // Reached only when no exception escaped, so the caller gets the tag now holding the
            // path.
            retVal = newTag;
        }

        finally {
            idler.setIsPerformingOperation( false );
        }

        return retVal;
    }


    @Override
    public void deleteTaxonomyTag( final MOMCTaxonomyTagInterface tag )
            throws MOMCException, MOMCCanceledException {
        if ( tag == null ) {
            return;
        }

        MOMerCancelIdler idler = cancelIdler();
        try {
            idler.setIsPerformingOperation( true );

            // Storage is deleted first, then the tag text is cut from cached record values (a null
            // new tag leaves only the close tag), then the tag is taken out of the tree.
            deleteEntry( tag );
            replaceTagInCachedRecords( tag,
                                       null,
                                       getDatabaseField() );
            // Removal also climbs to ancestors left with no children, each with its own removed
            // event.
            removeTag( tag );
        } catch ( MOMCException me ) {
            throw new MOMCConnectionException( me.getMessage() );
        }
        finally {
            idler.setIsPerformingOperation( false );
        }
    }


    @Override
    public synchronized MOMCTaxonomyTagInterface addTagPath( final String path,
                                                             final boolean isAccepted ) {
        List addedList = new ArrayList( 16 );
        // The path is always resolved from the root, so it must be a full path. addedList collects
        // each tag created on the way, parent before child.
        MOMCTaxonomyTagInterface retVal = _addChildPathImpl( getTaxonomyRoot(),
                                                             path,
                                                             isAccepted,
                                                             addedList );
        // One loaded event per new tag, each with a single-element array and without begin or end
        // events. Tags that already existed produce no event.
        if ( addedList.size() > 0 ) {
            Iterator iter = addedList.iterator();
            while ( iter.hasNext() ) {
                MOMCTaxonomyTagInterface tag = (MOMCTaxonomyTagInterface)iter.next();
                fireTaxonomyTagsWereLoadedOnDispatchThread( tag.getParent(),
                                                            new MOMCTaxonomyTagInterface[] { tag } );
            }
        }
        return retVal;
    }


    public synchronized void removeTag( final MOMCTaxonomyTagInterface tag ) {
        // Null is ignored. Otherwise _removeTagImpl takes out the tag and then each ancestor it
        // leaves childless, stopping below the root.
        if ( tag == null ) {
            return;
        }
        List removedList = new ArrayList( 16 );
        _removeTagImpl( tag,
                        removedList );
        if ( removedList.size() > 0 ) {
            Iterator iter = removedList.iterator();
            while ( iter.hasNext() ) {
                MOMCTaxonomyTagInterface removedTag = (MOMCTaxonomyTagInterface)iter.next();
                // One removed event per removed tag, in order from the given tag upward.
                fireTaxonomyTagsWereRemovedOnDispatchThread( removedTag.getParent(),
                                                             new MOMCTaxonomyTagInterface[] { removedTag } );
            }
        }
    }


    @Override
    public synchronized void loadChildTaxonomyTags( final MOMCTaxonomyTagInterface tag,
                                                    String prefix )
            throws MOMCException, MOMCCanceledException {
        // Null becomes "", which asks for every child. A non-null prefix is lower-cased so log and
        // progress comparisons ignore case.
        if ( prefix == null ) {
            prefix = "";
        } else {
            prefix = prefix.toLowerCase();
        }

        // Leaf tags are skipped. A null tag would throw here.
        if ( !tag.canHaveChildTags() ) {
            return;
        }

        // Skipped while a live log entry for the same parent path has a prefix that the requested
        // prefix starts with.
        if ( !shouldLoadChildren( tag.toString(),
                                  prefix ) ) {
            return;
        }

        // startLoadChildrenTask makes a second check against loads still in progress before
        // queuing.
        startLoadChildrenTask( tag,
                               prefix );
    }


    @Override
    public MOMCTaxonomyHierarchyInterface.TagConversionInterface convertTagStringsToTaxonomyTags( final Collection tagStrings ) {
        // Null input returns null, not an empty conversion.
        if ( tagStrings == null ) {
            return null;
        }

        List tagsList = new ArrayList( 16 );
        List failedList = new ArrayList( 16 );

        Iterator tagIter = tagStrings.iterator();
        while ( tagIter.hasNext() ) {
            String tagStr = (String)tagIter.next();
            // Each string is resolved only against the tags already loaded in memory. A path whose
            // components are not loaded yet lands in the unrecognized list. Elements that are not
            // Strings throw ClassCastException.
            MOMCTaxonomyTagInterface tag = getTagForString( tagStr );
            if ( tag != null ) {
                tagsList.add( tag );
            } else {
                failedList.add( tagStr );
            }
        }

        // Both arrays keep the input order within their own group.
        return new TagConversion( (MOMCTaxonomyTagInterface[])tagsList.toArray( new MOMCTaxonomyTagInterface[tagsList.size()] ),
                                  failedList.toArray() );
    }


    @Override
    public Collection convertTaxonomyTagsToTagStrings( final MOMCTaxonomyTagInterface[] tagObjs ) {
        if ( tagObjs == null ) {
            return null;
        }

        List retVal = new ArrayList( tagObjs.length );

        for ( int i = 0; i < tagObjs.length; i++ ) {
            retVal.add( tagObjs[i].toString() );
        }

        return retVal;
    }


    @Override
    public void addTaxonomyHierarchyListener( final MOMCTaxonomyHierarchyListenerInterface listener ) {
        // Adds and removals lock the same object that fireTaxonomyHierarchyEvent holds while
        // taking its listener array.
        synchronized ( _listenerList ) {
            _listenerList.add( MOMCTaxonomyHierarchyListenerInterface.class,
                               listener );
        }
    }


    @Override
    public void removeTaxonomyHierarchyListener( final MOMCTaxonomyHierarchyListenerInterface listener ) {
        synchronized ( _listenerList ) {
            _listenerList.remove( MOMCTaxonomyHierarchyListenerInterface.class,
                                  listener );
        }
    }


    /*****************************************************************
     * Protected definitions and methods
     *****************************************************************/

    protected static final String XREC_CLOSE_TAG = "</xrec>";


    /**
     * Manages a task to load the children of an item. Once executed, it removes
     * itself from the collection of "pending loads"
     */
    protected class LoadChildrenTask extends MOMerRecordSetTaskProcessor.Task {

        /**
         * The parent's path is captured once, here. invalidate uses it as the key into
         * _loadingProgressMap even if the tag later changes.
         */
        public LoadChildrenTask( final MOMCTaxonomyTagInterface parent,
                                 final String loadPrefix ) {
            _loadPrefix = loadPrefix;
            _parent = parent;
            _parentPath = parent.toString();
        }


        /**
         * Read under the task's own monitor, matching the write in invalidate, so another thread's
         * kill is seen.
         */
        public synchronized boolean isValid() {
            return _isValid;
        }


        /**
         * Clears the flag and removes the parent path's entry from the in-progress map, which lets
         * a new load for that parent pass startLoadChildrenTask's check.
         */
        public void invalidate() {
            synchronized ( this ) {
                _isValid = false;
            }
            synchronized ( _loadingProgressMap ) {
                _loadingProgressMap.remove( _parentPath );
            }
        }


        public MOMCTaxonomyTagInterface getParent() {
            return _parent;
        }


        public String getLoadPrefix() {
            return _loadPrefix;
        }


        @Override
        public Object performTask()
                throws Exception {
            // BLOCK: Outer Try
            {
                try {
                    // BLOCK: Inner Try
                    {
                        // A task invalidated by killPendingLoads before it started returns without
                        // fetching.
                        if ( !isValid() ) {
                            return null;
                        }

                        String prefix = getLoadPrefix();
                        // loadEntries fetches through the subclass and fires begin, loaded and end
                        // events for whatever was added.
                        loadEntries( getParent(),
                                     getAcceptedMode(),
                                     prefix );

                        // A log entry is written only when loading succeeds. If loadEntries
                        // throws, no entry is written, so a later request for the same parent and
                        // prefix is not suppressed.
                        addLoadLogEntry( new LoadedChildrenLog( _parentPath,
                                                                prefix ) );
                    }
                }
                finally {
                    // Runs on success or failure, so an in-progress entry and a pending-list slot
                    // never outlive the task's run.
                    invalidate();

                    synchronized ( _pendingLoads ) {
                        _pendingLoads.remove( this );
                    }
                }
            }

            return null;
        }


        @Override
        public MOMerRecordSetTaskProcessor.TaskStateInterface getState() {
            // No task state is reported. The processor gets null.
            return null;
        }


        private boolean _isValid = true;


        private String _loadPrefix;


        private MOMCTaxonomyTagInterface _parent;


        private String _parentPath;
    }


    /**
     * One finished child load: parent path, lower-cased prefix and load time. shouldLoadChildren
     * uses these entries to skip repeat loads until they expire.
     */
    protected class LoadedChildrenLog {
        /**
         * Constructs an instance with the path to the parent on which load operation was performed and the
         * prefix that qualifies which entries were loaded
         */
        public LoadedChildrenLog( final String parentPath,
                                  final String prefix ) {
            // Stamped with the current time, so the entry's lifetime counts from when the load
            // finished.
            this( parentPath,
                  prefix,
                  System.currentTimeMillis() );
        }


        public LoadedChildrenLog( final String parentPath,
                                  final String prefix,
                                  final long loadTime ) {
            super();
            _prefix = prefix;
            _parentPath = parentPath;
            _loadTime = loadTime;
        }


        /**
         * Read from the connection on each call, so a changed expiration setting also applies to
         * entries already logged.
         */
        public int getExpirationDuration() {
            return connection().getCollectionsGroupCacheExpirationMillis();
        }


        public boolean isValid() {
            // Strict comparison: an entry loaded at 10,000 ms with an expiration of 60,000 ms
            // stops being valid at 70,000 ms.
            return System.currentTimeMillis() - _loadTime < getExpirationDuration();
        }


        /**
         * Compatible means this past load already covers the request. Logged "ap" covers "apple"
         * but not "a", and a logged "" covers every prefix under that parent.
         */
        public boolean isCompatibleWith( final String otherParentPath,
                                         final String otherPrefix ) {
            if ( !_parentPath.equalsIgnoreCase( otherParentPath ) ) { // NOT COMPATIBLE: Log entry not for same parent
                return false;
            }

            if ( _prefix.length() > otherPrefix.length() ) { // NOT COMPATIBLE: Log entry prefix longer than requested prefix
                return false;
            }

            if ( !otherPrefix.startsWith( _prefix ) ) { // NOT COMPATIBLE: Requested prefix does not start with logged prefix
                return false;
            }

            return true;
        }


        private long _loadTime;


        private String _parentPath;


        private String _prefix;
    }


    /**
     * Holds the two arrays exactly as passed in. The getters return those same arrays.
     */
    protected static class TagConversion implements MOMCTaxonomyHierarchyInterface.TagConversionInterface {
        public TagConversion( final MOMCTaxonomyTagInterface[] converted,
                              final Object[] failedToConvert ) {
            _failed = failedToConvert;
            _succeeded = converted;
        }


        @Override
        public MOMCTaxonomyTagInterface[] getRecognizedTags() {
            return _succeeded;
        }


        @Override
        public Object[] getUnrecognizedTags() {
            return _failed;
        }


        private Object[] _failed;


        private MOMCTaxonomyTagInterface[] _succeeded;
    }


    protected void addLoadLogEntry( final LoadedChildrenLog entry ) {
        synchronized ( _loadLog ) {
            // Expired entries are purged first, so the log does not keep growing with stale loads.
            purgeLoadLog();
            _loadLog.add( entry );
        }
    }


    /**
     * Storage update for a rename or an accepted-state change. changeTaxonomyTag calls it before
     * any in-memory change.
     */
    protected abstract void changeEntry( final MOMCTaxonomyTagInterface oldTag,
                                         final MOMCTaxonomyTagInterface newTag,
                                         final boolean isAccepted )
            throws MOMCException, MOMCCanceledException;


    /**
     * Builds the chain of getTag values from the top-level ancestor down to the given tag, then
     * the prefix if it is non-empty. The root has no parent and adds nothing. For tag B under A
     * under the root, with prefix "c", the result is [A, B, c].
     */
    protected List createFilterCollection( MOMCTaxonomyTagInterface from,
                                           final String prefix ) {
        List retVal = new LinkedList();
        if ( prefix != null &&
             prefix.length() > 0 ) {
            retVal.add( prefix );
        }

        while ( from != null ) {
            MOMCTaxonomyTagInterface parent = from.getParent();
            if ( parent == null ) {
                break;
            }
            // Insertion at the front reverses the upward walk, and the prefix added before the
            // loop ends up last.
            retVal.add( 0, from.getTag() );
            from = parent;
        }

        return retVal;
    }


    /**
     * Storage creation of a new child. defineTaxonomyTag passes already upper-cased text.
     */
    protected abstract void createNewEntry( final MOMCTaxonomyTagInterface parent,
                                            final String tagText,
                                            final boolean isAccepted )
            throws MOMCException, MOMCCanceledException;


    /**
     * Also called by _init with a null name and a null parent to make the root, which may have
     * children.
     */
    protected abstract MOMCTaxonomyTagInterface createTaxonomyTag( String tagName,
                                                                   MOMCTaxonomyTagInterface parent,
                                                                   boolean canHaveChildren );


    protected MOMerTaxonomyPayload createTaxonomyPayload( final MOMCTaxonomyTagInterface tag,
                                                          final Map initialValues ) {
        // A new payload bound to this hierarchy on each call. setTagAccepted casts the result to
        // the accepted-payload interface.
        MOMerTaxonomyPayload retVal = new MOMerTaxonomyPayload( this,
                                                                tag,
                                                                initialValues );
        return retVal;
    }


    protected abstract void deleteEntry( final MOMCTaxonomyTagInterface tag )
            throws MOMCException, MOMCCanceledException;


    /**
     * Must fill the map with parent tag to List of child tags it added. searchTaxonomy reads only
     * List values.
     */
    protected abstract void doSearchTaxonomySearch( String searchText,
                                                    int searchMode,
                                                    Map childrenAddedByParentMap )
            throws MOMCCanceledException, MOMCConnectionException;


    protected Object executeConnectionExceptionTask( final MOMerRecordSetTaskProcessor.Task task )
            throws MOMCConnectionException, MOMCCanceledException {
        Object retVal = null;
        try {
            // Connection and cancel failures are printed and rethrown. Any other Throwable is
            // printed and swallowed, returning null, which callers cannot tell apart from a task
            // that returned null.
            retVal = getTaskProcessor().performTask( task );
        } catch ( MOMCConnectionException ce ) {
            ce.printStackTrace();
            throw ce;
        } catch ( MOMCCanceledException cne ) {
            cne.printStackTrace();
            throw cne;
        } catch ( Throwable t ) {
            t.printStackTrace();
            retVal = null;
        }
        return retVal;
    }


    /**
     * Same map contract as the search. The returned tag becomes loadEntries' result.
     */
    protected abstract MOMCTaxonomyTagInterface fetchEntriesForParent( final MOMCTaxonomyTagInterface parentOrNull,
                                                                       final int acceptedMode,
                                                                       final String prefix,
                                                                       LinkedHashMap childrenAddedByParentMap )
            throws MOMCCanceledException, MOMCConnectionException;


    protected void fireBeginTaxonomyTagsLoadedOnDispatchThread() {
        // Each fire method calls the listeners directly on the dispatch thread and otherwise posts
        // to it. invokeLater runs posted tasks in posting order, so events fired from one
        // background thread keep their order.
        if ( SwingUtilities.isEventDispatchThread() ) {
            fireTaxonomyHierarchyEvent( MOMCTaxonomyHierarchyEvent.BEGIN_TAXONOMY_TAGS_LOADED_EVENT,
                                        null,
                                        null );
        } else {
            SwingUtilities.invokeLater( new Runnable() {
                @Override
                public void run() {
                    fireTaxonomyHierarchyEvent( MOMCTaxonomyHierarchyEvent.BEGIN_TAXONOMY_TAGS_LOADED_EVENT,
                                                null,
                                                null );
                }
            } );
        }
    }


    protected void fireTaxonomyTagsChangedOnDispatchThread( final MOMCTaxonomyTagInterface parent,
                                                            final MOMCTaxonomyTagInterface[] children ) {
        // Changed events report a tag that keeps its path but whose payload changed.
        if ( SwingUtilities.isEventDispatchThread() ) {
            fireTaxonomyHierarchyEvent( MOMCTaxonomyHierarchyEvent.TAXONOMY_TAGS_CHANGED_EVENT,
                                        parent,
                                        children );
        } else {
            SwingUtilities.invokeLater( new Runnable() {
                @Override
                public void run() {
                    fireTaxonomyHierarchyEvent( MOMCTaxonomyHierarchyEvent.TAXONOMY_TAGS_CHANGED_EVENT,
                                                parent,
                                                children );
                }
            } );
        }
    }


    protected void fireEndTaxonomyTagsLoadedOnDispatchThread() {
        // Closes the batch opened by the begin event.
        if ( SwingUtilities.isEventDispatchThread() ) {
            fireTaxonomyHierarchyEvent( MOMCTaxonomyHierarchyEvent.END_TAXONOMY_TAGS_LOADED_EVENT,
                                        null,
                                        null );
        } else {
            SwingUtilities.invokeLater( new Runnable() {
                @Override
                public void run() {
                    fireTaxonomyHierarchyEvent( MOMCTaxonomyHierarchyEvent.END_TAXONOMY_TAGS_LOADED_EVENT,
                                                null,
                                                null );
                }
            } );
        }
    }


    protected void fireTaxonomyTagsWereLoadedOnDispatchThread( final MOMCTaxonomyTagInterface parent,
                                                               final MOMCTaxonomyTagInterface[] children ) {
        // parent and children are final so the posted runnable can carry them to the dispatch
        // thread.
        if ( SwingUtilities.isEventDispatchThread() ) {
            fireTaxonomyHierarchyEvent( MOMCTaxonomyHierarchyEvent.TAXONOMY_TAGS_WERE_LOADED_EVENT,
                                        parent,
                                        children );
        } else {
            SwingUtilities.invokeLater( new Runnable() {
                @Override
                public void run() {
                    fireTaxonomyHierarchyEvent( MOMCTaxonomyHierarchyEvent.TAXONOMY_TAGS_WERE_LOADED_EVENT,
                                                parent,
                                                children );
                }
            } );
        }
    }


    protected void fireTaxonomyTagsWereRemovedOnDispatchThread( final MOMCTaxonomyTagInterface parent,
                                                                final MOMCTaxonomyTagInterface[] children ) {
        // Removed events are fired per tag by removeTag, each with a single-element array.
        if ( SwingUtilities.isEventDispatchThread() ) {
            fireTaxonomyHierarchyEvent( MOMCTaxonomyHierarchyEvent.TAXONOMY_TAGS_WERE_REMOVED_EVENT,
                                        parent,
                                        children );
        } else {
            SwingUtilities.invokeLater( new Runnable() {
                @Override
                public void run() {
                    fireTaxonomyHierarchyEvent( MOMCTaxonomyHierarchyEvent.TAXONOMY_TAGS_WERE_REMOVED_EVENT,
                                                parent,
                                                children );
                }
            } );
        }
    }


    protected void fireTaxonomyHierarchyEvent( final int eventCode,
                                               final MOMCTaxonomyTagInterface parent,
                                               final MOMCTaxonomyTagInterface[] children ) {
        Object[] listeners;
        synchronized ( _listenerList ) {
            // The array alternates listener class and listener. It is taken under the lock, and
            // the listeners are called after the lock is released.
            listeners = _listenerList.getListenerList();
        }

        MOMCTaxonomyHierarchyEvent event = null;
        // Steps two entries at a time from the last pair backward, so the most recently added
        // listener hears first. The event is built once, and only if some listener matches.
        for ( int i = listeners.length - 2; i >= 0; i -= 2 ) {
            if ( listeners[i] != MOMCTaxonomyHierarchyListenerInterface.class ) {
                continue;
            }

            if ( event == null ) {
                event = new MOMCTaxonomyHierarchyEvent( this,
                                                        eventCode,
                                                        parent,
                                                        children );
            }

            // Any other code calls no listener.
            if ( eventCode == MOMCTaxonomyHierarchyEvent.BEGIN_TAXONOMY_TAGS_LOADED_EVENT ) {
                ( (MOMCTaxonomyHierarchyListenerInterface)listeners[i + 1] ).beginTaxonomyTagsLoaded( event );
            } else if ( eventCode == MOMCTaxonomyHierarchyEvent.TAXONOMY_TAGS_WERE_LOADED_EVENT ) {
                ( (MOMCTaxonomyHierarchyListenerInterface)listeners[i + 1] ).taxonomyTagsWereLoaded( event );
            } else if ( eventCode == MOMCTaxonomyHierarchyEvent.END_TAXONOMY_TAGS_LOADED_EVENT ) {
                ( (MOMCTaxonomyHierarchyListenerInterface)listeners[i + 1] ).endTaxonomyTagsLoaded( event );
            } else if ( eventCode == MOMCTaxonomyHierarchyEvent.TAXONOMY_TAGS_WERE_REMOVED_EVENT ) {
                ( (MOMCTaxonomyHierarchyListenerInterface)listeners[i + 1] ).taxonomyTagsWereRemoved( event );
            } else if ( eventCode == MOMCTaxonomyHierarchyEvent.TAXONOMY_TAGS_CHANGED_EVENT ) {
                ( (MOMCTaxonomyHierarchyListenerInterface)listeners[i + 1] ).taxonomyTagsChanged( event );
            }
        }
    }


    /**
     * Passed unchanged to fetchEntriesForParent by both the root load and the child loads.
     */
    protected abstract int getAcceptedMode();


    protected char getSeparatorChar() {
        // Taken from the root, so the first call also triggers the root load through
        // getTaxonomyRoot.
        return getTaxonomyRoot().getPathSeparatorChar();
    }


    protected MOMerRecordSetTaskProcessor getTaskProcessor() {
        // Each call asks the connection, so both queued and direct tasks use the processor the
        // connection currently holds.
        return connection().getRecordSetTaskProcessor();
    }


    protected MOMCTaxonomyTagInterface getTagForString( final String tagStr ) {
        // The walk starts at the root and descends one path component at a time.
        MOMCTaxonomyTagInterface parent = getTaxonomyRoot();

        char separatorChar = getSeparatorChar();

        int len = tagStr.length();
        int start = 0;
        // The loop runs one step past the end and treats the end of the string as a final
        // separator, so the last component is looked up too. With '/', "A/B" looks up "A" at index
        // 1 and "B" at index 3. An empty string looks up "" under the root. A null string throws.
        for ( int i = 0; i <= len; i++ ) {

            char thisChar = separatorChar;
            if ( i < len ) {
                thisChar = tagStr.charAt( i );
            }

            if ( thisChar == separatorChar ) {
                String tagComp = tagStr.substring( start,
                                                   i );
                MOMCTaxonomyTagInterface subtag = parent.getChildTagForString( tagComp );
                if ( subtag == null ) {
                    // The first component without a loaded child ends the walk with null.
                    return null;
                }
                parent = subtag;
                start = i + 1;
            }
        }

        return parent;
    }


    /**
     * Invalidates and drops each queued load except one with no parent and no prefix. Invalidation
     * also clears each dropped task's in-progress entry.
     */
    protected void killPendingLoads() {
        synchronized ( _pendingLoads ) {
            Iterator iter = _pendingLoads.iterator();
            while ( iter.hasNext() ) {
                LoadChildrenTask task = (LoadChildrenTask)iter.next();

                String prefix = task.getLoadPrefix();
                if ( task.getParent() == null &&
                     ( prefix == null || prefix.length() == 0 ) ) {
                    // Keep a pending load without parent and prefix
                    continue;
                }

                task.invalidate();
                iter.remove();
            }
        }
    }


    protected MOMCTaxonomyTagInterface loadEntries( final MOMCTaxonomyTagInterface parentOrNull,
                                                    final int acceptedMode,
                                                    final String prefix )
            throws MOMCCanceledException, MOMCConnectionException {
        MOMerCancelIdler idler = cancelIdler();
        MOMCTaxonomyTagInterface retVal;
        try {
            idler.setIsPerformingOperation( true );

            // Same parent-to-List contract as the search. Its insertion order fixes the order of
            // the loaded events.
            LinkedHashMap childrenAddedByParentMap = new LinkedHashMap();

            retVal = fetchEntriesForParent( parentOrNull,
                                            acceptedMode,
                                            prefix,
                                            childrenAddedByParentMap );

            // Events fire only when something was added: a begin event, one loaded event per
            // parent, then an end event. An empty fetch fires nothing.
            if ( childrenAddedByParentMap.size() > 0 ) {
                fireBeginTaxonomyTagsLoadedOnDispatchThread();

                Iterator parentIter = childrenAddedByParentMap.keySet().iterator();
                while ( parentIter.hasNext() ) {
                    MOMCTaxonomyTagInterface parent = (MOMCTaxonomyTagInterface)parentIter.next();
                    List childrenList = (List)childrenAddedByParentMap.get( parent );
                    if ( childrenList != null ) {
                        fireTaxonomyTagsWereLoadedOnDispatchThread( parent,
                                                                    (MOMCTaxonomyTagInterface[])childrenList.toArray( new MOMCTaxonomyTagInterface[childrenList.size()] ) );
                    }
                }
                fireEndTaxonomyTagsLoadedOnDispatchThread();
            }
        } catch ( MOMCException me ) {
            // Any MOMCException is rethrown as a connection exception with only its message.
            throw new MOMCConnectionException( me.getMessage() );
        }
        finally {
            idler.setIsPerformingOperation( false );
        }
        return retVal;
    }


    protected Logger logger() {
        return MOLogger.sharedLogger();
    }


    protected void purgeLoadLog() {
        // Removes each entry whose expiration time has passed. The same lock also guards additions
        // and checks.
        synchronized ( _loadLog ) {
            Iterator iter = _loadLog.iterator();
            while ( iter.hasNext() ) {
                LoadedChildrenLog entry = (LoadedChildrenLog)iter.next();
                if ( !entry.isValid() ) {
                    iter.remove();
                }
            }
        }
    }


    protected void replaceTagInCachedRecord( final MOMCTaxonomyTagInterface oldTag,
                                             final MOMCTaxonomyTagInterface newTag,
                                             final String fieldName,
                                             final MOMerRecord rec ) {
        try {
            // The whole value is upper-cased and stored back that way, even when only part of it
            // matches. A null field value throws here, and the catch below swallows it.
            String value = rec.stringValueForField( fieldName ).toUpperCase();

            if ( value.length() == 0 ) {
                return;
            }

            // Matching the path together with the close tag stops the path of an ancestor from
            // matching inside a longer path. "FOOD</XREC>" does not occur in "FOOD/FRUIT</XREC>".
            String oldText = oldTag.toString() + XREC_CLOSE_TAG;
            oldText = oldText.toUpperCase();
            int index = value.indexOf( oldText );
            // Only the first occurrence is replaced. With old "FRUIT" and new "VEG",
            // "FRUIT</XREC>" becomes "VEG</XREC>". With no new tag it becomes "</XREC>".
            if ( index >= 0 ) {

                String newText;
                if ( newTag != null ) {
                    newText = newTag.toString() + XREC_CLOSE_TAG;
                } else {
                    newText = XREC_CLOSE_TAG;
                }

                newText = newText.toUpperCase();

                int endIndex = index + oldText.length();

                String startStr = value.substring( 0,
                                                   index );

                String endStr = value.substring( endIndex );

                value = startStr + newText + endStr;

                rec.databaseProxyRecord().storeChangedFieldValue( this,
                                                                  fieldName,
                                                                  value,
                                                                  false );
            }
        } catch ( Exception e ) {
            // A failure on one record is printed and skipped, so the remaining records are still
            // rewritten.
            e.printStackTrace();
        }
    }


    protected void replaceTagInCachedRecords( final MOMCTaxonomyTagInterface oldTag,
                                              final MOMCTaxonomyTagInterface newTag,
                                              final String fieldName ) {
        // newTag may be null, which means the tag is removed. Only the old tag and the field name
        // are required.
        if ( fieldName == null ||
             oldTag == null ) {
            throw new IllegalArgumentException( "No parameters can be null" );
        }

        // Each record cached by the database proxy is visited, whether or not it mentions the tag.
        MOMerRecord[] cachedRecords = ( (MOMerDbProxy)connection().getDatabase() ).getCachedRecords();
        for ( int i = 0; i < cachedRecords.length; i++ ) {
            MOMerRecord rec = cachedRecords[i];
            replaceTagInCachedRecord( oldTag,
                                      newTag,
                                      fieldName,
                                      rec );
        }
    }


    protected void queuePendingLoad( final MOMCTaxonomyTagInterface parent,
                                     final String prefix ) {
        LoadChildrenTask loadChildrenTask = new LoadChildrenTask( parent,
                                                                  prefix );
        synchronized ( _pendingLoads ) {
            // The task enters the pending list before the processor gets it, so killPendingLoads
            // can invalidate it before it runs.
            _pendingLoads.add( loadChildrenTask );
        }
        getTaskProcessor().performTaskLater( loadChildrenTask );
    }


    protected void setTagAccepted( final MOMCTaxonomyTagInterface tag,
                                   final boolean isAccepted ) {
        // The payload holds only an "accepted" entry and replaces whatever payload the tag had.
        // The casts assume a MOMerTaxonomyTag and a payload that implements the accepted
        // interface.
        Map values = new HashMap( 1 );
        values.put( "accepted",
                    new Boolean( isAccepted ) );

        MOMCTaxonomyTagAcceptedPayloadInterface payload = (MOMCTaxonomyTagAcceptedPayloadInterface)createTaxonomyPayload( tag,
                                                                                                                          values );
        ( (MOMerTaxonomyTag)tag ).setPayload( payload );
    }


    protected void setTaxonomyRoot( final MOMCTaxonomyTagInterface root ) {
        // Set by _init during construction. The other methods reach the root through
        // getTaxonomyRoot.
        _root = root;
    }


    protected boolean shouldLoadChildren( final String parentPath,
                                          final String prefix ) {
        synchronized ( _loadLog ) {
            // Expired entries are removed during the scan. Scanning stops at the first live
            // compatible entry, so entries after it are not purged.
            Iterator iter = _loadLog.iterator();
            while ( iter.hasNext() ) {
                LoadedChildrenLog entry = (LoadedChildrenLog)iter.next();
                if ( !entry.isValid() ) {
                    iter.remove();
                    continue;
                }
                if ( entry.isCompatibleWith( parentPath,
                                             prefix ) ) {
                    return false;
                }
            }
            return true;
        }
    }


    protected synchronized void startLoadChildrenTask( final MOMCTaxonomyTagInterface parent,
                                                       String prefix ) {
        // NOTE: We do allow loading of children with null strings to be loaded
        if ( !parent.canHaveChildTags() ) {
            return;
        }

        if ( prefix == null ) {
            prefix = "";
        } else {
            prefix = prefix.toLowerCase();
        }

        synchronized ( _loadingProgressMap ) {
            String parentPath = parent.toString();

            if ( _loadingProgressMap == null ) {
                _loadingProgressMap = new HashMap();
            } else {
                // Suppressed when a load for the same parent is in progress with a prefix that the
                // new one starts with. A load of "ap" covers "app", and a load of "" covers
                // everything.
                String loadingPrefix = (String)_loadingProgressMap.get( parentPath );
                if ( loadingPrefix != null &&
                     loadingPrefix.length() <= prefix.length() &&
                     prefix.startsWith( loadingPrefix ) ) {
                    return;
                }
            }

            logger().info( "Loading '" + prefix + "' nodes from " + parentPath );
            // The new prefix replaces any earlier one recorded for this parent until the task
            // invalidates itself.
            _loadingProgressMap.put( parentPath,
                                     prefix );
            // Earlier queued loads for any parent are invalidated before the new one is queued, so
            // a burst of requests leaves mainly the latest waiting, apart from those
            // killPendingLoads keeps.
            killPendingLoads();
            queuePendingLoad( parent,
                              prefix );
        }
    }


    protected void startLoadRootTask() {
        // Set before queuing, so later getTaxonomyRoot calls do not queue another root load.
        _didLoadRoot = true;

        MOMerRecordSetTaskProcessor.Task loadRootTask = new MOMerRecordSetTaskProcessor.Task() {
            @Override
            public Object performTask()
                    throws Exception {
                // This task is not recorded in the load log, the progress map or the pending list,
                // so killPendingLoads cannot cancel it and later child requests are not suppressed
                // by it.
                loadEntries( getTaxonomyRoot(),
                             getAcceptedMode(),
                             null );
                return null;
            }


            @Override
            public MOMerRecordSetTaskProcessor.TaskStateInterface getState() {
                return null;
            }
        };

        getTaskProcessor().performTaskLater( loadRootTask );
    }


    /*****************************************************************
     * Private methods and definitions
     *****************************************************************/

    private void _init( final String dbFieldName )
            throws Exception {

        // The field name is stored before the root exists. The root comes from the subclass
        // factory with a null name, a null parent and room for children.
        _fieldName = dbFieldName;

        MOMCTaxonomyTagInterface root = createTaxonomyTag( null,
                                                           null,
                                                           true );

        setTaxonomyRoot( root );
    }


    /**
     * Whether a new child of the given tag may hold children: only while the child's level below
     * the root is less than the maximum depth.
     */
    boolean canChildOfTagHaveChildren( MOMCTaxonomyTagInterface parent ) {
        // The depth starts at 1 for the new child and gains one per ancestor above the parent. A
        // parent that is the root gives 1, so with a maximum depth of 1 every top-level tag is a
        // leaf.
        int depth = 1;
        MOMCTaxonomyTagInterface ancestor = parent;
        while ( ancestor.getParent() != null ) {
            depth++;
            ancestor = ancestor.getParent();
        }
        return depth < getMaxHierarchyDepth();
    }

    private MOMCTaxonomyTagInterface _addChildPathImpl( final MOMCTaxonomyTagInterface parent,
                                                        final String path,
                                                        final boolean isAccepted,
                                                        final List addedList ) {
        MOMCTaxonomyTagInterface retVal = null;

        // The path is split with the parent's separator. Only the first element is resolved at
        // this level, and the rest is passed down.
        String[] pathElements = MOMerTaxonomyTag.getElementsOfPath( path,
                                                                    parent.getPathSeparatorChar() );
        MOMCTaxonomyTagInterface tag = null;

        String tagName = null;
        if ( pathElements.length > 0 ) {
            tagName = pathElements[0];
            tag = parent.getChildTagForString( tagName );
        }

        // BLOCK: Existing tag check
        {
            if ( tag == null ) {
                // Depth counts the tag's level below the root, so a tag may hold children only
                // while it sits above the maximum depth. With a maximum depth of 3 and the path
                // "A-B-C", "A" and "B" can have children, while "C" becomes a leaf.
                tag = createTaxonomyTag( tagName,
                                         parent,
                                         canChildOfTagHaveChildren( parent ) );
                setTagAccepted( tag,
                                isAccepted );
                // The new tag is attached before the recursion, so deeper tags hang under it.
                // addedList receives parents before their children.
                parent.addChildTag( tag );
                addedList.add( tag );
            }
        }

        // If the path has a single element, that tag is the result. Otherwise the deepest tag
        // returned by the recursion is.
        retVal = tag;
        if ( pathElements.length > 1 ) {
            // The tail is rejoined with the child's separator, which the recursive call splits it
            // with again.
            StringBuffer subPath = new StringBuffer( path.length() );
            for ( int i = 1; i < pathElements.length; i++ ) {
                subPath.append( pathElements[i] );
                if ( i + 1 < pathElements.length ) {
                    subPath.append( tag.getPathSeparatorChar() );
                }
            }

            retVal = _addChildPathImpl( tag,
                                        subPath.toString(),
                                        isAccepted,
                                        addedList );
        }

        return retVal;
    }


    private void _removeTagImpl( final MOMCTaxonomyTagInterface tag,
                                 final List removedList ) {
        if ( tag == null ) {
            return;
        }
        MOMCTaxonomyTagInterface parent = tag.getParent();
        // The root has no parent, so the upward removal stops there and the root itself is never
        // removed.
        if ( parent == null ) {
            return;
        }
        parent.removeChildTag( tag );
        removedList.add( tag );
        // An ancestor left with no children is removed too. Removing B from A/B, where A had only
        // B, removes B and then A. If A had another child, removal stops at B.
        if ( parent.getChildTagsCount() == 0 ) {
            _removeTagImpl( parent,
                            removedList );
        }
    }


    private String _fieldName;


    /**
     * Holds only MOMCTaxonomyHierarchyListenerInterface entries and is guarded by its own monitor.
     */
    private EventListenerList _listenerList = new EventListenerList();


    /**
     * LoadedChildrenLog entries for finished loads, guarded by the list's own monitor and purged
     * as entries expire.
     */
    private List _loadLog = new LinkedList();


    /**
     * Maps a parent path to the lower-cased prefix of its load in progress. The entry is removed
     * when the task invalidates itself or when reset clears the map.
     */
    private Map _loadingProgressMap = new HashMap();


    /**
     * LoadChildrenTask objects queued and not yet finished. A task removes itself when it
     * finishes, and killPendingLoads removes others.
     */
    private List _pendingLoads = new LinkedList();


    /**
     * Created once by _init. reset clears its children but keeps the same root object.
     */
    private MOMCTaxonomyTagInterface _root;


    /**
     * True once a root load has been queued. reset clears it.
     */
    private boolean _didLoadRoot;
}
