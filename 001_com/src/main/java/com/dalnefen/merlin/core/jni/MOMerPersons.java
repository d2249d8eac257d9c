package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;

/**
 * Bridge to the native persons table. It does not own _nativeRef and never frees it.
 */
public class MOMerPersons implements MOMerConstants
{

    /**
     * Values for acceptedMode; they are handed to the native searches unchanged.
     */
    public static final int acceptedFalse = 1;
    public static final int acceptedTrue = 2;
    public static final int acceptedEither = 3;

    public MOMerPersons(long nativeRef)
    {
        _init(nativeRef);
    }

    public long nativeReference()
    {
        return _nativeRef;
    }

    /**
     * Searches the persons table for a given search string. The search string can be any
     * collection of keywords that must be contained in the 'person' (without modifier string) text.
     * @param searchText is a list of keywords that must be contained in the results.
     * @param searchMode indicates how to search the list. The choices are: {@link MOMerSearchContainsAll}, {@link MOMerSearchContainsEither},
     * {@link MOMerSearchStartsWithAny} and {@link MOMerSearchExactMatchTrimCaseSensitive}.
     * @param acceptedMode - one of {@link #acceptedFalse}, {@link #acceptedTrue} or {@link #acceptedEither}.
     * @param idler - {@link MOIIdler} which if present, gives application time to manage the UI.
     *                if this is null, the actions proceed without idler calls.
     * @param idlerParam any param you want passed to the {@link com.dalnefen.merlin.core.MOMCIIdler#onIdle} call. May be null.
     * @return MOMerPersonInfo[] which may be null if the search text isn't found.
     * @throws MOMCConnectionException if there is a problem communicating with the database.
     * @throws MOMCCanceledException if {@link MOMCIIdler#stop} returns true during the call.
     */
    public MOMerPersonInfo[] searchPersons(String searchText, int searchMode, int acceptedMode, MOIIdler idler, Object idlerParam)
            throws MOMCConnectionException, MOMCCanceledException
    {
        // The native call fills outErrMsg with error text and puts the result array into slot 0 of
        // the one-element out array.
        StringBuffer outErrMsg = new StringBuffer(256);
        Object[] outIndirectInfoList = new Object[1];
        int err = nativeSearchPersons(nativeReference(), searchText, searchMode, acceptedMode, idler, idlerParam, outErrMsg, outIndirectInfoList);
        // kUserCanceled means the idler cancelled the call; any other nonzero code is reported as a
        // connection failure that carries the native message.
        if (err == kUserCanceled) {
            throw new MOMCCanceledException("User cancelled operation.");
        } else if (err != 0) {
            throw new MOMCConnectionException(outErrMsg.toString());
        }
        // May be null when nothing matched, so callers must check before iterating.
        return (MOMerPersonInfo[]) outIndirectInfoList[0];
    }

    /**
     * Fetches the persons table for a given WHERE clause. The string should either
     * be the contents of a WHERE clause, such as "person like 'Pete%'" or one of the special "match" clauses
     * as defined in {@link MOMerLink.fetchSearchUsingMode}. These clauses are of the form "{match <mode> <#>} searchtext"
     * Mode is one of: MOMerSearchContainsAll, MOMerSearchContainsEither, MOMerSearchStartsWithAny and
     * MOMerSearchExactMatchTrimCaseSensitive. # is the number of leading words to ignore for the search. These clauses
     * may be combined in the form "{match <mode1> <#1>} <searchtext1>; {match <mode2> <#2>} <searchtext2>; ..."
     *
     * @param filterStr is the WHERE clause as described above.
     * @param acceptedMode, is the filter of accepted or rejected tags. It may be one of false, true, or either.
     * @param idler - {@link MOIIdler} which if present, gives application time to manage the UI.
     *                if this is null, the actions proceed without idler calls.
     * @param idlerParam any param you want passed to the {@link com.dalnefen.merlin.core.MOMCIIdler#onIdle} call. May be null.
     * @return an array of MOMerPersonInfo found using the WHERE clause, which may be null in absence of results.
     * @throws MOMCConnectionException if there is a problem communicating with the database.
     * @throws MOMCCanceledException if {@link MOMCIIdler#stop} returns true during the call.
     **/
    public MOMerPersonInfo[] fetchPersons(String filterStr, int acceptedMode, MOIIdler idler, Object idlerParam)
        throws MOMCConnectionException, MOMCCanceledException
    {
        StringBuffer outErrMsg = new StringBuffer(256);
        Object[] outIndirectInfoList = new Object[1];
        // Same error codes as searchPersons: kUserCanceled means cancelled and any other nonzero
        // code is a failure.
        int err = nativeFetchPersons(nativeReference(), filterStr, acceptedMode, idler, idlerParam, outErrMsg, outIndirectInfoList);
        if (err == kUserCanceled) {
            throw new MOMCCanceledException("User cancelled operation.");
        } else if (err != 0) {
            throw new MOMCConnectionException(outErrMsg.toString());
        }
        return (MOMerPersonInfo[]) outIndirectInfoList[0];
    }

