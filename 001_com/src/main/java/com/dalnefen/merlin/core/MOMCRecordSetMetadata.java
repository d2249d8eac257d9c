package com.dalnefen.merlin.core;

import com.dalnefen.util.MOSortedList;

import java.util.Iterator;
import java.util.List;

/**
	Holds a bounded collection of reference records, each mapping a
	record key to its index in a record set, so that record navigation
	can start from the nearest known reference point.
*/
class MOMCRecordSetMetadata
{

    /**
     * One known position in a record set: the record key and the index where that record was seen.
     */
    public static class ReferenceRecordMetadata
    {
        /**
                The actual key value for the reference record for this index
        */
        public long cimageid;
        /**
         * Position of the record within the record set; entries are ordered by this value.
         */
        public long index;
    }

    // Constructors

    public MOMCRecordSetMetadata() {
        // Keeps at most the ten most recently added reference records.
        this(10);
    }


    /**
     * A zero or negative limit purges every entry on the next add, since the stale threshold then
     * reaches the newest sequence id.
     */
    public MOMCRecordSetMetadata( int maxEntries ) {
        super();
        _init(maxEntries);
    }


    // ====------------------------------------------------------------------
    // ====------------------------------------------------------------------
    // Public Instance API
    // ====------------------------------------------------------------------
    // ====------------------------------------------------------------------

    public synchronized ReferenceRecordMetadata findClosestReferenceRecordForIndex( long index ) {
        // Entries iterate in ascending index order, because the sorted list compares wrappers by
        // index.
        Iterator iter = _entries.iterator();
        long bestDelta = Long.MAX_VALUE;
        ReferenceRecordMetadata retVal = null;
        while (iter.hasNext()) {
            MetadataWrapper wrapper = (MetadataWrapper)iter.next();
            ReferenceRecordMetadata meta = wrapper.getMetadata();
            // Example: asking for index 120 with entries at 100 and 150 gives deltas 20 and 30, so
            // the entry at 100 wins; on equal deltas the lower index is kept.
            long thisDelta = Math.abs(index - meta.index);
            if (retVal == null || (thisDelta < bestDelta)) {
                bestDelta = thisDelta;
                retVal = meta;
                continue;
            }
            // Short-circuit things if there is diverging here...
            if (retVal != null && index > meta.index && thisDelta > bestDelta) {
                break;
            }
        }
        // Null when the collection is empty.
        return retVal;
    }

    /**
     * Replaces any earlier entry with the same record key, then trims the collection to the most
     * recent entries.
     */
    public synchronized void addReferenceRecord( long recordKey, long index ) {
        ReferenceRecordMetadata meta = new ReferenceRecordMetadata();
        meta.cimageid = recordKey;
        meta.index = index;
        addReferenceRecord(meta);
    }

    /**
                Clears contents.
    */
    public synchronized void clear() {
        _entries.clear();
    }


    // ====------------------------------------------------------------------
    // ====------------------------------------------------------------------
    // Internal API
    // ====------------------------------------------------------------------
    // ====------------------------------------------------------------------

    protected static class MetadataWrapper implements Comparable
    {

        public MetadataWrapper( ReferenceRecordMetadata refMeta ) {
            super();
            _refMeta = refMeta;
            // The counter is shared by all instances of the enclosing class, so sequence ids are
            // unique across collections. The ++ on a volatile is not atomic; it relies on callers
            // holding the instance lock.
            _seq = (++masterSequenceId);
        }


        public ReferenceRecordMetadata getMetadata() {
            return _refMeta;
        }


        /**
                These monotonically increase to establish insertion order.
        */
        public long getSequenceId() {
            return _seq;
        }


        // ====--------------------------------------------------------------------
        // ====--------------------------------------------------------------------
        // Comparable interface
        // ====--------------------------------------------------------------------
        // ====--------------------------------------------------------------------

        public int compareTo( Object other ) {
            // Ordering uses only the index while equality uses only the record key, so two
            // different keys at the same index compare as 0 yet are not equal.
            int retVal = 0;
            if (other == this) {
                retVal = 0;
            } else if (other instanceof MetadataWrapper == false) {
                retVal = -1;
            } else {
                // We sort by index order, not sequence id...
                long val = ((MetadataWrapper)other).getMetadata().index;
                long myVal = getMetadata().index;
                if (myVal < val) {
                    retVal = -1;
                } else if (myVal > val) {
                    retVal = 1;
                }
            }
            return retVal;
        }


        /**
                We only hash `this` instance by its record key,
                so we override the hashCode() method to match.
        */
        public int hashCode() {
            // Keys beyond the int range are truncated, so distinct keys may share a hash; equals
            // still tells them apart.
            return (int)_refMeta.cimageid;
        }


        /**
                We only compare `this` instance to another instance
                or an instance of ReferenceRecordMetadata by its
                record key value.
        */
        public boolean equals( Object other ) {
            // Equality is not symmetric: a ReferenceRecordMetadata does not consider itself equal
            // to a wrapper.
            boolean retVal = (other == this);
            if (!retVal) {
                ReferenceRecordMetadata otherMeta = null;
                if (other instanceof ReferenceRecordMetadata) {
                    otherMeta = (ReferenceRecordMetadata)other;
                } else if (other instanceof MetadataWrapper) {
                    otherMeta = ((MetadataWrapper)other).getMetadata();
                }
                if (otherMeta != null) {
                    retVal = otherMeta.cimageid == this._refMeta.cimageid;
                }
            }
            return retVal;
        }
        
        
        // ====------------------------------------------------------------------
        // ====------------------------------------------------------------------
        // Instance variables
        // ====------------------------------------------------------------------
        // ====------------------------------------------------------------------
        private ReferenceRecordMetadata _refMeta;
        private long _seq;
        public static volatile long masterSequenceId = 0;

    } // End MetadataWrapper


    /**
            Adds a reference record, replacing any earlier entry with
            the same record key, then drops entries that are no longer
            among the most recently added.
    */
    protected void addReferenceRecord( ReferenceRecordMetadata meta ) {
        // comparisons/equality ignore value in favor of key.
        MetadataWrapper wrapper = new MetadataWrapper(meta);
        // Relies on remove() using equals, so the match is by record key and the old index is
        // ignored.
        _entries.remove(wrapper);   // removes earlier occurrence of any key match
        _entries.add(wrapper);      // and puts new index/key combination in sequence
        // Not synchronized itself; callers reach it through the synchronized public add.
        purgeStaleEntries();
    }


    /**
            Called within add(...) method to ensure that no more
            than n most recent entries remain in current collection.
    */
    protected void purgeStaleEntries() {
        // Example: after the 25th wrapper with a limit of 10, staleSeq is 15 and ids 16 to 25
        // survive. Because the counter is global, adds to other collections also age these
        // entries.
        long staleSeq = MetadataWrapper.masterSequenceId - _maxEntries;
        Iterator iter = _entries.iterator();
        while (iter.hasNext()) {
            MetadataWrapper entry = (MetadataWrapper)iter.next();
            if (entry.getSequenceId() <= staleSeq) {
                iter.remove();
            }
        }
    }


    private void _init( int maxEntries ) {
        _maxEntries = maxEntries;
        _entries = new MOSortedList();
    }


    // ====------------------------------------------------------------------
    // ====------------------------------------------------------------------
    // Instance variables
    // ====------------------------------------------------------------------
    // ====------------------------------------------------------------------
    private List _entries;
    private int _maxEntries;
}
