/*
 * Wraps one native server-connection object, reached through a long handle, and forwards each call
 * to a private native method that takes that handle. The handle is created when the object is
 * built and freed in finalize. The typical order is to set the address, port and local name, log
 * in, use the server calls and helper objects, then log out. Most calls check isLoggedIn first and
 * throw MOMCConnectionException when it is false. Native calls report failures as non-zero int
 * codes plus a StringBuffer message, which the Java side turns into exceptions. Two values are
 * cached per instance: the edit cache and the sorted object-type values.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCAuthenticationException;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCException;

import java.util.TreeSet;

/**
 * Implementing MOMerConstants is what lets the error codes such as kUserCanceled and
 * kInvalidPassword be used here without qualification. Because they appear as switch cases in
 * logIn, they must be compile-time int constants.
 */
class MOMerServer implements MOMerConstants {
    /**
     * Every constructor chains down to this one, so the native handle exists before any setter
     * runs. The field initializer that sets _nativeRef to 0 runs before this body, so _init's
     * value is the one that is kept.
     */
    public MOMerServer() {
        _init();
    }

    /**
     * Runs this() first so the name is stored on a native object that already exists.
     */
    public MOMerServer(final String serverName) {
        this();
        setLocalName(serverName);
    }

    /**
     * Sets the name, then the address, then the port, in that order. If setAddress throws,
     * setHttpPort is skipped, so the port keeps whatever the native default is.
     */
    public MOMerServer(final String serverName,
                       final String serverAddress,
                       final int serverPort) {
        this(serverName);
        try {
            setAddress(serverAddress);
            setHttpPort(serverPort);
        } catch (MOMCException me) {
            me.printStackTrace();
        }
    }

    /**
     * Returns the raw handle without locking. It is 0 once finalize has run.
     */
    public long nativeReference() {
        return _nativeRef;
    }

    /*********************************************************************
     Public JNI methods.
     *********************************************************************/
    public synchronized void shutdown() {
        // Only calls the native shutdown. The handle stays valid and is freed only in finalize, so
        // other calls can still reach the native object afterwards.
        nativeShutDown(this.nativeReference());
    }

    /**
     * Returns the protocol id as the native layer stores it; no login is required to read it or to
     * set it.
     */
    public synchronized int getProtocol() {
        return nativeProtocol(nativeReference());
    }

    public synchronized void setProtocol(int protocolID) {
        nativeSetProtocol(nativeReference(), protocolID);
    }

    /**
     * Reads the address straight from the native object, so it reflects the substitution
     * setAddress makes for null.
     */
    public synchronized String address() {
        final String strAddress;

        strAddress = nativeAddress(nativeReference());
        return strAddress;
    }

    public synchronized int httpPort() {
        return nativeHttpPort(nativeReference());
    }

    /**
     * Connection settings may change only while logged out; changing them during a session throws
     * instead.
     */
    public synchronized void setAddress(final String serverAddress) throws MOMCConnectionException {
        if (!this.isLoggedIn()) {
            final String strAddress;

            // A null address becomes the IPv4 loopback address, so new MOMerServer(name, null,
            // port) targets the local machine.
            if (serverAddress == null) {
                strAddress = new String("127.0.0.1");
            } else {
                strAddress = serverAddress;
            }
            // Writes each accepted address to standard output before passing it on.
            System.out.println("Address set: " + strAddress);
            nativeSetAddress(this.nativeReference(), strAddress);
        } else {
            throw new MOMCConnectionException("The connection information cannot be changed while the user is logged in.");
        }
    }

    /**
     * Uses the same logged-out rule as setAddress. The port is passed through unchecked, so range
     * checking, if any, happens in the native layer.
     */
    public synchronized void setHttpPort(final int serverPort) throws MOMCConnectionException {
        if (!this.isLoggedIn()) {
            nativeSetHttpPort(this.nativeReference(), serverPort);
        } else {
            throw new MOMCConnectionException("The connection information cannot be changed while the user is logged in.");
        }
    }

    /**
     * Unlike the address and port setters, the local name can be changed at any time, even during
     * a session.
     */
    public synchronized void setLocalName(final String localName) {
        nativeSetLocalName(this.nativeReference(), localName);
    }

