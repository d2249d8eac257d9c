/*
 * Wraps a native handle and forwards thesaurus operations to private native methods: listing
 * parent words, deleting a parent word, and listing, adding, removing and replacing the child
 * words of a parent. Each public method passes the handle, the caller's idler and user data, and a
 * fresh message buffer to its native counterpart, which returns an int status. A status of 0 is
 * success, kUserCanceled becomes MOMCCanceledException, and any other value becomes
 * MOMCConnectionException carrying the numeric code. The two list calls receive their result
 * through a one-element Object array that the native side fills. The static initializer loads
 * MOMerlinCoreJni when the class initializes, before any of these native methods can run.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;

/**
 * This is a low-level class used mainly by MOMerThesaurusParentWord and MOMerThesaurusChildWord,
 * and, in some cases, MOMerThesaurusManager, to perform 'common' functions commonly needed
 * regardless of the type of word object.<p>
 */
class MOMerThesaurusAdmin implements MOMerConstants {

    /**
     * Stores the handle without checking it, and every later native call receives exactly this
     * value.
     */
    public MOMerThesaurusAdmin(
        long nativeReference)
        {
        super();

        _init(nativeReference);
        }

// Accessing
    public long nativeReference() { return _nativeRef; }

// Threaded client interface
    /**
     * Returns the list of thesaurus parent words.<p>
     */
    public String[] getParentWordList(
        MOIIdler idler,
        Object userDat)
        throws MOMCConnectionException, MOMCCanceledException
        {
        // Left null unless the native call fills the output slot, so a success that stores nothing
        // returns null to the caller.
        String[] retVal = null;
        // A Java native method cannot return both a status and an array, so the native side places
        // the String[] in slot 0 of this holder.
        Object[] outStringArray = new Object[1];
        // The 256 is only the initial capacity. StringBuffer grows if the native side appends a
        // longer message.
        StringBuffer errMsg = new StringBuffer(256);
        int err = nativeGetParentWordList(nativeReference(),idler,userDat,outStringArray,errMsg );

        // Protocol error? (kUserCanceled means the user canceled)
        if( err != 0)
            {
            // kUserCanceled is the cancel code shared by every operation in this class, so
            // cancellation surfaces as a distinct exception from other failures.
            if( err == kUserCanceled )
                {
                throw new MOMCCanceledException( "The user canceled the operation to acquire thesaurus parent words." );
                }
            else
                {
                throw new MOMCConnectionException( "Failed to acquire thesaurus parent words due to error: " + err );
                }
            }

        // The cast fails with ClassCastException if the native side stored anything other than a
        // String[] in the slot.
        retVal = (String[]) outStringArray[0];

        return retVal;
        }


    /**
     * Deletes the given thesaurus parent word.<p>
     */
    public void deleteParentWord(
        String parentWord,
        MOIIdler idler,
        Object userDat)
        throws MOMCCanceledException, MOMCConnectionException
        {
        // Each call gets its own buffer, so messages from concurrent calls on the same admin never
        // mix.
        StringBuffer errMsg = new StringBuffer(256);
        // Same status protocol as the list call: 0 is success, kUserCanceled is cancel, anything
        // else is a connection failure.
        int err = nativeDeleteParentWord(nativeReference(),parentWord,idler,userDat,errMsg );

        // Protocol error? (kUserCanceled means the user canceled)
        if( err != 0)
            {
            if( err == kUserCanceled )
                {
                throw new MOMCCanceledException( "The user canceled the operation to delete the thesaurus parent word: " + parentWord );

                }
            else
                {
                throw new MOMCConnectionException( "The operation to delete the thesaurus parent word, " + parentWord + ", failed with error: " + err );
                }
            }
        }


    /**
     * Lists the child words of one parent through the same out-array and status protocol as
     * getParentWordList. On success, a slot the native side left empty also yields null here.
     */
    public String[] getChildWordsForParent(
        String parentWord,
        MOIIdler idler,
        Object userDat)
        throws MOMCConnectionException, MOMCCanceledException
        {
        String[] retVal = null;
        Object[] outStringArray = new Object[1];
        StringBuffer errMsg = new StringBuffer(256);
        int err = nativeGetChildWordsForParent(nativeReference(), parentWord, idler, userDat, outStringArray, errMsg );

        // Protocol error? (kUserCanceled means the user canceled)
        if( err != 0)
            {
            if( err == kUserCanceled )
                {
                throw new MOMCCanceledException( "The user canceled the operation to acquire the thesaurus child words of parent: " + parentWord );
                }
            else
                {
                throw new MOMCConnectionException( "Failed to acquire thesaurus child words due to error: " + err );
                }
            }

        retVal = (String[]) outStringArray[0];

        return retVal;
        }


