/*
 * Callbacks a compare container sends out when an image well is added or removed.
 */
package com.dalnefen.merlin.client.compareui;

public interface MOMCCompareContainerListenerInterface {
    public void imageWellRemoved(MOMCCompareContainerEvent compontentEvent);
    public void imageWellAdded(MOMCCompareContainerEvent compontentEvent);
}
