package com.dalnefen.views;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Helper class representing the persistent data for a find/replace panel.
 *
 * @see MOFindPanelController
 * @see MOFindPanel
 */
public class MOFindPanelPrefs {

    /** Node name for boolean property indicating if case should be ignored */
    public static final String IGNORE_CASE_PROP = "ignoreCase";

    /** Node name for boolean property indicating if wrap around should be performed */
    public static final String WRAP_PROP = "wrap";

    /** Node name for boolean property indicating to find a search string at beginning of string */
    public static final String STARTS_WITH_PROP = "startsWith";

    /** Node name for boolean property indicating to find a search string at end of string */
    public static final String ENDS_WITH_PROP = "endsWith";

    /** Node name for the subnode holding the find history. */
    public static final String FIND_SETTINGS_NODE = "find";

    /** Node name for the subnode holding the replace history. */
    public static final String REPLACE_SETTINGS_NODE = "replace";

    /**
     * Maximum number of search/replace string to keep track of.
     */
    public static final int MAX_WORDS = 16;

    private Preferences _findPrefsRoot;
    private WordListPrefs _findWordListPrefs;
    private WordListPrefs _replaceWordListPrefs;

    /**
     * Constructor.
     *
     * @param findPanelPrefs A Preferences root where this class will
     * store its settings.
     */
    public MOFindPanelPrefs(Preferences findPanelPrefs) {
        super();
        _init(findPanelPrefs);
    }

    /**
     * Gets the value for the Preferences node this class
     * its data.
     */
    public Preferences getFindPanelPreferences() {
        return _findPrefsRoot;
    }

    /**
     * Saves all the Find panel preferences to permanent storage.
     *
     * @exception BackingStoreException if the underlying storage fails.
     */
    public void save()
        throws BackingStoreException {
        getFindPanelPreferences().flush();
    }

    /**
     * Returns the value for the ignore case preference.
     *
     * @return <CODE>true</CODE> if case should be ignored when matching
     * the search string, <CODE>false</CODE> if it must match exactly.
     */
    public boolean shouldIgnoreCase() {
        return getFindPanelPreferences()
                   .getBoolean(IGNORE_CASE_PROP, true);
    }

    /**
     * Returns if a (text) find should wrap around.
     *
     * @return <CODE>true</CODE> if search should wrap around.
     * <CODE>false</CODE> if it should not.
     */
    public boolean shouldWrapAround() {
        return getFindPanelPreferences()
                   .getBoolean(WRAP_PROP, true);
    }

    /**
     * Returns if a (text) find should match a search string at the
     * beginning of a string.
     *
     * @return <CODE>true</CODE> if search must match at beginning of string,
     * <CODE>false</CODE> if it can occur anywhere in the string.
     */
    public boolean shouldStartWith() {
        return getFindPanelPreferences().getBoolean(STARTS_WITH_PROP, false);
    }

    /**
     * Returns if a (text) find should match a search string at the
     * end of a string.
     *
     * @return <CODE>true</CODE> if search must match at end of string,
     * <CODE>false</CODE> if it can occur anywhere in the string.
     */
    public boolean shouldEndWith() {
        return getFindPanelPreferences().getBoolean(ENDS_WITH_PROP, false);
    }

    /**
     * Returns the last used search strings.
     *
     * @return A string array is returned of all the previously
     * used search strings in order of first to last.  If there are
     * no items in the find history, the returned array will be
     * empty.
     */
    public String[] getFindHistory() {
        return getFindWordListPrefs().getWordList();
    }

    /**
     * Returns the last used replace strings.
     *
     * @return A string array is returned of all the previously
     * used replace strings.
     */
    public String[] getReplaceHistory() {
        return getReplaceWordListPrefs().getWordList();
    }


    /**
     * Sets the value for the ignore case preference.
     *
     * @param ignoreCase Flag indicating if case should be matched for
     * search string.  Set to <CODE>true</CODE> to ignore case, <CODE>false</CODE>
     * to force exact match.
     */
    public void setIgnoreCase(boolean ignoreCase) {
        getFindPanelPreferences().putBoolean(IGNORE_CASE_PROP, ignoreCase);
    }

    /**
     * Sets the value of if wrapping should be performed or not.
     *
     * @param wrapAround Set to <CODE>true</CODE> to turn wrapping
     * search on or <CODE>false</CODE> to turn it off.
     */
    public void setWrapAround(boolean wrapAround) {
        getFindPanelPreferences().putBoolean(WRAP_PROP, wrapAround);
    }

    /**
     * Sets if find should only match occurances of a search string at
     * beginning of a string.
     *
     * @param matchAtStart Set to <CODE>true</CODE> if the search
     * string must occur at the beginning of the string for the
     * string to be considered a match.
     */
    public void setStartWith(boolean matchAtStart) {
        getFindPanelPreferences().putBoolean(STARTS_WITH_PROP, matchAtStart);
    }

    /**
     * Sets if find should only match occurances of a search string at
     * end of a string.
     *
     * @param matchAtEnd Set to <CODE>true</CODE> if the search
     * string must occur at the end of the string for the
     * string to be considered a match.
     */
    public void setEndWith(boolean matchAtEnd) {
        getFindPanelPreferences().putBoolean(ENDS_WITH_PROP, matchAtEnd);
    }

    /**
     * Sets the last used search strings.
     *
     * @param findWords An array of the find words in the
     * right order.
     */
    public void setFindHistory(String[] findWords) {
        getFindWordListPrefs().setWordList(findWords);
    }

    /**
     * Sets the last used replace strings.
     *
     * @param replaceWords An array of the replace words in the
     * right order.
     */
    public void setReplaceHistory(String[] replaceWords) {
        getReplaceWordListPrefs().setWordList(replaceWords);
    }

