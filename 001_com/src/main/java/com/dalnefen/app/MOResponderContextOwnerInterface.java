package com.dalnefen.app;

/**
 * Classes which implement MOResponderContextOwnerInterface return a responder context.
 * This enables the receiving object to add itself into the responder chain for
 * a particular container.
 */
public interface MOResponderContextOwnerInterface {
    /**
     * Returns the context that objects use to join this container's responder chain.
     */
    public MOResponderContext responderContext();
}