    /**
     * Adds one child word under the named parent. Nothing is returned, so success is shown only by
     * the absence of an exception.
     */
    public void addChildWordForParent(
        String parentWord,
        String childWord,
        MOIIdler idler,
        Object userDat)
        throws MOMCCanceledException, MOMCConnectionException
        {
        StringBuffer errMsg = new StringBuffer(256);
        int err = nativeAddChildWordForParent(nativeReference(), parentWord, childWord, idler, userDat, errMsg );

        // Protocol error? (kUserCanceled means the user canceled)
        if( err != 0)
            {
            if( err == kUserCanceled )
                {
                throw new MOMCCanceledException( "The user canceled the operation to add the child word, " + childWord + ", of thesaurus parent word: " + parentWord );
                }
            else
                {
                throw new MOMCConnectionException( "The operation to add the child word, " + childWord + ", of thesaurus parent word, " + parentWord + ", failed with error: " + err );
                }
            }
        }


    /**
     * Removes one child word from the named parent. A non-zero status throws, and nothing else is
     * reported back.
     */
    public void removeChildWordForParent(
        String parentWord,
        String childWord,
        MOIIdler idler,
        Object userDat)
        throws MOMCCanceledException, MOMCConnectionException
        {
        StringBuffer errMsg = new StringBuffer(256);
        int err = nativeRemoveChildWordForParent(nativeReference(), parentWord, childWord, idler, userDat, errMsg );

        // Protocol error? (kUserCanceled means the user canceled)
        if( err != 0)
            {
            if( err == kUserCanceled )
                {
                throw new MOMCCanceledException( "The user canceled the operation to remove the child word, " + childWord + ", of thesaurus parent word: " + parentWord );

                }
            else
                {
                throw new MOMCConnectionException( "The operation to remove the child word, " + childWord + ", of thesaurus parent word, " + parentWord + ", failed with error: " + err );
                }
            }
        }


    /**
     * Swaps oldChildWord for newChildWord under the parent in one native call. Both exception
     * messages name only the old word, so the new word must be taken from the caller's context
     * when diagnosing.
     */
    public void replaceChildWordForParent(
        String parentWord,
        String oldChildWord,
        String newChildWord,
        MOIIdler idler,
        Object userDat)
        throws MOMCCanceledException, MOMCConnectionException
        {
        StringBuffer errMsg = new StringBuffer(256);
        int err = nativeReplaceChildWordForParent(nativeReference(), parentWord, oldChildWord, newChildWord, idler, userDat, errMsg );

        // Protocol error? (kUserCanceled means the user canceled)
        if( err != 0)
            {
            if( err == kUserCanceled )
                {
                throw new MOMCCanceledException( "The user canceled the operation to replace the child word, " + oldChildWord + ", of thesaurus parent word: " + parentWord );
                }
            else
                {
                throw new MOMCConnectionException( "The operation to replace the child word, " + oldChildWord + ", of thesaurus parent word, " + parentWord + ", failed with error: " + err );
                }
            }
        }


// /Threaded client interface

// Native methods
    private native int nativeGetParentWordList(
        long nativeRef,
        MOIIdler idler,
        Object userDat,
        Object[] outStringArray,
        StringBuffer errMsg );

    /**
     * Every native declaration takes the handle first and the message buffer last, and returns the
     * int status that the public wrappers translate.
     */
    private native int nativeDeleteParentWord(
        long nativeRef,
        String parentWord,
        MOIIdler idler,
        Object userDat,
        StringBuffer errMsg );

    private native int nativeGetChildWordsForParent(
        long nativeRef,
        String parentWord,
        MOIIdler idler,
        Object userDat,
        Object[] outStringArray,
        StringBuffer errMsg );

    private native int nativeAddChildWordForParent(
        long nativeRef,
        String parentWord,
        String childWord,
        MOIIdler idler,
        Object userDat,
        StringBuffer errMsg );

    private native int nativeRemoveChildWordForParent(
        long nativeRef,
        String parentWord,
        String childWord,
        MOIIdler idler,
        Object userDat,
        StringBuffer errMsg );

    private native int nativeReplaceChildWordForParent(
        long nativeRef,
        String parentWord,
        String oldChildWord,
        String newChildWord,
        MOIIdler idler,
        Object userDat,
        StringBuffer errMsg );

// Initialization
    private void _init(
        long nativeRef)
        {
        // This is the only assignment of the handle, and no setter exists, so an admin object
        // stays bound to one native reference for its whole life.
        _nativeRef = nativeRef;
        }

// variables
    private long _nativeRef;

// Static Initializers
    static
        {
        // Load the native library that links this class to the DLL.
        System.loadLibrary("MOMerlinCoreJni");
        }
    }
