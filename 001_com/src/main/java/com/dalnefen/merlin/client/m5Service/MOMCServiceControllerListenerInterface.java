/*
 * Callback for service controller events; each fire shares one event object among all registered
 * listeners.
 */
package com.dalnefen.merlin.client.m5Service;

import java.util.EventListener;

public interface MOMCServiceControllerListenerInterface extends EventListener {

	public void processServiceControllerEvent (MOMCServiceControllerEvent svcCtrlrEvent);
}
