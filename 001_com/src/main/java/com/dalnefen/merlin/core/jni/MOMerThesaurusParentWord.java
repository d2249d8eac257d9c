package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCThesaurusParentWordInterface;
import com.dalnefen.merlin.core.MOMCThesaurusWordInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A concrete MOMerThesaurusParentWord.<p>
 *
 * The word itself is the parent and it can have a list of child words.<p>
 *
 * @see MOMerCancelableObject
 * @see MOMerThesaurusAdmin
 * @see MOMerThesaurusChildWord
 */
class MOMerThesaurusParentWord
extends MOMerCancelableObject
implements MOMCThesaurusParentWordInterface
    {
// Rules
    /* Two thesaurus parent words cannot have the same name (this isn't case sensitive).
     */

// Accessing
    /**
     * Returns the thesaurus admin of the connection's bridged server,
     * or null if it cannot be reached.
     */
    public MOMerThesaurusAdmin bridgedThesaurusAdmin() 
        { 
        MOMerThesaurusAdmin retVal = null;
        try 
            { 
            retVal = connection().getBridgedServer().getThesaurusAdmin(); 
            }
        catch ( MOMCConnectionException ce )
            {
            ce.printStackTrace();
            }
        return retVal;
        }

    /**
     * This property returns the manager to which this object is attached.
     */
    public MOMerThesaurusManager getThesaurusManager() { return _manager; }
// /Accessing

// MOMCThesaurusParentWordInterface implementation.
    public MOMCThesaurusWordInterface[] getChildWords()
        throws MOMCCanceledException, MOMCConnectionException
        {
        synchronized( _wordListLock )
            {
            Map wordMap = getChildWordMap();
            // Returns a snapshot array, so later changes to the map are not reflected in it.
            return ((MOMCThesaurusWordInterface[]) wordMap.values().toArray(new MOMCThesaurusWordInterface[wordMap.size()]));
            }
        }


    public MOMCThesaurusWordInterface addChildWord(
        String word)
        throws MOMCCanceledException, MOMCConnectionException
        {
        // A null word is a no-op returning null rather than an error.
        if( word == null ) { return(null); }

        MOMCThesaurusWordInterface thesWord = null;

        synchronized( _wordListLock )
            {
            // Get the map to ensure that the network is queried if necessary.
            Map wordMap = getChildWordMap();
            thesWord = (MOMCThesaurusWordInterface) wordMap.get(word.toUpperCase());

            if( thesWord == null )
                {
                String parentWord = getWordText();

                // A null text means the parent word has been deleted.
                if( parentWord == null )
                    { throw new IllegalStateException( "Cannot add a child thesaurus word when this object represents no parent word." ); }

                thesWord = createChildWord( connection(), word );
                MOMerCancelIdler idler = cancelIdler();

                try
                    {
                    idler.setIsPerformingOperation(true);
                    // The server add happens before the map put, so a failure leaves the map
                    // without the new child.
                    _requireBridgedThesaurusAdmin().addChildWordForParent( parentWord, word, idler, null );
                    }
                finally
                    {
                    idler.setIsPerformingOperation(false);
                    }

                wordMap.put(word.toUpperCase(),thesWord);
                }
            }

        return thesWord;
        }


    public String getWordText() { synchronized( _wordListLock ) { return _text; } }

    public void setWordText(
        String word)
        throws MOMCCanceledException, MOMCConnectionException
        {
        // The manager's lock is taken before the word lock, in the order of the manager's
        // deleteParentWord and addParentWord.
        synchronized( getThesaurusManager() )
            {
        synchronized( _wordListLock )
            {
            if( _text == null || !(_text.equalsIgnoreCase(word)) )
                {
                // A name another parent word has is refused before this word is deleted or its
                // children are added under that name.
                if( word != null && getThesaurusManager().getParentWordMap().get( word.toUpperCase() ) != null )
                    { throw new MOMCConnectionException( "Cannot rename a parent word to " + word + ", because it has the same name as an existing parent word." ); }

                MOMerThesaurusAdmin admin = _requireBridgedThesaurusAdmin();

                // Child texts are captured before deleteWord() clears the map, so they can be
                // re-added under the new name.
                String[] childWords = _getWordsFromMap( getChildWordMap() );
                if( childWords.length > 0 )
                    {
                    // Renaming with children is done as delete plus re-add, because the server
                    // list is keyed by parent text.
                    deleteWord();
                    if( word != null )
                        {
                        MOMerConnection conn = connection();
                        MOMerCancelIdler idler = cancelIdler();
                        try
                            {
                            idler.setIsPerformingOperation(true);
                            _childWordMap = new HashMap(childWords.length);
                            for( int i = 0; i < childWords.length; i++ )
                                {
                                String childWord = childWords[i];
                                admin.addChildWordForParent(word,childWord,idler,null);
                                // Keys here use the original case, unlike the upper-case keys from
                                // loadChildWords.
                                _childWordMap.put( childWord, createChildWord(conn,childWord) );
                                }
                            }
                        finally
                            {
                            idler.setIsPerformingOperation(false);
                            }
                        }
                    }
                else
                    {
                    boolean wasDeleting = _isDeleting;
                    // Set so the manager's callback into deleteWord() does not delete this word on
                    // the server; without children there is nothing to delete there.
                    _isDeleting = true;

                    // Just delete the word from the map.
                    getThesaurusManager().deleteParentWord( _text );

                    _isDeleting = wasDeleting;
                    }

                // Set before re-registering, so the manager keys this object under its new text.
                _text = word;
                getThesaurusManager().addParentWord(this);
                }
            }
            }
        }

    public MOMCThesaurusWordInterface getParentWord() { return (null); }

    public void deleteWord()
        throws MOMCCanceledException, MOMCConnectionException
        {
        // The manager's lock is taken before the word lock, in the order of the manager's
        // deleteParentWord.
        synchronized( getThesaurusManager() )
            {
        synchronized( _wordListLock )
            {
            // Guards against re-entry through the manager's deleteParentWord callback.
            if( !_isDeleting )
                {
                _isDeleting = true;

                String parentWord = getWordText();
                if( parentWord == null )
                    { throw new IllegalStateException( "Cannot delete because this object represents no parent word." ); }

                // Update the memory.
                getThesaurusManager().deleteParentWord( parentWord );

                // Update the server.
                MOMerCancelIdler idler = cancelIdler();
                try
                    {
                    idler.setIsPerformingOperation(true);

                    // Delete it.
                    _requireBridgedThesaurusAdmin().deleteParentWord(parentWord,idler,null);

                    // Cleared only after the server delete succeeds; on failure the text stays
                    // while the manager map no longer holds the word.
                    _text = null;
                    if( _childWordMap != null )
                        {
                        _childWordMap.clear();
                        _childWordMap = null;
                        }
                    }
                finally
                    {
                    idler.setIsPerformingOperation(false);
                    // Reset in finally so a cancelled delete can be retried.
                    _isDeleting = false;
                    }
                }
            }
            }
        }
// /MOMCThesaurusParentWordInterface implementation.

// Object framework support
    public String toString() { return(getWordText()); }
// /Object framework support

// MOMerThesaurusParentWord
    protected MOMCThesaurusWordInterface createChildWord(
        MOMerConnection connection,
        String word)
        {
        return new MOMerThesaurusChildWord(connection,this,word);
        }

    protected Map getChildWordMap()
        throws MOMCCanceledException, MOMCConnectionException
        {
        // Lazy load; a parent with no children still gets an empty map, so the server is not
        // queried again.
        if( _childWordMap == null )
            {
            _childWordMap = loadChildWords();
            }

        return _childWordMap;
        }

    /**
     * Loads the child words of this parent from the server,
     * keyed by their upper-case text.<p>
     */
    protected Map loadChildWords()
        throws MOMCCanceledException, MOMCConnectionException
        {
        HashMap wordMap = null;

        MOMerCancelIdler idler = cancelIdler();
        MOMerThesaurusAdmin admin = _requireBridgedThesaurusAdmin();
        try
            {
            idler.setIsPerformingOperation(true);

            // A null text means the parent word has been deleted.
            String parentWord = getWordText();
            if( parentWord == null )
                { throw new IllegalStateException( "Cannot load child thesaurus words when this object represents no parent word." ); }

            String[] childWords = admin.getChildWordsForParent(parentWord,idler,null);
            wordMap = new HashMap(childWords.length);
            for( int i = 0; i < childWords.length; i++ )
                {
                String word = childWords[i];
                wordMap.put( word.toUpperCase(), createChildWord(connection(),word) );
                }
            }
        finally
            {
            idler.setIsPerformingOperation(false);
            }

        return wordMap;
        }

    private String[] _getWordsFromMap(
        Map wordMap )
        {
        Collection values = wordMap.values();

        String[] retVal = new String[values.size()];
        Iterator iter = values.iterator();

        int i = 0;
        while( iter.hasNext() )
            {
            MOMCThesaurusWordInterface wordObj = (MOMCThesaurusWordInterface) iter.next();
            retVal[i++] = wordObj.getWordText();
            }

        return retVal;
        }

    private MOMerThesaurusAdmin _requireBridgedThesaurusAdmin()
        throws MOMCConnectionException
        {
        return connection().getBridgedServer().getThesaurusAdmin();
        }
// /MOMerThesaurusParentWord

// Initialization
    public MOMerThesaurusParentWord(
        MOMerConnection connection,
        MOMerThesaurusManager thesMgr,
        String wordText)
        {
        super( connection );

        _manager = thesMgr;
        _text = wordText;
        }
// /Initialization

// Properties
    private boolean _isDeleting;
    private MOMerThesaurusManager _manager;
    private Map _childWordMap;

    private String _text;
// /Properties

// Locks
    /**
     * Guards the word text and the child word map.
     */
    private Object _wordListLock = new Object();
// Locks
    }
