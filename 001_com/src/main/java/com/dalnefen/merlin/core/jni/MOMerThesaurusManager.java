package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCThesaurusManagerInterface;
import com.dalnefen.merlin.core.MOMCThesaurusParentWordInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * A concrete thesaurus manager that is attached to a [@link:MOMCConnectionInterface]
 * instance and implements [@link:MOMCThesaurusManagerInterface].<p>
 */
class MOMerThesaurusManager extends MOMerCancelableObject implements MOMCThesaurusManagerInterface
    {
    public MOMerThesaurusManager(
        MOMerConnection connection)
        {
        super( connection );
        _init();
        }

// Accessing
    /**
     * Returns the thesaurus admin of the connection's bridged server,
     * or null if it cannot be reached.<p>
     */
    public MOMerThesaurusAdmin bridgedThesaurusAdmin()
        {
        MOMerThesaurusAdmin retVal = null;
        try {
            retVal = connection().getBridgedServer().getThesaurusAdmin();
            }
        catch ( MOMCConnectionException ce )
            {
            ce.printStackTrace();
            }
        return retVal;
        }

// Implement MOMCThesaurusManagerInterface
    public synchronized void addParentWord(
        MOMCThesaurusParentWordInterface parentWord)
        throws MOMCCanceledException, MOMCConnectionException
        {
        // Guards against re-entry, for example a parent word calling back into the manager while
        // it is being added.
        if( !_isAddingWord )
            {
            _isAddingWord = true;
            try
                {
            String parentWordText = parentWord.getWordText();

            Map wordMap = getParentWordMap();
            // Keys are upper-cased, so "cat" and "CAT" collide as the same parent word.
            if( wordMap.get( parentWordText == null ? null : parentWordText.toUpperCase() ) != null )
                {
                // Reset before throwing; the finally block resets it as well.
                _isAddingWord = false;
                throw new MOMCConnectionException( "Cannot add a parent word, " + parentWordText + ", because it has the same name as an existing parent word." );
                }

            // A null text passes the lookup above but throws NullPointerException here.
            wordMap.put( parentWordText.toUpperCase(), parentWord );
                }
            finally
                {
                _isAddingWord = false;
                }
            }
        }

    /**
     * Deletes the specified parent word from the thesaurus.<p>
     *
     * Implementation note: Used internally by MOMerThesaurusParentWord to remove itself from
     * this manager's internal list.
     */
    public synchronized void deleteParentWord(
        String word)
        throws MOMCCanceledException, MOMCConnectionException
        {
        if( !_isDeletingWord )
            {
            // Prevents recursion, since pWord.deleteWord() calls back into this method.
            _isDeletingWord = true;
            try
                {
            if( word != null ) { word = word.toUpperCase(); }
            Map wordMap = getParentWordMap();
            MOMerThesaurusParentWord pWord = (MOMerThesaurusParentWord) wordMap.get( word );
            if( pWord != null )
                {
                // Removed from the map before the server delete, so a failed server delete still
                // drops the word from memory.
                wordMap.remove(word);
                pWord.deleteWord();
                }
                }
            finally
                {
                _isDeletingWord = false;
                }
            }
        }

    public synchronized MOMCThesaurusParentWordInterface[] getParentWords()
        throws MOMCCanceledException, MOMCConnectionException
        {
        Map wordMap = getParentWordMap();
        return ((MOMCThesaurusParentWordInterface[]) wordMap.values().toArray(new MOMCThesaurusParentWordInterface[wordMap.size()]));
        }

    public synchronized MOMCThesaurusParentWordInterface addParentWord(
        String word)
        throws MOMCCanceledException, MOMCConnectionException
        {
        // Get the map to ensure that the network is queried if necessary.
        Map wordMap = getParentWordMap();
        // Returns the existing object for a case-insensitive match instead of creating a
        // duplicate.
        MOMCThesaurusParentWordInterface pWord = (MOMCThesaurusParentWordInterface) wordMap.get(word.toUpperCase());

        if( pWord == null )
            {
            pWord = createParentWord( connection(), word );
            // Only updates the in-memory map; the new parent word reaches the server through its
            // child operations.
            addParentWord( pWord );
            }

        return pWord;
        }
// /Implement MOMCThesaurusManagerInterface

// MOMerThesaurusManager
    protected MOMCThesaurusParentWordInterface createParentWord(
        MOMerConnection conn,
        String word)
        {
        return new MOMerThesaurusParentWord(conn,this,word);
        }

    protected Map getParentWordMap()
        throws MOMCCanceledException, MOMCConnectionException
        {
        // Loaded lazily once; later calls never re-query the server.
        if( _parentWordsByName == null )
            {
            _parentWordsByName = loadParentWords();
            }

        return _parentWordsByName;
        }

    /**
     * Loads the parent words from the server, keyed by their upper-case text.<p>
     */
    protected Map loadParentWords()
        throws MOMCConnectionException, MOMCCanceledException
        {
        Map retVal = null;
        MOMerConnection conn = connection();
        MOMerCancelIdler idler = cancelIdler();
        try
            {
            idler.setIsPerformingOperation(true);

            String[] words = connection().getBridgedServer().getThesaurusAdmin().getParentWordList(idler,null);
            // A null word in the server list would throw NullPointerException on toUpperCase.
            retVal = new HashMap(words.length);

            for( int i = 0; i < words.length; i++ )
                {
                String word = words[i];
                retVal.put( word.toUpperCase(), createParentWord(conn,word) );
                }
            }
        finally
            {
            // Cleared even when cancelled or failed, so the idler never stays in the busy state.
            idler.setIsPerformingOperation(false);
            }

        return retVal;
        }
// /MOMerThesaurusManager

// Initialization
    private void _init()
        {
        }
// /Initialization

// Properties
    private boolean _isAddingWord;
    private boolean _isDeletingWord;
    private Map _parentWordsByName;
// /Properties
    }
