/*
 * Wraps a native collections-node record that is reached through a long handle, and reads and
 * writes its ID, name, owner, parent ID, type, members and two public flags through JNI calls.
 * Each instance gets its handle from newNativeReference in _init, marks it for release, and frees
 * it in finalize. Most accessors compare Id() with -1 and, on a match, return a default ("", -1, 0
 * or false) or do nothing. Names lose trailing whitespace both when read and when written.
 */
package com.dalnefen.merlin.core.jni;

class MOMerCollectionsNode implements MOMerConstants {
    /** Indicates that this node is a folder node. */
    public static final int kNodeTypeFolder = 0;
    
    /** Indicates that this node is a project node. */
    public static final int kNodeTypeProject = 1;
    
    /** Indicates that this node is a query node. */
    public static final int kNodeTypeQuery = 2;
    
    /** The number of valid node type constants. */
    public static final int kNumNodeTypes = 3;
    
    // MOMerCollectionsNode methods
    public MOMerCollectionsNode() {
        // Passes 0 as the reference to build from, so the no-argument constructor still gets its
        // own native reference.
        _init(0);
    }
    
    public MOMerCollectionsNode(long nativeRef) {
        // The given reference is only handed to newNativeReference; the instance keeps the
        // reference that call returns and later releases that one, not nativeRef.
        _init(nativeRef);
    }

    public long nativeReference() {
        return _nativeRef;
    }

    public long Id() {
        return nativeId(nativeReference());
    }
    
    public void SetId(long inId) {
        nativeSetId(nativeReference(), inId);
    }
    
    public String GetName() {
        String retVal;
        
        // When the ID is -1, no native call is made and an empty string is returned.
        if (Id() != -1) {
            retVal = nativeGetName(nativeReference());
            // Trailing whitespace is cut from the stored value, so a stored "Reports  " is
            // returned as "Reports".
            retVal = eliminateTrailingWhitespace(retVal);
        } else {
            retVal = "";
        }
        
        return retVal;
    }
    
    public void SetName(String inName) {
        if (Id() != -1) {
            // Trimmed before storing as well, so a name that is written and then read back comes
            // out the same.
            inName = eliminateTrailingWhitespace(inName);
            nativeSetName(nativeReference(), inName);
        }
    }
    
    public String GetOwner() {
        if (Id() != -1) {
            return nativeGetOwner(nativeReference());
        }
        
        return "";
    }
    
    public void SetOwner(String inName) {
        if (Id() != -1) {
            nativeSetOwner(nativeReference(), inName);
        }
    }
    
    public long ParentId() {
        if (Id() != -1) {
            return nativeParentId(nativeReference());
        }
        
        return -1;
    }
    
    public void SetParentId(long inParentId) {
        if (Id() != -1) {
            nativeSetParentId(nativeReference(), inParentId);
        }
    }
    
    public int Type() {
        if (Id() != -1) {
            return nativeType(nativeReference());
        }
        
        return 0;
    }
    
    public void SetType(int inType) {
        if (Id() != -1) {
            nativeSetType(nativeReference(), inType);
        }
    }
    
    public String GetMembers() {
        if (Id() != -1) {
            return nativeGetMembers(nativeReference());
        }
        
        return "";
    }
    
    public void SetMembers(String inMembers) {
        if (Id() != -1) {
            nativeSetMembers(nativeReference(), inMembers);
        }
    }
    
    public boolean PubEdit() {
        // Unlike most of the other accessors, this method and SetPubEdit call native code without
        // checking whether Id() is -1.
        return nativePubEdit(nativeReference());
    }
    
    public void SetPubEdit(boolean inPubEdit) {
        nativeSetPubEdit(nativeReference(), inPubEdit);
    }
    
    public boolean PubView() {
        if (Id() != -1) {
            return nativePubView(nativeReference());
        }
        
        return false;
    }
    
    public void SetPubView(boolean inPubView) {
        if (Id() != -1) {
            nativeSetPubView(nativeReference(), inPubView);
        }
    }
    
    protected void finalize() throws Throwable {
        // The flag becomes true only in _init, so deleteNativeReference runs only for a reference
        // that this object obtained.
        if (_shouldReleaseNativeRef == true) {
            deleteNativeReference(_nativeRef);
        }
        
        super.finalize();
    }

    /**
     * Returns the specified text after eliminating any trailing whitespace.
     * 
     * @param text the string value from which to eliminate trailing whitespace
     * @return the text minus any trailing whitespace
     */
    protected String eliminateTrailingWhitespace(String text) {
        String retVal = text;
        
        if (text != null) {
            int len = text.length();
            int trimIndex = len;
            boolean done = false;
            
            for (int i = len - 1; !done && i >= 0; i--) {
                // Any character at or below the space character counts as whitespace, which
                // includes tabs and newlines. For "ab \t", i=3 sets trimIndex to 3, i=2 sets it to
                // 2, and i=1 stops the loop at 'b', which gives "ab". A string made only of
                // whitespace ends with trimIndex 0 and yields "".
                if (text.charAt(i) > ' ') {
                    done = true;
                } else {
                    trimIndex = i;
                }
            }
            
            // When nothing is trailing, trimIndex stays at len and the original string is returned
            // unchanged. A null input is also returned as is.
            if (trimIndex < len) {
                retVal = text.substring(0, trimIndex);
            }
        }
        
        return retVal;
    }
    

    /* Native Methods */
    private native long nativeId(long nativeRef);
    private native void nativeSetId(long nativeRef, long id);
    private native long nativeParentId(long nativeRef);
    private native void nativeSetParentId(long nativeRef, long inParentId);
    private native String nativeGetName(long nativeRef);
    private native void nativeSetName(long nativeRef, String name);
    private native String nativeGetOwner(long nativeRef);
    private native void nativeSetOwner(long nativeRef, String owner);
    private native int nativeType(long nativeRef);
    private native void nativeSetType(long nativeRef, int type);
    private native String nativeGetMembers(long nativeRef);
    private native void nativeSetMembers(long nativeRef, String members);
    private native boolean nativePubEdit(long nativeRef);
    private native void nativeSetPubEdit(long nativeRef, boolean pubEdit);
    private native boolean nativePubView(long nativeRef);
    private native void nativeSetPubView(long nativeRef, boolean pubView);
    
    private native long newNativeReference(long copyFromNativeRef);
    private native void deleteNativeReference(long nativeRef);
    
    private void _init(long copyFromNativeRef) {
        // This must run before any accessor is used, because every accessor passes _nativeRef to
        // native code.
        _nativeRef = newNativeReference(copyFromNativeRef);
        _shouldReleaseNativeRef = true;
    }
    

    /* Static Construction */
    static {
        // The library is loaded in the static initializer, so the native methods are bound before
        // a constructor calls newNativeReference.
        System.loadLibrary("MOMerlinCoreJni");
    }

    

    /* ****************************************** Private Variables ****************************************** */
    private long _nativeRef = 0;
    private boolean _shouldReleaseNativeRef = false;
}