    public synchronized String localName() {
        return nativeLocalName(this.nativeReference());
    }

    /**
     * uniqueName and localName need no login and come from separate native getters.
     */
    public synchronized String uniqueName() {
        return nativeUniqueName(this.nativeReference());
    }

    /**
     * Every login-gated method below calls this while holding the object's lock. Java monitors are
     * reentrant, so the nested synchronized call does not block.
     */
    public synchronized boolean isLoggedIn() {
        return nativeIsLoggedIn(this.nativeReference());
    }

    /**
     * This and the following version, message and group getters share one guard: they throw "You
     * must be logged in." before touching native state.
     */
    public synchronized boolean isTextEnabled() throws MOMCConnectionException {
        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }
        return nativeIsTextEnabled(this.nativeReference());
    }

    public synchronized boolean isTrashEnabled() throws MOMCConnectionException {
        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }
        return nativeIsTrashEnabled(this.nativeReference());
    }

    public synchronized int serverMajorVersion() throws MOMCConnectionException {
        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }
        return nativeServerMajorVersion(this.nativeReference());
    }

    public synchronized int serverMinorVersion() throws MOMCConnectionException {
        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }
        return nativeServerMinorVersion(this.nativeReference());
    }

    public synchronized String getMessageOfTheDay() throws MOMCConnectionException {
        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }
        return nativeGetMessageOfTheDay(this.nativeReference());
    }

    /**
     * Returns the native array directly, so a null from native reaches the caller unchanged.
     * getAllUserGroups, by contrast, swaps null for an empty array.
     */
    public synchronized String[] getUserGroups() throws MOMCConnectionException {
        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }
        return nativeGetUserGroups(this.nativeReference());
    }

    /**
     * Needs no login check. The native call fills slot 0 of a one-element holder array because it
     * returns its status as the int result.
     */
    public synchronized String[] getAllUserGroups() throws MOMCConnectionException {
        String[] retVal = null;
        Object[] outIndirectStringArray = new Object[1];
        // Passing an Object[] of length 1 lets the native side store a String[] there. The cast
        // below assumes that is the type it stores.
        final int error = nativeGetAllGroups(this.nativeReference(),
                outIndirectStringArray);

        // Any non-zero code is put into the message, so a failure with code 5 reads "...all groups
        // due to error 5".
        if (error != 0) {
            throw new MOMCConnectionException(
                    "Could not acquire the list of all groups due to error " +
                            error);
        } else {
            retVal = (String[]) outIndirectStringArray[0];
            // A success that stores nothing in the holder produces an empty array, so callers can
            // iterate without a null check.
            if (retVal != null) {
                return retVal;
            } else {
                return new String[0];
            }
        }
    }

    /**
     * Needs no login and reads a flag straight from the native object.
     */
    public synchronized boolean hasExtendedDatatypes() {
        return nativeHasExtendedDataTypes(this.nativeReference());
    }

    /**
     * Each call asks the native side for a fresh array; nothing here caches it. The two lookups
     * below call this on every invocation.
     */
    public synchronized MOMerSearchDatatype[] getDatatypes() {
        return nativeGetDatatypes(this.nativeReference());
    }

    /**
     * Does a linear search by name, ignoring case, and returns the first match or null. With names
     * "Photo" and "Text", an input of "photo" matches the first entry.
     */
    public synchronized MOMerSearchDatatype getSearchDatatypeForGentype(String gentype) {
        MOMerSearchDatatype retVal = null;
        MOMerSearchDatatype[] types = this.getDatatypes();

        for (int i = 0; i < types.length; i++) {
            MOMerSearchDatatype type = types[i];
            String typeName = type.getName();

            // Calling equalsIgnoreCase on the stored name means a null gentype returns false for
            // every entry, so the result is null.
            if (typeName.equalsIgnoreCase(gentype)) {
                retVal = type;
                break;
            }
        }
        return retVal;
    }

    /**
     * Unlike the name lookup, this compares codes case-sensitively with equals, so "ABCD" does not
     * match "abcd". A null argument yields null.
     */
    public synchronized MOMerSearchDatatype getSearchDatatypeForTypeCode(String fourCharTypeCode) {
        MOMerSearchDatatype retVal = null;
        MOMerSearchDatatype[] types = this.getDatatypes();

        for (int i = 0; i < types.length; i++) {
            MOMerSearchDatatype type = types[i];
            String typeCode = type.getCode();

            if (typeCode.equals(fourCharTypeCode)) {
                retVal = type;
                break;
            }
        }
        return retVal;
    }

    /**
     * Builds the result once and then returns the same array to every caller. Changes a caller
     * makes to its elements or slots are therefore seen by later callers.
     */
    public synchronized MOMerObjectTypeQueryValue[] getValidObjectTypeValues() {
        // The cache is filled on the first call and only replaced here. It is not cleared on
        // logOut, so it keeps the datatypes read at that first call.
        if (_validObjectTypes == null) {
            final MOMerSearchDatatype[] validTypes = this.getDatatypes();
            // TreeSet sorts by MOMerObjectTypeQueryValue's natural ordering, so that class must be
            // Comparable. Any two values that compare as equal collapse into one, so the result
            // can hold fewer entries than the datatype array.
            final TreeSet sortedSet = new TreeSet();

            for (int i = 0; i < validTypes.length; i++) {
                sortedSet.add(new MOMerObjectTypeQueryValue(this,
                        validTypes[i]));
            }
            // toArray receives an array of exactly the set's size, so it fills that array and
            // returns it in sorted order.
            _validObjectTypes = (MOMerObjectTypeQueryValue[])
                    sortedSet.toArray(new MOMerObjectTypeQueryValue[sortedSet.size()]);
        }
        return _validObjectTypes;
    }

    /**
     * The synchronized block takes the same monitor that synchronized methods use, so this works
     * the same as a synchronized method.
     */
    public void logIn(final String username,
                      final String password,
                      final MOIIdler idler,
                      final Object idlerParam
    ) throws MOMCAuthenticationException,
            MOMCCanceledException,
            MOMCConnectionException {
        synchronized (this) {
            // Logging in twice is rejected before any native work. The caller must call logOut
            // before logging in again.
            if (this.isLoggedIn()) {
                throw new MOMCConnectionException("You are already logged in.");
            }
            final StringBuffer errMsg = new StringBuffer();
            // The idler and its parameter go to the native layer together; errMsg collects the
            // native failure text.
            final int err = nativeLogIn(this.nativeReference(), username,
                    password, idler, idlerParam, errMsg);
            if (err != 0) {
                // The code is appended after the text. For a native text "timeout" and a code that
                // is not one of the constants below, the exception message is "timeout -- error "
                // followed by the code.
                final String errorMessage = errMsg.toString() + " -- error " +
                        err;
                // Native error codes kInvalidPassword, kInvalidUsername and
                // kInvalidUsernameOrPassword become MOMCAuthenticationException, kUserCanceled
                // becomes MOMCCanceledException, and every other non-zero code becomes
                // MOMCConnectionException; the message combines the native text with the code.
                switch (err) {
                    case kInvalidPassword:
                    case kInvalidUsername:
                    case kInvalidUsernameOrPassword:
                        throw new MOMCAuthenticationException(errorMessage);
                    case kUserCanceled:
                        // This message drops the native text and the code, unlike the other two
                        // branches.
                        throw new
                                MOMCCanceledException("User cancelled operation.");
                    default:
                        throw new MOMCConnectionException(errorMessage);
                }
            }
        }
    }

    /**
     * The failure message here is only the native text, without the code. No code is mapped to
     * MOMCCanceledException, even when the idler cancels.
     */
    public synchronized void logOut(MOIIdler idler, Object idlerParam) throws MOMCConnectionException {
        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }

        final StringBuffer errMsg = new StringBuffer();
        final int err = nativeLogOut(this.nativeReference(), idler, idlerParam, errMsg);
        if (err != 0) {
            throw new MOMCConnectionException(errMsg.toString());
        }
    }

    /**
     * Returns the text the native call writes into outMsg; code kUserCanceled means the user
     * cancelled, and any other non-zero code is reported with the native error text.
     */
    public synchronized String post(
            final String msoMethod,
            final MOMerPostVars postVars,
            final MOIIdler idler,
            final Object idlerParam)
            throws MOMCConnectionException,
            MOMCCanceledException {
        // postVars must be non-null, because its native handle is read before the call.
        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }

        final StringBuffer outMsg = new StringBuffer();
        final StringBuffer outErrMsg = new StringBuffer();
        final int err = nativePost(this.nativeReference(), msoMethod, postVars.nativeReference(),
                idler, idlerParam, outMsg,
                outErrMsg);
        // Cancellation is tested first, so kUserCanceled never turns into a connection error. Zero
        // is the only success value.
        if (err == kUserCanceled) {
            throw new MOMCCanceledException("User cancelled operation.");
        } else if (err != 0) {
            throw new MOMCConnectionException(outErrMsg.toString());
        }
        // On success the result is whatever text the native side appended to outMsg, or "" if it
        // wrote nothing.
        return outMsg.toString();
    }

    /**
     * Follows the same pattern as post, but sends a SQL string instead of a method name with
     * variables. The cancel and error mapping is the same, and the result is the text written to
     * outMsg.
     */
    public synchronized String postSqlSelect(
            final String sqlSelect,
            final MOIIdler idler,
            final Object idlerParam)
            throws MOMCConnectionException,
            MOMCCanceledException {
        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }

        final StringBuffer outMsg = new StringBuffer();
        final StringBuffer outErrMsg = new StringBuffer();
        final int err = nativePostSqlSelect(this.nativeReference(),
                sqlSelect,
                idler, idlerParam, outMsg,
                outErrMsg);
        if (err == kUserCanceled) {
            throw new MOMCCanceledException("User cancelled operation.");
        } else if (err != 0) {
            throw new MOMCConnectionException(outErrMsg.toString());
        }
        return outMsg.toString();
    }

    /**
     * The login check is the only failure this method reports. The int returned by
     * nativeRequestThumb is not examined here.
     */
    public synchronized void requestThumb(
            final String rawPath,
            final long imageId,
            final long inBitFlags,
            final long inVersion,
            final MOIThumbCompletion completion,
            final Object completionParam
    )
            throws MOMCConnectionException {
        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }
        // The completion object and its parameter are handed to native together with the path, id,
        // flags and version. Nothing is returned to the caller.
        nativeRequestThumb(this.nativeReference(),
                rawPath, imageId, inBitFlags, inVersion, completion, completionParam);
    }

    /**
     * There is no login check here, unlike the other server calls; code kUserCanceled still maps to
     * cancellation and other non-zero codes map to MOMCConnectionException.
     */
    public synchronized void rotateThumbs(
            final MOMerSelectSet inIds,
            final int inOrientation,
            final MOIIdler idler,
            final Object idlerParam)
            throws MOMCConnectionException,
            MOMCCanceledException {
        // inIds must be non-null, because its native handle is read for the call.
        final StringBuffer outErrMsg = new StringBuffer();
        final int err = nativeRotateThumbs(this.nativeReference(),
                inIds.nativeReference(),
                inOrientation,
                idler,
                idlerParam,
                outErrMsg);

        if (err == kUserCanceled) {
            throw new MOMCCanceledException("User cancelled operation.");
        } else if (err != 0) {
            throw new MOMCConnectionException(outErrMsg.toString());
        }
    }

    /**
     * The session id is read only while logged in; outside a session the method throws instead of
     * returning a value.
     */
    public synchronized long sessionID() throws MOMCConnectionException {
        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }
        return nativeSessionID(this.nativeReference());
    }

    /**
     * Wraps the native prefs handle without checking it for 0. The connection argument is given to
     * the wrapper.
     */
    public synchronized MOMerPrefs getPrefsRef(MOMerConnection connection) throws MOMCConnectionException {
        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }

        final MOMerPrefs result = new MOMerPrefs(connection, nativeGetPrefsRef(this.nativeReference()));
        return result;
    }

    /**
     * Unlike getPrefsRef, this checks the handle. A 0 from native gives null rather than a wrapper
     * or an exception, so callers must check for null.
     */
    public synchronized MOMerPrefsAdmin getPrefsAdminRef(MOMerConnection connection) throws MOMCConnectionException {
        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }

        final long ref = nativeGetPrefsAdminRef(this.nativeReference());
        if (ref != 0) {
            final MOMerPrefsAdmin result = new MOMerPrefsAdmin(connection, ref);
            return result;
        } else {
            return null;
        }
    }

    /**
     * Builds a new wrapper on each call from the native schema handle, with no check for 0.
     * getPrivilegesRef works the same way.
     */
    public synchronized MOMerSchema getSchemaRef() throws MOMCConnectionException {
        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }

        final MOMerSchema result = new MOMerSchema(nativeGetSchemaRef(this.nativeReference()));
        return result;
    }

    public synchronized MOMerPrivs getPrivilegesRef() throws MOMCConnectionException {
        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }

        final MOMerPrivs result = new MOMerPrivs(nativeGetPrivilegesRef(this.nativeReference()));
        return result;
    }

    /**
     * Unlike the other getters, this caches its wrapper, so every call returns the same
     * MOMerEditCache instance.
     */
    public synchronized MOMerEditCache getEditCacheRef() throws MOMCConnectionException {
        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }

        // The wrapper is created on the first call during a session. It survives logOut and a
        // later logIn, and is dropped only in finalize.
        if (_editCache == null) {
            _editCache = new MOMerEditCache(nativeGetEditCacheRef(this.nativeReference()));
        }
        return _editCache;
    }

    /**
     * A 0 handle throws and includes this object's toString() in the message. The input, output,
     * archiver, outtakes, TRAX, link, video, batch-editor, keyword, subject, thesaurus, crop and
     * measurement getters below follow the same pattern.
     */
    public synchronized MOMerCollections getCollectionsRef() throws MOMCConnectionException {
        MOMerCollections retVal = null;

        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }
        final long targetRef = nativeGetCollectionsRef(this.nativeReference());

        if (targetRef != 0) {
            // The collections wrapper receives both the server handle and its own handle. The
            // link-utilities wrapper is the only other one built that way.
            retVal = new MOMerCollections(this.nativeReference(),
                    targetRef);
        } else {
            throw new MOMCConnectionException("Could not acquire the collections object for this server: " +
                    this.toString());
        }
        return retVal;
    }

    public synchronized MOMerInputMgr getInputManagerRef()
            throws MOMCConnectionException {
        MOMerInputMgr retVal = null;

        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }

        final long inputMgrRef = nativeGetInputMgrRef(this.nativeReference());
        if (inputMgrRef != 0) {
            retVal = new MOMerInputMgr(inputMgrRef);
        } else {
            throw new MOMCConnectionException("Could not acquire the input manager for this server: " +
                    this.toString());
        }
        return retVal;
    }

    public synchronized MOMerOutputManager getOutputManagerRef() throws MOMCConnectionException {
        MOMerOutputManager retVal = null;
        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }

        final long outputMgrRef = nativeGetOutputMgrRef(this.nativeReference());
        if (outputMgrRef != 0) {
            retVal = new MOMerOutputManager(outputMgrRef);
        } else {
            throw new MOMCConnectionException("Could not acquire the output manager for this server: " +
                    this.toString());
        }
        return retVal;
    }

    public synchronized MOMerArchiver getArchiverRef()
            throws MOMCException {
        MOMerArchiver retVal = null;

        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }

        final long archiverRef = nativeGetArchiverRef(this.nativeReference());
        if (archiverRef != 0) {
            retVal = new MOMerArchiver(archiverRef);
        } else {
            throw new MOMCConnectionException("Could not acquire the archiver for this server: " +
                    this.toString());
        }
        return retVal;
    }

    /**
     * Unlike the throwing getters, a 0 handle here returns null. The feedback and topics getters
     * below behave the same way.
     */
    public synchronized MOMerPersons getPersonsRef() throws MOMCException {
        MOMerPersons retVal = null;

        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }

        final long ref = nativeGetPersonsRef(this.nativeReference());
        if (ref != 0) {
            return new MOMerPersons(ref);
        }
        return null;
    }

    public synchronized MOMerFeedback getFeedbackRef() throws MOMCException {
        MOMerFeedback retVal = null;

        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }
        final long ref = nativeGetFeedbackRef(this.nativeReference());
        if (ref != 0) {
            return new MOMerFeedback(ref);
        }
        return null;
    }

    public synchronized MOMerTopics getTopicsRef() throws MOMCException {
        MOMerTopics retVal = null;

        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }
        final long ref = nativeGetTopicsRef(this.nativeReference());
        if (ref != 0) {
            return new MOMerTopics(ref);
        }
        return null;
    }

    public synchronized MOMerOuttakesUtils getOuttakesUtilsRef() throws MOMCException {
        MOMerOuttakesUtils retVal = null;

        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }

        final long ref = nativeGetOuttakesUtilsRef(this.nativeReference());
        if (ref != 0) {
            retVal = new MOMerOuttakesUtils(ref);
        } else {
            throw new MOMCConnectionException("Could not acquire the outtakes utilities object for this server: " +
                    this.toString());
        }
        return retVal;
    }

    public synchronized MOMerTraxUtils getTraxUtilsRef() throws MOMCException {
        MOMerTraxUtils retVal = null;

        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }
        final long ref = nativeGetTraxUtilsRef(this.nativeReference());

        if (ref != 0) {
            retVal = new MOMerTraxUtils(ref);
        } else {
            throw new MOMCConnectionException("Could not acquire the TRAX utilities object for this server: " +
                    this.toString());
        }
        return retVal;
    }

    /**
     * Passes the server handle along with the link-utilities handle, as getCollectionsRef does.
     */
    public synchronized MOMerLinkUtils getLinkUtilsRef() throws MOMCException {
        MOMerLinkUtils retVal = null;

        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }
        final long ref = nativeGetLinkUtilsRef(this.nativeReference());

        if (ref != 0) {
            retVal = new MOMerLinkUtils(this.nativeReference(), ref);
        } else {
            throw new MOMCConnectionException("Could not acquire the link utilities object for this server: " +
                    this.toString());
        }
        return retVal;
    }

    public synchronized MOMerVideoMgr getVideoMgrRef() throws MOMCException {
        MOMerVideoMgr retVal = null;

        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }
        final long ref = nativeGetVideoMgrRef(this.nativeReference());

        if (ref != 0) {
            retVal = new MOMerVideoMgr(ref);
        } else {
            throw new MOMCConnectionException("Could not acquire the video manager object for this server: " +
                    this.toString());
        }
        return retVal;
    }

    public synchronized MOMerBatchEditor getBatchEditorRef() throws MOMCException {
        MOMerBatchEditor retVal = null;

        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in.");
        }
        final long ref = nativeGetBatchEditorRef(this.nativeReference());

        if (ref != 0) {
            retVal = new MOMerBatchEditor(ref);
        } else {
            throw new MOMCConnectionException("Could not acquire the batch editor object for this server: " +
                    this.toString());
        }
        return retVal;
    }

    public synchronized MOMerKeywordUtils getKeywordUtilsRef() throws MOMCConnectionException {
        MOMerKeywordUtils retVal = null;

        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in to acquire the keyword utilities object.");
        }
        final long ref = nativeGetKeywordUtilitiesRef(this.nativeReference());

        if (ref != 0) {
            retVal = new MOMerKeywordUtils(ref);
        } else {
            throw new MOMCConnectionException("Could not acquire the keyword utilities object for this server.");
        }
        return retVal;
    }

    /**
     * Throws on a 0 handle. Its messages name the object but do not append toString().
     */
    public MOMerSubjectMgr getSubjectMgrRef() throws MOMCConnectionException {
        MOMerSubjectMgr retVal = null;

        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in to acquire the subject manager object.");
        }
        final long ref = nativeGetSubjectMgrRef(this.nativeReference());

        if (ref != 0) {
            retVal = new MOMerSubjectMgr(ref);
        } else {
            throw new MOMCConnectionException("Could not acquire the subject manager object for this server.");
        }
        return retVal;
    }

    public synchronized MOMerThesaurusAdmin getThesaurusAdmin() throws MOMCConnectionException {
        MOMerThesaurusAdmin retVal = null;

        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in to acquire the thesaurus admin object.");
        }
        final long ref = nativeGetThesaurusAdminRef(this.nativeReference());

        if (ref != 0) {
            retVal = new MOMerThesaurusAdmin(ref);
        } else {
            throw new MOMCConnectionException("Could not acquire the thesaurus admin object for this server.");
        }
        return retVal;
    }

    /**
     * Acquires the measurement prefs through getMeasurementPrefsRef, which repeats the login check
     * and throws if that handle is 0. So building crop utilities fails if either native handle is
     * missing.
     */
    public synchronized MOMerCropUtils getCropUtilsRef() throws MOMCConnectionException {
        MOMerCropUtils retVal = null;

        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in to acquire the crop utility object.");
        }
        final long ref = nativeGetCropUtilsRef(this.nativeReference());

        if (ref != 0) {
            retVal = new MOMerCropUtils(ref, this.getMeasurementPrefsRef());
        } else {
            throw new MOMCConnectionException("Could not acquire the crop utility object for this server.");
        }
        return retVal;
    }

    /**
     * Returns a new wrapper on each call and throws if the native handle is 0.
     */
    public synchronized MOMerMeasurementPrefs getMeasurementPrefsRef() throws MOMCConnectionException {
        MOMerMeasurementPrefs retVal = null;

        if (!this.isLoggedIn()) {
            throw new MOMCConnectionException("You must be logged in to acquire the measurement prefs object.");
        }
        final long ref = nativeGetMeasurementPrefsRef(this.nativeReference());

        if (ref != 0) {
            retVal = new MOMerMeasurementPrefs(ref);
        } else {
            throw new MOMCConnectionException("Could not acquire the measurement prefs object for this server.");
        }
        return retVal;
    }

    /*********************************************************************
     Private native methods
     *********************************************************************/
    private native int nativeProtocol(long nativeRef);

    private native void nativeSetProtocol(long nativeRef, int protocolID);

    private native void nativeSetLocalName(long nativeRef, String localName);

    private native String nativeLocalName(long nativeRef);

    private native void nativeSetAddress(long nativeRef, String address);

    private native String nativeAddress(long nativeRef);

    private native void nativeSetHttpPort(long nativeRef, int httpPort);

    private native int nativeHttpPort(long nativeRef);

    private native String nativeUniqueName(long nativeRef);

    /**
     * Returns 0 on success or an error code, and writes any failure text into outErrMsg. The other
     * int-returning natives that take a StringBuffer follow the same convention.
     */
    private native int nativeLogIn(long nativeRef,
                                   String username, String password,
                                   final MOIIdler idler,
                                   final Object idlerParam,
                                   StringBuffer outErrMsg);

    private native int nativeLogOut(long nativeRef,
                                    final MOIIdler idler,
                                    final Object idlerParam,
                                    StringBuffer outErrMsg);

    /**
     * Gives the login state that all the Java-side guards rely on.
     */
    private native boolean nativeIsLoggedIn(long nativeRef);

    private native boolean nativeIsTextEnabled(long nativeRef);

    private native boolean nativeIsTrashEnabled(long nativeRef);

    private native int nativeServerMajorVersion(long nativeRef);

    private native int nativeServerMinorVersion(long nativeRef);

    private native String nativeGetMessageOfTheDay(long nativeRef);

    private native String[] nativeGetUserGroups(long nativeRef);

    private native boolean nativeHasExtendedDataTypes(long nativeRef);

    /**
     * Returns datatype objects built on the native side, read directly by
     * getSearchDatatypeForGentype, getSearchDatatypeForTypeCode and getValidObjectTypeValues.
     */
    private native MOMerSearchDatatype[] nativeGetDatatypes(long nativeRef);

    /**
     * postVarsRef is the MOMerPostVars native handle. outMsg receives the response and outErrMsg
     * the failure text.
     */
    private native int nativePost(long nativeRef,
                                  String msoMethod,
                                  long postVarsRef,
                                  final MOIIdler idler,
                                  final Object idlerParam,
                                  StringBuffer outMsg,
                                  StringBuffer outErrMsg);

    private native int nativePostSqlSelect(long nativeRef,
                                           String sqlSelect,
                                           final MOIIdler idler,
                                           final Object idlerParam,
                                           StringBuffer outMsg,
                                           StringBuffer outErrMsg);

    private native int nativePostSqlTransact(long nativeRef,
                                             String[] sqlStatements,
                                             final MOIIdler idler,
                                             final Object idlerParam,
                                             StringBuffer outMsg,
                                             StringBuffer outErrMsg);

    /**
     * Takes the server handle first, like the other natives, but names it inServer.
     */
    private native int nativeRequestThumb(
            long inServer,
            String inRawPath,
            long inID,
            long inRequestedBitmapFlags,
            long inVersion,
            MOIThumbCompletion inCompletion,
            Object inCompletionParam);

    private native int nativeRotateThumbs(long nativeRef,
                                          long selectSetRef,
                                          int inOrientation,
                                          final MOIIdler idler,
                                          final Object idlerParam,
                                          StringBuffer outErrMsg);

    private native long nativeSessionID(long nativeRef);

    /**
     * Each native getter below returns a handle to a helper object owned by the server. 0 means it
     * could not be obtained, and the public getters check for that with ref != 0, except the
     * schema, prefs, privileges and edit-cache getters.
     */
    private native long nativeGetSchemaRef(long nativeRef);

    private native long nativeGetPrefsRef(long nativeRef);

    private native long nativeGetPrefsAdminRef(long nativeRef);

    private native long nativeGetPrivilegesRef(long nativeRef);

    private native long nativeGetEditCacheRef(long nativeRef);

    private native long nativeGetFeedbackRef(long nativeRef);

    private native long nativeGetCollectionsRef(long nativeRef);

    private native long nativeGetInputMgrRef(long nativeRef);

    private native long nativeGetOuttakesUtilsRef(long nativeRef);

    private native long nativeGetOutputMgrRef(long nativeRef);

    private native long nativeGetArchiverRef(long nativeRef);

    private native long nativeGetPersonsRef(long nativeRef);

    private native long nativeGetTopicsRef(long nativeRef);

    private native long nativeGetTraxUtilsRef(long nativeRef);

    private native long nativeGetLinkUtilsRef(long nativeRef);

    private native long nativeGetVideoMgrRef(long nativeRef);

    private native long nativeGetBatchEditorRef(long nativeRef);

    private native long nativeGetKeywordUtilitiesRef(long nativeRef);

    private native long nativeGetSubjectMgrRef(long nativeRef);

    private native long nativeGetThesaurusAdminRef(long nativeRef);

    private native long nativeGetCropUtilsRef(long nativeRef);

    private native long nativeGetMeasurementPrefsRef(long nativeRef);

    // Returns an error code and places the group list in outIndirectStringArray[0]
    private native int nativeGetAllGroups(long nativeRef,
                                          Object[] outIndirectStringArray);

    //------------------------------------------------------------------
    // finalize
    //------------------------------------------------------------------
    protected void finalize()
            throws Throwable {
        // Deleting under the object's lock means the native object is freed only while no
        // synchronized call is running on this instance.
        synchronized (this) {
            // This is the only place the native object is released. shutdown and logOut do not
            // free it.
            deleteNativeReference(_nativeRef);
        }
        // Clearing the cache and zeroing the handle after deletion means any later
        // nativeReference() returns 0, not a freed handle.
        _editCache = null;
        _nativeRef = 0;
        super.finalize();
    }

    /**
     * Creates the native server object and returns its handle. It is called only through _init.
     */
    private native long newNativeReference();

    private native void deleteNativeReference(long nativeRef);

    private native void nativeShutDown(long nativeRef);

    /**
     * Stores the new handle. Every constructor reaches this through the no-argument constructor.
     */
    private void _init() {
        _nativeRef = newNativeReference();
    }

    /**
     * The handle passed to every native call. It is set in _init and reset to 0 in finalize.
     */
    private long _nativeRef = 0;
    /**
     * Lazily created by getEditCacheRef and shared by all later callers.
     */
    private MOMerEditCache _editCache;
    /**
     * Sorted object-type values, filled once by getValidObjectTypeValues.
     */
    private MOMerObjectTypeQueryValue[] _validObjectTypes;

    static {
        // Runs once when the class is initialized, before any constructor or native method.
        // System.loadLibrary maps the name to the platform's file name. If the library cannot be
        // found, UnsatisfiedLinkError is thrown and the class cannot be used.
        System.loadLibrary("MOMerlinCoreJni");
    }
}
