package com.dalnefen.merlin.core.event;

import java.util.EventListener;

/**
 * Describes the interface that gets notified of MOMCCollectionsNodeEvent events.
 * @see MOMCCollectionsNodeEvent
 * @see MOMCCollectionsNodeInterface
 */
public interface MOMCCollectionsNodeListenerInterface extends EventListener {
/**
 * Fired when the name of the receiving collections node did change.
 * @param e the event
 */
void nameDidChange(MOMCCollectionsNodeEvent e);
/**
 * Fired when the children of a collections node group did load.
 * @param e the event
 */
void childrenDidLoad(MOMCCollectionsNodeEvent e);
/**
 * Fired when a child is added to the receiving collections node.
 * @param e the event
 */
void childWasAdded(MOMCCollectionsNodeEvent e);
/**
 * Fired when a child is removed from the receiving collections node.
 * @param e the event
 */
void childWasRemoved(MOMCCollectionsNodeEvent e);}
