package com.dalnefen.app;

/**
 *
 * MOWindowRealm integrates an MOResponderBehaviorKit into an
 * MOUIRealm. The realm responder kit defines a shared context
 * for all of the containers in the realm.
 *
 * @see MOResponderContext
 * @see MOResponderBehaviorKit
 */
public class MOWindowRealm extends MOUIRealm {
    //
    // Fields
    //
    
    private static int _contextNumber = 0;
    
    //
    // Attributes
    //
    
    private MOResponderBehaviorKit _responderKit;
    
    //
    // Initialization
    //
    
    /**
     * Creates an MO window realm with the given instance of MOUIRealm.
     */
    public MOWindowRealm(MOUIRealm parent) {
        super(parent);
        
        _init();
    }
    
    //
    // Managing Realm
    //
    
    /**
     * The method dispose() is part of an MO clean-up pattern; by
     * calling dispose, a container can be sure that it has properly
     * cleaned itself up for the garbage collector. The specification
     * of this method is that it removes any implicit references of
     * self to other objects.
     * 
     * Implemented to notify all instances of MOResponderInterface that
     * this realm asks to be removed:
     * MOResponderInterface.responderWillLeaveContext().
     */
    public void dispose() {
        // Asking for the kit here creates one if none exists, so that dispose can run on it.
        _responderKit().dispose();
        clearProperties();
    }

    //
    // Managing Responders
    //
    
    /**
     * Adds the given responder interface to this realm's shared
     * behavior kit, resulting in a
     * MOResponderInterface.responderEnteredContext() message being
     * sent.
     */
    public void addResponder(MOResponderInterface responder) {
        _responderKit().addResponder(responder);
    }
    
    /**
     * Removes the given responder interface to this realm's shared
     * behavior kit, resulting in a
     * MOResponderInterface.responderWillLeaveContext() message being
     * sent.
     */
    public void removeResponder(MOResponderInterface responder) {
        _responderKit().removeResponder(responder);
    }

    //
    // Private Method
    //

    /**
     * Creates a new responder context for the shared behavior kit that
     * this realm manages.
     */
    protected MOResponderContext createResponderContext() {
        // The counter is static and unsynchronized, so context names are unique across realms only
        // when realms are created on one thread. For example, the third realm gets "Window
        // Responder 3".
        _contextNumber++;
        
        return new MOResponderContext("Window Responder " + _contextNumber);
    }

    /**
     * Designated initializer.
     */
    private void _init() {
        // Nothing to do.
    }

    /**
     * Creates the shared behavior kit that this realm manages, if
     * necessary, and returns it.
     */
    private MOResponderBehaviorKit _responderKit() {
        // Created lazily, so the kit and its context exist only once a responder is added or the
        // realm is disposed.
        if (_responderKit == null)
            _responderKit = new MOResponderBehaviorKit(this);

        return _responderKit;
    }
} // End class MOWindowRealm
