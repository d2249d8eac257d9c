/*
 * Subtype of MOMCCollectionsException; both constructors end with the shared _init call, after any
 * message.
 */
package com.dalnefen.merlin.core;

public class MOMCCollectionsHierarchyException extends MOMCCollectionsException {

    public MOMCCollectionsHierarchyException () {
        _init();
    }

    public MOMCCollectionsHierarchyException(String message) {
        super(message);
        _init();
    }

    private void _init() {
        // NYI
    }
}
