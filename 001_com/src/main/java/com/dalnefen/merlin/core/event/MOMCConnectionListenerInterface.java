package com.dalnefen.merlin.core.event;

/**
 * Does not extend EventListener, unlike the other listener interfaces in this package.
 */
public interface MOMCConnectionListenerInterface {

/**
 * This is an event listener method for initiating a cancelable operation
 * @param e
 */
public void cancelableOperationWillBegin(MOMCConnectionEvent e);

/**
 * This is an event listener method for terminating a cancelable operation
 * @param e
 */
public void cancelableOperationDidTerminate(MOMCConnectionEvent e);
}
