/*
 * Java handle to a native set of post variables, added as key and value or as one combined string.
 * The set is tied to a session id given at construction or added later. The native object is
 * created in the constructor and deleted in finalize, and dispose forwards to a separate native
 * call on the same handle.
 */
package com.dalnefen.merlin.core.jni;

class MOMerPostVars
{
    public MOMerPostVars() {
        // -1 is passed as the session id when none is given.
        _init(-1);
    }

    public MOMerPostVars(long sessionId) {
        _init(sessionId);
    }

    public long nativeReference() {
        return _nativeRef;
    }

    public void add(String keyAndValue) { nativeAdd(nativeReference(), keyAndValue); }
    public void add(String key, String value) { nativeAdd(nativeReference(), key, value); }
    public void add(String key, int value) { nativeAdd(nativeReference(), key, value); }
    public void dispose() { nativeDispose(nativeReference()); }

    public void addSessionId(long sessionId) {
        nativeAddSessionId(nativeReference(), sessionId);
    }

    protected native void nativeAdd(long nativeRef, String keyAndValue);
    protected native void nativeAdd(long nativeRef, String key, String value);
    protected native void nativeAdd(long nativeRef, String key, int value);
    protected native void nativeDispose(long nativeRef);
    protected native void nativeAddSessionId(long nativeRef, long sessionId);

    private native long newNativeReference(long sessionId);
    private native void deleteNativeReference(long nativeRef);

    @Override
    protected void finalize() throws Throwable {
        // Every instance deletes the native object that _init created for it.
        deleteNativeReference(_nativeRef);
        _nativeRef = 0;
        super.finalize();
    }

    private void _init(long sessionId) {
        _nativeRef = newNativeReference(sessionId);
    }

    static {
        // The library must be loaded before any native method here is called.
        System.loadLibrary("MOMerlinCoreJni");
    }

    long _nativeRef = 0;
}
