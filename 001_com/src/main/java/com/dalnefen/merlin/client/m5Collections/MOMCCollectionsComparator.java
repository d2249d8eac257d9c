package com.dalnefen.merlin.client.m5Collections;

import java.util.Comparator;

/**
 * Utility for comparing two objects
 */
public class MOMCCollectionsComparator implements Comparator {
    
    /**
     * Sort in ascending order
     */
    public static final int SORT_ASCENDING  = -1;

    /**
     * Sort in descending order
     */
    public static final int SORT_DESCENDING = 1;
    
    /**
     * Constructor that initializes the sort mode.
     * @param sortMode the mode of sorting to use (SORT_ASCENDING, SORT_DESCENDING)
     */
    public MOMCCollectionsComparator(int sortMode) {
        _sortMode = sortMode;
    }
    
    /**
     * Default constructor that assumes a sort ascending (normal case)
     */
    public MOMCCollectionsComparator() {
        /* Intentionally blank */
    }
    
    /**
     * The mode of sorting is returned
     * @return the sort mode
     */
    public int getSortMode() {
        return _sortMode;
    }
    
    /**
     * Compares two words for sorting order, returning according to comparator interface.
     * @param firstObj the first object to be compared 
     * @param secondObj the second object to be compared
     * @return the result of the comparison, as defined by the Comparator Interface
     * @see Comparator#compare(Object, Object)
     */
    public int compare(Object firstObj, Object secondObj) {
        // When only the second word is null, this stays -1, so null words sort after non-null ones
        // in ascending mode.
        int retVal = SORT_ASCENDING;
        
        String word1 = _getWordFromObject(firstObj);
        String word2 = _getWordFromObject(secondObj);
        
        if (word1 != null) {
            if (word2 != null) {
                // Both words are lower-cased first, so the order ignores case; "Apple" and "apple"
                // compare as 0.
                retVal = word1.compareTo(word2);
            }  //if second word is null sort ascending
        } else {
            if (word2 == null) {
                retVal = 0;
            } else {
                retVal = 1;
            }
        }
        // Only the sign is flipped, so descending gives -1, 0 or 1 whatever compareTo returned.
        if (_sortMode == SORT_DESCENDING) {
            if (retVal < 0) {
                retVal = 1;
            } else if (retVal > 0) {
                retVal = -1;
            }
        }
        return retVal;
    }
    
    private String _getWordFromObject(Object obj) {
        String word = null;
        if (obj instanceof String) {
            word = (String)obj;
        } else {
            // A null object is not handled here and toString would throw.
            word = obj.toString();
        }
        if (word != null) {
            word = word.toLowerCase(); //ignore case during compares, and store locally
        }
        return word;
    }
    
    private int _sortMode = SORT_ASCENDING;
}
