package com.dalnefen.merlin.core.event;

/**
 * Empty implementations of both callbacks, so subclasses override only the one they need.
 */
public class MOMCConnectionListenerAdapter implements MOMCConnectionListenerInterface {

/**
 * A {@link MOMCConnectionListenerAdapter} does nothing when this method
 * is sent. Subclasses can override this method to perform some task.
 * @param e
 */
public void cancelableOperationWillBegin(MOMCConnectionEvent e) { }

/**
 * A {@link MOMCConnectionListenerAdapter} does nothing when this method
 * is sent. Subclasses can override this method to perform some task.
 * @param e
 */
public void cancelableOperationDidTerminate(MOMCConnectionEvent e) { }
}
