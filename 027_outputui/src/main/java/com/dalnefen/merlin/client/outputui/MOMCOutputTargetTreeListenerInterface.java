/*
 * Callback contract for MOMCOutputTargetTree.dispatchEvent, with one method for each event ID.
 */
package com.dalnefen.merlin.client.outputui;

public interface MOMCOutputTargetTreeListenerInterface
{
    public void deleteTarget(MOMCOutputTargetTreeEvent e);
    public void newTarget(MOMCOutputTargetTreeEvent e);
    public void sendRecordsToTarget(MOMCOutputTargetTreeEvent e);
} /* End MOMCOutputTargetTreeListenerInterface */