    /**
     * Creates a new person.
     * 
     * @param newPersonInfo
     *            - gives the person to be created.
     * @param idler
     *            - {@link MOIIdler} which if present, gives application time to
     *            manage the UI. if this is null, the actions proceed without
     *            idler calls.
     * @param idlerParam
     *            any param you want passed to the
     *            {@link com.dalnefen.merlin.core.MOMCIIdler#onIdle} call. May
     *            be null.
     * @throws MOMCConnectionException
     *             if there is a problem communicating with the database.
     * @throws MOMCCanceledException
     *             if {@link MOMCIIdler#stop} returns true during the call.
     **/
    public void createPerson(MOMerPersonInfo newPersonInfo, MOIIdler idler, Object idlerParam)
        throws MOMCConnectionException, MOMCCanceledException
    {
        StringBuffer outErrMsg = new StringBuffer(256);
        // The native call reads newPersonInfo through its native reference, so newPersonInfo must
        // not be null.
        int err = nativeCreatePerson(nativeReference(), newPersonInfo.nativeReference(), idler, idlerParam, outErrMsg);
        if (err == kUserCanceled) {
            throw new MOMCCanceledException("User cancelled operation.");
        } else if (err != 0) {
            throw new MOMCConnectionException(outErrMsg.toString());
        }
    }

    /**
     * Deletes the given person.
     * 
     * @param personInfo
     *            - gives the person to be deleted, identified by id.
     * @param idler
     *            - {@link MOIIdler} which if present, gives application time to
     *            manage the UI. if this is null, the actions proceed without
     *            idler calls.
     * @param idlerParam
     *            any param you want passed to the
     *            {@link com.dalnefen.merlin.core.MOMCIIdler#onIdle} call. May
     *            be null.
     * @throws MOMCConnectionException
     *             if there is a problem communicating with the database.
     * @throws MOMCCanceledException
     *             if {@link MOMCIIdler#stop} returns true during the call.
     **/
    public void deletePerson(MOMerPersonInfo personInfo, MOIIdler idler, Object idlerParam)
        throws MOMCConnectionException, MOMCCanceledException
    {
        StringBuffer outErrMsg = new StringBuffer(256);
        // The person is identified by the id held in personInfo's native record.
        int err = nativeDeletePerson(nativeReference(), personInfo.nativeReference(), idler, idlerParam, outErrMsg);
        if (err == kUserCanceled) {
            throw new MOMCCanceledException("User cancelled operation.");
        } else if (err != 0) {
            throw new MOMCConnectionException(outErrMsg.toString());
        }
    }

    /**
     * Changes the given person.
     * 
     * @param existingPersonInfo
     *            - gives the person to be changed, identified by the id.
     * @param newPersonInfo
     *            - gives the new information to be stored. The id of this MUST
     *            match the id of existingPersonInfo.
     * @param idler
     *            - {@link MOIIdler} which if present, gives application time to
     *            manage the UI. if this is null, the actions proceed without
     *            idler calls.
     * @param idlerParam
     *            any param you want passed to the
     *            {@link com.dalnefen.merlin.core.MOMCIIdler#onIdle} call. May
     *            be null.
     * @throws MOMCConnectionException
     *             if there is a problem communicating with the database.
     * @throws MOMCCanceledException
     *             if {@link MOMCIIdler#stop} returns true during the call.
     **/
    public void changePerson(MOMerPersonInfo existingPersonInfo, MOMerPersonInfo newPersonInfo, MOIIdler idler,
            Object idlerParam) throws MOMCConnectionException, MOMCCanceledException
    {
        StringBuffer outErrMsg = new StringBuffer(256);
        // Both records go in by native reference; the ids must match, as documented above.
        int err = nativeChangePerson(nativeReference(), existingPersonInfo.nativeReference(),
                newPersonInfo.nativeReference(), idler, idlerParam, outErrMsg);

        if (err == kUserCanceled) {
            throw new MOMCCanceledException("User cancelled operation.");
        } else if (err != 0) {
            throw new MOMCConnectionException(outErrMsg.toString());
        }
    }

    private native int nativeSearchPersons(long nativeRef, String searchText, int searchMode, int acceptedMode, MOIIdler idler, Object idlerParam, StringBuffer
                                         outErrMsg, Object[] outIndirectInfoList);
    private native int nativeFetchPersons(long nativeRef, String filterStr, int acceptedMode, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg, Object[] outIndirectInfoList);
    private native int nativeCreatePerson(long nativeRef, long newPersonInfoRef, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg);
    private native int nativeDeletePerson(long nativeRef, long personInfoRef, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg);
    private native int nativeChangePerson(long nativeRef, long existingPersonInfoRef, long newPersonInfoRef, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg);

    private void _init(long nativeRef)
    {
        _nativeRef = nativeRef;
    }
 
    static {
        System.loadLibrary("MOMerlinCoreJni");
    }

    private long _nativeRef = 0;
}