    /**
     * Class to handle loading and saving of the MOFindPanel
      * word list preferences.
     */
    protected static class WordListPrefs {

        public static final String LIST_ITEMS_PROP = "ITEMS";

        private Preferences _listPrefsNode;
        private int _maxSize;
        private List _wordList;

        public WordListPrefs(Preferences listPrefsNode, int maxSize) {
            super();
            _listPrefsNode = listPrefsNode;
            _maxSize = maxSize;
            _wordList = new ArrayList(maxSize);

            loadWordList();
        } // WordListPrefs


        /**
         * Gets the value for the Preferences node to obtain
         * its data.
         */
        public Preferences getPreferencesNode() {
            return _listPrefsNode;
        }

        /**
         * Gets a copy of the internal list of words
         *
         * @return a string array of the word list.
         */
        public String[] getWordList() {
            // Returns a fresh array, so callers can change it without touching the stored list.
            return (String[])_wordList.toArray(new String[_wordList.size()]);
        }

        /**
         * Sets the word list overriding any previously set
         * values.
         */
        public void setWordList(String[] wordList) {
            // The list is cleared before re-adding, so duplicates within wordList collapse to
            // their first occurrence and the size cap from addWord applies to the new contents.
            _wordList.clear();
            // A null wordList throws NullPointerException here, after the old list has already
            // been cleared.
            for (int idx = 0; idx < wordList.length; idx++)
                addWord(wordList[idx]);

            // Writes the ITEMS string into the node but does not flush it; persisting to the
            // backing store happens only through MOFindPanelPrefs.save().
            saveWordList();
        }

        /**
         * Adds the specified word to the word list.  If the
         * word is already in the list, nothing happens.  If
         * adding this word would reach the maximum size of the
         * list, the last word in the list is removed first.
         */
        public void addWord(String word) {
            // Comparison uses equals, so a word differing only in case is treated as a new entry.
            if ( _wordList.indexOf(word) < 0 ) {
                int curSize = _wordList.size();
                // The list never grows past maxSize - 1 entries: with MAX_WORDS of 16, adding a
                // 16th distinct word first drops the current last entry, leaving 15. The word
                // dropped is the most recently added one, not the oldest.
                if ( curSize + 1 >= _maxSize )
                    _wordList.remove(curSize - 1);

                _wordList.add(word);
            }
        }

        /**
         * Removes the specified word from the word list.
         */
        public void removeWord(String word) {
            // Removes only the first equal entry and does not save; call saveWordList to store the
            // change.
            _wordList.remove(word);
        }

        /**
         * Loads the word list from the Preferences node where
         * it is stored.
         */
        public void loadWordList() {
            Preferences listNode = getPreferencesNode();
            _wordList.clear();
            // A missing key leaves the list empty rather than failing.
            String encodedList = listNode.get(LIST_ITEMS_PROP, null);
            if ( encodedList != null ) {
                // Items are URL-encoded before joining, and the encoding turns any literal comma
                // into %2C, so splitting on commas is unambiguous. A stored empty string yields
                // one empty item, because split returns the original string when no comma is
                // found.
                String[] encodedItems = encodedList.split(",");

                for ( int idx = 0; idx < encodedItems.length; idx++ )
                    _wordList.add(_decodeItem(encodedItems[idx]));
            }
        }

        /**
         * Saves the current in-memory list of words to
         * pemanent storage in the Preferences node where
         * it is stored.
         */
        public void saveWordList() {
            Preferences listNode = getPreferencesNode();

            // Every entry is URL-encoded with UTF-8, so "a,b c" is stored as "a%2Cb+c".
            StringBuffer strBuff = new StringBuffer(256);
            Iterator iter = _wordList.iterator();
            while ( iter.hasNext() ) {
                String item = (String)iter.next();
                strBuff.append(_encodeItem(item));

                if ( iter.hasNext() )
                    strBuff.append(',');
            }

            // An empty list stores an empty string; on reload that becomes a single empty word
            // instead of no words.
            listNode.put(LIST_ITEMS_PROP, strBuff.toString());
        } // saveWordList

        private String _decodeItem(String encoded) {
            try {
                return URLDecoder.decode(encoded, "UTF-8");
            } catch ( UnsupportedEncodingException uee ) {
                // from decode/encode to work UTF-8 must be supported. It is
                // required to be a supported character set according to the
                // javadoc
                uee.printStackTrace();
            }

            return null;
        }

        private String _encodeItem(String decoded) {
            try {
                return URLEncoder.encode(decoded, "UTF-8");
            } catch ( UnsupportedEncodingException uee ) {
                // from decode/encode to work UTF-8 must be supported. It is
                // required to be a supported character set according to the
                // javadoc
                uee.printStackTrace();
            }

            return null;
        }

    } // WordListPrefs

    protected WordListPrefs getFindWordListPrefs() {
        // Created lazily on first use; the constructor reads the stored list only at that point,
        // so later external changes to the node are not seen.
        if ( _findWordListPrefs == null )
            _findWordListPrefs = new WordListPrefs(getFindPanelPreferences().node(FIND_SETTINGS_NODE), MAX_WORDS);

        return _findWordListPrefs;
    } // getFindWordListPrefs

    protected WordListPrefs getReplaceWordListPrefs() {
        if ( _replaceWordListPrefs == null )
            _replaceWordListPrefs = new WordListPrefs(getFindPanelPreferences().node(REPLACE_SETTINGS_NODE), MAX_WORDS);

        return _replaceWordListPrefs;
    } // getReplaceWordListPrefs

    private void _init(Preferences prefsNode) {
        _findPrefsRoot = prefsNode;
    }

}
