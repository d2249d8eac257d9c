package com.dalnefen.merlin.client.metadata;

/**
 * Implemented by objects that tell whether only changed metadata values
 * should be stored.
 */
public interface MOMCValueStorageBehaviorInterface {
    /**
     * True if only changed metadata values should be stored.
     */
    public boolean shouldStoreOnlyChangedValues();
}
