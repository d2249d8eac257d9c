/*
 * An unchecked Error for thumb cache failures. Both constructors delegate to Error and then run an
 * empty initializer.
 */
package com.dalnefen.merlin.core.jni;

public class MOMerThumbCacheError extends Error
    {
    public MOMerThumbCacheError() { super(); _init(); }

    public MOMerThumbCacheError(String message) { super(message); _init(); }

// Initialization
    private void _init() {}
// /Initialization
    }
