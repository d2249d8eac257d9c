/*
 * Represents one child word of a thesaurus parent and pushes renames and deletions to the server
 * through the admin of the connection's bridged server. Each server call is bracketed by the
 * cancel idler's performing flag, and the cached text changes only after that call returns without
 * throwing. Its mutating methods are synchronized on the instance, so a rename and a delete on the
 * same word run one after the other.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCThesaurusWordInterface;

/**
 * A concrete child thesaurus word class that implements [@link:MOMCThesaurusWordInterface].<p>
 *
 * @see MOMerThesaurusAdmin
 */
class MOMerThesaurusChildWord
extends MOMerCancelableObject
implements MOMCThesaurusWordInterface
    {

// Accessing
    /**
     * Returns the thesaurus admin of the connection's bridged server,
     * or null if it cannot be reached.<p>
     */
    public MOMerThesaurusAdmin bridgedThesaurusAdmin() 
        { 
        // Null is returned when the bridged server cannot be reached. setWordText and deleteWord
        // skip this helper, so their connection failures propagate as exceptions instead.
        MOMerThesaurusAdmin retVal = null;
        try 
            {
            // Any connection failure is printed and swallowed, so callers get null and must
            // check for it.
            retVal = connection().getBridgedServer().getThesaurusAdmin();
            }
        catch ( MOMCConnectionException ce )
            {
            ce.printStackTrace();
            }
        return retVal;
        }

// MOMCThesaurusWordInterface implementation.
    public synchronized String getWordText() { return _text; }

    public synchronized void setWordText(
        String word)
        throws MOMCCanceledException, MOMCConnectionException
        {
        // The comparison ignores case, so renaming "Cat" to "cat" makes no server call. A null
        // current text, or a null argument against non-null text, always goes on to the replace.
        if( _text == null || !(_text.equalsIgnoreCase(word)) )
            {
            String parentWord = getParentWord().getWordText();
            String oldWord = _text;


            MOMerCancelIdler idler = cancelIdler();
            try
                {
                // The flag is raised just before the server call and cleared in the finally block,
                // so it marks only the time the call is in progress, even when the call throws.
                idler.setIsPerformingOperation(true);
                connection().getBridgedServer().getThesaurusAdmin().replaceChildWordForParent( parentWord, oldWord, word, idler, null );
                // Assigned only after replaceChildWordForParent succeeds. A canceled or failed
                // call leaves the old text in place.
                _text = word;
                }
            finally
                { idler.setIsPerformingOperation(false); }
            }
        }

    public MOMCThesaurusWordInterface getParentWord() { return _parent; }

    public synchronized void deleteWord()
        throws MOMCCanceledException, MOMCConnectionException
        {
        String parentWord = getParentWord().getWordText();
        String word = getWordText();

        MOMerCancelIdler idler = cancelIdler();
        try
            {
            idler.setIsPerformingOperation(true);
            connection().getBridgedServer().getThesaurusAdmin().removeChildWordForParent( parentWord, word, idler, null );
            // After removal the text is null. toString and getWordText then return null, and a
            // later setWordText would send a null old word to the server.
            _text = null;
            }
        finally
            { idler.setIsPerformingOperation(false); }
        }
// /MOMCThesaurusWordInterface implementation.

// Object framework support
    public String toString() { return(getWordText()); }
// /Object framework support

// Initialization
    public MOMerThesaurusChildWord(
        MOMerConnection connection,
        MOMerThesaurusParentWord parent,
        String wordText)
        {
        // The connection passed here is the one connection() later returns, and it supplies both
        // the bridged server and the cancel idler.
        super( connection );

        _init( parent, wordText );
        }

    private void _init(
        MOMerThesaurusParentWord parent,
        String wordText)
        {
        _parent = parent;
        _text = wordText;
        }
// /Initialization

// Properties
    private MOMerThesaurusParentWord _parent;
    /**
     * Holds the server-side spelling of the word, with its case kept. Only successful server calls
     * and the constructor change it.
     */
    private String                   _text;
// /Properties
    }
