package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOHostContextFactory;
import com.dalnefen.app.MOHostContextInterface;

/**
 A host context factory that creates the client's Windows host context.
**/
 public class MOMCHostContextFactory extends MOHostContextFactory {

    public MOMCHostContextFactory() {
        this._init();
    }

    /**
     * Supplies the client's own host context whenever the base factory asks for the Windows one.
     */
    protected MOHostContextInterface createWindowsHostContext() {
        return new MOMCWindowsHostContext();
    }

    // [[ Private Methods ]] //
    private void _init() {

    }
    
}
